/*
 * Shows a category-filtered grid of posts loaded page by page from the server, plus a grid of
 * realtime recommended photos, a banner and a daily event popup. Each category button sets
 * m_nCurrentCategory, empties m_lstZzals and calls loadZzals. loadZzals requests the next page,
 * using the current list size as the offset; scrolling to the end and swipe-to-refresh use the
 * same path. The detail and create screens are started for a result, and onActivityResult removes
 * or reloads entries when they return. Message and delete actions arrive from the list adapter,
 * pass through SendMessageDialog or ConfirmDialogFragment, and then go to the network.
 */
package com.dalvenix.gogotalk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.BannerInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.data.ZzalInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.CreateZzalbeActivity;
import com.dalvenix.gogotalk.ui.MainActivity;
import com.dalvenix.gogotalk.ui.ZzalbeDetailActivity;
import com.dalvenix.gogotalk.ui.dialog.PhotoEventDialog;
import com.dalvenix.gogotalk.ui.dialog.SendMessageDialog;
import com.dalvenix.gogotalk.ui.fragment.dialog.ConfirmDialogFragment;
import com.dalvenix.gogotalk.ui.listadapter.ZzalListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZzalbeFragment extends Fragment implements ZzalListAdapter.OnZzalList_ActionListener, SendMessageDialog.OnMessageSendButtonClickedListener, ConfirmDialogFragment.OnConfirmDialog_ActionListener
{
    String TAG = "ZzalbeFragment";
    /**
     * Interval in seconds; both places that schedule the timer multiply it by 1000, so each tick
     * is 120000 ms apart.
     */
    private static final int ZZALLIST_UPDATE_INTERVAL = 120;    // 2mins

    /**
     * Request codes let onActivityResult tell a return from the detail screen apart from a return
     * from the create screen.
     */
    private static final int REQ_CODE_ZZAL_DETAIL = 1;
    private static final int REQ_CODE_ZZAL_CREATE = 2;
    /**
     * Page size sent with every getZzalbes call; a reply with fewer items than this marks the list
     * as fully loaded.
     */
    private static final int LOAD_PAGINATION_SIZE = 30;

    Handler mHandler = new Handler ();

    private GogotalkApplication m_app;
    private MainActivity m_mainActivity;
    private View vw_Parent;
    private Button m_btnAll, m_btnRecommend, m_btnZzalRoom, m_btnHumor, m_btnZzalFace, m_btnZzalBody, m_btnOther;
    private TextView m_txtWriteZzal;
    /**
     * Gate that lets only one SendMessageDialog open at a time. onZzalList_Message clears it, and
     * each of the three dialog callbacks sets it back to true.
     */
    private boolean btnMessage = true;

    private GridViewWithHeaderAndFooter m_lvZzalbes;
    private ArrayList<ZzalInfo> m_lstZzals;
    private ZzalListAdapter m_zzalListAdapter;
    private ConfirmDialogFragment m_dlgConfirm;

    /**
     * Self-rescheduling timer that only re-notifies m_zzalListAdapter, so rows redraw without any
     * new data.
     */
    private Handler m_hZzalListUpdateTimer;

    // for banner
    private RelativeLayout rly_banner;
    private RelativeLayout rly_banner_close;
    private ImageView iv_board;
    private List<BannerInfo> m_arrBannerImages = new ArrayList<>();

    // for realtime list
    private GridView hlv_RealTime;
    private ArrayList<ZzalInfo> m_lstRealTime = new ArrayList<>();
    private RealtimeListAdater m_adapter;


    /**
     * Hold the item an open dialog or started activity refers to until its callback runs.
     */
    private UserInfo m_peerUserInfoForMessaging = null;
    private ZzalInfo m_zzalInfoToDelete = null;
    private ZzalInfo m_zzalInfoForDetail = null;
    /**
     * Category code passed unchanged to getZzalbes: -1 for all, -2 for recommend, 0 to 4 for the
     * other buttons in order. Swipe refresh reads it to replay the matching button handler.
     */
    private int m_nCurrentCategory = -1;

    /**
     * Touch-tracking state for the grid's drag-direction check. firstDragFlag marks the next MOVE
     * as the start of a gesture.
     */
    boolean firstDragFlag = true;
    boolean motionFlag = true;
    boolean dragFlag = false;
    float startYPosition = 0;
    float endYPosition = 0;

    /**
     * flag_loading is true while a page request is in flight. load_completed becomes true once the
     * server returns a short or empty page. m_nRequestSeq increases with each request so that only
     * the newest reply is applied.
     */
    private boolean flag_loading = false;
    private boolean load_completed = false;
    private int m_nRequestSeq = 0;

    @Override
    public void onAttach(Activity p_activity)
    {
        super.onAttach(p_activity);

        // The host must be a MainActivity, or this cast throws ClassCastException; m_app must also
        // be set here because initData, called from onCreate, hands it to the adapter.
        m_mainActivity = (MainActivity) p_activity;
        m_app = (GogotalkApplication) p_activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before onCreateView, so the list, its adapter and the timer exist before initUI
        // binds the adapter to the grid.
        initData();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        vw_Parent = inflater.inflate(R.layout.fragment_zzalbe, container, false);

        // initUI must run before onAllButtonClicked, because it assigns the buttons and mSryt that
        // the first load uses.
        initUI(vw_Parent);

        //init banner
        initBanner();

        // Starts the first page load with category -1 and offset 0.
        onAllButtonClicked();

            return vw_Parent;
    }

    @Override
    public void onResume() {

        // Message 0 makes handleMessage run at once: it notifies the adapter and queues the next
        // tick 120 s later.
        m_hZzalListUpdateTimer.sendEmptyMessage(0);
        // The realtime grid is fetched again on every resume.
        getRealtimelist();

        super.onResume();
    }

    @Override
    public void onPause() {

        // Dropping the pending message stops the tick chain while the fragment is not visible.
        m_hZzalListUpdateTimer.removeMessages(0);

        super.onPause();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_intent)
    {

        // A Deleted extra refreshes the user info and removes the remembered entry;
        // ArrayList.remove matches by equals and leaves the list unchanged when nothing matches. A
        // Break extra, or RESULT_OK with no intent at all, reloads the list from offset 0.
        if (p_nRequestCode == REQ_CODE_ZZAL_DETAIL && p_nResultCode == Activity.RESULT_OK)
        {
            if (p_intent != null) {
                if (p_intent.getBooleanExtra("Deleted", false)) {
                    m_mainActivity.getUserInfo(); // 서버에서 최신 사용자 정보를 다시 얻는다.
                    m_lstZzals.remove(m_zzalInfoForDetail);
                    m_zzalListAdapter.notifyDataSetChanged();
                }

                if (p_intent.getBooleanExtra("Break", false)) {
                    // After clear, loadZzals sees an empty list, resets load_completed and asks
                    // for offset 0.
                    m_lstZzals.clear();
                    loadZzals(m_nCurrentCategory);
                }
            } else {

                m_lstZzals.clear();
                loadZzals(m_nCurrentCategory);
            }


        } else if (p_nRequestCode == REQ_CODE_ZZAL_CREATE && p_nResultCode == Activity.RESULT_OK)
        {
            // Notifying before the reload empties the grid right away rather than showing old rows
            // until the reply arrives.
            m_lstZzals.clear();
            m_zzalListAdapter.notifyDataSetChanged();

            loadZzals(m_nCurrentCategory);
        }
    }

    /**
     * Each category handler follows the same steps: store the code, color its own button red and
     * the other six gray, empty the list, and load from offset 0.
     */
    private void onAllButtonClicked()
    {
        m_nCurrentCategory = -1;

        int gray = getResources().getColor(R.color.text_gray_color);
        int red = getResources().getColor(R.color.text_red_color);

        m_btnAll.setTextColor(red);
        m_btnRecommend.setTextColor(gray);
        m_btnZzalRoom.setTextColor(gray);
        m_btnHumor.setTextColor(gray);
        m_btnZzalFace.setTextColor(gray);
        m_btnZzalBody.setTextColor(gray);
        m_btnOther.setTextColor(gray);

        // Clearing first makes the request offset m_lstZzals.size() equal 0, and lets loadZzals
        // reset load_completed.
        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();

        loadZzals(m_nCurrentCategory);
    }

    private void onRecommendButtonClicked()
    {
        int gray = getResources().getColor(R.color.text_gray_color);
        int red = getResources().getColor(R.color.text_red_color);

        m_nCurrentCategory = -2;

        m_btnAll.setTextColor(gray);
        m_btnRecommend.setTextColor(red);
        m_btnZzalRoom.setTextColor(gray);
        m_btnHumor.setTextColor(gray);
        m_btnZzalFace.setTextColor(gray);
        m_btnZzalBody.setTextColor(gray);
        m_btnOther.setTextColor(gray);

        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();

        loadZzals(m_nCurrentCategory);
    }


    private void onZzalRoomButtonClicked()
    {
        int gray = getResources().getColor(R.color.text_gray_color);
        int red = getResources().getColor(R.color.text_red_color);
        m_nCurrentCategory = 0;

        m_btnAll.setTextColor(gray);
        m_btnRecommend.setTextColor(gray);
        m_btnZzalRoom.setTextColor(red);
        m_btnHumor.setTextColor(gray);
        m_btnZzalFace.setTextColor(gray);
        m_btnZzalBody.setTextColor(gray);
        m_btnOther.setTextColor(gray);

        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();
        loadZzals(m_nCurrentCategory);
    }

    private void onHumorButtonClicked()
    {
        int gray = getResources().getColor(R.color.text_gray_color);
        int red = getResources().getColor(R.color.text_red_color);
        m_nCurrentCategory = 1;
        m_btnAll.setTextColor(gray);
        m_btnRecommend.setTextColor(gray);
        m_btnZzalRoom.setTextColor(gray);
        m_btnHumor.setTextColor(red);
        m_btnZzalFace.setTextColor(gray);
        m_btnZzalBody.setTextColor(gray);
        m_btnOther.setTextColor(gray);

        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();
        loadZzals(m_nCurrentCategory);
    }

    private void onZzalFaceButtonClicked()
    {
        int gray = getResources().getColor(R.color.text_gray_color);
        int red = getResources().getColor(R.color.text_red_color);
        m_nCurrentCategory = 2;

        m_btnAll.setTextColor(gray);
        m_btnRecommend.setTextColor(gray);
        m_btnZzalRoom.setTextColor(gray);
        m_btnHumor.setTextColor(gray);
        m_btnZzalFace.setTextColor(red);
        m_btnZzalBody.setTextColor(gray);
        m_btnOther.setTextColor(gray);

        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();
        loadZzals(m_nCurrentCategory);
    }

    private void onZzalBodyButtonClicked()
    {
        int gray = getResources().getColor(R.color.text_gray_color);
        int red = getResources().getColor(R.color.text_red_color);
        m_nCurrentCategory = 3;
        m_btnAll.setTextColor(gray);
        m_btnRecommend.setTextColor(gray);
        m_btnZzalRoom.setTextColor(gray);
        m_btnHumor.setTextColor(gray);
        m_btnZzalFace.setTextColor(gray);
        m_btnZzalBody.setTextColor(red);
        m_btnOther.setTextColor(gray);

        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();
        loadZzals(m_nCurrentCategory);
    }

    private void onOtherButtonClicked()
    {
        int gray = getResources().getColor(R.color.text_gray_color);
        int red = getResources().getColor(R.color.text_red_color);
        m_nCurrentCategory = 4;
        m_btnAll.setTextColor(gray);
        m_btnRecommend.setTextColor(gray);
        m_btnZzalRoom.setTextColor(gray);
        m_btnHumor.setTextColor(gray);
        m_btnZzalFace.setTextColor(gray);
        m_btnZzalBody.setTextColor(gray);
        m_btnOther.setTextColor(red);

        m_lstZzals.clear();
        m_zzalListAdapter.notifyDataSetChanged();
        loadZzals(m_nCurrentCategory);
    }

    /**
     * Fetches the current user status before opening the editor. The status is written to the
     * shared user object and saved, and proc_stop_member decides whether posting is blocked. On
     * failure nothing opens.
     */
    private void onWriteZzalButtonClicked()
    {

        m_app.getNet().getUserInfo(m_mainActivity, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {

                Net.GetUserInfoResult result = (Net.GetUserInfoResult)p_result;
                m_app.getMe().UserStatus = result.UserInfo.UserStatus;
                m_app.getMe().save(m_mainActivity);

                // A true return means proc_stop_member has handled a stopped account, so the
                // editor is not opened.
                if(m_mainActivity.proc_stop_member(m_app.getMe(), result.UserInfo.UserStatusDate) == true){
                    return;
                }else{
                    Intent i = new Intent(m_mainActivity, CreateZzalbeActivity.class);
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult with REQ_CODE_ZZAL_CREATE.
                    startActivityForResult(i, REQ_CODE_ZZAL_CREATE);
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    //
    // Implementation of ZzalListAdapter callbacks
    //
    @Override
    public void onZzalList_Click(ZzalInfo p_zzalInfo) {
        // Remembered so that a Deleted result can remove this same entry from m_lstZzals.
        m_zzalInfoForDetail = p_zzalInfo;
        Intent i = new Intent(m_mainActivity, ZzalbeDetailActivity.class);
        i.putExtra("ZzalbeInfo", p_zzalInfo);
        startActivityForResult(i, REQ_CODE_ZZAL_DETAIL);


    }

    @Override
    public void onZzalList_Message(ZzalInfo p_zzalInfo)
    {
        // Further taps are ignored until the dialog reports send, video call or cancel, each of
        // which sets btnMessage back to true.
        if(btnMessage) {
            btnMessage = false;
            m_peerUserInfoForMessaging = p_zzalInfo.UserInfo;

            //메씨지전송대화창을 현시한다.
            new SendMessageDialog(m_mainActivity,
                    m_peerUserInfoForMessaging,
                    m_app.getMsgPoint(),
                    p_zzalInfo.RegTime,
                    this).show();
        }
    }

    @Override
    public void onZzalList_Delete(ZzalInfo p_zzalInfo)
    {
        // Held until the user confirms; onConfirmDialog_Ok reads it to choose what to delete.
        m_zzalInfoToDelete = p_zzalInfo;

        m_dlgConfirm.show("포토삭제확인",
                "이 포토를 정말로 삭제하시겠습니까?",
                getFragmentManager(),
                false);
    }

    @Override
    public GridView onZzalList_ListView()
    {
        // Lets the adapter reach the grid it is bound to.
        return m_lvZzalbes;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////

    //
    // Implementation of callbacks from SendMessageDialog class
    //
    @Override
    public void onMessageSendButtonClicked(final String p_strMessage)
    {
        // Reset first, so the gate reopens whether or not the text was usable.
        btnMessage = true;
        // Null or empty text only shows msg_input_message, and no request is sent.
        if(p_strMessage != null && !p_strMessage.isEmpty())
        {
            m_app.getNet().sentMessageWithPoints(m_mainActivity,  m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, p_strMessage, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {

                    Net.SentMessageWithPointsResult result = (Net.SentMessageWithPointsResult) p_result;

                    // The server returns the sender's new point balance. It is stored and saved
                    // before showPointCash redraws the balance.
                    m_app.getMe().Points = result.SenderPoint;
                    m_app.getMe().save(m_mainActivity);


                    m_mainActivity.showPointCash();



                    // Send message
                    if(m_app.getXmppEndPoint() != null)
                        m_app.getXmppEndPoint().sendMessageText(m_peerUserInfoForMessaging, p_strMessage);

                    // Push title joins nickname, age and text with underscores, e.g. NickName
                    // "nick", Age 25 and text "hi" give "nick_25_hi".
                    String strTitle = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age, p_strMessage);
                    int nMessageType = 1;

                    // The push, the local DB writes and the toast run even when no XMPP endpoint
                    // exists and only the direct send was skipped.
                    m_mainActivity.onSendPushMessage(m_peerUserInfoForMessaging.UserId, nMessageType, strTitle);
                    m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
                    m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, p_strMessage, false,  0);

                    Toast.makeText(m_mainActivity, R.string.msg_sent_message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String p_strErrorMsg) {

                    Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
                }
            });

        }
        else{

            Toast.makeText(m_mainActivity, R.string.msg_input_message, Toast.LENGTH_LONG).show();
        }

    }
    @Override
    public void onVideoCallBtnClick() {
        btnMessage = true;
    }

    @Override
    public void onMessageCancleBtnClick() {
        btnMessage = true;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////

    //
    // Implementation of callbacks from ConfirmDialog
    //
    @Override
    public void onConfirmDialog_Ok(ConfirmDialogFragment p_this)
    {
        // The entry leaves the local list only after the server confirms the deletion; on failure
        // the list is unchanged and the error is shown.
        m_app.getNet().deleteZzalbe(m_mainActivity, m_app.getMe().UserId, m_zzalInfoToDelete.ZzalbeId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Toast.makeText(m_mainActivity, R.string.msg_zzalbe_deleted, Toast.LENGTH_LONG).show();

                m_lstZzals.remove(m_zzalInfoToDelete);
                m_zzalListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onConfirmDialog_Cancel(ConfirmDialogFragment p_this) {

    }
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void initUI(View p_view)
    {
        rly_banner = p_view.findViewById(R.id.rly_banner);
        rly_banner_close = p_view.findViewById(R.id.rly_banner_close);
        iv_board = p_view.findViewById(R.id.iv_board);

        rly_banner_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the banner for the life of this view; a new view from onCreateView shows
                // it again.
                rly_banner.setVisibility(View.GONE);
            }
        });

        iv_board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the banner opens the event dialog with false, where the automatic daily
                // check in getPhotoEventPopup passes true.
                showEnentPopup(false);
            }
        });

        hlv_RealTime = p_view.findViewById(R.id.hlv_realtime);
        m_adapter = new RealtimeListAdater(m_mainActivity, m_lstRealTime);
        hlv_RealTime.setAdapter(m_adapter);

        hlv_RealTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 실시간 베스트 포토 클릭 처리

                m_zzalInfoForDetail = m_lstRealTime.get(position);
                Intent i = new Intent(m_mainActivity, ZzalbeDetailActivity.class);
                i.putExtra("ZzalbeInfo", (Serializable) m_lstRealTime.get(position));
                startActivityForResult(i, REQ_CODE_ZZAL_DETAIL);
            }
        });



        m_btnAll = p_view.findViewById(R.id.category_all);
            m_btnRecommend = p_view.findViewById(R.id.category_recommend);
            m_btnZzalRoom = p_view.findViewById(R.id.category_zzalroom);
            m_btnHumor = p_view.findViewById(R.id.category_humor);
            m_btnZzalFace = p_view.findViewById(R.id.category_zzalface);
            m_btnZzalBody = p_view.findViewById(R.id.category_zzalbody);
            m_btnOther = p_view.findViewById(R.id.category_other);

            // Marks All as selected before the first load; onAllButtonClicked sets the same colors
            // again.
            m_btnAll.setTextColor(getResources().getColor(R.color.text_red_color));

            m_btnAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p_view) {

                    onAllButtonClicked();
                }
            });

            m_btnRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p_view) {

                    onRecommendButtonClicked();
                }
            });
            m_btnZzalRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p_view) {

                    onZzalRoomButtonClicked();
                }
            });
            m_btnHumor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p_view) {

                    onHumorButtonClicked();
                }
            });
            m_btnZzalFace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p_view) {

                    onZzalFaceButtonClicked();
                }
            });
            m_btnZzalBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p_view) {

                    onZzalBodyButtonClicked();
                }
            });
            m_btnOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p_view) {

                    onOtherButtonClicked();
                }
            });

            m_txtWriteZzal = (TextView)p_view.findViewById(R.id.zzalbe_write_text);
            p_view.findViewById(R.id.zzalbe_write).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p_view) {
                    onWriteZzalButtonClicked();
                }
            });
            m_lvZzalbes = p_view.findViewById(R.id.zzalbeListView);
            // m_zzalListAdapter was created in initData, so onCreate must have run before this
            // view is built.
            m_lvZzalbes.setAdapter(m_zzalListAdapter);

            m_mainActivity.showFloatingChargeBtn(true);
            m_mainActivity.showTnkAd(true);

            // Records Y at the first MOVE of a gesture and compares it on UP. Example: start 500
            // and end 480 is an upward drag of 20 px, more than 10, so the charge button hides; a
            // downward drag of over 10 px shows it. Returning false lets the grid keep handling
            // the scroll.
            m_lvZzalbes.setOnTouchListener (new View.OnTouchListener () {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction ()) {
                        case MotionEvent.ACTION_UP :
                            endYPosition = event.getY();
                            firstDragFlag = true;

                            if(dragFlag){

                                if(startYPosition > endYPosition && (startYPosition - endYPosition) > 10){

                                    m_mainActivity.showFloatingChargeBtn(false);
                                }else if(startYPosition < endYPosition && (endYPosition - startYPosition) > 10){

                                    m_mainActivity.showFloatingChargeBtn(true);
                                }
                            }

                            // Reset so the next gesture starts from fresh positions.
                            startYPosition = endYPosition = 0;
                            dragFlag = false;
                            motionFlag = false;
                            break;
                        case MotionEvent.ACTION_MOVE :
                            // do when user move finger (drag)
                            dragFlag = true;
                            if(firstDragFlag){

                                startYPosition = event.getY();
                                firstDragFlag = false;
                            }
                            break;
                    }
                    return false;
                }
            });

        m_lvZzalbes.setOnScrollListener (new AbsListView.OnScrollListener () {

                @Override
                public void onScrollStateChanged (AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // The end is reached when the first visible index plus the visible count
                    // equals the total. Example: 30 items, first 24, 6 visible gives 30. The
                    // non-zero check keeps an empty grid from triggering a load.
                    if((firstVisibleItem+visibleItemCount) == totalItemCount && totalItemCount!=0) {

                        // onScroll fires many times, so flag_loading blocks duplicate requests for
                        // the same offset, and load_completed stops requests after the last page.
                        if(!flag_loading && !load_completed){

                            loadZzals(m_nCurrentCategory);
                        }
                    }
                }
            });

        // loadZzals replies call setRefreshing(false) on this view, so it must be assigned before
        // any load is started.
        mSryt = p_view.findViewById(R.id.swipe_layout);
        mSryt.setColorSchemeColors(ContextCompat.getColor(m_mainActivity,R.color.tab_btn_color_on));
        mSryt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener () {
            @Override
            public void onRefresh() {
                // Reset before replaying the button handler, which empties the list and reloads
                // from offset 0; every code this class assigns to m_nCurrentCategory has a case.
                load_completed = false;

                switch(m_nCurrentCategory){

                    case -2:
                        onRecommendButtonClicked();
                        break;
                    case -1:
                        onAllButtonClicked();
                        break;
                    case 0:
                        onZzalRoomButtonClicked();
                        break;
                    case 1:
                        onHumorButtonClicked();
                        break;
                    case 2:
                        onZzalFaceButtonClicked();
                        break;
                    case 3:
                        onZzalBodyButtonClicked();
                        break;
                    case 4:
                        onOtherButtonClicked();
                        break;
                }
            }
        });

        // This fragment is the dialog's listener. setCancelable(false) means back or an outside
        // tap does not dismiss it, so one of the two callbacks always runs.
        m_dlgConfirm = ConfirmDialogFragment.newInstance(this);
        m_dlgConfirm.setCancelable(false);
    }
    SwipeRefreshLayout mSryt;
    SwipeRefreshHelper mSwipeRefreshHelper;
    private void initData()
    {
        m_lstZzals = new ArrayList<>();
        m_zzalListAdapter = new ZzalListAdapter(m_app, m_lstZzals, this);

        // Queues the next tick before notifying, so the cycle goes on every 120 s until onPause
        // removes message 0.
        m_hZzalListUpdateTimer = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                m_hZzalListUpdateTimer.sendEmptyMessageDelayed(0,  1000 * ZZALLIST_UPDATE_INTERVAL);
                m_zzalListAdapter.notifyDataSetChanged();
            }
        };

        // First tick scheduled at creation; onResume also sends an immediate tick.
        final long delay = 1000 * ZZALLIST_UPDATE_INTERVAL;
        m_hZzalListUpdateTimer.sendEmptyMessageDelayed(0, delay);

        // Checks on creation whether the event popup should be shown today.
        getPhotoEventPopup(); // 포토 이벤트 팝업창 띄우기

    }

    /**
     * An empty list means a fresh load (new category, refresh or reload), so load_completed is
     * cleared before asking for offset 0.
     */
    private void loadZzals(int p_nCategory)
    {
        if (m_lstZzals.isEmpty()) load_completed = false;
        loadZzals(p_nCategory, 1);
    }

    private void loadZzals(int p_nCategory, final int p_nReason)
    {
        flag_loading = true;
        // Captured per request so its reply can tell whether a newer request has started since.
        final int nRequestSeq = ++m_nRequestSeq;
        // The offset is the number of items already held. Example: after two full pages the size
        // is 60, so this asks for items 60 onward, 30 at a time.
        m_app.getNet().getZzalbes(m_mainActivity, m_app.getMe().UserId, p_nCategory, m_app.getMe().Latitude, m_app.getMe().Longitude, m_lstZzals.size(), LOAD_PAGINATION_SIZE, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {

                // A stale reply, such as one for the previous category after a switch, is dropped;
                // flag_loading stays true until the newer reply arrives.
                if (nRequestSeq != m_nRequestSeq) return;
                flag_loading = false;
                mSryt.setRefreshing(false);
                Net.GetZzalbesResult result = (Net.GetZzalbesResult)p_result;

                if(result.Zzalbes.size() > 0) {

                    m_lstZzals.addAll(result.Zzalbes);
                    m_zzalListAdapter.notifyDataSetChanged();

                    // Example: 12 items come back, fewer than 30, so this is the last page and
                    // scrolling stops requesting.
                    if(result.Zzalbes.size() < LOAD_PAGINATION_SIZE)
                        load_completed = true;
                }
                else{
                    // An empty page also ends paging; the notify still runs so an emptied grid
                    // redraws.
                    load_completed = true;
                    m_zzalListAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(String p_strErrorMsg) {

                // The in-flight flag is cleared and the spinner stopped, so the next scroll to the
                // end retries the same offset.
                if (nRequestSeq != m_nRequestSeq) return;
                // The in-flight flag is cleared here too, so the next scroll to the end can send
                // the request again.
                flag_loading = false;
                mSryt.setRefreshing(false);

                Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initBanner()
    {
        // Cleared before the request so a repeated call does not stack old banners under new ones.
        m_arrBannerImages.clear();
        m_app.getNet().getBannerList(getContext(),  1, m_app.getMe().Sex, 1, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {

                Net.GetBannerResult result = (Net.GetBannerResult)p_result;
                m_arrBannerImages.addAll(result.Banners);

                // Only the first banner's image is loaded into the board view.
                if(m_arrBannerImages.size() > 0){
                    Glide.with(getContext()).load(m_arrBannerImages.get(0).imageUrl).into(iv_board);
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getRealtimelist()
    {
        // Emptied at once so old entries disappear during the request.
        m_lstRealTime.clear();
        m_adapter.notifyDataSetChanged();
        m_app.getNet().getRecommendsPhoto(m_mainActivity, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {

                Net.GetZzalbesResult result = (Net.GetZzalbesResult)p_result;
                // Cleared again before adding, so two overlapping replies, for example from quick
                // resumes, do not stack their items.
                m_lstRealTime.clear();
                m_lstRealTime.addAll(result.Zzalbes);
                m_adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(String p_strErrorMsg) {

                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Adapter for the realtime grid. It holds the fragment's own m_lstRealTime object, so the
     * fragment's clear/addAll followed by notifyDataSetChanged is what updates it.
     */
    class RealtimeListAdater extends BaseAdapter {

        private GogotalkApplication m_app;
        private LayoutInflater m_layoutInflater;
        private ArrayList<ZzalInfo> m_lstRealTime;

        public RealtimeListAdater(Context p_context, ArrayList<ZzalInfo> p_lstRealtime) {
            m_app = (GogotalkApplication) p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater)p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_lstRealTime = p_lstRealtime;
        }
        @Override
        public int getCount() {

            return m_lstRealTime.size();
        }
        @Override
        public Object getItem(int position) {

            return m_lstRealTime.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view is reused as is, so every field below is set on each call to
            // overwrite earlier values.
            if(convertView == null)
                convertView = m_layoutInflater.inflate(R.layout.item_real_time_photo_list, parent, false);

            ZzalInfo zzalInfo = m_lstRealTime.get(position);

            ImageView niv_user = convertView.findViewById(R.id.niv_user);
            ImageView iv_busy = convertView.findViewById(R.id.iv_busy);
            TextView tv_recommend = convertView.findViewById(R.id.tv_recommend);
            TextView tv_point = convertView.findViewById(R.id.tv_point);

            // With no post image (null, empty or a single space) the poster's profile is used:
            // ProfileCheckStatus 0 shows the checking icon, 2 shows a default drawable chosen by
            // Sex, and any other value loads PhotoURL.
            if(zzalInfo.ImageUrl == null || zzalInfo.ImageUrl.isEmpty() || zzalInfo.ImageUrl.equals(" ")){

                if(zzalInfo.UserInfo.ProfileCheckStatus == 0) {
                    Glide.with(m_app).load(R.drawable.ic_image_checking_right).into(niv_user);
                }else if(zzalInfo.UserInfo.ProfileCheckStatus == 2){
                    Glide.with(m_app).load(zzalInfo.UserInfo.Sex == 0 ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right).into(niv_user);
                }else {
                    Glide.with(m_app).load(zzalInfo.UserInfo.PhotoURL).into(niv_user);
                }

            }else{

                // With a post image, ImageCheck 0 shows the checking icon in its place; any other
                // value loads the image.
                if(zzalInfo.ImageCheck == 0){
                    Glide.with(m_app).load(R.drawable.ic_image_checking_right).into(niv_user);
                }else{
                    Glide.with(m_app).load(zzalInfo.ImageUrl).into(niv_user);
                }
            }


                    iv_busy.setVisibility(View.GONE);
            // Rank label is 1-based: position 0 shows "1".
            tv_recommend.setText(String.format("%d", position+1));

            // Only the first three ranks get a fixed point label. The default case blanks the text
            // so a recycled row does not keep an earlier label.
            switch (position) {
                    case 0:
                        tv_point.setText("5,000");
                        break;

                    case 1:
                        tv_point.setText("3,000");
                        break;

                    case 2:
                        tv_point.setText("1,000");
                        break;

                    default:
                        tv_point.setText("");
                        break;
                }

            return convertView;
        }
    }

    /**
     * Reports the dialog's checked close to the server; only showEnentPopup's listener calls it,
     * and a success reply is not used.
     */
    private void setPhotoEventPopup() {
        m_app.getNet().setPhotoEventShow(m_mainActivity, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {

            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Auto-shows the popup when more than 86,400,000 ms (24 h) have passed since RegTime, or when
     * the day of the month differs. Example: RegTime 23:00 on the 5th and now 01:00 on the 6th is
     * only 2 h, but 5 differs from 6, so it shows. Date.getDate uses the local time zone.
     */
    private void getPhotoEventPopup() {
        m_app.getNet().getPhotoEventShow(m_mainActivity, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.PhotoEventShowResult result = (Net.PhotoEventShowResult)p_result;

                Date date = new Date();
                int oldPopupDate = result.RegTime.getDate(); // 마지막으로 본 날짜
                int today = date.getDate(); // 오늘 날짜

                if((date.getTime() - result.RegTime.getTime()) > (1000 * 60 * 60 * 24)){
                    showEnentPopup(true); // 마지막으로 본 날짜가 하루가 지났을 경우 (24시간)
                }else{
                    if(oldPopupDate != today) {
                        showEnentPopup(true); // 마지막으로 본 날짜가 오늘 날짜가 아닐 경우  ->  하루에 한번씩 팝업창 뜨게..
                    }
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Shows the event dialog; a close with the box checked makes setPhotoEventPopup report it to
     * the server.
     */
    private void showEnentPopup(boolean isCheckShow){
        new PhotoEventDialog(m_mainActivity, isCheckShow, new PhotoEventDialog.PhotoEventDialogListener() {
            @Override
            public void onClose(boolean isChecked) {
                if(isChecked){
                    setPhotoEventPopup();
                }
            }
        }).show();
    }
}
