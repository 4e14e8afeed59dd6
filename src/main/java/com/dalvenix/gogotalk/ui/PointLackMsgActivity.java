/*
 * Shows the signed-in user's current point balance in a secure window and offers two exits. Cancel
 * just closes this screen, while OK opens PurchaseActivity and then closes this screen, so going
 * back from the purchase screen does not return here.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;

public class PointLackMsgActivity extends Activity {

    private Button m_btnCancel, m_btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_lack_msg);
        // FLAG_SECURE keeps the window content out of screenshots and off displays that are not
        // marked secure.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        GogotalkApplication app = (GogotalkApplication) getApplicationContext();
        TextView txtMyPoint = (TextView) findViewById(R.id.popup_point_info);
        // Points is joined with an empty string to turn the number into text, because passing an
        // int straight to setText would be read as a string resource id.
        txtMyPoint.setText(app.getMe().Points+"");

        m_btnCancel = (Button) findViewById(R.id.btn_cancel);
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        m_btnOk = (Button) findViewById(R.id.btn_ok);
        m_btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PointLackMsgActivity.this, PurchaseActivity.class);
                startActivity(intent);
                // finish runs after startActivity, so this prompt leaves the back stack and
                // PurchaseActivity takes its place.
                finish();
            }
        });
    }
}
