package com.dalvenix.gogotalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One-line notice ticker. After setText, startScroll moves the text from the right edge until it
 * has left on the left, then starts over, at a steady speed whatever the text's length.
 */
public class ScrollViewText extends AppCompatTextView {

    private static final int SPEED_DP_PER_SEC = 60;

    private Scroller m_scroller;
    private boolean m_isScrolling = false;

    public ScrollViewText(Context context) {
        this(context, null);
    }

    public ScrollViewText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScrollViewText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(null);
        setHorizontallyScrolling(true);
        m_scroller = new Scroller(context, new LinearInterpolator());
        // TextView.computeScroll drives the view's scrollX from this scroller.
        setScroller(m_scroller);
    }

    /** Starts (or restarts from the right edge) the scrolling of the current text. */
    public void startScroll() {
        m_isScrolling = true;
        scrollFromStart();
    }

    private void scrollFromStart() {
        int textWidth = (int) getPaint().measureText(getText().toString());
        int distance = textWidth + getWidth();
        float speed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SPEED_DP_PER_SEC,
                getResources().getDisplayMetrics());
        int duration = (int) (distance * 1000 / speed);
        m_scroller.forceFinished(true);
        if (distance <= 0 || duration <= 0)
            return;
        m_scroller.startScroll(-getWidth(), 0, distance, 0, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (m_isScrolling && m_scroller.isFinished() && getWidth() > 0)
            scrollFromStart();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // startScroll may run before layout, when the width is still 0.
        if (m_isScrolling)
            scrollFromStart();
    }
}
