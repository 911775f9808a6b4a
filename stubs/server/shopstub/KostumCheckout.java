/* Part of the stand-in for the shop's PHP server (see ShopServer.java), NOT the real one. */
package shopstub;

import static shopstub.OrderBook.tolak;
import static shopstub.ShopServer.json;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server-driven HTML checkout (transaksi/kostum_transaksi/...) and bulk orders (transaksi/bulk/...).
 * The HTML checkout keeps one session per user ("sesi_kostum": items, token, chosen shipping per origin,
 * payment, voucher, dropship), which get_kostum_transaksi prices and start_transaksi turns into an order.
 * A bulk order is one product bought once per note, paid with saldo; get_bulk processes one queued note per call.
 */
public class KostumCheckout {
    static final Store st = Store.get();

    static void register(ShopServer s) {
        s.on("transaksi/kostum_transaksi/get_kostum_transaksi.php", KostumCheckout::getTransaksi);
        s.on("transaksi/kostum_transaksi/get_html_checkout_versi.php", r -> html(r, "html_checkout", "multi_checkout"));
        s.on("transaksi/kostum_transaksi/cek_voucher.php", KostumCheckout::cekVoucher);
        s.on("transaksi/kostum_transaksi/isi_dropship.php", KostumCheckout::isiDropship);
        s.on("transaksi/kostum_transaksi/ganti_ongkir.php", KostumCheckout::gantiOngkir);
        s.on("transaksi/kostum_transaksi/ganti_metode_bayar.php", KostumCheckout::gantiMetode);
        s.on("transaksi/kostum_transaksi/start_transaksi.php", KostumCheckout::start);
        s.on("transaksi/kostum_transaksi/inquery_pasca_kostum.php", KostumCheckout::inquery);
        s.on("transaksi/bulk/native.php", KostumCheckout::bulkNative);
        s.on("transaksi/bulk/kostum_html.php", KostumCheckout::bulkKostum);
        s.on("transaksi/bulk/list_antrian.php", KostumCheckout::antrian);
        s.on("transaksi/bulk/get_bulk.php", KostumCheckout::getBulk);
        s.on("transaksi/bulk/batal_bulk.php", KostumCheckout::batalBulk);
    }

    /** {status, versi_html, html (base64), multiKey 1} of a checkout.<key> template {versi_html, html}. */
    static JSONObject html(Req r, String key, String multiKey) {
        r.requireUser();
        JSONObject h = OrderBook.cfg().optJSONObject(key);
        return h == null ? status("none") : json("status", "ok", "versi_html", h.optInt("versi_html"), multiKey, 1,
                "html", java.util.Base64.getEncoder().encodeToString(h.optString("html").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    // ---- the session and its sum ----

    static JSONObject sesi(JSONObject u) {
        return st.find("sesi_kostum", "id_user", u.optString("id_user"));
    }

    static JSONObject tokenOf(JSONObject s) {
        return s == null ? null : st.find("token_trans", "token_trans", s.optString("token_trans"));
    }

    /** A session's priced state: its carts with the chosen shipping, the shipping options per origin, the status. */
    static class Hasil {
        String status = "ok", pesan;
        OrderBook.Draft d;
        JSONObject alamat;
        Map<String, List<JSONObject>> opsi = new LinkedHashMap<>();
    }

    private static JSONObject opsi(String id, String code, String nama, String service, String tipe, int value, String etd) {
        return json("id_select_ongkir", id, "code", code, "nama_ekspedisi", nama, "service", service, "description", service,
                "tipe", tipe, "value", value, "etd", etd);
    }

    /** Shipping options of one origin: couriers' services, the shop courier, COD; or the digital delivery. */
    static List<JSONObject> pilihan(List<JSONObject> lines, JSONObject alamat) {
        List<JSONObject> out = new ArrayList<>();
        if (OrderBook.allDigital(lines)) {
            out.add(opsi("digital", "digital", "PRODUK DIGITAL", "Dikirim otomatis", "digital", 0, "0"));
            return out;
        }
        if (alamat == null) {
            return out;
        }
        int zona = alamat.optInt("zona"), gram = OrderBook.berat(lines);
        for (String code : OrderBook.kurir(lines)) {
            JSONArray c = OrderBook.costs(code, zona, gram);
            for (int i = 0; i < c.length(); i++) {
                JSONObject v = c.optJSONObject(i).optJSONArray("cost").optJSONObject(0);
                out.add(opsi(code + ":" + c.optJSONObject(i).optString("service"), code, st.find("ekspedisi", "code", code).optString("nama_ekspedisi"),
                        c.optJSONObject(i).optString("service"), "ekspedisi", v.optInt("value"), v.optString("etd")));
            }
        }
        JSONObject k = OrderBook.kostum(zona), cod = OrderBook.cfg().optJSONObject("cod");
        if (k != null) {
            out.add(opsi("kostum", "kostum", k.optString("nama_kostum_ekspedisi"), "Kurir toko", "kostum", k.optInt("harga_kostum_ongkir") * OrderBook.kg(gram), "1"));
        }
        String tipe = cod == null ? "" : cod.optString("tipe");
        if (tipe.equals("manual")) {
            out.add(opsi("cod_manual", "cod", "COD", "Ongkir dihitung admin", "cod_manual", 0, "-"));
        } else if (tipe.equals("jnt")) {
            boolean sicepat = cod.optBoolean("use_sicepat");
            JSONArray c = OrderBook.costs(sicepat ? "sicepat" : "jnt", zona, gram);
            JSONObject x = sicepat ? OrderBook.find(c, "service", "SIUNT") : c.optJSONObject(0);
            if (x != null) {
                JSONObject v = x.optJSONArray("cost").optJSONObject(0);
                out.add(opsi("cod_jnt", "cod", "COD " + (sicepat ? "SICEPAT" : "JNT"), x.optString("service"), "cod_jnt", v.optInt("value"), v.optString("etd")));
            }
        }
        return out;
    }

    static JSONObject dipilih(JSONObject s, String idOrigin, List<JSONObject> opsi) {
        JSONObject c = OrderBook.find(new JSONArray(opsi), "id_select_ongkir", s.optJSONObject("ongkir").optString(idOrigin, "-"));
        return c != null ? c : opsi.isEmpty() ? null : opsi.get(0);
    }

    /** Prices the session (a voucher that no longer applies is dropped). */
    static Hasil hitung(JSONObject u, JSONObject s) {
        Hasil h = new Hasil();
        JSONObject tok = tokenOf(s);
        List<JSONObject> lines = tok == null ? null : OrderBook.lines(tok);
        if (lines == null) {
            h.status = "gagal";
            return h;
        }
        h.alamat = OrderBook.alamat(u.optString("id_user"));
        h.d = new OrderBook.Draft(u);
        h.d.single = lines.size() == 1;
        h.d.jumlahItem = s.optJSONArray("bulk") == null ? 1 : lines.get(0).optInt("jumlah");
        boolean cod = false;
        for (Map.Entry<String, List<JSONObject>> e : OrderBook.perOrigin(lines).entrySet()) {
            List<JSONObject> opsi = pilihan(e.getValue(), h.alamat);
            JSONObject pil = dipilih(s, e.getKey(), opsi);
            if (pil == null) {
                h.status = h.alamat == null ? "no_ongkir" : "not_support";
                return h;
            }
            h.opsi.put(e.getKey(), opsi);
            OrderBook.Cart c = new OrderBook.Cart(e.getKey(), e.getValue());
            c.tipe = pil.optString("tipe");
            c.ekspedisi = pil.optString("code").equals("digital") || pil.optString("code").equals("kostum") ? pil.optString("nama_ekspedisi") : pil.optString("code").toUpperCase();
            c.layanan = pil.optString("service");
            c.ongkir = pil.optInt("value");
            cod |= c.tipe.startsWith("cod");
            h.d.carts.add(c);
        }
        h.d.metode = cod ? "cod" : s.optString("tipe_bayar").equals("saldo") ? "saldo" : "transfer";
        h.d.reseller = s.opt("dropship") instanceof JSONObject && OrderBook.shipData(h.d.ship).optBoolean("reseller") ? s.optInt("reseller") : 0;
        h.d.voucher = s.optString("id_voucher").isEmpty() ? null : OrderBook.voucher(u, s.optString("id_voucher"), true);
        if ((h.pesan = h.d.hitung()) != null || (h.d.voucher == null && !s.optString("id_voucher").isEmpty())) {
            Store.put(s, "id_voucher", "");
            h.d.voucher = null;
            h.d.hitung();
        }
        return h;
    }

    /** The json_checkout the HTML page and its dialogs read. */
    private static JSONObject checkout(JSONObject u, JSONObject s, Hasil h) {
        JSONObject tok = tokenOf(s), out = json("status", h.status, "token_trans", s.optString("token_trans"), "butuh_pin", !u.optString("pin").isEmpty(),
                "is_bulk_transaction", s.optJSONArray("bulk") != null);
        if (!h.status.equals("ok")) {
            return out;
        }
        OrderBook.Draft d = h.d;
        JSONArray list = new JSONArray(), ongkir = new JSONArray();
        boolean pasca = false;
        JSONObject digital = null;
        for (OrderBook.Cart c : d.carts) {
            JSONArray produk = new JSONArray();
            for (JSONObject l : c.lines) {
                produk.put(json("id_barang", l.optString("id_barang"), "nama_barang", l.optString("nama_barang"), "url_gambar_barang", l.optString("url_gambar_barang"),
                        "jumlah_barang", l.optInt("jumlah"), "harga_barang", l.optInt("harga"), "total_harga", l.optInt("total"), "catatan", l.optString("catatan"),
                        "berat", l.optInt("berat")));
                JSONObject p = st.product(l.optString("id_barang"));
                pasca |= OrderBook.pasca(p) && tok.optInt("harga_inquiry") == 0;
                digital = OrderBook.digital(p) != null ? OrderBook.digital(p) : digital;
            }
            JSONObject pil = dipilih(s, c.idOrigin, h.opsi.get(c.idOrigin));
            JSONObject origin = st.find("origin", "id_origin", c.idOrigin);
            list.put(json("id_origin", c.idOrigin, "nama_origin", origin == null ? "" : origin.optString("nama_origin"), "url_pilih_ongkir",
                    "/ganti_ongkir?id_keranjang=" + c.idOrigin, "data_ongkir", json("cost", json("value", c.ongkir, "etd", pil.optString("etd")),
                            "description", pil.optString("description"), "service", c.layanan, "nama_ekspedisi", pil.optString("nama_ekspedisi"),
                            "membership", c.shipOngkir == 0 ? JSONObject.NULL : json("teks_membership", "Ongkir " + (c.shipOngkir > 0 ? "+" : "") + OrderBook.rp(c.shipOngkir),
                                    "nama_membership", d.ship.optString("nama_ship"))),
                    "list_data_produk", produk, "total_keranjang", c.produk + c.ongkir + c.biaya + c.shipProduk + c.shipOngkir));
            Map<String, JSONObject> perKode = new LinkedHashMap<>();
            for (JSONObject o : h.opsi.get(c.idOrigin)) {
                perKode.computeIfAbsent(o.optString("code"), k -> json("id_origin", c.idOrigin, "code", k, "nama_ekspedisi", o.optString("nama_ekspedisi"),
                        "daftar_ongkir", new JSONArray())).optJSONArray("daftar_ongkir").put(json("service", o.optString("service"), "description",
                        o.optString("description"), "id_select_ongkir", o.optString("id_select_ongkir"), "cost", json("value", o.optInt("value"), "etd", o.optString("etd"))));
            }
            ongkir.put(new JSONArray(perKode.values()));
        }
        JSONObject bank = st.find("bank", "id_rekening", s.optString("id_rekening", "-"));
        String judul = d.cod() ? "Bayar di tempat (COD)" : d.metode.equals("saldo") ? OrderBook.namaSaldo()
                : "Transfer " + (bank == null ? "Bank" : bank.optString("nama_bank"));
        Store.put(out, "data_transaksi", json("list_data_transaksi", list, "alamat", h.alamat == null ? JSONObject.NULL : h.alamat,
                "metode_bayar", json("tipe_bayar", d.cod() ? "cod" : s.optString("tipe_bayar"), "judul_bayar", judul),
                "voucher", d.voucher == null ? JSONObject.NULL : json("kode_voucher", d.voucher.optString("kode_voucher"), "potongan", d.potongan),
                "dropship", s.opt("dropship"), "total_produk", d.produk, "total_ongkir", d.ongkir, "biaya_tambahan", d.biaya, "potongan", d.potongan,
                "reseller", d.resellerCod(), "total_bayar", d.total, "total_bayar_rp", OrderBook.rp(d.total), "saldo", Accounts.saldo(u.optString("id_user"))));
        Store.put(out, "data_metode_bayar", metode(u, d));
        Store.put(out, "data_ongkir", ongkir);
        Store.put(out, "is_pascabayar", pasca);
        if (digital != null && tok.optInt("harga_inquiry") == 0 && tok.opt("inquiry") == null) {
            Store.put(out, "setting_digital", json("is_pln_pra", digital.optBoolean("is_pln_pra"), "is_emoney_bebas", digital.optBoolean("is_emoney_bebas"),
                    "is_emoney_bebas_min", digital.optInt("is_emoney_bebas_min", 1000), "is_emoney_bebas_max", digital.optInt("is_emoney_bebas_max", 99999999)));
        }
        return out;
    }

    /** The payment methods DialogPilihMetodeBayar lists. */
    private static JSONArray metode(JSONObject u, OrderBook.Draft d) {
        JSONArray out = new JSONArray(), rek = new JSONArray();
        if (OrderBook.saldoAktif()) {
            out.put(json("tipe_bayar", "saldo", "judul_bayar", OrderBook.namaSaldo(), "url_icon", "",
                    "keterangan_tambahan", "Saldo anda " + OrderBook.rp(Accounts.saldo(u.optString("id_user")))));
        }
        for (JSONObject b : st.where("bank", "id_rekening", null)) {
            rek.put(json("id_rekening", b.optString("id_rekening"), "nama_bank", b.optString("nama_bank"), "logo", b.optString("logo")));
        }
        out.put(json("tipe_bayar", "rekening", "judul_bayar", "Transfer Bank", "url_icon", "", "keterangan_tambahan", "Konfirmasi setelah transfer", "list_rekening", rek));
        JSONObject cod = OrderBook.cfg().optJSONObject("cod");
        if (cod != null && !cod.optString("tipe").isEmpty() && !OrderBook.allDigital(d.carts.get(0).lines)) {
            out.put(json("tipe_bayar", "cod", "judul_bayar", "Bayar di tempat (COD)", "url_icon", "", "keterangan_tambahan", "Bayar saat barang diterima"));
        }
        return out;
    }

    /** Opens (or with cek_ulang reprices) the user's HTML checkout of a product (id_barang, or catatan_bulk) or of the whole cart. */
    private static Object getTransaksi(Req r) {
        JSONObject u = r.requireUser(), s = sesi(u);
        if (s == null || !r.has("cek_ulang")) {
            if (s != null) {
                st.remove("sesi_kostum", s);
            }
            JSONArray items = new JSONArray(), bulk = OrderBook.arr(r.get("catatan_bulk"));
            if (r.has("id_barang")) {
                items.put(json("id_barang", r.get("id_barang"), "id_varian", r.get("id_varian", ""), "jumlah", Math.max(1, r.getInt("jumlah_barang", 1)),
                        "catatan", r.get("catatan", ""), "catatan_tambahan", r.get("catatan_tambahan", "")));
            } else {
                for (JSONObject c : st.where("keranjang", "id_user", u.optString("id_user"))) {
                    JSONObject p = st.product(c.optString("id_barang")), v = p == null ? null : st.variant(p, c.optString("id_varian"));
                    items.put(json("id_barang", c.optString("id_barang"), "id_varian", c.optString("id_varian"), "jumlah", c.optInt("jumlah_barang"),
                            "catatan", c.optString("catatan"), "catatan_tambahan", OrderBook.tambahanCart(c, v == null ? null : v.optString("judul_varian")),
                            "id_cart", c.optString("id_cart")));
                }
            }
            JSONArray banks = st.list("bank");
            s = json("id_user", u.optString("id_user"), "token_trans", OrderBook.token(u, "kostum", items).optString("token_trans"),
                    "bulk", bulk == null ? JSONObject.NULL : bulk, "ongkir", new JSONObject(), "tipe_bayar", OrderBook.saldoAktif() ? "saldo" : "rekening",
                    "id_rekening", banks.length() > 0 ? banks.optJSONObject(0).optString("id_rekening") : "", "id_voucher", "", "dropship", JSONObject.NULL, "reseller", 0);
            st.add("sesi_kostum", s);
        }
        Hasil h = hitung(u, s);
        JSONObject v = OrderBook.cfg().optJSONObject("html_checkout");
        return json("status", "ok", "versi_html", v == null ? 0 : v.optInt("versi_html"), "json_checkout", checkout(u, s, h));
    }

    private static Object cekVoucher(Req r) {
        JSONObject u = r.requireUser(), s = sesi(u), v = OrderBook.voucher(u, r.get("kode_voucher", ""), false);
        if (s == null || v == null || s.optJSONArray("bulk") != null) {
            return status("none");
        }
        Store.put(s, "id_voucher", v.optString("id_voucher"));
        Hasil h = hitung(u, s);
        return h.pesan != null ? tolak(h.pesan) : s.optString("id_voucher").isEmpty() ? status("none") : ok();
    }

    private static Object isiDropship(Req r) {
        JSONObject s = sesi(r.requireUser());
        if (s == null) {
            return status("gagal");
        }
        if (r.has("hapus")) {
            Store.put(s, "dropship", JSONObject.NULL);
            Store.put(s, "reseller", 0);
            return ok();
        }
        if (r.get("nama_pengirim", "").trim().isEmpty() || r.get("nomor_pengirim", "").trim().isEmpty()) {
            return status("gagal");
        }
        Store.put(s, "dropship", json("nama_pengirim", r.get("nama_pengirim").trim(), "nomor_pengirim", r.get("nomor_pengirim").trim()));
        Store.put(s, "reseller", Math.max(0, r.getInt("reseller", 0)));
        return ok();
    }

    private static Object gantiOngkir(Req r) {
        JSONObject u = r.requireUser(), s = sesi(u);
        Hasil h = s == null ? null : hitung(u, s);
        List<JSONObject> opsi = h == null ? null : h.opsi.get(r.get("id_origin", ""));
        JSONObject pil = opsi == null ? null : OrderBook.find(new JSONArray(opsi), "id_select_ongkir", r.get("id_select_ongkir", "-"));
        if (pil == null) {
            return status("gagal");
        }
        Store.put(s.optJSONObject("ongkir"), r.get("id_origin"), pil.optString("id_select_ongkir"));
        if (!pil.optString("code").equals("cod") && s.optString("tipe_bayar").equals("cod")) {
            Store.put(s, "tipe_bayar", OrderBook.saldoAktif() ? "saldo" : "rekening");
        }
        return ok();
    }

    /** tipe_bayar saldo / rekening (+id_rekening) / cod (switches every cart to its COD shipping); gagal_cod while shipping is COD. */
    private static Object gantiMetode(Req r) {
        JSONObject u = r.requireUser(), s = sesi(u);
        Hasil h = s == null ? null : hitung(u, s);
        String tipe = r.get("tipe_bayar", "");
        if (h == null || !h.status.equals("ok")) {
            return status("gagal");
        }
        if (tipe.equals("cod")) {
            for (Map.Entry<String, List<JSONObject>> e : h.opsi.entrySet()) {
                JSONObject cod = OrderBook.find(new JSONArray(e.getValue()), "code", "cod");
                if (cod == null) {
                    return status("gagal");
                }
                Store.put(s.optJSONObject("ongkir"), e.getKey(), cod.optString("id_select_ongkir"));
            }
        } else if (h.d.cod()) {
            return status("gagal_cod");
        } else if (tipe.equals("rekening") && st.find("bank", "id_rekening", r.get("id_rekening", "-")) != null) {
            Store.put(s, "id_rekening", r.get("id_rekening"));
        } else if (!(tipe.equals("saldo") && OrderBook.saldoAktif())) {
            return status("gagal");
        }
        Store.put(s, "tipe_bayar", tipe);
        return ok();
    }

    /** PLN prepaid (is_pln_pra: the meter number in the product's note) or a postpaid / e-money inquiry for the session. */
    private static Object inquery(Req r) {
        JSONObject u = r.requireUser(), s = sesi(u), tok = tokenOf(s);
        if (tok == null) {
            return status("gagal");
        }
        JSONObject item = tok.optJSONArray("items").optJSONObject(0);
        if (r.has("is_pln_pra")) {
            JSONObject c = CheckoutRoutes.pelangganPln(item.optString("catatan"));
            if (c == null) {
                return status("gagal");
            }
            Store.put(tok, "inquiry", c);
            Store.put(item, "catatan_tambahan", json("inquery", c).toString());
            return ok();
        }
        JSONObject t = CheckoutRoutes.tagihan(tok, item.optString("catatan"), r.get("amount_topup"));
        if (t.optString("status").equals("wait")) {
            return t;
        }
        JSONObject data = t.optJSONObject("data_pasca").optJSONObject("data");
        if (data.optString("status").equals("Sukses")) {
            Store.put(item, "catatan_tambahan", json("inquery", json("name", data.optString("customer_name"), "tagihan", data.optInt("selling_price"))).toString());
            return ok();
        }
        return status("gagal");
    }

    /** Orders the session: {nomor_pembayaran, catatan, total_bayar, tipe_halaman cod_manual|saldo|rekening, nama_rekening}. */
    private static Object start(Req r) {
        JSONObject u = r.requireUser(), s = sesi(u);
        Hasil h = s == null ? null : hitung(u, s);
        if (h == null || !h.status.equals("ok") || s.optJSONArray("bulk") != null) {
            return status("error_process");
        }
        JSONObject tok = tokenOf(s), bank = st.find("bank", "id_rekening", s.optString("id_rekening", "-"));
        if (checkout(u, s, h).optBoolean("is_pascabayar")) {
            return tolak("Periksa tagihan terlebih dulu");
        }
        if (!AccountRoutes.pinPassed(u, tok.optString("token_trans"))) {
            return tolak("Masukkan PIN anda untuk membayar pesanan ini");
        }
        if (h.d.metode.equals("transfer") && bank == null) {
            return tolak("Pilih rekening tujuan transfer");
        }
        String catatan = h.d.carts.get(0).lines.get(0).optString("catatan");
        Object t = OrderBook.simpan(h.d, h.alamat, h.d.metode.equals("transfer") ? bank.optString("nama_bank") : null, catatan,
                s.opt("dropship") instanceof JSONObject ? s.optJSONObject("dropship") : null, false, Accounts.lanjutan().optBoolean("unik_trans"));
        if (t instanceof String) {
            return tolak((String) t);
        }
        CheckoutRoutes.selesaiToken(tok);
        st.remove("sesi_kostum", s);
        JSONObject o = (JSONObject) t;
        return json("status", "ok", "nomor_pembayaran", o.optString("nomor_pembayaran"), "catatan", catatan, "total_bayar", OrderBook.rp(o.optInt("total")),
                "tipe_halaman", h.d.cod() ? "cod_manual" : h.d.metode.equals("saldo") ? "saldo" : "rekening", "nama_rekening", o.optString("bank_penerima"));
    }

    // ---- bulk orders ----

    /** Queues one order per note of a digital product bought from a token, paid later note by note with saldo. */
    private static Object buatBulk(JSONObject u, JSONObject tok, JSONArray notes) {
        List<JSONObject> lines = tok == null ? null : OrderBook.lines(tok);
        JSONObject l = lines == null || lines.size() != 1 ? null : lines.get(0);
        if (l == null || notes == null || notes.length() == 0 || !l.optBoolean("digital") || !OrderBook.saldoAktif()) {
            return tolak("Pesanan massal tidak dapat dibuat");
        }
        if (!AccountRoutes.pinPassed(u, tok.optString("token_trans"))) {
            return tolak("Masukkan PIN anda untuk membayar pesanan ini");
        }
        JSONObject p = st.product(l.optString("id_barang"));
        int unit = st.unitPrice(p, l.optString("id_varian").isEmpty() ? null : l.optString("id_varian"), notes.length());
        JSONArray list = new JSONArray();
        for (int i = 0; i < notes.length(); i++) {
            list.put(json("id_bulk", String.valueOf(i + 1), "catatan", notes.optString(i), "status", "antri", "nomor_pembayaran", "-", "total_bayar", unit));
        }
        String uuid = UUID.randomUUID().toString();
        st.add("bulk", json("uuid_bulk_code", uuid, "id_user", u.optString("id_user"), "id_barang", l.optString("id_barang"), "id_varian", l.optString("id_varian"),
                "harga", unit, "nama_barang", l.optString("nama_barang"), "url_gambar_barang", l.optString("url_gambar_barang"), "tanggal", Store.now(), "list_bulk", list));
        CheckoutRoutes.selesaiToken(tok);
        return json("status", "ok", "uuid", uuid);
    }

    private static Object bulkNative(Req r) {
        JSONObject u = r.requireUser();
        return buatBulk(u, OrderBook.token(r, u), OrderBook.arr(r.get("list_bulk")));
    }

    private static Object bulkKostum(Req r) {
        JSONObject u = r.requireUser(), s = sesi(u);
        Object out = buatBulk(u, tokenOf(s), s == null ? null : s.optJSONArray("bulk"));
        if (s != null && ((JSONObject) out).optString("status").equals("ok")) {
            st.remove("sesi_kostum", s);
        }
        return out;
    }

    static JSONObject bulk(Req r) {
        JSONObject b = st.find("bulk", "uuid_bulk_code", r.get("uuid", "-"));
        return b != null && b.optString("id_user").equals(r.requireUser().optString("id_user")) ? b : null;
    }

    private static Object antrian(Req r) {
        List<JSONObject> rows = st.where("bulk", "id_user", r.requireUser().optString("id_user"));
        Collections.reverse(rows);
        JSONArray data = new JSONArray();
        for (JSONObject b : rows) {
            data.put(json("uuid_bulk_code", b.optString("uuid_bulk_code"), "nama_barang", b.optString("nama_barang"),
                    "url_gambar_barang", b.optString("url_gambar_barang"), "tanggal", b.optString("tanggal")));
        }
        return data.length() > 0 ? json("status", "ok", "data", data) : status("none");
    }

    /** A bulk order's notes and their orders; each call orders the next queued note (saldo payment, gagal when short). */
    private static Object getBulk(Req r) {
        JSONObject b = bulk(r);
        if (b == null) {
            return status("none");
        }
        JSONArray list = b.optJSONArray("list_bulk");
        for (int i = 0; i < list.length(); i++) {
            JSONObject e = list.optJSONObject(i);
            if (!e.optString("status").equals("antri")) {
                continue;
            }
            JSONObject u = st.user(b.optString("id_user"));
            JSONObject l = OrderBook.line(json("id_barang", b.optString("id_barang"), "id_varian", b.optString("id_varian"), "jumlah", 1,
                    "catatan", e.optString("catatan"), "harga_inquiry", b.optInt("harga")));
            Object t = "Produk tidak tersedia";
            if (l != null) {
                OrderBook.Draft d = new OrderBook.Draft(u);
                d.single = true;
                d.metode = "saldo";
                OrderBook.Cart c = new OrderBook.Cart(l.optString("id_origin"), new ArrayList<>(Collections.singletonList(l)));
                c.tipe = "digital";
                c.ekspedisi = "PRODUK DIGITAL";
                d.carts.add(c);
                d.hitung();
                t = OrderBook.simpan(d, null, null, e.optString("catatan"), null, false, false);
            }
            boolean ok = t instanceof JSONObject;
            Store.put(e, "status", ok ? "sukses" : "gagal");
            Store.put(e, "keterangan", ok ? "" : t);
            Store.put(e, "nomor_pembayaran", ok ? ((JSONObject) t).optString("nomor_pembayaran") : "-");
            Store.put(e, "total_bayar", ok ? ((JSONObject) t).optInt("total") : e.optInt("total_bayar"));
            break;
        }
        return json("status", "ok", "data", json("uuid_bulk_code", b.optString("uuid_bulk_code"), "nama_barang", b.optString("nama_barang"),
                "url_gambar_barang", b.optString("url_gambar_barang"), "tanggal", b.optString("tanggal"), "list_bulk", list));
    }

    private static Object batalBulk(Req r) {
        JSONObject b = bulk(r);
        int n = 0;
        JSONArray list = b == null ? new JSONArray() : b.optJSONArray("list_bulk");
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optString("status").equals("antri")) {
                Store.put(list.optJSONObject(i), "status", "batal");
                n++;
            }
        }
        return n > 0 ? ok() : status("gagal");
    }
}
