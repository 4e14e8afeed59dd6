/*
 * Shows a full-window translucent dialog with OK and Cancel buttons over a dimmed background. Both
 * buttons route to onClick: Cancel only closes the dialog, while OK closes it and then calls the
 * listener's onOk if a listener was given.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;

public class VideoStartAlertDialog extends Dialog implements View.OnClickListener {
    private VideoStartAlertDialog.VideoStartAlertDialogListener m_listener;
    private Activity m_activity;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here at
     * construction.
     */
    public VideoStartAlertDialog(Context context, VideoStartAlertDialog.VideoStartAlertDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        m_activity = (Activity)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces the window's attributes as a whole, so only the dim flag
        // and the 0.8 amount are set. FLAG_DIM_BEHIND must be present for dimAmount to have any
        // effect.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_video_start_alert);

        GogotalkApplication app = (GogotalkApplication)getContext().getApplicationContext();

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
                // The dialog is dismissed before onOk runs, so the listener sees it already
                // closed.
                dismiss();
                if (m_listener != null)
                    m_listener.onOk();
                break;
        }
    }

    public interface VideoStartAlertDialogListener {
        void onOk();
    }
}
