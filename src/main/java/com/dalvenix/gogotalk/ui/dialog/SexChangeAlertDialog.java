package com.dalvenix.gogotalk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dalvenix.gogotalk.R;

/**
 * Warns that the chosen sex cannot be changed later. OK and cancel buttons; only OK reaches the listener.
 */
public class SexChangeAlertDialog extends Dialog implements View.OnClickListener {
    private SexChangeAlertDialogListener m_listener;

    public SexChangeAlertDialog(Context context, SexChangeAlertDialogListener listener) {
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

        setContentView(R.layout.dialog_sex_change_alert);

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

    public interface SexChangeAlertDialogListener {
        void onOk();
    }
}
