/*
 * Shows the ranking screen: a daily, weekly or monthly ranking list, or three winner grids,
 * filtered by a sex option. From any listed user it can start a paid message or a direct video
 * call. onAttach captures the application and the MainActivity. onCreateView builds the widgets
 * and the default filters. onResume loads the banner and, after each new view, the first list. The
 * spinners and pull-to-refresh reload through LoadRankingList. A message goes SendMessageDialog,
 * then onMessageSendButtonClicked. A call goes VideoProfileDialog, checkVideoNoti,
 * onDirectDialog_Ok, gotoVideoChatting, then onActivityResult. Both paths pass the chosen user
 * through m_peerUserInfoForMessaging.
 */
package com.dalvenix.gogotalk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.PrefMgr;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.BannerInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.DirectVideoMsgActivity;
import com.dalvenix.gogotalk.ui.ImageViewActivity;
import com.dalvenix.gogotalk.ui.MainActivity;
import com.dalvenix.gogotalk.ui.MyVideoChatActivity;
import com.dalvenix.gogotalk.ui.PurchaseActivity;
import com.dalvenix.gogotalk.ui.dialog.RankingEventDialog;
import com.dalvenix.gogotalk.ui.dialog.SendMessageDialog;
import com.dalvenix.gogotalk.ui.dialog.VideoProfileDialog;
import com.dalvenix.gogotalk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvenix.gogotalk.ui.fragment.dialog.DirectVideoDialogFragment;
import com.dalvenix.gogotalk.ui.fragment.dialog.VideoDelayDialogFragment;
import com.dalvenix.gogotalk.ui.listadapter.RankingListAdapter;
import com.dalvenix.gogotalk.util.Util;
import com.dalvenix.gogotalk.xmpp.DirectVideoListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The implemented interfaces are the callbacks of the list adapter, the message, alert,
 * direct-video and video-delay dialogs, and the XMPP direct-video listener, so every user action
 * and dialog result comes back through methods of this fragment.
 */
public class RankingFragment extends Fragment
        implements
        RankingListAdapter.OnRankingUser_ActionListener,
        SendMessageDialog.OnMessageSendButtonClickedListener,
        AlertDialogFragment.OnAlertDialog_ActionListener,
        DirectVideoDialogFragment.OnDirectDialog_ActionListener, DirectVideoListener,
        VideoDelayDialogFragment.OnVideoDelayDialog_ActionListener
{
    /**
     * Request code for MyVideoChatActivity; onActivityResult only handles results that carry this
     * code.
     */
    private final static int    VIDEO_DIRET_REQ         = 10;

    /**
     * Spinner labels whose index (0, 1, 2) is stored in m_sexKind and sent unchanged as the sex
     * filter of the ranking requests.
     */
    private final static String[] SEXES =
            {
                    "전체" ,
                    "남성",
                    "여성"
            };

    /**
     * Spinner labels whose index (0 to 3) is stored in m_periodKind and picks the branch in
     * LoadRankingList; index 3 shows the winner grids instead of the list.
     */
    private final static String[] PERIOD =
            {
                    "일일랭킹",
                    "주간랭킹",
                    "월간랭킹",
                    "당첨자"
            };
    /**
     * Set in onAttach; most callbacks use it as Context, for toasts and for its member-status and
     * push helpers.
     */
    MainActivity m_mainActivity;

    View                        m_parentView = null;
    /**
     * Used by the pull-to-refresh listener to post the reload onto the main thread.
     */
    Handler                     mHandler = new Handler();
    /**
     * Both flags are set to false when an action dialog opens and back to true when that dialog's
     * ok, cancel or send callback runs.
     */
    private boolean     btnVideo     = true;
    private boolean     btnMessage   = true;

    private ListView            m_lvUsers;
    private RankingListAdapter  m_listAdapter;
    private ArrayList<UserInfo> m_lstUsers;
    private GogotalkApplication    m_app;
    /**
     * The user chosen for the current message or video call. It is set before a dialog opens and
     * read later by that dialog's callbacks and by the network callbacks, so one pending action at
     * a time is assumed.
     */
    private UserInfo            m_peerUserInfoForMessaging = null;

    /**
     * Parts of roomId split on underscores; indexes 1, 2 and 3 carry the time, the peer id and the
     * own id to the video activity.
     */
    private String[]            videoLog;

    private DirectVideoDialogFragment   m_dlgDirectVideo;
    private VideoDelayDialogFragment    m_videoDelay;
    private AlertDialogFragment         m_dlgPointLack;

    private int                 m_nVideoChatBaseCharge = 50;
    /**
     * Room id of the latest outgoing direct video call, built in onDirectDialog_Ok and read in its
     * sendVideo success callback.
     */
    private String               roomId                = "";

    /**
     * Current filters. initData gives the defaults, the spinners change them, and refresh and
     * onResume reuse them.
     */
    private int                 m_sexKind;
    private int                 m_periodKind;

    private MaterialSpinner         m_spSex;
    private MaterialSpinner         m_spPeriod;

    /*SwipeRefreshLayout*/
    SwipeRefreshLayout           mSryt;
    /**
     * Wraps mSryt; each ranking request calls refreshComplete on this helper when it succeeds or
     * fails.
     */
    SwipeRefreshHelper           mSwipeRefreshHelper;


    private RelativeLayout      m_rlyBanner;
    private ImageView           m_ivBannerClose;
    /**
     * Banner list refilled on every onResume; only its first entry is shown, in m_ivBoard.
     */
    private List<BannerInfo>    m_arrBannerImages = new ArrayList<>();
    private ImageView           m_ivBoard;
    private ScrollView          m_svtop;
    private LinearLayout        m_lyRanklist;

    /*주간 순위*/
    private RankTopListAdater   m_RankWeekTopAdater;
    /**
     * These three lists are shared with the grid adapters by reference, so loadTopRanking fills
     * them in place and then notifies the adapters.
     */
    private ArrayList<UserInfo> m_lstWeekTopUsers = new ArrayList<>();
    private TextView            tv_weekrank_rule;
    private GridView            gv_weekrank_users;

    /*일간 순위*/
    private RankTopListAdater   m_RankDayTopAdater;
    private ArrayList<UserInfo> m_lstDayTopUsers = new ArrayList<>();
    private TextView            tv_dayrank_rule;
    private GridView            gv_dayrank_users;

    /*월간 순위*/
    private RankTopListAdater   m_RankMonthTopAdater;
    private ArrayList<UserInfo> m_lstMonthTopUsers = new ArrayList<>();
    private TextView            tv_monthrank_rule;
    private GridView            gv_monthrank_users;

    /*기준*/
    private TextView            tv_rule;

    /**
     * When a message arrives, opens DirectVideoMsgActivity in a new task with room id "0".
     * onEndDirectVideo and onActivityResult remove pending messages of what 0.
     */
    private Handler m_CancleHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Intent intent = null;
            intent = new Intent(m_mainActivity, DirectVideoMsgActivity.class);
            intent.putExtra("roomid", "0");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
    };
    /**
     * Runs 15 seconds after onEndDirectVideo and sets the application's checkVideoDelay flag.
     * gotoVideoChatting cancels it and clears the flag.
     */
    private Handler m_VideoDelayHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            m_app.checkVideoDelay = true; //비영상 알림 확인 가능하게 만들어 줌.
        }
    };
    /**
     * Runs 5 seconds after a video call returns a result and sets checkVideoDelay2.
     * onActivityResult clears the flag before scheduling it.
     */
    private Handler m_VideoDelayHandler2 = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            m_app.checkVideoDelay2 = true; //비영상 알림 확인 가능하게 만들어 줌.
        }
    };
    /**
     * True from onCreateView until the next onResume, so the default filters are applied and
     * loaded once for each new view, not on every resume.
     */
    private boolean first_run = false;

    public RankingFragment()
    {
    }

    public static RankingFragment newInstance()
    {
        RankingFragment fragment = new RankingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View w_view = inflater.inflate(R.layout.fragment_ranking, container, false);

        m_parentView = w_view;
        // A recreated view must reload, because the list and spinners are new widgets.
        first_run    = true;

        // initUI runs first because initData and onResume use the dialogs, spinners and lists it
        // creates. Both need m_app from onAttach.
        initUI(w_view);

        initData();

        return w_view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The cast assumes the application object is a GogotalkApplication and the host activity
        // is a MainActivity.
        m_app   = (GogotalkApplication) activity.getApplicationContext();

        m_mainActivity = (MainActivity) activity;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The banner request runs on every resume, so a returning user sees the current banner.
        initBanner();

        // setSelectedIndex only moves the spinners; the list is loaded by the explicit
        // LoadRankingList call that follows.
        if (first_run)
        {
            /*첫 실행 시 성별, 기간 설정*/
            m_spSex.setSelectedIndex(m_sexKind);
            m_spPeriod.setSelectedIndex(m_periodKind);
            LoadRankingList(m_periodKind, m_sexKind);
            first_run = false;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRankingUser_Message(final UserInfo p_userInfo)
    {
        // A blocked user gets a toast and no dialog. Then proc_stop_member_1 checks the own
        // account and then the peer; it returns true to stop the action.
        if(m_app.getDbManager().isBlockUser(p_userInfo)){
            Toast.makeText(m_mainActivity, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
            return;
        }

        /*회원상태 검사*/
        if (m_mainActivity.proc_stop_member_1(m_app.getMe(), m_app.getMe().UserStatus, m_app.getMe().UserStatusDate)) return;
        if (m_mainActivity.proc_stop_member_1(p_userInfo, p_userInfo.UserStatus, p_userInfo.UserStatusDate)) return;

        // Only users of the other sex can be messaged; the same sex gets the chatting-limit toast.
        if (p_userInfo.Sex == m_app.getMe().Sex)
            Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
        else{
            // The peer is stored before the dialog opens, because onMessageSendButtonClicked
            // receives only the text.
            btnMessage = false;

            m_peerUserInfoForMessaging = p_userInfo;

            showSendMessageDialog(p_userInfo);
        }
    }

    @Override
    public void onMessageSendButtonClicked(final String p_strMessage)
    {
        // The flag is reset before the empty-text check, so a rejected empty message also ends the
        // pending state.
        btnMessage = true;

        if (p_strMessage == null || p_strMessage.isEmpty())
            Toast.makeText(m_mainActivity, R.string.msg_input_message, Toast.LENGTH_LONG).show();
        else
        {
            // Server call that charges points for the message. Delivery over XMPP, push and local
            // storage happen only in onSuccess, so a failed charge sends nothing.
            m_app.getNet().sentMessageWithPoints(m_mainActivity, m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, p_strMessage, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result)
                {
                    Net.SentMessageWithPointsResult result = (Net.SentMessageWithPointsResult) p_result;
                    // The server's remaining point balance replaces the local one, and save
                    // persists it before the header is redrawn.
                    m_app.getMe().Points = result.SenderPoint;
                    m_app.getMe().save(m_mainActivity);

                    m_mainActivity.showPointCash();

                    // The live XMPP send is skipped when no endpoint exists; the push and the
                    // local copy still go out.
                    if (m_app.getXmppEndPoint() != null)
                        m_app.getXmppEndPoint().sendMessageText(m_peerUserInfoForMessaging, p_strMessage);

                    // Push text joins nickname, age and message with underscores, for example
                    // nickname A, age 25 and "hi" give "A_25_hi".
                    String strPushMsg = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age, p_strMessage);
                    m_mainActivity.onSendPushMessage(m_peerUserInfoForMessaging.UserId, 1, strPushMsg);

                    // The peer's profile is saved before the message row is inserted into the
                    // local conversation, as an outgoing message.
                    m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
                    m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, p_strMessage, false, 0);

                    Toast.makeText(m_mainActivity, R.string.msg_sent_message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String p_strErrorMsg)
                {
                    Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onVideoCallBtnClick()
    {
        // Video-call or cancel from the message dialog only ends the pending message state here.
        btnMessage = true;
    }

    @Override
    public void onMessageCancleBtnClick() {
        btnMessage = true;
    }

    @Override
    public void onRankingUser_onVideoCallBtnClick(final UserInfo p_userInfo)
    {
        if(m_app.getDbManager().isBlockUser(p_userInfo)){
            Toast.makeText(m_mainActivity, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
            return;
        }

        /*회원상태 검사*/
        if (m_mainActivity.proc_stop_member_1(m_app.getMe(), m_app.getMe().UserStatus, m_app.getMe().UserStatusDate)) return;
        if (m_mainActivity.proc_stop_member_1(p_userInfo, p_userInfo.UserStatus, p_userInfo.UserStatusDate)) return;

        // Same sex gets the limit toast. Otherwise VideoProfileDialog opens, and its confirm runs
        // checkVideoNoti.
        if (p_userInfo.Sex == m_app.getMe().Sex)
            Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
        else{
            btnVideo = false;
            m_peerUserInfoForMessaging = p_userInfo;

            new VideoProfileDialog(m_mainActivity, m_peerUserInfoForMessaging, new VideoProfileDialog.VideoProfileDialogListener() {
                @Override
                public void onConfirm()
                {
                    checkVideoNoti(m_peerUserInfoForMessaging);
                }

                @Override
                public void onClose()
                {

                }
            }).show();
        }
    }

    @Override
    public void onDirectDialog_Ok(DirectVideoDialogFragment p_this)
    {
        // p_this is not read, so checkVideoNoti can call this method with null.
        btnVideo = true;

        // Video chat needs API level 14 or higher; older devices get a toast and nothing is sent.
        if (Build.VERSION.SDK_INT < 14)
        {
            Toast.makeText(m_mainActivity, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
            return;
        }

        // Only a caller with Sex 0 needs at least 900 points. Below that, the point-lack dialog
        // opens and its ok leads to PurchaseActivity.
        if (m_app.getMe().Sex == 0) /*남자*/
        {
            if (m_app.getMe().Points < 900)
            {
                m_dlgPointLack.show(getResources().getString(R.string.point_lack_title), getResources().getString(R.string.point_lack_comment), false, 2, getFragmentManager());
                return;
            }
        }

        long w_nTime = System.currentTimeMillis();
        // Example: time 12345, peer 7 and own id 9 give signal URL + "/?r=gogotalk_12345_7_9".
        roomId = String.format(m_app.getSignalUrl() + "/?r=gogotalk_%d_%d_%d", w_nTime, m_peerUserInfoForMessaging.UserId, m_app.getMe().UserId);

        // Splitting on "_" gives [prefix, "12345", "7", "9"]. The indexes used later hold only
        // while the signal URL itself has no underscore.
        videoLog = roomId.split("_");

        // The peer is told over XMPP before the server records the call. The peer and room id also
        // go into the application's shared state, for code outside this fragment.
        if (m_app.getXmppEndPoint() != null)
            m_app.getXmppEndPoint().sendDirectVideo(m_peerUserInfoForMessaging, roomId);

        m_app.setPeer(m_peerUserInfoForMessaging);
        GogotalkApplication.m_roomId = roomId;

        // Only after the server accepts the request are the local message "영상채팅요청" stored and the
        // video activity started; a failure shows the error and starts nothing.
        m_app.getNet().sendVideo(getActivity(), m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, roomId, new Net.OnResponseListener()
        {
            @Override
            public void onSuccess(Net.ResponseResult p_result)
            {
                m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
                m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true,"영상채팅요청", false, 0);

                // The time and peer id become DeviceTime and ToUser, and the own id becomes
                // FromUser, for the end-of-call reports in onActivityResult.
                gotoVideoChatting(roomId, m_app.getMe(), m_peerUserInfoForMessaging, videoLog[1], videoLog[2], videoLog[3]);
            }

            @Override
            public void onFailure(String p_strErrorMsg)
            {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDirectDialog_Cancel(DirectVideoDialogFragment p_this)
    {
        btnVideo = true;
    }

    @Override
    public void onVDelayDialog_Ok(VideoDelayDialogFragment p_this)
    {
        btnVideo = true;
    }

    @Override
    public void onVDelayDialog_Cancel(VideoDelayDialogFragment p_this)
    {
        btnVideo = true;
    }

    @Override
    public void onAlertDialog_Ok(AlertDialogFragment p_this)
    {
        // Ok on the point-lack dialog opens the purchase screen; cancel does nothing.
        startActivity(new Intent(m_mainActivity, PurchaseActivity.class));
    }

    @Override
    public void onAlertDialog_Cancel(AlertDialogFragment p_this)
    {
    }

    private void gotoVideoChatting(final String p_roomId, UserInfo p_sender, UserInfo p_receiver, String p_time, String p_toUser, String p_fromUser)
    {
        // Starting a call cancels both pending re-enable timers and clears checkVideoDelay, so a
        // delay running from an earlier call does not reopen requests during this one.
        m_VideoDelayHandler.removeMessages(0);
        m_VideoDelayHandler2.removeMessages(0);
        m_app.checkVideoDelay = false;

        // -1 is sent when the receiver's charge is 0. Otherwise the limit is 30 seconds for each
        // full charge the caller can pay.
        int w_nMaxTimeInSeconds = -1;
        if (p_receiver.VideoChatCharge != 0)
        {
            // Example: 1000 points at charge 50 give 20, times 30 = 600 seconds; 20 points at
            // charge 50 give 0, which becomes the 10-second minimum.
            w_nMaxTimeInSeconds = m_app.getMe().Points / p_receiver.VideoChatCharge;
            w_nMaxTimeInSeconds *= 30;
            if (w_nMaxTimeInSeconds == 0)
                w_nMaxTimeInSeconds = 10;
        }

        Intent intent = new Intent(m_mainActivity, MyVideoChatActivity.class);
        intent.putExtra("sender",   p_sender.UserId);
        intent.putExtra("receiver", p_receiver.UserId);
        intent.putExtra("roomId",   p_roomId);

        intent.putExtra("MaxTimeInSeconds", w_nMaxTimeInSeconds);
        intent.putExtra("DeviceTime", p_time);
        intent.putExtra("ToUser", p_toUser);
        intent.putExtra("FromUser", p_fromUser);
        // ToUserInfo puts the whole receiver object into the intent, so UserInfo must be
        // Parcelable or Serializable.
        intent.putExtra("ToUserInfo", p_receiver);

        // Started for a result, so the call summary returns through onActivityResult with
        // VIDEO_DIRET_REQ.
        startActivityForResult(intent, VIDEO_DIRET_REQ);
    }

    @Override
    public void onEndDirectVideo()
    {
        // Called through DirectVideoListener, which initData registers on the XMPP endpoint.
        m_CancleHandler.removeMessages(0);
        m_VideoDelayHandler.sendEmptyMessageDelayed(0, 15 * 1000);  //15초 후 영상 채팅 요청 가능하게 핸들러
    }

    //============================================================================================
    //===== Private Methods
    //============================================================================================
    private void initData()
    {
        // Point-lack dialog used by onDirectDialog_Ok and by the checkVideoNoti failure path. Its
        // callbacks come back to this fragment.
        m_dlgPointLack = AlertDialogFragment.newInstance(this);
        m_dlgPointLack.setCancelable(false);

        // Without an XMPP endpoint at this point, onEndDirectVideo is never registered and the
        // 15-second re-enable never starts.
        if (m_app.getXmppEndPoint() != null)
            m_app.getXmppEndPoint().setDirectVideoListener(this);

        /*남, 여성 검색 설정.*/
        if(m_app.getMe().Sex == 0) m_sexKind = 2; /* 여성 */
        else                       m_sexKind = 1; /* 남성 */

        // The default sex filter is the opposite sex: Sex 0 gives index 2, anything else gives
        // index 1. The period starts at daily.
        m_periodKind = 0; /*일일랭킹*/
    }

    //============================================================================================
    //===== UI Methods
    //============================================================================================
    private void initUI(View p_view)
    {
        // The snow background flag is read from the preferences through PrefMgr and kept in a
        // static field of the application class.
        SharedPreferences pref = m_app.getSharedPreferences("Bora_Prefs", Activity.MODE_PRIVATE);
        PrefMgr crypt = new PrefMgr(pref);
        GogotalkApplication.is_snow_show = crypt.getBoolean("background_show", false);
        ImageView iv_background = (ImageView) p_view.findViewById(R.id.iv_background);
        // Glide animates the snow drawable only when the flag is set; otherwise the view is
        // removed from layout.
        if(GogotalkApplication.is_snow_show) {
            iv_background.setVisibility(View.VISIBLE);
            Glide.with(m_app).load(R.drawable.snow).into(iv_background);
        } else {
            iv_background.setVisibility(View.GONE);
        }

        /* 이벤트 판업 설정.*/
        m_ivBoard = (ImageView) p_view.findViewById(R.id.iv_board);
        // Tapping the board image opens the event popup with false, while the automatic popup from
        // getRankEventPopup passes true.
        m_ivBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEnentPopup(false);
            }
        });

        /*배너관련*/
        m_rlyBanner     = (RelativeLayout) p_view.findViewById(R.id.rly_banner);
        m_ivBannerClose = (ImageView) p_view.findViewById(R.id.iv_banner_close);

        // Closing the banner only hides it for this view; the next onCreateView shows it again.
        m_ivBannerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_rlyBanner.setVisibility(View.GONE);
            }
        });


        /*랭킹 상위 1,2,3위, 랭킹리스틀 표시*/
        m_lyRanklist = (LinearLayout) p_view.findViewById(R.id.ly_rank_list);
        // The list view starts visible and the winner scroll view hidden; LoadRankingList and the
        // list loaders switch between them.
        m_svtop      = (ScrollView) p_view.findViewById(R.id.sv_top);
        m_lyRanklist.setVisibility(View.VISIBLE);
        m_svtop.setVisibility(View.GONE);

        /*랭킹 유져리스틀*/
        m_lstUsers = new ArrayList<>();
        m_lvUsers = (ListView) p_view.findViewById(R.id.lv_users);
        // The adapter shares m_lstUsers, so the loaders fill that list and call
        // notifyDataSetChanged.
        m_listAdapter = new RankingListAdapter(m_mainActivity, m_lstUsers, this);
        m_lvUsers.setAdapter(m_listAdapter);

        //스크롤 방향에 따라 충전 버튼 표시/감추기
        m_mainActivity.showFloatingChargeBtn(true);
        // The floating charge button and the ad start visible; the touch listener below hides and
        // shows the button as the list is dragged.
        m_mainActivity.showTnkAd(true);

        // Tracks one drag per gesture using the fields declared at the end of the class.
        m_lvUsers.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                switch (motionEvent.getAction())
                {
                    // Only the first MOVE of a gesture records the start Y; firstDragFlag stays
                    // false until UP.
                    case MotionEvent.ACTION_MOVE:
                        dragFlag = true;
                        if (firstDragFlag)
                        {
                            startYPosition = motionEvent.getY();
                            firstDragFlag = false;
                        }
                        break;

                    // UP ends the gesture and compares the start and end Y. A tap with no MOVE
                    // leaves dragFlag false and changes nothing.
                    case MotionEvent.ACTION_UP:
                        endYPosition = motionEvent.getY();

                        firstDragFlag = true;

                        if (dragFlag)
                        {
                            // Example: start 400, end 380 is an upward drag of 20, more than 10,
                            // so the button hides. A drag of 10 or less changes nothing.
                            if (startYPosition > endYPosition)
                            {
                                if ((startYPosition - endYPosition) > 10)
                                    m_mainActivity.showFloatingChargeBtn(false);
                            } else if (startYPosition < endYPosition)
                            {
                                if ((endYPosition - startYPosition) > 10)
                                    m_mainActivity.showFloatingChargeBtn(true);
                            }
                        }
                        startYPosition = 0;
                        endYPosition = 0;
                        dragFlag = false;
                        break;
                }

                // Returning false leaves the event to the ListView, so scrolling and item clicks
                // still work.
                return false;
            }
        });

        /* SwipeRefreshLayout 처리.*/
        mSryt = (SwipeRefreshLayout) p_view.findViewById(R.id.swipe_layout);
        mSryt.setColorSchemeColors(ContextCompat.getColor(m_mainActivity, R.color.tab_btn_color_on));

        mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onfresh() {
                // A pull reloads with the current period and sex filters; the loaders call
                // refreshComplete to stop the indicator.
                mHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        LoadRankingList(m_periodKind, m_sexKind);
                                      }
                });
            }
        });

        mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });


        /*영상대화 다이얼로그*/
        m_dlgDirectVideo = DirectVideoDialogFragment.newInstance(this);
        // Neither video dialog can be dismissed from outside, so one of its buttons must run to
        // reset btnVideo.
        m_dlgDirectVideo.setCancelable(false);

        m_videoDelay = VideoDelayDialogFragment.newInstance(this);
        m_videoDelay.setCancelable(false);


        m_spSex = (MaterialSpinner) p_view.findViewById(R.id.sp_sex);
        m_spSex.setItems(SEXES);
        m_spSex.setBackgroundColor(Color.parseColor("#f1f1f1"));
        // The selected position becomes m_sexKind and the list for the current period reloads with
        // it.
        m_spSex.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                switch (position){
                    case 0: // 전체
                        m_sexKind = 0;
                        LoadRankingList(m_periodKind, 0);
                        break;

                    case 1: // 남성
                        m_sexKind = 1;
                        LoadRankingList(m_periodKind, 1);
                        break;

                    case 2: // 여성
                        m_sexKind = 2;
                        LoadRankingList(m_periodKind, 2);
                        break;
                }
            }
        });
        m_spSex.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
            @Override
            public void onNothingSelected(MaterialSpinner spinner) {
            }
        });

        m_spPeriod = (MaterialSpinner) p_view.findViewById(R.id.sp_period);
        m_spPeriod.setItems(PERIOD);
        m_spPeriod.setBackgroundColor(Color.parseColor("#f1f1f1"));
        // The position becomes m_periodKind and LoadRankingList reloads with the current sex
        // filter; position 3 switches to the winner grids.
        m_spPeriod.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                switch (position){
                    case 0: // 일일랭킹
                        m_periodKind = 0;
                        LoadRankingList(0, m_sexKind);
                        break;

                    case 1: // 주간랭킹
                        m_periodKind = 1;
                        LoadRankingList(1, m_sexKind);
                        break;

                    case 2: // 월간랭킹
                        m_periodKind = 2;
                        LoadRankingList(2, m_sexKind);
                        break;

                    case 3: // 당첨자
                        m_periodKind = 3;
                        LoadRankingList(3, m_sexKind);
                        break;
                }
            }
        });
        m_spPeriod.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
            @Override
            public void onNothingSelected(MaterialSpinner spinner) {
            }
        });

        /*기준*/
        tv_rule = (TextView) p_view.findViewById(R.id.tv_rule);
        // The label starts with the daily rule text and is updated again by LoadRankingList and by
        // each successful load.
        tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(0)));

        /*Top랭킹*/
        tv_dayrank_rule   = (TextView) p_view.findViewById(R.id.tv_dayrank_rule);
        tv_weekrank_rule  = (TextView) p_view.findViewById(R.id.tv_weekrank_rule);
        tv_monthrank_rule = (TextView) p_view.findViewById(R.id.tv_monthrank_rule);

        // Each winner grid gets its own rule text, using Util.getRuleTimeExpression with 0, 1 and
        // 2 for day, week and month.
        tv_dayrank_rule.setText(String.format("%s", Util.getRuleTimeExpression(0)));
        tv_weekrank_rule.setText(String.format("%s", Util.getRuleTimeExpression(1)));
        tv_monthrank_rule.setText(String.format("%s",Util.getRuleTimeExpression(2)));

        /*--------------------------------------*/
        gv_dayrank_users = (GridView) p_view.findViewById(R.id.gv_dayrank_users);
        // The last argument picks the prize text in the adapter: 0 daily, 1 weekly, 2 monthly.
        m_RankDayTopAdater = new RankTopListAdater(m_mainActivity, m_lstDayTopUsers, 0);
        gv_dayrank_users.setAdapter(m_RankDayTopAdater);
        /*--------------------------------------*/
        gv_weekrank_users = (GridView) p_view.findViewById(R.id.gv_weekrank_users);
        m_RankWeekTopAdater = new RankTopListAdater(m_mainActivity, m_lstWeekTopUsers, 1);
        gv_weekrank_users.setAdapter(m_RankWeekTopAdater);
        /*--------------------------------------*/
        gv_monthrank_users = (GridView) p_view.findViewById(R.id.gv_monthrank_users);
        m_RankMonthTopAdater = new RankTopListAdater(m_mainActivity, m_lstMonthTopUsers, 2);
        gv_monthrank_users.setAdapter(m_RankMonthTopAdater);
        /*--------------------------------------*/
        getRankEventPopup();
    }

    private void getRankEventPopup()
    {
        // Asks the server when the event popup was last dismissed for good, and shows it again
        // once a day has passed or the date has changed.
        m_app.getNet().getRankEventShow(m_mainActivity, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // Example: RegTime at 23:00 on the 5th and now 01:00 on the 6th differ by 2 hours,
                // less than 86400000 ms (one day), but day 6 is not 5, so the popup opens. Same
                // day and under a day shows nothing.
                Net.RankEventShowResult result = (Net.RankEventShowResult) p_result;

                //-- 현재
                Date d = new Date();
                int currDay = d.getDate();  // 현재 날
                long hours = d.getTime();   // 현재 1970 1월 1일 이후로 시간

                //-- 서버
                int serverDay = result.RegTime.getDate();   //서버 날
                long hours1 = result.RegTime.getTime();

                //하루가 지났거나 날짜가 바뀌었으면 팝업창을 띄운다.
                if((hours - hours1) > 86400000) {
                    showEnentPopup(true);
                }
                else {
                    if(currDay != serverDay) {
                        showEnentPopup(true);
                    }
                }

            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initBanner()
    {
        // Cleared before the request so each resume's response replaces the previous banners.
        m_arrBannerImages.clear();

        // The first banner's image goes into m_ivBoard, the same view that opens the event popup
        // when tapped.
        m_app.getNet().getBannerList(m_mainActivity, 2, m_app.getMe().Sex, 1, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetBannerResult result = (Net.GetBannerResult) p_result;

                m_arrBannerImages.addAll(result.Banners);

                if (m_arrBannerImages.size() > 0)
                {
                    Glide.with(m_mainActivity)
                            .load(m_arrBannerImages.get(0).imageUrl)
                            .into(m_ivBoard);
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showEnentPopup(boolean flag)
    {
        // The flag is passed to RankingEventDialog as given. onClose reports whether the "don't
        // show again" box was checked.
        new RankingEventDialog(m_mainActivity, flag, new RankingEventDialog.RankingEventDialogListener() {
            @Override
            public void onClose(boolean isChecked)
            {
                // 다음부터 보기 않기에 체크했으면
                if(isChecked) {
                    // Only a checked box stores the dismissal on the server, which
                    // getRankEventPopup compares against next time.
                    setRankEventPopup();
                }
            }
        }).show();
    }

    private void setRankEventPopup()
    {
        // Records the dismissal time; success needs no local change, and failure shows the error.
        m_app.getNet().setRankEventShow(m_mainActivity, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /*일일, 주간, 월간 순위*/
    private void LoadRankingList(int periodKind, int sexKind)
    {
        // Periods 0 to 2 load the list and set the rule label at once; their loaders switch the
        // view back to the list only on success. Other values do nothing.
        switch (periodKind)
        {
            case 0: //일일 순위
                loadDayRanking(sexKind);
                tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(0)));
                break;

            case 1: //주간 순위.
                loadWeekRanking(sexKind);
                tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(1)));
                break;

            case 2: //월간 순위.
                loadMonthRanking(sexKind);
                tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(2)));
                break;

            case 3: // 당첨자
                // The winner view is shown before the request, so its grids appear empty until the
                // response fills them.
                m_svtop.setVisibility(View.VISIBLE);
                m_lyRanklist.setVisibility(View.GONE);
                loadTopRanking(sexKind);
                break;
        }
    }

    /*주간 순위*/
    private void loadWeekRanking(int p_nType)
    {
        // Cleared before the request so a successful response is not added after another period's
        // rows. The adapter is notified at once and again on success.
        m_lstUsers.clear();
        m_listAdapter.notifyDataSetChanged();

        // The ranking is requested with the own latitude and longitude and the sex filter as
        // p_nType.
        m_app.getNet().getWeekRankingList(m_mainActivity, m_app.getMe().Latitude, m_app.getMe().Longitude, p_nType, new Net.OnResponseListener()
        {
            @Override
            public void onSuccess(Net.ResponseResult p_result)
            {
                Net.GetWeekRankingListResult result = (Net.GetWeekRankingListResult) p_result;
                m_svtop.setVisibility(View.GONE);
                m_lyRanklist.setVisibility(View.VISIBLE);

                m_lstUsers.clear();
                m_lstUsers.addAll(result.Users);
                m_listAdapter.notifyDataSetChanged();

                if(tv_rule != null)
                    tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(1)));

                // Stops the pull-to-refresh indicator. onFailure stops it as well.
                mSwipeRefreshHelper.refreshComplete();
            }

            @Override
            public void onFailure(String p_strErrorMsg)
            {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                mSwipeRefreshHelper.refreshComplete();
            }
        });
    }

    /*일일 순위*/
    private void loadDayRanking(int p_nType)
    {
        // Same flow as loadWeekRanking, with the daily request and rule text 0.
        m_lstUsers.clear();
        m_listAdapter.notifyDataSetChanged();

        m_app.getNet().getDayRankingList(m_mainActivity, m_app.getMe().Latitude, m_app.getMe().Longitude, p_nType, new Net.OnResponseListener()
        {
            @Override
            public void onSuccess(Net.ResponseResult p_result)
            {
                Net.GetDayRankingListResult result = (Net.GetDayRankingListResult) p_result;
                // On success the view switches back to the list, since the winner grids may have
                // been showing.
                m_svtop.setVisibility(View.GONE);
                m_lyRanklist.setVisibility(View.VISIBLE);

                m_lstUsers.clear();
                m_lstUsers.addAll(result.Users);
                m_listAdapter.notifyDataSetChanged();

                if(tv_rule != null)
                    tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(0)));

                mSwipeRefreshHelper.refreshComplete();
            }

            @Override
            public void onFailure(String p_strErrorMsg)
            {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                mSwipeRefreshHelper.refreshComplete();
            }
        });
    }

    /*월간 순위*/
    private void loadMonthRanking(int p_nType)
    {
        // Same flow as loadWeekRanking, with the monthly request and rule text 2.
        m_lstUsers.clear();
        m_listAdapter.notifyDataSetChanged();

        m_app.getNet().getMonthRankingList(m_mainActivity, m_app.getMe().Latitude, m_app.getMe().Longitude, p_nType, new Net.OnResponseListener()
        {
            @Override
            public void onSuccess(Net.ResponseResult p_result)
            {
                Net.GetMonthRankingListResult result = (Net.GetMonthRankingListResult) p_result;
                m_svtop.setVisibility(View.GONE);
                m_lyRanklist.setVisibility(View.VISIBLE);

                m_lstUsers.clear();
                m_lstUsers.addAll(result.Users);
                m_listAdapter.notifyDataSetChanged();

                if(tv_rule != null)
                    tv_rule.setText(String.format("%s 기준입니다.", Util.getRuleTimeExpression1(2)));

                mSwipeRefreshHelper.refreshComplete();
            }

            @Override
            public void onFailure(String p_strErrorMsg)
            {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                mSwipeRefreshHelper.refreshComplete();
            }
        });
    }

    /*당첨자*/
    private void loadTopRanking(int p_nType)
    {
        // The three winner lists are emptied before the request, so onSuccess can add without
        // clearing again.
        m_lstDayTopUsers.clear();
        m_lstWeekTopUsers.clear();
        m_lstMonthTopUsers.clear();

        // The adapters are notified only when all three exist; initUI creates them before any load
        // can run.
        if(m_RankDayTopAdater != null && m_RankWeekTopAdater != null && m_RankMonthTopAdater != null) {
            m_RankDayTopAdater.notifyDataSetChanged();
            m_RankWeekTopAdater.notifyDataSetChanged();
            m_RankMonthTopAdater.notifyDataSetChanged();
        }

        // One request returns all three winner groups for the given sex filter.
        m_app.getNet().getTopRankList(m_mainActivity, m_app.getMe().Latitude, m_app.getMe().Longitude, p_nType, new Net.OnResponseListener()
        {
            @Override
            public void onSuccess(Net.ResponseResult p_result)
            {
                Net.GetTopRankingListResult result = (Net.GetTopRankingListResult) p_result;

                // Each list keeps its identity, so the adapters built in initUI see the new rows
                // after notifyDataSetChanged.
                m_lstDayTopUsers.addAll(result.DayUsers);
                m_lstWeekTopUsers.addAll(result.WeekUsers);
                m_lstMonthTopUsers.addAll(result.MonthUsers);

                m_RankDayTopAdater.notifyDataSetChanged();
                m_RankWeekTopAdater.notifyDataSetChanged();
                m_RankMonthTopAdater.notifyDataSetChanged();

                mSwipeRefreshHelper.refreshComplete();
            }

            @Override
            public void onFailure(String p_strErrorMsg)
            {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                mSwipeRefreshHelper.refreshComplete();
            }
        });
    }

    /*화상채팅*/
    @Override
    public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_data)
    {
        // Results of other request codes, and results with no data, are ignored; the re-enable
        // timer is then not started.
        if (p_nRequestCode == VIDEO_DIRET_REQ)
        {
            if (p_data == null)
                return;

            // checkVideoDelay2 stays false for 5 seconds after a call returns, then
            // m_VideoDelayHandler2 sets it back to true.
            m_CancleHandler.removeMessages(0);
            m_app.checkVideoDelay2 = false;
            m_VideoDelayHandler2.sendEmptyMessageDelayed(0, 5 * 1000);  //5초 후 영상 채팅 요청 가능하게 핸들러

            // Missing extras give 0 seconds, false flags and null strings.
            int w_nSeconds = p_data.getIntExtra("ChatTimeInSeconds", 0);
            boolean w_bAutoDisconnected     = p_data.getBooleanExtra("AutoDisconnected", false);
            String                  w_sDevTime = p_data.getStringExtra("DeviceTime");
            String                  w_sToUser = p_data.getStringExtra("ToUser");
            String                  w_sFromUser = p_data.getStringExtra("FromUser");

            boolean w_PointLackDisconnected = p_data.getBooleanExtra("PointLackDisconnected", false);

            // Only a call that lasted more than 0 seconds is settled on the server; the end log
            // below is sent either way.
            if (w_nSeconds > 0)
            {
                // FromUser and ToUser are the id parts of the room id, so they must be numeric for
                // parseInt.
                m_app.getNet().videoChatFinished(m_mainActivity, w_sDevTime, Integer.parseInt(w_sFromUser), Integer.parseInt(w_sToUser), w_nSeconds, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.VideoChatFinishedResult result = (Net.VideoChatFinishedResult) p_result;

                        // Only a user with Sex 1 gets the cash toast, and only when the server
                        // reports a positive cash change.
                        if (m_app.getMe().Sex == 1) {
                            if (result.RequesterCashDiff > 0)
                                Toast.makeText(m_mainActivity, String.format("%d캐시가 적립되었습니다.", result.RequesterCashDiff), Toast.LENGTH_LONG).show();
                        }

                        // Points and cash come from the server after settlement and replace the
                        // local values before save and the header refresh.
                        m_app.getMe().Points = result.RequesterPoint;
                        m_app.getMe().Cash = result.RequesterCash;

                        m_app.getMe().save(m_mainActivity);

                        m_mainActivity.showPointCash();
                        // When the call ended because points ran out, the purchase screen opens
                        // once settlement succeeds.
                        if (w_PointLackDisconnected)
                        {
                            Intent intent = new Intent(m_mainActivity, PurchaseActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {

                    }
                });
            }

            // The end log is sent even for a zero-second call; only its success clears the
            // endpoint's directVideo flag.
            m_app.getNet().getVideoEndLog(m_mainActivity, w_sDevTime, w_sToUser, w_sFromUser, w_nSeconds, new Net.OnResponseListener()
            {
                @Override
                public void onSuccess(Net.ResponseResult p_result)
                {
                    if (m_app.getXmppEndPoint() != null)
                        m_app.getXmppEndPoint().directVideo = false;
                }

                @Override
                public void onFailure(String p_strErrorMsg)
                {
                }
            });
        }
    }


    /*Ranking 화상, 메세지*/
    private void onRankTopSend(final UserInfo p_userInfo)
    {
        // Same checks as onRankingUser_Message for a winner-grid user, but btnMessage is not
        // changed.
        if(m_app.getDbManager().isBlockUser(p_userInfo)){
            Toast.makeText(m_mainActivity, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
            return;
        }

        /*회원상태 검사*/
        if (m_mainActivity.proc_stop_member_1(m_app.getMe(), m_app.getMe().UserStatus, m_app.getMe().UserStatusDate)) return;
        if (m_mainActivity.proc_stop_member_1(p_userInfo, p_userInfo.UserStatus, p_userInfo.UserStatusDate)) return;

        if (p_userInfo.Sex == m_app.getMe().Sex)
            Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
        else{
            m_peerUserInfoForMessaging = p_userInfo;

            showSendMessageDialog(p_userInfo);
        }
    }

    private void showSendMessageDialog(UserInfo userInfo)
    {
        // m_app.getMsgPoint() supplies the message cost, and this fragment receives the dialog's
        // callbacks.
        new SendMessageDialog(m_mainActivity, userInfo, m_app.getMsgPoint(), null, this).show();
    }

    /**
     * Same checks and profile dialog as onRankingUser_onVideoCallBtnClick for a winner-grid user,
     * without changing btnVideo.
     */
    private void onRankTopvideoChatting(final UserInfo p_userInfo) {
        if(m_app.getDbManager().isBlockUser(p_userInfo)){
            Toast.makeText(m_mainActivity, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
            return;
        }

        /*회원상태 검사*/
        if (m_mainActivity.proc_stop_member_1(m_app.getMe(), m_app.getMe().UserStatus, m_app.getMe().UserStatusDate)) return;
        if (m_mainActivity.proc_stop_member_1(p_userInfo, p_userInfo.UserStatus, p_userInfo.UserStatusDate)) return;

        if (p_userInfo.Sex == m_app.getMe().Sex)
            Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
        else    {
            m_peerUserInfoForMessaging = p_userInfo;

            new VideoProfileDialog(m_mainActivity, m_peerUserInfoForMessaging, new VideoProfileDialog.VideoProfileDialogListener() {
                @Override
                public void onConfirm()
                {
                    checkVideoNoti(m_peerUserInfoForMessaging);
                }

                @Override
                public void onClose()
                {

                }
            }).show();
        }
    }


    /**
     * Asks the server for the peer's video-alert setting and online state, and picks one of three
     * outcomes. A failure opens the point-lack dialog.
     */
    private void checkVideoNoti(final UserInfo userInfo)
    {
        m_app.getNet().videoPointCheck(m_mainActivity, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserInfoResult result = (Net.GetUserInfoResult) p_result;

                // With video alerts on, the call proceeds at once through onDirectDialog_Ok, which
                // does its own SDK and point checks.
                if (result.UserInfo.NotifyDVideo)//영상 채팅 알림 설정 체크
                {
                    // null is passed because onDirectDialog_Ok does not read its dialog argument.
                    onDirectDialog_Ok(null);
                }
                else if (!result.UserInfo.NotifyDVideo && result.UserInfo.Online == 1)//영상채팅 알림 끔, 온라인일 때
                {
                    // Alerts off and peer online: the caller is told by toast and a local
                    // notification, and no call starts.
                    Toast.makeText(m_mainActivity, m_mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
                }
                else if (!result.UserInfo.NotifyDVideo && result.UserInfo.Online == 0)//영상채팅 알림 끔, 로그아웃일 때,
                {
                    // Alerts off and peer offline (Online 0): an XMPP text of the resource message
                    // plus "_" and the current milliseconds goes out when connected. A push
                    // follows either way, and the note is stored locally as an outgoing message.
                    if (m_app.getXmppEndPoint() != null) {
                        String w_Msg = String.format("%s_%d", m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target), System.currentTimeMillis());
                        m_app.getXmppEndPoint().sendMessageText(userInfo, w_Msg);
                    }
                    // Online values other than 0 or 1 with alerts off match no branch, and nothing
                    // happens.
                    m_mainActivity.onSendPushMessage(userInfo.UserId, 1, m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target));
                    m_app.getDbManager().saveUserInfo(userInfo);
                    m_app.getDbManager().insertMessage(userInfo, true, m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_me), false, 1);
                    // The unread counter is refreshed because a message row was just inserted.
                    m_app.g_mainActivity.updateUnreadMessageNumber();
                    Toast.makeText(m_mainActivity, m_mainActivity.getResources().getString(R.string.msg_peer_user_logout), Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_logout));
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                // Any failure of the check, not only a point shortage, shows the point-lack
                // dialog.
                m_dlgPointLack.show(getResources().getString(R.string.point_lack_title), getResources().getString(R.string.point_lack_comment), false, 2, getFragmentManager());
            }
        });
    }
    /**
     * Grid adapter for one group of winners. It is an inner class, so its clicks call the
     * fragment's onRankTopSend and onRankTopvideoChatting and use the fragment's getResources.
     */
    class RankTopListAdater extends BaseAdapter
    {
        private Context                 m_context;
        private GogotalkApplication     m_app;
        private LayoutInflater          m_layoutInflater;

        private ArrayList<UserInfo>     m_lstTopUsers;

        /**
         * 0, 1 or 2; picks the daily, weekly or monthly prize labels in getView.
         */
        private int                     m_type;

        /**
         * The list is kept by reference, so changes made by loadTopRanking show after
         * notifyDataSetChanged.
         */
        public RankTopListAdater(Context p_context, ArrayList<UserInfo> p_lstTopUsers, int type)
        {
            m_app                = (GogotalkApplication) p_context.getApplicationContext();
            m_layoutInflater   = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_lstTopUsers        = p_lstTopUsers;
            m_type               = type;
            m_context       = p_context;
        }

        @Override
        public int getCount()
        {
            return m_lstTopUsers.size();
        }

        @Override
        public Object getItem(int position)
        {
            return m_lstTopUsers.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View p_convertView, ViewGroup parent)
        {
            // Recycled rows are reused; every field and listener below is set again so a reused
            // row shows the current user.
            View w_view = p_convertView;
            if (w_view == null)
                w_view = m_layoutInflater.inflate(R.layout.item_rank_top, parent, false);

            // The row's position also gives the rank number (position + 1) and the prize label
            // index.
            final UserInfo w_userInfo = m_lstTopUsers.get(position);

            ImageView iv_user        = (ImageView) w_view.findViewById(R.id.iv_user);
            TextView tv_user         = (TextView) w_view.findViewById(R.id.tv_user);
            ImageView iv_sex         = (ImageView) w_view.findViewById(R.id.iv_sex);
            TextView tv_age          = (TextView) w_view.findViewById(R.id.tv_age);
            ImageButton               bt_send           = (ImageButton) w_view.findViewById(R.id.bt_send);
            ImageButton               bt_video_chatting = (ImageButton) w_view.findViewById(R.id.bt_video_chatting);
            TextView tv_number       = w_view.findViewById(R.id.tv_number);
            TextView tv_point        = w_view.findViewById(R.id.tv_point);
            RelativeLayout            rl_busy           = w_view.findViewById(R.id.rly_busy);
            ImageView                 on_ing            = w_view.findViewById(R.id.iv_ing);

            /* User Image check */
            if (w_userInfo.ProfileCheckStatus == 0)
            {
                // ProfileCheckStatus 0 loads an empty URL so Glide shows the checking placeholder.
                Glide.with(m_mainActivity).load("")
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_image_checking_right))
                        .into(iv_user);
            }
            else if (w_userInfo.ProfileCheckStatus == 2 || w_userInfo.PhotoURL.equals(""))
            {
                // Status 2 or an empty photo URL shows the default image for the user's sex (0 one
                // image, anything else the other).
                Glide.with(m_mainActivity).load("")
                        .apply(RequestOptions.placeholderOf(w_userInfo.Sex == 0 ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right))
                        .into(iv_user);
            }
            else
            {
                // Any other status with a non-empty URL loads the user's photo.
                Glide.with(m_mainActivity).load(w_userInfo.PhotoURL).into(iv_user);
            }
            //--
            tv_user.setText(w_userInfo.NickName);
            // Sex 0 uses the male color and icon; every other value uses the female ones.
            if (w_userInfo.Sex == 0)
            {
                tv_user.setTextColor(getResources().getColor(R.color.male_color));
                iv_sex.setBackgroundResource(R.drawable.ic_sex_mail_small);
            }
            else
            {
                tv_user.setTextColor(getResources().getColor(R.color.female_color));
                iv_sex.setBackgroundResource(R.drawable.ic_sex_femail_small);
            }
            tv_age.setText(String.format(" %d세", w_userInfo.Age));

            //--
            tv_number.setText(String.format("%d", (position + 1)));
//--------
            String dayrankPoint[]   = {"3,000", "1,000", "500"};           /*일일 랭킹*/
            String weekrankPoint[]  = {"20,000", "10,000", "5,000"};       /*주간 랭킹*/
            String monthrankPoint[] = {"30,000", "20,000", "10,000"};      /*월간 랭킹*/

            // The prize label is read at the row's position, so positions 0, 1 and 2 show the
            // first, second and third amounts of the chosen array.
            switch (m_type)
            {
                case 0:
                    tv_point.setText(dayrankPoint[position]);
                    break;

                case 1:
                    tv_point.setText(weekrankPoint[position]);
                    break;

                case 2:
                    tv_point.setText(monthrankPoint[position]);
                    break;
            }

            // The busy badge and its frame animation show only when the user is both busy and
            // online; otherwise the badge is hidden.
            if(w_userInfo.Busy == 1 && w_userInfo.Online == 1) {
                rl_busy.setVisibility(View.VISIBLE);
                on_ing.setBackgroundResource(R.drawable.xml_ing_ani_btn);
                AnimationDrawable frameAnimation = (AnimationDrawable) on_ing.getBackground();
                frameAnimation.start();
            } else rl_busy.setVisibility(View.GONE);

            // Listeners capture this row's user, so a recycled row acts on the user it currently
            // shows.
            bt_send.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onRankTopSend(w_userInfo);
                }
            });

            bt_video_chatting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRankTopvideoChatting(w_userInfo);
                }
            });

            iv_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The image viewer gets a URL: a common image for status 0, a sex-based
                    // default for status 2, otherwise the photo URL. The common images' host comes
                    // from the system property gogotalk.images10 or its default.
                    Intent intent = new Intent(m_context, ImageViewActivity.class);

                    if (w_userInfo.ProfileCheckStatus == 0)
                    {
                        intent.putExtra("GIFURL", System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/image_checking.png");
                    }
                    else if (w_userInfo.ProfileCheckStatus == 2)
                    {
                        intent.putExtra("GIFURL", w_userInfo.Sex == 0 ? System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/default_male.png" : System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/default_female.png");
                    }
                    else
                    {
                        intent.putExtra("GIFURL", w_userInfo.PhotoURL);
                    }

                    m_context.startActivity(intent);
                }
            });

            return w_view;
        }
    }
    /**
     * Drag state for the list touch listener: firstDragFlag marks the first MOVE of a gesture,
     * dragFlag records that a move happened, and the Y positions are reset to 0 on every UP.
     */
    boolean firstDragFlag = true;
    boolean motionFlag    = true;
    boolean dragFlag      = false;
    float startYPosition  = 0.0f;
    float endYPosition    = 0.0f;
}
