/*
 * Shows a paged grid of recommended members, a horizontal strip of real-time members and a
 * rotating banner of three notices, and starts a direct video call when a member is picked. The
 * filter state, sexKind and sortType, is changed by the sex spinner and the three order tabs. Each
 * change goes through selectKind, which empties m_lstUsers, bumps m_nRequestSeq and fetches the
 * first page; scrolling to the end then appends pages until a short page sets load_completed.
 * Picking a member runs callVideoChatting, then checkVideoNoti once the profile dialog is
 * confirmed, then onDirectDialog_Ok, which builds a room URL, notifies the peer and launches
 * MyVideoChatActivity; onActivityResult reports the finished call to the server. Several Handlers
 * drive the notice timer and the video-delay flags kept on the application object.
 */
package com.dalvenix.gogotalk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.AreaInfo;
import com.dalvenix.gogotalk.data.GongjiInfo;
import com.dalvenix.gogotalk.data.RoomInfo;
import com.dalvenix.gogotalk.data.TopicsCategory;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.DirectVideoMsgActivity;
import com.dalvenix.gogotalk.ui.GongjiDetailActivity;
import com.dalvenix.gogotalk.ui.MainActivity;
import com.dalvenix.gogotalk.ui.MyVideoChatActivity;
import com.dalvenix.gogotalk.ui.PurchaseActivity;
import com.dalvenix.gogotalk.ui.dialog.VideoProfileDialog;
import com.dalvenix.gogotalk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvenix.gogotalk.ui.fragment.dialog.DirectVideoDialogFragment;
import com.dalvenix.gogotalk.ui.listadapter.RoomNamesListAdapter;
import com.dalvenix.gogotalk.ui.widget.CircleImageView;
import com.dalvenix.gogotalk.xmpp.DirectVideoListener;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 회원방선택
 */
public class RoomSelectFragment extends Fragment implements DirectVideoDialogFragment.OnDirectDialog_ActionListener
                                                           , AlertDialogFragment.OnAlertDialog_ActionListener
														   ,DirectVideoListener{

    /**
     * Request code for MyVideoChatActivity; onActivityResult handles only results that carry this
     * code.
     */
    private static final int VIDEO_DIRET_REQ = 10;
    /**
     * Labels for the sex spinner in position order. The spinner listener maps positions 0, 1 and 2
     * to sexKind 0, 1 and -1, and getRecommendUserList maps a queried kind back to the same
     * positions.
     */
    private static final String[] SEXES = new String[] {
            "남성", "여성", "전체"
    };
    
    /* 
     * Member variables
     */
    /**
     * 실시간접속자들의 정보를 보관하는 목록
     */
    private ArrayList<UserInfo> m_lstRealTime = new ArrayList<>();
    /**
     * 공지목록
     */
    private ArrayList<GongjiInfo> m_lstGongji = new ArrayList<>();
    /**
     * App context
     */
    private GogotalkApplication             m_app = null;
    /**
     * 부모 MainActivity
     */
    private MainActivity                    m_mainActivity = null;
    /**
     * 지역목록
     */
    private ArrayList<AreaInfo>             m_lstAreas = null;

    /**
     * Area topic categories behind m_spinAreas. Index 0 holds the placeholder entry added in
     * initUI, so spinner position i is list index i.
     */
    private ArrayList<TopicsCategory>       m_lstTopicsCategory = new ArrayList<>();
    /**
     * 채팅방목록
     */
    private ArrayList<RoomInfo>             m_lstRooms = null;
    /**
     * 채팅방회원목록
     */
    private ArrayList<UserInfo>             m_lstUsers = new ArrayList<>();
    
    /*
     * Member UI variables
     */
    /**
     * 구분선택 spinner
     */
    private Spinner                         m_spinAreas;
    /**
     * 채팅방선택 spinner
     */
    private Spinner                         m_spinRooms;
    /**
     * 남녀선택
     */
    private MaterialSpinner m_spinSex;
    /**
     * 회원들을 출력하는 GridView
     */
    private GridViewWithHeaderAndFooter		    m_gvUsers;

    /**
     * 공지 TextView
     */
    private TextView                               m_tvGongji_1, m_tvGongji_2;

    /**
     * Horizontal strip that shows m_lstRealTime through m_adapter; tapping an item passes that
     * member to callVideoChatting.
     */
    private HListView                              hlv_RealTime;

    /*
     * Member grid adapter.
     */
    private ArrayAdapter<UserInfo>          m_gridAdater;

    /**
     * Drives the notice ticker. It is created fresh in useHandler, so it stays null until three
     * notices have arrived, which is why onStop checks it first.
     */
    Handler mHandler;

    private HorizontalListAdapter           m_adapter;

    /**
     * Both dialogs are created once in initUI with this fragment as their listener and cannot be
     * cancelled by the user; the OK button of m_dlgPointLack opens PurchaseActivity through
     * onAlertDialog_Ok.
     */
    private DirectVideoDialogFragment       m_dlgDirectVideo;
    private AlertDialogFragment m_dlgPointLack;
    private TextView                    tv_connect_order;
    private TextView                    tv_rank_order;
    private TextView                    tv_near_order;
    private TextView                    tv_reload;

    private boolean btnVideo = true;
    /**
     * 직접영상요청을 보내는 상대방회원정보
     */
    private UserInfo m_peerUserInfoForMessaging = null;
    /**
     * Last room URL built by onDirectDialog_Ok; it is also the room id that sendVideo reports to
     * the server.
     */
    private String roomId = "";
    /**
     * Page size: a page that returns fewer users than this marks the member list as fully loaded.
     */
    private int                     m_nPageItemCnt = 30;
    private int                             m_nPreLastNum = -1;

    /**
     * Order of the member list. The rank, connect and near tabs set 1, 2 and 3, and the default 2
     * matches the connect tab, which initUI selects.
     */
    private int sortType = 2;
    /**
     * Sex filter that both list requests send: 0 or 1 for spinner positions 0 and 1, and -1 for
     * all. initUI picks the starting value from the own profile.
     */
    private int sexKind = 0;

    SwipeRefreshLayout mSryt;
    SwipeRefreshHelper mSwipeRefreshHelper;
    /**
     * Room URL split on underscores; indices 1 to 3 carry the time, the peer id and the own id to
     * gotoVideoChatting.
     */
    private String [] videoLog;
    /**
     * Touch state for the grid. The first ACTION_MOVE records startYPosition and clears
     * firstDragFlag; ACTION_UP compares that with endYPosition and then resets all of these
     * fields.
     */
    boolean firstDragFlag = true;
    boolean motionFlag = true;
    boolean dragFlag = false;
    float startYPosition = 0.0f;
    float endYPosition = 0.0f;

    RoomSelectFragmentListener                mListener;

    /**
     * Paging guards. flag_loading blocks a second page request while one is in flight,
     * m_nRequestSeq lets replies to earlier filters be discarded, load_completed stops further
     * paging, and first_run makes onResume load the first page once per created view.
     */
    private boolean flag_loading = false;
    private int m_nRequestSeq = 0;
    private boolean load_completed = false;
    private boolean first_run = false;

    /*
     * Constructor
     */
    public RoomSelectFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment without an arguments bundle; all state is set up in onAttach and
     * onCreateView.
     */
    public static RoomSelectFragment newInstance() {
        RoomSelectFragment fragment = new RoomSelectFragment();
        return fragment;
    }
    /*
     *  Fragment override methods.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // first_run is set before initUI so that the next onResume loads the member list; initUI
        // itself only fixes sexKind and sortType and requests no page.
        View v = inflater.inflate(R.layout.fragment_room_select, container, false);
        first_run = true;
        initUI(v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException. initUI uses
        // both fields, and onAttach always runs before onCreateView in the fragment lifecycle.
        m_mainActivity = (MainActivity) activity;
        m_app = (GogotalkApplication) activity.getApplicationContext();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // The real-time strip is refreshed on every resume. The paged list is reloaded only on the
        // first resume after the view was built, so coming back from a call keeps the pages
        // already loaded.
        super.onResume();
        /*
         * 실시간접속회원목록을 얻는다.
         */
        getRealtimelist();
        if (first_run){
            selectKind(sexKind, sortType);
            first_run = false;
        }
    }
    /*
     * Member methods.
     */
    /**
     * UI 초기화함수이다.
     * @param p_view  Activity View
     */
    private void initUI(View p_view) {
        hlv_RealTime = (HListView) p_view.findViewById(R.id.hlv_realtime);
        // The adapter holds the same m_lstRealTime instance, so getRealtimelist refills that list
        // in place and only has to notify.
        m_adapter = new HorizontalListAdapter(m_mainActivity, m_lstRealTime);
        hlv_RealTime.setAdapter(m_adapter);
        m_adapter.notifyDataSetChanged();
        hlv_RealTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                callVideoChatting(m_lstRealTime.get(i));
            }
        });
        //공지
        m_tvGongji_1 = (TextView) p_view.findViewById(R.id.tv_gongji_1);
        m_tvGongji_2 = (TextView) p_view.findViewById(R.id.tv_gongji_2);

        m_tvGongji_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until three notices are loaded. m_counter % 3 is the index of
                // the title on screen: before the first tick the counter is 0 and tv_gongji_1
                // shows notice 0, and after the mode 0 tick the counter is 1 and notice 1 is
                // shown.
                if (m_lstGongji.size() < 3)
                    return;
                Intent intent = new Intent(m_mainActivity, GongjiDetailActivity.class);
                intent.putExtra("gongji_info", (Serializable) m_lstGongji.get(m_counter % 3));
                startActivity(intent);
            }
        });
        m_tvGongji_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup as the first notice view, because the ticker shows only one of the
                // two views after each switch.
                if (m_lstGongji.size() < 3)
                    return;
                Intent intent = new Intent(m_mainActivity, GongjiDetailActivity.class);
                intent.putExtra("gongji_info", (Serializable) m_lstGongji.get(m_counter % 3));
                startActivity(intent);
            }
        });

        /*
         * Spinner들을 초기화한다.
		 */
        m_spinSex = (MaterialSpinner) p_view.findViewById(R.id.sp_sex);
        m_spinAreas = (Spinner) p_view.findViewById(R.id.localspinner);
        m_spinRooms = (Spinner) p_view.findViewById(R.id.roomspinner);
        m_spinSex.setItems(SEXES);
        m_spinSex.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Each case resets load_completed so that paging starts over, and stores sexKind
                // before calling getRealtimelist because that method reads the field. Both lists
                // are then reloaded.
                switch (position)
                {
                    case 0:
                        load_completed = false;
                        sexKind = 0;
                        selectKind(0, sortType);
                        getRealtimelist();
                        break;
                    case 1:
                        load_completed = false;
                        sexKind = 1;
                        selectKind(1, sortType);
                        getRealtimelist();
                        break;
                    case 2:
                        load_completed = false;
                        sexKind = -1;
                        selectKind(-1, sortType);
                        getRealtimelist();
                        break;
                }
            }
        });
        m_spinSex.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
            @Override
            public void onNothingSelected(MaterialSpinner spinner) {

            }
        });

        /*
         * 지역주제목록을 얻는다
         */
        m_lstTopicsCategory.clear();
        // The placeholder at index 0 keeps spinner positions aligned with m_lstTopicsCategory; the
        // fetched categories are appended after it.
        TopicsCategory topicsCategory = new TopicsCategory();
        topicsCategory.id = 0;
        topicsCategory.name = "지역선택";
        m_lstTopicsCategory.add(topicsCategory);
        // The spinner receives its adapter only on success. On failure it stays empty and a toast
        // reports the error.
        m_app.getNet().getTopicsCategoryList(m_mainActivity, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.TopicsCategoryList w_result = (Net.TopicsCategoryList) p_result;
                for (TopicsCategory info : w_result.Categories) {
                    m_lstTopicsCategory.add(info);
                }

                /*
                 * 지역선택 spinner item
                 */
                ArrayList<String> w_lstItems = new ArrayList<>();
                for (TopicsCategory info : m_lstTopicsCategory) {
                    w_lstItems.add(info.name);
                }
                // The adapter is rebuilt from the whole category list, placeholder included, so
                // the spinner starts on position 0, where selection does nothing.
                ArrayAdapter<String> w_areaAdapter = new ArrayAdapter<>(m_mainActivity, R.layout.spinner_center_item_1, w_lstItems);
                w_areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                m_spinAreas.setAdapter(w_areaAdapter);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });

        m_spinAreas.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder and is ignored. Any other position hands its
                // category id to TopicFragment through static fields, marks the entry as coming
                // from here rather than from a tab tap, and switches to tab 1.
                if(i != 0) {
                    TopicFragment.firstCategoryID = m_lstTopicsCategory.get(i).id;
                    TopicFragment.selectByTap = false; //지역주제에서 지역선택을 통하여 진입한것을 지적한다
                    m_mainActivity.m_tabHost.setCurrentTab(1);
                    m_mainActivity.onTabChanged("Talk");
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });
        tv_rank_order = (TextView) p_view.findViewById(R.id.tv_rank_order);
        tv_rank_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three order tabs act as a radio group. Each click selects its own view,
                // clears the other two, sets sortType (1 here, 2 for connect, 3 for near) and
                // reloads from the first page with the current sexKind.
                tv_rank_order.setSelected(true);
                tv_connect_order.setSelected(false);
                tv_near_order.setSelected(false);
                sortType = 1;
                load_completed = false;
                selectKind(sexKind, sortType);
            }
        });
        tv_connect_order = (TextView) p_view.findViewById(R.id.tv_connect_order);
        tv_connect_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_rank_order.setSelected(false);
                tv_connect_order.setSelected(true);
                tv_near_order.setSelected(false);
                sortType = 2;
                load_completed = false;
                selectKind(sexKind, sortType);
            }
        });
        tv_near_order = (TextView) p_view.findViewById(R.id.tv_near_order);
        tv_near_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_rank_order.setSelected(false);
                tv_connect_order.setSelected(false);
                tv_near_order.setSelected(true);
                sortType = 3;
                load_completed = false;
                selectKind(sexKind, sortType);
            }
        });

        tv_reload = (TextView) p_view.findViewById(R.id.tv_reload);
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual reload, the same as pull-to-refresh: paging restarts with the current
                // filters and the real-time strip is refreshed.
                load_completed = false;
                selectKind(sexKind, sortType);
                getRealtimelist();
            }
        });
        tv_connect_order.setSelected(true);

        m_gvUsers = (GridViewWithHeaderAndFooter) p_view.findViewById(R.id.gv_users);
        m_gvUsers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Requests the next page when the last visible position reaches the item count;
                // for example, items 20 to 29 visible out of 30 gives 20 + 10 == 30. An empty grid
                // is skipped because 0 + 0 == 0 always matches; the first page comes from
                // selectKind instead.
                int totalItem = firstVisibleItem + visibleItemCount;

                if (totalItem == totalItemCount) {
                    if (totalItemCount == 0)
                        return;
                    else
                    {
                        if (!flag_loading) {
                            if (!load_completed) {
                                flag_loading = true;
                                getRecommendUserList(sexKind, sortType, 0);
                            }
                        }
                    }
                }
            }
        });

		/*
		 * 그리드뷰에서 사용할 Adapter 정의
		 */
        mSryt = (SwipeRefreshLayout) p_view.findViewById(R.id.swipe_layout);
        // Pull-to-refresh resets paging and reloads both lists. getRecommendUserList stops the
        // refresh indicator when its reply arrives.
        mSryt.setColorSchemeColors(ContextCompat.getColor(m_mainActivity,R.color.tab_btn_color_on));
        mSryt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load_completed = false;
                selectKind(sexKind, sortType);
                getRealtimelist();
            }
        });
        // Grid adapter over the same m_lstUsers instance, so the clear in selectKind and the page
        // appends only need notifyDataSetChanged. Row views are recycled through the view argument
        // and inflated only when it is null.
        m_gridAdater = new ArrayAdapter<UserInfo>(m_mainActivity, R.layout.item_user, m_lstUsers) {
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                View v = view;

                if (v == null) {
                    v = m_mainActivity.getLayoutInflater().inflate(R.layout.item_user, viewGroup, false);
                }

                // With an empty list the bare row is returned, so no position is looked up in
                // m_lstUsers.
                if (m_lstUsers == null || m_lstUsers.size() == 0)
                    return v;
                UserInfo user = m_lstUsers.get(i);
                ImageView iv_user = (ImageView) v.findViewById(R.id.niv_user);
                // ProfileCheckStatus 0 loads an empty model with the checking image as its
                // placeholder. Any other status loads PhotoURL, with a default placeholder chosen
                // by Sex.
                if (user.ProfileCheckStatus == 0){
                    Glide.with(getContext()).load("").apply(RequestOptions.placeholderOf(R.drawable.ic_image_checking)).into(iv_user);
                }
                else {
                    Glide.with(m_mainActivity).load(user.PhotoURL).apply(RequestOptions.placeholderOf(user.Sex == 0 ? R.drawable.ic_default_mail : R.drawable.ic_default_femail)).into(iv_user);
                }

                View rl_video_chatting = (View)v.findViewById(R.id.rl_video_chatting);
                ImageView iv_ing = (ImageView)v.findViewById(R.id.iv_ing);
                // The busy overlay and its frame animation appear only for a member who is both
                // Busy and Online. Visibility is set in both branches because a recycled row may
                // still show the overlay from an earlier member.
                if (user.Busy == 1 && user.Online == 1){
                    rl_video_chatting.setVisibility(View.VISIBLE);
                    iv_ing.setBackgroundResource(R.drawable.xml_ing_ani_large);
                    AnimationDrawable recordAnimal = (AnimationDrawable)iv_ing.getBackground();
                    recordAnimal.start();
                }
                else {
                    rl_video_chatting.setVisibility(View.GONE);
                }

                TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                tv_name.setText(user.NickName);

                if (user.Country == 1)
                    v.findViewById(R.id.iv_country).setVisibility(View.GONE);
                else
                    v.findViewById(R.id.iv_country).setVisibility(View.GONE);

                ImageView iv_sex = (ImageView) v.findViewById(R.id.iv_sex);
                if (user.Sex == 0) {
                    iv_sex.setBackgroundResource(R.drawable.ic_sex_mail_small);
                    ((TextView) v.findViewById(R.id.tv_name)).setTextColor(m_mainActivity.getResources().getColor(R.color.text_blue_color));
                }
                else {
                    iv_sex.setBackgroundResource(R.drawable.ic_sex_femail_small);
                    ((TextView) v.findViewById(R.id.tv_name)).setTextColor(m_mainActivity.getResources().getColor(R.color.text_red_color_1));
                }

                TextView tv_age = (TextView) v.findViewById(R.id.tv_age);
                // Age is shown as the number followed by the 세 suffix; an Age of 25 gives 25세.
                tv_age.setText(String.format("%d세", user.Age));

                return v;
            }
        };
        m_gvUsers.setAdapter(m_gridAdater);
        m_gvUsers.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                UserInfo info = m_lstUsers.get(i);
                callVideoChatting(info);
            }
        });
        // The floating charge button starts visible; the touch listener below hides or shows it by
        // the direction of the swipe.
        m_mainActivity.showFloatingChargeBtn(true);
        m_mainActivity.showTnkAd(false);
        m_gvUsers.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns false in every case, so the grid still scrolls and handles item clicks.
                // A swipe counts only when the finger moved more than 10 pixels between the first
                // move and the release: start 300 and end 250 is an upward drag of 50 and hides
                // the button, while start 250 and end 300 shows it.
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_UP:
                        {
                            endYPosition = motionEvent.getY();
                            firstDragFlag = true;
                            if(dragFlag) {
                                if(startYPosition > endYPosition) { //드래그가 이루어지면 위쪽으로 움직일때 충전버튼이 보이지 않도록 한다
                                    if(((startYPosition - endYPosition) > 10))
                                        m_mainActivity.showFloatingChargeBtn(false);
                                } else if(startYPosition < endYPosition) { //드래그가 이루어지면 아래쪽으로 움직일때 충전버튼이 보이도록 한다
                                    if(((endYPosition - startYPosition) > 10))
                                        m_mainActivity.showFloatingChargeBtn(true);
                                }
                            }
                            // Positions and flags are reset on each release, so the next gesture
                            // records a fresh start point.
                            startYPosition = 0.0f;
                            endYPosition = 0.0f;
                            motionFlag = false;
                            dragFlag = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        {
                            dragFlag = true;
                            if(firstDragFlag) {
                                firstDragFlag = false;
                                startYPosition = motionEvent.getY();
                            }
                        }
                        break;
                }
                return false;
            }
        });

        /*
         *  UI 초기화를 진행한다.
		 */
        m_dlgDirectVideo = DirectVideoDialogFragment.newInstance(this);
        m_dlgDirectVideo.setCancelable(false);
        m_dlgPointLack = AlertDialogFragment.newInstance(this);
        m_dlgPointLack.setCancelable(false);

        /*
         * 직접영상요청통지를 받기 위한 등록 시도
         */
        if(m_app.getXmppEndPoint() != null)
            m_app.getXmppEndPoint().setDirectVideoListener(this);

        // The starting filter is kind 1 when the own profile is invalid or its Sex is 0, and kind
        // 0 otherwise. The list itself loads in onResume.
        if (!m_app.getMe().isValid())
            sexKind = 1;
        else if (m_app.getMe().Sex == 0)
            sexKind = 1;
        else
            sexKind = 0;
        sortType = 2;
    }
    /**
     * Runs the checks before a call in order: the block list, then proc_stop_member for the own
     * user and then for the peer (a true result ends the attempt), then the same-Sex rule. If all
     * pass, the peer is kept in m_peerUserInfoForMessaging because onDirectDialog_Ok reads it
     * later, and a profile dialog is shown whose confirm runs checkVideoNoti.
     */
    private void callVideoChatting(final UserInfo userInfo) {
        if(m_app.getDbManager().isBlockUser(userInfo)){
            Toast.makeText(m_mainActivity,"차단 한 회원입니다",Toast.LENGTH_SHORT).show();
            return;
        }
        if (m_mainActivity.proc_stop_member(m_app.getMe(), m_app.getMe().UserStatusDate)) {
            return;
        }
        if (m_mainActivity.proc_stop_member(userInfo, userInfo.UserStatusDate)) {
            return;
        }
        if (m_app.getMe().Sex == userInfo.Sex){ //서로 같은 성별끼리는 채팅을 할수 없다 -
            Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
            return;
        }else {
            m_peerUserInfoForMessaging = userInfo;
            VideoProfileDialog dialog = new VideoProfileDialog(m_mainActivity, m_peerUserInfoForMessaging, new VideoProfileDialog.VideoProfileDialogListener() {
                @Override
                public void onConfirm() {
                    checkVideoNoti(m_peerUserInfoForMessaging);
                }

                @Override
                public void onClose() {

                }
            });
            dialog.show();
        }
    }
    /**
     * Asks the server through videoPointCheck and branches on the returned NotifyDVideo and
     * Online. With notifications on, the call starts through onDirectDialog_Ok. With them off and
     * the peer online, the user is only informed. With them off and the peer offline, an XMPP text
     * with a millisecond suffix and a push are sent, the message is stored locally and the unread
     * count is refreshed. Other Online values do nothing, and a failure shows the point-shortage
     * dialog.
     */
    private void checkVideoNoti(final UserInfo userInfo){
        m_app.getNet().videoPointCheck(m_mainActivity, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;
                if (w_result.UserInfo.NotifyDVideo){
                    // onDirectDialog_Ok does not read its argument, so null is passed.
                    onDirectDialog_Ok(null);
                }else if (!w_result.UserInfo.NotifyDVideo &&  w_result.UserInfo.Online == 1){
                    Toast.makeText(m_mainActivity,m_mainActivity.getResources().getString(R.string.msg_toast_peer_user_no_video_noti),Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_no_video_noti));
                }else if (!w_result.UserInfo.NotifyDVideo && w_result.UserInfo.Online == 0){
                    if((m_app.getXmppEndPoint()) != null) {
                        String messageText = String.format("%s_%d",m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target), System.currentTimeMillis());
                        m_app.getXmppEndPoint().sendMessageText(userInfo, messageText);
                    }
                    m_mainActivity.onSendPushMessage(userInfo.UserId, 1, m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_target));
                    m_app.getDbManager().saveUserInfo(userInfo);
                    m_app.getDbManager().insertMessage(userInfo, true, m_mainActivity.getResources().getString(R.string.msg_video_call_alarm_logout_status_me), false, 1);
                    m_app.g_mainActivity.updateUnreadMessageNumber();
                    Toast.makeText(m_mainActivity,m_mainActivity.getResources().getString(R.string.msg_peer_user_logout),Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(m_mainActivity.getResources().getString(R.string.msg_push_peer_user_logout));
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                m_dlgPointLack.show(getResources().getString(R.string.point_lack_title),
                        getResources().getString(R.string.point_lack_comment),
                        false,
                        2,
                        getFragmentManager());
            }
        });
    }
    /**
     * Starts a new list query. Clearing first makes the offset m_lstUsers.size() zero, and bumping
     * the sequence makes getRecommendUserList drop replies to any earlier query.
     */
    private void selectKind(int kind, int sortType)
    {
        this.m_lstUsers.clear();
        m_nRequestSeq++;
        getRecommendUserList(kind, sortType, 0);
    }
    /*
     *  DirectVideoDialogFragment.OnDirectDialog_ActionListener overrides.
     */
    @Override
    public void onDirectDialog_Ok(DirectVideoDialogFragment p_this) {
        // Starts the call once the peer accepts requests. Every exit before the room URL is built
        // leaves no call state behind.
        btnVideo = true;
        if(Build.VERSION.SDK_INT < 14){
            Toast.makeText(m_mainActivity, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
            return;
        }
		/*
		 *  direct video request
		 */
        String w_roomId, w_roomTmp;
        // An own Sex of 0 needs at least 900 points; with 899 the point-shortage dialog opens and
        // nothing is sent.
        if (m_app.getMe().Sex == 0){
            if(m_app.getMe().Points < 900){ //포인트가 900 미만인지 검사
                m_dlgPointLack.show(getResources().getString(R.string.point_lack_title),
                        getResources().getString(R.string.point_lack_comment), false, 2, getFragmentManager());
                return;
            }
        }
        // The room URL ends in _time_peerId_ownId, for example ..._123_42_7. Splitting on
        // underscores gives videoLog[1] 123, [2] 42 and [3] 7, provided the signal URL itself has
        // no underscore. These values become DeviceTime, ToUser and FromUser for the call
        // activity.
        w_roomTmp = String.format(m_app.getSignalUrl() + "/?r=gogotalk_%d_%d_%d",
                System.currentTimeMillis(), m_peerUserInfoForMessaging.UserId, m_app.getMe().UserId);
        roomId = w_roomTmp;
        w_roomId = roomId;
        videoLog = w_roomId.split("_");
        if(m_app.getXmppEndPoint() != null)
            m_app.getXmppEndPoint().sendDirectVideo(m_peerUserInfoForMessaging, w_roomId);
        // The peer and the room URL are also stored on the application object before the call
        // screen starts.
        m_app.setPeer(m_peerUserInfoForMessaging);
        GogotalkApplication.m_roomId = w_roomId;

        m_app.getNet().sendVideo(getActivity(),m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, roomId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {

            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        // Saves the peer and an outgoing request entry locally, then opens the call screen without
        // waiting for the reply to sendVideo.
        m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
        m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, "영상채팅요청", false, 0);
        gotoVideoChatting(w_roomId, m_app.getMe(), m_peerUserInfoForMessaging, videoLog[1], videoLog[2], videoLog[3]);
    }
    
    @Override
    public void onDirectDialog_Cancel(DirectVideoDialogFragment p_this) {
        btnVideo = true;
    }
    @Override
    public void onAlertDialog_Ok(AlertDialogFragment p_this) {
        startActivity(new Intent(m_mainActivity, PurchaseActivity.class));
    }
    @Override
    public void onAlertDialog_Cancel(AlertDialogFragment p_this){

    }
    /**
     * 영상채팅을 시작한다.
     * @param p_roomId roomId
     * @param p_sender 송신자
     * @param p_receiver 수신자
     */
    private void gotoVideoChatting(String p_roomId, UserInfo p_sender, UserInfo p_receiver, String _time, String _toUser, String _fromUser) {
        // Cancels both pending delay timers and clears checkVideoDelay for the length of the call;
        // onEndDirectVideo sets it again 15 seconds after the call ends.
        m_VideoDelayHandler.removeMessages(0);
        m_VideoDelayHandler2.removeMessages(0);
        m_app.checkVideoDelay = false;
        int nMaxTimeInSeconds;
        // Call length cap. A charge of 0 gives -1. Otherwise the own points are divided by the
        // charge with integer division and multiplied by 30 seconds: 1000 points at a charge of
        // 300 gives 1000 / 300 = 3, so 90 seconds, while 200 points gives 0, which is raised to 10
        // seconds.
        if (p_receiver.VideoChatCharge == 0)
            nMaxTimeInSeconds = -1;
        else{
            nMaxTimeInSeconds = m_app.getMe().Points / p_receiver.VideoChatCharge * 30;
            if (nMaxTimeInSeconds == 0)
                nMaxTimeInSeconds = 10;
        }
            Intent intent = new Intent(m_mainActivity, MyVideoChatActivity.class);
            intent.putExtra("sender", p_sender.UserId);
            intent.putExtra("receiver", p_receiver.UserId);
            intent.putExtra("roomId", p_roomId);
            intent.putExtra("MaxTimeInSeconds", nMaxTimeInSeconds);
            intent.putExtra("DeviceTime", _time);
            intent.putExtra("ToUser", _toUser);
            intent.putExtra("FromUser", _fromUser);
            intent.putExtra("ToUserInfo", p_receiver);
            // Started for a result so that onActivityResult can settle the call under
            // VIDEO_DIRET_REQ.
            startActivityForResult(intent, VIDEO_DIRET_REQ);

    }

    /**
     * 영상채팅이 끝난 결과를 처리한다.
     * @param p_nRequestCode Integer data from the caller intent used for future callbacks
     * @param p_nResultCode The integer result code returned by the child activity through its setResult().
     *                    RESULT_CANCELED, RESULT_OK, RESULT_FIRST_USER
     * @param p_intent An Intent, which can return result data to the caller
     */
    @Override
    public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_intent) {
        // A null intent returns before any timer or server call. Otherwise pending m_CancleHandler
        // work is dropped, and checkVideoDelay2 stays false for 5 seconds.
        if (p_nRequestCode == VIDEO_DIRET_REQ) {
            if (p_intent == null) {
                return;
            }

            m_CancleHandler.removeMessages(0);
            m_app.checkVideoDelay2 = false;
            m_VideoDelayHandler2.sendEmptyMessageDelayed(0, 5000);
            final int w_nSeconds = p_intent.getIntExtra("ChatTimeInSeconds", 0);
            p_intent.getBooleanExtra("AutoDisconnected", false);
            String _time = p_intent.getStringExtra("DeviceTime");
            String _toUser = p_intent.getStringExtra("ToUser");
            String _fromUser = p_intent.getStringExtra("FromUser");
            final boolean w_PointLackDisconnected = p_intent.getBooleanExtra("PointLackDisconnected", false);
            // Billing is reported only for a call of at least one second. FromUser and ToUser must
            // be numeric strings, as onDirectDialog_Ok builds them, or parseInt throws. The reply
            // replaces the own Points and Cash and saves them, and if the call ended for lack of
            // points, PurchaseActivity opens after the update.
            if (w_nSeconds > 0) {
                m_app.getNet().videoChatFinished(m_mainActivity, _time, Integer.parseInt(_fromUser), Integer.parseInt(_toUser), w_nSeconds, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.VideoChatFinishedResult w_result = (Net.VideoChatFinishedResult) p_result;
                        // Only an own Sex of 1 gets a toast with the earned cash, and only when
                        // RequesterCashDiff is positive.
                        if (m_app.getMe().Sex == 1) {
                            if (w_result.RequesterCashDiff > 0) {
                                int cash_cha = w_result.RequesterCashDiff;
                                Toast.makeText(m_mainActivity, String.format("%d캐시가 적립되었습니다.", cash_cha), Toast.LENGTH_LONG).show();
                            }
                        }
                        m_app.getMe().Points = w_result.RequesterPoint;
                        m_app.getMe().Cash = w_result.RequesterCash;
                        m_app.getMe().save(m_mainActivity);
                        m_mainActivity.showPointCash();

                        if (w_PointLackDisconnected) {
                            Intent intent = new Intent(m_mainActivity, PurchaseActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The end log is sent for every returned result, calls of zero seconds included.
            videoEndProc(_time, _toUser, _fromUser, w_nSeconds);
        }
    }

    /**
     * Logs the end of the call with the server. Only a successful reply clears the endpoint's
     * directVideo flag; a failed log leaves it as it was.
     */
    private void videoEndProc(String time, String user, String friend, int videoTime)
    {
        m_app.getNet().getVideoEndLog(m_mainActivity, time, user, friend, videoTime, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                if(m_app.getXmppEndPoint() != null)
                    m_app.getXmppEndPoint().directVideo = false;
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }
    /*
     *  DirectVideoListener overrides
     */

    @Override
    public void onEndDirectVideo() {
        // Called through DirectVideoListener when a direct video ends: drops pending
        // m_CancleHandler work and sets checkVideoDelay after 15 seconds.
        m_CancleHandler.removeMessages(0);
        m_VideoDelayHandler.sendEmptyMessageDelayed(0, 15000);
    }
    /**
     * Fills m_spinRooms with a placeholder at position 0, then each room as its name plus a member
     * count; a room with 5 members shows " (5명)" after its name. m_lstRooms keeps the rooms, so
     * spinner position p is room p - 1.
     */
    private void loadRoomData(int p_nAreaId) {
        m_app.getNet().getRooms(m_mainActivity, p_nAreaId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetRoomsResult w_result = (Net.GetRoomsResult) p_result;
                ArrayList<String> w_lstItems = new ArrayList<String>();
                w_lstItems.add("채팅방선택");
                m_lstRooms = w_result.Rooms;
                for (RoomInfo info : m_lstRooms) {
                    w_lstItems.add(info.Name + String.format(" (%d명)", info.UserNumber));
                }
                RoomNamesListAdapter w_spinnerAdapter = new RoomNamesListAdapter(m_mainActivity, w_lstItems);
                m_spinRooms.setAdapter(w_spinnerAdapter);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * 추천회원목록을 얻어 회원목록에 추가한다.
     */
    private void getRecommendUserList(final int kind, int sortType, final int last_idx) {
        // The sequence is captured before the call; a reply whose sequence no longer matches
        // belongs to an earlier filter and is ignored. The current list size is the server offset,
        // so paging only appends: after 30 users, the next request asks from offset 30.
        flag_loading = true;
        final int nRequestSeq = m_nRequestSeq;
        m_app.getNet().getRecomentUserList(m_mainActivity, kind, sortType, m_lstUsers.size(), m_app.getMe().UserId, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                if (nRequestSeq != m_nRequestSeq)
                    return;
                flag_loading = false;
                mSryt.setRefreshing(false);
                Net.GetUsersResult w_result = (Net.GetUsersResult) p_result;

                if (w_result.Users.size() > 0) {
                    m_lstUsers.addAll(w_result.Users);
                    m_gridAdater.notifyDataSetChanged();
                    int selectedPos = 0;
                    if(kind == -1) //전체
                        selectedPos = 2;
                    else if (kind == 0)
                        selectedPos = 0;
                    else
                        selectedPos = 1;
                    // The sex spinner is synced to the kind that was actually queried, using the
                    // reverse of the spinner's position mapping.
                    m_spinSex.setSelectedIndex(selectedPos);
                    // A short page ends paging: 30 users returned keeps it open, while 12 users or
                    // an empty page sets load_completed.
                    if(w_result.Users.size() < m_nPageItemCnt)
                        load_completed = true;
                }else
                    load_completed = true;
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                // The loading flag is reset and the refresh indicator is stopped on failure, and
                // load_completed is left as it was.
                flag_loading = false;
                mSryt.setRefreshing(false);
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * 구분이 선택되였을때 진행하는 선행동작을 진행한다.
     * @param p_nIndex 구분선택번호(왼쪽부터 1,2,...)
     */
    private void onAreaSelected(int p_nIndex) {
        // Spinner index 0 is a placeholder, so index p maps to m_lstAreas entry p - 1.
        if (p_nIndex > 0) {
            loadRoomData(m_lstAreas.get(p_nIndex - 1).AreaId);
        }
    }
    private void getRealtimelist(){
        // Refills the real-time strip for the current sexKind and the own coordinates; the list is
        // replaced in place, not appended to.
        m_app.getNet().getRealTimeRecommends(m_mainActivity, sexKind, m_app.getMe().Latitude, m_app.getMe().Longitude,
                new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.GetUsersResult w_result = (Net.GetUsersResult) p_result;
                        m_lstRealTime.clear();
                        for (UserInfo userinfo : w_result.Users) {
                            m_lstRealTime.add(userinfo);
                        }
                        m_adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                    }
                });
    }
    //공지타이머
    int m_counter = 0;
    /**
     * m_counter counts ticks and also gives the clicked notice index. m_mode is m_counter % 6 for
     * the current tick. isStop, set by onAnimationClose, keeps mRunnable from posting itself
     * again.
     */
    int m_mode = 0;
    boolean isStop = false;
    /**
     * On a message, opens DirectVideoMsgActivity with room id "0" in a new task; onActivityResult
     * and onEndDirectVideo cancel any pending message.
     */
    private Handler m_CancleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(m_mainActivity, DirectVideoMsgActivity.class);
            intent.putExtra("roomid", "0");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };
    /**
     * Sets the application's checkVideoDelay when the 15-second delay from onEndDirectVideo runs
     * out; gotoVideoChatting cancels a pending one.
     */
    private Handler m_VideoDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            m_app.checkVideoDelay = true;
        }
    };
    /**
     * Sets checkVideoDelay2 5 seconds after onActivityResult; gotoVideoChatting cancels a pending
     * one.
     */
    private Handler m_VideoDelayHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            m_app.checkVideoDelay2 = true;
        }
    };
    //공지 display
    private void getGongji() {
        // Clearing first also stops a running ticker, because mRunnable posts itself again only
        // while the list holds three items. The ticker restarts only when exactly three notices
        // come back; any other count, or a failure, leaves the banner as it is.
        m_lstGongji.clear();
        m_app.getNet().getLiveNotices(m_mainActivity, 1, m_app.getMe().Sex, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetNoticeResult w_result = (Net.GetNoticeResult) p_result;
                if (w_result.Notices.size() == 3) {
                    for (GongjiInfo gongji : w_result.Notices) {
                        m_lstGongji.add(gongji);
                    }
                    useHandler();
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    /**
     * Each 2-second tick animates one view out and the other in, alternating by the parity of the
     * mode: even modes write into tv_gongji_2 and odd modes into tv_gongji_1. Over six ticks the
     * titles shown are 1, 2, 0, 1, 2, 0, that is (mode + 1) % 3, which keeps m_counter % 3 after
     * the increment equal to the index on screen.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (m_lstGongji.size() == 3) {
                m_tvGongji_1.setVisibility(View.VISIBLE);
                m_tvGongji_2.setVisibility(View.VISIBLE);

                m_mode = m_counter % 6;
                switch (m_mode) {
                    case 0:
                        m_tvGongji_2.setText(m_lstGongji.get(1).title);
                        showMoveText(m_tvGongji_1, m_tvGongji_2);
                        m_tvGongji_1.setVisibility(View.GONE);
                        break;
                    case 1:
                        m_tvGongji_1.setText(m_lstGongji.get(2).title);
                        showMoveText(m_tvGongji_2, m_tvGongji_1);
                        m_tvGongji_2.setVisibility(View.GONE);
                        break;
                    case 2:
                        m_tvGongji_2.setText(m_lstGongji.get(0).title);
                        showMoveText(m_tvGongji_1, m_tvGongji_2);
                        m_tvGongji_1.setVisibility(View.GONE);
                        break;
                    case 3:
                        m_tvGongji_1.setText(m_lstGongji.get(1).title);
                        showMoveText(m_tvGongji_2, m_tvGongji_1);
                        m_tvGongji_2.setVisibility(View.GONE);
                        break;
                    case 4:
                        m_tvGongji_2.setText(m_lstGongji.get(2).title);
                        showMoveText(m_tvGongji_1, m_tvGongji_2);
                        m_tvGongji_1.setVisibility(View.GONE);
                        break;
                    case 5:
                        m_tvGongji_1.setText(m_lstGongji.get(0).title);
                        showMoveText(m_tvGongji_2, m_tvGongji_1);
                        m_tvGongji_2.setVisibility(View.GONE);
                        break;
                }
                // The counter is increased after the switch, so the click handlers read the index
                // of the title just shown.
                m_counter++;
                Log.e("Handlers", "Calls");
                if (!isStop)
                    mHandler.postDelayed(mRunnable, 2000);
            }
        }
    };

    /**
     * Adapter for the real-time strip. It keeps the fragment's list reference, and its own m_app
     * holds the same application object as the fragment field.
     */
    class HorizontalListAdapter extends BaseAdapter {

        private GogotalkApplication m_app;
        private LayoutInflater m_layoutInflater;
        private ArrayList<UserInfo> m_lstRealTime;

        public HorizontalListAdapter(Context p_context, ArrayList<UserInfo> p_lstRealtime) {
            m_app = (GogotalkApplication) p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_lstRealTime = p_lstRealtime;
        }

        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        @Override
        public int getCount() {
            return m_lstRealTime.size();
        }

        /**
         * Get the data item associated with the specified position in the data set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data at the specified position.
         */
        @Override
        public Object getItem(int position) {
            return m_lstRealTime.get(position);
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Get a View that displays the real-time user at the specified position.
         *
         * @param position    The position of the item within the adapter's data set.
         * @param convertView The old view to reuse, if possible.
         * @param parent      The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null)
                v = m_layoutInflater.inflate(R.layout.item_real_time_list, parent, false);

            UserInfo info = m_lstRealTime.get(position);

            CircleImageView civ_user = (CircleImageView) v.findViewById(R.id.niv_user);
            ImageView iv_polygon = (ImageView) v.findViewById(R.id.iv_polygon);
            TextView tv_recommend = (TextView) v.findViewById(R.id.tv_recommend);
            TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
            ImageView iv_sex = (ImageView) v.findViewById(R.id.iv_sex);
            TextView tv_age = (TextView) v.findViewById(R.id.tv_age);
            ImageView iv_busy = (ImageView)v.findViewById(R.id.iv_busy);
            RelativeLayout rl_video_chatting = (RelativeLayout)v.findViewById(R.id.rl_video_chatting);

            // The busy overlay is shown only for a member who is both Busy and Online, and is set
            // in both branches because views are recycled.
            if (info.Busy == 1 && info.Online == 1){
                rl_video_chatting.setVisibility(View.VISIBLE);
                iv_busy.setBackgroundResource(R.drawable.xml_ing_ani_small);
                AnimationDrawable recordAnimal = (AnimationDrawable)iv_busy.getBackground();
                recordAnimal.start();
            }
            else {
                rl_video_chatting.setVisibility(View.GONE);
            }

            // The rank label counts from one: position 0 shows 1.
            tv_recommend.setText(String.format("%d", position + 1));
            // A name longer than five characters is cut to its first four plus an ellipsis, so a
            // six-character name shows four; a name of exactly five characters stays whole.
            if (info.NickName.length() > 5)
                tv_name.setText(info.NickName.substring(0, 4)+"…");
            else
                tv_name.setText(info.NickName);

            iv_sex.setBackgroundResource(info.Sex == 0 ? R.drawable.ic_sex_mail_small : R.drawable.ic_sex_femail_small);
            tv_name.setTextColor(info.Sex == 0 ? getResources().getColor(R.color.male_color) : getResources().getColor(R.color.female_color));
            // Photo choice: status 0 shows the checking image, status 2 or an empty PhotoURL shows
            // the default image for the member's Sex, and any other case loads the photo itself.
            if (info.ProfileCheckStatus == 0){
                Glide.with(m_app).load("").apply(RequestOptions.placeholderOf(R.drawable.ic_image_checking_right)).into(civ_user);
            }
            else if((info.ProfileCheckStatus == 2) || (info.PhotoURL.equals("")))
                Glide.with(m_app).load("").apply(RequestOptions.placeholderOf(info.Sex == 0 ? R.drawable.ic_default_mail : R.drawable.ic_default_femail)).into(civ_user);
            else
                Glide.with(m_app).load(info.PhotoURL).into(civ_user);
            tv_age.setText(String.format("%d세", info.Age));
            return v;
        }
    }

    /**
     * 공지 순환표시를 종료하는 함수.
     */
    public void onAnimationClose() {
        // Stops the ticker until useHandler runs again: isStop keeps a tick that is already
        // running from posting again, and removing all callbacks drops the queued tick.
        isStop = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Restarts the ticker from counter 0 with notice 0 in tv_gongji_1, removes any pending tick
     * from the old handler and schedules the first switch after 500 ms. It reads
     * m_lstGongji.get(0), so at least one notice must be loaded.
     */
    public void useHandler() {
        m_counter = 0;
        isStop = false;
        m_tvGongji_1.setText(m_lstGongji.get(0).title);
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the pending tick is removed and isStop stays false; getGongji in onStart fetches
        // the notices again and restarts the ticker.
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
    }

    private void showMoveText(TextView textOut, TextView textIn) {
        // Without an activity the ticker is stopped instead of animated.
        if (m_mainActivity != null) {
            textOut.startAnimation(AnimationUtils.loadAnimation(m_mainActivity, R.anim.anim_textview_bottom_up));
            textIn.startAnimation(AnimationUtils.loadAnimation(m_mainActivity, R.anim.anim_textview_bottom_up_1));
        } else
            onAnimationClose();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Notices are fetched on every start, which also restarts the ticker whenever three
        // notices arrive.
        getGongji();
    }

    /**
     * Contract with the single method onPointCashRefresh; the mListener field holds an object of
     * this type.
     */
    public interface RoomSelectFragmentListener {
        public void onPointCashRefresh();
    }
}
