/*
 * Builds and shows a server-configured promotional dialog from a JSON description: an image, up to
 * two buttons, an optional close button and a tap action on the image. Callers construct it, then
 * call initialize to inflate the dialog and start the image download, initializeTombol to wire the
 * buttons, and showDialogPop to display it. The dialog only appears once Picasso reports the image
 * loaded through onSuccess. setWaktuTampil and checkMembership decide whether a popup may show at
 * all, using per-popup counters and a shared date kept in the "popup" SharedPreferences file.
 * Configured button and image taps all go through aksiKlik, which maps a numeric target code to a
 * screen.
 */
package co.belvivik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import co.belvivik.AKUN.AlamatSaya;
import co.belvivik.AKUN.CHAT.SemuaChatActivity;
import co.belvivik.AKUN.FavoriteActivity;
import co.belvivik.AKUN.InformasiUser;
import co.belvivik.AKUN.ListHalamanActivity;
import co.belvivik.AKUN.VOUCHER.PromoActivity;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.FRAGMENT_UTAMA.SALDO.SaldoHistoryActivity;
import co.belvivik.KONFIRMASI.KeranjangBelanja;
import co.belvivik.Referral.ReferralActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopUpUtils implements Callback {
    /**
     * Suffix of the SharedPreferences counter key "pop_<id_popup>", so each popup id keeps its own
     * show count.
     */
    private final String id_popup;
    private final String url_gambar;
    private final Activity activity;
    private Dialog popupDialog;
    /**
     * Parsed popup description; it stays null when the constructor's JSON fails to parse, and
     * setWaktuTampil and checkMembership then both return false.
     */
    private JSONObject data_popup;
    private Button btn_kiri_pop, close_pop, btn_kanan_pop;
    private ImageView card_info_img;
    /**
     * load_img turns true once the image is ready. auto_fire records that showDialogPop was called
     * before that, so onSuccess can show the dialog late.
     */
    private Boolean load_img = false, auto_fire = false;

    /**
     * Values handed to aksiKlik when the left button, right button or image is tapped; each
     * listener reads its field at click time.
     */
    private String kiri, kanan, gambar;

    public PopUpUtils(Activity activity, String id_popup, String url_gambar, String data) {
        this.activity = activity;
        this.id_popup = id_popup;
        this.url_gambar = url_gambar;
        try {
            this.data_popup = new JSONObject(data);
        } catch (Exception e) {

        }
    }

    /**
     * Both location flags default to false when their key is missing, so a popup must opt in to
     * each location explicitly.
     */
    public Boolean getHome(){
        return data_popup.optBoolean("lokasi_home", false);
    }

    public Boolean getJelajah(){
        return data_popup.optBoolean("lokasi_jelajah", false);
    }

    /**
     * Must run before initializeTombol and showDialogPop, since it creates popupDialog and looks
     * up the buttons and image view they use.
     */
    public void initialize() {
        popupDialog = new Dialog(activity);
        popupDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = activity.getLayoutInflater().inflate(R.layout.card_pop, null);
        //Init button
        btn_kiri_pop = (Button) view.findViewById(R.id.btn_kiri_pop);
        close_pop = (Button) view.findViewById(R.id.close_pop);
        btn_kanan_pop = (Button) view.findViewById(R.id.btn_kanan_pop);
        popupDialog.setContentView(view);
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        card_info_img = view.findViewById(R.id.img_pop);
        // Not cancelable, so back presses and outside taps don't close it; only the close button
        // (when enabled) or aksiKlik dismiss it.
        popupDialog.setCancelable(false);
        // A target height of 0 lets Picasso keep the image's aspect ratio at 800 px wide. Passing
        // this as the callback routes the load result to onSuccess or onError.
        Picasso.with(activity).load(url_gambar).resize(800, 0).placeholder(R.drawable.progress_image).into(card_info_img, this);

        // The close button is hidden unless "tombol_close" is explicitly true.
        if (!data_popup.optBoolean("tombol_close", false)) {
            close_pop.setVisibility(View.GONE);
        } else {
            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                }
            });
        }
    }

    public void initializeTombol(){
        try {
            // Each entry of "klik_tombol" names a slot in "tombol" (kiri, kanan or gambar), a
            // target code in "tujuan", a value in "id" and, for buttons, a label in "judul".
            // Unknown slots are skipped, and a missing array ends the method through the caught
            // exception. A later entry for the same slot replaces the earlier one's value and
            // listener.
            JSONArray array = data_popup.getJSONArray("klik_tombol");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj.optString("tombol").equals("kiri")) {
                    int action_kiri = obj.optInt("tujuan");
                    String data_kiri = obj.optString("id");
                    String judul_kiri = obj.optString("judul");
                    setButtonKiri(action_kiri, data_kiri,judul_kiri);
                } else if (obj.optString("tombol").equals("kanan")) {
                    int action_kanan = obj.optInt("tujuan");
                    String data_kanan = obj.optString("id");
                    String judul_kanan = obj.optString("judul");
                    setButtonKanan(action_kanan, data_kanan,judul_kanan);
                } else if (obj.optString("tombol").equals("gambar")) {
                    int action_gambar = obj.optInt("tujuan");
                    String data_gambar = obj.optString("id");
                    setKlikGambar(action_gambar, data_gambar);
                }
            }
        }catch (JSONException e){

        }
    }

    /**
     * Makes the left button visible with its label; the right button and the image follow the same
     * pattern below.
     */
    private void setButtonKiri(final int aksi, String nilai, String button_text) {
        kiri = nilai;
        btn_kiri_pop.setText(button_text);
        btn_kiri_pop.setVisibility(View.VISIBLE);
        btn_kiri_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aksiKlik(aksi, kiri);
            }
        });
    }

    private void setButtonKanan(final int aksi, String nilai, String button_text) {
        kanan = nilai;
        btn_kanan_pop.setText(button_text);
        btn_kanan_pop.setVisibility(View.VISIBLE);
        btn_kanan_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aksiKlik(aksi, kanan);
            }
        });
    }

    private void setKlikGambar(final int aksi, String nilai) {
        gambar = nilai;
        card_info_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aksiKlik(aksi, gambar);
            }
        });
    }

    private void aksiKlik(int aksi, String nilai) {
        try {
            // Code 0 and any unlisted code only dismiss the dialog. Codes 1 to 3 pass the value on
            // as a product, category or page id, and the rest open fixed screens and ignore the
            // value.
            switch (aksi) {
                case 0:
                    //tutup pop up
                    popupDialog.dismiss();
                    break;
                case 1:
                    //beli produk
                    Intent intent = GueUtils.getIntentProduk(activity);
                    intent.putExtra("id_barang", nilai);
                    activity.startActivity(intent);
                    break;
                case 2:
                    //kategori
                    Intent kategori_intent = new Intent(activity, KategoriActivity.class);
                    kategori_intent.putExtra("id_kategori", nilai);
                    kategori_intent.putExtra("lokasi", false);
                    activity.startActivity(kategori_intent);
                    break;
                case 3:
                    //buka page
                    Intent kostum = new Intent(activity, KostumPage.class);
                    kostum.putExtra("id_page", nilai);
                    activity.startActivity(kostum);
                    break;
                case 4:
                    //buka halaman voucher
                    Intent promo = new Intent(activity, PromoActivity.class);
                    activity.startActivity(promo);
                    break;
                case 5:
                    // The string "none" from GueUtils.id_user marks a logged-out user, who is sent
                    // to login instead of the cart.
                    if (GueUtils.id_user(activity).equals("none")) {
                        Toasty.info(activity, "Silahkan login terlebih dulu", Toast.LENGTH_LONG).show();
                        GueUtils.redirectToLogin(activity);
                    } else {
                        Intent keranjang = new Intent(activity, KeranjangBelanja.class);
                        activity.startActivity(keranjang);
                    }
                    break;
                case 6:
                    // Codes 6 to 10, 13 and 14 open their screen only when
                    // GueUtils.onStatusAkunCheck returns true; codes 11 and 12 skip that check.
                    if (GueUtils.onStatusAkunCheck(activity)) {
                        Intent info_akun = new Intent(activity, InformasiUser.class);
                        activity.startActivity(info_akun);
                    }
                    break;
                case 7:
                    if (GueUtils.onStatusAkunCheck(activity)) {
                        Intent alamat = new Intent(activity, AlamatSaya.class);
                        activity.startActivity(alamat);
                    }
                    break;
                case 8:
                    if (GueUtils.onStatusAkunCheck(activity)) {
                        Intent chat = new Intent(activity, SemuaChatActivity.class);
                        activity.startActivity(chat);
                    }
                    break;
                case 9:
                    // top up
                    if (GueUtils.onStatusAkunCheck(activity)) {
                        if (GueUtils.getStatusTopup(activity)) {
                            // Both branches cast the host to Dashboard_New to reach its fragment
                            // manager. With any other activity the cast throws, the catch below
                            // absorbs it, and only the dismissal in finally takes effect.
                            new DialogKonfirmasiTopup().display(((Dashboard_New) activity).getSupportFragmentManager(), "Topup " + GueUtils.getNamaSaldo(activity));
                        } else {
                            GueUtils.startDialogTopup(activity, ((Dashboard_New) activity).getSupportFragmentManager());
                        }
                    }
                    break;
                case 10:
                    if (GueUtils.onStatusAkunCheck(activity)) {
                        Intent historySaldo = new Intent(activity, SaldoHistoryActivity.class);
                        activity.startActivity(historySaldo);
                    }
                    break;
                case 11:
                    // lihat halaman
                    Intent halaman = new Intent(activity, ListHalamanActivity.class);
                    activity.startActivity(halaman);
                    break;
                case 12:
                    // kontak
                    Intent kontak = new Intent(activity, KontakActivity.class);
                    activity.startActivity(kontak);
                    break;
                case 13:
                    //halaman favorite
                    if (GueUtils.onStatusAkunCheck(activity)) {
                        Intent favorite = new Intent(activity, FavoriteActivity.class);
                        activity.startActivity(favorite);
                    }
                    break;
                case 14:
                    // referral
                    if (GueUtils.onStatusAkunCheck(activity)) {
                        Intent referral = new Intent(activity, ReferralActivity.class);
                        activity.startActivity(referral);
                    }
                    break;
                default:
                    //tutup pop up
                    popupDialog.dismiss();
                    break;
            }
        } catch (Exception e) {

        } finally {
            // Runs after every branch, including a caught exception, so each tap closes the popup
            // whether or not a screen was opened.
            popupDialog.dismiss();
        }
    }

    /**
     * Calling this before the image arrives only sets auto_fire, and onSuccess then calls back in
     * with load_img true. If the image fails, onError does nothing, so the dialog stays hidden.
     */
    public void showDialogPop() {
        try {
            if (load_img) {
                popupDialog.show();
            } else {
                auto_fire = true;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onSuccess() {
        try {
            load_img = true;
            // Buttons that have no listener at this point, meaning initializeTombol didn't wire
            // them, are hidden.
            if (!btn_kiri_pop.hasOnClickListeners()) {
                btn_kiri_pop.setVisibility(View.GONE);
            }
            if (!btn_kanan_pop.hasOnClickListeners()) {
                btn_kanan_pop.setVisibility(View.GONE);
            }
            if (auto_fire) {
                showDialogPop();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onError() {

    }

    /**
     * Decides from "waktu_tampil.tipe_tampil" whether to show now. "selalu" always shows, "sekali"
     * shows only while this popup's counter is 0, and "kostum" shows only on listed dates, up to
     * "jumlah_tampil_sehari" times. Each true result from the last two types increments the
     * counter, and unknown types return false.
     */
    public Boolean setWaktuTampil(String tgl) {
        if (data_popup == null) return false;
        if (!data_popup.has("waktu_tampil")) return false;
        String tipe = data_popup.optJSONObject("waktu_tampil").optString("tipe_tampil");
        if (tipe.equals("selalu")) {
            return true;
        } else if (tipe.equals("sekali")) {
            if (getWaktu(activity) == 0) {
                setWaktu(activity, 1);
                return true;
            } else {
                return false;
            }
        } else if (tipe.equals("kostum")) {
            try {
                // The "data" field is itself a JSON string holding an array of date strings, so it
                // is parsed a second time; tgl must match an entry exactly.
                JSONArray tgl_tampil = new JSONArray(data_popup.optJSONObject("waktu_tampil").optString("data"));
                // The stored date is a single key shared by all popup ids, while the reset clears
                // only this popup's counter. Example with jumlah_tampil_sehari 2: the first call
                // on a new day resets to 0 and shows (counter 1), the second shows (counter 2),
                // and the third sees 2 > 2 as false and returns false.
                if (!tgl.equals(getTanggalSekarang(activity))) {
                    setTanggalSekarang(activity, tgl);
                    resetWaktu(activity);
                }
                for (int i = 0; i < tgl_tampil.length(); i++) {
                    if (tgl_tampil.optString(i).equals(tgl)) {
                        if (data_popup.optJSONObject("waktu_tampil").optInt("jumlah_tampil_sehari") > getWaktu(activity)) {
                            setWaktu(activity, 1);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
        return false;
    }

    private int getWaktu(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("popup", Context.MODE_PRIVATE);
        return sharedPref.getInt("pop_" + id_popup, 0);
    }

    /**
     * Adds value to the stored count rather than overwriting it; resetWaktu is what puts it back
     * to 0.
     */
    private void setWaktu(Context context, int value) {
        SharedPreferences sharedPref = context.getSharedPreferences("popup", Context.MODE_PRIVATE);
        int waktu_tampil = sharedPref.getInt("pop_" + id_popup, 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("pop_" + id_popup, (waktu_tampil + value));
        editor.apply();
    }

    private void setTanggalSekarang(Context context, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("popup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("tgl_sekarang", value);
        editor.apply();
    }

    private String getTanggalSekarang(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("popup", Context.MODE_PRIVATE);
        // With nothing stored yet the default "0" is returned, so any other tgl triggers the
        // reset.
        return sharedPref.getString("tgl_sekarang", "0");
    }

    private void resetWaktu(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("popup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("pop_" + id_popup, 0);
        editor.apply();
    }

    /**
     * A popup without a "membership" key shows to everyone. With the key, the user's membership id
     * must be present, not "none", all digits and listed in the array; anything else, including an
     * empty array, gives false.
     */
    public boolean checkMembership() {
        if (data_popup == null) return false;
        String id_member = GueUtils.getIdMembership(activity);
        if (!data_popup.has("membership")) {
            return true;
        } else if (id_member != null && !id_member.equals("none") && TextUtils.isDigitsOnly(id_member)) {
            JSONArray member_arr = data_popup.optJSONArray("membership");
            if (member_arr != null && member_arr.length() > 0) {
                for (int i = 0; i < member_arr.length(); i++) {
                    if (member_arr.optString(i).equals(id_member)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
