/*
 * Robolectric tests of favourites, checked against the Store's "favorit" table, in which user 1
 * starts with one entry. They cover adding from a product page and following the confirmation
 * dialog to `FavoriteActivity`, removing an entry on the screen reached through the account menu,
 * and being asked to log in on a signed-out product page. `favorit` builds `FavoriteActivity` from
 * whichever intent opened it, then lays out its list so cards can be read by position.
 */
package co.belvivik.AKUN;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.PRODUK.Detail_Barang;
import co.belvivik.R;
import shopstub.Store;

/** Favourites: add from the product page, the favourites screen (akun/favorite/*), remove one; signed out the app asks to log in. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    @Before
    public void setUp() {
        Jobs.server();
    }

    /** The favourites screen from this Intent, laid out once its list has come. */
    private static RecyclerView favorit(Intent intent) {
        // After setup, the list adapter arrives only when the server answers; the forced measure
        // and layout then give holders to the cards that fit in 2400 px.
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
        RecyclerView rv = screen.findViewById(R.id.rv_fav);
        Jobs.waitFor(() -> rv.getAdapter() != null);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2400);
        return rv;
    }

    private static int favorites() {
        // Counts user 1's favourites while holding the lock on the Store object.
        synchronized (Store.get()) {
            return Store.get().where("favorit", "id_user", "1").size();
        }
    }

    @Test
    public void addFavouriteThenSeeItInFavourites() {
        Detail_Barang page = Jobs.product("6");
        page.findViewById(R.id.fab).performClick();
        // The confirmation dialog appears only after the server answers, so the wait lasts until
        // the latest dialog contains the name view.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.nama_fav) != null);
        Dialog added = ShadowDialog.getLatestDialog();
        assertEquals("Kopi Arabika Gayo 250g\nditambahkan ke favorit", ((TextView) added.findViewById(R.id.nama_fav)).getText().toString());
        added.findViewById(R.id.lihat_fav).performClick();

        RecyclerView rv = favorit(shadowOf(page).getNextStartedActivity());
        // Three lines per card (name, price, weight): the existing jacket first, then the added
        // coffee; the Store count goes from one to two.
        assertEquals("Jaket Hoodie Fleece\nRp210.000\n600gr\nKopi Arabika Gayo 250g\nRp85.000\n260gr\n", names(rv));
        assertEquals(2, favorites());
    }

    private static String names(RecyclerView rv) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Only cards placed within the 2400-pixel layout pass have a holder to read.
            View card = rv.findViewHolderForAdapterPosition(i).itemView;
            for (int id : new int[]{R.id.judul_cart, R.id.harga_fav, R.id.berat_fav}) {
                out.append(((TextView) card.findViewById(id)).getText()).append('\n');
            }
        }
        return out.toString();
    }

    @Test
    public void removeFavouriteFromTheAccountMenu() {
        // `tapAkunMenu` returns the intent that the "Favorit Saya" row of the account menu starts.
        RecyclerView rv = favorit(Jobs.tapAkunMenu(Jobs.dashboard(), "Favorit Saya"));
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hapus_fav).performClick();
        assertEquals("Hapus item dari favorit?", Jobs.dialogText());
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Removal is asynchronous, so the test waits for the Store before checking the list.
        Jobs.waitFor(() -> favorites() == 0);
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void signedOutIsAskedToLogIn() {
        // Unlike the other tests, nothing signs in here, so the dashboard and product page start
        // signed out.
        Dashboard_New home = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        Intent intent = GueUtils.getIntentProduk(home).putExtra("id_barang", "6");
        Detail_Barang page = Robolectric.buildActivity(Detail_Barang.class, intent).setup().get();
        // The favourite button is tapped only after the product page has finished loading.
        Jobs.waitFor(() -> page.findViewById(R.id.progress_detail).getVisibility() == View.GONE);
        page.findViewById(R.id.fab).performClick();
        assertEquals("Silahkan login atau daftar terlebih dulu", Jobs.dialogText());
        // The prompt appears instead of a save, and the seeded favourite is left untouched.
        assertEquals(1, favorites());
    }
}
