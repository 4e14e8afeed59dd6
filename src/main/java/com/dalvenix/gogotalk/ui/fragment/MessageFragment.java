/*
 * Shows the recent message threads read from the local database and keeps them current. One
 * ArrayList backs the adapter, so each refresh clears and refills it in place, moves any 관리자
 * thread to the top, and notifies the adapter. A Handler reloads the list every three seconds
 * until the fragment detaches. onResume, the friend toggle, the return from MessagingActivity and
 * the two confirm dialogs also trigger reloads. When the view is created, each peer is checked
 * against the server one after another, and the threads of peers the check rejects are removed
 * from the database.
 */
package com.dalvenix.gogotalk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.PrefMgr;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.RecentMessageInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.MainActivity;
import com.dalvenix.gogotalk.ui.MessagingActivity;
import com.dalvenix.gogotalk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvenix.gogotalk.ui.listadapter.RecentMessageListAdapter;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageFragment extends Fragment implements AlertDialogFragment.OnAlertDialog_ActionListener {

    private MainActivity    m_mainActivity;
    private GogotalkApplication m_app;

    private ListView m_lvRecentMessages;
    /**
     * Shared with the adapter, so refreshes must mutate this instance rather than assign a new
     * list, or the adapter keeps showing the old one.
     */
    private ArrayList<RecentMessageInfo> m_lstRecentMessages = new ArrayList<RecentMessageInfo>();
    private RecentMessageListAdapter m_adapter;
    /**
     * Created in initUI; it drives the three-second polling loop, which onDetach stops.
     */
    private Handler m_hRecentMessagesUpdateHandler = null;

    private TextView m_txtFriendToggleBtn;
    /**
     * Passed to getRecentMessages as its filter; the toggle button flips it, and the button's
     * label and colour follow it.
     */
    private boolean  m_bFriendToggled = false;

    private AlertDialogFragment m_dlgReadAllConfirm;
    private AlertDialogFragment m_dlgRemoveAllConfirm;

    /**
     * newInstance keeps the most recently created fragment here.
     */
    private static MessageFragment m_fragment;
    /**
     * In seconds; it is multiplied by 1000 for Handler delays, giving 3000 ms.
     */
    private final static int RECENT_MESSAGES_UPDATE_INTERVAL = 3;
    /**
     * Request code for MessagingActivity, checked in onActivityResult.
     */
    private final static int MESSAGING_ACTIVITY_CALL = 1;

    public static MessageFragment newInstance() {
        m_fragment = new MessageFragment();
        return m_fragment;
    }

    public MessageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);

        initUI(view);

        // m_mainActivity is set in onAttach, which runs before onCreateView, so it is already
        // available here.
        m_mainActivity.showTnkAd(true);

        return view;
    }

    @Override
    public void onAttach(Activity p_activity) {
        super.onAttach(p_activity);

        // initUI reads both fields, so they must be set here, before the view is created.
        m_mainActivity = (MainActivity) p_activity;
        m_app = (GogotalkApplication)p_activity.getApplicationContext();

        initData();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateRecentMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        m_hRecentMessagesUpdateHandler.removeMessages(0);
    }

    private void initData() {
        // The filter starts as false each time the fragment is attached.
        m_bFriendToggled = false;
    }
    private void initUI(View p_view) {
        // The "background_show" preference, false by default, decides whether the snow image is
        // shown. Its value is also stored in a static flag on the application class.
        SharedPreferences settings = m_app.getSharedPreferences("Bora_Prefs", Context.MODE_PRIVATE);

        PrefMgr prefs = new PrefMgr(settings);

        GogotalkApplication.is_snow_show = prefs.getBoolean("background_show", false);

        ImageView iv_background = p_view.findViewById(R.id.iv_background);

        if(GogotalkApplication.is_snow_show){
            iv_background.setVisibility(View.VISIBLE);
            Glide.with(m_app).load(R.drawable.snow).into(iv_background);
        }else{
            iv_background.setVisibility(View.GONE);
        }

        m_lvRecentMessages = p_view.findViewById(R.id.lv_recent_messages);

        m_txtFriendToggleBtn = p_view.findViewById(R.id.friendToggleBtn);
        // The label and colour reflect the current toggle state; the click handler below repeats
        // this after flipping it.
        m_txtFriendToggleBtn.setTextColor(getResources().getColor(m_bFriendToggled?R.color.text_red_color:R.color.tab_btn_color_off));
        m_txtFriendToggleBtn.setText(m_bFriendToggled ? "전체쪽지" : "친구쪽지");
        m_txtFriendToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_bFriendToggled = !m_bFriendToggled;
                m_txtFriendToggleBtn.setTextColor(getResources().getColor(m_bFriendToggled?R.color.text_red_color:R.color.tab_btn_color_off));
                m_txtFriendToggleBtn.setText(m_bFriendToggled ? "전체쪽지" : "친구쪽지");

                // Reloads from the database with the new filter value.
                updateRecentMessages();
            }
        });
        // Assigns the field before the adapter exists; later reloads refill this same instance.
        m_lstRecentMessages = m_app.getDbManager().getRecentMessages(m_bFriendToggled);
        replaceAdminFirst();
        m_adapter = new RecentMessageListAdapter(m_app, m_lstRecentMessages);
        m_lvRecentMessages.setAdapter(m_adapter);

        // The charge button starts visible; the touch listener below hides or shows it according
        // to swipe direction.
        m_mainActivity.showFloatingChargeBtn(true);

        m_lvRecentMessages.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The start Y is taken from the first MOVE event of a gesture, not from DOWN, so a
                // tap with no movement leaves dragFlag false and changes nothing.
                switch (motionEvent.getAction()){

                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        dragFlag = true;

                        if(firstDragFlag){
                            startYPosition = motionEvent.getY();
                            firstDragFlag=false;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        endYPosition=motionEvent.getY();
                        firstDragFlag=true;
                        // Hide the charge button on an upward swipe, show it on a downward one
                        if(dragFlag) {
                            if (startYPosition > endYPosition) {
                                // Needs more than 10 pixels of travel. For example, start 300 and
                                // end 285 gives 15, which hides the button, while end 295 gives 5
                                // and leaves it as it is.
                                if (startYPosition - endYPosition > 10) {
                                    m_mainActivity.showFloatingChargeBtn(false);
                                }
                            } else if (startYPosition < endYPosition) {
                                if (endYPosition - startYPosition > 10) {
                                    m_mainActivity.showFloatingChargeBtn(true);
                                }
                            }
                        }
                        // Resets the drag state so the next gesture starts fresh.
                        startYPosition = 0;
                        endYPosition   = 0;
                        dragFlag = false;
                        motionFlag = false;
                        break;
                }

                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // reports item clicks.
                return false;
            }
        });

        // Starts the sequential server check at index 0; it is skipped when the list is empty.
        checkMessageList();

        m_lvRecentMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                RecentMessageInfo info = m_lstRecentMessages.get(i);

                // The toast blocks opening the thread only when all three conditions hold. The
                // peer is not 관리자; the message is not a received one starting with 포토 포인트 선물전송;
                // and both users have the same Sex value. In every other case MessagingActivity
                // opens.
                if(!info.MessageInfo.PeerUser.NickName.equals("관리자")
                        && (!info.MessageInfo.Message.startsWith("포토 포인트 선물전송") || info.MessageInfo.IsSent)
                        && m_app.getMe().Sex == info.MessageInfo.PeerUser.Sex) {
                    Toast.makeText(m_mainActivity, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
                }
                else{
                    Intent chattingIntent = new Intent(m_mainActivity, MessagingActivity.class);
                    // The entry goes as a Serializable extra under "RecentMessageInfo", and the
                    // result returns to onActivityResult with MESSAGING_ACTIVITY_CALL.
                    chattingIntent.putExtra("RecentMessageInfo", (Serializable) m_lstRecentMessages.get(i));
                    startActivityForResult(chattingIntent, MESSAGING_ACTIVITY_CALL);

                    m_app.clearNotification();
                }
            }
        });

        m_hRecentMessagesUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Reschedules before reloading so the loop continues every 3000 ms; only
                // removeMessages(0) in onDetach ends it.
                m_hRecentMessagesUpdateHandler.sendEmptyMessageDelayed(0, RECENT_MESSAGES_UPDATE_INTERVAL * 1000);

                updateRecentMessages();
            }
        };

        // Queues the first tick; handleMessage queues each later one.
        m_hRecentMessagesUpdateHandler.sendEmptyMessageDelayed(0, RECENT_MESSAGES_UPDATE_INTERVAL * 1000);

        TextView txtDeleteAll = p_view.findViewById(R.id.deleteAllBtn);
        TextView txtReadAll = p_view.findViewById(R.id.confirmAllBtn);

        txtDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vClicked) {
                // Only asks for confirmation; the deletion runs in onAlertDialog_Ok after OK is
                // pressed.
                m_dlgRemoveAllConfirm.show("모두삭제", "모든 쪽지를 삭제하시겠습니까?\n\n쪽지를 삭제하면 상대방 쪽지함에서도 삭제됩니다.", getFragmentManager());
            }
        });

        txtReadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_dlgReadAllConfirm.show("모두읽음", "모든 쪽지를 읽음처리 하시겠습니까?", getFragmentManager());
            }
        });

        // Both dialogs use this fragment as their listener, and onAlertDialog_Ok tells them apart
        // by reference.
        m_dlgReadAllConfirm = AlertDialogFragment.newInstance(this);
        m_dlgReadAllConfirm.setCancelable(false);
        m_dlgRemoveAllConfirm = AlertDialogFragment.newInstance(this);
        m_dlgRemoveAllConfirm.setCancelable(false);
    }

    private void checkMessageList() {
        if (m_lstRecentMessages.size() > 0) {
            checkMessageList_one(0);
        }
    }

    /**
     * Checks peers one at a time; each request starts from the previous callback. Peers with
     * status 2, 6 or 7, or whose lookup the server refuses, lose all their messages in the DB; a
     * network failure keeps them. Other peers get their info copied and saved. After the last
     * index, the list is reloaded from the DB.
     */
    private void checkMessageList_one(final int index) {
        // Stops once the index runs past the list, which can happen if a reload shrank the list
        // between callbacks.
        if (index >= m_lstRecentMessages.size()) return;

        final RecentMessageInfo info = m_lstRecentMessages.get(index);
        m_app.getNet().getUserInfo(m_mainActivity, info.MessageInfo.PeerUser.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserInfoResult result = (Net.GetUserInfoResult)p_result;

                if(result.UserInfo.UserStatus == 2
                        || result.UserInfo.UserStatus == 7
                        || result.UserInfo.UserStatus == 6) {
                    m_app.getDbManager().removeAllMessagesWithUser(info.MessageInfo.PeerUser);
                }
                else {
                    // The polling handler may refill the list while the request is in flight, so
                    // the index is checked again. info still refers to the entry taken when the
                    // request was sent.
                    if (index < m_lstRecentMessages.size()) {
                        info.MessageInfo.PeerUser.copy(result.UserInfo);
                        m_app.getDbManager().saveUserInfo(result.UserInfo);
                    }
                }

                // Only the callback for the last index reloads. With three threads, for example,
                // indexes 0 and 1 recurse and index 2 reloads.
                if (index == m_lstRecentMessages.size() - 1) {
                    m_lstRecentMessages.clear();
                    m_lstRecentMessages.addAll(m_app.getDbManager().getRecentMessages(m_bFriendToggled));
                    replaceAdminFirst();
                    m_adapter.notifyDataSetChanged();
                } else {
                    checkMessageList_one(index + 1);
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                // Only a failure whose text equals the network error string keeps the messages;
                // any other error text counts as a refusal.
                if (!p_strErrorMsg.equals(m_app.getString(R.string.msg_network_error)))
                    m_app.getDbManager().removeAllMessagesWithUser(info.MessageInfo.PeerUser);

                if (index == m_lstRecentMessages.size() - 1) {
                    m_lstRecentMessages.clear();
                    m_lstRecentMessages.addAll(m_app.getDbManager().getRecentMessages(m_bFriendToggled));
                    replaceAdminFirst();
                    m_adapter.notifyDataSetChanged();
                } else {
                    checkMessageList_one(index + 1);
                }
            }
        });
    }
    private void initRecentMessagesList() {
        m_lstRecentMessages.clear();
        m_lstRecentMessages.addAll(m_app.getDbManager().getRecentMessages(m_bFriendToggled));

        m_adapter = new RecentMessageListAdapter(m_app, m_lstRecentMessages);
        m_lvRecentMessages.setAdapter(m_adapter);
    }
    private void updateRecentMessages() {
        m_lstRecentMessages.clear();
        m_lstRecentMessages.addAll(m_app.getDbManager().getRecentMessages(m_bFriendToggled));
        replaceAdminFirst();
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Moves the first thread whose peer nickname is 관리자 to index 0 and keeps the others in order,
     * so [A, B, Admin, C] becomes [Admin, A, B, C]. An index of 0 (already first) or -1 (absent)
     * leaves the list as it is.
     */
    private void replaceAdminFirst() {
        int admin_index = -1;

        for (int i = 0; i < m_lstRecentMessages.size(); i++) {
            if (m_lstRecentMessages.get(i).MessageInfo.PeerUser.NickName.equals("관리자")) {
                admin_index = i;
                break;
            }
        }

        if (admin_index > 0) {
            RecentMessageInfo admin_message = m_lstRecentMessages.get(admin_index);

            m_lstRecentMessages.remove(admin_index);
            m_lstRecentMessages.add(0, admin_message);
        }
    }

    private void updateRecentMessagesUserinfo() {
        if (m_lstRecentMessages.size() < 1) return;

        for(int i = 0; i < m_lstRecentMessages.size(); i++) {
          final int index = i;
            m_app.getNet().getUserInfo(m_mainActivity, m_lstRecentMessages.get(i).MessageInfo.PeerUser.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Net.GetUserInfoResult result = (Net.GetUserInfoResult)p_result;

                    m_lstRecentMessages.get(index).MessageInfo.PeerUser.PhotoURL = result.UserInfo.PhotoURL;
                    m_lstRecentMessages.get(index).MessageInfo.PeerUser.ProfileCheckStatus = result.UserInfo.ProfileCheckStatus;
                    if (index == m_lstRecentMessages.size() - 1) {
                        m_adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                    if (index == m_lstRecentMessages.size() - 1) {
                        m_adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    boolean firstDragFlag = true;
    boolean motionFlag = true;
    boolean dragFlag = false;
    /**
     * Drag state for the touch listener; positions are view-relative Y values from
     * MotionEvent.getY.
     */
    float startYPosition = 0;
    float endYPosition   = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Activity.RESULT_OK || requestCode == MESSAGING_ACTIVITY_CALL) {
            // On return from MessagingActivity, refreshes the activity's unread count and then the
            // list.
            m_mainActivity.updateUnreadMessageNumber();
            updateRecentMessages();
        }
    }

    @Override
    public void onAlertDialog_Ok(AlertDialogFragment p_dlg) {
        // Any dialog other than the read-all one takes the delete-all branch.
        if (p_dlg == m_dlgReadAllConfirm) {
            m_app.getDbManager().readAllMessages();
            updateRecentMessages();

            m_mainActivity.updateUnreadMessageNumber();
        }
        else {
            // The database is cleared first while the in-memory list still holds the old threads,
            // so the loop can notify each peer. updateRecentMessages must come after the loop,
            // because it empties the list.
            m_app.getDbManager().removeAllMessages();
            for(int i = 0; i < m_lstRecentMessages.size(); i++){
                // The XMPP endpoint is checked on each pass; when it is null, that peer gets no
                // notice, although its messages are already deleted.
                if(m_app.getXmppEndPoint()!=null) {
                    m_app.getXmppEndPoint().sendMessageText(m_lstRecentMessages.get(i).MessageInfo.PeerUser, "쪽지 삭제");
                }
            }

            updateRecentMessages();

            m_mainActivity.updateUnreadMessageNumber();
        }
    }

    @Override
    public void onAlertDialog_Cancel(AlertDialogFragment p_dlg) {
    }
}
