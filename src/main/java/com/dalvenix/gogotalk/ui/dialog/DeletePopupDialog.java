/*
 * Yes/no confirmation dialog built from a caller-supplied title, message and two button labels.
 * The yes button dismisses and then calls onOK on the optional listener; the no button only
 * dismisses, so the listener learns only of acceptance. CashTransDialog uses it to confirm a point
 * transfer. AlertDialog inflates the same layout and also reports cancel.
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

public class DeletePopupDialog extends Dialog implements View.OnClickListener {

    private DeletePopupDialogListener m_listener;
    private Activity m_activity;

    private String mTitle;
    private String mContent;
    private String mYes;
    private String mNo;

    public DeletePopupDialog(Context context, String title, String content, String yes, String no, DeletePopupDialogListener listener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        m_listener = listener;
        // The context must be an Activity, or this cast throws ClassCastException.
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

        // The texts are read only here, during the first show, so they are fixed from construction
        // onward.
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
                dismiss();

                if (m_listener != null)
                    m_listener.onOK();
                break;

            case R.id.btn_cancel:
                // No callback here, so a caller cannot tell a refusal from the dialog simply
                // closing.
                dismiss();
                break;

            default:
                break;
        }
    }

    public interface DeletePopupDialogListener
    {
        public void onOK();
    }
}
