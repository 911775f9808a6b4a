/* Part of the stand-in for the shop's PHP server (see ShopServer.java), NOT the real one. */
package shopstub;

import static shopstub.Accounts.app;
import static shopstub.Accounts.id;
import static shopstub.Accounts.lanjutan;
import static shopstub.ShopServer.json;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.status;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Paths of the stand-in server for sign-in and the account (auth/..., akun/info_akun.php, akun/get_alamat.php, akun/pin/...). */
public class AccountRoutes {
    private static final Store st = Store.get();

    public static void register(ShopServer s) {
        s.on("auth/register.php", AccountRoutes::daftar);
        s.on("auth/login.php", AccountRoutes::login);
        s.on("auth/get_kostum_login.php", AccountRoutes::kostumLogin);
        s.on("auth/firebase.php", AccountRoutes::firebase);
        s.on("auth/simpan_nomor.php", AccountRoutes::simpanNomor);
        s.on("akun/reset_password.php", AccountRoutes::resetPassword);
        s.on("akun/ganti_password.php", AccountRoutes::gantiPassword);
        s.on("akun/info_akun.php", AccountRoutes::infoAkun);
        s.on("akun/simpan_profil.php", AccountRoutes::simpanProfil);
        s.on("akun/delete_user.php", AccountRoutes::deleteUser);
        s.on("akun/get_alamat.php", AccountRoutes::alamat);
        s.on("akun/simpan_alamat.php", AccountRoutes::simpanAlamat);
        s.on("akun/pin/validate_pin.php", AccountRoutes::validatePin);
        s.on("akun/pin/set_pin.php", AccountRoutes::setPin);
        s.on("akun/pin/reset_pin.php", AccountRoutes::resetPin);
        s.on("akun/pin/konfirmasi_reset.php", AccountRoutes::konfirmasiResetPin);
    }

    // ---- sign-in ----

    private static JSONObject newUser(String email, String nama, String hp, String via) {
        JSONObject u = json("id_user", st.nextId("user", "id_user"), "email", email, "password", "", "token", Accounts.newToken(email),
                "nama_user", nama, "nomor_telepon", hp, "foto_profil", "", "tanggal_lahir", "", "jenis_kelamin", "",
                "kode_referral", "", "status_referral", "0", "upline", "", "id_android", "",
                "status_akun", app().optString("moderasi").equals("moderasi") ? "moderasi" : "aktif",
                "status_email", app().optString("verif_email").equals("1") ? "0" : "1",
                "hp_terverifikasi", false, "pin", "", "pin_try", 0, "saldo", 0, "poin", 0,
                "tanggal_daftar", Store.now(), "daftar_via", via);
        st.add("user", u);
        return u;
    }

    private static Object daftar(Req r) {
        String email = r.get("email", "").trim(), nama = r.get("nama", "").trim(), kode = r.get("kode_referral", "").trim();
        if (!email.contains("@") || r.get("password", "").length() < 5 || nama.isEmpty()) {
            return status("gagal");
        }
        if (Accounts.userByEmail(email) != null) {
            return status("duplikat");
        }
        JSONObject upline = kode.isEmpty() ? null : MoneyRoutes.upline(kode);
        if ((!kode.isEmpty() && upline == null) || (kode.isEmpty() && lanjutan().optBoolean("wajib_referral") && MoneyRoutes.programAktif())) {
            return status("invalid_ref");
        }
        // one commission per device and code: a device that joined under this code before registers without it
        boolean dobel = upline != null && !Accounts.where("user", "upline", id(upline), "id_android", r.get("id_android", "")).isEmpty();
        JSONObject u = newUser(email, nama, r.get("hp", ""), "email");
        Store.put(u, "password", Store.sha256(r.get("password")));
        if (upline != null && !dobel) {
            Store.put(u, "upline", id(upline));
            Store.put(u, "id_android", r.get("id_android", ""));
            MoneyRoutes.settleReferral(upline);
        }
        return Store.put(Accounts.session(u), "status_ref", dobel ? "duplikat" : upline != null ? "ok" : "none");
    }

    private static Object login(Req r) {
        JSONObject u = Accounts.userByEmail(r.get("email"));
        if (u == null || u.optString("password").isEmpty() || !u.optString("password").equals(Store.sha256(r.get("password", "")))) {
            return status("invalid_user");
        }
        if (u.optString("token").isEmpty()) {
            Store.put(u, "token", Accounts.newToken(u.optString("email")));
        }
        return Accounts.session(u);
    }

    private static Object kostumLogin(Req r) {
        JSONObject k = st.obj("kostum_login");
        if (k.optString("login_page").isEmpty()) {
            return status("no_data");
        }
        Base64.Encoder b64 = Base64.getEncoder();
        return json("status", "ok", "versi", k.optInt("versi"),
                "login_page", b64.encodeToString(k.optString("login_page").getBytes(StandardCharsets.UTF_8)),
                "register_page", b64.encodeToString(k.optString("register_page").getBytes(StandardCharsets.UTF_8)));
    }

    /** Google sign-in: auth is the Google id token (a JWT); its payload's email is trusted. */
    private static Object firebase(Req r) {
        String plan = st.setting().optString("status_premium");
        if (!app().optBoolean("login_google") || !(plan.equals("pro") || plan.equals("bisnis"))) {
            return status("client_id");
        }
        JSONObject claims;
        try {
            claims = new JSONObject(new String(Base64.getUrlDecoder().decode(r.get("auth", "").split("\\.")[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return status("gagal");
        }
        String email = claims.optString("email");
        if (!email.contains("@")) {
            return status("gagal");
        }
        JSONObject u = Accounts.userByEmail(email);
        if (u == null) {
            u = newUser(email, claims.optString("name", email.substring(0, email.indexOf('@'))), "", "google");
        } else if (!u.optString("daftar_via").equals("google")) {
            return status("manual");
        }
        return Accounts.session(u);
    }

    /** The phone number verified by SMS (VerifyNomorActivity). */
    private static Object simpanNomor(Req r) {
        JSONObject u = r.requireUser();
        String nomor = r.get("nomor_hp", "").trim();
        if (!nomor.matches("\\+?[0-9]{8,16}")) {
            return status("gagal");
        }
        Store.put(u, "nomor_telepon", nomor);
        Store.put(u, "hp_terverifikasi", true);
        return ok();
    }

    // ---- password and profile ----

    /** Records a reset request (the e-mailed link's token) for a known e-mail. */
    private static Object resetPassword(Req r) {
        JSONObject u = Accounts.userByEmail(r.get("email"));
        if (u == null) {
            return status("gagal");
        }
        st.add("reset_password", json("id_user", id(u), "token", Accounts.newToken(u.optString("email")), "tanggal", Store.now()));
        return ok();
    }

    private static Object gantiPassword(Req r) {
        JSONObject u = r.requireUser();
        if (!u.optString("token").equals(r.get("token_verify")) || r.get("password_baru", "").length() < 6) {
            return status("gagal");
        }
        if (!u.optString("password").equals(Store.sha256(r.get("password_lama", "")))) {
            return status("password_salah");
        }
        Store.put(u, "password", Store.sha256(r.get("password_baru")));
        return ok();
    }

    private static Object infoAkun(Req r) {
        JSONObject u = r.requireUser();
        return json("status", "ok", "data", json("nama_user", u.optString("nama_user"), "nomor_telepon", u.optString("nomor_telepon"),
                "email_user", u.optString("email"), "tanggal_lahir", u.optString("tanggal_lahir").isEmpty() ? "null" : u.optString("tanggal_lahir"),
                "jenis_kelamin", u.optString("jenis_kelamin"), "foto_profil", u.optString("foto_profil")));
    }

    private static Object simpanProfil(Req r) {
        JSONObject u = r.requireUser();
        String nama = r.get("nama_user", "").trim(), lahir = r.get("tanggal_lahir", ""), hp = r.get("nomor_telepon", "").trim();
        String foto = r.get("url_path");
        boolean fotoOk = foto == null || (foto.startsWith(Store.STORAGE_URL) && st.upload(foto.substring(Store.STORAGE_URL.length())) != null);
        if (nama.isEmpty() || hp.isEmpty() || !fotoOk || !isDate(lahir)
                || !(r.get("jenis_kelamin", "").equals("Laki-laki") || r.get("jenis_kelamin", "").equals("Perempuan"))) {
            return status("gagal");
        }
        if (!hp.equals(u.optString("nomor_telepon"))) {
            Store.put(u, "hp_terverifikasi", false);
        }
        Store.put(u, "nama_user", nama);
        Store.put(u, "tanggal_lahir", lahir);
        Store.put(u, "jenis_kelamin", r.get("jenis_kelamin"));
        Store.put(u, "nomor_telepon", hp);
        if (foto != null) {
            Store.put(u, "foto_profil", foto);
        }
        return ok();
    }

    private static boolean isDate(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            return s.length() == 10 && f.parse(s) != null;
        } catch (ParseException e) {
            return false;
        }
    }

    /** initialize: warns ("saldo") while the balance is not zero; confirm: the token of the website's confirm-deletion page. */
    private static Object deleteUser(Req r) {
        JSONObject u = r.requireUser();
        int saldo = Accounts.saldo(id(u));
        if (r.get("tipe", "").equals("initialize")) {
            return saldo != 0 ? json("status", "saldo", "jumlah_saldo", String.valueOf(saldo)) : ok();
        }
        if (!r.get("tipe", "").equals("confirm")) {
            return status("gagal");
        }
        Store.put(u, "token_hapus", Accounts.newToken("hapus" + id(u)));
        return json("status", "ok", "token_base", u.optString("token_hapus"));
    }

    // ---- addresses ----

    private static JSONObject ownAddress(JSONObject u, String idAlamat) {
        JSONObject a = st.find("alamat", "id_alamat", idAlamat == null ? "" : idAlamat);
        return a != null && a.optString("id_user").equals(id(u)) ? a : null;
    }

    /** No aksi: the list; aksi=simpan: make id_alamat the main address; aksi=hapus: delete it unless an unfinished order was sent to it (its alamat). */
    private static Object alamat(Req r) {
        JSONObject u = r.requireUser();
        List<JSONObject> mine = st.where("alamat", "id_user", id(u));
        String aksi = r.get("aksi", "");
        if (aksi.isEmpty()) {
            JSONArray data = new JSONArray();
            for (JSONObject a : mine) {
                JSONObject p = st.place(a.optString("id_kecamatan"));
                data.put(json("id_alamat", a.optInt("id_alamat"), "kecamatan", p == null ? "" : p.optString("kecamatan"),
                        "kota", p == null ? "" : p.optString("kota"), "provinsi", p == null ? "" : p.optString("provinsi"),
                        "alamat_lengkap", a.optString("alamat_lengkap"), "nama_penerima", a.optString("nama_penerima"),
                        "nomor_telepon", a.optString("nomor_telepon"), "default_ekspedisi", a.optInt("default_ekspedisi")));
            }
            return Accounts.list("data", data);
        }
        JSONObject chosen = ownAddress(u, r.get("id_alamat"));
        if (chosen == null) {
            return status("gagal");
        }
        if (aksi.equals("simpan")) {
            for (JSONObject a : mine) {
                Store.put(a, "default_ekspedisi", a == chosen ? 1 : 0);
            }
            return ok();
        }
        if (!aksi.equals("hapus")) {
            return status("gagal");
        }
        for (JSONObject t : st.where("transaksi", "id_user", id(u))) {
            String kirim = t.optString("status_pengiriman"), dipakai = t.optJSONObject("alamat") == null ? "" : t.optJSONObject("alamat").optString("id_alamat");
            if (dipakai.equals(chosen.optString("id_alamat")) && !t.optString("status_bayar").equalsIgnoreCase("di batalkan") && !kirim.equals("selesai") && !kirim.equals("diterima")) {
                return status("duplikat");
            }
        }
        st.remove("alamat", chosen);
        List<JSONObject> rest = st.where("alamat", "id_user", id(u));
        if (chosen.optInt("default_ekspedisi") == 1 && !rest.isEmpty()) {
            Store.put(rest.get(0), "default_ekspedisi", 1);
        }
        return ok();
    }

    /** TambahAlamat: a new address; it becomes the main one when it is the first or is added from checkout. */
    private static Object simpanAlamat(Req r) {
        JSONObject u = r.requireUser();
        JSONObject place = st.place(r.get("id_kecamatan", ""));
        String nama = r.get("nama_penerima", "").trim(), hp = r.get("nomor_telepon", "").trim(), isi = r.get("alamat_lengkap", "").trim();
        if (place == null || !place.optString("id_kota").equals(r.get("id_kota")) || nama.isEmpty() || hp.isEmpty() || isi.isEmpty()) {
            return status("gagal");
        }
        List<JSONObject> mine = st.where("alamat", "id_user", id(u));
        boolean utama = mine.isEmpty() || !r.get("dari", "alamatsaya").equals("alamatsaya");
        for (JSONObject a : mine) {
            Store.put(a, "default_ekspedisi", utama ? 0 : a.optInt("default_ekspedisi"));
        }
        JSONObject a = json("id_alamat", st.nextId("alamat", "id_alamat"), "id_user", id(u), "nama_penerima", nama, "nomor_telepon", hp,
                "alamat_lengkap", isi, "id_kecamatan", place.optString("id_kecamatan"), "kode_pos", "", "default_ekspedisi", utama ? 1 : 0);
        st.add("alamat", a);
        return json("status", "ok", "id_alamat", a.optString("id_alamat"));
    }

    // ---- PIN ----

    /**
     * Checks the PIN: "gagal" when none is set, "max_try" once MAX_PIN_TRY wrong tries are reached (until reset),
     * else "pin_salah" with max/try. A right PIN with token_trans leaves a one-time pass for that token
     * (withdraw_saldo and checkout consume it); with delete_pin=true it removes the PIN.
     */
    private static Object validatePin(Req r) {
        JSONObject u = r.requireUser();
        if (u.optString("pin").isEmpty()) {
            return status("gagal");
        }
        if (u.optInt("pin_try") >= Accounts.MAX_PIN_TRY) {
            return status("max_try");
        }
        if (!u.optString("pin").equals(Accounts.hashPin(u, r.get("pin", "")))) {
            Store.put(u, "pin_try", u.optInt("pin_try") + 1);
            return u.optInt("pin_try") >= Accounts.MAX_PIN_TRY ? status("max_try")
                    : json("status", "pin_salah", "max", Accounts.MAX_PIN_TRY, "try", u.optInt("pin_try"));
        }
        Store.put(u, "pin_try", 0);
        if (r.has("token_trans")) {
            Store.put(u, "pin_lulus", r.get("token_trans"));
        }
        if ("true".equals(r.get("delete_pin"))) {
            Store.put(u, "pin", "");
        }
        return ok();
    }

    /** Whether validate_pin left a pass for this token (consumed here); always true for a user without a PIN. */
    public static boolean pinPassed(JSONObject u, String token) {
        if (u.optString("pin").isEmpty()) {
            return true;
        }
        boolean passed = token.equals(u.optString("pin_lulus", null));
        u.remove("pin_lulus");
        return passed;
    }

    /** type "new" sets a first PIN; otherwise type is the current PIN, which the new one replaces. */
    private static Object setPin(Req r) {
        JSONObject u = r.requireUser();
        String pin = r.get("pin", ""), type = r.get("type", "");
        if (!pin.matches("[0-9]{6}")) {
            return status("gagal");
        }
        boolean allowed = type.equals("new") ? u.optString("pin").isEmpty()
                : !u.optString("pin").isEmpty() && u.optInt("pin_try") < Accounts.MAX_PIN_TRY && u.optString("pin").equals(Accounts.hashPin(u, type));
        if (!allowed) {
            return status("pin_salah");
        }
        Store.put(u, "pin", Accounts.hashPin(u, pin));
        Store.put(u, "pin_try", 0);
        return ok();
    }

    /** Records the token of the PIN-reset link e-mailed to the user. */
    private static Object resetPin(Req r) {
        JSONObject u = r.requireUser();
        Store.put(u, "pin_reset", Accounts.newToken("pin" + id(u)));
        return ok();
    }

    /** The e-mailed PIN-reset link: a valid token removes the PIN and its wrong tries. */
    private static Object konfirmasiResetPin(Req r) {
        JSONObject u = st.find("user", "pin_reset", r.get("token", ""));
        if (u == null || r.get("token", "").isEmpty()) {
            return status("gagal");
        }
        u.remove("pin_reset");
        Store.put(u, "pin", "");
        Store.put(u, "pin_try", 0);
        return ok();
    }
}
