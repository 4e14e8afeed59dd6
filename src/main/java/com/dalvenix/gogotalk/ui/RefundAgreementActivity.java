/*
 * Shows the refund terms from a bundled HTML asset and puts the refund form behind an agreement
 * checkbox. Pressing agree with the box checked refreshes the user's status from the server and
 * saves it. It then opens RefundActivity only when the main activity's proc_stop_member check
 * returns false. A separate button opens RefundDetailActivity for past requests.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.net.Net;

public class RefundAgreementActivity  extends Activity {

    GogotalkApplication m_app;

    private WebView wvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_agreement);

        m_app = (GogotalkApplication) getApplicationContext();

        // FLAG_SECURE keeps this screen out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        ImageView ivClose = (ImageView)findViewById(R.id.close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        wvContent = (WebView) findViewById(R.id.wv_content);
        wvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent ev) {
                // keep parent views from stealing the WebView's scroll gestures
                ((WebView)view).requestDisallowInterceptTouchEvent(true);
                // Returning false still lets the WebView handle the touch itself once parent
                // interception is blocked.
                return false;
            }
        });
        wvContent.loadUrl("file:///android_asset/html/refund_agree.html");

        Button btnAgree = (Button)findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox chkMenber = (CheckBox)findViewById(R.id.chk_agree);             //환급신청 정보 활용 동의 체크박스
                // The checkbox is read at click time, so it needs no listener of its own.
                if(!chkMenber.isChecked()){
                    Toast.makeText(RefundAgreementActivity.this, "환급신청 정보 입력 및 활용에 동의해 주세요.", Toast.LENGTH_LONG).show();
                    return;
                }
                goRefundActivity();
            }
        });

        Button btnRefundHistory = (Button)findViewById(R.id.btn_refund_history);             //환급신청 내역버튼
        btnRefundHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                android.content.Intent intent = new android.content.Intent(RefundAgreementActivity.this, RefundDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    private void goRefundActivity() {
        // Status and status date are copied to the local user and saved, with the main activity as
        // context, before the stop-member check, so that check and later screens see the server's
        // current state. On failure the callback does nothing and the user stays on this screen.
        m_app.getNet().getUserInfo(this, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserInfoResult w_result = (Net.GetUserInfoResult)p_result;

                m_app.getMe().UserStatus = w_result.UserInfo.UserStatus;
                m_app.getMe().UserStatusDate = w_result.UserInfo.UserStatusDate;
                m_app.getMe().save(m_app.g_mainActivity);

                // A true result from proc_stop_member ends the flow here without opening the
                // refund form.
                if(m_app.g_mainActivity.proc_stop_member(m_app.getMe(), w_result.UserInfo.UserStatusDate)) return;

                Intent intent = new Intent(RefundAgreementActivity.this, RefundActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }
}
