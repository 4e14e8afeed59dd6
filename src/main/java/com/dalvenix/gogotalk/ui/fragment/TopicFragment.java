/*
 * Displays a topic list that is fetched from the server page by page. The list is filtered by
 * distance (all, 20, 10, 5, or the user's own topics) and by category. From a row the user can
 * open a profile, send a paid message, delete their own topic or start a direct video call. On
 * creation a chain of requests loads the notice ticker, then the banners, then the first page of
 * topics, and later pages are appended as the list is scrolled to its end. The filter buttons,
 * pull-to-refresh and the scroll listener all share m_lstTopics, m_nCurrentDistance and the
 * loading flags through one loadTopics request path, which ignores stale responses by sequence
 * number. Video calls pass block, suspension, gender and point checks, build a room id, notify the
 * peer and open the call screen, and the call's result is reported back to the server in
 * onActivityResult.
 */
package com.dalvenix.gogotalk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.PrefMgr;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.TopicBannerInfo;
import com.dalvenix.gogotalk.data.TopicInfo;
import com.dalvenix.gogotalk.data.TopicsCategory;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.CreateTopicActivity;
import com.dalvenix.gogotalk.ui.DirectVideoMsgActivity;
import com.dalvenix.gogotalk.ui.ImageViewActivity;
import com.dalvenix.gogotalk.ui.MainActivity;
import com.dalvenix.gogotalk.ui.MyVideoChatActivity;
import com.dalvenix.gogotalk.ui.PurchaseActivity;
import com.dalvenix.gogotalk.ui.dialog.ProfileDialog;
import com.dalvenix.gogotalk.ui.dialog.SendMessageDialog;
import com.dalvenix.gogotalk.ui.dialog.VideoProfileDialog;
import com.dalvenix.gogotalk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvenix.gogotalk.ui.fragment.dialog.ConfirmDialogFragment;
import com.dalvenix.gogotalk.ui.fragment.dialog.DirectVideoDialogFragment;
import com.dalvenix.gogotalk.ui.fragment.dialog.VideoDelayDialogFragment;
import com.dalvenix.gogotalk.ui.listadapter.TopicListAdapter;
import com.dalvenix.gogotalk.ui.widget.ScrollViewText;
import com.dalvenix.gogotalk.xmpp.DirectVideoListener;

import java.util.ArrayList;

/**
 * Acts as its own listener for the topic list adapter and for its confirm, alert, direct-video and
 * video-delay dialogs. It also receives direct-video events from the XMPP endpoint, so every
 * callback below works on this fragment's fields.
 */
public class TopicFragment extends Fragment implements TopicListAdapter.OnTopicList_ActionListener,
        ConfirmDialogFragment.OnConfirmDialog_ActionListener,
        AlertDialogFragment.OnAlertDialog_ActionListener,
        DirectVideoDialogFragment.OnDirectDialog_ActionListener, DirectVideoListener,
        VideoDelayDialogFragment.OnVideoDelayDialog_ActionListener {

    /**
     * Request code for the topic creation screen. A RESULT_OK answer to it empties the list and
     * reloads it from the first page.
     */
    private static final int REQ_CODE_TOPIC_CREATE = 1;

    /**
     * Category used when a fragment is created. onCreate copies it into m_nCurrentCateogryID, so
     * changing it affects only fragments created afterwards.
     */
    public static int firstCategoryID = 1;

    /**
     * Request code for MyVideoChatActivity. Its result carries the call length and the two user
     * ids, which onActivityResult reports to the server.
     */
    private static final int VIDEO_DIRET_REQ = 10;





    /**
     * Stored as its ordinal in the arguments bundle, and sent as an ordinal to the server and to
     * the create screen, so the order of the constants must stay fixed.
     */
    public enum TopicType {
        TopicType_Talk,
        TopicType_Marget,}

    String TAG = "TopicFragment";
    Handler mHandler = new Handler();

    SwipeRefreshLayout mSryt;
    SwipeRefreshHelper mSwipeRefreshHelper;

    private static final int TOPICLIST_UPDATE_INTERVAL = 2 * 60;
    private static final int LOAD_PAGINATION_SIZE = 20;

    private GogotalkApplication m_app;
    private MainActivity m_mainActivity;
    private ListView m_lvTopics;
    private ScrollViewText m_tvNotice;
    private Button m_btnAllTopics;
    private Button m_btnNear20Topics;
    private Button m_btnNear10Topics;
    private Button m_btnNear5Topics;
    private Button m_btnMyTopics;
    private TopicType m_topicType;
    /**
     * Backing list handed to the adapter. Its size is the offset of the next page request, so it
     * must be cleared before a fresh first page is loaded.
     */
    private ArrayList<TopicInfo> m_lstTopics;
    private TopicListAdapter m_topicListAdapter;
    /**
     * Reapplies the adapter type for the current distance and redraws the list whenever it
     * receives a message.
     */
    private Handler m_hTopicListUpdateTimer;
    private ConfirmDialogFragment m_dlgConfirm;
    private AlertDialogFragment m_dlgPointLack;
    private DirectVideoDialogFragment m_dlgDirectVideo;
    private VideoDelayDialogFragment m_videoDelay;
    private boolean btnVideo = true;
    private  boolean btnMessage = true;
    /**
     * Category sent with every topic request. It is initialised from firstCategoryID in onCreate.
     */
    public int m_nCurrentCateogryID = DEFAULT_CATEGORY_ID;
    private static final int DEFAULT_CATEGORY_ID = 1;
    private ArrayList<TopicsCategory> m_lstTopicsCategory = new ArrayList<TopicsCategory>();
    private ArrayList<TopicBannerInfo> m_lstTopicBanner = new ArrayList<TopicBannerInfo>();

    /**
     * Peer of the pending message or video call. The dialog callbacks, checkVideoNoti and
     * onDirectDialog_Ok read it, so each entry point sets it before starting those flows.
     */
    private UserInfo m_peerUserInfoForMessaging = null;
    /**
     * Parts of roomId split on underscores. Indexes 1 to 3 hold the timestamp, the peer id and the
     * own id that are passed to gotoVideoChatting.
     */
    private String[] videoLog;

    private TextView m_move_test;

    /**
     * Topic picked in onTopicList_Delete. onConfirmDialog_Ok reads it after the user confirms.
     */
    private TopicInfo m_topicInfoToDelete = null;

    /**
     * Distance filter: -1 means all topics, 0 means the user's own topics, and 5, 10 or 20 come
     * from the near buttons. Distance 0 also switches the adapter to type 1.
     */
    private int m_nCurrentDistance = -1;

    private int m_nVideoChatBaseCharge = 50;

    /**
     * Room id last built in onDirectDialog_Ok. The sendVideo callback reads it when the server
     * answers.
     */
    private String roomId = "";

    public static boolean selectByTap = true;

    Context context;

    /**
     * Touch state for the drag gesture that shows or hides the floating charge button.
     */
    boolean firstDragFlag = true;
    boolean motionFlag = true, dragFlag = false;
    float startYPosition = 0, endYPosition = 0;


    /**
     * Keeps the type as an ordinal in the fragment arguments. onCreate maps it back with
     * TopicType.values(), and loadTopics and initData rely on that value being present.
     */
    public static TopicFragment newInstance(final TopicType p_topicType) {
        final TopicFragment fragment = new TopicFragment();

        final Bundle bundle = new Bundle();
        bundle.putInt("TopicType", p_topicType.ordinal());
        fragment.setArguments(bundle);

        return fragment;
    }

    public TopicFragment() {
        // Required empty public constructor
    }

    /**
     * Runs before onCreate, so m_app, m_mainActivity and context are set when initData builds the
     * adapter and sends the first requests. The cast throws ClassCastException if the host is not
     * a MainActivity.
     */
    @Override
    public void onAttach(final Activity p_activity) {
        super.onAttach(p_activity);

        m_mainActivity = (MainActivity) p_activity;
        m_app = (GogotalkApplication) p_activity.getApplicationContext();
        context = p_activity;
    }

    @Override
    public void onCreate(final Bundle p_savedInstanceState) {
        if (getArguments() != null) {
            final Bundle bundle = getArguments();
            m_topicType = TopicType.values()[bundle.getInt("TopicType")];
        }

        m_nCurrentCateogryID = firstCategoryID;

        // Data setup and the first requests start here, before the view exists. Their callbacks
        // write to views that are created later in onCreateView.
        initData();

        super.onCreate(p_savedInstanceState);
    }

    @Override
    public View onCreateView(
            final LayoutInflater p_layoutInflater, final ViewGroup p_container, final Bundle p_savedInstanceState) {
        // Inflate the layout for this fragment
        final View fragmentView = p_layoutInflater.inflate(R.layout.fragment_topic, p_container, false);

        initUI(fragmentView);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int p_nRequestCode, final int p_nResultCode, final Intent p_intent) {
        // A newly created topic makes the current paging offset out of date, so the list is
        // emptied before page one is reloaded.
        if (p_nRequestCode == REQ_CODE_TOPIC_CREATE && p_nResultCode == Activity.RESULT_OK) {
            m_lstTopics.clear();
            m_topicListAdapter.notifyDataSetChanged();
            loadTopics(m_nCurrentDistance);
        } else if(p_nRequestCode == VIDEO_DIRET_REQ){
            if(p_intent==null) return;
            m_CancleHandler.removeMessages(0);
            m_app.checkVideoDelay2 = false;
            m_VideoDelayHandler2.sendEmptyMessageDelayed(0,5000);
            final int chatTimeInSeconds = p_intent.getIntExtra("ChatTimeInSeconds", 0);
            final boolean bAutoDisconnected = p_intent.getBooleanExtra("AutoDisconnected", false);
            final String deviceTime=p_intent.getStringExtra("DeviceTime");
            String toUser=p_intent.getStringExtra("ToUser");
            String fromUser=p_intent.getStringExtra("FromUser");
            boolean cashLack = p_intent.getBooleanExtra("PointLackDisconnected", false);
            // Billing is reported only for calls with a positive duration. The ToUser and FromUser
            // extras are parsed as ints here, so they must be numeric strings.
            if(chatTimeInSeconds>0)
            {


                m_app.getNet().videoChatFinished(
                        m_mainActivity, deviceTime,Integer.parseInt(fromUser),Integer.parseInt(toUser), chatTimeInSeconds, new Net.OnResponseListener() {
                            @Override
                            public void onSuccess(final Net.ResponseResult p_result) {
                                final Net.VideoChatFinishedResult videoChatFinishedResult = (Net.VideoChatFinishedResult) p_result;
                                // The earned-cash toast appears only for users whose Sex is 1 and
                                // only when the server reports a positive difference. Points and
                                // cash are then replaced with the server totals, saved and
                                // redrawn.
                                if (m_app.getMe().Sex == 1 && videoChatFinishedResult.RequesterCashDiff > 0) {
                                    Toast.makeText(m_mainActivity,
                                            String.format("%d캐시가 적립되었습니다.", videoChatFinishedResult.RequesterCashDiff),
                                            Toast.LENGTH_LONG).show();
                                }
                                m_app.getMe().Points = videoChatFinishedResult.RequesterPoint;
                                m_app.getMe().Cash = videoChatFinishedResult.RequesterCash;
                                m_app.getMe().save(m_mainActivity);
                                m_mainActivity.showPointCash();
                                // When the call ended because points ran out, the purchase screen
                                // opens after the balance update.
                                if (cashLack) {
                                    Intent intent = new Intent(m_mainActivity, PurchaseActivity.class);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onFailure(final String p_strErrorMsg) {

                            }
                        });

            }
            // The end log is sent for every returned call, including zero-length ones. It clears
            // the endpoint's directVideo flag once the server accepts it.
            m_app.getNet().getVideoEndLog(m_mainActivity,deviceTime,toUser,fromUser,chatTimeInSeconds,new Net.OnResponseListener(){
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    m_app.getXmppEndPoint().directVideo = false;
                }

                @Override
                public void onFailure(String p_strErrorMsg) {

                }
            });

        }
    }

    //  <<Methods>>
    private void initUI(final View p_view) {
        // The background flag is read from shared preferences every time the view is created. It
        // is copied into the application-wide is_snow_show field, so other code reads the same
        // value.
        final SharedPreferences preferences = m_app.getSharedPreferences("Bora_Prefs", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(preferences);
        GogotalkApplication.is_snow_show = prefMgr.getBoolean("background_show", false);
        ImageView background = (ImageView) p_view.findViewById(R.id.iv_background);
        if(GogotalkApplication.is_snow_show)
        {
            background.setVisibility(View.VISIBLE);
            Glide.with(m_app).load(R.drawable.snow).into(background);
        } else {
            background.setVisibility(View.GONE);
        }
        m_move_test = (TextView)p_view.findViewById(R.id.tv_move_test);
        m_tvNotice = (ScrollViewText) p_view.findViewById(R.id.tv_notice);
        m_btnAllTopics = (Button) p_view.findViewById(R.id.category_all);
        m_btnNear20Topics = (Button) p_view.findViewById(R.id.category_20km);
        m_btnNear10Topics = (Button) p_view.findViewById(R.id.category_10km);
        m_btnNear5Topics = (Button) p_view.findViewById(R.id.category_5km);
        m_btnMyTopics = (Button) p_view.findViewById(R.id.category_my);
        // All topics is the starting filter, matching m_nCurrentDistance = -1 set in initData, so
        // its label starts highlighted.
        m_btnAllTopics.setTextColor(getResources().getColor(R.color.text_red_color));
        m_btnAllTopics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clearing load_completed lets scroll paging resume for the new filter.
                // loadTopics(int) clears it again before sending the request.
                load_completed = false;
                onAllTopicsButtonClicked();
            }
        });

        m_btnNear20Topics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                load_completed = false;
                onNear20TopicsButtonClicked();
            }
        });

        m_btnNear10Topics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                load_completed = false;
                onNear10TopicsButtonClicked();
            }
        });

        m_btnNear5Topics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                load_completed = false;
                onNear5TopicsButtonClicked();
            }
        });

        m_btnMyTopics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onMyTopicsButtonClicked();
            }
        });

        p_view.findViewById(R.id.market_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View p_view) {
                onWriteTopicButtonClicked();
            }
        });

        if (m_topicType == TopicType.TopicType_Talk) {
            m_btnMyTopics.setText("마이톡");
        } else {
            m_btnMyTopics.setText("마이톡");
        }

        m_lvTopics = (ListView) p_view.findViewById(R.id.marketListView);

        m_mainActivity.showFloatingChargeBtn(true);
        m_mainActivity.showTnkAd(true);
        // Hide the floating charge button when scrolling down, show it when scrolling up
        m_lvTopics.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The start position is taken from the first MOVE event of a gesture and compared
                // with the UP position. A finger move of more than 10 pixels upward hides the
                // button, and one downward shows it. Example: start 400 and end 380 is a 20-pixel
                // upward move, so the button hides; a 5-pixel move changes nothing.
                switch(event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        dragFlag = true;
                        if(firstDragFlag){
                            startYPosition = event.getY();
                            firstDragFlag = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        endYPosition = event.getY();
                        firstDragFlag = true;
                        if(dragFlag){
                            if(startYPosition> endYPosition && (startYPosition- endYPosition)>10) {
                                m_mainActivity.showFloatingChargeBtn(false);
                            } else if(startYPosition< endYPosition && (endYPosition- startYPosition)>10) {
                                m_mainActivity.showFloatingChargeBtn(true);
                            }
                        }
                        startYPosition = 0;
                        endYPosition = 0;
                        dragFlag = false;
                        motionFlag = false;
                        break;
                }
                // Returning false passes the event on to the ListView, so it still scrolls.
                return false;
            }
        });

        // The adapter was built in initData around the same m_lstTopics list that loadTopics
        // appends to.
        m_lvTopics.setAdapter(m_topicListAdapter);
        //Load on scrolling down
        m_lvTopics.setOnScrollListener(new AbsListView.OnScrollListener(){

            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires when the last row becomes visible. flag_loading blocks a second request
                // while one is in flight, and load_completed stops requests after a short page. An
                // empty list never triggers this, so the first page must come from another path.
                if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount!=0)
                {
                    if(flag_loading == false) {
                        if(!load_completed) {
                            loadTopics(m_nCurrentDistance, 2, m_nCurrentCateogryID);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

	    });

        mSryt = (SwipeRefreshLayout)p_view.findViewById(R.id.swipe_layout);

        mSryt.setColorSchemeColors(ContextCompat.getColor(m_mainActivity,R.color.tab_btn_color_on));
        // Pull-to-refresh restarts paging: emptying the list makes the next offset 0.
        mSryt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                m_lstTopics.clear();
                m_topicListAdapter.notifyDataSetChanged();

                load_completed = false;
                loadTopics(m_nCurrentDistance, 1, m_nCurrentCateogryID);

            }
        });

        // The dialog fragments are created once per view and reused by the callbacks below.
        // setCancelable(false) stops back presses from dismissing them.
        m_dlgConfirm = ConfirmDialogFragment.newInstance(this);
        m_dlgConfirm.setCancelable(false);

        m_dlgDirectVideo = DirectVideoDialogFragment.newInstance(this);
        m_dlgDirectVideo.setCancelable(false);

        m_videoDelay = VideoDelayDialogFragment.newInstance(this);
        m_videoDelay.setCancelable(false);

        //Topic Category
        m_lstTopicsCategory.clear();
        // The category list is cleared just above, so a recreated view does not collect duplicate
        // entries. A failure only shows the server message.
        m_app.getNet().getTopicsCategoryList(m_mainActivity, new Net.OnResponseListener() {
            @Override
            public void onSuccess(final Net.ResponseResult p_result) {
                final Net.TopicsCategoryList topicsCategoryListResult = (Net.TopicsCategoryList) p_result;
                for (final TopicsCategory topicCategory : topicsCategoryListResult.Categories) {
                    m_lstTopicsCategory.add(topicCategory);
                }
            }

            @Override
            public void onFailure(final String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Each near filter first highlights its own label. If the user's location is unknown, it hides
     * the list and returns, leaving the previous distance and rows untouched; otherwise it sets
     * the distance and reloads from page one.
     */
    private void onNear20TopicsButtonClicked() {

        int colorBlack = getResources().getColor(R.color.text_gray_color);
        int colorRed = getResources().getColor(R.color.text_red_color);
        m_btnAllTopics.setTextColor(colorBlack);
        m_btnNear5Topics.setTextColor(colorBlack);
        m_btnNear10Topics.setTextColor(colorBlack);
        m_btnNear20Topics.setTextColor(colorRed);
        m_btnMyTopics.setTextColor(colorBlack);

        m_lvTopics.setVisibility(m_app.getMe().isLocationKnown() ? View.VISIBLE : View.INVISIBLE);

        if (!m_app.getMe().isLocationKnown())
            return;

        m_lstTopics.clear();
        m_nCurrentDistance = 20;
        m_topicListAdapter.notifyDataSetChanged();

        loadTopics(m_nCurrentDistance);
    }

    /**
     * Same flow as the 20 filter, with distance 10.
     */
    private void onNear10TopicsButtonClicked() {

        int colorBlack = getResources().getColor(R.color.text_gray_color);
        int colorRed = getResources().getColor(R.color.text_red_color);
        m_btnAllTopics.setTextColor(colorBlack);
        m_btnNear5Topics.setTextColor(colorBlack);
        m_btnNear10Topics.setTextColor(colorRed);
        m_btnNear20Topics.setTextColor(colorBlack);
        m_btnMyTopics.setTextColor(colorBlack);

        m_lvTopics.setVisibility(m_app.getMe().isLocationKnown() ? View.VISIBLE : View.INVISIBLE);

        if (!m_app.getMe().isLocationKnown())
            return;

        m_lstTopics.clear();
        m_nCurrentDistance = 10;
        m_topicListAdapter.notifyDataSetChanged();

        loadTopics(m_nCurrentDistance);
    }

    /**
     * Same flow as the 20 filter, with distance 5.
     */
    private void onNear5TopicsButtonClicked() {

        int colorBlack = getResources().getColor(R.color.text_gray_color);
        int colorRed = getResources().getColor(R.color.text_red_color);
        m_btnAllTopics.setTextColor(colorBlack);
        m_btnNear5Topics.setTextColor(colorRed);
        m_btnNear10Topics.setTextColor(colorBlack);
        m_btnNear20Topics.setTextColor(colorBlack);
        m_btnMyTopics.setTextColor(colorBlack);

        m_lvTopics.setVisibility(m_app.getMe().isLocationKnown() ? View.VISIBLE : View.INVISIBLE);

        if (!m_app.getMe().isLocationKnown())
            return;

        m_lstTopics.clear();
        m_nCurrentDistance = 5;
        m_topicListAdapter.notifyDataSetChanged();

        loadTopics(m_nCurrentDistance);
    }

    /**
     * Distance 0 requests the user's own topics and needs no location, so the list is made visible
     * without a location check.
     */
    private void onMyTopicsButtonClicked() {
        m_lvTopics.setVisibility(View.VISIBLE);

        int colorBlack = getResources().getColor(R.color.text_gray_color);
        int colorRed = getResources().getColor(R.color.text_red_color);
        m_nCurrentDistance = 0;
        m_btnAllTopics.setTextColor(colorBlack);
        m_btnNear5Topics.setTextColor(colorBlack);
        m_btnNear10Topics.setTextColor(colorBlack);
        m_btnNear20Topics.setTextColor(colorBlack);
        m_btnMyTopics.setTextColor(colorRed);

        m_lstTopics.clear();
        m_topicListAdapter.notifyDataSetChanged();

        loadTopics(m_nCurrentDistance);
    }

    /**
     * Distance -1 requests all topics, with no location check.
     */
    private void onAllTopicsButtonClicked() {
        m_lvTopics.setVisibility(View.VISIBLE);

        m_nCurrentDistance = -1;
        int colorBlack = getResources().getColor(R.color.text_gray_color);
        int colorRed = getResources().getColor(R.color.text_red_color);
        m_btnAllTopics.setTextColor(colorRed);
        m_btnNear5Topics.setTextColor(colorBlack);
        m_btnNear10Topics.setTextColor(colorBlack);
        m_btnNear20Topics.setTextColor(colorBlack);
        m_btnMyTopics.setTextColor(colorBlack);

        m_lstTopics.clear();
        m_topicListAdapter.notifyDataSetChanged();

        loadTopics(m_nCurrentDistance);
    }

    private void onWriteTopicButtonClicked() {
        // The user's status and its date are fetched and saved first. proc_stop_member then
        // decides from them, and when it returns true the create screen is not opened. A failed
        // request does nothing.
        m_app.getNet().getUserInfo(m_mainActivity, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(final Net.ResponseResult p_result) {
                final Net.GetUserInfoResult getUserInfoResult = (Net.GetUserInfoResult) p_result;
                m_app.getMe().UserStatus = getUserInfoResult.UserInfo.UserStatus;
                m_app.getMe().UserStatusDate = getUserInfoResult.UserInfo.UserStatusDate;
                m_app.getMe().save(m_mainActivity);
                if (m_mainActivity.proc_stop_member(m_app.getMe(), getUserInfoResult.UserInfo.UserStatusDate))
                    return;

                final Intent intent = new Intent(m_mainActivity, CreateTopicActivity.class);
                // The create screen receives the topic type ordinal and the current category. Its
                // RESULT_OK answer is handled in onActivityResult.
                intent.putExtra("TopicType", m_topicType.ordinal());
                intent.putExtra("TopicCategory", m_nCurrentCateogryID);
                startActivityForResult(intent, REQ_CODE_TOPIC_CREATE);
            }

            @Override
            public void onFailure(final String p_strErrorMsg) {
            }
        });
    }

    /**
     * Runs from onCreate after onAttach, so m_app and context are already set. The adapter
     * receives m_lstTopics and m_lstTopicBanner, which loadTopics and loadTopicBanner fill later.
     */
    private void initData() {
        m_lstTopics = new ArrayList<>();
        m_topicListAdapter = new TopicListAdapter(m_app, m_lstTopics, m_lstTopicBanner, m_topicType, this, context);


        // Starts on the all-topics filter, matching the label highlighted in initUI.
        m_nCurrentDistance = -1;
        // The first topics load is chained: notices finish, then banners load, then topics load.
        // If the banner request fails, no topics appear until the user refreshes or picks a
        // filter.
        loadTopicNotices();
        m_hTopicListUpdateTimer = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if(m_nCurrentDistance==0) {
                    m_topicListAdapter.setType(1);
                } else {
                    m_topicListAdapter.setType(0);
                }
                m_topicListAdapter.notifyDataSetChanged();

            }
        };

        m_dlgPointLack = AlertDialogFragment.newInstance(this);
        m_dlgPointLack.setCancelable(false);

        // Registers for direct-video events only when the application already has an XMPP
        // endpoint.
        if(m_app!=null&&m_app.getXmppEndPoint()!=null)
        m_app.getXmppEndPoint().setDirectVideoListener(this);
    }
    private void loadTopicBanner() {
        // Banners are cleared before the request, so a repeated call does not append duplicates.
        // Only a successful response starts the first topics load.
        m_lstTopicBanner.clear();
        m_app.getNet().getTopicBanner(m_mainActivity, 1, m_app.getMe().Sex, new Net.OnResponseListener() {
            @Override
            public void onSuccess(final Net.ResponseResult p_result) {
                final Net.GetTopicBannerResult getTopicBannerResult = (Net.GetTopicBannerResult) p_result;
                m_lstTopicBanner.addAll(getTopicBannerResult.Banners);
                m_topicListAdapter.setBannerData(m_lstTopicBanner);
                loadTopics(m_nCurrentDistance);

            }

            @Override
            public void onFailure(final String p_strErrorMsg) {

            }
        });
    }
    private void loadTopicNotices() {
        // Notices are joined into one ticker string: the first is taken as it is, and each later
        // one is appended after a long run of spaces. Example: notices A and B give A, the spaces,
        // then B. Both success and failure continue to loadTopicBanner.
        m_app.getNet().getTopiNotice(m_mainActivity, 1, m_app.getMe().UserId, m_app.getMe().Sex, new Net.OnResponseListener() {
            @Override
            public void onSuccess(final Net.ResponseResult p_result) {
                final Net.TopicNoticeResult TopicNoticeResult = (Net.TopicNoticeResult) p_result;
                String content = "";
                String moveNotice = "";
                for(int i=0; i<TopicNoticeResult.Notices.size();i++) {
                    if(i==0) {
                        content = TopicNoticeResult.Notices.get(i).content;
                        moveNotice = TopicNoticeResult.Notices.get(i).content;
                    } else {
                        content = content + "                                                          " + TopicNoticeResult.Notices.get(i).content;
                        moveNotice = moveNotice + "    " + TopicNoticeResult.Notices.get(i).content;
                    }
                }

                m_tvNotice.setText(content);

                m_tvNotice.startScroll();


                m_move_test.setText(content);
                // A marquee TextView scrolls only while selected, so setSelected(true) starts the
                // second ticker.
                m_move_test.setSelected(true);

                loadTopicBanner();
            }

            @Override
            public void onFailure(final String p_strErrorMsg) {
                loadTopicBanner();
            }
        });
    }
    /**
     * Restarts paging for a new filter or a reload: it clears load_completed and requests with
     * load type 1 in the current category. Callers empty m_lstTopics first, so the offset is 0.
     */
    private void loadTopics(final int p_nDistance) {
        load_completed = false;
        loadTopics(p_nDistance, 1, m_nCurrentCateogryID);
    }
    private boolean flag_loading = false;
    private boolean load_completed = false;
    /**
     * Incremented for each request. A callback whose captured number no longer matches belongs to
     * a superseded request and is ignored.
     */
    private int m_nRequestSeq = 0;

    /**
     * Requests the next page, using m_lstTopics.size() as the offset and 20 as the page size.
     * Example: after two full pages the offset is 40; a third page of 5 topics is appended and
     * marks loading as complete, while a full page of 20 leaves paging open.
     */
    private void loadTopics(final int p_nDistance, final int p_nLoadType, final int p_nCategoryID) {
        flag_loading = true;
        // Example: tapping the 5 filter and then the 10 filter quickly gives sequence numbers 1
        // and 2. A late answer to request 1 is dropped, so its rows never mix into the 10 list,
        // and flag_loading stays set until request 2 answers.
        final int nRequestSeq = ++m_nRequestSeq;
        m_app.getNet().getTopics(m_mainActivity, m_topicType.ordinal(), m_app.getMe().UserId,
                m_app.getMe().Latitude, m_app.getMe().Longitude,
                p_nDistance, m_lstTopics.size(), LOAD_PAGINATION_SIZE, p_nCategoryID, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(final Net.ResponseResult p_result) {
                        if (nRequestSeq != m_nRequestSeq) return;
                        flag_loading = false;
                        // The refresh spinner is stopped on success and on failure.
                        mSryt.setRefreshing(false);
                        final Net.GetTopicsResult getTopicsResult = (Net.GetTopicsResult) p_result;

                        // The adapter type follows the distance used for this request: 1 for the
                        // user's own topics and 0 otherwise.
                        if(getTopicsResult.Topics.size() > 0){
                            m_lvTopics.setVisibility(View.VISIBLE);
                            m_lstTopics.addAll(getTopicsResult.Topics);

                            if(p_nDistance==0) {
                                m_topicListAdapter.setType(1);
                            } else {
                                m_topicListAdapter.setType(0);
                            }
                            m_topicListAdapter.notifyDataSetChanged();
                            // A page shorter than the page size ends paging.
                            if(getTopicsResult.Topics.size() < LOAD_PAGINATION_SIZE)
                                load_completed = true;
                        } else {
                            // An empty answer hides the list only when no rows are shown yet, and
                            // it ends paging in every case.
                            if(m_lstTopics.size() == 0) m_lvTopics.setVisibility(View.GONE);
                            if(p_nDistance==0) {
                                m_topicListAdapter.setType(1);
                            } else {
                                m_topicListAdapter.setType(0);
                            }
                            m_topicListAdapter.notifyDataSetChanged();
                            load_completed = true;
                        }
                    }

                    @Override
                    public void onFailure(final String p_strErrorMsg) {
                        // Stale failures are ignored as well. A current failure clears
                        // flag_loading without setting load_completed, so the next scroll to the
                        // end retries.
                        if (nRequestSeq != m_nRequestSeq) return;
                        flag_loading = false;
                        mSryt.setRefreshing(false);
                        Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Opens DirectVideoMsgActivity with room id 0 when message 0 fires. onActivityResult and
     * onEndDirectVideo remove any pending message 0 before it can fire.
     */
    private Handler m_CancleHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(m_mainActivity, DirectVideoMsgActivity.class);
            intent.putExtra("roomid","0");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    /**
     * Sets the application's checkVideoDelay once a message posted by onEndDirectVideo arrives 15
     * seconds later. gotoVideoChatting removes a pending message and clears the flag.
     */
    private Handler m_VideoDelayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            m_app.checkVideoDelay = true;
        }
    };

    /**
     * Sets checkVideoDelay2 once the message posted 5 seconds after a call screen returns arrives.
     * gotoVideoChatting removes a pending message.
     */
    private Handler m_VideoDelayHandler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            m_app.checkVideoDelay2 = true;
        }
    };

    /**
     * Asks the server about the peer, then follows one of three paths. With NotifyDVideo on, the
     * call starts at once through onDirectDialog_Ok with a null dialog. With it off and Online 1,
     * only a toast and a local notice appear. With it off and Online 0, an alarm text is sent over
     * XMPP and by push, stored in the local message table, and the unread count is refreshed.
     * Other Online values do nothing.
     */
    private void checkVideoNoti(final UserInfo peerUser) {
        m_app.getNet().videoPointCheck(m_mainActivity, m_app.getMe().UserId, peerUser.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(final Net.ResponseResult p_result) {
                final Net.GetUserInfoResult result = (Net.GetUserInfoResult) p_result;

                if(result.UserInfo.NotifyDVideo){
                    onDirectDialog_Ok(null);
                }else if(!result.UserInfo.NotifyDVideo && result.UserInfo.Online == 1) {
                    Toast.makeText(m_mainActivity, m_mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
                    // 상대방이 영상알람을 풀어버리면 상대방한테 푸시알림은 안 보냄
                    m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));

                }else if(!result.UserInfo.NotifyDVideo && result.UserInfo.Online == 0) {

                    if (m_app.getXmppEndPoint() != null) {
                        // The alarm text is the alarm string, an underscore, and the current time
                        // in milliseconds.
                        String messageText = String.format("%s_%d",
                                m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target), System.currentTimeMillis());
                        m_app.getXmppEndPoint().sendMessageText(peerUser, messageText);
                    }
                    m_mainActivity.onSendPushMessage(peerUser.UserId, 1, m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target));
                    m_app.getDbManager().saveUserInfo(peerUser);
                    m_app.getDbManager().insertMessage(peerUser, true,
                            m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_me), false, 1);

                    m_app.g_mainActivity.updateUnreadMessageNumber();
                    Toast.makeText(m_mainActivity,  m_mainActivity.getResources().getString(R.string.msg_peer_user_logout), Toast.LENGTH_SHORT).show();

                    // 상대방이 로그아웃 상태 일 때는 상대방한테 푸시알림을 보냄
                    m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_logout));
                }
            }

            @Override
            public void onFailure(final String p_strErrorMsg) {
                // Any request failure is shown as the point-lack dialog, whose OK button opens the
                // purchase screen.
                m_dlgPointLack.show(getResources().getString(R.string.point_lack_title),
                        getResources().getString(R.string.point_lack_comment),
                        false, 2, getFragmentManager());
            }
        });
    }

    @Override
    public void onTopicList_Select(final TopicInfo p_topicInfo) {
        new ProfileDialog(m_mainActivity, p_topicInfo.UserInfo, new ProfileDialog.ProfileDialogListener(){

            @Override
            public void onConfirm() {
                m_lstTopics.clear();
                m_topicListAdapter.notifyDataSetChanged();
                loadTopics(m_nCurrentDistance);
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onVideoCall(UserInfo peerUser) {
                if (m_app.getDbManager().isBlockUser(peerUser)) {
                    Toast.makeText(m_mainActivity,
                            "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
                    return;
                }
                // proc_stop_member_1 is checked for both users, and a true result from either one
                // stops the call.
                if (m_mainActivity.proc_stop_member_1(m_app.getMe(), m_app.getMe().UserStatus, m_app.getMe().UserStatusDate))
                    return;
                if (m_mainActivity.proc_stop_member_1(peerUser, peerUser.UserStatus, peerUser.UserStatusDate))
                    return;

                m_peerUserInfoForMessaging = peerUser;
                btnVideo = false;

                if(m_app.getMe().Sex == m_peerUserInfoForMessaging.Sex){
                    Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
                }else {
                    checkVideoNoti(m_peerUserInfoForMessaging);
                }
            }
        }).show();
    }

    @Override
    public void onTopicList_Message(final TopicInfo p_topicInfo) {
        if (m_app.getDbManager().isBlockUser(p_topicInfo.UserInfo)) {
            Toast.makeText(m_mainActivity,
                    "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
            return;
        }
        if (m_mainActivity.proc_stop_member_1(m_app.getMe(), m_app.getMe().UserStatus, m_app.getMe().UserStatusDate))
            return;
        if (m_mainActivity.proc_stop_member_1(p_topicInfo.UserInfo, p_topicInfo.UserInfo.UserStatus, p_topicInfo.UserInfo.UserStatusDate))
            return;

        // The send callback reads this field when the button is clicked and keeps that peer for
        // its response.
        m_peerUserInfoForMessaging = p_topicInfo.UserInfo;

        // Same-sex pairs get the chatting-limit toast and no message dialog.
        if(m_app.getMe().Sex == m_peerUserInfoForMessaging.Sex){
            Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
        }else {
            SendMessageDialog messageDialog = new SendMessageDialog(m_mainActivity, p_topicInfo.UserInfo, m_app.getMsgPoint(), p_topicInfo.RegTime, new SendMessageDialog.OnMessageSendButtonClickedListener() {
                @Override
                public void onMessageSendButtonClicked(final String p_strMessage) {
                    btnMessage = true;
                    if (p_strMessage == null || p_strMessage.isEmpty()) {
                        Toast.makeText(m_mainActivity, R.string.msg_input_message, Toast.LENGTH_LONG).show();
                        return;
                    }

                    final UserInfo peerUser = m_peerUserInfoForMessaging;
                    m_app.getNet().sentMessageWithPoints(m_mainActivity, m_app.getMe().UserId, peerUser.UserId, p_strMessage, new Net.OnResponseListener() {
                        @Override
                        public void onSuccess(final Net.ResponseResult p_result) {
                            final Net.SentMessageWithPointsResult result = (Net.SentMessageWithPointsResult) p_result;
                            // Only points are taken from the response. The text then goes out over
                            // XMPP when an endpoint exists, and as a push of nickname, age and
                            // text joined by underscores, for example nick_25_hello, and it is
                            // stored in the local database.
                            m_app.getMe().Points = result.SenderPoint;
                            m_app.getMe().save(m_mainActivity);
                            m_mainActivity.showPointCash();
                            // 상대쪽으로 메시지를 전송하는 용도
                            if (m_app.getXmppEndPoint() != null) {
                                m_app.getXmppEndPoint().sendMessageText(peerUser, p_strMessage);
                            }
                            String pushText = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age, p_strMessage);
                            m_app.g_mainActivity.onSendPushMessage(peerUser.UserId, 1, pushText);
                            // DB에 저장
                            m_app.getDbManager().saveUserInfo(peerUser);
                            m_app.getDbManager().insertMessage(peerUser, true, p_strMessage, false, 0);
                            Toast.makeText(m_mainActivity, R.string.msg_sent_message, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(final String p_strErrorMsg) {
                            Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                        }
                    });


                }

                @Override
                public void onVideoCallBtnClick() {
                    btnMessage = true;
                }

                @Override
                public void onMessageCancleBtnClick() {
                    btnMessage = true;
                }
            });
            messageDialog.show();
        }
    }
    /**
     * Runs when a row's video button is pressed. It applies block and suspension checks to both
     * users and the gender rule, then opens a video profile dialog whose confirm continues to
     * checkVideoNoti.
     */
    private void callVideoChatting(UserInfo peerUser) {
        if (m_app.getDbManager().isBlockUser(peerUser)) {
            Toast.makeText(m_mainActivity,
                    "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
            return;
        }
        if (m_mainActivity.proc_stop_member_1(m_app.getMe(), m_app.getMe().UserStatus, m_app.getMe().UserStatusDate))
            return;
        if (m_mainActivity.proc_stop_member_1(peerUser, peerUser.UserStatus, peerUser.UserStatusDate))
            return;
        m_peerUserInfoForMessaging = peerUser;
        btnVideo = false;
        if(m_app.getMe().Sex == m_peerUserInfoForMessaging.Sex){
            Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
        }else {

            new VideoProfileDialog(m_mainActivity, m_peerUserInfoForMessaging, new VideoProfileDialog.VideoProfileDialogListener() {
                @Override
                public void onConfirm() {
                    // 1:1 영상통화 확인 버튼 리스너
                    checkVideoNoti(m_peerUserInfoForMessaging);
                }

                @Override
                public void onClose() {

                }
            }).show();
        }
    }
    @Override
    public void onTopicList_onVideoCallBtnClick(final TopicInfo p_topicInfo) {
        callVideoChatting(p_topicInfo.UserInfo);
    }

    @Override
    public void onTopicList_Delete(final TopicInfo p_topicInfo) {
        m_topicInfoToDelete = p_topicInfo;
        m_dlgConfirm.show("토크 삭제 확인", "이 토크를 정말로 삭제하시겠습니까?", getFragmentManager(), false);
    }

    @Override
    public ListView onTopicList_ListView() {
        return m_lvTopics;
    }

    @Override
    public void onTopicList_ImageClick(TopicInfo p_topicInfo) {

        // Without an image URL the viewer opens with no GIFURL extra.
        Intent intent = new Intent(m_mainActivity, ImageViewActivity.class);

        if(p_topicInfo.ImageUrl != null && !p_topicInfo.ImageUrl.isEmpty()){
            intent.putExtra("GIFURL", p_topicInfo.ImageUrl);
        }

        startActivity(intent);
    }


    @Override
    public void onConfirmDialog_Ok(final ConfirmDialogFragment p_this) {
        // Deletes the topic saved by onTopicList_Delete, and on success reloads the list from page
        // one.
        m_app.getNet().deleteTopic(m_mainActivity, m_app.getMe().UserId, m_topicInfoToDelete.TopicId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(final Net.ResponseResult p_result) {
                Toast.makeText(m_mainActivity, R.string.msg_topic_deleted, Toast.LENGTH_LONG).show();
                m_lstTopics.clear();
                m_topicListAdapter.notifyDataSetChanged();
                loadTopics(m_nCurrentDistance);
            }

            @Override
            public void onFailure(final String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onConfirmDialog_Cancel(final ConfirmDialogFragment p_this) {
    }

    @Override
    public void onAlertDialog_Ok(final AlertDialogFragment p_this) {
        // OK on the point-lack dialog opens the purchase screen.
        Intent intent = new Intent(m_mainActivity, PurchaseActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAlertDialog_Cancel(final AlertDialogFragment p_this) {

    }

    /**
     * The call limit comes from the caller's points: points divided by the peer's charge, times 30
     * seconds, using integer division. Example: 900 points and a charge of 50 give 18 times 30 =
     * 540 seconds; 40 points give 0, which is raised to 10 seconds; a charge of 0 gives -1. The
     * result returns to onActivityResult under VIDEO_DIRET_REQ.
     */
    private void gotoVideoChatting(String roomId, UserInfo user, UserInfo peerUser,String deviceTime,String touser,String fromUser) {
        m_VideoDelayHandler.removeMessages(0);
        m_VideoDelayHandler2.removeMessages(0);
        m_app.checkVideoDelay = false;
        int maxTime;
        if(peerUser.VideoChatCharge==0) {
            maxTime = -1;
        } else {
            maxTime = m_app.getMe().Points / peerUser.VideoChatCharge * 30;
            if(maxTime == 0) {
                maxTime = 10;
            }
        }
        Intent intent = new Intent(m_mainActivity, MyVideoChatActivity.class);
        intent.putExtra("sender", user.UserId);
        intent.putExtra("receiver", peerUser.UserId);

        intent.putExtra("roomId", roomId); //room id
        intent.putExtra("MaxTimeInSeconds", maxTime); //seconds
        intent.putExtra("DeviceTime", deviceTime);
        intent.putExtra("ToUser", touser);
        intent.putExtra("FromUser", fromUser);
        intent.putExtra("ToUserInfo", peerUser);
        startActivityForResult(intent, VIDEO_DIRET_REQ);
    }

    @Override
    public void onEndDirectVideo(){
        m_CancleHandler.removeMessages(0);
        m_VideoDelayHandler.sendEmptyMessageDelayed(0,15000);
    }

    @Override
    public void onDirectDialog_Ok(final DirectVideoDialogFragment p_this) {
        btnVideo = true;
        // API levels below 14 get a toast and no call.
        if (Build.VERSION.SDK_INT<14){
            Toast.makeText(m_mainActivity, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
            return;
        }
        if (m_app.getMe().Sex == 0 && m_app.getMe().Points < 900) {
            m_dlgPointLack.show(getResources().getString(R.string.point_lack_title),
                    getResources().getString(R.string.point_lack_comment),
                    false, 2, getFragmentManager());
            return;
        }
        // The room id is the signal URL, then /?r=gogotalk_, then the current milliseconds, the
        // peer id and the own id, joined by underscores.
        roomId = String.format("%s/?r=gogotalk_%d_%d_%d",m_app.getSignalUrl(),System.currentTimeMillis() , m_peerUserInfoForMessaging.UserId, m_app.getMe().UserId);
        // Splitting on underscores puts the timestamp, peer id and own id at indexes 1 to 3,
        // provided the signal URL contains no underscore of its own. Example:
        // .../?r=gogotalk_1700_7_9 splits into the prefix, 1700, 7 and 9.
        videoLog = roomId.split("_");
        // The room is sent to the peer over XMPP before the server request, and the peer and room
        // id are stored on the application.
        if (m_app.getXmppEndPoint() != null) {
            m_app.getXmppEndPoint().sendDirectVideo(m_peerUserInfoForMessaging, roomId);
        }
        m_app.setPeer(m_peerUserInfoForMessaging);
        GogotalkApplication.m_roomId = roomId;

        // Only after the server accepts the request is a local request message stored and the call
        // screen opened, with the peer id as ToUser and the own id as FromUser. A failure shows a
        // toast and opens no call screen.
        m_app.getNet().sendVideo(getActivity(), m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, roomId, new Net.OnResponseListener(){
            @Override
            public void onSuccess(final Net.ResponseResult p_result) {
                m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
                m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, "영상채팅요청", false, 0);

                gotoVideoChatting(roomId,m_app.getMe(),m_peerUserInfoForMessaging,videoLog[1],videoLog[2],videoLog[3]);
            }

            @Override
            public void onFailure(final String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDirectDialog_Cancel(DirectVideoDialogFragment p_this) {
        // btnVideo is set back to true by each of the video dialog answers.
        btnVideo = true;
        return;
    }

    @Override
    public void onVDelayDialog_Ok(VideoDelayDialogFragment p_this) {
        btnVideo = true;
    }

    @Override
    public void onVDelayDialog_Cancel(VideoDelayDialogFragment p_this) {
        btnVideo = true;
        return;
    }

}
