/*
 * Runs the main screen. On creation it asks for location consent, looks up which account belongs
 * to this device, and then either opens the Google account chooser or goes on to the intro popup
 * and login. At the same time it builds the tab bar, the right-hand sliding list of likes, the
 * banner pager and the points/cash header. The six tabs share one content frame, and onTabChanged
 * swaps in a fragment that is created once per tag and cached in m_tabFragments. Most shared state
 * lives on the application object: the current user from getMe(), the XMPP endpoint and the banner
 * flags. Network callbacks therefore update that user, save it, and refresh the header through
 * showPointCash. The activity also registers as the endpoint's messaging and main listener to keep
 * the unread badge current, polls notices and events every five seconds between onStart and
 * onStop, and runs direct video calls through MyVideoChatActivity and onActivityResult.
 */
package com.dalvenix.gogotalk.ui;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.BannerAdView;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.PrefMgr;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.AdInfo;
import com.dalvenix.gogotalk.data.BannerInfo;
import com.dalvenix.gogotalk.data.EventInfo;
import com.dalvenix.gogotalk.data.GongjiInfo;
import com.dalvenix.gogotalk.data.LikeInfo;
import com.dalvenix.gogotalk.data.MessageInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.dialog.AlertDialog;
import com.dalvenix.gogotalk.ui.dialog.CashTransDialog;
import com.dalvenix.gogotalk.ui.dialog.DeletePopupDialog;
import com.dalvenix.gogotalk.ui.dialog.EndDialog;
import com.dalvenix.gogotalk.ui.dialog.GpsAllowDialog;
import com.dalvenix.gogotalk.ui.dialog.IntroPopupDialog;
import com.dalvenix.gogotalk.ui.dialog.ShowPointCashDialog;
import com.dalvenix.gogotalk.ui.dialog.VideoProfileDialog;
import com.dalvenix.gogotalk.ui.fragment.MessageFragment;
import com.dalvenix.gogotalk.ui.fragment.MoreFragment;
import com.dalvenix.gogotalk.ui.fragment.OnFragmentInteractionListener;
import com.dalvenix.gogotalk.ui.fragment.RankingFragment;
import com.dalvenix.gogotalk.ui.fragment.RoomSelectFragment;
import com.dalvenix.gogotalk.ui.fragment.TopicFragment;
import com.dalvenix.gogotalk.ui.fragment.ZzalbeFragment;
import com.dalvenix.gogotalk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvenix.gogotalk.ui.fragment.dialog.DirectVideoDialogFragment;
import com.dalvenix.gogotalk.ui.widget.CircledNetworkImageView;
import com.dalvenix.gogotalk.ui.widget.UltraPagerAdapter;
import com.dalvenix.gogotalk.util.GpsInfo;
import com.dalvenix.gogotalk.util.Util;
import com.dalvenix.gogotalk.xmpp.MainListener;
import com.dalvenix.gogotalk.xmpp.MessagingListener;
import com.dalvenix.gogotalk.xmpp.XmppEndPoint;
import com.dalvenix.gogotalk.xmpp.XmppEndPointService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Implements several listener interfaces so that the tab host, the XMPP endpoint, the fragments
 * and the point-shortage dialog all call back into this one instance. onDestroy, onEndApp and
 * finalizeApp remove it from the endpoint again.
 */
public class MainActivity extends FragmentActivity implements
		View.OnClickListener, TabHost.OnTabChangeListener, OnFragmentInteractionListener, MessagingListener, MainListener, AlertDialogFragment.OnAlertDialog_ActionListener {

	String TAG = "MainActivity";

	/**
	 * Tab tags are also the keys of m_tabFragments and m_tabTitles. onNewIntent and initUI select
	 * tabs with the literal strings "Message" and "Room", which equal TAB_MESSAGE and TAB_ROOM, so
	 * renaming a tag means changing those literals too.
	 */
	public static final String TAB_TALK = "Talk";

	private static final String TAB_ROOM = "Room";

	private static final String TAB_RANKING = "Ranking";

	private static final String TAB_ZZALBE = "Zzalbe";

	private static final String TAB_MESSAGE = "Message";

	private static final String TAB_MORE = "More";

	private static final String TAB_GAME = "Game";

	/**
	 * Any message posted here opens DirectVideoMsgActivity in a new task with room id "0".
	 * onActivityResult removes pending messages with what 0 when a video call returns, which
	 * cancels a queued launch.
	 */
	private Handler m_CancleHandler = new Handler(){
		public void handleMessage(Message msg) {
			Intent Intent = new Intent(MainActivity.this, DirectVideoMsgActivity.class);
			Intent.putExtra("roomid", "0");

			Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent);
		}
	};

	/**
	 * After setupTabHost both fields point at the same TabHost. The public one is reachable from
	 * outside this class; code inside the class uses the private one.
	 */
	public TabHost m_tabHost;
    private TabHost w_tabHost;

	/**
	 * Indicator views in the order the host adds them: Room, Talk, Ranking, Zzalbe, Message, More.
	 * This order differs from m_arrTabIds, which has no Zzalbe entry.
	 */
	private ArrayList<View> m_arrTabButtons;

	/**
	 * Title and unread badge of the Message tab indicator. onTabChanged recolours the title and
	 * updateUnreadMessageNumber drives the badge.
	 */
	private TextView m_txtTab6Title;

	private TextView m_txtTab6Notification;

	/**
	 * Marker on the More tab indicator. showNoticeMark switches it from the notice and event poll.
	 */
	private ImageView m_imvNoticeMark;

	/**
	 * Peer for the next direct video call. It is set when a like-list row is tapped and read by
	 * onDirectDialog_Ok and its response callback, so it must be set before that method runs.
	 */
	private UserInfo m_peerUserInfoForMessaging = null;

	/**
	 * Request code for MyVideoChatActivity. gotoVideoChatting passes the literal 10, which equals
	 * this value, so the results reach the first branch of onActivityResult.
	 */
	private static final int VIDEO_DIRET_REQ = 10;
	private static final int GOOGLE_ACCOUNT_REQ = 2002;
	/**
	 * roomId and videoLog are fields so that the sendVideo callback sees the values built by the
	 * most recent onDirectDialog_Ok call.
	 */
	private String roomId = "";
	private String videoLog[];

    private SlidingMenu slidingMenu;
	private ImageView iv_noti_check;
	private RelativeLayout rly_empty;
	private RelativeLayout rly_banner;
	private RelativeLayout rly_banner_close;
	private ListView lv_like_list;
	private LikeListAdapter m_adapter;
	/**
	 * Backing list shared by reference with LikeListAdapter. getLikeList clears and refills it in
	 * place, and the adapter picks up the changes on notifyDataSetChanged.
	 */
	private ArrayList<LikeInfo> m_lstLikes = new ArrayList<LikeInfo>();
	private UltraViewPager ultraViewPager;
	private CircleIndicator m_indicator;
	/**
	 * Banner items from initBanner, handed by reference to the UltraPagerAdapter built in
	 * setVerticalViewPager.
	 */
	private List<BannerInfo> m_arrBannerImages = new ArrayList<BannerInfo>();
	private int m_nHscrPos;
	private int m_nWindowWidth = 0;
	private int _curPageIdx = 0;

	private Handler _handlerForAuto = new Handler();

	private GogotalkApplication m_app = null;
	/**
	 * Tag of the tab whose fragment is currently added. It starts empty, so the first onTabChanged
	 * has nothing to remove.
	 */
	private String m_strLastTabId = "";
	/**
	 * One fragment per tab tag, created on the first visit and reused afterwards, so returning to
	 * a tab adds the same instance again.
	 */
	private HashMap<String, Fragment> m_tabFragments = new HashMap<>();

	/**
	 * Set by initLocationListener to follow location provider changes.
	 */
	private BroadcastReceiver m_brLocationProvidersChanged = null;


	private LinearLayout linearlayout_main_empty;
	private Button btn_floating_charge;
	private TextView tv_top_point_cash_value;
	private TextView tv_point_value;
	private TextView tv_cash_value;
	private TextView tv_jewel_value;
	private ImageView iv_down_arrow;
	private LinearLayout ly_cash;
	private LinearLayout ly_point;
	private LinearLayout ly_top_cash;
	private LinearLayout ly_cash_point_popup;
	private ImageView ic_point_cash;


	/**
	 * Handler "what" code for the notice poll. It has the same value 10 as two request codes, but
	 * message codes and request codes never meet.
	 */
	private static final int NOTICE_UPDATE_MSG = 10;

	/**
	 * Order matters here. initApp only starts an asynchronous lookup, while nextStep builds the
	 * views at once, so the header, tab and banner views exist before any of the lookup's
	 * callbacks reach them.
	 */
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_main);

		// Starts the mobile ads SDK with an empty completion callback; nothing here waits for it.
		MobileAds.initialize(this,
				initializationStatus -> {
				});

		// FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// These flags let the window show over the lock screen and turn the screen on when the
		// activity comes forward.
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | // 화면켬상태의 Keyguard잠금시 수신
								WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | // 화면끄기상태에서 수신
								WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD // Keyguard를 무시하고 수신
				);

		m_nWindowWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The cast works only because the application class declared for the app is
		// GogotalkApplication.
		m_app = (GogotalkApplication)getApplicationContext();
		// Both flags start false. onPause sets g_btnHome, onKeyDown sets g_btnBack on the back
		// key, and onResume clears both.
		m_app.g_btnBack = false;
		m_app.g_btnHome = false;


		// Location consent is remembered as agree_gps in Bora_Prefs. Until it is granted the
		// dialog appears on each creation: cancel finishes the activity, and OK stores the flag
		// and then reads the location.
		SharedPreferences pref = getSharedPreferences("Bora_Prefs", MODE_PRIVATE);
		PrefMgr prefMgr = new PrefMgr(pref);
		boolean agree_gps = prefMgr.getBoolean("agree_gps", false);
		if(!agree_gps) {
			AlertDialog dlg = new AlertDialog(this,
					"알림",
					"앱에서 GPS 정보에 액세스 하려고 합니다. \n서비스의 원활한 이용을 위해 허용하시겠습니까?\n",
					"확인",
					"취소",
					new AlertDialog.AlertDialogListener() {
						@Override
						public void onOK() {
							prefMgr.put("agree_gps", true);
							getMyLocation();
						}

						@Override
						public void onCancel() {
							finish();
						}
					});
			dlg.show();
		} else
			getMyLocation();

		m_app.m_strFCMToken = prefMgr.getString("", "test_token");
		// register_XmppListener returns at once while the endpoint is null. showIntroPopup calls
		// it again after login so the listeners are attached then.
		m_app.g_mainActivity = this;
		register_XmppListener();

		initApp();
		nextStep();
	}

	/**
	 * initUI must run first, because the banner response callback in initBanner writes to
	 * rly_banner, which initUI binds. loadTnkAd only looks up its own view.
	 */
	private void nextStep() {
		initUI();

		initBanner();
		loadTnkAd();
	}

	/**
	 * Starts the notice poll 5 seconds after the activity becomes visible. mNoticeHandler reposts
	 * itself every 5 seconds until onStop removes the pending message.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mNoticeHandler.sendEmptyMessageDelayed(NOTICE_UPDATE_MSG, 5*1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mNoticeHandler.removeMessages(NOTICE_UPDATE_MSG);
	}

	/**
	 * Clears the main listener only if it still points at this instance, so a newer owner of the
	 * endpoint is not cleared.
	 */
	@Override
	protected void onDestroy() {
		if (m_app.getXmppEndPoint() != null) {
			m_app.getXmppEndPoint().removeMessagingListener(MainActivity.this);
			if (m_app.getXmppEndPoint().getMainListener() == MainActivity.this)
				m_app.getXmppEndPoint().setMainListener(null);
		}
		super.onDestroy();
	}

	/**
	 * Every banner callback is empty, so load, show, click and error events from the ad view have
	 * no effect here.
	 */
	private AdListener adListener = new AdListener() {
		@Override
		public void onShow(AdItem adItem) {
			// 광고 배너 노출 시 호출
		}

		@Override
		public void onLoad(AdItem adItem) {
			// 광고 배너 load 시 호출
		}

		@Override
		public void onClick(AdItem adItem) {
			// 광고 배너 클릭 시 호출
		}

		@Override
		public void onError(AdItem adItem, AdError adError) {
			// 광고 오류 발생 시 호출
		}
	};

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	/**
	 * Back first closes the sliding menu. Otherwise EndDialog decides, and its two booleans become
	 * the 1/0 arguments of onEndApp; for example true, false becomes 1, 0.
	 */
	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else {
			new EndDialog(MainActivity.this, new EndDialog.EndDialogListener() {
				@Override
				public void OnOK(boolean bVideoLink, boolean bMessageLink) {
					onEndApp(bVideoLink ? 1 : 0, bMessageLink ? 1 : 0);
				}
			}).show();
		}
	}

	/**
	 * Request code for the runtime permission batch.
	 */
	public static final int MULTIPLE_PERMISSIONS = 10;

	String [] permissions = new String[] {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_PHONE_STATE
	};

	/**
	 * Returns true only when all five permissions are already granted. Otherwise it requests only
	 * the missing ones and returns false, and the answer arrives later in
	 * onRequestPermissionsResult.
	 */
	private boolean checkPermissions() {
		List<String> listPermissionsNeeded = new ArrayList<>();
		for (String p:permissions) {
			int result = ContextCompat.checkSelfPermission(this, p);
			if (result != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(p);
			}
		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this,
					listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
					MULTIPLE_PERMISSIONS);
			return false;
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		String permissionResults = "";
		switch (requestCode) {
			case MULTIPLE_PERMISSIONS: {
				// Only grantResults[0] is examined. isPermissionChecked becomes true after any
				// answer, granted or not.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permissions granted.
				} else {
					// 거부된 권한 목록을 모은다.
					for (String per : permissions) {
						permissionResults += "\n" + per;
					}
				}
				isPermissionChecked = true;
			}
		}
	}

	public boolean isPermissionChecked = false;

	/**
	 * Logs out through logout_1 with the two notify choices as 1 or 0. Only after the server
	 * accepts does it store them as NotifyDVideo and NotifyMessage, detach from the endpoint and
	 * finish. On failure a toast appears and the activity stays open.
	 */
	private void onEndApp(final int nVideoLink, final int nMessageLink) {
		m_app.getNet().logout_1(MainActivity.this, m_app.getMe().UserId, Util.getDeviceId(this),
				nVideoLink, nMessageLink,
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						m_app.getMe().NotifyDVideo = (nVideoLink == 1);
						m_app.getMe().NotifyMessage = (nMessageLink == 1);
						m_app.getMe().save(MainActivity.this);

						if (m_app.getXmppEndPoint() != null) {
							m_app.getXmppEndPoint().removeMessagingListener(
									MainActivity.this);
							m_app.getXmppEndPoint().setMessageReading(false,
									null);
						}

						finish();
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						Toast.makeText(MainActivity.this, p_strErrorMsg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Reached when a notification intent arrives at an existing instance, which the CLEAR_TOP |
	 * SINGLE_TOP flags in notifyNewMessage cause. "NewMessage" selects the Message tab and
	 * "LikeAlarmMessage" selects Room.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent.getStringExtra("Notification") != null && intent.getStringExtra("Notification").equals("NewMessage")) {
			TabHost host = (TabHost) findViewById(android.R.id.tabhost);
			host.setCurrentTabByTag("Message");
		}
		else if(intent.getStringExtra("Notification") != null && intent.getStringExtra("Notification").equals("LikeAlarmMessage")) {
			// Both branches act on the same host: the first finds it again by id, this one uses
			// the field set in setupTabHost.
			w_tabHost.setCurrentTabByTag("Room");
		}
	}

	/**
	 * Marks that the app went to the background; onResume clears the flag again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		m_app.g_btnHome = true;
	}

	/**
	 * Each time the activity returns it reconnects XMPP if needed and redraws the header from the
	 * saved user. It does not fetch the user from the server; getUserInfo does that.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		m_app.g_btnHome = false;
		m_app.g_btnBack = false;
		xmppRestore();
		showPointCash();
	}


	/**
	 * Acts only when an endpoint exists but is disconnected. It replaces the endpoint on the
	 * application with a fresh one from the configured server settings and starts
	 * XmppEndPointService. With no endpoint at all it does nothing.
	 */
	private void xmppRestore() {
		if(m_app.getXmppEndPoint() != null ) {
			if (!m_app.getXmppEndPoint().isConnected()) {
				m_app.m_xmppEndPoint = new XmppEndPoint(this,
						m_app.XMPP_SERVER_IP,
						m_app.XMPP_SERVER_PORT,
						m_app.XMPP_CONFERENCE_SERVICE);
				m_app.xmppConnect = true;
				m_app.startService(new Intent(m_app, XmppEndPointService.class));
			}
		}
	}

	/**
	 * Depends on the views bound in initUI, which onCreate runs before onResume. Sex 0 shows
	 * Points with the point icon and no arrow; any other value shows Cash with the arrow. The %,d
	 * format adds grouping separators, for example 12345 becomes 12,345 in an English locale.
	 */
	public void showPointCash() {
		ly_top_cash.setVisibility(View.VISIBLE);

		// 포인트/캐시 정보
		if (m_app.getMe().Sex == 0) {
			ic_point_cash.setBackgroundResource(R.drawable.ic_point);
			tv_top_point_cash_value.setText(String.format("%,d", m_app.getMe().Points));
			iv_down_arrow.setVisibility(View.INVISIBLE);
		}
		else {
			ic_point_cash.setBackgroundResource(R.drawable.ic_layer);
			tv_top_point_cash_value.setText(String.format("%,d", m_app.getMe().Cash));
			iv_down_arrow.setVisibility(View.VISIBLE);
		}
		tv_point_value.setText(String.format("%,d", m_app.getMe().Points));
		tv_cash_value.setText(String.format("%,d", m_app.getMe().Cash));
		tv_jewel_value.setText(String.format("%,d", m_app.getMe().Jewel));
	}

	public void getUserInfo() {
		// Copies only the balance, status and nickname fields from the server copy into the
		// current user and saves it. Other local fields such as notification settings are kept.
		// The header refresh goes through runOnUiThread, so it runs on the main thread whichever
		// thread delivers the callback.
		m_app.getNet().getUserInfo(MainActivity.this, m_app.getMe().UserId,
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						Net.GetUserInfoResult rst = (Net.GetUserInfoResult)p_result;
						m_app.getMe().Points = rst.UserInfo.Points;
						m_app.getMe().Cash = rst.UserInfo.Cash;
						m_app.getMe().Jewel = rst.UserInfo.Jewel;
						m_app.getMe().UserStatusDate = rst.UserInfo.UserStatusDate;
						m_app.getMe().ProfileCheckStatus = rst.UserInfo.ProfileCheckStatus;
						m_app.getMe().UserStatus = rst.UserInfo.UserStatus;
						m_app.getMe().NickName = rst.UserInfo.NickName;
						m_app.getMe().save(MainActivity.this);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showPointCash();
							}
						});
					}

					@Override
					public void onFailure(String p_strErrorMsg) {

					}
				});
	}

	/**
	 * Called from outside this class to show a short toast; it does no thread switch, unlike
	 * showToast.
	 */
	public void showCashToast(String msg) {
		Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the right-hand sliding menu with touch on the content disabled, so it opens only
	 * through the like button and closes through toggle or back. The behind offset is one third of
	 * the screen width; at 1080 px width, 360 px of the content stays visible.
	 */
	private void initUI() {
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setFadeDegree(1);
		slidingMenu.setBehindOffset((int)width / 3);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// linearlayout_main_empty is shown when the like button opens the menu; closing the menu
		// hides and disables it again.
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				linearlayout_main_empty.setVisibility(View.GONE);
				linearlayout_main_empty.setEnabled(false);
			}
		});
		slidingMenu.setMenu(R.layout.slidemenu);
		iv_noti_check = (ImageView) slidingMenu.findViewById(R.id.iv_noti_check);
		iv_noti_check.setOnClickListener(this);
		rly_empty = (RelativeLayout) slidingMenu.findViewById(R.id.rly_empty);
		lv_like_list = (ListView) slidingMenu.findViewById(R.id.lv_like_list);
		m_adapter = new LikeListAdapter(this, m_lstLikes);
		lv_like_list.setAdapter(m_adapter);
		// Remembers the tapped peer before opening the profile dialog, because its confirm path
		// calls onDirectDialog_Ok(null), which reads m_peerUserInfoForMessaging.
		lv_like_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				m_peerUserInfoForMessaging = m_lstLikes.get(i).UserInfo;
				VideoProfileDialog dlg = new VideoProfileDialog(MainActivity.this, m_peerUserInfoForMessaging, new VideoProfileDialog.VideoProfileDialogListener() {
					@Override
					public void onConfirm() {
						onDirectDialog_Ok(null);
					}

					@Override
					public void onClose() {

					}
				});
				dlg.show();
			}
		});

		linearlayout_main_empty = (LinearLayout) findViewById(R.id.linearlayout_main_empty);
		rly_banner = (RelativeLayout) findViewById(R.id.rly_banner);
		// is_main_banner_show lives on the application, so a banner closed once stays hidden for
		// later instances of this activity.
		if (m_app.is_main_banner_show == true) {
			rly_banner.setVisibility(View.VISIBLE);
		} else {
			rly_banner.setVisibility(View.GONE);
		}
		rly_banner_close = (RelativeLayout) findViewById(R.id.rly_banner_close);
		// Closing the banner sets its height to 0, so ShowPointCashDialog then gets no banner
		// offset.
		rly_banner_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rly_banner.setVisibility(View.GONE);
				m_app.is_main_banner_show = false;
				m_nbannerHeight = 0;
			}
		});

		ly_top_cash = (LinearLayout) findViewById(R.id.ly_top_cash);
		ly_cash_point_popup = (LinearLayout) findViewById(R.id.ly_cash_point_popup);

		// For Sex 1 it opens the points/cash dialog, pushed down by the banner height only while
		// the banner is visible. Anyone else goes straight to LogListActivity.
		ly_top_cash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(getMe().Sex == 1) {
					int nbannerHeight = 0;
					if(rly_banner.getVisibility() == View.VISIBLE) nbannerHeight = m_nbannerHeight;
					ShowPointCashDialog dlg = new ShowPointCashDialog(MainActivity.this, nbannerHeight, m_app.getMe(), new ShowPointCashDialog.ShowPointCashDialogListener() {
						@Override
						public void goLoglist() {
							Intent intent = new Intent(MainActivity.this, LogListWomanActivity.class);
							MainActivity.this.startActivity(intent);
						}
					});
					dlg.show();

				} else {
					Intent intent = new Intent(MainActivity.this, LogListActivity.class);
					MainActivity.this.startActivity(intent);
				}


			}
		});

		ic_point_cash = (ImageView) findViewById(R.id.ic_point_cash);
		tv_top_point_cash_value = (TextView) findViewById(R.id.tv_top_point_cash_value);
		tv_point_value =(TextView) findViewById(R.id.tv_point_value);
		tv_cash_value=(TextView) findViewById(R.id.tv_cash_value);
		tv_jewel_value=(TextView) findViewById(R.id.tv_jewel_value);
		iv_down_arrow = (ImageView)findViewById(R.id.iv_down_arrow);

		// Five tab ids without Zzalbe; the tab host itself gets six tabs in setupTabHost.
		m_arrTabIds = new ArrayList<String>();
		m_arrTabIds.add(TAB_ROOM);
		m_arrTabIds.add(TAB_TALK);
		m_arrTabIds.add(TAB_RANKING);
		m_arrTabIds.add(TAB_MESSAGE);
		m_arrTabIds.add(TAB_MORE);

		m_tabTitles = new HashMap<>();
		m_tabTitles.put(TAB_ROOM, "라이브");
		m_tabTitles.put(TAB_TALK, "토크");
		m_tabTitles.put(TAB_RANKING, "순위");
		m_tabTitles.put(TAB_ZZALBE, "포토");
		m_tabTitles.put(TAB_MESSAGE, "쪽지");
		m_tabTitles.put(TAB_MORE, "더보기");

		// Index 0 is the Room tab, the first tab setupTabHost adds.
		setupTabHost(0);

		// The like button opens the menu and then fetches the notification switch state, and that
		// callback in turn loads the like list.
		Button btn_like = (Button) findViewById(R.id.btn_like);
		// 좋아요 버튼 이벤트 처리
		btn_like.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				slidingMenu.toggle();
				getLikeNotiStatus();
				linearlayout_main_empty.setVisibility(View.VISIBLE);
			}
		});

		// Floating charge button opens the purchase screen; showFloatingChargeBtn decides when it
		// is visible.
		btn_floating_charge = (Button) findViewById(R.id.btn_floating_charge);
		btn_floating_charge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, PurchaseActivity.class);
				startActivity(intent);
			}
		});

		// 쪽지 새소식이 도착하였으면 쪽지 Tab을 보여준다.
		Intent intent = getIntent();
		// Covers a cold start from a new-message notification; onNewIntent covers an instance that
		// is already running.
		if(intent != null && intent.getStringExtra("Notification") != null && intent.getStringExtra("Notification").equals("NewMessage")) {
			TabHost host = (TabHost) findViewById(android.R.id.tabhost);
			host.setCurrentTabByTag("Message");
		}

		// Created here and reused by onDirectDialog_Ok. It cannot be cancelled, so the user must
		// choose OK (purchase) or cancel.
		m_dlgPointLack = AlertDialogFragment.newInstance(MainActivity.this);
		m_dlgPointLack.setCancelable(false);
	}

	private AlertDialogFragment m_dlgPointLack;

	/**
	 * Only users with Sex 0 ever see the button. The animations run only on a real visibility
	 * change, so repeated calls with the same flag do not replay them.
	 */
	public void showFloatingChargeBtn(boolean flag) {
		// 남자회원일때만 충전버튼이 표시되도록 한다.
		if (getMe().Sex == 0) {
			if (flag) {
				if (btn_floating_charge.getVisibility() == View.GONE) {
					Animation aniLikeUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_like_btn_up);
					btn_floating_charge.startAnimation(aniLikeUp);
					btn_floating_charge.setVisibility(View.VISIBLE);
				}
			} else {
				if (btn_floating_charge.getVisibility() == View.VISIBLE) {
					Animation aniLikeDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_like_btn_down);
					btn_floating_charge.startAnimation(aniLikeDown);
					btn_floating_charge.setVisibility(View.GONE);
				}
			}
		} else
			btn_floating_charge.setVisibility(View.GONE);
	}

	/**
	 * Converts the banner height in dp with Util.getDipToPx. The cast requires rly_banner's parent
	 * to be a LinearLayout.
	 */
	private void setBannerLayout(int p_height) {
		int height = Util.getDipToPx(getResources(), p_height);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rly_banner.getLayoutParams();
		params.height = height;
		rly_banner.setLayoutParams(params);
	}

	private GogotalkApplication getApp() {
		return m_app;
	}

	private UserInfo getMe() {
		return getApp().getMe();
	}

	private ArrayList<String> m_arrTabIds;
	private HashMap<String, String> m_tabTitles;

	/**
	 * The dlg argument is not read, so callers such as the like list pass null. Requires initUI to
	 * have run (m_dlgPointLack) and m_peerUserInfoForMessaging to be set.
	 */
	public void onDirectDialog_Ok(DirectVideoDialogFragment dlg) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Toast.makeText(this, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
			return;
		}

		// Users with Sex 0 need at least 900 points. For example, 899 points shows the shortage
		// dialog and stops; 900 goes ahead.
		if (m_app.getMe().Sex == 0 && m_app.getMe().Points < 900) {
			m_dlgPointLack.show(getResources().getString(R.string.point_lack_title),
					getResources().getString(R.string.point_lack_comment), false,
					2, getSupportFragmentManager());
			return;
		}

		// Builds the room URL from the current time, the peer id and the own id. For example, time
		// 123456, peer 42 and own id 7 give ".../?r=gogotalk_123456_42_7". Splitting on "_" then
		// yields 123456, 42 and 7 at indexes 1 to 3, as long as the signal URL itself has no
		// underscore.
		roomId = String.format(m_app.getSignalUrl() + "/?r=gogotalk_%d_%d_%d",
				System.currentTimeMillis(),
				m_peerUserInfoForMessaging.UserId,
				getMe().UserId);
		videoLog = roomId.split("_");
		// The invitation goes over XMPP first. The server call follows, and its success stores the
		// peer and a request line in the local DB before the call screen opens.
		getApp().getXmppEndPoint().sendDirectVideo(m_peerUserInfoForMessaging, roomId);
		m_app.getNet().sendVideo(this, getMe().UserId, m_peerUserInfoForMessaging.UserId, roomId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				getApp().getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
				getApp().getDbManager().insertMessage(m_peerUserInfoForMessaging, true,
						"영상채팅요청", false, 0);
				gotoVideoChatting(roomId, getMe(), m_peerUserInfoForMessaging,
						videoLog[1], videoLog[2], videoLog[3]);

			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Each of these handlers sets its application flag to true when any message arrives.
	 * gotoVideoChatting clears pending messages and the first flag.
	 */
	private Handler m_VideoDelayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			m_app.checkVideoDelay = true;
		}
	};

	private Handler m_VideoDelayHandler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			m_app.checkVideoDelay2 = true;
		}
	};

	/**
	 * Starts the call screen with request code 10, which equals VIDEO_DIRET_REQ. p_time, p_toUser
	 * and p_fromUser are the split room-id parts and come back unchanged in the result for
	 * billing.
	 */
	private void gotoVideoChatting(String p_roomId, UserInfo p_sender, UserInfo p_receiver, String p_time, String p_toUser, String p_fromUser) {
		m_VideoDelayHandler.removeMessages(0);
		m_VideoDelayHandler2.removeMessages(0);
		m_app.checkVideoDelay = false;

		int nMaxTimeInSeconds = -1;
		if (p_receiver.VideoChatCharge == 0)
			nMaxTimeInSeconds = -1; // 시간제한없음.
		else {
			// Time limit is 60 seconds per whole unit of charge the points cover, using integer
			// division. For example, 1000 points at charge 300 gives 3 units, 180 seconds. 200
			// points at charge 300 gives 0, which becomes 10 seconds. A charge of 0 gives -1,
			// meaning no limit.
			nMaxTimeInSeconds = 60 * (m_app.getMe().Points / p_receiver.VideoChatCharge); // 초로 계산.
			if (nMaxTimeInSeconds == 0)
				nMaxTimeInSeconds = 10;
		}

		Intent Intent = new Intent(this, MyVideoChatActivity.class);
		Intent.putExtra("sender", p_sender.UserId);
		Intent.putExtra("receiver", p_receiver.UserId);
		Intent.putExtra("roomId", p_roomId);
		Intent.putExtra("MaxTimeInSeconds", nMaxTimeInSeconds);
		Intent.putExtra("DeviceTime", p_time);
		Intent.putExtra("ToUser", p_toUser);
		Intent.putExtra("FromUser", p_fromUser);
		Intent.putExtra("ToUserInfo", p_receiver);
		startActivityForResult(Intent, 10);
	}

	// 포인트 충전
	@Override
	public void onAlertDialog_Ok(AlertDialogFragment p_this) {
		// OK on the point-shortage dialog opens the purchase screen; its cancel does nothing.
		Intent Intent = new Intent(this, PurchaseActivity.class);
		startActivity(Intent);
	}

	@Override
	public void onAlertDialog_Cancel(AlertDialogFragment p_this) {

	}

	// 배너
	private int m_nbannerHeight = 10;

	/**
	 * Clears the list, then asks for banners with this user's Sex. The first banner's photoHeight
	 * sets the banner height for all of them. With no banners the banner is hidden and stays
	 * hidden for later instances through is_main_banner_show.
	 */
	private void initBanner() {
		m_arrBannerImages.clear();
		m_app.getNet().getBannerList(this, 0, m_app.getMe().Sex, 1, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetBannerResult rst = (Net.GetBannerResult)p_result;
				m_arrBannerImages.addAll(rst.Banners);
				if (m_arrBannerImages.size() > 0) {
					m_nbannerHeight = m_arrBannerImages.get(0).photoHeight;
					setBannerLayout(m_nbannerHeight);
					setVerticalViewPager();
				}
				else {
					rly_banner.setVisibility(View.GONE);
					m_app.is_main_banner_show = false;
				}
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Vertical pager that loops only with more than one banner and auto-scrolls every 3000 ms.
	 */
	private void setVerticalViewPager() {
		ultraViewPager = (UltraViewPager)findViewById(R.id.vp_vertical);
		ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.VERTICAL);
		UltraPagerAdapter adapter = new UltraPagerAdapter(this, false, m_arrBannerImages);
		ultraViewPager.setAdapter(adapter);
		ultraViewPager.setInfiniteLoop(m_arrBannerImages.size()>1);
		ultraViewPager.setAutoScroll(3000);
	}
	// 배너 끝

	private void initApp() {
		// Looks up the account for this device. is_break 1 shows a message and finishes. Status 7,
		// or any failure, starts a blank saved user and opens the account chooser. Status 2 shows
		// a message, opens QuestionActivity and logs out. Any other status keeps the user and
		// moves on.
		m_app.getNet().getUserInfoWithDeviceId(MainActivity.this, Util.getDeviceId(MainActivity.this), Util.getAndroidId(this), new Net.OnResponseListener() {
			@Override
			public void onSuccess(final Net.ResponseResult p_result) {
				final Net.GetUserInfoWithDeviceIdResult rst = (Net.GetUserInfoWithDeviceIdResult) p_result;
				if (rst.is_break == 1) {
					Toast.makeText(MainActivity.this, "회원님은 차단되어 이용이 불가하십니다.", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				if (rst.Status == 7)
				{
					m_app.setMe(new UserInfo());
					m_app.getMe().save(MainActivity.this);
					getAccount();
				} else {
					// Vibrate and sound settings are read before setMe replaces the user, so the
					// device's local choices survive the server copy. NotifyDVideo is forced on.
					boolean bNotifyVibrate = m_app.getMe().NotifyVibrate;
					boolean bNotifySound = m_app.getMe().NotifySound;
					m_app.setMe(rst.UserInfo);
					m_app.getMe().NotifyDVideo = true;
					m_app.getMe().NotifyVibrate = bNotifyVibrate;
					m_app.getMe().NotifySound = bNotifySound;
					m_app.getMe().UserStatus = rst.Status;
					m_app.getMe().Email = rst.UserInfo.Email;
					m_app.getMe().save(MainActivity.this);
					if (rst.Status != 2)
					{
						// An email that is empty or the literal text "null" counts as missing and
						// sends the user to the account chooser; otherwise the intro popup and
						// login follow.
						if (m_app.getMe().Email.equals("null") || m_app.getMe().Email.isEmpty()) {
							getAccount();
						} else {
							showIntroPopup();
						}
					} else {
						Toast.makeText(MainActivity.this, "회원님은 탈퇴처리되어 이용이 불가하십니다.", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(MainActivity.this, QuestionActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finalizeApp(true);
					}
				}
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				m_app.setMe(new UserInfo());
				m_app.getMe().save(MainActivity.this);
				getAccount();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from a call cancels any queued DirectVideoMsgActivity launch. checkVideoDelay2
		// is then held false for 5 seconds until m_VideoDelayHandler2 sets it back.
		if (requestCode == VIDEO_DIRET_REQ) {

			m_CancleHandler.removeMessages(0);
			m_app.checkVideoDelay2 = false;
			m_VideoDelayHandler2.sendEmptyMessageDelayed(0, 5000);
			// ToUser and FromUser come back as the text parts of the room id. They are parsed as
			// integers here, and videoChatFinished takes FromUser before ToUser.
			int nDuration = data.getIntExtra("ChatTimeInSeconds", 0);
			boolean w_IsAutoDisconnected = data.getBooleanExtra("AutoDisconnected", false);
			String w_deviceId = data.getStringExtra("DeviceTime");
			String w_ToUser = data.getStringExtra("ToUser");
			String w_FromUser = data.getStringExtra("FromUser");
			boolean w_PointLackDisconnected = data.getBooleanExtra("PointLackDisconnected", false);
			// Billing runs only for calls that lasted at least one second. Users with Sex 1 see a
			// toast for any earned cash. The balances come from the server result, and a call cut
			// off for lack of points then opens the purchase screen.
			if (nDuration > 0) {
				m_app.getNet().videoChatFinished(this, w_deviceId, Integer.parseInt(w_FromUser), Integer.parseInt(w_ToUser), nDuration, new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						Net.VideoChatFinishedResult rst = (Net.VideoChatFinishedResult)p_result;
						if (m_app.getMe().Sex == 1) {
							if (rst.RequesterCashDiff > 0) {
								String strMsg = String.format("%d캐시가 적립되었습니다.", rst.RequesterCashDiff);
								Toast.makeText(MainActivity.this, strMsg, Toast.LENGTH_LONG).show();
							}
						}
						m_app.getMe().Points = rst.RequesterPoint;
						m_app.getMe().Cash = rst.RequesterCash;
						m_app.getMe().save(MainActivity.this);
						showPointCash();
						if(w_PointLackDisconnected) {
							Intent intent = new Intent(MainActivity.this, PurchaseActivity.class);
							startActivity(intent);
						}
					}

					@Override
					public void onFailure(String p_strErrorMsg) {

					}
				});

			}
			// The end log is sent for every returned call, including zero-length ones; its success
			// clears the endpoint's directVideo flag.
			m_app.getNet().getVideoEndLog(this, w_deviceId, w_ToUser, w_FromUser, nDuration, new Net.OnResponseListener() {
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					m_app.getXmppEndPoint().directVideo = false;
				}

				@Override
				public void onFailure(String p_strErrorMsg) {
				}
			});
		} else if (requestCode == GOOGLE_ACCOUNT_REQ) {
			// A chosen account name becomes the user's email. A user that is still not valid goes
			// to signup, a valid one to the intro popup.
			if (resultCode == RESULT_OK) {
				// AccountName
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				Log.d(TAG, "Account Name=" + accountName);
				// AccountType
				String accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
				Log.d(TAG, "Account type=" + accountType);
				Log.d(TAG, "Account Name: "+ accountName);
				Log.d(TAG, "Account Type: "+accountType);
				m_app.getMe().Email = accountName;
				m_app.getMe().save(MainActivity.this);
				if (!m_app.getMe().isValid()) {
					goto_signup();
				}else {
					showIntroPopup();
				}
			} else {
				// Cancelling the chooser logs out a valid user before finishing; an invalid user
				// just finishes.
				if (m_app.getMe().isValid()) {
					finalizeApp(true);
				}
				else {
					finish();
				}
			}
		}
	}


	/**
	 * Google account consent is remembered as agree_account. Until it is granted the dialog
	 * appears first and cancel finishes the activity. The chooser lists only accounts of type
	 * "com.google" and always prompts, even when there is only one.
	 */
	private void getAccount() {
		SharedPreferences pref = getSharedPreferences("Bora_Prefs", MODE_PRIVATE);
		PrefMgr prefMgr = new PrefMgr(pref);
		boolean agree_account = prefMgr.getBoolean("agree_account", false);
		if(!agree_account) {
			AlertDialog dlg = new AlertDialog(this,
					"알림",
					"앱에서 구글계정에 액세스 하려고 합니다. \n서비스의 원활한 이용을 위해 허용하시겠습니까?\n",
					"확인",
					"취소",
					new AlertDialog.AlertDialogListener() {
						@Override
						public void onOK() {
							prefMgr.put("agree_account", true);
							Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
							startActivityForResult(intent, GOOGLE_ACCOUNT_REQ);
						}

						@Override
						public void onCancel() {
							finish();
						}
					});
			dlg.show();
		} else {
			Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
			startActivityForResult(intent, GOOGLE_ACCOUNT_REQ);
		}
	}

	/**
	 * Opens ProfileActivity with action 0. This activity stays open beneath it.
	 */
	private void goto_signup() {
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("action", 0);
		startActivity(intent);
	}

	/**
	 * Show 1 opens StartPopupActivity. Otherwise users with Sex 1 get the mini popup. Login and
	 * listener registration follow in both cases, but not when the request fails.
	 */
	private void showIntroPopup() {
		m_app.getNet().getIntroPopupShow(MainActivity.this, m_app.getMe().UserId,
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						Net.IntroPopupShowResult rst = (Net.IntroPopupShowResult)p_result;
						if(rst.Show == 1) {
							Intent intent = new Intent(MainActivity.this, StartPopupActivity.class);
							startActivity(intent);
						}
						else {
							if(m_app.getMe() != null && m_app.getMe().Sex == 1) {
								showMiniPopup();
							}
						}
						// 포스트 로그인 처리
						doLogin();
						// Runs after doLogin has only started its request, so the listeners attach
						// without waiting for the login result.
						register_XmppListener();
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Refund opens the agreement screen and the gift option only shows a toast. The cash option
	 * opens CashTransDialog, whose chosen amount goes to onPointToCash.
	 */
	private void showMiniPopup() {
		IntroPopupDialog dlg = new IntroPopupDialog(this, new IntroPopupDialog.IntroPopupDialogListener() {
			@Override
			public void onCashRefund() {
				Intent intent = new Intent(MainActivity.this, RefundAgreementActivity.class);
				startActivity(intent);
			}

			@Override
			public void onGiftiReplace() {
				Toast.makeText(MainActivity.this, "현재 서비스 준비중입니다.", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCashReplace() {
				CashTransDialog dlg = new CashTransDialog(MainActivity.this, m_app.getMe(), new CashTransDialog.CashTransDialogListener() {
					@Override
					public void onPointTrans(int point) {
						onPointToCash(point);
					}
				});
				dlg.show();
			}
		});
		dlg.show();
	}

	/**
	 * Balances after the transfer come from the server result, not from local arithmetic. The
	 * toast repeats the requested amount with grouping, e.g. 5000 as 5,000.
	 */
	private void onPointToCash(final int point) {
		m_app.getNet().transPointToCash(MainActivity.this,
				m_app.getMe().UserId, point,
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						Net.TransferCashResult rst = (Net.TransferCashResult)p_result;
						m_app.getMe().Points = rst.Point;
						m_app.getMe().Cash = rst.Cash;
						m_app.getMe().save(MainActivity.this);
						showPointCash();
						Toast.makeText(MainActivity.this, String.format("%,d포인트가 캐시로 전환되었습니다.", point), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Turning message reading off means every incoming message is counted as unread in the
	 * onNewMessage callbacks until another screen turns reading back on.
	 */
	private void register_XmppListener() {
		if (m_app.getXmppEndPoint() == null)
			return;
		m_app.getXmppEndPoint().addMessagingListener(MainActivity.this);
		m_app.getXmppEndPoint().setMessageReading(false, null);
		m_app.getXmppEndPoint().setMainListener(MainActivity.this);
	}

	/**
	 * p_bForce is not read. The activity finishes only after the server accepts the logout; on
	 * failure a toast appears and it stays open.
	 */
	public void finalizeApp(boolean p_bForce) {
		m_app.getNet().logout(MainActivity.this, m_app.getMe().UserId, Util.getDeviceId(MainActivity.this),
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						if (m_app.getXmppEndPoint() != null) {
							m_app.getXmppEndPoint().removeMessagingListener(
									MainActivity.this);
							m_app.getXmppEndPoint().setMessageReading(false,
									null);
						}

						finish();
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						Toast.makeText(MainActivity.this, p_strErrorMsg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Watches provider changes. When both GPS and network are off, the stored location is reset to
	 * 0,0; when either comes back, only isLocationKnown is called. At setup with both off, a
	 * settings dialog appears and the location is reset.
	 */
	private void initLocationListener() {
		m_brLocationProvidersChanged = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent
						.getAction()
						.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {

					LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

					boolean gps = locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
					// 네트웍 사용가능 여부
					boolean network = locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					if (!gps && !network)
						setMyLocation(null);
					else
						getMe().isLocationKnown();
				}
			}
		};
		registerReceiver((BroadcastReceiver) m_brLocationProvidersChanged,
				new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS 사용가능 여부
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 네트웍 사용가능 여부
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gps && !network) {
			buildAlertMessageNoProvider();
			setMyLocation(null);
		}
	}

	/**
	 * A null location stores 0,0. Coordinates are narrowed to float before saving, and the server
	 * is updated only for a valid user.
	 */
	private void setMyLocation(Location p_location) {

		double longitude = 0.0f;
		double latitude = 0.0f;
		if (p_location != null) {
			latitude = p_location.getLatitude();
			longitude = p_location.getLongitude();
		}

		float ___latitude = (float) latitude;
		float ___longitude = (float) longitude;

		getMe().Latitude = ___latitude;
		getMe().Longitude = ___longitude;
		getApp().getMe().save(MainActivity.this);

		if (getMe().isValid()) {
			m_app.getNet().setUserLocation(this, getMe().UserId, ___latitude,
					___longitude, null);
		}
	}

	/**
	 * From API 11 on, the dialog shows the confirm text and a button that opens the location
	 * source settings; older versions show only the disabled message.
	 */
	private void buildAlertMessageNoProvider() {
		String messageLocalService = getResources().getString(
				R.string.msg_location_service_disabled);
		boolean bLocationSettings = false;
		if (Build.VERSION.SDK_INT >= 11) {
			messageLocalService = getResources().getString(
					R.string.msg_location_service_enable_confirm);
			bLocationSettings = true;
		}
		final String message = messageLocalService;
		GpsAllowDialog d = new GpsAllowDialog(this, "보라톡S", message,
				bLocationSettings, new GpsAllowDialog.GpsAllowDialogListener() {
					@Override
					public void onConfirm() {
						startActivity(new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
					@Override
					public void onClose() {

					}
				});
		d.show();
	}

	/**
	 * Reads a location once through GpsInfo and stores it only for a valid user. With no location
	 * it shows GpsInfo's settings alert instead.
	 */
	private void getMyLocation() {
		GpsInfo gps = new GpsInfo(MainActivity.this);
		if (gps.isGetLocation()) {
			if (getMe().isValid()) {
				getMe().Latitude = (float) gps.getLatitude();
				getMe().Longitude = (float) gps.getLongitude();

				// A latitude of 40 or more is replaced by a fixed coordinate pair before it is
				// saved and sent.
				if (getMe().Latitude >= 40.f) {
					getMe().Latitude = 37.38887f;
					getMe().Longitude = 126.6634f;
				}

				getMe().save(MainActivity.this);
				m_app.getNet().setUserLocation(MainActivity.this, getMe().UserId, getMe().Latitude, getMe().Longitude, null);
			}
		} else {
			gps.showSettingsAlert();
		}
	}

	/**
	 * The version name from the package manager is used unless it is empty, still "0.0", or the
	 * lookup threw, in which case the app_version resource is used.
	 */
	private void doLogin() {
		String strVersion = "0.0";
		try {
			PackageInfo pinfo = m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), 0);
			strVersion = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (strVersion.equals("0.0") || strVersion.isEmpty())
			strVersion = getResources().getString(R.string.app_version);

		String strEmail = getMe().Email;
		// An empty email or the text "null" is replaced by a fixed address so login always sends
		// an email value.
		if (strEmail.isEmpty() || strEmail.equals("null")) {
			strEmail = "test@mail.example";
		}

		// Sends the device ids, the token, the saved coordinates, the version and the email. On
		// success the balances are copied and both notify flags are forced on.
		m_app.getNet().login(MainActivity.this, Util.getDeviceId(MainActivity.this), Util.getAndroidId(MainActivity.this), m_app.getGcmToken(), m_app.getMe().Latitude, m_app.getMe().Longitude, strVersion, 1, strEmail,
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						Net.LoginResult rst = (Net.LoginResult)p_result;
						m_app.getMe().Points = rst.Points;
						m_app.getMe().Cash = rst.Cash;
						m_app.getMe().Jewel = rst.Jewel;
						m_app.getMe().NotifyDVideo = true;
						m_app.getMe().NotifyMessage = true;
						m_app.getMe().UserStatus = rst.Status;
						m_app.getMe().save(MainActivity.this);

						showPointCash();

						// Only statuses 0, 1 and 3 to 6 apply the ad settings, restart a
						// disconnected XMPP service and check likes. Any other status skips all of
						// this.
						if (rst.Status == 0 || rst.Status == 1 ||
								rst.Status == 3 || rst.Status == 4 ||
								rst.Status == 5 || rst.Status == 6) {
							AdInfo.EXIT_AD = rst.ExitAd;
							AdInfo.ZZALBE_DETAIL_AD_INTERVAL = rst.ZzalAdInterval;
							AdInfo.ZZALBE_DETAIL_AD_INTERVAL2 = rst.ZzalAdInterval2;
							AdInfo.BANNER_AD = rst.BannerAd;
							if (getApp().getXmppEndPoint() != null && !getApp().getXmppEndPoint().isConnected()) {
								m_app.startService(new Intent(m_app, XmppEndPointService.class));
							}

							// likeAlarmDiff of 30 or more triggers the liked-me request; 29 does
							// not.
							if (rst.likeAlarmDiff >= 30) {
								sendMessageToLikeMember();
							}
						}
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						Toast.makeText(MainActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
						// A failed login logs out and closes the activity.
						finalizeApp(true);
					}
				});
	}

	/**
	 * Sends Util.getPhoneInfo() for the given user; both callbacks ignore the result.
	 */
	private void setPhoneInfo(int p_user_id) {
		String strDeviceInfo = Util.getPhoneInfo();
		m_app.getNet().setPhoneInfo(this, p_user_id, strDeviceInfo,
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
					}
				});
	}

	/**
	 * Only the request itself matters here; both callbacks discard the response.
	 */
	private void sendMessageToLikeMember() {
		m_app.getNet().getLikedMeUserList(MainActivity.this, m_app.getMe().UserId, m_app.getMe().Latitude, m_app.getMe().Longitude,
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
					}
				});
	}

	/**
	 * Forwards every location update to setMyLocation, which saves it and reports it for a valid
	 * user.
	 */
	LocationListener m_myLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setMyLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Index follows setupTabHost's order: 0 Room, 1 Talk, 2 Ranking, 3 Zzalbe, 4 Message, 5 More.
	 */
	@Override
	public void setTabhost(int p_index) {
		w_tabHost.setCurrentTab(p_index);
	}

	/**
	 * Each tab gets an empty dummy view as content, because the visible content is the fragment
	 * that onTabChanged places in fl_realtabcontent. The badge and notice mark start hidden.
	 */
	private void setupTabHost(int p_index) {
		TabHost host = (TabHost) findViewById(android.R.id.tabhost);
		w_tabHost = host;
		m_tabHost = host;
		host.setup();
		host.setOnTabChangedListener(MainActivity.this);

		LayoutInflater inflater = LayoutInflater.from(this);
		TabHost.TabSpec spec = w_tabHost.newTabSpec(TAB_ROOM); //라이브
		View v = inflater.inflate(R.layout.tab0, (ViewGroup) w_tabHost.findViewById(android.R.id.tabs), false);
		spec.setIndicator(v);
		spec.setContent(new DummyTabFactory(this));
		w_tabHost.addTab(spec);

		TabHost.TabSpec spec1 = w_tabHost.newTabSpec(TAB_TALK); //토크
		View v1 = inflater.inflate(R.layout.tab1, (ViewGroup) w_tabHost.findViewById(android.R.id.tabs), false);
		spec1.setIndicator(v1);
		spec1.setContent(new DummyTabFactory(this));
		w_tabHost.addTab(spec1);

		TabHost.TabSpec spec3 = w_tabHost.newTabSpec(TAB_RANKING); //순위
		View v3 = inflater.inflate(R.layout.tab3, (ViewGroup) w_tabHost.findViewById(android.R.id.tabs), false);
		spec3.setIndicator(v3);
		spec3.setContent(new DummyTabFactory(this));
		w_tabHost.addTab(spec3);

		TabHost.TabSpec spec2 = w_tabHost.newTabSpec(TAB_ZZALBE); //포토
		View v2 = inflater.inflate(R.layout.tab2, (ViewGroup) w_tabHost.findViewById(android.R.id.tabs), false);
		spec2.setIndicator(v2);
		spec2.setContent(new DummyTabFactory(this));
		w_tabHost.addTab(spec2);

		TabHost.TabSpec spec4 = w_tabHost.newTabSpec(TAB_MESSAGE); //쪽지
		View v4 = inflater.inflate(R.layout.tab4, (ViewGroup) w_tabHost.findViewById(android.R.id.tabs), false);
		spec4.setIndicator(v4);
		spec4.setContent(new DummyTabFactory(this));
		w_tabHost.addTab(spec4);

		TabHost.TabSpec spec5 = w_tabHost.newTabSpec(TAB_MORE); //더보기
		View v5 = inflater.inflate(R.layout.tab5, (ViewGroup) w_tabHost.findViewById(android.R.id.tabs), false);
		spec5.setIndicator(v5);
		spec5.setContent(new DummyTabFactory(this));
		w_tabHost.addTab(spec5);


		m_txtTab6Title = (TextView) v4.findViewById(R.id.txt_title);
		m_txtTab6Notification = (TextView) v4.findViewById(R.id.txt_cnt);
		m_txtTab6Notification.setVisibility(View.INVISIBLE);

		m_imvNoticeMark = (ImageView) v5.findViewById(R.id.imv_notice_mark);
		m_imvNoticeMark.setVisibility(View.GONE);

		// Kept in host order, so index 3 is the Zzalbe indicator and not Message.
		m_arrTabButtons = new ArrayList<>();
		m_arrTabButtons.add(v);
		m_arrTabButtons.add(v1);
		m_arrTabButtons.add(v3);
		m_arrTabButtons.add(v2);

		m_arrTabButtons.add(v4);
		m_arrTabButtons.add(v5);

		// Badge count is read from the local DB before the first tab is selected.
		updateUnreadMessageNumber();
		w_tabHost.setCurrentTab(p_index);
	}

	/**
	 * Reselecting the current tab does nothing. Otherwise one transaction removes the previous
	 * tab's fragment, creates the new tab's fragment if it is not cached, adds it and commits with
	 * state loss allowed, so a switch after saved state does not throw.
	 */
	@Override
	public void onTabChanged(String tabId) {
		if (!m_strLastTabId.equals(tabId)) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction tran = fm.beginTransaction();

			// Empty on the very first switch, so there is nothing to remove then.
			if (!m_strLastTabId.isEmpty() && m_tabFragments.get(m_strLastTabId) != null)
				tran.remove(m_tabFragments.get(m_strLastTabId));

			// A false selectByTap is used up once here (the category preset survives a single
			// entry). Later entries with the flag true reset firstCategoryID to 1.
			if (tabId.equals(TAB_TALK)) {
				if (TopicFragment.selectByTap == true)
					TopicFragment.firstCategoryID = 1;
				else
					TopicFragment.selectByTap = true;
			}

			// zzalbeBtn is cleared whenever a new fragment is created and set only when that
			// fragment is the Zzalbe one; switching to a tab whose fragment is already cached
			// leaves the flag as it was.
			if (m_tabFragments.get(tabId) == null) {
				if (m_app.getXmppEndPoint() != null)
					m_app.getXmppEndPoint().zzalbeBtn = false;

				if (tabId.equals(TAB_ROOM)) {
					if(m_app.is_main_banner_show == true)
						rly_banner.setVisibility(View.VISIBLE);
					m_tabFragments.put(tabId, RoomSelectFragment.newInstance());
				} else if (tabId.equals(TAB_TALK)) {
					rly_banner.setVisibility(View.GONE);
					m_tabFragments.put(tabId, TopicFragment.newInstance(TopicFragment.TopicType.TopicType_Talk));
				} else if (tabId.equals(TAB_ZZALBE)) {
					rly_banner.setVisibility(View.GONE);
					if (m_app.getXmppEndPoint() != null) {
						m_app.getXmppEndPoint().zzalbeBtn = true;
					}
					m_tabFragments.put(tabId, new ZzalbeFragment());
				} else if (tabId.equals(TAB_RANKING)) {
					rly_banner.setVisibility(View.GONE);
					m_tabFragments.put(tabId, RankingFragment.newInstance());
				} else if (tabId.equals(TAB_MESSAGE)) {
					rly_banner.setVisibility(View.GONE);
					m_tabFragments.put(tabId,MessageFragment.newInstance());
				} else if (tabId.equals(TAB_MORE)) {
					if(m_app.is_main_banner_show == true)
						rly_banner.setVisibility(View.VISIBLE);
					m_tabFragments.put(tabId, MoreFragment.newInstance());

				}
			}


			// Whether the fragment is new or cached, the banner shows only on Room and More and
			// only while is_main_banner_show is true. The Message title is coloured as on or off.
			if (tabId.equals(TAB_MESSAGE)) {
				rly_banner.setVisibility(View.GONE);
				if (m_txtTab6Title != null)
					m_txtTab6Title.setTextColor(getResources().getColor(
						R.color.tab_btn_color_on));
			} else {
				if(tabId.equals(TAB_ROOM) || tabId.equals(TAB_MORE)) {
					if(m_app.is_main_banner_show == true)
						rly_banner.setVisibility(View.VISIBLE);
				}
				else rly_banner.setVisibility(View.GONE);
				if (m_txtTab6Title != null)
					m_txtTab6Title.setTextColor(getResources().getColor(
						R.color.tab_btn_color_off));
			}

			// Adding the cached instance again works because the same transaction, or an earlier
			// one, removed it from the frame.
			tran.add(R.id.fl_realtabcontent, m_tabFragments.get(tabId));
			tran.commitAllowingStateLoss();
			m_strLastTabId = tabId;
		}
	}

	/**
	 * Supplies a zero-size blank view for each tab, since TabHost needs content per tab but real
	 * content comes from fragments.
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}

	}

	/**
	 * A message counts as read only when the endpoint is in reading mode with the same peer id as
	 * the sender. Only unread messages refresh the badge, which reloads the count from the DB
	 * instead of incrementing it.
	 */
	@Override
	public void onNewMessageText(final UserInfo The_peer_user_info, final String strMessage) {
		final MessageInfo.MessageStatus status = m_app.getXmppEndPoint().getMessageReading() &&
				m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == The_peer_user_info.UserId ?
				MessageInfo.MessageStatus.MessageStatus_Read : MessageInfo.MessageStatus.MessageStatus_Unread;

		if (status == MessageInfo.MessageStatus.MessageStatus_Unread)
			updateUnreadMessageNumber();
	}

	/**
	 * Same read/unread rule as for text messages.
	 */
	@Override
	public void onNewMessageImage(final UserInfo The_peer_user_info, final String strMessage) {
		final MessageInfo.MessageStatus status = m_app.getXmppEndPoint().getMessageReading() &&
				m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == The_peer_user_info.UserId ?
				MessageInfo.MessageStatus.MessageStatus_Read : MessageInfo.MessageStatus.MessageStatus_Unread;

		if (status == MessageInfo.MessageStatus.MessageStatus_Unread)
			updateUnreadMessageNumber();
	}

	/**
	 * Same read/unread rule as for text messages.
	 */
	@Override
	public void onNewMessageVideo(final UserInfo The_peer_user_info, final String strMessage) {
		final MessageInfo.MessageStatus status = m_app.getXmppEndPoint().getMessageReading() &&
				m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == The_peer_user_info.UserId ?
				MessageInfo.MessageStatus.MessageStatus_Read : MessageInfo.MessageStatus.MessageStatus_Unread;

		if (status == MessageInfo.MessageStatus.MessageStatus_Unread)
			updateUnreadMessageNumber();
	}

	/**
	 * Posted to the UI thread because the XMPP callbacks call it too. A count of 0 hides the badge
	 * with INVISIBLE, so the indicator's layout does not shift.
	 */
	public void updateUnreadMessageNumber() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int n = getApp().getDbManager().getUnreadMessageNumber();
				m_txtTab6Notification
						.setVisibility(n > 0 ? View.VISIBLE : View.INVISIBLE);
				m_txtTab6Notification.setText(String.valueOf(n));
			}
		});
	}

	/**
	 * Flips the switch on screen first and then sends 1 or 0; a failure shows a toast but leaves
	 * the switch flipped.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_noti_check:{
				iv_noti_check.setSelected(!iv_noti_check.isSelected());
				setLikeNotiStatus(iv_noti_check.isSelected() ? 1 : 0);
			}
		}
	}

	/**
	 * Inner class, so getView can use the activity's getResources and call LikeItemDelete.
	 * m_lstLikes here is the same list object as the activity's field.
	 */
	class LikeListAdapter extends BaseAdapter {
		private GogotalkApplication m_app;
		private LayoutInflater m_layoutInflater;
		private ArrayList<LikeInfo> m_lstLikes;

		public LikeListAdapter(Context p_context, ArrayList<LikeInfo> p_lstLikes) {
			m_app = (GogotalkApplication) p_context.getApplicationContext();
			m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_lstLikes = p_lstLikes;
		}

		@Override
		public int getCount() {
			return m_lstLikes.size();
		}

		@Override
		public Object getItem(int i) {
			return m_lstLikes.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Reuses the recycled row when given one and looks up the child views again on every
			// call.
			if (view == null)
				view = m_layoutInflater.inflate(R.layout.item_like_list, viewGroup, false);
			final LikeInfo w_LikeInfo = m_lstLikes.get(i);
			LinearLayout ll_floating_message_item = view.findViewById(R.id.msgBg);
			CircledNetworkImageView avatar = (CircledNetworkImageView) view.findViewById(R.id.avatar);
			TextView nickname = (TextView) view.findViewById(R.id.nickname);
			ImageView iv_sex = view.findViewById(R.id.iv_sex);
			TextView age = view.findViewById(R.id.age);
			TextView distance = view.findViewById(R.id.distance);
			RelativeLayout rly_del = view.findViewById(R.id.rly_del);
			TextView tv_Ranks = view.findViewById(R.id.tv_Ranks);
			final UserInfo w_UserInfo = w_LikeInfo.UserInfo;

			nickname.setText(w_UserInfo.NickName);
			age.setText(String.format("%d",w_UserInfo.Age));
			iv_sex.setBackgroundResource( ((w_UserInfo.Sex == 0) ? R.drawable.ic_sex_mail_small : R.drawable.ic_sex_femail_small));
			nickname.setTextColor(w_UserInfo.Sex == 0 ? getResources().getColor(R.color.male_color) : getResources().getColor(R.color.female_color));

			// Status 0 shows the checking placeholder and loads no photo URL; any other status
			// loads the photo, with a default image chosen by sex.
			if (w_UserInfo.ProfileCheckStatus == 0)
				avatar.setDefaultImageResId(R.drawable.ic_image_checking_right);
			else {
				avatar.setDefaultImageResId((w_UserInfo.Sex == 0) ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right);
				avatar.setImageUrl(w_UserInfo.PhotoURL, m_app.getImageLoader());
			}
			tv_Ranks.setText(String.format("%d", w_UserInfo.Ranks));
			// Distances from 0 up to but not including 5000 show one decimal, e.g. 3.14159 as
			// "3.1km". Negative values or values of 5000 and above show "???km".
			distance.setText((w_UserInfo.Distance >= 0.f && w_UserInfo.Distance < 5000.f) ? String.format("%.1fkm", w_UserInfo.Distance) : "???km");

			// The listener captures this row's LikeInfo, so a recycled row always deletes the item
			// it currently shows.
			rly_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LikeItemDelete(w_LikeInfo);
				}
			});
			return view;
		}


	}

	//좋아요 받은사람 불러오는 api
	private void getLikeList() {
		// Clears the list and notifies first, so stale rows vanish while the request runs. An
		// empty result shows rly_empty instead of the list.
		m_lstLikes.clear();
		m_adapter.notifyDataSetChanged();
		m_app.getNet().getLikes(this, m_app.getMe().UserId, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetLikesResult rst = (Net.GetLikesResult)p_result;
				if (rst.Likes.size() > 0) {
					lv_like_list.setVisibility(View.VISIBLE);
					rly_empty.setVisibility(View.GONE);
					m_lstLikes.addAll(rst.Likes);
					m_adapter.notifyDataSetChanged();
				}
				else {
					lv_like_list.setVisibility(View.GONE);
					rly_empty.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Sends 1 for on and 0 for off; success does nothing further.
	 */
	private void setLikeNotiStatus(int status) {
		m_app.getNet().setLikeNotiStatus(MainActivity.this, m_app.getMe().UserId, status, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Loads the like list only after the switch state arrives; on failure the list is not loaded.
	 */
	private void getLikeNotiStatus() {
		m_app.getNet().getLikeNotiStatus(MainActivity.this, m_app.getMe().UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.LikeNotiStatusResult rst = (Net.LikeNotiStatusResult)p_result;
				iv_noti_check.setSelected(rst.status == 1);
				getLikeList();
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	//좋아요해제하는 함수
	private void LikeItemDelete(final LikeInfo likeInfo) {
		// Deletion runs only after confirmation and then reloads the whole list from the server.
		DeletePopupDialog dlgDelete = new DeletePopupDialog(this, "찜목록 삭제 확인", "찜목록을 삭제하시겠습니까?", "예", "아니요", new DeletePopupDialog.DeletePopupDialogListener() {
			@Override
			public void onOK() {
				m_app.getNet().likeDel(MainActivity.this, likeInfo.LikeId, new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						getLikeList();	//좋아요해제후 다시 갱신
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		dlgDelete.show();
	}

	/**
	 * Returns true and shows a toast when a chat should be blocked. If the peer is the user
	 * themself, their own status decides: 3, 4 and 5 are pauses of 1, 3 and 7 days with an end
	 * date, 6 is permanent, 2 has left. Otherwise the peer's own status decides, and only 3 to 6
	 * block.
	 */
	public boolean proc_stop_member(UserInfo p_peer_user_info, Date user_status_date) {
        	boolean flag = false;
        	String strMsg = "";
        	if (getApp().getMe().UserId == p_peer_user_info.UserId) {
            // Example: own status 4 formats msg_me_days_pause with 3 days and adds the date from
            // user_status_date.
            if (getApp().getMe().UserStatus == 4 || getApp().getMe().UserStatus == 3 || getApp().getMe().UserStatus == 5) { // 현재(나)가 일시정지 상태라면...
                switch (getApp().getMe().UserStatus) {
                   case 3:
                   	strMsg = String.format(getResources().getString(R.string.msg_me_days_pause), "", 1);
                   	strMsg += String.format("\n(%s까지)", Util.getDateExpression3(user_status_date));
                       break;
                   case 4:
                   	strMsg = String.format(getResources().getString(R.string.msg_me_days_pause), "", 3);
                   	strMsg += String.format("\n(%s까지)", Util.getDateExpression3(user_status_date));
                       break;
                   case 5:
                   	strMsg = String.format(getResources().getString(R.string.msg_me_days_pause), "", 7);
                   	strMsg += String.format("\n(%s까지)", Util.getDateExpression3(user_status_date));
                       break;
               }
                Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
                flag = true;
            }
            else if (getApp().getMe().UserStatus == 6) { // 현재(나)가 영구정지상태라면...
                strMsg = String.format(getResources().getString(R.string.msg_member_forever_stop), "");
                Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
                flag = true;
            }
            else if (getApp().getMe().UserStatus == 2) { // 현재(나)가 이미 탈퇴상태라면...
                strMsg = String.format(getResources().getString(R.string.msg_member_exit_stop), "");
                Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
                flag = true;
            }
			} else {
				// All three pause codes share one message with the peer's nickname, and no date is
				// shown.
				if (p_peer_user_info.UserStatus == 4 || p_peer_user_info.UserStatus == 3 || p_peer_user_info.UserStatus == 5) {
					switch (p_peer_user_info.UserStatus) {
						case 3:
						case 4:
						case 5:
							strMsg = String.format("%s회원님은 일시정지 상태입니다.", p_peer_user_info.NickName);
							break;
					}

					Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
					flag = true;
				} else {
					if (p_peer_user_info.UserStatus == 6) { // 상대가 영구정지상태라면...
						strMsg = String.format("%s회원님은 영구정지 상태입니다.", p_peer_user_info.NickName);
						Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
						flag = true;
					}
				}
			}

		return flag;
	}

	/**
	 * Same rules as proc_stop_member, except that for another user the status comes from
	 * peer_user_status rather than from p_peer_user_info; for the user themself the stored own
	 * status is still used.
	 */
	public boolean proc_stop_member_1(UserInfo p_peer_user_info, int peer_user_status, Date user_status_date) {
			boolean flag = false;
			String strMsg = "";
			if (getApp().getMe().UserId == p_peer_user_info.UserId) {
				if (getApp().getMe().UserStatus == 4 || getApp().getMe().UserStatus == 3 || getApp().getMe().UserStatus == 5) { // 현재(나)가 일시정지 상태라면...
					switch (getApp().getMe().UserStatus) {
						case 3:
							strMsg = String.format(getResources().getString(R.string.msg_me_days_pause), "", 1);
							strMsg += String.format("\n(%s까지)", Util.getDateExpression3(user_status_date));
							break;
						case 4:
							strMsg = String.format(getResources().getString(R.string.msg_me_days_pause), "", 3);
							strMsg += String.format("\n(%s까지)", Util.getDateExpression3(user_status_date));
							break;
						case 5:
							strMsg = String.format(getResources().getString(R.string.msg_me_days_pause), "", 7);
							strMsg += String.format("\n(%s까지)", Util.getDateExpression3(user_status_date));
							break;
					}
					Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
					flag = true;
				}
				else if (getApp().getMe().UserStatus == 6) { // 현재(나)가 영구정지상태라면...
					strMsg = String.format(getResources().getString(R.string.msg_member_forever_stop), "");
					Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
					flag = true;
				}
				else if (getApp().getMe().UserStatus == 2) { // 현재(나)가 이미 탈퇴상태라면...
					strMsg = String.format(getResources().getString(R.string.msg_member_exit_stop), "");
					Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
					flag = true;
				}
			} else {
				if (peer_user_status == 4 || peer_user_status == 3 || peer_user_status == 5) {
					switch (peer_user_status) {
						case 3:
						case 4:
						case 5:
							strMsg = String.format("%s회원님은 일시정지 상태입니다.", p_peer_user_info.NickName);
							break;
					}

					Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
					flag = true;
				} else {
					if (peer_user_status == 6) { // 상대가 영구정지상태라면...
						strMsg = String.format("%s회원님은 영구정지 상태입니다.", p_peer_user_info.NickName);
						Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
						flag = true;
					}
				}
			}

			return flag;
	}

	/**
	 * Filled by the poll and read by setReadAllGongjiEvent, so marking items read uses the lists
	 * from the previous poll; on the first tick they are still empty.
	 */
	private ArrayList<GongjiInfo> w_lstGongji = new ArrayList<GongjiInfo>();
	private ArrayList<EventInfo> w_lstEvent = new ArrayList<EventInfo>();

	/**
	 * Shows the mark as soon as one notice has no saved date or a RegTime after its saved date.
	 * The mark is hidden only when the loop reaches the last notice with everything seen, so an
	 * empty list leaves the mark unchanged.
	 */
	public void checkNoticeUpdate() {
		w_lstGongji.clear();

		m_app.getNet().getNoticeAll(MainActivity.this, 1, m_app.getMe().Sex, false, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetNoticeResult rst = (Net.GetNoticeResult)p_result;
				w_lstGongji.addAll(rst.Notices);

				for (int i = 0; i < w_lstGongji.size(); i++) {

					Date date = Util.loadNoticeIdLastRegdate(MainActivity.this, w_lstGongji.get(i).id);
					if (date == null) {
						showNoticeMark(true);
						break;
					} else if (w_lstGongji.get(i).RegTime.after(date)) {
						showNoticeMark(true);
						break;
					} else {
						if(i == w_lstGongji.size() -1 )
							showNoticeMark(false);
						else
							continue;
					}
				}
				// Runs after the notice loop, and the event check can only turn the mark on. An
				// unseen event therefore overrides a hide that came from the notices.
				checkEventMark();
			}

			@Override
			public void onFailure(String p_strErrorMsg) {

			}
		});
	}

	/**
	 * Same test as for notices, but it never hides the mark. It loops over the response itself
	 * while also filling w_lstEvent for setReadAllGongjiEvent.
	 */
	private void checkEventMark() {
		w_lstEvent.clear();

		m_app.getNet().getEventList(MainActivity.this, 1, false, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetEventResult rst = (Net.GetEventResult)p_result;
				w_lstEvent.addAll(rst.Events);

				for (int i = 0; i < rst.Events.size(); i++) {
					Date date = Util.loadEventIdLastRegdate(MainActivity.this, rst.Events.get(i).id);
					if (date == null) {
						showNoticeMark(true);
						break;
					} else if (rst.Events.get(i).RegTime.after(date)) {
						showNoticeMark(true);
						break;
					}
				}
			}

			@Override
			public void onFailure(String p_strErrorMsg) {

			}
		});
	}

	/**
	 * Records the back key and then lets the normal handling run, which for back reaches
	 * onBackPressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// back key 눌렀을 때를 체크
			m_app.g_btnBack = true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides with INVISIBLE here, while setupTabHost starts the mark as GONE.
	 */
	public void showNoticeMark(boolean bShow) {
		if (bShow)
			m_imvNoticeMark.setVisibility(View.VISIBLE);
		else
			m_imvNoticeMark.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds a tap-to-open notification for MainActivity. The text equal to
	 * msg_push_peer_user_logout opens the Message tab and any other text opens Room, through
	 * onNewIntent or initUI.
	 */
	public void notifyNewMessage(String strMessage) {
		Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);
		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if(strMessage.equals(getResources().getString(R.string.msg_push_peer_user_logout)))
			notificationIntent.putExtra("Notification", "NewMessage");
		else
			notificationIntent.putExtra("Notification", "LikeAlarmMessage");

		// From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
		// there. FLAG_UPDATE_CURRENT with request code 0 makes the newest extras replace older
		// ones.
		int flag = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, flag);

		final String title = getString(R.string.app_name);

		Notification notification = null;
		// From Android 8 notifications need a channel, so a high-importance channel is created
		// before building; older versions build without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "my_channel_01";
			CharSequence name = "boratalks";
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
			mNM.createNotificationChannel(mChannel);
			notification = new Notification.Builder(getApplicationContext())
					.setSmallIcon(R.mipmap.ic_launcher)
					.setLargeIcon(bitmap)
					.setContentIntent(intent)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle(title)
					.setContentText(strMessage)
					.setChannelId(CHANNEL_ID).build();
		} else {
			notification = new Notification.Builder(getApplicationContext())
					.setSmallIcon(R.mipmap.ic_launcher)
					.setLargeIcon(bitmap)
					.setContentIntent(intent)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle(title)
					.setContentText(strMessage).build();
		}

		// Sound and vibration defaults follow the user's saved choices.
		if (m_app.getMe().NotifySound)
			notification.defaults |= Notification.DEFAULT_SOUND;
		if (m_app.getMe().NotifyVibrate)
			notification.defaults |= Notification.DEFAULT_VIBRATE;

		// Fixed id 1, so each new notification replaces the previous one instead of stacking.
		mNM.notify(1, notification);
	}

	/**
	 * Sends a push request for the given user, type and content; both callbacks ignore the result.
	 */
	public void onSendPushMessage(int user_id, int type, String p_strContent) {
		m_app.getNet().sendPushMessage(MainActivity.this, user_id, type, p_strContent, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {

			}

			@Override
			public void onFailure(String p_strErrorMsg) {

			}
		});
	}

	// 첫 실행 확인 코드
	private boolean checkFirstRun() {
		// Uses the "Pref" file, separate from Bora_Prefs. The first call returns true, stores
		// false and records the first-run date; every later call returns false.
		SharedPreferences pref = m_app.getSharedPreferences("Pref", MODE_PRIVATE);
		boolean isFirstRun = pref.getBoolean("isFirstRun", true);

		if (isFirstRun) { // 처음 실행
			pref.edit().putBoolean("isFirstRun", false).apply();
			Util.saveFirstRunDate(this); // 첫 실행 시간 기록
			return true;
		}
		return false;
	}

	// 공지사항, 이벤트를 읽음 처리하는 함수
	private void setReadAllGongjiEvent() {
		// Marks read every notice and event registered less than one day (86400 s) after the first
		// run, including any registered before it, where the difference is negative. For example,
		// 2 hours after gives 7200 and is marked; 2 days after gives 172800 and is not. With no
		// first-run date the difference stays 0 and every item is marked.
		Date date = Util.loadFirstRunDate(this);
		for (int i = 0; i < w_lstGongji.size(); i++) {
			long d = 0;
			if (date != null)
				d = (w_lstGongji.get(i).RegTime.getTime() - date.getTime()) / 1000;
			if(d < 60 * 60 * 24) {
				Util.saveNoticeIdLastRegdate(this, w_lstGongji.get(i).RegTime, w_lstGongji.get(i).id);
			}
		}

		for (int i = 0; i < w_lstEvent.size(); i ++) {
			long d = 0;
			if (date != null)
				d = (w_lstEvent.get(i).RegTime.getTime() - date.getTime()) / 1000;
			if (d < 60 * 60 * 24) {
				Util.saveEventIdLastRegdate(this, w_lstEvent.get(i).RegTime, w_lstEvent.get(i).id);
			}
		}
	}

	// 첫 실행 후 하루가 지났으면 공지사항과 이벤트를 읽음 처리함.
	private void checkNoticeEventAfterThreeDays() {
		// Despite its name it compares against one day: more than 86400 seconds since the first
		// run marks the early notices and events read. Without a first-run date nothing happens.
		Date dat0 = Util.loadFirstRunDate(this);
		Date dat1 = new Date(System.currentTimeMillis());
		if (dat0 != null) {
			long d = (dat1.getTime() - dat0.getTime()) / 1000;

			if (d > 60 * 60 * 24)
				setReadAllGongjiEvent();
		}
	}

	/**
	 * Each tick skips auto-reading on the very first run, since the first-run date was just
	 * recorded, and then checks for new notices. It reposts itself every 5 seconds until onStop
	 * removes the message.
	 */
	Handler mNoticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean is_first_run = checkFirstRun();
			if (!is_first_run)
				checkNoticeEventAfterThreeDays();
			checkNoticeUpdate();

			mNoticeHandler.sendEmptyMessageDelayed(NOTICE_UPDATE_MSG, 5*1000);
		}
	};

	/**
	 * Posts the toast to the UI thread, so callers on other threads can use it.
	 */
	public void showToast(final String toast) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Bound in loadTnkAd and looked up again in showTnkAd.
	 */
	BannerAdView bannerAdView;// 광고 배너 뷰

	/**
	 * Attaches the empty adListener and starts loading; the view's visibility is left as the
	 * layout sets it until showTnkAd changes it.
	 */
	private void loadTnkAd() {
		// 광고 배너 뷰 설정
		bannerAdView = findViewById(R.id.banner_ad);
		bannerAdView.setListener(adListener); // 광고 배너 이벤트 콜백 리스너
		bannerAdView.load();
	}
	/**
	 * Looks the view up again, so it works even if loadTnkAd has not run; GONE also removes the
	 * banner's space.
	 */
	public void showTnkAd(boolean bFlag){
		bannerAdView = findViewById(R.id.banner_ad);
		if(bFlag)
			bannerAdView.setVisibility(View.VISIBLE);
		else
			bannerAdView.setVisibility(View.GONE);
	}
	@Override
	public void onReceiveAd() {

	}

	@Override
	public void onFailedToReceiveAd(){

	}

}
