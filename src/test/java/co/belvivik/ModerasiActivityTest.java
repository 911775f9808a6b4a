/*
 * Tests the screen the dashboard sends a signed-in user to when the account is under review or the
 * app is stopped. setUp takes the setting_aplikasi object from the store, and each test changes
 * it, or user 1, with Store.put before mulai runs. mulai signs in, builds the dashboard, waits
 * until it starts ModerasiActivity and builds that activity from the intent. The tests then check
 * which panel is visible and what its exit button does.
 */
package co.belvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import co.belvivik.DASHBOARD.Dashboard_New;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopstub.Store;

@RunWith(RobolectricTestRunner.class)
public class ModerasiActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The setting_aplikasi object the tests change through Store.put.
     */
    private JSONObject aplikasi;

    @Before
    public void setUp() {
        Jobs.server();
        aplikasi = Store.get().setting().optJSONObject("setting_aplikasi");
    }

    /** The start, signed in, until the dashboard sends the user to the moderation screen. */
    private ModerasiActivity mulai() {
        Jobs.signIn(app);
        Dashboard_New home = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        // Polls until the next started activity is ModerasiActivity, then builds it from that same
        // intent.
        Jobs.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                && ModerasiActivity.class.getName().equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName()));
        return Robolectric.buildActivity(ModerasiActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The shop reviews new accounts and lets no one look around meanwhile: this account waits, and may only sign out. */
    @Test
    public void akunDalamModerasiHanyaBisaKeluar() {
        Store.put(aplikasi, "moderasi_lihat", "");
        // User 1's account status is set to moderation.
        Store.put(Store.get().user("1"), "status_akun", "moderasi");
        ModerasiActivity moderasi = mulai();
        // Only the moderation panel shows; the maintenance panel stays gone.
        assertEquals(View.VISIBLE, moderasi.findViewById(R.id.linier_moderasi).getVisibility());
        assertEquals(View.GONE, moderasi.findViewById(R.id.linier_maintenance).getVisibility());

        moderasi.findViewById(R.id.keluar_moderasi).performClick();
        // Signing out sets the stored user id to "none" and sends the user back to the dashboard.
        assertEquals("none", GueUtils.id_user(app));
        assertEquals(Dashboard_New.class.getName(), shadowOf(moderasi).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tokoDihentikanMenampilkanPerbaikan() {
        // Stop is switched on for every target ("all").
        Store.put(aplikasi, "stop", "1");
        Store.put(aplikasi, "stop_id", "all");
        ModerasiActivity moderasi = mulai();
        assertEquals("Maaf, aplikasi Belvivik saat ini sedang dalam perbaikan. Silahkan kembali beberapa saat lagi.",
                ((TextView) moderasi.findViewById(R.id.txt_maintenance)).getText().toString());
        assertEquals(View.GONE, moderasi.findViewById(R.id.linier_moderasi).getVisibility());
        moderasi.findViewById(R.id.keluar_maintenance).performClick();
        // The maintenance panel's exit button only finishes the activity.
        assertTrue(moderasi.isFinishing());
    }
}
