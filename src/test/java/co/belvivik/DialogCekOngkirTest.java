/*
 * Opens a product page, taps its shipping-cost entry and drives the dialog that appears, either to
 * the user's main address or to a district picked through three chained spinners. It then reads
 * the result text after the check button is tapped. The expected texts list each courier service
 * with its price and estimate, and for the picked district a shop courier line as well.
 */
package co.belvivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.belvivik.PRODUK.Detail_Barang;
import shopstub.ShopServer;

/** Shipping cost from the product page (DialogCekOngkir, alamat/*): by the product's weight and each courier's rate for the district's zone. */
@RunWith(RobolectricTestRunner.class)
public class DialogCekOngkirTest {
    /**
     * Dialog of the current test, set by cekOngkir and used by the other helpers.
     */
    private Dialog dialog;

    @Before
    public void setUp() {
        Jobs.server();
    }

    private void cekOngkir(String idBarang) {
        Detail_Barang page = Jobs.product(idBarang);
        page.findViewById(R.id.ongkir_barang).performClick();
        // Idles the main looper so the dialog fragment's transaction has run before the fragment
        // is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("CEK_ONGKIR")).getDialog();
    }

    private String hasil() {
        dialog.findViewById(R.id.btn_cek_ongkir).performClick();
        // The result area turns visible once the answer is in, so its text is read only after
        // that.
        Jobs.waitFor(() -> dialog.findViewById(R.id.linier_hasil).getVisibility() == View.VISIBLE);
        return ((TextView) dialog.findViewById(R.id.hasil_txt)).getText().toString();
    }

    private void pilih(int spinnerId, String nama) {
        Spinner spinner = dialog.findViewById(spinnerId);
        // Waits until the spinner's list has loaded; for the city and district spinners this
        // follows the previous choice.
        Jobs.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(nama)) {
                spinner.setSelection(i);
                // Calls the listener directly after setSelection so the choice takes effect at
                // once; every matching item is selected in turn, so with duplicate names the last
                // one wins.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
            }
        }
    }

    @Test
    public void costToTheMainAddress() {
        cekOngkir("9");
        Jobs.waitFor(() -> ((TextView) dialog.findViewById(R.id.kec_user)).getText().length() > 0);
        assertEquals("Gambir", ((TextView) dialog.findViewById(R.id.kec_user)).getText().toString());
        assertEquals("\nJNE - REG. Rp18.000\n Estimasi 2-3 hari\n\nJNE - OKE. Rp15.000\n Estimasi 3-5 hari\n"
                + "\nPOS - Paket Kilat Khusus. Rp17.000\n Estimasi 2-4 hari\n\nTIKI - REG. Rp17.500\n Estimasi 3 hari\n", hasil());
    }

    @Test
    public void costToAChosenDistrictGrowsWithWeight() {
        // The weight is changed before the page opens so the dialog prices the heavier parcel;
        // with 2500 every courier price is higher than in the main-address test.
        ShopServer.set("produk.8.berat", "2500");
        cekOngkir("9");
        // Switches the dialog from the main address to a chosen location before the three spinners
        // are filled in.
        dialog.findViewById(R.id.radio_pilih_lokasi).performClick();
        pilih(R.id.provinsi_ongkir, "Jawa Barat");
        pilih(R.id.kota_ongkir, "Kota Bandung");
        pilih(R.id.kec_ongkir, "Coblong");
        assertEquals("\nJNE - REG. Rp24.000\n Estimasi 2-3 hari\n\nJNE - OKE. Rp18.000\n Estimasi 3-5 hari\n"
                + "\nPOS - Paket Kilat Khusus. Rp21.000\n Estimasi 2-4 hari\n\nTIKI - REG. Rp22.500\n Estimasi 3 hari\nKurir Toko = Rp15.000", hasil());
    }
}
