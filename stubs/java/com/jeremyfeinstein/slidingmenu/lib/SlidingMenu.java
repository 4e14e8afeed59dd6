// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (jfeinstein10 SlidingMenu), a
// small working replacement with the members the app calls. attachToActivity lays it over the
// activity's content; setMenu puts the menu layout on the right (mode RIGHT), leaving the
// behind offset of the content uncovered. toggle slides the menu in over the content or back out;
// a tap on the uncovered content closes an open menu, as in the library.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    private static final int SLIDE_MS = 250;

    public interface OnCloseListener {
        void onClose();
    }

    private int m_nMode;
    private float m_fFadeDegree;
    private int m_nBehindOffset;
    private View m_menu;
    private boolean m_bShowing;
    private OnCloseListener m_closeListener;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setMode(int mode) {
        m_nMode = mode;
    }

    /** Only TOUCHMODE_NONE is used: the menu opens by toggle(), not by swiping the content. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** How faded the menu starts its slide in: 0 not at all, 1 fully transparent. */
    public void setFadeDegree(float fadeDegree) {
        m_fFadeDegree = fadeDegree;
    }

    /** Width of the content left uncovered beside the open menu. */
    public void setBehindOffset(int behindOffset) {
        m_nBehindOffset = behindOffset;
        if (m_menu != null) {
            m_menu.setLayoutParams(menuParams());
        }
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnCloseListener(OnCloseListener listener) {
        m_closeListener = listener;
    }

    public void setMenu(int layoutResId) {
        if (m_menu != null) {
            removeView(m_menu);
        }
        m_menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        // Taps on the menu's empty parts stay in the menu.
        m_menu.setClickable(true);
        addView(m_menu, menuParams());
    }

    public boolean isMenuShowing() {
        return m_bShowing;
    }

    public void toggle() {
        if (m_bShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void showMenu() {
        m_bShowing = true;
        setVisibility(VISIBLE);
        bringToFront();
        m_menu.animate().cancel();
        m_menu.setTranslationX(slideDistance());
        m_menu.setAlpha(1f - m_fFadeDegree);
        m_menu.animate().translationX(0f).alpha(1f).setDuration(SLIDE_MS);
    }

    private void showContent() {
        m_bShowing = false;
        m_menu.animate().cancel();
        m_menu.animate().translationX(slideDistance()).alpha(1f - m_fFadeDegree).setDuration(SLIDE_MS)
                .withEndAction(() -> {
                    if (!m_bShowing) {
                        setVisibility(GONE);
                    }
                });
        if (m_closeListener != null) {
            m_closeListener.onClose();
        }
    }

    /** How far the menu moves to be fully off screen on its side. */
    private float slideDistance() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return m_nMode == RIGHT ? width : -width;
    }

    private LayoutParams menuParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                m_nMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
        if (m_nMode == RIGHT) {
            params.leftMargin = m_nBehindOffset;
        } else {
            params.rightMargin = m_nBehindOffset;
        }
        return params;
    }

    /** A touch outside the menu lands here: it closes an open menu and goes no further. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!m_bShowing) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return true;
    }
}
