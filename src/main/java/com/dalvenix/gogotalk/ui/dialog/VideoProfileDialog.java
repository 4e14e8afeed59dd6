/*
 * Shows a dimmed profile card for another user with like, rank, report, block and confirm actions.
 * A warning line is visible only when OS_type is 1, and the confirm button is disabled and
 * relabeled when the user is both Busy and Online. Confirm checks the current user's NotifyDVideo
 * flag: when it is off, it shows a toast and just dismisses; when it is on, it dismisses and calls
 * the listener's onConfirm. Report and block each open a second dialog. Report posts the chosen
 * category and text to the server, and block updates the local database and closes the card.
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

public class VideoProfileDialog extends Dialog implements View.OnClickListener, Const {

	private CircledNetworkImageView m_ivProfile;
	private TextView m_tvNickname, m_tvContent, m_tvAge, m_tvlikeCount, m_tvDistance;
	private Button m_btnOK;
	private TextView m_tvWarning;

	private Activity m_activity;
	private UserInfo m_pUserInfo;
	private GogotalkApplication m_app = null;
	private VideoProfileDialogListener m_listener;

	public interface VideoProfileDialogListener {
		void onClose();
		void onConfirm();
	}

	/**
	 * The context must be an Activity, because it is cast here and used for toasts, resources and
	 * starting the image viewer.
	 */
	public VideoProfileDialog(Context context, UserInfo pUserInfo, VideoProfileDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_listener = listener;		
		m_activity = (Activity) context;
		m_pUserInfo = pUserInfo;
		m_app = (GogotalkApplication) m_activity.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the window's attributes with fresh parameters that set only the dim flag and a
		// 0.8 dim amount.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		setContentView(R.layout.dialog_video_profile);
		
		GogotalkApplication app = (GogotalkApplication)getContext().getApplicationContext();		
		
		m_ivProfile = (CircledNetworkImageView) findViewById(R.id.niv_user);		
		m_tvNickname = (TextView) findViewById(R.id.tv_name);
		m_tvContent = (TextView) findViewById(R.id.tv_content);
		m_tvAge = (TextView) findViewById(R.id.tv_age);
		m_tvlikeCount = (TextView) findViewById(R.id.tv_like_count);
		m_tvDistance = (TextView) findViewById(R.id.tv_distance);
		m_tvWarning = (TextView) findViewById(R.id.tv_warning);

		// OS_type 1 shows the warning and every other value hides it. The text is filled in either
		// way by formatting the nickname into the warning string resource.
		if(m_pUserInfo.OS_type == 1) { //IOS
			m_tvWarning.setVisibility(View.VISIBLE);
		}else { //ANDROID member
			m_tvWarning.setVisibility(View.GONE);
		}
		m_tvWarning.setText(String.format(m_activity.getResources().getString(R.string.iphone_member_warning), m_pUserInfo.NickName));
		
		m_tvNickname.setText(m_pUserInfo.NickName);
		m_tvContent.setText(m_pUserInfo.Motto);
		m_tvAge.setText(m_pUserInfo.Age + "세");
		
		// A distance outside [0, 5000) shows "???km". For example, 4999.96 is formatted as
		// "5000.0km". When the card shows the current user, the distance is forced to "0.0km".
		String strDistance = m_pUserInfo.Distance >= 0 && m_pUserInfo.Distance < 5000 ? String.format("%.1fkm", m_pUserInfo.Distance) : "???km";
		if(m_pUserInfo.UserId == m_app.getMe().UserId) strDistance = "0.0km";
		m_tvDistance.setText(String.format("%s", strDistance));

		
		// Status 0 keeps only the checking placeholder. Otherwise a placeholder by sex is set and
		// PhotoURL is loaded through the application's image loader.
		if(m_pUserInfo.ProfileCheckStatus == 0) {
			m_ivProfile.setDefaultImageResId(R.drawable.ic_image_checking_right);
		}else {
			if(m_pUserInfo.Sex == 0) {
				m_ivProfile.setDefaultImageResId(R.drawable.ic_default_mail_right);
				m_ivProfile.setImageUrl(m_pUserInfo.PhotoURL, app.getImageLoader());
			}else {
				m_ivProfile.setDefaultImageResId(R.drawable.ic_default_femail_right);			
				m_ivProfile.setImageUrl(m_pUserInfo.PhotoURL, app.getImageLoader());
			}
		}
		
		m_tvNickname.setTextColor(m_pUserInfo.Sex==0?m_activity.getResources().getColor(R.color.male_color):m_activity.getResources().getColor(R.color.female_color));
		m_tvAge.setCompoundDrawablesWithIntrinsicBounds(m_pUserInfo.Sex == 0 ? R.drawable.ic_sex_mail_small : R.drawable.ic_sex_femail_small, 0, 0, 0);

		// Each button and its surrounding row share this listener and the same case in onClick, so
		// either target triggers the same action.
		findViewById(R.id.rly_cancel).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		findViewById(R.id.rly_report).setOnClickListener(this);
		findViewById(R.id.btn_report).setOnClickListener(this);
		findViewById(R.id.rly_block).setOnClickListener(this);
		findViewById(R.id.btn_block).setOnClickListener(this);
		
		m_ivProfile.setOnClickListener(this);
		findViewById(R.id.rly_rank).setOnClickListener(this);
		findViewById(R.id.rly_like).setOnClickListener(this);
		
		m_btnOK = (Button) findViewById(R.id.btn_ok);
		m_btnOK.setOnClickListener(this);
		// The button is greyed, relabeled and disabled only when Busy and Online both equal 1. In
		// every other combination it stays enabled with its layout text.
		if(m_pUserInfo.Busy == 1 && m_pUserInfo.Online == 1) {
			m_btnOK.setBackground(m_activity.getResources().getDrawable(R.drawable.xml_round_bg_red_gray));
			m_btnOK.setText("영상중");
			m_btnOK.setEnabled(false);
		}
		
		// Fetched after the views are bound, because the callback writes into m_tvlikeCount.
		getRankCount(m_pUserInfo);
	}
	
	/**
	 * Writes the server's count into m_tvlikeCount. On failure nothing changes.
	 */
	public void getRankCount(final UserInfo pUserInfo) {
		m_app.getNet().getRankCount(m_activity, pUserInfo.UserId, new Net.OnResponseListener() {
			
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
	 * Status 0 is success: it shows a toast and fetches the count again so the card updates. Any
	 * other status shows a different toast, and a network failure shows the server's error text.
	 */
	public void setRank(final UserInfo pUserInfo) {
		m_app.getNet().setRank(m_activity, m_app.getMe().UserId, pUserInfo.UserId, new Net.OnResponseListener() {
			
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.RankStatusResult result = (Net.RankStatusResult)p_result;
				
				if(result.status == 0) {
					Toast.makeText(m_activity, "인기하기가 성공하였습니다.", Toast.LENGTH_SHORT).show();
					getRankCount(pUserInfo);
				}else {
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
	 * Uses the same status convention as setRank, but success only shows the registered-like
	 * string and leaves the count unchanged.
	 */
	public void setLike(final UserInfo pUserInfo) {
		m_app.getNet().setLike(m_activity, m_app.getMe().UserId, pUserInfo.UserId, new Net.OnResponseListener() {
			
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.LikeStatusResult result = (Net.LikeStatusResult)p_result;
				
				if(result.status == 0) {
					Toast.makeText(m_activity, m_activity.getResources().getString(R.string.msg_registered_like_list), Toast.LENGTH_SHORT).show();
					
				}else {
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
	 * Opens a picker for category and text. When it is done, a report from the current user about
	 * m_pUserInfo is posted with the text, a fixed 0 argument and the category, and a toast
	 * reports success or the server error. Cancel does nothing, and the profile dialog stays open
	 * either way.
	 */
	public void onReport() {
        ReportSelectDialog dlg = new ReportSelectDialog(m_activity, new ReportSelectDialog.ReportSelectDialogListener() {
			
            @Override
            public void onDone(int nCategory, final String content) {            	           
                m_app.getNet().report(m_activity, m_app.getMe().UserId, m_pUserInfo.UserId, content, 0, nCategory, new Net.OnResponseListener() {
					
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						Toast.makeText(m_activity, "신고하였습니다.", Toast.LENGTH_LONG).show();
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
     * Acts only on the confirm dialog's OK. It shows a toast, stores the user locally if no row
     * exists yet, removes them from friends, adds them to the block list and then closes this
     * card. The listener is not notified.
     */
    public void onBlock() {
        DeletePopupDialog dlg = new DeletePopupDialog(m_activity, "차단 확인", "차단하시겠습니까?", "예", "아니요", new DeletePopupDialog.DeletePopupDialogListener() {
            
			@Override
            public void onOK() {        			
                Toast.makeText(m_activity, "차단되었습니다.", Toast.LENGTH_LONG).show();
				if(!m_app.getDbManager().isExistUser(m_pUserInfo))
					m_app.getDbManager().saveUserInfo(m_pUserInfo);
				m_app.getDbManager().removeFriend(m_pUserInfo);
				m_app.getDbManager().addBlockUser(m_pUserInfo);
                dismiss();
                close();
            }
        });

        dlg.show();
    }
    
    /**
     * Only dismisses the dialog, without notifying the listener.
     */
    private void close() {
        dismiss();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Dismisses first, then tells the listener through onClose, which is skipped when no
		// listener was given.
		case R.id.rly_cancel:
		case R.id.btn_cancel:			
			dismiss();
			if (m_listener != null)
				m_listener.onClose();
			break;
			
		case R.id.btn_report:
		case R.id.rly_report:
			onReport();
			break;
			
		case R.id.btn_block:
		case R.id.rly_block:
			onBlock();
			break;
			
		case R.id.btn_ok:
			// When the current user's NotifyDVideo flag is off, a toast is shown and the dialog
			// closes without calling onConfirm. When it is on, the dialog closes and onConfirm is
			// called, provided a listener exists.
			if(!m_app.getMe().NotifyDVideo) {
				Toast.makeText(m_activity, "프로필설정에서 영상연결 알림을 설정하세요.", Toast.LENGTH_SHORT).show();
				dismiss();
			}else {
				dismiss();
				if (m_listener != null)
					m_listener.onConfirm();							
			}			
			break;
			
		case R.id.niv_user:
			Intent i = new Intent(m_activity, ImageViewActivity.class);			
			// Chooses the "GIFURL" extra for the viewer. Status 0 uses the shared checking image
			// and status 2 a default image chosen by sex, both built on a base address from a
			// system property with a fixed fallback. Any other status uses PhotoURL.
			if(m_pUserInfo.ProfileCheckStatus == 0) {
				i.putExtra("GIFURL", System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/image_checking.png");

			}else if(m_pUserInfo.ProfileCheckStatus == 2) {
				i.putExtra("GIFURL", m_pUserInfo.Sex == 0?System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/default_male.png":System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/default_female.png");

			}else {
				i.putExtra("GIFURL", m_pUserInfo.PhotoURL);

			}
			m_activity.startActivity(i);				
			break;
			
		case R.id.rly_like:
			setLike(m_pUserInfo);
			break;			
			
		case R.id.rly_rank:
			setRank(m_pUserInfo);
			break;
		
		default:
			break;
		}
	}
}
