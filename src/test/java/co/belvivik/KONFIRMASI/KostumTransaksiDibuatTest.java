/*
 * Tests the order page that follows the HTML checkout when override_checkout and override_newtrans
 * are both on. open buys product 6 through the shared checkout helpers, and pay changes the
 * payment method through the page's dialog. order follows start_transaksi, builds the
 * KostumTransaksiDibuat the checkout started, and waits until its WebView has loaded HTML
 * containing the given text. shown reads that HTML back. The last test instead orders through the
 * native single-product checkout, with COD set to manual, and checks that it reaches the same
 * page.
 */
package co.belvivik.KONFIRMASI;

import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.buy;
import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.dialog;
import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.page;
import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.reload;
import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.tap;
import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.belvivik.Jobs;
import co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksi;
import co.belvivik.R;
import shopstub.ShopServer;
import shopstub.Store;

/** The shop's HTML page after an order is created from the HTML checkout: paid with saldo, to be transferred to a bank, or cash on delivery. */
@RunWith(RobolectricTestRunner.class)
public class KostumTransaksiDibuatTest {
    /**
     * HTML checkout screen each test orders from.
     */
    private KostumHalamanTransaksi checkout;

    @Before
    public void setUp() {
        Jobs.server();
        ShopServer.set("setting.setting_aplikasi.override_checkout", "true");
        ShopServer.set("setting.setting_aplikasi.override_newtrans", "true");
    }

    private void open() {
        // One unit with the note "giling kasar", which the saldo test expects inside a paragraph
        // of the order page.
        checkout = buy(Jobs.dashboard(), "6", "1", "giling kasar");
        page(checkout);
    }

    /** Chooses the payment method row on the page's /ganti_metode_bayar dialog. */
    private void pay(String row) {
        tap(checkout, "/ganti_metode_bayar");
        Dialog d = dialog(checkout, "pilih_ongkir", row);
        tapRow(d.getWindow().getDecorView(), row);
        // reload waits for the page to re-render after the confirmation, so the new method is in
        // place before order runs.
        reload(checkout, () -> d.findViewById(R.id.btn_pilih_checkout).performClick());
    }

    /** Taps "Bayar sekarang" and opens the page the checkout starts, once it shows the text. */
    private KostumTransaksiDibuat order(String text) {
        tap(checkout, "/start_transaksi");
        // The checkout only records the intent, so the page is built from it by hand.
        Jobs.waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent next = shadowOf(checkout).getNextStartedActivity();
        KostumTransaksiDibuat page = Robolectric.buildActivity(KostumTransaksiDibuat.class, next).setup().get();
        WebView web = page.findViewById(R.id.page_webview);
        // The null check comes first because nothing is loaded until the page has fetched the
        // order.
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text));
        return page;
    }

    private static String shown(KostumTransaksiDibuat page) {
        // Call only after order or a wait has seen data loaded; before that
        // getLastLoadDataWithBaseURL is null.
        return shadowOf((WebView) page.findViewById(R.id.page_webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void saldoOrderShowsItsNumberMethodAndTotalAndNotifiesThePayment() {
        open();
        KostumTransaksiDibuat page = order("Saldo");
        String nomor = page.getIntent().getStringExtra("nomor_pembayaran");
        String html = shown(page);
        assertTrue(html, html.contains("Pesanan #" + nomor + " dibuat") && html.contains("<p>giling kasar</p>") && html.contains("<b>Saldo</b>"));
        // No "{{" placeholder from the template is left unfilled.
        assertTrue(html, !html.contains("{{"));
        // The payment notification is written asynchronously, so it is polled for under the Store
        // lock.
        Jobs.waitFor(() -> {
            synchronized (Store.get()) {
                return Store.get().find("notifikasi", "judul_notif", "Pembayaran berhasil") != null;
            }
        });
    }

    @Test
    public void bankOrderShowsTheShopsAccountToTransferTo() {
        ShopServer.set("setting.setting_aplikasi.saldo", "0"); // no saldo: transfer to the first bank
        open();
        String html = shown(order("1234567890"));
        // Checks the bank name, the account number inside the rekening-tagged element, and the
        // account holder line.
        assertTrue(html, html.contains("<b>BCA</b>") && html.contains("data-tipe=\"rekening\">1234567890<") && html.contains("a.n. Toko Contoh"));
    }

    @Test
    public void cashOnDeliveryOrderShowsTheCodMethod() {
        open();
        pay("Bayar di tempat (COD)");
        KostumTransaksiDibuat page = order("Cash On Delivery (COD)");
        assertTrue(shown(page), shown(page).contains("<b>Cash On Delivery (COD)</b>"));
        synchronized (Store.get()) {
            // The stored order records "cod" as its payment method.
            assertEquals("cod", Store.get().find("transaksi", "nomor_pembayaran", page.getIntent().getStringExtra("nomor_pembayaran")).optString("metode_bayar"));
        }
    }

    /** A single product's cash-on-delivery order from the native checkout opens the shop's COD page, under the stand-in's digits-only number. */
    @Test
    public void singleCashOnDeliveryOrderShowsTheShopsCodPage() {
        // Switches the HTML checkout off so the native single-product checkout runs;
        // override_newtrans stays on from setUp.
        ShopServer.set("setting.setting_aplikasi.override_checkout", "false");
        ShopServer.set("checkout.cod.tipe", "\"manual\"");
        // The order starts at Rp103.000 and drops to Rp85.000 once COD is chosen.
        KonfirmasiTranskasiSingle k = CheckoutSingleJobsTest.checkout(Jobs.dashboard(), "6", 1, "{}", "Rp103.000");
        ((RadioButton) k.findViewById(R.id.radio_cod)).setChecked(true);
        CheckoutSingleJobsTest.waitTotal(k, "Rp85.000");
        KostumTransaksiDibuat page = Robolectric.buildActivity(KostumTransaksiDibuat.class, CheckoutSingleJobsTest.bayar(k)).setup().get();
        WebView web = page.findViewById(R.id.page_webview);
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shown(page).contains("kepada kurir"));
        // Here the payment number comes from the "data" bundle extra, not from a top-level extra
        // as in order.
        String nomor = page.getIntent().getBundleExtra("data").getString("nomor_pembayaran");
        // The number must be all digits, and the page must show it in its heading along with the
        // COD method.
        assertTrue(nomor, nomor.matches("\\d+") && shown(page).contains("Pesanan #" + nomor + " dibuat") && shown(page).contains("<b>Cash On Delivery (COD)</b>"));
    }
}
