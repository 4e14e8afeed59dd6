package com.dalvenix.gogotalk.ui.dialog;

import android.content.Context;

import com.dalvenix.gogotalk.R;

/**
 * Warns that the chosen sex cannot be changed later. OK and cancel buttons; only OK reaches the listener.
 */
public class SexChangeAlertDialog extends OkDialog {
    public SexChangeAlertDialog(Context context, SexChangeAlertDialogListener listener) {
        super(context, R.layout.dialog_sex_change_alert, listener == null ? null : listener::onOk);
    }

    public interface SexChangeAlertDialogListener {
        void onOk();
    }
}
