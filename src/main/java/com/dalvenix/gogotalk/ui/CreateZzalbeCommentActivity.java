/*
 * Lets the signed-in user write a comment on a post passed in by the launching screen under the
 * extra 'ZzalbeInfo'. The register button checks the text and sends it with the post's ZzalbeId
 * through writeZzalbeComment. On success it builds a ZzalbeCommentInfo locally from the current
 * user, the typed text and the device's current time, and returns it under 'ZzalbeCommentInfo'
 * with RESULT_OK; closing returns RESULT_CANCELED.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.data.ZzalInfo;
import com.dalvenix.gogotalk.data.ZzalbeCommentInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.util.Util;

import java.util.Date;

public class CreateZzalbeCommentActivity extends Activity {

    //region Fields


    //UI컨트롤
    private TextView m_txtName;
    private TextView m_txtTitle;
    private EditText m_txtComment;
    private Button m_btnRegister;
    private ImageView m_btnClose;

    private GogotalkApplication m_app;

    //쌀베시글정보
    private ZzalInfo m_zzalInfo;
    /**
     * 생성시에 호출된다.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_zzalbe_comment);

        //화면캡쳐를 막는다
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // initData runs first, since initUI reads the user from m_app and doRegister needs
        // m_zzalInfo.
        initData();
        initUI();
    }

    //region UI Events

    //닫기버튼을 눌렀을때의 처리부분
    private void onCloseButtonClicked(){
        setResult(RESULT_CANCELED);
        finish();
    }

    //등록버튼을 눌렀을때의 처리부분
    private void onRegisterButtonClicked(){

        // The text is not trimmed here, so only a zero-length comment is rejected.
        if(m_txtComment.getText() == null || m_txtComment.getText().toString().isEmpty()){
            Toast.makeText(CreateZzalbeCommentActivity.this, R.string.msg_input_zzalbe_comment, Toast.LENGTH_LONG).show();
            return;
        }

        // A true result from checkTopicContent rejects the comment.
        if(Util.checkTopicContent(m_txtComment.getText().toString()))
        {
            Toast.makeText(CreateZzalbeCommentActivity.this, "내용에 특수문자는 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        doRegister();
    }

    //endregion

    //region Private Functions

    //UI상태 초기화
    private void initUI(){

        UserInfo userInfo = m_app.getMe();
        m_txtName = (TextView) findViewById(R.id.tv_name);
        // Same label as the post screen but without the space, e.g. '[남25세]hi'.
        m_txtName.setText(String.format("[%s%d세]%s", userInfo.Sex == 0 ? "남":"여", userInfo.Age, userInfo.Motto));
        m_txtComment = (EditText)findViewById(R.id.txt_comment);
        m_btnRegister = (Button)findViewById(R.id.bt_send);
        m_btnClose = (ImageView)findViewById(R.id.close);


        m_btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseButtonClicked();
            }
        });

        m_btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRegisterButtonClicked();
            }
        });
    }

    private void initData(){
        m_app = (GogotalkApplication) getApplicationContext();
        // Must be supplied by the launching intent; if absent this is null and doRegister throws
        // NullPointerException when reading ZzalbeId.
        m_zzalInfo = (ZzalInfo) getIntent().getSerializableExtra("ZzalbeInfo");
    }

    private void doRegister(){
        //쌀베게시글 댓글등록
        m_app.getNet().writeZzalbeComment(CreateZzalbeCommentActivity.this, m_app.getMe().UserId, m_zzalInfo.ZzalbeId, m_txtComment.getText().toString(), new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                //댓글이 완료되었다.

                //쌀베게시글댓글 정보를 만든다.
                ZzalbeCommentInfo commentInfo = new ZzalbeCommentInfo();
                // Built on the client rather than read from p_result; RegTime is the device clock
                // at the moment of success.
                commentInfo.UserInfo = m_app.getMe();
                commentInfo.Comment = m_txtComment.getText().toString();
                commentInfo.RegTime = new Date();

                //등록완료된것 돌려준다.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ZzalbeCommentInfo", commentInfo);
                // The caller receives the new comment with RESULT_OK; on failure the screen stays
                // open with the server's message.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(CreateZzalbeCommentActivity.this, p_strErrorMsg, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }


    //endregion
}
