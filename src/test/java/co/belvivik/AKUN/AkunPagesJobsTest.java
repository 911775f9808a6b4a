/*
 * Robolectric tests that start from the dashboard's Akun menu through the Jobs helpers. Each test
 * builds screens with Robolectric.buildActivity from the intents those taps produce and checks
 * what is shown or what the Store holds. setUp calls Jobs.server and opens a new dashboard before
 * each test. Jobs.waitFor holds until asynchronously loaded content appears. The tests cover the
 * info-page list and one page, a page's file chooser with camera and camcorder, and the report
 * form for signed-in and signed-out users.
 */
package co.belvivik.AKUN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.Jobs;
import co.belvivik.KostumPage;
import co.belvivik.R;

import shopstub.Store;

/** The shop's info pages (list and one page) and reporting the app (its form, its checks, and the report host that the stand-in serves). */
@RunWith(RobolectricTestRunner.class)
public class AkunPagesJobsTest {
    /**
     * The dashboard opened in setUp. Tests pass it to Jobs.tapAkunMenu to get the intent that a
     * menu tap would start.
     */
    private Dashboard_New home;

    @Before
    public void setUp() {
        Jobs.server();
        home = Jobs.dashboard();
    }

    @Test
    public void theInfoPagesListOpensAPageWithItsText() {
        // The intent from the menu tap builds the list screen.
        ListHalamanActivity a = Robolectric.buildActivity(ListHalamanActivity.class, Jobs.tapAkunMenu(home, "Halaman Kami")).setup().get();
        View root = a.getWindow().getDecorView();
        // The list fills asynchronously, so the test waits for one known entry before looking up
        // another.
        Jobs.waitFor(() -> Jobs.text(root, "Cara Belanja") != null);
        // The click is made on the enclosing hal_cardview, which is found by walking up the
        // parents from the title text.
        View card = Jobs.text(root, "Tentang Kami");
        while (card.getId() != R.id.hal_cardview) card = (View) card.getParent();
        card.performClick();
        // The page screen is built from the intent that the card click started.
        KostumPage page = Robolectric.buildActivity(KostumPage.class, shadowOf(a).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.page_webview);
        // Page content arrives asynchronously, so the test waits until loadDataWithBaseURL has
        // been called.
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // Checks the HTML handed to the WebView, not rendered output.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>Tentang Kami</h2>"));
    }

    /** A page's file field offers the camera and the camcorder: the video that was recorded goes back, not the untouched photo file. */
    @Test
    public void aPagesFileFieldGetsTheVideoThatWasRecorded() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Grants CAMERA to the app before the page is asked for a file.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers one fake camera activity for both photo and video capture, so each capture
        // intent resolves.
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.example.camera";
            camera.activityInfo.name = "Camera";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
        // Opens page id 1 of type kostum directly, without going through the menu.
        KostumPage page = Robolectric.buildActivity(KostumPage.class, new Intent(app, KostumPage.class).putExtra("id_page", "1").putExtra("tipe_req", "kostum")).setup().get();
        WebView web = page.findViewById(R.id.page_webview);
        Uri[][] chosen = new Uri[1][];
        // Calls the WebView's file-chooser hook the way a web page would; the lambda keeps
        // whatever Uris are handed back.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            // A single accept string that lists both image and video types.
            @Override public String[] getAcceptTypes() { return new String[]{"image/*, video/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        // The chooser was started for a result; the test takes its second initial intent as the
        // camcorder.
        Intent camcorder = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[1];
        // Writes four bytes to the camcorder's EXTRA_OUTPUT Uri, as a recording would, and leaves
        // the photo output untouched.
        try (OutputStream video = app.getContentResolver().openOutputStream(camcorder.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            video.write(new byte[]{0, 0, 0, 24});
        }
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent()); // a camcorder that returns no data
        // Expects the first returned Uri to end in .mp4; the Uri text doubles as the failure
        // message.
        assertTrue(chosen[0][0].toString(), chosen[0][0].toString().endsWith(".mp4"));
    }

    /**
     * Fills in the report text and presses submit on the given screen.
     */
    private static void kirim(LaporkanAplikasi a, String isi) {
        ((EditText) a.findViewById(R.id.isi_laporan)).setText(isi);
        a.findViewById(R.id.submit_laporan).performClick();
    }

    @Test
    public void aReportNeedsAFullAccountOfTheProblemAndANameWhenSignedOutAndIsStored() {
        // The same intent is reused later to build the signed-out screen.
        Intent intent = Jobs.tapAkunMenu(home, "Laporkan Penyalahgunaan Aplikasi");
        LaporkanAplikasi a = Robolectric.buildActivity(LaporkanAplikasi.class, intent).setup().get();
        EditText isi = a.findViewById(R.id.isi_laporan);
        // An empty report must put an error on the text field.
        kirim(a, "");
        assertEquals("Silahkan isi kronologi masalah disini", String.valueOf(isi.getError()));
        // A short sentence must get the too-short error.
        kirim(a, "Barang tidak dikirim.");
        assertEquals("Laporan terlalu pendek, Silahkan isi kronologi lebih mendetail", String.valueOf(isi.getError()));
        String lengkap = "Saya sudah transfer untuk pesanan INV2406010001 tetapi barang tidak pernah dikirim oleh penjual.";
        // A full account passes the checks and brings up a confirmation dialog, whose positive
        // button sends the report.
        kirim(a, lengkap);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the saved message, then expects the success title in the latest dialog.
        Jobs.waitFor(() -> Jobs.dialogText().equals("Terimakasih. Laporan anda telah berhasil disimpan."));
        assertTrue(Jobs.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Laporan berhasil dibuat!") != null);
        // The stored report for user id 1 must carry the text and the type Penipuan; both are
        // compared in one string.
        JSONObject laporan = Store.get().find("laporan", "id_user", "1");
        assertEquals(lengkap + " Penipuan", laporan.optString("isi_laporan") + " " + laporan.optString("jenis_laporan"));

        // commit writes synchronously, so the next screen built already reads these two entries as
        // gone.
        home.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().remove("<Xy3ggAI7g8uiHrK").remove("95FL>jRSp4u").commit();
        // With those entries removed, the new screen must show its linier_nologin section.
        LaporkanAplikasi tamu = Robolectric.buildActivity(LaporkanAplikasi.class, intent).setup().get();
        assertEquals(View.VISIBLE, tamu.findViewById(R.id.linier_nologin).getVisibility());
        kirim(tamu, lengkap);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper tasks so the submit that follows confirmation has finished.
        shadowOf(Looper.getMainLooper()).idle();
        // A signed-out report with no name filled in must put an error on the name field.
        assertEquals("Silahkan isi nama anda terlebih dulu", String.valueOf(((EditText) tamu.findViewById(R.id.txt_namalengkap)).getError()));
    }
}
