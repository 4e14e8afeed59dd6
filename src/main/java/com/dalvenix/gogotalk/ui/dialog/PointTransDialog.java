/*
 * Lets the user convert cash into points in five fixed amounts. onCreate dims the screen, shows
 * the Cash and Points balances from the given UserInfo, and binds the close button and five amount
 * buttons. Each amount button checks the stored Cash against its amount: if it is short, a toast
 * appears; otherwise a confirmation popup opens. Only confirming that popup closes this dialog and
 * reports the amount to the listener.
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

public class PointTransDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the cash amount the user confirmed, which is always 100, 500, 1000, 5000 or 10000.
     */
    public interface PointTransDialogListener {
        public abstract void onPointTrans(int cash);
    }

    private PointTransDialogListener m_listener;

    private RelativeLayout rly_close;
    private TextView m_txtCash, m_txtPoint;
    private Button m_btTrans100, m_btTrans500, m_btTrans1000, m_btTrans5000, m_btTrans10000;

    private Activity m_activity = null;
    private UserInfo m_pUserInfo = null;

    /**
     * The context is cast to Activity, so a non-Activity context throws here; info supplies both
     * the displayed balances and the Cash value that gates each button.
     */
    public PointTransDialog(Context context, UserInfo info, PointTransDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        m_activity = (Activity) context;
        m_pUserInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the window's attributes and dims the background to 90%.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_point_trans);

        GogotalkApplication app = (GogotalkApplication) getContext().getApplicationContext();

        rly_close = (RelativeLayout) findViewById(R.id.rly_popup_close);
        rly_close.setOnClickListener(this);

        m_txtCash = (TextView)findViewById(R.id.log_txt_cash);
        // "%,d" groups digits by the default locale, so 12345 shows as "12,345" where the locale
        // uses commas.
        m_txtCash.setText(String.format("%,d", m_pUserInfo.Cash));

        m_txtPoint = (TextView)findViewById(R.id.log_txt_point);
        m_txtPoint.setText(String.format("%,d", m_pUserInfo.Points));

        m_btTrans100 = (Button)findViewById(R.id.bt_trans100);
        m_btTrans100.setOnClickListener(this);

        m_btTrans500 = (Button)findViewById(R.id.bt_trans500);
        m_btTrans500.setOnClickListener(this);

        m_btTrans1000 = (Button)findViewById(R.id.bt_trans1000);
        m_btTrans1000.setOnClickListener(this);

        m_btTrans5000 = (Button)findViewById(R.id.bt_trans5000);
        m_btTrans5000.setOnClickListener(this);

        m_btTrans10000 = (Button)findViewById(R.id.bt_trans10000);
        m_btTrans10000.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rly_popup_close:
                dismiss();
                break;

            // The comparison uses the UserInfo captured at construction. Cash equal to the amount
            // passes, so a Cash of 100 opens the confirmation for the 100 button. When Cash is
            // short, only the toast appears.
            case R.id.bt_trans100:
                if(m_pUserInfo.Cash < 100) {
                    Toast.makeText(m_activity, "보유하고 있는 캐시가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
                else {
                    showConfirmDialog(100);
                }
                break;
            case R.id.bt_trans500:
                if(m_pUserInfo.Cash < 500) {
                    Toast.makeText(m_activity, "보유하고 있는 캐시가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
                else {
                    showConfirmDialog(500);
                }
                break;
            case R.id.bt_trans1000:
                if(m_pUserInfo.Cash < 1000) {
                    Toast.makeText(m_activity, "보유하고 있는 캐시가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
                else {
                    showConfirmDialog(1000);
                }
                break;
            case R.id.bt_trans5000:
                if(m_pUserInfo.Cash < 5000) {
                    Toast.makeText(m_activity, "보유하고 있는 캐시가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
                else {
                    showConfirmDialog(5000);
                }
                break;
            case R.id.bt_trans10000:
                if(m_pUserInfo.Cash < 10000) {
                    Toast.makeText(m_activity, "보유하고 있는 캐시가 충분하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
                else {
                    showConfirmDialog(10000);
                }
                break;
        }
    }

    /**
     * cash is final so the anonymous listener can capture it. The amount is formatted with US
     * grouping regardless of device locale, so 5000 appears as "5,000" in the message.
     */
    private void showConfirmDialog(final int cash)
    {
        String strMsg = NumberFormat.getNumberInstance(Locale.US).format(cash);
        strMsg = String.format("%s캐시를 포인트로\n전환하시겠습니까?", strMsg);

        DeletePopupDialog deleteDlg = new DeletePopupDialog(m_activity, "알림", strMsg, "예", "아니요", new DeletePopupDialog.DeletePopupDialogListener() {
            @Override
            public void onOK() {
                // dismiss() here closes this transfer dialog, which happens before the listener
                // receives the amount; with a null listener the dialog closes and nothing is
                // reported.
                dismiss();
                if(m_listener != null)
                    m_listener.onPointTrans(cash);
            }
        });
        deleteDlg.show();
    }

}
