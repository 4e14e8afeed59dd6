/*
 * Shows another user's profile as a dimmed full-screen dialog and offers actions on that user:
 * report, block, rank, like, open the photo, and request a video chat. onCreate fills the views
 * from the UserInfo given to the constructor, then starts an async fetch of the user's rank count.
 * Clicks go through one onClick switch. Network actions use the application's Net instance and
 * report back through toasts. Results that matter to the caller go out through
 * ProfileDialogListener: close, block confirmed, or video call requested.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.gogotalk.Const;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.ImageViewActivity;
import com.dalvenix.gogotalk.ui.widget.CircledNetworkImageView;

public class ProfileDialog extends Dialog implements View.OnClickListener, Const {
    private Button m_btnOK;
    private TextView m_tvlikeCount;
    private TextView m_tvDistance;
    private TextView m_tvAge;
    private TextView m_tvNickname;
    private TextView m_tvContent;

    private ProfileDialogListener m_listener;
    private Activity m_activity;
    /**
     * The user being shown; every view and every request in this dialog reads from it.
     */
    private UserInfo m_pUserInfo;
    private GogotalkApplication m_app = null;
    private TextView m_tvWarning;
    private CircledNetworkImageView m_ivProfile;

    /**
     * The context must be an Activity, because it is cast and later used for toasts, resources and
     * startActivity; any other Context throws ClassCastException here.
     */
    public ProfileDialog(Context _context, UserInfo pUserInfo,  ProfileDialogListener listener) {
        super(_context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        m_activity = (Activity) _context;
        m_pUserInfo = pUserInfo;
        m_app = (GogotalkApplication) m_activity.getApplicationContext();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window's attributes, with the background behind the
        // dialog dimmed to 80%.
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        layout.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layout.dimAmount = 0.8f;

        getWindow().setAttributes(layout);

        setContentView(R.layout.dialog_profile);

        GogotalkApplication app = (GogotalkApplication) getContext().getApplicationContext();

        m_ivProfile = (CircledNetworkImageView)findViewById(R.id.niv_user);
        m_tvNickname = (TextView) findViewById(R.id.tv_name);
        m_tvContent = (TextView) findViewById(R.id.tv_content);
        m_tvAge = (TextView) findViewById(R.id.tv_age);
        m_tvlikeCount = (TextView) findViewById(R.id.tv_like_count);
        m_tvDistance = (TextView) findViewById(R.id.tv_distance);
        m_tvWarning = (TextView) findViewById(R.id.tv_warning);

        // The warning row is visible only when OS_type is 1. Its text is filled in either way,
        // formatted with the user's nickname.
        if(m_pUserInfo.OS_type ==1) {
            m_tvWarning.setVisibility(View.VISIBLE);
        }else {
            m_tvWarning.setVisibility(View.GONE);
        }

        m_tvWarning.setText(String.format(m_activity.getResources().getString(R.string.iphone_member_warning), m_pUserInfo.NickName));

        m_tvNickname.setText(m_pUserInfo.NickName);
        m_tvContent.setText(m_pUserInfo.Motto);
        m_tvAge.setText(m_pUserInfo.Age+"세");

        // Only distances from 0 up to but not including 5000 are formatted, with one decimal, so
        // 12.345 shows as "12.3km". Anything outside that range keeps the placeholder.
        String Distance = "???km";
        if(m_pUserInfo.Distance >=0 && m_pUserInfo.Distance <5000) {
            Distance = String.format("%.1fkm", m_pUserInfo.Distance);
        }

        int id = m_pUserInfo.UserId;
        // When the shown profile is the current user's own, the distance is forced to "0.0km"
        // whatever the stored value is.
        if(id == m_app.getMe().UserId){
            Distance = "0.0km";
        }
        m_tvDistance.setText(String.format("%s", Distance));

        // Status 0 shows only the checking placeholder and loads no photo. Any other status sets a
        // sex-based default image and loads PhotoURL through the app's image loader.
        if(m_pUserInfo.ProfileCheckStatus==0) {
            m_ivProfile.setDefaultImageResId(R.drawable.ic_image_checking_right);
        }else {
            if (m_pUserInfo.Sex == 0) {
                m_ivProfile.setDefaultImageResId(R.drawable.ic_default_mail_right);
                m_ivProfile.setImageUrl(m_pUserInfo.PhotoURL, app.getImageLoader());
            }else{
                m_ivProfile.setDefaultImageResId(R.drawable.ic_default_femail_right);
                m_ivProfile.setImageUrl(m_pUserInfo.PhotoURL, app.getImageLoader());
            }
        }
        m_tvNickname.setTextColor(m_pUserInfo.Sex == 0?m_activity.getResources().getColor(R.color.male_color):m_activity.getResources().getColor(R.color.female_color));
        m_tvAge.setCompoundDrawablesWithIntrinsicBounds( m_pUserInfo.Sex == 0 ? R.drawable.ic_sex_mail_small : R.drawable.ic_sex_femail_small, 0, 0, 0);

        findViewById(R.id.rly_cancel).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        findViewById(R.id.rly_report).setOnClickListener(this);
        findViewById(R.id.btn_report).setOnClickListener(this);

        findViewById(R.id.rly_block).setOnClickListener(this);
        findViewById(R.id.btn_block).setOnClickListener(this);

        m_ivProfile.setOnClickListener(this);
        findViewById(R.id.rly_rank).setOnClickListener(this);
        findViewById(R.id.rly_like).setOnClickListener(this);

        m_btnOK = (Button)findViewById(R.id.btn_ok);
        m_btnOK.setOnClickListener(this);

        // Users of the same sex as the current user get no action button row. Otherwise the OK
        // button gets the video-chat label that onClick later compares against.
        if (m_pUserInfo.Sex == m_app.getMe().Sex){
            findViewById(R.id.ll_buttons).setVisibility(View.GONE);
        }
        else{
            m_btnOK.setText("영상채팅 신청");
        }

        // Busy and online overrides the label set above and disables the button, so the video-call
        // path in onClick cannot fire.
        if(m_pUserInfo.Busy ==1 && m_pUserInfo.Online ==1){
            m_btnOK.setBackground(m_activity.getResources().getDrawable(R.drawable.xml_round_bg_red_gray));
            m_btnOK.setText("영상중");
            m_btnOK.setEnabled(false);
        }

        // The like count stays unset until this async request answers.
        getRankCount(m_pUserInfo);
    }

    /**
     * Asks the server for the user's count and writes it into the like-count view on success. A
     * failure is ignored, so the view keeps whatever it showed before.
     */
    public void getRankCount(final UserInfo userInfo){
        m_app.getNet().getRankCount(m_activity,userInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetRankCountResult result = (Net.GetRankCountResult)p_result;
                m_tvlikeCount.setText(""+result.count);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    /**
     * Sends a rank from the current user to the given user. Status 0 means it was accepted, and
     * the count is then fetched again to refresh the view. Any other status is reported as already
     * done.
     */
    public void setRank(final UserInfo userInfo){
        m_app.getNet().setRank(m_activity, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                if(((Net.RankStatusResult)p_result).status == 0){
                    Toast.makeText(m_activity, "인기하기가 성공하였습니다.", Toast.LENGTH_SHORT).show();
                    getRankCount(userInfo);
                }else{
                    Toast.makeText(m_activity, "이미 하였습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_activity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same status handling as setRank, but a successful like does not refresh the count.
     */
    public void setLike(UserInfo userInfo){
        m_app.getNet().setLike(m_activity, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                if(((Net.LikeStatusResult)p_result).status == 0){
                    Toast.makeText(m_activity, m_activity.getResources().getString(R.string.msg_registered_like_list), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(m_activity, "이미 하였습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_activity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the category/text picker on top of this dialog. On done, it sends the report with the
     * picked category index, the typed text and a literal 0. Cancel does nothing.
     */
    public void onReport(){
        final ReportSelectDialog dlg = new ReportSelectDialog(m_activity, new ReportSelectDialog.ReportSelectDialogListener() {
            @Override
            public void onDone(int nCategory, String content) {
                m_app.getNet().report(m_activity, m_app.getMe().UserId, m_pUserInfo.UserId, content, 0, nCategory, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Toast.makeText(m_activity, "신고하였습니다." , Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(m_activity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        dlg.show();
    }

    /**
     * Nothing is changed until the user confirms in the popup.
     */
    public void onBlock(){
        new DeletePopupDialog(m_activity, "차단 확인", "차단하시겠습니까?", "예", "아니요", new DeletePopupDialog.DeletePopupDialogListener() {
            @Override
            public void onOK() {
                Toast.makeText(m_activity,"차단되었습니다.", Toast.LENGTH_LONG).show();

                // The user is stored locally first if absent, so the friend removal and block
                // entry that follow have a record to act on.
                if(!m_app.getDbManager().isExistUser(m_pUserInfo))
                    m_app.getDbManager().saveUserInfo(m_pUserInfo);

                m_app.getDbManager().removeFriend(m_pUserInfo);
                m_app.getDbManager().addBlockUser(m_pUserInfo);

                // After the local changes the dialog closes and the caller is told through
                // onConfirm.
                dismiss();
                m_listener.onConfirm();
            }
        }).show();
    }

    private void close(){
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_cancel:
            case R.id.btn_cancel:
                // The dialog closes before the listener is told, so the listener may open other
                // UI.
                dismiss();
                if(m_listener != null)
                    m_listener.onClose();
                break;

            case R.id.rly_report:
            case R.id.btn_report:
                onReport();
                break;

            case R.id.rly_block:
            case R.id.btn_block:
                onBlock();
                break;

            case R.id.niv_user:
                Intent intent = new Intent(m_activity, ImageViewActivity.class);

                // Status 0 shows the checking image and status 2 a sex-based default image. Both
                // are built on a base taken from the gogotalk.images10 system property, with a
                // built-in default. Any other status opens PhotoURL.
                if(m_pUserInfo.ProfileCheckStatus ==0)
                    intent.putExtra("GIFURL", System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/image_checking.png");
                else if(m_pUserInfo.ProfileCheckStatus == 2)
                    intent.putExtra("GIFURL", m_pUserInfo.Sex == 0? System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/default_male.png": System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/default_female.png");
                else
                    intent.putExtra("GIFURL", m_pUserInfo.PhotoURL);
                m_activity.startActivity(intent);
                break;

            case R.id.rly_rank:
                setRank(m_pUserInfo);
                break;

            case R.id.rly_like:
                setLike(m_pUserInfo);
                break;

            case R.id.btn_ok:
                // Only the video-chat label starts a call, which sets the label in onCreate. Any
                // other label just closes the dialog.
                if(m_btnOK.getText().equals("영상채팅 신청")) {
                    dismiss();
                    if (m_listener != null)
                        m_listener.onVideoCall(m_pUserInfo);
                }else
                    dismiss();
                break;
        }
    }

    /**
     * onClose follows a cancel, onConfirm follows a confirmed block, and onVideoCall carries the
     * shown user when a video chat is requested.
     */
    public interface ProfileDialogListener{
        void onClose();
        void onConfirm();
        void onVideoCall(UserInfo peer);
    }
}
