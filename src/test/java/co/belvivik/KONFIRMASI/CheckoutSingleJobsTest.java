/*
 * Exercises the single-product checkout screen against the shop server and supplies the helpers
 * the other checkout tests call. checkout builds the screen from the same intent the product page
 * makes, and waitTotal blocks until the asynchronous pricing shows an expected total. pay taps the
 * pay button, checks that the app moved to the order-created page, and reads the saved order back
 * from the Store. Tests change the Store or the server settings before the screen opens, because
 * the screen reads them while loading. Totals are compared as formatted text, such as Rp228.000,
 * with dots between thousands.
 */
package co.belvivik.KONFIRMASI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.chip.ChipGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.PRODUK.Detail_Barang;
import co.belvivik.R;
import shopstub.ShopServer;
import shopstub.Store;

/**
 * Buying one product: courier cost from the stand-in, wholesale price, membership and cashback, vouchers, the payment
 * methods with the extra fee and top-up, dropship with the reseller margin, the PIN, and the saved order.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutSingleJobsTest {
    @Before
    public void setUp() {
        Jobs.server();
    }

    /** The single checkout as Detail_Barang.OnBuyConfirmed starts it, shown once its total reads as given. */
    public static KonfirmasiTranskasiSingle checkout(Activity from, String idBarang, int jumlah, String tambahan, String total) {
        // Overload for callers with no buyer note; it passes an empty note.
        return checkout(from, idBarang, jumlah, "", tambahan, total);
    }

    public static KonfirmasiTranskasiSingle checkout(Activity from, String idBarang, int jumlah, String catatan, String tambahan, String total) {
        // Passing true asks GueUtils for the single-product checkout intent, the same one the
        // product page uses for buying one item.
        Intent i = GueUtils.getIntentCheckout(from, true);
        i.putExtra("id_barang", idBarang);
        // The quantity travels as a string extra, matching the intent the product page builds.
        i.putExtra("jumlah_item", String.valueOf(jumlah));
        i.putExtra("catatan", catatan);
        i.putExtra("catatan_tambahan", tambahan);
        KonfirmasiTranskasiSingle k = Robolectric.buildActivity(KonfirmasiTranskasiSingle.class, i).setup().get();
        // Returning only after the total matches means callers get a screen whose courier and
        // price requests have already answered.
        waitTotal(k, total);
        return k;
    }

    public static void waitTotal(Activity k, String total) {
        // Compares the whole formatted text, so "Rp228.000" matches but "228000" or a partial
        // total does not.
        Jobs.waitFor(() -> total.equals(((TextView) k.findViewById(R.id.total_transaksi)).getText().toString()));
    }

    /** Taps pay and answers the order the stand-in saved, once the app has moved on to the order-created page. */
    public static JSONObject pay(Activity k) {
        Intent next = bayar(k);
        // If the started intent has no component, its toString is compared instead, so a failure
        // shows what was actually started.
        assertEquals(Transaksi_Dibuat.class.getName(), next.getComponent() == null ? next.toString() : next.getComponent().getClassName());
        return order(next.getStringExtra("nomor_pembayaran"));
    }

    /** Taps pay and answers the page the app opens once the order is saved. */
    public static Intent bayar(Activity k) {
        k.findViewById(R.id.konfirmasi_belanja).performClick();
        // Peeking leaves the intent in the queue; the next line removes it, so a later call waits
        // for a newly started page.
        Jobs.waitFor(() -> shadowOf(k).peekNextStartedActivity() != null);
        return shadowOf(k).getNextStartedActivity();
    }

    public static JSONObject order(String nomor) {
        synchronized (Store.get()) {
            // The saved order is found by the payment number the order-created page received, read
            // under the Store lock the server also uses.
            return Store.get().find("transaksi", "nomor_pembayaran", nomor);
        }
    }

    /**
     * Adds membership level 9 named Gold with the given rules and puts user 1 on it, so the next
     * checkout prices with those rules.
     */
    static void membership(String dataShip) throws Exception {
        synchronized (Store.get()) {
            Store.get().add("membership", ShopServer.json("id_ship", "9", "nama_ship", "Gold", "data_ship", new JSONObject(dataShip)));
            Store.put(Store.get().user("1"), "id_ship", "9");
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Dialog voucher(KonfirmasiTranskasiSingle k, String kode) {
        Switch promo = k.findViewById(R.id.switch_promo);
        // Turning the switch off and then on always fires its change listener, even when a voucher
        // is already applied, so each call opens a fresh voucher dialog and replaces the earlier
        // voucher.
        promo.setChecked(false);
        promo.setChecked(true);
        // The dialog is taken synchronously after the switch, so it must already be showing when
        // setChecked returns.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.isi_voucher)).setText(kode);
        d.findViewById(R.id.cek_voucher).performClick();
        return d;
    }

    @Test
    public void buyingFromTheProductPageAtTheWholesalePriceWithACourierSavesThePaidOrder() {
        Dashboard_New home = Jobs.dashboard();
        Intent produk = GueUtils.getIntentProduk(home).putExtra("id_barang", "3");
        Detail_Barang detail = Robolectric.buildActivity(Detail_Barang.class, produk).setup().get();
        // The buy button gets its listener only after the product has loaded, so clicking earlier
        // would do nothing.
        Jobs.waitFor(() -> detail.findViewById(R.id.Beli_Button).hasOnClickListeners());
        detail.findViewById(R.id.Beli_Button).performClick();
        Dialog beli = ShadowDialog.getLatestDialog();
        ((EditText) beli.findViewById(R.id.jumlah3)).setText("5");
        ChipGroup ukuran = beli.findViewById(R.id.chip_grup_ukuran);
        // Size 4 is chosen from the chips; it comes back as the size line on the checkout and
        // inside the saved extra note.
        Jobs.text(ukuran, "4").performClick();
        beli.findViewById(R.id.beli).performClick();
        // Taken without waiting, so the buy dialog must start checkout synchronously on its tap.
        Intent next = shadowOf(detail).getNextStartedActivity();

        KonfirmasiTranskasiSingle k = Robolectric.buildActivity(KonfirmasiTranskasiSingle.class, next).setup().get();
        waitTotal(k, "Rp228.000"); // 5 x 42.000 wholesale + JNE REG 18.000 (1 kg to zone 3)
        assertEquals("Jl. Merdeka Barat No. 10, RT 02/RW 05", text(k, R.id.alamat_lengkap));
        assertEquals("Ukuran : 4", text(k, R.id.catatan_tambahan_txt));
        // The balance is the method picked by default, which is why the order below is saved as
        // paid at once.
        assertTrue(((RadioButton) k.findViewById(R.id.radio_saldo)).isChecked());
        JSONObject t = pay(k);
        assertEquals(228000, t.optInt("total"));
        assertEquals("Lunas", t.optString("status_bayar"));
        assertEquals("REG", t.optString("layanan"));
        assertTrue(t.optJSONArray("produk").optJSONObject(0).optString("catatan_tambahan").contains("\"ukuran\":\"4\""));
        synchronized (Store.get()) {
            // 250.000 starting balance minus the 228.000 total leaves 22.000.
            assertEquals(22000, shopstub.Accounts.saldo("1"));
        }
    }

    @Test
    public void membershipPriceAndCashbackAreShownAndTheStandInKeepsTheSameTotal() throws Exception {
        // A 10 percent cut on the product price: 210.000 minus 21.000 is 189.000, and the 18.000
        // courier fee brings the total to 207.000.
        membership("{\"produk\":{\"tipe1\":\"persen\",\"tipe2\":\"kurang\",\"nilai\":10}}");
        KonfirmasiTranskasiSingle k = checkout(Jobs.dashboard(), "4", 1, "{\"warna\":\"Hitam\",\"ukuran\":\"L\"}", "Rp207.000"); // 210.000 - 10% + 18.000
        assertTrue(text(k, R.id.cashback_txt).contains("Anda mendapatkan cashback Rp10.500.")); // 5% of 210.000
        assertTrue(text(k, R.id.biaya_membership_single).contains("Level Membership : Gold"));
        JSONObject t = pay(k);
        assertEquals(207000, t.optInt("total"));
        assertTrue(t.optJSONArray("produk").optJSONObject(0).optString("cashback").contains("\"hasil_cashback\":10500"));
    }

    @Test
    public void vouchersCutWithinTheirMinimumAndMaximumAndAnUnknownCodeIsRefused() {
        KonfirmasiTranskasiSingle k = checkout(Jobs.dashboard(), "3", 5, "{}", "Rp228.000");
        // An unknown code shows the no-voucher view inside the dialog rather than changing the
        // total.
        Dialog d = voucher(k, "NGAWUR");
        Jobs.waitFor(() -> d.findViewById(R.id.no_voucher).getVisibility() == View.VISIBLE);

        // Raising the voucher's minimum to 300.000, above the 228.000 order, makes the voucher
        // refused with a toast.
        ShopServer.set("voucher.1.minimal_belanja", "300000");
        voucher(k, "POTONG15");
        Jobs.waitFor(() -> "Minimal belanja harus senilai Rp300.000 untuk menggunakan voucher ini".equals(ShadowToast.getTextOfLatestToast()));
        // A refused voucher leaves the total as it was.
        assertEquals("Rp228.000", text(k, R.id.total_transaksi));
        // With the minimum lowered to 50.000, the same code applies: 228.000 minus 15.000.
        ShopServer.set("voucher.1.minimal_belanja", "50000");
        voucher(k, "POTONG15");
        waitTotal(k, "Rp213.000"); // a fixed 15.000 cut

        // Switching to this code replaces the fixed cut: 228.000 minus the 18.000 shipping.
        voucher(k, "ONGKIRFREE");
        waitTotal(k, "Rp210.000"); // free shipping
        ((Switch) k.findViewById(R.id.switch_promo)).setChecked(false);
        // Turning the promo switch off removes the voucher and restores the full total.
        waitTotal(k, "Rp228.000");
        voucher(k, "HEMAT10");
        waitTotal(k, "Rp208.000"); // 10% of 210.000 capped at 20.000
        JSONObject t = pay(k);
        // The saved discount is the capped 20.000, not the uncapped 21.000.
        assertEquals(20000, t.optInt("potongan"));
        assertEquals(208000, t.optInt("total"));
    }

    @Test
    public void shortBalanceOffersTopUpAndTransferAddsTheShopsExtraFee() {
        // show_topup makes the screen offer a top-up button when the balance is short.
        ShopServer.set("setting.setting_aplikasi.pengaturan_lanjutan.show_topup", "true");
        // A fixed 2.500 fee that applies only to the transfer method, so it stays off the balance
        // total and is added when transfer is picked.
        ShopServer.set("checkout", "{\"data_tambahan\":{\"nama_biaya\":\"Biaya layanan\",\"tipe_biaya\":\"nominal\",\"jumlah_biaya\":2500,\"metode_bayar\":\"transfer\"}}");
        KonfirmasiTranskasiSingle k = checkout(Jobs.dashboard(), "2", 2, "{}", "Rp318.000"); // 2 x 150.000 + 18.000, over the 250.000 balance
        // With the balance short, the shortfall panel replaces the pay button, which is hidden
        // rather than disabled.
        assertEquals(View.VISIBLE, k.findViewById(R.id.saldo_tidak_cukup).getVisibility());
        assertEquals(View.INVISIBLE, k.findViewById(R.id.konfirmasi_belanja).getVisibility());
        k.findViewById(R.id.btn_topup_single).performClick();
        // The top-up opens as a dialog fragment tagged topup; it is dismissed so the test can
        // carry on with the method choice.
        Jobs.waitFor(() -> k.getSupportFragmentManager().findFragmentByTag("topup") != null);
        ((DialogFragment) k.getSupportFragmentManager().findFragmentByTag("topup")).dismiss();

        ((RadioButton) k.findViewById(R.id.radio_transfer)).setChecked(true);
        // 318.000 plus the 2.500 transfer fee.
        waitTotal(k, "Rp320.500");
        assertEquals("Biaya layanan (Rp2.500) : Rp2.500", text(k, R.id.biaya_tambahan));
        JSONObject t = pay(k);
        assertEquals("pending", t.optString("status_bayar"));
        assertEquals("BCA", t.optString("bank_penerima"));
        assertEquals(2500, t.optInt("biaya_tambahan"));
        // A transfer order stays pending, and its total carries the server's unique code on top of
        // the shown 320.500.
        assertEquals(320500 + t.optInt("kode_unik"), t.optInt("total"));
    }

    @Test
    public void dropshipOnCashOnDeliveryAddsTheResellersMargin() throws Exception {
        // The reseller flag on the membership is what lets the dropship margin field count toward
        // the total.
        membership("{\"reseller\":true}");
        // Manual cash on delivery takes shipping out of the total, to be counted later by hand.
        ShopServer.set("checkout", "{\"cod\":{\"tipe\":\"manual\"}}");
        KonfirmasiTranskasiSingle k = checkout(Jobs.dashboard(), "6", 1, "{}", "Rp103.000"); // 85.000 + 18.000
        ((RadioButton) k.findViewById(R.id.radio_cod)).setChecked(true);
        waitTotal(k, "Rp85.000"); // shipping counted by hand on COD
        assertEquals("Ongkos kirim akan kami hitung secara manual", text(k, R.id.tipe_cod));
        ((Switch) k.findViewById(R.id.switch_dropship)).setChecked(true);
        ((EditText) k.findViewById(R.id.nama_pengirim)).setText("Toko Budi");
        ((EditText) k.findViewById(R.id.no_hp_dropship)).setText("0811111");
        ((EditText) k.findViewById(R.id.jumlah_keuntungan)).setText("10000");
        // 85.000 without shipping plus the 10.000 margin typed for the reseller.
        waitTotal(k, "Rp95.000");
        JSONObject t = pay(k);
        assertEquals("cod", t.optString("metode_bayar"));
        // The margin is saved on the order in its own field as well as inside the total.
        assertEquals(10000, t.optInt("reseller"));
        assertEquals(95000, t.optInt("total"));
        assertEquals("Toko Budi", t.optJSONObject("dropship").optString("nama_pengirim"));
    }

    @Test
    public void dropshipWithoutTheSendersNameIsNotOrderedUntilTheNameIsFilled() {
        // No membership is set here, so dropship is tried with the default account.
        KonfirmasiTranskasiSingle k = checkout(Jobs.dashboard(), "6", 1, "{}", "Rp103.000");
        ((Switch) k.findViewById(R.id.switch_dropship)).setChecked(true);
        ((EditText) k.findViewById(R.id.no_hp_dropship)).setText("0811111");
        // Tapped with the sender's name empty; pay below only succeeds once the name has been
        // filled in.
        k.findViewById(R.id.konfirmasi_belanja).performClick();
        ((EditText) k.findViewById(R.id.nama_pengirim)).setText("Toko Budi");
        JSONObject t = pay(k);
        assertEquals("Toko Budi", t.optJSONObject("dropship").optString("nama_pengirim"));
    }

    @Test
    public void payingAsksForThePinWhenTheUserHasOne() {
        synchronized (Store.get()) {
            // Stores the hash of the user id joined to a six-digit PIN, which makes checkout ask
            // for the PIN before paying.
            Store.put(Store.get().user("1"), "pin", Store.sha256("1:123456"));
        }
        KonfirmasiTranskasiSingle k = checkout(Jobs.dashboard(), "6", 1, "{}", "Rp103.000");
        // With a PIN set, the pay tap opens the dialog fragment tagged pin instead of ordering.
        k.findViewById(R.id.konfirmasi_belanja).performClick();
        Jobs.waitFor(() -> k.getSupportFragmentManager().findFragmentByTag("pin") != null);
        Dialog pin = ((DialogFragment) k.getSupportFragmentManager().findFragmentByTag("pin")).getDialog();
        // Taps the six keys in order; the order goes through only if they enter the PIN behind the
        // stored hash.
        for (int key : new int[]{R.id.pin_txt_1, R.id.pin_txt_2, R.id.pin_txt_3, R.id.pin_txt_4, R.id.pin_txt_5, R.id.pin_txt_6}) {
            pin.findViewById(key).performClick();
        }
        Jobs.waitFor(() -> shadowOf(k).peekNextStartedActivity() != null);
        // Paying after the PIN saves the full 103.000 order.
        assertEquals(103000, order(shadowOf(k).getNextStartedActivity().getStringExtra("nomor_pembayaran")).optInt("total"));
    }

    @Test
    public void transferWhileTheShopListsNoBankAccountIsStoppedWithAMessage() {
        // An empty account list leaves transfer with nowhere to send the money.
        ShopServer.set("bank", "[]");
        KonfirmasiTranskasiSingle k = checkout(Jobs.dashboard(), "6", 1, "{}", "Rp103.000");
        ((RadioButton) k.findViewById(R.id.radio_transfer)).setChecked(true);
        k.findViewById(R.id.konfirmasi_belanja).performClick();
        // The toast is read right after the tap, so the check happens synchronously on the click,
        // before any order request.
        assertEquals("Maaf, daftar rekening saat ini sedang tidak tersedia.", ShadowToast.getTextOfLatestToast());
    }
}
