/*
 * Stores and reads branding values in the private "settings" SharedPreferences. Values are kept
 * either as plain strings, ints and booleans or as JSON text that getJson parses again on each
 * read. Readers fall back to defaults ("none", 0, false, an empty JSONObject or null) when nothing
 * is stored, so callers can run before any branding arrives. Every writer here uses apply, so
 * writes finish asynchronously. isOnboardLoaded and setWithdraw also write as a side effect of
 * their checks.
 */
package co.belvivik;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** Data branding dari dashboard/get_pop_branding.php, disimpan di pengaturan "settings". */
public class BrandUtls {

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Returns null for the "none" default and for any stored text not starting with "{", so arrays
     * or plain strings never reach the parser. A malformed object is logged and also gives null.
     */
    private static JSONObject getJson(Context context, String key) {
        String data = pref(context).getString(key, "none");
        if (data.equals("none") || !data.startsWith("{")) return null;
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            GueUtils.logTryError(context, e);
            return null;
        }
    }

    public static int getTipeTampilanUtama(Context context) {
        return pref(context).getInt("tipe_kerangka", 0);
    }

    /**
     * The layout type and the header flag go into one edit, so they are stored together.
     */
    public static void setTipeTampilanUtama(Context context, int tipe_kerangka, boolean hide_header) {
        pref(context).edit().putInt("tipe_kerangka", tipe_kerangka).putBoolean("hide_header", hide_header).apply();
    }

    public static boolean getHideHeader(Context context) {
        return pref(context).getBoolean("hide_header", false);
    }

    public static String getHeaderUrl(Context context) {
        return pref(context).getString("header_url", "none");
    }

    public static void setHeaderUrl(Context context, String url) {
        pref(context).edit().putString("header_url", url).apply();
    }

    public static String getAkunUrl(Context context) {
        return pref(context).getString("akun_url", "none");
    }

    public static void setAkunUrl(Context context, String url) {
        pref(context).edit().putString("akun_url", url).apply();
    }

    /** null jika belum ada atau status "none" */
    public static JSONObject getTeksnIcon(Context context) {
        JSONObject json = getJson(context, "teks_icon");
        if (json == null || json.optString("status").equals("none")) return null;
        return json;
    }

    /**
     * Returns null when the whole block is missing or disabled, when the key is absent, or when
     * its value is empty text. For example, {"judul":""} gives null for "judul".
     */
    public static String getTeksnIcon(Context context, String key) {
        JSONObject json = getTeksnIcon(context);
        if (json == null || !json.has(key) || json.optString(key).isEmpty()) return null;
        return json.optString(key);
    }

    public static void setTeksnIcon(Context context, JSONObject teks_icon) {
        pref(context).edit().putString("teks_icon", teks_icon.toString()).apply();
    }

    public static JSONObject getNavigasiBawah(Context context) {
        JSONObject json = getJson(context, "navigasi_bawah");
        // An empty object rather than null is returned when nothing usable is stored, so callers
        // can use opt methods without a null check.
        return json != null ? json : new JSONObject();
    }

    public static void setNavigasiBawah(Context context, String navigasi) {
        pref(context).edit().putString("navigasi_bawah", navigasi).apply();
    }

    public static void setListAkun(Context context, String list_akun) {
        pref(context).edit().putString("list_akun", list_akun).apply();
    }

    public static String getListAkun(Context context) {
        return pref(context).getString("list_akun", "none");
    }

    /** tipe "ulasan" atau "testimoni"; null jika branding ulasan tidak ada */
    public static JSONObject getUlasan(Context context, String tipe) {
        JSONObject json = getJson(context, "ulasan");
        // optJSONObject also yields null when the stored object has nothing, or no object, under
        // tipe.
        return json != null ? json.optJSONObject(tipe) : null;
    }

    public static void setUlasan(Context context, String ulasan) {
        pref(context).edit().putString("ulasan", ulasan).apply();
    }

    /** onboard hanya dimuat sekali: pemanggilan pertama menandainya sudah dimuat */
    public static boolean isOnboardLoaded(Context context) {
        // The first call returns false and sets the flag; every later call returns true. Calling
        // it just to peek therefore consumes the first-time result.
        boolean loaded = pref(context).getBoolean("onboard_loaded", false);
        if (!loaded) pref(context).edit().putBoolean("onboard_loaded", true).apply();
        return loaded;
    }

    public static void setPoin(Context context, JSONObject poin) {
        pref(context).edit().putString("poin", poin.toString()).apply();
    }

    /**
     * Package-private; GueUtils' point helpers read it.
     */
    static JSONObject getPoin(Context context) {
        return getJson(context, "poin");
    }

    /**
     * override_topup / override_transaksi: penarikan saldo hanya diizinkan bila branding override
     * mengizinkan (allow_wd). SettingAplikasiClass membaca wd_status_topup dan wd_status_transaksi.
     */
    public static void setWithdraw(Context context, JSONObject data, String tipe) {
        // A missing allow_wd counts as permitted.
        boolean izin = data.optBoolean("allow_wd", true);
        SharedPreferences.Editor editor = pref(context).edit();
        // Any tipe other than "override_topup" is stored under the transaction key.
        editor.putBoolean(tipe.equals("override_topup") ? "wd_status_topup" : "wd_status_transaksi", izin);
        // Only a denial touches the shared allow_wd flag. An allowing override leaves whatever
        // value is already stored.
        if (!izin) {
            editor.putBoolean("allow_wd", false);
        }
        editor.apply();
    }

    public static String getLoginHtml(Context context) {
        // Defaults to null rather than "none", unlike the other string getters here.
        return pref(context).getString("login_html", null);
    }

    public static void setLoginHtml(Context context, String html) {
        pref(context).edit().putString("login_html", html).apply();
    }
}
