/* Part of the stand-in for the shop's PHP server (see ShopServer.java), NOT the real one. */
package shopstub;

import static shopstub.Accounts.id;
import static shopstub.Accounts.lanjutan;
import static shopstub.ShopServer.json;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the stand-in server for money: the balance history, top-ups ("topup"), withdrawals ("penarikan"),
 * vouchers and points, and the referral programme ("referral" settings, users' upline/kode_referral).
 */
public class MoneyRoutes {
    private static final Store st = Store.get();
    private static final int HALAMAN_SALDO = 10, HALAMAN_POIN = 15;

    public static void register(ShopServer s) {
        s.on("akun/saldo/get_riwayat_saldo.php", MoneyRoutes::riwayatSaldo);
        s.on("akun/saldo/get_riwayat_saldo_single.php", MoneyRoutes::riwayatSaldoSingle);
        s.on("akun/saldo/get_konfirmasi_topup.php", MoneyRoutes::konfirmasiTopup);
        s.on("akun/saldo/set_topup.php", MoneyRoutes::setTopup);
        s.on("akun/saldo/get_override_topup.php", MoneyRoutes::overrideTopup);
        s.on("akun/saldo/save_topup.php", MoneyRoutes::saveTopup);
        s.on("akun/saldo/get_kostum_topup.php", MoneyRoutes::kostumTopup);
        s.on("gateway/topup", MoneyRoutes::gatewayTopup);
        s.on("gateway/selesai", MoneyRoutes::gatewaySelesai);
        s.on("akun/saldo/withdraw_saldo.php", MoneyRoutes::withdraw);
        s.on("akun/voucher/get_voucher.php", MoneyRoutes::voucher);
        s.on("akun/voucher/get_redeem_data.php", MoneyRoutes::redeemData);
        s.on("akun/voucher/redeem_voucher.php", MoneyRoutes::redeem);
        s.on("akun/voucher/get_history_poin.php", MoneyRoutes::historyPoin);
        s.on("akun/voucher/convert_poin.php", MoneyRoutes::convertPoin);
        s.on("akun/referral/get_referral_setting.php", r -> status(programAktif() ? "aktif" : "tidak_aktif"));
        s.on("akun/referral/get_referral_info.php", MoneyRoutes::referralInfo);
        s.on("akun/referral/set_referral.php", MoneyRoutes::setReferral);
        s.on("akun/referral/kostum_ref.php", MoneyRoutes::kostumRef);
        s.on("akun/referral/get_riwayat_referral.php", MoneyRoutes::riwayatReferral);
    }

    // ---- balance history ----

    /** Ledger rows newest first, each with the balance after it (saldo_terakhir). */
    private static List<JSONObject> catatan(String idUser) {
        List<JSONObject> out = new ArrayList<>();
        int running = 0;
        for (JSONObject m : st.where("mutasi_saldo", "id_user", idUser)) {
            running += m.optInt("jumlah");
            String tanggal = m.optString("tanggal");
            out.add(0, json("informasi_catatan", m.optString("informasi_catatan"), "jumlah_dana", Math.abs(m.optInt("jumlah")),
                    "tanggal", tanggal.length() >= 10 ? tanggal.substring(0, 10) : tanggal, "catatan_saldo", m.optString("catatan_saldo", "null"),
                    "saldo_terakhir", running, "tipe_jumlah", m.optInt("jumlah") >= 0 ? "tambah" : "kurang",
                    "tipe_mutasi", m.optString("tipe_mutasi"), "tanggal_full", tanggal, "url_gambar", m.optString("url_gambar")));
        }
        return out;
    }

    private static final Map<String, String> LABEL = new HashMap<>();

    static {
        String[] pairs = {"menunggu_pembayaran", "Menunggu Pembayaran", "menunggu_konfirmasi", "Menunggu Konfirmasi", "sukses", "Saldo Masuk",
                "batal", "Dibatalkan", "pending", "Sedang Diproses"};
        for (int i = 0; i < pairs.length; i += 2) {
            LABEL.put(pairs[i], pairs[i + 1]);
        }
    }

    /** Top-ups (tipe "topup") and/or withdrawals (tipe "withdraw") of the user, newest first, in the list_topup shape. */
    private static List<JSONObject> riwayat(String idUser, boolean topup, boolean withdraw) {
        List<JSONObject> rows = new ArrayList<>();
        if (topup) {
            rows.addAll(Accounts.newest("topup", idUser));
        }
        if (withdraw) {
            rows.addAll(Accounts.newest("penarikan", idUser));
        }
        rows.sort((a, b) -> b.optString("tanggal").compareTo(a.optString("tanggal")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : rows) {
            boolean isTopup = t.has("id_topup");
            out.add(json("tipe_saldo", isTopup ? "topup" : "withdraw", "tanggal_topup", t.optString("tanggal"),
                    "jumlah_topup", String.valueOf(t.optInt("jumlah") + t.optInt("kode_unik")),
                    "status", !isTopup && t.optString("status").equals("sukses") ? "Dana Telah Dikirim" : LABEL.get(t.optString("status")),
                    "foto_topup", t.optString("foto_topup", "null")));
        }
        return out;
    }

    private static Object riwayatSaldo(Req r) {
        String u = id(r.requireUser());
        JSONArray topup = Accounts.page(riwayat(u, true, true), 0, 2 * HALAMAN_SALDO, t -> t);
        JSONArray catatan = Accounts.page(catatan(u), 0, HALAMAN_SALDO, c -> c);
        return json("status_topup", topup.length() > 0 ? "ok" : "none", "list_topup", topup,
                "status_catatan", catatan.length() > 0 ? "ok" : "none", "list_catatan", catatan);
    }

    /** tipe_req catatan_saldo / riwayat_topup / withdraw, sort = offset; every type answers in list_catatan. */
    private static Object riwayatSaldoSingle(Req r) {
        String u = id(r.requireUser()), tipe = r.get("tipe_req", "");
        List<JSONObject> rows = tipe.equals("catatan_saldo") ? catatan(u) : tipe.equals("riwayat_topup") ? riwayat(u, true, false)
                : tipe.equals("withdraw") ? riwayat(u, false, true) : new ArrayList<>();
        return Accounts.list("list_catatan", Accounts.page(rows, r.getInt("sort", 0), HALAMAN_SALDO, c -> c));
    }

    // ---- top-up: menunggu_pembayaran -> (save_topup) menunggu_konfirmasi -> sukses (admin) | batal ----

    private static JSONObject openTopup(String idUser, String status) {
        List<JSONObject> found = Accounts.where("topup", "id_user", idUser, "status", status);
        return found.isEmpty() ? null : found.get(0);
    }

    private static int override() {
        JSONObject b = st.find("branding", "tipe_branding", "override_topup");
        return b != null && b.optJSONObject("data_json") != null ? 1 : 0;
    }

    /** ok: a top-up waits for the transfer (amount, unique code, the shop's accounts); blocked: one waits for the admin; none. */
    private static Object konfirmasiTopup(Req r) {
        String u = id(r.requireUser());
        if (openTopup(u, "menunggu_konfirmasi") != null) {
            return json("status", "blocked", "override", override());
        }
        JSONObject t = openTopup(u, "menunggu_pembayaran");
        if (t == null) {
            return json("status", "none", "override", override());
        }
        return json("status", "ok", "override", override(), "jumlah_topup", t.optInt("jumlah"), "kode_unik", t.optInt("kode_unik"),
                "rekening", st.list("bank"));
    }

    /**
     * jumlah_topup: a new top-up within the shop's min_topup/max_topup and the owner-verification cap
     * (verified_id 8/9 or above 6 blocks all, not 4 caps at 300,000); no jumlah_topup: cancels the waiting one.
     */
    private static Object setTopup(Req r) {
        JSONObject user = r.requireUser();
        JSONObject waiting = openTopup(id(user), "menunggu_pembayaran");
        if (!r.has("jumlah_topup")) {
            if (waiting != null) {
                Store.put(waiting, "status", "batal");
            }
            return ok();
        }
        if (openTopup(id(user), "menunggu_konfirmasi") != null) {
            return json("status", "blocked", "override", override());
        }
        int jumlah = r.getInt("jumlah_topup", 0), verified = st.setting().optInt("verified_id"), max = lanjutan().optInt("max_topup");
        if (jumlah <= 0 || verified > 6 || (verified != 4 && jumlah > 300000)
                || jumlah < lanjutan().optInt("min_topup") || (max > 0 && jumlah > max)) {
            return status("gagal");
        }
        if (waiting != null) {
            Store.put(waiting, "status", "batal");
        }
        // the unique code tells this transfer apart from the other open top-ups
        Set<Integer> dipakai = new HashSet<>();
        for (JSONObject t : st.where("topup", "id_topup", null)) {
            if (t.optString("status").startsWith("menunggu")) {
                dipakai.add(t.optInt("jumlah") + t.optInt("kode_unik"));
            }
        }
        int kode = 1;
        while (dipakai.contains(jumlah + kode)) {
            kode++;
        }
        st.add("topup", json("id_topup", st.nextId("topup", "id_topup"), "id_user", id(user), "jumlah", jumlah, "kode_unik", kode,
                "status", "menunggu_pembayaran", "pengirim", "", "nama_bank_tujuan", "", "foto_topup", "null", "tanggal", Store.now()));
        return json("status", "ok", "override", override());
    }

    /** The payment-gateway page of the user's top-up (while branding override_topup is on): the stand-in's gateway/topup. */
    private static Object overrideTopup(Req r) {
        JSONObject u = r.requireUser();
        if (override() == 0) {
            return status("none");
        }
        return json("status", "ok", "url", "http://" + ShopServer.HOST + ":" + ShopServer.PORT + "/gateway/topup?id_user=" + id(u)
                + "&token=" + u.optString("token"));
    }

    private static String halaman(String judul, String isi) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + judul + "</title></head><body>"
                + isi + "</body></html>";
    }

    /**
     * The stand-in gateway's page (id_user, token in its URL): without a waiting top-up a form for the amount (jumlah_topup,
     * through the set_topup rules), with one the payment, whose link goes to gateway/selesai with the app's finish flag.
     */
    private static Object gatewayTopup(Req r) {
        JSONObject u = r.requireUser();
        String gagal = r.has("jumlah_topup") && !((JSONObject) setTopup(r)).optString("status").equals("ok") ? "<p>Nominal topup tidak diterima</p>" : "";
        JSONObject t = openTopup(id(u), "menunggu_pembayaran");
        if (t == null) {
            return halaman("Topup", gagal + "<form action=\"topup\"><input type=\"hidden\" name=\"id_user\" value=\"" + id(u) + "\">"
                    + "<input type=\"hidden\" name=\"token\" value=\"" + r.get("token") + "\"><input type=\"number\" name=\"jumlah_topup\">"
                    + "<button>Lanjut</button></form>");
        }
        return halaman("Pembayaran", "<p>Total bayar Rp" + (t.optInt("jumlah") + t.optInt("kode_unik")) + "</p><a href=\"selesai?id_user=" + id(u)
                + "&amp;token=" + r.get("token") + "&amp;id_topup=" + t.optString("id_topup") + "\">Bayar</a>");
    }

    /** The gateway's pay link: a billing stand-in answers unpaid, so the top-up id_topup stays waiting for its payment. */
    private static Object gatewaySelesai(Req r) {
        JSONObject u = r.requireUser(), t = openTopup(id(u), "menunggu_pembayaran");
        if (t == null || !t.optString("id_topup").equals(r.get("id_topup"))) {
            return halaman("Pembayaran", "<p>Topup tidak ditemukan</p>");
        }
        return halaman("Menunggu pembayaran", "<p>Pembayaran belum diterima</p>");
    }

    /** The shop's HTML top-up page (kostum_topup.html, HTML-escaped); its links start_topup?jumlah_topup=N go to set_topup. */
    private static Object kostumTopup(Req r) {
        r.requireUser();
        String html = st.obj("kostum_topup").optString("html");
        return html.isEmpty() ? status("none") : json("status", "ok", "html", html.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"));
    }

    /** The transfer's confirmation: sender, destination bank and proof (url_topup, an uploaded file; required by wajib_topup_pic). */
    private static Object saveTopup(Req r) {
        JSONObject t = openTopup(id(r.requireUser()), "menunggu_pembayaran");
        String bukti = r.get("url_topup", "");
        if (t == null || r.get("pengirim", "").trim().isEmpty() || (bukti.isEmpty() && lanjutan().optBoolean("wajib_topup_pic"))
                || (!bukti.isEmpty() && !bukti.startsWith("https://"))) {
            return status("gagal");
        }
        Store.put(t, "pengirim", r.get("pengirim").trim());
        Store.put(t, "nama_bank_tujuan", r.get("nama_bank_tujuan", ""));
        Store.put(t, "foto_topup", bukti.isEmpty() ? "null" : bukti);
        Store.put(t, "status", "menunggu_konfirmasi");
        return ok();
    }

    // ---- withdrawal ----

    /**
     * A withdrawal request: allow_wd, at least min_tarik, the shop's admin fee (biaya_tarik), amount plus fee within the
     * balance less the requests not yet taken off, and a PIN pass (token = id_user) when the user has a PIN.
     * With kurangi_saldo the balance is taken off at once, otherwise when the admin sends the money.
     */
    private static Object withdraw(Req r) {
        JSONObject u = r.requireUser();
        int jumlah = r.getInt("jumlah", 0), biaya = lanjutan().optInt("biaya_tarik");
        int tersedia = Accounts.saldo(id(u));
        for (JSONObject p : Accounts.where("penarikan", "id_user", id(u), "status", "pending")) {
            tersedia -= p.optBoolean("dipotong") ? 0 : p.optInt("jumlah") + p.optInt("biaya_admin");
        }
        if (!Accounts.app().optBoolean("allow_wd") || jumlah < Math.max(1000, lanjutan().optInt("min_tarik")) || jumlah + biaya > tersedia
                || r.get("nama_bank", "").trim().isEmpty() || r.get("nomor", "").trim().isEmpty()) {
            return status("gagal");
        }
        if (!AccountRoutes.pinPassed(u, id(u))) {
            return status("pin");
        }
        boolean potong = lanjutan().optBoolean("kurangi_saldo");
        JSONObject p = json("id_penarikan", st.nextId("penarikan", "id_penarikan"), "id_user", id(u), "jumlah", jumlah, "biaya_admin", biaya,
                "nama_bank", r.get("nama_bank").trim(), "nomor", r.get("nomor").trim(), "status", "pending", "dipotong", potong,
                "tanggal", Store.now());
        st.add("penarikan", p);
        if (potong) {
            Accounts.mutasi(u, -(jumlah + biaya), "withdraw", "Penarikan ke " + p.optString("nama_bank") + " " + p.optString("nomor"),
                    biaya > 0 ? "Biaya admin " + biaya : null);
        }
        return ok();
    }

    // ---- vouchers and points ----

    private static boolean available(JSONObject v) {
        int limit = v.optInt("limit_voucher");
        return v.optString("tanggal_berakhir").compareTo(Store.now()) > 0
                && (limit <= 0 || v.optInt("terpakai") + st.where("voucher_user", "id_voucher", v.optString("id_voucher")).size() < limit);
    }

    private static JSONObject poinSetting() {
        JSONObject b = st.find("branding", "tipe_branding", "poin");
        JSONObject d = b == null ? null : b.optJSONObject("data_json");
        return d != null && d.optString("status_client").equals("aktif") ? d : null;
    }

    private static JSONObject voucherRow(JSONObject v) {
        return json("id_voucher", v.optString("id_voucher"), "kode_voucher", v.optString("kode_voucher"),
                "tanggal_berakhir", v.optString("tanggal_berakhir"), "jumlah_potongan", v.optInt("jumlah_potongan"),
                "limit_voucher", v.optInt("limit_voucher"), "tipe", v.optString("tipe"), "minimal_belanja", v.optInt("minimal_belanja"),
                "maksimal_potongan", v.optInt("maksimal_potongan"), "pengaturan_voucher", String.valueOf(v.optJSONObject("pengaturan_voucher")),
                "data_batasan", String.valueOf(v.optJSONArray("data_batasan")), "jumlah_poin", v.optInt("jumlah_poin"));
    }

    /** tipe publik: the shop's public vouchers; poin: those bought with points; myvoucher: the user's redeemed ones. */
    private static Object voucher(Req r) {
        String tipe = r.get("tipe", "");
        JSONArray data = new JSONArray();
        if (tipe.equals("myvoucher")) {
            for (JSONObject mine : Accounts.newest("voucher_user", id(r.requireUser()))) {
                JSONObject v = st.find("voucher", "id_voucher", mine.optString("id_voucher"));
                if (v == null) {
                    continue;
                }
                JSONObject row = voucherRow(v);
                Store.put(row, "tanggal_redeem", mine.optString("tanggal_redeem"));
                data.put(Store.put(row, "status_pakai", mine.optString("status_pakai")));
            }
        } else if (tipe.equals("publik") || (tipe.equals("poin") && poinSetting() != null)) {
            for (JSONObject v : st.where("voucher", "id_voucher", null)) {
                if (available(v) && (tipe.equals("publik") ? v.optBoolean("publik") : v.optInt("jumlah_poin") > 0)) {
                    data.put(voucherRow(v));
                }
            }
        }
        return Accounts.list("data", data);
    }

    private static JSONObject pointsVoucher(String idVoucher) {
        JSONObject v = st.find("voucher", "id_voucher", idVoucher == null ? "" : idVoucher);
        return v != null && v.optInt("jumlah_poin") > 0 && available(v) && poinSetting() != null ? v : null;
    }

    private static Object redeemData(Req r) {
        JSONObject u = r.requireUser(), v = pointsVoucher(r.get("id_voucher"));
        if (v == null) {
            return status("none");
        }
        return json("status", "ok", "poin_member", Accounts.poin(id(u)), "data", json("tipe", v.optString("tipe"),
                "kode_voucher", v.optString("kode_voucher"), "jumlah_poin", v.optInt("jumlah_poin"), "jumlah_potongan", v.optInt("jumlah_potongan"),
                "maksimal_potongan", v.optInt("maksimal_potongan"), "data_batasan", v.optJSONArray("data_batasan")));
    }

    /** Buys a points voucher: poin_kurang with too few points, duplikat while the user holds an unused one. */
    private static Object redeem(Req r) {
        JSONObject u = r.requireUser(), v = pointsVoucher(r.get("id_voucher"));
        if (v == null) {
            return status("gagal");
        }
        if (Accounts.poin(id(u)) < v.optInt("jumlah_poin")) {
            return status("poin_kurang");
        }
        if (!Accounts.where("voucher_user", "id_user", id(u), "id_voucher", v.optString("id_voucher")).stream()
                .allMatch(m -> m.optString("status_pakai").equals("sudah_dipakai"))) {
            return status("duplikat");
        }
        Accounts.poin(u, -v.optInt("jumlah_poin"), "5", v.optString("kode_voucher"));
        st.add("voucher_user", json("id_user", id(u), "id_voucher", v.optString("id_voucher"), "tanggal_redeem", Store.now(),
                "status_pakai", "belum_dipakai"));
        return ok();
    }

    private static Object historyPoin(Req r) {
        JSONObject u = r.requireUser();
        List<JSONObject> rows = new ArrayList<>();
        int running = 0;
        for (JSONObject p : st.where("riwayat_poin", "id_user", id(u))) {
            running += p.optInt("jumlah");
            rows.add(0, json("id_user", id(u), "tipe_jumlah", p.optInt("jumlah") >= 0 ? "tambah" : "kurang", "tipe_aksi", p.optString("tipe_aksi"),
                    "jumlah_poin", Math.abs(p.optInt("jumlah")), "tanggal_poin", p.optString("tanggal_poin"),
                    "informasi_tambahan", p.optString("informasi_tambahan"), "total_poin_terakhir", running));
        }
        return Store.put(Accounts.list("data", Accounts.page(rows, r.getInt("sort", 0), HALAMAN_POIN, p -> p)), "jumlah_poin", running);
    }

    /** n_poin, a multiple of the shop's rate (branding poin: jumlah_poin points = jumlah_saldo), into balance. */
    private static Object convertPoin(Req r) {
        JSONObject u = r.requireUser(), rate = poinSetting();
        int n = r.getInt("n_poin", 0);
        if (rate == null || rate.optInt("jumlah_poin") <= 0 || n <= 0 || n % rate.optInt("jumlah_poin") != 0 || n > Accounts.poin(id(u))) {
            return status("gagal");
        }
        int saldo = n / rate.optInt("jumlah_poin") * rate.optInt("jumlah_saldo");
        Accounts.poin(u, -n, "6", "");
        Accounts.mutasi(u, saldo, "poin", "Convert " + n + " poin", null);
        return ok();
    }

    // ---- referral ----

    static boolean programAktif() {
        return st.obj("referral").optString("status").equals("aktif");
    }

    /** The user's referral state: 0 not joined, 1 under review, 2 active, 3 refused (a record with a code and no state is active). */
    static String statusReferral(JSONObject u) {
        return u.optString("status_referral", u.optString("kode_referral").isEmpty() ? "0" : "2");
    }

    /** The member whose active code this is, while the programme runs and their downline has room; else null. */
    static JSONObject upline(String kode) {
        JSONObject u = null;
        for (JSONObject o : st.where("user", "id_user", null)) {
            u = statusReferral(o).equals("2") && o.optString("kode_referral").equalsIgnoreCase(kode.trim()) ? o : u;
        }
        return programAktif() && u != null && st.where("user", "upline", id(u)).size() < st.obj("referral").optInt("max_downline") ? u : null;
    }

    private static int finishedOrders(JSONObject u) {
        int n = 0;
        for (JSONObject t : st.where("transaksi", "id_user", id(u))) {
            n += t.optString("status_pengiriman").equals("selesai") || t.optString("status_pengiriman").equals("diterima") ? 1 : 0;
        }
        return n;
    }

    /** 0 commission due, 1 the downline's e-mail is unconfirmed, 3 the upline lacks min_transaksi finished orders. */
    private static int butuhKonfirmasi(JSONObject upline, JSONObject downline) {
        return !downline.optString("status_email").equals("1") ? 1 : finishedOrders(upline) < st.obj("referral").optInt("min_transaksi") ? 3 : 0;
    }

    /** Pays the upline the commission (referral.komisi) of every downline whose conditions are now met. */
    static void settleReferral(JSONObject upline) {
        for (JSONObject d : st.where("user", "upline", id(upline))) {
            if (!d.optBoolean("komisi_dibayar") && butuhKonfirmasi(upline, d) == 0) {
                Store.put(d, "komisi_dibayar", true);
                Accounts.mutasi(upline, st.obj("referral").optInt("komisi"), "referral", "Komisi referral " + d.optString("nama_user"), null);
            }
        }
    }

    private static Object referralInfo(Req r) {
        JSONObject u = r.requireUser(), ref = st.obj("referral");
        if (!programAktif()) {
            return status("none");
        }
        settleReferral(u);
        return json("status_setting_app", "ok", "setting_app", json("max_downline", ref.optInt("max_downline"),
                        "min_transaksi", ref.optInt("min_transaksi"), "kostum_nama", ref.optString("kostum_nama"), "tipe_daftar", ref.optString("tipe_daftar")),
                "status_setting_user", "ok", "setting_user", json("status_akun", u.optString("status_akun"),
                        "kode_referral", u.optString("kode_referral"), "status_referral", statusReferral(u)),
                "total_riwayat", st.where("user", "upline", id(u)).size(), "total_transaksi", finishedOrders(u));
    }

    private static boolean kodeDipakai(String kode, JSONObject except) {
        for (JSONObject o : st.where("user", "id_user", null)) {
            if (o != except && o.optString("kode_referral").equalsIgnoreCase(kode)) {
                return true;
            }
        }
        return false;
    }

    /** Joins the programme: active at once, or under review ("1") when tipe_daftar is moderasi; gives a code from the name. */
    private static Object setReferral(Req r) {
        JSONObject u = r.requireUser();
        String tipe = st.obj("referral").optString("tipe_daftar"), sekarang = statusReferral(u);
        if (!programAktif() || tipe.equals("pilih_sendiri") || !u.optString("status_akun").equals("aktif")
                || !sekarang.equals("0")) {
            return status("gagal");
        }
        if (u.optString("kode_referral").isEmpty()) {
            String dasar = u.optString("nama_user").toUpperCase().replaceAll("[^A-Z]", "");
            String kode = (dasar.length() > 5 ? dasar.substring(0, 5) : dasar) + id(u);
            while (kodeDipakai(kode, u)) {
                kode = kode + id(u);
            }
            Store.put(u, "kode_referral", kode);
        }
        Store.put(u, "status_referral", tipe.equals("moderasi") ? "1" : "2");
        return ok();
    }

    /** A member's own code (kostum_nama "1"): 3 to 20 letters or digits, not another member's. */
    private static Object kostumRef(Req r) {
        JSONObject u = r.requireUser();
        String kode = r.get("kode_ref", "").trim().toUpperCase();
        if (!programAktif() || !st.obj("referral").optString("kostum_nama").equals("1") || !statusReferral(u).equals("2")
                || !kode.matches("[A-Z0-9]{3,20}")) {
            return status("gagal");
        }
        if (kodeDipakai(kode, u)) {
            return status("duplikat");
        }
        Store.put(u, "kode_referral", kode);
        return ok();
    }

    private static Object riwayatReferral(Req r) {
        JSONObject u = r.requireUser();
        settleReferral(u);
        List<JSONObject> downline = st.where("user", "upline", id(u));
        Collections.reverse(downline);
        return Accounts.list("data", Accounts.page(downline, 0, downline.size(), d -> json("nama_user", d.optString("nama_user"),
                "tanggal_daftar", d.optString("tanggal_daftar"), "hasil_komisi_upline", st.obj("referral").optInt("komisi"),
                "butuh_konfirmasi", d.optBoolean("komisi_dibayar") ? 0 : butuhKonfirmasi(u, d), "status", "ok")));
    }
}
