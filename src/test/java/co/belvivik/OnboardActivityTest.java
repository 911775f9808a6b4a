/*
 * Checks that the dashboard starts the onboarding slides on the first run when the store's
 * "onboard" branding entry is active. The test edits that entry in place, pointing its slides at
 * two small PNG files written to the cache directory. It then builds the dashboard and advances
 * the clock until a start is recorded. Finally it builds OnboardActivity from that start and steps
 * through both slides with the button.
 */
package co.belvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import co.belvivik.DASHBOARD.Dashboard_New;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import shopstub.Store;

@RunWith(RobolectricTestRunner.class)
public class OnboardActivityTest {
    /**
     * Provides the cache directory that holds the slide images.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Jobs.server();
    }

    private String gambar(String nama) throws Exception {
        // The file overwrites any earlier one of the same name in the cache directory.
        File file = new File(app.getCacheDir(), nama);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 32 by 48 ARGB bitmap compressed as PNG at quality 100; its pixels are never set.
            Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns a file: URI, so the slide image loads from local storage rather than over the
        // network.
        return file.toURI().toString();
    }

    /** The shop's onboarding slides (branding "onboard") show on the first start; the last one's button starts the app. */
    @Test
    public void onboardPadaStartPertama() throws Exception {
        // Edits the store's own branding object, so the dashboard reads these values when it
        // fetches the branding.
        JSONObject onboard = Store.get().find("branding", "tipe_branding", "onboard").optJSONObject("data_json");
        Store.put(onboard, "aktif", true);
        // With skip false the slides show no skip control, as the assertion on onboard_skip
        // checks.
        Store.put(onboard, "skip", false);
        Store.put(onboard, "data_onboard", new JSONArray().put(gambar("slide1.png")).put(gambar("slide2.png")));

        Dashboard_New home = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        // Picasso delivers its fetch after a batch delay: let the clock run
        Jobs.waitFor(() -> {
            // Each pass moves the clock one second forward, until the dashboard has recorded an
            // activity start.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        OnboardActivity slides = Robolectric.buildActivity(OnboardActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // One indicator child per slide: two images give two.
        assertEquals(2, ((LinearLayout) slides.findViewById(R.id.onboard_indicator)).getChildCount());
        assertEquals(View.GONE, slides.findViewById(R.id.onboard_skip).getVisibility());
        Button tombol = slides.findViewById(R.id.onboard_btn);
        // Every slide but the last shows "Lanjut"; one click moves to the second and last slide,
        // where the button reads "Mulai Belanja".
        assertEquals("Lanjut", tombol.getText().toString());
        tombol.performClick();
        assertEquals("Mulai Belanja", tombol.getText().toString());
        tombol.performClick();
        // A click on the last slide's button finishes the activity.
        assertTrue(slides.isFinishing());
    }
}
