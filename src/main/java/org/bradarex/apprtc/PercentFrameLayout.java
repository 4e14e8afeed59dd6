/*
 * Measures every visible child to the same percent of this layout's measured size and places each
 * at the same percent offset of its bounds, so all children share one rectangle and overlap there.
 * setPosition stores the four values and asks for a new layout pass.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lays its children out in a rectangle given in percent of its own size (setPosition), e.g. the
 * local preview as a small inset over the remote video. The whole area by default.
 */
public class PercentFrameLayout extends FrameLayout {
    /**
     * The percents are not clamped: values below 0 or above 100 size or place children outside the
     * layout.
     */
    private int xPercent = 0;
    private int yPercent = 0;
    private int widthPercent = 100;
    private int heightPercent = 100;

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int xPercent, int yPercent, int widthPercent, int heightPercent) {
        this.xPercent = xPercent;
        this.yPercent = yPercent;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Integer division truncates, e.g. a width of 1080 at 33 percent gives 35640 / 100 = 356
        // pixels.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width * widthPercent / 100, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height * heightPercent / 100, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Offsets use the bounds from the parent, e.g. 1080 wide at xPercent 70 puts children at x
        // 756; their sizes come from onMeasure.
        int childLeft = (right - left) * xPercent / 100;
        int childTop = (bottom - top) * yPercent / 100;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE)
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }
}
