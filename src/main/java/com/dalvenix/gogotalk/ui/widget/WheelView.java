package com.dalvenix.gogotalk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical scroll picker: a ScrollView over one TextView per item, with "offset" empty rows above
 * and below so every item can reach the middle row. The view is 2 * offset + 1 rows high; the
 * item in the middle row is the selected one, drawn darker between two lines. When a fling or
 * drag ends, the list snaps to the nearest row.
 *
 * Call setOffset before setItems, then setSeletion.
 */
public class WheelView extends ScrollView {

    private static final int ITEM_HEIGHT_DP = 40;
    private static final int COLOR_SELECTED = Color.parseColor("#222222");
    private static final int COLOR_NORMAL = Color.parseColor("#AAAAAA");

    private LinearLayout m_llItems;
    private final List<String> m_items = new ArrayList<String>();
    private int m_nOffset = 1;
    private int m_nSelectedIndex = 1;           // index into m_items, which holds the padding rows
    private int m_nItemHeight;
    private int m_nPendingScrollY = -1;
    private final Paint m_linePaint = new Paint();

    private final Runnable m_scrollEndCheck = new Runnable() {
        private int m_nLastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            if (y != m_nLastY) {
                m_nLastY = y;
                postDelayed(this, 50);
                return;
            }
            m_nLastY = -1;
            int remainder = y % m_nItemHeight;
            if (remainder != 0)
                smoothScrollTo(0, remainder > m_nItemHeight / 2 ? y - remainder + m_nItemHeight : y - remainder);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        m_nItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                getResources().getDisplayMetrics());
        m_linePaint.setColor(COLOR_NORMAL);
        m_linePaint.setStrokeWidth(Math.max(1, m_nItemHeight / 40));
        m_llItems = new LinearLayout(context);
        m_llItems.setOrientation(LinearLayout.VERTICAL);
        addView(m_llItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Number of rows shown above and below the selected row. */
    public void setOffset(int offset) {
        m_nOffset = offset;
    }

    public void setItems(List<String> list) {
        m_items.clear();
        for (int i = 0; i < m_nOffset; i++)
            m_items.add("");
        m_items.addAll(list);
        for (int i = 0; i < m_nOffset; i++)
            m_items.add("");

        m_llItems.removeAllViews();
        for (String item : m_items) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            m_llItems.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, m_nItemHeight));
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        int height = m_nItemHeight * (m_nOffset * 2 + 1);
        if (lp != null) {
            lp.height = height;
            setLayoutParams(lp);
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        m_nSelectedIndex = m_nOffset;
        refreshItemColors();
    }

    /** Selects the item at position (0 = first real item) and scrolls it into the middle row. */
    public void setSeletion(int position) {
        final int p = Math.max(0, Math.min(position, m_items.size() - 2 * m_nOffset - 1));
        m_nSelectedIndex = p + m_nOffset;
        refreshItemColors();
        // Scrolled in onLayout: before the first layout the view has no height to scroll in.
        m_nPendingScrollY = p * m_nItemHeight;
        requestLayout();
    }

    public String getSeletedItem() {
        return m_items.get(m_nSelectedIndex);
    }

    public int getSeletedIndex() {
        return m_nSelectedIndex - m_nOffset;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (m_nPendingScrollY >= 0) {
            scrollTo(0, m_nPendingScrollY);
            m_nPendingScrollY = -1;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int index = m_nOffset + Math.round((float) t / m_nItemHeight);
        index = Math.max(m_nOffset, Math.min(index, m_items.size() - m_nOffset - 1));
        if (index != m_nSelectedIndex) {
            m_nSelectedIndex = index;
            refreshItemColors();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(m_scrollEndCheck);
            postDelayed(m_scrollEndCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The canvas is already shifted by the scroll, so the lines stay around the middle row.
        float top = getScrollY() + m_nItemHeight * m_nOffset;
        canvas.drawLine(0, top, getWidth(), top, m_linePaint);
        canvas.drawLine(0, top + m_nItemHeight, getWidth(), top + m_nItemHeight, m_linePaint);
    }

    private void refreshItemColors() {
        for (int i = 0; i < m_llItems.getChildCount(); i++)
            ((TextView) m_llItems.getChildAt(i)).setTextColor(i == m_nSelectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
    }
}
