/*
 * Shows one bundled HTML document in a WebView, chosen by the integer "type" extra of the
 * launching Intent, with a matching title. initData reads the extra before initUI uses it to pick
 * the document. FLAG_SECURE is set on the window, and the close icon finishes the activity.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;

@SuppressWarnings("deprecation")
public class UseRuleActivity extends Activity {

    private ImageView m_ivClose;
    private TextView m_txtTitle;
    private WebView m_wvContent;

    /**
     * Defaults to 1. getIntExtra also falls back to 1 when the extra is absent, so the usage terms
     * are shown unless another type is passed.
     */
    private int type = 1;

    private GogotalkApplication m_app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_rule);

        // Keeps the displayed document out of screenshots and out of non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        initData();
        initUI();
    }

    private void initData() {
        m_app = (GogotalkApplication) getApplicationContext();

        type = getIntent().getIntExtra("type", 1);
    }

    private void initUI() {
        m_ivClose = (ImageView) findViewById(R.id.close);
        m_txtTitle = (TextView) findViewById(R.id.title);
        m_wvContent = (WebView) findViewById(R.id.webview);

        m_ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 1: usage terms, 2: location service terms, 3: privacy policy
        switch (type) {
            // A type outside 1 to 3 matches no case, which leaves the title and the WebView as the
            // layout defines them.
            case 1:
                m_txtTitle.setText("이용약관");
                m_wvContent.loadUrl("file:///android_asset/html/usage_agreement.html");
                break;
            case 2:
                m_txtTitle.setText("위치기반서비스 이용약관");
                m_wvContent.loadUrl("file:///android_asset/html/locationservice_agreement.html");
                break;
            case 3:
                m_txtTitle.setText("개인정보 취급방침");
                m_wvContent.loadUrl("file:///android_asset/html/privacy_policy.html");
                break;
        }
    }
}
