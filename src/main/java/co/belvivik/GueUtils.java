/*
 * Static helper hub shared across the app. Most members read or write the private "settings"
 * SharedPreferences, covering the user session, app settings, caches and branding-driven screen
 * overrides. The first call to pref also records R.string.endpoint, which the image-upload URL
 * builders read later. Other groups turn server price and quantity text into numbers and Rupiah
 * strings, and parse JSON settings stored as text. The navigation group picks the activity or
 * dialog to open for menu codes, notifications and overrides. One ProgressDialog is held
 * statically, so show and remove can be called from different screens.
 */
package co.belvivik;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import co.belvivik.AKUN.AlamatSaya;
import co.belvivik.AKUN.CHAT.SemuaChatActivity;
import co.belvivik.AKUN.FavoriteActivity;
import co.belvivik.AKUN.InformasiUser;
import co.belvivik.AKUN.LaporkanAplikasi;
import co.belvivik.AKUN.ListHalamanActivity;
import co.belvivik.AKUN.VOUCHER.PromoActivity;
import co.belvivik.AUTH.KostumLoginActivity;
import co.belvivik.AUTH.LoginActivity;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListTampilan;
import co.belvivik.FRAGMENT_UTAMA.DialogWidgetDigital;
import co.belvivik.FRAGMENT_UTAMA.SALDO.SaldoHistoryActivity;
import co.belvivik.KONFIRMASI.BULK.DialogListBulkTransaksi;
import co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksi;
import co.belvivik.KONFIRMASI.KeranjangBelanja;
import co.belvivik.KONFIRMASI.KonfirmasiTransaksi;
import co.belvivik.KONFIRMASI.KonfirmasiTranskasiSingle;
import co.belvivik.KONFIRMASI.KostumTransaksiDibuat;
import co.belvivik.KONFIRMASI.Transaksi_Dibuat;
import co.belvivik.NOTIFIKASI.NotifikasiActivity;
import co.belvivik.PRODUK.Detail_Barang;
import co.belvivik.PRODUK.KostumDetailProduk;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import co.belvivik.RIWAYAT_TRANSAKSI.KOSTUM_TRANSAKSI.KostumDetailTransaksi;
import co.belvivik.Referral.ReferralActivity;
import co.belvivik.ULASAN.TestimoniActivity;

import com.google.firebase.FirebaseOptions;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GueUtils {
    private static final String TAG = "GueUtils";
    /**
     * Only one progress dialog is tracked at a time; showing a new one removes the previous one
     * first.
     */
    private static ProgressDialog mProgressDialog;
    /** R.string.endpoint, dicatat dari Context pertama yang dipakai GueUtils (untuk URL upload gambar) */
    private static String endpoint;

    private static SharedPreferences pref(Context context) {
        // endpoint is filled once, from whichever Context reaches pref first. The image-upload
        // URLs depend on some earlier pref call having happened.
        if (endpoint == null) endpoint = context.getString(R.string.endpoint);
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /* ===================== sesi pengguna ===================== */

    public static String id_user(Context context) {
        // Session values sit under these literal keys. logout removes the same literals, so
        // renaming a key here needs the same change there.
        return pref(context).getString("<Xy3ggAI7g8uiHrK", "none");
    }

    public static String token(Context context) {
        return pref(context).getString("95FL>jRSp4u", "none");
    }

    public static String getEmail(Context context) {
        return pref(context).getString("h8xofn32foci48", "none");
    }

    public static String nama(Context context) {
        return pref(context).getString("c8742hrc4ifbcy4i3", "none");
    }

    public static String foto(Context context) {
        return pref(context).getString("uylfb67t8gvuig76b7", "none");
    }

    public static String getNomorHp(Context context) {
        return pref(context).getString("hp", "none");
    }

    public static void logout(Activity activity) {
        // Removes session, balance, membership, PIN and counter keys but keeps app settings,
        // branding and caches. commit writes synchronously, so the restarted Dashboard_New reads
        // the cleared state.
        pref(activity).edit()
                .remove("<Xy3ggAI7g8uiHrK").remove("95FL>jRSp4u").remove("h8xofn32foci48")
                .remove("c8742hrc4ifbcy4i3").remove("uylfb67t8gvuig76b7").remove("hp")
                .remove("status_akun").remove("kode_ref").remove("id_crypt").remove("id_ship")
                .remove("nama_ship").remove("icon_ship").remove("is_reseller").remove("trans_counter")
                .remove("total_saldo").remove("jumlah_poin").remove("pin_status").remove("fingerprint_lock")
                .remove("isPinLoginHasPassed").remove("topup_hold").remove("notif_counter")
                .commit();
        Intent intent = new Intent(activity, Dashboard_New.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot
        // return to a logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("new", "new");
        activity.startActivity(intent);
        activity.finish();
    }

    public static void redirectToLogin(Activity activity) {
        redirectToLogin(activity, false);
    }

    public static void redirectToLogin(Activity activity, boolean finish) {
        // The override_login flag, read at call time, decides which login screen opens; without
        // it, the built-in LoginActivity opens.
        redirectToLogin(activity, pref(activity).getBoolean("override_login", false), finish);
    }

    public static void redirectToLogin(Activity activity, boolean kostumLogin, boolean finish) {
        activity.startActivity(new Intent(activity, kostumLogin ? KostumLoginActivity.class : LoginActivity.class));
        if (finish) activity.finish();
    }

    /** true bila pengguna sudah login dan akunnya aktif */
    public static boolean onStatusAkunCheck(Activity activity) {
        // A missing id or token counts as logged out: a toast is shown and the login screen opens,
        // while the calling activity stays open.
        if (id_user(activity).equals("none") || token(activity).equals("none")) {
            Toasty.info(activity, "Silahkan login terlebih dulu", Toast.LENGTH_LONG).show();
            redirectToLogin(activity);
            return false;
        }
        // status_akun defaults to true, so an account with no stored status is treated as active.
        if (!pref(activity).getBoolean("status_akun", true)) {
            Toasty.warning(activity, "Akun anda saat ini belum aktif, silahkan kontak admin untuk info lebih lanjut", Toast.LENGTH_LONG, true).show();
            return false;
        }
        return true;
    }

    public static String getUniqueIdentifier() {
        // On newer Android versions Build.SERIAL commonly reports Build.UNKNOWN, so an empty
        // string is an ordinary result here.
        String serial = Build.SERIAL;
        return serial == null || serial.equals(Build.UNKNOWN) ? "" : serial;
    }

    public static boolean isRootedDevice(Context context) {
        // Only checks whether any of these files exists; nothing is executed.
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /** Firebase dapat dipakai bila konfigurasi aplikasinya (google_app_id dsb.) ada di resource */
    public static boolean checkFirebaseValid(Activity activity) {
        try {
            // FirebaseOptions.fromResource returns null when the google_app_id resource is
            // missing. Any exception is also treated as Firebase being unavailable.
            return FirebaseOptions.fromResource(activity) != null;
        } catch (Exception e) {
            logTryError(activity, e);
            return false;
        }
    }

    /** verifikasi nomor HP memakai SMS Firebase */
    public static boolean checkVerifyStillCan(Activity activity) {
        // Availability depends solely on the Firebase configuration being present.
        return checkFirebaseValid(activity);
    }

    public static boolean getIsLoginHasPassed(Context context) {
        // logout removes this flag and the PIN and fingerprint flags, so the next user starts with
        // all three false.
        return pref(context).getBoolean("isPinLoginHasPassed", false);
    }

    public static void setLoginHasPassed(Context context) {
        pref(context).edit().putBoolean("isPinLoginHasPassed", true).apply();
    }

    public static boolean getFingerprintLock(Context context) {
        return pref(context).getBoolean("fingerprint_lock", false);
    }

    public static void setFingerprintLock(Context context, boolean lock) {
        pref(context).edit().putBoolean("fingerprint_lock", lock).apply();
    }

    public static boolean getPinStatus(Context context) {
        return pref(context).getBoolean("pin_status", false);
    }

    public static void setPinStatus(Context context, boolean status) {
        pref(context).edit().putBoolean("pin_status", status).apply();
    }

    /* ===================== pengaturan aplikasi (SettingAplikasiClass, SaveAkunSetting) ===================== */

    public static boolean getStatusSaldo(Context context) {
        return pref(context).getBoolean("saldo", false);
    }

    public static String getNamaSaldo(Context context) {
        // Empty text and the literal text "null" both fall back to "Saldo".
        String nama = pref(context).getString("nama_saldo", "");
        return nama.isEmpty() || nama.equals("null") ? "Saldo" : nama;
    }

    public static String getTotalSaldo(Context context) {
        // Kept as text; getAngkaHarga formats it for display.
        return pref(context).getString("total_saldo", "0");
    }

    public static Integer getTotalPoin(Context context) {
        // Typed Integer but read through getInt, so it never returns null.
        return pref(context).getInt("jumlah_poin", 0);
    }

    public static boolean getLibur(Context context) {
        return pref(context).getBoolean("libur", false);
    }

    public static boolean getWajibLogin(Context context) {
        return pref(context).getBoolean("login", false);
    }

    public static boolean getModerasiLihat(Context context) {
        return pref(context).getBoolean("moderasi_lihat", false);
    }

    public static boolean getEmailVerifikasi(Context context) {
        return pref(context).getBoolean("verif_email_member", false);
    }

    public static boolean getShowEmpty(Context context) {
        return pref(context).getBoolean("show_empty_product", false);
    }

    public static String getPengaturanLanjutan(Context context) {
        return pref(context).getString("pengaturan_lanjutan", "none");
    }

    public static JSONObject getPengaturanLanjutanSetting(Context context) {
        String setting = getPengaturanLanjutan(context);
        // Text not starting with "{", including the "none" default, gives null without any parse
        // attempt.
        if (!setting.startsWith("{")) return null;
        try {
            return new JSONObject(setting);
        } catch (JSONException e) {
            logTryError(context, e);
            return null;
        }
    }

    public static boolean getPengaturanLanjutanBool(Context context, String key) {
        JSONObject setting = getPengaturanLanjutanSetting(context);
        // A missing or unreadable setting reads as false, the same as an explicit false.
        return setting != null && setting.optBoolean(key, false);
    }

    public static boolean getLoginGoogle(Context context) {
        return pref(context).getBoolean("login_google", false);
    }

    public static boolean getVerifHp(Context context) {
        return pref(context).getBoolean("verif_hp", false);
    }

    public static int getDropship(Context context) {
        return pref(context).getInt("dropship", 0);
    }

    public static boolean getShowProduk(Context context) {
        // Stored as an int flag; only 1 counts as on.
        return pref(context).getInt("show_produk", 0) == 1;
    }

    public static boolean getShowLokasi(Context context) {
        return pref(context).getInt("show_lokasi", 0) == 1;
    }

    public static String getTipePremium(Context context) {
        return pref(context).getString("tipe_premium", "free");
    }

    /** SettingAplikasiClass menyimpan status_premium != free di "pencarian_data" */
    public static boolean getStatusPremium(Context context) {
        return pref(context).getBoolean("pencarian_data", false);
    }

    /**
     * The caller chooses the value returned when nothing is stored.
     */
    public static int getStatusVerified(Context context, int bawaan) {
        return pref(context).getInt("verified", bawaan);
    }

    public static String getVersiTampilan(Context context) {
        return pref(context).getString("versi_tampilan", "none");
    }

    public static boolean getKostumStrukStatus(Context context) {
        return pref(context).getBoolean("override_struk", false);
    }

    public static String getIdMembership(Context context) {
        return pref(context).getString("id_ship", "none");
    }

    public static boolean getIsReseller(Context context) {
        return pref(context).getBoolean("is_reseller", false);
    }

    /** true selama ada topup yang menunggu konfirmasi (DialogTopup / DialogKonfirmasiTopup) */
    public static boolean getStatusTopup(Context context) {
        return pref(context).getBoolean("topup_hold", false);
    }

    public static void setMaintenanceMode(Context context, boolean maintenance) {
        pref(context).edit().putBoolean("maintenance", maintenance).apply();
    }

    /** program poin dari branding "poin" (BrandUtls.setPoin) */
    public static String getNamaPoin(Context context) {
        JSONObject poin = BrandUtls.getPoin(context);
        String nama = poin != null ? poin.optString("nama_poin") : "";
        // The name defaults to "Poin" when the branding block is missing, or its name is empty or
        // the text "null".
        return nama.isEmpty() || nama.equals("null") ? "Poin" : nama;
    }

    public static boolean getStatusPoin(Context context) {
        JSONObject poin = BrandUtls.getPoin(context);
        // Only the exact status_client value "aktif" enables points.
        return poin != null && poin.optString("status_client").equals("aktif");
    }

    /** {jumlah_saldo, jumlah_poin}: jumlah poin yang setara dengan jumlah saldo, null jika tidak bisa dikonversi */
    public static JSONObject getConvertSaldo(Context context) {
        JSONObject poin = BrandUtls.getPoin(context);
        // Both amounts must be positive, so callers can divide by either one. For example,
        // {jumlah_saldo:1000, jumlah_poin:10} passes, giving 100 of balance per point.
        if (poin == null || poin.optInt("jumlah_saldo") <= 0 || poin.optInt("jumlah_poin") <= 0) return null;
        return poin;
    }

    public static boolean getGpsStatus(Context context) {
        // GPS counts as on until it is set.
        return pref(context).getBoolean("gps_status", true);
    }

    public static void setGpsStatus(Context context, boolean status) {
        pref(context).edit().putBoolean("gps_status", status).apply();
    }

    public static void setLatitude(Context context, double latitude) {
        // Coordinates are stored as decimal text; for example, -6.2 becomes "-6.2".
        pref(context).edit().putString("latitude", String.valueOf(latitude)).apply();
    }

    public static void setLongitude(Context context, double longitude) {
        pref(context).edit().putString("longitude", String.valueOf(longitude)).apply();
    }

    public static String getNamaDelivery(Context context) {
        return pref(context).getString("nama_delivery", "none");
    }

    public static void setNamaDelivery(Context context, String nama) {
        pref(context).edit().putString("nama_delivery", nama).apply();
    }

    /** {fav, ker, bel}: tombol aksi cepat pada kartu produk (pengaturan_lanjutan.aksi_cepat), null jika tidak ada */
    public static JSONObject getSettingAksi(Activity activity) {
        JSONObject setting = getPengaturanLanjutanSetting(activity);
        JSONObject aksi = setting != null ? setting.optJSONObject("aksi_cepat") : null;
        // An object whose fav, ker and bel are all false or absent is treated as no setting, so a
        // non-null result has at least one button enabled.
        if (aksi == null || !(aksi.optBoolean("fav") || aksi.optBoolean("ker") || aksi.optBoolean("bel"))) return null;
        return aksi;
    }

    /* ===================== cache ===================== */

    public static String getTampilanCache(Context context) {
        return pref(context).getString("tampilan_cache", "none");
    }

    public static void setTampilanCache(Context context, String data) {
        pref(context).edit().putString("tampilan_cache", data).apply();
    }

    public static String getJelajahCache(Context context) {
        return pref(context).getString("jelajah_cache", "none");
    }

    public static void setJelajahCache(Context context, String data) {
        pref(context).edit().putString("jelajah_cache", data).apply();
    }

    public static String getPopUpCache(Context context) {
        return pref(context).getString("popup_cache", "none");
    }

    public static void setPopUpCache(Context context, String data) {
        pref(context).edit().putString("popup_cache", data).apply();
    }

    public static String getVersiPopup(Context context) {
        return pref(context).getString("versi_popup", "none");
    }

    public static void setVersiPopup(Context context, String versi) {
        pref(context).edit().putString("versi_popup", versi).apply();
    }

    public static String getKostumFragment(Context context, String id_page) {
        // Each custom page has its own keys suffixed with id_page; for example, id_page "7" uses
        // kostum_page_7 and kostum_page_update_7.
        return pref(context).getString("kostum_page_" + id_page, "none");
    }

    /** waktu simpan halaman, format yyyy/MM/dd HH:mm:ss */
    public static String getLastUpdateKostumFragment(Context context, String id_page) {
        return pref(context).getString("kostum_page_update_" + id_page, "none");
    }

    public static void setKostumFragment(Context context, String data, String id_page) {
        // Data and timestamp go into one edit, so the timestamp matches the stored data. Locale.US
        // keeps the digits ASCII whatever the device locale.
        pref(context).edit().putString("kostum_page_" + id_page, data)
                .putString("kostum_page_update_" + id_page, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()))
                .apply();
    }

    public static JSONArray getListPasca(Context context) {
        String list = pref(context).getString("list_pasca", "none");
        // A missing list, or text not starting with "[", gives null; checkIfPascaCart treats that
        // as no postpaid items.
        if (!list.startsWith("[")) return null;
        try {
            return new JSONArray(list);
        } catch (JSONException e) {
            logTryError(context, e);
            return null;
        }
    }

    public static void setListPasca(Context context, String list) {
        pref(context).edit().putString("list_pasca", list).apply();
    }

    /** produk pascabayar (tagihan) */
    public static boolean checkIfPascaCart(Activity activity, String id_barang) {
        JSONArray list = getListPasca(activity);
        if (list == null) return false;
        for (int i = 0; i < list.length(); i++) {
            // Entries compare as strings, so a numeric entry 12 matches id_barang "12" through
            // optString.
            if (list.optString(i).equals(id_barang)) return true;
        }
        return false;
    }

    public static void setNotifCounter(Context context, String json) {
        pref(context).edit().putString("notif_counter", json).apply();
    }

    /** hapus versi dan cache tampilan supaya semuanya dimuat ulang dari server */
    public static void clearVersiCache(Activity activity) {
        // Only the two version keys and three caches go; kostum_page_ entries and the SQLite HTML
        // cache are untouched.
        pref(activity).edit().remove("versi_tampilan").remove("versi_popup").remove("tampilan_cache")
                .remove("jelajah_cache").remove("popup_cache").apply();
    }

    /* ===================== angka dan harga ===================== */

    private static long toAngka(String nilai) {
        // Turns server amount text into a whole number; null, empty or unreadable text gives 0.
        if (nilai == null) return 0;
        nilai = nilai.trim();
        try {
            // Text with one or two decimals is rounded by Math.round: "1500.50" gives 1501,
            // "-12.4" gives -12, and "10.00" gives 10.
            if (nilai.matches("-?\\d+\\.\\d{1,2}")) return Math.round(Double.parseDouble(nilai));
            // Any other text loses every non-digit, so "Rp10.000" and "10,000" both become 10000,
            // and "1.500" (three decimals) becomes 1500. A leading "-" restores the sign.
            String digit = nilai.replaceAll("[^0-9]", "");
            if (digit.isEmpty()) return 0;
            // More than 19 digits makes parseLong throw; the catch then returns 0.
            long angka = Long.parseLong(digit);
            return nilai.startsWith("-") ? -angka : angka;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String rupiah(long angka) {
        // German grouping puts "." between thousands, so 1250000 becomes "Rp1.250.000". The sign
        // goes before "Rp", so -5000 gives "-Rp5.000".
        String teks = "Rp" + NumberFormat.getNumberInstance(Locale.GERMAN).format(Math.abs(angka));
        return angka < 0 ? "-" + teks : teks;
    }

    /** "Rp10.000" */
    public static String getAngkaHarga(String harga) {
        return rupiah(toAngka(harga));
    }

    public static String getAngkaHarga(int harga) {
        return rupiah(harga);
    }

    /** "-Rp10.000" (potongan) */
    public static String getAngkaHargaMinus(String harga) {
        // Always shown as negative: "5000" and "-5000" both give "-Rp5.000".
        return "-" + rupiah(Math.abs(toAngka(harga)));
    }

    /** jumlah bulat tanpa pemisah, "0" bila tidak terbaca */
    public static String getJumlah(String jumlah) {
        // For example, "1.234" gives "1234" and "abc" gives "0".
        return String.valueOf(toAngka(jumlah));
    }

    public static String getDigitalWidget(String nama, int maksimal) {
        // Names of up to maksimal characters pass unchanged. For example, "Paket Data Harian" with
        // 6 cuts to "Paket ", is trimmed, and becomes "Paket...".
        if (nama == null || nama.length() <= maksimal) return nama;
        return nama.substring(0, maksimal).trim() + "...";
    }

    /** persen diskon dari harga asli */
    public static double getDiskonProduk(Integer harga_asli, Integer harga) {
        // For example, 20000 and 15000 give 25.0; a price above the original gives a negative
        // percentage.
        if (harga_asli == null || harga == null || harga_asli <= 0) return 0;
        return (harga_asli - harga) * 100.0 / harga_asli;
    }

    /** harga grosir "[{jumlah,harga}]" untuk jumlah item, 0 jika tidak ada tingkat yang berlaku */
    public static int hitungGrosir(String harga_grosir, int jumlah_item) {
        int harga = 0;
        // Null text, text not starting with "[", a malformed array, or an item count below every
        // tier all give 0.
        if (harga_grosir == null || !harga_grosir.startsWith("[")) return 0;
        try {
            JSONArray array = new JSONArray(harga_grosir);
            // Every tier whose jumlah is at or below the item count overwrites harga, so the last
            // matching tier in array order wins. For [{5,9000},{10,8000}], 3 items give 0, 7 give
            // 9000 and 12 give 8000.
            for (int i = 0; i < array.length(); i++) {
                JSONObject tingkat = array.getJSONObject(i);
                if (jumlah_item >= tingkat.optInt("jumlah")) {
                    harga = tingkat.optInt("harga");
                }
            }
        } catch (JSONException e) {
            return 0;
        }
        return harga;
    }

    /** berat gram ke kilogram, dibulatkan ke atas (minimal 1) */
    public static Integer convertDouble(int berat_gram) {
        // For example, 1 g and 1000 g give 1 and 1001 g gives 2; zero or negative weights give the
        // minimum of 1.
        return Math.max(1, (int) Math.ceil(berat_gram / 1000.0));
    }

    /** teks varian/opsi/warna/ukuran/inquery dari catatan_tambahan */
    public static String dataTambahan(String detailProduk) {
        try {
            JSONObject json = new JSONObject(detailProduk);
            StringBuilder produkSub = new StringBuilder();
            // Variant data takes precedence; warna and ukuran are read only when nama_var is
            // absent. For example, {nama_var:"Rasa",opsi:["Manis","Asin"]} gives "Rasa. Manis,
            // Asin.".
            if (json.has("nama_var")) {
                produkSub.append(json.optString("nama_var")).append(". ");
                JSONArray opsi = json.optJSONArray("opsi");
                if (opsi != null) {
                    for (int i = 0; i < opsi.length(); i++) {
                        produkSub.append(opsi.optString(i)).append(i == opsi.length() - 1 ? "." : ", ");
                    }
                }
            } else if (json.has("warna") || json.has("ukuran")) {
                if (json.has("warna")) produkSub.append("Warna : ").append(json.optString("warna"));
                if (json.has("warna") && json.has("ukuran")) produkSub.append("\n");
                if (json.has("ukuran")) produkSub.append("Ukuran : ").append(json.optString("ukuran"));
            }
            // Inquiry fields follow either form, starting on a new line when text already exists.
            JSONObject inquery = json.optJSONObject("inquery");
            if (inquery != null) {
                if (produkSub.length() > 0) produkSub.append("\n");
                JSONArray keys = inquery.names();
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    String key = keys.getString(i);
                    Object nilai = inquery.get(key);
                    // Only string and int values are listed; arrays such as detail are handled
                    // below. Keys are capitalised, with "Name" turned into "Nama" and "_" into a
                    // space, so customer_no becomes "Customer no" and name becomes "Nama".
                    if (nilai instanceof String || nilai instanceof Integer) {
                        produkSub.append((key.substring(0, 1).toUpperCase() + key.substring(1)).replace("Name", "Nama").replace("_", " "))
                                .append(" : ").append(nilai).append("\n");
                    }
                }
                JSONArray detail = inquery.optJSONArray("detail");
                // detail entries are joined with ", " and have no trailing separator.
                for (int i = 0; detail != null && i < detail.length(); i++) {
                    produkSub.append(detail.optString(i)).append(i == detail.length() - 1 ? "" : ", ");
                }
            }
            return produkSub.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Jumlah pesanan bulk dari rentang barcode (5 digit terakhir berurutan):
     * -1 lebih dari 100, -2 akhir tidak lebih tinggi dari awal, -3 awalan berbeda, null jika tidak valid.
     */
    public static Integer getDataInject(String awal, String akhir) {
        // Each code splits into a prefix and a five-digit numeric tail. For example, "AB00010" to
        // "AB00025" gives 16, while "AB00001" to "AB00150" would be 150 items and gives -1.
        if (awal == null || akhir == null || awal.length() < 5 || akhir.length() < 5) return null;
        String prefixAwal = awal.substring(0, awal.length() - 5), prefixAkhir = akhir.substring(0, akhir.length() - 5);
        // The prefix check runs before any parsing, so different prefixes give -3 even when the
        // tails are not numeric.
        if (!prefixAwal.equals(prefixAkhir)) return -3;
        try {
            int angkaAwal = Integer.parseInt(awal.substring(awal.length() - 5));
            int angkaAkhir = Integer.parseInt(akhir.substring(akhir.length() - 5));
            // Equal codes also give -2, so a valid range always has at least two items.
            if (angkaAkhir <= angkaAwal) return -2;
            int jumlah = angkaAkhir - angkaAwal + 1;
            return jumlah > 100 ? -1 : jumlah;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** teks berisi JSON array yang tidak kosong */
    public static boolean cekList(String list) {
        // Leading whitespace is tolerated, and "[]" gives false.
        if (list == null || !list.trim().startsWith("[")) return false;
        try {
            return new JSONArray(list).length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean cekStatusRespon(String response) {
        try {
            // Malformed or null responses count as not ok instead of throwing.
            return new JSONObject(response).optString("status").equals("ok");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null tipe_varian gives false.
     */
    public static Boolean cekVarianUtama(String tipe_varian) {
        return "utama".equals(tipe_varian);
    }

    /**
     * Membership berlaku untuk produk bila data_ship.data_ship tidak punya data_batasan, atau ada batasan
     * yang cocok: [{tipe "1" kategori | "2" origin, id}] (format yang sama dengan batasan voucher).
     */
    public static boolean cekBatasanMembership(JSONObject data_ship, String id_origin, String id_kategori) {
        try {
            // data_ship holds its settings as nested JSON text, hence the second parse. A missing
            // value parses as "{}", which allows the product.
            JSONObject setting = new JSONObject(data_ship.optString("data_ship", "{}"));
            JSONArray batasan = setting.optJSONArray("data_batasan");
            if (batasan == null || batasan.length() == 0) return true;
            for (int i = 0; i < batasan.length(); i++) {
                JSONObject b = batasan.getJSONObject(i);
                String id = b.optString("id");
                // tipe "2" matches the origin id and tipe "1" the category id; for example,
                // [{tipe:"1",id:"4"}] allows only products in category 4.
                if (b.optString("tipe").equals("2") && id.equals(id_origin)) return true;
                if (b.optString("tipe").equals("1") && id_kategori != null && id.equals(id_kategori)) return true;
            }
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    /** hasil inquiry PLN prabayar untuk catatan_tambahan, null bila pelanggan tidak ditemukan */
    public static JSONObject getJsonPlnInquiry(JSONObject inquiry) {
        // A missing, empty or "null" name means no customer was found.
        if (inquiry == null || inquiry.optString("name").isEmpty() || inquiry.optString("name").equals("null")) return null;
        JSONObject hasil = new JSONObject();
        String[] keys = {"name", "customer_no", "meter_no", "subscriber_id", "segment_power"};
        try {
            for (String key : keys) {
                // Only non-empty fields are copied, so absent ones show as "-" in
                // getStringPlnInquiry.
                if (!inquiry.optString(key).isEmpty()) hasil.put(key, inquiry.optString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        return hasil;
    }

    public static String getStringPlnInquiry(JSONObject inquiry) {
        JSONObject data = getJsonPlnInquiry(inquiry);
        if (data == null) return "";
        return "Nama : " + data.optString("name", "-") + "\n" +
                "Nomor meter : " + data.optString("meter_no", "-") + "\n" +
                "ID pelanggan : " + data.optString("subscriber_id", "-") + "\n" +
                "Tarif/Daya : " + data.optString("segment_power", "-");
    }

    public static int checkValidColor(String warna) {
        try {
            // Unparsable or null colour text falls back to gray instead of throwing.
            return Color.parseColor(warna);
        } catch (Exception e) {
            return Color.GRAY;
        }
    }

    /** ikon bawaan untuk nama menu atau nama drawable, 0 jika ikon berupa url */
    public static int checkIconDefault(String icon) {
        // Anything starting with "http" is treated as a remote icon, so no drawable is returned.
        if (icon == null || icon.isEmpty() || icon.startsWith("http")) return 0;
        switch (icon) {
            case "home":
                return R.drawable.ic_home_black_24dp;
            case "jelajah":
                return R.drawable.ic_dashboard_black_24dp;
            case "transaksi":
                return R.drawable.ic_shopping_cart_24px;
            case "akun":
                return R.drawable.ic_face_48px;
        }
        try {
            // Other names are looked up by reflection as R.drawable fields; a name with no
            // matching field gives 0.
            return R.drawable.class.getField(icon).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int randomNumber() {
        // Always six digits: nextInt(900000) gives 0 to 899999, which is shifted to 100000 to
        // 999999.
        return new Random().nextInt(900000) + 100000;
    }

    /** isi {{…}} milik pengguna dan aplikasi; placeholder lain dibiarkan untuk pemanggil */
    public static String getHtmlReplacer(String html, Context context) {
        if (html == null) return "";
        // Guests get blanks for personal fields, while balance, balance name, point name and app
        // name are filled either way. The balance is inserted as formatted text such as
        // "Rp10.000".
        boolean login = !id_user(context).equals("none");
        return html.replace("{{id_user}}", login ? id_user(context) : "")
                .replace("{{nama_user}}", login ? nama(context) : "")
                .replace("{{email_user}}", login ? getEmail(context) : "")
                .replace("{{nomor_hp}}", login ? getNomorHp(context) : "")
                .replace("{{foto_user}}", login ? foto(context) : "")
                .replace("{{saldo}}", getAngkaHarga(getTotalSaldo(context)))
                .replace("{{nama_saldo}}", getNamaSaldo(context))
                .replace("{{nama_poin}}", getNamaPoin(context))
                .replace("{{nama_aplikasi}}", context.getString(R.string.app_name));
    }

    /* ===================== navigasi ===================== */

    public static Intent getIntentProduk(Activity activity) {
        // Each override_* flag swaps a built-in screen for its custom one. The flag is read at
        // call time, so a branding change applies from the next navigation.
        return new Intent(activity, pref(activity).getBoolean("override_produk", false) ? KostumDetailProduk.class : Detail_Barang.class);
    }

    public static Intent getIntentCheckout(Activity activity, boolean single) {
        // With override_checkout, the single flag has no effect: both paths open
        // KostumHalamanTransaksi.
        if (pref(activity).getBoolean("override_checkout", false)) {
            return new Intent(activity, KostumHalamanTransaksi.class);
        }
        return new Intent(activity, single ? KonfirmasiTranskasiSingle.class : KonfirmasiTransaksi.class);
    }

    public static Intent getIntentDetailTransaksi(Activity activity) {
        return new Intent(activity, pref(activity).getBoolean("override_detail_transaksi", false) ? KostumDetailTransaksi.class : DetailTransaksi.class);
    }

    /** halaman setelah transaksi dibuat; metode cod/saldo/rekening */
    public static Intent getIntentNewTransaksi(Activity activity, String metode, Bundle data) {
        // Only the custom screen receives the bundle, as the "data" extra.
        if (pref(activity).getBoolean("override_newtrans", false)) {
            Intent intent = new Intent(activity, KostumTransaksiDibuat.class);
            intent.putExtra("data", data);
            return intent;
        }
        return new Intent(activity, Transaksi_Dibuat.class);
    }

    public static void startDialogTopup(Activity activity, FragmentManager fragmentManager) {
        startDialogTopup(activity, fragmentManager, false);
    }

    public static void startDialogTopup(Activity activity, FragmentManager fragmentManager, boolean is_transaction) {
        // The custom topup dialog gets neither a title nor is_transaction; only the built-in
        // DialogTopup gets both.
        if (pref(activity).getBoolean("override_topupsaldo", false)) {
            new KostumDialogTopup().show(fragmentManager, "topup");
        } else {
            DialogTopup dialogTopup = new DialogTopup();
            dialogTopup.setTitle("Topup " + getNamaSaldo(activity));
            dialogTopup.setIs_transaction(is_transaction);
            dialogTopup.show(fragmentManager, "topup");
        }
    }

    /** kode aksi menu (akun, ikon header, menu halaman produk) */
    public static void aksiKlik(int tujuan, String id, Activity activity) {
        // intent stays null for codes that show a dialog, fail the account check or are not
        // listed, so nothing is started for them.
        Intent intent = null;
        switch (tujuan) {
            // Codes 1 to 4, 12 to 14, 16, 20, 22 and 30 work without login. The other codes first
            // pass onStatusAkunCheck, which itself shows the message and opens login.
            case 1:
                intent = getIntentProduk(activity);
                intent.putExtra("id_barang", id);
                break;
            case 2:
                intent = new Intent(activity, KategoriActivity.class);
                intent.putExtra("id_kategori", id);
                break;
            case 3:
                intent = new Intent(activity, KostumPage.class);
                intent.putExtra("id_page", id);
                break;
            case 4:
                intent = new Intent(activity, PromoActivity.class);
                break;
            case 5:
                if (onStatusAkunCheck(activity)) intent = new Intent(activity, KeranjangBelanja.class);
                break;
            case 6:
                if (onStatusAkunCheck(activity)) intent = new Intent(activity, InformasiUser.class);
                break;
            case 7:
                if (onStatusAkunCheck(activity)) intent = new Intent(activity, AlamatSaya.class);
                break;
            case 8:
                if (onStatusAkunCheck(activity)) intent = new Intent(activity, SemuaChatActivity.class);
                break;
            case 9:
                if (onStatusAkunCheck(activity)) intent = new Intent(activity, FavoriteActivity.class);
                break;
            case 10:
                // Codes 10 and 24 need a FragmentActivity for the support FragmentManager; from a
                // plain Activity they do nothing.
                if (onStatusAkunCheck(activity) && activity instanceof FragmentActivity) {
                    FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                    // A pending topup (topup_hold) shows the confirmation dialog instead of
                    // starting a new topup.
                    if (getStatusTopup(activity)) {
                        new DialogKonfirmasiTopup().display(fm, "Topup " + getNamaSaldo(activity));
                    } else {
                        startDialogTopup(activity, fm);
                    }
                }
                break;
            case 11:
                if (onStatusAkunCheck(activity)) intent = new Intent(activity, SaldoHistoryActivity.class);
                break;
            case 12:
                intent = new Intent(activity, ListHalamanActivity.class);
                break;
            case 13:
                intent = new Intent(activity, KontakActivity.class);
                break;
            case 14:
                intent = new Intent(activity, PeraturanActivity.class);
                break;
            case 15:
                if (onStatusAkunCheck(activity)) intent = new Intent(activity, SettingsActivity.class);
                break;
            case 16:
                showAbout(activity);
                break;
            case 18:
                if (onStatusAkunCheck(activity)) intent = new Intent(activity, ReferralActivity.class);
                break;
            case 20:
                intent = new Intent(activity, TestimoniActivity.class);
                break;
            case 21:
                if (onStatusAkunCheck(activity)) intent = new Intent(activity, NotifikasiActivity.class);
                break;
            // Code 22 reuses PeraturanActivity with tipe "privacy"; code 14 opens it without the
            // extra.
            case 22:
                intent = new Intent(activity, PeraturanActivity.class);
                intent.putExtra("tipe", "privacy");
                break;
            case 24:
                if (onStatusAkunCheck(activity) && activity instanceof FragmentActivity) {
                    new DialogListBulkTransaksi().show(((FragmentActivity) activity).getSupportFragmentManager(), "antrian");
                }
                break;
            case 30:
                intent = new Intent(activity, LaporkanAplikasi.class);
                break;
        }
        if (intent != null) activity.startActivity(intent);
    }

    private static void showAbout(Activity activity) {
        // A title-less dialog shows the about layout; the version label is optional in that
        // layout.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.activity_about, null);
        TextView versi = view.findViewById(R.id.versi_about);
        if (versi != null) {
            try {
                // On a lookup failure, the label keeps whatever text the layout gives it.
                versi.setText("Versi " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                logTryError(activity, e);
            }
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /** tipe: produk, kategori, new_kostum (halaman), text (dialog), url (browser) */
    public static void openNotification(Activity activity, String tipe, String tujuan, String judul, String isi) {
        Intent intent = null;
        // tipe must not be null, because a switch on a null String throws; unknown types do
        // nothing.
        switch (tipe) {
            case "produk":
                intent = getIntentProduk(activity);
                intent.putExtra("id_barang", tujuan);
                break;
            case "kategori":
                intent = new Intent(activity, KategoriActivity.class);
                intent.putExtra("id_kategori", tujuan);
                break;
            case "new_kostum":
                intent = new Intent(activity, KostumPage.class);
                intent.putExtra("id_page", tujuan);
                break;
            case "text":
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View view = activity.getLayoutInflater().inflate(R.layout.dialog_notif_text, null);
                dialog.setContentView(view);
                // The transparent window background lets the layout's own shape replace the
                // default dialog frame. tujuan is rendered as HTML under the title and body.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ((TextView) view.findViewById(R.id.text_judul)).setText(judul);
                ((TextView) view.findViewById(R.id.text_isi)).setText(isi);
                ((TextView) view.findViewById(R.id.tujuan)).setText(Html.fromHtml(tujuan));
                Button tutup = view.findViewById(R.id.text_tutup_notif);
                tutup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case "url":
                try {
                    // When no app can open the link, a toast is shown instead of a crash.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tujuan)));
                } catch (ActivityNotFoundException e) {
                    Toasty.warning(activity, "Tidak ada aplikasi untuk membuka tautan ini", Toast.LENGTH_LONG).show();
                }
                break;
        }
        if (intent != null) activity.startActivity(intent);
    }

    public static void showDialogDigital(FragmentActivity activity, String id_barang, ListTampilan list_tampilan) {
        // A null activity, such as a detached fragment's getActivity, is ignored.
        if (activity == null) return;
        DialogWidgetDigital dialogWidgetDigital = new DialogWidgetDigital();
        dialogWidgetDigital.setAdapter(id_barang, list_tampilan);
        dialogWidgetDigital.show(activity.getSupportFragmentManager(), "digital");
    }

    /** isi nilai elemen halaman (id = key), mis. hasil pilih kontak atau scan */
    public static void doCallerWebview(WebView webView, String key, String value) {
        if (webView == null) return;
        // JSONObject.quote turns key and value into quoted JavaScript string literals, so quotes
        // or backslashes in them stay inside the literal. The change event lets page listeners
        // react to the new value.
        webView.evaluateJavascript("(function(){var e=document.getElementById(" + JSONObject.quote(key) + ");" +
                "if(e){e.value=" + JSONObject.quote(value) + ";e.dispatchEvent(new Event('change'));}})();", null);
    }

    /* ===================== dialog, log, berkas, izin ===================== */

    public static void showSimpleProgressDialog(Context context) {
        showSimpleProgressDialog(context, null, "Mohon tunggu...", false);
    }

    public static void showSimpleProgressDialog(Context context, String title, String msg, boolean isCancelable) {
        try {
            // Nothing is shown for a finishing Activity, because adding a dialog window there
            // throws.
            if (context instanceof Activity && ((Activity) context).isFinishing()) return;
            // Any earlier dialog is dismissed first, so the static field never loses track of a
            // visible one.
            removeSimpleProgressDialog();
            mProgressDialog = ProgressDialog.show(context, title, msg);
            mProgressDialog.setCancelable(isCancelable);
        } catch (Exception e) {
            logTryError(context, e);
        }
    }

    public static void removeSimpleProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "removeSimpleProgressDialog", e);
        }
        // The field is cleared even if dismiss threw, so the next show starts fresh.
        mProgressDialog = null;
    }

    public static void logTryError(Context context, Throwable e) {
        logTryError(context, e, "");
    }

    public static void logTryError(Context context, Throwable e, String pesan) {
        // The tag is always GueUtils; the message starts with the context's class name when a
        // context is given.
        Log.e(TAG, (context != null ? context.getClass().getSimpleName() + ": " : "") + pesan, e);
    }

    /** true bila masih ada izin yang belum diberikan (harus diminta) */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        // A null context or permission list reports nothing missing.
        if (context == null || permissions == null) return false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static File createTempImageFile(Activity activity, String nama) {
        return createTempImageFile(activity, nama, ".jpg");
    }

    public static File createTempImageFile(Activity activity, String nama, String suffix) {
        try {
            // Files go into ImageCaptured under the external cache dir, and createTempFile puts a
            // random part between nama and suffix. nama needs at least three characters, or
            // createTempFile throws IllegalArgumentException, which only an IOException catch does
            // not stop.
            File storageDir = new File(activity.getExternalCacheDir(), "ImageCaptured");
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            return File.createTempFile(nama, suffix, storageDir);
        } catch (IOException e) {
            logTryError(activity, e);
            return null;
        }
    }

    /** URL pemroses gambar (upload, part "filename") */
    public static String getImageProcesorNormal() {
        // endpoint is set by the first pref call, so some GueUtils preference access must happen
        // before this is used.
        return endpoint + "upload/image_normal.php";
    }

    public static String getImageProcesorCrop() {
        return endpoint + "upload/image_crop.php";
    }
}
