/*
 * Robolectric tests of the PIN lock. Each test signs in and opens `SettingsActivity`, reaches PIN
 * actions through the settings list and the "setting_pin" dialog fragment, and types digits on the
 * pad of the "pin" `DialogPIN` fragment. `sidikJari` sets whether the shadow BiometricManager
 * reports a usable sensor; it is called before `buatPin`, which also switches the fingerprint lock
 * on while creating the PIN. Outcomes are checked in the Store's user 1 record (hashed PIN,
 * attempt counter, reset token), in GueUtils' stored flags, and in the dialogs and toasts of
 * freshly built `Dashboard_New` activities.
 */
package co.belvivik.AKUN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.DialogPIN;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.R;
import co.belvivik.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import shopstub.Store;

@RunWith(RobolectricTestRunner.class)
public class DialogSettingPinTest {
    /**
     * Indexed by digit, so `ANGKA[c - '0']` maps the character '7' to `pin_txt_7`.
     */
    private static final int[] ANGKA = {R.id.pin_txt_0, R.id.pin_txt_1, R.id.pin_txt_2, R.id.pin_txt_3, R.id.pin_txt_4,
            R.id.pin_txt_5, R.id.pin_txt_6, R.id.pin_txt_7, R.id.pin_txt_8, R.id.pin_txt_9};
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsActivity settings;

    @Before
    public void setUp() {
        Jobs.server();
        Jobs.signIn(app);
        settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    private static void sidikJari(boolean ada) {
        // `setCanAuthenticate` decides what the app sees when it asks the BiometricManager whether
        // a fingerprint can be used.
        ShadowBiometricManager bm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        bm.setCanAuthenticate(ada);
    }

    /** Taps the row with this title in a list of settings. */
    private static void pilih(ListView list, String judul) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(judul)) {
                // The adapter's items are the row titles, compared with `equals`. Idling the main
                // looper lets the dialog or fragment opened by the click appear before the caller
                // looks it up.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(judul + " not in the list");
    }

    /** Settings, "Pengaturan PIN", then this row of the PIN settings. */
    private void pengaturanPin(String judul) {
        pilih(settings.findViewById(R.id.list_setting), "Pengaturan PIN");
        // The "setting_pin" fragment is only findable after `pilih` has idled the looper.
        DialogFragment pin = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("setting_pin");
        pilih(pin.getDialog().findViewById(R.id.list_setting_pin), judul);
    }

    private static DialogPIN dialogPin(FragmentActivity host) {
        // Returns null once the PIN dialog has been dismissed; tests use this to tell that the
        // lock has opened.
        return (DialogPIN) host.getSupportFragmentManager().findFragmentByTag("pin");
    }

    private static String info(FragmentActivity host) {
        TextView info = dialogPin(host).getDialog().findViewById(R.id.txt_pin_info);
        return info.getText().toString();
    }

    /** Types the digits on the PIN pad, then waits until the dialog is free again (no request under way). */
    private static void ketik(FragmentActivity host, String pin) {
        for (char c : pin.toCharArray()) {
            // Each digit is clicked on whichever `DialogPIN` is registered under "pin" at that
            // moment.
            dialogPin(host).getDialog().findViewById(ANGKA[c - '0']).performClick();
        }
        View proses = dialogPin(host).getDialog().findViewById(R.id.progressBar_pin);
        // The bar is read after the last digit; waiting for it to hide means the check started by
        // that digit has answered.
        Jobs.waitFor(() -> proses.getVisibility() != View.VISIBLE);
    }

    /** Creates the PIN (typed twice, confirmed), the fingerprint lock switched on when the device offers it. */
    private void buatPin(String pin) {
        pengaturanPin("Buat PIN");
        ketik(settings, pin);
        // Accepting the first entry makes the dialog ask for the same PIN again.
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Switch kunci = dialogPin(settings).getDialog().findViewById(R.id.switch_fingerprint);
        // Switched on before the confirming entry; with no sensor reported, the last test shows
        // the lock still ends up off.
        kunci.setChecked(true);
        ketik(settings, pin);
        Jobs.waitFor(() -> Jobs.dialogText().equals("PIN anda berhasil dibuat"));
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static String pinServer() {
        return Store.get().user("1").optString("pin");
    }

    /** A new PIN with the fingerprint lock on: the next starts are locked until the fingerprint or the PIN opens them. */
    @Test
    public void buatPinLaluBukaAplikasiDenganSidikJariAtauPin() {
        sidikJari(true);
        buatPin("135790");
        // The server keeps the SHA-256 of "userId:pin", here "1:135790", rather than the digits.
        assertEquals(Store.sha256("1:135790"), pinServer());
        assertTrue(GueUtils.getPinStatus(app) && GueUtils.getFingerprintLock(app));
        assertNull(dialogPin(settings));

        // A newly built `Dashboard_New` stands for the next app start; with a PIN set, it shows
        // the "pin" dialog at once.
        Dashboard_New home = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        assertTrue(dialogPin(home).getDialog().isShowing());
        Jobs.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // A successful fingerprint removes the dialog without any typing.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Jobs.waitFor(() -> dialogPin(home) == null);

        Dashboard_New lagi = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        assertTrue(dialogPin(lagi).getDialog().isShowing());
        // The second start shows that the PIN alone also opens the lock.
        ketik(lagi, "135790");
        assertNull(dialogPin(lagi));
    }

    @Test
    public void pinSalahTigaKaliMenguncinyaSampaiDireset() {
        sidikJari(true);
        buatPin("135790");
        Dashboard_New home = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        ketik(home, "111111");
        // The info line counts wrong entries out of 3; the third opens the reset dialog instead of
        // allowing another try.
        assertEquals("PIN yang anda masukkan salah (1/3)\nsilahkan coba kembali", info(home));
        ketik(home, "222222");
        ketik(home, "333333");
        assertEquals("Silahkan lakukan reset PIN melalui email anda.", Jobs.dialogText());
        // The attempt count is kept on the server user as `pin_try`.
        assertEquals(3, Store.get().user("1").optInt("pin_try"));

        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Kami akan mengirim link reset PIN ke alamat email user@example.com", Jobs.dialogText());
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Jobs.waitFor(() -> Jobs.dialogText().startsWith("Link reset berhasil dikirim"));
        // Sending the link stores a non-empty `pin_reset` on the user.
        assertFalse(Store.get().user("1").optString("pin_reset").isEmpty());
    }

    @Test
    public void ubahPinLaluHapusPin() {
        buatPin("135790");
        pengaturanPin("Ubah PIN");
        // Changing the PIN first asks for the current one; once accepted, the title switches to
        // asking for a new PIN.
        ketik(settings, "135790");
        assertEquals("Buat PIN baru Anda", ((TextView) dialogPin(settings).getDialog().findViewById(R.id.txt_pin_title)).getText().toString());
        ketik(settings, "246802");
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        ketik(settings, "246802");
        Jobs.waitFor(() -> Jobs.dialogText().equals("PIN anda berhasil diubah"));
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Store.sha256("1:246802"), pinServer());

        pengaturanPin("Hapus PIN");
        ketik(settings, "246802");
        Jobs.waitFor(() -> "PIN berhasil dihapus".equals(ShadowToast.getTextOfLatestToast()));
        // Removing the PIN clears it to an empty string on the server and turns off the local PIN
        // status.
        assertEquals("", pinServer());
        assertFalse(GueUtils.getPinStatus(app));
    }

    /** The settings' fingerprint row (shown once a PIN exists) turns the lock on only on a device with a fingerprint sensor. */
    @Test
    public void kunciSidikJariHanyaDenganSensor() {
        sidikJari(false);
        buatPin("135790");
        ListView list = settings.findViewById(R.id.list_setting);
        // Window focus is given to settings, as when the PIN dialogs close, so that its list shows
        // the fingerprint row that appears once a PIN exists.
        settings.onWindowFocusChanged(true);
        // The row reads Nonaktif even though `buatPin` switched the lock on, because no sensor was
        // reported.
        pilih(list, "Fingerprint lock: Nonaktif");
        assertEquals("Perangkat anda tidak memiliki fingerprint, fitur ini tidak dapat diaktifkan.", Jobs.dialogText());
        assertFalse(GueUtils.getFingerprintLock(app));

        sidikJari(true);
        // The same row, now with a sensor reported, turns the lock on; the row at position 2
        // changes its label to Aktif.
        pilih(list, "Fingerprint lock: Nonaktif");
        assertEquals("Fingerprint telah diaktifkan", ShadowToast.getTextOfLatestToast());
        assertTrue(GueUtils.getFingerprintLock(app));
        assertEquals("Fingerprint lock: Aktif", list.getAdapter().getItem(2));
    }
}
