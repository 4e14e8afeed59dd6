/*
 * Shows a dimmed picker of ages from 20 to 60 and hands the choice to a listener supplied by the
 * caller. The constructor only stores the listener. The wheel is filled in onCreate, which runs
 * when the dialog is first shown. Each button click dismisses the dialog first and then calls
 * onDone with the selected string, or onCancel.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.ui.widget.WheelView;

import java.util.ArrayList;

public class AgeSelectDialog extends Dialog implements View.OnClickListener
{
    private AgeSelectDialogListener m_listener;
    private Activity                    m_activity;

    private WheelView                   wheel_vw;

    public AgeSelectDialog (Context context, AgeSelectDialogListener Listener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        m_listener   = Listener;
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException at construction.
        m_activity   = (Activity)context;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // FLAG_DIM_BEHIND with dimAmount 0.8 darkens whatever lies behind the dialog, on a scale
        // where 0 is no dimming and 1 is full.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = (float)0.8;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_age_select);

        wheel_vw = (WheelView)findViewById(R.id.wheel_view_wv);

        ArrayList<String> items = new ArrayList<String>();
        // The bounds are inclusive, giving 41 strings from "20" to "60", so selection index 0
        // starts the wheel at "20".
        for (int i = 20; i <= 60; i++)
            items.add(String.format("%d", i));

        wheel_vw.setOffset(2);
        wheel_vw.setItems(items);
        wheel_vw.setSeletion(0);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.tv_cancel:

                dismiss();

                // A null listener is allowed; the dialog still closes.
                if (m_listener != null)
                    m_listener.onCancel();

                break;

            case R.id.tv_done:

                dismiss();

                if (m_listener != null)
                    m_listener.onDone(wheel_vw.getSeletedItem());

                break;


        }
    }

    public interface AgeSelectDialogListener
    {
        public void onDone(String item);
        public void onCancel();
    }
}
