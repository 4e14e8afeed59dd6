package com.dalvenix.gogotalk.ui.dialog;

import android.content.Context;

import com.dalvenix.gogotalk.R;

/**
 * Warning that a screen capture during the video chat was detected and reported. One OK button; the text is fixed in the layout.
 */
public class ScreenShotDialog extends OkDialog {
    public ScreenShotDialog(Context context, ScreenShotDialogListener listener) {
        super(context, R.layout.dialog_screenshot, listener == null ? null : listener::onOk);
    }

    public interface ScreenShotDialogListener {
        void onOk();
    }
}
