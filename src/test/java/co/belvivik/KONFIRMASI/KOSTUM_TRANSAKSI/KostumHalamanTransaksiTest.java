/*
 * Drives the checkout that renders the shop's own HTML template in a WebView instead of the native
 * screen; setUp switches override_checkout on so GueUtils routes checkout intents there. The
 * helpers build the screen from a checkout intent, return the HTML last passed to
 * loadDataWithBaseURL, hand link taps to the WebView client, and find dialogs or clickable rows by
 * their text. The tests cover the template cached in DatabaseHelper, which is replaced only when
 * the server's versi_html changes, pages filled from every cart item, and the detour to the
 * address screen for a buyer with no address.
 */
package co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.belvivik.AKUN.AlamatSaya;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.DatabaseHelper;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.KONFIRMASI.KeranjangBelanja;
import co.belvivik.R;
import shopstub.ShopServer;
import shopstub.Store;

/** Checking out one product or the cart through the shop's HTML page: the page the app fills, and the cached template and its versions. */
@RunWith(RobolectricTestRunner.class)
public class KostumHalamanTransaksiTest {
    /**
     * Dashboard opened in setUp after the setting change; tests use it as the starting activity
     * and as the Context for DatabaseHelper.
     */
    private Dashboard_New home;

    @Before
    public void setUp() {
        Jobs.server();
        // Set before the dashboard opens so the app has read it by the time any checkout intent is
        // built.
        ShopServer.set("setting.setting_aplikasi.override_checkout", "true");
        home = Jobs.dashboard();
    }

    /** The HTML checkout started with the intent the product screen builds for "buy now" (OnBuyConfirmed). */
    public static KostumHalamanTransaksi buy(Activity from, String idBarang, String jumlah, String catatan) {
        Intent buy = GueUtils.getIntentCheckout(from, true);
        buy.putExtra("id_barang", idBarang);
        buy.putExtra("jumlah_item", jumlah);
        buy.putExtra("catatan", catatan);
        buy.putExtra("catatan_tambahan", "{}");
        // Confirms the setting routed "buy now" to the HTML screen rather than the native one.
        assertEquals(KostumHalamanTransaksi.class.getName(), buy.getComponent().getClassName());
        return Robolectric.buildActivity(KostumHalamanTransaksi.class, buy).setup().get();
    }

    /** The page the screen loaded last, after running the action and waiting for it to load a new one. */
    public static String reload(Activity screen, Runnable action) {
        WebView web = screen.findViewById(R.id.page_webview);
        // Keeps the reference to the last load, so the wait below can tell when a new load has
        // happened.
        Object before = shadowOf(web).getLastLoadDataWithBaseURL();
        action.run();
        // Compares references, not content, so a reload with the same HTML still counts, while no
        // reload keeps it waiting.
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != before);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The page the screen has loaded (waiting for its first one). */
    public static String page(Activity screen) {
        WebView web = screen.findViewById(R.id.page_webview);
        // The template arrives asynchronously, so nothing is returned until the first load.
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The page's link as the WebView hands it to the client when the user taps it. */
    public static boolean tap(Activity screen, String href) {
        WebView web = screen.findViewById(R.id.page_webview);
        // Prefixes an origin to the page-relative href and returns the client's answer, where true
        // means the app handled the tap itself.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://toko.example" + href);
    }

    /** The shown dialog of the screen's dialog fragment with this tag, once the text shows in it. */
    public static Dialog dialog(AppCompatActivity screen, String tag, String text) {
        Jobs.waitFor(() -> {
            DialogFragment f = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
            // Each condition is needed because the fragment is registered before its dialog exists
            // and shows, and its text may be filled in later.
            return f != null && f.getDialog() != null && f.getDialog().isShowing() && Jobs.text(f.getDialog().getWindow().getDecorView(), text) != null;
        });
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Clicks the row (the nearest clickable parent) of the shown text. */
    public static void tapRow(View root, String text) {
        // The matched view is often a label inside the row, so the loop climbs to the first parent
        // with a click listener.
        View v = Jobs.text(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    @Test
    public void productPageIsFilledFromTheCachedTemplateUntilTheShopPublishesANewerVersion() {
        // The first checkout downloads the template and stores it as version 1.
        String page = page(buy(home, "6", "2", "giling kasar"));
        assertTrue(page, page.contains("\"nama_barang\":\"Kopi Arabika Gayo 250g\"") && page.contains("\"catatan\":\"giling kasar\""));
        assertEquals(1, new DatabaseHelper(home).getVersiHtml("html_checkout"));

        // Changes only the template body and keeps its version, so the app keeps using the copy it
        // already cached.
        ShopServer.set("checkout.html_checkout.html", "\"<title>{{nama_barang}}</title>changed\"");
        // The cached template's script is still in the page, showing the changed body was not
        // used.
        assertTrue(page(buy(home, "6", "2", "giling kasar")).contains("var d={")); // same version: the cached template stays

        // Publishing version 2 with a new body makes the next checkout download it and replace the
        // cached copy.
        ShopServer.set("checkout.html_checkout", "{\"versi_html\":2,\"html\":\"<title>{{nama_barang}}</title><p>{{jumlah_barang}} x {{harga_barang}}, {{catatan}}</p><p>{{data_ongkir_service}}</p>{{kupon}}\"}");
        page = page(buy(home, "6", "2", "giling kasar"));
        // The placeholders are filled with raw values: quantity 2, price 85000 without separators,
        // the note and the courier service. The kupon placeholder, which has no value, prints as
        // null.
        assertTrue(page, page.startsWith("<title>Kopi Arabika Gayo 250g</title><p>2 x 85000, giling kasar</p><p>REG</p>null"));
        assertEquals(2, new DatabaseHelper(home).getVersiHtml("html_checkout"));
    }

    @Test
    public void cartCheckoutFromTheCartScreenShowsEveryCartItem() {
        synchronized (Store.get()) {
            // A second cart row for product 6 gives the cart two different products to show on the
            // page.
            Store.get().add("keranjang", ShopServer.json("id_cart", "2", "id_user", "1", "id_barang", "6", "id_varian", "", "jumlah_barang", 1,
                    "catatan", "", "data_opsi", "", "tanggal", Store.now()));
        }
        KeranjangBelanja cart = Robolectric.buildActivity(KeranjangBelanja.class).setup().get();
        // The button becomes enabled only once the cart has loaded.
        Jobs.waitFor(() -> cart.findViewById(R.id.konfirmasi_cart).isEnabled());
        cart.findViewById(R.id.konfirmasi_cart).performClick();
        Jobs.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        String page = page(Robolectric.buildActivity(KostumHalamanTransaksi.class, checkout).setup().get());
        assertTrue(page, page.contains("Keripik Singkong Pedas") && page.contains("Kopi Arabika Gayo 250g"));
    }

    @Test
    public void buyerWithoutAddressAddsOneFirstThenTheCheckoutOpens() {
        JSONObject alamat;
        synchronized (Store.get()) {
            // The user's address is kept so it can be added back after the screen has redirected.
            alamat = Store.get().find("alamat", "id_user", "1");
            Store.get().remove("alamat", alamat);
        }
        KostumHalamanTransaksi screen = buy(home, "6", "1", "");
        // Without an address, the screen opens the address screen before loading any page.
        Jobs.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pilihAlamat = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlamatSaya.class.getName(), pilihAlamat.getComponent().getClassName());
        synchronized (Store.get()) {
            // Restored before the result comes back, so the refreshed checkout finds the address.
            Store.get().add("alamat", alamat);
        }
        // An OK result from the address screen makes the checkout load its page again, now with
        // the address.
        String page = reload(screen, () -> shadowOf(screen).receiveResult(pilihAlamat, Activity.RESULT_OK, null));
        assertTrue(page, page.contains("Jl. Merdeka Barat No. 10"));
    }
}
