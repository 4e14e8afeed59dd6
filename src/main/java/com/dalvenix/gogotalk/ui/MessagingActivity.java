/*
 * Runs the one-to-one chat screen for a single peer. It loads the stored conversation, fetches the
 * peer's current profile from the server, and only after that builds the message list and wires up
 * the buttons. Outgoing text, images, point gifts and video-call requests go through some mix of
 * server calls, the XMPP endpoint, push messages and the local database, and each successful send
 * is appended to m_lstMessages, which is then rebuilt into display items. Incoming XMPP events for
 * this peer are appended the same way while the activity is registered as a listener, from
 * onCreate until onDestroy. Gallery, camera and video-chat results come back through
 * onActivityResult and are told apart by request code.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.PrefMgr;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.MessageInfo;
import com.dalvenix.gogotalk.data.MessageItem;
import com.dalvenix.gogotalk.data.RecentMessageInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.dialog.DeletePopupDialog;
import com.dalvenix.gogotalk.ui.dialog.PointFavorDialog;
import com.dalvenix.gogotalk.ui.dialog.ReportSelectDialog;
import com.dalvenix.gogotalk.ui.dialog.VideoProfileDialog;
import com.dalvenix.gogotalk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvenix.gogotalk.ui.fragment.dialog.DirectVideoDialogFragment;
import com.dalvenix.gogotalk.ui.fragment.dialog.MessagingPopupDialogFragment;
import com.dalvenix.gogotalk.ui.fragment.dialog.VideoDelayDialogFragment;
import com.dalvenix.gogotalk.ui.listadapter.MessagesListAdapter;
import com.dalvenix.gogotalk.util.Util;
import com.dalvenix.gogotalk.xmpp.DirectVideoListener;
import com.dalvenix.gogotalk.xmpp.MessagingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own listener for XMPP messaging and direct-video events, for the popup menu,
 * for image taps in the list and for the alert, direct-video and video-delay dialogs, so every
 * callback below runs against the same fields.
 */
public class MessagingActivity extends FragmentActivity implements MessagingListener,
        MessagingPopupDialogFragment.OnItemClickedListener,
        MessagesListAdapter.OnImageClickListener,
        AlertDialogFragment.OnAlertDialog_ActionListener,
        DirectVideoListener,
        DirectVideoDialogFragment.OnDirectDialog_ActionListener,
        VideoDelayDialogFragment.OnVideoDelayDialog_ActionListener {
    /**
     * Request code for the gallery picker. onActivityResult tells it apart from
     * TAKE_PICTURE_CAMERA (2) and VIDEO_DIRET_REQ (10) by value.
     */
    private final static int SELECT_FROM_GALLERY = 1;

    /**
     * Stays null until getTwoUserStatus succeeds. The send, gift and video actions check it, and
     * when it is null they only start a new fetch and return, so that tap does nothing else.
     */
    Net.GetTwoUserStatusResult m_TwoUserStatus;
    private final static int MESSAGING_ACTIVITY_CALL = 1;
    private final static int TAKE_PICTURE_CAMERA = 2;
    private final static int VIDEO_DIRET_REQ = 10;
    private GogotalkApplication m_app;
    private RecentMessageInfo m_recentMessageInfo;
    private UserInfo m_peerUserInfo;
    private ArrayList<MessageInfo> m_lstMessages;
    private ArrayList<MessageItem> m_lstMessageItems;
    private MessagesListAdapter m_adapter;
    private TextView m_tvName;
    private ImageView m_ivClose;
    private EditText m_txtMessage;
    /**
     * Path the camera writes to. createImageFile sets it before the camera starts, and
     * onActivityResult reads it back. It is kept in the instance state because the activity can be
     * recreated while the camera app is in front.
     */
    private String m_strImageFileName = "";
    private LinearLayout m_llyBottomBar;
    private ListView m_lvMessages;
    /**
     * Index in m_lstMessageItems that the list scrolls to when it is first shown. initMessageList
     * sets it.
     */
    private int m_nFirstUnreadMessageIndex;
    private MessagingPopupDialogFragment m_messagingPopupDlg = null;
    private AlertDialogFragment m_dlgPointLack;
    private DirectVideoDialogFragment m_dlgDirectVideo;
    private int m_nVideoChatBaseCharge = 50;
    /**
     * Set by onDirectDialog_Ok and read again inside the sendVideo success callback, which runs
     * later.
     */
    private String roomId = "";
    /**
     * Parts of roomId split on underscores. gotoVideoChatting takes the time and both user ids
     * from indexes 1 to 3.
     */
    private String[] videoLog;
    /**
     * Points needed per minute of video chat. gotoVideoChatting divides the user's points by it to
     * get the maximum call length.
     */
    private int VIDEO_CHARGE = 900;
    private VideoDelayDialogFragment m_videoDelay;
    /**
     * Set false when a video call is started from the header button, and set back to true when the
     * direct-video or delay dialogs report OK or cancel.
     */
    private boolean btnVideo = true;
    /**
     * Stays null until getBreakWords succeeds. While it is null, checkMessage lets every message
     * through.
     */
    private ArrayList<String> m_arBreakWord;
    private int mProfileCheckStatus = 1;
    /**
     * Counts onResume calls, so the first resume after onCreate can be told apart from later
     * returns to the screen.
     */
    private int mResumeCount = 0;
    /**
     * True while no ordinary message has been sent to this peer. onSendMessage then uses the paid
     * server path. It is cleared after a paid send or a point gift.
     */
    private Boolean m_bFirst = false;

    /**
     * Handling message 0 sets checkVideoDelay and opens DirectVideoMsgActivity with room "0".
     * onEndDirectVideo and the video-chat result remove a pending message 0 before it can fire.
     * Because it is created with no looper argument, it runs on the thread that builds the
     * activity.
     */
    private Handler m_CancleHandler = new Handler() {
        public void handleMessage(Message msg) {
            m_app.checkVideoDelay = true;
            Intent nextIntent = new Intent(MessagingActivity.this, DirectVideoMsgActivity.class);
            nextIntent.putExtra("roomid", "0");
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(nextIntent);
        }
    };
    /**
     * Message 0 sets checkVideoDelay once the delay posted by onEndDirectVideo has passed.
     * gotoVideoChatting removes a pending one.
     */
    private Handler m_VideoDelayHandler = new Handler() {
        public void handleMessage(Message msg) {
            m_app.checkVideoDelay = true;
        }
    };
    /**
     * Message 0 sets checkVideoDelay2 once the delay posted after a video chat has passed.
     * gotoVideoChatting removes a pending one.
     */
    private Handler m_VideoDelayHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            m_app.checkVideoDelay2 = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messaging);

        // FLAG_SECURE stops screenshots of this window and keeps its content off non-secure
        // displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        // initData must run first, because it sets m_app and m_peerUserInfo, which initXmpp and
        // checkFirstMsg read.
        initData();

        initXmpp();

        // checkFirstMsg also loads m_lstMessages from the database as a side effect.
        // initMessageList loads it again after the profile arrives.
        m_bFirst = checkFirstMsg();

        // The list, adapter, views and listeners are built only after fresh peer info arrives. On
        // failure the screen shows the error and closes.
        m_app.getNet().getUserInfo(this, m_peerUserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserInfoResult w_result = (Net.GetUserInfoResult) p_result;

                // Replaces the copy that came with the intent. The distance is then computed again
                // so the new object carries Distance as well.
                m_peerUserInfo = w_result.UserInfo;

                float w_nDistance = (float) Util.getDistance(
                        (double) m_app.getMe().Latitude, (double) m_app.getMe().Longitude,
                        (double) m_peerUserInfo.Latitude, (double) m_peerUserInfo.Longitude);
                m_peerUserInfo.Distance = w_nDistance;

                mProfileCheckStatus = m_peerUserInfo.ProfileCheckStatus;

                // The adapter must exist before initUI, because initUI attaches it to the ListView
                // and reads m_nFirstUnreadMessageIndex.
                initMessageList(mProfileCheckStatus);
                initUI();
                // The two users' status and the banned-word list load in the background. The code
                // that uses them copes with them still being null.
                getTwoUserStatus();
                getBreakWords();

            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters from the XMPP endpoint before the activity is destroyed, so no messaging
        // events reach it afterwards.
        finalizeXmpp();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume comes straight after onCreate and is skipped. Later resumes reload from
        // the database, which picks up messages stored while another screen was in front.
        mResumeCount++;
        if(mResumeCount > 1)  onRefresh();
    }

    private void onRefresh() {
        // The reload replaces the list object, and the items are rebuilt from it. The adapter
        // holds m_lstMessageItems, so notifying it is enough.
        m_lstMessages = m_app.getDbManager().getMessagesWithUser(m_recentMessageInfo.MessageInfo.PeerUser);
        initMessageItems();
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the pending camera path across recreation. onRestoreInstanceState reads it back
        // under the same key.
        outState.putString("ImageFileName", m_strImageFileName);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the path so that a camera result arriving after recreation still finds the
        // photo.
        m_strImageFileName = savedInstanceState.getString("ImageFileName");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has started finishing the activity. The chat log upload
        // is still sent.
        saveChatLog();
    }

    @Override
    public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_data) {
        // Gallery result. The chosen content URI must resolve to a file path, otherwise a toast is
        // shown and nothing is sent.
        if (p_nResultCode == Activity.RESULT_OK && p_nRequestCode == SELECT_FROM_GALLERY) {
            Uri w_chosenImageUri = p_data.getData();
            String w_strImageFilePath = Util.getPath(this, w_chosenImageUri);
            if (w_strImageFilePath == null) {
                Toast.makeText(this, R.string.msg_cannot_get_image_path, Toast.LENGTH_LONG).show();
                return;
            }

            // Decodes the image corrected for orientation within 1000 by 1000. If Util gives back
            // no size-limited copy, the original file is uploaded instead.
            Bitmap w_bmp = Util.loadOrientationAdjustedBitmap(w_strImageFilePath, 1000, 1000);
            String w_strFilePath = Util.getSizeLimitedImageFilePath(w_bmp);
            if (w_strFilePath == null) w_strFilePath = w_strImageFilePath;
            sendImage(w_strFilePath);
        } else if (p_nResultCode == Activity.RESULT_OK && p_nRequestCode == TAKE_PICTURE_CAMERA) {
            // Camera result. It reads the photo the camera wrote to m_strImageFileName, the path
            // createImageFile chose before launch.
            Bitmap w_bmp = Util.loadOrientationAdjustedBitmap(m_strImageFileName, 1000, 1000);
            String w_strCapturedImageFilePath = Util.getSizeLimitedImageFilePath(w_bmp);
            // With no size-limited copy, the bitmap is written as a quality-100 JPEG named
            // photo_<millis>.jpg in the temp folder. Any exception on the way shows a toast and
            // returns without sending.
            if(w_strCapturedImageFilePath == null) {
                w_strCapturedImageFilePath = Util.getTempFolderPath() + String.format("photo_%d.jpg", System.currentTimeMillis());
                try {
                    File w_fileCaptured = new File(w_strCapturedImageFilePath);
                    w_fileCaptured.createNewFile();

                    FileOutputStream w_fileOutputStream = new FileOutputStream(w_fileCaptured);
                    try {
                        w_bmp.compress(Bitmap.CompressFormat.JPEG, 100, w_fileOutputStream);
                        w_fileOutputStream.flush();
                    } finally {
                        // Closing in finally releases the stream even when compress or flush
                        // throws.
                        w_fileOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.msg_cannot_save_camera_photo, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            sendImage(w_strCapturedImageFilePath);
        } else if (p_nRequestCode == VIDEO_DIRET_REQ) {
            if (p_data == null) return;

            // Cancels any pending open of DirectVideoMsgActivity and holds checkVideoDelay2 false
            // for 5000 ms, after which m_VideoDelayHandler2 sets it back to true.
            m_CancleHandler.removeMessages(0);
            m_app.checkVideoDelay2 = false;
            m_VideoDelayHandler2.sendEmptyMessageDelayed(0, 5000);

            // Extras set by the video chat screen. The defaults apply when one is absent: 0
            // seconds and false.
            int w_ChatTimeInSeconds      = p_data.getIntExtra("ChatTimeInSeconds", 0);
            boolean w_AutoDisconnected   = p_data.getBooleanExtra("AutoDisconnected", false);
            String  w_DeviceTime         = p_data.getStringExtra("DeviceTime");
            String  w_ToUser             = p_data.getStringExtra("ToUser");
            String  w_FromUser           = p_data.getStringExtra("FromUser");
            boolean w_PointLackDisconnected = p_data.getBooleanExtra("PointLackDisconnected", false); // 캐시 부족에 의해 끊겼는가?

            // Only a call with a positive duration is reported for billing. The end log below is
            // sent for every result that carries data.
            if (w_ChatTimeInSeconds > 0) {
                m_app.getNet().videoChatFinished(MessagingActivity.this, w_DeviceTime, Integer.parseInt(w_FromUser), Integer.parseInt(w_ToUser), w_ChatTimeInSeconds, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.VideoChatFinishedResult w_result = (Net.VideoChatFinishedResult) p_result;

                        // For a user with Sex 1, a positive RequesterCashDiff is shown. For
                        // example, 120 gives the literal message with 120 at its start.
                        if (m_app.getMe().Sex == 1 && w_result.RequesterCashDiff > 0) {
                            String w_strCashAdded = String.format("%d캐시가 적립되었습니다.", w_result.RequesterCashDiff);
                            Toast.makeText(MessagingActivity.this, w_strCashAdded, Toast.LENGTH_LONG).show();
                        }

                        // The server's figures overwrite the local points and cash, and save
                        // persists them.
                        m_app.getMe().Points = w_result.RequesterPoint;
                        m_app.getMe().Cash = w_result.RequesterCash;
                        m_app.getMe().save(MessagingActivity.this);

                        // If the call was cut off because the points ran out, the purchase screen
                        // opens after the balances have been updated.
                        if(w_PointLackDisconnected) {
                            Intent nextIntent = new Intent(MessagingActivity.this, PurchaseActivity.class);
                            startActivity(nextIntent);
                        }

                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                    }
                });
            }
            // Logs the end of the call using the same time and ids. Success clears the endpoint's
            // directVideo flag, and failure is ignored.
            m_app.getNet().getVideoEndLog(MessagingActivity.this, w_DeviceTime, w_ToUser, w_FromUser, w_ChatTimeInSeconds, new Net.OnResponseListener() {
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

    private void onDeleteButtonClick() {
        // Asks for confirmation before the delete. Nothing is removed unless OK is chosen.
        DeletePopupDialog w_dlg = new DeletePopupDialog(this, "삭제 확인",
                "삭제하시겠습니까?\n\n쪽지를 삭제하면 상대방 쪽지함에서도 삭제됩니다.",
                "예", "아니요",
                new DeletePopupDialog.DeletePopupDialogListener() {
                    @Override
                    public void onOK() {
                        // On OK it deletes the stored conversation, empties both lists, sends a
                        // fixed text to the peer over XMPP and closes the screen.
                        m_app.getDbManager().removeAllMessagesWithUser(m_peerUserInfo);
                        m_lstMessages.clear();
                        m_lstMessageItems.clear();
                        m_adapter.notifyDataSetChanged();
                        m_app.getXmppEndPoint().sendMessageText(m_peerUserInfo, "쪽지 삭제");
                        finish();
                    }
                });
        w_dlg.show();
    }

    private void onFavorButtonClick() {
        // The gift dialog calls onSend with the chosen amount, which goes through sendPointCheck
        // and then onSendPoint.
        PointFavorDialog w_pointFavorDlg = new PointFavorDialog(this, m_peerUserInfo, new PointFavorDialog.PointFavorDialogListener() {
            @Override
            public void onSend(int point) {
                sendPointCheck(point);
            }
        });

        w_pointFavorDlg.show();
    }

    private void sendPointCheck(final int point) {
        // A server-side balance check. Any failure, whatever its message, is shown as the
        // point-lack toast, and no gift is sent.
        m_app.getNet().userPointCheck(this, m_app.getMe().UserId, point, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                onSendPoint(point);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MessagingActivity.this, getResources().getString(R.string.point_lack_title), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onSendPoint(final int point) {
        // The transfer itself. The fixed argument 1 is passed as the server expects.
        m_app.getNet().sendPoint(this, m_app.getMe().UserId, m_peerUserInfo.UserId, point, 1, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                UserInfo w_meInfo = m_app.getMe();
                // Deducts locally without asking the server for the new balance. For example, 500
                // points and a gift of 100 leave 400.
                w_meInfo.Points -= point;
                m_app.setMe(w_meInfo);

                String w_strTip = String.format("%s님에게 %d포인트가 선물되었습니다.", m_peerUserInfo.NickName, point);
                Toast.makeText(MessagingActivity.this, w_strTip, Toast.LENGTH_SHORT).show();

                // The gift is recorded as a chat message: the literal followed by the amount, so
                // 100 gives the literal ending in 100. It goes out over XMPP, into the database
                // and into the list.
                String w_broadcastMsg = String.format("쪽지 포인트 선물전송%d", point);
                if(m_app.getXmppEndPoint() != null) m_app.getXmppEndPoint().sendMessageText(m_peerUserInfo, w_broadcastMsg);

                m_app.getDbManager().saveUserInfo(m_peerUserInfo);
                m_app.getDbManager().insertMessage(m_peerUserInfo, true, w_broadcastMsg, false, 0);
                MessageInfo w_newMessageInfo = new MessageInfo(m_peerUserInfo, true, w_broadcastMsg, false,
                        new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
                m_lstMessages.add(w_newMessageInfo);
                initMessageItems();
                m_adapter.notifyDataSetChanged();

                // Once a gift has been sent, the next text no longer takes the paid first-message
                // path.
                m_bFirst = false;
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onMenuButtonClick() {
        // A new popup is built on every tap. setAddFriend(true) means the peer is not a friend
        // yet, and setIsBlock(true) means the peer is not blocked.
        m_messagingPopupDlg = MessagingPopupDialogFragment.newInstance(this);
        m_messagingPopupDlg.setAddFriend(!m_app.getDbManager().isFriend(m_peerUserInfo));
        m_messagingPopupDlg.setIsBlock(!m_app.getDbManager().isBlockUser(m_peerUserInfo));
        m_messagingPopupDlg.setCancelable(false);
        m_messagingPopupDlg.show(getSupportFragmentManager(), "m_messagingPopupDlg");
    }

    /**
     * Matches by substring and returns the index of the first banned word in list order that
     * occurs in msg, or -1 when none does or the list has not loaded.
     */
    private int checkMessage(String msg) {

        if (m_arBreakWord == null) return -1;
        for (int i = 0; i < m_arBreakWord.size(); i++) {
            if (msg.contains(m_arBreakWord.get(i))) {
                return  i;
            }
         }

        return -1;

    }

    private void onSendButtonClick() {
        // Empty text is rejected with a toast before any word check or send.
        if (m_txtMessage.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.msg_input_chat_message, Toast.LENGTH_SHORT).show();
            return;
        }

        int result = checkMessage(m_txtMessage.getText().toString());
        if (result >= 0) {
            // The toast names the matched word so the user can edit it out. Nothing is sent.
            Toast.makeText(this, String.format("쪽지내용에 금지어 <%s>  (이)가 포함되어 있으므로 전송할 수 없습니다.", m_arBreakWord.get(result)), Toast.LENGTH_LONG).show();
            return;
        }

        onSendMessage();
    }

    /**
     * Loads the stored messages and decides whether the next text counts as the first one. It
     * walks the list from the start.
     */
    private boolean checkFirstMsg() {
        boolean w_bFirst = false;
        m_lstMessages = m_app.getDbManager().getMessagesWithUser(m_recentMessageInfo.MessageInfo.PeerUser);
        for (int i = 0; i < m_lstMessages.size(); i++) {
            // If the oldest message was received rather than sent, this returns false. Any sent
            // message other than the video notices checked below also returns false.
            if (i == 0 && !m_lstMessages.get(i).IsSent) {
                return w_bFirst;
            }
            else if (m_lstMessages.get(i).IsSent == true && m_lstMessages.get(i).Message.contains(getResources().getString(R.string.msg_video_call_alarm_logout_status_me)) == false
                    && m_lstMessages.get(i).Message.contains("영상채팅요청") == false && m_lstMessages.get(i).Message.contains("영상채팅종료") == false) {
                return w_bFirst;
            }
        }

        // Reached when the list is empty or holds only sent video-call notices, so a text now
        // counts as first.
        return true;
    }

    private void onSendMessage() {
        Log.i("$$$$$$$$$$", "########### onSendMessage: " + m_bFirst);

        // Paid path. The message is added locally only after the server has accepted it and
        // charged the sender.
        if (m_bFirst) {
            m_app.getNet().sentMessageWithPoints(this, m_app.getMe().UserId, m_peerUserInfo.UserId, m_txtMessage.getText().toString(), new Net.OnResponseListener(){
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Net.SentMessageWithPointsResult w_result = (Net.SentMessageWithPointsResult) p_result;

                    // Takes the sender's balance from the server, saves it and has the main
                    // activity redisplay points and cash.
                    m_app.getMe().Points = w_result.SenderPoint;
                    m_app.getMe().save(MessagingActivity.this);

                    m_app.g_mainActivity.showPointCash();

                    // The text is read from the field when the response arrives, not when send was
                    // tapped.
                    MessageInfo w_newMessageInfo = new MessageInfo(m_peerUserInfo, true, m_txtMessage.getText().toString(), false,
                            new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
                    m_lstMessages.add(w_newMessageInfo);
                    initMessageItems();
                    m_adapter.notifyDataSetChanged();

                    if(m_app.getXmppEndPoint() != null)   m_app.getXmppEndPoint().sendMessageText(m_peerUserInfo, m_txtMessage.getText().toString());
                    // The push text joins nickname, age and message with underscores. For example,
                    // nickname Min, age 25 and message hi give Min_25_hi.
                    String w_strPushMessage = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age, m_txtMessage.getText().toString());

                    m_app.g_mainActivity.onSendPushMessage(m_peerUserInfo.UserId, 1, w_strPushMessage);
                    m_app.getDbManager().insertMessage(w_newMessageInfo);
                    m_txtMessage.setText("");

                    // Later texts use the unpaid path below.
                    m_bFirst = false;
                }

                @Override
                public void onFailure(String p_strErrorMsg) {
                    Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                }
            });

        } else {
            // Unpaid path. The message is shown at once, then sent over XMPP when the endpoint
            // exists, pushed, and stored in the database.
            MessageInfo w_newMessageInfo = new MessageInfo(m_peerUserInfo, true, m_txtMessage.getText().toString(), false,
                    new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
            Log.i("$$$$$$$$$$", "########### w_newMessageInfo: " + w_newMessageInfo);

            m_lstMessages.add(w_newMessageInfo);
            initMessageItems();
            m_adapter.notifyDataSetChanged();

            Log.i("$$$$$$$$$$", "########### m_app.getXmppEndPoint(): " + m_app.getXmppEndPoint());

            if(m_app.getXmppEndPoint() != null) {
                m_app.getXmppEndPoint().sendMessageText(m_peerUserInfo, m_txtMessage.getText().toString());
                Log.i("$$$$$$$$$$", "########### m_txtMessage.getText().toString(): " + m_txtMessage.getText().toString());
            }
            String w_strPushMessage = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age, m_txtMessage.getText().toString());

            m_app.g_mainActivity.onSendPushMessage(m_peerUserInfo.UserId, 1, w_strPushMessage);
            m_app.getDbManager().insertMessage(w_newMessageInfo);
            m_txtMessage.setText("");
        }

    }

    @Override
    public void onNewMessageText(UserInfo p_fromUserInfo, String p_strContent) {
        // Events from any other user are ignored, and accepted ones are added as already read
        // once the list is built.
        if (p_fromUserInfo.UserId != m_peerUserInfo.UserId) return;
        if (m_adapter == null) return;

        MessageInfo w_newMessageInfo = new MessageInfo(p_fromUserInfo, false, p_strContent, false,
                new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
        m_lstMessages.add(w_newMessageInfo);
        initMessageItems();
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onNewMessageImage(UserInfo p_fromUserInfo, String p_strContent) {
        // Same filter as for text. The true flag marks p_strContent as an image, which matches the
        // uploaded file URL that sendImage sends.
        if (p_fromUserInfo.UserId != m_peerUserInfo.UserId) return;
        if (m_adapter == null) return;

        MessageInfo w_newMessageInfo = new MessageInfo(p_fromUserInfo, false, p_strContent, true,
                new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
        m_lstMessages.add(w_newMessageInfo);
        initMessageItems();
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onNewMessageVideo(UserInfo p_fromUserInfo, String p_strContent) {

        // Video events are filtered by sender and otherwise not handled on this screen.
        if (p_fromUserInfo.UserId != m_peerUserInfo.UserId) return;
    }

    @Override
    public void onItemClicked(int p_nItemIndex) {
        // Menu indexes: 0 gallery, 1 camera, 2 report, 3 block toggle, 4 friend toggle, 5 like.
        // Any other index is ignored.
        switch (p_nItemIndex) {
            case 0: {
                Intent w_intent = new Intent();
                w_intent.setType("image/*");
                w_intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(w_intent, SELECT_FROM_GALLERY);
            }
            break;
            case 1: {
                // createImageFile records the path in m_strImageFileName. If it gives back null,
                // the camera is not started.
                File w_fileCaptured = createImageFile();
                if (w_fileCaptured == null) {
                    Toast.makeText(this, "캡쳐된 이미지를 보관하기 위한 파일을 만들 수 없습니다.", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent w_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera gets a content URI built with the authority packageName +
                // ".provider", and the intent is granted read permission on it.
                w_intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, (getApplicationContext().getPackageName() + ".provider"), w_fileCaptured));
                w_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(w_intent, TAKE_PICTURE_CAMERA);
            }
            break;
            case 2:
                reportMessagingContent();
                break;
            case 3: {
                // Block toggle. A blocked peer is unblocked, and the menu then offers blocking
                // again.
                if (m_app.getDbManager().isBlockUser(m_peerUserInfo)) {
                    m_app.getDbManager().removeBlockUser(m_peerUserInfo);
                    m_messagingPopupDlg.setIsBlock(true);
                } else {
                    // Blocking also removes the friend entry and tells the server, with no
                    // response listener.
                    m_app.getDbManager().removeFriend(m_peerUserInfo);
                    m_messagingPopupDlg.setAddFriend(false);
                    m_app.getDbManager().addBlockUser(m_peerUserInfo);
                    m_messagingPopupDlg.setIsBlock(false);
                    m_app.getNet().isBlocked(this, m_peerUserInfo.UserId, null);
                }
            }
            break;
            case 4: {
                // Friend toggle. Adding a friend first removes any block and reports the new
                // friend to the server. Removing a friend is only local.
                if (!m_app.getDbManager().isFriend(m_peerUserInfo)) {
                    m_app.getDbManager().removeBlockUser(m_peerUserInfo);
                    m_messagingPopupDlg.setIsBlock(false);
                    m_app.getDbManager().addFriend(m_peerUserInfo);
                    m_messagingPopupDlg.setAddFriend(false);
                    m_app.getNet().addedFriend(this, m_app.getMe().UserId, m_peerUserInfo.UserId, null);
                } else {
                    m_app.getDbManager().removeFriend(m_peerUserInfo);
                    m_messagingPopupDlg.setAddFriend(true);
                }
            }
            break;
            case 5:
                setLike(m_peerUserInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onImageClickListener(String p_strImageUrl) {
        // Opens the full-screen viewer for the tapped image URL.
        Intent nextIntent = new Intent(this, ImageViewActivity.class);
        nextIntent.putExtra("GIFURL", p_strImageUrl);
        startActivity(nextIntent);
    }

    @Override
    public void onChatingRoomDelete() {
        // The peer left the chat room, so the screen shows a notice and closes.
        Toast.makeText(this, "상대방이 대화방에서 나갔습니다.", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void initUI() {
        SharedPreferences w_sharedPref = getSharedPreferences("Bora_Prefs", MODE_PRIVATE);
        PrefMgr w_pref = new PrefMgr(w_sharedPref);

        // The background setting is stored in a static field on the application class, so other
        // code can read it too.
        GogotalkApplication.is_snow_show = w_pref.getBoolean("background_show", false);

        ImageView w_iv = findViewById(R.id.iv_background);
        if (GogotalkApplication.is_snow_show) {
            w_iv.setVisibility(View.VISIBLE);
            Glide.with(m_app).load(R.drawable.snow).into(w_iv);
        } else {
            w_iv.setVisibility(View.GONE);
        }

        RelativeLayout rly_video_chatting = findViewById(R.id.rly_video_chatting);
        rly_video_chatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video chat is offered only between users whose Sex values differ. Users of the
                // same sex get a toast instead.
                if(m_app.getMe().Sex == m_peerUserInfo.Sex) {
                    Toast.makeText(MessagingActivity.this, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
                } else {
                    callVideoChatting(m_peerUserInfo);
                }
            }
        });

        RelativeLayout rly_delete = findViewById(R.id.rly_delete);
        rly_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteButtonClick();
            }
        });

        m_ivClose = findViewById(R.id.close);
        m_ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChatLog();

                Intent retIntent = new Intent();
                // Result code 1 tells the caller that the screen was closed with the close button.
                setResult(1, retIntent);
                finish();
            }
        });

        m_tvName = findViewById(R.id.tv_name);
        float w_nDistance = (float) Util.getDistance(
                (double) m_app.getMe().Latitude, (double) m_app.getMe().Longitude,
                (double) m_peerUserInfo.Latitude, (double) m_peerUserInfo.Longitude);
        // The distance is shown only when it lies in [0, 5000). For example, 12.34 is shown as
        // 12.3km, and 6000 as ???km.
        String w_strDistance = "???km";
        if (w_nDistance >= 0 && w_nDistance < 5000) {
            w_strDistance = String.format("%.1fkm", w_nDistance);
        }

        // For the administrator nickname the distance is always hidden.
        w_strDistance = m_peerUserInfo.NickName.equals("관리자") ? "???km" : w_strDistance;

        // Sex 0 selects the first literal and any other value the second. The header reads like
        // [literal 25세]Min  12.3km.
        m_tvName.setText(String.format("[%s %d세]%s  %s",
                (m_peerUserInfo.Sex == 0) ? "남" : "여", m_peerUserInfo.Age, m_peerUserInfo.NickName, w_strDistance));

        ImageButton favor = findViewById(R.id.btn_favor);
        favor.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                if(m_app.getMe().Sex == m_peerUserInfo.Sex) {
                    Toast.makeText(MessagingActivity.this, "동성끼리는 불가능합니다.", Toast.LENGTH_SHORT).show();
                } else {
                    onFavor(m_peerUserInfo);
                }
            }
        });

        ImageButton menu = findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_app.getMe().Sex == m_peerUserInfo.Sex) {
                    Toast.makeText(MessagingActivity.this, "동성끼리는 불가능합니다.", Toast.LENGTH_SHORT).show();
                } else {
                    // The menu never opens for the administrator nickname.
                    if(m_peerUserInfo.NickName.equals("관리자") == false) onMenuButtonClick();
                }
            }
        });

        Button btnSend = findViewById(R.id.button_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_app.getMe().Sex == m_peerUserInfo.Sex) {
                    Toast.makeText(MessagingActivity.this, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage(m_peerUserInfo);
                }
            }
        });

        ImageButton report = findViewById(R.id.report);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportMessagingContent();
            }
        });

        m_txtMessage = findViewById(R.id.edit_text_out);
        m_llyBottomBar = findViewById(R.id.lly_bottom_bar);
        // For the administrator, the input bar and report button are hidden, so no reply or report
        // is possible.
        if(m_peerUserInfo.NickName.equals("관리자") == true) {
            m_llyBottomBar.setVisibility(View.GONE);
            report.setVisibility(View.GONE);
        } else {
            m_llyBottomBar.setVisibility(View.VISIBLE);
            report.setVisibility(View.VISIBLE);
        }

        m_lvMessages = findViewById(R.id.chattingList);
        m_lvMessages.setAdapter(m_adapter);
        // m_nFirstUnreadMessageIndex is -1 only when the list is empty, and then no scroll
        // happens.
        if (m_nFirstUnreadMessageIndex > -1) {
            m_lvMessages.smoothScrollToPosition(m_nFirstUnreadMessageIndex);
            m_lvMessages.setSelection(m_nFirstUnreadMessageIndex);
        }

        // Prepared here with the current flags, though onMenuButtonClick builds and shows a new
        // one on each tap.
        m_messagingPopupDlg = MessagingPopupDialogFragment.newInstance(this);
        m_messagingPopupDlg.setAddFriend(!m_app.getDbManager().isFriend(m_peerUserInfo));
        m_messagingPopupDlg.setIsBlock(!m_app.getDbManager().isBlockUser(m_peerUserInfo));
        m_messagingPopupDlg.setCancelable(false);
    }

    private void initMessageList( int profile_check) {
        // m_lstMessageItems must be created before initMessageItems, which clears and fills it.
        m_lstMessages = m_app.getDbManager().getMessagesWithUser(m_recentMessageInfo.MessageInfo.PeerUser);
        m_lstMessageItems = new ArrayList<>();
        initMessageItems();
        m_adapter = new MessagesListAdapter(this, m_lstMessageItems, profile_check, this);

        // Defaults to the last item. The loop moves it to the first unread message row if there is
        // one. An empty list gives -1.
        m_nFirstUnreadMessageIndex = m_lstMessageItems.size() - 1;
        for (int i = 0; i < m_lstMessageItems.size(); i++) {
            // type 0: message row
            if (m_lstMessageItems.get(i).Type == 0 &&
                    m_lstMessageItems.get(i).MessageInfo.Status == MessageInfo.MessageStatus.MessageStatus_Unread) {
                m_nFirstUnreadMessageIndex = i;
                break;
            }
        }
    }

    private void callVideoChatting (UserInfo userInfo) {
        // The gates run in order: block check, status loaded, own status, peer status, then the
        // administrator check.
        if (m_app.getDbManager().isBlockUser(m_peerUserInfo)) {
            Toast.makeText(this, "차단 한 회원입니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without the status, this only starts the fetch, and the user has to tap again.
        if (m_TwoUserStatus == null) { getTwoUserStatus(); return; }
        // proc_stop_member_1 returning true stops the action. It is checked for this user first,
        // then for the peer.
        if(m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(), m_TwoUserStatus.sender_status, m_TwoUserStatus.sender_status_date))
            return;
        if(m_app.g_mainActivity.proc_stop_member_1(userInfo, m_TwoUserStatus.receiver_status, m_TwoUserStatus.receiver_status_date))
            return;

        if(m_peerUserInfo.NickName.equals("관리자") == false) {
            btnVideo = false;
            onVideoClick();
        }
    }

    private void getTwoUserStatus() {
        m_app.getNet().checkTwoUsersStatus(this, m_app.getMe().UserId, m_peerUserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetTwoUserStatusResult w_result = (Net.GetTwoUserStatusResult) p_result;
                // The server's status for this user is also copied into the saved profile.
                m_app.getMe().UserStatus           = w_result.sender_status;
                m_app.getMe().save(MessagingActivity.this);
                m_TwoUserStatus = w_result;
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    private void getBreakWords() {
        m_app.getNet().getMessageBreakKeyword(this, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.MessageBreakWordResult w_result = (Net.MessageBreakWordResult) p_result;
                // Replaces the list in one step. checkMessage reads it from then on.
                m_arBreakWord = w_result.BreakWords;
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    private void sendMessage(UserInfo userInfo) {
        // Same gates as callVideoChatting, ending in the empty-text and banned-word checks of
        // onSendButtonClick.
        if (m_app.getDbManager().isBlockUser(m_peerUserInfo)) {
            Toast.makeText(this, "차단 한 회원입니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (m_TwoUserStatus == null) { getTwoUserStatus(); return; }
        if(m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(), m_TwoUserStatus.sender_status, m_TwoUserStatus.sender_status_date))
            return;
        if(m_app.g_mainActivity.proc_stop_member_1(userInfo, m_TwoUserStatus.receiver_status, m_TwoUserStatus.receiver_status_date))
            return;

        if(m_peerUserInfo.NickName.equals("관리자") == false) onSendButtonClick();
    }

    private void onFavor(UserInfo userInfo) {
        // No block check here, unlike sending text or starting video.
        if (m_TwoUserStatus == null) { getTwoUserStatus(); return; }
        if(m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(), m_TwoUserStatus.sender_status, m_TwoUserStatus.sender_status_date))
            return;
        if(m_app.g_mainActivity.proc_stop_member_1(userInfo, m_TwoUserStatus.receiver_status, m_TwoUserStatus.receiver_status_date))
            return;

        if(m_peerUserInfo.NickName.equals("관리자") == false) onFavorButtonClick();
    }

    private void initData() {
        m_app = (GogotalkApplication) getApplicationContext();

        Intent w_intent = getIntent();
        // The caller must pass a RecentMessageInfo extra. The peer is taken from it until onCreate
        // receives fresh profile data.
        m_recentMessageInfo = (RecentMessageInfo) w_intent.getSerializableExtra("RecentMessageInfo");
        m_peerUserInfo = m_recentMessageInfo.MessageInfo.PeerUser;

        float w_nDistance = (float) Util.getDistance(
                (double) m_app.getMe().Latitude, (double) m_app.getMe().Longitude,
                (double) m_peerUserInfo.Latitude, (double) m_peerUserInfo.Longitude);
        m_peerUserInfo.Distance = w_nDistance;

        m_dlgPointLack = AlertDialogFragment.newInstance(this);
        m_dlgPointLack.setCancelable(false);

        // Marks every stored message from this peer as read when the screen opens.
        m_app.getDbManager().readAllMessagesWithUser(m_peerUserInfo);

        if(m_app.getXmppEndPoint() != null) m_app.getXmppEndPoint().setDirectVideoListener(this);

        m_dlgDirectVideo = DirectVideoDialogFragment.newInstance(this);
        m_dlgDirectVideo.setCancelable(false);

        m_videoDelay = VideoDelayDialogFragment.newInstance(this);
        m_videoDelay.setCancelable(false);

    }

    private void initXmpp() {
        // Tells the endpoint that this peer's chat is open and registers for messaging events.
        // finalizeXmpp undoes both.
        if(m_app.getXmppEndPoint() != null)   m_app.getXmppEndPoint().setMessageReading(true, m_peerUserInfo);
        if(m_app.getXmppEndPoint() != null)   m_app.getXmppEndPoint().addMessagingListener(this);
    }

    private void finalizeXmpp() {
        if(m_app.getXmppEndPoint() != null)   m_app.getXmppEndPoint().setMessageReading(false, null);
        if(m_app.getXmppEndPoint() != null)   m_app.getXmppEndPoint().removeMessagingListener(this);
    }

    private void saveChatLog() {
        String w_strSenderUserName = m_app.getMe().NickName;
        // An empty conversation uploads nothing. Each line reads [name] message, so a sent hi from
        // Min becomes [Min] hi plus a newline.
        if(m_lstMessages != null && m_lstMessages.size() > 0) {
            String w_strChatLog = "";
            for(MessageInfo w_msgInfo:m_lstMessages) {
                String w_str = String.format("[%s] %s\n", w_msgInfo.IsSent ? w_strSenderUserName:w_msgInfo.PeerUser.NickName, w_msgInfo.Message);
                w_strChatLog += w_str;
            }

            // The log upload ignores both outcomes.
            m_app.getNet().saveChatLog(this, m_app.getMe().UserId, m_peerUserInfo.UserId, w_strChatLog, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {

                }

                @Override
                public void onFailure(String p_strErrorMsg) {

                }
            });
        }
    }

    /**
     * Rebuilds the whole item list from m_lstMessages on each change. A type 1 separator goes
     * before the first message and before any message whose calendar date differs from the previous
     * one. Messages on the 5th, 5th and 6th give [sep, m, m, sep, m].
     */
    private void initMessageItems() {
        // The whole item list is rebuilt on each call, so callers only append to m_lstMessages and
        // notify the adapter.
        m_lstMessageItems.clear();

        Calendar w_cal = Calendar.getInstance();
        int w_nDay = -1;
        // item type 1 is a day separator, type 0 a message
        for (int i = 0; i < m_lstMessages.size(); i++) {
            MessageInfo w_msgInfo = m_lstMessages.get(i);
            w_cal.setTime(w_msgInfo.Time);
            // The day key is year*1000 + day of year, so day 45 and day 46 of the same year differ
            // by 1, and a new year always gives a new key.
            int w_nMsgDay = w_cal.get(Calendar.YEAR) * 1000 + w_cal.get(Calendar.DAY_OF_YEAR);

            // The first message sets w_nDay to its own key, so the check below is false for it and
            // only one separator is added.
            if (w_nDay == -1) {
                w_nDay = w_nMsgDay;
                m_lstMessageItems.add(new MessageItem(1, null, w_msgInfo.Time));
            }

            if (w_nDay != w_nMsgDay) {
                m_lstMessageItems.add(new MessageItem(1, null, w_msgInfo.Time));
            }

            m_lstMessageItems.add(new MessageItem(0, w_msgInfo, null));

            w_nDay = w_nMsgDay;
        }
    }

    private void sendImage(String p_strFilePath) {
        // uploadFile returning false means the upload did not start, and a toast is shown at once.
        // Otherwise the callbacks below report the result.
        if (!m_app.getNet().uploadFile(this, m_app.getMe().UserId, p_strFilePath, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UploadFileResult w_result = (Net.UploadFileResult) p_result;

                // The stored message holds the uploaded file URL with the image flag set, and the
                // same URL goes to the peer over XMPP.
                MessageInfo w_newMessageInfo = new MessageInfo(m_peerUserInfo, true, w_result.FileUrl,
                        true, new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
                m_lstMessages.add(w_newMessageInfo);
                initMessageItems();
                m_adapter.notifyDataSetChanged();
                if(m_app.getXmppEndPoint() != null) m_app.getXmppEndPoint().sendMessageImage(m_peerUserInfo, w_result.FileUrl);
                m_app.getDbManager().insertMessage(w_newMessageInfo);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        }))
            Toast.makeText(this, R.string.msg_file_upload_failed, Toast.LENGTH_LONG).show();
    }

    private void reportMessagingContent() {
        ReportSelectDialog w_dlg = new ReportSelectDialog(this, new ReportSelectDialog.ReportSelectDialogListener() {
            @Override
            public void onDone(int nCategory, String content) {
                // Sends the selected category and text about this peer. The fixed argument 1 is
                // passed as the server expects.
                m_app.getNet().report(MessagingActivity.this, m_app.getMe().UserId, m_peerUserInfo.UserId, content, 1, nCategory, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Toast.makeText(MessagingActivity.this, R.string.msg_report_success, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        w_dlg.show();
    }

    private File createImageFile() {
        // The name is captured_ followed by the current time in milliseconds with a .jpg suffix.
        // Only the path is set here, and the camera writes the file.
        String timeStamp = "captured_" + System.currentTimeMillis();
        File image = null;
        try {
            m_strImageFileName = Util.getTempFolderPath() + "/" + timeStamp + ".jpg";
            image = new File(m_strImageFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    private void onVideoClick() {
        // Shows the peer's profile first. Confirming moves on to checkVideoNoti, and closing does
        // nothing.
        VideoProfileDialog w_profileDlg = new VideoProfileDialog(this, m_peerUserInfo, new VideoProfileDialog.VideoProfileDialogListener() {
            @Override
            public void onConfirm() {
                checkVideoNoti(m_peerUserInfo);
            }

            @Override
            public void onClose() {

            }
        });

        w_profileDlg.show();

    }

    public void setRank(UserInfo userInfo) {

        // Status 0 from the server means the rank was added. Any other status shows the
        // already-done message.
        m_app.getNet().setRank(MessagingActivity.this, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.RankStatusResult w_result = (Net.RankStatusResult) p_result;
                if(w_result.status == 0) {
                    Toast.makeText(MessagingActivity.this, "인기하기가 성공하였습니다.", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(MessagingActivity.this, "이미 하였습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setLike(UserInfo userInfo) {
        m_app.getNet().setLike(MessagingActivity.this, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.LikeStatusResult w_result = (Net.LikeStatusResult) p_result;
                if(w_result.status == 0) {
                    Toast.makeText(MessagingActivity.this, getResources().getString(R.string.msg_registered_like_list), Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(MessagingActivity.this, "이미 하였습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void gotoVideoChatting(String p_roomId, UserInfo p_sender, UserInfo p_receiver, String p_time,
                                   String p_toUser, String p_fromUser) {
        // Cancels both pending delay flags, because a new call is starting.
        m_VideoDelayHandler.removeMessages(0);
        m_VideoDelayHandler2.removeMessages(0);
        m_app.checkVideoDelay = false;
        int c = 0;

        // The maximum length is whole minutes of points. For example, 2000 points / 900 = 2, which
        // gives 120 seconds. Zero VIDEO_CHARGE gives -1.
        if (VIDEO_CHARGE == 0) {
            c = -1;
        } else {
            int chargeChat = m_app.getMe().Points / VIDEO_CHARGE;
            c = chargeChat * 60;
        }

        // With fewer points than one minute costs, for example 500, the call is still allowed 10
        // seconds.
        if (c == 0) c = 10;

        Intent w_intent = new Intent (MessagingActivity.this, MyVideoChatActivity.class);
        w_intent.putExtra("sender", p_sender.UserId);
        w_intent.putExtra("receiver", p_receiver.UserId);
        w_intent.putExtra("roomId", p_roomId);
        w_intent.putExtra("MaxTimeInSeconds", c);
        w_intent.putExtra("DeviceTime", p_time);
        w_intent.putExtra("ToUser", p_toUser);
        w_intent.putExtra("FromUser", p_fromUser);
        w_intent.putExtra("ToUserInfo", p_receiver);

        // The result comes back under VIDEO_DIRET_REQ in onActivityResult, which does the billing
        // and end logging.
        startActivityForResult(w_intent, VIDEO_DIRET_REQ);
    }

    @Override
    public void onEndDirectVideo() {
        m_CancleHandler.removeMessages(0);
        // Fifteen seconds after the direct video ends, m_VideoDelayHandler sets checkVideoDelay.
        m_VideoDelayHandler.sendEmptyMessageDelayed(0, 15000);
    }

    @Override
    public void onDirectDialog_Ok(DirectVideoDialogFragment p_this) {

        btnVideo = true;

        if (Build.VERSION.SDK_INT < 14) {
            Toast.makeText(this, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
            return;
        }

        // A user with Sex 0 needs at least 900 points. Otherwise the point-lack dialog is shown,
        // and its OK leads to PurchaseActivity.
        if(m_app.getMe().Sex == 0 && m_app.getMe().Points < 900) {
            m_dlgPointLack.show(getResources().getString(R.string.point_lack_title), getResources().getString(R.string.point_lack_comment), false, 2, getSupportFragmentManager());
            return;
        }

        // The room id ends in gogotalk_<millis>_<peerId>_<myId>. The split below yields these as
        // indexes 1 to 3 only if the signal URL holds no underscore.
        roomId = String.format(m_app.getSignalUrl() + "/?r=gogotalk_%d_%d_%d", System.currentTimeMillis(), m_peerUserInfo.UserId, m_app.getMe().UserId);
        videoLog = roomId.split("_");
        // The request is stored and shown as a sent message. checkFirstMsg does not count it as an
        // ordinary message.
        MessageInfo w_newMessageInfo = new MessageInfo(m_peerUserInfo, true, "영상채팅요청", false,
                new Date(), MessageInfo.MessageStatus.MessageStatus_Read);
        m_lstMessages.add(w_newMessageInfo);
        initMessageItems();
        m_adapter.notifyDataSetChanged();
        m_app.getDbManager().insertMessage(w_newMessageInfo);

        // Sends the room to the peer, and records the peer and room on the application before the
        // server call.
        m_app.getXmppEndPoint().sendDirectVideo(m_peerUserInfo, roomId);
        m_app.setPeer(m_peerUserInfo);
        GogotalkApplication.m_roomId = roomId;

        // The video chat screen opens only after the server has recorded the call. The arguments
        // are the room's time, the peer id as ToUser and this user's id as FromUser.
        m_app.getNet().sendVideo(MessagingActivity.this, m_app.getMe().UserId, m_peerUserInfo.UserId, roomId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                gotoVideoChatting(roomId, m_app.getMe(), m_peerUserInfo, videoLog[1], videoLog[2],
                        videoLog[3]);

            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MessagingActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDirectDialog_Cancel(DirectVideoDialogFragment p_this) {
        btnVideo = true;
    }

    @Override
    public void onVDelayDialog_Ok(VideoDelayDialogFragment p_this) {
        btnVideo = true;
    }

    @Override
    public void onVDelayDialog_Cancel(VideoDelayDialogFragment p_this) {
        btnVideo = true;
    }


    @Override
    public void onAlertDialog_Ok(AlertDialogFragment p_this) {
        // OK on the point-lack dialog opens the purchase screen, and cancel does nothing.
        Intent w_intent = new Intent(this, PurchaseActivity.class);
        startActivity(w_intent);
    }

    @Override
    public void onAlertDialog_Cancel(AlertDialogFragment p_this) {

    }

    private void checkVideoNoti(UserInfo userInfo) {

        // After the server point check, a peer who accepts video notifications is called straight
        // away through onDirectDialog_Ok. Otherwise the outcome depends on whether Online is 1 or
        // 0.
        m_app.getNet().videoPointCheck(MessagingActivity.this, m_app.getMe().UserId, userInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                if (m_peerUserInfo.NotifyDVideo) {
                    onDirectDialog_Ok(null);
                } else if (!m_peerUserInfo.NotifyDVideo && m_peerUserInfo.Online == 1) {
                    Toast.makeText(MessagingActivity.this, getResources().getString(R.string.msg_toast_peer_user_no_video_noti), Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(getResources().getString(R.string.msg_push_peer_user_no_video_noti));
                } else if (!m_peerUserInfo.NotifyDVideo && m_peerUserInfo.Online == 0) {
                    // The peer is offline with notifications off: a timestamped notice goes over
                    // XMPP, a push is sent, and a sent notice is stored locally.
                    if(m_app.getXmppEndPoint() != null) {
                        String w_broadcastMsg = String.format("%s_%d", getResources().getString(R.string.msg_video_call_alarm_logout_status_target), System.currentTimeMillis());
                        m_app.getXmppEndPoint().sendMessageText(userInfo, w_broadcastMsg);
                    }
                    m_app.g_mainActivity.onSendPushMessage(userInfo.UserId, 1, getResources().getString(R.string.msg_video_call_alarm_logout_status_target));
                    m_app.getDbManager().saveUserInfo(userInfo);
                    m_app.getDbManager().insertMessage(userInfo, true, getResources().getString(R.string.msg_video_call_alarm_logout_status_me), false, 0);

                    Toast.makeText(MessagingActivity.this, getResources().getString(R.string.msg_peer_user_logout), Toast.LENGTH_SHORT).show();
                    m_app.g_mainActivity.notifyNewMessage(getResources().getString(R.string.msg_push_peer_user_logout));
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                // Any failure of the point check shows the point-lack dialog instead of calling.
                m_dlgPointLack.show(getResources().getString(R.string.point_lack_title), getResources().getString(R.string.point_lack_comment), false, 2 , getSupportFragmentManager());
            }
        });
    }
}
