/*
 * Tests how the HTML checkout screen handles its app links, against the local shop server. setUp
 * turns on the override_checkout setting before the dashboard is built, so buying a product lands
 * on KostumHalamanTransaksi. Each test then opens that checkout with open, follows a link with
 * tap, and works the native dialog the link opens. It then uses reload to catch the page data the
 * screen renders after the dialog's action, and asserts on the JSON fields in that data.
 */
package co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI;

import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.buy;
import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.dialog;
import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.page;
import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.reload;
import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.tap;
import static co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksiTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.DialogPIN;
import co.belvivik.Jobs;
import co.belvivik.KONFIRMASI.Transaksi_Dibuat;
import co.belvivik.R;
import shopstub.Accounts;
import shopstub.ShopServer;
import shopstub.Store;

/** The links of the HTML checkout page that the app catches: voucher, dropship, courier, payment method, postpaid bill, ordering. */
@RunWith(RobolectricTestRunner.class)
public class WebClientTransaksiKostumTest {
    /**
     * Dashboard built in setUp; each test's checkout is bought from it.
     */
    private Dashboard_New home;
    /**
     * Checkout screen under test. It is set by open, so it is null until a test calls open.
     */
    private KostumHalamanTransaksi screen;

    @Before
    public void setUp() {
        Jobs.server();
        // Set before Jobs.dashboard() runs, so every purchase in this class goes through the HTML
        // checkout page.
        ShopServer.set("setting.setting_aplikasi.override_checkout", "true");
        home = Jobs.dashboard();
    }

    /**
     * Every test calls this first. buy starts the checkout and page waits for the page to load,
     * and tap and reload act on the screen it leaves.
     */
    private void open(String idBarang, String jumlah, String catatan) {
        screen = buy(home, idBarang, jumlah, catatan);
        page(screen);
    }

    @Test
    public void voucherIsCheckedByTheShopAndAppliedToThePage() {
        // Product 6, quantity 2, no note; most tests here start from this order.
        open("6", "2", "");
        tap(screen, "/input_voucher");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.isi_voucher)).setText("SALAH");
        d.findViewById(R.id.cek_voucher).performClick();
        // A code the shop does not know only raises a toast. The test polls because the check
        // answers asynchronously.
        Jobs.waitFor(() -> "Kode Voucher tidak ditemukan".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        tap(screen, "/input_voucher");
        Dialog d2 = ShadowDialog.getLatestDialog();
        ((EditText) d2.findViewById(R.id.isi_voucher)).setText("HEMAT10");
        // reload wraps the click, so the page it returns is the one rendered after the shop
        // accepted the code. Both the code and the shop's discount figure must appear in that
        // data.
        String page = reload(screen, () -> d2.findViewById(R.id.cek_voucher).performClick());
        assertTrue(page, page.contains("\"kode_voucher\":\"HEMAT10\"") && page.contains("\"potongan\":17000"));
    }

    @Test
    public void dropshipSenderIsRequiredThenShownAndCanBeRemoved() {
        open("6", "2", "");
        tap(screen, "/isi_dropship");
        Dialog d = ShadowDialog.getLatestDialog();
        EditText nama = d.findViewById(R.id.txt_dropship_kostum_nama);
        // Confirming with an empty sender name keeps the dialog open and sets the error on the
        // name field.
        d.findViewById(R.id.btn_dropship_kostum_konfirmasi).performClick();
        assertEquals("Silahkan isi nama pengirim", String.valueOf(nama.getError()));
        nama.setText("Toko Ani");
        ((EditText) d.findViewById(R.id.txt_dropship_kostum_nomor)).setText("08111");
        String page = reload(screen, () -> d.findViewById(R.id.btn_dropship_kostum_konfirmasi).performClick());
        assertTrue(page, page.contains("\"nama_pengirim\":\"Toko Ani\""));

        tap(screen, "/isi_dropship");
        Dialog d2 = ShadowDialog.getLatestDialog();
        // The delete button in the reopened dialog clears the dropship data, so the reloaded page
        // no longer carries the sender name.
        page = reload(screen, () -> d2.findViewById(R.id.btn_dropship_kostum_hapus).performClick());
        assertFalse(page, page.contains("Toko Ani"));
    }

    @Test
    public void anotherCourierServiceIsChosenFromTheCartsOptions() {
        open("6", "2", "");
        // The link names cart row 1, and the courier options listed are that row's options.
        tap(screen, "/ganti_ongkir?id_keranjang=1");
        Dialog d = dialog(screen, "pilih_ongkir", "JNE OKE");
        String page = reload(screen, () -> tapRow(d.getWindow().getDecorView(), "JNE OKE"));
        assertTrue(page, page.contains("\"service\":\"OKE\""));
    }

    @Test
    public void paymentGoesToTheChosenBankAndCodShippingRefusesAnotherMethod() {
        open("6", "2", "");
        tap(screen, "/ganti_metode_bayar");
        Dialog d = dialog(screen, "pilih_ongkir", "Mandiri");
        tapRow(d.getWindow().getDecorView(), "Mandiri");
        // Tapping a row only selects it; the page reloads when btn_pilih_checkout confirms the
        // choice.
        String page = reload(screen, () -> d.findViewById(R.id.btn_pilih_checkout).performClick());
        assertTrue(page, page.contains("\"judul_bayar\":\"Transfer Mandiri\""));

        tap(screen, "/ganti_metode_bayar");
        Dialog cod = dialog(screen, "pilih_ongkir", "Bayar di tempat (COD)");
        tapRow(cod.getWindow().getDecorView(), "Bayar di tempat (COD)");
        // COD is chosen first so that the next method choice runs into the COD rule.
        reload(screen, () -> cod.findViewById(R.id.btn_pilih_checkout).performClick());

        tap(screen, "/ganti_metode_bayar");
        Dialog saldo = dialog(screen, "pilih_ongkir", "Saldo");
        tapRow(saldo.getWindow().getDecorView(), "Saldo");
        // Not wrapped in reload: the choice is refused, so instead of a new page the app shows a
        // message dialog, which is polled for below.
        saldo.findViewById(R.id.btn_pilih_checkout).performClick();
        Jobs.waitFor(() -> Jobs.dialogText().startsWith("Anda saat ini menggunakan pengiriman Cash On Delivery"));
    }

    @Test
    public void postpaidBillIsInquiredBeforeOrderingAndPricesThePage() {
        // Marks that product entry as a postpaid digital product before the checkout opens. The
        // note then carries the customer ID, as the caption says.
        ShopServer.set("produk.10.setting_barang.digital", "{\"caption\":\"ID Pelanggan\",\"is_pasca_digi\":true}");
        open("11", "1", "530000000001");
        tap(screen, "/start_transaksi");
        Dialog d = ShadowDialog.getLatestDialog();
        TextView catatan = d.findViewById(R.id.catatan_inqpasca);
        Jobs.waitFor(() -> catatan.getText().toString().startsWith("Mendapatkan informasi tagihan")); // the biller answered "wait"
        // Advances the main looper by five seconds so that work posted with a delay runs; the page
        // rendered afterwards holds the billed total.
        String page = reload(screen, () -> shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)));
        assertTrue(page, page.contains("\"total_bayar\":365000")); // two months' bills with their admin fees
        // The inquiry dialog is closed once the bill has priced the page.
        assertFalse(d.isShowing());
    }

    @Test
    public void orderingPaysWithSaldoAndOpensThePaymentPage() {
        open("6", "2", "giling kasar");
        // tap returns whether the screen caught the link.
        assertTrue(tap(screen, "/start_transaksi"));
        Jobs.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent dibuat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Transaksi_Dibuat.class.getName(), dibuat.getComponent().getClassName());
        JSONObject order;
        // Store is read under its own lock, as every Store access in these tests is.
        synchronized (Store.get()) {
            order = Store.get().find("transaksi", "nomor_pembayaran", dibuat.getStringExtra("nomor_pembayaran"));
        }
        assertEquals("saldo", order.optString("metode_bayar"));
        // User 1's saldo starts at 250000 and loses exactly the order's total. For example, a
        // total of 103000 would leave 147000.
        assertEquals(250000 - order.optInt("total"), Accounts.saldo("1"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void accountWithPinIsAskedForItBeforeOrdering() {
        ShopServer.set("user.0.pin", "\"set\""); // any stored PIN
        open("6", "2", "");
        tap(screen, "/start_transaksi");
        // Ordering does not go straight through: a fragment tagged "pin" is shown first, and it
        // must be a DialogPIN.
        Jobs.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("pin") != null);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("pin") instanceof DialogPIN);
    }
}
