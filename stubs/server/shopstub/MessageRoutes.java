/* Part of the stand-in for the shop's PHP server (see ShopServer.java), NOT the real one. */
package shopstub;

import static shopstub.Accounts.id;
import static shopstub.ShopServer.json;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Paths of the stand-in server for messages: notifications ("notifikasi"), chat ("chat") and the info pages ("halaman"). */
public class MessageRoutes {
    private static final Store st = Store.get();
    private static final int HALAMAN_NOTIF = 8, HALAMAN_CHAT = 30;

    public static void register(ShopServer s) {
        s.on("akun/notifikasi/get_notif.php", MessageRoutes::notif);
        s.on("akun/notifikasi/notif_dibaca.php", MessageRoutes::notifDibaca);
        s.on("akun/notifikasi/get_notif_id.php", MessageRoutes::notifId);
        s.on("akun/notifikasi/hapus_notif.php", MessageRoutes::hapusNotif);
        s.on("akun/chat/get_semua_chat.php", MessageRoutes::semuaChat);
        s.on("akun/chat/get_chat.php", MessageRoutes::chat);
        s.on("akun/chat/kirim_chat.php", MessageRoutes::kirimChat);
        s.on("akun/chat/hapus_chat.php", MessageRoutes::hapusChat);
        s.on("aplikasi/get_halaman.php", MessageRoutes::halaman);
    }

    // ---- notifications ----

    private static JSONObject ownNotif(Req r, JSONObject u) {
        JSONObject n = st.find("notifikasi", "id_notifikasi", r.get("id_notifikasi", ""));
        return n != null && n.optString("id_user").equals(id(u)) ? n : null;
    }

    /** status belum_dibaca / sudah_dibaca, sort = offset (pages of 8), newest first. */
    private static Object notif(Req r) {
        JSONObject u = r.requireUser();
        boolean dibaca = r.get("status", "").equals("sudah_dibaca");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : Accounts.newest("notifikasi", id(u))) {
            if (n.optBoolean("dibaca") == dibaca) {
                rows.add(n);
            }
        }
        rows.sort((a, b) -> b.optString("tanggal").compareTo(a.optString("tanggal")));
        return Accounts.list("data", Accounts.page(rows, r.getInt("sort", 0), HALAMAN_NOTIF, n -> json("id_notifikasi", n.optString("id_notifikasi"),
                "judul_notif", n.optString("judul_notif"), "isi_notif", n.optString("isi_notif"), "tipe_tujuan", n.optString("tipe_tujuan"),
                "tujuan", n.optString("tujuan"), "tanggal", n.optString("tanggal"))));
    }

    private static Object notifDibaca(Req r) {
        JSONObject n = ownNotif(r, r.requireUser());
        if (n == null) {
            return status("gagal");
        }
        Store.put(n, "dibaca", true);
        return ok();
    }

    /** One notification (opened from a push), which is then read. */
    private static Object notifId(Req r) {
        JSONObject n = ownNotif(r, r.requireUser());
        if (n == null) {
            return status("none");
        }
        Store.put(n, "dibaca", true);
        return json("status", "ok", "data", json("tipe_tujuan", n.optString("tipe_tujuan"), "tujuan", n.optString("tujuan"),
                "judul_notif", n.optString("judul_notif"), "isi_notif", n.optString("isi_notif")));
    }

    /** id_notifikasi: a JSON array of the user's notification ids to delete. */
    private static Object hapusNotif(Req r) {
        JSONObject u = r.requireUser();
        JSONArray ids;
        try {
            ids = new JSONArray(r.get("id_notifikasi", ""));
        } catch (Exception e) {
            return status("gagal");
        }
        int dihapus = 0;
        for (int i = 0; i < ids.length(); i++) {
            JSONObject n = st.find("notifikasi", "id_notifikasi", ids.optString(i));
            if (n != null && n.optString("id_user").equals(id(u)) && st.remove("notifikasi", n)) {
                dihapus++;
            }
        }
        return dihapus > 0 ? ok() : status("gagal");
    }

    // ---- chat: one conversation per user and id_barang (a product id or "admin") ----

    private static boolean bisaChat(String idBarang) {
        JSONObject p = st.product(idBarang);
        return idBarang.equals("admin") || (p != null && !st.deleted(p));
    }

    /** The user's conversations about products, the latest first, with the admin's unread replies (cek_notif). */
    private static Object semuaChat(Req r) {
        JSONObject u = r.requireUser();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (JSONObject c : Accounts.newest("chat", id(u))) {
            String b = c.optString("id_barang");
            unread.put(b, (unread.containsKey(b) ? unread.get(b) : 0) + (c.optString("dari").equals("admin") && !c.optBoolean("dibaca") ? 1 : 0));
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Integer> e : unread.entrySet()) {
            JSONObject p = st.product(e.getKey());
            if (p != null) {
                JSONObject card = CatalogueRoutes.card(p);
                data.put(json("id_barang", e.getKey(), "nama_barang", card.optString("nama_barang"), "url_gambar_barang",
                        card.optString("url_gambar_barang"), "stok", String.valueOf(card.optInt("stok_barang")), "cek_notif", e.getValue()));
            }
        }
        return Accounts.list("data", data);
    }

    /** id_barang, sort = messages already shown; pages of 30 counted from the newest, each page oldest first. Reads the admin's replies. */
    private static Object chat(Req r) {
        JSONObject u = r.requireUser();
        String idBarang = r.get("id_barang", "");
        if (!bisaChat(idBarang)) {
            return status("gagal");
        }
        List<JSONObject> rows = Accounts.where("chat", "id_user", id(u), "id_barang", idBarang);
        Collections.reverse(rows);
        JSONArray page = Accounts.page(rows, r.getInt("sort", 0), HALAMAN_CHAT, c -> c);
        JSONArray data = new JSONArray();
        for (int i = page.length() - 1; i >= 0; i--) {
            JSONObject c = page.optJSONObject(i);
            boolean dariUser = c.optString("dari").equals("user");
            if (!dariUser) {
                Store.put(c, "dibaca", true);
            }
            data.put(json("no_identifikasi_pesan", c.optString("id_chat"), "pesan_teks", c.optString("pesan"),
                    "dari", dariUser ? "u" + id(u) : "admin", "waktu", c.optString("tanggal"),
                    "status_baca", !dariUser || c.optBoolean("dibaca") ? "dibaca" : "dikirim"));
        }
        return Accounts.list("data", data);
    }

    /** id_barang, pesan (text, or the URL of an uploaded image). */
    private static Object kirimChat(Req r) {
        JSONObject u = r.requireUser();
        String idBarang = r.get("id_barang", ""), pesan = r.get("pesan", "").trim();
        if (!bisaChat(idBarang) || pesan.isEmpty()) {
            return status("gagal");
        }
        JSONObject c = json("id_chat", st.nextId("chat", "id_chat"), "id_user", id(u), "id_barang", idBarang, "dari", "user",
                "pesan", pesan, "tanggal", Store.now(), "dibaca", false);
        st.add("chat", c);
        return json("status", "ok", "no_identifikasi_pesan", c.optString("id_chat"));
    }

    /** Deletes the user's whole conversation about id_barang. */
    private static Object hapusChat(Req r) {
        JSONObject u = r.requireUser();
        List<JSONObject> rows = Accounts.where("chat", "id_user", id(u), "id_barang", r.get("id_barang", ""));
        for (JSONObject c : rows) {
            st.remove("chat", c);
        }
        return ok();
    }

    // ---- info pages ----

    /** The shop's info pages (ListHalamanActivity), active ones in their order (posisi). */
    private static Object halaman(Req r) {
        List<JSONObject> pages = new ArrayList<>();
        for (JSONObject h : st.where("halaman", "id_page", null)) {
            if (h.optString("status", "aktif").equals("aktif")) {
                pages.add(h);
            }
        }
        pages.sort((a, b) -> a.optInt("posisi", a.optInt("id_page")) - b.optInt("posisi", b.optInt("id_page")));
        return Accounts.list("data", Accounts.page(pages, 0, pages.size(), h -> json("id_page", h.optString("id_page"),
                "nama_page", h.optString("nama_page"), "icon_page", h.optString("icon_page", "null"), "isi_page", h.optString("isi_page"),
                "isi_lainnya", h.optString("isi_lainnya"), "status", h.optString("status", "aktif"), "tipe", h.optString("tipe"),
                "posisi", String.valueOf(h.optInt("posisi", h.optInt("id_page"))))));
    }
}
