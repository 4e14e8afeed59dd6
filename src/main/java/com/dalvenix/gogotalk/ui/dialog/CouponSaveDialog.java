package com.dalvenix.gogotalk.ui.dialog;

import android.content.Context;

import com.dalvenix.gogotalk.R;

/**
 * Notice that a coupon was registered. One OK button; the text is fixed in the layout.
 */
public class CouponSaveDialog extends OkDialog {
    public CouponSaveDialog(Context context, CouponSaveDialogListener listener) {
        super(context, R.layout.dialog_coupon_save, listener == null ? null : listener::onOk);
    }

    public interface CouponSaveDialogListener {
        void onOk();
    }
}
