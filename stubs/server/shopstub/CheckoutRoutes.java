/* Part of the stand-in for the shop's PHP server (see ShopServer.java), NOT the real one. */
package shopstub;

import static shopstub.OrderBook.allDigital;
import static shopstub.OrderBook.obj;
import static shopstub.OrderBook.tolak;
import static shopstub.ShopServer.json;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.status;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the stand-in server for the cart (akun/get_cart, update_cart, hapus_cart, delete_bulk_cart) and the
 * native checkout (transaksi/single/..., transaksi/multi/..., get_ekspedisi, setvoucher, inquiries, get_maps).
 * The HTML checkout and bulk orders are in KostumCheckout; prices and orders in OrderBook.
 */
public class CheckoutRoutes {
    static final Store st = Store.get();

    public static void register(ShopServer s) {
        s.on("akun/get_cart.php", CheckoutRoutes::getCart);
        s.on("akun/update_cart.php", CheckoutRoutes::updateCart);
        s.on("akun/hapus_cart.php", r -> hapusCart(r, new JSONArray().put(r.get("id_cart", ""))));
        s.on("akun/delete_bulk_cart.php", r -> hapusCart(r, OrderBook.arr(r.get("id_cart"))));
        s.on("transaksi/single/detail_konfirmasi_single.php", CheckoutRoutes::detailSingle);
        s.on("transaksi/multi/DetailKonfirmasiMulti.php", CheckoutRoutes::detailMulti);
        s.on("transaksi/get_ekspedisi.php", CheckoutRoutes::ekspedisi);
        s.on("transaksi/single/hitung_ongkir_single.php", CheckoutRoutes::hitungOngkir);
        s.on("transaksi/multi/HitungOngkirMulti.php", CheckoutRoutes::hitungOngkir);
        s.on("transaksi/setvoucher.php", CheckoutRoutes::setVoucher);
        s.on("transaksi/single/SimpanTransaksiSingle.php", r -> simpan(r, false));
        s.on("transaksi/multi/SimpanTransaksiMulti.php", r -> simpan(r, true));
        s.on("auth/double_data.php", CheckoutRoutes::doubleData);
        s.on("transaksi/inquery_pln.php", CheckoutRoutes::inqueryPln);
        s.on("transaksi/single/inquery_pasca.php", CheckoutRoutes::inqueryPasca);
        s.on("transaksi/get_maps.php", CheckoutRoutes::maps);
        KostumCheckout.register(s);
    }

    // ---- cart ----

    /** A cart row as the cart screen reads it, or null when its product is gone. */
    static JSONObject cartRow(JSONObject c) {
        JSONObject p = st.product(c.optString("id_barang"));
        if (p == null || st.deleted(p)) {
            return null;
        }
        JSONObject v = st.variant(p, c.optString("id_varian"));
        JSONArray varian = new JSONArray(), vs = p.optJSONArray("varian");
        for (int i = 0; vs != null && i < vs.length(); i++) {
            JSONObject x = vs.optJSONObject(i);
            varian.put(json("id_varian", x.optString("id_varian"), "judul_varian", x.optString("judul_varian"), "harga_varian", x.optInt("harga_varian"),
                    "stok_varian", x.optInt("stok_varian"), "opsi_varian", String.valueOf(x.optJSONArray("opsi_varian")), "multi_varian", x.optInt("multi_varian"),
                    "tipe_varian", x.optString("tipe_varian"), "harga_asli_varian", x.optInt("harga_asli_varian")));
        }
        return json("id_cart", c.optString("id_cart"), "id_barang", p.optString("id_barang"), "jumlah_barang", c.optInt("jumlah_barang"),
                "tanggal", c.optString("tanggal"), "nama_barang", p.optString("nama_barang"), "stok_barang", st.stock(p, v == null ? null : v.optString("id_varian")),
                "harga_barang", v == null ? st.price(p) : v.optInt("harga_varian"), "url_gambar_barang", OrderBook.gambar(p), "catatan", c.optString("catatan"),
                "harga_grosir", st.hasVariants(p) || p.optJSONArray("harga_grosir") == null ? "" : p.optJSONArray("harga_grosir").toString(),
                "setting_barang", p.has("setting_barang") ? OrderBook.setting(p).toString() : "", "id_varian", c.optString("id_varian"),
                "data_opsi", c.optString("data_opsi"), "varian", varian, "warna", String.valueOf(p.optJSONArray("warna")),
                "ukuran", String.valueOf(p.optJSONArray("ukuran")), "id_origin", p.optString("id_origin"));
    }

    private static Object getCart(Req r) {
        JSONArray data = new JSONArray();
        for (JSONObject c : st.where("keranjang", "id_user", r.requireUser().optString("id_user"))) {
            JSONObject row = cartRow(c);
            if (row != null) {
                data.put(row);
            }
        }
        return data.length() > 0 ? json("status", "ok", "data", data) : status("none");
    }

    /** Saves the cart screen's edits data_cart [{id_cart, jumlah_barang, catatan, id_varian, data_opsi}], all or none. */
    private static Object updateCart(Req r) {
        String id = r.requireUser().optString("id_user");
        JSONArray data = OrderBook.arr(r.get("data_cart"));
        if (data == null) {
            return status("gagal");
        }
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject e = data.optJSONObject(i), c = st.find("keranjang", "id_cart", e.optString("id_cart", "-"));
                JSONObject p = c == null || !c.optString("id_user").equals(id) ? null : st.product(c.optString("id_barang"));
                if (p == null || st.deleted(p)) {
                    return tolak("Produk di keranjang tidak ditemukan");
                }
                String var = e.has("id_varian") ? e.optString("id_varian") : c.optString("id_varian");
                int qty = e.optInt("jumlah_barang");
                if ((st.hasVariants(p) && st.variant(p, var) == null) || qty < Math.max(1, OrderBook.setting(p).optInt("min_beli", 1))) {
                    return tolak("Periksa varian dan jumlah " + p.optString("nama_barang"));
                }
                if (qty > st.stock(p, st.hasVariants(p) ? var : null)) {
                    return tolak("Jumlah " + p.optString("nama_barang") + " melebihi stok");
                }
                if (pass == 1) {
                    Store.put(c, "jumlah_barang", qty);
                    Store.put(c, "catatan", e.optString("catatan"));
                    Store.put(c, "id_varian", st.hasVariants(p) ? var : "");
                    Store.put(c, "data_opsi", e.has("data_opsi") ? e.optString("data_opsi") : c.optString("data_opsi"));
                }
            }
        }
        return ok();
    }

    private static Object hapusCart(Req r, JSONArray ids) {
        String id = r.requireUser().optString("id_user");
        int n = 0;
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject c = st.find("keranjang", "id_cart", ids.optString(i));
            n += c != null && c.optString("id_user").equals(id) && st.remove("keranjang", c) ? 1 : 0;
        }
        return n > 0 ? ok() : status("gagal");
    }

    // ---- native checkout: details ----

    /** What both checkout details carry: banks, address, balance, PIN, membership, points, payment gateway. */
    private static JSONObject umum(JSONObject out, JSONObject u, Req r) {
        JSONArray rek = new JSONArray();
        for (JSONObject b : st.where("bank", "id_rekening", null)) {
            rek.put(json("id_rekening", b.optString("id_rekening"), "nama_bank", b.optString("nama_bank"), "logo", b.optString("logo")));
        }
        JSONObject alamat = OrderBook.alamat(u.optString("id_user")), ship = OrderBook.ship(u);
        JSONObject poin = st.find("branding", "tipe_branding", "poin"), over = OrderBook.cfg().optJSONObject("override_transaksi");
        Store.put(out, "rekening", json("status", rek.length() > 0 ? "ok" : "none", "data_rek", rek));
        Store.put(out, "alamat_user", alamat == null ? status("none") : json("status", "ok", "data_alamat", alamat));
        Store.put(out, "saldo", OrderBook.saldoAktif() && "true".equals(r.get("saldo")) ? Accounts.saldo(u.optString("id_user")) : 0);
        Store.put(out, "butuh_pin", !u.optString("pin").isEmpty());
        Store.put(out, "membership", ship == null ? status("none") : json("status", "ok", "data_ship", json("id_ship", ship.optString("id_ship"),
                "nama_ship", ship.optString("nama_ship"), "data_ship", OrderBook.shipData(ship).toString())));
        Store.put(out, "data_poin", poin == null ? new JSONObject() : poin.optJSONObject("data_json"));
        Store.put(out, "override", over == null || !over.optBoolean("aktif") ? status("none") : json("status", "ok", "judul", over.optString("judul"),
                "url_gambar", over.optString("url_gambar", "none"), "pascabayar", over.optBoolean("pascabayar")));
        return out;
    }

    /** A product as both checkout details show it (with its variant's price under the single details' "varian"). */
    private static JSONObject produkJson(JSONObject l) {
        JSONObject p = st.product(l.optString("id_barang"));
        boolean var = !l.optString("id_varian").isEmpty();
        return json("id_barang", p.optString("id_barang"), "id_origin", p.optString("id_origin"), "nama_barang", p.optString("nama_barang"),
                "url_gambar_barang", OrderBook.gambar(p), "setting_barang", p.has("setting_barang") ? OrderBook.setting(p).toString() : "",
                "harga_grosir", var || p.optJSONArray("harga_grosir") == null ? "" : p.optJSONArray("harga_grosir").toString(),
                "berat", p.optInt("berat"), "harga_barang", st.price(p), "stok_barang", st.stock(p, null), "id_kategori", p.optString("id_kategori"));
    }

    private static JSONObject varianJson(JSONObject l) {
        JSONObject v = l.optString("id_varian").isEmpty() ? null : st.variant(st.product(l.optString("id_barang")), l.optString("id_varian"));
        return v == null ? status("none") : json("status", "ok", "id_varian", v.optString("id_varian"), "judul_varian", v.optString("judul_varian"),
                "harga_varian", v.optInt("harga_varian"), "stok_varian", v.optInt("stok_varian"), "tipe_varian", v.optString("tipe_varian"));
    }

    private static Object detailSingle(Req r) {
        JSONObject u = r.requireUser();
        JSONObject item = json("id_barang", r.get("id_barang", ""), "id_varian", r.get("id_varian", ""), "jumlah", Math.max(1, r.getInt("jumlah_barang", 1)));
        JSONObject l = OrderBook.line(item);
        if (l == null) {
            return json("produk", status("none"));
        }
        if (l.optInt("jumlah") > l.optInt("stok") && l.optInt("stok") > 0) {
            Store.put(item, "jumlah", l.optInt("stok"));
        }
        JSONObject v = varianJson(l), out = json("produk", json("status", "ok", "data_produk", produkJson(l)),
                "token_trans", OrderBook.token(u, "single", new JSONArray().put(item)).optString("token_trans"));
        Store.put(out, "varian", v.optString("status").equals("ok") ? json("status", "ok", "data_varian", v) : v);
        return umum(out, u, r);
    }

    /** The cart as the multi checkout reads it; the token keeps the rows bought. */
    private static Object detailMulti(Req r) {
        JSONObject u = r.requireUser();
        JSONArray data = new JSONArray(), items = new JSONArray();
        for (JSONObject c : st.where("keranjang", "id_user", u.optString("id_user"))) {
            JSONObject p = st.product(c.optString("id_barang")), v = p == null ? null : st.variant(p, c.optString("id_varian"));
            JSONObject item = json("id_barang", c.optString("id_barang"), "id_varian", c.optString("id_varian"), "jumlah", c.optInt("jumlah_barang"),
                    "catatan", c.optString("catatan"), "catatan_tambahan", OrderBook.tambahanCart(c, v == null ? null : v.optString("judul_varian")),
                    "id_cart", c.optString("id_cart"));
            JSONObject l = OrderBook.line(item);
            if (l == null) {
                continue;
            }
            JSONObject row = produkJson(l);
            for (String k : new String[]{"id_cart", "jumlah_barang", "catatan_cart", "data_opsi", "berat"}) {
                Store.put(row, k, k.equals("berat") ? l.optInt("berat") : k.equals("jumlah_barang") ? l.optInt("jumlah")
                        : c.optString(k.equals("catatan_cart") ? "catatan" : k));
            }
            data.put(Store.put(row, "varian", varianJson(l)));
            items.put(item);
        }
        if (data.length() == 0) {
            return json("produk", status("none"));
        }
        return umum(json("produk", json("status", "ok", "data_produk", data), "token_trans",
                OrderBook.token(u, "multi", items).optString("token_trans")), u, r);
    }

    // ---- shipping ----

    private static JSONObject pilihan(String nama, String key, String value) {
        JSONObject o = json("nama_ekspedisi", nama, "delivery_setting", "", "data_kostum_ekspedisi", "", "data_tambahan", OrderBook.dataTambahan().toString());
        return key == null ? o : Store.put(o, key, value);
    }

    /** The shipping choices of a token's origin: couriers, then the shop courier, COD and local delivery; or PRODUK DIGITAL. */
    private static Object ekspedisi(Req r) {
        JSONObject u = r.requireUser(), tok = OrderBook.token(r, u);
        List<JSONObject> all = tok == null ? null : OrderBook.lines(tok);
        List<JSONObject> lines = all == null ? null : OrderBook.perOrigin(all).get(r.get("id_origin", ""));
        if (lines == null) {
            return status("none");
        }
        JSONObject alamat = OrderBook.alamat(u.optString("id_user")), cod = OrderBook.cfg().optJSONObject("cod");
        JSONArray data = new JSONArray(), pasca = new JSONArray();
        for (JSONObject l : lines) {
            if (OrderBook.pasca(st.product(l.optString("id_barang")))) {
                pasca.put(l.optString("id_barang"));
            }
        }
        boolean delivery = true;
        for (JSONObject l : lines) {
            delivery &= st.product(l.optString("id_barang")).optBoolean("delivery");
        }
        if (allDigital(lines)) {
            data.put(pilihan("PRODUK DIGITAL", null, null));
        } else {
            for (String code : OrderBook.kurir(lines)) {
                data.put(pilihan(code.toUpperCase(), null, null));
            }
            JSONObject kostum = alamat == null ? null : OrderBook.kostum(alamat.optInt("zona"));
            if (kostum != null) {
                data.put(pilihan("KOSTUM", "data_kostum_ekspedisi", kostum.toString()));
            }
            if (cod != null && !cod.optString("tipe").isEmpty()) {
                data.put(pilihan(cod.optString("tipe").equals("jnt") ? "COD JNT" : "COD MANUAL", "data_kostum_ekspedisi",
                        json("use_sicepat", cod.optBoolean("use_sicepat")).toString()));
            }
            if (delivery) {
                data.put(pilihan("DELIVERY", "delivery_setting", st.obj("delivery").toString()));
            }
        }
        JSONObject out = json("status", "ok", "data", data, "is_pasca_digi", pasca.length() > 0);
        return tok.optString("jenis").equals("multi") && pasca.length() > 0 ? Store.put(out, "list_pasca", pasca) : out;
    }

    /** Costs of the named couriers (checkall) or of the COD courier (checkjnt) for a token's origin (the first without id_origin). */
    private static Object hitungOngkir(Req r) {
        JSONObject u = r.requireUser(), tok = OrderBook.token(r, u);
        List<JSONObject> all = tok == null ? null : OrderBook.lines(tok);
        if (all == null) {
            return status("none");
        }
        Map<String, List<JSONObject>> per = OrderBook.perOrigin(all);
        List<JSONObject> lines = r.has("id_origin") ? per.get(r.get("id_origin")) : per.values().iterator().next();
        String kurir = r.get("nama_kurir", "");
        JSONObject cod = OrderBook.cfg().optJSONObject("cod");
        if (r.get("tipe", "").equals("checkjnt") && (cod == null || !cod.optString("tipe").equals("jnt") || !kurir.matches("jnt|sicepat"))) {
            kurir = "";
        }
        return OrderBook.rajaongkir(kurir, lines == null ? null : OrderBook.alamat(u.optString("id_user")), lines == null ? 0 : OrderBook.berat(lines));
    }

    /** Directions-shaped distance from the shop to the chosen point, with the fee; beyond max_km the fee is refused (-1). */
    private static Object maps(Req r) {
        r.requireUser();
        double lat1 = num(r.get("lat_client")), lng1 = num(r.get("lng_client")), lat2 = num(r.get("lat_member")), lng2 = num(r.get("lng_member"));
        if (Double.isNaN(lat1 + lng1 + lat2 + lng2)) {
            return status("gagal");
        }
        long m = OrderBook.jarak(lat1, lng1, lat2, lng2);
        int fee = OrderBook.ongkirDelivery(m);
        JSONObject leg = json("distance", json("text", String.format(java.util.Locale.US, "%.1f km", m / 1000.0), "value", m),
                "duration", json("text", Math.max(1, m / 400) + " menit", "value", Math.max(60, m * 3 / 20)),
                "end_address", String.format(java.util.Locale.US, "Titik %.5f, %.5f", lat2, lng2));
        return json("status", "ok", "data", json("status", "OK", "routes", new JSONArray().put(json("legs", new JSONArray().put(leg)))),
                "biaya_delivery", fee, "status_jarak", fee < 0 ? "melebihi_maksimal" : "ok");
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    // ---- vouchers and digital inquiries ----

    static JSONObject voucherJson(JSONObject v) {
        return json("kode_voucher", v.optString("kode_voucher"), "id_voucher", v.optString("id_voucher"), "tipe", v.optString("tipe"),
                "jumlah_potongan", v.optInt("jumlah_potongan"), "minimal_belanja", v.optInt("minimal_belanja"),
                "maksimal_potongan", v.optInt("maksimal_potongan"), "data_batasan", String.valueOf(v.optJSONArray("data_batasan")));
    }

    private static Object setVoucher(Req r) {
        JSONObject v = OrderBook.voucher(r.requireUser(), r.get("isi_voucher", ""), false);
        return v == null ? status("none") : json("status", "ok", "data", voucherJson(v));
    }

    /** A prepaid electricity customer by meter or customer number (pelanggan_digital.pln). */
    static JSONObject pelangganPln(String nomor) {
        JSONArray pln = st.obj("pelanggan_digital").optJSONArray("pln");
        JSONObject c = OrderBook.find(pln, "meter_no", nomor.trim());
        return c != null ? c : OrderBook.find(pln, "customer_no", nomor.trim());
    }

    private static Object inqueryPln(Req r) {
        JSONObject tok = OrderBook.token(r, r.requireUser()), c = pelangganPln(r.get("catatan", ""));
        if (tok == null || c == null) {
            return json("status", "gagal", "data", json("data", json("message", "Nomor meter tidak ditemukan")));
        }
        Store.put(tok, "inquiry", c);
        return json("status", "ok", "data", json("data", c));
    }

    /**
     * A postpaid bill (pelanggan_digital.pasca by catatan) or a free e-money amount (amount_topup plus the
     * product's price as fee) in the Digiflazz shape; a bill answers "wait" on its first query. The price
     * is kept on the token for the order.
     */
    static JSONObject tagihan(JSONObject tok, String nomor, String amount) {
        JSONObject p = st.product(tok.optJSONArray("items").optJSONObject(0).optString("id_barang"));
        JSONObject dig = p == null ? null : OrderBook.digital(p);
        if (dig != null && dig.optBoolean("is_emoney_bebas")) {
            int a = Integer.parseInt("0" + (amount == null ? "" : amount.replaceAll("\\D", "")));
            boolean ok = a >= dig.optInt("is_emoney_bebas_min", 1000) && a <= dig.optInt("is_emoney_bebas_max", 99999999);
            Store.put(tok, "harga_inquiry", ok ? a + p.optInt("harga_barang") : 0);
            return json("status", "ok", "data_pasca", json("data", json("status", ok ? "Sukses" : "Gagal", "customer_name", nomor, "admin", p.optInt("harga_barang"),
                    "selling_price", ok ? a + p.optInt("harga_barang") : 0, "message", ok ? "Nominal " + OrderBook.rp(a) : "Nominal di luar batas",
                    "desc", json("nominal", String.valueOf(a)))));
        }
        if (!nomor.equals(tok.optString("nomor_tunggu"))) {
            Store.put(tok, "nomor_tunggu", nomor);
            return status("wait");
        }
        JSONObject c = OrderBook.find(st.obj("pelanggan_digital").optJSONArray("pasca"), "id_pelanggan", nomor.trim());
        if (c == null) {
            return json("status", "ok", "data_pasca", json("data", json("status", "Gagal", "message", "Nomor pelanggan tidak ditemukan")));
        }
        JSONArray detail = c.optJSONArray("detail"), rows = new JSONArray();
        int tagihan = 0, admin = 0;
        for (int i = 0; detail != null && i < detail.length(); i++) {
            JSONObject d = detail.optJSONObject(i);
            tagihan += d.optInt("nilai_tagihan") + d.optInt("denda") + d.optInt("biaya_lain");
            admin += c.optInt("admin");
            rows.put(Store.put(obj(d.toString()), "admin", String.valueOf(c.optInt("admin"))));
        }
        Store.put(tok, "harga_inquiry", tagihan + admin);
        return json("status", "ok", "data_pasca", json("data", json("status", "Sukses", "customer_name", c.optString("customer_name"),
                "customer_no", nomor, "admin", admin, "selling_price", tagihan + admin, "message", "Transaksi Sukses",
                "desc", json("tarif", c.optString("tarif"), "daya", c.optInt("daya"), "lembar_tagihan", String.valueOf(rows.length()), "detail", rows))));
    }

    private static Object inqueryPasca(Req r) {
        JSONObject tok = OrderBook.token(r, r.requireUser());
        return tok == null ? status("gagal") : tagihan(tok, r.get("catatan", ""), r.get("amount_topup"));
    }

    private static Object doubleData(Req r) {
        JSONObject u = r.requireUser();
        st.add("double_data", json("id_user", u.optString("id_user"), "tanggal", Store.now()));
        return ok();
    }

    // ---- native checkout: saving ----

    /**
     * Saves a native checkout (single or multi) from its token: shipping per cart (tipe_checkout, spinner
     * indexes or delivery), payment (gunakan_saldo, rekening or COD), voucher, dropship and reseller margin,
     * then checks the app's total_belanja against the server's sum (wrong_value when they differ).
     */
    private static Object simpan(Req r, boolean multi) {
        JSONObject u = r.requireUser(), tok = OrderBook.token(r, u);
        List<JSONObject> lines = tok == null ? null : OrderBook.lines(tok);
        if (lines == null || !tok.optString("jenis").equals(multi ? "multi" : "single")) {
            return status("error_process");
        }
        if (!AccountRoutes.pinPassed(u, tok.optString("token_trans"))) {
            return tolak("Masukkan PIN anda untuk membayar pesanan ini");
        }
        OrderBook.Draft d = new OrderBook.Draft(u);
        d.single = !multi;
        d.metode = "true".equals(r.get("gunakan_saldo")) ? "saldo" : r.has("rekening") ? "transfer" : "cod";
        JSONObject bank = st.find("bank", "nama_bank", r.get("rekening", "-"));
        if ((d.metode.equals("saldo") && !OrderBook.saldoAktif()) || (d.metode.equals("transfer") && bank == null)) {
            return tolak("Metode pembayaran tidak tersedia");
        }
        if (!multi) {
            Store.put(lines.get(0), "catatan", r.get("catatan", ""));
            Store.put(lines.get(0), "catatan_tambahan", r.get("catatan_tambahan", ""));
        }
        JSONArray pilihan = multi ? OrderBook.arr(r.get("pilihan_ongkir")) : new JSONArray().put(json("id_origin", lines.get(0).optString("id_origin"),
                "data", json("tipe_checkout", r.get("tipe_checkout", ""), "ekspedisi", r.get("ekspedisi", ""), "ongkir", r.get("ongkir", ""))));
        JSONObject alamat = OrderBook.alamat(u.optString("id_user"));
        for (Map.Entry<String, List<JSONObject>> e : OrderBook.perOrigin(lines).entrySet()) {
            OrderBook.Cart c = new OrderBook.Cart(e.getKey(), e.getValue());
            JSONObject pil = OrderBook.find(pilihan, "id_origin", e.getKey());
            pil = pil == null ? new JSONObject() : pil.optJSONObject("data");
            String salah = OrderBook.pilih(c, alamat, pil.optString("tipe_checkout"), pil.optString("ekspedisi"), pil.optString("ongkir"),
                    "true".equals(r.get("cod_using_sicepat")));
            boolean codTipe = c.tipe.startsWith("cod") || c.tipe.equals("delivery_cod");
            if (salah != null || codTipe != d.cod()) {
                return tolak(salah != null ? salah : "Metode pembayaran tidak sesuai dengan pengiriman");
            }
            d.carts.add(c);
        }
        JSONObject dropship = obj(r.get(multi ? "data_dropship" : "data_dropshop"));
        d.reseller = dropship != null && OrderBook.shipData(d.ship).optBoolean("reseller") ? Math.max(0, r.getInt("reseller", 0)) : 0;
        if (r.has("id_voucher") && (d.voucher = OrderBook.voucher(u, r.get("id_voucher"), true)) == null) {
            return tolak("Voucher tidak dapat digunakan");
        }
        String salah = d.hitung();
        if (salah != null) {
            return tolak(salah);
        }
        if (d.total != r.getInt("total_belanja", -1)) {
            return json("status", "wrong_value", "total_belanja", d.total);
        }
        Object t = OrderBook.simpan(d, alamat, r.get("rekening"), r.get("catatan", multi ? "" : null), dropship,
                "1".equals(r.get("konfirmasi_otomatis")), "true".equals(r.get("kode_unik_trans")));
        if (t instanceof String) {
            return tolak((String) t);
        }
        selesaiToken(tok);
        return json("status", "ok", "nomor_pembayaran", ((JSONObject) t).optString("nomor_pembayaran"), "total_bayar", ((JSONObject) t).optInt("total"));
    }

    /** Marks a token used and takes the bought rows out of the cart. */
    static void selesaiToken(JSONObject tok) {
        Store.put(tok, "dipakai", true);
        JSONArray items = tok.optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject c = st.find("keranjang", "id_cart", items.optJSONObject(i).optString("id_cart", "-"));
            if (c != null) {
                st.remove("keranjang", c);
            }
        }
    }
}
