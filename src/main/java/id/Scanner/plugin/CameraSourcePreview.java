/*
 * A ViewGroup that wraps a SurfaceView and runs a Mobile Vision CameraSource preview in it.
 * Starting needs a start request and a live surface, which can come in either order. startIfReady
 * checks both plus a non-null source, and it is tried from start, from surfaceCreated and on every
 * layout. Once the camera runs, it reports preview size and facing to the GraphicOverlay and
 * clears the request. stop halts the camera but keeps it; release frees it and drops the
 * reference.
 */
package id.Scanner.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import es.dmoral.toasty.Toasty;

import java.io.IOException;

// Menampilkan gambar kamera dari CameraSource, mulai saat permukaan siap
public class CameraSourcePreview extends ViewGroup {
    private final SurfaceView surfaceView;
    /**
     * Set by start with a non-null source, and cleared once the camera has actually started.
     */
    private boolean startRequested = false;
    private boolean surfaceAvailable = false;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // Surface callbacks cannot throw IOException, so a start failure here is shown
                    // as an error toast.
                    Toasty.error(getContext(), e.getMessage(), Toasty.LENGTH_LONG).show();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // A pending or later start waits until a new surface is created.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.overlay = overlay;
        // A null source stops the current camera first, because stop needs the old reference
        // before it is overwritten.
        if (cameraSource == null) stop();
        this.cameraSource = cameraSource;
        if (cameraSource != null) {
            // If the surface is not ready yet, surfaceCreated or a later layout performs the
            // start.
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (cameraSource != null) cameraSource.stop();
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    @SuppressLint("MissingPermission")
    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable && cameraSource != null) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                Size size = cameraSource.getPreviewSize();
                // Width and height are reordered so the longer side follows the screen's long
                // side. A 1280x720 preview is reported as 720x1280 in portrait and as 1280x720 in
                // landscape.
                int kecil = Math.min(size.getWidth(), size.getHeight());
                int besar = Math.max(size.getWidth(), size.getHeight());
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    overlay.setCameraInfo(kecil, besar, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(besar, kecil, cameraSource.getCameraFacing());
                }
                // Removes boxes left over from any earlier session.
                overlay.clear();
            }
            // Cleared so later layouts or surface recreations do not start the same request again.
            startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child, the SurfaceView included, fills the whole view.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
        try {
            // Layout is one more chance to start. Errors are dropped here, unlike in
            // surfaceCreated.
            startIfReady();
        } catch (IOException ignored) {
        }
    }
}
