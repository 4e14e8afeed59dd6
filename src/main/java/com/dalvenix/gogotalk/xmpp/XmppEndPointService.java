/*
 * Android started service that keeps the signed-in user connected to the XMPP endpoint held by the
 * application, and turns incoming text, image and video packets into database rows, balance
 * updates, notifications and screen launches. onStartCommand starts a background thread that waits
 * for the endpoint, connects with the user id and device id, and on success registers this service
 * as a messaging listener at index 0. If that first connect fails while the endpoint thread is
 * still NEW, m_appLoginHandler takes over and polls once a second. The three message callbacks
 * share one rule: a message is Read only when the endpoint is reading the sender's conversation,
 * otherwise it is Unread.
 */
package com.dalvenix.gogotalk.xmpp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.MessageInfo;
import com.dalvenix.gogotalk.data.MessageInfo.MessageStatus;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.db.DBManager;
import com.dalvenix.gogotalk.ui.DirectVideoMsgActivity;
import com.dalvenix.gogotalk.ui.JewelReceivedPopup;
import com.dalvenix.gogotalk.ui.MainActivity;
import com.dalvenix.gogotalk.ui.MyVideoChatActivity;
import com.dalvenix.gogotalk.util.Util;

public class XmppEndPointService extends Service implements MessagingListener
{
	/**
	 * Set in onStartCommand. Every callback and handler step dereferences it, so none of them may
	 * run before a start command.
	 */
	private GogotalkApplication m_app = null;
	/**
	 * Assigned only after a successful doConnect. onDestroy uses it to decide whether there is a
	 * connection to tear down.
	 */
	private XmppEndPoint m_xmppEndpoint = null;
	/**
	 * Created in onStartCommand, which Android calls on the main thread, so runnables posted from
	 * the connect thread run on the main looper.
	 */
	private Handler m_hUIThread = null;

	// name of Service
	@SuppressWarnings("unused")
	private static final String TAG = "XmppEndPointService";

	// implement service class
	// should implement onBind() function
	public IBinder onBind(Intent p_intent)
	{
		// Returning null means the service cannot be bound and works only through startService.
		return null;
	}

	// for initializing service
	@Override
	public int onStartCommand(Intent p_intent, int p_nFlags, int p_nServiceId)
	{
		super.onStartCommand(p_intent, p_nFlags, p_nServiceId);

		// Created before the user check, so posts from the connect thread always have a handler to
		// use.
		m_hUIThread = new Handler();

		// User Information
		m_app = (GogotalkApplication)getApplicationContext();
		// Without a valid user there is nothing to log in with. The service stays sticky but does
		// not connect, and a later start command retries.
		if (m_app == null || m_app.getMe() == null || m_app.getMe().isValid() == false)
		{
			Log.i(TAG, "onStartCommand() : 등록된 유저정보가 없습니다.");
			return START_STICKY;
		}

		// connect to XMPP Service
		new Thread()
		{
			// Polls every 100 ms with no timeout until the application has created the endpoint.
			// The connect is kept off the main thread.
			public void run()
			{
				// wait until XmppEndPoint is created
				while (m_app.getXmppEndPoint() == null)
				{
					try {sleep(100);}
					catch (Exception e) {}
				}

				Log.d("XMPPConnection","==============================================doConnect : ");
				if (m_app.getXmppEndPoint().doConnect(String.valueOf(m_app.getMe().UserId), Util.getDeviceId(m_app)) == false)
				{
					m_hUIThread.post(new Runnable()
					{
						// Runs on the main thread. The hasMessages(0) check stops repeated start
						// commands from starting a second one-second polling loop.
						@Override
                        public void run() {
							// the connect failed (the endpoint never started): retried each second
							if (m_app.getXmppEndPoint().getState() == Thread.State.NEW && !m_appLoginHandler.hasMessages(0))
								startReconnect();
                        }
                    });
				}
				else
				{
					// Registering at index 0 and clearing the reading state means incoming
					// messages count as Unread until a chat screen sets a reading peer.
					m_xmppEndpoint = m_app.getXmppEndPoint();
					m_xmppEndpoint.addMessagingListenerAt(0, XmppEndPointService.this);
					m_xmppEndpoint.setMessageReading(false, null);
				}
			}
		}.start();
		
		// if forced termianted, system restarts this service
		return START_STICKY;
	}

	/**
	 * Field-initialised handler bound to the thread that constructs the service. Each message
	 * either creates the missing endpoint or, if it is not connected, reconnects, and then
	 * reschedules itself one second later. Once started, the loop keeps checking until onDestroy
	 * clears it. For example: at 0 s the endpoint is created, at 1 s a connect is tried, at 2 s
	 * the connection is checked again.
	 */
	Handler m_appLoginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(m_app.getXmppEndPoint() == null) {
				m_app.initXmppEndPoint();
				this.sendEmptyMessageDelayed(0, 1000);
			}else{
				if(!m_app.isXmppConnected()){
					// Unlike onStartCommand, this doConnect runs on the handler's thread, not on a
					// background thread.
					if (m_app.getXmppEndPoint().doConnect(String.valueOf(m_app.getMe().UserId), Util.getDeviceId(m_app)) == false)
					{
						m_hUIThread.post(new Runnable()
						{
							@Override
							public void run() {
							}
						});
					}
					else
					{
						m_xmppEndpoint = m_app.getXmppEndPoint();
						m_xmppEndpoint.addMessagingListenerAt(0, XmppEndPointService.this);
						m_xmppEndpoint.setMessageReading(false, null);
					}
				}
				// Rescheduled even when already connected, so a dropped connection is noticed
				// within about a second.
				this.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};
	/**
	 * An immediate empty message starts the self-rescheduling loop in m_appLoginHandler.
	 */
	private void startReconnect() {
		m_appLoginHandler.sendEmptyMessage(0);
	}

	/**
	 * One-off synchronous connect on the caller's thread, with the same success path as
	 * onStartCommand. It requires the endpoint to already exist.
	 */
	public void checkconnect()
	{
		if (m_app.getXmppEndPoint().doConnect(String.valueOf(m_app.getMe().UserId), Util.getDeviceId(m_app)) == false)
		{
			m_hUIThread.post(new Runnable()
			{
				@Override
                public void run() {
                }
            });
		}
		else
		{
			m_xmppEndpoint = m_app.getXmppEndPoint();
			m_xmppEndpoint.addMessagingListenerAt(0, XmppEndPointService.this);
			m_xmppEndpoint.setMessageReading(false, null);
		}
	}
	// for terminating service
	@Override
	public void onDestroy()
	{
		// Pending reconnect messages are removed first so the loop cannot reconnect after the
		// endpoint has been disconnected.
		m_appLoginHandler.removeCallbacksAndMessages(null);
		if(m_app != null) {
			// Only a service that connected successfully disconnects and unregisters itself.
			if(m_xmppEndpoint != null) {
				m_xmppEndpoint.doDisconnect();
				m_xmppEndpoint.removeMessagingListener(XmppEndPointService.this);
				m_xmppEndpoint.setMessageReading(false, null);
			}
		}

		super.onDestroy();
	}

	// notify new text message
	public void onNewMessageText(UserInfo p_fromUserInfo, String p_strContent)
	{
		DBManager dbManager = m_app.getDbManager();
		// If the sender cannot be saved, the message is dropped entirely: no row and no
		// notification.
		if(!dbManager.saveUserInfo(p_fromUserInfo)) return;

		// This exact content clears the whole stored conversation with the sender, and the control
		// message itself is not stored.
		if(p_strContent.equals("쪽지 삭제"))
		{
			m_app.getDbManager().removeAllMessagesWithUser(p_fromUserInfo);
			return;
		}

		// Content containing this phrase is ignored without being stored.
		if(p_strContent.contains("님이 접속하였습니다.")) return;

		// Example: if the endpoint is reading the conversation with user 42, a message from 42 is
		// Read and a message from 7 is Unread.
		MessageInfo.MessageStatus msgStatus;
		// 메시지 상태를 정하여 DB에 기록한다.
		if (m_app.getXmppEndPoint().getMessageReading() == true)
		{
			if (m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == p_fromUserInfo.UserId)
				msgStatus = MessageStatus.MessageStatus_Read;
			else
				msgStatus = MessageStatus.MessageStatus_Unread;
		}
		else
			msgStatus = MessageStatus.MessageStatus_Unread;

		// 새 메시지 알림
		if(msgStatus == MessageStatus.MessageStatus_Unread)
		{
			// The row is inserted before the amount is parsed, so a malformed amount still leaves
			// a stored message but returns with no notification or balance change. The text after
			// the prefix must be a bare integer: a following "50" adds 50 points, while " 50" with
			// a leading space fails to parse.
			if(p_strContent.startsWith("포토 포인트 선물전송"))
			{
				dbManager.insertMessage(p_fromUserInfo, false, p_strContent, false, msgStatus.ordinal());
				p_strContent = p_strContent.replace("포토 포인트 선물전송", "");
				int nPoints;
				try {
					nPoints = Integer.parseInt(p_strContent);
				} catch (NumberFormatException e) {
					return;
				}

				String strNotifyMsg = String.format("포토에서 %d포인트를 선물받았습니다.", nPoints);
				notifyNewMessage_s(strNotifyMsg, PHOTO_FAVOR_ARLARM);
				// The in-memory user is updated and then persisted, and the main screen redraws
				// its balance only if it exists.
				m_app.getMe().Points += nPoints;
				m_app.getMe().save(getApplicationContext());
				if(m_app.g_mainActivity != null)
				{
					m_app.g_mainActivity.showPointCash();
				}
			}
			else if(p_strContent.startsWith("쪽지 포인트 선물전송"))
			{
				// Same flow as the previous gift branch, with a different notification text and
				// type.
				dbManager.insertMessage(p_fromUserInfo, false, p_strContent, false, msgStatus.ordinal());
				p_strContent = p_strContent.replace("쪽지 포인트 선물전송", "");
				int nPoints;
				try {
					nPoints = Integer.parseInt(p_strContent);
				} catch (NumberFormatException e) {
					return;
				}

				String strNotifyMsg = String.format("쪽지함에서 %d포인트를 선물받았습니다.", nPoints);
				notifyNewMessage_s(strNotifyMsg, MESSAGE_FAVOR_ARLARM);
				m_app.getMe().Points += nPoints;
				m_app.getMe().save(getApplicationContext());
				if(m_app.g_mainActivity != null)
				{
					m_app.g_mainActivity.showPointCash();
				}
			}else if(p_strContent.startsWith("보석 선물전송")) {
				// Jewel gifts raise no notification. Instead a popup activity is started, which
				// needs FLAG_ACTIVITY_NEW_TASK because the context is a service.
				dbManager.insertMessage(p_fromUserInfo, false, p_strContent, false, msgStatus.ordinal());
				p_strContent = p_strContent.replace("보석 선물전송", "");
				int nJewels;
				try {
					nJewels = Integer.parseInt(p_strContent);
				} catch (NumberFormatException e) {
					return;
				}
				m_app.getMe().Jewel += nJewels;
				m_app.getMe().save(getApplicationContext());
				if(m_app.g_mainActivity != null)
				{
					m_app.g_mainActivity.showPointCash();
				}

				Intent resultIntent = new Intent(this, JewelReceivedPopup.class);
				resultIntent.putExtra("user", p_fromUserInfo);
				resultIntent.putExtra("jewels", nJewels);
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Log.e("video_call----","FLAG_ACTIVITY_NEW_TASK");
				startActivity(resultIntent);
			}
			else if(p_strContent.startsWith("영상채팅종료"))
			{
				dbManager.insertMessage(p_fromUserInfo, false, p_strContent, false, msgStatus.ordinal());
				// The second space-separated token is read as a duration in seconds. Example: 30 s
				// with Sex == 1 shows a toast for 30 * 16 = 480.
				String[] tmp = p_strContent.split(" ");
				if(tmp.length > 1){
					int seccond = Util.getSeccondFronTimeString(tmp[1]);
					if(seccond > 10 && m_app.getMe().Sex == 1){
						Toast.makeText(this,String.format("%d캐시가 적립되었습니다.", seccond*16),Toast.LENGTH_SHORT).show();
					}
				}
				// The end notification is raised whatever the duration was.
				notifyNewMessage_s(p_strContent, VIDEO_CALL_END);
			}
			else if(p_strContent.startsWith("부재중 영상채팅 요청이 왔습니다.")){
				dbManager.insertMessage(p_fromUserInfo, false, p_strContent, false, msgStatus.ordinal());
			}
			else
			{
				String strNotifyMsg = String.format("%s(%d세)님께 쪽지가 왔습니다.", p_fromUserInfo.NickName, p_fromUserInfo.Age);
			}
		}
		else
		{
			// When the sender's conversation is open, only these four prefixes are stored. No
			// balance changes and no notifications happen on this path.
			if(p_strContent.startsWith("포토 포인트 선물전송"))
			{
				dbManager.insertMessage(p_fromUserInfo, false, p_strContent, false, msgStatus.ordinal());
			}
			else if(p_strContent.startsWith("쪽지 포인트 선물전송"))
			{
				dbManager.insertMessage(p_fromUserInfo, false, p_strContent, false, msgStatus.ordinal());
			}
			else if(p_strContent.startsWith("영상채팅종료"))
			{
				dbManager.insertMessage(p_fromUserInfo, false, p_strContent, false, msgStatus.ordinal());
			}
			else if(p_strContent.startsWith("부재중 영상채팅 요청이 왔습니다.")){
				dbManager.insertMessage(p_fromUserInfo, false, p_strContent, false, msgStatus.ordinal());
			}
		}
	}

	// notify new image message
	public void onNewMessageImage(UserInfo p_fromUserInfo, String p_strImageUrl)
	{
		DBManager dbManager = m_app.getDbManager();
		// Same sender gate as the text callback. The image row is stored whatever the status, with
		// the image flag true.
		if(!dbManager.saveUserInfo(p_fromUserInfo)) return;

		MessageInfo.MessageStatus msgStatus;
		// 메시지 상태를 정하여 DB에 기록한다.
		if (m_app.getXmppEndPoint().getMessageReading() == true)
		{
			if (m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == p_fromUserInfo.UserId)
				msgStatus = MessageStatus.MessageStatus_Read;
			else
				msgStatus = MessageStatus.MessageStatus_Unread;
		}
		else
			msgStatus = MessageStatus.MessageStatus_Unread;
		dbManager.insertMessage(p_fromUserInfo, false, p_strImageUrl, true, msgStatus.ordinal());

		// 새 메시지 알림
		if(msgStatus == MessageStatus.MessageStatus_Unread)
		{
			String strNotifyMsg = "상대방이 사진을 전송하였습니다.";
			notifyNewMessage_s(strNotifyMsg, SEND_PHOTO_ARLARM);
		}
	}

	// notify new video message
	public void onNewMessageVideo(UserInfo p_fromUserInfo, String p_strContent)
	{
	    Log.e("video_call----",p_strContent);
		// Fixed control codes are matched first. Any other content is treated as a room id of the
		// form "<prefix>_<milliseconds>".
		if("0".equals(p_strContent)){

			Activity currentActivity = ActivityUtils.getTopActivity();
			if(currentActivity!=null) {
				// The top screen is matched by a substring of its class name and then cast.
				// cancel_002 below uses instanceof instead.
				if (currentActivity.getLocalClassName().contains("MyVideoChatActivity")) {

					((MyVideoChatActivity) ActivityUtils.getTopActivity()).disconnect();
				}
			}
		}else if("100".equals(p_strContent)){
		}else if("cancel_001".equals(p_strContent)){
			Activity currentActivity = ActivityUtils.getTopActivity();
			if(currentActivity!=null) {
				if (currentActivity.getLocalClassName().contains("DirectVideoMsgActivity")) {
					((DirectVideoMsgActivity) ActivityUtils.getTopActivity()).OnConnectCancel();
				}
			}
		}else if("cancel_002".equals(p_strContent)){
			Toast.makeText(this,"상대방의 포인트가 부족하여 영상채팅을 진행할 수 없습니다.",Toast.LENGTH_SHORT).show();
			Activity currentActivity = ActivityUtils.getTopActivity();
			if(currentActivity instanceof MyVideoChatActivity){
				((MyVideoChatActivity) currentActivity).disconnect();
			}
		}else if("cancel_003".equals(p_strContent)){
			Toast.makeText(this,"상대방이 영상채팅 요청을 거절하였습니다.",Toast.LENGTH_SHORT).show();
			Activity currentActivity = ActivityUtils.getTopActivity();
			if(currentActivity!=null){
				if(currentActivity.getLocalClassName().contains("MyVideoChatActivity")) {
					((MyVideoChatActivity) ActivityUtils.getTopActivity()).disconnect();
				}
			}
		}else if("cancel_004".equals(p_strContent)){
			Toast.makeText(this,"상대방의 포인트가 부족하여 영상채팅이 종료되었습니다.",Toast.LENGTH_SHORT).show();
		}else if("1004".equals(p_strContent)){
		}else{
			// Unlike the other callbacks, a failed sender save does not stop this path.
			DBManager dbManager = m_app.getDbManager();
			dbManager.saveUserInfo(p_fromUserInfo);

			// Example: content "r_100000" handled at time 110000 gives a difference of 10000,
			// which is under 15000, so the call screen opens. At 120000 the request is only
			// stored. Content with no underscore, or a non-numeric second part, throws out of this
			// method.
			String array[] = p_strContent.split("_");
			long currentTime = System.currentTimeMillis();
			long receivedTime = Long.parseLong(array[1]);
			long diffTime = currentTime - receivedTime;

			MessageInfo.MessageStatus msgStatus;
			// 메시지 상태를 정하여 DB에 기록한다.
			if (m_app.getXmppEndPoint().getMessageReading() == true)
			{
				if (m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == p_fromUserInfo.UserId)
					msgStatus = MessageStatus.MessageStatus_Read;
				else
					msgStatus = MessageStatus.MessageStatus_Unread;
			}
			else
				msgStatus = MessageStatus.MessageStatus_Unread;

			// The stored row keeps a fixed label plus the send time, not the room id.
			dbManager.insertMessage(p_fromUserInfo, false, String.format("%s_%d", "영상채팅요청", receivedTime), false, msgStatus.ordinal());

			if(diffTime < (1000 * 15)){
			    Log.e("video_call----","DirectVideoMsgActivity");
				// The global call flag is set before the call screen is launched with the room id.
				GogotalkApplication.g_isVideoCall = true;
	            Intent intent= new Intent(this, DirectVideoMsgActivity.class);
	            intent.putExtra("user",p_fromUserInfo);
	            intent.putExtra("roomid",p_strContent);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Log.e("video_call----","FLAG_ACTIVITY_NEW_TASK");
	            startActivity(intent);
			}
		}
	}

	/**
	 * Builds a notification without a channel. Only LOGIN_ARLARM changes the title and the screen
	 * extra; every other type takes the default path.
	 */
	private void notifyNewMessage(String p_strMessage, int type)
	{
		// check if the user wants to be notified.
		if(!m_app.getMe().NotifyMessage) return;

		Bitmap large_icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notIntent = new Intent(this, MainActivity.class);
		// SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity. The extra tells it which
		// content to show.
		notIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(type == LOGIN_ARLARM) {
			notIntent.putExtra("Notification", "LikeAlarmMessage");
		}else {
			notIntent.putExtra("Notification", "NewMessage");
		}
		// Android 12 (API 31) and later require a mutability flag. Request code 0 with
		// UPDATE_CURRENT means each notification replaces the extras of the previous pending
		// intent.
		PendingIntent pendingNotIntent = PendingIntent.getActivity(this, 0, notIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

		String appTitle = null;
		if(type == LOGIN_ARLARM) {
			appTitle = "찜회원 접속 알림";
		} else {
			appTitle = getString(R.string.app_name);
		}

		Notification mNoti = new Notification.Builder(getApplicationContext())
				.setSmallIcon(R.mipmap.ic_launcher)
				.setLargeIcon(large_icon)
				.setContentIntent(pendingNotIntent)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(appTitle)
				.setContentText(p_strMessage)
				.build();

		// notify sound & vibrate
		if(m_app.getMe().NotifySound)
			mNoti.defaults |= Notification.DEFAULT_SOUND;
		if(m_app.getMe().NotifyVibrate)
			mNoti.defaults |= Notification.DEFAULT_VIBRATE;

		// The fixed id 1 means each new notification replaces the one already shown.
		mNotificationManager.notify(1, mNoti);
	}

	/**
	 * Same as notifyNewMessage, but on Android 8 and later it creates a high-importance channel
	 * and attaches the notification to it. Recreating an existing channel with the same values
	 * does nothing.
	 */
	private void notifyNewMessage_s(String p_strMessage, int type)
	{
		// check if the user wants to be notified.
		if(!m_app.getMe().NotifyMessage) return;

		Intent notIntent = new Intent(this, MainActivity.class);
		notIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(type == LOGIN_ARLARM) {
			notIntent.putExtra("Notification", "LikeAlarmMessage");
		}else {
			notIntent.putExtra("Notification", "NewMessage");
		}
		PendingIntent pendingNotIntent = PendingIntent.getActivity(this, 0, notIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

		Bitmap large_icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);
		String appTitle;
		if(type == LOGIN_ARLARM) {
			appTitle = "찜회원 접속 알림";
		} else {
			appTitle = getString(R.string.app_name);
		}

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification mNoti = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("my_channel_01"
					, "boratalks"
					, NotificationManager.IMPORTANCE_HIGH);
			mNotificationManager.createNotificationChannel(channel);

			mNoti = new Notification.Builder(getApplicationContext())
					.setSmallIcon(R.mipmap.ic_launcher)
					.setLargeIcon(large_icon)
					.setContentIntent(pendingNotIntent)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle(appTitle)
					.setContentText(p_strMessage)
					.setChannelId("my_channel_01")
					.build();
		}else{
			mNoti = new Notification.Builder(getApplicationContext())
					.setSmallIcon(R.mipmap.ic_launcher)
					.setLargeIcon(large_icon)
					.setContentIntent(pendingNotIntent)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle(appTitle)
					.setContentText(p_strMessage)
					.build();
		}

		// notify sound & vibrate
		if(m_app.getMe().NotifySound)
			mNoti.defaults |= Notification.DEFAULT_SOUND;
		// Sound and vibration are added to defaults after the build, following the user's
		// settings.
		if(m_app.getMe().NotifyVibrate)
			mNoti.defaults |= Notification.DEFAULT_VIBRATE;
		mNotificationManager.notify(1, mNoti);
	}

	/**
	 * Fills the custom notification layout with an icon resource, a title and content text.
	 */
	private RemoteViews getContentView(Context context, int iconId, String title, String content)
	{
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
        		R.layout.layout_custom_noti);
        remoteView.setImageViewResource(R.id.iv_icon, iconId);
        remoteView.setTextViewText(R.id.tv_title, title);
        remoteView.setTextViewText(R.id.tv_content, content);
        return remoteView;
    }

	/**
	 * Type codes passed to the notify methods. Among them, only LOGIN_ARLARM changes what the
	 * notification shows.
	 */
	public static int SEND_PHOTO_ARLARM = 3;    // 사진 전송 알림

	public static int MESSAGE_FAVOR_ARLARM = 2;    // 쪽지 선물전송 알림
	public static int PHOTO_FAVOR_ARLARM = 1;    // 포토 선물전송 알림
	public static int LOGIN_ARLARM = 0;    // 찜회원 접속 알림
	public static int VIDEO_CALL_ALARM = 6;    // 영상채팅 알림
	public static int VIDEO_CALL_END = 5;    // 영상채팅 종료
	public static int NO_EXIST_ARLARM = 4;

	public static int OTHER_ARLARM = -1;    // 기타 알림
}
