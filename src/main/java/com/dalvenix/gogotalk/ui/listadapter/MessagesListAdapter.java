package com.dalvenix.gogotalk.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.MessageInfo;
import com.dalvenix.gogotalk.data.MessageItem;
import com.dalvenix.gogotalk.data.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 쪽지 대화 화면(MessagingActivity)의 말풍선 목록 어댑터.
 * Rows are day separators (MessageItem.Type 1) and messages (Type 0), sent on the right and
 * received on the left with the peer's picture. A message is shown as text, as an image (Message
 * holds the URL) or, for the gift texts, as a gift notice.
 */
public class MessagesListAdapter extends BaseAdapter {
    // Gift texts are the prefix followed by the amount, e.g. "쪽지 포인트 선물전송100".
    private static final String[] GIFT_PREFIXES = {"쪽지 포인트 선물전송", "포토 포인트 선물전송", "보석 선물전송"};
    private static final int[] GIFT_SENT_TEXTS = {R.string.dlg_msg_gift_point_sent, R.string.dlg_msg_gift_photo_sent, R.string.dlg_msg_gift_jewel_sent};
    private static final int[] GIFT_RECEIVED_TEXTS = {R.string.dlg_msg_gift_point_received, R.string.dlg_msg_gift_photo_received, R.string.dlg_msg_gift_jewel_received};

    private ArrayList<MessageItem> m_lstMessageItems;
    private LayoutInflater m_layoutInflater;
    private Context m_context;
    private int m_nProfileCheckStatus;
    private OnImageClickListener m_listener;
    private SimpleDateFormat m_sdfDay = new SimpleDateFormat("yyyy년 M월 d일 EEEE", Locale.KOREA);
    private SimpleDateFormat m_sdfTime = new SimpleDateFormat("a h:mm", Locale.KOREA);

    public interface OnImageClickListener {
        void onImageClickListener(String p_strImageUrl);
        void onChatingRoomDelete();
    }

    /**
     * Keeps the caller's list itself. p_nProfileCheckStatus is the peer's photo check status: 0
     * shows the checking image, 2 the default picture for the peer's sex.
     */
    public MessagesListAdapter(Context p_context, ArrayList<MessageItem> p_lstMessageItems, int p_nProfileCheckStatus, OnImageClickListener p_listener) {
        m_context = p_context;
        m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_lstMessageItems = p_lstMessageItems;
        m_nProfileCheckStatus = p_nProfileCheckStatus;
        m_listener = p_listener;
    }

    @Override
    public int getCount() {
        return m_lstMessageItems.size();
    }

    @Override
    public Object getItem(int position) {
        return m_lstMessageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * 0 day separator, 1 sent message, 2 received message.
     */
    @Override
    public int getItemViewType(int position) {
        MessageItem w_item = m_lstMessageItems.get(position);
        if (w_item.Type == 1) return 0;
        return w_item.MessageInfo.IsSent ? 1 : 2;
    }

    /**
     * The peer deletes the conversation by sending the text "쪽지 삭제"; when it arrives as the
     * newest row the listener is told, and the screen closes.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (m_lstMessageItems.size() == 0) return;
        MessageItem w_last = m_lstMessageItems.get(m_lstMessageItems.size() - 1);
        if (w_last.Type == 0 && !w_last.MessageInfo.IsSent && !w_last.MessageInfo.IsImage
                && w_last.MessageInfo.Message.equals("쪽지 삭제") && m_listener != null) {
            m_listener.onChatingRoomDelete();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItem w_item = m_lstMessageItems.get(position);
        int w_nViewType = getItemViewType(position);

        View v = convertView;
        if (v == null) {
            int w_nLayout = R.layout.item_message_date;
            if (w_nViewType == 1) w_nLayout = R.layout.item_message_sent;
            else if (w_nViewType == 2) w_nLayout = R.layout.item_message_received;
            v = m_layoutInflater.inflate(w_nLayout, parent, false);
        }

        if (w_nViewType == 0) {
            TextView tvDate = (TextView) v.findViewById(R.id.tv_date);
            tvDate.setText(m_sdfDay.format(w_item.Time));
            return v;
        }

        final MessageInfo w_msgInfo = w_item.MessageInfo;
        TextView tvMessage = (TextView) v.findViewById(R.id.tv_message);
        TextView tvGift = (TextView) v.findViewById(R.id.tv_gift);
        ImageView ivImage = (ImageView) v.findViewById(R.id.iv_image);
        TextView tvTime = (TextView) v.findViewById(R.id.tv_time);

        tvTime.setText(m_sdfTime.format(w_msgInfo.Time));
        tvMessage.setVisibility(View.GONE);
        tvGift.setVisibility(View.GONE);
        ivImage.setVisibility(View.GONE);

        if (w_msgInfo.IsImage) {
            ivImage.setVisibility(View.VISIBLE);
            Glide.with(m_context).load(w_msgInfo.Message).into(ivImage);
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_listener != null) m_listener.onImageClickListener(w_msgInfo.Message);
                }
            });
        } else {
            String w_strGift = getGiftText(w_msgInfo);
            if (w_strGift != null) {
                tvGift.setVisibility(View.VISIBLE);
                tvGift.setText(w_strGift);
            } else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(w_msgInfo.Message);
            }
        }

        if (w_nViewType == 2) {
            UserInfo w_peerUserInfo = w_msgInfo.PeerUser;
            TextView tvName = (TextView) v.findViewById(R.id.tv_name);
            ImageView ivProfile = (ImageView) v.findViewById(R.id.iv_profile);
            tvName.setText(w_peerUserInfo.NickName);

            // Same picture rule as the recent message list.
            if (m_nProfileCheckStatus == 0) {
                Glide.with(m_context).load(R.drawable.ic_image_checking_right).into(ivProfile);
            } else if (m_nProfileCheckStatus == 2 || w_peerUserInfo.PhotoURL.equals("")) {
                Glide.with(m_context).load(w_peerUserInfo.Sex == 0 ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right).into(ivProfile);
            } else {
                Glide.with(m_context).load(w_peerUserInfo.PhotoURL).into(ivProfile);
            }
        }

        return v;
    }

    /**
     * The notice for a gift text, or null when the message is not a gift: a prefix followed by a
     * plain integer.
     */
    private String getGiftText(MessageInfo p_msgInfo) {
        for (int i = 0; i < GIFT_PREFIXES.length; i++) {
            if (p_msgInfo.Message.startsWith(GIFT_PREFIXES[i])) {
                int w_nAmount;
                try {
                    w_nAmount = Integer.parseInt(p_msgInfo.Message.substring(GIFT_PREFIXES[i].length()));
                } catch (NumberFormatException e) {
                    return null;
                }
                int w_nTextId = p_msgInfo.IsSent ? GIFT_SENT_TEXTS[i] : GIFT_RECEIVED_TEXTS[i];
                return m_context.getString(w_nTextId, w_nAmount);
            }
        }
        return null;
    }
}
