/*
 * Builds a dimmed dialog whose title embeds a caller-given name and whose body shows a
 * caller-given message, in one of two button setups chosen by a constructor flag. When the flag is
 * false, only the cancel button is shown and it is relabelled as a single acknowledgement. When
 * the flag is true, both buttons show and cancel gets a refusal label. Each button dismisses the
 * dialog first and then calls the listener, if one was given.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenix.gogotalk.Const;
import com.dalvenix.gogotalk.R;

public class GpsAllowDialog extends Dialog implements View.OnClickListener, Const {

    private GpsAllowDialogListener m_listener;
    private String m_strName;
    private String m_strMessage;
    private boolean m_isEnableAllowGps;
    private Activity m_activity;

    public interface GpsAllowDialogListener {
        void onConfirm();
        void onClose();
    }

    /**
     * The context must be an Activity because of the cast; name and message are only stored here
     * and applied in onCreate.
     */
    public GpsAllowDialog(Context context, String name, String message, boolean isEnableAllowGps, GpsAllowDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        m_strName = name;
        m_strMessage = message;
        m_activity = (Activity) context;
        m_isEnableAllowGps = isEnableAllowGps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;

        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_allow_gps);

        // The title resource is used as a String.format pattern, with m_strName as its one
        // argument.
        String strTitle = getContext().getResources().getString(R.string.dlg_allow_gps_title);
        ((TextView) findViewById(R.id.tv_title)).setText(String.format(strTitle, m_strName));
        ((TextView) findViewById(R.id.tv_content)).setText(m_strMessage);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        // Visibility and label are set in both branches, so the button setup depends only on
        // m_isEnableAllowGps and not on the layout's defaults.
        if (!m_isEnableAllowGps) {
            findViewById(R.id.btn_ok).setVisibility(View.GONE);
            ((Button)findViewById(R.id.btn_cancel)).setText("확인");
        } else {
            findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.btn_cancel)).setText("허용안함");
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The dialog is dismissed before onClose runs, and with a null listener the tap
                // only closes it.
                dismiss();
                if (m_listener != null) m_listener.onClose();
                break;
            case R.id.btn_ok:
                dismiss();
                if (m_listener != null) m_listener.onConfirm();
                break;

        }
    }
}
