/*
 * Shows a dimmed event popup with a checkbox row that a constructor flag shows or hides, and
 * reports the checkbox state to a listener when the popup is closed. Only the close layer is wired
 * to onClick, so tapping it is the single path that dismisses the dialog and calls onClose.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;

public class PhotoEventDialog extends Dialog implements View.OnClickListener {

    private LinearLayout ly_checkbox;
    private CheckBox chk_btn;
    private RelativeLayout rly_close;
    private boolean m_isCheckShow;

    private PhotoEventDialogListener m_listener;
    private Activity m_activity;

    public interface PhotoEventDialogListener {
        void onClose(boolean isChecked);
    }

    /**
     * The context must be an Activity for the cast; isCheckShow is applied once, in onCreate.
     */
    public PhotoEventDialog(Context context, boolean isCheckShow, PhotoEventDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        m_activity = (Activity) context;
        m_isCheckShow = isCheckShow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;

        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_event_menu);

        GogotalkApplication m_app = (GogotalkApplication)getContext().getApplicationContext();

        // The checkbox is looked up even when its row will be hidden, because onClick reads it on
        // every close.
        chk_btn = (CheckBox) findViewById(R.id.chk_btn);
        ly_checkbox = (LinearLayout) findViewById(R.id.ly_checkbox);

        if (m_isCheckShow) {
            ly_checkbox.setVisibility(View.VISIBLE);
        } else {
            ly_checkbox.setVisibility(View.GONE);
        }

        rly_close = (RelativeLayout) findViewById(R.id.rly_popup_close);
        rly_close.setOnClickListener(this);
    }

    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.rly_popup_close:
                dismiss();
                // The checkbox is read after dismiss(). When the row was hidden the user could not
                // change it, so the reported value is whatever state the layout gave it.
                if (m_listener != null) m_listener.onClose(chk_btn.isChecked());
                break;
        }
    }
}
