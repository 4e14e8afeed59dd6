/*
 * Shows the user's cash and jewel counts and five buttons, each asking to convert a fixed number
 * of jewels (3, 5, 10, 20 or 30) into cash. A tap checks the Jewel count in the given UserInfo
 * against that button's amount. If there are too few, a toast appears; otherwise a yes/no
 * confirmation opens. Only the confirmation's OK path closes this dialog and passes the amount to
 * the listener. Nothing here changes UserInfo, so applying the conversion is left to the listener.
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

public class JewelTransDialog extends Dialog implements View.OnClickListener {

    private TextView m_txtCash;
    private TextView m_txtJewel;
    private Button m_btTrans3;
    private Button m_btTrans5;
    private Button m_btTrans10;
    private Button m_btTrans20;
    private Button m_btTrans30;

    private RelativeLayout rly_close;

    private JewelTransDialogListener m_listener;
    private Activity m_activity;
    /**
     * Read for display in onCreate and again on every tap, so the checks use whatever Jewel holds
     * at the moment of the click.
     */
    private UserInfo m_pUserInfo;

    /**
     * Receives the number of jewels the user confirmed: 3, 5, 10, 20 or 30.
     */
    public interface JewelTransDialogListener {
        void onJewelTrans(int nTranedCount);
    }

    public JewelTransDialog(Context context, UserInfo pUserInfo, JewelTransDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        m_activity = (Activity) context;
        m_pUserInfo = pUserInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;

        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_jewel_trans);

        GogotalkApplication m_app = (GogotalkApplication)getContext().getApplicationContext();

        rly_close = (RelativeLayout) findViewById(R.id.rly_popup_close);
        rly_close.setOnClickListener(this);

        m_txtCash = (TextView)findViewById(R.id.log_txt_cash);
        // %,d adds locale grouping separators, e.g. 12345 shows as 12,345 in an English locale.
        m_txtCash.setText(String.format("%,d", m_pUserInfo.Cash));

        m_txtJewel = (TextView)findViewById(R.id.log_txt_jewel);
        m_txtJewel.setText(String.format("%,d", m_pUserInfo.Jewel));

        m_btTrans3 = (Button)findViewById(R.id.bt_trans3);
        m_btTrans3.setOnClickListener(this);

        m_btTrans5 = (Button)findViewById(R.id.bt_trans5);
        m_btTrans5.setOnClickListener(this);

        m_btTrans10 = (Button)findViewById(R.id.bt_trans10);
        m_btTrans10.setOnClickListener(this);

        m_btTrans20 = (Button)findViewById(R.id.bt_trans20);
        m_btTrans20.setOnClickListener(this);

        m_btTrans30 = (Button)findViewById(R.id.bt_trans30);
        m_btTrans30.setOnClickListener(this);
    }

    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.bt_trans3:
                // A button is refused only when Jewel is below its amount, so exactly 3 jewels is
                // enough for this one. With 7 jewels, for example, 3 and 5 reach the confirmation,
                // while 10, 20 and 30 show the toast.
                if (m_pUserInfo.Jewel < 3) {
                    Toast.makeText(m_activity, "보유하고 있는 보석이 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    showConfirmDialog(3);
                }
                break;
            // Same rule as above applied to 5, and likewise below to 10, 20 and 30.
            case R.id.bt_trans5:
                if (m_pUserInfo.Jewel < 5) {
                    Toast.makeText(m_activity, "보유하고 있는 보석이 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    showConfirmDialog(5);
                }
                break;
            case R.id.bt_trans10:
                if (m_pUserInfo.Jewel < 10) {
                    Toast.makeText(m_activity, "보유하고 있는 보석이 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    showConfirmDialog(10);
                }
                break;
            case R.id.bt_trans20:
                if (m_pUserInfo.Jewel < 20) {
                    Toast.makeText(m_activity, "보유하고 있는 보석이 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    showConfirmDialog(20);
                }
                break;
            case R.id.bt_trans30:
                if (m_pUserInfo.Jewel < 30) {
                    Toast.makeText(m_activity, "보유하고 있는 보석이 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    showConfirmDialog(30);
                }
                break;
            // The background layer closes the dialog without calling the listener.
            case R.id.rly_popup_close:
                dismiss();
                break;

        }
    }

    /**
     * jewel is final so the anonymous listener can capture it; the confirmation text embeds the
     * same number, so the message and the reported amount always match.
     */
    private void showConfirmDialog(final int jewel) {
        String msg = String.format("보석 %d개를 캐시로\n전환하시겠습니까?", jewel);

        DeletePopupDialog dlg = new DeletePopupDialog(m_activity, "알림", msg, "예", "아니요", new DeletePopupDialog.DeletePopupDialogListener() {

            public void onOK() {
                // The qualified this makes clear that the jewel dialog, not the confirmation, is
                // being closed; the listener then receives the confirmed amount.
                JewelTransDialog.this.dismiss();
                if (m_listener != null) m_listener.onJewelTrans(jewel);
            }

        });
        dlg.show();

    }
}
