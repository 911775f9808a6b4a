/*
 * Shows a custom page in a WebView, either by loading a URL or by rendering HTML text, with the
 * page picked by id_page. On the first start it replays the response cached through GueUtils when
 * it is under three whole hours old; otherwise it asks the server. Both paths go through
 * onTaskCompleted, which renders the page and stores the response again. Pull-to-refresh always
 * asks the server. URLs from a fixed set of hosts, and unsupported page types, are replaced by a
 * warning paragraph.
 */
package co.belvivik.FRAGMENT_UTAMA;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import id.webview.JsInterface;
import id.webview.JsKontakCallback;
import id.webview.MyWebChromeClient;
import id.webview.MyWebClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import org.unbescape.html.HtmlEscape;

public class KostumFragment extends Fragment implements AsyncTaskCompleteListener {

    WebView web_html_fragment;
    private WebSettings mWebSettings;
    MyWebChromeClient myWebChromeClient;
    MyWebClient myWebClient;
    /**
     * Reset in onCreateView so a recreated view loads again on its next start, then set after the
     * first load decision so later starts keep the current page.
     */
    boolean hasLoaded = false;
    private String id_page;
    private SwipeRefreshLayout swipe_container_kostum;
    /**
     * Set whenever the warning is shown instead of the page, and never cleared here. The host
     * reads it through isActionNewKostum().
     */
    private boolean isActionNewKostum = false;


    public KostumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_html, container, false);
        web_html_fragment = view.findViewById(R.id.web_html_fragment);
        hasLoaded = false;
        myWebChromeClient = new MyWebChromeClient(getActivity());

        // Setting the Webview's settings
        mWebSettings = web_html_fragment.getSettings();
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccess( true );
        // File access is allowed, but pages loaded from file URLs get no access to other file or
        // remote origins.
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setCacheMode(mWebSettings.LOAD_DEFAULT);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        // Puts the package name and a fixed marker in front of the default user agent, so served
        // pages can tell requests from this app apart.
        String customUserAgent = getActivity().getPackageName() + " Bukaolshop " + mWebSettings.getUserAgentString();
        mWebSettings.setUserAgentString(customUserAgent);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(web_html_fragment, true);
        myWebClient = new MyWebClient(getActivity());
        myWebClient.setKostumWebClient(web_html_fragment);
        // Contacts picked from page script are handed back to the same WebView through
        // GueUtils.doCallerWebview.
        myWebClient.setJsInterface(new JsInterface(this, new JsKontakCallback() {
            @Override
            public void onKontakSelected(String name, String phone) {
                GueUtils.doCallerWebview(web_html_fragment, name, phone);
            }
        }));
        web_html_fragment.setWebViewClient(myWebClient);
        web_html_fragment.setWebChromeClient(myWebChromeClient);
        swipe_container_kostum = view.findViewById(R.id.swipe_container_kostum);
        swipe_container_kostum.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initializeContentFragment();
            }
        });
        Bundle b = getArguments();
        // Saved state wins over arguments, so a value set with setId_page survives recreation.
        // With neither, id_page keeps its current value.
        if (savedInstanceState != null) {
            id_page = savedInstanceState.getString("id_page", "");
        } else if (b != null ){
            id_page = b.getString("id_page", "");
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("id_page", id_page);
        super.onSaveInstanceState(outState);
    }

    public void initializeContentFragment() {
        HashMap<String, String> data = new HashMap<String, String>();
        // The response comes back through onTaskCompleted with mode 1, the only mode handled
        // there.
        data.put("url", getString(R.string.endpoint) + "dashboard/get_kostum_page.php");
        data.put("id_page", id_page);
        new HttpRequesterNew(getActivity(), data,  1, this);
    }

    private final String warning = "<p>Halaman pada navigasi utama hanya mendukung kostum halaman dengan tujuan URL Website dan TEXT/HTML saja.</p>";

    @Override
    public void onStart() {
        super.onStart();
        String mKostum;
        String updated;
        if (!hasLoaded) {
            if (isAdded() && getContext() != null) {
                // A stored timestamp of "none" or empty means nothing is cached, so the page is
                // fetched.
                updated = GueUtils.getLastUpdateKostumFragment(getContext(), id_page);

                if (updated.equals("none") || updated.equals("")) {
                    initializeContentFragment();
                } else {
                    mKostum = GueUtils.getKostumFragment(getContext(), id_page);
                    // Example: a cache 2 h 59 min old gives hoursAgo 2 and is reused; at 3 h it
                    // gives 3 and a request is sent. A cached body of "none" also forces a
                    // request.
                    if (hoursAgo(updated) > 2 || mKostum.equals("none")) {
                        initializeContentFragment();
                    } else {
                        onTaskCompleted(mKostum, 1);
                    }
                }
                // Set even while a request is still pending, so a later start does not send a
                // second one.
                hasLoaded = true;
            }

        }
    }

    public void setId_page(String id_page) {
        this.id_page = id_page;
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onTaskCompleted(String response, int mode) {
        if (mode == 1) {
            try {
                if (swipe_container_kostum != null) {
                    if (swipe_container_kostum.isRefreshing()) {
                        swipe_container_kostum.setRefreshing(false);
                    }
                }
                JSONObject obj = new JSONObject(response);
                if (obj.optString("status").equals("ok")) {
                    JSONObject jsonobj = obj.optJSONObject("data");
                    String tipe = jsonobj.optString("tipe");
                    if (tipe.equals("url")) {
                        // A URL containing any of the listed host names gets the warning instead
                        // of being loaded.
                        if (checkIfFromSource(jsonobj.optString("isi_page"))) {
                            isActionNewKostum = true;
                            web_html_fragment.loadData(warning, "text/html", "UTF-8");
                        } else {
                            web_html_fragment.loadUrl(jsonobj.optString("isi_page"));
                        }
                    } else if (tipe.equals("text")) {
                        // Text pages are unescaped, run through GueUtils.getHtmlReplacer and
                        // loaded with the website URL from GetDomainName as base, so relative
                        // links resolve against it.
                        GetDomainName domainName = new GetDomainName(getActivity());
                        String baseUrl = domainName.getUrlWebsite();
                        String html_source = HtmlEscape.unescapeHtml(jsonobj.optString("isi_page"));
                        web_html_fragment.loadDataWithBaseURL(baseUrl, GueUtils.getHtmlReplacer(html_source, getActivity()), "text/html", "UTF-8", null);
                    } else {
                        isActionNewKostum = true;
                        web_html_fragment.loadData(warning, "text/html", "UTF-8");
                    }
                    // The whole raw response is stored per id_page, including the cases that
                    // showed the warning, so onStart can replay it.
                    GueUtils.setKostumFragment(getContext(), response, id_page);
                }
            } catch (Exception e) {
                GueUtils.logTryError(getActivity(), e);
            }
        }
    }

    private boolean checkIfFromSource(String src) {
        return (src.contains("bukaolshop.site") || src.contains("tokowebku.com") || src.contains("jualan.me") ||  src.contains("webtoko.net"));
    }

    /**
     * Returns the whole hours between the given local time and now, truncated toward zero; a
     * future time gives zero or less. An unparseable string returns 3, which is above the limit in
     * onStart and so forces a fresh request.
     */
    public static int hoursAgo(String dateString) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date createdTime = sdf.parse(dateString);
            Calendar tmpCal = Calendar.getInstance(Locale.US);
            tmpCal.setTime(createdTime);
            Calendar nowCal = Calendar.getInstance(Locale.US);
            long msCreateTime = tmpCal.getTimeInMillis();
            long msNowTime = nowCal.getTimeInMillis();
            long diffs = (msNowTime - msCreateTime) / 1000;
            long diffm = diffs / 60;
            long diffh = diffm / 60;
            return (int) diffh;
        } catch (ParseException pe) {
            return 3;
        }
    }


    public boolean isActionNewKostum() {
        return isActionNewKostum;
    }

    public String getId_page() {
        return id_page;
    }

    /**
     * False until onCreateView has created the chrome client.
     */
    public boolean isIRequesetFileChooser() {
        return myWebChromeClient != null && myWebChromeClient.isiRequestFileChoser();
    }

    /**
     * The result is passed on only when the chrome client holds a pending file path.
     */
    public void onWebviewActivityResult(int requestCode, Intent data) {
        if (myWebChromeClient != null && myWebChromeClient.getAsw_file_path() != null) {
            myWebChromeClient.setOnActivityResult(requestCode, data);
        }
    }
}
