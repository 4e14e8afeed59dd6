/*
 * Shows a popup telling the user that another user sent them jewels. onCreate reads the sender's
 * UserInfo from the "user" extra and the count from the "jewels" extra, then initUI builds two
 * lines of colored text from them. The window blocks screen capture and can appear over the lock
 * screen, turning the screen on. The OK button only finishes the activity. The intent must carry a
 * non-null "user" extra, because initUI reads its fields with no null check.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;

public class JewelReceivedPopup extends Activity {
    private GogotalkApplication m_app = null;

    UserInfo fromUser = null;
    private int fromUserId = -1;
    /**
     * Stays 0 when the intent has no "jewels" extra, so the text would then show 0.
     */
    private int jewels = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("direct video --- ", "onCreate");
        setContentView(R.layout.activity_jewel_received);
        //얻기
        m_app = (GogotalkApplication)getApplicationContext();

        //보안을 위해 캡쳐를 방지한다.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        //잠금화면 위 표시, 깨움화면을 설정한다.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);


        // These extras are read before initUI because both text lines are built from them.
        Intent intent = getIntent();
        // The cast result is null if "user" is absent, and initUI then fails on fromUser.NickName.
        fromUser = (UserInfo) intent.getSerializableExtra("user");
        jewels = intent.getIntExtra("jewels", 0);

        //UI 초기화
        initUI();
    }

    private void initUI() {
        //comment1
        TextView tvComment1 = (TextView)findViewById(R.id.tv_comment1);
        // The nickname is colored blue over its full length so it stands out from the black text
        // after it.
        Spannable ssNickName = new SpannableString(fromUser.NickName);
        ssNickName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue_color)), 0, ssNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With Age 25 this gives "(25세)님에게" in black, so line one reads as the nickname followed
        // by that suffix.
        Spannable ssAgeName = new SpannableString(String.format("(%d세)님에게", fromUser.Age));
        ssAgeName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_color)), 0, ssAgeName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The builder keeps the spans of the pieces appended to it, so each piece keeps its own
        // color.
        SpannableStringBuilder ssConmment = new SpannableStringBuilder( ssNickName );
        ssConmment.append( ssAgeName );
        tvComment1.setText(ssConmment);

        //Comment2
        TextView tvComment2 = (TextView)findViewById(R.id.tv_comment2);
        Spannable ssJewel = new SpannableString("보석 ");
        ssJewel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_color)), 0, ssJewel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With jewels 30 the second line reads "보석 30개를 선물받았습니다.^^", and only "30" is red.
        Spannable ssJewerCount = new SpannableString(String.format("%d", jewels));
        ssJewerCount.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_color)), 0, ssJewerCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable ssReceive = new SpannableString("개를 선물받았습니다.^^");
        ssReceive.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_color)), 0, ssReceive.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder ssComment2 = new SpannableStringBuilder( ssJewel );
        ssComment2.append(ssJewerCount);
        ssComment2.append(ssReceive);
        tvComment2.setText(ssComment2);

        //ok button
        Button btnOk = (Button)findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup without setting a result.
                finish();
            }
        });
    }
}
