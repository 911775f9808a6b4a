/*
 * Sends one multipart POST per instance, and starts it in the constructor. The map's "url" entry
 * becomes the target, and every other entry becomes a form field or, for keys containing
 * "filename", an uploaded file. Fixed fields are appended: a string resource, the stored user id
 * and token, the package name and an api value. An OkHttp client is built per request and uses a
 * custom Dns when preferences record a DNS failure. The callback switches to the UI thread,
 * removes the GueUtils progress dialog, then reports a timeout, passes the body on, or handles the
 * server's JSON status values with toasts.
 */
package co.belvivik;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import id.costum.OkHttpDns;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequesterNew {
    /**
     * Media type given to every file part, whatever the file's real format.
     */
    final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
    private final Activity activity;
    private final Map<String, String> map;
    private final int serviceCode;
    /**
     * Receives onTaskCompleted with the body and serviceCode, or onTimeOut; it may be null, and
     * the callbacks check for that before using it.
     */
    private final AsyncTaskCompleteListener mAsynclistener;
    String url;
    /**
     * When true, a successful body goes to the listener untouched and skips all JSON status
     * handling; the request itself is still a POST.
     */
    private boolean isGet = false;

    /**
     * Construction sends the request at once; the map must hold a "url" entry.
     */
    public HttpRequesterNew(Activity activity, Map<String, String> map, int serviceCode, AsyncTaskCompleteListener mAsynclistener) {
        this.map = map;
        this.serviceCode = serviceCode;
        this.activity = activity;
        this.mAsynclistener = mAsynclistener;
        buatHttpCall(map.get("url"));
    }

    /**
     * Same as the four-argument form but sets isGet first, because the response callback created
     * inside buatHttpCall reads it.
     */
    public HttpRequesterNew(Activity activity, Map<String, String> map, int serviceCode, AsyncTaskCompleteListener mAsynclistener, Boolean sewaGetOk) {
        this.map = map;
        this.serviceCode = serviceCode;
        this.activity = activity;
        this.mAsynclistener = mAsynclistener;
        this.isGet = sewaGetOk;
        buatHttpCall(map.get("url"));
    }

    public static void longInfo(String str) {
    }

    private void buatHttpCall(String myUrl) {
        this.url = myUrl;
        // Removing the entry keeps the target URL out of the form fields built below; this changes
        // the map the caller passed in.
        map.remove("url");

        // Without an activity there are no preferences, cache dir or UI thread, so nothing is
        // sent, though the url entry has already been removed.
        if (activity == null) {
            return;
        }

        final SharedPreferences pref = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        OkHttpClient httpClient;
        // The custom Dns is used only when the failure flag is true and a backup address is
        // stored; otherwise OkHttp's default resolver is used.
        if (pref.getBoolean("is_dns_failed", false) && pref.contains("url_backup_failed")) {
            // 10 * 1024 * 1024 = 10,485,760 bytes of response cache in the app cache dir; connect
            // and write time out after 20 s, reads after 30 s.
            httpClient = new OkHttpClient.Builder()
                    .cache(new Cache(activity.getCacheDir(), 10 * 1024 * 1024))
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .dns(new OkHttpDns(activity, pref.getString("url_backup_failed", "203.0.113.10")))
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new CacheInterceptor())
                    .build();
        } else {
            httpClient = new OkHttpClient.Builder()
                    .cache(new Cache(activity.getCacheDir(), 10 * 1024 * 1024))
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new CacheInterceptor())
                    .build();
        }

        MultipartBody.Builder formBody = new MultipartBody.Builder();
        formBody.setType(MultipartBody.FORM);
        if (map.size() > 0) {
            for (String k : map.keySet()) {

                // A null value cancels the whole request: onTimeOut is posted to the main thread
                // and the return leaves before anything is sent, even if earlier keys were already
                // added.
                if (map.get(k) != null) {
                    if (k.contains("filename")) {
                        // The value is a file path; the part is named by the key and carries the
                        // file's base name, e.g. key "filename_photo" with path "/x/y/a.jpg" sends
                        // filename "a.jpg".
                        File file = new File(map.get(k));
                        formBody.addFormDataPart(k, file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
                    } else {
                        formBody.addFormDataPart(k, map.get(k));
                    }
                } else {
                    // Jika ada nilai null, request dibatalkan
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            GueUtils.removeSimpleProgressDialog();
                            if (null != mAsynclistener) {
                                mAsynclistener.onTimeOut();
                            }
                        }
                    });
                    return;
                }
            }
        }
        formBody.addFormDataPart("r", activity.getString(R.string.width_sign_title));
        // The user id and token are sent only when the stored id is neither "none" nor empty, so
        // requests without a user carry neither.
        if (!GueUtils.id_user(activity).equals("none") && !GueUtils.id_user(activity).equals("")) {
            formBody.addFormDataPart("id_user", GueUtils.id_user(activity));
            formBody.addFormDataPart("token", GueUtils.token(activity));
        }

        formBody.addFormDataPart("pkg", activity.getPackageName());
        formBody.addFormDataPart("api", "76");

        RequestBody requestBody = formBody.build();
        Request request = new Request.Builder()
                .url(myUrl)
                .post(requestBody)
                .build();

        // enqueue runs the call on OkHttp's worker threads; both callbacks move to the UI thread
        // before touching views or the listener.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // When the activity is finishing nothing is shown and the listener is not told of
                // the failure.
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GueUtils.removeSimpleProgressDialog();
                            Toasty.error(activity, "Pastikan internet anda berjalan dengan baik", Toast.LENGTH_SHORT, true).show();
                            if (null != mAsynclistener) {
                                mAsynclistener.onTimeOut();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the worker thread, since string() does I/O and a body
                // can be consumed only once.
                final String res = response.body().string();
                final Boolean status = response.isSuccessful();
                // Nothing is posted when the activity is finishing or no listener is set.
                if (!activity.isFinishing() && null != mAsynclistener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GueUtils.removeSimpleProgressDialog();
                            // isSuccessful is true only for codes 200 to 299; any other code shows
                            // a warning and the listener is not called.
                            if (status) {
                                if (isGet) {
                                    mAsynclistener.onTaskCompleted(res, serviceCode);
                                } else {
                                    try {
                                        JSONObject mObj = new JSONObject(res);
                                        // For the four status values handled here the listener is
                                        // never called; "unauthorized" also logs the user out
                                        // through GueUtils.
                                        if (mObj.optString("status").equals("unauthorized")) {
                                            Toasty.error(activity, "Sesi login anda berubah, silahkan lakukan login ulang.", Toast.LENGTH_LONG, true).show();
                                            GueUtils.logout(activity);
                                        } else if (mObj.optString("status").equals("server_error")) {
                                            Toasty.warning(activity, "Maaf, terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                                        } else if (mObj.optString("status").equals("bad_request")) {
                                            Toasty.error(activity, "Terjadi kesalahan saat mengirim data, coba lakukan login ulang.", Toast.LENGTH_LONG).show();
                                        } else if (mObj.optString("status").equals("no_package")) {
                                            Toasty.error(activity, "Nama package aplikasi berubah, tidak ada data yang diterima", Toast.LENGTH_LONG).show();
                                        } else {
                                            // Notify path: shows a toast chosen by status_notify
                                            // (error, warning or info; any other value shows none)
                                            // with pesan_notify as its text, then calls back only
                                            // when lanjut_callback is true.
                                            if (mObj.optBoolean("override_status_respons", false) || mObj.optString("status").equals("notify")) {
                                                // Jika override_status_respons = true || notify = true
                                                if (mObj.optString("status_notify").equals("error")) {
                                                    Toasty.error(activity, mObj.optString("pesan_notify"), Toast.LENGTH_LONG).show();
                                                } else if (mObj.optString("status_notify").equals("warning")) {
                                                    Toasty.warning(activity, mObj.optString("pesan_notify"), Toast.LENGTH_LONG).show();
                                                } else if (mObj.optString("status_notify").equals("info")) {
                                                    Toasty.info(activity, mObj.optString("pesan_notify"), Toast.LENGTH_LONG).show();
                                                }

                                                if (mObj.optBoolean("lanjut_callback", false)) {
                                                    mAsynclistener.onTaskCompleted(res, serviceCode);
                                                }
                                            } else {
                                                // Replace url
                                                if (mObj.has("url_replace1") && mObj.has("url_replace2")) {
                                                    String mRep = mObj.optString("url_replace1");
                                                    String mRep2 = mObj.optString("url_replace2");
                                                    String mJson = res.replace(mRep, mRep2);
                                                    mAsynclistener.onTaskCompleted(mJson, serviceCode);

                                                } else {
                                                    mAsynclistener.onTaskCompleted(res, serviceCode);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Unparseable JSON shows a warning and is logged through
                                        // GueUtils; the listener is not called.
                                        Toasty.warning(activity, "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
                                        GueUtils.logTryError(activity, e, "Error Parse okhttpnew");
                                    }
                                }
                            } else {
                                Toasty.warning(activity, "Maaf, server kami saat ini sedang mengalami gangguan", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
    }

    private static class CacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());
            CacheControl cacheControl = new CacheControl.Builder().maxAge(15, TimeUnit.MINUTES).build();
            return originalResponse.newBuilder().removeHeader("Pragma").removeHeader("Cache-Control").header("Cache-Control", cacheControl.toString()).build();
        }
    }
}
