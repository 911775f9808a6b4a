/*
 * Opens a product with three images and taps the first slider page to open the zoom dialog. It
 * then sends a synthetic two-finger spread to the dialog's image and compares the horizontal scale
 * of the image matrix before and after.
 */
package co.belvivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.belvivik.PRODUK.Detail_Barang;
import id.costum.TouchImageView;

/** Zooming a product image: a tap on the page's slider opens DialogDetailGambar, two fingers spread the image. */
@RunWith(RobolectricTestRunner.class)
public class DialogDetailGambarTest {
    @Before
    public void setUp() {
        Jobs.server();
    }

    /**
     * Builds one touch event with a pointer for each x value, using pointer ids 0, 1 and so on,
     * all at y 300, so only the horizontal gap between fingers changes.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Reads the horizontal scale entry of the image matrix; the first read is the fitted scale
     * that later reads are divided by.
     */
    private static float scale(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void tappedImageOpensAndSpreadsLarger() throws Exception {
        Detail_Barang page = Jobs.product("1"); // three images on the shop's storage host
        ViewGroup slider = page.findViewById(R.id.slider);
        // Measures and lays out the slider at 1080 by 800 so its first page has a size before its
        // image is clicked.
        slider.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 1080, 800);
        ((ViewGroup) slider.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View zoom = ((DialogDetailGambar) page.getSupportFragmentManager().findFragmentByTag("detail_gambar")).getDialog().getWindow().getDecorView();
        TouchImageView image = zoom.findViewById(R.id.iv_content);
        Jobs.waitFor(() -> image.getDrawable() != null);
        // One preview for each product image.
        assertEquals(3, ((ViewGroup) zoom.findViewById(R.id.linier_preview)).getChildCount());

        float fit = scale(image);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // The second pointer, at index 1, goes down, so the fingers are 200 apart.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 350));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -100, 500));
        // The gap goes from 300 at the first move to 600 at the second, and the expected ratio of
        // 2 equals that step.
        assertEquals(2, scale(image) / fit, 0.01);
    }
}
