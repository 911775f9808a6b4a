/*
 * Tests sharing a product from Detail_Barang. Copying the link puts a URL on the clipboard, and
 * that URL is saved as a shop page of type url. Tapping that page in ListHalamanActivity must open
 * the same product again. Sharing with the photo must reach the share chooser as an ACTION_SEND
 * intent for an image with a stream URI. The website setting is switched on before each test.
 */
package co.belvivik.PRODUK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import co.belvivik.AKUN.ListHalamanActivity;
import co.belvivik.GetDomainName;
import co.belvivik.Jobs;
import co.belvivik.R;
import shopstub.ShopServer;
import shopstub.Store;

/** Sharing a product's link from its page, and the link opened again from the shop's pages list (Recycler_Halaman); sharing it with its photo. */
@RunWith(RobolectricTestRunner.class)
public class ShareProdukTest {
    @Before
    public void setUp() {
        Jobs.server();
        // Set before each test so the page offers the website-based share entries.
        ShopServer.set("setting.setting_aplikasi.website", "1");
    }

    @Test
    public void copiedLinkOpensTheProductAgainFromAShopPage() throws Exception {
        Detail_Barang page = Jobs.product("2");
        page.findViewById(R.id.share_produk).performClick();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 is "Copy link produk"; the click is delivered without a view.
        share.getListView().performItemClick(null, 0, 0);
        // Runs the posted copy and toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Link produk telah dicopy", ShadowToast.getTextOfLatestToast());
        String link = ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The link is the shop's website URL, then "produk?", then a slug built from the product
        // name whose last part, 2, is the product id.
        assertEquals(new GetDomainName(page).getUrlWebsite() + "produk?Kemeja-Flanel-Kotak-2", link);

        // The page is added to the store under its lock, as the server reads from it too.
        synchronized (Store.get()) { // the shop owner links the product from one of the shop's pages
            Store.get().add("halaman", new JSONObject().put("id_page", "3").put("nama_page", "Kemeja Pilihan").put("tipe", "url").put("isi_page", link));
        }
        // The pages list is built from the intent that tapping "Halaman Kami" in the account menu
        // produces.
        ListHalamanActivity pages = Robolectric.buildActivity(ListHalamanActivity.class, Jobs.tapAkunMenu(Jobs.dashboard(), "Halaman Kami")).setup().get();
        // The list arrives asynchronously.
        Jobs.waitFor(() -> Jobs.text(pages.getWindow().getDecorView(), "Kemeja Pilihan") != null);
        View card = Jobs.text(pages.getWindow().getDecorView(), "Kemeja Pilihan");
        while (card.getId() != R.id.hal_cardview) card = (View) card.getParent();
        card.performClick();
        Intent produk = shadowOf(pages).getNextStartedActivity();
        assertEquals(Detail_Barang.class.getName(), produk.getComponent().getClassName());
        // Tapping a url page whose URL is a product link opens Detail_Barang for that product, 2,
        // rather than a browser.
        assertEquals("2", produk.getStringExtra("id_barang"));
    }

    /** "Share produk + foto" fetches the shown picture from the shop's storage and hands it with the text to the share chooser. */
    @Test
    public void sharedWithItsPhotoReachesTheChooserWithTheImage() {
        Detail_Barang page = Jobs.product("2");
        page.findViewById(R.id.share_produk).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Jobs.waitFor(() -> { // the image loader delivers in batches a moment apart
            // Each pass runs 250 ms of main-looper time, letting the image loader deliver, until
            // an activity start is recorded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        // The started intent is the chooser; the intent it wraps, under EXTRA_INTENT, carries the
        // actual send.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", send.getAction() + " " + send.getType());
        // The image travels as a content URI under EXTRA_STREAM, read here with the typed
        // getParcelableExtra.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }
}
