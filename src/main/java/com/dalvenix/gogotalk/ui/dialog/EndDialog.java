/*
 * Shows a full-screen translucent dialog with two toggle buttons plus OK and Cancel, and reports
 * the toggles' final states to a caller-supplied listener. onCreate inflates the layout and starts
 * both toggles selected. onClick flips a toggle's selected state on each tap. Only OK hands both
 * states to the listener before closing; Cancel closes without any callback.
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

public class EndDialog extends Dialog implements View.OnClickListener {
    GogotalkApplication m_app = null; 
    private Button btnOK;
    private Button btnCancel;
    private Button btnVideoLink;
    private Button btnMessageLink;

    /**
     * Receives the two toggle states when OK is tapped; no other path calls it.
     */
    private EndDialogListener m_listener;
    private Activity m_activity;

    public interface EndDialogListener {
        void OnOK(boolean bVideoLink, boolean bMessageLink);
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException at
     * construction.
     */
    public EndDialog(Context context, EndDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        m_activity = (Activity) context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window attributes, and FLAG_DIM_BEHIND with a
        // dimAmount of 0.9 darkens the screen behind the dialog.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;

        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_end);

        m_app = (GogotalkApplication)getContext().getApplicationContext();

        btnOK = (Button) findViewById(R.id.btn_ok);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnVideoLink = (Button)findViewById(R.id.btn_video);
        // Both toggles start selected, so tapping OK without touching them reports (true, true).
        btnVideoLink.setSelected(true);
        btnMessageLink = (Button)findViewById(R.id.btn_message);
        btnMessageLink.setSelected(true);

        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnVideoLink.setOnClickListener(this);
        btnMessageLink.setOnClickListener(this);
    }




    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_video:
                // Each tap inverts the current selection, so two taps leave the toggle as it
                // started.
                btnVideoLink.setSelected(!btnVideoLink.isSelected());
                break;
            case R.id.btn_message:
                btnMessageLink.setSelected(!btnMessageLink.isSelected());
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                // The states are read before dismiss(); for example, tapping the video toggle once
                // and then OK gives OnOK(false, true).
                m_listener.OnOK(btnVideoLink.isSelected(), btnMessageLink.isSelected());
                dismiss();
                break;
        }
    }
}
