/*
 * Checks the dashboard's pager tabs against shop data. It covers the home tab's sections, slider,
 * HTML block and product paging, a home section whose settings lack a background colour, and a
 * bottom menu from branding that opens a custom page tab. ShopServer.set changes a value before
 * the dashboard starts, and Jobs.shown gives the visible text the assertions search.
 */
package co.belvivik.FRAGMENT_UTAMA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.Jobs;
import co.belvivik.R;
import shopstub.ShopServer;

/** The home tab (dashboard/tampilan_home) and a custom page tab (dashboard/get_kostum_page) of the started app. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Before
    public void setUp() {
        Jobs.server();
    }

    /**
     * Fetches the fragment for a pager position through the state pager adapter; the tests read
     * its view.
     */
    static Fragment tab(Dashboard_New a, int position) {
        return ((FragmentStatePagerAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter()).getItem(position);
    }

    @Test
    public void homeShowsTheShopSectionsAndTheNextPageOfProducts() {
        View home = tab(Jobs.dashboard(), 0).getView();
        // Waits for the featured-products title before all sections are checked.
        Jobs.waitFor(() -> Jobs.shown(home).contains("Produk Unggulan"));
        String shown = Jobs.shown(home);
        for (String s : new String[]{"Kategori\nPakaian\nMakanan & Minuman", "Flash Sale", "Tas Totebag Kanvas", "Token Listrik\nNomor Meter / ID Pelanggan",
                "Token PLN 20.000\nRp21.500", "Produk Unggulan\nKaos Polos Premium", "Info Toko\nTentang Kami\nCara Belanja", "Produk\nTas Totebag Kanvas"}) {
            // Each expected block is a run of lines, so the order within a section is checked as
            // well as its presence.
            assertTrue(s, shown.contains(s));
        }
        assertEquals("https://storage.example/slide/hoodie.jpg", ((SliderLayout) home.findViewById(R.id.home_slider)).getCurrentSlider().getUrl());
        assertTrue(shadowOf((WebView) home.findViewById(R.id.web_html)).getLastLoadDataWithBaseURL().data.contains("<b>ONGKIRFREE</b>"));
        // Not on the first page of products; it must appear only after scrolling.
        assertFalse(shown.contains("Topi Baseball"));

        // Scrolling to the end loads the next page of products.
        Jobs.scrollToEnd(home.findViewById(R.id.nestedScrollView));
        Jobs.waitFor(() -> Jobs.shown(home).contains("Kaos Anak Grosir\n"));
        assertTrue(Jobs.shown(home).contains("Topi Baseball"));
    }

    @Test
    public void homeShowsADigitalSectionWhoseSettingsHaveNoBackgroundColour() {
        // Settings with spacing only and no background colour key; the section must still show its
        // product.
        ShopServer.set("tampilan_home.3.setting", "{\"jarak_atas\":8,\"jarak_bawah\":8}");
        View home = tab(Jobs.dashboard(), 0).getView();
        Jobs.waitFor(() -> Jobs.shown(home).contains("Token PLN 20.000\nRp21.500"));
    }

    @Test
    public void customPageTabShowsThePage() {
        // Two-entry menu whose second entry has destination 5 and value 1, which the test expects
        // to be a custom page tab.
        ShopServer.set("branding.1.data_json", "{\"list_menu\":[{\"judul\":\"Beranda\",\"icon\":\"home\",\"tujuan\":1},"
                + "{\"judul\":\"Tentang\",\"icon\":\"akun\",\"tujuan\":5,\"nilai\":\"1\"}]}");
        Dashboard_New a = Jobs.dashboard();
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        Jobs.waitFor(() -> { // the shop's menu replaces the default one a moment after the branding comes
            // Each poll advances the main looper by 500 ms so that the delayed menu swap can
            // happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return nav.getMenu().size() == 2;
        });
        assertEquals("Tentang", nav.getMenu().getItem(1).getTitle().toString());
        // Selecting the item with id 1 must move the pager to position 1.
        nav.setSelectedItemId(1);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        WebView page = tab(a, 1).getView().findViewById(R.id.web_html_fragment);
        Jobs.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The page is loaded as data with a base URL, and its content must hold the shop's text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Toko pakaian dan makanan khas sejak 2019"));
    }
}
