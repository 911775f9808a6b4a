/* Part of the stand-in for the shop's PHP server (see ShopServer.java), NOT the real one. */
package shopstub;

import static shopstub.ShopServer.json;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Carts, checkout tokens and orders shared by CheckoutRoutes and TransactionRoutes. Carts are the Store's
 * "keranjang" rows (akun/add_cart.php writes them too), orders its "transaksi" records, tokens "token_trans".
 * Prices: Store.unitPrice (variant or wholesale tier), the user's membership ("membership" by user.id_ship),
 * the extra fee checkout.biaya_tambahan, a voucher, the reseller margin (added on COD); couriers from
 * "ekspedisi" and checkout.kurir_cod by the address zone and weight. The totals follow the app's own sums
 * (TranskasiCheckout, Recycler_Transkasi_1), so the app's total_belanja must match them.
 */
public class OrderBook {
    static final Store st = Store.get();

    static JSONObject cfg() {
        return st.obj("checkout");
    }

    /** A refusal the app shows as a toast (HttpRequesterNew's notify answer, no callback). */
    static JSONObject tolak(String pesan) {
        return json("status", "notify", "status_notify", "warning", "pesan_notify", pesan);
    }

    // ---- checkout tokens: what a checkout screen is buying, one order per token ----

    static JSONObject token(JSONObject user, String jenis, JSONArray items) {
        JSONObject t = json("token_trans", Store.sha256(user.optString("id_user") + ":" + System.nanoTime()).substring(0, 24),
                "id_user", user.optString("id_user"), "jenis", jenis, "items", items, "dipakai", false, "tanggal", Store.now());
        st.add("token_trans", t);
        return t;
    }

    /** The user's unused token named by the request's token_trans, or null. */
    static JSONObject token(Req r, JSONObject user) {
        JSONObject t = st.find("token_trans", "token_trans", r.get("token_trans", "-"));
        return t != null && t.optString("id_user").equals(user.optString("id_user")) && !t.optBoolean("dipakai") ? t : null;
    }

    /** The token's priced lines (an inquiry's price applied), or null when one is no longer buyable. */
    static List<JSONObject> lines(JSONObject token) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray items = token.optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (token.optInt("harga_inquiry") > 0) {
                Store.put(item, "harga_inquiry", token.optInt("harga_inquiry"));
            }
            JSONObject l = line(item);
            if (l == null) {
                return null;
            }
            out.add(l);
        }
        return out;
    }

    static String rp(long n) {
        return (n < 0 ? "-Rp" : "Rp") + String.format(Locale.GERMAN, "%,d", Math.abs(n));
    }

    /** The balance's display name: "Saldo" or "Saldo <nama_saldo>". */
    static String namaSaldo() {
        String n = st.setting().optString("nama_saldo", "Saldo");
        return n.equals("Saldo") ? n : "Saldo " + n;
    }

    static boolean saldoAktif() {
        return Accounts.app().optInt("saldo") == 1;
    }

    static JSONObject obj(String json) {
        try {
            return json == null || !json.trim().startsWith("{") ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    static JSONArray arr(String json) {
        try {
            return json == null || !json.trim().startsWith("[") ? null : new JSONArray(json);
        } catch (Exception e) {
            return null;
        }
    }

    static boolean has(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject find(JSONArray a, String field, String value) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optJSONObject(i) != null && a.optJSONObject(i).optString(field).equals(value)) {
                return a.optJSONObject(i);
            }
        }
        return null;
    }

    // ---- products and addresses ----

    static JSONObject setting(JSONObject p) {
        JSONObject s = p.optJSONObject("setting_barang");
        return s == null ? new JSONObject() : s;
    }

    static JSONObject digital(JSONObject p) {
        return setting(p).optJSONObject("digital");
    }

    /** A postpaid bill or a free e-money amount: priced by an inquiry (inquery_pasca) first. */
    static boolean pasca(JSONObject p) {
        JSONObject d = digital(p);
        return d != null && (d.optBoolean("is_pasca_digi") || d.optBoolean("is_emoney_bebas"));
    }

    static String gambar(JSONObject p) {
        JSONArray g = p.optJSONArray("gambar");
        return g == null || g.length() == 0 ? "" : g.optString(0);
    }

    /** The user's main address (default_ekspedisi, else the first) with its place names and zone, or null. */
    static JSONObject alamat(String idUser) {
        JSONObject chosen = null;
        for (JSONObject a : st.where("alamat", "id_user", idUser)) {
            chosen = chosen == null || a.optInt("default_ekspedisi") == 1 ? a : chosen;
        }
        JSONObject place = chosen == null ? null : st.place(chosen.optString("id_kecamatan"));
        return place == null ? null : json("id_alamat", chosen.optString("id_alamat"), "alamat_lengkap", chosen.optString("alamat_lengkap"), "kecamatan", place.optString("kecamatan"),
                "kota", place.optString("kota"), "provinsi", place.optString("provinsi"), "kode_pos", chosen.optString("kode_pos"),
                "nama_penerima", chosen.optString("nama_penerima"), "nomor_telepon", chosen.optString("nomor_telepon"), "zona", place.optInt("zona"));
    }

    // ---- lines: one product (and variant) to buy ----

    /**
     * A priced line from an item {id_barang, id_varian, jumlah, catatan, catatan_tambahan, id_cart, harga_inquiry},
     * or null when the product is gone or its variant unknown. harga_inquiry (a postpaid bill) replaces the price.
     */
    static JSONObject line(JSONObject item) {
        JSONObject p = st.product(item.optString("id_barang"));
        String var = item.optString("id_varian");
        JSONObject v = p == null || var.isEmpty() ? null : st.variant(p, var);
        if (p == null || st.deleted(p) || (!var.isEmpty() && v == null) || (var.isEmpty() && st.hasVariants(p))) {
            return null;
        }
        int qty = Math.max(1, item.optInt("jumlah", 1));
        int unit = item.optInt("harga_inquiry", 0) > 0 ? item.optInt("harga_inquiry") : st.unitPrice(p, v == null ? null : var, qty);
        return json("id_barang", p.optString("id_barang"), "id_varian", var, "nama_barang",
                p.optString("nama_barang") + (v == null ? "" : " (" + v.optString("judul_varian") + ")"),
                "id_origin", p.optString("id_origin"), "id_kategori", p.optString("id_kategori"), "jumlah", qty, "harga", unit,
                "total", unit * qty, "berat", p.optInt("berat") * qty, "digital", digital(p) != null, "stok", st.stock(p, v == null ? null : var),
                "url_gambar_barang", gambar(p), "catatan", item.optString("catatan"), "catatan_tambahan", item.optString("catatan_tambahan"),
                "id_cart", item.optString("id_cart"));
    }

    /** Lines of the items grouped by origin, origins in ascending order (the app sorts its carts so). */
    static Map<String, List<JSONObject>> perOrigin(List<JSONObject> lines) {
        lines.sort((a, b) -> Integer.compare(a.optInt("id_origin"), b.optInt("id_origin")));
        Map<String, List<JSONObject>> out = new LinkedHashMap<>();
        for (JSONObject l : lines) {
            out.computeIfAbsent(l.optString("id_origin"), k -> new ArrayList<>()).add(l);
        }
        return out;
    }

    static boolean allDigital(List<JSONObject> lines) {
        for (JSONObject l : lines) {
            if (!l.optBoolean("digital")) {
                return false;
            }
        }
        return true;
    }

    static int berat(List<JSONObject> lines) {
        int g = 0;
        for (JSONObject l : lines) {
            g += l.optInt("berat");
        }
        return g;
    }

    // ---- shipping ----

    static int kg(int gram) {
        return Math.max(1, (int) Math.ceil(gram / 1000.0));
    }

    /** Courier codes (seed order) that every physical line of the group may use. */
    static List<String> kurir(List<JSONObject> lines) {
        List<String> out = new ArrayList<>();
        for (JSONObject k : st.where("ekspedisi", "code", null)) {
            boolean all = true;
            for (JSONObject l : lines) {
                all &= l.optBoolean("digital") || has(st.product(l.optString("id_barang")).optJSONArray("ekspedisi"), k.optString("code"));
            }
            if (all) {
                out.add(k.optString("code"));
            }
        }
        return out;
    }

    /** The shop's own courier when it serves the zone: {nama_kostum_ekspedisi, harga_kostum_ongkir (per kg)}, else null. */
    static JSONObject kostum(int zona) {
        JSONObject k = st.obj("ekspedisi_kostum");
        return k.optBoolean("aktif") && has(k.optJSONArray("zona"), String.valueOf(zona))
                ? json("nama_kostum_ekspedisi", k.optString("nama_kostum_ekspedisi"), "harga_kostum_ongkir", k.optInt("tarif_per_kg")) : null;
    }

    /** checkout.data_tambahan (extra fee {nama_biaya, tipe_biaya, jumlah_biaya, metode_bayar}) with setting_jne (setting.jne). */
    static JSONObject dataTambahan() {
        JSONObject d = obj(String.valueOf(cfg().optJSONObject("data_tambahan")));
        d = d == null ? new JSONObject() : d;
        if (st.setting().optJSONObject("jne") != null) {
            Store.put(d, "setting_jne", st.setting().optJSONObject("jne"));
        }
        return d;
    }

    /** The extra fee on base for a payment method (saldo/transfer/cod), as DataTambahan computes it. */
    static int biaya(int base, String metode) {
        JSONObject d = dataTambahan();
        String m = d.optString("metode_bayar", "semua");
        if (d.optInt("jumlah_biaya") <= 0 || !(m.equals("semua") || m.equals(metode))) {
            return 0;
        }
        return d.optString("tipe_biaya").equals("persen") ? (int) Math.ceil(base * d.optDouble("jumlah_biaya") / 100) : d.optInt("jumlah_biaya");
    }

    /** RajaOngkir costs [{service, description, cost[{value, etd}]}] of a courier for a zone and weight; JNE services filtered by setting_jne. */
    static JSONArray costs(String code, int zona, int gram) {
        JSONObject k = st.find("ekspedisi", "code", code);
        k = k != null ? k : find(cfg().optJSONArray("kurir_cod"), "code", code);
        JSONArray lay = k == null ? null : k.optJSONArray("layanan"), out = new JSONArray();
        JSONObject jne = dataTambahan().optJSONObject("setting_jne");
        for (int i = 0; lay != null && i < lay.length(); i++) {
            JSONObject l = lay.optJSONObject(i), tarif = l.optJSONObject("tarif");
            boolean boleh = !code.equalsIgnoreCase("jne") || jne == null || jne.optBoolean(l.optString("service").toLowerCase(), true);
            if (boleh && tarif != null && tarif.has(String.valueOf(zona))) {
                out.put(json("service", l.optString("service"), "description", l.optString("deskripsi", l.optString("service")),
                        "cost", new JSONArray().put(json("value", kg(gram) * tarif.optInt(String.valueOf(zona)), "etd", l.optString("etd"), "note", ""))));
            }
        }
        return out;
    }

    /** A RajaOngkir answer for the couriers named "jne:pos" (their order kept), or code 400 without an address. */
    static JSONObject rajaongkir(String namaKurir, JSONObject alamat, int gram) {
        JSONArray results = new JSONArray();
        for (String code : namaKurir.toLowerCase().split(":")) {
            JSONObject k = st.find("ekspedisi", "code", code);
            k = k != null ? k : find(cfg().optJSONArray("kurir_cod"), "code", code);
            if (k != null && alamat != null) {
                results.put(json("code", code, "name", k.optString("nama_ekspedisi"), "costs", costs(code, alamat.optInt("zona"), gram)));
            }
        }
        int code = results.length() > 0 ? 200 : 400;
        return json("status", "ok", "data", json("rajaongkir", json("status", json("code", code, "description", code == 200 ? "OK" : "Ongkos kirim tidak ditemukan"),
                "results", results)));
    }

    /** Metres between two points (haversine), as the delivery fee reads them. */
    static long jarak(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.toRadians(lat2 - lat1), g = Math.toRadians(lng2 - lng1);
        double a = Math.sin(r / 2) * Math.sin(r / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(g / 2) * Math.sin(g / 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** The local delivery fee for a distance, as DeliveryMapActivity computes it; -1 beyond delivery.max_km. */
    static int ongkirDelivery(long meter) {
        JSONObject d = st.obj("delivery");
        double km = Math.round(meter / 1000.0 * 10) / 10.0;
        if (km > d.optInt("max_km")) {
            return -1;
        }
        return km < d.optInt("min_km") ? d.optInt("harga_minimal_km")
                : d.optInt("harga_minimal_km") + (int) Math.round((km - d.optInt("min_km")) * d.optInt("harga_km"));
    }

    // ---- membership, cashback and vouchers ----

    /** The user's membership {id_ship, nama_ship, data_ship: settings (object or JSON string)}, or null. */
    static JSONObject ship(JSONObject user) {
        JSONObject m = st.find("membership", "id_ship", user.optString("id_ship", "-"));
        return m == null || user.optString("id_ship").isEmpty() ? null : m;
    }

    static JSONObject shipData(JSONObject ship) {
        JSONObject d = ship == null ? null : ship.optJSONObject("data_ship") != null ? ship.optJSONObject("data_ship") : obj(ship.optString("data_ship"));
        return d == null ? new JSONObject() : d;
    }

    /** Whether the membership applies to an origin/category (its data_batasan, as GueUtils.cekBatasanMembership). */
    static boolean berlaku(JSONObject ship, String idOrigin, String idKategori) {
        JSONArray b = shipData(ship).optJSONArray("data_batasan");
        for (int i = 0; b != null && i < b.length(); i++) {
            JSONObject x = b.optJSONObject(i);
            if ((x.optString("tipe").equals("2") && x.optString("id").equals(idOrigin))
                    || (x.optString("tipe").equals("1") && x.optString("id").equals(idKategori))) {
                return true;
            }
        }
        return ship != null && (b == null || b.length() == 0);
    }

    /** The product's own rules for this membership (setting_barang.membership[id_ship].data_ship), or null. */
    static JSONObject shipLokal(JSONObject ship, String idBarang) {
        JSONObject p = st.product(idBarang);
        JSONObject m = ship == null || p == null ? null : find(setting(p).optJSONArray("membership"), "id_ship", ship.optString("id_ship"));
        return m == null ? null : m.optJSONObject("data_ship");
    }

    /** MembershipClass's change of an amount by a rule {tipe1 fix|persen, tipe2 tambah|kurang, nilai}. */
    static int ubah(JSONObject rule, int harga, int jumlah) {
        if (rule == null) {
            return 0;
        }
        int nilai = rule.optInt("nilai");
        boolean tambah = rule.optString("tipe2").equals("tambah"), kurang = rule.optString("tipe2").equals("kurang");
        if (rule.optString("tipe1").equals("fix")) {
            return tambah ? nilai * jumlah : kurang ? (harga >= nilai ? -nilai * jumlah : -harga * jumlah) : 0;
        }
        int v = rule.optString("tipe1").equals("persen") && harga > 0 ? harga * nilai / 100 : 0;
        return tambah ? v : kurang ? -v : 0;
    }

    /** The membership's change of one line's total (the product's own rule first, else the global one). */
    static int shipProduk(JSONObject ship, JSONObject line, int jumlahItem) {
        if (ship == null || !berlaku(ship, line.optString("id_origin"), line.optString("id_kategori"))) {
            return 0;
        }
        JSONObject lokal = shipLokal(ship, line.optString("id_barang"));
        JSONObject rule = lokal != null && lokal.has("produk") ? lokal.optJSONObject("produk") : shipData(ship).optJSONObject("produk");
        return ubah(rule, line.optInt("total"), jumlahItem);
    }

    /** Points a line earns under the membership (MembershipClass.getJumlahPoin), 0 without one. */
    static int poin(JSONObject ship, JSONObject line, int jumlahItem) {
        if (ship == null || !berlaku(ship, line.optString("id_origin"), line.optString("id_kategori"))) {
            return 0;
        }
        JSONObject lokal = shipLokal(ship, line.optString("id_barang"));
        if (lokal != null && lokal.has("jumlah_poin")) {
            return lokal.optInt("jumlah_poin") * jumlahItem;
        }
        int per = shipData(ship).optInt("jumlah_poin");
        return per > 0 ? line.optInt("total") / per * jumlahItem : 0;
    }

    /** The cashback rule of a line (membership cashback_ship unless "block", else the product's cashback) and its result, or null. */
    static JSONObject cashback(JSONObject ship, JSONObject line) {
        JSONObject lokal = berlaku(ship, line.optString("id_origin"), line.optString("id_kategori")) ? shipLokal(ship, line.optString("id_barang")) : null;
        JSONObject c = lokal != null && lokal.has("cashback_ship") ? lokal.optJSONObject("cashback_ship")
                : setting(st.product(line.optString("id_barang"))).optJSONObject("cashback");
        int total = line.optInt("total");
        if (c == null || !saldoAktif() || !c.has("tipe_cashback") || total < c.optInt("minimum_pembelian")) {
            return null;
        }
        int hasil = c.optString("tipe_cashback").equals("persen") ? total * c.optInt("jumlah_cashback") / 100 : c.optInt("jumlah_cashback");
        hasil = c.optString("tipe_cashback").equals("persen") && c.optInt("maksimal_cashback") > 0 ? Math.min(hasil, c.optInt("maksimal_cashback")) : hasil;
        return hasil <= 0 ? null : Store.put(obj(c.toString()), "hasil_cashback", hasil);
    }

    /** Finished orders of the user (for pengaturan_voucher.min_trans) or its orders with this voucher (max_trans). */
    static int hitungPesanan(String idUser, String idVoucher) {
        int n = 0;
        for (JSONObject t : st.where("transaksi", "id_user", idUser)) {
            boolean batal = status(t, "status_bayar").equals("Di Batalkan");
            n += !batal && (idVoucher == null ? status(t, "status_pengiriman").equals("selesai") : t.optString("id_voucher").equals(idVoucher)) ? 1 : 0;
        }
        return n;
    }

    /**
     * The voucher a code (or, with byId, an id) names when the user may use it now: not expired, under its
     * limit, public or redeemed and unused by the user, within pengaturan_voucher {min_trans, max_trans}; else null.
     */
    static JSONObject voucher(JSONObject user, String kode, boolean byId) {
        JSONObject v = null;
        for (JSONObject x : st.where("voucher", "id_voucher", null)) {
            v = (byId ? x.optString("id_voucher").equals(kode) : x.optString("kode_voucher").equalsIgnoreCase(kode.trim())) ? x : v;
        }
        if (v == null || v.optString("tanggal_berakhir").compareTo(Store.now()) < 0
                || (v.optInt("limit_voucher") > 0 && v.optInt("terpakai") >= v.optInt("limit_voucher"))) {
            return null;
        }
        String id = user.optString("id_user");
        if (!v.optBoolean("publik") && milik(id, v) == null) {
            return null;
        }
        JSONObject atur = v.optJSONObject("pengaturan_voucher");
        int min = atur == null ? 0 : atur.optInt("min_trans"), max = atur == null ? 0 : atur.optInt("max_trans");
        return hitungPesanan(id, null) < min || (max > 0 && hitungPesanan(id, v.optString("id_voucher")) >= max) ? null : v;
    }

    /** The user's unused redeemed copy of a points voucher (voucher_user), or null. */
    static JSONObject milik(String idUser, JSONObject v) {
        for (JSONObject m : st.where("voucher_user", "id_user", idUser)) {
            if (m.optString("id_voucher").equals(v.optString("id_voucher")) && !m.optString("status_pakai").equals("sudah_dipakai")) {
                return m;
            }
        }
        return null;
    }

    // ---- a checkout's sum ----

    /** One origin's part of a checkout: its lines and chosen shipping. */
    static class Cart {
        String idOrigin, tipe = "", ekspedisi = "", layanan = "", delivery = "";
        List<JSONObject> lines;
        int ongkir, produk, shipProduk, shipOngkir, biaya;

        Cart(String idOrigin, List<JSONObject> lines) {
            this.idOrigin = idOrigin;
            this.lines = lines;
        }
    }

    /** A checkout being priced: carts, payment method (saldo/transfer/cod), voucher, reseller margin. */
    static class Draft {
        JSONObject user, ship, voucher;
        List<Cart> carts = new ArrayList<>();
        String metode = "transfer";
        boolean single;
        int jumlahItem = 1, reseller, produk, ongkir, biaya, potongan, total;

        Draft(JSONObject user) {
            this.user = user;
            this.ship = ship(user);
        }

        boolean cod() {
            return metode.equals("cod");
        }

        int resellerCod() {
            return cod() ? reseller : 0;
        }

        /** Sums everything; answers why the voucher does not apply, or null. */
        String hitung() {
            produk = ongkir = biaya = 0;
            int all = 0;
            for (Cart c : carts) {
                c.produk = c.shipProduk = 0;
                for (JSONObject l : c.lines) {
                    c.produk += l.optInt("total");
                    c.shipProduk += shipProduk(ship, l, jumlahItem);
                }
                String kat = single ? c.lines.get(0).optString("id_kategori") : null;
                c.shipOngkir = berlaku(ship, c.idOrigin, kat) ? ubah(shipData(ship).optJSONObject("ongkir"), c.ongkir, jumlahItem) : 0;
                c.biaya = biaya(c.produk + c.ongkir + c.shipProduk + c.shipOngkir + resellerCod(), cod() ? "" : metode);
                all += c.produk + c.ongkir + c.biaya + c.shipProduk + c.shipOngkir;
                produk += c.produk;
                ongkir += c.ongkir;
                biaya += c.biaya;
            }
            potongan = 0;
            String salah = voucher == null ? null : potong(single ? produk : all + resellerCod());
            total = all + resellerCod() - potongan;
            return salah;
        }

        /** The voucher's cut, as the checkout screens compute it (recheckVoucher, getJumlahPotongan). */
        private String potong(int belanja) {
            if (belanja < voucher.optInt("minimal_belanja")) {
                return "Minimal belanja " + rp(voucher.optInt("minimal_belanja")) + " untuk voucher ini";
            }
            JSONArray batas = voucher.optJSONArray("data_batasan");
            boolean ok = batas == null || batas.length() == 0;
            for (int i = 0; batas != null && i < batas.length(); i++) {
                JSONObject b = batas.optJSONObject(i);
                for (Cart c : carts) {
                    for (JSONObject l : c.lines) {
                        String key = new String[]{"id_barang", "id_kategori", "id_origin", ""}[Math.min(3, Math.max(0, b.optInt("tipe")))];
                        ok |= key.isEmpty() ? ship != null && b.optString("id").equals(ship.optString("id_ship")) : b.optString("id").equals(l.optString(key));
                    }
                }
            }
            if (!ok) {
                return "Voucher ini tidak bisa digunakan pada produk ini";
            }
            int ongkir0 = carts.get(0).ongkir, maks = voucher.optInt("maksimal_potongan");
            String tipe = voucher.optString("tipe");
            int cut = tipe.equals("diskon") ? produk * voucher.optInt("jumlah_potongan") / 100
                    : tipe.equals("gratis_ongkir") ? ongkir0 : voucher.optInt("jumlah_potongan");
            cut = maks > 0 ? Math.min(cut, maks) : cut;
            potongan = tipe.equals("gratis_ongkir") ? Math.min(cut, ongkir0) : Math.min(cut, produk + ongkir + biaya);
            return null;
        }
    }

    /**
     * Sets a cart's shipping from the app's choice: tipe_checkout, ekspedisi (spinner index, or the delivery
     * JSON) and ongkir (spinner index, or the delivery fee). Answers why the choice is invalid, or null.
     * The spinners list the couriers (kurir) then the shop courier, and each courier's costs in order.
     */
    static String pilih(Cart c, JSONObject alamat, String tipe, String ekspedisi, String ongkir, boolean sicepat) {
        c.tipe = tipe;
        int zona = alamat == null ? 0 : alamat.optInt("zona"), gram = berat(c.lines);
        if (allDigital(c.lines) && (tipe.equals("digital") || (tipe.equals("ekspedisi") && "0".equals(ekspedisi)))) {
            c.tipe = "digital";
            c.ekspedisi = "PRODUK DIGITAL";
            return null;
        }
        if (alamat == null && !tipe.startsWith("delivery")) {
            return "Alamat pengiriman belum diisi";
        }
        List<String> kurir = kurir(c.lines);
        JSONObject kostum = kostum(zona);
        int e = -1, o = -1;
        try {
            e = Integer.parseInt(ekspedisi);
            o = Integer.parseInt(ongkir);
        } catch (Exception ignored) {
        }
        if (tipe.equals("kostum") || (tipe.equals("ekspedisi") && e == kurir.size() && kostum != null)) {
            if (kostum == null) {
                return "Kurir toko tidak melayani alamat ini";
            }
            c.tipe = "kostum";
            c.ekspedisi = kostum.optString("nama_kostum_ekspedisi");
            c.ongkir = kostum.optInt("harga_kostum_ongkir") * kg(gram);
        } else if (tipe.equals("ekspedisi")) {
            JSONArray costs = e >= 0 && e < kurir.size() ? costs(kurir.get(e), zona, gram) : new JSONArray();
            if (o < 0 || o >= costs.length()) {
                return "Ongkos kirim tidak ditemukan";
            }
            c.ekspedisi = kurir.get(e).toUpperCase();
            c.layanan = costs.optJSONObject(o).optString("service");
            c.ongkir = costs.optJSONObject(o).optJSONArray("cost").optJSONObject(0).optInt("value");
        } else if (tipe.equals("cod_jnt") || tipe.equals("cod_manual")) {
            JSONObject cod = cfg().optJSONObject("cod");
            if (cod == null || !cod.optString("tipe").equals(tipe.substring(4))) {
                return "COD tidak tersedia";
            }
            c.ekspedisi = tipe.equals("cod_manual") ? "COD" : sicepat ? "SICEPAT" : "JNT";
            if (tipe.equals("cod_jnt")) {
                JSONArray costs = costs(sicepat ? "sicepat" : "jnt", zona, gram);
                JSONObject pilih = sicepat ? find(costs, "service", "SIUNT") : costs.optJSONObject(0);
                if (pilih == null) {
                    return "Ongkos kirim COD tidak ditemukan";
                }
                c.layanan = pilih.optString("service");
                c.ongkir = pilih.optJSONArray("cost").optJSONObject(0).optInt("value");
            }
        } else if (tipe.equals("delivery") || tipe.equals("delivery_cod")) {
            JSONObject d = obj(ekspedisi), toko = st.obj("delivery");
            boolean boleh = true;
            for (JSONObject l : c.lines) {
                boleh &= st.product(l.optString("id_barang")).optBoolean("delivery");
            }
            if (d == null || !boleh) {
                return "Delivery tidak tersedia";
            }
            c.ongkir = ongkirDelivery(jarak(toko.optDouble("lat"), toko.optDouble("lng"), d.optDouble("lat_member"), d.optDouble("lng_member")));
            if (c.ongkir < 0) {
                return "Lokasi melebihi jarak maksimal delivery " + toko.optInt("max_km") + " km";
            }
            if (c.ongkir != Integer.parseInt("0" + ongkir.replaceAll("\\D", ""))) {
                return "Biaya delivery berubah";
            }
            c.ekspedisi = "DELIVERY";
            c.delivery = d.toString();
        } else {
            return "Tipe pengiriman tidak dikenal";
        }
        return null;
    }

    // ---- orders ----

    static String now() {
        return Store.now();
    }

    /** A status with the app's spelling (seed rows may be lower case): pending, Di Konfirmasi, Lunas, Di Batalkan. */
    static String status(JSONObject t, String key) {
        String s = t.optString(key);
        for (String x : new String[]{"pending", "Di Konfirmasi", "Lunas", "Di Batalkan"}) {
            s = x.equalsIgnoreCase(s) ? x : s;
        }
        return s;
    }

    static JSONObject order(JSONObject user, String nomor) {
        JSONObject t = st.find("transaksi", "nomor_pembayaran", nomor == null ? "" : nomor);
        return t != null && t.optString("id_user").equals(user.optString("id_user")) ? t : null;
    }

    static void catat(JSONObject t, String keterangan) {
        JSONArray r = t.optJSONArray("riwayat");
        if (r == null) {
            Store.put(t, "riwayat", r = new JSONArray());
        }
        r.put(json("tanggal", now(), "keterangan", keterangan));
    }

    static void setStatus(JSONObject t, String bayar, String kirim, String keterangan) {
        Store.put(t, "status_bayar", bayar);
        Store.put(t, "status_pengiriman", kirim);
        catat(t, keterangan);
    }

    static int nextIdTransaksi() {
        int max = 0;
        for (JSONObject t : st.where("transaksi", "nomor_pembayaran", null)) {
            JSONArray p = t.optJSONArray("produk");
            for (int i = 0; p != null && i < p.length(); i++) {
                max = Math.max(max, p.optJSONObject(i).optInt("id_transaksi"));
            }
        }
        return max + 1;
    }

    /** catatan_tambahan of a cart line from its data_opsi {opsi, opsi_warna, opsi_ukuran} and variant. */
    static String tambahanCart(JSONObject row, String judulVarian) {
        JSONObject o = obj(row.optString("data_opsi"));
        JSONObject out = new JSONObject();
        if (judulVarian != null) {
            Store.put(out, "nama_var", judulVarian);
            Store.put(out, "opsi", o == null || o.optJSONArray("opsi") == null ? new JSONArray() : o.optJSONArray("opsi"));
        } else if (o != null) {
            for (String k : new String[]{"warna", "ukuran"}) {
                JSONArray a = o.optJSONArray("opsi_" + k);
                StringBuilder b = new StringBuilder();
                for (int i = 0; a != null && i < a.length(); i++) {
                    b.append(i > 0 ? ", " : "").append(a.optString(i));
                }
                if (b.length() > 0) {
                    Store.put(out, k, b.toString());
                }
            }
        }
        return out.length() == 0 ? "" : out.toString();
    }

    /**
     * Saves a priced checkout as an order: checks and takes stock, takes a saldo payment (refused when the
     * balance is short), marks the voucher used, adds a unique code to a transfer (konfirmasi otomatis or
     * kode_unik_trans). Answers the order, or a String telling why it was refused.
     */
    static Object simpan(Draft d, JSONObject alamat, String bank, String catatan, JSONObject dropship, boolean otomatis, boolean kodeUnik) {
        for (Cart c : d.carts) {
            for (JSONObject l : c.lines) {
                if (l.optInt("jumlah") > l.optInt("stok")) {
                    return "Stok " + l.optString("nama_barang") + " tidak mencukupi";
                }
            }
        }
        if (d.metode.equals("saldo") && Accounts.saldo(d.user.optString("id_user")) < d.total) {
            return "Saldo anda tidak cukup";
        }
        String hari = new SimpleDateFormat("yyMMdd").format(new Date());
        int seq = 1;
        for (JSONObject t : st.where("transaksi", "nomor_pembayaran", null)) {
            seq += t.optString("nomor_pembayaran").startsWith(hari) ? 1 : 0;
        }
        String nomor = hari + String.format("%04d", seq);
        int unik = d.metode.equals("transfer") && (otomatis || kodeUnik) ? Math.abs(nomor.hashCode()) % Math.max(1, cfg().optInt("kode_unik_maks", 500)) + 1 : 0;
        JSONArray produk = new JSONArray(), keranjang = new JSONArray();
        int id = nextIdTransaksi();
        for (int i = 0; i < d.carts.size(); i++) {
            Cart c = d.carts.get(i);
            String nk = nomor + "-" + (i + 1);
            keranjang.put(json("nomor_keranjang", nk, "id_origin", c.idOrigin, "tipe", c.tipe, "ekspedisi", c.ekspedisi, "layanan", c.layanan,
                    "ongkir", c.ongkir, "ship_ongkir", c.shipOngkir, "biaya", c.biaya, "nomor_resi", "", "delivery_data", c.delivery));
            for (JSONObject l : c.lines) {
                JSONObject p = st.product(l.optString("id_barang"));
                JSONObject v = l.optString("id_varian").isEmpty() ? null : st.variant(p, l.optString("id_varian"));
                Store.put(v != null ? v : p, v != null ? "stok_varian" : "stok_barang", (v != null ? v.optInt("stok_varian") : p.optInt("stok_barang")) - l.optInt("jumlah"));
                Store.put(p, "terjual", p.optInt("terjual") + l.optInt("jumlah"));
                JSONObject cb = cashback(d.ship, l);
                produk.put(json("id_transaksi", String.valueOf(id++), "id_barang", l.optString("id_barang"), "nama_barang", l.optString("nama_barang"),
                        "id_varian", l.optString("id_varian"), "jumlah", l.optInt("jumlah"), "harga", l.optInt("harga"), "total_harga", l.optInt("total"),
                        "id_origin", c.idOrigin, "nomor_keranjang", nk, "catatan", l.optString("catatan"), "catatan_tambahan", l.optString("catatan_tambahan"),
                        "url_gambar_barang", l.optString("url_gambar_barang"), "cashback", cb == null ? "" : cb.toString(),
                        "ship_produk", shipProduk(d.ship, l, d.jumlahItem), "poin", poin(d.ship, l, d.jumlahItem)));
            }
        }
        boolean lunas = d.metode.equals("saldo");
        JSONObject t = json("nomor_pembayaran", nomor, "id_user", d.user.optString("id_user"), "tanggal", now(),
                "status_bayar", lunas ? "Lunas" : d.cod() ? "Di Konfirmasi" : "pending", "status_pengiriman", "belum diproses",
                "metode_bayar", d.metode, "bank_penerima", lunas ? st.setting().optString("nama_saldo", "Saldo") : bank == null ? "" : bank,
                "produk", produk, "keranjang", keranjang, "alamat", alamat == null ? JSONObject.NULL : alamat,
                "kurir", d.carts.get(0).ekspedisi.toLowerCase(), "layanan", d.carts.get(0).layanan, "ongkir", d.ongkir, "biaya_tambahan", d.biaya,
                "potongan", d.potongan, "id_voucher", d.voucher == null ? "" : d.voucher.optString("id_voucher"), "kode_unik", unik,
                "konfirmasi_otomatis", otomatis && unik > 0 ? "1" : "0", "reseller", d.reseller, "reseller_cod", d.cod(),
                "dropship", dropship == null ? JSONObject.NULL : dropship, "nama_membership", d.ship == null ? "" : d.ship.optString("nama_ship"),
                "catatan", catatan == null ? "" : catatan, "total", d.total + unik);
        catat(t, "Pesanan dibuat");
        if (lunas) {
            Accounts.mutasi(d.user, -d.total, "transaksi", "Pembayaran pesanan " + nomor, null);
            catat(t, "Pembayaran lunas dengan " + t.optString("bank_penerima"));
        }
        if (d.voucher != null) {
            JSONObject mine = milik(d.user.optString("id_user"), d.voucher);
            if (mine != null) {
                Store.put(mine, "status_pakai", "sudah_dipakai");
            } else {
                Store.put(d.voucher, "terpakai", d.voucher.optInt("terpakai") + 1);
            }
        }
        st.add("transaksi", t);
        return t;
    }

    /** Gives back the stock of a cancelled order. */
    static void kembalikanStok(JSONObject t) {
        JSONArray p = t.optJSONArray("produk");
        for (int i = 0; p != null && i < p.length(); i++) {
            JSONObject l = p.optJSONObject(i), prod = st.product(l.optString("id_barang"));
            JSONObject v = prod == null || l.optString("id_varian").isEmpty() ? null : st.variant(prod, l.optString("id_varian"));
            if (prod != null) {
                Store.put(v != null ? v : prod, v != null ? "stok_varian" : "stok_barang", (v != null ? v.optInt("stok_varian") : prod.optInt("stok_barang")) + l.optInt("jumlah"));
            }
        }
    }

    /** Credits a finished order's cashback (saldo) and membership points. */
    static void selesai(JSONObject t) {
        JSONObject user = st.user(t.optString("id_user"));
        JSONArray p = t.optJSONArray("produk");
        int cb = 0, pts = 0;
        for (int i = 0; p != null && i < p.length(); i++) {
            JSONObject c = obj(p.optJSONObject(i).optString("cashback"));
            cb += c == null ? 0 : c.optInt("hasil_cashback");
            pts += p.optJSONObject(i).optInt("poin");
        }
        JSONObject poin = st.find("branding", "tipe_branding", "poin");
        if (user != null && cb > 0) {
            Accounts.mutasi(user, cb, "transaksi", "Cashback pesanan " + t.optString("nomor_pembayaran"), null);
        }
        if (user != null && pts > 0 && poin != null && poin.optJSONObject("data_json").optString("status_client").equals("aktif")) {
            Accounts.poin(user, pts, "1", t.optString("nomor_pembayaran"));
        }
    }
}
