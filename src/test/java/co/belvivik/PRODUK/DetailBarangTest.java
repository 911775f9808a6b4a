/*
 * Tests the native product page Detail_Barang as it renders products loaded from the stub server
 * by Jobs.product. They check the formatted price, variant stock, wholesale-tier and cashback
 * texts and which courier views are shown. They also check that a deleted or unknown product
 * closes the page with a toast. Products 1, 3, 4 and 10 come from the seeded store.
 */
package co.belvivik.PRODUK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.R;

/** Viewing a product (produk/get_produk.php): prices, variants, wholesale tiers, stock, cashback, couriers; a deleted product. */
@RunWith(RobolectricTestRunner.class)
public class DetailBarangTest {
    @Before
    public void setUp() {
        Jobs.server();
    }

    /**
     * Reads the text of a TextView on the page; the id must belong to a TextView.
     */
    private static String text(Detail_Barang page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void productWithVariantsShowsImagesPriceRangeStockAndCouriers() {
        Detail_Barang page = Jobs.product("1");
        assertEquals("Kaos Polos Premium", text(page, R.id.judul_detail));
        // A product with variants shows its lowest and highest variant price joined by " ~ ", in
        // rupiah with a dot as the thousands separator.
        assertEquals("Rp75.000 ~ Rp95.000", text(page, R.id.harga_detail));
        // The slider's current slide is the first image of the product.
        assertEquals("https://storage.example/produk/1-1.jpg", ((SliderLayout) page.findViewById(R.id.slider)).getCurrentSlider().getUrl());
        // One line per variant, as "name ~ stock produk.", and each line ends with a newline,
        // including the last.
        assertEquals("Lengan Pendek ~ 20 produk.\nLengan Panjang ~ 12 produk.\nPaket Sablon ~ 10 produk.\n", text(page, R.id.detail_stok));
        // Couriers the product allows are visible; sicepat is not among them and stays GONE.
        for (int kurir : new int[]{R.id.jne, R.id.pos, R.id.tiki, R.id.kostum}) {
            assertEquals(View.VISIBLE, page.findViewById(kurir).getVisibility());
        }
        assertEquals(View.GONE, page.findViewById(R.id.sicepat).getVisibility());
    }

    @Test
    public void wholesaleTiersAndCashback() {
        Detail_Barang grosir = Jobs.product("3");
        // The last tier has no upper bound and is written "25 >".
        assertEquals("5 - 9 produk = Rp42.000\n10 - 24 produk = Rp39.000\n25 > produk = Rp35.000", text(grosir, R.id.grosir));
        // Without a cashback the whole cashback section is hidden.
        assertEquals(View.GONE, grosir.findViewById(R.id.linier_cash_detail).getVisibility());

        Detail_Barang cashback = Jobs.product("4");
        assertEquals("Cashback 5%", text(cashback, R.id.jumlah_cash));
        assertEquals("Maksimal cashback Rp15.000, dengan minimum pembelian Rp200.000", text(cashback, R.id.info_cash));
        // The colours appear as one comma-separated line.
        assertEquals("Hitam, Abu", text(cashback, R.id.detail_warna));
    }

    @Test
    public void deletedOrUnknownProductClosesThePage() {
        Detail_Barang deleted = Jobs.product("10");
        // Jobs.product has returned by this point, so the page has already finished.
        assertEquals("Produk ini telah dihapus", ShadowToast.getTextOfLatestToast());
        assertTrue(deleted.isFinishing());

        Dashboard_New home = Jobs.dashboard();
        // The unknown id 99 is put on the same intent the app builds for a product, and the
        // activity is built directly from it.
        Intent intent = GueUtils.getIntentProduk(home).putExtra("id_barang", "99");
        Detail_Barang unknown = Robolectric.buildActivity(Detail_Barang.class, intent).setup().get();
        // The "not available" answer arrives asynchronously, so the test waits for the page to
        // finish before reading the toast.
        Jobs.waitFor(unknown::isFinishing);
        assertEquals("Produk ini tidak tersedia", ShadowToast.getTextOfLatestToast());
    }
}
