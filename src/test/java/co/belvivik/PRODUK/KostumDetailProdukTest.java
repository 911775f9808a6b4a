/*
 * Tests KostumDetailProduk, which builds its own HTML for a product and loads it with
 * loadDataWithBaseURL. The server settings are changed before each test. open() returns the built
 * HTML. link() finds a link in that HTML, resolves it against the base URL and passes it to the
 * page's WebViewClient the way a tap would. The tests then check the dialogs, started activities,
 * fragments and store rows that each link produces.
 */
package co.belvivik.PRODUK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.KONFIRMASI.KonfirmasiTranskasiSingle;
import co.belvivik.R;
import shopstub.ShopServer;
import shopstub.Store;

/**
 * The shop's own HTML product page (KostumDetailProduk, dashboard/get_kostum_produk.php) and its links, which the page's
 * WebView hands to MyWebClientKostumProduk; the WebView does not render here, so the links of the page the code builds are
 * passed to shouldOverrideUrlLoading as the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class KostumDetailProdukTest {
    /**
     * Set by open() and used by link() and the assertions; every test must call open() first.
     */
    private KostumDetailProduk page;
    /**
     * link() reads the last loadDataWithBaseURL call from this WebView's shadow.
     */
    private WebView web;

    @Before
    public void setUp() {
        Jobs.server();
        // Both server settings are set before each test, after Jobs.server(), so the page that
        // opens in these tests is the custom HTML one.
        ShopServer.set("setting.setting_aplikasi.override_produk", "true");
        ShopServer.set("setting.setting_aplikasi.website", "1");
    }

    private String open(String idBarang) {
        Intent intent = GueUtils.getIntentProduk(Jobs.dashboard()).putExtra("id_barang", idBarang);
        page = Robolectric.buildActivity(KostumDetailProduk.class, intent).setup().get();
        web = page.findViewById(R.id.produk_webview);
        // The HTML is built after the product arrives from the server, so the test waits until the
        // WebView has been given its data.
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Follows a link of the built page as the WebView would: the href resolved against the page's base URL. */
    private void link(String href) {
        ShadowWebView.LoadDataWithBaseURL built = shadowOf(web).getLastLoadDataWithBaseURL();
        // Fails with the href as its message when the built page no longer contains that exact
        // link.
        assertTrue(href, built.data.contains("href=\"" + href + "\""));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, built.baseUrl.replaceAll("/$", "") + href));
        // Runs whatever the client posted to the main thread, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestText(int id) {
        // Waits for a dialog that contains the view, since the dialog appears only after an
        // asynchronous reply.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void pageFromTheProductThenBuyCartAndFavourite() {
        String html = open("1");
        // The page text carries the raw price, 75000, without the thousands separator used by
        // Detail_Barang.
        assertTrue(html, html.contains("<img src=\"https://storage.example/produk/1-1.jpg\" style=\"width:100%\"><h2>Kaos Polos Premium</h2><p>Rp75000 <s>0</s></p>"
                + "<p>Stok 42 &middot; Baru &middot; 200 gr &middot; Kaos</p>"));
        // The variant list appears in the page's script, one line per variant with its price and
        // stock.
        assertTrue(html, html.contains("var varian=Lengan Pendek (Rp75.000) ~ 20 produk.\nLengan Panjang (Rp85.000) ~ 12 produk.\nPaket Sablon (Rp95.000) ~ 10 produk.\n;"));

        link("/produk/beli");
        Dialog beli = ShadowDialog.getLatestDialog();
        beli.findViewById(R.id.beli).performClick();
        Intent checkout = shadowOf(page).getNextStartedActivity();
        assertEquals(KonfirmasiTranskasiSingle.class.getName(), checkout.getComponent().getClassName());
        // Buying from the dialog opens checkout with the chosen variant's id, 11.
        assertEquals("11", checkout.getStringExtra("varian"));

        link("/produk/cart");
        // Adding to the cart opens a second dialog named after the product.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_keranjang).performClick();
        assertEquals("Kaos Polos Premium", latestText(R.id.nama_barang_add2));

        link("/produk/favorit");
        assertEquals("Kaos Polos Premium", latestText(R.id.nama_fav));
        synchronized (Store.get()) {
            // The server stored the cart row with variant 11 and the favourite for user 1.
            assertEquals("11", Store.get().find("keranjang", "id_barang", "1").optString("id_varian"));
            assertEquals("1", Store.get().find("favorit", "id_barang", "1").optString("id_user"));
        }
    }

    @Test
    public void shareImagesAndReviewLinks() {
        open("1");
        link("/produk/share");
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        // The share dialog's first entry is the copy-link action.
        assertEquals("Copy link produk", share.getListView().getAdapter().getItem(0));
        share.dismiss();

        link("/produk/list_gambar");
        // The image link adds the gallery fragment tagged detail_gambar.
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("detail_gambar").isAdded());

        link("/produk/start_ulasan");
        // The review link checks purchase history first. Since no delivered order holds this
        // product, it shows the refusal message and still adds the ulasan fragment.
        Jobs.waitFor(() -> Jobs.dialogText().startsWith("Ulasan hanya bisa"));
        assertEquals("Ulasan hanya bisa diberikan setelah kamu membeli dan menerima produk ini.", Jobs.dialogText());
        assertTrue(((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ulasan")).isAdded());
    }
}
