/*
 * Tests the screens after a single-product order paid by bank transfer. orderByTransfer goes
 * through the native checkout with transfer chosen and returns the intent it started. The tests
 * build the started page from that intent and compare the screen text with the stored order. The
 * tests cover the transfer page and its change-bank list, KonfirmasiPembayaran with a gallery
 * proof image, the automatic confirmation dialog, and, with override_newtrans and HTML templates
 * set, KostumTransaksiDibuat filling those templates.
 */
package co.belvivik.KONFIRMASI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.GetDomainName;
import co.belvivik.Jobs;
import co.belvivik.R;
import shopstub.ShopServer;

/**
 * After ordering by bank transfer: the page with the bank and the amount, changing the destination bank, confirming the
 * payment with a proof image or automatically, and the shop's own HTML page when it has one.
 */
@RunWith(RobolectricTestRunner.class)
public class TransaksiDibuatJobsTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    /** Orders the coffee by transfer to BCA (the shop's 1.000 transfer fee included) and answers the page the app opens. */
    private static Intent orderByTransfer(boolean otomatis) {
        // Rp103.000 before transfer is chosen; with the 1.000 fee the total becomes Rp104.000.
        KonfirmasiTranskasiSingle k = CheckoutSingleJobsTest.checkout(Jobs.dashboard(), "6", 1, "{}", "Rp103.000");
        ((RadioButton) k.findViewById(R.id.radio_transfer)).setChecked(true);
        ((Switch) k.findViewById(R.id.switch_konfirmasi)).setChecked(otomatis);
        // waitTotal blocks until the fee is applied, so bayar orders the final amount.
        CheckoutSingleJobsTest.waitTotal(k, "Rp104.000");
        return CheckoutSingleJobsTest.bayar(k);
    }

    /**
     * Shorthand for the shared text reader.
     */
    private static String text(Activity a, int id) {
        return CheckoutSingleJobsTest.text(a, id);
    }

    @Test
    public void transferPageShowsTheBankAndTheAmountAndTheBankCanBeChanged() {
        Intent open = orderByTransfer(false);
        Transaksi_Dibuat page = Robolectric.buildActivity(Transaksi_Dibuat.class, open).setup().get();
        // The page loads the order asynchronously, so the test polls until the total shows.
        Jobs.waitFor(() -> text(page, R.id.total_bayar).equals("Rp104.000"));
        assertEquals("BCA", text(page, R.id.nama_bank));
        // The account number is shown in groups of four: 1234567890 becomes "1234 5678 90".
        assertEquals("1234 5678 90", text(page, R.id.nomor_rek));

        page.findViewById(R.id.ganti_rek).performClick();
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.list_rek);
        banks.performItemClick(banks.getAdapter().getView(1, null, banks), 1, 1); // Mandiri, paid by QRIS
        // Choosing the second bank shows the QRIS image button and hides the account number row.
        Jobs.waitFor(() -> page.findViewById(R.id.btn_gambarqris).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.linier_nomor_rekening).getVisibility());
        // The change is saved on the order as bank_penerima.
        assertEquals("Mandiri", CheckoutSingleJobsTest.order(open.getStringExtra("nomor_pembayaran")).optString("bank_penerima"));
    }

    @Test
    public void confirmingWithSenderDateAndProofImageHandsThePaymentToTheShop() throws Exception {
        Intent open = orderByTransfer(false);
        String nomor = open.getStringExtra("nomor_pembayaran");
        Transaksi_Dibuat page = Robolectric.buildActivity(Transaksi_Dibuat.class, open).setup().get();
        // The confirm button only gets its listener once the order has loaded.
        Jobs.waitFor(() -> page.findViewById(R.id.konfirmasi).hasOnClickListeners());
        page.findViewById(R.id.konfirmasi).performClick();
        KonfirmasiPembayaran konfirmasi = Robolectric.buildActivity(KonfirmasiPembayaran.class, shadowOf(page).getNextStartedActivity()).setup().get();
        Spinner bank = konfirmasi.findViewById(R.id.spinner2);
        // The bank spinner is filled asynchronously and preselects the order's bank.
        Jobs.waitFor(() -> bank.getAdapter() != null);
        assertEquals("BCA", bank.getSelectedItem());
        ((EditText) konfirmasi.findViewById(R.id.nama_pengirim)).setText("Budi Santoso");
        ((EditText) konfirmasi.findViewById(R.id.tanggal)).setText("2024-06-10");
        konfirmasi.findViewById(R.id.button4).performClick(); // no proof yet: the picker opens
        assertEquals("Silahkan pilih bukti pembayaran terlebih dulu", ShadowToast.getTextOfLatestToast());
        ListView pilihan = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        pilihan.performItemClick(pilihan.getAdapter().getView(1, null, pilihan), 1, 1); // Gallery
        Intent pick = shadowOf(konfirmasi).getNextStartedActivity();
        // Answers the gallery intent with the URI of a generated PNG file, as if the user had
        // picked an image.
        shadowOf(konfirmasi).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image(konfirmasi)));
        // With a proof set, the same button now submits the confirmation.
        konfirmasi.findViewById(R.id.button4).performClick();
        Jobs.waitFor(() -> shadowOf(konfirmasi).peekNextStartedActivity() != null);
        assertEquals(KonfirmasiBerhasil.class.getName(), shadowOf(konfirmasi).getNextStartedActivity().getComponent().getClassName());
        JSONObject t = CheckoutSingleJobsTest.order(nomor);
        assertEquals("Di Konfirmasi", t.optString("status_bayar"));
        // The sender name typed above is stored inside the order's bukti_transfer object.
        assertEquals("Budi Santoso", t.optJSONObject("bukti_transfer").optString("nama_pengirim"));
    }

    @Test
    public void automaticConfirmationAddsAUniqueCodeAndHandsThePaymentToTheMutationCheck() {
        Intent open = orderByTransfer(true);
        String nomor = open.getStringExtra("nomor_pembayaran");
        // The automatic option adds a unique code, so the stored total is above 104000.
        int total = CheckoutSingleJobsTest.order(nomor).optInt("total");
        assertTrue(total > 104000);
        Transaksi_Dibuat page = Robolectric.buildActivity(Transaksi_Dibuat.class, open).setup().get();
        Jobs.waitFor(() -> text(page, R.id.konfirmasi).equals("Konfirmasi Otomatis"));
        // The page shows that larger total, formatted with GueUtils.getAngkaHarga.
        assertEquals(co.belvivik.GueUtils.getAngkaHarga(total), text(page, R.id.total_bayar));
        page.findViewById(R.id.konfirmasi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.konfir_klik).performClick();
        // The latest dialog becomes an AlertDialog once the thank-you message replaces the confirm
        // dialog.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNotNull(Jobs.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Terimakasih, kami akan memeriksa pembayaran anda"));
        assertEquals("Di Konfirmasi", CheckoutSingleJobsTest.order(nomor).optString("status_bayar"));
    }

    @Test
    public void theShopsOwnPageShowsTheBankAndItsLinkChangesIt() {
        ShopServer.set("setting.setting_aplikasi.override_newtrans", "true");
        // One template for saldo orders and one for bank orders. The bank one fills in the bank
        // name, type, account number and total.
        ShopServer.set("checkout.html_transaksi_dibuat", "{\"versi_html\":1,\"data_html_saldo\":\"<p>{{nomor_pembayaran}}</p>\","
                + "\"data_html_rek\":\"<p>{{nama_bank}} {{tipe_rekening}} {{nomor_rekening}} {{total_bayar}}</p>\"}");
        Intent open = orderByTransfer(false);
        // With override_newtrans on, the checkout starts KostumTransaksiDibuat instead of
        // Transaksi_Dibuat.
        assertEquals(KostumTransaksiDibuat.class.getName(), open.getComponent().getClassName());
        KostumTransaksiDibuat page = Robolectric.buildActivity(KostumTransaksiDibuat.class, open).setup().get();
        WebView web = page.findViewById(R.id.page_webview);
        // In the template the account number stays ungrouped, the type reads "rekening", and the
        // total is formatted.
        Jobs.waitFor(() -> html(web).contains("<p>BCA rekening 1234567890 Rp104.000</p>"));

        // Calls the page's WebViewClient directly with the site's /ganti-rekening URL, as a tap on
        // that link would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new GetDomainName(page).getUrlWebsiteNew() + "/ganti-rekening");
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.list_rek);
        banks.performItemClick(banks.getAdapter().getView(1, null, banks), 1, 1);
        // For the second bank the type becomes "qris" and nomor_rekening holds the image URL
        // instead of a number.
        Jobs.waitFor(() -> html(web).contains("<p>Mandiri qris https://storage.example/bank/qris.png Rp104.000</p>"));
        assertEquals("Mandiri", CheckoutSingleJobsTest.order(open.getStringExtra("nomor_pembayaran")).optString("bank_penerima"));
    }

    private static String html(WebView web) {
        // Empty until the first load, so contains can be polled before anything has loaded.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static Uri image(Activity a) throws Exception {
        // A 40 x 40 PNG written to the activity's cache directory and handed over as a file URI.
        File file = new File(a.getCacheDir(), "bukti.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
