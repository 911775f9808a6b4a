package co.belvivik.ULASAN;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.FRAGMENT_UTAMA.TransaksiFragmentTest;
import co.belvivik.Jobs;
import co.belvivik.PRODUK.Detail_Barang;
import co.belvivik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** Reviewing a finished purchase from the transactions tab (Recycler_ListTransaksi, DialogUlasan by nomor_pembayaran). */
@RunWith(RobolectricTestRunner.class)
public class UlasanRiwayatTest {

    /** The history card's review button asks about the order's product not reviewed yet; the saved review then shows on that product. */
    @Test
    public void ulasanPembelianSelesaiTampilDiProduk() {
        Jobs.server();
        ShopServer.set("ulasan.0.id_barang", "\"6\""); // another buyer's review on the coffee: the product page lists reviews when there are others
        Dashboard_New home = Jobs.dashboard();
        home.changeFragment(3);
        Jobs.waitFor(() -> TransaksiFragmentTest.tabs(home).size() == 3 && TransaksiFragmentTest.rv(TransaksiFragmentTest.tabs(home).get(2)).getAdapter() != null);
        TransaksiFragmentTest.card(TransaksiFragmentTest.rv(TransaksiFragmentTest.tabs(home).get(2)), 0).findViewById(R.id.btn_beri_ulasan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ulasan")).getDialog().getWindow().getDecorView();
        TextView judul = dialog.findViewById(R.id.txt_judul_barang_ulasan);
        Jobs.waitFor(() -> judul.getText().length() > 0);
        assertEquals("Kopi Arabika Gayo 250g", judul.getText().toString()); // the shirt of the same order is reviewed in the seed

        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        assertEquals("Sangat Puas", ((TextView) dialog.findViewById(R.id.txt_rating)).getText().toString());
        ((EditText) dialog.findViewById(R.id.txt_ulasan_lengkap)).setText("Kopinya harum, pengiriman cepat.");
        dialog.findViewById(R.id.btn_ulasan).performClick();
        Jobs.waitFor(() -> "Terimakasih, ulasan anda telah disimpan".equals(ShadowToast.getTextOfLatestToast()));

        Detail_Barang produk = Jobs.product("6");
        RecyclerView ulasan = produk.findViewById(R.id.rv_ulasan_produk);
        Jobs.waitFor(() -> ulasan.getAdapter() != null);
        List_SemuaUlasan saya = ((RecycleUlasan) ulasan.getAdapter()).list_semuaUlasan.get(1); // under "Ulasan Saya"
        assertEquals("Kopinya harum, pengiriman cepat. 5.0", saya.getUlasan().getIsi_ulasan() + " " + saya.getUlasan().getRating());
    }
}
