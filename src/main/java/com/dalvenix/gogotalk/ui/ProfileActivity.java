/*
 * Shows and edits the signed-in user's profile and also runs sign-up, with the mode taken from the
 * "action" intent extra. initData captures the application's UserInfo and its original nickname
 * and sex. initUI then wires the views and fills them either from that UserInfo, refreshed by a
 * profile request, or with sign-up defaults. Photo choices from the gallery, the camera or the
 * default avatar leave a marker or a local path in m_strImageFileName. onSave validates the form,
 * uploads that file when needed and passes the resulting URL to doSave, which updates the account
 * or signs up after a one-time location consent. A separate SMS flow sends and checks a
 * verification code, with a 60-second lock between sends.
 */
package com.dalvenix.gogotalk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.PrefMgr;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.AdInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.data.VideoChatChargeInfo;
import com.dalvenix.gogotalk.net.Net.GetProfileInfoResult;
import com.dalvenix.gogotalk.net.Net.OnResponseListener;
import com.dalvenix.gogotalk.net.Net.ResponseResult;
import com.dalvenix.gogotalk.net.Net.SetUserInfoResult;
import com.dalvenix.gogotalk.net.Net.SignupResult;
import com.dalvenix.gogotalk.net.Net.UploadFileResult;
import com.dalvenix.gogotalk.ui.dialog.AgeSelectDialog;
import com.dalvenix.gogotalk.ui.dialog.AlertDialog;
import com.dalvenix.gogotalk.ui.dialog.CustomAlertDialog;
import com.dalvenix.gogotalk.ui.dialog.SelectPhotoDialog;
import com.dalvenix.gogotalk.ui.dialog.SexChangeAlertDialog;
import com.dalvenix.gogotalk.ui.dialog.TokenSelectDialog;
import com.dalvenix.gogotalk.ui.widget.CircleImageView;
import com.dalvenix.gogotalk.util.GpsInfo;
import com.dalvenix.gogotalk.util.Util;
import com.dalvenix.gogotalk.xmpp.XmppEndPointService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

//회원정보화면
public class ProfileActivity extends Activity 
{
    public static final int ACTION_CREATE_PROFILE = 0; //프로필생성모드
    public static final int ACTION_SHOW_PROFILE = 1; //프로필열람모드
    public static final int ACTION_CHANGE_NICKNAME = 2; //닉네임변경모드
    
    // UI References
    private GogotalkApplication m_app;
    private TextView tv_title;
    private ImageView iv_back;
    private LinearLayout m_llPointCash;
    private TextView m_txtPoints;
    private TextView m_txtCash;
    private TextView m_txtJewel;
    private LinearLayout ly_age_select;
    private LinearLayout ly_cash;
    private View divide_point_cash;
    private LinearLayout ly_jewel;
    private View divide_point_jewel;
    private LinearLayout ly_token_select;
    private TextView tv_age_select;
    private TextView tv_token_select;
    private TextView m_txtNickName;
    private CheckBox m_chkNotifySound;
    private CheckBox m_chkNotifyVibrate;
    private Spinner m_spVideoChatCharge;
    private TextView tv_agreement1;
    private TextView tv_agreement2;
    private TextView tv_agreement3;
    private CheckBox m_chkAgreement1;
    private CheckBox m_chkAgreement2;
    private CheckBox m_chkAgreement3;
    private LinearLayout m_llProfileAgree;
    private CircleImageView m_ivProfile;
    private TextView m_tvCounty;
    private RadioButton m_rbCountry;
    private TextView m_tvAbroad;
    private RadioButton m_rbAbroad;
    private TextView m_tvSound;
    private TextView m_tvVibrate;
    private Button m_btnVideo;
    private LinearLayout m_lyVideoConnect;
    private View line_video_connect;
    private LinearLayout m_llVideoChatCharge;
    private LinearLayout m_lyPushSetting;
    private LinearLayout m_lyComment;
    private LinearLayout ly_19_age;
    private LinearLayout ly_comment1;
    private LinearLayout ly_comment2;
    private LinearLayout ly_comment3;
    private LinearLayout m_llSexSelect;
    private Button m_btnFemail;
    private Button m_btnMail;
    
    /**
     * Nickname and sex as they were when the screen opened, copied from m_userInfo in initData
     * before any edit.
     */
    private int m_nOriginalSex;
    private String m_strOriginalNickName;
    /**
     * Points charged for a profile change, set from the profile response in initUI and only tested
     * for being positive there.
     */
    private int m_nProfileUpdateCharge;
    
    /**
     * Taken from m_app.getMe() in initData; isValid() on it decides between edit and sign-up
     * behaviour throughout the screen.
     */
    private UserInfo m_userInfo;
    private int m_nAction; //화면모드 (ACTION_*)
    
    private View vwDivideLineReferer;
    private LinearLayout llReferrer;
    private EditText etReferrer;

    // auth SMS
    private LinearLayout lly_phone, lly_phone_auth, ly_auth_comment, lly_email;
    private EditText et_phone, et_phone_auth;

    private Button bt_auth_send, bt_cert;
    
    /**
     * Set to true once checkAuth gets a successful server response.
     */
    private boolean m_nPhoneAuth = false;
    /**
     * Re-entry lock for the sign-up branch of doSave, set before the request and cleared on
     * failure or before the post-consent rerun.
     */
    private boolean isSaveClicked = false;
    /**
     * True while the 60-second resend lock started by sendAuth is running; only the timer's
     * onFinish clears it.
     */
    private boolean smsCount = false;
    /**
     * Whole seconds left on that lock, refreshed each tick and shown in the wait message.
     */
    private Long smsCountText = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI's findViewById calls, and initData runs before
        // initUI because initUI reads m_nAction and m_userInfo.
        setContentView(R.layout.activity_profile);

        //use the flag to prevent screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        
        //initialize data
        initData();
        
        //initialize UI
        initUI();

    }
    
    
    @Override
    public void onBackPressed() {
        // Back does nothing in sign-up mode. In nickname-change mode it opens the home screen and
        // leaves this activity in place. Only profile view falls through to the normal back
        // handling.
        if(m_nAction == ACTION_CREATE_PROFILE)// 회원가입
        {
            return;
        }
        else if(m_nAction == ACTION_CHANGE_NICKNAME) //닉네임변경
        {
            //홈버턴처리
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else
            super.onBackPressed();
    }
    
    /**
     * Looks up the views and attaches their listeners, then applies the visibility for the current
     * mode and fills in values. When m_userInfo is valid the values come from it, and a profile
     * request then overwrites both the object and the views. Otherwise the sign-up defaults are
     * shown.
     */
    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    private void initUI()
    {
        // UI references.
        tv_title = (TextView) findViewById(R.id.title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // The back icon just closes the screen; it is hidden in sign-up mode.
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ly_19_age = (LinearLayout) findViewById(R.id.ly_19_age);
        ly_cash = (LinearLayout) findViewById(R.id.ly_cash);
        divide_point_cash = (View) findViewById(R.id.divide_point_cash);
        ly_jewel = (LinearLayout) findViewById(R.id.ly_jewel);
        divide_point_jewel = (View) findViewById(R.id.divide_point_jewel);

        m_llPointCash = (LinearLayout)findViewById(R.id.ll_point_cash);
        m_txtPoints = (TextView)findViewById(R.id.txt_points);
        m_txtCash = (TextView)findViewById(R.id.txt_cash);
        m_txtJewel = (TextView)findViewById(R.id.txt_jewels);
        lly_email = (LinearLayout) findViewById(R.id.lly_email);
        ly_age_select = (LinearLayout) findViewById(R.id.ly_age_select);
        ly_age_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAgePopup();
            }
        });

        tv_age_select = (TextView) findViewById(R.id.tv_age_select);
        ly_token_select = (LinearLayout) findViewById(R.id.ly_token_select);
        ly_token_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTokenPopup();
            }
        });
        tv_token_select = (TextView) findViewById(R.id.tv_token_select);
        m_txtNickName = (TextView)findViewById(R.id.nickname);
        m_chkNotifySound = (CheckBox)findViewById(R.id.memos);
        m_chkNotifyVibrate = (CheckBox)findViewById(R.id.memov);
        m_spVideoChatCharge = (Spinner)findViewById(R.id.sp_videochat_charge);
        
        m_llProfileAgree = (LinearLayout)findViewById(R.id.profile_agree);
        m_chkAgreement1 = (CheckBox)findViewById(R.id.agreement1);
        m_chkAgreement2 = (CheckBox)findViewById(R.id.agreement2);
        m_chkAgreement3 = (CheckBox)findViewById(R.id.agreement3);
        tv_agreement1 = (TextView)findViewById(R.id.tv_agreement1);
        tv_agreement2 = (TextView)findViewById(R.id.tv_agreement2);
        tv_agreement3 = (TextView)findViewById(R.id.tv_agreement3);

        m_ivProfile = (CircleImageView)findViewById(R.id.niv_user);
        m_tvCounty = (TextView)findViewById(R.id.tv_country);
        m_rbCountry = (RadioButton)findViewById(R.id.iv_country);
        m_tvAbroad = (TextView)findViewById(R.id.tv_abroad);
        m_rbAbroad = (RadioButton)findViewById(R.id.iv_abroad);
        m_tvSound = (TextView)findViewById(R.id.tv_sound);
        m_tvVibrate = (TextView)findViewById(R.id.tv_vibrate);
           
        m_lyPushSetting = (LinearLayout) findViewById(R.id.ly_push_setting);
        m_lyVideoConnect = (LinearLayout) findViewById(R.id.ly_video_connect);
        line_video_connect = (View) findViewById(R.id.line_video_connect);
        m_lyComment = (LinearLayout) findViewById(R.id.ly_comment);
        ly_comment1 = (LinearLayout) findViewById(R.id.ly_comment1);
        ly_comment2 = (LinearLayout) findViewById(R.id.ly_comment2);
        ly_comment3 = (LinearLayout) findViewById(R.id.ly_comment3);
        

        Button btnCameraPhoto = (Button)findViewById(R.id.btn_take_photo);
        btnCameraPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) 
            { 
            	showPhotoSelect();
            }
        });
        
        Button btnGalleryPhoto = (Button)findViewById(R.id.btn_gallary_photo);
        btnGalleryPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) 
            { 
            	onGalleryButtonClicked();
            }
        });
        
        m_llSexSelect = (LinearLayout)findViewById(R.id.sex);
        m_btnFemail = (Button)findViewById(R.id.btn_female);
        m_btnFemail.setOnClickListener(new OnClickListener() { 
            @Override
            public void onClick(View view) 
            {
            	// Sex changes only in the dialog's onOk callback; the background and both selected
            	// flags are switched there together.
            	new SexChangeAlertDialog(ProfileActivity.this, new SexChangeAlertDialog.SexChangeAlertDialogListener() {
						@Override
						public void onOk() {
			            	m_llSexSelect.setBackgroundResource(R.drawable.bg_sex_select_woman);
			                m_btnFemail.setSelected(true);
			                m_btnMail.setSelected(false);
						}
					}
            		).show();
            	
            }
        });
        
        m_btnMail = (Button)findViewById(R.id.btn_man);
        m_btnMail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) 
            {
            	new SexChangeAlertDialog(ProfileActivity.this, new SexChangeAlertDialog.SexChangeAlertDialogListener() {
					@Override
					public void onOk() {
		            	m_llSexSelect.setBackgroundResource(R.drawable.bg_sex_select_man);
		                m_btnFemail.setSelected(false);
		                m_btnMail.setSelected(true);
					}
				}
            		).show();
            }
        });
        
        LinearLayout llNicknameCell = (LinearLayout)findViewById(R.id.lly_nickname);
        llNicknameCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) 
            { 
            	// Only informs the user when nickname changes are restricted (UserStatus 1);
            	// doSave rejects a changed nickname, and the profile load removes the key
            	// listener.
            	if( m_userInfo.UserStatus == 1 ) //닉네임 변경이 제한된 경우
            	{
            		Toast.makeText(ProfileActivity.this, getResources().getString(R.string.msg_nickname_change_limit), Toast.LENGTH_SHORT).show();
            	}
            }
        });
        
        Button btnCountry = (Button)findViewById(R.id.btn_country);
        btnCountry.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The two radio buttons are kept exclusive by hand: selecting one clears the
        		// other, and each matching label's selected state follows its button.
        		if(!m_rbCountry.isChecked()){
        			m_rbCountry.setChecked(true);
        			m_tvCounty.setSelected(true);
        			m_rbAbroad.setChecked(false);
        			m_tvAbroad.setSelected(false);
        		}
        	}
        });
        
        Button btnAbroad = (Button)findViewById(R.id.btn_abroad);
        btnAbroad.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(!m_rbAbroad.isChecked()){
        			m_rbCountry.setChecked(false);
        			m_tvCounty.setSelected(false);
        			m_rbAbroad.setChecked(true);
        			m_tvAbroad.setSelected(true);
        		}
        	}
        });
       
        Button btnSound = (Button)findViewById(R.id.btn_sound);
        btnSound.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		onSoundBtnSelect();
        	}
        });
        
        Button btnVibrate = (Button)findViewById(R.id.btn_vibrate);
        btnVibrate.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		onVibrateBtnSelect();
        	}
        });
                
        m_btnVideo = (Button)findViewById(R.id.btn_mempo);
        m_btnVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) 
            {
            	boolean selected = m_btnVideo.isSelected(); 
            	// The video toggle's state lives in the button's selected flag, which doSave and
            	// the sign-up request read.
            	m_btnVideo.setSelected(!m_btnVideo.isSelected());
            }
        });
        
        m_llVideoChatCharge = (LinearLayout)findViewById(R.id.ll_videochat_charge);
        
        m_llProfileAgree.setVisibility(m_userInfo.isValid() ? View.GONE : View.VISIBLE); //가입전에만 약관부분이 보임
        
        //저장단추 클릭가공
        Button btnSave = (Button)findViewById(R.id.save);
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) 
            { 
            	onSave(); 
            }
        });
 
        //픽커설정   
        ArrayList<String> chargeArray = VideoChatChargeInfo.getChargeArray();
        // A prompt entry is inserted at position 0, so every charge index from VideoChatChargeInfo
        // maps to spinner position index + 1.
        chargeArray.add(0, "선택");
        ArrayAdapter<String> videoChatAdapter = new ArrayAdapter<String>(this, R.layout.item_profile_spinner, chargeArray);
        videoChatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spVideoChatCharge.setAdapter(videoChatAdapter);

        LinearLayout llBetaCode = (LinearLayout) findViewById(R.id.llReferrer);
        llReferrer = llBetaCode;
        EditText editBetaCode = (EditText) findViewById(R.id.referrer);
        etReferrer = editBetaCode;
        vwDivideLineReferer = (View) findViewById(R.id.divide_line_referer);
        
        lly_phone = (LinearLayout) findViewById(R.id.lly_phone);
        et_phone = (EditText) findViewById(R.id.et_phone);
        bt_auth_send = (Button) findViewById(R.id.bt_auth_send);
        lly_phone_auth = (LinearLayout) findViewById(R.id.lly_phone_auth);
        ly_auth_comment = (LinearLayout) findViewById(R.id.ly_auth_comment);
        et_phone_auth = (EditText) findViewById(R.id.et_phone_auth);
        bt_cert = (Button) findViewById(R.id.bt_cert);
        
        
        // getPhoneNumber returns the string "none" when no number is available; otherwise dashes
        // are stripped before prefilling, so "12-34" becomes "1234".
        String phoneNumber = Util.getPhoneNumber(this);
        if(!phoneNumber.equals("none")) {
            phoneNumber = phoneNumber.replaceAll("-","");
            et_phone.setText(phoneNumber);
        }
        
        
        et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        });
        

        
        bt_auth_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // trim makes a field holding only spaces count as empty; sendAuth repeats this
                // check.
                if(et_phone.getText().toString().trim().isEmpty()){
                	Toast.makeText(ProfileActivity.this, "휴대폰번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
                }else {
                	sendAuth();
                }
			}
		});
        
        bt_cert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Both the number and the code must be non-empty before checkAuth runs, and
                // checkAuth checks them again.
                if(et_phone.getText().toString().trim().isEmpty()){
                	Toast.makeText(ProfileActivity.this, "휴대폰번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
                }else if(et_phone_auth.getText().toString().trim().isEmpty()){
                	Toast.makeText(ProfileActivity.this, "인증번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
                }else {
                	checkAuth();
                }
			}
		});
        
        // Only the create and show modes change the layout here; in ACTION_CHANGE_NICKNAME the
        // layout defaults stay, and the later blocks still adjust views by m_userInfo.isValid().
        if (m_nAction == ACTION_CREATE_PROFILE) {
            m_btnFemail.setClickable(true);
            m_btnMail.setClickable(true);
        	
            tv_title.setText("회원가입");
            llReferrer.setVisibility(View.VISIBLE);
            vwDivideLineReferer.setVisibility(View.VISIBLE);
            iv_back.setVisibility(View.GONE);
            m_lyVideoConnect.setVisibility(View.GONE);
            m_lyComment.setVisibility(View.VISIBLE);
            ly_comment1.setVisibility(View.GONE);
            ly_comment2.setVisibility(View.GONE);
            ly_comment3.setVisibility(View.GONE);
            m_lyPushSetting.setVisibility(View.GONE);
            line_video_connect.setVisibility(View.GONE);
            lly_phone.setVisibility(View.VISIBLE); // 회원가입시 휴대폰인증영역 만들기
            lly_phone_auth.setVisibility(View.VISIBLE);
            ly_19_age.setVisibility(View.GONE); // 19세 이상 연령체크 문부문 숨기기
            ly_auth_comment.setVisibility(View.VISIBLE);
        }
        
        if (m_nAction == ACTION_SHOW_PROFILE) {
            // setOnClickListener marks a view clickable, so disabling the sex buttons has to
            // happen after their listeners were attached above.
            m_btnFemail.setClickable(false);
            m_btnMail.setClickable(false);
        	
            tv_title.setText("프로필");
            llReferrer.setVisibility(View.GONE);
            vwDivideLineReferer.setVisibility(View.GONE);
            iv_back.setVisibility(View.VISIBLE);
            m_lyVideoConnect.setVisibility(View.VISIBLE);
            m_lyComment.setVisibility(View.VISIBLE);
            ly_comment1.setVisibility(View.VISIBLE);
            ly_comment2.setVisibility(View.VISIBLE);
            ly_comment3.setVisibility(View.VISIBLE);
            m_lyPushSetting.setVisibility(View.VISIBLE);
            line_video_connect.setVisibility(View.VISIBLE);
            lly_phone.setVisibility(View.GONE); // 프로필 시에 휴대폰인증 영역 없애기
            lly_phone_auth.setVisibility(View.GONE);
            ly_19_age.setVisibility(View.GONE); // 19세 이상 연령체크 문부문 숨기기
            ly_auth_comment.setVisibility(View.GONE);
        }

        //약관관련설정
        tv_agreement1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Each agreement label opens UseRuleActivity with a type of 1, 2 or 3, matching
            	// the checkbox of the same number.
            	Intent intent = new Intent(ProfileActivity.this, UseRuleActivity.class);
            	intent.putExtra("type", 1);
            	startActivity(intent);
            }
        });

        tv_agreement2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent intent = new Intent(ProfileActivity.this, UseRuleActivity.class);
            	intent.putExtra("type", 2);
            	startActivity(intent);
            }
        });

        tv_agreement3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent intent = new Intent(ProfileActivity.this, UseRuleActivity.class);
            	intent.putExtra("type", 3);
            	startActivity(intent);
            }
        });

        if(m_userInfo.isValid())
        {
        	m_llPointCash.setVisibility(View.VISIBLE);
        	lly_email.setVisibility(View.GONE);
            // Sex 0 hides the cash and jewel rows along with their dividers; any other value shows
            // them.
            if(m_userInfo.Sex == 0){
            	// 남자
                ly_cash.setVisibility(View.GONE);
                divide_point_cash.setVisibility(View.GONE);

                ly_jewel.setVisibility(View.GONE);
                divide_point_jewel.setVisibility(View.GONE);
            }else {
            	// 여자
                ly_cash.setVisibility(View.VISIBLE);
                divide_point_cash.setVisibility(View.VISIBLE);

                ly_jewel.setVisibility(View.VISIBLE);
                divide_point_jewel.setVisibility(View.VISIBLE);
            }
        	
        	// %,d groups thousands by the default locale, e.g. 1234567 shows as 1,234,567 where
        	// the comma is the separator; jewels use plain %d.
        	m_txtPoints.setText(String.format("%,d", m_userInfo.Points));
        	m_txtCash.setText(String.format("%,d", m_userInfo.Cash));
        	m_txtJewel.setText(String.format("%d", m_userInfo.Jewel));
        	
        	m_txtNickName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) 
                { 
                	if( m_userInfo.UserStatus == 1 ) //닉네임 변경이 제한된 경우
                	{
                		Toast.makeText(ProfileActivity.this, getResources().getString(R.string.msg_nickname_change_limit), Toast.LENGTH_SHORT).show();
                	}
                }
            });
            
        	// While changes are allowed, touching a nickname that still equals the stored one
        	// clears it and shows a hint about the point charge. Returning false lets the view
        	// handle the touch as usual, so focus and editing still work.
        	m_txtNickName.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) 
                {
                	if( m_userInfo.UserStatus != 1 )
                	{
                		String strNickname=m_txtNickName.getText().toString();
            			if( strNickname.equals(m_userInfo.NickName) )
            			{
            				m_txtNickName.setText("");
            				m_txtNickName.setHint(getResources().getString(R.string.msg_point_reduce_when_nickname_change));
            			}
                	}
                	
                	return false;
                }
            });
        	
        	m_llSexSelect.setBackgroundResource(m_userInfo.Sex == 0? R.drawable.bg_sex_select_man : R.drawable.bg_sex_select_woman);
            m_btnMail.setSelected(m_userInfo.Sex==0);
            m_btnFemail.setSelected(m_userInfo.Sex==1);
        	
    		tv_age_select.setText(""+m_userInfo.Age);
        	tv_token_select.setText(m_userInfo.Motto);
        	
        	// The +1 skips the prompt entry at position 0; for example, a charge at index 2
        	// selects position 3.
        	m_spVideoChatCharge.setSelection(VideoChatChargeInfo.getChargePointIndex(m_userInfo.VideoChatCharge) + 1);
        	
        	m_txtNickName.setText(m_userInfo.NickName);
        	    	
        	m_chkNotifySound.setChecked(m_userInfo.NotifySound);
        	m_tvSound.setSelected(m_userInfo.NotifySound);
        	m_chkNotifyVibrate.setChecked(m_userInfo.NotifyVibrate);
        	m_tvVibrate.setSelected(m_userInfo.NotifyVibrate);
        	
        	m_btnVideo.setSelected(m_userInfo.NotifyDVideo);
        	
        	llReferrer.setVisibility(View.GONE);

        	// Country 1 selects the domestic option; every other value selects abroad.
        	m_rbCountry.setChecked(m_userInfo.Country == 1);
        	m_tvCounty.setSelected(m_userInfo.Country == 1);
        	m_rbAbroad.setChecked(m_userInfo.Country != 1);
        	m_tvAbroad.setSelected(m_userInfo.Country != 1);
        	
        	// Status 0 shows the review-pending image, status 2 shows a default avatar chosen by
        	// sex, and any other status loads PhotoURL. The default label coming before case 2
        	// does not stop case 2 from matching.
        	switch(m_userInfo.ProfileCheckStatus){
        	case 0:
        		Glide.with(this).load(R.drawable.ic_image_checking_right).into(m_ivProfile);
        		break;
        	default:
        		Glide.with(this).load(m_userInfo.PhotoURL).into(m_ivProfile);
        		break;
        	case 2:
                Glide.with(this)
                .load(m_userInfo.Sex==0?R.drawable.ic_default_mail_right:R.drawable.ic_default_femail_right)
                .into(m_ivProfile);
        		break;
        	}

        }
        else
        {
        	m_llPointCash.setVisibility(View.GONE);
        	// The email row appears only for a non-empty address other than the fixed placeholder
        	// that sign-up sends when no email is known.
        	if(!m_app.getMe().Email.isEmpty() && !m_app.getMe().Email.equals("test@gmail.com")){
            	lly_email.setVisibility(View.VISIBLE);
            	TextView tv_email = (TextView) findViewById(R.id.tv_email);
            	tv_email.setText(m_app.getMe().Email);
            }else {
            	lly_email.setVisibility(View.GONE);
            }
            
            // Sign-up defaults are no sex chosen, an empty nickname, sound, vibrate and video on,
            // and all three agreements unchecked.
            m_llSexSelect.setBackgroundResource(R.drawable.bg_sex_select_default);
            m_btnMail.setSelected(false);
            m_btnFemail.setSelected(false);
            m_txtNickName.setText("");
            m_chkNotifySound.setChecked(true);
            m_tvSound.setSelected(true);
            m_chkNotifyVibrate.setChecked(true);
            m_tvVibrate.setSelected(true);
            
            m_btnVideo.setSelected(true);
            m_chkAgreement1.setChecked(false);
            m_chkAgreement2.setChecked(false);
            m_chkAgreement3.setChecked(false);
            
            m_llVideoChatCharge.setVisibility(View.GONE); //화상통화비 입력 보이지 않게 설정
            
            llReferrer.setVisibility(View.VISIBLE);
        }
        
        if(m_userInfo.isValid() )
        {   
            // The response overwrites m_userInfo, redraws the same views that were filled above
            // from the older values, saves the object and calls the main activity's showPointCash.
            // A failure only shows the error message.
            m_app.getNet().getProfileInfo(this, m_userInfo.UserId, new OnResponseListener() 
           {
                @Override
                public void onSuccess(ResponseResult p_result) 
                {
                    GetProfileInfoResult rs = (GetProfileInfoResult)p_result; 

                    m_userInfo.Points = rs.Point;
                    m_userInfo.Cash = rs.Cash;
                    m_userInfo.Jewel = rs.UserInfo.Jewel;
                	m_txtPoints.setText(String.format("%,d", m_userInfo.Points));
                	m_txtCash.setText(String.format("%,d", m_userInfo.Cash));
                	m_txtJewel.setText(String.format("%d", m_userInfo.Jewel));
                	
                	m_userInfo.NickName = rs.UserInfo.NickName;
                	m_userInfo.Sex = rs.UserInfo.Sex;
                	
                	m_userInfo.Age = rs.UserInfo.Age;
                	m_userInfo.Motto = rs.UserInfo.Motto;
                	m_userInfo.VideoChatCharge = rs.UserInfo.VideoChatCharge;
                	m_userInfo.PhotoURL = rs.UserInfo.PhotoURL;
                	m_userInfo.Country = rs.UserInfo.Country;
                	m_userInfo.ProfileCheckStatus = rs.UserInfo.ProfileCheckStatus;
                	m_userInfo.UserStatus = rs.UserInfo.UserStatus;
                	
                	m_llSexSelect.setBackgroundResource(m_userInfo.Sex == 0? R.drawable.bg_sex_select_man : R.drawable.bg_sex_select_woman);
                    m_btnMail.setSelected(m_userInfo.Sex==0);
                    m_btnFemail.setSelected(m_userInfo.Sex==1);
                	
            		tv_age_select.setText(""+m_userInfo.Age);
                	tv_token_select.setText(m_userInfo.Motto);
                	
                	m_spVideoChatCharge.setSelection(VideoChatChargeInfo.getChargePointIndex(m_userInfo.VideoChatCharge) + 1);
                	
                	m_txtNickName.setText(m_userInfo.NickName);
                    if( m_userInfo.UserStatus == 1 ) //닉네임 변경이 제한된 경우
                    {
                    	// A null key listener makes the nickname view non-editable for restricted
                    	// users.
                    	m_txtNickName.setKeyListener(null); //편집기능제거
                    }
                	
                	//닉네임변경시 차감포인트계산
                	m_nProfileUpdateCharge = rs.ProfileUpdateCharge;
                    if( m_nProfileUpdateCharge > 0 )
                    {
                    	String strNickChange = String.format("* 닉네임변경시 %d포인트 차감됩니다.", m_nProfileUpdateCharge);
                    	
                    }

                	m_rbCountry.setChecked(m_userInfo.Country == 1);
                	m_tvCounty.setSelected(m_userInfo.Country == 1);
                	m_rbAbroad.setChecked(m_userInfo.Country != 1);
                	m_tvAbroad.setSelected(m_userInfo.Country == 1 ? false : true);

                	switch(m_userInfo.ProfileCheckStatus){
                	case 0:
                		Glide.with(ProfileActivity.this).load(R.drawable.ic_image_checking_right).into(m_ivProfile);
                		break;
                	default:
                		Glide.with(ProfileActivity.this).load(m_userInfo.PhotoURL).into(m_ivProfile);
                		break;
                	case 2:
                        Glide.with(ProfileActivity.this)
                        .load(m_userInfo.Sex==0?R.drawable.ic_default_mail_right:R.drawable.ic_default_femail_right)
                        .into(m_ivProfile);
                		break;
                	}
                    
                    // Persists the refreshed fields after all the view updates are done.
                    m_userInfo.save(ProfileActivity.this);
                    
                    // Calls showPointCash on the main activity reference held by the application,
                    // after the new values have been saved.
                    m_app.g_mainActivity.showPointCash();
                }
    
                @Override
                public void onFailure(String p_strErrorMsg) 
                {            	
                    Toast.makeText(ProfileActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    
    /**
     * The age comes back as text and is shown as is; doSave later parses it with Integer.parseInt.
     */
    private void showAgePopup(){
        AgeSelectDialog ageSelectDialog = new AgeSelectDialog(this, new AgeSelectDialog.AgeSelectDialogListener() {
            @Override
            public void onDone(String age) {
                tv_age_select.setText(age);
            }

            @Override
            public void onCancel() {

            }
        });
        ageSelectDialog.show();

    }

    /**
     * Fills the motto picker from the local database through getDbManager().getMottos(); the
     * chosen motto goes into tv_token_select, which onSave requires to be non-empty.
     */
    private void showTokenPopup(){
              
        m_app.getDbManager().getMottos();

        TokenSelectDialog tokenSelectDialog = new TokenSelectDialog(this, new TokenSelectDialog.TokenSelectDialogListener() {
            @Override
            public void onDone(String token) {

                tv_token_select.setText(token);
            }

            @Override
            public void onCancel() {

            }
        });
        
        tokenSelectDialog.setListData(m_app.getDbManager().getMottos());
        tokenSelectDialog.show();

    }
    
    /**
     * Routes the photo dialog's three choices to the camera, gallery or default-image handlers.
     */
    private void showPhotoSelect(){
        SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(this, new SelectPhotoDialog.SelectPhotoDialogListener() {
            @Override
            public void onCamera() {

                onCameraButtonClicked();
            }

            @Override
            public void onGallery() {

                onGalleryButtonClicked();
            }

            @Override
            public void onDefault() {
                onDefaultImageClicked();
            }
        });
        selectPhotoDialog.show();
    }
    
    /**
     * Selects the bundled default avatar. Its path is resolved first; a null path shows a toast
     * and changes nothing. On success the marker "empty" makes onSave skip the upload and pass
     * "empty" to doSave.
     */
    private void onDefaultImageClicked()
    {
    	Uri defaultImageUri = Util.getImageUri(getApplicationContext(), R.drawable.bg_default_person);
        String strFilePath = Util.getPath(this, defaultImageUri);
        if (strFilePath == null) //cannot find the path
        {
            Toast.makeText(ProfileActivity.this, R.string.msg_cannot_get_image_path, Toast.LENGTH_LONG).show();
            
            return;
        }
        
        //GIF files are not previewed
        if(!Util.isGif(strFilePath))
        {
            //guide the user to select the sex here
            if( !m_btnMail.isSelected() && !m_btnFemail.isSelected() )
            {
                // The default avatar depends on sex, so a sex must be chosen first; returning here
                // leaves m_strImageFileName unchanged.
                Toast.makeText(ProfileActivity.this, R.string.msg_select_sex, Toast.LENGTH_LONG).show();
                return;
            }
            
            Glide.with(this)
            .load(m_btnMail.isSelected() ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right)
            .into(m_ivProfile);
        }
        
        m_strImageFileName = "empty";
    }
    
    private void onSoundBtnSelect()
    {
        // Flips the checkbox and keeps the label's selected state equal to it; onVibrateBtnSelect
        // does the same for vibration.
        if(m_chkNotifySound.isChecked())
        {
            m_chkNotifySound.setChecked(false);
        	m_tvSound.setSelected(false);
        }
        else
        {
            m_chkNotifySound.setChecked(true);
            m_tvSound.setSelected(true);
        }
    }
    
    private void onVibrateBtnSelect()
    {
        if(m_chkNotifyVibrate.isChecked())
        {
            m_chkNotifyVibrate.setChecked(false);
            m_tvVibrate.setSelected(false);
        }
        else
        {
            m_chkNotifyVibrate.setChecked(true);
            m_tvVibrate.setSelected(true);
        }
    }
    
    /**
     * Image selection state that onSave reads: "" means nothing chosen, "empty" means the default
     * avatar, and any other value is a local file path to upload.
     */
    private String m_strImageFileName = "";
    /**
     * The value of m_strImageFileName just before the latest camera launch, restored when that
     * capture does not finish with RESULT_OK.
     */
    private String m_strPrevImageFileName = "";
    /**
     * Request codes that onActivityResult uses to tell a gallery result from a camera result.
     */
    private final static int SELECT_FROM_GALLERY = 1; 
    private final static int TAKE_PICTURE_CAMERA = 2;
    
    @Override
    public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_data) 
    {
        // Gallery pick: the content URI is resolved to a file path, and if that fails nothing
        // changes apart from the toast.
        if (p_nResultCode == RESULT_OK && p_nRequestCode == SELECT_FROM_GALLERY) //select image from gallery
        {
            String strFilePath = Util.getPath(this, p_data.getData());
            if (strFilePath == null) //cannot find the path
            {
                Toast.makeText(ProfileActivity.this, R.string.msg_cannot_get_image_path, Toast.LENGTH_LONG).show();
                
                return;
            }
            
            //GIF files are uploaded as they are, without resizing
            if(!Util.isGif(strFilePath))
            {
                // Non-GIF images are decoded with their orientation applied, within 1000 by 1000,
                // and saved again under a size limit; if that save returns null, the original path
                // is kept.
                Bitmap w_bm = Util.loadOrientationAdjustedBitmap(strFilePath, 1000, 1000);
                String strSaveFilePath = Util.getSizeLimitedImageFilePath(w_bm);
                if (strSaveFilePath != null) //save to the file path
                {
                    strFilePath = strSaveFilePath;
                }
                // The preview shows the review-pending image rather than the chosen photo.
                Glide.with(this).load(R.drawable.ic_image_checking_right).into(m_ivProfile);
                Toast.makeText(this, "프로필 사진이 검수대기중입니다. 검수 완료 시 쪽지함으로 알림이 발송됩니다.", Toast.LENGTH_SHORT).show();

            }
            
            String strFileName = strFilePath.substring(strFilePath.lastIndexOf('/')+1);
            // A GIF arrives here with its original path and no change to the preview.
            m_strImageFileName = strFilePath;
        }
        else if(p_nResultCode == RESULT_OK && p_nRequestCode == TAKE_PICTURE_CAMERA)
        {
        	// Camera result: the camera wrote into the file made by createImageFile, whose path is
        	// still in m_strImageFileName.
        	Bitmap w_bm = Util.loadOrientationAdjustedBitmap(m_strImageFileName, 1000, 1000);
            Glide.with(this).load(R.drawable.ic_image_checking_right).into(m_ivProfile);
            Toast.makeText(this, "프로필 사진이 검수대기중입니다. 검수 완료 시 쪽지함으로 알림이 발송됩니다.", Toast.LENGTH_SHORT).show();
            String strSaveFilePath = Util.getSizeLimitedImageFilePath(w_bm);
        	if( strSaveFilePath != null )
        	{
        		String strFileName = strSaveFilePath.substring(strSaveFilePath.lastIndexOf('/')+1);
        		m_strImageFileName = strSaveFilePath;
        	}
        	else
        	{
            	// Fallback when the size-limited save returns null: the bitmap is written as JPEG
            	// at quality 100 to a temp file named photo_ plus the current milliseconds.
            	String strImagePath = Util.getTempFolderPath() + String.format("photo_%d.jpg", System.currentTimeMillis()); 
                try 
                {
                    File file = new File(strImagePath);
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);

                    try {
                        w_bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                }
                catch (Exception e) 
                {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.msg_cannot_save_camera_photo, Toast.LENGTH_LONG).show();
                    
                    // After a write failure, m_strImageFileName still holds the raw capture path.
                    return;
                }
            	
        		String strFileName = strImagePath.substring(strImagePath.lastIndexOf('/')+1);
        		m_strImageFileName = strImagePath;
        	}
        }
        else if(p_nRequestCode == TAKE_PICTURE_CAMERA)
        {
        	m_strImageFileName = m_strPrevImageFileName;
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        // Keeps both image paths across activity recreation, which can happen while the camera app
        // is in front.
        outState.putString("ImageFileName", m_strImageFileName);
        outState.putString("PrevImageFileName", m_strPrevImageFileName);
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
        
        m_strImageFileName = savedInstanceState.getString("ImageFileName");
        m_strPrevImageFileName = savedInstanceState.getString("PrevImageFileName", "");
    }

    /**
     * Saves the current selection into m_strPrevImageFileName, then points m_strImageFileName at a
     * new captured_<millis>.jpg in the temp folder. Only the File object is made here; the camera
     * app writes the bytes.
     */
    private File createImageFile() 
    {         
        String strImageFileName = "captured_" + System.currentTimeMillis();
        m_strPrevImageFileName = m_strImageFileName;
        File file=null;
        try {
            m_strImageFileName = Util.getTempFolderPath() + "/" + strImageFileName + ".jpg";
            file = new File(m_strImageFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;        
    }
    
    private void onGalleryButtonClicked() 
    {
        Intent intent = new Intent();

        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(intent, SELECT_FROM_GALLERY);
    }
    
    private void onCameraButtonClicked() 
    {
        File photoFile = createImageFile();        
        if (photoFile == null) {
            Toast.makeText(this, "캡쳐된 이미지를 보관하기 위한 파일을 창조할수 없습니다.", Toast.LENGTH_LONG).show();        
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is shared through a FileProvider whose authority is the package name plus
        // ".provider", so a provider with that authority must be declared. EXTRA_OUTPUT makes the
        // camera write the full-size image there, and the read grant lets it open the URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
        
        startActivityForResult(intent, TAKE_PICTURE_CAMERA);
    }
        
    private void initData()
    {
        m_app = (GogotalkApplication)getApplicationContext();
        
        // Sign-up is the mode used when there is no intent or no "action" extra.
        m_nAction = ACTION_CREATE_PROFILE;
        Intent intent = getIntent(); 
        if(intent != null)
        {
            m_nAction = intent.getIntExtra("action", ACTION_CREATE_PROFILE);
        }
        
        m_userInfo = m_app.getMe();


        // Snapshot taken before any edit, for later comparison with the form.
        m_strOriginalNickName = m_userInfo.NickName;
        m_nOriginalSex = m_userInfo.Sex;
    }
    
    private boolean isSexNicknameUpdated()
    {
    	String strNickname = m_txtNickName.getText().toString();
    	boolean bSex = m_llSexSelect.isSelected();
    	
    	if( !m_strOriginalNickName.equals(strNickname) || m_nOriginalSex != (bSex ? 0 : 1) )
    		return true;
    	    	
    	return false;
    }
    
    //회원가입 및 회원정보변경 비동기기동 
    private void onSave()
    {
    	// The checks run in order and stop at the first failure with a toast: sex, age, motto, a
    	// nickname present and at least 2 characters, and then, for sign-up only, all three
    	// agreements.
    	if(!m_btnMail.isSelected() && !m_btnFemail.isSelected()){
    		Toast.makeText(this, R.string.msg_select_sex, Toast.LENGTH_LONG).show();
    		return;
    	}
    	    	
    	if(tv_age_select.getText().toString().isEmpty()){
    		Toast.makeText(this, R.string.msg_select_age, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	if(tv_token_select.getText().toString().isEmpty()){
    		Toast.makeText(this, R.string.msg_select_motto, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	
    	if(m_txtNickName.getText()==null || m_txtNickName.getText().length()==0){
    		Toast.makeText(this, R.string.msg_input_nickname, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	if(m_txtNickName.getText().toString().length()<2){ 		
    		Toast.makeText(this, R.string.msg_nickname_too_short, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	if( m_txtNickName.getText().toString().length() < 2 )
    	{
    		Toast.makeText(this, R.string.msg_nickname_too_short, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	if( !m_userInfo.isValid() )
    	{

            String strPhone = et_phone.getText().toString().trim();
    		
    		if(!m_chkAgreement1.isChecked())
    		{
    			Toast.makeText(this, "이용약관에 동의해주세요.", Toast.LENGTH_LONG).show();
    			return;
    		}
    		
    		if(!m_chkAgreement2.isChecked())
    		{
    			Toast.makeText(this, "위치정보 이용약관에 동의해주세요.", Toast.LENGTH_LONG).show();
    			return;
    		}
    		
    		if(!m_chkAgreement3.isChecked())
    		{
    			Toast.makeText(this, "개인정보 취급방침에 동의해주세요.", Toast.LENGTH_LONG).show();
    			return;
    		}
    	}
    	    	
		// Chooses the image argument for doSave. The two markers pass straight through, and a real
		// file is uploaded first so doSave gets the server's FileUrl. An upload failure only shows
		// the error and saves nothing.
		if( m_strImageFileName.equals("empty"))
		{
    		doSave("empty");
		}
		else if( m_strImageFileName.equals("") ) //if not select any image
    	{
    		doSave("");
    	}
    	else
    	{
    		
    		m_app.getNet().uploadFile(this, m_app.getMe().UserId, m_strImageFileName, new OnResponseListener()
        	{
        		@Override
        		public void onSuccess(ResponseResult p_result) 
	        	{
	        		UploadFileResult rs = (UploadFileResult)p_result;
	        		doSave(rs.FileUrl);
	        	}
        		
        		@Override
        		public void onFailure(String p_strErrorMsg) 
        		{
        			Toast.makeText(ProfileActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
        		}
        	});
    	}
    }
    
    //회원가입 및 회원정보변경 
    private void doSave(final String w_pImageUrl)
    {
    	// Gender is 0 only when the male button is selected and 1 otherwise; onSave has already
    	// required one of the two.
    	final int w_nGender = !m_btnMail.isSelected() ? 1: 0;
		// The age text is parsed here; onSave only checked that it is non-empty, so text that is
		// not a plain integer throws NumberFormatException.
		final int w_nAge = Integer.parseInt(tv_age_select.getText().toString());
		final String w_strMotto = tv_token_select.getText().toString();
    	final String w_strNickname = m_txtNickName.getText().toString();    	
    	
    	//회원정보변경
        if(m_userInfo.isValid()) {
        	// Edits go into a copy, so m_userInfo changes only once the server accepts them.
        	final UserInfo w_userInfo = new UserInfo();
        	w_userInfo.copy(m_userInfo);
        	w_userInfo.Sex = w_nGender;
        	w_userInfo.Age = w_nAge;
        	w_userInfo.Motto = w_strMotto;
    		w_userInfo.NickName = w_strNickname;
			
    		w_userInfo.VideoChatCharge = 900; //여기서는 값변경을 진행할수 없으므로 일단 900원으로 처리해놓는다.
    		
    		w_userInfo.NotifySound = m_chkNotifySound.isChecked();
			w_userInfo.NotifyVibrate = m_chkNotifyVibrate.isChecked();
			w_userInfo.NotifyDVideo = m_btnVideo.isSelected();
			
			final String w_photo_url = m_userInfo.PhotoURL;
			// With no new image the server gets a marker instead of a URL: "empty" when the user
			// has no photo yet and "no_change" when one exists. For example, a PhotoURL of "" with
			// no pick sends "empty".
			if( w_pImageUrl.equals("") ) //if not select any image
	    	{
				if(m_app.getMe().PhotoURL.equals("")) //no avatar image
				{
					w_userInfo.PhotoURL = "empty";
				}
				else //no change
				{
					w_userInfo.PhotoURL = "no_change";
				}
	    	}
			else
				w_userInfo.PhotoURL = w_pImageUrl;
			
			
			//닉네임 변경이 제한된 회원이 닉네임을 바꾼 경우 저장하지 않는다.
			if( m_userInfo.UserStatus == 1 && !m_userInfo.NickName.equals(w_strNickname) ) 
			{
	    		Toast.makeText(ProfileActivity.this, getResources().getString(R.string.msg_nickname_change_limit), Toast.LENGTH_SHORT).show();
	    		return;
			}
			
			// Country is sent as 1 in every update.
			w_userInfo.Country = 1;

			
        	m_app.getNet().setUserInfo(this, w_userInfo, new OnResponseListener()
        	{
    			@Override
    			public void onSuccess(ResponseResult p_result) 
    			{
    	    		SetUserInfoResult rs = (SetUserInfoResult)p_result;

    	    		// The points and nickname returned by the server override the values that were
    	    		// sent.
    	    		m_userInfo.copy(w_userInfo);
    	    		m_userInfo.Points = rs.Points;
    	    		m_userInfo.NickName = rs.Nickname;
    	    		
    	    		// The review state follows the image argument. The default avatar gives 2, and
    	    		// an uploaded file gives 0, pending review. An unchanged image keeps the old
    	    		// status and restores the real PhotoURL, because the copy held a marker.
    	    		if( w_pImageUrl.equals("empty") ) //  if selected default image
    	    		{
    	    			m_userInfo.ProfileCheckStatus = 2;
    	    		}
    	    		else if( w_pImageUrl.equals("") )
    	    		{
    	    			m_userInfo.ProfileCheckStatus = m_app.getMe().ProfileCheckStatus;
    	    			m_userInfo.PhotoURL = w_photo_url;
    	    		}
    	    		else // if changed by user
    	    		{
    	    			m_userInfo.ProfileCheckStatus = 0;
    	    		}
    	    		
    	    		m_userInfo.save(ProfileActivity.this);
    	    		
    	    		// The screen closes only after a successful save; on failure the form stays as
    	    		// entered.
    	    		finish();
    			}
    
    			@Override
    			public void onFailure(String p_strErrorMsg) 
    			{            	
    				Toast.makeText(ProfileActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
    			}
    		});		
        }
        else
        // 회원가입
        {
        	// Guards against a double tap sending two signups. The flag is reset in onFailure
        	// and before the run that follows the location consent.
        	if( isSaveClicked )
        		return;
        	
        	isSaveClicked = true;
        	
    		// Preferences file that holds the location-consent flag, read and written through
    		// PrefMgr.
    		final SharedPreferences pref = getSharedPreferences("Bora_Prefs", MODE_PRIVATE);
    		final PrefMgr prefMgr = new PrefMgr(pref);
    		
            // The consent answer is kept under "agree_gps" so the question is asked once. The
            // signup below waits for the answer: OK runs this method again, and Cancel closes
            // the screen.
            if(!prefMgr.getBoolean("agree_gps", false)){
            	new AlertDialog(this, "알림", "앱에서 GPS 정보에 액세스 하려고 합니다. \n서비스의 원활한 이용을 위해 허용하시겠습니까?\n", "확인", "취소", new AlertDialog.AlertDialogListener(){

    				@Override
    				public void onOK() {
    		            prefMgr.put("agree_gps", true);
    		            // The lock is cleared before the recursive call; otherwise the guard above
    		            // would return at once.
    		            isSaveClicked = false;
    		            doSave(w_pImageUrl);
    				}
    	
    				@Override
    				public void onCancel() {
    					finish();
    				}
            	}).show();
            	return;
            }else {
            	// With consent already stored, the current location is written into m_userInfo
            	// before the signup call reads Latitude and Longitude.
            	getMyLocation();
            }
			
			// Clears locally stored messages before registering the new account.
			m_app.getDbManager().removeAllMessages();
			String m_version = "";
			try{
				// The version sent with sign-up comes from the package info; a failed lookup or a
				// value of "0.0", "0" or empty falls back to R.string.app_version.
				m_version = m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), 0).versionName;

			}catch(Exception e) {
				e.printStackTrace();
				m_version = "0.0";
			}
			
			if(m_version.equals("0.0") || m_version.equals("0") || m_version.isEmpty()){
				m_version = getResources().getString(R.string.app_version);
			}
			
			// An empty referrer field is sent as the literal string "null".
			String strBetaCode = etReferrer.getText().toString().isEmpty() ? "null" : etReferrer.getText().toString();
			 
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
            int month = (cal.get(Calendar.MONTH) + 1);
            int date = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR);
            int min = cal.get(Calendar.MINUTE);
            int sec = cal.get(Calendar.SECOND);
            
            // Product of the current month, day, 12-hour-clock hour, minute and second times
            // m_app.m_mac_time. For example, month 3, day 14, hour 2, minute 5 and second 6 give
            // 2520 times m_mac_time. Any zero factor, such as second 0 or hour 0 at twelve
            // o'clock, makes the whole value 0.
            long w_nRandomValue = month*date*hour*min*sec*m_app.m_mac_time;
            
            // Phone info and email are Base64-encoded with the DEFAULT flag, which wraps lines and
            // ends the output with a newline. An empty email is replaced by the fixed placeholder
            // before encoding.
            String strPhoneInfo = Base64.encodeToString(Util.getPhoneInfo().getBytes(), Base64.DEFAULT);
            String strEmail = Base64.encodeToString(m_app.getMe().Email.isEmpty() ? "test@gmail.com".getBytes() : m_app.getMe().Email.getBytes(), Base64.DEFAULT);
            String strPhone = et_phone.getText().toString().trim();

			// Sends the device and Android IDs, the push token, the typed phone, the form values,
			// the location set by getMyLocation and the image URL or marker. The remaining literal
			// and flag arguments are passed exactly as written.
			m_app.getNet().signup(this, Util.getDeviceId(this), Util.getAndroidId(this), m_app.getGcmToken(), 
					strPhone, w_strNickname, w_nGender, w_nAge, w_strMotto, 
					w_nRandomValue, m_userInfo.Latitude, m_userInfo.Longitude, strBetaCode, "solo", m_version, w_pImageUrl, 1, m_btnVideo.isSelected() ? 1 : 0, 1, 
					strPhoneInfo, strEmail, 
					new OnResponseListener() 
	        {
		        @Override
		        public void onSuccess(ResponseResult p_result) 
        		{
		        	SignupResult rs = (SignupResult)p_result;
		        	
		        	// Id, sex, nickname and points come from the response; the other fields come
		        	// from the form or from fixed values.
		        	m_userInfo.UserId = rs.UserId;
		        	m_userInfo.Sex = rs.Sex;
		        	
		        	m_userInfo.Age = w_nAge;
		        	m_userInfo.Motto = w_strMotto;
		    		m_userInfo.NickName  = rs.Nickname;
		        	
		    		m_userInfo.VideoChatCharge = 900; //여기서는 값변경을 진행할수 없으므로 일단 900원으로 처리해놓는다.
		    		
		    		m_userInfo.NotifySound = m_chkNotifySound.isChecked();
					m_userInfo.NotifyVibrate = m_chkNotifyVibrate.isChecked();
					m_userInfo.NotifyDVideo = m_btnVideo.isSelected();
					m_userInfo.Points = rs.Points;
					m_userInfo.PhotoURL = w_pImageUrl;
    				m_userInfo.Country = 1;
    				m_userInfo.UserStatus = 0;
    				
    				// No image or the default avatar gives status 2; an uploaded file starts at 0.
    				if(w_pImageUrl.isEmpty() || w_pImageUrl.equals("empty")){
    					m_userInfo.ProfileCheckStatus = 2;
    				}else {
    					m_userInfo.ProfileCheckStatus = 0;
    				}
    				m_userInfo.NotifyMessage = true;
		    		m_userInfo.save(ProfileActivity.this);
		    		
		    		//공지/이벤트 마지막 등록일 기본값 저장
		    		Util.saveDefaultNoticeLastRegdate(ProfileActivity.this);
		    		Util.saveDefaultEventLastRegdate(ProfileActivity.this);
		    		
		    		//서버에 단말기 정보 전송
		    		setPhoneInfo(m_userInfo.UserId);

		    		// Ad settings from the response are stored in AdInfo's static fields.
		    		AdInfo.EXIT_AD = rs.ExitAd;
		    		AdInfo.ZZALBE_DETAIL_AD_INTERVAL = rs.ZzalAdInterval;
		    		AdInfo.BANNER_AD = rs.BannerAd;
		    		
		    		//회원가입이 성공적으로 진행되였을때에만 XMPP봉사접속서비스기동
					if( m_app.getXmppEndPoint() != null && !m_app.getXmppEndPoint().isConnected() )
					{
						// Started only when the application has an endpoint object and it is not
						// yet connected.
						Intent intent_xmpp = new Intent(m_app, XmppEndPointService.class);
						m_app.startService(intent_xmpp);
					}
		    		
		    		//가입 축하 포인트가 지급된 경우 알림
					if( m_userInfo.Points != 0 )
			    	{
						String strInfo;
	                	// Both branches below show this same welcome-points message.
	                	strInfo = String.format("가입 축하 포인트 %sP 지급되었습니다.", Util.make3sep(String.valueOf(m_userInfo.Points)));
			    		
			    		if( rs.Sex == 0) //logined as mail
			    		{
			    			Toast.makeText(ProfileActivity.this, strInfo, Toast.LENGTH_LONG).show();
			    		}
			    		else //logined as femail
			    		{
			    			Toast.makeText(ProfileActivity.this, strInfo, Toast.LENGTH_LONG).show();
			    		}
			    	}
					
					//추천인에게 포인트가 지급된 경우 알림
					if( !rs.ReferrerName.isEmpty() && rs.ReferrerPaidPoint > 0 )
					{
		    			// Shown only when the response names a referrer and paid them a positive
		    			// amount.
		    			String strInfo = String.format("%s님에게 %d포인트를 지급하였습니다.", rs.ReferrerName, rs.ReferrerPaidPoint);
		    			Toast.makeText(ProfileActivity.this, strInfo, Toast.LENGTH_LONG).show();
					}
					
		    		// The screen closes after every successful sign-up, whichever toasts were
		    		// shown.
		    		finish();
        		}
		
			        @Override
			        public void onFailure(String p_strErrorMsg) 
			        {
				        // Releases the lock so the user can try again.
				        isSaveClicked = false;
				        Toast.makeText(ProfileActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			        }
		        });
        }
    }
    
    /**
     * Sends the device info for the new user id. Both callbacks are empty, so the result is
     * ignored and sign-up does not wait for it.
     */
    private void setPhoneInfo(int p_user_id) {
        String strPhoneInfo = Util.getPhoneInfo();
        
        m_app.getNet().setPhoneInfo(this, p_user_id, strPhoneInfo, new OnResponseListener() {
            
            @Override
            public void onSuccess(ResponseResult p_result) {
            }
            
            @Override
            public void onFailure(String p_strErrorMsg) {
                
            }
        });
    }
 
    /**
     * Reads the position once from GpsInfo and narrows it to float. A latitude of 40.0 or more is
     * replaced by a fixed latitude and longitude pair. When no location is available, only the
     * settings alert is shown and m_userInfo keeps its previous coordinates.
     */
    private void getMyLocation() {
        GpsInfo gps = new GpsInfo(this);
        // GPS 사용유무 가져오기
        if (gps.isGetLocation()) { 
            
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            m_userInfo.Latitude = (float) latitude;
            m_userInfo.Longitude = (float) longitude;
            if(m_userInfo.Latitude >= 40.0f) {
            	m_userInfo.Latitude = 37.38887F;
            	m_userInfo.Longitude = 126.6634F;
            }
        } else {
            // GPS 를 사용할수 없으므로
            gps.showSettingsAlert();
        }    
    }

    /**
     * Sends a code request for the typed number, together with the SIM number (dashes removed, or
     * "none") and the device info.
     */
    private void sendAuth() {
        String strPhone = et_phone.getText().toString().trim();


        if (strPhone.isEmpty()) {
        	Toast.makeText(ProfileActivity.this, "휴대폰번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
        	return;
        }
        
        String strPnum1 = Util.getPhoneNumber(this);
        if( !strPnum1.equals("none") ) //sim useful
    	{
    		strPnum1 = strPnum1.replaceAll("-","");
    	}
        
        String strPnum2 = Util.getPhoneInfo();

        // smsCount is set before the request and cleared only by the timer, so one request is
        // allowed per 60 seconds whether or not it succeeds. A failure opens a CustomAlertDialog.
        if (!smsCount) {
            smsCount = true;

            m_app.getNet().sendAuth(this, strPhone, strPnum1, strPnum2, new OnResponseListener() {

            @Override
            public void onSuccess(ResponseResult p_result) {

        	Toast.makeText(ProfileActivity.this, "인증번호가 전송되었습니다.", Toast.LENGTH_SHORT).show();
            	
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                
                CustomAlertDialog alertDialog = new CustomAlertDialog(ProfileActivity.this, new CustomAlertDialog.CustomAlertDialogListener() {
					
					@Override
					public void onOk() {
					}
				});
            	alertDialog.show();

            }

        	});

            // Ticks every 1000 ms over 60000 ms, and smsCountText holds the whole seconds left;
            // for example, 45250 ms left gives 45, which the wait toast shows.
            CountDownTimer countDownTimer = new CountDownTimer(60000,1000) {
            	@Override
            	public void onTick(long millisUntilFinished) {
            		smsCountText = millisUntilFinished / 1000;
            	}

            	@Override
            	public void onFinish() {
            		smsCount = false;
            	}
            };
            countDownTimer.start();
        }else {
            Toast.makeText(this, smsCountText+"초뒤에 다시 실행해주세요.", Toast.LENGTH_SHORT).show();
        }
        
    }

    /**
     * Verifies the typed code with the server for the typed number and records success in
     * m_nPhoneAuth; a failure only shows a toast.
     */
    private void checkAuth() {
        String strPhone = et_phone.getText().toString().trim();
        String strPcode = et_phone_auth.getText().toString().trim();

        if (strPhone.isEmpty()) {
        	Toast.makeText(ProfileActivity.this, "휴대폰번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
        	return;
        } else if (strPcode.isEmpty()) {
        	Toast.makeText(ProfileActivity.this, "인증번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
        	return;
		}

        m_app.getNet().checkAuth(this, strPhone, strPcode,new OnResponseListener() 
        {

	        @Override
	        public void onSuccess(ResponseResult p_result) 
	        {

	        	Toast.makeText(ProfileActivity.this, "인증이 성공하였습니다.", Toast.LENGTH_SHORT).show();
	        	m_nPhoneAuth = true;
	        }

	        @Override
	        public void onFailure(String p_strErrorMsg) 
	        {
	        	Toast.makeText(ProfileActivity.this, "인증이 실패하였습니다.", Toast.LENGTH_SHORT).show();
	        }
        });

    }


}
