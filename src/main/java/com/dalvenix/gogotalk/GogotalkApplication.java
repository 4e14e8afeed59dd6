/*
 * Serves as the process-wide holder for shared services. onCreate stores itself as the static
 * instance, then builds the database manager, the network object, the current user loaded from
 * storage, the XMPP endpoint and the GIF cache. Other code reaches these through
 * getGlobalApplicationContext and the getters, which return null until onCreate has run. The
 * Volley queue and its image loader are instead built lazily on first request. Public static flags
 * hold mutable state that is shared across the app.
 */
package com.dalvenix.gogotalk;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.db.DBManager;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.MainActivity;
import com.dalvenix.gogotalk.util.LruBitmapCache;
import com.dalvenix.gogotalk.util.gifcacheview.GifCacheManager;
import com.dalvenix.gogotalk.xmpp.XmppEndPoint;

public class GogotalkApplication extends Application {
    public static boolean g_btnHome = false;
    public static boolean g_btnBack = false;
    public static final boolean IS_TEST = true;
    public static boolean g_isInstall = false;
    public static boolean g_isVideoCall = false;
    public static boolean is_main_banner_show = true;
    public static boolean is_snow_show = false;
    private String TAG = "GogotalkApplication";
    public String m_strFCMToken = "test_token";
    public long m_mac_time = 1;
    public static String m_roomId = "";

	public String XMPP_CONFERENCE_SERVICE = "";
	public String XMPP_SERVER_IP = System.getProperty("gogotalk.xmpp", "203.0.113.10");
	public int XMPP_SERVER_PORT = 5222;

	/**
	 * Set in onCreate; being volatile, other threads that read it through
	 * getGlobalApplicationContext see the assignment.
	 */
	private volatile static GogotalkApplication instance = null;
	private RequestQueue m_volleyRequestQueue;
	private ImageLoader m_volleyImageLoader;

    private DBManager m_dbManager = null;
    private Net m_net = null;
	private UserInfo m_me = null;
	private UserInfo m_peer = null;
	private String m_gsmToken = "test-token";
	public XmppEndPoint m_xmppEndPoint = null;
	private GifCacheManager m_gifCacheManager = null;
	private int m_nReferrerUserId = 0;
	private String m_strReferrerPath = "";
	private int m_MsgPoint = 30;
	/**
	 * Defaults to the gogotalk.signal system property or the built-in address; setSignalUrl can
	 * replace it at runtime.
	 */
	private String SIGNAL_URL = System.getProperty("gogotalk.signal", "http://203.0.113.10:8080");

	/**
	 * Set to true by initXmppEndPoint as soon as the endpoint object exists, not when a connection
	 * succeeds; isXmppConnected asks the endpoint instead.
	 */
	public boolean xmppConnect = false;
	public boolean checkVideoDelay = true;
	public boolean checkVideoDelay2 = true;
	public MainActivity g_mainActivity = null;
	public final String BROADCAST_SCREEN_CAPTURE = "com.video.gogotalk.ui.MyVideoChat.screen";

	public DBManager getDbManager() {
		return this.m_dbManager;
	}
	public Net getNet() { return this.m_net; }
	public UserInfo getMe() { return this.m_me; }
	
	public void setMe(UserInfo p_userInfo) {
		this.m_me = p_userInfo;
	}
	
	public UserInfo getPeer() { return this.m_peer; }
	public void setPeer(UserInfo p_userInfo) {
		this.m_peer = p_userInfo;
	}
	public XmppEndPoint getXmppEndPoint() { return this.m_xmppEndPoint; }
	public String getGcmToken() { return this.m_strFCMToken; }
	
	public void setGcmToken(String p_strGsmToken) {
		this.m_strFCMToken = p_strGsmToken;
	}

	public RequestQueue getRequestQueue() {
		if (this.m_volleyRequestQueue == null) {
			this.m_volleyRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return this.m_volleyRequestQueue;
	}
	
	/**
	 * Calls getRequestQueue first so that m_volleyRequestQueue exists before the ImageLoader is
	 * built on it; otherwise the loader would receive a null queue.
	 */
	public ImageLoader getImageLoader() {
		getRequestQueue();
		if (this.m_volleyImageLoader == null) {
			this.m_volleyImageLoader = new ImageLoader(this.m_volleyRequestQueue,
		                new LruBitmapCache());
		}
		return this.m_volleyImageLoader;
	}
	
	public GifCacheManager getGifCacheManager() { return m_gifCacheManager; }

	public int getReferrerUserId() {
		return m_nReferrerUserId;
	}
	public void setReferrerUserId(int p_nReferrerUserId) {
		m_nReferrerUserId = p_nReferrerUserId;
	}
	
	public String getReferrerPath() {
		return m_strReferrerPath;
	}
	public void setReferrerPath(String p_strReferrerPath) {
		m_strReferrerPath = p_strReferrerPath;
	}
	public void setMsgPoint(int point) {
		this.m_MsgPoint = point;
	}
	public int getMsgPoint() {
		return this.m_MsgPoint;
	}
	public void setSignalUrl (String m_SignalUrl) {
		this.SIGNAL_URL = m_SignalUrl;
	}
	public String getSignalUrl() {
		return this.SIGNAL_URL;
	}
	/**
	 * Returns false before initXmppEndPoint has run; after that it reports the endpoint's own
	 * connection state.
	 */
	public boolean isXmppConnected() {
		if ( this.m_xmppEndPoint == null ) {
			return false;
		}
		return this.m_xmppEndPoint.isConnected();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Assigned first, so code run by the initializers below can already call
		// getGlobalApplicationContext.
		instance = this;
        
		Utils.init(this);
		clearNotification();

		initImageLoader(this);
        
        m_dbManager = new DBManager(this);
	    
	    m_net = new Net();
	    
	    m_me = UserInfo.load(this);
	    
	    // Must come before initXmppEndPoint, which passes this name on; with the default server
	    // address it becomes conference.203.0.113.10.
	    XMPP_CONFERENCE_SERVICE = "conference." + XMPP_SERVER_IP;
	    initXmppEndPoint();

		// The third argument evaluates to 100 * 1024 * 1024 = 104,857,600.
		m_gifCacheManager = GifCacheManager.getGifCacheManager(this, "MyGifCache", 100 * 1024 * 1024);
	}
	   public static void initImageLoader(Context context) {
	        // Configures the universal image loader singleton, which is separate from the Volley
	        // loader: lower thread priority, one cached size per image in memory, MD5-named disk
	        // files, and newest tasks run first (LIFO).
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	                .threadPriority(Thread.NORM_PRIORITY - 2)
	                .denyCacheImageMultipleSizesInMemory()
	                .discCacheFileNameGenerator(new Md5FileNameGenerator())
	                .tasksProcessingOrder(QueueProcessingType.LIFO)
	                .writeDebugLogs() // Remove for release app
	                .build();
	        // Initialize ImageLoader with configuration.
	        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);

	    }
	
	public void initXmppEndPoint() {
		// Reads the current server fields, so changing XMPP_SERVER_IP later takes effect only
		// after the conference name is recomputed and this method is called again.
		m_xmppEndPoint = new XmppEndPoint(this, this.XMPP_SERVER_IP, this.XMPP_SERVER_PORT, this.XMPP_CONFERENCE_SERVICE);
		xmppConnect = true;
	}
	
	public void clearNotification() {
		// Only looks up the notification service; no notification is cancelled.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Throws IllegalStateException when called before onCreate has set instance.
	 */
	public static GogotalkApplication getGlobalApplicationContext() {
		if(instance == null)
			throw new IllegalStateException("this application does not inherit com.kakao.GlobalApplication");
		return instance;
	}

}
