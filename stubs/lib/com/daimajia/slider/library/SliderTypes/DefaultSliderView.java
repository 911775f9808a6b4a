// Stand-in for the image-slider library's DefaultSliderView (com.daimajia.slider): an image-only slide.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;

public class DefaultSliderView extends BaseSliderView {
    public DefaultSliderView(Context context) {
        super(context);
    }
}
