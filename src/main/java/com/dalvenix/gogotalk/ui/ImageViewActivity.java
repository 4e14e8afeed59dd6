/*
 * Shows one image full-screen, loaded from the intent's "GIFURL" extra into a touch image view,
 * while screen capture is blocked. onCreate sets the layout, then initData reads the URL, then
 * initUI looks up the views and starts the load, so the URL is always read before initUI uses it.
 * The slider layout is hidden and only the touch view is shown; the close icon finishes the
 * activity.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderLayout;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.ui.widget.ViewTouchImage;

public class ImageViewActivity extends Activity {

    private GogotalkApplication m_app;
    /**
     * Read in initData and may be null when the intent carries no "GIFURL" extra.
     */
    private String m_strImageUrl;
    private ImageView m_ivClose;

    SliderLayout m_slImageViewer;
    ViewTouchImage m_vtImageViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initUI, whose findViewById calls look in this layout.
        setContentView(R.layout.activity_image_view);

        //보안을 위해 캡쳐를 방지한다.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        //자료초기화
        initData();

        //UI 초기화
        initUI();
    }

    /**
     * Function for get intent data.
     */
    private void initData() {
        m_app = (GogotalkApplication)getApplicationContext();

        //얻기
        m_strImageUrl = getIntent().getStringExtra("GIFURL");
    }

    /**
     * UI Initialize Function
     */
    private void initUI() {
        m_ivClose = (ImageView)findViewById(R.id.iv_close);
        m_slImageViewer = (SliderLayout)findViewById(R.id.sl_image_viewer);
        m_vtImageViewer = (ViewTouchImage)findViewById(R.id.vt_image_viewer);

        // Only the touch view is used here, so the slider is set to GONE and takes no space.
        m_slImageViewer.setVisibility(View.GONE);
        m_vtImageViewer.setVisibility(View.VISIBLE);

        // A null, empty or single-space URL skips loading and leaves the image view blank.
        if(m_strImageUrl != null && !m_strImageUrl.isEmpty() && !m_strImageUrl.equals(" ")) {
            Glide.with(m_app).load(m_strImageUrl).into(m_vtImageViewer);
        }

        //Close button event
        m_ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
