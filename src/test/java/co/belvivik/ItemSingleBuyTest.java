/*
 * Tests the buy-now dialog on the product page. Each test opens it through beli, which sets the
 * page and dialog fields every other helper reads, so beli must run first. Choices are made
 * through chips, the variant spinner, text fields and the hold-to-count buttons. confirm taps
 * "beli" and returns the checkout intent the page started, or null when the dialog refused. The
 * assertions read that intent's extras: quantity, note, a JSON of the chosen colour and size or
 * variant and options, and for bulk the expanded list of numbers.
 */
package co.belvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.KONFIRMASI.KonfirmasiTranskasiSingle;
import co.belvivik.PRODUK.Detail_Barang;
import shopstub.ShopServer;

/** Buy now from the product page: ItemSingleBuy's quantity, note, colour/size or variant, digital input, through OnBuyConfirm to checkout. */
@RunWith(RobolectricTestRunner.class)
public class ItemSingleBuyTest {
    private Detail_Barang page;
    private Dialog dialog;

    @Before
    public void setUp() {
        Jobs.server();
    }

    /** The product page's "Beli" and the buy dialog it opens. */
    private void beli(String idBarang) {
        page = Jobs.product(idBarang);
        page.findViewById(R.id.Beli_Button).performClick();
        // Idles so the dialog is shown before it is taken as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
    }

    /** A tap on a button that counts while held (RepeatListener). */
    private void tap(int id) {
        View v = dialog.findViewById(id);
        // A down and an up at the same instant make one quick tap on a button that counts while
        // held.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private void chip(int group, String text) {
        ViewGroup chips = dialog.findViewById(group);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Every chip whose text matches is clicked.
            if (((TextView) chips.getChildAt(i)).getText().toString().equals(text)) chips.getChildAt(i).performClick();
        }
    }

    private String jumlah() {
        return ((EditText) dialog.findViewById(R.id.jumlah3)).getText().toString();
    }

    private Intent confirm() {
        dialog.findViewById(R.id.beli).performClick();
        // Returns null when the dialog refused and nothing was started.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void buyWithColourSizeQuantityAndNote() {
        beli("2");
        chip(R.id.chip_grup_warna, "Biru");
        chip(R.id.chip_grup_ukuran, "L");
        // Two taps raise the quantity to 3, the value checked in "jumlah_item".
        tap(R.id.tambah3);
        tap(R.id.tambah3);
        ((EditText) dialog.findViewById(R.id.catatan_tambahan_single)).setText("Bungkus kado");
        Intent checkout = confirm();
        assertEquals(KonfirmasiTranskasiSingle.class.getName(), checkout.getComponent().getClassName());
        assertEquals("2", checkout.getStringExtra("id_barang"));
        assertEquals("3", checkout.getStringExtra("jumlah_item"));
        assertEquals("Bungkus kado", checkout.getStringExtra("catatan"));
        // Colour and size go out as JSON in catatan_tambahan; "varian" stays unset because product
        // 2 has no variant.
        assertEquals("{\"warna\":\"Biru\",\"ukuran\":\"L\"}", checkout.getStringExtra("catatan_tambahan"));
        assertNull(checkout.getStringExtra("varian"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buyVariantWithItsOptions() {
        beli("1");
        Spinner varian = dialog.findViewById(R.id.spinner_varian);
        // Position 2 picks variant 13, "Paket Sablon"; the idle lets its options load into
        // chip_grup_opsi.
        varian.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        chip(R.id.chip_grup_opsi, "Nama");
        chip(R.id.chip_grup_opsi, "Logo dada");
        Intent checkout = confirm();
        assertEquals("13", checkout.getStringExtra("varian"));
        assertEquals("{\"nama_var\":\"Paket Sablon\",\"id_var\":\"13\",\"opsi\":[\"Nama\",\"Logo dada\"]}", checkout.getStringExtra("catatan_tambahan"));
    }

    @Test
    public void requiredDigitalInputIsRefusedWhenEmpty() {
        beli("11");
        EditText nomor = dialog.findViewById(R.id.catatan_tambahan_single);
        assertEquals("Nomor Meter / ID Pelanggan", nomor.getHint().toString());
        // For a required digital input, an empty note starts nothing, sets an error on the field
        // and keeps the dialog open.
        assertNull(confirm());
        assertEquals("Catatan wajib di isi", nomor.getError().toString());
        assertTrue(dialog.isShowing());

        nomor.setText("32123456789");
        assertEquals("32123456789", confirm().getStringExtra("catatan"));
    }

    @Test
    public void quantityStaysWithinMinimumAndStock() {
        beli("7");
        // Product 7's minimum of 3 is also the starting quantity, so minus is refused with a
        // toast.
        assertEquals("3", jumlah());
        tap(R.id.kurang3);
        assertEquals("Minimal jumlah pembelian yaitu 3 item.", ShadowToast.getTextOfLatestToast());
        // 97 taps from 3 reach 100, the stock limit; the next tap is refused and the quantity
        // stays 100.
        for (int i = 3; i < 100; i++) tap(R.id.tambah3);
        assertEquals("100", jumlah());
        tap(R.id.tambah3);
        assertEquals("Jumlah pesanan anda melebih stok produk", ShadowToast.getTextOfLatestToast());
        assertEquals("100", jumlah());
    }

    /** A cleared quantity counts up from zero again. */
    @Test
    public void plusAfterClearingQuantity() {
        beli("2");
        ((EditText) dialog.findViewById(R.id.jumlah3)).setText("");
        tap(R.id.tambah3);
        assertEquals("1", jumlah());
    }

    /** A range of numbers for a bulk top-up keeps each number's five last digits, also past 00099. */
    @Test
    public void bulkRangeKeepsTheNumbersWidth() {
        // Turns product 11's digital setting into bulk mode before the page loads, so the bulk
        // switch and range inputs appear.
        ShopServer.set("produk.10.setting_barang.digital", "{\"caption\":\"Nomor HP\",\"is_bulk\":true}");
        beli("11");
        ((Switch) dialog.findViewById(R.id.switch_bulk_transaksi)).setChecked(true);
        ((RadioGroup) dialog.findViewById(R.id.radio_grup_bulk)).getChildAt(1).performClick();
        ((EditText) dialog.findViewById(R.id.edit_inject_awal)).setText("0812300098");
        ((EditText) dialog.findViewById(R.id.edit_inject_akhir)).setText("0812300101");
        // Example: 0812300098 to 0812300101 gives four numbers, and the ones past 99 keep their
        // ten-digit width with the prefix intact, as in 0812300100.
        assertEquals("[0812300098, 0812300099, 0812300100, 0812300101]", confirm().getStringArrayListExtra("list_bulk").toString());
    }
}
