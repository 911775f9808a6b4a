/*
 * Shows one payment's transaction detail by filling an HTML template and rendering it in a
 * WebView. The detail is requested by payment number as service 1. The server's template version
 * is compared with the copy cached in the local database, and a new template is fetched and stored
 * when they differ (service 2). The Base64-decoded template then has its {{key}} placeholders
 * filled from the response. onTaskCompleted is the single callback for every request and
 * dispatches on the service code given to HttpRequesterNew. jsonData and isOverride, set from the
 * detail response, are read later by loadHtml and by the payment, confirmation and receipt
 * actions.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.KOSTUM_TRANSAKSI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.belvivik.AKUN.OVERRIDE.OverrideTransaksi;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DatabaseHelper;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

import es.dmoral.toasty.Toasty;

import id.webview.MyWebChromeClient;
import id.webview.MyWebClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class KostumDetailTransaksi extends AppCompatActivity implements AsyncTaskCompleteListener {
    WebView web_html_login;
    private ProgressBar progressKostum;
    SwipeRefreshLayout swipe_container_detail_transaksi;
    /**
     * Last parsed service-1 response. loadHtml renders nothing while it is null, so a template
     * that arrives through service 2 is filled from the detail fetched just before it.
     */
    JSONObject jsonData;
    DatabaseHelper databaseHelper;
    /**
     * Payment number taken from the launching intent. It is the key sent with every request this
     * screen makes and is passed on to the screens it opens.
     */
    String nomor_pembayaran;
    MyWebClient webViewClient;
    /**
     * Recomputed by every loadHtml call from override_payment_transaksi, and read by startBayar to
     * choose the payment screen.
     */
    boolean isOverride = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kostum_page);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Lets this thread read from disk without a StrictMode violation; DatabaseHelper template
        // lookups run on the UI thread during callbacks.
        StrictMode.setThreadPolicy(StrictMode.allowThreadDiskReads());

        // Without an intent or a payment number there is nothing to request, so the screen is
        // closed.
        if (getIntent() == null) {
            finish();
        } else if (!getIntent().hasExtra("nomor_pembayaran")) {
            finish();
        }
        nomor_pembayaran = getIntent().getStringExtra("nomor_pembayaran");
        web_html_login = findViewById(R.id.page_webview);
        progressKostum = findViewById(R.id.progressKostum);
        swipe_container_detail_transaksi = findViewById(R.id.swipe_container_detail_transaksi);
        webViewClient = new MyWebClient(this);

        databaseHelper = new DatabaseHelper(this);

        webViewClient.setKostumWebClient(
                progressKostum,
                web_html_login
        );
        web_html_login.setWebViewClient(webViewClient);

        MyWebChromeClient webChromeClient = new MyWebChromeClient(this);
        web_html_login.setWebChromeClient(webChromeClient);

        WebSettings webSettings = web_html_login.getSettings();
        // Templates are loaded as HTML strings under the website base URL; JavaScript, DOM storage
        // and database storage are switched on for them.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        // The first detail request is sent as soon as the WebView is configured. A pull-to-refresh
        // repeats the same request, and the spinner is stopped when the service-1 response
        // arrives.
        geDataTransaksi();

        swipe_container_detail_transaksi.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                geDataTransaksi();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Forwards every activity result to each visible fragment, so fragments hosted here also
        // receive results from the screens they start.
        for (final Fragment fragment: getSupportFragmentManager().getFragments()) {

            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // Service codes are 1 for detail, 2 for the new template, 3 for payment confirmation, 4
        // for automatic cancellation and 5 for receipt confirmation.
        if (serviceCode == 1) {
            //request detail
            try {
                // The refresh spinner is stopped before parsing, so it also stops when the
                // response is not valid JSON.
                if (swipe_container_detail_transaksi.isRefreshing()) {
                    swipe_container_detail_transaksi.setRefreshing(false);
                }
                jsonData = new JSONObject(response);

                // Example: if the cached version is 3 and the server reports 4, a new template is
                // fetched; if both are 3, the cached HTML is used. If the server sends no
                // versi_html, the cached HTML is used as is. With no cached HTML and matching
                // versions, nothing is rendered.
                if (jsonData.optString("status").equals("ok")) {
                    String html = databaseHelper.getDataHtml("html_detail_transaksi");
                    if (jsonData.has("versi_html")) {
                        int kodeVersi = databaseHelper.getVersiHtml("html_detail_transaksi");
                        if (jsonData.optInt("versi_html", 0) != kodeVersi){
                            //ganti halaman html baru
                            getNewHtml();
                        } else if (html != null) {
                            //belum ada perubahan versi
                            loadHtml(html);
                        }
                    } else if (html != null) {
                        loadHtml(html);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (serviceCode == 2) {
            //dapatkan versi baru
            try {
                // The template is stored together with its version and the multi_transaksi flag (0
                // when absent), which notSupportMultiTransaksi reads later, and is then rendered
                // with the detail already held in jsonData.
                JSONObject jsonSaldo = new JSONObject(response);

                if (jsonSaldo.optString("status").equals("ok")) {
                    if (jsonSaldo.has("versi_html") && jsonSaldo.has("html")) {
                        databaseHelper.updateData(
                                jsonSaldo.optString("html"),
                                "html_detail_transaksi",
                                jsonSaldo.optInt("versi_html"),
                                jsonSaldo.optInt("multi_transaksi", 0)
                        );
                        loadHtml(jsonSaldo.optString("html"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (serviceCode == 3) {
            // Success closes the screen; on failure the screen stays open so the user can try
            // again.
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(this, "Pembayaran berhasil dikonfirmasi", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toasty.error(this, "Konfirmasi pembayaran gagal, silahkan coba lagi", Toast.LENGTH_LONG).show();
            }
        } else if (serviceCode == 4) {
            // Reply to the cancellation sent by totalDetik; the screen closes whatever the
            // response says.
            finish();
        } else if (serviceCode == 5) {
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(this, "Terimakasih telah berbelanja di " + getString(R.string.app_name), Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toasty.error(this, "Konfirmasi penerimaan gagal, silahkan coba lagi", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * String.replace swaps every occurrence, so the first source that supplies a key fills that
     * placeholder. The order is: detail fields, then transaction fields, product fields and
     * addresses, then top-level response fields. A later key with the same name finds no
     * placeholder left.
     */
    private void loadHtml(String html) {
        try {
            if (jsonData != null) {
                GetDomainName getDomainName = new GetDomainName(this);
                // The stored and downloaded templates are Base64 text of UTF-8 HTML; a decode
                // failure lands in the catch below and nothing is rendered.
                byte[] data = Base64.decode(html, Base64.DEFAULT);
                String htmlData = new String(data, "UTF-8");
                JSONObject jsonDetailTransaksi = jsonData.optJSONObject("json_detail_transaksi");
                isOverride = jsonDetailTransaksi != null
                        && jsonDetailTransaksi.optBoolean("override_payment_transaksi", false);

                if (jsonDetailTransaksi != null) {

                    // The server's countdown is replaced by locally computed remaining seconds
                    // only for pending payments, and only when totalDetik returns a value.
                    if (jsonDetailTransaksi.has("auto_batal_dalam_detik")) {
                        if (jsonDetailTransaksi.optString("status_bayar").equals("pending")) {
                            Long detik = totalDetik(
                                    jsonDetailTransaksi.optString("tanggal_buat"),
                                    jsonData.optString("tgl_sekarang")
                            );

                            if (detik != null) {
                                jsonDetailTransaksi.put("auto_batal_dalam_detik", detik);
                            }
                        }
                    }

                    // Each detail field fills its own placeholder. For example, a key total with
                    // value 15000 turns every {{total}} into 15000; nested objects or arrays are
                    // inserted as their JSON text.
                    Iterator<String> keys = jsonDetailTransaksi.keys();



                    while (keys.hasNext()) { //load semua detail transaksi
                        String key = keys.next();
                        htmlData = htmlData.replace("{{" + key + "}}", jsonDetailTransaksi.optString(key));
                    }

                    if (jsonDetailTransaksi.has("data_transaksi")) {
                        if (jsonDetailTransaksi.optJSONArray("data_transaksi") != null) {

                            // There are several products when there is more than one transaction,
                            // or a single transaction whose data_produk holds more than one item.
                            // Example: one transaction with two products gives true; one
                            // transaction with one product gives false.
                            boolean hasBeberapaProduk = false;

                            if (jsonDetailTransaksi.optJSONArray("data_transaksi").length() > 1) {
                                hasBeberapaProduk = true;
                            } else {
                                JSONObject gerbangProduk = jsonDetailTransaksi.optJSONArray("data_transaksi").optJSONObject(0);
                                if (gerbangProduk != null) {
                                    if (gerbangProduk.has("data_produk")) {
                                        if (gerbangProduk.optJSONArray("data_produk").length() > 1) {
                                            hasBeberapaProduk = true;
                                        }
                                    }
                                }
                            }

                            if (hasBeberapaProduk) {
                                // When the cached template does not declare support for several
                                // products, the older detail screen is opened for the same payment
                                // and this one is closed.
                                if (notSupportMultiTransaksi()) {
                                    //belum bisa membaca dua transaksi,
                                    Intent intent = new Intent(this, DetailTransaksi.class); //buka transaksi lama
                                    intent.putExtra("nomor_pembayaran", nomor_pembayaran);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                            if (!hasBeberapaProduk) {
                                //kalau satu produk maka bisa dapatkan produk
                                JSONObject objekProduk = null;
                                JSONArray arrayTransaksi = jsonDetailTransaksi.optJSONArray("data_transaksi");
                                if (arrayTransaksi != null) {
                                    // Transaction, product and address fields are filled only for
                                    // exactly one transaction; an empty array leaves those
                                    // placeholders untouched.
                                    if (arrayTransaksi.length() == 1) {
                                        JSONObject objTransaksi = arrayTransaksi.optJSONObject(0);

                                        //load data transaksi saja
                                        Iterator<String> keysTrans = objTransaksi.keys();
                                        while (keysTrans.hasNext()) {
                                            String key = keysTrans.next();
                                            // Transaction fields use an origin_ prefix, so a
                                            // transaction key that shares a name with a detail
                                            // field still gets its own placeholder.
                                            htmlData = htmlData.replace("{{origin_" + key + "}}", objTransaksi.optString(key));
                                        }

                                        if (objTransaksi.has("data_produk")) {
                                            JSONArray arrayProduk = objTransaksi.optJSONArray("data_produk"); //dapatkan produk pertama saja
                                            if (arrayProduk != null) {
                                                // Product fields use unprefixed placeholders and are
                                                // filled only when there is exactly one product.
                                                if (arrayProduk.length() == 1) {
                                                    objekProduk = arrayProduk.optJSONObject(0);

                                                    Iterator<String> keys2 = objekProduk.keys();
                                                    while (keys2.hasNext()) { //load detail produk
                                                        String key = keys2.next();
                                                        htmlData = htmlData.replace("{{" + key + "}}", objekProduk.optString(key));
                                                    }
                                                }
                                            }
                                        }

                                        boolean hasEkspedisi = false;
                                        boolean hasDelivery = false;

                                        if (jsonDetailTransaksi.has("alamat_penerima")) {
                                            if (jsonDetailTransaksi.opt("alamat_penerima") != null) {
                                                JSONObject objAlamat = jsonDetailTransaksi.optJSONObject("alamat_penerima");
                                                if (objAlamat != null) {
                                                    // The shipping address counts only when
                                                    // status_alamat is ok; its fields go into
                                                    // destination_ placeholders and the address type is
                                                    // set to ekspedisi.
                                                    if (objAlamat.optString("status_alamat").equals("ok")) {
                                                        Iterator<String> keysAlamat = objAlamat.keys();
                                                        while (keysAlamat.hasNext()) { //load alamat penerima
                                                            String key = keysAlamat.next();
                                                            htmlData = htmlData.replace("{{destination_" + key + "}}", objAlamat.optString(key));
                                                        }
                                                        htmlData = htmlData.replace("{{tipe_alamat_destinasi}}", "ekspedisi");
                                                        hasEkspedisi = true;
                                                    }
                                                }
                                            }
                                        }

                                        if (jsonDetailTransaksi.has("alamat_delivery")) {
                                            if (jsonDetailTransaksi.opt("alamat_delivery") != null) {
                                                JSONObject objAlamat = jsonDetailTransaksi.optJSONObject("alamat_delivery");
                                                if (objAlamat != null) {
                                                    Iterator<String> keysAlamat = objAlamat.keys();
                                                    while (keysAlamat.hasNext()) { //load alamat delivery
                                                        String key = keysAlamat.next();
                                                        htmlData = htmlData.replace("{{delivery_" + key + "}}", objAlamat.optString(key));
                                                    }
                                                    // This replacement only takes effect if the type
                                                    // placeholder is still present. When a valid
                                                    // shipping address already set ekspedisi, that value
                                                    // stays even if a delivery address exists.
                                                    htmlData = htmlData.replace("{{tipe_alamat_destinasi}}", "delivery");
                                                    hasDelivery = true;
                                                }
                                            }
                                        }

                                        // Fallback for when neither address filled the type
                                        // placeholder, so the template always receives a type.
                                        htmlData = htmlData.replace("{{tipe_alamat_destinasi}}", "ekspedisi");

                                        // Missing shipping fields are shown as a dash instead of
                                        // raw placeholder text.
                                        if (!hasEkspedisi) {
                                            String[] nameKey = new String[]{
                                                    "nama_penerima",
                                                    "nomor_telepon",
                                                    "kecamatan",
                                                    "kota",
                                                    "provinsi",
                                                    "kode_pos",
                                                    "alamat_lengkap",
                                            };

                                            for (String aNameKey : nameKey) {
                                                htmlData = htmlData.replace("{{destination_" + aNameKey + "}}", "-");
                                            }
                                        }

                                        // The same dash filling is done for the delivery fields
                                        // when no delivery address was present.
                                        if (!hasDelivery) {
                                            String[] nameKey = new String[]{
                                                    "url_lokasi_delivery",
                                                    "nomor_hp",
                                                    "nama_penerima",
                                                    "nama_jalan",
                                            };

                                            for (String aNameKey : nameKey) {
                                                htmlData = htmlData.replace("{{delivery_" + aNameKey + "}}", "-");
                                            }
                                        }

                                    }
                                }

                            }
                        }
                    }

                }

                // Top-level response fields are filled last. The json_detail_transaksi placeholder
                // receives the detail object serialized as JSON, including any countdown written
                // above.
                Iterator<String> keysJson = jsonData.keys();

                while (keysJson.hasNext()) { //load semua data respon
                    String key = keysJson.next();

                    if (key.equals("json_detail_transaksi")) {
                        htmlData = htmlData.replace("{{json_detail_transaksi}}",
                                jsonData.optString(key)
                        );
                    } else {
                        htmlData = htmlData.replace("{{" + key + "}}", jsonData.optString(key));
                    }

                }



                //TAMBAHKAN UNSUR GUE HTML
                htmlData = GueUtils.getHtmlReplacer(htmlData, this);

                // The website URL is used as base, so relative links and scripts in the template
                // resolve against it.
                web_html_login.loadDataWithBaseURL(getDomainName.getUrlWebsite(), htmlData, "text/html", "UTF-8", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true unless the database holds exactly 1; null means no flag has been stored yet.
     */
    private boolean notSupportMultiTransaksi() {
        Integer status = databaseHelper.getMultiTransaksiStatus();

        if (status == null) {
            //true, multi transaksi belum didukung
            return true;
        } else if (status != 1) {
            //true, multi transaksi belum didukung
            return true;
        }

        return false;
    }

    private void geDataTransaksi() {
        HashMap<String, String> param = new HashMap<>();
        param.put("url", getString(R.string.endpoint) + "riwayat_transaksi/kostum_transaksi/get_kostum_transaksi.php");
        param.put("nomor_pembayaran", nomor_pembayaran);
        // The cached template version is sent with the request, so the reply can report the
        // version the server currently has.
        param.put("versi_html", String.valueOf(databaseHelper.getVersiHtml("html_detail_transaksi")));

        new HttpRequesterNew(this, param, 1, this);
    }

    /**
     * Requests only the current template, with no payment number; the reply is handled as service
     * 2.
     */
    private void getNewHtml() {
        HashMap<String, String> param = new HashMap<>();
        param.put("url", getString(R.string.endpoint) + "riwayat_transaksi/kostum_transaksi/get_kostum_transaksi_versi.php");
        new HttpRequesterNew(this, param, 2, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Timeouts are ignored; nothing is reset, including the refresh spinner.
     */
    @Override
    public void onTimeOut() {

    }

    /**
     * Override payments open OverrideTransaksi with only the payment number. Otherwise GueUtils
     * builds the bank-account payment intent from a bundle that marks the detail screen as the
     * source.
     */
    public void startBayar() {
        Intent intent;

        if (isOverride) {
            intent = new Intent(this, OverrideTransaksi.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("nomor_pembayaran", nomor_pembayaran);
            bundle.putString("dari", "detail");
            bundle.putString("tipe_halaman", "data_html_rek");
            intent = GueUtils.getIntentNewTransaksi(this, "rekening", bundle);
            intent.putExtra("dari", "detail");
        }

        intent.putExtra("nomor_pembayaran", nomor_pembayaran);
        startActivity(intent);
    }

    /**
     * A title-less dialog with a transparent background. Its button sends action 0 for this
     * payment as service 3, shows a progress dialog and closes itself; the result is shown in
     * onTaskCompleted.
     */
    public void showKonfirmasiOtomatis() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_otomatis, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogView.findViewById(R.id.konfir_klik).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> param = new HashMap<>();
                param.put("url", getString(R.string.endpoint) + "riwayat_transaksi/aksi_transaksi.php");
                param.put("nomor_pembayaran", nomor_pembayaran);
                param.put("aksi", "0");
                new HttpRequesterNew(KostumDetailTransaksi.this, param, 3, KostumDetailTransaksi.this);

                GueUtils.showSimpleProgressDialog(KostumDetailTransaksi.this);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //auto batal
    private Long totalDetik(String tanggalBuat, String tanggalSekarang) {
        try {
            if (!GueUtils.getPengaturanLanjutan(this).equals("none")) {
                //memiliki pengaturan lanjutan auto batal
                String pengaturanLanjutan = GueUtils.getPengaturanLanjutan(this);
                // The advanced settings must be a JSON object, and both timestamps must be real
                // values; optString returns the text null for a JSON null.
                if (!pengaturanLanjutan.equals("none") && !pengaturanLanjutan.equals("null")) {
                    if (pengaturanLanjutan.startsWith("{")) {
                        if (!tanggalSekarang.equals("null") && !tanggalBuat.equals("null")) {
                            JSONObject autoBatal = new JSONObject(pengaturanLanjutan);

                            if (autoBatal.optBoolean("auto_batal", false)) {
                                if (autoBatal.has("jam_batal")) {
                                    int jamAuto = autoBatal.optInt("jam_batal", 0);
                                    // A zero, negative or missing jam_batal disables the
                                    // countdown.
                                    if (jamAuto > 0) {
                                        // Both times are parsed with the same pattern and the
                                        // device's time zone, so their difference depends only on
                                        // the server values.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        //format string to date
                                        Date dateDibuat = sdf.parse(tanggalBuat);
                                        Date dateSekarang = sdf.parse(tanggalSekarang);

                                        //tambahkan jam batal ke waktu dibuat
                                        long expiredDate = dateDibuat.getTime() + TimeUnit.HOURS.toMillis(jamAuto);

                                        //keluarkan hasil detik
                                        long lama = expiredDate - dateSekarang.getTime();

                                        long detik = TimeUnit.MILLISECONDS.toSeconds(lama);
                                        // Once the deadline has passed, the user is notified and a
                                        // cancellation is sent as service 4. Null is returned so
                                        // the server's countdown value stays in the template.
                                        if (detik > 0) {
                                            return detik;
                                        } else {
                                            Toasty.info(this, "Pesanan otomatis dibatalkan kerena telah melewati batas waktu", Toast.LENGTH_LONG).show();
                                            HashMap<String, String> param = new HashMap<>();
                                            param.put("url", getString(R.string.endpoint) + "riwayat_transaksi/batalkan_transkasi.php");
                                            param.put("nomor_pembayaran", nomor_pembayaran);

                                            new HttpRequesterNew(this, param, 4, this);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Asks the user to confirm receipt. The positive button sends action 1 for this payment as
     * service 5 and shows a progress dialog; the negative button only closes the dialog.
     */
    public void konfirmasiTerimaBarang() {

        new AlertDialog.Builder(this)
                .setTitle("Konfirmasi terima barang")
                .setMessage("Apakah anda sudah menerima produk yang dikirim?")
                .setPositiveButton("Sudah, Konfirmasi Penerimaan", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("url", getString(R.string.endpoint) + "riwayat_transaksi/aksi_transaksi.php");
                        param.put("nomor_pembayaran", nomor_pembayaran);
                        param.put("aksi", "1");
                        new HttpRequesterNew(KostumDetailTransaksi.this, param, 5, KostumDetailTransaksi.this);

                        GueUtils.showSimpleProgressDialog(KostumDetailTransaksi.this);

                    }
                })
                .setNegativeButton("Kembali", null)
                .show();
    }
}
