/*
 * Binds each row of a recent-conversation list from a list of RecentMessageInfo entries, with the
 * row for position i filled from the entry at index i. getView reuses a recycled row when one is
 * given, then fills in the peer's nickname, sex icon, avatar, age, distance, friend or block mark,
 * elapsed time, a last-message preview and an unread badge. The avatar, distance and friend status
 * also depend on the current user and the local database, both reached through the application
 * object. Tapping an avatar opens ImageViewActivity with an image URL chosen from the peer's
 * review status.
 */
package com.dalvenix.gogotalk.ui.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.MessageInfo;
import com.dalvenix.gogotalk.data.RecentMessageInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.ui.ImageViewActivity;
import com.dalvenix.gogotalk.ui.widget.CircleImageView;
import com.dalvenix.gogotalk.util.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * 최근 쪽지/메시지 목록 표시를 위한 어댑터
 *
 */
public class RecentMessageListAdapter extends BaseAdapter {
    /**
     * Stored by reference rather than copied, so changes the caller makes to this list show up
     * once the list view redraws.
     */
    private ArrayList<RecentMessageInfo> m_lstRecentMessages;
    private LayoutInflater m_layoutInflater;
    private GogotalkApplication m_app;
    private Context m_context;

    /**
     * The context's application object must be a GogotalkApplication, or the cast throws
     * ClassCastException.
     */
    public RecentMessageListAdapter(Context p_context, ArrayList<RecentMessageInfo> p_lstRecentMessages) {
        m_app = (GogotalkApplication) p_context.getApplicationContext();
        m_layoutInflater = (LayoutInflater) p_context.getSystemService(p_context.LAYOUT_INFLATER_SERVICE);
        m_lstRecentMessages = p_lstRecentMessages;
        m_context = p_context;
    }

    @Override
    public int getCount() {
        return m_lstRecentMessages.size();
    }

    @Override
    public Object getItem(int i) {
        return m_lstRecentMessages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids shift whenever entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row_v = view;
        // A row is inflated only when no recycled row is passed in; otherwise the old row's views
        // are refilled below for this entry.
        if (row_v == null) {
            row_v = m_layoutInflater.inflate(R.layout.item_recent_message, viewGroup, false);
        }

        RecentMessageInfo w_recentMessageInfo = m_lstRecentMessages.get(i);

        LinearLayout msgBg = (LinearLayout) row_v.findViewById(R.id.msgBg);
        LinearLayout chattingListWrap = (LinearLayout) row_v.findViewById(R.id.chattingListWrap);
        CircleImageView avatar = (CircleImageView) row_v.findViewById(R.id.avatar);
        TextView unConfirmCnt = (TextView) row_v.findViewById(R.id.unConfirmCnt);
        TextView nickname = (TextView) row_v.findViewById(R.id.nickname);
        ImageView sexIcon = (ImageView) row_v.findViewById(R.id.iv_sex);
        TextView profile = (TextView) row_v.findViewById(R.id.profile);        // age
        TextView distance = (TextView) row_v.findViewById(R.id.distance);
        TextView friend = (TextView) row_v.findViewById(R.id.friend);
        TextView msgDate = (TextView) row_v.findViewById(R.id.msgDate);
        TextView lastMsg = (TextView) row_v.findViewById(R.id.lastMsg);
        ImageView faverIcon = (ImageView) row_v.findViewById(R.id.iv_faver);
        LinearLayout sexAgeLayout = (LinearLayout) row_v.findViewById(R.id.ly_sex_age);

        // Every entry is expected to carry a non-null MessageInfo with a non-null PeerUser, since
        // both are dereferenced without checks.
        final UserInfo w_peerUserInfo = w_recentMessageInfo.MessageInfo.PeerUser;

        nickname.setText(w_peerUserInfo.NickName);
        // Sex 0 selects the male colour and icon, and any other value falls through to the female
        // ones.
        if(w_peerUserInfo.Sex == 0) {
            nickname.setTextColor(m_app.getResources().getColor(R.color.male_color));
            sexIcon.setBackgroundResource(R.drawable.ic_sex_mail_small);
        } else {
            nickname.setTextColor(m_app.getResources().getColor(R.color.female_color));
            sexIcon.setBackgroundResource(R.drawable.ic_sex_femail_small);
        }

        // Status 0 shows the checking placeholder, status 2 or an empty PhotoURL shows the default
        // image for the peer's sex, and anything else loads PhotoURL.
        if(w_peerUserInfo.ProfileCheckStatus == 0)
        {
            Glide.with(m_context).load(R.drawable.ic_image_checking_right).into(avatar);
        }
        else
            if(w_peerUserInfo.ProfileCheckStatus == 2 || w_peerUserInfo.PhotoURL.equals(""))
        {
            Glide.with(m_context).load(w_peerUserInfo.Sex==0?R.drawable.ic_default_mail_right:R.drawable.ic_default_femail_right).into(avatar);
        }
        else
        {
            Glide.with(m_context).load(w_peerUserInfo.PhotoURL).into(avatar);
        }

        profile.setText(String.format("%d세", w_peerUserInfo.Age));

        // For example, a distance of 12.34 becomes "12.3km". A negative result, a value of 5000 or
        // more, or NaN (which fails both comparisons) keeps the placeholder.
        float w_distance = (float)Util.getDistance(m_app.getMe().Latitude, m_app.getMe().Longitude, w_peerUserInfo.Latitude, w_peerUserInfo.Longitude);
        String w_distanceStr = "???km";
        if(w_distance >= 0 && w_distance < 5000) w_distanceStr = String.format("%.1fkm", w_distance);

        // A peer with this fixed nickname shows the placeholder distance whatever the computed
        // value.
        if(w_peerUserInfo.NickName.equals("관리자")) {
            distance.setText("???km");
        } else {
            distance.setText(w_distanceStr);
        }

        String w_friendStr = "";
        // The friend check runs first, so a peer who is both a friend and blocked shows as a
        // friend. On API 17 and later the relative setter places the icon at the end edge, which
        // follows right-to-left layouts, while older versions use the right edge.
        if(m_app.getDbManager().isFriend(w_peerUserInfo)) {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                friend.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_friend_add, 0);
            } else {
                friend.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_friend_add, 0);
            }

            w_friendStr = " 친구";
        }
        else if(m_app.getDbManager().isBlockUser(w_peerUserInfo)) {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                friend.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_friend_break, 0);
            } else {
                friend.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_friend_break, 0);
            }
            w_friendStr = " 차단";
        } else {
            // The drawable has to be cleared here because a recycled row may still show the icon
            // from its previous entry.
            friend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            w_friendStr = "";
        }
        friend.setText(w_friendStr);

        msgDate.setText(Util.getTimeIntervalExpression(w_recentMessageInfo.MessageInfo.Time, new Date()));
        // Three gift prefixes are checked in this order, and each one shows the gift icon. Sent
        // gifts show a fixed label, while received gifts of the first two kinds get a point count
        // parsed from the message text.
        if(w_recentMessageInfo.MessageInfo.Message.startsWith("포토 포인트 선물전송")) {
            if(w_recentMessageInfo.MessageInfo.IsSent) {
                lastMsg.setText("포토 포인트 선물전송");
            } else {
                // For a received gift, the text left after the prefix is read as a plain integer; if
                // it is not one, the prefix alone is shown. For example, "포토 포인트 선물전송300" gives 300.
                try {
                    int w_giftPoint = Integer.parseInt(w_recentMessageInfo.MessageInfo.Message.replace("포토 포인트 선물전송", ""));
                    lastMsg.setText(String.format("포토에서 %d포인트 선물을 받았습니다.", w_giftPoint));
                } catch (NumberFormatException e) {
                    lastMsg.setText("포토 포인트 선물전송");
                }
            }

            faverIcon.setVisibility(View.VISIBLE);
        }
        else if(w_recentMessageInfo.MessageInfo.Message.startsWith("쪽지 포인트 선물전송")) {
            if(w_recentMessageInfo.MessageInfo.IsSent) {
                lastMsg.setText("쪽지 포인트 선물전송");
            } else {
                try {
                    // This is the same parse as above with the second prefix. replace removes
                    // every occurrence of the prefix, not only the leading one.
                    int w_giftPoint = Integer.parseInt(w_recentMessageInfo.MessageInfo.Message.replace("쪽지 포인트 선물전송", ""));
                    lastMsg.setText(String.format("쪽지함에서 %d포인트를 선물받았습니다.", w_giftPoint));
                } catch (NumberFormatException e) {
                    lastMsg.setText("쪽지 포인트 선물전송");
                }
            }

            faverIcon.setVisibility(View.VISIBLE);
        }
        else if(w_recentMessageInfo.MessageInfo.Message.startsWith("보석 선물전송")) {
            if(w_recentMessageInfo.MessageInfo.IsSent) {
                lastMsg.setText("영상 중 보석 선물전송");
            } else {
                lastMsg.setText("영상 중 보석 선물받기");
            }

            faverIcon.setVisibility(View.VISIBLE);
        }

        else {
            // Hiding the icon for ordinary messages keeps a recycled row from still showing a gift
            // icon.
            faverIcon.setVisibility(View.GONE);
            lastMsg.setText(w_recentMessageInfo.MessageInfo.IsImage ? "사진을 전송했습니다." : w_recentMessageInfo.MessageInfo.Message);
        }

        // INVISIBLE keeps the badge's space so the row layout does not shift. The count text is
        // still set even when the badge is hidden.
        if(w_recentMessageInfo.UnreadNumber <= 0) {
            unConfirmCnt.setVisibility(View.INVISIBLE);
        } else {
            unConfirmCnt.setVisibility(View.VISIBLE);
        }
        unConfirmCnt.setText(String.valueOf(w_recentMessageInfo.UnreadNumber));

        // When is_snow_show is set the background is left as it is. Otherwise an unread last
        // message gets a light purple tint and any other status gets white.
        if (!GogotalkApplication.is_snow_show) {
            chattingListWrap.setBackgroundColor(w_recentMessageInfo.MessageInfo.Status == MessageInfo.MessageStatus.MessageStatus_Unread ? Color.parseColor("#f8e5ff") : m_app.getResources().getColor(R.color.white));
        }

        // A new listener is attached on each bind, replacing the one from the recycled row, and it
        // captures this entry's peer through the final local.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent w_intent = new Intent(m_context, ImageViewActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start even when m_context is not an
                // activity.
                w_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(w_peerUserInfo.ProfileCheckStatus == 0 )
                {
                    // The image base comes from the gogotalk.images24 system property or its
                    // default, with a fixed path appended for the checking and default images.
                    w_intent.putExtra("GIFURL", System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/image_checking.png");
                }else
                if( w_peerUserInfo.ProfileCheckStatus == 2)
                {
                    w_intent.putExtra("GIFURL", w_peerUserInfo.Sex==0?System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_male.png":System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_female.png");
                }else
                {
                    w_intent.putExtra("GIFURL", w_peerUserInfo.PhotoURL);
                }
                m_context.startActivity(w_intent);

            }
        });

        return row_v;
    }
}
