package com.dalvenix.gogotalk.ui.dialog;

import android.content.Context;

import com.dalvenix.gogotalk.R;

/**
 * Notice that the peer captured the video-chat screen. One OK button; the text is fixed in the layout.
 */
public class ScreenShotGuideDialog extends OkDialog {
    public ScreenShotGuideDialog(Context context, ScreenShotGuideDialogListener listener) {
        super(context, R.layout.dialog_screenshot_guide, listener == null ? null : listener::onOk);
    }

    public interface ScreenShotGuideDialogListener {
        void onOk();
    }
}
