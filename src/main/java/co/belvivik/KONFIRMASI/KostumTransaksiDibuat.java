/*
 * Shows a transaction page in a WebView, rendered from an HTML template whose {{...}} placeholders
 * are filled from the intent's data bundle and the selected bank account. Templates are cached per
 * page type in DatabaseHelper and refreshed when the server reports a different version. For the
 * account page, payment details are fetched first and rendering waits for them; other page types
 * render from the cache at once. Replies reach onTaskCompleted by request id: 1 for the version
 * check, 2 for fresh templates, 3 for payment data and 4 for a notification.
 */
package co.belvivik.KONFIRMASI;

import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DATA_OBJEK.list_rek;
import co.belvivik.DatabaseHelper;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import id.webview.MyWebChromeClient;
import id.webview.MyWebClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KostumTransaksiDibuat extends AppCompatActivity implements AsyncTaskCompleteListener {

    WebView web_html_login;
    Bundle bundleData;
    DatabaseHelper databaseHelper;
    SwipeRefreshLayout swipe_container_detail_transaksi;
    /**
     * Template version from the latest version check; the templates are stored under this number
     * when the id 2 reply arrives.
     */
    Integer versi_sekarang=0;
    MyWebClient webViewClient;
    private ProgressBar progressKostum;
    /**
     * Account whose details fill the account placeholders. It is chosen by matching bank_penerima
     * in the id 3 reply, or through gantiRekening. While it is null, those placeholders stay in
     * the page unchanged.
     */
    list_rek list_terpilih;
    /**
     * Accounts for this payment, taken from the id 3 reply. It stays null until that reply parses,
     * and gantiRekening passes it to the selection dialog.
     */
    ArrayList<list_rek> list_rekening;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kostum_page);
        StrictMode.setThreadPolicy(StrictMode.allowThreadDiskReads());
        // The data bundle supplies the page type and payment number used everywhere else, so
        // without it the screen closes at once.
        if(getIntent()==null || getIntent().getBundleExtra("data")==null){
            finish();
            return;
        }
        bundleData = getIntent().getBundleExtra("data");
        web_html_login = (WebView)findViewById(R.id.page_webview);
        progressKostum = (ProgressBar)findViewById(R.id.progressKostum);
        webViewClient = new MyWebClient(this);
        webViewClient.setKostumWebClient(progressKostum,web_html_login);
        web_html_login.setWebViewClient(webViewClient);
        swipe_container_detail_transaksi = (SwipeRefreshLayout)findViewById(R.id.swipe_container_detail_transaksi);
        swipe_container_detail_transaksi.setEnabled(false);
        databaseHelper = new DatabaseHelper(this);
        web_html_login.setWebChromeClient(new MyWebChromeClient(KostumTransaksiDibuat.this));
        WebSettings webSettings = web_html_login.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        // The account page needs payment data before its placeholders can be filled, so it renders
        // only after the id 3 reply. Other pages render the cached template directly.
        if(bundleData.getString("tipe_halaman").equals("data_html_rek")) {
            getRekeningData();
        }else{
            loadCache();
        }

        // Runs for every page type, so a newer server template replaces the cached rendering once
        // it arrives.
        getVersionData();

        // A balance page reached from the confirmation flow also asks the server to send a
        // transaction notification. No branch of onTaskCompleted handles id 4, so that reply is
        // not read.
        if(bundleData.getString("tipe_halaman").equals("data_html_saldo")){
            if(getIntent().getStringExtra("dari")!=null && getIntent().getStringExtra("dari").equals("konfirmasi")){
                HashMap<String,String> datapost = new HashMap<>();
                datapost.put("url",getString(R.string.endpoint)+"riwayat_transaksi/send_notif_transaksi.php");
                datapost.put("nomor_pembayaran",bundleData.getString("nomor_pembayaran"));
                HttpRequesterNew httpRequesterNew = new HttpRequesterNew(KostumTransaksiDibuat.this,datapost,4,KostumTransaksiDibuat.this);
            }
        }

    }

    /**
     * Renders the cached template for the current page type with the site URL as base, so relative
     * links and assets resolve against it. Nothing is loaded when the cache has no template for
     * this page type.
     */
    private void loadCache(){
        String htmlData = databaseHelper.getDataHtml(bundleData.getString("tipe_halaman"));
        if(htmlData!=null) {
            GetDomainName getDomainName = new GetDomainName(this);
            web_html_login.loadDataWithBaseURL(getDomainName.getUrlWebsite(), replaceHtmlData(htmlData), "text/html", "UTF-8", null);
        }
    }

    /**
     * Requests the payment's accounts, date, total and note under id 3, and shows a progress
     * dialog meanwhile.
     */
    private void getRekeningData(){
        HashMap<String,String> datapost = new HashMap<>();
        datapost.put("url",getString(R.string.endpoint)+"riwayat_transaksi/get_data_pembayaran.php");
        datapost.put("nomor_pembayaran",bundleData.getString("nomor_pembayaran"));
        HttpRequesterNew httpRequesterNew = new HttpRequesterNew(KostumTransaksiDibuat.this,datapost,3,KostumTransaksiDibuat.this);
        GueUtils.showSimpleProgressDialog(KostumTransaksiDibuat.this);
    }

    /**
     * Asks the server for the current template version under id 1.
     */
    private void getVersionData() {
        HashMap<String,String> datapost = new HashMap<>();
        datapost.put("url",getString(R.string.endpoint)+"riwayat_transaksi/kostum_transaksi_dibuat.php");
        datapost.put("request","versi");
        new HttpRequesterNew(KostumTransaksiDibuat.this,datapost,1,KostumTransaksiDibuat.this);
    }

    @Override
    public void onTaskCompleted(String data_response, int id) {
        // A server version that differs from the cached one for this page type, in either
        // direction, triggers a full template download. versi_sekarang is set first so the reply
        // from getHtmlData is stored under it.
        if(id==1){
            try {
                JSONObject data_json = new JSONObject(data_response);
                if(data_json.optString("status").equals("ok")){
                    if(data_json.has("versi_html")){
                        if(data_json.optInt("versi_html") != databaseHelper.getVersiHtml(bundleData.getString("tipe_halaman"))){
                            versi_sekarang = data_json.optInt("versi_html");
                            getHtmlData();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(id==2){
            try {
                JSONObject data_json = new JSONObject(data_response);
                // Both templates are stored from one reply, each under versi_sekarang. A JSON null
                // comes back from optString as the text null and is stored as an empty string;
                // other values pass through GueUtils.getHtmlReplacer first. The page then renders
                // the template matching its own type straight from the reply, not from the cache.
                if(data_json.optString("status").equals("ok")){
                    if(databaseHelper!=null){
                        databaseHelper.updateData(data_json.optString("data_html_saldo").equals("null")?"":GueUtils.getHtmlReplacer(data_json.optString("data_html_saldo"),this),"data_html_saldo",versi_sekarang);
                        databaseHelper.updateData(!data_json.optString("data_html_rek").equals("null")?GueUtils.getHtmlReplacer(data_json.optString("data_html_rek"),this):"","data_html_rek",versi_sekarang);
                        GetDomainName getDomainName = new GetDomainName(this);
                        String new_html = GueUtils.getHtmlReplacer(data_json.optString(bundleData.getString("tipe_halaman")),this);
                        web_html_login.loadDataWithBaseURL(getDomainName.getUrlWebsite(),replaceHtmlData(new_html),"text/html","UTF-8",null);
                    }
                }
            }catch (Exception e){
                    e.printStackTrace();
            }
        }else if(id==3){
            try {
                // Builds list_rekening and copies the transaction date, the total (passed through
                // GueUtils.getAngkaHarga) and the note into bundleData for the placeholders. It
                // then picks the account whose bank name equals bank_penerima; if several match,
                // the last one wins. A parse failure shows a toast and leaves the page unrendered.
                JSONObject jsonObject = new JSONObject(data_response);
                JSONArray jsonArray = jsonObject.getJSONArray("rekening");
                list_rekening = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    list_rekening.add(new list_rek(jsonObject1.optString("id_rekening"), jsonObject1.optString("nama_bank"), jsonObject1.optString("atas_nama"), jsonObject1.optString("nomor_rekening"), jsonObject1.optString("logo"),jsonObject1.optString("gambar_qris")));
                }
                bundleData.putString("tanggal_transaksi",jsonObject.optString("tanggal_buat"));
                bundleData.putString("total_bayar", GueUtils.getAngkaHarga(jsonObject.optString("total_transkasi")));
                bundleData.putString("catatan",jsonObject.optString("catatan"));
                for(list_rek item : list_rekening){
                    if(jsonObject.optString("bank_penerima").equals(item.getNama_bank())){
                        list_terpilih = item;
                    }
                }
                if(list_terpilih!=null){
                    bundleData.putString("metode",list_terpilih.getNama_bank());
                }
                // Rendering happens only after bundleData is filled, so the placeholders receive
                // the fetched values.
                loadCache();
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(KostumTransaksiDibuat.this, "Gagal memuat data pembayaran", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Fills the placeholders with HTML-escaped values, so characters such as < and & show as text
     * rather than markup. Transaction fields default to an empty string when absent, but
     * nomor_pembayaran has no default. Account placeholders are filled only when list_terpilih is
     * set.
     */
    private String replaceHtmlData(String html_data){
        String result_replace = html_data
                .replace("{{nomor_pembayaran}}",TextUtils.htmlEncode(bundleData.getString("nomor_pembayaran")))
                .replace("{{tanggal_transaksi}}",TextUtils.htmlEncode(bundleData.getString("tanggal_transaksi","")))
                .replace("{{catatan}}",TextUtils.htmlEncode(bundleData.getString("catatan","")))
                .replace("{{metode_pembayaran}}",TextUtils.htmlEncode(bundleData.getString("metode","")))
                .replace("{{total_bayar}}",TextUtils.htmlEncode(bundleData.getString("total_bayar","")));
        if(list_terpilih!=null){
            // an https QRIS image means the account is paid by QR instead of a transfer number
            String tipe_transfer = "rekening";
            if(URLUtil.isHttpsUrl(list_terpilih.getGambar_qris())){
                tipe_transfer = "qris";
            }
            result_replace = result_replace.replace("{{tipe_rekening}}",tipe_transfer);
            // The single {{nomor_rekening}} placeholder carries either the QR image URL or the
            // account number, matching the tipe_rekening value written just before.
            if(tipe_transfer.equals("qris")){
                result_replace = result_replace.replace("{{nomor_rekening}}",TextUtils.htmlEncode(list_terpilih.getGambar_qris()));
            }else{
                result_replace = result_replace.replace("{{nomor_rekening}}",TextUtils.htmlEncode(list_terpilih.getNomor_rekeing()));
            }
            result_replace = result_replace.replace("{{atas_nama}}",TextUtils.htmlEncode(list_terpilih.getAtas_nama())).replace("{{nama_bank}}",TextUtils.htmlEncode(list_terpilih.getNama_bank())).replace("{{icon_bank}}",TextUtils.htmlEncode(list_terpilih.getLogo()));
        }
        return result_replace;
    }

    /**
     * Downloads all page templates under id 2.
     */
    private void getHtmlData() {
        HashMap<String,String> datapost = new HashMap<>();
        datapost.put("url",getString(R.string.endpoint)+"riwayat_transaksi/kostum_transaksi_dibuat.php");
        datapost.put("request","html");
        new HttpRequesterNew(KostumTransaksiDibuat.this,datapost,2,KostumTransaksiDibuat.this);
    }

    /**
     * Opens the account selection dialog for this payment with the current list_rekening. Picking
     * an account updates list_terpilih and metode, then re-renders from the cached template, so
     * only the placeholder values change.
     */
    public void gantiRekening(){
        GantiRekeningClass grc = new GantiRekeningClass(KostumTransaksiDibuat.this, bundleData.getString("nomor_pembayaran"), new onListRekeningSelected() {
            @Override
            public void onListRekeningSelected(list_rek item_terpilih) {
                list_terpilih = item_terpilih;
                bundleData.putString("metode",item_terpilih.getNama_bank());
                loadCache();
            }
        });
        grc.setList_rekening(list_rekening);
        grc.initialize();
        grc.show();
    }

    @Override
    public void onTimeOut() {

    }
}
