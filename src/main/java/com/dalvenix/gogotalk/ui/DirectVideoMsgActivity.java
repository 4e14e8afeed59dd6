/*
 * Shows an incoming direct video-call request over the lock screen, rings or vibrates, and either
 * hands the call to MyVideoChatActivity or dismisses it. onCreate resolves the caller, with a
 * server lookup first when a positive "call_user" id is given, then next_step reads the room id,
 * screens out special values, acknowledges the request over the XMPP endpoint and wires the accept
 * and decline buttons. Accepting may first check the user's points, while declining, the 15-second
 * timeout and the peer cancelling each close the screen, some after sending a status string
 * through sendDirectVideo. The ringtone, vibrator and the two handlers are shared state that
 * onDestroy stops again on any exit, after which it resets the busy flags on the server.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.widget.CircleImageView;

public class DirectVideoMsgActivity extends Activity
{
	/**
	 * Request code for the MyVideoChatActivity launch; onActivityResult reacts only to this code.
	 */
	private static final int VIDEO_DIRET_REQ = 15;
	private GogotalkApplication m_app = null;
	UserInfo fromUser = null;
	String roomId = "";
	Ringtone m_ringtone = null;
	Vibrator m_vibrator = null;
	TextView m_txtPeerUserInfo;
	TextView tv_comment1,m_tvWarning;
	Button w_btnOK;
	static MediaPlayer m_player;
	private boolean m_isPointLack = false;
	private boolean m_isRefuse = false;
	/**
	 * Stays -1 when the intent has no "call_user" extra, and next_step then tests for a value
	 * below zero to take the caller from the "user" extra instead.
	 */
	private int call_user = -1;
	private View layout;
	private CircleImageView niv_user;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e("direct video --- " , "onCreate");
		setContentView(R.layout.activity_directvideomsg);
		m_app = (GogotalkApplication) getApplicationContext();
		// FLAG_SECURE blocks screenshots, and the flags added below let the request appear over
		// the keyguard and wake the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD 
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				);
		Intent intent = getIntent();
		if(intent.hasExtra("call_user")){
			call_user = intent.getIntExtra("call_user",-1);
			// With a positive id, next_step runs only after the caller's profile has arrived, and
			// a failed lookup closes the screen.
			if(call_user > 0){
				m_app.getNet().getUserInfo(DirectVideoMsgActivity.this, call_user, new Net.OnResponseListener()
				{
					public void onSuccess(Net.ResponseResult p_result)
					{
						Net.GetUserInfoResult result = (Net.GetUserInfoResult) p_result;
						DirectVideoMsgActivity.this.fromUser = result.UserInfo;
						next_step();
					}
					public void onFailure(String p_strErrorMsg)
					{
						finish();
					}
				});
			}
		}else{
			next_step();
		}

		
	}

	private void next_step() {
		// Marks the endpoint as busy with a direct video request; onDestroy sets it back to false.
		if (m_app.getXmppEndPoint() != null)
			m_app.getXmppEndPoint().directVideo = true;
		// ----------------------------------------
		// 발신자, 발신자의 DeviceTime, ToUser, FromUser 정보를 얻는다.
		// ----------------------------------------
		Intent intent = getIntent();
		layout = findViewById(R.id.dvm_llall);
		// The dialog stays hidden until the room id is known to be a live request, so the special
		// ids below never show it.
		layout.setVisibility(View.GONE);
		boolean sound = true;
		
		if (intent != null)
		{
			if(call_user < 0)
				fromUser = (UserInfo) intent.getSerializableExtra("user");
			roomId = intent.getStringExtra("roomid");
			
			// 끊기
			if ("0".equals(roomId))
			{
				// finish() only schedules destruction, so the rest of next_step still runs;
				// clearing sound keeps the ringer block below quiet for this case.
				sound = false;
				m_app.checkVideoDelay = true;
				Toast.makeText(this, getResources().getString(R.string.msg_peer_user_logout_2),
						Toast.LENGTH_LONG).show();
				m_app.g_mainActivity.notifyNewMessage(getResources().getString(R.string.msg_push_peer_user_logout));
				layout.setVisibility(View.GONE);
				finish();
			}
			// 이미 영상채팅중인 경우
			else if ("100".equals(roomId))
			{
				sound = false;
				m_app.checkVideoDelay = true;
				Toast.makeText(this, "영상 채팅중 입니다.", Toast.LENGTH_LONG).show();
				layout.setVisibility(View.GONE);
				finish();
			}
			// cancel_001 이 아니면 요청 수신을 알리고 일정시간 후 자동으로 닫는다.
			else if (!"cancel_001".equals(roomId))
			{
				// Sends "1004" to the caller before the dialog is shown, then arms the timeout
				// that closes it if nobody answers.
				m_app.getXmppEndPoint().sendDirectVideo(fromUser, "1004");
				
				layout.setVisibility(View.VISIBLE);
				// 15 * 1000 = 15000 ms; message code 0 is the one removed by accept, decline,
				// OnConnectCancel and onDestroy.
				m_CancleHandler.sendEmptyMessageDelayed(0, 15 * 1000);
			}
		}

		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Vibrate mode vibrates, silent mode does nothing, and only the remaining mode rings;
		// sound == false suppresses both alerts.
		if (manager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
		{
			if (sound)
			{
				onVibrate();// 진동울리기 시작
			}
		}
		else if (manager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
		{
			
		}
		else if (sound)
			onBell();

		Log.e("direct video --- " , "onCreate_3");
		
		
		niv_user = (CircleImageView) findViewById(R.id.niv_user);
		m_txtPeerUserInfo = (TextView) findViewById(R.id.dvm_who);
		tv_comment1= (TextView) findViewById(R.id.tv_comment1); 
		m_tvWarning = (TextView) findViewById(R.id.tv_warning);
		
		if(call_user < 0){
			// Refetches the caller to learn OS_type, replacing the fromUser reference; OS_type 1
			// shows the warning text, which is filled with the nickname either way.
			m_app.getNet().getUserInfo(DirectVideoMsgActivity.this, fromUser.UserId, new Net.OnResponseListener()
			{
				public void onSuccess(Net.ResponseResult p_result)
				{
					Net.GetUserInfoResult result = (Net.GetUserInfoResult) p_result;
					fromUser = result.UserInfo;
					
					if(fromUser.OS_type == 1)
						m_tvWarning.setVisibility(View.VISIBLE);
					else
						m_tvWarning.setVisibility(View.GONE);

					m_tvWarning.setText(String.format(getResources().getString(R.string.iphone_member_warning), fromUser.NickName));
				}
				public void onFailure(String p_strErrorMsg)
				{
					
				}
			});
		}else{
			// On the "call_user" path fromUser was already fetched in onCreate, so the warning is
			// set without another lookup.
			if(fromUser.OS_type == 1)
				m_tvWarning.setVisibility(View.VISIBLE);
			else
				m_tvWarning.setVisibility(View.GONE);

			m_tvWarning.setText(String.format(getResources().getString(R.string.iphone_member_warning), fromUser.NickName));
		}

		
		w_btnOK = (Button) findViewById(R.id.dvm_btn_ok);
		w_btnOK.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				offBell();
				offVibrate();
				// The timeout is cancelled before the point check so it cannot send "0" and close
				// the screen while the check is pending.
				if (m_CancleHandler != null)
					m_CancleHandler.removeMessages(0);

				userPointCheck();

			}
		});

		w_btnNO = (Button) findViewById(R.id.dvm_btn_cancel);
		w_btnNO.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				offBell();
				offVibrate();
				m_isRefuse = true;
				if (m_CancleHandler != null)
					m_CancleHandler.removeMessages(0);

				// Tells the caller the request was declined with "cancel_003" before closing.
				m_app.getXmppEndPoint().sendDirectVideo(fromUser, "cancel_003");
				finish();
			}
		});
		// showProfile runs at once with the data on hand and again after the lookup, which copies
		// fresh fields into the same fromUser object.
		if(fromUser != null){
			m_app.getNet().getUserInfo(DirectVideoMsgActivity.this, fromUser.UserId, new Net.OnResponseListener()
			{
				public void onSuccess(Net.ResponseResult p_result)
				{
					Net.GetUserInfoResult result = (Net.GetUserInfoResult) p_result;
					fromUser.copy(result.UserInfo);
					showProfile();
				}
				public void onFailure(String p_strErrorMsg)
				{
				}
			});

			showProfile();	
		}
			

	}

	// userPointCheck
	private void userPointCheck()
	{
		// When the current user's Sex is 0, a point check for 900 must succeed before the chat
		// starts; any other value skips straight to it.
		if (m_app.getMe().Sex == 0)
		{
			m_app.getNet().userPointCheck(DirectVideoMsgActivity.this, m_app.getMe().UserId, 900, new Net.OnResponseListener()
			{
				public void onSuccess(Net.ResponseResult p_result)
				{
					// 영상 채팅요청 시작
					gotoVideoChatting(roomId, fromUser, m_app.getMe());
					layout.setVisibility(View.GONE);
				}
				public void onFailure(String p_strErrorMsg)
				{
					m_isPointLack = true;
					// On a failed check the caller gets "cancel_002", then the purchase screen
					// opens and this one closes.
					m_app.getXmppEndPoint().sendDirectVideo(fromUser, "cancel_002");
					Toast.makeText(DirectVideoMsgActivity.this,
							"영상채팅 시 필요한 포인트가 부족합니다.", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(DirectVideoMsgActivity.this, PurchaseActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
		else
		{
			// 영상 채팅요청 시작
			gotoVideoChatting(roomId, fromUser, m_app.getMe());
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * onVibrate posts message 1002 after 4000 ms; this handler then cancels the running vibrator,
	 * starts the pattern again on a fresh instance and removes any pending 1002 without posting
	 * another, so the restart happens once.
	 */
	private Handler m_VibrateHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (m_vibrator != null)
			{
				m_vibrator.cancel();
				m_vibrator = null;
			}
			m_vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern =
			{ 0, 2000, 1000 }; // 2초간격으로 진동한다
			// Pattern {0, 2000, 1000} repeating from index 1 means start at once, then loop 2 s on
			// and 1 s off until cancel() is called.
			m_vibrator.vibrate(pattern, 1);
			
			m_VibrateHandler.removeMessages(1002);
		}
	};

	// 일정시간 응답이 없으면 스스로 채팅을 닫는다.
	private Handler m_CancleHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.e("handler_end---", "0");
			// The caller gets "0" when no answer comes within the timeout, then the flags are
			// reset and the screen closes.
			m_app.getXmppEndPoint().sendDirectVideo(fromUser, "0");
			m_isRefuse = false;
			m_isPointLack = false;
			finish();
		}
	};

	/**
	 * 진동울리기를 울리도록 한다.
	 */
	private void onVibrate()
	{
		m_vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		long[] pattern =
		{ 0, 2000, 1000 }; // 2초간격으로 진동한다
		m_vibrator.vibrate(pattern, 1);
		m_VibrateHandler.sendEmptyMessageDelayed(1002, 4000);
	}

	/**
	 * 진동울리기에 대한 진동시간을 해제한다.
	 */
	private void offVibrate()
	{
		// Pending 1002 messages are removed before the cancel so the handler cannot start
		// vibration again afterwards.
		if(m_VibrateHandler != null)
			m_VibrateHandler.removeMessages(1002);
		
		if (m_vibrator != null)
			m_vibrator.cancel();
	}

	private void onBell()
	{
		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Forces normal ringer mode and plays the default ringtone on the system stream; if
		// getRingtone returns null nothing plays and offBell has nothing to stop.
		manager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Uri ringUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
		m_ringtone = RingtoneManager.getRingtone(this, ringUri);
		if (m_ringtone != null)
		{
			m_ringtone.setStreamType(AudioManager.STREAM_SYSTEM);
			m_ringtone.play();
		}
	}

	private void offBell()
	{
		if (m_ringtone != null && m_ringtone.isPlaying())
		{
			m_ringtone.stop();
		}
	}
	
	private void showProfile(){
		if (fromUser.PhotoURL != null)
		{
			// ProfileCheckStatus 0 shows the checking placeholder, 2 shows a default picture
			// chosen by the caller's Sex, and any other value loads PhotoURL.
			if (fromUser.ProfileCheckStatus == 0)
			{
				// showProfile can run from a network callback after finish(), so image loads are
				// skipped once the activity is finishing.
				if (!isFinishing())
					Glide.with(DirectVideoMsgActivity.this)
						.load(R.drawable.ic_image_checking_right)
						.into(niv_user);
			}
			else
			{
				if (!isFinishing())
				{
					if (fromUser.ProfileCheckStatus == 2)
						Glide.with(DirectVideoMsgActivity.this)
							.load(fromUser.Sex == 0 ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right)
							.into(niv_user);
					else
						Glide.with(DirectVideoMsgActivity.this)
							.load(fromUser.PhotoURL)
							.into(niv_user);
				}
			}
			
			
		}
		
		m_txtPeerUserInfo.setText(fromUser.NickName + getResources().getString(R.string.video_chatting_request));
		// A caller with Sex 0 gets the extra comment line and an accept label that mentions
		// receiving cash; anyone else gets the plain label.
		if(fromUser.Sex == 0){
			tv_comment1.setVisibility(View.VISIBLE);
			w_btnOK.setText("수락하고 캐시받기");
		}else{
			tv_comment1.setVisibility(View.GONE);
			w_btnOK.setText("수락하기");
		}
	}
	
	/**
	 * 연결이 끝어졌다.(응답을 하기전에 상대방이 전화를 끊은 경우)
	 */
	public void OnConnectCancel()
	{
		// Stops the alerts and the timeout and closes without sending any status back to the
		// caller.
		Toast.makeText(this, "상대방이 영상채팅 요청을 취소했습니다.", Toast.LENGTH_SHORT).show();
		offBell();
		offVibrate();
		if (m_CancleHandler != null)
			m_CancleHandler.removeMessages(0);
		m_app.checkVideoDelay = true;
		finish();
	}
		
	Button w_btnNO;

	@Override
	protected void onDestroy()
	{
		// Clears the global video-call flag before releasing the alerts, handlers and endpoint
		// flag.
		GogotalkApplication.g_isVideoCall = false;
		if (m_CancleHandler != null)
			m_CancleHandler.removeMessages(0);
		
		if(m_VibrateHandler != null)
			m_VibrateHandler.removeMessages(1002);
		
		
		offBell();
		offVibrate();
		
		m_app.getXmppEndPoint().directVideo = false;
		// Sets busy to 0 for the current user and, when its id is positive, for the caller; both
		// results are ignored.
		m_app.getNet().setBusy(this, m_app.getMe().UserId, 0, new Net.OnResponseListener()
		{
			public void onSuccess(Net.ResponseResult p_result)
			{
			}
			public void onFailure(String p_strErrorMsg)
			{
			}
		});
		if(fromUser != null){
			if(fromUser.UserId > 0){
				m_app.getNet().setBusy(this, fromUser.UserId, 0, new Net.OnResponseListener()
				{
					public void onSuccess(Net.ResponseResult p_result)
					{
					}
					public void onFailure(String p_strErrorMsg)
					{
					}
				});
			}
		}
		super.onDestroy();
	}

	
	private void gotoVideoChatting(String p_roomId, UserInfo p_sender, UserInfo p_receiver)
	{
		// The room id must hold at least four "_"-separated parts: "r_123_45_67" gives DeviceTime
		// "123", ToUser "45" and FromUser "67", which also go into the extras below.
		String[] values = p_roomId.split("_");
		// The log request is not awaited; the chat screen starts regardless and only a failure
		// shows a toast.
		m_app.getNet().getVideoLog(DirectVideoMsgActivity.this, values[1], values[2], values[3], new Net.OnResponseListener()
		{
			public void onSuccess(Net.ResponseResult p_result)
			{
			}
			public void onFailure(String p_strErrorMsg)
			{
				Toast.makeText(DirectVideoMsgActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});

		Intent intent = new Intent(DirectVideoMsgActivity.this, MyVideoChatActivity.class);
		// 발신자 식별자
		intent.putExtra("sender", p_sender.UserId);
		// 수신자 식별자
		intent.putExtra("receiver", p_receiver.UserId);
		// 채팅방호칭
		intent.putExtra("roomId", p_roomId);
		intent.putExtra("MaxTimeInSeconds", -1);
		intent.putExtra("DeviceTime", values[1]);
		intent.putExtra("ToUser", values[2]);
		intent.putExtra("FromUser", values[3]);
		intent.putExtra("ToUserInfo", p_sender); // 영상채팅대화내용기록을 위한
													// 리용
		startActivityForResult(intent, VIDEO_DIRET_REQ);
	}

	@Override
	public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_data)
	{
		switch (p_nRequestCode)
		{
			case VIDEO_DIRET_REQ:
			{
				GogotalkApplication.g_isVideoCall = false;
				
				// Only a non-null result closes this screen, and PointLackDisconnected == true
				// also opens the purchase screen first.
				if ( null != p_data )
				{
					int chatTimeInSeconds 	= p_data.getIntExtra("ChatTimeInSeconds", 0);
					boolean autoDisconnected = p_data.getBooleanExtra("AutoDisconnected", false);
					String DeviceTime		= p_data.getStringExtra("DeviceTime");
					String ToUser			= p_data.getStringExtra("ToUser");
					String FromUser			= p_data.getStringExtra("FromUser");
					boolean purchase 		= p_data.getBooleanExtra("PointLackDisconnected", false);
					if(purchase)
						startActivity(new Intent(this, PurchaseActivity.class));
					finish();
				}

				break;
			}
		}
		
	}
	/**
	 * The back key is ignored, so only the buttons, the timeout or OnConnectCancel close the
	 * request.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
}
