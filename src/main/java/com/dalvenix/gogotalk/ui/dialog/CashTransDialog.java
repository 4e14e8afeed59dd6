/*
 * Lets the user convert points into cash in fixed steps of 1,000, 3,000, 5,000, 10,000 or 30,000.
 * onCreate shows the current cash and points from the UserInfo passed in. Each step button checks
 * the point balance; if it is too low, it shows a toast and the dialog stays open, otherwise it
 * opens a DeletePopupDialog asking for confirmation. Only when that confirmation is accepted does
 * this dialog close and pass the amount to onPointTrans. The close area dismisses without telling
 * the listener.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;

import java.text.NumberFormat;
import java.util.Locale;

public class CashTransDialog extends Dialog implements View.OnClickListener
{
    private CashTransDialogListener m_listener;
    private Activity                m_activity;
    /**
     * Read when the labels are filled and again on each step button press. The labels are set only
     * once, in onCreate.
     */
    private UserInfo 		        m_pUserInfo;

    private RelativeLayout          rly_close;

    private TextView                m_txtCash;
    private TextView                m_txtPoint;

    private Button                  m_btTrans1000;
    private Button                  m_btTrans3000;
    private Button                  m_btTrans5000;
    private Button                  m_btTrans10000;
    private Button                  m_btTrans30000;

    public CashTransDialog (Context context, UserInfo userinfo, CashTransDialogListener Listener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        m_listener   = Listener;
        m_activity   = (Activity)context;
        m_pUserInfo  = userinfo;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // dimAmount 0.9 darkens the background slightly more than the 0.8 used by the other
        // dialogs.
        lpWindow.dimAmount = (float)0.9;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_cash_trans);

        GogotalkApplication app = (GogotalkApplication)getContext().getApplicationContext();

        rly_close   = (RelativeLayout)findViewById(R.id.rly_popup_close);
        rly_close.setOnClickListener(this);

        m_txtCash   = (TextView)findViewById(R.id.log_txt_cash);
        // %,d groups digits by the default locale; for example, 12345 shows as "12,345" in an
        // English locale.
        m_txtCash.setText(String.format("%,d", m_pUserInfo.Cash));
        m_txtPoint  = (TextView)findViewById(R.id.log_txt_point);
        m_txtPoint.setText(String.format("%,d", m_pUserInfo.Points));
        m_btTrans1000  = (Button)findViewById(R.id.bt_trans1000);
        m_btTrans1000.setOnClickListener(this);
        m_btTrans3000  = (Button)findViewById(R.id.bt_trans3000);
        m_btTrans3000.setOnClickListener(this);
        m_btTrans5000  = (Button)findViewById(R.id.bt_trans5000);
        m_btTrans5000.setOnClickListener(this);
        m_btTrans10000 = (Button)findViewById(R.id.bt_trans10000);
        m_btTrans10000.setOnClickListener(this);
        m_btTrans30000 = (Button)findViewById(R.id.bt_trans30000);
        m_btTrans30000.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.bt_trans1000:
                // A balance exactly equal to the amount passes. With 2,500 points, the 1000 button
                // proceeds, while the 3000 button only shows the toast and returns with the dialog
                // still open.
                if (m_pUserInfo.Points < 1000) {
                    Toast.makeText(m_activity, "보유하고 있는 포인트가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                showConfirmDialog(1000);
                break;

            case R.id.bt_trans3000:
                if (m_pUserInfo.Points < 3000) {
                    Toast.makeText(m_activity, "보유하고 있는 포인트가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                showConfirmDialog(3000);
                break;

            case R.id.bt_trans5000:
                if (m_pUserInfo.Points < 5000) {
                    Toast.makeText(m_activity, "보유하고 있는 포인트가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                showConfirmDialog(5000);
                break;

            case R.id.bt_trans10000:
                if (m_pUserInfo.Points < 10000) {
                    Toast.makeText(m_activity, "보유하고 있는 포인트가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                showConfirmDialog(10000);
                break;

            case R.id.bt_trans30000:
                if (m_pUserInfo.Points < 30000) {
                    Toast.makeText(m_activity, "보유하고 있는 포인트가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                showConfirmDialog(30000);
                break;

            case R.id.rly_popup_close:
                // No listener method is called here, because CashTransDialogListener has no cancel
                // callback.
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * point is final so the anonymous listener below can capture it.
     */
    private void showConfirmDialog(final int point)
    {
        // Locale.US always groups with commas, so 30000 becomes "30,000" whatever the device
        // locale that the %,d labels follow.
        String mContent = String.format("%s포인트를 캐시로\n전환하시겠습니까?", NumberFormat.getNumberInstance(Locale.US).format(point));
        // The confirmation dismisses itself before calling onOK, and its no button only closes
        // itself, leaving this dialog open for another choice.
        DeletePopupDialog deletePopupDialog = new DeletePopupDialog(m_activity, "알림", mContent, "예", "아니요", new DeletePopupDialog.DeletePopupDialogListener() {
            @Override
            public void onOK() {

                // DeletePopupDialogListener declares no dismiss, so this call resolves to the
                // enclosing CashTransDialog and closes it before the amount is reported.
                dismiss();
                if (m_listener != null)
                    m_listener.onPointTrans(point);
            }
        });

        deletePopupDialog.show();
    }

    public interface CashTransDialogListener
    {
        public void onPointTrans(int point);
    }
}
