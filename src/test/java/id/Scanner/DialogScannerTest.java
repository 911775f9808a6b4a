package id.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.belvivik.CariActivity;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.KostumPage;
import co.belvivik.R;
import shopstub.ShopServer;

/**
 * Scanning a barcode from a page of the shop (a scan link, id.webview.MyWebClient opens DialogScanner), the code written
 * back into the page, and the page's search for it (CariActivity). The camera is a device: the test hands the scanned
 * value to the dialog's callback as DialogScanner does once the detector has read the same code four times.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogScannerTest {
    private KostumPage page;
    private WebView web;

    @Before
    public void setUp() {
        Jobs.server();
        ShopServer.set("setting.setting_aplikasi.website", "1");
        ShopServer.set("halaman.1.isi_page", JSONObject.quote("<a href=\"/scan_barcode\">Scan</a>"
                + "<input id=\"hasil_scan\" onchange=\"location.href='/search?q='+encodeURIComponent(this.value)\">"));
    }

    /** Follows a link of the page as its WebView would: resolved against the page's base URL. */
    private void link(String href) {
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.replaceAll("/$", "") + href));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedCodeIsSearched() {
        Dashboard_New home = Jobs.dashboard();
        GueUtils.aksiKlik(3, "2", home);
        page = Robolectric.buildActivity(KostumPage.class, shadowOf(home).getNextStartedActivity()).setup().get();
        web = page.getWebview();
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("href=\"/scan_barcode\""));

        link("/scan_barcode");
        DialogScanner scanner = (DialogScanner) page.getSupportFragmentManager().findFragmentByTag("scan");
        assertEquals("Scan Barcode", ((TextView) scanner.getDialog().findViewById(R.id.title_scan)).getText().toString());
        scanner.jsKontakCallback.onKontakSelected("hasil_scan", "KPP-01");
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("getElementById(\"hasil_scan\")") && js.contains("e.value=\"KPP-01\""));

        link("/search?q=KPP-01");
        Intent cari = shadowOf(page).getNextStartedActivity();
        assertEquals("KPP-01", cari.getStringExtra("query"));
        CariActivity hasil = Robolectric.buildActivity(CariActivity.class, cari).setup().get();
        RecyclerView rv = hasil.findViewById(R.id.rv_cari);
        Jobs.waitFor(() -> rv.getAdapter() != null);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2400);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(Jobs.shown(rv).contains("Kaos Polos Premium"));
    }
}
