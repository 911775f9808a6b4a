/*
 * The constructor fires an OkHttp multipart POST and returns at once; the reply is handled later
 * on OkHttp's callback thread. The target URL comes from the map's "url" entry, and the other
 * entries become form parts. The callback stores anything only when the object was built with an
 * Activity and CEK_DNS, in which case it writes to the "settings" preferences.
 */
package id.costum;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import co.belvivik.R;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POST tanpa menunggu hasil. Dengan kode 6 (cek DNS cadangan) jawaban berupa alamat IP disimpan
 * sebagai "url_backup_failed" dan "is_dns_failed" diisi dari hasil resolve host server aplikasi;
 * keduanya dibaca HttpRequesterNew.
 */
public class NonBlockingRequester {
    public static final int CEK_DNS = 6;
    private Activity activity;
    private int requestCode = -1;

    public NonBlockingRequester(Map<String, String> map) {
        kirim(map);
    }

    public NonBlockingRequester(Activity activity, Map<String, String> map, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        kirim(map);
    }

    private void kirim(Map<String, String> params) {
        // Copied so that removing "url" leaves the caller's map unchanged.
        Map<String, String> map = new HashMap<>(params);
        String url = map.remove("url");
        // Without a url, nothing is sent.
        if (url == null) return;

        MultipartBody.Builder formBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String k : map.keySet()) {
            // Nothing goes out, so even with CEK_DNS the preferences stay untouched.
            if (map.get(k) == null) {
                // Jika ada nilai null, request dibatalkan
                return;
            }
            if (k.contains("filename")) {
                File file = new File(map.get(k));
                formBody.addFormDataPart(k, file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            } else {
                formBody.addFormDataPart(k, map.get(k));
            }
        }
        // A new client per call, with a 15 s connect timeout and a 20 s read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        // When "url" was the only entry, an empty body is posted, because OkHttp cannot build a
        // multipart body with no parts.
        RequestBody requestBody = map.isEmpty() ? RequestBody.create(null, new byte[0]) : formBody.build();
        client.newCall(new Request.Builder().url(url).post(requestBody).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call passes null, so only the resolve result of the endpoint host is
                // stored.
                if (requestCode == CEK_DNS) simpanStatusDns(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Trimmed so that surrounding whitespace does not fail the IP-literal check.
                String body = response.body() != null ? response.body().string().trim() : "";
                // A non-2xx reply is treated like a failure.
                if (requestCode == CEK_DNS) simpanStatusDns(response.isSuccessful() ? body : null);
            }
        });
    }

    private void simpanStatusDns(String ipCadangan) {
        // The one-argument constructor sets no Activity, so nothing is stored.
        if (activity == null) return;
        SharedPreferences.Editor editor = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        // A null or non-IP answer leaves any earlier backup address in place.
        if (OkHttpDns.isIpLiteral(ipCadangan)) {
            editor.putString("url_backup_failed", ipCadangan);
        }
        boolean gagal = false;
        try {
            // This is a blocking lookup of the endpoint's host; it runs on OkHttp's callback
            // thread, not the UI thread.
            InetAddress.getAllByName(Uri.parse(activity.getString(R.string.endpoint)).getHost());
        } catch (UnknownHostException e) {
            gagal = true;
        }
        // Written on every call; it is true only when the host failed to resolve.
        editor.putBoolean("is_dns_failed", gagal);
        editor.apply();
    }
}
