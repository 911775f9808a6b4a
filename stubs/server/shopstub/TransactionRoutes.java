/* Part of the stand-in for the shop's PHP server (see ShopServer.java), NOT the real one. */
package shopstub;

import static shopstub.OrderBook.status;
import static shopstub.ShopServer.json;
import static shopstub.ShopServer.ok;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the stand-in server for orders after checkout (dashboard/list_transaksi.php, riwayat_transaksi/...):
 * payment data and proofs, confirmation, cancelling, receiving, details (native and HTML), receipts, tracking.
 * Orders are the Store's "transaksi" records written by OrderBook.simpan; older seed rows lack the per-cart
 * fields, which are derived here from their kurir/layanan/ongkir.
 */
public class TransactionRoutes {
    static final Store st = Store.get();

    public static void register(ShopServer s) {
        s.on("dashboard/list_transaksi.php", TransactionRoutes::list);
        s.on("riwayat_transaksi/get_data_pembayaran.php", TransactionRoutes::dataPembayaran);
        s.on("riwayat_transaksi/kostum_transaksi_dibuat.php", TransactionRoutes::htmlDibuat);
        s.on("riwayat_transaksi/send_notif_transaksi.php", TransactionRoutes::notif);
        s.on("riwayat_transaksi/konfirmasi_pembayaran.php", TransactionRoutes::konfirmasiPembayaran);
        s.on("riwayat_transaksi/konfirmasi_transaksi_otomatis.php", r -> konfirmasi(r, true));
        s.on("riwayat_transaksi/aksi_transaksi.php", r -> r.get("aksi", "").equals("1") ? terima(r) : konfirmasi(r, false));
        s.on("riwayat_transaksi/batalkan_transkasi.php", TransactionRoutes::batal);
        s.on("riwayat_transaksi/ganti_rekening.php", TransactionRoutes::gantiRekening);
        s.on("riwayat_transaksi/get_detail_transaksi.php", TransactionRoutes::detail);
        s.on("riwayat_transaksi/kostum_transaksi/get_kostum_transaksi.php", TransactionRoutes::detailKostum);
        s.on("riwayat_transaksi/kostum_transaksi/get_kostum_transaksi_versi.php", r -> KostumCheckout.html(r, "html_detail_transaksi", "multi_transaksi"));
        s.on("riwayat_transaksi/kostum_transaksi/get_kostum_struk.php", TransactionRoutes::struk);
        s.on("riwayat_transaksi/kostum_transaksi/get_struk_versi.php", r -> KostumCheckout.html(r, "html_struk", "multi_struk"));
        s.on("riwayat_transaksi/get_template_struk.php", TransactionRoutes::templateStruk);
        s.on("riwayat_transaksi/get_icon.php", TransactionRoutes::icon);
        s.on("riwayat_transaksi/lacak_resi.php", TransactionRoutes::lacak);
        s.on("riwayat_transaksi/get_override_transaksi.php", TransactionRoutes::override);
    }

    static JSONObject order(Req r) {
        return OrderBook.order(r.requireUser(), r.get("nomor_pembayaran"));
    }

    // ---- an order's carts and lines (older rows completed) ----

    static JSONArray keranjang(JSONObject t) {
        JSONArray k = t.optJSONArray("keranjang");
        if (k != null) {
            return k;
        }
        JSONArray p = t.optJSONArray("produk");
        JSONObject first = p == null || p.length() == 0 ? null : st.product(p.optJSONObject(0).optString("id_barang"));
        return new JSONArray().put(json("nomor_keranjang", t.optString("nomor_pembayaran") + "-1", "id_origin", first == null ? "1" : first.optString("id_origin"),
                "tipe", "ekspedisi", "ekspedisi", t.optString("kurir").toUpperCase(), "layanan", t.optString("layanan"), "ongkir", t.optInt("ongkir"),
                "nomor_resi", "", "delivery_data", ""));
    }

    /** The cart's lines; a seed row without cart numbers belongs to the only cart. */
    static JSONArray produk(JSONObject t, JSONObject k, int index) {
        JSONArray p = t.optJSONArray("produk"), out = new JSONArray();
        for (int i = 0; p != null && i < p.length(); i++) {
            JSONObject l = p.optJSONObject(i), prod = st.product(l.optString("id_barang"));
            if (l.optString("nomor_keranjang", k.optString("nomor_keranjang")).equals(k.optString("nomor_keranjang"))) {
                out.put(json("id_transaksi", l.optString("id_transaksi", t.optString("nomor_pembayaran") + "-" + i), "id_barang", l.optString("id_barang"),
                        "nama_barang", l.optString("nama_barang"), "jumlah", l.optInt("jumlah"), "harga", l.optInt("harga"),
                        "total_harga", l.optInt("total_harga", l.optInt("harga") * l.optInt("jumlah")), "catatan", l.optString("catatan"),
                        "catatan_tambahan", l.optString("catatan_tambahan"), "cashback", l.optString("cashback"), "ship_produk", l.optInt("ship_produk"),
                        "url_gambar_barang", l.optString("url_gambar_barang", prod == null ? "" : OrderBook.gambar(prod))));
            }
        }
        return out;
    }

    /** The cart's tracking number: its own, else the courier's record in "pengiriman". */
    static String resi(JSONObject t, JSONObject k) {
        if (!k.optString("nomor_resi").isEmpty()) {
            return k.optString("nomor_resi");
        }
        JSONObject kirim = st.find("pengiriman", "nomor_keranjang", k.optString("nomor_keranjang"));
        return kirim == null ? "" : kirim.optString("nomor_resi");
    }

    static String ekspedisi(JSONObject k) {
        return (k.optString("ekspedisi") + " " + k.optString("layanan")).trim();
    }

    // ---- lists and payment ----

    /** Cancels the user's pending orders older than pengaturan_lanjutan.jam_batal hours (auto_batal). */
    static void sapu(String idUser) {
        JSONObject l = Accounts.lanjutan();
        long batas = System.currentTimeMillis() - l.optInt("jam_batal") * 3600000L;
        for (JSONObject t : st.where("transaksi", "id_user", idUser)) {
            try {
                if (l.optBoolean("auto_batal") && l.optInt("jam_batal") > 0 && status(t, "status_bayar").equals("pending")
                        && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t.optString("tanggal")).getTime() < batas) {
                    OrderBook.setStatus(t, "Di Batalkan", "Di Batalkan", "Dibatalkan otomatis: melewati batas waktu pembayaran");
                    OrderBook.kembalikanStok(t);
                }
            } catch (java.text.ParseException ignored) {
            }
        }
    }

    /** The user's orders newest first: first product, item count ("total"), statuses; new_data first cancels overdue ones. */
    private static Object list(Req r) {
        String id = r.requireUser().optString("id_user");
        if (r.has("new_data")) {
            sapu(id);
        }
        List<JSONObject> rows = st.where("transaksi", "id_user", id);
        Collections.reverse(rows);
        JSONArray data = new JSONArray();
        for (JSONObject t : rows) {
            JSONArray p = t.optJSONArray("produk");
            JSONObject first = p == null || p.length() == 0 ? new JSONObject() : p.optJSONObject(0), prod = st.product(first.optString("id_barang"));
            data.put(json("nomor_pembayaran", t.optString("nomor_pembayaran"), "nama_barang", first.optString("nama_barang"),
                    "total", String.valueOf(p == null ? 0 : p.length()), "url_gambar_barang", first.optString("url_gambar_barang", prod == null ? "" : OrderBook.gambar(prod)),
                    "status_bayar", status(t, "status_bayar"), "status_pengiriman", status(t, "status_pengiriman"), "tanggal", t.optString("tanggal"),
                    "total_bayar", t.optInt("total")));
        }
        return data.length() > 0 ? json("status", "ok", "data", data) : ShopServer.status("none");
    }

    static JSONArray rekening() {
        JSONArray out = new JSONArray();
        for (JSONObject b : st.where("bank", "id_rekening", null)) {
            out.put(json("id_rekening", b.optString("id_rekening"), "nama_bank", b.optString("nama_bank"), "atas_nama", b.optString("atas_nama"),
                    "nomor_rekening", b.optString("nomor_rekening"), "logo", b.optString("logo"), "gambar_qris", b.optString("gambar_qris")));
        }
        return out;
    }

    /** What to pay: the shop's accounts, the total (with its unique code), the chosen bank; notif=id_user notifies the new order once. */
    private static Object dataPembayaran(Req r) {
        JSONObject t = order(r);
        if (t == null) {
            return json("status", "none", "rekening", new JSONArray());
        }
        if (r.has("notif") && !t.optBoolean("notif_dibuat")) {
            Store.put(t, "notif_dibuat", true);
            beritahu(t, "Pesanan baru dibuat", "telah dibuat, segera lakukan pembayaran sebesar " + OrderBook.rp(t.optInt("total")) + ".");
        }
        return json("status", "ok", "rekening", rekening(), "total_transkasi", t.optInt("total"), "bank_penerima", t.optString("bank_penerima"),
                "otomatis", t.optString("konfirmasi_otomatis", "0"), "tanggal_buat", t.optString("tanggal"), "catatan", t.optString("catatan"),
                "status_bayar", status(t, "status_bayar"));
    }

    static void beritahu(JSONObject t, String judul, String isi) {
        st.add("notifikasi", json("id_notifikasi", st.nextId("notifikasi", "id_notifikasi"), "id_user", t.optString("id_user"), "judul_notif", judul,
                "isi_notif", "Pesanan " + t.optString("nomor_pembayaran") + " " + isi, "tipe_tujuan", "text",
                "tujuan", "<p>Pesanan <b>" + t.optString("nomor_pembayaran") + "</b> " + isi + "</p>", "tanggal", Store.now(), "dibaca", false));
    }

    /** Notifies, once, an order paid with saldo or ordered COD (the page shown after ordering sends it). */
    private static Object notif(Req r) {
        JSONObject t = order(r);
        boolean cod = t != null && t.optString("metode_bayar").equals("cod");
        if (t == null || !(cod || status(t, "status_bayar").equals("Lunas")) || t.optBoolean("notif_bayar")) {
            return ShopServer.status("gagal");
        }
        Store.put(t, "notif_bayar", true);
        beritahu(t, cod ? "Pesanan COD dibuat" : "Pembayaran berhasil", cod ? "dibayar di tempat saat diterima, segera kami proses."
                : "sudah dibayar dengan " + t.optString("bank_penerima") + " dan segera kami proses.");
        return ok();
    }

    private static Object htmlDibuat(Req r) {
        r.requireUser();
        JSONObject h = OrderBook.cfg().optJSONObject("html_transaksi_dibuat");
        if (h == null) {
            return ShopServer.status("none");
        }
        return r.get("request", "").equals("html") ? json("status", "ok", "data_html_saldo", h.optString("data_html_saldo"), "data_html_rek", h.optString("data_html_rek"),
                "data_html_cod", h.optString("data_html_cod"))
                : json("status", "ok", "versi_html", h.optInt("versi_html"));
    }

    /** request=rekening: the shop's banks (nama_bank first); request=simpan: the transfer proof (url_path, an uploaded file) of a pending order. */
    private static Object konfirmasiPembayaran(Req r) {
        if (r.get("request", "").equals("rekening")) {
            r.requireUser();
            JSONArray data = new JSONArray();
            for (JSONObject b : st.where("bank", "id_rekening", null)) {
                JSONObject row = json("nama_bank", b.optString("nama_bank"));
                if (b.optString("nama_bank").equals(r.get("nama_bank"))) {
                    JSONArray d = new JSONArray().put(row);
                    for (int i = 0; i < data.length(); i++) {
                        d.put(data.opt(i));
                    }
                    data = d;
                } else {
                    data.put(row);
                }
            }
            return data.length() > 0 ? json("status", "ok", "data", data) : ShopServer.status("none");
        }
        JSONObject t = order(r);
        String url = r.get("url_path", "");
        if (!url.startsWith(Store.STORAGE_URL) || st.upload(url.substring(Store.STORAGE_URL.length())) == null) {
            return ShopServer.status("no_image");
        }
        if (t == null || !status(t, "status_bayar").equals("pending") || r.get("nama_pengirim", "").trim().isEmpty()
                || st.find("bank", "nama_bank", r.get("bank_tujuan", "-")) == null) {
            return ShopServer.status("gagal");
        }
        Store.put(t, "bukti_transfer", json("nama_pengirim", r.get("nama_pengirim").trim(), "bank_tujuan", r.get("bank_tujuan"), "url_path", url,
                "tanggal", r.get("tanggal", "")));
        Store.put(t, "bank_penerima", r.get("bank_tujuan"));
        OrderBook.setStatus(t, "Di Konfirmasi", status(t, "status_pengiriman"), "Bukti transfer ke " + r.get("bank_tujuan") + " dikirim, menunggu pemeriksaan");
        return ok();
    }

    /** The buyer says the transfer is done (automatic confirmation: only orders with konfirmasi otomatis). */
    private static Object konfirmasi(Req r, boolean otomatis) {
        JSONObject t = order(r);
        if (t == null || !status(t, "status_bayar").equals("pending") || !t.optString("metode_bayar").equals("transfer")
                || (otomatis && !t.optString("konfirmasi_otomatis").equals("1"))) {
            return ShopServer.status("gagal");
        }
        OrderBook.setStatus(t, "Di Konfirmasi", status(t, "status_pengiriman"), "Pembayaran " + OrderBook.rp(t.optInt("total")) + " menunggu pengecekan mutasi");
        return ok();
    }

    /** Goods received: a shipped order becomes selesai, its cashback and points are credited. */
    private static Object terima(Req r) {
        JSONObject t = order(r);
        String kirim = t == null ? "" : status(t, "status_pengiriman");
        if (t == null || status(t, "status_bayar").equals("Di Batalkan") || !(kirim.equals("dikirim") || kirim.equals("diterima"))) {
            return ShopServer.status("gagal");
        }
        OrderBook.setStatus(t, status(t, "status_bayar"), "selesai", "Pesanan diterima pembeli");
        OrderBook.selesai(t);
        return ok();
    }

    /** Cancels an unpaid order (or an unprocessed COD order); stock and a points voucher come back. */
    private static Object batal(Req r) {
        JSONObject t = order(r);
        String bayar = t == null ? "" : status(t, "status_bayar");
        if (t == null || !(bayar.equals("pending") || (bayar.equals("Di Konfirmasi") && t.optString("metode_bayar").equals("cod")
                && status(t, "status_pengiriman").equals("belum diproses")))) {
            return ShopServer.status("gagal");
        }
        OrderBook.setStatus(t, "Di Batalkan", "Di Batalkan", "Pesanan dibatalkan pembeli");
        OrderBook.kembalikanStok(t);
        JSONObject v = st.find("voucher", "id_voucher", t.optString("id_voucher", "-"));
        JSONObject mine = null;
        for (JSONObject m : st.where("voucher_user", "id_user", t.optString("id_user"))) {
            mine = v != null && m.optString("id_voucher").equals(v.optString("id_voucher")) && m.optString("status_pakai").equals("sudah_dipakai") ? m : mine;
        }
        if (mine != null) {
            Store.put(mine, "status_pakai", "belum_dipakai");
        } else if (v != null) {
            Store.put(v, "terpakai", Math.max(0, v.optInt("terpakai") - 1));
        }
        return ok();
    }

    private static Object gantiRekening(Req r) {
        JSONObject t = order(r), b = st.find("bank", "id_rekening", r.get("id_rekening", "-"));
        if (t == null || b == null || !status(t, "status_bayar").equals("pending") || !t.optString("metode_bayar", "transfer").equals("transfer")) {
            return ShopServer.status("gagal");
        }
        Store.put(t, "bank_penerima", b.optString("nama_bank"));
        return ok();
    }

    // ---- details ----

    static String tanggal(String waktu) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(waktu);
            return "Tanggal " + new SimpleDateFormat("dd-MM-yyyy").format(d) + " jam " + new SimpleDateFormat("HH:mm").format(d) + " WIB";
        } catch (Exception e) {
            return waktu;
        }
    }

    /** The order's adjustments as TransaksiClass sums them: membership per product/cart, reseller margin, unique code, extra fee. */
    static JSONArray membership(JSONObject t) {
        JSONArray out = new JSONArray(), k = keranjang(t);
        String nama = t.optString("nama_membership");
        for (int i = 0; i < k.length(); i++) {
            JSONArray p = produk(t, k.optJSONObject(i), i);
            for (int j = 0; j < p.length(); j++) {
                baris(out, "produk", p.optJSONObject(j).optInt("ship_produk"), nama, "id_transaksi", p.optJSONObject(j).optString("id_transaksi"));
            }
            baris(out, "ongkir", k.optJSONObject(i).optInt("ship_ongkir"), nama, "nomor_keranjang", k.optJSONObject(i).optString("nomor_keranjang"));
        }
        baris(out, t.optBoolean("reseller_cod") ? "reseller_cod" : "reseller_biasa", t.optInt("reseller"), nama, null, null);
        baris(out, "kode_unik", t.optString("konfirmasi_otomatis").equals("1") ? 0 : t.optInt("kode_unik"), "Kode unik", null, null);
        baris(out, "biaya_tambahan", t.optInt("biaya_tambahan"), OrderBook.dataTambahan().optString("nama_biaya", "Biaya tambahan"), null, null);
        return out;
    }

    private static void baris(JSONArray out, String helper, int jumlah, String nama, String key, String value) {
        if (jumlah != 0) {
            JSONObject row = json("tipe_helper", helper, "jumlah", Math.abs(jumlah), "tipe_hitung", jumlah > 0 ? "tambah" : "kurang", "nama_membership", nama);
            out.put(key == null ? row : Store.put(row, key, value));
        }
    }

    /** The order's lines, cart by cart, with each cart's address and shipping (raw JSON: the app reads it as is). */
    private static Object detail(Req r) {
        JSONObject t = order(r);
        if (t == null) {
            return json("status_trans", "none");
        }
        JSONObject alamat = t.optJSONObject("alamat") == null ? new JSONObject() : t.optJSONObject("alamat");
        JSONArray data = new JSONArray(), k = keranjang(t);
        for (int i = 0; i < k.length(); i++) {
            JSONObject c = k.optJSONObject(i);
            JSONArray p = produk(t, c, i);
            boolean digital = c.optString("tipe").equals("digital");
            for (int j = 0; j < p.length(); j++) {
                JSONObject l = p.optJSONObject(j);
                data.put(json("id_transaksi", l.optString("id_transaksi"), "id_barang", l.optString("id_barang"), "id_origin", c.optString("id_origin"),
                        "nomor_keranjang", c.optString("nomor_keranjang"), "jumlah_barang", String.valueOf(l.optInt("jumlah")), "total_harga", l.optInt("total_harga"),
                        "status_bayar", status(t, "status_bayar"), "status_pengiriman", status(t, "status_pengiriman"), "catatan", l.optString("catatan"),
                        "nomor_resi", resi(t, c), "catatan_tambahan", l.optString("catatan_tambahan"), "nama_barang", l.optString("nama_barang"),
                        "url_gambar_barang", l.optString("url_gambar_barang"), "tanggal", tanggal(t.optString("tanggal")),
                        "otomatis", t.optString("konfirmasi_otomatis").equals("1") ? t.optInt("kode_unik") : 0, "potongan", t.optInt("potongan"),
                        "nama_pengirim", alamat.optString("nama_penerima"), "provinsi", digital ? "PRODUK DIGITAL" : alamat.optString("provinsi"),
                        "kota", alamat.optString("kota"), "kecamatan", alamat.optString("kecamatan"), "kode_pos", alamat.optString("kode_pos"),
                        "no_hp", alamat.optString("nomor_telepon"), "ongkos_kirim", c.optInt("ongkir"), "ekspedisi", digital ? "PRODUK DIGITAL" : ekspedisi(c),
                        "delivery_data", c.optString("delivery_data"), "cashback", l.optString("cashback")));
            }
        }
        JSONArray m = membership(t);
        return json("status_trans", "ok", "data_transaksi", data, "status_membership", m.length() > 0 ? "ok" : "none", "data_membership", m,
                "override_payment_transaksi", gateway(t));
    }

    /** Whether the order is paid through the shop's payment gateway (checkout override_transaksi on, a transfer order). */
    static boolean gateway(JSONObject t) {
        JSONObject over = OrderBook.cfg().optJSONObject("override_transaksi");
        return over != null && over.optBoolean("aktif") && t.optString("metode_bayar").equals("transfer");
    }

    /** Seconds left before an unpaid order is cancelled (pengaturan_lanjutan auto_batal/jam_batal), or -1. */
    static long sisaDetik(JSONObject t) {
        JSONObject l = Accounts.lanjutan();
        try {
            long dibuat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t.optString("tanggal")).getTime();
            return l.optBoolean("auto_batal") && l.optInt("jam_batal") > 0 && status(t, "status_bayar").equals("pending")
                    ? Math.max(0, (dibuat + l.optInt("jam_batal") * 3600000L - System.currentTimeMillis()) / 1000) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The HTML detail page's data: json_detail_transaksi with carts (data_transaksi), addresses and totals. */
    private static Object detailKostum(Req r) {
        JSONObject t = order(r);
        if (t == null) {
            return ShopServer.status("none");
        }
        JSONArray carts = new JSONArray(), k = keranjang(t);
        JSONObject delivery = null;
        for (int i = 0; i < k.length(); i++) {
            JSONObject c = k.optJSONObject(i), d = OrderBook.obj(c.optString("delivery_data"));
            JSONArray p = produk(t, c, i), produk = new JSONArray();
            for (int j = 0; j < p.length(); j++) {
                JSONObject l = p.optJSONObject(j);
                produk.put(json("id_transaksi", l.optString("id_transaksi"), "id_barang", l.optString("id_barang"), "nama_barang", l.optString("nama_barang"),
                        "jumlah_barang", l.optInt("jumlah"), "harga_barang", l.optInt("harga"), "total_harga", l.optInt("total_harga"), "catatan", l.optString("catatan"),
                        "catatan_tambahan", l.optString("catatan_tambahan"), "url_gambar_barang", l.optString("url_gambar_barang")));
            }
            delivery = d == null ? delivery : json("url_lokasi_delivery", "https://maps.google.com/?q=" + d.optString("lat_member") + "," + d.optString("lng_member"),
                    "nomor_hp", d.optString("no_delivery"), "nama_penerima", d.optString("penerima"), "nama_jalan", d.optString("nama_jalan"));
            carts.put(json("id_origin", c.optString("id_origin"), "nomor_keranjang", c.optString("nomor_keranjang"), "ekspedisi", ekspedisi(c),
                    "ongkos_kirim", c.optInt("ongkir"), "nomor_resi", resi(t, c), "data_produk", produk));
        }
        JSONObject a = t.optJSONObject("alamat");
        JSONObject alamat = a == null ? json("status_alamat", "none") : Store.put(OrderBook.obj(a.toString()), "status_alamat", "ok");
        JSONObject detail = json("nomor_pembayaran", t.optString("nomor_pembayaran"), "status_bayar", status(t, "status_bayar"),
                "status_pengiriman", status(t, "status_pengiriman"), "tanggal_buat", t.optString("tanggal"), "auto_batal_dalam_detik", sisaDetik(t),
                "override_payment_transaksi", gateway(t),
                "metode_bayar", t.optString("metode_bayar"), "bank_penerima", t.optString("bank_penerima"), "konfirmasi_otomatis", t.optString("konfirmasi_otomatis", "0"),
                "total_ongkir", t.optInt("ongkir"), "potongan", t.optInt("potongan"), "kode_unik", t.optInt("kode_unik"), "total_bayar", t.optInt("total"),
                "total_bayar_rp", OrderBook.rp(t.optInt("total")), "catatan", t.optString("catatan"), "data_transaksi", carts, "alamat_penerima", alamat,
                "alamat_delivery", delivery == null ? JSONObject.NULL : delivery);
        JSONObject h = OrderBook.cfg().optJSONObject("html_detail_transaksi");
        return json("status", "ok", "versi_html", h == null ? 0 : h.optInt("versi_html"), "tgl_sekarang", Store.now(), "json_detail_transaksi", detail);
    }

    // ---- receipts ----

    /**
     * The HTML receipt's data. A reseller's membership_struk {nama_toko, path, membership_count, potongan_count,
     * ongkir_count, list_produk[{id_barang, harga, enable}]} prints its own prices and leaves out what it unticks.
     */
    private static Object struk(Req r) {
        JSONObject t = order(r);
        if (t == null) {
            return ShopServer.status("none");
        }
        JSONObject ms = OrderBook.obj(r.get("membership_struk"));
        JSONArray list = new JSONArray(), k = keranjang(t), mine = ms == null ? null : ms.optJSONArray("list_produk");
        int produk = 0, ongkir = 0;
        for (int i = 0; i < k.length(); i++) {
            JSONArray p = produk(t, k.optJSONObject(i), i);
            ongkir += k.optJSONObject(i).optInt("ongkir");
            for (int j = 0; j < p.length(); j++) {
                JSONObject l = p.optJSONObject(j), own = OrderBook.find(mine, "id_barang", l.optString("id_barang"));
                // the reseller's own price is the line's total (DialogSetHargaPrint prefills quantity x price)
                int jumlah = l.optInt("jumlah"), baris = own != null && own.optBoolean("enable") ? own.optInt("harga") : l.optInt("harga") * jumlah;
                produk += baris;
                list.put(json("nama_barang", l.optString("nama_barang"), "jumlah", jumlah, "harga", baris / jumlah, "total", baris,
                        "catatan", l.optString("catatan"), "nomor_resi", resi(t, k.optJSONObject(i))));
            }
        }
        int lain = t.optInt("total") - t.optInt("ongkir") + t.optInt("potongan");
        for (int i = 0; i < k.length(); i++) {
            JSONArray p = produk(t, k.optJSONObject(i), i);
            for (int j = 0; j < p.length(); j++) {
                lain -= p.optJSONObject(j).optInt("total_harga");
            }
        }
        boolean m = ms == null || ms.optBoolean("membership_count", true), pot = ms == null || ms.optBoolean("potongan_count", true),
                ong = ms == null || ms.optBoolean("ongkir_count", true);
        int total = produk + (ong ? ongkir : 0) - (pot ? t.optInt("potongan") : 0) + (m ? lain : 0);
        String toko = ms != null && !ms.optString("nama_toko").isEmpty() ? ms.optString("nama_toko") : OrderBook.cfg().optString("nama_toko");
        JSONObject h = OrderBook.cfg().optJSONObject("html_struk");
        return json("status", "ok", "versi_html", h == null ? 0 : h.optInt("versi_html"), "nama_toko", toko, "json_struk_transaksi",
                json("nomor_pembayaran", t.optString("nomor_pembayaran"), "tanggal", t.optString("tanggal"), "status_bayar", status(t, "status_bayar"),
                        "metode_bayar", t.optString("bank_penerima", "").isEmpty() ? t.optString("metode_bayar") : t.optString("bank_penerima"), "list_produk", list, "total_produk", produk, "ongkir", ong ? ongkir : 0,
                        "potongan", pot ? t.optInt("potongan") : 0, "biaya_lain", m ? lain : 0, "total_bayar", total, "nama_toko", toko,
                        "url_icon_aplikasi", OrderBook.cfg().optString("icon_struk")));
    }

    private static Object icon(Req r) {
        r.requireUser();
        return json("status", "ok", "url", OrderBook.cfg().optString("icon_struk"));
    }

    private static Object templateStruk(Req r) {
        r.requireUser();
        JSONObject ts = OrderBook.cfg().optJSONObject("template_struk");
        JSONArray data = templates(ts == null ? null : ts.optJSONArray("data"));
        return data.length() == 0 ? ShopServer.status("none") : json("status", "ok", "data", data,
                "config", json("data_template", String.valueOf(ts.optJSONObject("config"))));
    }

    /** Receipt templates as DialogPrintStruk.olahData reads them: nama_template, id_template, data_template as JSON text. */
    static JSONArray templates(JSONArray in) {
        JSONArray data = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject x = in.optJSONObject(i);
            data.put(json("nama_template", x.optString("nama_template"), "id_template", x.optString("id_template"),
                    "data_template", String.valueOf(x.optJSONArray("data_template"))));
        }
        return data;
    }

    /** The courier's tracking of a shipment ("pengiriman" by resi, for the user's own cart), newest first. */
    private static Object lacak(Req r) {
        JSONObject u = r.requireUser(), kirim = st.find("pengiriman", "nomor_resi", r.get("resi", "-"));
        JSONObject t = kirim == null ? null : OrderBook.order(u, kirim.optString("nomor_pembayaran"));
        if (t == null) {
            return ShopServer.status("none");
        }
        JSONArray rw = kirim.optJSONArray("riwayat"), data = new JSONArray();
        for (int i = rw == null ? -1 : rw.length() - 1; i >= 0; i--) {
            data.put(rw.optJSONObject(i));
        }
        return json("status", "ok", "kurir", kirim.optString("kurir"), "resi", kirim.optString("nomor_resi"), "data", data);
    }

    /** The payment gateway page of an unpaid transfer order (checkout.override_transaksi.url), when the gateway is on. */
    private static Object override(Req r) {
        JSONObject t = order(r), over = OrderBook.cfg().optJSONObject("override_transaksi");
        if (t == null || over == null || !over.optBoolean("aktif") || !status(t, "status_bayar").equals("pending")) {
            return ShopServer.status("none");
        }
        String url = over.optString("url");
        return json("status", "ok", "url", url + (url.contains("?") ? "&" : "?") + "nomor_pembayaran=" + t.optString("nomor_pembayaran") + "&jumlah=" + t.optInt("total"));
    }
}
