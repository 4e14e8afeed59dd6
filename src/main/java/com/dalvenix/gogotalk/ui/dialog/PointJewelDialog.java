/*
 * Shows a gift dialog in which the user picks one of six fixed jewel amounts for another user and
 * sends it. The constructor stores the listener, the host activity and the recipient's UserInfo.
 * onCreate dims the screen, builds a heading from the recipient's nickname and age, and binds the
 * close, send and six tile views to this dialog as their click listener. onClick records a tapped
 * tile's amount in m_selectJewel and restyles all six tiles so only that one looks selected. Send
 * hands that amount to the listener only if a tile has been chosen, and close just dismisses.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;

/**
 * Serves as its own click handler, so every bound view routes to the single onClick switch and is
 * told apart there by view id.
 */
public class PointJewelDialog extends Dialog implements View.OnClickListener{

    /**
     * Receives the chosen amount, which is always one of 1, 3, 5, 10, 15 or 20, and is called only
     * after the dialog has been dismissed.
     */
    public interface PointJewelDialogListener {
        public abstract void onSend(int jewelcnt);
    }

    private PointJewelDialogListener m_listener = null;
    private Activity m_activity = null;

    private RelativeLayout m_rlyClose, m_rlySend;
    private RelativeLayout m_rlyPoint1, m_rlyPoint2, m_rlyPoint3, m_rlyPoint4, m_rlyPoint5, m_rlyPoint6;
    private TextView m_tvComment;
    private TextView m_tvPoint1Val, m_tvPoint2Val, m_tvPoint3Val, m_tvPoint4Val, m_tvPoint5Val, m_tvPoint6Val;
    private TextView m_tvPoint1Txt1, m_tvPoint2Txt1, m_tvPoint3Txt1, m_tvPoint4Txt1, m_tvPoint5Txt1, m_tvPoint6Txt1;
    private TextView m_tvPoint1Txt2, m_tvPoint2Txt2, m_tvPoint3Txt2, m_tvPoint4Txt2, m_tvPoint5Txt2, m_tvPoint6Txt2;

    /**
     * Holds -1 until a tile is tapped; send tests for a value greater than 0, so any non-positive
     * value counts as no selection.
     */
    private int m_selectJewel = -1;

    private UserInfo m_pUserInfo = null;

    /**
     * The context is cast to Activity, so a non-Activity context throws here; the activity
     * supplies the colors and the toast context. userinfo is read in onCreate for the nickname and
     * age, so it must be non-null by then.
     */
    public PointJewelDialog(Context context, UserInfo userinfo, PointJewelDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        m_activity = (Activity) context;
        m_pUserInfo = userinfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window's attributes; FLAG_DIM_BEHIND with 0.8 darkens
        // whatever is behind the dialog to 80%.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_jewel);

        GogotalkApplication app = (GogotalkApplication) getContext().getApplicationContext();

        m_tvComment = (TextView)findViewById(R.id.tv_favor_comment);
        // The nickname gets a red span over its full length, from 0 to length(), and the age
        // message gets a gray span. Appending both to one SpannableStringBuilder keeps each part's
        // color. For Age 25, the text reads as the nickname in red followed by "(25세)님에게 선물하세요."
        // in gray.
        Spannable spName = new SpannableString(m_pUserInfo.NickName);
        spName.setSpan(new ForegroundColorSpan(
                        m_activity.getResources().getColor(R.color.red_fc0202)), 0,
                spName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable spMsg = new SpannableString(String.format("(%d세)님에게 선물하세요.", m_pUserInfo.Age));
        spMsg.setSpan(new ForegroundColorSpan(
                        m_activity.getResources().getColor(R.color.text_gray_color)), 0,
                spMsg.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spName);
        ssb.append(spMsg);
        m_tvComment.setText(ssb);


        m_rlyClose = (RelativeLayout)findViewById(R.id.rly_close);
        m_rlySend = (RelativeLayout)findViewById(R.id.rly_send);
        m_rlyClose.setOnClickListener(this);
        m_rlySend.setOnClickListener(this);

        // Each tile k has a container plus a value text and two label texts; these four are always
        // passed together, in that order, to the styling helpers.
        m_rlyPoint1 = (RelativeLayout)findViewById(R.id.rly_point1);
        m_tvPoint1Val = (TextView)findViewById(R.id.tv_point1_val);
        m_tvPoint1Txt1 = (TextView)findViewById(R.id.tv_point1_txt1);
        m_tvPoint1Txt2 = (TextView)findViewById(R.id.tv_point1_txt2);

        m_rlyPoint2 = (RelativeLayout)findViewById(R.id.rly_point2);
        m_tvPoint2Val = (TextView)findViewById(R.id.tv_point2_val);
        m_tvPoint2Txt1 = (TextView)findViewById(R.id.tv_point2_txt1);
        m_tvPoint2Txt2 = (TextView)findViewById(R.id.tv_point2_txt2);

        m_rlyPoint3 = (RelativeLayout)findViewById(R.id.rly_point3);
        m_tvPoint3Val = (TextView)findViewById(R.id.tv_point3_val);
        m_tvPoint3Txt1 = (TextView)findViewById(R.id.tv_point3_txt1);
        m_tvPoint3Txt2 = (TextView)findViewById(R.id.tv_point3_txt2);

        m_rlyPoint4 = (RelativeLayout)findViewById(R.id.rly_point4);
        m_tvPoint4Val = (TextView)findViewById(R.id.tv_point4_val);
        m_tvPoint4Txt1 = (TextView)findViewById(R.id.tv_point4_txt1);
        m_tvPoint4Txt2 = (TextView)findViewById(R.id.tv_point4_txt2);

        m_rlyPoint5 = (RelativeLayout)findViewById(R.id.rly_point5);
        m_tvPoint5Val = (TextView)findViewById(R.id.tv_point5_val);
        m_tvPoint5Txt1 = (TextView)findViewById(R.id.tv_point5_txt1);
        m_tvPoint5Txt2 = (TextView)findViewById(R.id.tv_point5_txt2);

        m_rlyPoint6 = (RelativeLayout)findViewById(R.id.rly_point6);
        m_tvPoint6Val = (TextView)findViewById(R.id.tv_point6_val);
        m_tvPoint6Txt1 = (TextView)findViewById(R.id.tv_point6_txt1);
        m_tvPoint6Txt2 = (TextView)findViewById(R.id.tv_point6_txt2);

        // Only the containers take clicks, so a tap on any text inside a tile reaches onClick with
        // that tile's container id.
        m_rlyPoint1.setOnClickListener(this);
        m_rlyPoint2.setOnClickListener(this);
        m_rlyPoint3.setOnClickListener(this);
        m_rlyPoint4.setOnClickListener(this);
        m_rlyPoint5.setOnClickListener(this);
        m_rlyPoint6.setOnClickListener(this);
    }

    /**
     * setSelected(true) lets a selector background in the layout switch the tile's look; all three
     * texts turn white to match.
     */
    private void setPointBtnSelected(RelativeLayout rly, TextView tvVal, TextView tvTxt1, TextView tvTxt2)
    {
        rly.setSelected(true);
        tvVal.setTextColor(m_activity.getResources().getColor(R.color.white));
        tvTxt1.setTextColor(m_activity.getResources().getColor(R.color.white));
        tvTxt2.setTextColor(m_activity.getResources().getColor(R.color.white));
    }

    /**
     * Restores the unselected look: the value text is red and both labels are black, with the
     * container's selected state cleared.
     */
    private void setPointBtnUnSelected(RelativeLayout rly, TextView tvVal, TextView tvTxt1, TextView tvTxt2)
    {
        rly.setSelected(false);
        tvVal.setTextColor(m_activity.getResources().getColor(R.color.text_red_color));
        tvTxt1.setTextColor(m_activity.getResources().getColor(R.color.black));
        tvTxt2.setTextColor(m_activity.getResources().getColor(R.color.black));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rly_close:
                dismiss();
                break;
            // Send is accepted only once a tile is chosen. The dialog closes before the listener
            // runs, and with a null listener it simply closes and the choice is discarded.
            case R.id.rly_send: {
                if(m_selectJewel > 0) {
                    dismiss();
                    if (m_listener != null)
                        m_listener.onSend(m_selectJewel);
                }
                else {
                    // With no tile chosen, the dialog stays open and only this toast appears.
                    Toast.makeText(m_activity, "선물할 보석을 선택해주세요.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Each tile case sets a fixed amount and then restyles all six tiles, so exactly one
            // looks selected. The amounts are tile 1 → 1, tile 2 → 3, tile 3 → 5, tile 4 → 10,
            // tile 5 → 15 and tile 6 → 20. For example, tapping tile 4 after tile 2 sets 10 and
            // clears tile 2's look. The amount comes from this switch, not from the tile's
            // displayed text.
            case R.id.rly_point1:
                m_selectJewel = 1;

                setPointBtnSelected(m_rlyPoint1, m_tvPoint1Val, m_tvPoint1Txt1, m_tvPoint1Txt2);
                setPointBtnUnSelected(m_rlyPoint2, m_tvPoint2Val, m_tvPoint2Txt1, m_tvPoint2Txt2);
                setPointBtnUnSelected(m_rlyPoint3, m_tvPoint3Val, m_tvPoint3Txt1, m_tvPoint3Txt2);
                setPointBtnUnSelected(m_rlyPoint4, m_tvPoint4Val, m_tvPoint4Txt1, m_tvPoint4Txt2);
                setPointBtnUnSelected(m_rlyPoint5, m_tvPoint5Val, m_tvPoint5Txt1, m_tvPoint5Txt2);
                setPointBtnUnSelected(m_rlyPoint6, m_tvPoint6Val, m_tvPoint6Txt1, m_tvPoint6Txt2);
                break;
            case R.id.rly_point2:
                m_selectJewel = 3;

                setPointBtnUnSelected(m_rlyPoint1, m_tvPoint1Val, m_tvPoint1Txt1, m_tvPoint1Txt2);
                setPointBtnSelected(m_rlyPoint2, m_tvPoint2Val, m_tvPoint2Txt1, m_tvPoint2Txt2);
                setPointBtnUnSelected(m_rlyPoint3, m_tvPoint3Val, m_tvPoint3Txt1, m_tvPoint3Txt2);
                setPointBtnUnSelected(m_rlyPoint4, m_tvPoint4Val, m_tvPoint4Txt1, m_tvPoint4Txt2);
                setPointBtnUnSelected(m_rlyPoint5, m_tvPoint5Val, m_tvPoint5Txt1, m_tvPoint5Txt2);
                setPointBtnUnSelected(m_rlyPoint6, m_tvPoint6Val, m_tvPoint6Txt1, m_tvPoint6Txt2);
                break;
            case R.id.rly_point3:
                m_selectJewel = 5;

                setPointBtnUnSelected(m_rlyPoint1, m_tvPoint1Val, m_tvPoint1Txt1, m_tvPoint1Txt2);
                setPointBtnUnSelected(m_rlyPoint2, m_tvPoint2Val, m_tvPoint2Txt1, m_tvPoint2Txt2);
                setPointBtnSelected(m_rlyPoint3, m_tvPoint3Val, m_tvPoint3Txt1, m_tvPoint3Txt2);
                setPointBtnUnSelected(m_rlyPoint4, m_tvPoint4Val, m_tvPoint4Txt1, m_tvPoint4Txt2);
                setPointBtnUnSelected(m_rlyPoint5, m_tvPoint5Val, m_tvPoint5Txt1, m_tvPoint5Txt2);
                setPointBtnUnSelected(m_rlyPoint6, m_tvPoint6Val, m_tvPoint6Txt1, m_tvPoint6Txt2);
                break;
            case R.id.rly_point4:
                m_selectJewel = 10;

                setPointBtnUnSelected(m_rlyPoint1, m_tvPoint1Val, m_tvPoint1Txt1, m_tvPoint1Txt2);
                setPointBtnUnSelected(m_rlyPoint2, m_tvPoint2Val, m_tvPoint2Txt1, m_tvPoint2Txt2);
                setPointBtnUnSelected(m_rlyPoint3, m_tvPoint3Val, m_tvPoint3Txt1, m_tvPoint3Txt2);
                setPointBtnSelected(m_rlyPoint4, m_tvPoint4Val, m_tvPoint4Txt1, m_tvPoint4Txt2);
                setPointBtnUnSelected(m_rlyPoint5, m_tvPoint5Val, m_tvPoint5Txt1, m_tvPoint5Txt2);
                setPointBtnUnSelected(m_rlyPoint6, m_tvPoint6Val, m_tvPoint6Txt1, m_tvPoint6Txt2);
                break;
            case R.id.rly_point5:
                m_selectJewel = 15;

                setPointBtnUnSelected(m_rlyPoint1, m_tvPoint1Val, m_tvPoint1Txt1, m_tvPoint1Txt2);
                setPointBtnUnSelected(m_rlyPoint2, m_tvPoint2Val, m_tvPoint2Txt1, m_tvPoint2Txt2);
                setPointBtnUnSelected(m_rlyPoint3, m_tvPoint3Val, m_tvPoint3Txt1, m_tvPoint3Txt2);
                setPointBtnUnSelected(m_rlyPoint4, m_tvPoint4Val, m_tvPoint4Txt1, m_tvPoint4Txt2);
                setPointBtnSelected(m_rlyPoint5, m_tvPoint5Val, m_tvPoint5Txt1, m_tvPoint5Txt2);
                setPointBtnUnSelected(m_rlyPoint6, m_tvPoint6Val, m_tvPoint6Txt1, m_tvPoint6Txt2);
                break;
            case R.id.rly_point6:
                // The last tile carries the largest amount, 20; adding a seventh tile would need
                // its own case and an unselect call in every other case.
                m_selectJewel = 20;

                setPointBtnUnSelected(m_rlyPoint1, m_tvPoint1Val, m_tvPoint1Txt1, m_tvPoint1Txt2);
                setPointBtnUnSelected(m_rlyPoint2, m_tvPoint2Val, m_tvPoint2Txt1, m_tvPoint2Txt2);
                setPointBtnUnSelected(m_rlyPoint3, m_tvPoint3Val, m_tvPoint3Txt1, m_tvPoint3Txt2);
                setPointBtnUnSelected(m_rlyPoint4, m_tvPoint4Val, m_tvPoint4Txt1, m_tvPoint4Txt2);
                setPointBtnUnSelected(m_rlyPoint5, m_tvPoint5Val, m_tvPoint5Txt1, m_tvPoint5Txt2);
                setPointBtnSelected(m_rlyPoint6, m_tvPoint6Val, m_tvPoint6Txt1, m_tvPoint6Txt2);
                break;
        }
    }

}
