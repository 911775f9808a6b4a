/*
 * Robolectric tests of the profile screen InformasiUser and the server-side data it changes. Each
 * test reaches the screen through bukaProfil, drives its views, and then reads the result back
 * from Store.get() once Jobs.waitFor has seen the screen's answer. The first test checks the
 * loaded fields, takes a photo through the camera choice, edits the name and gender, and saves.
 * The second checks the leftover-balance warning before account deletion and the browser intent
 * that follows it.
 */
package co.belvivik.AKUN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.Jobs;
import co.belvivik.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.Store;

@RunWith(RobolectricTestRunner.class)
public class InformasiUserTest {
    /**
     * The Robolectric application, used both to sign in and as the context of the intent that
     * opens the screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so every request the screen makes below is answered by whatever
        // Jobs.server() sets up.
        Jobs.server();
    }

    /** The profile screen opened with this intent, once akun/info_akun.php has filled the form. */
    private static InformasiUser bukaProfil(Intent intent) {
        // setup() takes the activity through create, start and resume, so its profile request has
        // already gone out. Jobs.waitFor then polls until the delete button's listener is
        // attached, which is the sign that the answer has been applied.
        InformasiUser info = Robolectric.buildActivity(InformasiUser.class, intent).setup().get();
        Jobs.waitFor(() -> info.findViewById(R.id.btn_hapus_user).hasOnClickListeners());
        return info;
    }

    /**
     * Reads an EditText's current text by view id. The cast fails if the id belongs to another
     * kind of view.
     */
    private static String teks(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profilTampilLaluDisimpanDenganFotoDariKamera() {
        // Signs in first so the screen loads a user's profile. The store's user "1" is the record
        // checked at the end.
        Jobs.signIn(app);
        InformasiUser info = bukaProfil(new Intent(app, InformasiUser.class));
        // The five values are joined with spaces so a single assertion shows every mismatch at
        // once. Gender comes from the spinner's selected item, not from an EditText.
        assertEquals("Budi Santoso user@example.com 081234567890 1995-04-12 Laki-laki", teks(info, R.id.i_nama) + " " + teks(info, R.id.i_email)
                + " " + teks(info, R.id.i_nomor_telepon) + " " + teks(info, R.id.i_tanggal_lahir) + " "
                + ((Spinner) info.findViewById(R.id.spinner_jenis_kelamin)).getSelectedItem());

        // CAMERA is granted before the photo is clicked. Item 0 of the dialog that appears must
        // then start ACTION_IMAGE_CAPTURE for a result, as the next assertion checks.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        info.findViewById(R.id.i_foto_user).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult kamera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, kamera.intent.getAction());
        // A 60×40 bitmap under the "data" extra is delivered as a RESULT_OK answer to the same
        // camera intent, the way a camera returns a thumbnail.
        Bitmap foto = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(kamera.intent, Activity.RESULT_OK, new Intent().putExtra("data", foto));

        ((EditText) info.findViewById(R.id.i_nama)).setText("Budi Santosa");
        ((Spinner) info.findViewById(R.id.spinner_jenis_kelamin)).setSelection(1);
        // Save is clicked only after both edits. Spinner position 1 is stored as "Perempuan", as
        // the store check below shows.
        info.findViewById(R.id.simpan_info).performClick();
        // The toast is the screen's sign that the save has finished, so the store is read only
        // after it appears.
        Jobs.waitFor(() -> "Buka ulang aplikasi untuk melihat perubahan".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject user = Store.get().user("1");
        assertEquals("Budi Santosa Perempuan", user.optString("nama_user") + " " + user.optString("jenis_kelamin"));
        // foto_profil holds a full URL. Stripping Store.STORAGE_URL leaves the upload key, and a
        // non-null upload shows the camera bitmap reached the server.
        assertNotNull(Store.get().upload(user.optString("foto_profil").replace(Store.STORAGE_URL, "")));
    }

    /** The balance check warns before the deletion, which goes on on the shop's website (confirm-deletion page with the server's token). */
    @Test
    public void hapusAkunDenganSaldoTersisa() {
        // website is set to 1 in setting_aplikasi before the dashboard loads its settings, so the
        // deletion is sent on to the shop's website.
        Store.put(Store.get().setting().optJSONObject("setting_aplikasi"), "website", 1);
        // Here the screen is opened through the dashboard's Akun menu, so the intent is the one
        // that menu builds.
        Dashboard_New home = Jobs.dashboard();
        InformasiUser info = bukaProfil(Jobs.tapAkunMenu(home, "Informasi Akun"));
        info.findViewById(R.id.btn_hapus_user).performClick();
        // The warning appears only after the balance check answers. Rp250.000 is user 1's balance
        // in the store.
        Jobs.waitFor(() -> Jobs.dialogText().startsWith("Anda masih memiliki saldo"));
        assertEquals("Anda masih memiliki saldo tersisa sebesar Rp250.000, menghapus akun ini akan menghanguskan saldo yang anda miliki."
                + "\n\nApakah anda ingin melanjutkan penghapusan?", Jobs.dialogText());

        // Confirming with the positive button continues the deletion despite the balance.
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Jobs.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent web = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // token_hapus is read after the confirmation, so it is the token the server stored for
        // this deletion.
        String token = Store.get().user("1").optString("token_hapus");
        // The scheme and host are stripped by regex, so the check holds whatever domain the shop's
        // website uses.
        assertEquals("akun/confirm-deletion?token=" + token, web.getDataString().replaceAll("^https://[^/]+/", ""));
    }
}
