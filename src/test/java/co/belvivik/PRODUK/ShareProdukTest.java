package co.belvivik.PRODUK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.KostumPage;
import co.belvivik.R;
import shopstub.ShopServer;

/** Sharing a product's link from its page, and the link opened again from a page of the shop's website (id.webview.MyWebClient). */
@RunWith(RobolectricTestRunner.class)
public class ShareProdukTest {
    @Before
    public void setUp() {
        Jobs.server();
        ShopServer.set("setting.setting_aplikasi.website", "1");
    }

    @Test
    public void copiedLinkOpensTheProductAgain() {
        Detail_Barang page = Jobs.product("2");
        page.findViewById(R.id.share_produk).performClick();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        share.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Link produk telah dicopy", ShadowToast.getTextOfLatestToast());
        String link = ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith(new GetDomainName(page).getUrlWebsite()) && link.endsWith("Kemeja-Flanel-Kotak-2"));

        GueUtils.aksiKlik(3, "1", page);
        KostumPage web = Robolectric.buildActivity(KostumPage.class, shadowOf(page).getNextStartedActivity()).setup().get();
        WebView view = web.getWebview();
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        Intent produk = shadowOf(web).getNextStartedActivity();
        assertEquals(Detail_Barang.class.getName(), produk.getComponent().getClassName());
        assertEquals("2", produk.getStringExtra("id_barang"));
    }
}
