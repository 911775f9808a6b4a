/*
 * Shows a policy page in a WebView with JavaScript turned off. onCreate reads a "tipe" value from
 * a string extra or from the launching URI's query. For "privacy" or "kebijakan" it loads a fixed
 * page under the site's base URL and sets the action-bar title. Any other or missing value falls
 * back to getData, whose server reply arrives in onTaskCompleted and is rendered as HTML.
 */
package co.belvivik;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import id.webview.MyWebClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PeraturanActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    MyWebClient myWebClient;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peraturan);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webview = findViewById(R.id.webview_peraturan);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(false);
        myWebClient = new MyWebClient(this);
        webview.setWebViewClient(myWebClient);
        String tipe = "";
        String title = "";
        if(getIntent() != null) {
            // && binds tighter than ||, so this reads as (extra equals privacy) or (URI query
            // equals privacy), and each side null-checks before calling equals. Privacy is tested
            // first, so it wins when the extra and the query disagree.
            if (getIntent().getStringExtra("tipe") != null && getIntent().getStringExtra("tipe").equals("privacy") || getIntent().getData() != null && getIntent().getData().getQueryParameter("tipe") != null && getIntent().getData().getQueryParameter("tipe").equals("privacy")) {
                tipe = "mobile-privacy-policy.php";
                title = "Privacy Policy";
            } else if (getIntent().getData() != null && getIntent().getData().getQueryParameter("tipe") != null && getIntent().getData().getQueryParameter("tipe").equals("kebijakan") || getIntent().getStringExtra("tipe") != null && getIntent().getStringExtra("tipe").equals("kebijakan")) {
                tipe = "mobile-kebijakan-layanan.php";
                title = "Terms of use";
            }
        }
        // An empty tipe means neither known value matched, so the title keeps its default and the
        // content comes from the server instead of a URL.
        if(!tipe.equals("")){
            GetDomainName getDomainName = new GetDomainName(this);
            webview.loadUrl(getDomainName.getUrlWebsite() + "page/" + tipe);
            getSupportActionBar().setTitle(title);
        }else{
            getData();
        }
    }

    private void getData() {
        HashMap<String, String> postData = new HashMap<>();
        // The target URL travels inside postData under the "url" key, and request code 1 ties the
        // reply to the matching branch in onTaskCompleted.
        postData.put("url", getString(R.string.endpoint) + "aplikasi/peraturan.php");
        HttpRequesterNew task = new HttpRequesterNew(this, postData, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        if (request_code == 1) {
            try {
                JSONObject obj = new JSONObject(response);
                // Only a status of "ok" renders the "data" field, after it passes through
                // GueUtils.getHtmlReplacer; any other status shows a fixed placeholder text
                // instead.
                if (obj.optString("status").equals("ok")) {
                    webview.loadDataWithBaseURL(null, GueUtils.getHtmlReplacer(obj.optString("data"), this), "text/html", "UTF-8", null);
                } else {
                    webview.loadDataWithBaseURL(null, "Belum ada data", "text/html", "UTF-8", null);
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
