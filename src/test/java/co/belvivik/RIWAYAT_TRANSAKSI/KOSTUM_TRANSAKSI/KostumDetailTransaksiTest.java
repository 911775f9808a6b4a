/*
 * Drives the HTML transaction detail screen under Robolectric, with override_detail_transaksi
 * switched on before each test. Each test seeds orders through Jobs and the shared Store, then
 * opens the screen through the same intent helper the app uses. It then waits on the WebView's
 * last loaded data or on the activity finishing. Link taps are simulated by handing URLs built
 * from GetDomainName straight to the WebViewClient. Results are checked on screen (toasts, started
 * intents) and in the order's status.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.KOSTUM_TRANSAKSI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksiTest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;
import shopstub.Store;

/** The shop's HTML detail page of a transaction (setting override_detail_transaksi): its data, receipt confirmation and the automatic cancel. */
@RunWith(RobolectricTestRunner.class)
public class KostumDetailTransaksiTest {

    @Before
    public void setUp() {
        Jobs.server();
        // The override is set here, before open() creates the dashboard, so every test in this
        // class gets the HTML detail screen; the assertion in open() checks that the app really
        // picked it.
        ShopServer.set("setting.setting_aplikasi.override_detail_transaksi", "true");
    }

    /** The detail screen the app picks by the shop's setting, opened for this order. */
    private static KostumDetailTransaksi open(String nomor) {
        Dashboard_New home = Jobs.dashboard();
        // The intent comes from a live Dashboard_New because getIntentDetailTransaksi takes it as
        // its context; the order number travels in the nomor_pembayaran extra.
        Intent intent = GueUtils.getIntentDetailTransaksi(home).putExtra("nomor_pembayaran", nomor);
        assertEquals(KostumDetailTransaksi.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the page's loading has already begun when the
        // test starts waiting.
        return Robolectric.buildActivity(KostumDetailTransaksi.class, intent).setup().get();
    }

    /** The page is the shop's HTML filled with the order; its "konfirmasi_terima_barang" link finishes the order after a confirmation. */
    @Test
    public void halamanHtmlMenampilkanPesananDanKonfirmasiTerimaBarang() {
        // Seeds order 2406020002 as Lunas and dikirim; the page JSON is expected to carry that
        // shipping status, and the final check expects Lunas/selesai.
        Jobs.order("2406020002", "Lunas", "dikirim");
        KostumDetailTransaksi page = open("2406020002");
        WebView web = page.findViewById(R.id.page_webview);
        // The page arrives through loadDataWithBaseURL, so the shadow's last such call holds the
        // filled HTML; waitFor polls until the load has produced it.
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<title>Detail Pesanan</title>") && html.contains("\"nomor_pembayaran\":\"2406020002\"")
                && html.contains("\"status_pengiriman\":\"dikirim\"") && html.contains("Kopi Arabika Gayo 250g"));

        // Robolectric's WebView renders nothing to tap, so the link is followed by calling
        // shouldOverrideUrlLoading with the full URL on the shop's website host.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new GetDomainName(page).getUrlWebsiteNew() + "/konfirmasi_terima_barang?nomor_pembayaran=2406020002");
        // Pressing the positive button of the confirmation dialog is what lets the confirmation go
        // ahead; the screen then finishes.
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Jobs.waitFor(page::isFinishing);
        assertEquals("Terimakasih telah berbelanja di " + page.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        // The order's status, read through DetailTransaksiTest.status, must now be Lunas/selesai,
        // so the toast alone does not make the test pass.
        assertEquals("Lunas/selesai", DetailTransaksiTest.status("2406020002"));
    }

    /** The page's "Cetak struk" link (akun?page=cetak_struk) takes the stand-in's order number and opens the shop's receipt of it. */
    @Test
    public void linkCetakStrukMembukaStrukPesanan() {
        // With override_struk also on, the assertion at the end expects the link to start
        // KostumCetakStruk for the order.
        ShopServer.set("setting.setting_aplikasi.override_struk", "true");
        KostumDetailTransaksi page = open(Jobs.SEED_ORDER);
        WebView web = page.findViewById(R.id.page_webview);
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The page must contain the link prefix first, so the test fails if the template dropped
        // it instead of passing on a URL the page never offered.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/akun?page=cetak_struk&nomor_pembayaran="));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new GetDomainName(page).getUrlWebsiteNew() + "/akun?page=cetak_struk&nomor_pembayaran=" + Jobs.SEED_ORDER);
        // The receipt screen may start only after other work finishes, so the test peeks until an
        // intent exists before taking it.
        Jobs.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent struk = shadowOf(page).getNextStartedActivity();
        assertEquals(KostumCetakStruk.class.getName() + " " + Jobs.SEED_ORDER, struk.getComponent().getClassName() + " " + struk.getStringExtra("nomor_pembayaran"));
    }

    /** An unpaid order older than the shop's jam_batal hours is cancelled when its page opens. */
    @Test
    public void pesananLewatBatasJamDibatalkanOtomatis() {
        ShopServer.set("setting.setting_aplikasi.pengaturan_lanjutan.auto_batal", "true");
        // Auto-cancel is on with a 24-hour limit; the order below is dated 25 hours back, one hour
        // past it.
        ShopServer.set("setting.setting_aplikasi.pengaturan_lanjutan.jam_batal", "24");
        synchronized (Store.get()) {
            // The date uses the yyyy-MM-dd HH:mm:ss form of the tanggal field; 25 * 3600_000L is
            // 90,000,000 ms, computed in long arithmetic.
            Store.put(Jobs.order("2406020001", "pending", "belum diproses"), "tanggal",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 25 * 3600_000L)));
        }
        KostumDetailTransaksi page = open("2406020001");
        // Opening the page alone triggers the cancel, with no tap: the screen finishes by itself,
        // which is what waitFor watches.
        Jobs.waitFor(page::isFinishing);
        assertEquals("Di Batalkan/Di Batalkan", DetailTransaksiTest.status("2406020001"));
        assertTrue(ShadowToast.showedToast("Pesanan otomatis dibatalkan kerena telah melewati batas waktu"));
    }
}
