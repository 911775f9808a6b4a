/*
 * Robolectric tests for bulk orders of product 11, a digital product that setUp switches to bulk
 * mode. The checkout intent carries a list of notes; confirming it stores a queue in the shop
 * store under a uuid, and BulkTransaksiActivity shows that queue being paid note by note. The HTML
 * checkout is driven with page, tap and tapRow borrowed from KostumHalamanTransaksiTest.
 * notes(uuid) reads the stored queue so tests can check the count, totals and per-note status.
 * started() waits for an activity start and takes it, and followOnShopPage hands a link to a shop
 * page's WebView client to see which screen it opens.
 */
package co.belvivik.KONFIRMASI.BULK;

import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.page;
import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.tap;
import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksi;
import co.belvivik.KONFIRMASI.KonfirmasiTranskasiSingle;
import co.belvivik.KostumPage;
import co.belvivik.R;
import shopstub.Accounts;
import shopstub.ShopServer;
import shopstub.Store;

/** Bulk orders: one digital product bought once per note through the single or the HTML checkout, the queue, and one bulk order's progress. */
@RunWith(RobolectricTestRunner.class)
public class BulkTransaksiJobsTest {
    /**
     * Set by bulkBuy and followOnShopPage for the test that calls them.
     */
    private Dashboard_New home;

    @Before
    public void setUp() {
        Jobs.server();
        ShopServer.set("produk.10.setting_barang.digital", "{\"caption\":\"Nomor HP\",\"is_bulk\":true}"); // product 11 as a bulk-capable top-up
    }

    /** The checkout started with the intent the product screen builds for a bulk buy (OnBuyConfirmedBulk). */
    private Intent bulkBuy(String... notes) {
        home = Jobs.dashboard();
        Intent i = GueUtils.getIntentCheckout(home, true);
        i.putExtra("id_barang", "11");
        // Each note becomes one order in the queue.
        i.putStringArrayListExtra("list_bulk", new ArrayList<>(Arrays.asList(notes)));
        return i;
    }

    private static Intent started(android.app.Activity from) {
        // peek leaves the intent recorded, so the wait does not consume what
        // getNextStartedActivity returns.
        Jobs.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static JSONArray notes(String uuid) {
        synchronized (Store.get()) {
            // The queue row is found by its uuid; its list_bulk holds one object per note.
            return Store.get().find("bulk", "uuid_bulk_code", uuid).optJSONArray("list_bulk");
        }
    }

    @Test
    public void singleCheckoutQueuesOneOrderPerNoteThatArePaidOneByOneUntilSaldoRunsOut() {
        synchronized (Store.get()) { // 30.000 left: enough for one top-up only
            // Changes the balance by 30000 minus the current balance, so it ends at exactly 30000;
            // for example, from 100000 the change is -70000.
            Accounts.mutasi(Store.get().user("1"), 30000 - Accounts.saldo("1"), "manual", "belanja lain", null);
        }
        KonfirmasiTranskasiSingle single = Robolectric.buildActivity(KonfirmasiTranskasiSingle.class, bulkBuy("081200000001", "081200000002")).setup().get();
        // The confirm button gets its listener only after the screen has loaded, so clicking
        // earlier would do nothing.
        Jobs.waitFor(() -> single.findViewById(R.id.konfirmasi_belanja).hasOnClickListeners());
        single.findViewById(R.id.konfirmasi_belanja).performClick();
        Intent bulk = started(single);
        assertEquals(BulkTransaksiActivity.class.getName(), bulk.getComponent().getClassName());
        // Two notes give two queued entries.
        assertEquals(2, notes(bulk.getStringExtra("uuid")).length());

        BulkTransaksiActivity screen = Robolectric.buildActivity(BulkTransaksiActivity.class, bulk).setup().get();
        TextView status = screen.findViewById(R.id.txt_bulk_live_status);
        // Processing 1 of 2 shows as 50%.
        Jobs.waitFor(() -> status.getText().toString().equals("Memproses 1 dari 2 transaksi (50%)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the screen reloads while notes are queued
        Jobs.waitFor(() -> status.getText().toString().equals("Semua transaksi telah diproses"));
        // The first note is paid and the second fails for lack of saldo, so both result labels
        // appear.
        assertNotNull(Jobs.text(screen.getWindow().getDecorView(), "Sukses"));
        assertNotNull(Jobs.text(screen.getWindow().getDecorView(), "Gagal"));
        // The balance drops by exactly the first note's total, so the failed note charged nothing.
        assertEquals(30000 - notes(bulk.getStringExtra("uuid")).optJSONObject(0).optInt("total_bayar"), Accounts.saldo("1"));
    }

    @Test
    public void htmlCheckoutRefusesAVoucherAndQueuesTheNotesWhichTheQueueListOpens() {
        // With override_checkout on, the app uses the HTML checkout screen.
        ShopServer.set("setting.setting_aplikasi.override_checkout", "true");
        KostumHalamanTransaksi checkout = Robolectric.buildActivity(KostumHalamanTransaksi.class, bulkBuy("081200000001", "081200000002", "081200000003")).setup().get();
        // Three notes appear as jumlah_barang 3 in the page's data; the page text is the failure
        // message.
        assertTrue(page(checkout), page(checkout).contains("\"jumlah_barang\":3"));
        // Vouchers are refused for bulk orders with a toast, before the order is started.
        tap(checkout, "/input_voucher");
        assertEquals("Voucher tidak bisa digunakan di transaksi massal", ShadowToast.getTextOfLatestToast());
        tap(checkout, "/start_transaksi");
        Intent bulk = started(checkout);
        String uuid = bulk.getStringExtra("uuid");
        assertEquals(3, notes(uuid).length());

        BulkTransaksiActivity screen = Robolectric.buildActivity(BulkTransaksiActivity.class, bulk).setup().get();
        // The queue-list menu item shows a dialog fragment tagged "list_bulk", which loads its
        // rows from the server.
        shadowOf(screen).clickMenuItem(R.id.menu_list_bulk);
        Jobs.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("list_bulk") != null);
        DialogFragment list = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("list_bulk");
        Jobs.waitFor(() -> Jobs.text(list.getDialog().getWindow().getDecorView(), uuid) != null);
        // Tapping the row that shows this uuid opens the same queue again.
        tapRow(list.getDialog().getWindow().getDecorView(), uuid);
        assertEquals(uuid, started(screen).getStringExtra("uuid"));
    }

    @Test
    public void queuedNotesCanBeCancelled() {
        KonfirmasiTranskasiSingle single = Robolectric.buildActivity(KonfirmasiTranskasiSingle.class, bulkBuy("081200000001", "081200000002", "081200000003")).setup().get();
        Jobs.waitFor(() -> single.findViewById(R.id.konfirmasi_belanja).hasOnClickListeners());
        single.findViewById(R.id.konfirmasi_belanja).performClick();
        Intent bulk = started(single);
        BulkTransaksiActivity screen = Robolectric.buildActivity(BulkTransaksiActivity.class, bulk).setup().get();
        TextView status = screen.findViewById(R.id.txt_bulk_live_status);
        // Processing 1 of 3 is 33.3%, shown as 33%.
        Jobs.waitFor(() -> status.getText().toString().equals("Memproses 1 dari 3 transaksi (33%)"));
        shadowOf(screen).clickMenuItem(R.id.menu_cancel_bulk);
        // Confirms the cancel prompt with its positive button.
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Jobs.waitFor(() -> status.getText().toString().equals("Semua transaksi telah diproses"));
        assertEquals("Antrian transaksi dibatalkan", ShadowToast.getTextOfLatestToast());
        // The third note, still queued when cancelled, is stored with status "batal".
        assertEquals("batal", notes(bulk.getStringExtra("uuid")).optJSONObject(2).optString("status"));
    }

    /** A link of a shop page (KostumPage, id.webview.MyWebClient) as the WebView hands it over when the user taps it; the screen it starts. */
    private Intent followOnShopPage(String href) {
        home = Jobs.dashboard();
        // Opens the custom shop page with id 1, whose HTML is loaded into its WebView.
        KostumPage page = Robolectric.buildActivity(KostumPage.class, new Intent(home, KostumPage.class).putExtra("id_page", "1").putExtra("tipe_req", "kostum")).setup().get();
        WebView web = page.getWebview();
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The link is built on the site address and passed to the WebView's client, as a tapped
        // link would be.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new GetDomainName(page).getUrlWebsiteNew() + href);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void shopPageLinkOpensAQueuedBulkOrder() {
        // The id_antrian value becomes the "uuid" extra of the bulk screen.
        Intent bulk = followOnShopPage("/akun?page=detail_antrian_transaksi&id_antrian=antrian-1");
        assertEquals(BulkTransaksiActivity.class.getName(), bulk.getComponent().getClassName());
        assertEquals("antrian-1", bulk.getStringExtra("uuid"));
    }

    @Test
    public void shopPageBarcodeRangeGivesOneNotePerCodeOfTheSameLength() {
        Intent checkout = followOnShopPage("/produk/pulsa-11?list_catatan_barcode_awal=0812000998&list_catatan_barcode_akhir=0812001001");
        // Example: 0812000998 to 0812001001 gives four notes, each kept at ten digits across the
        // 999 to 1000 step.
        assertEquals(Arrays.asList("0812000998", "0812000999", "0812001000", "0812001001"), checkout.getStringArrayListExtra("list_bulk"));
    }
}
