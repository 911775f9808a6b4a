package co.belvivik.KONFIRMASI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import co.belvivik.Jobs;
import co.belvivik.R;
import shopstub.Store;

/** Checking out the whole cart: one courier choice per origin group, the sum over the groups, the saved order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // every cart group laid out at once
public class CheckoutMultiJobsTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void eachOriginGroupGetsItsOwnCourierAndTheOrderKeepsThem() {
        synchronized (Store.get()) {
            Store.put(Store.get().product("6"), "id_origin", "2"); // the coffee ships from a second warehouse
        }
        KeranjangJobsTest.addCart("2", "6", "", 1);
        KeranjangBelanja cart = KeranjangJobsTest.openCart(2);
        cart.findViewById(R.id.konfirmasi_cart).performClick();
        Jobs.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        KonfirmasiTransaksi k = Robolectric.buildActivity(KonfirmasiTransaksi.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        CheckoutSingleJobsTest.waitTotal(k, "Rp166.000"); // (3 x 15.000 + JNE 18.000) + (85.000 + JNE 18.000)

        RecyclerView groups = k.findViewById(R.id.rv_list_transaksi);
        ((Spinner) groups.getChildAt(1).findViewById(R.id.spinner_ekspedisi)).setSelection(1); // POS for the coffee
        CheckoutSingleJobsTest.waitTotal(k, "Rp165.000");

        JSONObject t = CheckoutSingleJobsTest.pay(k);
        JSONArray keranjang = t.optJSONArray("keranjang");
        assertEquals(2, keranjang.length());
        assertEquals("JNE", keranjang.optJSONObject(0).optString("ekspedisi"));
        assertEquals("POS", keranjang.optJSONObject(1).optString("ekspedisi"));
        assertEquals(17000, keranjang.optJSONObject(1).optInt("ongkir"));
        assertEquals(165000, t.optInt("total"));
        synchronized (Store.get()) {
            assertEquals(0, Store.get().where("keranjang", "id_user", "1").size());
        }
    }

    /** The product is taken off the shop just as the couriers come: the shipping check then finds nothing to price and its progress closes. */
    @Test
    public void aShippingCheckThatFindsNothingToPriceClosesItsProgress() throws InterruptedException {
        KeranjangBelanja cart = KeranjangJobsTest.openCart(1);
        cart.findViewById(R.id.konfirmasi_cart).performClick();
        Jobs.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        KonfirmasiTransaksi k;
        synchronized (Store.get()) { // the server answers only while the test lets go of its store
            k = Robolectric.buildActivity(KonfirmasiTransaksi.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        }
        RecyclerView groups = k.findViewById(R.id.rv_list_transaksi);
        for (int i = 0; ; i++) {
            synchronized (Store.get()) {
                shadowOf(Looper.getMainLooper()).idle();
                View row = groups.getChildAt(0);
                if (row != null && ((Spinner) row.findViewById(R.id.spinner_ekspedisi)).getAdapter() != null) { // the check is sent
                    Store.put(Store.get().product("7"), "dihapus", 1);
                    break;
                }
            }
            assertTrue(i < 500);
            Thread.sleep(20);
        }
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    }
}
