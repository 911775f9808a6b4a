/*
 * Runs the app once and records what it shows. It starts the shop server and builds Dashboard_New
 * on a 411 by 891 dp screen. It then lets the main looper run for eight seconds of wall time. The
 * text of every visible view is written to standard output, and the drawn window is saved as
 * target/start.png.
 */
package co.belvivik;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvivik.DASHBOARD.Dashboard_New;
import shopstub.ShopServer;

/**
 * The start (README), not part of the test run: the launcher Dashboard_New is created and resumed under
 * Robolectric against the stand-in server; what it shows is printed and saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        ShopServer.start();
        Dashboard_New activity = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        // Real time passes between idles so work on other threads can post its results; each
        // idleFor then advances the main looper by 50 ms and runs what is due.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // frames too: Picasso's fit() waits for a layout
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The decor view has been laid out by now, so its width and height size the ARGB bitmap,
        // and draw renders the whole tree into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
     * children. Each TextView with text is printed, indented two spaces deeper per level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
