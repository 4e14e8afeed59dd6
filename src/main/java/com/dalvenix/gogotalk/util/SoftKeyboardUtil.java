package com.dalvenix.gogotalk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a listener when the soft keyboard opens or closes over an Activity. The activity's root
 * view is watched: when the visible part of the window is more than a quarter shorter than the
 * root view, the keyboard counts as shown. The listener hears only changes, with the visible
 * frame, on the UI thread.
 */
public class SoftKeyboardUtil {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isToggle, Rect rect);
    }

    private static final Map<SoftKeyboardToggleListener, Registration> s_registrations =
            new HashMap<SoftKeyboardToggleListener, Registration>();

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        removeKeyboardToggleListener(listener);
        s_registrations.put(listener, new Registration(activity, listener));
    }

    public static void removeKeyboardToggleListener(SoftKeyboardToggleListener listener) {
        Registration registration = s_registrations.remove(listener);
        if (registration != null)
            registration.remove();
    }

    private static class Registration implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View m_root;
        private final SoftKeyboardToggleListener m_listener;
        private Boolean m_isShown = null;

        Registration(Activity activity, SoftKeyboardToggleListener listener) {
            m_root = activity.findViewById(android.R.id.content).getRootView();
            m_listener = listener;
            m_root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        void remove() {
            m_root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            m_root.getWindowVisibleDisplayFrame(rect);
            int height = m_root.getHeight();
            boolean isShown = height > 0 && height - rect.bottom > height / 4;
            if (m_isShown == null || m_isShown != isShown) {
                // The first layout only records the state; later ones report changes.
                boolean isFirst = m_isShown == null;
                m_isShown = isShown;
                if (!isFirst || isShown)
                    m_listener.onToggleSoftKeyboard(isShown, rect);
            }
        }
    }
}
