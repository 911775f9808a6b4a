/* Part of the stand-in for the shop's PHP server (see ShopServer.java), NOT the real one. */
package shopstub;

import static shopstub.ShopServer.json;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.status;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/** Paths of the start and catalogue jobs: settings, branding, home and explore, categories, search, products, reviews, shipping cost, uploads. */
public class CatalogueRoutes {
    private static final Store st = Store.get();
    private static final int MAX_UPLOAD = 2 * 1024 * 1024;

    public static void register(ShopServer s) {
        s.on("dashboard/get_setting.php", CatalogueRoutes::setting);
        s.on("dashboard/get_pop_branding.php", CatalogueRoutes::popBranding);
        s.on("dashboard/get_notif.php", CatalogueRoutes::badges);
        s.on("dashboard/akun.php", CatalogueRoutes::akun);
        s.on("dashboard/get_domain.php", r -> st.setting().optString("domain").isEmpty() ? status("none")
                : json("status", "ok", "domain", st.setting().optString("domain")));
        s.on("dashboard/tampilan_home.php", CatalogueRoutes::home);
        s.on("dashboard/tampilan_jelajah.php", r -> widgets("tampilan_jelajah", showEmpty(null)));
        s.on("dashboard/get_kategori.php", CatalogueRoutes::kategori);
        s.on("dashboard/cari_produk.php", CatalogueRoutes::cari);
        s.on("dashboard/get_kostum_page.php", CatalogueRoutes::kostumPage);
        s.on("produk/get_produk.php", CatalogueRoutes::produk);
        s.on("dashboard/get_kostum_produk.php", CatalogueRoutes::kostumProduk);
        s.on("akun/add_cart.php", CatalogueRoutes::addCart);
        s.on("akun/favorite/add_favorite.php", CatalogueRoutes::addFavorite);
        s.on("akun/favorite/get_favorite.php", CatalogueRoutes::favorites);
        s.on("akun/ulasan/get_ulasan_produk.php", CatalogueRoutes::ulasanProduk);
        s.on("akun/ulasan/get_semua_ulasan.php", CatalogueRoutes::semuaUlasan);
        s.on("akun/ulasan/report_ulasan.php", CatalogueRoutes::reportUlasan);
        s.on("akun/ulasan/get_testimoni.php", r -> status(st.find("testimoni", "id_user", r.requireUser().optString("id_user")) != null ? "sudah" : "ok"));
        s.on("akun/ulasan/save_testimoni.php", CatalogueRoutes::saveTestimoni);
        s.on("akun/ulasan/list_testimoni.php", CatalogueRoutes::listTestimoni);
        s.on("akun/ulasan/report_testimoni.php", r -> report(st.find("testimoni", "id_user", r.get("id_user_testimoni", "")), r.requireUser()));
        s.on("akun/ulasan/hapus_testimoni.php", r -> st.remove("testimoni", st.find("testimoni", "id_user", r.requireUser().optString("id_user"))) ? ok() : status("none"));
        s.on("akun/ulasan/get_ulasan.php", CatalogueRoutes::getUlasan);
        s.on("akun/ulasan/save_ulasan.php", CatalogueRoutes::saveUlasan);
        s.on("alamat/get_alamat_utama.php", CatalogueRoutes::alamatUtama);
        s.on("alamat/get_provinsi.php", r -> places("provinsi", null, null));
        s.on("alamat/get_kota.php", r -> places("kota", "id_provinsi", st.find("provinsi", "id", r.get("id_provinsi", "")) == null ? null : r.get("id_provinsi")));
        s.on("alamat/get_kecamatan.php", r -> places("kecamatan", "city_id", st.find("kota", "id", r.get("city_id", "")) == null ? null : r.get("city_id")));
        s.on("alamat/cek_ongkir.php", CatalogueRoutes::cekOngkir);
        s.on("upload/image_normal.php", r -> upload(r, false));
        s.on("upload/image_crop.php", r -> upload(r, true));
        s.on("akun/saldo/get_saldo_terbaru.php", r -> json("status", "ok", "saldo", r.requireUser().optInt("saldo")));
        s.on("aplikasi/cek_update.php", r -> json("status", "ok",
                "versi_aktif", st.obj("aplikasi").optInt("versi_aktif") > 0 ? (Object) st.obj("aplikasi").optInt("versi_aktif") : "null",
                "catatan_rilis", st.obj("aplikasi").optString("catatan_rilis")));
        s.on("aplikasi/get_kontak.php", r -> json("status", st.list("kontak").length() > 0 ? "ok" : "none", "data", st.list("kontak")));
        s.on("aplikasi/peraturan.php", r -> st.obj("aplikasi").optString("peraturan").isEmpty() ? status("none")
                : json("status", "ok", "data", st.obj("aplikasi").optString("peraturan")));
    }

    // ---- start of the app ----

    private static Object setting(Req r) {
        JSONObject user = r.user();
        JSONObject set = st.setting();
        JSONObject app = set.optJSONObject("setting_aplikasi");
        Date now = new Date();
        return json("status", "ok",
                "data", json("setting_aplikasi", (app == null ? new JSONObject() : app).toString(),
                        "pin_status", user != null && !user.optString("pin").isEmpty(),
                        "status_premium", set.optString("status_premium", "free"),
                        "jumlah_saldo", user == null ? "0" : String.valueOf(user.optInt("saldo")),
                        "nama_saldo", set.optString("nama_saldo"),
                        "jumlah_poin", user == null ? 0 : user.optInt("poin"),
                        "verified_id", set.optInt("verified_id"),
                        "jenkins", set.optInt("jenkins"),
                        "versi_tampilan", set.optString("versi_tampilan"),
                        "versi_popup", set.optString("versi_popup")),
                "tanggal_sekarang", new SimpleDateFormat("yyyy-MM-dd").format(now),
                "jam_skrng", new SimpleDateFormat("HH:mm").format(now));
    }

    private static Object popBranding(Req r) {
        JSONArray popups = new JSONArray();
        for (JSONObject p : st.where("popup", "aktif", "true")) {
            popups.put(json("id_popup", p.optString("id_popup"), "url_gambar_popup", p.optString("url_gambar_popup"),
                    "data_popup", String.valueOf(p.optJSONObject("data_popup"))));
        }
        JSONArray brand = new JSONArray();
        for (JSONObject b : st.where("branding", "tipe_branding", null)) {
            brand.put(json("tipe_branding", b.optString("tipe_branding"), "data_json", String.valueOf(b.optJSONObject("data_json"))));
        }
        return json("popup", json("status", popups.length() > 0 ? "ok" : "none", "data", popups),
                "brand", json("status", brand.length() > 0 ? "ok" : "none", "data", brand));
    }

    private static Object badges(Req r) {
        String id = r.requireUser().optString("id_user");
        int notif = 0, chat = 0;
        for (JSONObject n : st.where("notifikasi", "id_user", id)) {
            notif += n.optBoolean("dibaca") ? 0 : 1;
        }
        for (JSONObject c : st.where("chat", "id_user", id)) {
            chat += c.optString("dari").equals("admin") && !c.optBoolean("dibaca") ? 1 : 0;
        }
        return json("status", "ok", "cart", st.where("keranjang", "id_user", id).size(), "notif", notif, "chat", chat);
    }

    private static Object akun(Req r) {
        JSONObject u = r.requireUser();
        int invoice = 0, dikirim = 0, sukses = 0, batal = 0;
        for (JSONObject t : st.where("transaksi", "id_user", u.optString("id_user"))) {
            String bayar = t.optString("status_bayar"), kirim = t.optString("status_pengiriman");
            if (bayar.equalsIgnoreCase("di batalkan")) {
                batal++;
            } else if (bayar.equals("pending")) {
                invoice++;
            } else if (kirim.equals("dikirim")) {
                dikirim++;
            } else if (kirim.equals("diterima") || kirim.equals("selesai")) {
                sukses++;
            }
        }
        JSONObject data = json("nama_user", u.optString("nama_user"), "kode_referral", u.optString("kode_referral"),
                "id_crypt", Store.sha256(u.optString("id_user") + ":" + u.optString("email")).substring(0, 16),
                "foto_profil", u.optString("foto_profil"), "nomor_telepon", u.optString("nomor_telepon"),
                "status_akun", u.optString("status_akun", "aktif"), "status_email", u.optString("status_email", "1"),
                "no_valid", u.optBoolean("hp_terverifikasi") ? "2" : "0",
                "invoice", invoice, "dikirim", dikirim, "sukses", sukses, "batal", batal);
        JSONObject ship = st.find("membership", "id_ship", u.optString("id_ship"));
        if (ship != null) {
            Store.put(data, "data_ship", json("nama_ship", ship.optString("nama_ship"), "icon_ship", ship.optString("icon_ship"),
                    "reseller", ship.optBoolean("reseller")));
            Store.put(data, "id_ship", ship.optString("id_ship"));
        }
        return json("status", "ok", "data", data);
    }

    // ---- home, explore, categories, search ----

    private static Object home(Req r) {
        JSONObject user = r.user();
        int offset = Math.max(0, r.getInt("sort", 0));
        boolean empty = showEmpty(null);
        JSONObject out = new JSONObject();
        if (offset == 0) {
            Store.put(out, "widget", widgets("tampilan_home", empty));
        }
        Store.put(out, "list_produk", page(sort(visible(null, empty), 1), offset, 8));
        if (user != null && "true".equals(r.get("saldo")) && appSetting().optInt("saldo") == 1) {
            Store.put(out, "saldo_user", String.valueOf(user.optInt("saldo")));
        }
        JSONArray pasca = new JSONArray();
        for (JSONObject p : visible(null, true)) {
            if (setting(p).optJSONObject("digital") != null && setting(p).optJSONObject("digital").optBoolean("is_pasca_digi")) {
                pasca.put(p.optString("id_barang"));
            }
        }
        Store.put(out, "list_pasca", pasca.length() > 0 ? pasca.toString() : "none");
        return out;
    }

    /** The widgets of "tampilan_home"/"tampilan_jelajah", each filled from the catalogue. */
    private static JSONObject widgets(String key, boolean empty) {
        JSONArray out = new JSONArray();
        for (JSONObject spec : st.where(key, "tipe", null)) {
            String tipe = spec.optString("tipe");
            JSONObject w = json("tipe", tipe, "nama_tampilan", spec.optString("nama_tampilan"), "orientasi", spec.optInt("orientasi"),
                    "data_setting", String.valueOf(spec.optJSONObject("setting") == null ? new JSONObject() : spec.optJSONObject("setting")));
            JSONArray data = new JSONArray();
            if (tipe.equals("slide")) {
                data = spec.optJSONArray("data");
            } else if (tipe.equals("kategori")) {
                data = st.list("kategori");
            } else if (tipe.equals("unggulan") || tipe.equals("flashsale")) {
                for (JSONObject p : products(spec.optJSONArray("produk"), empty)) {
                    data.put(card(p));
                }
                if (tipe.equals("flashsale")) {
                    Store.put(w, "tgl_flash", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date(st.seededAt() + spec.optLong("durasi_jam") * 3600000L)));
                }
            } else if (tipe.equals("digital")) {
                for (JSONObject p : products(spec.optJSONArray("produk"), empty)) {
                    data.put(json("id_barang", p.optString("id_barang"), "nama_barang", p.optString("nama_barang"), "harga_barang", st.price(p)));
                }
                for (String k : new String[]{"caption", "input", "hide", "kontak", "scan"}) {
                    Store.put(w, k, spec.opt(k));
                }
            } else if (tipe.equals("kostum_menu")) {
                JSONArray ids = spec.optJSONArray("halaman");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject page = st.find("halaman", "id_page", ids.optString(i));
                    if (page != null) {
                        data.put(json("icon_page", page.optString("icon_page"), "nama_page", page.optString("nama_page"), "id_page", page.optString("id_page")));
                    }
                }
            } else if (tipe.equals("kategori_produk")) {
                JSONArray ids = spec.optJSONArray("kategori");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject kat = st.find("kategori", "id_kategori", ids.optString(i));
                    if (kat != null) {
                        data.put(json("id_kategori", kat.optString("id_kategori"), "nama_kategori", kat.optString("nama_kategori"),
                                "data_produk", page(sort(visible(categoryIds(kat.optString("id_kategori")), empty), 1), 0, 6).optJSONArray("data")));
                    }
                }
            }
            if (tipe.equals("html")) {
                Store.put(w, "data", escapeHtml(spec.optString("html")));
            } else if (data != null && data.length() > 0) {
                Store.put(w, "data", data);
            } else {
                continue;
            }
            out.put(w);
        }
        return json("status", out.length() > 0 ? "ok" : "none", "data", out);
    }

    private static Object kategori(Req r) {
        JSONObject kat = st.find("kategori", "id_kategori", r.get("id_kategori", ""));
        if (kat == null) {
            return json("status_produk", "none", "status_sub", "none");
        }
        JSONArray subs = new JSONArray().put(kat);
        for (JSONObject sub : st.where("kategori", "id_parent", kat.optString("id_kategori"))) {
            subs.put(sub);
        }
        List<JSONObject> list = sort(visible(categoryIds(kat.optString("id_kategori")), showEmpty(r.get("show_empty"))), r.getInt("sort", 0));
        JSONObject page = page(list, Math.max(0, r.getInt("load_more", 0)), 8);
        return json("status_produk", page.optString("status"), "data", page.optJSONArray("data"),
                "status_sub", "ok", "data_subkategori", subs);
    }

    private static Object cari(Req r) {
        if (r.has("auto_query")) {
            String q = r.get("auto_query").trim().toLowerCase();
            JSONArray names = new JSONArray();
            for (JSONObject p : visible(null, showEmpty(null))) {
                if (names.length() < 10 && p.optString("nama_barang").toLowerCase().contains(q)) {
                    names.put(json("nama_barang", p.optString("nama_barang")));
                }
            }
            return json("status", "ok", "data", names.length() > 0 ? names : new JSONArray().put(status("none")));
        }
        String q = r.get("cari_query", "").trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : visible(null, showEmpty(r.get("show_empty")))) {
            JSONObject kat = st.find("kategori", "id_kategori", p.optString("id_kategori"));
            String text = (p.optString("nama_barang") + " " + p.optString("deskripsi_singkat") + " " + p.optString("merek") + " "
                    + p.optString("sku") + " " + (kat == null ? "" : kat.optString("nama_kategori"))).toLowerCase();
            boolean all = !q.isEmpty();
            for (String word : q.split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(p);
            }
        }
        int mode = r.getInt("sort", 0);
        if (mode == 0) { // "Paling Sesuai": names holding the whole query first
            found.sort(Comparator.comparing((JSONObject p) -> !p.optString("nama_barang").toLowerCase().contains(q)));
        }
        JSONObject page = page(sort(found, mode), Math.max(0, r.getInt("posisi", 0)), 10);
        return page.optString("status").equals("ok") ? page : status("none");
    }

    private static Object kostumPage(Req r) {
        JSONObject page = st.find("halaman", "id_page", r.get("id_page", ""));
        if (page == null) {
            return status("none");
        }
        String isi = page.optString("isi_page");
        return json("status", "ok", "data", json("id_page", page.optString("id_page"), "nama_page", page.optString("nama_page"),
                "tipe", page.optString("tipe"), "isi_page", page.optString("tipe").equals("text") ? escapeHtml(isi) : isi));
    }

    // ---- product pages ----

    private static Object produk(Req r) {
        JSONObject p = st.product(r.get("id_barang", ""));
        if (p == null) {
            return status("none");
        }
        JSONArray gambar = new JSONArray();
        JSONArray urls = p.optJSONArray("gambar");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            gambar.put(urls.optString(i));
        }
        JSONObject out = json("status", "ok", "data", detail(p), "list_gambar", gambar, "ekspedisi", couriers(p));
        if (st.hasVariants(p)) {
            Store.put(out, "varian", variants(p));
        }
        return out;
    }

    private static Object kostumProduk(Req r) {
        JSONObject html = st.obj("html_produk");
        JSONObject htmlProduk = r.get("versi", "").equals(html.optString("versi_html"))
                ? json("status", "same", "versi_html", html.optString("versi_html"))
                : json("status", "ok", "versi_html", html.optString("versi_html"), "data_html", html.optString("data_html"),
                "data_tambahan", json("data_menu", html.optJSONArray("data_menu") == null ? new JSONArray() : html.optJSONArray("data_menu")).toString());
        JSONObject p = st.product(r.get("id_barang", ""));
        JSONObject data;
        if (p == null || st.deleted(p)) {
            data = status(p == null ? "none" : "dihapus");
        } else {
            data = detail(p);
            JSONObject kat = st.find("kategori", "id_kategori", p.optString("id_kategori"));
            JSONArray gambar = new JSONArray();
            JSONArray urls = p.optJSONArray("gambar");
            for (int i = 0; urls != null && i < urls.length(); i++) {
                gambar.put(json("url_gambar_barang", urls.optString(i)));
            }
            JSONArray ulasan = new JSONArray();
            List<JSONObject> reviews = reviews(p.optString("id_barang"), r.user());
            for (int i = 0; i < reviews.size() && i < 5; i++) {
                ulasan.put(review(reviews.get(i)));
            }
            Store.put(data, "status", "ok");
            Store.put(data, "nama_kategori", kat == null ? "" : kat.optString("nama_kategori"));
            Store.put(data, "list_gambar", gambar);
            Store.put(data, "setting_barang", setting(p));
            Store.put(data, "varian", variants(p));
            Store.put(data, "ulasan", ulasan);
        }
        return json("html_produk", htmlProduk, "data_produk", data);
    }

    private static Object addCart(Req r) {
        String idUser = r.requireUser().optString("id_user");
        JSONObject p = st.product(r.get("id_barang", ""));
        if (p == null || st.deleted(p)) {
            return status("none");
        }
        String idVarian = r.get("id_varian", "");
        if (st.hasVariants(p) && st.variant(p, idVarian) == null) {
            return status("pilih_varian");
        }
        String catatan = r.get("catatan", ""), opsi = r.get("data_opsi", "");
        JSONObject row = null;
        for (JSONObject c : st.where("keranjang", "id_user", idUser)) {
            if (c.optString("id_barang").equals(p.optString("id_barang")) && c.optString("id_varian").equals(idVarian)
                    && c.optString("catatan").equals(catatan) && c.optString("data_opsi").equals(opsi)) {
                row = c;
            }
        }
        int qty = Math.max(1, r.getInt("jumlah", 1)) + (row == null ? 0 : row.optInt("jumlah_barang"));
        qty = Math.max(qty, setting(p).optInt("min_beli", 1));
        if (qty > st.stock(p, idVarian)) {
            return status("stok_habis");
        }
        if (row == null) {
            row = json("id_cart", st.nextId("keranjang", "id_cart"), "id_user", idUser, "id_barang", p.optString("id_barang"),
                    "id_varian", idVarian, "catatan", catatan, "data_opsi", opsi, "tanggal", Store.now());
            st.add("keranjang", row);
        }
        Store.put(row, "jumlah_barang", qty);
        return json("status", "ok", "id_cart", row.optString("id_cart"), "jumlah_barang", qty);
    }

    private static Object addFavorite(Req r) {
        String idUser = r.requireUser().optString("id_user");
        if ("hapus".equals(r.get("aksi"))) {
            JSONObject fav = st.find("favorit", "id_favorit", r.get("id_favorit", ""));
            return fav != null && fav.optString("id_user").equals(idUser) && st.remove("favorit", fav) ? ok() : status("none");
        }
        JSONObject p = st.product(r.get("id_barang", ""));
        if (p == null || st.deleted(p)) {
            return status("none");
        }
        for (JSONObject fav : st.where("favorit", "id_user", idUser)) {
            if (fav.optString("id_barang").equals(p.optString("id_barang"))) {
                return json("status", "ok", "id_favorit", fav.optString("id_favorit"));
            }
        }
        JSONObject fav = json("id_favorit", st.nextId("favorit", "id_favorit"), "id_user", idUser,
                "id_barang", p.optString("id_barang"), "tanggal", Store.now());
        st.add("favorit", fav);
        return json("status", "ok", "id_favorit", fav.optString("id_favorit"));
    }

    private static Object favorites(Req r) {
        List<JSONObject> favs = st.where("favorit", "id_user", r.requireUser().optString("id_user"));
        if (favs.isEmpty()) {
            return status("none");
        }
        JSONArray data = new JSONArray();
        for (JSONObject fav : favs) {
            JSONObject p = st.product(fav.optString("id_barang"));
            if (p == null || st.deleted(p)) {
                data.put(json("status", "none", "id_favorit", fav.optString("id_favorit")));
                continue;
            }
            JSONObject item = card(p), detail = detail(p);
            for (String k : new String[]{"warna", "ukuran", "berat"}) {
                Store.put(item, k, detail.opt(k));
            }
            Store.put(item, "status", "ok");
            Store.put(item, "id_favorit", fav.optString("id_favorit"));
            Store.put(item, "varian", variants(p));
            data.put(item);
        }
        return json("status", "ok", "data", data);
    }

    // ---- reviews ----

    private static Object ulasanProduk(Req r) {
        JSONObject user = r.user();
        String id = r.get("id_barang", "");
        JSONObject out = json("status", "ok", "total_rating", ratings(id));
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject u : reviews(id, user)) {
            if (user == null || !u.optString("id_user").equals(user.optString("id_user"))) {
                others.add(u);
            }
        }
        if (user != null) {
            JSONObject mine = mine(user, id);
            JSONObject saya = mine == null ? json("rating", "null") : review(mine);
            Store.put(saya, "total_transaksi", bought(user, id));
            Store.put(out, "ulasan_saya", saya);
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < others.size() && i < 3; i++) {
            list.put(review(others.get(i)));
        }
        Store.put(out, "semua_ulasan", list);
        return out;
    }

    private static Object semuaUlasan(Req r) {
        String id = r.get("id_barang", "");
        int offset = Math.max(0, r.getInt("sort", 0));
        List<JSONObject> all = reviews(id, r.user());
        JSONObject out = json("status", "ok");
        if (offset == 0) {
            Store.put(out, "total_rating", ratings(id));
        }
        JSONArray list = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + 10; i++) {
            list.put(review(all.get(i)));
        }
        if (list.length() > 0) {
            Store.put(out, "semua_ulasan", list);
        }
        return out;
    }

    private static Object reportUlasan(Req r) {
        return report(st.find("ulasan", "id_ulasan", r.get("id_ulasan", "")), r.requireUser());
    }

    /** Hides a review or testimonial (u) from the reporting user; one's own cannot be reported. */
    private static Object report(JSONObject u, JSONObject user) {
        String idUser = user.optString("id_user");
        if (u == null) {
            return status("none");
        }
        if (u.optString("id_user").equals(idUser)) {
            return status("same_user");
        }
        JSONArray by = u.optJSONArray("dilaporkan");
        if (by == null) {
            by = new JSONArray();
            Store.put(u, "dilaporkan", by);
        }
        if (!by.toString().contains("\"" + idUser + "\"")) {
            by.put(idUser);
        }
        return ok();
    }

    private static Object saveTestimoni(Req r) {
        JSONObject user = r.requireUser();
        String text = r.get("testimoni", "").trim(), puas = r.get("tingkat_kepuasan", "");
        if (text.isEmpty() || !(puas.equals("puas") || puas.equals("kurang_puas"))) {
            return status("gagal");
        }
        if (st.find("testimoni", "id_user", user.optString("id_user")) != null) {
            return status("sudah");
        }
        st.add("testimoni", json("id_testimoni", st.nextId("testimoni", "id_testimoni"), "id_user", user.optString("id_user"),
                "nama_user", user.optString("nama_user"), "foto_user", user.optString("foto_profil"), "testimoni", text,
                "tingkat_kepuasan", puas, "url_gambar", r.get("path_gambar", ""), "tanggal", Store.now()));
        return ok();
    }

    /** The app's testimonials newest first, 10 from the offset sort, without those the caller reported. */
    private static Object listTestimoni(Req r) {
        List<JSONObject> all = unreported("testimoni", "id_user", null, r.user());
        all.sort(Comparator.comparing((JSONObject t) -> t.optString("tanggal")).reversed());
        JSONArray data = new JSONArray();
        for (int i = Math.max(0, r.getInt("sort", 0)); i < all.size() && data.length() < 10; i++) {
            JSONObject t = all.get(i), author = st.user(t.optString("id_user"));
            data.put(json("id_user", t.optString("id_user"), "nama_user", author == null ? t.optString("nama_user") : author.optString("nama_user"),
                    "foto_user", author == null ? t.optString("foto_user") : author.optString("foto_profil"), "isi_testimoni", t.optString("testimoni"),
                    "tanggal_testimoni", t.optString("tanggal"), "url_gambar_testimoni", t.optString("url_gambar")));
        }
        return json("status", data.length() > 0 ? "ok" : "none", "data", data);
    }

    /** The product to review (id_barang, or the first not yet reviewed of the caller's order nomor_pembayaran) and the caller's review. */
    private static Object getUlasan(Req r) {
        JSONObject user = r.requireUser();
        JSONObject p = reviewTarget(r, user);
        if (p == null || st.deleted(p)) {
            return status("none");
        }
        if (bought(user, p.optString("id_barang")) == 0) {
            return status("belum_beli");
        }
        JSONObject mine = mine(user, p.optString("id_barang"));
        JSONArray gambar = p.optJSONArray("gambar");
        return json("status", "ok", "data", json("id_barang", p.optString("id_barang"), "nama_barang", p.optString("nama_barang"),
                "url_gambar_barang", gambar != null && gambar.length() > 0 ? gambar.optString(0) : "",
                "rating", mine == null ? "null" : (Object) mine.optInt("rating"), "isi_ulasan", mine == null ? "" : mine.optString("isi_ulasan"),
                "url_gambar_ulasan", mine == null ? "" : mine.optString("url_gambar_ulasan"), "anonim", mine == null ? "0" : mine.optString("anonim", "0")));
    }

    /** Writes (or edits) the caller's review of a product bought in a finished order; it then shows on the product. */
    private static Object saveUlasan(Req r) {
        JSONObject user = r.requireUser();
        JSONObject p = reviewTarget(r, user);
        int rating = r.getInt("rating", 0);
        if (p == null || st.deleted(p)) {
            return status("none");
        }
        String id = p.optString("id_barang");
        if (bought(user, id) == 0) {
            return status("belum_beli");
        }
        if (rating < 1 || rating > 5) {
            return status("gagal");
        }
        JSONObject u = mine(user, id);
        if (u == null) {
            u = json("id_ulasan", st.nextId("ulasan", "id_ulasan"), "id_barang", id, "id_user", user.optString("id_user"),
                    "nama_user", user.optString("nama_user"), "foto_profil", user.optString("foto_profil"), "balasan_admin", "",
                    "dilaporkan", new JSONArray());
            st.add("ulasan", u);
        }
        Store.put(u, "rating", rating);
        Store.put(u, "isi_ulasan", r.get("isi_ulasan", "").trim());
        Store.put(u, "anonim", "1".equals(r.get("anonim")) ? "1" : "0");
        Store.put(u, "url_gambar_ulasan", r.get("path_gambar", u.optString("url_gambar_ulasan")));
        Store.put(u, "tanggal_ulasan", Store.now());
        return ok();
    }

    private static JSONObject reviewTarget(Req r, JSONObject user) {
        if (!r.get("id_barang", "").isEmpty()) {
            return st.product(r.get("id_barang"));
        }
        JSONObject t = st.find("transaksi", "nomor_pembayaran", r.get("nomor_pembayaran", ""));
        JSONArray items = t != null && t.optString("id_user").equals(user.optString("id_user")) ? t.optJSONArray("produk") : null;
        JSONObject first = null;
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject p = st.product(items.optJSONObject(i).optString("id_barang"));
            if (p != null && mine(user, p.optString("id_barang")) == null) {
                return p;
            }
            first = first == null ? p : first;
        }
        return first;
    }

    /** The user's finished (received, not cancelled) orders holding the product. */
    private static int bought(JSONObject user, String idBarang) {
        int n = 0;
        for (JSONObject t : st.where("transaksi", "id_user", user.optString("id_user"))) {
            String kirim = t.optString("status_pengiriman");
            JSONArray items = t.optJSONArray("produk");
            for (int i = 0; items != null && i < items.length(); i++) {
                if (items.optJSONObject(i).optString("id_barang").equals(idBarang) && !t.optString("status_bayar").equalsIgnoreCase("di batalkan")
                        && (kirim.equals("diterima") || kirim.equals("selesai"))) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    private static JSONObject mine(JSONObject user, String idBarang) {
        JSONObject mine = null;
        for (JSONObject u : st.where("ulasan", "id_barang", idBarang)) {
            mine = u.optString("id_user").equals(user.optString("id_user")) ? u : mine;
        }
        return mine;
    }

    /** Reviews of a product newest first, without those the user reported. */
    private static List<JSONObject> reviews(String idBarang, JSONObject user) {
        List<JSONObject> out = unreported("ulasan", "id_barang", idBarang, user);
        out.sort(Comparator.comparing((JSONObject u) -> u.optString("tanggal_ulasan")).reversed());
        return out;
    }

    private static List<JSONObject> unreported(String key, String field, String value, JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : st.where(key, field, value)) {
            JSONArray by = u.optJSONArray("dilaporkan");
            if (user == null || by == null || !by.toString().contains("\"" + user.optString("id_user") + "\"")) {
                out.add(u);
            }
        }
        return out;
    }

    private static JSONObject ratings(String idBarang) {
        int[] count = new int[6];
        for (JSONObject u : st.where("ulasan", "id_barang", idBarang)) {
            count[Math.max(1, Math.min(5, u.optInt("rating")))]++;
        }
        return json("ra5", count[5], "ra4", count[4], "ra3", count[3], "ra2", count[2], "ra1", count[1]);
    }

    private static JSONObject review(JSONObject u) {
        JSONObject author = st.user(u.optString("id_user"));
        return json("id_ulasan", u.optString("id_ulasan"), "isi_ulasan", u.optString("isi_ulasan"),
                "tanggal_ulasan", u.optString("tanggal_ulasan"), "url_gambar_ulasan", u.optString("url_gambar_ulasan"),
                "nama_user", author == null ? u.optString("nama_user") : author.optString("nama_user"),
                "foto_profil", author == null ? u.optString("foto_profil") : author.optString("foto_profil"),
                "anonim", u.optString("anonim", "0"), "rating", u.optInt("rating"), "balasan_admin", u.optString("balasan_admin"));
    }

    // ---- addresses and shipping cost ----

    private static Object alamatUtama(Req r) {
        JSONObject chosen = null;
        for (JSONObject a : st.where("alamat", "id_user", r.requireUser().optString("id_user"))) {
            chosen = chosen == null || a.optInt("default_ekspedisi") == 1 ? a : chosen;
        }
        JSONObject place = chosen == null ? null : st.place(chosen.optString("id_kecamatan"));
        if (place == null) {
            return status("none");
        }
        return json("status", "ok", "data", json("id_alamat", chosen.optString("id_alamat"), "provinsi", place.optString("provinsi"),
                "kota", place.optString("kota"), "kecamatan", place.optString("kecamatan"), "nomor_destinasi", place.optString("id_kecamatan")));
    }

    /** {meta{code},data[{id,name}]} of a place list, filtered by its parent (null parent value: unknown parent). */
    private static Object places(String key, String parentField, String parent) {
        if (parentField != null && parent == null) {
            return json("meta", json("code", 404, "message", "not found"), "data", new JSONArray());
        }
        JSONArray data = new JSONArray();
        for (JSONObject o : st.where(key, parentField == null ? "id" : parentField, parent)) {
            data.put(json("id", o.optString("id"), "name", o.optString("name")));
        }
        return json("meta", json("code", 200, "message", "OK"), "data", data);
    }

    private static Object cekOngkir(Req r) {
        JSONObject dest = st.place(r.get("nomor_destinasi", ""));
        if (dest == null) {
            return status("gagal");
        }
        int kg = Math.max(1, (int) Math.ceil(Math.max(0, r.getInt("berat", 0)) / 1000.0));
        String zona = String.valueOf(dest.optInt("zona"));
        JSONArray costs = new JSONArray();
        for (JSONObject kurir : st.where("ekspedisi", "code", null)) {
            JSONArray layanan = kurir.optJSONArray("layanan");
            for (int i = 0; layanan != null && i < layanan.length(); i++) {
                JSONObject l = layanan.optJSONObject(i);
                if (l.optJSONObject("tarif") != null && l.optJSONObject("tarif").has(zona)) {
                    costs.put(json("code", kurir.optString("code"), "service", l.optString("service"),
                            "cost", kg * l.optJSONObject("tarif").optInt(zona), "etd", l.optString("etd")));
                }
            }
        }
        JSONObject jne = st.setting().optJSONObject("jne");
        JSONObject kostum = st.obj("ekspedisi_kostum");
        JSONArray zones = kostum.optJSONArray("zona");
        boolean kostumHere = kostum.optBoolean("aktif") && zones != null && zones.toString().matches(".*[\\[,]" + zona + "[,\\]].*");
        return json("status", "ok",
                "data", json("meta", json("code", 200), "data", costs,
                        "data_jne", jne == null ? "{}" : json("setting_jne", jne).toString()),
                "kostum", kostumHere ? json("nama_kostum_ekspedisi", kostum.optString("nama_kostum_ekspedisi"),
                        "harga_kostum_ongkir", kg * kostum.optInt("tarif_per_kg")).toString() : "none");
    }

    // ---- uploads ----

    private static Object upload(Req r, boolean crop) throws Exception {
        r.requireUser();
        Req.Upload file = r.file("filename");
        if (file == null) {
            return status("gagal");
        }
        if (file.data.length > MAX_UPLOAD) {
            return status("size");
        }
        byte[] bytes = file.data;
        String name = file.fileName;
        BufferedImage img = crop ? ImageIO.read(new ByteArrayInputStream(bytes)) : null;
        if (img != null) { // square crop around the centre, saved as PNG
            int side = Math.min(img.getWidth(), img.getHeight());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img.getSubimage((img.getWidth() - side) / 2, (img.getHeight() - side) / 2, side, side), "png", out);
            bytes = out.toByteArray();
            name = name.replaceAll("\\.[A-Za-z0-9]+$", "") + ".png";
        }
        return json("status", "ok", "file_name", st.saveUpload(name, bytes));
    }

    // ---- product JSON ----

    /** A product as the list cards read it (home, search, category, widgets). */
    public static JSONObject card(JSONObject p) {
        JSONObject origin = st.origin(p);
        JSONObject place = origin == null ? null : st.place(origin.optString("id_kecamatan"));
        JSONArray gambar = p.optJSONArray("gambar");
        return json("id_barang", p.optString("id_barang"), "nama_barang", p.optString("nama_barang"), "harga_barang", st.price(p),
                "harga_barang_asli", p.optInt("harga_barang_asli"), "kondisi_barang", p.optString("kondisi_barang"),
                "url_gambar_barang", gambar != null && gambar.length() > 0 ? gambar.optString(0) : "",
                "kota", place == null ? "-" : place.optString("kota"), "kecamatan", place == null ? "" : place.optString("kecamatan"),
                "harga_grosir", nonEmpty(p.optJSONArray("harga_grosir")), "stok_barang", st.stock(p, null),
                "delivery_setting", p.optBoolean("delivery") ? st.obj("delivery").toString() : "",
                "setting_barang", setting(p).length() > 0 ? setting(p).toString() : "");
    }

    /** A product's detail fields (produk/get_produk data, also the base of get_kostum_produk). */
    public static JSONObject detail(JSONObject p) {
        JSONObject d = card(p);
        for (String k : new String[]{"deskripsi_singkat", "deskripsi_panjang", "sku", "merek", "dalam_kotak", "garansi", "tanggal",
                "id_origin", "id_kategori"}) {
            Store.put(d, k, p.optString(k));
        }
        Store.put(d, "dihapus", st.deleted(p) ? 1 : 0);
        Store.put(d, "berat", p.optInt("berat"));
        Store.put(d, "warna", nonEmpty(p.optJSONArray("warna")));
        Store.put(d, "ukuran", nonEmpty(p.optJSONArray("ukuran")));
        return d;
    }

    public static JSONArray variants(JSONObject p) {
        JSONArray out = new JSONArray();
        JSONArray v = p.optJSONArray("varian");
        for (int i = 0; v != null && i < v.length(); i++) {
            JSONObject o = v.optJSONObject(i);
            out.put(json("id_varian", o.optString("id_varian"), "judul_varian", o.optString("judul_varian"),
                    "harga_varian", o.optInt("harga_varian"), "stok_varian", o.optInt("stok_varian"),
                    "opsi_varian", String.valueOf(o.optJSONArray("opsi_varian") == null ? new JSONArray() : o.optJSONArray("opsi_varian")),
                    "multi_varian", o.optInt("multi_varian"), "tipe_varian", o.optString("tipe_varian"),
                    "harga_asli_varian", o.optInt("harga_asli_varian")));
        }
        return out;
    }

    /** The couriers a product ships with: its couriers (and the shop's own), or "PRODUK DIGITAL". */
    private static JSONArray couriers(JSONObject p) {
        JSONObject origin = st.origin(p);
        String nomorOrigin = origin == null ? "" : origin.optString("id_kecamatan");
        String delivery = p.optBoolean("delivery") ? st.obj("delivery").toString() : "";
        List<String> names = new ArrayList<>();
        if (setting(p).has("digital")) {
            names.add("PRODUK DIGITAL");
        } else {
            JSONArray codes = p.optJSONArray("ekspedisi");
            for (int i = 0; codes != null && i < codes.length(); i++) {
                JSONObject k = st.find("ekspedisi", "code", codes.optString(i));
                if (k != null) {
                    names.add(k.optString("nama_ekspedisi"));
                }
            }
            if (st.obj("ekspedisi_kostum").optBoolean("aktif")) {
                names.add("KOSTUM");
            }
        }
        JSONArray out = new JSONArray();
        for (String name : names) {
            out.put(json("nama_ekspedisi", name, "delivery_setting", delivery, "nomor_origin", nomorOrigin));
        }
        return out;
    }

    private static JSONObject setting(JSONObject p) {
        JSONObject s = p.optJSONObject("setting_barang");
        return s == null ? new JSONObject() : s;
    }

    private static String nonEmpty(JSONArray a) {
        return a == null || a.length() == 0 ? "" : a.toString();
    }

    // ---- lists ----

    private static JSONObject appSetting() {
        JSONObject app = st.setting().optJSONObject("setting_aplikasi");
        return app == null ? new JSONObject() : app;
    }

    /** Whether out-of-stock products are listed: the request's show_empty, else the shop's setting. */
    private static boolean showEmpty(String param) {
        return param != null ? param.equals("true") : appSetting().optInt("show_empty_product") == 1;
    }

    private static List<String> categoryIds(String id) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        for (JSONObject sub : st.where("kategori", "id_parent", id)) {
            ids.addAll(categoryIds(sub.optString("id_kategori")));
        }
        return ids;
    }

    /** Products not deleted, in stock unless empty is allowed, within the categories (null: all). */
    private static List<JSONObject> visible(List<String> categories, boolean empty) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : st.where("produk", "id_barang", null)) {
            if (!st.deleted(p) && (empty || st.stock(p, null) > 0)
                    && (categories == null || categories.contains(p.optString("id_kategori")))) {
                out.add(p);
            }
        }
        return out;
    }

    /** The listed products by id, in the given order, skipping deleted (and, unless allowed, empty) ones. */
    private static List<JSONObject> products(JSONArray ids, boolean empty) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject p = st.product(ids.optString(i));
            if (p != null && !st.deleted(p) && (empty || st.stock(p, null) > 0)) {
                out.add(p);
            }
        }
        return out;
    }

    /** Sort modes of the app's sort dialog: 0 none, 1 newest, 2 oldest, 3 highest price, 4 lowest price. */
    private static List<JSONObject> sort(List<JSONObject> list, int mode) {
        Comparator<JSONObject> byDate = Comparator.comparing(p -> p.optString("tanggal"));
        Comparator<JSONObject> byPrice = Comparator.comparingInt(st::price);
        if (mode == 1) {
            list.sort(byDate.reversed());
        } else if (mode == 2) {
            list.sort(byDate);
        } else if (mode == 3) {
            list.sort(byPrice.reversed());
        } else if (mode == 4) {
            list.sort(byPrice);
        }
        return list;
    }

    /** {status ok/none, data[cards]} for size products from offset. */
    private static JSONObject page(List<JSONObject> list, int offset, int size) {
        JSONArray data = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + size; i++) {
            data.put(card(list.get(i)));
        }
        return json("status", data.length() > 0 ? "ok" : "none", "data", data);
    }

    private static String escapeHtml(String html) {
        return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
