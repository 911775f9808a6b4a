// Stand-in for the image-slider library's SliderLayout (com.daimajia.slider): the served AAR needs the old
// android.support.v4 classes, which no registry here serves. An androidx ViewPager of slides that cycles on a timer.
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.HashMap;

public class SliderLayout extends FrameLayout {
    private static final long CYCLE_MS = 4000;
    private final ArrayList<BaseSliderView> slides = new ArrayList<>();
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PagerIndicator indicator;
    private final HashMap<ViewPagerEx.OnPageChangeListener, ViewPager.OnPageChangeListener> listeners = new HashMap<>();
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // After the last slide this stub animates back to slide 0, whereas the library's
            // endless pager keeps moving forward to the first slide again.
            if (!slides.isEmpty()) pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.size(), true);
            handler.postDelayed(this, CYCLE_MS);
        }
    };
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = slides.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator();
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        slides.add(slider);
        adapter.notifyDataSetChanged();
        showIndicator();
    }

    public void removeAllSliders() {
        slides.clear();
        adapter.notifyDataSetChanged();
        showIndicator();
    }

    public BaseSliderView getCurrentSlider() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        this.indicator = indicator;
        showIndicator();
    }

    /**
     * In this stub the move back stops at the first slide, whereas the library's endless pager
     * wraps round from the first slide to the last.
     */
    public void movePrevPosition(boolean smooth) {
        if (pager.getCurrentItem() > 0) pager.setCurrentItem(pager.getCurrentItem() - 1, smooth);
    }

    public void startAutoCycle() {
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, CYCLE_MS);
    }

    public void stopAutoCycle() {
        handler.removeCallbacks(cycle);
    }

    public void addOnPageChangeListener(final ViewPagerEx.OnPageChangeListener listener) {
        ViewPager.OnPageChangeListener wrapper = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        listeners.put(listener, wrapper);
        pager.addOnPageChangeListener(wrapper);
    }

    public void removeOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        ViewPager.OnPageChangeListener wrapper = listeners.remove(listener);
        if (wrapper != null) pager.removeOnPageChangeListener(wrapper);
    }

    private void showIndicator() {
        if (indicator != null) indicator.setPages(slides.size(), pager.getCurrentItem());
    }
}
