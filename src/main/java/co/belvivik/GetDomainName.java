/*
 * Works out the shop's website base URL from the "settings" preferences and checks whether a given
 * URL belongs to it. Custom mode (website value 5, or website_new equal to "kostum") uses a domain
 * fetched from the server and cached as "kostum_url"; otherwise the address is built from the
 * package name and either a numbered host table or the website_new host. initializeIfCostum casts
 * the context to Activity, so it needs an Activity.
 */
package co.belvivik;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.json.JSONObject;

public class GetDomainName {
    Context context;

    public GetDomainName(Context context){
        this.context = context;
    }

    /**
     * Fetches only in custom mode and only while no domain is cached, so once a domain is stored
     * later calls do nothing; a reply without "domain" stores "none".
     */
    public void initializeIfCostum(){
        SharedPreferences sp = context.getSharedPreferences("settings", context.MODE_PRIVATE);

        if(isWebsiteKostum() && sp.getString("kostum_url", "none").equals("none")){
            HashMap<String, String> param2 = new HashMap<>();
            param2.put("url", context.getString(R.string.endpoint)+"/dashboard/get_domain.php");
            new HttpRequesterNew((Activity)context, param2, 5, new AsyncTaskCompleteListener() {
                @Override
                public void onTaskCompleted(String response, int requestCode) {
                    // Skips the write if the activity finished while the request was running.
                    if(context!=null && !((Activity) context).isFinishing()){
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if(jsonObject.optString("status").equals("ok")){
                                SharedPreferences.Editor editor = context.getSharedPreferences("settings", context.MODE_PRIVATE).edit();
                                editor.putString("kostum_url", jsonObject.optString("domain", "none"));
                                editor.apply();
                            }
                        }catch (Exception e){

                        }
                    }
                }

                @Override
                public void onTimeOut() {

                }
            });
        }
    }

    private String getKostumWebUrl(){
        SharedPreferences sp = context.getSharedPreferences("settings", context.MODE_PRIVATE);
        String url = sp.getString("kostum_url", "none");
        if(!url.startsWith("https://")){
            url = "https://"+url;
        }

        if(!url.endsWith("/")){
            url = url+"/";
        }
        return url;
    }

    public String getUrlWebsite(){
        if(isWebsiteKostum()){
            return getKostumWebUrl();
        }else{
            return getWebsiteString();
        }
    }

    /**
     * Same as getUrlWebsite but falls back to the website_new address, which has no trailing
     * slash.
     */
    public String getUrlWebsiteNew(){
        if(isWebsiteKostum()){
            return getKostumWebUrl();
        }else{
            return getWebsiteNewString();
        }
    }

    /**
     * In custom mode only a prefix match on the custom URL counts and the bypass flag is not
     * consulted; otherwise the exact new-style URL, any path under it, a prefix match on the
     * numbered-host URL, or the bypass flag each make it valid.
     */
    public boolean isWebsiteValid(String urlWeb){
        if(isWebsiteKostum()){
            if(urlWeb.startsWith(getKostumWebUrl())){
                return true;
            }
        }else if(urlWeb.equals(getWebsiteNewString()) || urlWeb.startsWith(getWebsiteNewString()+"/") || urlWeb.startsWith(getWebsiteString()) || isWebsiteBypass()){
            return true;
        }
        return false;
    }

    private int getWebsiteInteger(){
        SharedPreferences sp = context.getSharedPreferences("settings", context.MODE_PRIVATE);
        int website = sp.getInt("website", 0);
        return website;
    }

    private boolean isWebsiteKostum(){
        SharedPreferences sp = context.getSharedPreferences("settings", context.MODE_PRIVATE);
        return getWebsiteInteger()==5 || sp.getString("website_new", "olshopku.com").equals("kostum");
    }

    private boolean isWebsiteBypass(){
        SharedPreferences sp = context.getSharedPreferences("settings", context.MODE_PRIVATE);
        return sp.getBoolean("bypass", false);
    }

    private String getWebsiteNewString(){
        SharedPreferences sp = context.getSharedPreferences("settings", context.MODE_PRIVATE);

        String package_id = context.getPackageName().substring(4);
        return "https://"+package_id+"."+sp.getString("website_new", "olshopku.com");
    }

    /**
     * Values 1 to 4 pick one of four hosts, each URL ending in a slash; 0 and any other value,
     * including the custom value 5, give "none".
     */
    private String getWebsiteString(){
        int webInt = getWebsiteInteger();
        if(webInt==0){
            return "none";
        }

        String package_id = context.getPackageName().substring(4);
        if(webInt==1){
            return "https://"+package_id+".bukaolshop.site/";
        }else if(webInt==2){
            return "https://"+package_id+".tokowebku.com/";
        }else if(webInt==3){
            return "https://"+package_id+".jualan.me/";
        }else if(webInt==4){
            return "https://"+package_id+".webtoko.net/";
        }else{
            return "none";
        }
    }
}
