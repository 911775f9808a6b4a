/*
 * Turns a held press into repeated clicks. ACTION_DOWN fires one click at once and schedules a
 * runnable on the main-thread Handler after initialInterval. That runnable clicks again every
 * normalInterval for as long as the view stays enabled. ACTION_UP or ACTION_CANCEL removes the
 * pending runnable and clears the pressed state.
 */
package co.belvivik.DATA_OBJEK;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/** Menjalankan klik berulang selama tombol ditahan. */
public class RepeatListener implements View.OnTouchListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    /**
     * The view currently held; null means no press is active, and the runnable stops when it sees
     * null.
     */
    private View touchedView;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            if (touchedView != null && touchedView.isEnabled()) {
                // The next run is posted before the click. If the click disables the view, the
                // following run sees that and stops.
                handler.postDelayed(this, normalInterval);
                clickListener.onClick(touchedView);
            } else {
                handler.removeCallbacks(this);
                touchedView = null;
            }
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        if (clickListener == null) throw new IllegalArgumentException("null runnable");
        if (initialInterval < 0 || normalInterval < 0) throw new IllegalArgumentException("negative interval");
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing any earlier callback first keeps a second press from running two repeat
                // chains at once.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                touchedView = view;
                touchedView.setPressed(true);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                // On cancel without a prior down, touchedView can be null, hence the check.
                if (touchedView != null) touchedView.setPressed(false);
                touchedView = null;
                return true;
        }
        return false;
    }
}
