/*
 * An ImageView with pinch zoom from 1x to 4x and dragging while zoomed, both driven by one Matrix.
 * At rest it uses FIT_CENTER. The first touch copies the fitted matrix and switches to MATRIX, so
 * later scale and translate steps build on what is on screen. Zooming back to exactly 1x returns
 * to FIT_CENTER, which drops any pan, and setting a new drawable resets to the fitted view.
 */
package id.costum;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

// ImageView yang bisa di-zoom dengan dua jari dan digeser saat diperbesar
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    private final PointF terakhir = new PointF();
    /**
     * The total zoom relative to the fitted image, kept between 1 and MAX_ZOOM.
     */
    private float skala = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The target is clamped first, and only the ratio is applied. At skala 3.5 with a
                // gesture factor of 1.5, the target 5.25 clamps to 4, so the matrix scales by
                // 4/3.5 ≈ 1.14.
                float baru = Math.max(1f, Math.min(MAX_ZOOM, skala * detector.getScaleFactor()));
                float faktor = baru / skala;
                skala = baru;
                // At exactly 1x the matrix is left alone and the fitted layout takes over.
                if (skala == 1f) {
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    matrix.postScale(faktor, faktor, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // gambar baru selalu mulai dari ukuran pas layar
        setScaleType(ScaleType.FIT_CENTER);
        // Resetting the total zoom as well means the next touch starts matrix mode from the fitted
        // image.
        skala = 1f;
        super.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image, normal touch handling applies.
        if (getDrawable() == null) return super.onTouchEvent(event);
        if (getScaleType() != ScaleType.MATRIX) {
            // Starting from the matrix the fit produced means switching to MATRIX causes no
            // visible jump.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        // The detector sees each event first, so isInProgress is current for the move check below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                terakhir.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the anchor moves to a remaining finger so the next move
                // does not jump: if pointer 0 lifts, pointer 1 is used, otherwise pointer 0.
                int sisa = event.getActionIndex() == 0 ? 1 : 0;
                terakhir.set(event.getX(sisa), event.getY(sisa));
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only when no pinch is running and the image is zoomed in. The
                // anchor updates on every move, so a pan that resumes starts without a jump.
                if (!scaleDetector.isInProgress() && skala > 1f) {
                    matrix.postTranslate(event.getX() - terakhir.x, event.getY() - terakhir.y);
                    setImageMatrix(matrix);
                }
                terakhir.set(event.getX(), event.getY());
                break;
        }
        // Consumes every touch while an image is set.
        return true;
    }
}
