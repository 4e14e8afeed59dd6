/*
 * Shows a usage guide whose point-cost notes are built from colored text pieces, and lets the user
 * open one of three bundled HTML documents in a WebView on the same screen. onCreate sets the
 * layout and the secure window flag, then runs initData before initUI, because initUI reads the
 * current user's Sex from the application object to choose between two guide panels. Each document
 * button hides every guide panel and reuses the one WebView and title view, so only one document
 * is on screen at a time. The close icon finishes the activity, even while a document is shown.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;

/**
 * Suppresses the deprecation warnings raised by the single-argument Resources.getColor(int) calls
 * and the SINGLE_COLUMN layout setting below.
 */
@SuppressWarnings("deprecation")
public class TermsActivity extends Activity {

    /**
     * Shared guide header, hidden together with both variant panels once a document is opened.
     */
    private LinearLayout m_llGuideTop;
    private ImageView m_ivClose;
    private TextView m_txtTitle;
    private WebView m_wvContent;
    /**
     * Variant guide panels: guideTop2 is shown when the user's Sex is 0, and guideTop3 for any
     * other value.
     */
    private LinearLayout m_llGuideTop2;
    private LinearLayout m_llGuideTop3;
    /**
     * Application object from getApplicationContext, read here only for the current user's Sex.
     */
    private GogotalkApplication m_app;

    private TextView tv_comment2;
    private TextView tv_comment3;
    private TextView tv_comment4;
    private TextView tv_comment5;
    private TextView tv_female_comment1, tv_female_comment2, tv_female_comment3, tv_female_comment4, tv_female_comment5,
            tv_female_comment6, tv_female_comment7, tv_comment1, tv_comment1_1;
    private TextView m_txtMessagePoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        // FLAG_SECURE keeps this window out of screenshots and out of non-secure displays,
        // including the HTML documents shown later.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // initUI dereferences m_app, so initData has to run first.
        initData();
        initUI();
    }

    private void initData() {
        m_app = (GogotalkApplication) getApplicationContext();
    }

    private void initUI() {
        m_ivClose = (ImageView) findViewById(R.id.close);
        m_txtTitle = (TextView) findViewById(R.id.title);
        m_txtTitle.setText("이용안내");

        m_llGuideTop = (LinearLayout) findViewById(R.id.guideTop);
        m_llGuideTop2 = (LinearLayout) findViewById(R.id.guideTop2);
        m_llGuideTop3 = (LinearLayout) findViewById(R.id.guideTop3);
        m_wvContent = (WebView) findViewById(R.id.webview);
        // SINGLE_COLUMN asks the WebView to lay the HTML out in one column that fits the screen
        // width.
        m_wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        tv_comment1 = (TextView) findViewById(R.id.tv_comment1);
        tv_comment1_1 = (TextView) findViewById(R.id.tv_comment1_1);
        tv_comment2 = (TextView) findViewById(R.id.tv_comment2);
        tv_comment3 = (TextView) findViewById(R.id.tv_comment3);
        tv_comment4 = (TextView) findViewById(R.id.tv_comment4);
        tv_comment5 = (TextView) findViewById(R.id.tv_comment5);

        tv_female_comment1 = (TextView) findViewById(R.id.tv_female_comment1);
        tv_female_comment2 = (TextView) findViewById(R.id.tv_female_comment2);
        tv_female_comment3 = (TextView) findViewById(R.id.tv_female_comment3);
        tv_female_comment4 = (TextView) findViewById(R.id.tv_female_comment4);
        tv_female_comment5 = (TextView) findViewById(R.id.tv_female_comment5);
        tv_female_comment6 = (TextView) findViewById(R.id.tv_female_comment6);
        tv_female_comment7 = (TextView) findViewById(R.id.tv_female_comment7);

        // Exactly one variant panel is left visible: a value of 0 selects guideTop2, and any other
        // value selects guideTop3.
        if (m_app.getMe().Sex == 0) {
            m_llGuideTop2.setVisibility(View.VISIBLE);
            m_llGuideTop3.setVisibility(View.GONE);
        } else {
            m_llGuideTop2.setVisibility(View.GONE);
            m_llGuideTop3.setVisibility(View.VISIBLE);
        }

        m_ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no step back to the guide: closing while a document is shown ends the
                // whole activity.
                finish();
            }
        });

        LinearLayout div_agree_1 = (LinearLayout) findViewById(R.id.btn_agree1);
        div_agree_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three guide panels are hidden before the WebView is shown, so the document
                // takes their place. The other two buttons follow the same pattern and differ only
                // in the title and the asset path.
                m_llGuideTop.setVisibility(View.GONE);
                m_llGuideTop2.setVisibility(View.GONE);
                m_llGuideTop3.setVisibility(View.GONE);
                m_wvContent.setVisibility(View.VISIBLE);
                m_txtTitle.setText("이용약관");
                m_wvContent.loadUrl("file:///android_asset/html/usage_agreement.html");
            }
        });

        LinearLayout div_agree_2 = (LinearLayout) findViewById(R.id.btn_agree2);
        div_agree_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_llGuideTop.setVisibility(View.GONE);
                m_llGuideTop2.setVisibility(View.GONE);
                m_llGuideTop3.setVisibility(View.GONE);
                m_wvContent.setVisibility(View.VISIBLE);
                m_txtTitle.setText("위치기반서비스 이용약관");
                m_wvContent.loadUrl("file:///android_asset/html/locationservice_agreement.html");
            }
        });

        LinearLayout div_agree_3 = (LinearLayout) findViewById(R.id.btn_agree3);
        div_agree_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_llGuideTop.setVisibility(View.GONE);
                m_llGuideTop2.setVisibility(View.GONE);
                m_llGuideTop3.setVisibility(View.GONE);
                m_wvContent.setVisibility(View.VISIBLE);
                m_txtTitle.setText("개인정보 취급방침");
                m_wvContent.loadUrl("file:///android_asset/html/privacy_policy.html");
            }
        });

        String comment_2 = getResources().getString(R.string.term_comment2);
        String comment_3 = getResources().getString(R.string.term_comment3);
        String comment_4 = getResources().getString(R.string.term_comment4);

        // Each note is assembled from separately colored pieces: black lead-in text, a colored
        // amount, then black remainder text. Offsets shift on concatenation. For example, span1
        // has 7 characters, so the 6-character red span2 ends up covering range 7 to 13 (end
        // exclusive) of builderMsg.
        Spannable span1 = new SpannableString("쪽지발송 시 ");
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each color from spreading to text inserted at either
        // edge, so the pieces appended next keep their own colors.
        span1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable span2 = new SpannableString("30포인트 ");
        span2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_color_1)), 0, span2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable span3 = new SpannableString("차감됩니다. (쪽지 답장은 24시간 무료)");
        span3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // SpannableStringBuilder copies the spans of each appended Spanned piece, so the colors
        // survive the concatenation.
        SpannableStringBuilder builderMsg = new SpannableStringBuilder(span1);
        builderMsg.append(span2);
        builderMsg.append(span3);
        tv_comment2.setText(builderMsg);
        // The same builder feeds this message to both the general panel and the female-variant
        // panel.
        tv_female_comment6.setText(builderMsg);

        Spannable span_3_1 = new SpannableString("영상채팅 신청 후 연결 시 30초당 ");
        span_3_1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span_3_1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable span_3_2 = new SpannableString("900포인트");
        span_3_2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_color_1)), 0, span_3_2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable span_3_3 = new SpannableString("가 선차감됩니다.");
        span_3_3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span_3_3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builderTalk = new SpannableStringBuilder(span_3_1);
        builderTalk.append(span_3_2);
        builderTalk.append(span_3_3);
        // This note is set only on tv_comment3; no female-panel view receives it.
        tv_comment3.setText(builderTalk);

        Spannable span_4_1 = new SpannableString("프로필에서 닉네임 변경 시 ");
        span_4_1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span_4_1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable span_4_2 = new SpannableString("10포인트 ");
        span_4_2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_color_1)), 0, span_4_2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable span_4_3 = new SpannableString("차감됩니다.");
        span_4_3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span_4_3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builderForumComment = new SpannableStringBuilder(span_4_1);
        builderForumComment.append(span_4_2);
        builderForumComment.append(span_4_3);
        // As with builderMsg, one builder supplies both panels.
        tv_comment4.setText(builderForumComment);
        tv_female_comment7.setText(builderForumComment);

        Spannable span_1_1 = new SpannableString("토크, 포토 등록 시 각각 ");
        span_1_1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span_1_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Amounts in this note use text_blue_color, while the amounts in the notes above use
        // text_red_color_1.
        Spannable span_1_2 = new SpannableString("20포인트");
        span_1_2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue_color)), 0, span_1_2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable span_1_3 = new SpannableString(", ");
        span_1_3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span_1_3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable span_1_4 = new SpannableString("50포인트");
        span_1_4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue_color)), 0, span_1_4.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable span_1_5 = new SpannableString(" 적립됩니다.(매일 1회)");
        span_1_5.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span_1_5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Five pieces are needed here because two amounts are highlighted, with a black comma
        // piece between them.
        SpannableStringBuilder builderAdd = new SpannableStringBuilder(span_1_1);
        builderAdd.append(span_1_2);
        builderAdd.append(span_1_3);
        builderAdd.append(span_1_4);
        builderAdd.append(span_1_5);
        // tv_comment1_1 and tv_female_comment5 receive the same text.
        tv_comment1_1.setText(builderAdd);
        tv_female_comment5.setText(builderAdd);
    }

}
