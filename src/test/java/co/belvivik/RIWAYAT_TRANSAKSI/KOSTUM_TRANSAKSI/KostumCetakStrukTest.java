package co.belvivik.RIWAYAT_TRANSAKSI.KOSTUM_TRANSAKSI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import co.belvivik.Jobs;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksiTest;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.StrukJobsTest;

import java.io.IOException;
import java.io.PipedInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import shopstub.ShopServer;

/** The shop's HTML receipt (setting override_struk): the page filled with the order, printed on a paired Bluetooth printer and through Android printing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KostumCetakStrukTest.ShadowPrintManager.class)
public class KostumCetakStrukTest {

    /** Android printing as the system takes a job (the test host has no print service): the job's name. */
    @Implements(PrintManager.class)
    public static class ShadowPrintManager {
        public static String job;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            job = printJobName;
            return null;
        }
    }

    /**
     * Robolectric's WebView has no browser engine: it takes no frame (the engine sets it) and reports no page. This gives it
     * what the engine gives, the width it is laid out in and the drawn page's height.
     */
    public static void rendered(WebView web, int height) {
        ReflectionHelpers.setField(View.class, web, "mRight", ((View) web.getParent()).getWidth());
        Object engine = ReflectionHelpers.getField(web, "mProvider");
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(engine.getClass().getClassLoader(), engine.getClass().getInterfaces(),
                (proxy, method, args) -> method.getName().equals("getContentHeight") ? height : method.getName().equals("getScale") ? 1f : method.invoke(engine, args)));
    }

    /** Picks an item of the list dialog that showed last. */
    public static void pick(int item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    @Before
    public void setUp() {
        Jobs.server();
        ShadowPrintManager.job = null;
    }

    /** The paid order's print button opens the shop's receipt page; its print menu sends the page as an image to the printer, or to Android printing. */
    @Test
    public void strukHtmlTokoDicetakKePrinterBluetoothDanLewatAplikasiLain() throws IOException {
        ShopServer.set("setting.setting_aplikasi.override_struk", "true");
        Jobs.dashboard();
        DetailTransaksi d = DetailTransaksiTest.open(Jobs.SEED_ORDER);
        DetailTransaksiTest.keranjang(d).findViewById(R.id.btn_print_struk).performClick();
        KostumCetakStruk struk = Robolectric.buildActivity(KostumCetakStruk.class, shadowOf(d).getNextStartedActivity()).setup().get();
        WebView web = struk.findViewById(R.id.page_webview);
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<title>Struk Toko Contoh</title>") && html.contains("\"nomor_pembayaran\":\"" + Jobs.SEED_ORDER + "\"")
                && html.contains("Kopi Arabika Gayo 250g") && html.contains("\"total_bayar\":253000"));

        rendered(web, 200);
        PipedInputStream printer = StrukJobsTest.pairedPrinter();
        shadowOf(struk).clickMenuItem(R.id.print_bluetooth);
        pick(0); // Bluetooth
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        int lebar = Math.min(web.getWidth(), 384), tinggi = web.getWidth() > 384 ? Math.round(200f * 384 / web.getWidth()) : 200;
        String raster = new String(new byte[]{0x1D, 0x76, 0x30, 0, (byte) ((lebar + 7) / 8), 0, (byte) tinggi, 0}, StandardCharsets.ISO_8859_1);
        assertTrue(new String(StrukJobsTest.printed(printer), StandardCharsets.ISO_8859_1).contains(raster));

        shadowOf(struk).clickMenuItem(R.id.print_bluetooth);
        pick(1); // another app: Android printing
        assertEquals(Jobs.SEED_ORDER, ShadowPrintManager.job);
    }
}
