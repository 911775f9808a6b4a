/*
 * Robolectric tests for the product page's cart button: a plain product is added straight away, an
 * out-of-stock one is refused, and a product with variants first opens ItemMultiBuy's dialog to
 * pick the variant and options. After a tap the test reads user 1's keranjang rows from the shop
 * store and the product name in the confirmation dialog. cart() queries again on each call, so it
 * sees rows the server wrote after the tap.
 */
package co.belvivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.PRODUK.Detail_Barang;
import shopstub.Store;

/** Add to cart from the product page (akun/add_cart.php), a product with variants through ItemMultiBuy. */
@RunWith(RobolectricTestRunner.class)
public class ItemMultiBuyTest {
    @Before
    public void setUp() {
        Jobs.server();
    }

    /**
     * Rows come back in stored order. The seed already holds one cart row for user 1, so a new row
     * is at index 1; after a refused add the size stays 2.
     */
    private static List<JSONObject> cart() {
        synchronized (Store.get()) {
            return Store.get().where("keranjang", "id_user", "1");
        }
    }

    /** The "added to cart" dialog's product name, once the server has answered. */
    private static String added() {
        // Waits for the confirmation view itself, not just any dialog, since the variant dialog
        // can still be the latest one before the server answers.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.nama_barang_add2) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nama_barang_add2)).getText().toString();
    }

    @Test
    public void addToCartAndOutOfStockIsRefused() {
        Detail_Barang page = Jobs.product("6");
        page.findViewById(R.id.Keranjang_Button).performClick();
        assertEquals("Kopi Arabika Gayo 250g", added());
        assertEquals("6", cart().get(1).optString("id_barang"));
        assertEquals(1, cart().get(1).optInt("jumlah_barang"));

        // Product 5 is out of stock in the seed, so the server refuses it and the app toasts
        // instead of writing a row.
        Jobs.product("5").findViewById(R.id.Keranjang_Button).performClick();
        Jobs.waitFor(() -> "Item gagal ditambahkan".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, cart().size());
    }

    @Test
    public void addVariantWithOptions() {
        Detail_Barang page = Jobs.product("1");
        page.findViewById(R.id.Keranjang_Button).performClick();
        Dialog multi = ShadowDialog.getLatestDialog();
        ((Spinner) multi.findViewById(R.id.spinner_varian)).setSelection(2);
        // Lets the spinner's selection callback run, which fills chip_multi with the options of
        // the chosen variant.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup opsi = multi.findViewById(R.id.chip_multi);
        // The texts of both tapped option chips end up in the row's data_opsi JSON.
        opsi.getChildAt(0).performClick();
        opsi.getChildAt(1).performClick();
        multi.findViewById(R.id.add_keranjang).performClick();
        assertEquals("Kaos Polos Premium", added());
        JSONObject row = cart().get(1);
        // Spinner position 2 is variant 13 in the seed.
        assertEquals("13", row.optString("id_varian"));
        assertEquals("{\"opsi\":[\"Nama\",\"Nomor punggung\"]}", row.optString("data_opsi"));
    }
}
