/*
 * A View drawn over a camera preview that holds a set of Graphic objects, each drawing itself in
 * onDraw. add, remove, clear and setCameraInfo change state under one lock and then call
 * postInvalidate, which also works off the UI thread. onDraw takes the same lock, recomputes the
 * frame-to-view scales from the preview size, and draws every graphic. Graphic.translateX and
 * translateY use those scales, plus the facing for mirroring, to map frame coordinates into the
 * view.
 */
package id.Scanner.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.CameraSource;

import java.util.HashSet;
import java.util.Set;

// Lapisan di atas preview kamera: menggambar kotak barcode yang sedang terlacak
public class GraphicOverlay extends View {
    private final Object lock = new Object();
    /**
     * Graphic does not override equals, so this set holds each instance at most once.
     */
    private final Set<Graphic> graphics = new HashSet<>();
    private int previewWidth, previewHeight;
    /**
     * Both scales stay 1 until an onDraw runs after setCameraInfo has given a non-zero size.
     */
    private float widthScale = 1f, heightScale = 1f;
    private int facing = CameraSource.CAMERA_FACING_BACK;

    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        // koordinat frame kamera -> koordinat layar
        public float translateX(float x) {
            float hasil = x * overlay.widthScale;
            // Front-camera frames are mirrored, so x is flipped across the view width: with width
            // 1080, a scaled x of 100 becomes 980.
            return overlay.facing == CameraSource.CAMERA_FACING_FRONT ? overlay.getWidth() - hasil : hasil;
        }

        public float translateY(float y) {
            return y * overlay.heightScale;
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // A zero size means setCameraInfo has not run yet, so the previous scales are kept
            // rather than dividing by zero. A 1080-wide view over a 720-wide preview gives
            // widthScale 1.5.
            if (previewWidth != 0 && previewHeight != 0) {
                widthScale = (float) getWidth() / previewWidth;
                heightScale = (float) getHeight() / previewHeight;
            }
            // Drawing inside the lock keeps add and remove from changing the set mid-iteration.
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
