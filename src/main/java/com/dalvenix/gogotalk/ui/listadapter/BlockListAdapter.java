/*
 * Fills a ListView with rows for blocked users, each showing an avatar, a nickname coloured by
 * sex, a sex icon and the age. The adapter keeps the caller's list reference, so it reads whatever
 * that list holds when rows are bound. The avatar depends on profile review status: a status of 0
 * shows a checking image, status 2 or an empty photo URL shows a default image for the user's sex,
 * and any other case loads the user's photo through Glide. Tapping the row's button passes that
 * user to the listener, and tapping the avatar opens ImageViewActivity for the matching picture.
 */
package com.dalvenix.gogotalk.ui.listadapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.ui.ImageViewActivity;
import com.dalvenix.gogotalk.ui.widget.CircleImageView;

import java.util.ArrayList;

public class BlockListAdapter extends BaseAdapter {
    private Context m_context;
    private GogotalkApplication m_app;
    private LayoutInflater m_layoutInflater;
    private ArrayList<UserInfo> m_lstUsers;

    public interface OnBlockUser_ActionListener {
        void onBlockUser_Message(UserInfo userInfo);
    }

    private OnBlockUser_ActionListener m_actionListener;

    /**
     * The cast requires the context's application object to be a GogotalkApplication, or
     * construction throws.
     */
    public BlockListAdapter(Context p_context, ArrayList<UserInfo> p_lstUsers, OnBlockUser_ActionListener p_actionListener) {
        m_context = p_context;
        m_app = (GogotalkApplication) p_context.getApplicationContext();
        m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_lstUsers = p_lstUsers;
        m_actionListener = p_actionListener;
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
        // Ids are just positions, so they do not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and every view below is reset for each position so no data from the
        // previous user remains.
        if(convertView == null) {
            convertView = m_layoutInflater.inflate(R.layout.item_block_list, parent, false);
        }

        // When the list is empty the row is returned as inflated, with no user bound.
        if(m_lstUsers == null || m_lstUsers.size() == 0) {
            return convertView;
        }

        final UserInfo userInfo = m_lstUsers.get(position);

        CircleImageView avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
        TextView nickname = (TextView) convertView.findViewById(R.id.user);
        ImageView sex = (ImageView) convertView.findViewById(R.id.iv_sex);
        TextView age = (TextView) convertView.findViewById(R.id.tv_age);
        Button message = (Button) convertView.findViewById(R.id.btn_block);

        String str = userInfo.NickName;
        nickname.setText(str);
        // Sex 0 is treated as male; any other value gets the female colour and icon.
        if(userInfo.Sex == 0){
            nickname.setTextColor(m_context.getResources().getColor(R.color.male_color));
            sex.setBackgroundResource(R.drawable.ic_sex_mail_small);
        }
        else{
            nickname.setTextColor(m_context.getResources().getColor(R.color.female_color));
            sex.setBackgroundResource(R.drawable.ic_sex_femail_small);
        }

        // Loading an empty string gives Glide nothing to fetch, so the placeholder is what stays
        // in the view, whatever PhotoURL holds.
        if(userInfo.ProfileCheckStatus == 0){
            Glide.with(m_context)
                    .load("")
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_image_checking_right))
                    .into(avatar);
        }
        else if(userInfo.ProfileCheckStatus == 2 || userInfo.PhotoURL.equals("")){
            Glide.with(m_context)
                    .load("")
                    .apply(RequestOptions.placeholderOf((userInfo.Sex==0) ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right))
                    .into(avatar);
        }
        else {
            Glide.with(m_context)
                    .load(userInfo.PhotoURL)
                    .into(avatar);
        }

        // The age gets a leading space and a suffix character; 25 becomes a space, then 25, then
        // the suffix.
        String strAge = String.format(" %d세", userInfo.Age);
        age.setText(strAge);

        // Every bind replaces the listener, so the closure always holds the user at the current
        // position and not one from a recycled row.
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_actionListener != null) {
                    m_actionListener.onBlockUser_Message(userInfo);
                }
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewer receives a URL under the GIFURL extra. For status 0 or 2 the URL is
                // built from the base in the gogotalk.images24 system property plus a common image
                // path, chosen by sex for status 2; otherwise it is the user's own PhotoURL.
                Intent intent = new Intent(m_context, ImageViewActivity.class);
                if(userInfo.ProfileCheckStatus == 0)
                    intent.putExtra("GIFURL",System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/image_checking.png");
                else if(userInfo.ProfileCheckStatus == 2)
                    intent.putExtra("GIFURL",(userInfo.Sex == 0) ? System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_male.png" : System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_female.png");
                else
                    intent.putExtra("GIFURL",userInfo.PhotoURL);

                m_context.startActivity(intent);
            }
        });
        return convertView;
    }
}
