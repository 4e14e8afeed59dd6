package com.dalvenix.gogotalk.ui.dialog;

import android.content.Context;

import com.dalvenix.gogotalk.R;

/**
 * Asks for confirmation before a point purchase. OK and cancel buttons; only OK reaches the listener.
 */
public class ChargeAlertDialog extends OkDialog {
    public ChargeAlertDialog(Context context, ChargeAlertDialogListener listener) {
        super(context, R.layout.dialog_charge_alert, listener == null ? null : listener::onOk);
    }

    public interface ChargeAlertDialogListener {
        void onOk();
    }
}
