package com.dalvenix.gogotalk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dalvenix.gogotalk.R;

/**
 * Warning that a screen capture during the video chat was detected and reported. One OK button; the text is fixed in the layout.
 */
public class ScreenShotDialog extends Dialog implements View.OnClickListener {
    private ScreenShotDialogListener m_listener;

    public ScreenShotDialog(Context context, ScreenShotDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_screenshot);

        Button btnOK = findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Dismissed before onOk, so the listener can show the next dialog or toast.
                dismiss();
                if (m_listener != null)
                    m_listener.onOk();
                break;
        }
    }

    public interface ScreenShotDialogListener {
        void onOk();
    }
}
