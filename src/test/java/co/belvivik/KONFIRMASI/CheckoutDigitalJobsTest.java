/*
 * Drives the single-product checkout screen for three digital products against the shop server: a
 * prepaid inquiry run on the buyer's number, a postpaid bill that first shows a waiting state and
 * is asked for again on a timer, and a free e-money amount typed into a dialog. Each test opens
 * the screen through CheckoutSingleJobsTest's helpers and waits for the asynchronous inquiry or
 * total to settle. It then pays and reads back the order the server saved. Products 13 and 14 are
 * built from product 11 in the shared Store before the screen opens.
 */
package co.belvivik.KONFIRMASI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.belvivik.Jobs;
import co.belvivik.R;
import shopstub.ShopServer;
import shopstub.Store;

/** Digital products: the prepaid electricity inquiry, a postpaid bill that first answers "wait", and a free e-money amount within its limits. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutDigitalJobsTest {

    @Before
    public void setUp() {
        // Runs before each test so every screen opened below has a server to query.
        Jobs.server();
    }

    /**
     * Copies product 11 through a toString round-trip, so the new entry is a separate JSON object
     * and product 11 keeps its fields. It then overrides the id, the price and the digital
     * settings. Holding the Store's monitor keeps the server thread from reading the product list
     * while the entry is half-built.
     */
    private static void digitalProduct(String id, int harga, String digital) throws Exception {
        synchronized (Store.get()) {
            JSONObject p = new JSONObject(Store.get().product("11").toString());
            Store.put(p, "id_barang", id);
            Store.put(p, "harga_barang", harga);
            Store.put(p, "setting_barang", new JSONObject("{\"digital\":" + digital + "}"));
            Store.get().add("produk", p);
        }
    }

    private static String text(KonfirmasiTranskasiSingle k, int id) {
        return CheckoutSingleJobsTest.text(k, id);
    }

    @Test
    public void prepaidElectricityShowsTheMeterOwnerAndKeepsItOnTheOrder() {
        // The meter number goes in as the order note and the extra note is empty, so the opening
        // total is just the product's own price of 21.500.
        KonfirmasiTranskasiSingle k = CheckoutSingleJobsTest.checkout(Jobs.dashboard(), "11", 1, "32123456789", "{}", "Rp21.500");
        // The inquiry answers asynchronously, so the test waits until its result panel shows the
        // owner line before paying.
        Jobs.waitFor(() -> text(k, R.id.catatan_inqpasca).startsWith("Nama : BUDI SANTOSO"));
        JSONObject t = CheckoutSingleJobsTest.pay(k);
        assertEquals(21500, t.optInt("total"));
        // The inquiry result must be stored in the saved line's extra note, so the asserted value
        // has to appear there.
        assertTrue(t.optJSONArray("produk").optJSONObject(0).optString("catatan_tambahan").contains("523301234567"));
    }

    @Test
    public void postpaidBillWaitsForTheProviderThenIsPricedByIt() throws Exception {
        // With price 0 and is_pasca_digi, the screen asks the provider for the bill instead of
        // pricing from the product, which is why the opening total below reads Rp0.
        digitalProduct("13", 0, "{\"caption\":\"ID Pelanggan\",\"tipe_input\":\"angka\",\"wajib_isi\":true,\"is_pasca_digi\":true}");
        synchronized (Store.get()) {
            // Adds 200.000 to the user's 250.000 balance, giving 450.000, enough to pay the
            // 365.000 bill from the balance.
            Store.get().add("mutasi_saldo", ShopServer.json("id_mutasi", "9", "id_user", "1", "jumlah", 200000, "tipe_mutasi", "manual", "tanggal", Store.now()));
        }
        KonfirmasiTranskasiSingle k = CheckoutSingleJobsTest.checkout(Jobs.dashboard(), "13", 1, "530000000001", "{}", "Rp0");
        // Until the bill is known, the pay button carries the bill-check label and starts the
        // inquiry instead of ordering.
        assertEquals("Cek Tagihan", text(k, R.id.konfirmasi_belanja));
        k.findViewById(R.id.konfirmasi_belanja).performClick();
        Jobs.waitFor(() -> text(k, R.id.catatan_inqpasca).startsWith("Mendapatkan informasi tagihan, silahkan tunggu..."));
        assertEquals(View.VISIBLE, k.findViewById(R.id.progress_pasca).getVisibility());

        // Advancing the main looper's clock by 5 seconds runs the delayed repeat query without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the screen asks again every 5 s
        CheckoutSingleJobsTest.waitTotal(k, "Rp365.000"); // two months' bills and fines plus 2 x 2.500 admin
        assertTrue(text(k, R.id.catatan_inqpasca).contains("Nama pelanggan   :   SITI AMINAH"));
        assertEquals("Bayar", text(k, R.id.konfirmasi_belanja));
        assertEquals(365000, CheckoutSingleJobsTest.pay(k).optInt("total"));
    }

    @Test
    public void eMoneyAmountIsKeptWithinTheProductsLimits() throws Exception {
        // is_emoney_bebas lets the buyer type the amount, bounded by 10.000 and 1.000.000. The
        // product's 1.500 price is added on top.
        digitalProduct("14", 1500, "{\"caption\":\"Nomor HP\",\"tipe_input\":\"angka\",\"wajib_isi\":true,\"is_emoney_bebas\":true,"
                + "\"is_emoney_bebas_min\":10000,\"is_emoney_bebas_max\":1000000}");
        KonfirmasiTranskasiSingle k = CheckoutSingleJobsTest.checkout(Jobs.dashboard(), "14", 1, "081234567890", "{}", "Rp1.500");
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_amount_topup) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText amount = d.findViewById(R.id.txt_amount_topup);
        // 5.000 is below the 10.000 minimum, so the confirm tap only sets an error on the field,
        // and the same dialog is reused for the second try.
        amount.setText("5000");
        d.findViewById(R.id.konfirmasi_amount_topup).performClick();
        assertEquals("Minimal topup yaitu Rp10.000", String.valueOf(amount.getError()));
        amount.setText("50000");
        d.findViewById(R.id.konfirmasi_amount_topup).performClick();
        CheckoutSingleJobsTest.waitTotal(k, "Rp51.500"); // the amount plus the product's 1.500 fee
        assertEquals(51500, CheckoutSingleJobsTest.pay(k).optInt("total"));
    }
}
