/*
 * Shows a dimmed event popup whose only control is a close area, with an optional checkbox row
 * that the caller turns on or off. Closing dismisses the popup and passes the checkbox state to
 * the listener.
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

public class RankingEventDialog extends Dialog implements View.OnClickListener {
    private RelativeLayout rly_close;
    private LinearLayout ly_checkbox;
    private CheckBox chk_btn;

    private RankingEventDialogListener m_listener;
    private Activity m_activity;
    private boolean m_isCheckboxShow = false;

    /**
     * The context is cast to Activity, so any other Context throws here. isCheckShow decides
     * whether the checkbox row is visible.
     */
    public RankingEventDialog(Context _context, boolean isCheckShow, RankingEventDialogListener listener) {
        super(_context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        m_activity = (Activity) _context;
        m_isCheckboxShow = isCheckShow;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        layout.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layout.dimAmount = 0.8f;

        getWindow().setAttributes(layout);

        setContentView(R.layout.dialog_rank_event_menu);

        GogotalkApplication app = (GogotalkApplication) getContext().getApplicationContext();
        chk_btn = (CheckBox) findViewById(R.id.chk_btn);

        ly_checkbox = (LinearLayout) findViewById(R.id.ly_checkbox);
        // The row's visibility is fixed at creation from the constructor flag.
        if(m_isCheckboxShow){
            ly_checkbox.setVisibility(View.VISIBLE);
        }else{
            ly_checkbox.setVisibility(View.GONE);
        }


        rly_close = (RelativeLayout) findViewById(R.id.rly_popup_close);
        rly_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
          // The checkbox is read even when its row is hidden, so callers get its state either way.
          // The listener may be null.
          case R.id.rly_popup_close:
              dismiss();
			  if(m_listener != null)
                  m_listener.onClose(chk_btn.isChecked());
                break;
        }
    }

    /**
     * Gets the checkbox state when the popup closes.
     */
    public interface RankingEventDialogListener{
        void onClose(boolean isChecked);
    }
}
