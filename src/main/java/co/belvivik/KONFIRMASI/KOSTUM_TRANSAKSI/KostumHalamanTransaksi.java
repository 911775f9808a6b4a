/*
 * Shows a checkout page in a WebView, built from a cached HTML template and the checkout data the
 * server returns for the item passed in the Intent. getDataTransaksi posts the item data under
 * request code 1. onTaskCompleted then either renders the template, fetches a newer template (code
 * 2), opens another screen or asks for an address. loadDataHtml decodes the template, fills its
 * {{...}} placeholders from the stored reply, and may start a PLN check (code 3) or an e-money
 * amount dialog. The reply kept in response is shared state that the public getters read.
 */
package co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.belvivik.AKUN.AlamatSaya;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DatabaseHelper;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.KONFIRMASI.KonfirmasiTransaksi;
import co.belvivik.KONFIRMASI.KonfirmasiTranskasiSingle;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import id.costum.EditTextCurrency;
import id.webview.MyWebChromeClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KostumHalamanTransaksi extends AppCompatActivity implements AsyncTaskCompleteListener {
    WebView web_html_login;
    DatabaseHelper databaseHelper;
    WebClientTransaksiKostum webViewClient;
    /**
     * Holds the json_checkout object from the latest request-1 reply that carried one. It is null
     * until then, which is why every getter checks it before reading.
     */
    JSONObject response;
    SwipeRefreshLayout swipe_container_detail_transaksi;

    private ProgressBar progressKostum;

    /**
     * Stays null until it is set, either from the Intent's "nominal" extra in loadDataHtml or from
     * a valid entry in the amount dialog.
     */
    private String amount_topup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kostum_page);
        getSupportActionBar().setTitle("Loading...");

        // The closed-shop check runs before any view setup, so finish() leaves nothing
        // half-initialised, and the return skips the rest of onCreate.
        if (GueUtils.getLibur(this)) {
            Toasty.info(this, "Maaf, toko " + getString(R.string.toko_name) + " saat ini sedang tutup.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        StrictMode.setThreadPolicy(threadPolicy);

        web_html_login = (WebView) findViewById(R.id.page_webview);

        progressKostum = findViewById(R.id.progressKostum);

        webViewClient = new WebClientTransaksiKostum(this);

        databaseHelper = new DatabaseHelper(this);

        webViewClient.setKostumWebClient(progressKostum,web_html_login);
        web_html_login.setWebViewClient(webViewClient);

        swipe_container_detail_transaksi = findViewById(R.id.swipe_container_detail_transaksi);
        // The swipe container stays in the layout but pull-to-refresh is switched off, so a swipe
        // never triggers a reload.
        swipe_container_detail_transaksi.setEnabled(false);


        web_html_login.setWebChromeClient(new MyWebChromeClient(this));
        // These settings are applied before getDataTransaksi runs, and that call's reply
        // eventually leads to loadDataWithBaseURL, so the first page is loaded with them already
        // in place.
        WebSettings webSettings = web_html_login.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);


        // Passing false sends the cached template version rather than cek_ulang on the first
        // fetch.
        getDataTransaksi(false);

    }





    /**
     * Builds the POST for request code 1, with the endpoint carried in the map under "url". Item
     * fields are added only when id_barang is all digits. For example, "123" passes, but "12a"
     * sends no item data at all.
     */
    protected void getDataTransaksi(boolean cek_ulang) {
        HashMap<String, String> postData = new HashMap<>();
        String url = getString(R.string.endpoint) + "transaksi/kostum_transaksi/get_kostum_transaksi.php";
        postData.put("url", url);
        if (getIntent() != null && getIntent().hasExtra("id_barang") && TextUtils.isDigitsOnly(getIntent().getStringExtra("id_barang"))) {
            postData.put("id_barang", getIntent().getStringExtra("id_barang"));

            // In bulk mode each list entry becomes one string in the catatan_bulk JSON array, and
            // the count is the list size; three entries give jumlah_barang "3". The single-item
            // note and variant extras are ignored in this mode.
            if (getIntent().hasExtra("list_bulk")){
                postData.put("catatan_bulk",getList_bulkAsJson());
                postData.put("jumlah_barang",String.valueOf(getIntent().getStringArrayListExtra("list_bulk").size()));
            } else {
                // jumlah_item is forwarded unchanged. Each optional extra is sent only when it is
                // present and non-empty.
                postData.put("jumlah_barang", getIntent().getStringExtra("jumlah_item"));
                if (getIntent().hasExtra("catatan") && !getIntent().getStringExtra("catatan").isEmpty())
                    postData.put("catatan", getIntent().getStringExtra("catatan"));

                if (getIntent().hasExtra("catatan_tambahan") && !getIntent().getStringExtra("catatan_tambahan").isEmpty())
                    postData.put("catatan_tambahan", getIntent().getStringExtra("catatan_tambahan"));

                if (getIntent().hasExtra("varian") && !getIntent().getStringExtra("varian").isEmpty())
                    postData.put("id_varian", getIntent().getStringExtra("varian"));
            }

        }

        // The two keys are exclusive. A re-check sends cek_ulang and no versi_html, while a normal
        // fetch sends the locally stored template version.
        if (cek_ulang)
            postData.put("cek_ulang", "cek_ulang");
        else
            postData.put("versi_html", String.valueOf(databaseHelper.getVersiHtml("html_checkout")));

        GueUtils.showSimpleProgressDialog(this, "", "Mendapatkan data transaksi...", false);
        // The reply comes back to onTaskCompleted, where it is matched by request code 1.
        HttpRequesterNew requesterNew = new HttpRequesterNew(this, postData, 1, this);
    }


    /**
     * Asks for the latest template; the code-2 branch of onTaskCompleted stores it and renders it.
     */
    private void getNewHtml() {
        HashMap<String, String> postData = new HashMap<>();
        String url = getString(R.string.endpoint) + "transaksi/kostum_transaksi/get_html_checkout_versi.php";
        postData.put("url", url);

        HttpRequesterNew requesterNew = new HttpRequesterNew(this, postData, 2, this);

    }

    /**
     * Unlike getDataTransaksi, this returns id_barang without the digits-only check. It returns
     * null when the extra is absent.
     */
    protected String getIdBarang() {
        if (getIntent() != null && getIntent().hasExtra("id_barang")) {
            return getIntent().getStringExtra("id_barang");
        }

        return null;

    }

    /**
     * Serialises the list_bulk extra as a JSON string array; entries a and b give ["a","b"]. With
     * no extra it returns "[]".
     */
    public String getList_bulkAsJson(){
        JSONArray result = new JSONArray();
        if (getIntent().getStringArrayListExtra("list_bulk") != null) {
            for (String value: getIntent().getStringArrayListExtra("list_bulk")) {
                result.put(value);
            }
        }

        return result.toString();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 400 is the address screen opened for no_ongkir. Only RESULT_OK re-fetches the
        // checkout, using the cached template version. Any other request code is passed on to each
        // visible fragment.
        if (requestCode == 400) {
            if (resultCode == Activity.RESULT_OK) {
                getDataTransaksi(false);
            }
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

    }


    @Override
    public void onTaskCompleted(String result, int requestCode) {
        try {
            // Request 1 needs an outer status of "ok" plus a json_checkout object. The inner
            // status then chooses the path: render, relaunch, fall back, fail or ask for an
            // address.
            if (requestCode == 1) {
                JSONObject obj = new JSONObject(result);

                if (obj.optString("status").equals("ok")) {
                    if (obj.has("json_checkout")) {
                        response = obj.optJSONObject("json_checkout");
                        if (response.optString("status").equals("ok")) {
                            // The template is cached under html_checkout. When the server version
                            // differs from the local one, a fresh copy is fetched instead of
                            // rendering; server 5 against local 4 calls getNewHtml. Equal
                            // versions, or a reply without versi_html (the cek_ulang case), render
                            // the cached copy if one exists. Otherwise nothing is shown.
                            String __html = databaseHelper.getDataHtml("html_checkout");
                            if (obj.has("versi_html")) {
                                if (obj.optInt("versi_html", 0) != databaseHelper.getVersiHtml("html_checkout")) {
                                    getNewHtml();
                                } else if (__html != null) {
                                    loadDataHtml(__html);
                                }
                            } else if (__html != null) {
                                loadDataHtml(__html);
                            }
                        } else if (response.optString("status").equals("cod_manual")) {
                            //restart this activity and send the data back
                            Intent i = new Intent(this, KostumHalamanTransaksi.class);
                            // The relaunch carries the server's id_barang, jumlah_item, catatan
                            // and optional varian but not list_bulk. finish() comes first so this
                            // instance closes as the new one starts.
                            i.putExtra("id_barang", response.optString("id_barang"));
                            i.putExtra("jumlah_item", response.optString("jumlah_item"));
                            i.putExtra("catatan", response.optString("catatan"));
                            if (response.has("varian")) {
                                i.putExtra("varian", response.optString("varian"));
                            }
                            finish();
                            startActivity(i);
                        } else if (response.optString("status").equals("not_support")) {
                            // Falls back to the single-item confirmation screen with this Intent's
                            // item data, sending catatan as "" when missing. Without id_barang it
                            // opens the general confirmation screen instead.
                            if (getIntent() != null && getIntent().hasExtra("id_barang")) {
                                Intent nextIntent = new Intent(this, KonfirmasiTranskasiSingle.class);
                                nextIntent.putExtra("id_barang", getIntent().getStringExtra("id_barang"));
                                nextIntent.putExtra("jumlah_item", getIntent().getStringExtra("jumlah_item"));
                                if (getIntent().hasExtra("catatan") && !getIntent().getStringExtra("catatan").isEmpty())
                                    nextIntent.putExtra("catatan", getIntent().getStringExtra("catatan"));
                                else
                                    nextIntent.putExtra("catatan", "");
                                startActivity(nextIntent);
                            } else {
                                startActivity(new Intent(this, KonfirmasiTransaksi.class));
                            }
                            finish();
                        } else if (response.optString("status").equals("gagal")) {
                            Toasty.error(KostumHalamanTransaksi.this, "Gagal membuat transaksi, coba restart aplikasi", Toast.LENGTH_LONG).show();
                            finish();
                        } else if (response.optString("status").equals("no_ongkir")) {
                            Intent _newAlamat = new Intent(this, AlamatSaya.class);
                            _newAlamat.putExtra("dari", "konfirmasi");
                            // This activity stays open. onActivityResult re-fetches the checkout
                            // once the address screen returns RESULT_OK.
                            startActivityForResult(_newAlamat, 400);
                        }

                    } else {
                        Toasty.error(KostumHalamanTransaksi.this, "Gagal membuat transaksi, coba restart aplikasi", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else if (obj.optString("status").equals("no_ongkir")) {
                    Toasty.info(KostumHalamanTransaksi.this, "Silahkan buat alamat terlebih dulu", Toast.LENGTH_LONG).show();
                    Intent _newAlamat = new Intent(this, AlamatSaya.class);
                    _newAlamat.putExtra("dari", "konfirmasi");
                    startActivityForResult(_newAlamat, 400);
                }

            } else if (requestCode == 2) {
                JSONObject obj = new JSONObject(result);
                // Storage happens only when status is "ok" and both versi_html and html are
                // present. multi_checkout is stored as 0 when the reply lacks it.
                if (obj.optString("status").equals("ok") && obj.has("versi_html") && obj.has("html")) {
                    databaseHelper.updateData(obj.optString("html"), "html_checkout", obj.optInt("versi_html"), obj.optInt("multi_checkout",0));
                    loadDataHtml(obj.optString("html"));
                }
            }
        } catch (Exception e) {
            // Any parse failure, including a non-JSON reply, ends the activity with an error
            // toast.
            e.printStackTrace();
            Toasty.error(KostumHalamanTransaksi.this, "Gagal membuat transaksi, coba restart aplikasi", Toast.LENGTH_LONG).show();
            finish();
        }

        // Code 3 is the PLN inquiry started in loadDataHtml. When GueUtils.cekStatusRespon accepts
        // its reply, the checkout is fetched again with cek_ulang. This check sits outside the
        // try, so it runs even after the catch has called finish().
        if (requestCode == 3 && GueUtils.cekStatusRespon(result)) {
            getDataTransaksi(true);
        }

    }

    /**
     * A timeout does nothing, so the screen keeps whatever state it had.
     */
    @Override
    public void onTimeOut() {

    }

    /**
     * Requires response to be set by a request-1 reply. If data_transaksi is missing, the
     * NullPointerException is caught at the end and nothing is loaded.
     */
    private void loadDataHtml(String html_holder) {
        try {
            GetDomainName getDomainName = new GetDomainName(this);
            JSONObject obj = response.optJSONObject("data_transaksi");

            // The cached template is Base64 text. It is decoded as UTF-8 and passed through
            // GueUtils.getHtmlReplacer before any checkout data is inserted.
            byte[] data = Base64.decode(html_holder, Base64.DEFAULT);
            String hasil = new String(data, "UTF-8");

            hasil = GueUtils.getHtmlReplacer(hasil, this);

            // {{json_checkout}} receives the whole data_transaksi object as raw JSON text. Later
            // placeholders are HTML-escaped, but this one is not.
            hasil = hasil.replace("{{json_checkout}}", obj.toString());

            // adaProduk becomes true for more than one shop entry, or for one shop with more than
            // one product. For example, 1 shop with 2 products gives true, while 1 shop with 1
            // product or an empty list gives false.
            boolean adaProduk = false;

            if (obj.has("list_data_transaksi") && obj.optJSONArray("list_data_transaksi") != null) {
                if (obj.optJSONArray("list_data_transaksi").length() > 1) {
                    adaProduk = true;
                } else {
                    JSONObject first = obj.optJSONArray("list_data_transaksi").optJSONObject(0);
                    if (first != null && first.has("list_data_produk"))
                        if (first.optJSONArray("list_data_produk").length() > 1)
                            adaProduk = true;
                }
            }

            // Multi-product checkouts go to KonfirmasiTransaksi unless the stored multi-checkout
            // status is exactly 1.
            if (adaProduk && notSupportMultiTransaksi()) {
                Intent i = new Intent(this, KonfirmasiTransaksi.class);
                startActivity(i);
                finish();
                return;
            }


            // Only a single shop with a single product gets per-field placeholders. Nested objects
            // are flattened one level deep, so {"harga":{"asli":5000}} yields {{harga_asli}} =
            // "5000". Deeper values arrive as JSON text.
            if (!adaProduk) {
                JSONArray listShop = obj.optJSONArray("list_data_transaksi");
                if (listShop != null && listShop.length() == 1) {
                    JSONArray listData = listShop.optJSONObject(0).optJSONArray("list_data_produk");
                    if (listData != null && listData.length() == 1) {
                        HashMap<String, String> replacerData = new HashMap<>();
                        JSONObject produk = listData.optJSONObject(0);
                        Iterator<String> keys = produk.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (produk.opt(key) instanceof JSONObject && produk.optJSONObject(key) != null) {
                                Iterator<String> _keys = produk.optJSONObject(key).keys();
                                while (_keys.hasNext()) {
                                    String _key = _keys.next();
                                    replacerData.put("{{" + key + "_" + _key + "}}", produk.optJSONObject(key).optString(_key));
                                }
                            } else {
                                replacerData.put("{{" + key + "}}", produk.optString(key));
                            }
                        }

                        // data_transaksi keys use the same naming and are put after the product's,
                        // so a matching key here overwrites the product value.
                        Iterator<String> keys2 = obj.keys();
                        while (keys2.hasNext()) {
                            String key2 = keys2.next();
                            if (!key2.equals("list_data_transaksi")) {
                                if (obj.opt(key2) instanceof JSONObject && obj.optJSONObject(key2) != null) {
                                    Iterator<String> _keys = obj.optJSONObject(key2).keys();
                                    while (_keys.hasNext()) {
                                        String _key = _keys.next();
                                        replacerData.put("{{" + key2 + "_" + _key + "}}", obj.optJSONObject(key2).optString(_key));
                                    }
                                } else {
                                    replacerData.put("{{" + key2 + "}}", obj.optString(key2));
                                }
                            } else {
                                // list_data_transaksi is not flattened. Instead it supplies the
                                // shipping placeholders from the first shop. The data_ongkir
                                // fields are filled only when that value is a real JSON object,
                                // not JSON null.
                                replacerData.put("{{url_pilih_ongkir}}", listShop.optJSONObject(0).optString("url_pilih_ongkir"));
                                if (!listShop.optJSONObject(0).optString("data_ongkir").equals("null") && listShop.optJSONObject(0).opt("data_ongkir") instanceof JSONObject) {
                                    JSONObject ongkir = listShop.optJSONObject(0).optJSONObject("data_ongkir");
                                    replacerData.put("{{data_ongkir_jumlah_ongkir}}", ongkir.optJSONObject("cost").optString("value"));
                                    replacerData.put("{{data_ongkir_etd}}", ongkir.optJSONObject("cost").optString("etd"));
                                    replacerData.put("{{data_ongkir_description}}", ongkir.optString("description"));
                                    replacerData.put("{{data_ongkir_service}}", ongkir.optString("service"));

                                    // The membership placeholders are skipped when membership is
                                    // JSON null, which optString renders as "null".
                                    if (!ongkir.optString("membership").equals("null")) {
                                        replacerData.put("{{data_ongkir_teks_membership}}", ongkir.optJSONObject("membership").optString("teks_membership"));
                                        replacerData.put("{{data_ongkir_nama_membership}}", ongkir.optJSONObject("membership").optString("nama_membership"));
                                    }



                                    replacerData.put("{{data_ongkir_nama_ekspedisi}}", ongkir.optString("nama_ekspedisi"));
                                }

                            }
                        }

                        // Each value is HTML-escaped before substitution, so "A&B" appears as
                        // "A&amp;B". Keys whose value is null are skipped.
                        Iterator<String> keyss = replacerData.keySet().iterator();
                        while (keyss.hasNext()) {
                            String key = keyss.next();
                            if (replacerData.get(key) != null) {
                                hasil = hasil.replace(key, TextUtils.htmlEncode(replacerData.get(key)));
                            }
                        }

                        // any placeholder left without data becomes "null"
                        hasil = hasil.replaceAll("\\{\\{[^}]+\\}\\}", "null");

                    }
                }


            }

            // The page loads with the website URL as its base, so relative links resolve against
            // that site. In the multi-product path only {{json_checkout}} and GueUtils'
            // replacements have been applied.
            web_html_login.loadDataWithBaseURL(getDomainName.getUrlWebsite(), hasil, "text/html", "UTF-8", null);


            // A setting_digital object triggers follow-up work only when it parses and id_barang
            // exists. is_pln_pra is checked first, and is_emoney_bebas only when that is false.
            if (response.has("setting_digital") && !response.optString("setting_digital").equals("null") && response.optString("setting_digital").startsWith("{")) {

                        JSONObject setting_digital = response.optJSONObject("setting_digital");
                        if (setting_digital != null && getIdBarang() != null) {

                            if (setting_digital.optBoolean("is_pln_pra")) {

                                HashMap<String, String> postData = new HashMap<>();
                                String url = getString(R.string.endpoint) + "transaksi/kostum_transaksi/inquery_pasca_kostum.php";
                                postData.put("url", url);
                                postData.put("id_barang", getIdBarang());
                                postData.put("is_pln_pra", "true");
                                HttpRequesterNew requesterNew = new HttpRequesterNew(this, postData, 3,KostumHalamanTransaksi.this);
                                GueUtils.showSimpleProgressDialog(this, "", "Memeriksa data pelanggan PLN", false);

                            } else if (setting_digital.optBoolean("is_emoney_bebas")) {
                                try {
                                    // The Intent's nominal is used only when is_pascabayar is true
                                    // and the value is all digits and above 999. "50000" is
                                    // accepted, but "500" opens the dialog instead. A digit string
                                    // too long for int makes parseInt throw, and the empty catch
                                    // then skips both paths.
                                    if (getBooleanFromKey("is_pascabayar") && getIntent()!=null && getIntent().hasExtra("nominal") && TextUtils.isDigitsOnly(getIntent().getStringExtra("nominal")) && Integer.parseInt(getIntent().getStringExtra("nominal")) > 999) {
                                        amount_topup = getIntent().getStringExtra("nominal");
                                        webViewClient.checkPascabayar();
                                    } else
                                        showAmountInput(setting_digital);
                                } catch (Exception e) {
                                }

                            }


                        }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow closes this screen, the same as Back.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns data_metode_bayar as JSON text, or null when it is missing or empty. A non-array
     * value makes the length call throw, and the catch also yields null.
     */
    public String getListDaftarMetode() {

            try {

                if (response != null && response.has("data_metode_bayar") && response.optJSONArray("data_metode_bayar").length() > 0) {
                    return response.optJSONArray("data_metode_bayar").toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;


    }

    /**
     * Returns false when there is no reply or the key is absent. optBoolean also accepts the
     * strings "true" and "false".
     */
    public Boolean getBooleanFromKey(String key) {
        try {

            if (response != null && response.has(key)) {
                return response.optBoolean(key, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Returns null when there is no reply or the key is absent, and the text form of any present
     * value otherwise.
     */
    public String getStringFromKey(String key) {
        try {

            if (response != null && response.has(key)) {
                return response.optString(key, null);
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Unlike the other getters this returns null rather than a default when the key is absent. A
     * present non-numeric value gives 0, and "12" gives 12.
     */
    public Integer getIntegerFromKey(String key) {
        try {

            if (response != null && response.has(key)) {
                return response.optInt(key, 0);
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * data_ongkir is an array of arrays of courier entries. Each service of every entry whose
     * id_origin matches becomes one flat object: the courier's code and nama_ekspedisi plus the
     * service, description, id_select_ongkir, value and etd. Returns null when nothing matches, or
     * when a malformed entry throws partway through, discarding the partial list.
     */
    public String getListOngkirKeranjang(String id_origin) {


            try {

                JSONArray listUpConver = new JSONArray();
                if (response != null && response.has("data_ongkir") && response.optJSONArray("data_ongkir").length() > 0) {
                    JSONArray _lisOngkr = response.optJSONArray("data_ongkir");
                    for (int i2 = 0; i2 < _lisOngkr.length(); i2++) {

                        JSONArray lisItem = _lisOngkr.optJSONArray(i2);
                        for (int i3 = 0; i3 < lisItem.length(); i3++) {
                            JSONObject obj = lisItem.optJSONObject(i3);
                            if (obj.has("id_origin") && obj.optString("id_origin").equals(id_origin) && obj.has("daftar_ongkir") && obj.optJSONArray("daftar_ongkir").length() > 0) {
                                JSONArray daftarOngkir = obj.optJSONArray("daftar_ongkir");

                                for (int i4 = 0; i4 < daftarOngkir.length(); i4++) {
                                    JSONObject obj2 = daftarOngkir.optJSONObject(i4);
                                    JSONObject konverData = new JSONObject();
                                    konverData.put("code", obj.optString("code"));
                                    konverData.put("nama_ekspedisi", obj.optString("nama_ekspedisi"));
                                    konverData.put("service", obj2.optString("service"));
                                    konverData.put("description", obj2.optString("description"));
                                    konverData.put("id_select_ongkir", obj2.optString("id_select_ongkir"));
                                    if (obj2.has("cost")) {
                                        JSONObject obj3 = obj2.optJSONObject("cost");
                                        konverData.put("value", obj3.optInt("value"));
                                        konverData.put("etd", obj3.optString("etd"));
                                    }


                                    listUpConver.put(konverData);
                                }
                            }

                        }

                    }

                }
                if (listUpConver.length() > 0)
                    return listUpConver.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

    }

    public String getAmount_topup() {
        return amount_topup;
    }

    /**
     * A null status counts as unsupported; only the value 1 enables multi-product checkout.
     */
    private boolean notSupportMultiTransaksi() {
        Integer multi = databaseHelper.getMultiCheckoutStatus();
        return multi == null || multi != 1;
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Confirm stores a valid
     * amount, and cancel also finishes the activity.
     */
    private void showAmountInput(JSONObject setting_digital) {

        final Dialog dialogBuy = new Dialog(this);
        dialogBuy.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View _view = getLayoutInflater().inflate(R.layout.dialog_emoney_amount, null);


        dialogBuy.setContentView(_view);
        dialogBuy.setCancelable(false);
        dialogBuy.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        final EditTextCurrency txt_amount_topup = (EditTextCurrency) _view.findViewById(R.id.txt_amount_topup);

        Button konfirmasi_amount_topup = (Button) _view.findViewById(R.id.konfirmasi_amount_topup);

        konfirmasi_amount_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txt_amount_topup != null && dialogBuy.isShowing() && setting_digital != null) {

                    // When settings give only one limit, the other defaults: max 99999999 or min
                    // 1000. With min 10000 alone the range is 10000 to 99999999, so 5000 is
                    // rejected. With no limits at all, the fallback rule needs more than 999.
                    Integer min_amount = null;
                    Integer max_amount = null;
                    if (setting_digital.has("is_emoney_bebas_min")) {
                        min_amount = setting_digital.optInt("is_emoney_bebas_min", 0);
                    }
                    if (setting_digital.has("is_emoney_bebas_max")) {
                        max_amount = setting_digital.optInt("is_emoney_bebas_max", 99999999);
                    }


                    if (min_amount != null && max_amount == null) {
                        max_amount = 99999999;
                    } else if (min_amount == null && max_amount != null) {
                        min_amount = 1000;
                    }


                    if (!txt_amount_topup.getText().toString().equals("")) {
                        int id = txt_amount_topup.getCleanIntValue();
                        if (min_amount != null && max_amount != null) {
                            if (id < min_amount) {
                                txt_amount_topup.setError("Minimal topup yaitu " + GueUtils.getAngkaHarga(min_amount));
                                txt_amount_topup.requestFocus();
                            } else if (id > max_amount) {
                                txt_amount_topup.setError("Maksimal topup yaitu " + GueUtils.getAngkaHarga(max_amount));
                                txt_amount_topup.requestFocus();
                            } else {
                                // A valid amount is only stored in amount_topup and the dialog
                                // closed; nothing else starts here.
                                amount_topup = txt_amount_topup.getCleanIntValueString();
                                dialogBuy.dismiss();
                            }

                        } else if (txt_amount_topup.getCleanIntValue() > 999) {
                            amount_topup =txt_amount_topup.getCleanIntValueString();
                            dialogBuy.dismiss();
                        } else {
                            txt_amount_topup.setError("Minimal topup yaitu Rp1.000");
                            txt_amount_topup.requestFocus();
                        }

                    } else {
                        txt_amount_topup.setError("Silahkan isi nilai topup");
                        txt_amount_topup.requestFocus();

                    }


                }
            }
        });
        Button btn_batal_amount = (Button) _view.findViewById(R.id.btn_batal_amount);

        btn_batal_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the amount also closes the checkout, since it cannot proceed without
                // an amount.
                dialogBuy.dismiss();
                finish();
            }
        });

        dialogBuy.show();

        try {
            // Focus and the soft keyboard are requested 500 ms after show, and only if the dialog
            // is still open by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialogBuy != null && dialogBuy.isShowing() && txt_amount_topup != null) {
                        txt_amount_topup.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(txt_amount_topup, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }, 500);

        } catch (Exception e) {
        }
    }

    /**
     * Bulk mode is decided by the presence of list_bulk, the same test getDataTransaksi uses.
     */
    public boolean getIsBulk(){
        return getIntent().hasExtra("list_bulk");
    }

}
