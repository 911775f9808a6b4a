/* Part of the stand-in for the shop's PHP server (see ShopServer.java), NOT the real one. */
package shopstub;

import static shopstub.ShopServer.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account records shared by the account, money and message paths: the balance ledger ("mutasi_saldo",
 * one row per mutation, the balance is the sum), the points ledger ("riwayat_poin"), PINs, tokens and
 * the shop settings these paths read. user.saldo and user.poin, which other paths read, are kept equal
 * to the ledgers' sums: change money and points only through mutasi() and poin().
 */
public class Accounts {
    static final Store st = Store.get();
    static final int MAX_PIN_TRY = 3;

    static String id(JSONObject user) {
        return user.optString("id_user");
    }

    /** setting.setting_aplikasi (empty when absent). */
    static JSONObject app() {
        JSONObject a = st.setting().optJSONObject("setting_aplikasi");
        return a == null ? new JSONObject() : a;
    }

    /** setting.setting_aplikasi.pengaturan_lanjutan (empty when absent). */
    static JSONObject lanjutan() {
        JSONObject l = app().optJSONObject("pengaturan_lanjutan");
        return l == null ? new JSONObject() : l;
    }

    static String newToken(String seed) {
        return Store.sha256(seed + ":" + System.nanoTime()).substring(0, 16);
    }

    static String hashPin(JSONObject user, String pin) {
        return Store.sha256(id(user) + ":" + pin);
    }

    static JSONObject userByEmail(String email) {
        for (JSONObject u : st.where("user", "id_user", null)) {
            if (u.optString("email").equalsIgnoreCase(email == null ? "" : email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** "1" when the shop asks for a verified phone number (verif_hp/verif_wa, a "bisnis" plan) and the user has none, "2" when verified, else "0". */
    static String noValid(JSONObject user) {
        if (user.optBoolean("hp_terverifikasi")) {
            return "2";
        }
        boolean asks = app().optBoolean("verif_hp") || app().optBoolean("verif_wa");
        return asks && st.setting().optString("status_premium").equals("bisnis") ? "1" : "0";
    }

    /** The session fields that login, register and Google sign-in answer. */
    static JSONObject session(JSONObject user) {
        return json("status", "ok", "id_user", id(user), "token", user.optString("token"), "email", user.optString("email"),
                "pin_status", !user.optString("pin").isEmpty(), "no_valid", noValid(user));
    }

    // ---- balance ledger ----

    public static int saldo(String idUser) {
        int sum = 0;
        for (JSONObject m : st.where("mutasi_saldo", "id_user", idUser)) {
            sum += m.optInt("jumlah");
        }
        return sum;
    }

    /** Adds a balance mutation (a negative jumlah takes money off) of type manual/poin/referral/topup/transaksi/withdraw. */
    public static JSONObject mutasi(JSONObject user, int jumlah, String tipeMutasi, String informasi, String catatan) {
        JSONObject row = json("id_mutasi", st.nextId("mutasi_saldo", "id_mutasi"), "id_user", id(user), "jumlah", jumlah,
                "tipe_mutasi", tipeMutasi, "informasi_catatan", informasi, "catatan_saldo", catatan == null ? "null" : catatan,
                "url_gambar", "", "tanggal", Store.now());
        st.add("mutasi_saldo", row);
        Store.put(user, "saldo", saldo(id(user)));
        return row;
    }

    // ---- points ledger ----

    public static int poin(String idUser) {
        int sum = 0;
        for (JSONObject p : st.where("riwayat_poin", "id_user", idUser)) {
            sum += p.optInt("jumlah");
        }
        return sum;
    }

    /** Adds a points mutation; tipe_aksi 1 transaction, 2 registration, 3 referral commission, 4 admin, 5 voucher redeem, 6 conversion. */
    public static void poin(JSONObject user, int jumlah, String tipeAksi, String informasi) {
        st.add("riwayat_poin", json("id_poin", st.nextId("riwayat_poin", "id_poin"), "id_user", id(user), "jumlah", jumlah,
                "tipe_aksi", tipeAksi, "informasi_tambahan", informasi, "tanggal_poin", Store.now()));
        Store.put(user, "poin", poin(id(user)));
    }

    // ---- lists ----

    /** The records of a collection that belong to the user, newest (last added) first. */
    static List<JSONObject> newest(String key, String idUser) {
        List<JSONObject> rows = st.where(key, "id_user", idUser);
        Collections.reverse(rows);
        return rows;
    }

    /** size rows from offset, each turned into its answer shape. */
    static JSONArray page(List<JSONObject> rows, int offset, int size, Function<JSONObject, JSONObject> shape) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, offset); i < rows.size() && i < offset + size; i++) {
            out.put(shape.apply(rows.get(i)));
        }
        return out;
    }

    /** {status:"ok", key:rows} or {status:"none"} when there are none. */
    static JSONObject list(String key, JSONArray rows) {
        return rows.length() > 0 ? json("status", "ok", key, rows) : ShopServer.status("none");
    }

    static List<JSONObject> where(String key, String field, String value, String field2, String value2) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : st.where(key, field, value)) {
            if (o.optString(field2).equals(value2)) {
                out.add(o);
            }
        }
        return out;
    }
}
