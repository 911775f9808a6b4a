/*
 * Exercises balance top-ups started from the dashboard's top-up button and recorded as topup rows
 * in the Store. tapTopup waits for a dialog fragment by tag. topup reads a row under the Store
 * lock. waitingTopup seeds row 2 as waiting for payment, after which the button opens the
 * confirmation dialog instead of the request one. Tests cover the built-in request and its limits,
 * confirming with sender, bank and a gallery image, cancelling through another amount, the shop's
 * HTML top-up page, and a payment gateway page followed inside its WebView.
 */
package co.belvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import co.belvivik.AKUN.OVERRIDE.OverrideTopUpActivity;
import co.belvivik.DASHBOARD.Dashboard_New;
import shopstub.Accounts;
import shopstub.ShopServer;
import shopstub.Store;

/** Topping up the balance: the request within the shop's limits, its confirmation with a proof image, and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class TopupJobsTest {
    private Dashboard_New home;

    @Before
    public void setUp() {
        Jobs.server();
        // Each test starts from a fresh dashboard; the HTML page test replaces it after changing
        // the settings.
        home = Jobs.dashboard();
    }

    private Dialog tapTopup(String tag) {
        home.findViewById(R.id.btn_topup).performClick();
        // The fragment appears only after the click has been handled, so its dialog is taken once
        // the tag can be found.
        Jobs.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static JSONObject topup(String id) {
        // Reads while holding the Store's monitor, the same lock the tests hold when they write,
        // so a row is not read halfway through an update.
        synchronized (Store.get()) {
            return Store.get().find("topup", "id_topup", id);
        }
    }

    private static void waitingTopup() {
        synchronized (Store.get()) {
            // Row 2 is a 100000 top-up with kode_unik 1, waiting for payment with no proof photo
            // yet.
            Store.get().add("topup", ShopServer.json("id_topup", "2", "id_user", "1", "jumlah", 100000, "kode_unik", 1,
                    "status", "menunggu_pembayaran", "foto_topup", "null", "tanggal", Store.now()));
        }
    }

    @Test
    public void topupKeepsTheShopMinimumAndTheOwnerVerificationCapThenAsksForTheTransfer() {
        Dialog d = tapTopup("topup");
        // The fragment must be the built-in DialogTopup class.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("topup") instanceof DialogTopup); // free plan seed: no HTML or gateway page
        // Clicking before the button has a listener would do nothing, so the test waits for one.
        Jobs.waitFor(() -> d.findViewById(R.id.btn_lakukan_topup).hasOnClickListeners());
        assertNull(shadowOf(home).getNextStartedActivity()); // nor the payment-gateway page
        EditText jumlah = d.findViewById(R.id.jumlah_topup);
        jumlah.setText("5000");
        d.findViewById(R.id.btn_lakukan_topup).performClick();
        // 5000 is under the minimum of 10,000, so the amount field carries the error.
        assertEquals("Minimal topup yaitu Rp10.000", String.valueOf(jumlah.getError()));
        jumlah.setText("400000"); // under the shop's 5.000.000 but over the unverified owner's cap
        d.findViewById(R.id.btn_lakukan_topup).performClick();
        // 400000 stays under the shop's maximum but exceeds the 300,000 cap, and the refusal comes
        // as a separate dialog, not a field error.
        assertNotNull(Jobs.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Maaf, Pemilik aplikasi ini belum melakukan verifikasi identitas. Demi keamanan, anda tidak bisa melakukan topup diatas Rp.300.000."));
        jumlah.setText("100000");
        d.findViewById(R.id.btn_lakukan_topup).performClick();
        Jobs.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("konfirmasi_topup") != null);
        Dialog konfirmasi = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("konfirmasi_topup")).getDialog();
        TextView bayar = konfirmasi.findViewById(R.id.konfirmasi_jumlah_bayar);
        // Rp100.001 is one more than the 100000 asked, written with a dot as the thousands
        // separator.
        Jobs.waitFor(() -> bayar.getText().toString().equals("Rp100.001"));
        assertEquals("menunggu_pembayaran", topup("2").optString("status"));
        // The request is stored as row 2 waiting for payment, and the app's own pending top-up
        // flag is set.
        assertTrue(GueUtils.getStatusTopup(home));
    }

    @Test
    public void confirmingWithSenderAndProofHandsTheTopupToTheAdminAndBlocksAnother() throws Exception {
        waitingTopup();
        Dialog d = tapTopup("konfirmasi_topup");
        Jobs.waitFor(() -> d.findViewById(R.id.btn_konfirmasi_topup).hasOnClickListeners());
        d.findViewById(R.id.btn_konfirmasi_topup).performClick();
        // The confirm button opens a plain Dialog, which becomes the latest one the shadow
        // reports.
        Dialog bukti = ShadowDialog.getLatestDialog();
        ((EditText) bukti.findViewById(R.id.nama_pengirim_topup)).setText("Budi Santoso");
        ((EditText) bukti.findViewById(R.id.nama_bank_tujuan)).setText("BCA");
        bukti.findViewById(R.id.foto_topup).performClick();
        ListView pilihan = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the source chooser is the gallery; picking it starts an activity whose result
        // is delivered back below.
        pilihan.performItemClick(pilihan.getAdapter().getView(1, null, pilihan), 1, 1); // Gallery
        Intent pick = shadowOf(home).getNextStartedActivity();
        // receiveResult hands the picked image's URI to the dashboard as a RESULT_OK answer from
        // the gallery.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image()));
        bukti.findViewById(R.id.konfirmasi_tbtn).performClick();
        Jobs.waitFor(() -> topup("2").optString("status").equals("menunggu_konfirmasi"));
        assertEquals("Budi Santoso", topup("2").optString("pengirim"));
        assertEquals("BCA", topup("2").optString("nama_bank_tujuan"));
        String foto = topup("2").optString("foto_topup");
        // foto_topup holds a storage URL; removing the Store.STORAGE_URL prefix leaves the
        // upload's name, which must exist in the Store.
        assertNotNull(Store.get().upload(foto.substring(Store.STORAGE_URL.length())));

        home.findViewById(R.id.btn_topup).performClick(); // the next request waits for the admin
        // The refusal is found as text inside the latest dialog's window rather than as a toast.
        Jobs.waitFor(() -> Jobs.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Anda dapat melakukan permintaan topup kembali setelah kami memproses permintaan anda sebelumnya. Terimakasih.") != null);
    }

    private Uri image() throws Exception {
        // A 40 by 40 PNG in the cache directory gives the gallery result a real file to read and
        // upload.
        File file = new File(home.getCacheDir(), "bukti.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void anotherAmountCancelsTheWaitingTopupAndOpensANewOne() {
        waitingTopup();
        Dialog d = tapTopup("konfirmasi_topup");
        Jobs.waitFor(() -> d.findViewById(R.id.jumlah_lain).hasOnClickListeners());
        d.findViewById(R.id.jumlah_lain).performClick();
        // Choosing another amount sets row 2 to batal and then reopens the request dialog.
        Jobs.waitFor(() -> topup("2").optString("status").equals("batal"));
        Jobs.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("topup") instanceof DialogTopup);
    }

    @Test
    public void htmlTopupPageStartsTheTopupFromItsLinkWithinTheOwnerCap() {
        ShopServer.set("setting.setting_aplikasi.override_topupsaldo", "true"); // the shop's HTML top-up page, on its website
        ShopServer.set("setting.setting_aplikasi.website", "1");
        // The dashboard is rebuilt after the settings change, and the test waits until
        // override_topupsaldo is stored in its settings preferences before tapping.
        home = Jobs.dashboard();
        Jobs.waitFor(() -> home.getSharedPreferences("settings", 0).getBoolean("override_topupsaldo", false));
        WebView web = tapTopup("topup").findViewById(R.id.web_html_topup);
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The balance in the page must match the app's own formatting of the stored total, so the
        // HTML was filled with live data.
        assertTrue(page.data.contains("Saldo anda <b>" + GueUtils.getAngkaHarga(GueUtils.getTotalSaldo(home)) + "</b>"));
        assertTrue(page.data.contains("href=\"start_topup?jumlah_topup=500000\""));
        // Links resolve against the page's baseUrl; 500000 is over the 300,000 cap and brings the
        // same refusal as the built-in dialog.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.baseUrl + "start_topup?jumlah_topup=500000");
        assertEquals("Maaf, Pemilik aplikasi ini belum melakukan verifikasi identitas. Demi keamanan, anda tidak bisa melakukan topup diatas Rp.300.000.",
                Jobs.dialogText());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.baseUrl + "start_topup?jumlah_topup=100000");
        Jobs.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("konfirmasi_topup") != null);
        // The accepted 100000 link creates row 2 and opens the confirmation dialog.
        assertEquals(100000, topup("2").optInt("jumlah"));
    }

    private static int saldo() {
        synchronized (Store.get()) {
            return Accounts.saldo("1");
        }
    }

    /** Follows a link in the gateway's WebView as it would: the app lets it load (the test fetches the page from the stand-in). */
    private static String open(WebView web, String url) throws Exception {
        // A false return means the app leaves the link to the WebView. Robolectric's WebView loads
        // nothing, so the test records the URL in the history and fetches the page over HTTP
        // itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        web.loadUrl(url);
        shadowOf(web).pushEntryToHistory(url);
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void gatewayPageTakesTheAmountAndItsPayLinkLeavesTheTopupWaiting() throws Exception {
        synchronized (Store.get()) { // the shop's payment gateway for top-ups
            // A branding row of type override_topup makes the top-up button start
            // OverrideTopUpActivity instead of showing a dialog.
            Store.get().add("branding", ShopServer.json("tipe_branding", "override_topup", "data_json", ShopServer.json("allow_wd", true)));
        }
        home.findViewById(R.id.btn_topup).performClick();
        Jobs.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        OverrideTopUpActivity pay = Robolectric.buildActivity(OverrideTopUpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView web = pay.findViewById(R.id.page_webview);
        Jobs.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String form = shadowOf(web).getLastLoadedUrl();
        String bayar = open(web, form + "&jumlah_topup=100000"); // the page's amount form sent
        assertTrue(bayar, bayar.contains("Total bayar Rp100001"));
        // The pay link is an href starting with selesai?; the HTML writes & as &amp;, which is
        // undone before the link is resolved against the form's URL.
        Matcher finish = Pattern.compile("href=\"(selesai\\?[^\"]+)\"").matcher(bayar);
        assertTrue(finish.find());
        // The balance is read before the pay link is followed, so the last check shows the unpaid
        // answer left it unchanged.
        int saldo = saldo();
        assertTrue(open(web, new URL(new URL(form), finish.group(1).replace("&amp;", "&")).toString()).contains("Pembayaran belum diterima"));
        assertEquals("menunggu_pembayaran", topup("2").optString("status")); // the gateway's stand-in answers unpaid
        assertEquals(saldo, saldo());
    }
}
