package com.dalvenix.gogotalk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dalvenix.gogotalk.R;

/**
 * Asks for confirmation before a point purchase. OK and cancel buttons; only OK reaches the listener.
 */
public class ChargeAlertDialog extends Dialog implements View.OnClickListener {
    private ChargeAlertDialogListener m_listener;

    public ChargeAlertDialog(Context context, ChargeAlertDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_charge_alert);

        Button btnOK = findViewById(R.id.btn_ok);
        Button btnCancel = findViewById(R.id.btn_cancel);

        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View p_v) {
        switch (p_v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                dismiss();
                if (m_listener != null)
                    m_listener.onOk();
                break;
        }
    }

    public interface ChargeAlertDialogListener {
        void onOk();
    }
}
