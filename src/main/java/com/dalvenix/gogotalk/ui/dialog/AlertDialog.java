/*
 * Two-button dialog whose title, message and both button labels come from the constructor and are
 * applied to the views in onCreate. A click on either button dismisses the dialog first and then
 * reports onOK or onCancel to the optional listener. It inflates the same layout as
 * DeletePopupDialog; the difference is that cancel is reported here as well.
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

public class AlertDialog extends Dialog implements View.OnClickListener {

    private AlertDialogListener m_listener;
    private Activity m_activity;

    private String mTitle;
    private String mContent;
    private String mYes;
    private String mNo;

    public AlertDialog(Context context, String title, String content, String yes, String no, AlertDialogListener listener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        m_listener = listener;
        // The context must be an Activity, or this cast throws ClassCastException at construction.
        m_activity = (Activity)context;

        mTitle   = title;
        mContent = content;
        mYes     = yes;
        mNo      = no;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = (float)0.8;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_delete_popup);

        GogotalkApplication app = (GogotalkApplication)getContext().getApplicationContext();

        TextView popup_title   = (TextView)findViewById(R.id.popup_title);
        TextView popup_content = (TextView)findViewById(R.id.popup_content);
        Button   btn_ok        = (Button)findViewById(R.id.btn_ok);
        Button   btn_cancel    = (Button)findViewById(R.id.btn_cancel);

        // The stored strings are read only here, during the first show, and the class offers no
        // setters, so the texts are fixed once the dialog is built.
        popup_title.setText(mTitle);
        popup_content.setText(mContent);
        btn_ok.setText(mYes);
        btn_cancel.setText(mNo);

        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btn_ok:
                // Dismissing before the callback means a listener that opens another dialog does
                // so after this one is already closing.
                dismiss();

                if (m_listener != null)
                    m_listener.onOK();
                break;

            case R.id.btn_cancel:
                dismiss();

                if (m_listener != null)
                    m_listener.onCancel();
                break;

            // Any other view id falls through without dismissing.
            default:
                break;
        }
    }

    public interface AlertDialogListener
    {
        public void onOK();
        public void onCancel();
    }
}
