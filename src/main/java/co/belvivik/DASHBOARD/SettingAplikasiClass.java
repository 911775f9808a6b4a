/*
 * Wraps a server response (dataobj) and the app settings JSON parsed from its "setting_aplikasi"
 * string (settingJson), and offers typed reads with defaults. setTextSetting must be called first.
 * After it returns true, settingJson is never null. saveAllSetting then copies these values into
 * the "settings" preferences, which SaveAkunSetting also uses.
 */
package co.belvivik.DASHBOARD;

import android.app.Activity;
import android.content.SharedPreferences;

import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAplikasiClass {
    /**
     * The readers of dataobj expect setTextSetting to have received a non-null object.
     */
    private JSONObject dataobj,settingJson;

    public boolean setTextSetting(JSONObject dataobj) {
        try {
            this.dataobj = dataobj;
            if (dataobj != null){
                // A missing key, a JSON null or an empty string leaves settingJson as it was. On a
                // later call, the earlier settings are kept.
                if (!dataobj.optString("setting_aplikasi").equals("null") && !dataobj.optString("setting_aplikasi").equals("") ){
                    this.settingJson = new JSONObject(dataobj.optString("setting_aplikasi"));
                }
            }
        } catch (Exception e) {
            // For a malformed settings string, dataobj is already replaced but settingJson is not.
            // On a first call it stays null, because the fallback below is skipped by the early
            // return.
            GueUtils.logTryError(null,e);
            return false;
        }
        if (settingJson == null){
            settingJson = new JSONObject();
        }
        return true;
    }

    public boolean getStatusSaldo(){
        // Only the value 1 means true. Any other number, or a missing key, gives false.
        return settingJson.optInt("saldo",0) == 1;
    }

    public boolean getBool(String key) {
        return getBool(key,false);
    }

    public boolean getBool(String key, boolean d) {
        // pin_status is read from the top-level response. Every other key is read from the
        // settings.
        if (key.equals("pin_status")){
            return dataobj.optBoolean(key,d);
        }
        return settingJson.optBoolean(key,d);
    }

    public boolean getStatusWajibLogin(){
        // Only the exact text "wajib" returns true. A missing key defaults to "tidak_wajib".
        if (settingJson.optString("login","tidak_wajib").equals("wajib"))
            return true;
        return false;
    }

    public String getStatusPremium(){
        return dataobj.optString("status_premium","free");
    }

    public boolean getStatusKostumLogin(){
        return settingJson.optBoolean("override_login",false);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String b) {
        return settingJson.optString(key,b);
    }

    public String getJumlahSaldo(){
        return dataobj.optString("jumlah_saldo","0");
    }

    public String getNamaSaldo(){
        return dataobj.optString("nama_saldo","");
    }

    public Integer getVerifiedStatus(){
        return dataobj.optInt("verified_id",0);
    }

    public int getJenkins(){
        return dataobj.optInt("jenkins",0);
    }

    public String getVersiTampilan(){
        return dataobj.optString("versi_tampilan","-");
    }

    public JSONObject getJsonObject(String jsonString) throws JSONException {
        // Unlike the opt readers, this throws JSONException when the key is missing or is not an
        // object.
        return settingJson.getJSONObject(jsonString);
    }

    public boolean has(String key){
        return settingJson.has(key);
    }

    public boolean saveAllSetting(Activity act,boolean googleSigninSkip,boolean readToServer){
        SharedPreferences prefs = act.getSharedPreferences("settings",0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("saldo",getStatusSaldo());
        editor.putString("nama_saldo",getNamaSaldo());
        // The balance is formatted by GueUtils.getJumlah before it is stored.
        editor.putString("total_saldo", GueUtils.getJumlah(getJumlahSaldo()));
        editor.putInt("jumlah_poin",dataobj.optInt("jumlah_poin",0));
        // allow_wd is updated only when both flags are true or absent. Otherwise the previously
        // stored value stays.
        if (prefs.getBoolean("wd_status_topup",true) && prefs.getBoolean("wd_status_transaksi",true) ){
            editor.putBoolean("allow_wd",settingJson.optBoolean("allow_wd",false));
        }

        editor.putBoolean("pin_status", getBool("pin_status",false));
        // libur stores the googleSigninSkip argument, not a value from the server.
        editor.putBoolean("libur",googleSigninSkip);
        editor.putBoolean("override_login",getStatusKostumLogin());
        editor.putBoolean("override_produk",settingJson.optBoolean("override_produk",false));
        editor.putBoolean("override_detail_transaksi",settingJson.optBoolean("override_detail_transaksi",false));
        editor.putBoolean("override_checkout",settingJson.optBoolean("override_checkout",false));
        editor.putBoolean("override_topupsaldo",settingJson.optBoolean("override_topupsaldo",false));
        editor.putBoolean("override_struk",settingJson.optBoolean("override_struk",false));
        /** override list transaksi **/
        editor.putBoolean("override_newtrans",settingJson.optBoolean("override_newtrans",false));
        /** end override list transaksi **/
        editor.putBoolean("login",getStatusWajibLogin());
        // A missing key gives an empty string, so both flags are false unless the exact text
        // matches.
        editor.putBoolean("moderasi",settingJson.optString("moderasi").equals("moderasi"));
        editor.putBoolean("moderasi_lihat",settingJson.optString("moderasi_lihat").equals("lihat"));

        editor.putBoolean("verif_email_member", settingJson.optString("verif_email").equals("1"));
        editor.putBoolean("show_empty_product", settingJson.optInt("show_empty_product",0) == 1);
        // The nested object is stored as text. "{}" is stored when it is absent or not an object.
        if (settingJson.optJSONObject("pengaturan_lanjutan") != null){
            editor.putString("pengaturan_lanjutan",settingJson.optJSONObject("pengaturan_lanjutan").toString());
        }else{
            editor.putString("pengaturan_lanjutan",new JSONObject().toString());
        }
        editor.putBoolean("login_google",settingJson.optBoolean("login_google",false));
        editor.putBoolean("verif_hp",settingJson.optBoolean("verif_hp",false));
        editor.putBoolean("verif_wa",settingJson.optBoolean("verif_wa",false));
        // optInt without a default gives 0 for a missing or non-numeric value.
        editor.putInt("dropship",settingJson.optInt("dropship"));
        editor.putInt("show_produk",settingJson.optInt("show_produk"));
        editor.putInt("show_lokasi",settingJson.optInt("show_lokasi"));
        editor.putInt("website",settingJson.optInt("website"));
        editor.putString("website_new",settingJson.optString("website_new"));
        // The custom domain is initialised only for website 5 or website_new "kostum" together
        // with the "bisnis" status. Any exception from that step is ignored.
        if (settingJson.optInt("website") == 5 || settingJson.optString("website_new").equals("kostum")){
            if (dataobj.optString("status_premium","free").equals("bisnis")){
                try {
                    new GetDomainName(act).initializeIfCostum();
                }catch (Exception e){

                }
            }
        }
        // Any premium status other than "free", such as "bisnis", turns data search on.
        editor.putBoolean("pencarian_data",!dataobj.optString("status_premium","free").equals("free"));
        editor.putString("tipe_premium",dataobj.optString("status_premium","free"));
        editor.putInt("verified",dataobj.optInt("verified_id",0));
        // When readToServer is true, the edits are committed synchronously, the commit result is
        // returned, and versi_tampilan is not stored. When it is false, versi_tampilan is added,
        // the edits are applied asynchronously, and the method returns true.
        if (readToServer){
            return editor.commit();
        }else{
            editor.putString("versi_tampilan",dataobj.optString("versi_tampilan"));
        }
        editor.apply();
        return true;
    }
}
