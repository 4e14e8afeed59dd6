/*
 * Single-button notice dialog. The title, message and button label come from the constructor and
 * are set on the views in onCreate. Pressing the button dismisses the dialog and then calls onOK
 * on the listener, if one was given. There is no cancel callback.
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

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private ConfirmDialogListener m_listener;
    private Activity m_activity;

    private String mTitle;
    private String mContent;
    private String mYes;

    public ConfirmDialog(Context context, String title, String content, String yes, ConfirmDialogListener listener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        m_listener = listener;
        // The context must be an Activity, or this cast throws ClassCastException at construction.
        m_activity = (Activity)context;

        mTitle   = title;
        mContent = content;
        mYes     = yes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = (float)0.8;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_confirm);

        GogotalkApplication app = (GogotalkApplication)getContext().getApplicationContext();

        TextView popup_title   = (TextView)findViewById(R.id.popup_title);
        TextView popup_content = (TextView)findViewById(R.id.popup_content);
        Button   btn_ok        = (Button)findViewById(R.id.btn_ok);

        popup_title.setText(mTitle);
        popup_content.setText(mContent);
        // The stored strings are read only here, at first show, and the class has no setters, so
        // the texts cannot be changed afterwards.
        btn_ok.setText(mYes);

        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btn_ok:
                // Dismissing before onOK lets the listener open another dialog or leave the screen
                // after this one is already closing.
                dismiss();

                if (m_listener != null)
                    m_listener.onOK();
                break;

            default:
                break;
        }
    }

    public interface ConfirmDialogListener
    {
        public void onOK();
    }
}
