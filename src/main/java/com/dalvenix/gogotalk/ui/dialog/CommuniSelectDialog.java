/*
 * Picker dialog with six fixed labels on a dimmed wheel; it reports the chosen label as a string.
 * Cancel reports onCancel. Done and the close area both dismiss and report onDone with the current
 * wheel item. The listener is optional and is always called after dismissal.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.ui.widget.CommuniSheelView;

import java.util.ArrayList;

public class CommuniSelectDialog extends Dialog implements View.OnClickListener
{
    private CommuniSelectDialogListener m_listener;
    private Activity                 m_activity;

    private CommuniSheelView wheel_vw;

    public CommuniSelectDialog (Context context, CommuniSelectDialogListener Listener)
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

        setContentView(R.layout.dialog_communi_select);
        wheel_vw = (CommuniSheelView)findViewById(R.id.wheel_view_wv);

        ArrayList<String> items = new ArrayList<String>();
        items.add("KT");
        items.add("SK");
        items.add("LG U+");
        // These three repeat the first three with a trailing space, so they are distinct strings.
        // onDone passes the space through, and a caller comparing against the unspaced form will
        // not match them.
        items.add("KT ");
        items.add("SK ");
        items.add("LG U+ ");

        // Offset, items and selection are set in this order; selection 0 starts on the first
        // label.
        wheel_vw.setOffset(2);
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

            // The close area falls through to done, so it reports the current item instead of
            // cancelling.
            case R.id.rly_close:
            case R.id.tv_done:

                dismiss();

                if (m_listener != null)
                    m_listener.onDone(wheel_vw.getSeletedItem());

                break;

        }
    }

    public interface CommuniSelectDialogListener
    {
        public void onDone(String item);
        public void onCancel();
    }
}
