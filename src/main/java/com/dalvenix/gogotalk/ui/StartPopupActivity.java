/*
 * Shows a start-up popup whose look depends on the signed-in user's Sex value, and lets the user
 * close it, start, or go to purchasing. For any Sex other than 0 it also opens IntroPopupDialog at
 * once. That dialog's cash-replace option leads through CashTransDialog to a server point-to-cash
 * transfer that updates and saves the user's balances. Closing, starting or pressing Back first
 * asks the server to stop showing the popup when the checkbox is ticked, then finishes.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.dialog.CashTransDialog;
import com.dalvenix.gogotalk.ui.dialog.IntroPopupDialog;

public class StartPopupActivity extends Activity implements View.OnClickListener {

    private ImageView iv_foreground;
    private Button m_btnCharge;
    private Button m_btnStart;
    private ImageView m_ivClose;
    private CheckBox m_chkVisible;
    private RelativeLayout rly_background;

    private GogotalkApplication m_app = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_popup);
        // Same FLAG_SECURE setting as the splash: no screenshots, blank in recent apps.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // initUI must run first, because initData writes to the views it looks up.
        initUI();
        initData();
    }

    private void initUI() {

        this.rly_background = (RelativeLayout) findViewById(R.id.rly_background);
        this.iv_foreground = (ImageView)findViewById(R.id.iv_foreground);

        m_ivClose = (ImageView) findViewById(R.id.iv_close);
        m_btnCharge = (Button) findViewById(R.id.btn_charge);
        m_btnStart = (Button) findViewById(R.id.btn_start);
        m_chkVisible = (CheckBox) findViewById(R.id.chk_visible);

        m_ivClose.setOnClickListener(this);
        m_btnCharge.setOnClickListener(this);
        m_btnStart.setOnClickListener(this);
    }

    /**
     * With no current user it returns early, leaving the layout's default images and opening no
     * dialog.
     */
    private void initData() {
        m_app = (GogotalkApplication) getApplicationContext();
        if(m_app.getMe() == null)
            return;

        // Sex 0 gets the first image set. Every other value gets the second set, a hidden charge
        // button and the intro dialog.
        if (m_app.getMe().Sex == 0) {
            this.rly_background.setBackgroundResource(R.drawable.intro_popup_m_bg);
            this.iv_foreground.setImageResource(R.drawable.intro_popup_m_1);
        }
        else {
            this.rly_background.setBackgroundResource(R.drawable.intro_popup_f_bg);
            this.iv_foreground.setImageResource(R.drawable.intro_popup_f_1);
            this.iv_foreground.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            this.m_btnCharge.setVisibility(View.INVISIBLE);

            IntroPopupDialog dlg = new IntroPopupDialog(StartPopupActivity.this, new IntroPopupDialog.IntroPopupDialogListener() {
                @Override
                public void onCashRefund() {
                    // Refund opens RefundAgreementActivity and closes this popup.
                    Intent intent = new Intent(StartPopupActivity.this, RefundAgreementActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onGiftiReplace() {
                    // This option only shows a toast and takes no other action.
                    Toast.makeText(StartPopupActivity.this, "현재 서비스 준비중입니다.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCashReplace() {
                    CashTransDialog dlg = new CashTransDialog(StartPopupActivity.this, m_app.getMe(), new CashTransDialog.CashTransDialogListener() {
                        @Override
                        public void onPointTrans(int point) {
                            onPointToCash(point);
                        }
                    });
                    dlg.show();
                }
            });
            dlg.show();
        }
    }

    @Override
    public void onBackPressed() {
        setIntroPopupShow();
        finish();
    }

    /**
     * On success the server's returned Point and Cash replace the local values, which are then
     * saved. A toast then shows the amount with digit grouping, so 12000 shows as 12,000. On
     * failure only the server's message is shown, and local balances stay unchanged.
     */
    private void onPointToCash(final int point) {
        m_app.getNet().transPointToCash(this, m_app.getMe().UserId, point, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.TransferCashResult result = (Net.TransferCashResult) p_result;
                m_app.getMe().Points = result.Point;
                m_app.getMe().Cash = result.Cash;
                m_app.getMe().save(StartPopupActivity.this);
                Toast.makeText(StartPopupActivity.this, String.format("%,d포인트가 캐시로 전환되었습니다.", point), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(StartPopupActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the request only when the checkbox is ticked. The response is ignored either way, and
     * callers finish without waiting for it.
     */
    private void setIntroPopupShow() {
        if(m_chkVisible.isChecked())
        {
            m_app.getNet().setIntroPopupShow(this, m_app.getMe().UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            setIntroPopupShow();
            finish();
        } else if (id == R.id.btn_charge) {
            // Going to purchase does not send the opt-out, even when the checkbox is ticked.
            Intent intent = new Intent(StartPopupActivity.this, PurchaseActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.btn_start) {
            setIntroPopupShow();
            finish();
        }
    }
}
