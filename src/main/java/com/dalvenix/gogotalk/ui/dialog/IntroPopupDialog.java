/*
 * Shows a dimmed popup with the current user's nickname, cash and points, taken from the
 * application object, along with three action buttons and two close controls. onCreate builds a
 * styled sentence from the user data and wires every clickable view to onClick. Any of the five
 * taps dismisses the popup. For the three action buttons, onClick then calls the matching listener
 * method; the close controls only dismiss.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;

public class IntroPopupDialog extends Dialog implements View.OnClickListener {
    GogotalkApplication m_app = null;

    private TextView tv_name;
    private TextView tv_cash;
    private TextView tv_point;
    private Button btn_cash_refund;
    private Button btn_gifti_replace;
    private Button btn_cash_replace;
    private Button btn_close;
    private RelativeLayout rly_close;

    private IntroPopupDialogListener m_listener;
    private Activity m_activity;

    /**
     * Each method maps to one action button and is called after the popup has been dismissed.
     */
    public interface IntroPopupDialogListener {
        void onCashRefund();
        void onGiftiReplace();
        void onCashReplace();
    }

    /**
     * The cast requires an Activity; m_activity later supplies the resources for the red text
     * color.
     */
    public IntroPopupDialog(Context context, IntroPopupDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        m_activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;

        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_intro_popup);

        // The application context must be a GogotalkApplication, since its getMe() supplies the
        // nickname, cash and points shown below.
        m_app = (GogotalkApplication)getContext().getApplicationContext();

        rly_close = (RelativeLayout) findViewById(R.id.rly_popup_close);
        tv_name = (TextView) findViewById(R.id.tv_name_cash);
        tv_point = (TextView) findViewById(R.id.tv_point);

        btn_cash_refund = (Button) findViewById(R.id.btn_cash_refund);
        btn_gifti_replace = (Button) findViewById(R.id.btn_gifti_replace);
        btn_cash_replace = (Button) findViewById(R.id.btn_cash_replace);
        btn_close = (Button) findViewById(R.id.btn_close);

        rly_close.setOnClickListener(this);
        btn_cash_refund.setOnClickListener(this);
        btn_gifti_replace.setOnClickListener(this);
        btn_cash_replace.setOnClickListener(this);
        btn_close.setOnClickListener(this);

        tv_name.setText(m_app.getMe().NickName);

        // The sentence is built from four pieces: the nickname in bold, a fixed phrase in black,
        // the cash amount in the red resource color, and a closing phrase in black.
        int colorRed = m_activity.getResources().getColor(R.color.text_red_color);
        Spannable spName = new SpannableString(m_app.getMe().NickName);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each style on its own piece, so text the builder appends
        // next to it does not pick up that style.
        spName.setSpan(new StyleSpan(Typeface.BOLD), 0, spName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable spSnaText = new SpannableString("님의 캐시는 ");
        spSnaText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spSnaText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // %d prints the cash as a plain integer without grouping, e.g. 12345 rather than 12,345.
        Spannable spCash = new SpannableString(String.format("%d", m_app.getMe().Cash));
        spCash.setSpan(new ForegroundColorSpan(colorRed), 0, spCash.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable spEndText = new SpannableString("입니다.");
        spEndText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spEndText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Appending the spannables keeps their styles, and the result replaces the plain nickname
        // set on tv_name earlier.
        SpannableStringBuilder ss = new SpannableStringBuilder(spName);
        ss.append(spSnaText);
        ss.append(spCash);
        ss.append(spEndText);
        tv_name.setText(ss);


        // Points are shown as a bare number with no surrounding text.
        tv_point.setText(String.format("%d", m_app.getMe().Points));

    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cash_refund:
                // Dismiss comes before the callback; with a null listener the tap only closes the
                // popup.
                dismiss();
                if (m_listener != null) m_listener.onCashRefund();
               break;
            // The background layer and the close button share one branch, and both dismiss without
            // notifying the listener.
            case R.id.rly_popup_close:
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_gifti_replace:
                dismiss();
                if (m_listener != null) m_listener.onGiftiReplace();
                break;
            case R.id.btn_cash_replace:
                dismiss();
                if (m_listener != null) m_listener.onCashReplace();
                break;
        }
    }
}
