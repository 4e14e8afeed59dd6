/*
 * Bank picker: a dimmed dialog whose wheel lists a fixed set of 23 bank names and starts at the
 * first. The cancel text reports onCancel. The done text and the close area both report onDone
 * with the string currently selected on the wheel, so closing counts as a choice, not a cancel.
 * Every path dismisses the dialog before calling the optional listener.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.ui.widget.MyWheelView;

import java.util.ArrayList;

public class BankSelectDialog extends Dialog implements View.OnClickListener
{
    private BankSelectDialogListener m_listener;
    private Activity                 m_activity;

    private MyWheelView wheel_vw;

    public BankSelectDialog (Context context, BankSelectDialogListener Listener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        m_listener   = Listener;
        // The context must be an Activity, or this cast throws ClassCastException.
        m_activity   = (Activity)context;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = (float)0.8;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_bank_select);

        wheel_vw = (MyWheelView)findViewById(R.id.wheel_view_wv);

        // Insertion order is wheel order, and onDone delivers the display string itself rather
        // than an index. Callers must therefore compare against these exact names, and renaming an
        // entry changes what they receive.
        ArrayList<String> items = new ArrayList<String>();
        items.add("국민은행");
        items.add("우리은행");
        items.add("신한은행");
        items.add("농협은행");
        items.add("하나은행");
        items.add("SC은행");
        items.add("기업은행");
        items.add("산업은행");
        items.add("씨티은행");
        items.add("HSBC은행");
        items.add("도이치은행");
        items.add("경남은행");
        items.add("전북은행");
        items.add("광주은행");
        items.add("대구은행");
        items.add("부산은행");
        items.add("제주은행");
        items.add("우체국은행");
        items.add("새마을금고");
        items.add("수협은행");
        items.add("신협은행");
        items.add("카카오은행");
        items.add("케이뱅크");

        // Offset, items and selection are set in this order; setSeletion(0) makes the first entry
        // the initial choice.
        wheel_vw.setOffset(4);
        wheel_vw.setItems(items);
        wheel_vw.setSeletion(0);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        findViewById(R.id.rly_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.tv_cancel:

                dismiss();

                if (m_listener != null)
                    m_listener.onCancel();

                break;

            // Because rly_close falls through to tv_done, tapping the close area reports the
            // current wheel item exactly as done does.
            case R.id.rly_close:
            case R.id.tv_done:

                dismiss();

                if (m_listener != null)
                    m_listener.onDone(wheel_vw.getSeletedItem());

                break;

        }
    }

    public interface BankSelectDialogListener
    {
        public void onDone(String item);
        public void onCancel();
    }
}
