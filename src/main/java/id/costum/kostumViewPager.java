/*
 * A ViewPager whose swipe paging can be switched off. While swipeLocked is true, it neither
 * handles nor intercepts touches and reports that it cannot scroll horizontally.
 */
package id.costum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

// ViewPager yang geser halamannya bisa dikunci
public class kostumViewPager extends ViewPager {
    private boolean swipeLocked = false;

    public kostumViewPager(Context context) {
        super(context);
    }

    public kostumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Blocks only touch paging; page changes made in code are not overridden here.
     */
    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !swipeLocked && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !swipeLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return !swipeLocked && super.canScrollHorizontally(direction);
    }
}
