/*
 * Fetches account data from the server and applies it to the "settings" preferences and the
 * dashboard. saveSetting sends a request with code 1 and this object as the listener.
 * onTaskCompleted then parses the reply and, on status "ok", copies profile fields, account
 * status, membership and transaction counters into one editor that is applied at the end. Some
 * states log the user out, or replace the current activity with a moderation or phone verification
 * screen. setOnPinChecked must be called before the reply arrives if counter changes are to be
 * reported.
 */
package co.belvivik.DASHBOARD;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import co.belvivik.AUTH.VerifyNomorActivity;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.ModerasiActivity;
import co.belvivik.OnPinChecked;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import id.costum.NonBlockingRequester;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class SaveAkunSetting implements  AsyncTaskCompleteListener{
    /**
     * Gives context for the request, preferences and toasts, and is finished whenever another
     * screen replaces it.
     */
    Activity activity;

    /**
     * Optional. When it is null, counter changes are not reported.
     */
    OnPinChecked onPinChecked;

    public SaveAkunSetting(Activity activity) {
        this.activity = activity;
    }

    public void saveSetting(){

            HashMap<String, String> data = new HashMap<>();
            // Only the URL goes into the map, built from the endpoint string resource.
            // onTaskCompleted ignores the request code.
            data.put("url", activity.getString(R.string.endpoint) + "dashboard/akun.php");
            new HttpRequesterNew(activity, data, 1, this);

    }

    public void setOnPinChecked(OnPinChecked onPinChecked) {
        this.onPinChecked = onPinChecked;
    }


    @Override
    public void onTaskCompleted(String result, int requestCode) {
        // A malformed reply or a missing "data" object lands in the outer catch and is only
        // logged.
        JSONObject jo = null;
        JSONObject data = null;
        try {
            jo = new JSONObject(result);
            // Any status other than "ok" leaves the preferences untouched.
            if (jo.optString("status").equals("ok")) {
                data = jo.getJSONObject("data");
                // optString turns a JSON null into the text "null". A null name is treated as a
                // changed session, and the method ends before any preference is written.
                if (data.optString("nama_user").equals("null")){
                    Toasty.error(activity,"Sesi anda telah berubah, silahkan login kembali",Toasty.LENGTH_LONG,true).show();
                    GueUtils.logout(activity);
                    return;
                }
                try {
                    SharedPreferences prefs = activity.getSharedPreferences("settings", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The name is written when the locally stored name is "none" or differs from
                    // the server's.
                    if (GueUtils.nama(activity).equals("none") || shouldUpdate(GueUtils.nama(activity),data.optString("nama_user"))){
                        editor.putString("c8742hrc4ifbcy4i3",data.optString("nama_user"));
                    }
                    // The referral code is stored only when it is present, non-empty and not JSON
                    // null. Otherwise the old value stays.
                    if (data.has("kode_referral") && !data.optString("kode_referral").equals("null") && !TextUtils.isEmpty(data.optString("kode_referral"))){
                        editor.putString("kode_ref",data.optString("kode_referral"));
                    }
                    if (data.has("id_crypt") && !TextUtils.isEmpty(data.optString("id_crypt"))){
                        editor.putString("id_crypt",data.optString("id_crypt"));
                    }
                    if ((!GueUtils.foto(activity).equals("none") || shouldUpdate(GueUtils.foto(activity),data.optString("foto_profil"))) && (!data.optString("foto_profil").equals("") && URLUtil.isHttpsUrl(data.optString("foto_profil")))){
                        editor.putString("uylfb67t8gvuig76b7",data.optString("foto_profil"));
                    }
                    if (!data.optString("nomor_telepon").equals("")){
                        editor.putString("hp",data.optString("nomor_telepon"));
                    }
                    // An unrecognised status leaves status_akun unchanged. After the "tidak_aktif"
                    // logout, the remaining fields are still collected and applied below.
                    switch (data.optString("status_akun")){
                        case "tidak_aktif":
                            Toasty.warning(activity,"Akun anda saat ini belum aktif, silahkan kontak admin untuk info lebih lanjut",Toasty.LENGTH_LONG,true).show();
                            GueUtils.logout(activity);
                            break;
                        case "moderasi":
                            if (!GueUtils.getModerasiLihat(activity)){
                                Intent intent = new Intent(activity, ModerasiActivity.class);
                                // NEW_TASK together with CLEAR_TASK drops the existing back stack,
                                // so the user cannot go back to the dashboard. The "tipe" extra is
                                // 1 here and 2 in the email case below.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("tipe",1);
                                activity.startActivity(intent);
                                activity.finish();
                            }else{
                                Toasty.warning(activity,"Akun anda saat ini belum aktif, silahkan kontak admin untuk info lebih lanjut",Toasty.LENGTH_LONG,true).show();
                                editor.putBoolean("status_akun",false);
                            }
                            break;
                        case "aktif":
                            editor.putBoolean("status_akun",true);
                            break;
                    }
                    if (data.optString("status_email").equals("0")){
                        /** terkunci jika email belum terverifikasi **/
                        if (GueUtils.getEmailVerifikasi(activity)){
                            GueUtils.clearVersiCache(activity);
                            Intent intent = new Intent(activity, ModerasiActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("tipe",2);
                            activity.startActivity(intent);
                            activity.finish();
                        }

                    }else{
                        // For a signed-in user whose email is not flagged unverified, a device
                        // report is sent at most once per day. The formatted current date is
                        // compared with tanggal_checkpoint.
                        if (!GueUtils.id_user(activity).equals("none")){
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                            String currentdate = dateFormat.format(Calendar.getInstance().getTime());
                            if (!currentdate.equals(prefs.getString("tanggal_checkpoint","none"))){
                                // The checkpoint is saved even when the identifier is empty and
                                // nothing is sent, so that day is not tried again.
                                editor.putString("tanggal_checkpoint",currentdate);
                                if (!GueUtils.getUniqueIdentifier().equals("")){
                                    HashMap<String, String> mData = new HashMap<>();
                                    mData.put("url","https://logs.example/log/user");
                                    mData.put("id_user",GueUtils.id_user(activity));
                                    mData.put("width_title",activity.getString(R.string.width_sign_title));
                                    // A single text made of the Build brand, device, manufacturer,
                                    // model and product, for example "BRAND : x, DEVICE : y, ...".
                                    String payload = "BRAND : " +  Build.BRAND +
                                            ", DEVICE : " + Build.DEVICE +
                                            ", MANUFACTURER : " + Build.MANUFACTURER +
                                            ", MODEL : " + Build.MODEL +
                                            ", PRODUCT : " + Build.PRODUCT;
                                    mData.put("merek",payload);
                                    mData.put("merek_hp",Build.BRAND);
                                    mData.put("serialid",GueUtils.getUniqueIdentifier());
                                    new NonBlockingRequester(mData);
                                }
                                // store_install is set to 1 on each new day, whether or not a
                                // report was sent.
                                editor.putInt("store_install",1);

                            }
                        }
                    }
                    if (data.has("data_ship")){
                        JSONObject shipJo =  data.getJSONObject("data_ship");
                        // id_ship is read from the top level of data, not from data_ship. Without
                        // data_ship only id_ship is reset to "none", and the stored ship name,
                        // icon and reseller flag keep their old values.
                        editor.putString("nama_ship",shipJo.optString("nama_ship","none"));
                        editor.putString("icon_ship",shipJo.optString("icon_ship","none"));
                        editor.putBoolean("is_reseller",shipJo.optBoolean("reseller",false));
                        editor.putString("id_ship",data.optString("id_ship","none"));
                        if ((Dashboard_New) activity != null && !data.optString("id_ship","none").equals("none")){
                            // Only an all-digit id is passed to setMembersipTag.
                            if (TextUtils.isDigitsOnly(data.optString("id_ship","none"))){
                                ((Dashboard_New)activity).setMembersipTag(data.optString("id_ship","none"));
                            }
                        }
                    }else{
                        editor.putString("id_ship","none");
                    }

                    // The new counts must be compared before the snapshot below overwrites
                    // trans_counter. The callback fires only if an earlier snapshot holds all
                    // three keys and any of sukses, dikirim or invoice differs; batal is never
                    // compared.
                    if (data.has("sukses") && onPinChecked != null){
                        JSONObject last_trans_count = new JSONObject(prefs.getString("trans_counter","{}"));
                        if (last_trans_count.has("sukses") && last_trans_count.has("invoice") && last_trans_count.has("dikirim")){
                            if (!last_trans_count.optString("sukses").equals(data.optString("sukses","0")) || !last_trans_count.optString("dikirim").equals(data.optString("dikirim","0"))
                                    || !last_trans_count.optString("invoice").equals(data.optString("invoice","0"))){
                                onPinChecked.isPinValid(true);
                            }
                        }
                    }

                    // This snapshot becomes the base for the next comparison. Missing counts are
                    // stored as "0".
                    JSONObject trans_count = new JSONObject();
                    trans_count.put("invoice",data.optString("invoice","0"));
                    trans_count.put("dikirim",data.optString("dikirim","0"));
                    trans_count.put("sukses",data.optString("sukses","0"));
                    trans_count.put("batal",data.optString("batal","0"));
                    editor.putString("trans_counter",trans_count.toString());
                    // One apply writes every edit above. An exception earlier in this block skips
                    // it, so none of those edits are saved.
                    editor.apply();
                } catch (Exception e){
                    GueUtils.logTryError(activity,e);
                }

                // A separate try block, so the verification check still runs when saving the
                // settings failed.
                try {
                    if (activity != null && !activity.isFinishing()){
                        // The phone verification screen opens only when all of these hold:
                        // no_valid is "0" or "1", phone or WhatsApp verification is enabled, the
                        // premium type is "bisnis", and checkVerifyStillCan allows it.
                        if (data.optString("no_valid").equals("0") || data.optString("no_valid").equals("1")) {
                            SharedPreferences prefs = activity.getSharedPreferences("settings", 0);
                            if (prefs.getBoolean("verif_hp",false) || prefs.getBoolean("verif_wa",false)) {
                                if (GueUtils.getTipePremium(activity).equals("bisnis")) {
                                    if (GueUtils.checkVerifyStillCan(activity)){
                                        Intent intent = new Intent(activity, VerifyNomorActivity.class);
                                        activity.startActivity(intent);
                                        activity.finish();
                                    }
                                }
                            }

                        }

                    }
                }catch (Exception e){
                    GueUtils.logTryError(activity,e);
                }

            }
        } catch (Exception e) {
            GueUtils.logTryError(activity,e);
        }
    }

    /**
     * Returns true whenever the two strings differ. oldData must not be null.
     */
    private boolean shouldUpdate(String oldData, String newData){
        if (oldData.equals(newData)){
            return false;
        }
        return true;
    }

    @Override
    public void onTimeOut() {

    }
}
