/*
 * Shows a dimmed, full-screen modal where the user picks one of six fixed point amounts to gift to
 * another user and then confirms it. The constructor stores the recipient, the callback and the
 * host activity. onCreate inflates the layout, builds a two-colour header from the recipient's
 * nickname and age, and routes every tile and button click to onClick. onClick keeps the chosen
 * amount in a single field and restyles all six tiles so that only one looks selected. The send
 * button refuses while nothing is chosen; otherwise it closes the dialog and passes the amount to
 * the listener.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;

public class PointFavorDialog extends Dialog implements View.OnClickListener {
    /**
     * Callback for a confirmed gift. nPoint is always one of 100, 300, 500, 1000, 3000 or 5000,
     * never the unset value, because send only calls it after that check.
     */
    public interface PointFavorDialogListener {
        void onSend(int nPoint);
    }

    private PointFavorDialogListener m_listener;
    private Activity m_activity;

    private UserInfo m_pUserInfo;

    private TextView m_tvComment;
    private RelativeLayout m_rlyClose, m_rlySend;
    private RelativeLayout m_rlyPoint1, m_rlyPoint2, m_rlyPoint3, m_rlyPoint4, m_rlyPoint5, m_rlyPoint6;
    private TextView m_tvPointVal1, m_tvPointVal2, m_tvPointVal3, m_tvPointVal4, m_tvPointVal5, m_tvPointVal6;
    private TextView m_tvPointTxt1, m_tvPointTxt2, m_tvPointTxt3, m_tvPointTxt4, m_tvPointTxt5, m_tvPointTxt6;

    /**
     * Holds the chosen amount, or -1 while no tile has been tapped. Each tile tap overwrites it,
     * so the last tap wins, and send compares it against zero.
     */
    private int m_selectPoint = -1;

    /**
     * The context must be an Activity, because it is cast here and later used for colours and the
     * toast; any other Context throws ClassCastException during construction. The translucent
     * no-title theme leaves all framing to the layout.
     */
    public PointFavorDialog(Context context, UserInfo user, PointFavorDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        m_activity = (Activity) context;
        m_pUserInfo = user;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces the window's attributes as a whole and carries only the
        // dim-behind flag and a 0.8 dim amount, so whatever is behind the dialog is darkened
        // strongly.
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        lp.flags = android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);
        setContentView(R.layout.dialog_favor);

        GogotalkApplication gblApp = (GogotalkApplication) getContext().getApplicationContext();

        m_tvComment = (TextView) findViewById(R.id.tv_favor_comment);

        // The header is two spans joined together: the nickname in blue, then an age suffix in
        // gray. For example, Age 25 yields "(25세)" plus the rest of the sentence after the name.
        // Age must be an integral type for %d, or String.format throws.
        SpannableString ssUserName = new SpannableString(m_pUserInfo.NickName);
        ssUserName.setSpan(new ForegroundColorSpan(m_activity.getResources().getColor(R.color.text_blue_color)), 0, ssUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssAge = new SpannableString(String.format("(%d세)님에게 선물하세요.", m_pUserInfo.Age));
        ssAge.setSpan(new ForegroundColorSpan(m_activity.getResources().getColor(R.color.text_gray_color)), 0, ssAge.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The builder copies the text and span of ssUserName, then append adds ssAge with its own
        // span, so each colour covers only its own part of the sentence.
        SpannableStringBuilder ssb = new SpannableStringBuilder(ssUserName);
        ssb.append(ssAge);
        m_tvComment.setText(ssb);

        m_rlyClose = (RelativeLayout) findViewById(R.id.rly_close);
        m_rlySend = (RelativeLayout) findViewById(R.id.rly_send);
        m_rlyClose.setOnClickListener(this);
        m_rlySend.setOnClickListener(this);

        // Each tile has a container and two text views that share an index number. The helpers
        // below always take them together as a triple.
        m_rlyPoint1 = (RelativeLayout) findViewById(R.id.rly_point1);
        m_tvPointVal1 = (TextView) findViewById(R.id.tv_point_val1);
        m_tvPointTxt1 = (TextView) findViewById(R.id.tv_point_txt1);
        m_rlyPoint2 = (RelativeLayout) findViewById(R.id.rly_point2);
        m_tvPointVal2 = (TextView) findViewById(R.id.tv_point_val2);
        m_tvPointTxt2 = (TextView) findViewById(R.id.tv_point_txt2);
        m_rlyPoint3 = (RelativeLayout) findViewById(R.id.rly_point3);
        m_tvPointVal3 = (TextView) findViewById(R.id.tv_point_val3);
        m_tvPointTxt3 = (TextView) findViewById(R.id.tv_point_txt3);
        m_rlyPoint4 = (RelativeLayout) findViewById(R.id.rly_point4);
        m_tvPointVal4 = (TextView) findViewById(R.id.tv_point_val4);
        m_tvPointTxt4 = (TextView) findViewById(R.id.tv_point_txt4);
        m_rlyPoint5 = (RelativeLayout) findViewById(R.id.rly_point5);
        m_tvPointVal5 = (TextView) findViewById(R.id.tv_point_val5);
        m_tvPointTxt5 = (TextView) findViewById(R.id.tv_point_txt5);
        m_rlyPoint6 = (RelativeLayout) findViewById(R.id.rly_point6);
        m_tvPointVal6 = (TextView) findViewById(R.id.tv_point_val6);
        m_tvPointTxt6 = (TextView) findViewById(R.id.tv_point_txt6);

        // All six tiles share this listener, and onClick tells them apart by view id.
        m_rlyPoint1.setOnClickListener(this);
        m_rlyPoint2.setOnClickListener(this);
        m_rlyPoint3.setOnClickListener(this);
        m_rlyPoint4.setOnClickListener(this);
        m_rlyPoint5.setOnClickListener(this);
        m_rlyPoint6.setOnClickListener(this);
    }

    /**
     * Gives a tile the selected look: it sets the container's selected state and turns both labels
     * white. setPointBtnUnSelected reverses each of these three changes.
     */
    private void setPointBtnSelected(RelativeLayout rly, TextView tvVal, TextView tvTxt) {
        rly.setSelected(true);
        tvVal.setTextColor(m_activity.getResources().getColor(R.color.white));
        tvTxt.setTextColor(m_activity.getResources().getColor(R.color.white));
    }

    /**
     * Gives a tile the unselected look: it clears the selected state, colours the amount label red
     * and the caption black.
     */
    private void setPointBtnUnSelected(RelativeLayout rly, TextView tvVal, TextView tvTxt) {
        rly.setSelected(false);
        tvVal.setTextColor(m_activity.getResources().getColor(R.color.text_red_color));
        tvTxt.setTextColor(m_activity.getResources().getColor(R.color.black));
    }

    @Override
    public void onClick(View v) {
        // Each tile case first sets m_selectPoint to a fixed amount. It then restyles all six
        // tiles explicitly, one selected and five unselected, so no earlier choice stays
        // highlighted. For example, tapping the fourth tile after the second sets 1000 and clears
        // the second tile's look.
        switch (v.getId()) {
            // Close only dismisses the dialog; the listener is never called on this path, whatever
            // was selected.
            case R.id.rly_close:
                dismiss();
                break;
            case R.id.rly_point1:
                m_selectPoint = 100;
                setPointBtnSelected(m_rlyPoint1, m_tvPointVal1, m_tvPointTxt1);
                setPointBtnUnSelected(m_rlyPoint2, m_tvPointVal2, m_tvPointTxt2);
                setPointBtnUnSelected(m_rlyPoint3, m_tvPointVal3, m_tvPointTxt3);
                setPointBtnUnSelected(m_rlyPoint4, m_tvPointVal4, m_tvPointTxt4);
                setPointBtnUnSelected(m_rlyPoint5, m_tvPointVal5, m_tvPointTxt5);
                setPointBtnUnSelected(m_rlyPoint6, m_tvPointVal6, m_tvPointTxt6);
                break;
            case R.id.rly_point2:
                m_selectPoint = 300;
                setPointBtnUnSelected(m_rlyPoint1, m_tvPointVal1, m_tvPointTxt1);
                setPointBtnSelected(m_rlyPoint2, m_tvPointVal2, m_tvPointTxt2);
                setPointBtnUnSelected(m_rlyPoint3, m_tvPointVal3, m_tvPointTxt3);
                setPointBtnUnSelected(m_rlyPoint4, m_tvPointVal4, m_tvPointTxt4);
                setPointBtnUnSelected(m_rlyPoint5, m_tvPointVal5, m_tvPointTxt5);
                setPointBtnUnSelected(m_rlyPoint6, m_tvPointVal6, m_tvPointTxt6);
                break;
            case R.id.rly_point3:
                m_selectPoint = 500;
                setPointBtnUnSelected(m_rlyPoint1, m_tvPointVal1, m_tvPointTxt1);
                setPointBtnUnSelected(m_rlyPoint2, m_tvPointVal2, m_tvPointTxt2);
                setPointBtnSelected(m_rlyPoint3, m_tvPointVal3, m_tvPointTxt3);
                setPointBtnUnSelected(m_rlyPoint4, m_tvPointVal4, m_tvPointTxt4);
                setPointBtnUnSelected(m_rlyPoint5, m_tvPointVal5, m_tvPointTxt5);
                setPointBtnUnSelected(m_rlyPoint6, m_tvPointVal6, m_tvPointTxt6);
                break;
            case R.id.rly_point4:
                m_selectPoint = 1000;
                setPointBtnUnSelected(m_rlyPoint1, m_tvPointVal1, m_tvPointTxt1);
                setPointBtnUnSelected(m_rlyPoint2, m_tvPointVal2, m_tvPointTxt2);
                setPointBtnUnSelected(m_rlyPoint3, m_tvPointVal3, m_tvPointTxt3);
                setPointBtnSelected(m_rlyPoint4, m_tvPointVal4, m_tvPointTxt4);
                setPointBtnUnSelected(m_rlyPoint5, m_tvPointVal5, m_tvPointTxt5);
                setPointBtnUnSelected(m_rlyPoint6, m_tvPointVal6, m_tvPointTxt6);
                break;
            case R.id.rly_point5:
                m_selectPoint = 3000;
                setPointBtnUnSelected(m_rlyPoint1, m_tvPointVal1, m_tvPointTxt1);
                setPointBtnUnSelected(m_rlyPoint2, m_tvPointVal2, m_tvPointTxt2);
                setPointBtnUnSelected(m_rlyPoint3, m_tvPointVal3, m_tvPointTxt3);
                setPointBtnUnSelected(m_rlyPoint4, m_tvPointVal4, m_tvPointTxt4);
                setPointBtnSelected(m_rlyPoint5, m_tvPointVal5, m_tvPointTxt5);
                setPointBtnUnSelected(m_rlyPoint6, m_tvPointVal6, m_tvPointTxt6);
                break;
            case R.id.rly_point6:
                m_selectPoint = 5000;
                setPointBtnUnSelected(m_rlyPoint1, m_tvPointVal1, m_tvPointTxt1);
                setPointBtnUnSelected(m_rlyPoint2, m_tvPointVal2, m_tvPointTxt2);
                setPointBtnUnSelected(m_rlyPoint3, m_tvPointVal3, m_tvPointTxt3);
                setPointBtnUnSelected(m_rlyPoint4, m_tvPointVal4, m_tvPointTxt4);
                setPointBtnUnSelected(m_rlyPoint5, m_tvPointVal5, m_tvPointTxt5);
                setPointBtnSelected(m_rlyPoint6, m_tvPointVal6, m_tvPointTxt6);
                break;
            case R.id.rly_send:
                // The unset -1 blocks sending and shows a short toast asking for a choice. The
                // dialog stays open, so the user can still pick a tile and press send again.
                if (m_selectPoint <= 0) {
                    Toast.makeText(m_activity, "선물할 포인트를 선택해주세요.", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The dialog is dismissed before the listener runs, so the callback finds it
                // already closed. With a null listener, send simply closes the dialog and reports
                // nothing.
                this.dismiss();
                if (m_listener != null)
                    m_listener.onSend(m_selectPoint);
                break;
        }
    }
}
