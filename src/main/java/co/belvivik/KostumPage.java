/*
 * Shows a page whose content comes from the server by the "id_page" extra: either an address
 * loaded straight into the WebView or an HTML string that is unescaped and loaded with a base URL.
 * onCreate sets up the WebView and its clients, then calls initializeKostum, which
 * swipe-to-refresh also calls. The reply arrives in onTaskCompleted under request id 1. Activity
 * results with code 100 go to the chrome client and all other results go to visible fragments, as
 * do permission results. Back steps through the WebView's history before it leaves the activity.
 */
package co.belvivik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import es.dmoral.toasty.Toasty;

import id.webview.JsInterface;
import id.webview.JsKontakCallback;
import id.webview.MyWebChromeClient;
import id.webview.MyWebClient;

import java.util.HashMap;

import org.json.JSONObject;
import org.unbescape.html.HtmlEscape;

// halaman kostum (url atau html) yang dibuat pemilik toko
public class KostumPage extends AppCompatActivity implements AsyncTaskCompleteListener {

    /**
     * Also handed out through getWebview so that other code can reach the page's WebView.
     */
    private WebView page_webview;
    private ProgressBar progressKostum;
    private SwipeRefreshLayout swipe_container_detail_transaksi;
    private MyWebChromeClient myWebChromeClient;
    /**
     * Required: onCreate closes the activity when it is missing, so the request always has an id
     * to send.
     */
    private String id_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kostum_page);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Loading...");

        id_page = getIntent().getStringExtra("id_page");
        // The return skips every later step, so no view is looked up and no request is made for an
        // activity that is already finishing.
        if (id_page == null) {
            finish();
            return;
        }
        page_webview = findViewById(R.id.page_webview);
        progressKostum = findViewById(R.id.progressKostum);
        swipe_container_detail_transaksi = findViewById(R.id.swipe_container_detail_transaksi);

        WebSettings webSettings = page_webview.getSettings();
        // Pages may run JavaScript and use DOM and database storage, and the WebView may read
        // files.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Third-party cookies are accepted for this WebView only, through the shared
        // CookieManager.
        CookieManager.getInstance().setAcceptThirdPartyCookies(page_webview, true);

        MyWebClient myWebClient = new MyWebClient(this);
        // The web client gets the progress bar and the WebView it works on.
        myWebClient.setKostumWebClient(progressKostum, page_webview);
        // When a contact is picked through the JavaScript interface, its name and phone are handed
        // to GueUtils.doCallerWebview together with this page's WebView.
        myWebClient.setJsInterface(new JsInterface(this, new JsKontakCallback() {
            @Override
            public void onKontakSelected(String name, String phone) {
                GueUtils.doCallerWebview(page_webview, name, phone);
            }
        }));
        // Kept in a field because onActivityResult forwards file-chooser results to this same
        // instance.
        myWebChromeClient = new MyWebChromeClient(this);
        page_webview.setWebViewClient(myWebClient);
        page_webview.setWebChromeClient(myWebChromeClient);

        // A pull repeats the same request; the spinner is cleared in onTaskCompleted or onTimeOut.
        swipe_container_detail_transaksi.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initializeKostum();
            }
        });
        initializeKostum();
    }

    public WebView getWebview() {
        return page_webview;
    }

    public void initializeKostum() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "dashboard/get_kostum_page.php");
        params.put("id_page", id_page);
        // "tipe_req" is optional and is forwarded only when the launching intent carries it.
        if (getIntent().getStringExtra("tipe_req") != null) {
            params.put("tipe_req", getIntent().getStringExtra("tipe_req"));
        }
        // Id 1 is the only id onTaskCompleted handles for this activity.
        new HttpRequesterNew(this, params, 1, this);
    }

    public void closeKostumPageActivity() {
        finish();
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        // The refresh spinner is stopped first, whatever the response holds.
        if (swipe_container_detail_transaksi.isRefreshing()) {
            swipe_container_detail_transaksi.setRefreshing(false);
        }
        if (id == 1) {
            try {
                JSONObject obj = new JSONObject(response);
                // Any status other than "ok", including a missing one, shows "not found" and
                // closes the page.
                if (obj.optString("status").equals("ok")) {
                    JSONObject data = obj.getJSONObject("data");
                    // Only tipe "url" is loaded as an address; every other value, including none,
                    // is treated as HTML.
                    if (data.optString("tipe").equals("url")) {
                        page_webview.loadUrl(data.optString("isi_page"));
                    } else {
                        // The HTML arrives entity-escaped, for example "&lt;b&gt;Hi&lt;/b&gt;",
                        // which becomes "<b>Hi</b>" before loading.
                        String html = HtmlEscape.unescapeHtml(data.optString("isi_page"));
                        // The website URL from GetDomainName is the base, so relative links and
                        // assets in the HTML resolve against it; the markup first passes through
                        // GueUtils.getHtmlReplacer.
                        page_webview.loadDataWithBaseURL(new GetDomainName(this).getUrlWebsite(), GueUtils.getHtmlReplacer(html, this), "text/html", "UTF-8", null);
                    }
                } else {
                    Toasty.warning(this, "Halaman tidak ditemukan", Toasty.LENGTH_LONG).show();
                    finish();
                }
            } catch (Exception e) {
                // A bad reply is only logged, and the WebView keeps whatever it showed before.
                GueUtils.logTryError(this, e);
            }
        }
    }

    @Override
    public void onTimeOut() {
        if (swipe_container_detail_transaksi.isRefreshing()) {
            swipe_container_detail_transaksi.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 100 goes to the chrome client, but only while it holds a pending file path.
        if (requestCode == 100) {
            if (myWebChromeClient != null && myWebChromeClient.getAsw_file_path() != null) {
                myWebChromeClient.setOnActivityResult(resultCode, intent);
            }
        } else {
            // Every other code is handed to each visible fragment, because fragments hosted here
            // do not receive it on their own.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and leaves the activity only when there is no
        // earlier page.
        if (page_webview.canGoBack()) {
            page_webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.buka_browser) {
            String url = page_webview.getUrl();
            // Only http and https addresses open in an external browser; a null URL or any other
            // scheme gets a toast.
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                Toasty.info(this, "Halaman ini tidak bisa dibuka di browser", Toasty.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
