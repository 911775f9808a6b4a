/*
 * Exercises password change and password reset. bukaUbahPassword signs in, opens Settings, taps
 * its first row and builds UbahPassword from the intent Settings started. kirimReset types an
 * email into the reset dialog, sends it and confirms the dialog that follows. One test gets a
 * wrong old password rejected and then changes the password. The other requests a reset for an
 * unknown email from the login screen and for a known email from the change screen.
 */
package co.belvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import co.belvivik.AUTH.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.Store;

@RunWith(RobolectricTestRunner.class)
public class UbahPasswordTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Jobs.server();
    }

    /** Settings (Akun tab, "Pengaturan"), its "Ubah Password" row. */
    private UbahPassword bukaUbahPassword() {
        // Signing in first makes the screens act for user "1", whose stored password is checked
        // below.
        Jobs.signIn(app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        ListView list = settings.findViewById(R.id.list_setting);
        list.performItemClick(null, 0, 0);
        // Builds the screen from the intent Settings actually started, so the row-to-screen route
        // is tested too.
        return Robolectric.buildActivity(UbahPassword.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static void kirimReset(Dialog resetDialog, String email) {
        ((EditText) resetDialog.findViewById(R.id.email_reset)).setText(email);
        resetDialog.findViewById(R.id.reset_password_btn).performClick();
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void ubahPasswordDenganPasswordLama() {
        UbahPassword ubah = bukaUbahPassword();
        EditText lama = ubah.findViewById(R.id.pass_lama);
        lama.setText("bukan-ini");
        ((EditText) ubah.findViewById(R.id.pass_baru)).setText("barubaru7");
        ((EditText) ubah.findViewById(R.id.konfirm_baru)).setText("barubaru7");
        ubah.findViewById(R.id.ubah_btn).performClick();
        // The error appears only after the old password has been checked, hence the wait.
        Jobs.waitFor(() -> lama.getError() != null);
        assertEquals("Password lama anda salah", lama.getError().toString());

        lama.setText("rahasia123");
        ubah.findViewById(R.id.ubah_btn).performClick();
        Jobs.waitFor(() -> Jobs.dialogText().equals("Password berhasil diubah!"));
        // The store keeps the SHA-256 of the new password, not the plain text.
        assertEquals(Store.sha256("barubaru7"), Store.get().user("1").optString("password"));
        // The neutral button of the success dialog closes the screen.
        Jobs.dialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(ubah.isFinishing());
    }

    @Test
    public void resetPasswordLewatEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        login.findViewById(R.id.textView).performClick();
        // An email with no matching account ends with the failure toast.
        kirimReset(ShadowDialog.getLatestDialog(), "tidakada@example.com");
        Jobs.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Gagal mengirim email, pastikan email anda sudah benar. Silahkan coba kembali", ShadowToast.getTextOfLatestToast());

        UbahPassword ubah = bukaUbahPassword();
        ubah.findViewById(R.id.lupa_password).performClick();
        kirimReset(ShadowDialog.getLatestDialog(), "user@example.com");
        Jobs.waitFor(() -> Jobs.dialogText().startsWith("Email Reset Password"));
        assertEquals("Email Reset Password telah dikirim, silahkan cek email anda.\n\nJika anda tidak menemukan di inbox, silahkan cek di folder spam.",
                Jobs.dialogText());
        JSONObject reset = Store.get().find("reset_password", "id_user", "1");
        // A successful reset leaves a reset_password row for user 1 with a non-empty token.
        assertTrue(reset != null && !reset.optString("token").isEmpty());
    }
}
