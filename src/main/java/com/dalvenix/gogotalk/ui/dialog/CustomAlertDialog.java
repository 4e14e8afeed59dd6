package com.dalvenix.gogotalk.ui.dialog;

import android.content.Context;

import com.dalvenix.gogotalk.R;

/**
 * Notice that the authentication SMS could not be sent. One OK button; the text is fixed in the layout.
 */
public class CustomAlertDialog extends OkDialog {
    public CustomAlertDialog(Context context, CustomAlertDialogListener listener) {
        super(context, R.layout.dialog_custom_alert, listener == null ? null : listener::onOk);
    }

    public interface CustomAlertDialogListener {
        void onOk();
    }
}
