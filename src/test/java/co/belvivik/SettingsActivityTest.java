/*
 * Logs out from the settings screen. The screen is opened through the dashboard's account menu
 * item Pengaturan, and its last list entry Keluar is tapped and confirmed. The test then checks
 * the stored credentials, that Dashboard_New is started on a cleared task, and that settings
 * finishes.
 */
package co.belvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import co.belvivik.DASHBOARD.Dashboard_New;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Jobs.server();
    }

    @Test
    public void keluarDariAkun() {
        Dashboard_New home = Jobs.dashboard();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, Jobs.tapAkunMenu(home, "Pengaturan")).setup().get();
        ListView list = settings.findViewById(R.id.list_setting);
        // Keluar must be the last item, so the click targets count - 1 rather than a fixed
        // position.
        assertEquals("Keluar", list.getAdapter().getItem(list.getAdapter().getCount() - 1));
        // The view argument may be null here; the list's item click listener works from the
        // position.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertEquals("Apa anda yakin ingin keluar dari akun ini?", Jobs.dialogText());
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);

        // After logout both id_user and token read back as none, so no session is left for the
        // next start.
        assertEquals("none none", GueUtils.id_user(app) + " " + GueUtils.token(app));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Dashboard_New.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK removes the existing task's activities, so Back cannot return
        // to a signed-in screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
    }
}
