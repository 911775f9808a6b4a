/*
 * Robolectric tests of browsing from the started dashboard: the explore tab into a category, the
 * search box into results, and a home menu row into a custom page. setUp puts every product in
 * category 2 through ShopServer.set, so both the category list and the search results span two
 * pages. The helpers read a tab's fragment view, check and build the activity the dashboard just
 * started, read the first card's name, and choose a sort order in the sort dialog.
 */
package co.belvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.belvivik.DASHBOARD.Dashboard_New;
import shopstub.ShopServer;

/** Browsing the catalogue from the started app: explore → a category, search, a custom page. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    @Before
    public void setUp() {
        Jobs.server();
        ShopServer.set("produk.*.id_kategori", "\"2\""); // every product in "Kaos" (under "Pakaian"): lists of two pages
    }

    private static View tab(Dashboard_New a, int position) {
        // Goes through the pager's adapter to the fragment at that position and returns its view,
        // which stays null until the fragment has created it.
        return ((FragmentStatePagerAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter()).getItem(position).getView();
    }

    private static <T extends AppCompatActivity> T open(Dashboard_New from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the started intent's class before building it, so a wrong navigation fails here
        // rather than later as a missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String first(RecyclerView list) {
        View card = list.getLayoutManager().findViewByPosition(0);
        // Position 0 may not be laid out yet. The empty string lets waitFor keep polling instead
        // of failing.
        return card == null ? "" : ((TextView) card.findViewById(R.id.nama_barang)).getText().toString();
    }

    /** Picks an order in the screen's sort dialog, as the user does. */
    private static void sort(AppCompatActivity screen, int button, int order) {
        screen.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.list_urut)).performItemClick(null, order, order);
        dialog.findViewById(R.id.sort_click).performClick();
    }

    @Test
    public void exploreOpensACategoryThatSortsAndPages() {
        Dashboard_New a = Jobs.dashboard();
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(1);
        // Selecting the bottom navigation item with id 1 shows pager page 1, the explore tab read
        // here.
        View explore = tab(a, 1);
        Jobs.waitFor(() -> Jobs.shown(explore).contains("Pilihan Minggu Ini"));
        // The joined text shows the Pakaian header and its "Lihat semua" link just before its
        // first product.
        assertTrue(Jobs.shown(explore).contains("Pakaian\nLihat semua\nTas Totebag Kanvas"));
        Jobs.text(explore, "Lihat semua").performClick();
        KategoriActivity kategori = open(a, KategoriActivity.class);
        RecyclerView list = kategori.findViewById(R.id.rv_kategori);
        Jobs.waitFor(() -> list.getAdapter() != null);
        assertEquals("Pakaian", kategori.getSupportActionBar().getTitle().toString());
        assertEquals("Kaos\n", Jobs.shown(kategori.findViewById(R.id.rv_sub_kategori)));
        // Kaos is the only sub-category, and the first page holds 8 products.
        assertEquals(8, list.getAdapter().getItemCount());

        sort(kategori, R.id.sort_btn_kategori, 3); // Harga Tertinggi
        Jobs.waitFor(() -> first(list).equals("Jaket Hoodie Fleece"));
        Jobs.scrollToEnd(kategori.findViewById(R.id.nestedKategori));
        Jobs.waitFor(() -> Jobs.shown(list).contains("Keripik Singkong Pedas")); // the cheapest, on page two
        // Scrolling to the end of the nested view loads page two: 8 products plus 3 gives 11.
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void searchSuggestsThenSortsAndPages() {
        Dashboard_New a = Jobs.dashboard();
        AutoCompleteTextView box = a.findViewById(R.id.cari);
        // "Kao" gives two suggestions. Lower-case "kaos" is then submitted with the search action.
        box.setText("Kao");
        Jobs.waitFor(() -> box.getAdapter() != null);
        assertEquals(2, box.getAdapter().getCount());
        assertEquals("Kaos Polos Premium", box.getAdapter().getItem(0));
        box.setText("kaos");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CariActivity cari = open(a, CariActivity.class);
        RecyclerView list = cari.findViewById(R.id.rv_cari);
        Jobs.waitFor(() -> list.getAdapter() != null);
        // Page one holds 10 results, and scrolling to the end loads the eleventh.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Kaos Polos Premium", first(list));
        Jobs.scrollToEnd(cari.findViewById(R.id.nested_cari));
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 11);

        sort(cari, R.id.sort_btn, 4); // Harga Terendah: from the first page again
        Jobs.waitFor(() -> first(list).equals("Keripik Singkong Pedas"));
        // Sorting brings the count back to 10, so the list restarts at page one. Scrolling again
        // brings it back to 11.
        assertEquals(10, list.getAdapter().getItemCount());
        Jobs.scrollToEnd(cari.findViewById(R.id.nested_cari));
        Jobs.waitFor(() -> Jobs.shown(list).contains("Jaket Hoodie Fleece")); // the dearest, on page two
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void homeMenuOpensACustomPage() {
        Dashboard_New a = Jobs.dashboard();
        View home = tab(a, 0);
        Jobs.waitFor(() -> Jobs.text(home, "Cara Belanja") != null);
        View row = Jobs.text(home, "Cara Belanja");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        WebView page = open(a, KostumPage.class).findViewById(R.id.page_webview);
        Jobs.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The custom page's HTML reaches the WebView through loadDataWithBaseURL, and its data
        // holds the page's list item.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<li>Masukkan ke keranjang</li>"));
    }
}
