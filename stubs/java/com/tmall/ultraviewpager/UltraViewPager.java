// Stand-in for com.tmall.ultraviewpager.UltraViewPager (Alibaba UltraViewPager; the served
// 1.0.7.8 needs the old Android Support Library, which no registry here serves). A small working
// replacement holding an androidx ViewPager: horizontal or vertical paging, and auto-scroll that
// moves to the next page every given interval while attached to a window. At the last page it
// goes on to the first when the infinite loop is on, and stops otherwise.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class UltraViewPager extends RelativeLayout {

    public enum ScrollMode {
        HORIZONTAL, VERTICAL
    }

    private final PagerView m_pager;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private boolean m_bInfiniteLoop;
    private int m_nAutoScrollMs;

    private final Runnable m_autoScroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = m_pager.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            int next = m_pager.getCurrentItem() + 1;
            if (next >= count && m_bInfiniteLoop) {
                next = 0;
            }
            if (next < count) {
                m_pager.setCurrentItem(next, true);
                m_handler.postDelayed(this, m_nAutoScrollMs);
            }
        }
    };

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_pager = new PagerView(context);
        addView(m_pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollMode(ScrollMode scrollMode) {
        m_pager.m_bVertical = scrollMode == ScrollMode.VERTICAL;
        m_pager.setPageTransformer(false, m_pager.m_bVertical ? new VerticalTransformer() : null);
        m_pager.setOverScrollMode(m_pager.m_bVertical ? OVER_SCROLL_NEVER : OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    public void setAdapter(PagerAdapter adapter) {
        m_pager.setAdapter(adapter);
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        m_bInfiniteLoop = infiniteLoop;
    }

    /** Moves to the next page every intervalMs milliseconds. */
    public void setAutoScroll(int intervalMs) {
        m_nAutoScrollMs = intervalMs;
        m_handler.removeCallbacks(m_autoScroll);
        if (isAttachedToWindow()) {
            m_handler.postDelayed(m_autoScroll, m_nAutoScrollMs);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (m_nAutoScrollMs > 0) {
            m_handler.removeCallbacks(m_autoScroll);
            m_handler.postDelayed(m_autoScroll, m_nAutoScrollMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        m_handler.removeCallbacks(m_autoScroll);
        super.onDetachedFromWindow();
    }

    /** Lays the pages out top to bottom instead of side by side. */
    private static class VerticalTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }
    }

    /** A ViewPager that, in vertical mode, takes vertical drags as its paging drags. */
    private static class PagerView extends ViewPager {
        boolean m_bVertical;

        PagerView(Context context) {
            super(context);
        }

        private MotionEvent swapXY(MotionEvent event) {
            float x = event.getX() / getWidth() * getHeight();
            float y = event.getY() / getHeight() * getWidth();
            event.setLocation(y, x);
            return event;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (!m_bVertical) {
                return super.onInterceptTouchEvent(event);
            }
            boolean intercept = super.onInterceptTouchEvent(swapXY(event));
            swapXY(event);
            return intercept;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return super.onTouchEvent(m_bVertical ? swapXY(event) : event);
        }
    }
}
