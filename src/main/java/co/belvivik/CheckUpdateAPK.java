/*
 * Checks whether a newer build of the app exists, in two independent ways. CheckUpdateFromStore
 * uses the Play in-app update API to start a flexible update, and installs a download as soon as
 * it is reported ready. checkUpdateAPK asks the app's own server for the active version code, then
 * compares it with the installed one and shows an update dialog. In parallel, checkUpdateAPK
 * fetches the Play Store page to decide which download link that dialog opens. That link is kept
 * in url_download, which the HTTP callback can overwrite before the user taps download.
 */
package co.belvivik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CheckUpdateAPK implements AsyncTaskCompleteListener {

    /**
     * Written on the calling thread and possibly again from the OkHttp callback thread, then read
     * when the download button is tapped.
     */
    String url_download;
    /**
     * Used for every dialog, toast and intent, so it must be a live activity while checks are
     * running.
     */
    Activity activity;
    AppUpdateManager appUpdateManager;

    public CheckUpdateAPK(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the Play in-app update path. Getting the update info is asynchronous, and the work
     * happens in the success listener. If a download is already finished, the update is installed
     * at once. If an update is available and the flexible type is allowed, a state listener is
     * registered and the flexible flow is started. Failures are logged and, inside the flow, also
     * shown as a toast.
     */
    public void CheckUpdateFromStore(){
        try {
            appUpdateManager = AppUpdateManagerFactory.create(activity);
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {

                    // If the update is already downloaded, install it.
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED){
                        appUpdateManager.completeUpdate();
                    }else {
                        // Needs both conditions: an available update that the store does not allow
                        // as flexible starts no flow.
                        if (
                                appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                        ) {
                            try {
                                // Registered before the flow starts so no state change is missed.
                                appUpdateManager.registerListener(new InstallStateUpdatedListener() {
                                    @Override
                                    public void onStateUpdate(InstallState state) {

                                        // Removes itself once the update reaches an end or
                                        // installing state. DOWNLOADED is not in this set, so the
                                        // listener is still registered when it triggers
                                        // completeUpdate below.
                                        if (state.installStatus() == InstallStatus.INSTALLING
                                                || state.installStatus() == InstallStatus.INSTALLED
                                                || state.installStatus() == InstallStatus.FAILED
                                                || state.installStatus() == InstallStatus.CANCELED){
                                            appUpdateManager.unregisterListener(this);
                                        }

                                        // Installing shows a success toast and failure points to
                                        // the store. Downloaded triggers installation, and other
                                        // states only go through the unregister check above.
                                        if (state.installStatus() == InstallStatus.INSTALLING){
                                            Toasty.success(activity, "Download Selesai, Menginstall update...", Toasty.LENGTH_LONG).show();
                                        } else if (state.installStatus() == InstallStatus.FAILED) {
                                            Toasty.error(activity, "Download gagal, cek update di playstore", Toasty.LENGTH_LONG).show();
                                        } else if (state.installStatus() == InstallStatus.DOWNLOADED){
                                            appUpdateManager.completeUpdate();
                                        }
                                    }
                                });

                                // Flexible mode lets the download run in the background while the
                                // app stays usable; the request code 5 identifies the result
                                // delivered to the activity.
                                appUpdateManager.startUpdateFlowForResult(
                                        // The info returned by 'getAppUpdateInfo()'.
                                        appUpdateInfo,
                                        // The current activity making the update request.
                                        activity,
                                        AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE)
                                                .setAllowAssetPackDeletion(false)
                                                .build(),
                                        // Request code to later monitor this update request.
                                        5
                                );

                            } catch (Exception ex) {
                                GueUtils.logTryError(activity, ex);

                                Toasty.error(activity, ex.getMessage(), Toasty.LENGTH_LONG).show();
                            }
                        }
                    }

                }
            });
        }catch (Exception e){
            GueUtils.logTryError(activity, e);
        }

    }

    /**
     * Runs the server-based check. It sends the version request with code 1, sets a fallback
     * download link on the app's website, and probes the Play Store page in the background. It
     * then shows a progress dialog. The probe and the server request run concurrently, so the link
     * shown in the dialog depends on which finishes first.
     */
    public void checkUpdateAPK(){
        HashMap<String, String> request = new HashMap<>();
        request.put("url", activity.getString(R.string.endpoint) + "aplikasi/cek_update.php");
        new HttpRequesterNew(activity, request, 1, this);

        // Default download target is the site's "download" path, used unless the store page
        // answers successfully.
        url_download = new GetDomainName(activity).getUrlWebsite() + "download";

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Only the package name is varied, so the probe checks whether this package has a listing
        // on the store.
        Request response = new Request.Builder()
                .url("https://play.google.com/store/apps/details?id=" + activity.getPackageName())
                .build();

        client.newCall(response).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                // OkHttp runs callbacks on a background thread, so the toast is posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.error(activity, "Pastikan internet anda berjalan dengan baik", Toasty.LENGTH_SHORT, true).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Prefer the store page when it is reachable
                if (response.isSuccessful()){
                    url_download = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                }
                // Closing the response releases its connection, since the body is never read.
                response.close();
            }
        });

        GueUtils.showSimpleProgressDialog(activity, "", "Memeriksa update aplikasi", false);
    }

    /**
     * Handles the server version reply. A dialog appears only when status is "ok", versi_aktif is
     * not the text "null", and its integer value exceeds the installed versionCode. For example,
     * versi_aktif 12 against versionCode 11 shows the dialog. Every other case shows the "already
     * latest" toast, including a parse or lookup exception.
     */
    @Override
    public void onTaskCompleted(String response, int urlRequest) {
        if (urlRequest == 1){
            try {
                JSONObject avc = new JSONObject(response);
                if (avc.optString("status").equals("ok")){
                    if (!avc.optString("versi_aktif").equals("null")){
                        PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

                        // optInt returns 0 for a missing or non-numeric value, which is never
                        // above a real version code, so that case falls to the "latest" toast.
                        if (avc.optInt("versi_aktif") > pInfo.versionCode){
                            final Dialog newUpdate = new Dialog(activity);

                            newUpdate.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater inflater = activity.getLayoutInflater();
                            View dialogLayout = inflater.inflate(R.layout.dialog_newupdate, null);

                            TextView thinformation = (TextView) dialogLayout.findViewById(R.id.txt_info_update);
                            thinformation.setText("Update aplikasi " + activity.getString(R.string.toko_name) + " telah tersedia.\n" +
                                    "Silahkan tekan tombol download dibawah untuk mengupdate aplikasi.");

                            Button send_update = (Button) dialogLayout.findViewById(R.id.download_update);
                            send_update.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        // Reads url_download when tapped, so it uses whichever
                                        // link the store probe left at that time.
                                        Uri uri = Uri.parse(url_download);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(uri);
                                        activity.startActivity(intent);
                                    }catch (Exception e){

                                    }
                                }
                            });

                            Button send_tutup = (Button) dialogLayout.findViewById(R.id.download_tutup);
                            send_tutup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    newUpdate.dismiss();
                                    // Closing the dialog also finishes the activity when it is a
                                    // KostumPage; elsewhere only the dialog closes.
                                    if (activity instanceof KostumPage){
                                        activity.finish();
                                    }
                                }
                            });

                            TextView catatan_rilis = dialogLayout.findViewById(R.id.txt_catatan_rilis);
                            // Release notes appear only when the field is non-empty and not the
                            // text "null"; otherwise the view keeps its layout visibility.
                            if (!(avc.optString("catatan_rilis").equals("") || avc.optString("catatan_rilis").equals("null"))){
                                catatan_rilis.setVisibility(View.VISIBLE);
                                catatan_rilis.setText(avc.optString("catatan_rilis"));
                            }

                            // The content is attached after the views are wired; the no-title
                            // feature was requested before setContentView, which the Dialog API
                            // requires.
                            newUpdate.setContentView(dialogLayout);
                            newUpdate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            newUpdate.show();
                        }else {
                            Toasty.success(activity, "Anda telah menggunakan aplikasi "  + activity.getString(R.string.app_name) + " versi terbaru", Toasty.LENGTH_LONG).show();
                        }
                    }else {
                        Toasty.success(activity, "Anda telah menggunakan aplikasi "  + activity.getString(R.string.app_name) + " versi terbaru", Toasty.LENGTH_LONG).show();
                    }
                }else {
                    Toasty.success(activity, "Anda telah menggunakan aplikasi "  + activity.getString(R.string.app_name) + " versi terbaru", Toasty.LENGTH_LONG).show();
                }
            }catch (Exception b){
                Toasty.success(activity, "Anda telah menggunakan aplikasi "  + activity.getString(R.string.app_name) + " versi terbaru", Toasty.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut() {

    }
}
