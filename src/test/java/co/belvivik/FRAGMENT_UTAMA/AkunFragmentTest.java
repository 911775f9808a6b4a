/*
 * Starts the app twice and opens the account tab of the second start. It then taps the user name
 * and every list row of the account list, recording what each tap opened. Rows are bound through
 * the adapter directly: headers (view type above 1) add only their title, while other rows are
 * also tapped. The whole sequence is compared as one string, so order and labels are checked
 * together.
 */
package co.belvivik.FRAGMENT_UTAMA;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.Jobs;
import co.belvivik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AkunFragmentTest {
    @Before
    public void setUp() {
        Jobs.server();
    }

    /** The account tab of a second start (the first one stored the shop's settings): header and every menu entry open their screen. */
    @Test
    public void tabAkunMembukaSetiapMenu() {
        // The first start is used only for its effect on the stored settings; its activity is not
        // kept.
        Jobs.dashboard();
        Dashboard_New dash = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        // Index 4 selects the account tab.
        dash.changeFragment(4);
        TextView nama = dash.findViewById(R.id.nama_user);
        // The name arrives from the server, so the taps wait until it is shown.
        Jobs.waitFor(() -> nama.getText().toString().equals("Budi Santoso"));

        StringBuilder got = new StringBuilder("Budi Santoso=" + klik(dash, nama));
        RecyclerView rv = dash.findViewById(R.id.rv_akun);
        RecyclerView.Adapter adapter = rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a holder for each position without scrolling, so rows that would
            // be off screen are covered too.
            RecyclerView.ViewHolder h = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            TextView judul = h.itemView.findViewById(adapter.getItemViewType(i) > 1 ? R.id.txt_akun : R.id.txt_list);
            got.append(", ").append(judul.getText());
            if (adapter.getItemViewType(i) <= 1) {
                got.append('=').append(klik(dash, h.itemView.findViewById(R.id.linier_list)));
            }
        }
        assertEquals("Budi Santoso=InformasiUser, Akun Saya, Informasi Akun=InformasiUser, Alamat Saya=AlamatSaya,"
                + " Favorit Saya=FavoriteActivity, Diskusi Barang=SemuaChatActivity, Daftar Antrian Transaksi=dialog,"
                + " Riwayat Saldo & TopUp=SaldoHistoryActivity, Lainnya, Promo & Voucher=PromoActivity,"
                + " Halaman Kami=ListHalamanActivity, Peraturan Toko=PeraturanActivity, Kontak Kami=KontakActivity,"
                + " Pengaturan=SettingsActivity, Testimoni Belvivik=TestimoniActivity, Privacy Policy=PeraturanActivity privacy,"
                + " Laporkan Penyalahgunaan Aplikasi=LaporkanAplikasi, About=dialog", got.toString());
    }

    /** Taps the view and names what it opened: the started screen (with its "tipe" extra) or "dialog". */
    private static String klik(Dashboard_New dash, android.view.View view) {
        // Remembers the latest dialog so that a dialog left from an earlier tap is not counted
        // again.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(dash).getNextStartedActivity();
        if (next != null) {
            String tipe = next.getStringExtra("tipe");
            // The regex drops everything up to the last dot, leaving the simple class name;
            // PeraturanActivity with tipe "privacy" gives "PeraturanActivity privacy".
            return next.getComponent().getClassName().replaceAll(".*\\.", "") + (tipe == null ? "" : " " + tipe);
        }
        Dialog after = ShadowDialog.getLatestDialog();
        if (after != null && after != before && after.isShowing()) {
            // Dismissed so that it does not cover the next tap.
            after.dismiss();
            return "dialog";
        }
        // Neither a started screen nor a new dialog that is showing.
        return "nothing";
    }
}
