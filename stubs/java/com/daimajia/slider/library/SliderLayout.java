// Stand-in for com.daimajia.slider.library.SliderLayout (daimajia AndroidImageSlider; the served
// 1.1.5 needs the old Android Support Library, which no registry here serves). ImageViewActivity
// only finds it and hides it, so it is a plain RelativeLayout.
package com.daimajia.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SliderLayout extends RelativeLayout {
    public SliderLayout(Context context) {
        super(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
