// Stand-in for the image-slider library's ViewPagerEx (com.daimajia.slider): the served AAR is built on the
// old android.support.v4 classes, which no registry here serves. Only what the app calls: the page listener.
package com.daimajia.slider.library.Tricks;

public class ViewPagerEx {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
