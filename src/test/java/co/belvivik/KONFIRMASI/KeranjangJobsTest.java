/*
 * Tests the cart screen against the local store. Helpers write cart rows straight into Store under
 * its lock, open the cart through the dashboard's cart icon, and wait until the RecyclerView has
 * the expected number of children. Tests then work the rows' controls and check the total text and
 * the values saved in Store. One cart row already exists before any addCart: the tests wait for 3
 * rows after adding 2 and for 2 after adding 1, and they delete cart id "1". The tall qualifier
 * lets every row be laid out, so row(k, i) reaches each cart row by index.
 */
package co.belvivik.KONFIRMASI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.Jobs;
import co.belvivik.R;
import shopstub.ShopServer;
import shopstub.Store;

/** The cart: its rows and total, quantity (wholesale price), note and variant saved before checkout, deleting a row, out-of-stock rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // every cart row laid out at once
public class KeranjangJobsTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    /**
     * Inserts a cart row for user 1 with an empty note and no options, dated now. id becomes
     * id_cart, which cart() looks up.
     */
    static void addCart(String id, String idBarang, String idVarian, int jumlah) {
        synchronized (Store.get()) {
            Store.get().add("keranjang", ShopServer.json("id_cart", id, "id_user", "1", "id_barang", idBarang, "id_varian", idVarian,
                    "jumlah_barang", jumlah, "catatan", "", "data_opsi", "", "tanggal", Store.now()));
        }
    }

    /**
     * Returns null once the row is gone; the delete test waits on that.
     */
    static JSONObject cart(String id) {
        synchronized (Store.get()) {
            return Store.get().find("keranjang", "id_cart", id);
        }
    }

    /** The cart screen opened by the dashboard's cart icon, once its rows are shown. */
    static KeranjangBelanja openCart(int rows) {
        Dashboard_New home = Jobs.dashboard();
        home.findViewById(R.id.cart).performClick();
        // The cart icon only records the started intent, so the cart activity is built from it
        // here.
        KeranjangBelanja k = Robolectric.buildActivity(KeranjangBelanja.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rv = k.findViewById(R.id.keranjang_recyvle);
        // rows counts every cart row, the one already in the store included.
        Jobs.waitFor(() -> rv.getChildCount() == rows);
        return k;
    }

    static View row(KeranjangBelanja k, int i) {
        return ((RecyclerView) k.findViewById(R.id.keranjang_recyvle)).getChildAt(i);
    }

    /**
     * Sends a real touch down and up with the same timestamp, instead of calling performClick on
     * the view.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void cartDeletesARowThenSavesQuantityNoteAndVariantAndGoesToCheckout() {
        addCart("2", "3", "", 4);   // Kaos Anak Grosir 4 x 45.000, 42.000 from 5
        addCart("3", "1", "12", 1); // Kaos Polos Premium, Lengan Panjang 85.000
        KeranjangBelanja k = openCart(3);
        TextView total = k.findViewById(R.id.total_belanja);
        assertEquals("Rp310.000", total.getText().toString()); // 3 x 15.000 + 180.000 + 85.000

        // Row 0 is the cart row that was already there (id "1"), which is what the wait below
        // checks for.
        row(k, 0).findViewById(R.id.hapus_keranjang).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 310.000 minus that row's 3 x 15.000 leaves 265.000.
        Jobs.waitFor(() -> cart("1") == null && ((RecyclerView) k.findViewById(R.id.keranjang_recyvle)).getChildCount() == 2
                && "Rp265.000".equals(total.getText().toString()));

        // Quantity goes from 4 to 5, the amount at which the wholesale price applies.
        tap(row(k, 0).findViewById(R.id.tambah));
        assertEquals("Rp210.000", ((TextView) row(k, 0).findViewById(R.id.harga_barang)).getText().toString()); // 5 x 42.000
        ((EditText) row(k, 0).findViewById(R.id.catatan_tambahan)).setText("ukuran 4");
        ((Spinner) row(k, 1).findViewById(R.id.spinner_varian)).setSelection(0); // Lengan Pendek 75.000
        // 210.000 for the wholesale row plus 75.000 for the short-sleeve variant makes 285.000.
        Jobs.waitFor(() -> "Rp285.000".equals(total.getText().toString()));

        k.findViewById(R.id.konfirmasi_cart).performClick();
        Jobs.waitFor(() -> shadowOf(k).peekNextStartedActivity() != null);
        assertEquals(KonfirmasiTransaksi.class.getName(), shadowOf(k).getNextStartedActivity().getComponent().getClassName());
        // The new quantity, note and variant are checked only after checkout starts, because that
        // is when the cart saves them.
        assertEquals(5, cart("2").optInt("jumlah_barang"));
        assertEquals("ukuran 4", cart("2").optString("catatan"));
        // Spinner position 0 corresponds to variant id 11.
        assertEquals("11", cart("3").optString("id_varian"));
    }

    @Test
    public void aQuantityAboveTheStockCountsAsTheStockInTheTotal() {
        addCart("2", "4", "", 10); // Jaket Hoodie Fleece 210.000, stock 8
        KeranjangBelanja k = openCart(2);
        // Quantity 10 is shown as the stock of 8.
        assertEquals("8", ((EditText) row(k, 1).findViewById(R.id.jumlah)).getText().toString());
        assertEquals("Rp1.725.000", ((TextView) k.findViewById(R.id.total_belanja)).getText().toString()); // 3 x 15.000 + 8 x 210.000
    }

    @Test
    public void plusOnAClearedQuantityStartsFromOne() {
        addCart("2", "2", "", 2); // Kemeja Flanel Kotak 150.000
        KeranjangBelanja k = openCart(2);
        ((EditText) row(k, 1).findViewById(R.id.jumlah)).setText("");
        tap(row(k, 1).findViewById(R.id.tambah));
        // The cleared field counts from nothing, so plus gives 1. The total below then prices one
        // unit.
        assertEquals("1", ((EditText) row(k, 1).findViewById(R.id.jumlah)).getText().toString());
        assertEquals("Rp195.000", ((TextView) k.findViewById(R.id.total_belanja)).getText().toString()); // 3 x 15.000 + 150.000
    }

    @Test
    public void anOutOfStockRowBlocksCheckout() {
        addCart("2", "5", "", 1); // Topi Baseball, stock 0
        KeranjangBelanja k = openCart(2);
        Button lanjut = k.findViewById(R.id.konfirmasi_cart);
        assertFalse(lanjut.isEnabled());
        assertEquals("Ada produk yang stoknya habis", lanjut.getText().toString());
        // The row's out-of-stock marker is visible.
        assertEquals(View.VISIBLE, row(k, 1).findViewById(R.id.stok_kosong).getVisibility());
        lanjut.performClick();
        // The click starts no activity.
        assertNull(shadowOf(k).getNextStartedActivity());
    }
}
