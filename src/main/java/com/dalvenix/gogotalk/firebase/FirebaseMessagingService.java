/*
 * Receives Firebase Cloud Messaging events and routes them. A new registration token is kept on
 * the application object, saved to shared preferences when non-empty, and sent out as a local
 * broadcast. onMessageReceived maps the data payload's "type" string to an integer code. It then
 * either handles the message directly (profile refresh, account wipe, video call, screenshot
 * broadcast, admin or like notice, chat message) or fetches a user profile and stores the text
 * before notifying. The fields m_app and m_db are set at the start of onMessageReceived and read
 * later by the helpers and network callbacks, so those helpers assume that method ran first.
 */
package com.dalvenix.gogotalk.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.PrefMgr;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.MessageInfo;
import com.dalvenix.gogotalk.data.RecentMessageInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.db.DBManager;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;


public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    /**
     * Application object, reassigned on each onMessageReceived call; receiveMessage and the
     * network callbacks read it from here rather than fetching the context again.
     */
    private GogotalkApplication m_app = null;
    /**
     * Database manager taken from the application in onMessageReceived; receiveVideoCall and both
     * network callbacks depend on it having been set there.
     */
    private DBManager m_db = null;
    /**
     * Called if the token is updated. Note that this is called when the token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Log.d(TAG, "Refreshed token received");
        Log.i(TAG, "FCM Registration Token received");

        // Keeps the token on the application object so other code can read it without going
        // through preferences.
        GogotalkApplication app = (GogotalkApplication)getApplicationContext();
        app.m_strFCMToken = refreshedToken;

        // Store the token and notify local listeners.
        SharedPreferences settings = getSharedPreferences("Bora_Prefs", Context.MODE_PRIVATE );       // 0 - for private mode
        PrefMgr pref = new PrefMgr(settings);
        // A null or empty token is not written, so any previously stored value stays; the
        // broadcast below still carries whatever token arrived, even null.
        if (refreshedToken != null && !refreshedToken.isEmpty()) {
            pref.put("", refreshedToken);
        }
        // A local broadcast reaches only receivers inside this process that registered for the
        // tokenReceiver action; the token travels as the "token" extra.
        Intent intent = new Intent("tokenReceiver");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra("token", refreshedToken);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read. A message without a title or body is dropped before any
        // type handling.
        m_app = (GogotalkApplication)getApplicationContext();
        String title    = remoteMessage.getData().get("title");
        String msg      = remoteMessage.getData().get("body");
        String w_type   = remoteMessage.getData().get("type");
        // -1 stands for an absent or unrecognized type; such messages match no branch below and
        // fall through to the generic profile fetch.
        int pushType = -1;
        if (title == null)
            return;
        if (msg == null)
            return;

        // Each known type string maps to a fixed code from 0 to 25. The codes drive both the
        // dispatch below and the flag choices in sendNotification_8, so any change must be made in
        // both places.
        if (w_type != null) {
            if (w_type.equals("msg_push")) {            // 쪽지 수신
                pushType = 0;
            } else if (w_type.equals("profile_allow_push")) {           // 프로필 인증 성공
                pushType = 1;
            } else if (w_type.equals("profile_reject_push")) {          // 프로필 인증 거절
                pushType = 2;
            } else if (w_type.equals("photo_allow_push")) {             // 사진 인증 성공
                pushType = 3;
            } else if (w_type.equals("photo_reject_push")) {            // 사진 인증 거절
                pushType = 4;
            } else if (w_type.equals("talk_allow_push")) {              // 고고톡 인증 성공
                pushType = 5;
            } else if (w_type.equals("talk_reject_push")) {             // 고고톡 인증 거절
                pushType = 6;
            } else if (w_type.equals("admin_push")) {                   // 관리자 공지사항
                pushType = 7;
            } else if (w_type.equals("bonus_push")) {                   // 보너스 노티
                pushType = 8;
            } else if (w_type.equals("adsync_push")) {                  // 광고 수익 노티
                pushType = 9;
            } else if (w_type.equals("deposit_cancel_push")) {          // 출금 취소 신청 노티
                pushType = 10;
            } else if (w_type.equals("receive_cash_push")) {            // 캐시 수신
                pushType = 11;
            } else if (w_type.equals("receive_point_push")) {           // 포인트 수신
                pushType = 12;
            } else if (w_type.equals("member_delete")) {                // UserInfo 삭제.
                pushType = 13;
            } else if (w_type.equals("member_exit")) {                  // UserInfo 탈퇴 삭제
                pushType = 14;
            } else if (w_type.equals("aline_push")) {
                pushType = 15;
            } else if (w_type.equals("offline_push")) {
                pushType = 16;
            } else if (w_type.equals("send_message")) {                 // 메시지 수신
                pushType = 17;
            } else if (w_type.equals("send_video")) {                   // 화상 전화 수신
                pushType = 18;
            } else if (w_type.equals("send_message_2")) {               // 메시지 수신
                pushType = 19;
            } else if (w_type.equals("member_stop")) {
                pushType = 20;
            } else if (w_type.equals("photo_point_push")) {             // 포토 등록 포인트 수신
                pushType = 21;
            } else if (w_type.equals("member_modify")) {                // UserInfo modify
                pushType = 22;
            } else if (w_type.equals("like_alarm")) {                   // 좋아요 수신
                pushType = 23;
            } else if (w_type.equals("jewel_modify")) {
                pushType = 24;
            } else if (w_type.equals("captured_push")) {                 // 스크린샷을 찍었을때 수신
                pushType = 25;
            }
        }

        // Set before dispatch because receiveVideoCall, receiveMessage and the fetch callback all
        // use m_db.
        m_db = m_app.getDbManager();

        // Cash, point and member-modify pushes only refresh the user in the main activity when it
        // is open; they post no notification.
        if (pushType == 11 || pushType == 12 || pushType == 22 ) {
            if (m_app != null) {
                if (m_app.g_mainActivity != null) {
                    m_app.g_mainActivity.getUserInfo();
                }
            }
            return;
        } else if (pushType == 13 || pushType == 14 || pushType == 20) {                           // 회원의 강제 삭제. 강제 탈퇴
            memberDeleteExit(m_app);
            return;
        } else if (pushType == 18) {
            receiveVideoCall(remoteMessage);
            return;
        } else if (pushType == 25) {                        // 스크린 샷을 찍었을때
            // Screenshot notices go out as a global broadcast with the body under the "message"
            // extra; no notification is posted.
            Intent intent = new Intent("com.video.gogotalk.ui.MyVideoChat.screen");
            intent.putExtra("message",msg);
            sendBroadcast(intent);
            return;
        } else if (pushType == 7) {    // 관리자가 보낸 메시지
            sendNotification_8(title, msg, pushType);
            return;
        } else if (pushType == 17) {
            // Type 17 goes through receiveMessage, which looks the sender up by nickname instead
            // of using the fetch below.
            receiveMessage(msg, title, pushType);
            return;
        } else if (pushType == 23) {
            sendNotification_8(title, msg, pushType);
            return;
        }  else if (pushType == 21) {
            if (m_app != null) {
                if (m_app.g_mainActivity != null) {
                    m_app.g_mainActivity.getUserInfo();
                    m_app.g_mainActivity.showToast("포토를 등록하여 50포인트를 지급받았습니다.");
                }
            }
        }

        // Final copies let the anonymous listener capture these values. Every type not returned
        // above reaches this fetch, including unknown types and code 21.
        final int w_pushType = pushType;

        final String w_title = title;
        final String w_msg = msg;
        // The message is stored and notified only after the fetched user record is saved locally;
        // onFailure is empty, so a failed request stores and shows nothing.
        m_app.getNet().getUserInfo(m_app, 1, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult response) {
                Net.GetUserInfoResult result = (Net.GetUserInfoResult) response;
                UserInfo tmp = new UserInfo();
                tmp.copy(result.UserInfo);
                // Only a successful save leads to inserting the message and notifying.
                boolean nResult = m_db.saveUserInfo(tmp);
                if (nResult == true) {
                    MessageInfo.MessageStatus messageStatus = MessageInfo.MessageStatus.MessageStatus_Unread;
                    if (m_app != null) {
                        if (m_app.getXmppEndPoint() != null) {
                            // The message is marked read only when the XMPP endpoint reports an
                            // open conversation whose peer has this same user id; in every other
                            // case it stays unread.
                            boolean isTrue = false;
                            if (m_app.getXmppEndPoint().getMessageReading() == true) {                      // 파티측과 대화중임
                                isTrue = m_app.getXmppEndPoint().getMessageReading() ? true  : false;
                                isTrue = (isTrue) ? (m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == tmp.UserId) : false;
                                if (isTrue == true) {
                                    messageStatus = MessageInfo.MessageStatus.MessageStatus_Read;
                                } else {
                                    messageStatus = (messageStatus == MessageInfo.MessageStatus.MessageStatus_Unread) ? MessageInfo.MessageStatus.MessageStatus_Unread : MessageInfo.MessageStatus.MessageStatus_Read;
                                }

                            }
                        }
                    }
                    // For type 0, a body of the form first##second is stored as two rows, the
                    // second with the flag set to true, and only the first part is notified.
                    // Example: "hi##there" splits into two parts. A body without ## (one part) or
                    // with two separators (three parts) is stored whole as one row.
                    String[] vol = w_msg.split("##");
                    if (w_pushType == 0 && vol.length == 2) {
                        m_db.insertMessage(tmp, false, vol[0], false, messageStatus.ordinal());
                        m_db.insertMessage(tmp, false, vol[1], true, messageStatus.ordinal());
                        sendNotification_8(w_title, vol[0], w_pushType);
                    } else {
                        m_db.insertMessage(tmp, false, w_msg, false, messageStatus.ordinal());
                        sendNotification_8(w_title, w_msg, w_pushType);
                    }
                }
            }
            @Override
            public void onFailure(String errorMessage) {
            }
        });


    }

    /**
     * Builds and posts the notification that opens MainActivity. The "Notification" extra is
     * AdminMessage for types 7, 11, 12, 13, 14 and 23 and NewMessage for every other type.
     */
    private void sendNotification_8(String title, String messageBody, int push_type) {
        GogotalkApplication app = (GogotalkApplication)getApplicationContext();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP delivers the intent to a running MainActivity instance instead
        // of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (push_type == 7 || push_type == 11 || push_type == 12 || push_type == 13 || push_type == 14 || push_type == 23) {
            intent.putExtra("Notification", "AdminMessage");
        } else {
            intent.putExtra("Notification", "NewMessage");
        }
        // Android 12 and later require an explicit mutability flag. There, the immutable flag is
        // added to the update flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one PendingIntent
        // whose extras are replaced by the latest ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, flags);
        Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;
        // From Android 8 on a channel is required. It is created on every call; creating an
        // existing channel id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("my_channel_01", "boratalks", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mChannel);
            notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setChannelId("my_channel_01")
                    .build();
        }
        else {
            notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .build();
        }

        // Sound and vibration follow the current user's settings and are OR-ed into the
        // notification defaults bitmask.
        if (app.getMe().NotifySound == true) {
            notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
        }
        if (app.getMe().NotifyVibrate == true) {
            notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
        }
        // The fixed id 0x01 makes each new notification replace the previous one, so at most one
        // is shown at a time.
        mNotificationManager.notify(0x01, notification);
            if (app != null) {
                if (app.getMe() != null) {
                    // Reloads the user data after posting.
                    UserInfo.load(getApplicationContext());
                }
            }
        // Types 1, 4, 8, 9, 10, 15 and 24 also refresh the user in the main activity when it is
        // open.
        if (push_type == 1 || push_type == 4 || push_type == 8
                || push_type == 9 || push_type == 10 || push_type == 15 || push_type == 24) {

            if (app != null) {
                if (app.g_mainActivity != null) {
                    app.g_mainActivity.getUserInfo();
                }
            }
        }
        // The unread counter is refreshed after every notification when the main activity exists.
        if (app != null) {
            if (app.g_mainActivity != null) {
                app.g_mainActivity.updateUnreadMessageNumber();
            }
        }


    }

    /**
     * Handles forced delete, exit and stop. It refreshes the user, sends the same text to each
     * peer in the recent-message list over XMPP, removes all stored messages, and then asks the
     * main activity to finish the app. The peer list has to be read before removeAllMessages
     * clears the messages it comes from.
     */
    private void memberDeleteExit(final GogotalkApplication w_app){

        if (w_app != null) {
            if (w_app.g_mainActivity != null) {
                w_app.g_mainActivity.getUserInfo();
            }
        }

        List<RecentMessageInfo> listPeerUser = new ArrayList<>();
        listPeerUser = w_app.getDbManager().getRecentMessages(false);
        // When there is no XMPP endpoint, no text is sent, but the loop still runs over the whole
        // list.
        for (int i = 0; i < listPeerUser.size(); i++) {
            if (w_app.getXmppEndPoint() != null) {
                w_app.getXmppEndPoint().sendMessageText(listPeerUser.get(i).MessageInfo.PeerUser, "쪽지 삭제");
            }
        }
        w_app.getDbManager().removeAllMessages();

        if (w_app != null) {
            if (w_app.g_mainActivity != null) {
                w_app.g_mainActivity.updateUnreadMessageNumber();
            }
        }

        // finalizeApp runs only when the main activity exists; otherwise the messages are removed
        // but the app keeps running.
        if (w_app.g_mainActivity != null) {
            w_app.g_mainActivity.finalizeApp(true);
        }
    }

    /**
     * Does nothing below Android 8. If the body splits on underscores into exactly four parts, the
     * fourth part is the caller id, and a blocked caller is ignored. Example: a body a_b_c_42
     * gives tmp[3] = "42", which is checked against the block list. Bodies with any other part
     * count skip the block check.
     */
    private void receiveVideoCall(RemoteMessage w_remoteMessage) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String[] tmp = w_remoteMessage.getData().get("body").split("_");
        if (tmp.length == 4) {
            // Integer.parseInt throws NumberFormatException when the fourth part is not a decimal
            // integer.
            int peerUserId = Integer.parseInt(tmp[3]);
            if (m_db.isBlockUser(peerUserId) == true) {
                return;
            }
        }

        // While the static video-call flag is set, no second call screen is opened.
        if (GogotalkApplication.g_isVideoCall == true) {
            return;
        }
        // NEW_TASK is required to start an activity from a service context; MainActivity receives
        // the receiveVideoCall extra with value 0x01.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("receiveVideoCall", 0x01);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Returns at once when the user has turned message notifications off. A body of exactly three
     * underscore-separated parts is handled by the fetch below; any other body is notified as it
     * is, without being stored.
     */
    private void receiveMessage(String msg, final String title, final int push_Type) {
        Log.i(TAG, "########### msg: " + msg);
        if (m_app.getMe().NotifyMessage == false) return;

        String[] vol = msg.split("_");

        if (vol.length == 3) {
            // The first part is the nickname used to fetch the sender; the third part is the
            // message text.
            m_app.getNet().getUserInfofromNickname(m_app, vol[0], new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult response) {
                    Net.GetUserInfoResult result = (Net.GetUserInfoResult) response;
                    UserInfo tmp = new UserInfo();
                    tmp.copy(result.UserInfo);
                    boolean isVal = m_db.saveUserInfo(tmp);
                    // The block check comes after saving, so a blocked sender's profile is still
                    // saved, but no message is stored or shown.
                    if (m_app.getDbManager().isBlockUser(tmp) == true) return;                          // 차단된 사용자
                    if (isVal) {
                        MessageInfo.MessageStatus messageStatus = MessageInfo.MessageStatus.MessageStatus_Unread;
                        if (m_app != null) {
                            if (m_app.getXmppEndPoint() != null) {
                                // Read status is set only when the open conversation's peer has
                                // this sender's user id; otherwise the message is unread.
                                if (m_app.getXmppEndPoint().getMessageReading() == true                          // 사용자와 대화중임
                                        && m_app.getXmppEndPoint().getMessageReadingPeerUser().UserId == tmp.UserId) {
                                    messageStatus = MessageInfo.MessageStatus.MessageStatus_Read;
                                } else {
                                    messageStatus = MessageInfo.MessageStatus.MessageStatus_Unread;
                                }
                            }
                        }
                        // Point-gift texts are notified without being stored. Photo-point texts
                        // are stored in their original form and notified with a reformatted text.
                        // All other texts are stored and notified with a line built from the first
                        // two parts.
                        if (vol[2].contains("포인트 선물을 받았습니다.")) {
                            sendNotification_8(title, vol[2], push_Type);
                        } else if (vol[2].contains("포토 포인트 선물전송")) {
                            // The marker phrase is removed and the rest is put into the format
                            // string. Example: the marker followed by 30 leaves "30", and that is
                            // what the notification shows.
                            String msg = vol[2].replace("포토 포인트 선물전송", "");
                            msg = String.format("포토에서 %s포인트 선물을 받았습니다.", msg);
                            m_app.getDbManager().insertMessage(tmp, false, vol[2], false, messageStatus.ordinal());
                            sendNotification_8(title, msg, push_Type);
                        } else {
                            m_db.insertMessage(tmp, false, vol[2], false, messageStatus.ordinal());
                            sendNotification_8(title, String.format("%s(%s세)님께 쪽지가 왔습니다.", vol[0], vol[1]), push_Type);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                }
            });
        } else {
            // Bodies that do not split into exactly three parts are shown with the original title
            // and text.
            String strMsg = msg;
            sendNotification_8(title, strMsg, push_Type);
        }
    }




}
