package id.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import co.belvivik.GetDomainName;
import co.belvivik.Jobs;
import co.belvivik.KostumPage;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.StrukJobsTest;
import co.belvivik.RIWAYAT_TRANSAKSI.KOSTUM_TRANSAKSI.KostumCetakStrukTest;

import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Printing a shop page (its "print_halaman" link, id.webview.PrintPage). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KostumCetakStrukTest.ShadowPrintManager.class)
public class PrintPageTest {

    /** The link's print dialog sends the drawn page as an image to the paired Bluetooth printer, or to Android printing. */
    @Test
    public void halamanTokoDicetakKePrinterBluetoothDanLewatAplikasiLain() throws IOException {
        Jobs.server();
        KostumCetakStrukTest.ShadowPrintManager.job = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KostumPage.class).putExtra("id_page", "1").putExtra("tipe_req", "kostum");
        KostumPage page = Robolectric.buildActivity(KostumPage.class, intent).setup().get();
        WebView web = page.getWebview();
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        KostumCetakStrukTest.rendered(web, 200);
        String tautan = new GetDomainName(page).getUrlWebsiteNew() + "/print_halaman?aksi=print";

        PipedInputStream printer = StrukJobsTest.pairedPrinter();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tautan);
        KostumCetakStrukTest.pick(0); // Bluetooth
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(new String(StrukJobsTest.printed(printer), StandardCharsets.ISO_8859_1).contains("\u001Dv0\u0000"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tautan);
        KostumCetakStrukTest.pick(1); // another app: Android printing
        assertEquals("print_page", KostumCetakStrukTest.ShadowPrintManager.job);
    }
}
