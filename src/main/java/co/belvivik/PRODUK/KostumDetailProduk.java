/*
 * Shows a product detail screen by filling an HTML template, cached in SharedPreferences, with
 * product JSON and loading the result into a WebView. onCreate configures the WebView and draws
 * the cached template with an empty product object. onStart then asks the server once, sending the
 * stored template version. The response (request code 1) refreshes the template, the extra data
 * and the product, redraws the page and rebuilds the toolbar menu, whose icons are downloaded into
 * the cache directory in the background. Page actions arrive as strings through OnMemberClick and
 * open buy, variant, gallery, share or review dialogs, or send cart and favourite requests (codes
 * 2 and 3). Confirmed purchases start checkout. The fields json_produk, setting_barang and
 * list_varian are shared across all of these paths.
 */
package co.belvivik.PRODUK;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DialogDetailGambar;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.ItemMultiBuy;
import co.belvivik.ItemSingleBuy;
import co.belvivik.ListVarian;
import co.belvivik.OnBuyConfirm;
import co.belvivik.R;
import co.belvivik.ULASAN.DialogUlasan;
import co.belvivik.ULASAN.UlasanListener;

import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import id.costum.InfoDigital;
import id.webview.MyWebChromeClient;
import id.webview.MyWebClientKostumProduk;
import id.webview.OnMemberClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KostumDetailProduk extends AppCompatActivity implements AsyncTaskCompleteListener, OnMemberClick, OnBuyConfirm, UlasanListener {

    /**
     * Preferences file "html" holds the template ("produk_html"), the extra JSON with the menu
     * ("produk_html_data_tambahan") and the template version ("versi_html_produk").
     */
    SharedPreferences html;
    WebView produk_webview;
    SwipeRefreshLayout swipe_container_produk;
    WebSettings mWebSettings;
    String id_barang;
    MyWebChromeClient myWebChromeClient;
    MyWebClientKostumProduk myWebClient;
    /**
     * Holding the share Target in a field keeps it reachable while the image loads, because
     * Picasso references targets weakly.
     */
    Target targetShare;
    /**
     * json_produk is the "data_produk" object from the last successful response; setting_barang is
     * its "setting_barang" object, or an empty object when that key is absent.
     */
    JSONObject json_produk, setting_barang;
    /**
     * Rebuilt by intializeVarian on every render; OnMemberClick reads it to choose between variant
     * dialogs and plain buying.
     */
    private ArrayList<ListVarian> list_varian;
    /**
     * Ensures onStart fetches only once per activity instance, so returning from checkout or a
     * dialog does not reload the page.
     */
    boolean hasLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kostum_detail_produk);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipe_container_produk = findViewById(R.id.swipe_container_produk);
        produk_webview = findViewById(R.id.produk_webview);
        myWebChromeClient = new MyWebChromeClient(this);
        produk_webview.setWebChromeClient(myWebChromeClient);

        mWebSettings = produk_webview.getSettings();
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        // Prefixes the package name and a fixed token to the stock user agent so the served pages
        // can recognise requests from this app.
        String userAgent = this.getPackageName() + " Bukaolshop " + mWebSettings.getUserAgentString();
        mWebSettings.setUserAgentString(userAgent);
        CookieManager.getInstance().setAcceptThirdPartyCookies(produk_webview, true);

        myWebClient = new MyWebClientKostumProduk(this, this);
        myWebClient.setKostumWebClient(produk_webview);
        produk_webview.setWebViewClient(myWebClient);

        html = getSharedPreferences("html", MODE_PRIVATE);
        // getString defaults to "", so strHtml is null only when reading the preference threw; an
        // empty cache still loads as an empty page.
        String strHtml = getPageCache();
        if (strHtml != null) {
            // An empty product object makes every placeholder resolve to "", so the cached layout
            // shows immediately without stale product values.
            json_produk = new JSONObject();
            produk_webview.loadDataWithBaseURL(null, getHtmlProdukReplacer(strHtml), "text/html", "UTF-8", null);
        }

        id_barang = getIntent().getStringExtra("id_barang");

        // A manual refresh dims the page to half opacity until the response arrives, and sends
        // version "0" instead of the stored template version.
        swipe_container_produk.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                produk_webview.setAlpha(.5f);
                getDataFromServer("0");
            }
        });

    }

    private String getPageCache() {
        try {
            // Returns the raw template with placeholders; the caller must pass it through
            // getHtmlProdukReplacer before loading it.
            return html.getString("produk_html", "");
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
        return null;
    }

    private void setPageCache(String strHtml, String strJson) {
        SharedPreferences.Editor editor = html.edit();
        editor.putString("produk_html", strHtml);
        editor.putString("produk_html_data_tambahan", strJson);
        // Template and extra data are written together, so the menu data read by getListMenu
        // always comes from the same response as the template.
        editor.commit();
    }

    private void setVersiHtmlProduk(String param) {
        SharedPreferences.Editor editor = html.edit();
        editor.putString("versi_html_produk", param);
        editor.apply();
    }

    /**
     * Replaces each {{...}} placeholder with the matching json_produk field, with "" for missing
     * keys, and also sets the toolbar title. If an exception is thrown part-way, the partly
     * replaced string is returned. This call also rebuilds list_varian through intializeVarian, so
     * it must run before any buy action.
     */
    public String getHtmlProdukReplacer(String strHtml) {
        try {
            getSupportActionBar().setTitle(json_produk.optString("nama_barang", ""));
            strHtml = strHtml.replace("{{judul_produk}}", json_produk.optString("nama_barang", ""));
            strHtml = strHtml.replace("{{harga_produk}}", json_produk.optString("harga_barang", ""));
            strHtml = strHtml.replace("{{stok_produk}}", json_produk.optString("stok_barang", ""));
            strHtml = strHtml.replace("{{deskripsi_singkat}}", json_produk.optString("deskripsi_singkat", ""));
            strHtml = strHtml.replace("{{deskripsi_panjang}}", json_produk.optString("deskripsi_panjang", ""));
            strHtml = strHtml.replace("{{kondisi_produk}}", json_produk.optString("kondisi_barang", ""));
            strHtml = strHtml.replace("{{berat}}", json_produk.optString("berat", ""));
            strHtml = strHtml.replace("{{tanggal_produk}}", json_produk.optString("tanggal", ""));
            strHtml = strHtml.replace("{{merek}}", json_produk.optString("merek", ""));
            strHtml = strHtml.replace("{{sku}}", json_produk.optString("sku", ""));
            strHtml = strHtml.replace("{{dalam_kotak}}", json_produk.optString("dalam_kotak", ""));
            strHtml = strHtml.replace("{{harga_produk_asli}}", json_produk.optString("harga_barang_asli", ""));
            strHtml = strHtml.replace("{{nama_kategori}}", json_produk.optString("nama_kategori", ""));

            if (json_produk.has("list_gambar")) {
                JSONArray json_gambar = json_produk.optJSONArray("list_gambar");
                if (json_gambar != null) {
                    for (int index = 0; index < json_gambar.length(); index++) {
                        // Image N fills {{gambar_produk_N}}; with 3 images, slots 1 to 3 get their
                        // own URLs.
                        strHtml = strHtml.replace("{{gambar_produk_" + String.valueOf(index + 1) + "}}", json_gambar.optJSONObject(index).optString("url_gambar_barang"));
                    }
                    // remaining image slots 2..7 fall back to the first image
                    for (int index = 1; index < 7 && json_gambar.length() > 0; index++) {
                        // Continuing the 3-image example, placeholders 4 to 7 are still present
                        // and receive image 1. Slots 2 and 3 are untouched because their
                        // placeholders were already replaced.
                        strHtml = strHtml.replace("{{gambar_produk_" + String.valueOf(index + 1) + "}}", json_gambar.optJSONObject(0).optString("url_gambar_barang"));
                    }
                }
            }

            strHtml = strHtml.replace("{{list_varian}}", intializeVarian());
            strHtml = strHtml.replace("{{json_cashback}}", getInfoCashback());
            strHtml = strHtml.replace("{{json_ulasan}}", getUlasan());
            strHtml = strHtml.replace("{{json_warna_ukuran}}", getJsonWarnaUkuran());

            // Wholesale price text is turned into HTML by converting each newline into a line
            // break tag; when there is none, the placeholder is cleared.
            String strGrosir = ProdukClass.getHargaGrosir(json_produk);
            if (strGrosir != null) {
                strHtml = strHtml.replace("{{harga_grosir}}", strGrosir.replace("\n", "</br>"));
            } else {
                strHtml = strHtml.replace("{{harga_grosir}}", "");
            }


        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
        return strHtml;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!hasLoaded) {
            if (!isFinishing()) {
                // Sends the stored template version; when nothing is stored yet it sends "0".
                getDataFromServer(html.getString("versi_html_produk", "0"));
                hasLoaded = true;
            }
        }
    }


    private void getDataFromServer(String versi_html) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "dashboard/get_kostum_produk.php");
        params.put("versi", versi_html);
        params.put("id_barang", id_barang);
        // Request code 1 sends the response to the first branch of onTaskCompleted.
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int from) {
        if (from == 1) {
            try {

                // Ends the pull-to-refresh state and restores full opacity before parsing, so a
                // bad response still clears the spinner.
                if (swipe_container_produk.isRefreshing()) {
                    produk_webview.setAlpha(1);
                    swipe_container_produk.setRefreshing(false);
                }

                JSONObject json = new JSONObject(response);

                JSONObject json_html = json.optJSONObject("html_produk");
                if (json_html != null) {
                    if (json_html.optString("status").equals("ok")) {

                        // The version is stored before the template, so the next fetch reports the
                        // version that is now cached.
                        String versi_html = json_html.optString("versi_html", "0");
                        setVersiHtmlProduk(versi_html);

                        String url = json_html.optString("data_html");
                        setPageCache(GueUtils.getHtmlReplacer(url, this), json_html.optString("data_tambahan", "{}"));
                    }
                }

                JSONObject json_data = json.optJSONObject("data_produk");
                if (json_data != null) {
                    if (json_data.optString("status").equals("ok")) {
                        json_produk = json_data;
                        // Falling back to an empty object guarantees setting_barang is non-null
                        // for the getters that read it.
                        if (json_data.has("setting_barang") && json_data.optJSONObject("setting_barang") != null) {
                            setting_barang = json_data.optJSONObject("setting_barang");
                        } else {
                            setting_barang = new JSONObject();
                        }

                        GetDomainName getDomainName = new GetDomainName(this);
                        // Re-reads the template just written at setPageCache, so the page uses the
                        // newest template. The website domain is used as base URL here, unlike the
                        // null base used for the cached draw in onCreate.
                        produk_webview.loadDataWithBaseURL(getDomainName.getUrlWebsite(), getHtmlProdukReplacer(getPageCache()), "text/html", "UTF-8", null);
                    }
                }

                // Runs whether or not the response held data, so icons listed in earlier cached
                // menu data are still fetched.
                initializeMenu();

            } catch (final Exception e) {
                GueUtils.logTryError(this, e);
            }
        } else if (from == 2) {
            // Code 2 is the add-to-cart request from OnMemberClick("cart"); code 3 is the
            // favourite request.
            if (GueUtils.cekStatusRespon(response)) {
                ProdukClass.showDialogKeranjangSukses(this, json_produk.optString("nama_barang", ""));
            }
        } else if (from == 3) {
            if (GueUtils.cekStatusRespon(response)) {
                ProdukClass.showFavoriteAdd(this, json_produk.optString("nama_barang", ""));
            }
        }
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Collects every https "path_url" in the menu data whose icon file is not yet in
     * cacheDir/icon_cache, then downloads them all in one task. Files are named by
     * URLUtil.guessFileName, so two URLs that guess the same name share one cached file.
     */
    private void initializeMenu() {
        JSONArray json_menu = getListMenu();
        if (json_menu != null) {
            ArrayList<String> list_url = new ArrayList<>();
            for (int i = 0; i < json_menu.length(); i++) {
                JSONObject object = json_menu.optJSONObject(i);
                if (object.has("path_url") && URLUtil.isHttpsUrl(object.optString("path_url"))) {

                    File directory = new File(getCacheDir(), "icon_cache");
                    String name_file = URLUtil.guessFileName(object.optString("path_url"), null, null);
                    if (directory.exists() && directory.isDirectory()) {
                        File file = new File(directory, name_file);
                        if (!(file.exists() && file.isFile())) {
                            list_url.add(object.optString("path_url"));
                        }
                    } else {
                        list_url.add(object.optString("path_url"));
                    }


                }
            }
            if (list_url.size() > 0) {
                new DownloadIconTask().execute(list_url);
            }
        }
    }

    /**
     * Downloads each icon URL in sequence and re-encodes it as a PNG in the icon cache. Either way
     * the task ends, the options menu is invalidated, so onCreateOptionsMenu picks up whatever
     * files were written.
     */
    private class DownloadIconTask extends AsyncTask<ArrayList<String>, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(ArrayList<String>... strings) {
            for (int i = 0; i < strings[0].size(); i++) {
                HttpURLConnection connection = null;
                InputStream in = null;
                try {
                    URL url = new URL(strings[0].get(i));
                    connection = (HttpURLConnection) url.openConnection();
                    in = connection.getInputStream();
                    // If decodeStream returns null, compress throws and the outer catch logs it
                    // and cancels the task.
                    Bitmap icon = BitmapFactory.decodeStream(in);
                    ByteArrayOutputStream bMap = new ByteArrayOutputStream();
                    icon.compress(Bitmap.CompressFormat.PNG, 100, bMap);
                    String namaFile = URLUtil.guessFileName(strings[0].get(i), null, null);
                    File directory = new File(getCacheDir(), "icon_cache");
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    try {
                        File file = new File(directory, namaFile);
                        file.createNewFile();
                        FileOutputStream fo = new FileOutputStream(file);
                        fo.write(bMap.toByteArray());
                        fo.close();
                    } catch (IOException e) {
                        GueUtils.logTryError(KostumDetailProduk.this, e);
                    }
                } catch (Exception e) {
                    GueUtils.logTryError(KostumDetailProduk.this, e);
                    if (!isCancelled()) {
                        // Cancelling makes onCancelled run instead of onPostExecute; this loop
                        // never checks isCancelled, so the next URL is still attempted.
                        cancel(true);
                    }
                } finally {
                    try {
                        if (connection != null) {
                            connection.disconnect();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e) {
                        GueUtils.logTryError(KostumDetailProduk.this, e);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            invalidateOptionsMenu();
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            invalidateOptionsMenu();
        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (getListMenu() != null) {
            // Item ids are the indexes given in onCreateOptionsMenu, so the id selects the
            // matching entry of data_menu. For the home button this lookup is unused.
            JSONObject json_menu = getListMenu().optJSONObject(id);
            if (id == android.R.id.home) {
                finish();
            } else {
                int tujuan = json_menu.optInt("tujuan", 0);

                // menu targets 6..9 map to click actions 7..10
                if (tujuan == 6) {
                    tujuan = 7;
                } else if (tujuan == 7) {
                    tujuan = 8;
                } else if (tujuan == 8) {
                    tujuan = 9;
                } else if (tujuan == 9) {
                    tujuan = 10;
                }

                GueUtils.aksiKlik(tujuan, json_menu.optString("id"), KostumDetailProduk.this);
            }
        } else {

            if (id == android.R.id.home) {
                finish();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            if (html != null) {

                JSONArray json_menu = getListMenu();
                if (json_menu != null) {

                    for (int i = 0; i < json_menu.length(); i++) {
                        JSONObject object = json_menu.optJSONObject(i);

                        MenuItem menuItem = menu.add(Menu.FIRST, i, i, object.optString("judul_menu"));

                        if (object.has("path_url") && URLUtil.isHttpsUrl(object.optString("path_url"))) {

                            File directory = new File(getCacheDir(), "icon_cache");
                            String namaFile = URLUtil.guessFileName(object.optString("path_url"), null, null);
                            if (directory.exists() && directory.isDirectory()) {
                                File file = new File(directory, namaFile);
                                if (file.exists() && file.isFile()) {

                                    Drawable d = Drawable.createFromPath(file.getAbsolutePath());
                                    // Icons from the two icon hosts checked here are tinted white;
                                    // icons from other https hosts keep their own colours.
                                    if (object.optString("path_url", "").startsWith("https://storage1.bukaolshop.com/icon/") || object.optString("path_url", "").startsWith("https://download.bukaolshop.com/icon/")) {
                                        DrawableCompat.setTint(d, Color.WHITE);
                                    }
                                    menuItem.setIcon(d);
                                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
        return true;
    }

    @Override
    public void OnMemberClick(final String aksi) {
        if (aksi.equals("beli")) {
            if (GueUtils.onStatusAkunCheck(this)) {

                // Preorder comes from setting_barang and is null when there are no settings; the
                // minimum purchase is null when "min_beli" is absent.
                ItemSingleBuy itemSingleBuy = new ItemSingleBuy(this, id_barang, json_produk.optString("nama_barang", ""), json_produk.optInt("stok_barang"), getInfoDigital(), setting_barang != null ? setting_barang.optString("preorder", null) : null, getMinBeli());
                itemSingleBuy.showDialog();
                if (list_varian != null && !list_varian.isEmpty()) {
                    itemSingleBuy.setVarianTipe(list_varian, getMinBeli());
                } else {
                    // Without a variant list, the colour and size chip lists are offered instead;
                    // each may be empty.
                    itemSingleBuy.setVarianTipe(getChipWarna("warna"), getChipWarna("ukuran"));
                }
                itemSingleBuy.onBuyConfirmed(this);
            }
        } else if (aksi.equals("cart")) {
            if (GueUtils.onStatusAkunCheck(this)) {

                // When checkIfPascaCart holds, the cart action takes the buy path instead.
                if (GueUtils.checkIfPascaCart(this, id_barang)) {
                    OnMemberClick("beli");
                } else if (list_varian != null && !list_varian.isEmpty()) {
                    new ItemMultiBuy(this, id_barang, json_produk.optString("nama_barang", ""), list_varian).showDialog();
                } else {
                    GueUtils.showSimpleProgressDialog(this);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getString(R.string.endpoint) + "akun/add_cart.php");
                    params.put("id_barang", id_barang);
                    // Products without variants are added directly; the result returns with code 2
                    // and shows the success dialog.
                    new HttpRequesterNew(this, params, 2, this);
                }

            }
        } else if (aksi.equals("favorit")) {
            if (GueUtils.onStatusAkunCheck(this)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("url", getString(R.string.endpoint) + "akun/favorite/add_favorite.php");
                params.put("id_barang", id_barang);
                new HttpRequesterNew(this, params, 3, this);
                GueUtils.showSimpleProgressDialog(this, "Tunggu sebentar", "Sedang menambahkan item ke favorit", true);
            }
        } else if (aksi.equals("share")) {

            ProdukClass.shareDialogProduk(this, json_produk.optString("nama_barang", ""), id_barang);

        } else if (aksi.equals("list_gambar")) {
            if (json_produk.has("list_gambar")) {
                JSONArray json_gambar = json_produk.optJSONArray("list_gambar");
                ArrayList<String> list_gambar = new ArrayList<>();
                // Gallery opens on the first image and receives the full URL list for paging;
                // nothing opens when the list is empty.
                for (int i = 0; i < json_gambar.length(); i++) {
                    list_gambar.add(json_gambar.optJSONObject(i).optString("url_gambar_barang"));
                }
                if (list_gambar.size() > 0) {
                    DialogDetailGambar dialogDetailGambar = new DialogDetailGambar();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", list_gambar.get(0));
                    bundle.putStringArrayList("url_list", list_gambar);
                    dialogDetailGambar.setArguments(bundle);
                    dialogDetailGambar.show(getSupportFragmentManager(), "detail_gambar");
                }
            }
        } else if (aksi.equals("start_ulasan")) {
            if (id_barang != null) {
                if (!GueUtils.id_user(this).equals("none")) {
                    DialogUlasan dialogUlasan = new DialogUlasan();
                    Bundle bundle = new Bundle();
                    bundle.putString("id_barang", id_barang);
                    dialogUlasan.setArguments(bundle);
                    dialogUlasan.show(getSupportFragmentManager(), "ulasan");
                    // The listener lets onUlasanCreated refetch the page after a review is posted.
                    dialogUlasan.setUlasanListener(this);
                } else {
                    Toasty.info(this, "Silahkan login terlebih dulu untuk membuat ulasan", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void OnBuyConfirmed(String id_barang2, String jumlah_item, String catatan, JSONObject catatan_tambahan, String pilih_varian) {
        Intent intent = GueUtils.getIntentCheckout(this, true);
        intent.putExtra("id_barang", id_barang2);
        intent.putExtra("jumlah_item", jumlah_item);
        intent.putExtra("catatan", catatan);
        intent.putExtra("catatan_tambahan", catatan_tambahan.toString());
        if (pilih_varian != null) {
            intent.putExtra("varian", pilih_varian);
        }
        startActivity(intent);
    }

    @Override
    public void OnBuyConfirmedBulk(String id_barang, ArrayList<String> list_bulk) {
        Intent intentCheckout = GueUtils.getIntentCheckout(this, true);
        intentCheckout.putExtra("id_barang", id_barang);
        intentCheckout.putStringArrayListExtra("list_bulk", list_bulk);
        startActivity(intentCheckout);
    }

    /**
     * Parses json_produk "varian" into list_varian. Each item's "opsi_varian" is itself a JSON
     * array string that is parsed into its options. The method returns a text summary only when
     * there are two or more variants and "" otherwise. On an exception, list_varian keeps the
     * variants added before the failure.
     */
    private String intializeVarian() {
        list_varian = new ArrayList<>();
        try {
            list_varian = new ArrayList<>();
            if (json_produk.has("varian") && json_produk.optJSONArray("varian") != null) {
                JSONArray json_varian = json_produk.optJSONArray("varian");
                for (int i = 0; i < json_varian.length(); i++) {
                    JSONObject item = json_varian.getJSONObject(i);
                    JSONArray json_opsi = new JSONArray(item.optString("opsi_varian"));
                    ArrayList<String> list_opsi = new ArrayList<>();
                    for (int j = 0; j < json_opsi.length(); j++) {
                        list_opsi.add(json_opsi.optString(j));
                    }
                    ListVarian listVarian = new ListVarian(item.optString("id_varian"), item.optString("judul_varian"), item.optInt("harga_varian"), item.optInt("stok_varian"), list_opsi, item.optInt("multi_varian") == 1, GueUtils.cekVarianUtama(item.optString("tipe_varian")));
                    // The original price is set only when it is not the literal "null", is all
                    // digits and is above zero: "15000" is set, while "null", "0" and "" (which
                    // optInt reads as 0) are skipped.
                    if (!item.optString("harga_asli_varian").equals("null")) {
                        if (TextUtils.isDigitsOnly(item.optString("harga_asli_varian"))) {
                            if (item.optInt("harga_asli_varian", 0) > 0) {
                                listVarian.setHarga_asli_varian(item.optInt("harga_asli_varian"));
                            }
                        }
                    }
                    list_varian.add(listVarian);
                }
                if (list_varian.size() > 1) {
                    StringBuilder builder = new StringBuilder();
                    for (ListVarian item : list_varian) {
                        // Each variant becomes one line, "judul (formatted price) ~ stok produk.",
                        // and the template gets the lines joined.
                        builder.append(item.getJudul() + " (" + GueUtils.getAngkaHarga(String.valueOf(item.getHarga_produk())) + ") ~ " + item.getStok() + " produk.\n");
                    }
                    return builder.toString();
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
        return "";
    }

    /**
     * Returns null when there are no settings or no "min_beli"; a non-numeric value gives 0.
     */
    private Integer getMinBeli() {
        if (setting_barang != null) {
            if (setting_barang.has("min_beli")) {
                return setting_barang.optInt("min_beli", 0);
            }
        }
        return null;
    }

    /**
     * A "digital" block takes precedence over "caption_fisik"; the latter yields a plain-text,
     * optional, single-entry input. Without either, null is passed to the buy dialog.
     */
    private InfoDigital getInfoDigital() {
        InfoDigital infoDigital = null;
        if (setting_barang != null) {
            if (setting_barang.has("digital")) {
                JSONObject json = setting_barang.optJSONObject("digital");
                infoDigital = new InfoDigital(json.optString("caption"), json.optString("tipe_input"), json.optBoolean("wajib_isi"), json.optBoolean("only_one", false), json.optBoolean("is_bulk"));
            } else if (setting_barang.has("caption_fisik")) {
                infoDigital = new InfoDigital(setting_barang.optString("caption_fisik"), "teks", false, false, false);
            }
        }
        return infoDigital;
    }

    /**
     * Produces a JSON object with "warna" and/or "ukuran" arrays, each present only when
     * non-empty; with neither, the template gets "{}".
     */
    private String getJsonWarnaUkuran() {
        JSONObject object = new JSONObject();
        try {
            if (!getChipWarna("warna").isEmpty()) {
                object.put("warna", new JSONArray(getChipWarna("warna")));
            }
            if (!getChipWarna("ukuran").isEmpty()) {
                object.put("ukuran", new JSONArray(getChipWarna("ukuran")));
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
        return object.toString();
    }

    /**
     * Returns "{}" unless GueUtils.getStatusSaldo is true and settings hold "cashback". A "persen"
     * type gives, for example, "10%" plus a text with the maximum and the minimum purchase; any
     * other type gives a fixed amount plus the minimum purchase.
     */
    private String getInfoCashback() {
        JSONObject json_cashback = new JSONObject();
        try {
            if (setting_barang != null) {
                if (GueUtils.getStatusSaldo(this)) {
                    if (setting_barang.has("cashback")) {
                        JSONObject json_db = setting_barang.getJSONObject("cashback");
                        if (json_db.has("caption")) {
                            json_cashback.put("caption", json_db.optString("caption"));
                        }
                        if (json_db.optString("tipe_cashback").equals("persen")) {
                            json_cashback.put("jumlah_cashback", json_db.optString("jumlah_cashback") + "%");
                            json_cashback.put("max_cashback", "Maksimal cashback " + GueUtils.getAngkaHarga(json_db.optString("maksimal_cashback")) + ", dengan minimum pembelian " + GueUtils.getAngkaHarga(json_db.optString("minimum_pembelian")));
                        } else {
                            json_cashback.put("jumlah_cashback", "Cashback " + GueUtils.getAngkaHarga(json_db.optString("jumlah_cashback")));
                            json_cashback.put("max_cashback", "Minimum pembelian " + GueUtils.getAngkaHarga(json_db.optString("minimum_pembelian")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
        return json_cashback.toString();
    }

    /**
     * Returns the reviews array as JSON text for {{json_ulasan}}, or "[]" when the key is missing
     * or is not an array.
     */
    private String getUlasan() {
        try {
            if (json_produk.has("ulasan")) {
                if (json_produk.optJSONArray("ulasan") != null) {
                    return json_produk.optJSONArray("ulasan").toString();
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
        return "[]";
    }

    /**
     * The field value is a JSON array written as a string; it is parsed only when GueUtils.cekList
     * accepts it. If parsing fails part-way, the entries read so far are returned.
     */
    private List<String> getChipWarna(String param) {
        List<String> list_warna = new ArrayList<>();
        try {
            if (GueUtils.cekList(json_produk.optString(param))) {
                JSONArray json_warna = new JSONArray(json_produk.optString(param));
                for (int i = 0; i < json_warna.length(); i++) {
                    list_warna.add(json_warna.getString(i));
                }
            }
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
        return list_warna;
    }

    /**
     * Shares the product using its first image; nothing happens when there are no images. The
     * share text is built once for the Target and again for shareProduk.
     */
    public void mintaIzin() {
        if (json_produk.has("list_gambar") && json_produk.optJSONArray("list_gambar") != null) {
            if (json_produk.optJSONArray("list_gambar").length() > 0) {
                targetShare = ProdukClass.newTarget(this, getStringBuilder());
                ProdukClass.shareProduk(this, json_produk.optJSONArray("list_gambar").optJSONObject(0).optString("url_gambar_barang"), targetShare, getStringBuilder());
            }
        }
    }

    /**
     * The share text is the name followed by price, description and link parts; each ProdukClass
     * helper receives the share flags from getJsonShare.
     */
    private StringBuilder getStringBuilder() {
        return new StringBuilder()
                .append(json_produk.optString("nama_barang", ""))
                .append(ProdukClass.getHargaProduk(getJsonShare(), json_produk.optString("harga_barang", "")))
                .append(ProdukClass.getDeskripsi(getJsonShare(), json_produk.optString("deskripsi_panjang", "")))
                .append(ProdukClass.getStatusUrl(this, getJsonShare(), json_produk.optString("nama_barang", ""), id_barang));
    }

    /**
     * Server-provided "list_share" flags win; otherwise flags s0, s1 and s2 are all true.
     */
    private JSONObject getJsonShare() {
        JSONObject json = new JSONObject();
        try {
            if (setting_barang != null) {
                if (setting_barang.has("list_share")) {
                    return setting_barang.getJSONObject("list_share");
                }
            }
            json.put("s0", true);
            json.put("s1", true);
            json.put("s2", true);
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
        return json;
    }

    @Override
    public void onUlasanCreated() {
        if (html != null) {
            getDataFromServer(html.getString("versi_html_produk", "0"));
        }
    }

    /**
     * Reads the menu from the extra data saved with the template; returns null when the key is
     * missing or the stored text does not parse.
     */
    private JSONArray getListMenu() {
        try {
            JSONObject object = new JSONObject(html.getString("produk_html_data_tambahan", "{}"));
            if (object.has("data_menu")) {
                return object.optJSONArray("data_menu");
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
        return null;
    }


}
