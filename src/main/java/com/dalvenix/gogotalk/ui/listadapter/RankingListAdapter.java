/*
 * Binds a list of UserInfo records to ranking rows, inflating or reusing one item_ranking_user
 * view per position. Each bind fills in the rank, nickname, sex icon, avatar, age and motto. It
 * also sets the button and busy states from the record and from the application's current user.
 * Message and video-call clicks go to the listener given at construction, while avatar clicks open
 * ImageViewActivity directly. The list is kept by reference, so the caller's later changes appear
 * once the adapter is notified.
 */
package com.dalvenix.gogotalk.ui.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.ui.ImageViewActivity;
import com.dalvenix.gogotalk.ui.widget.CircleImageView;

import java.util.ArrayList;

public class RankingListAdapter extends BaseAdapter {

    private Context m_context;
    private GogotalkApplication m_app;
    private LayoutInflater m_layoutInflater;
    private ArrayList<UserInfo> m_lstUsers;

    /**
     * The hosting screen implements this to handle the row buttons; each call receives that row's
     * UserInfo.
     */
    public interface OnRankingUser_ActionListener {
        void onRankingUser_Message(UserInfo userInfo);

        void onRankingUser_onVideoCallBtnClick(UserInfo userInfo);
    }
    private OnRankingUser_ActionListener m_actionListener;


    /**
     * The application context must be a GogotalkApplication or the cast throws; the list is stored
     * without copying.
     */
    public RankingListAdapter(Context _context, ArrayList<UserInfo> lstOfUsers, OnRankingUser_ActionListener _actionListener) {
        m_context = _context;
        m_app = (GogotalkApplication) m_context.getApplicationContext();
        m_layoutInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_lstUsers = lstOfUsers;
        m_actionListener = _actionListener;
    }

    @Override
    public int getCount() {
        return m_lstUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return m_lstUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = m_layoutInflater.inflate(R.layout.item_ranking_user, parent, false);
        }

        // A view is inflated before this check, so a null or empty list yields a blank row rather
        // than an index error.
        if (m_lstUsers == null || m_lstUsers.size() == 0)
            return convertView;

        final UserInfo w_userInfo = m_lstUsers.get(position);


        TextView tv_number = convertView.findViewById(R.id.tv_number);

        CircleImageView img_Avatar = convertView.findViewById(R.id.avatar);
        TextView tv_Nick = convertView.findViewById(R.id.user);
        final ImageView iv_Sex = convertView.findViewById(R.id.iv_sex);
        TextView tv_Age = convertView.findViewById(R.id.tv_age);
        TextView tv_Motto = convertView.findViewById(R.id.subject);
        Button btn_Message = convertView.findViewById(R.id.send);
        Button btn_videocall = convertView.findViewById(R.id.btn_video_rank);
        RelativeLayout m_relBusy = convertView.findViewById(R.id.rly_busy);

        // The rank is the one-based position: position 0 shows 1.
        tv_number.setText(String.valueOf(position + 1));

        tv_Nick.setText(w_userInfo.NickName);
        // Sex 0 selects the male_color and ic_sex_mail_small resources, and any other value
        // selects the female ones. Both branches set the color and the icon, so a recycled row
        // drops the previous user's styling.
        if (w_userInfo.Sex == 0) {
            tv_Nick.setTextColor(m_context.getResources().getColor(R.color.male_color));
            iv_Sex.setBackgroundResource(R.drawable.ic_sex_mail_small);
        } else {
            tv_Nick.setTextColor(m_context.getResources().getColor(R.color.female_color));
            iv_Sex.setBackgroundResource(R.drawable.ic_sex_femail_small);
        }

        // Glide is given an empty model here, so the placeholder drawable is what appears. Status
        // 0 gets the checking image, status 2 or a blank PhotoURL gets the sex-based default, and
        // anything else loads the photo.
        if (w_userInfo.ProfileCheckStatus == 0) {
            Glide.with(m_context).load("").apply(RequestOptions.placeholderOf(R.drawable.ic_image_checking_right)).into(img_Avatar);
        } else if (w_userInfo.ProfileCheckStatus == 2 || w_userInfo.PhotoURL.equals("")) {
            Glide.with(m_context).load("").apply(RequestOptions.placeholderOf(w_userInfo.Sex == 0 ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right)).into(img_Avatar);
        } else {
            Glide.with(m_context).load(w_userInfo.PhotoURL).into(img_Avatar);
        }

        tv_Age.setText(String.format(" %d세", w_userInfo.Age));

        tv_Motto.setText(w_userInfo.Motto);

        // The signed-in user's own row disables both buttons. The else branch re-enables them
        // because a recycled view may still be disabled.
        if (w_userInfo.UserId == m_app.getMe().UserId) {
            btn_Message.setEnabled(false);
            btn_Message.setTextColor(Color.LTGRAY);

            btn_videocall.setEnabled(false);
            btn_videocall.setTextColor(Color.LTGRAY);

        } else {
            btn_Message.setEnabled(true);
            btn_Message.setTextColor(Color.WHITE);

            btn_videocall.setEnabled(true);
            btn_videocall.setTextColor(Color.WHITE);
        }

        ImageView iv_ing = convertView.findViewById(R.id.iv_ing);
        // The busy overlay shows only when Busy and Online are both 1. The cast requires the
        // background to be an animation drawable, and it is set again on each bind before
        // starting.
        if (w_userInfo.Busy == 1 && w_userInfo.Online == 1) {
            m_relBusy.setVisibility(View.VISIBLE);
            iv_ing.setBackgroundResource(R.drawable.xml_ing_ani_btn);
            AnimationDrawable ingFrameAnimation = (AnimationDrawable) iv_ing.getBackground();
            ingFrameAnimation.start();
        } else {
            m_relBusy.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind and capture this row's w_userInfo, so a recycled
        // view never reports an earlier user.
        btn_Message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_actionListener != null) {
                    m_actionListener.onRankingUser_Message(w_userInfo);
                }

            }
        });

        btn_videocall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_actionListener.onRankingUser_onVideoCallBtnClick(w_userInfo);
            }
        });

        img_Avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GIFURL follows the avatar branches. Statuses 0 and 2 point to fixed images under
                // the host read from the gogotalk.images24 system property, which falls back to a
                // built-in default. Otherwise PhotoURL is sent.
                Intent intent = new Intent(m_context, ImageViewActivity.class);
                if (w_userInfo.ProfileCheckStatus == 0) {
                    intent.putExtra("GIFURL", System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/image_checking.png");
                } else if (w_userInfo.ProfileCheckStatus == 2) {
                    intent.putExtra("GIFURL", (w_userInfo.Sex == 0 ? System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_male.png" : System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_female.png"));
                } else {
                    intent.putExtra("GIFURL", w_userInfo.PhotoURL);
                }
                m_context.startActivity(intent);
            }
        });
        return convertView;
    }
}
