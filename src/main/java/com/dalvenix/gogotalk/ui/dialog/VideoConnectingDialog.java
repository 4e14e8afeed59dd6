/*
 * Shows a dimmed full-screen dialog while a video connection is set up. It fills a profile card
 * for the given user, starts a frame animation and runs a countdown on mHandler that ticks once
 * per second from 15 down to 0. When 3 seconds are left and the peer's OS_type is 0, it sends a
 * direct-video request through the application's XMPP endpoint. At 0 it stops ticking and calls
 * onTimeClose on the listener. Cancel stops the ticks and calls onClose, while like and rank taps
 * post to the server through the application's Net object.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.gogotalk.Const;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.ImageViewActivity;
import com.dalvenix.gogotalk.ui.widget.CircledNetworkImageView;

public class VideoConnectingDialog extends Dialog implements View.OnClickListener, Const {
	private TextView tv_second;
	/**
	 * Countdown value shown in tv_second. It is decremented after each display, so the label runs
	 * from 15 to 0 over 16 ticks before the timeout fires.
	 */
	private int mSeconds = 15;
	
	private CircledNetworkImageView m_ivProfile;
	private TextView m_tvNickname, m_tvContent, m_tvAge, m_tvlikeCount, m_tvDistance;
	private ImageView m_iv_dlg_top;

	private Activity m_activity;
	private UserInfo m_pUserInfo;
	private GogotalkApplication m_app = null;
	private VideoConnectingDialogListener m_listener;

	public interface VideoConnectingDialogListener {
		void onClose();
		void onTimeClose();
	}

	/**
	 * The context must be an Activity: it is cast here and later used to start activities and show
	 * toasts, and any other context throws ClassCastException.
	 */
	public VideoConnectingDialog(Context context, UserInfo pUserInfo, VideoConnectingDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_listener = listener;		
		m_activity = (Activity) context;
		m_pUserInfo = pUserInfo;
		m_app = (GogotalkApplication) m_activity.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new LayoutParams replaces the window's attributes as a whole, setting only the dim
		// flag with a 0.8 dim amount behind the dialog.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		setContentView(R.layout.dialog_video_connecting);
		
		GogotalkApplication app = (GogotalkApplication)getContext().getApplicationContext();		
		
		m_ivProfile = (CircledNetworkImageView) findViewById(R.id.niv_user);		
		m_tvNickname = (TextView) findViewById(R.id.tv_name);
		m_tvContent = (TextView) findViewById(R.id.tv_content);
		m_tvAge = (TextView) findViewById(R.id.tv_age);
		m_tvlikeCount = (TextView) findViewById(R.id.tv_like_count);
		m_tvDistance = (TextView) findViewById(R.id.tv_distance);
		tv_second = (TextView) findViewById(R.id.tv_second);
		
		m_iv_dlg_top = (ImageView) findViewById(R.id.iv_dlg_top);
		// The animation is started from the view's background drawable, so the background resource
		// must be a frame animation or the cast below fails.
		m_iv_dlg_top.setBackgroundResource(R.drawable.xml_ani_connect);
		AnimationDrawable frameAnimation = (AnimationDrawable) m_iv_dlg_top.getBackground();
		frameAnimation.start();
		
		m_tvNickname.setText(m_pUserInfo.NickName);
		m_tvContent.setText(m_pUserInfo.Motto);
		m_tvAge.setText(m_pUserInfo.Age + "세");
		
		// ProfileCheckStatus 0 shows the checking placeholder and loads no photo. Any other status
		// sets a placeholder by sex (Sex 0 takes the male-named drawable, every other value the
		// female one) and requests PhotoURL through the app's image loader.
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
		
		// A distance outside [0, 5000) shows "???km". For example, 12.345 is formatted as
		// "12.3km". When the card shows the current user, the distance is forced to "0.0km".
		String strDistance = m_pUserInfo.Distance >= 0 && m_pUserInfo.Distance < 5000 ? String.format("%.1fkm", m_pUserInfo.Distance) : "???km";
		if(m_pUserInfo.UserId == m_app.getMe().UserId) strDistance = "0.0km";
		m_tvDistance.setText(String.format("%s", strDistance));
		
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		m_ivProfile.setOnClickListener(this);
		findViewById(R.id.rly_rank).setOnClickListener(this);
		findViewById(R.id.rly_like).setOnClickListener(this);
		
		// Both calls run after the views are bound, because their callbacks write into the
		// TextViews found above.
		getRankCount(m_pUserInfo);
		useHandler();
	}
	
	/**
	 * Fetches the user's count from the server and writes it into m_tvlikeCount. On failure the
	 * callback does nothing, so the previous text stays.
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
	 * Sends a rank from the current user to pUserInfo. Status 0 shows a success toast and fetches
	 * the count again so the card updates. Any other status shows a different toast, and a network
	 * failure shows the server's error text.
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
	 * string and does not refresh the count.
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
     * Pending ticks are removed before dismissing, so the countdown cannot later send the video
     * request or call onTimeClose. The listener is not notified here.
     */
    public void onClose() {
    	mHandler.removeMessages(0);
    	dismiss();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Dismisses the dialog and stops the countdown, then notifies the listener through
		// onClose.
		case R.id.btn_cancel:
			dismiss();
			mHandler.removeMessages(0);
			if (m_listener != null)
				m_listener.onClose();
			break;
			
		case R.id.niv_user:
			Intent i = new Intent(m_activity, ImageViewActivity.class);			
			// The viewer receives a "GIFURL" extra. Status 0 uses the shared checking image and
			// status 2 uses a default image chosen by sex. Any other status uses PhotoURL. The
			// base address comes from a system property with a fixed fallback.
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
	
	/**
	 * Sends the first tick immediately, and each tick schedules the next one. A second call would
	 * start a parallel chain that decrements the same counter.
	 */
	public void useHandler() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * The Handler binds to the Looper of the thread that constructs the dialog, so the ticks run
     * on that thread.
     */
    Handler mHandler = new Handler()  {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // The next tick is queued before the checks so the chain keeps going, and the zero
            // branch removes it again. Trace: at mSeconds 3 the label shows "3", the request goes
            // out when OS_type is 0, and the counter drops to 2.
            sendEmptyMessageDelayed(0, 1000);
            tv_second.setText(String.format("%d", mSeconds));
            
            if(mSeconds == 3 && m_pUserInfo.OS_type == 0) { //Android                
            	m_app.getXmppEndPoint().sendDirectVideo(m_app.getPeer(), GogotalkApplication.m_roomId);
            }
            
            // At 0 the queued tick is cleared and onTimeClose fires once. The early return skips
            // the decrement, so the counter stays at 0. This branch does not dismiss the dialog.
            if (mSeconds == 0) {            	
                mHandler.removeMessages(0);
                m_listener.onTimeClose();
                return;
            }

            mSeconds--;
        }
    };
    
    /**
     * The back key is swallowed, so the dialog ends only through cancel, onClose or the countdown.
     */
    @Override
    public void onBackPressed() {
    	return;
    }
}
