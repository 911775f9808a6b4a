/*
 * Base for payment gateway screens. A subclass supplies the request in getParamHalaman, and the
 * server's reply gives the page address, which opens in a WebView with JavaScript, DOM storage and
 * database enabled. A missing address or non-ok status closes the screen with an error. Back walks
 * the WebView history until finishPage is set and then calls selesai, which is also what Up does;
 * the cancel menu calls onBatalOverride. The base handles only request code 1, so a subclass
 * overriding onTaskCompleted must call super for the page to load.
 */
package co.belvivik.AKUN.OVERRIDE;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import id.webview.MyWebChromeClient;

import java.util.HashMap;

import org.json.JSONObject;

// halaman payment gateway: alamat halamannya diminta dari server, lalu dibuka di WebView
public abstract class OverrideActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    protected WebView webview;
    protected ProgressBar progressKostum;
    /**
     * Once true, back skips WebView history and goes straight to selesai.
     */
    private boolean finishPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kostum_page);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.toko_name) + " Payment");

        webview = findViewById(R.id.page_webview);
        progressKostum = findViewById(R.id.progressKostum);
        SwipeRefreshLayout swipe = findViewById(R.id.swipe_container_detail_transaksi);
        // Pull-to-refresh stays off on this screen.
        swipe.setEnabled(false);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        OverrideWebview overrideWebview = new OverrideWebview(this, progressKostum, webview);
        webview.setWebViewClient(overrideWebview);
        webview.setWebChromeClient(new MyWebChromeClient(this));
        // Progress shows while the page address is still being requested.
        overrideWebview.showProgress();

        // The map is sent as it is, so it needs the same "url" key the other requests use.
        HashMap<String, String> params = getParamHalaman();
        new HttpRequesterNew(this, params, 1, this);
    }

    // url endpoint dan parameter untuk mendapatkan alamat halaman pembayaran
    protected abstract HashMap<String, String> getParamHalaman();

    // halaman ditutup: pembayaran selesai atau pengguna keluar
    protected abstract void selesai();

    // menu batal pada action bar
    protected abstract void onBatalOverride();

    public void setFinishPage(boolean finishPage) {
        this.finishPage = finishPage;
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        if (id == 1) {
            try {
                JSONObject json = new JSONObject(response);
                // Both status "ok" and a "url" key are required; anything else, including a parse
                // error, falls through to the error below.
                if (json.optString("status").equals("ok") && json.has("url")) {
                    webview.loadUrl(json.optString("url"));
                    return;
                }
            } catch (Exception ignored) {
            }
            Toasty.error(this, "Halaman pembayaran tidak tersedia", Toasty.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onBackPressed() {
        // Before the finish flag, back first steps through pages inside the WebView.
        if (!finishPage && webview.canGoBack()) {
            webview.goBack();
        } else {
            selesai();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_overide, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning true keeps super from handling Up as well.
            selesai();
            return true;
        } else if (item.getItemId() == R.id.menu_cancel_override) {
            onBatalOverride();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
