/*
 * Robolectric tests for the account menu's information screens: contact rows that start dial, mail
 * and link intents; the rules page, loaded into a WebView and also reached from the sign-up terms
 * link; the server and store update checks; and the About dialog. Most tests start from
 * Jobs.dashboard, open a screen through Jobs.tapAkunMenu and replay the returned intent into a
 * built activity. Server data is edited while holding the Store.get() monitor. StoreUpdates
 * shadows the play library's factory, and its static manager must be set before the app asks the
 * factory for one.
 */
package co.belvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.AUTH.DaftarActivity;
import co.belvivik.DASHBOARD.Dashboard_New;
import shopstub.ShopServer;
import shopstub.Store;

/** Contact, the shop's rules (also through the peraturan:// link), checking for an update (server and store) and About. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {
    @Before
    public void setUp() {
        Jobs.server();
    }

    /**
     * Jobs.text finds the shown caption first. The loop then climbs the parents until the given id
     * matches, for example from "Telepon toko" up to its cardview_kontak row, which is the
     * clickable view.
     */
    private static View row(View root, String text, int id) {
        View v = Jobs.text(root, text);
        while (v.getId() != id) v = (View) v.getParent();
        return v;
    }

    @Test
    public void eachContactKindOpensItsIntent() {
        synchronized (Store.get()) {
            // Adds a phone contact next to the seeded ones; the "sosial_media" kind "Nomor
            // Telepon" is what makes its row start a dial intent below.
            Store.get().add("kontak", ShopServer.json("caption", "Telepon toko", "tujuan", "0221234567", "sosial_media", "Nomor Telepon"));
        }
        Dashboard_New home = Jobs.dashboard();
        KontakActivity a = Robolectric.buildActivity(KontakActivity.class, Jobs.tapAkunMenu(home, "Kontak Kami")).setup().get();
        View root = a.getWindow().getDecorView();
        // The contact list comes from the server, so the test waits until the added contact is
        // shown.
        Jobs.waitFor(() -> Jobs.text(root, "Telepon toko") != null);
        row(root, "Chat WhatsApp", R.id.cardview_kontak).performClick();
        assertEquals(Uri.parse("https://6281234567890"), shadowOf(a).getNextStartedActivity().getData());
        row(root, "Email layanan pelanggan", R.id.cardview_kontak).performClick();
        // The email row starts a wrapping intent whose EXTRA_INTENT holds the SENDTO; the address
        // arrives encoded, with "@" as "%40".
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:cs%40toko.example", mail.getDataString());
        row(root, "Telepon toko", R.id.cardview_kontak).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0221234567", dial.getDataString());
        row(root, "Jl. Dago No. 1, Bandung", R.id.cardview_kontak).performClick();
        // The address row opens a dialog with the longer address form instead of starting an
        // activity.
        assertNotNull(Jobs.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Jl. Dago No. 1, Coblong, Kota Bandung"));
    }

    @Test
    public void theRulesShowTheShopsTextAndTheTermsLinkOpensTheTermsPage() {
        Dashboard_New home = Jobs.dashboard();
        PeraturanActivity rules = Robolectric.buildActivity(PeraturanActivity.class, Jobs.tapAkunMenu(home, "Peraturan Toko")).setup().get();
        WebView web = rules.findViewById(R.id.webview_peraturan);
        // The rules arrive as HTML given to loadDataWithBaseURL, so the test waits for that call
        // rather than for a URL load.
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h3>Syarat dan Ketentuan</h3>"));

        DaftarActivity daftar = Robolectric.buildActivity(DaftarActivity.class).setup().get();
        TextView setuju = daftar.findViewById(R.id.txt_accept_privacy);
        // The first URLSpan in the privacy-acceptance text is the terms link; its click starts an
        // intent recorded on the sign-up activity.
        URLSpan terms = ((Spanned) setuju.getText()).getSpans(0, setuju.length(), URLSpan.class)[0];
        terms.onClick(setuju);
        Intent link = shadowOf(daftar).getNextStartedActivity();
        // The target is resolved through the package manager, as the system would route the
        // intent, and must be PeraturanActivity.
        assertEquals(PeraturanActivity.class.getName(), daftar.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        PeraturanActivity page = Robolectric.buildActivity(PeraturanActivity.class, link).setup().get();
        // Opened by that link, the same activity is titled "Terms of use" and loads the terms
        // page's URL instead of HTML data.
        assertEquals("Terms of use", page.getSupportActionBar().getTitle());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview_peraturan)).getLastLoadedUrl().endsWith("page/mobile-kebijakan-layanan.php"));
    }

    /**
     * Finds the row by its text and clicks it with a null view, giving the position as both
     * position and id.
     */
    private static void tapUpdate(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals("Periksa Update Aplikasi")) list.performItemClick(null, i, i);
        }
    }

    /**
     * Sets the active version number the server reports to the app's update check.
     */
    private static void versiAktif(int versi) {
        synchronized (Store.get()) {
            Store.put(Store.get().obj("aplikasi"), "versi_aktif", versi);
        }
    }

    @Test
    public void theUpdateCheckOffersANewerVersionWithItsNotesOrSaysTheAppIsCurrent() {
        Dashboard_New home = Jobs.dashboard();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, Jobs.tapAkunMenu(home, "Pengaturan")).setup().get();
        ListView list = a.findViewById(R.id.list_setting);
        // A high active version makes the check offer an update, shown in a dialog with the
        // release notes.
        versiAktif(1000);
        tapUpdate(list);
        Jobs.waitFor(() -> Jobs.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Perbaikan tampilan keranjang dan pencarian produk.") != null);
        // Closes the offer before the second check runs.
        ShadowDialog.getLatestDialog().dismiss();
        versiAktif(0); // answered as "null": no newer version
        tapUpdate(list);
        Jobs.waitFor(() -> ShadowToast.showedToast("Anda telah menggunakan aplikasi Belvivik versi terbaru"));
    }

    /** AppUpdateManagerFactory handing out the play library's own test manager, as the store would answer. */
    @Implements(AppUpdateManagerFactory.class)
    public static class StoreUpdates {
        /**
         * The field is static because create is a static shadow method; if a test leaves it unset,
         * create returns null.
         */
        static FakeAppUpdateManager store;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            return store;
        }
    }

    /**
     * instrumentedPackages lets Robolectric apply the StoreUpdates shadow to the play library's
     * factory class.
     */
    @Test
    @Config(shadows = StoreUpdates.class, instrumentedPackages = "com.google.android.play.core.appupdate")
    public void theStoreCheckStartsAFlexibleUpdateAndInstallsItOnceDownloaded() {
        Dashboard_New home = Jobs.dashboard();
        StoreUpdates.store = new FakeAppUpdateManager(home);
        // The fake reports version 2 as available and allows the flexible flow.
        StoreUpdates.store.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        new CheckUpdateAPK(home).CheckUpdateFromStore();
        // Runs the callbacks the app queued on the main looper, which bring up the fake's
        // confirmation dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StoreUpdates.store.isConfirmationDialogVisible());
        // Accepting and finishing the download drive the app's install listener. The fake shows
        // the install splash only once completeUpdate is called, so the last assertion checks that
        // the app asked to install.
        StoreUpdates.store.userAcceptsUpdate();
        StoreUpdates.store.downloadStarts();
        StoreUpdates.store.downloadCompletes();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StoreUpdates.store.isInstallSplashScreenVisible());
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() throws Exception {
        Dashboard_New home = Jobs.dashboard();
        // About opens a dialog rather than an activity, so the returned intent is not used.
        Jobs.tapAkunMenu(home, "About");
        View about = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Jobs.text(about, "Belvivik"));
        assertEquals("Versi 1.0", ((TextView) about.findViewById(R.id.versi_about)).getText().toString());
    }
}
