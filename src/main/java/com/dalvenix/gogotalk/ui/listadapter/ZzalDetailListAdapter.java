/*
 * Backs a list that shows one post at position 0, followed by one row per comment. The constructor
 * splits the post's image string into a list of URLs. getView builds the header through
 * initZzalDetailView, which calls loadImages to add one ImageView per URL to the header's image
 * container. Comment rows are inflated fresh on every call and bound from the comment list, using
 * the list position minus one as the index. Button taps go to OnZzalDetail_ActionListener, avatar
 * and image taps open ImageViewActivity directly, and a UserId match against the application's
 * getMe() chooses delete over message actions.
 */
package com.dalvenix.gogotalk.ui.listadapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.ZzalInfo;
import com.dalvenix.gogotalk.data.ZzalbeCommentInfo;
import com.dalvenix.gogotalk.ui.ImageViewActivity;
import com.dalvenix.gogotalk.ui.widget.CircleImageView;
import com.dalvenix.gogotalk.util.Util;

import java.util.ArrayList;

public class ZzalDetailListAdapter extends BaseAdapter {
    private GogotalkApplication m_app = null;
    private Context m_context = null;
    private LayoutInflater m_inflater = null;
    /**
     * Post shown in the header row; its ImageUrl, ImageCheck, UserInfo and counters drive all
     * header content.
     */
    private ZzalInfo m_zzalInfo;
    private int m_nRecommendStatus;
    /**
     * Stored as passed, so changes the caller makes to this list change getCount and the rows
     * shown after the list is redrawn.
     */
    private ArrayList<ZzalbeCommentInfo> m_lstComments;
    private OnZzalDetail_ActionListener m_listener = null;
    private ImageLoader m_volleyImageLoader = null;
    /**
     * Header view, replaced by a newly inflated one each time position 0 is requested; loadImages
     * looks up its image container, so it must be assigned first.
     */
    private View m_vwZzalDetailInfo;
    /**
     * Stays null when the post has no usable image string; loadImages treats null and empty alike
     * and hides the image container.
     */
    private ArrayList<String> m_lstImageUrls = null;
    private int m_nCurrentImageIndex = 0;
    private boolean m_bIsGif = false;

    /**
     * Callbacks for taps in the header and in comment rows; each receives the post or the comment
     * the tap belongs to.
     */
    public interface OnZzalDetail_ActionListener {
        void onZzalDetail_Recommend(ZzalInfo zzal);

        void onZzalDetail_Comment(ZzalInfo zzal);

        void onZzalDetail_Message(ZzalInfo zzal);

        void onZzalDetail_Favor(ZzalInfo zzal);

        void onZzalDetail_Report(ZzalInfo zzal);

        void onZzalDetail_Break(ZzalInfo zzal);

        void onZzalDetail_ImageClick(ZzalInfo zzal, String w_strImageUrl);

        void onZzalDetail_Delete(ZzalInfo zzal);

        void onZzalComment_Message(ZzalbeCommentInfo commentInfo);

        void onZzalComment_Delete(ZzalbeCommentInfo commentInfo);
    }

    /**
     * p_zzalInfo must be non-null, because its ImageUrl field is read right away.
     */
    public ZzalDetailListAdapter(Context p_context, ZzalInfo p_zzalInfo, int p_nRecommendStatus, ArrayList<ZzalbeCommentInfo> p_lstComments,
            OnZzalDetail_ActionListener p_listener) {
        m_context = p_context;
        m_app = (GogotalkApplication) p_context.getApplicationContext();
        m_zzalInfo = p_zzalInfo;
        m_bIsGif = Util.isGif(p_zzalInfo.ImageUrl);
        m_nRecommendStatus = p_nRecommendStatus;
        m_lstComments = p_lstComments;
        m_listener = p_listener;
        m_volleyImageLoader = m_app.getImageLoader();
        m_inflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_nCurrentImageIndex = 0;

        // ImageUrl holds several image urls separated by "###"
        if (m_zzalInfo.ImageUrl != null && !m_zzalInfo.ImageUrl.isEmpty() && !m_zzalInfo.ImageUrl.equals(" ")) {
            String[] w_strArr = m_zzalInfo.ImageUrl.split("###");
            m_lstImageUrls = new ArrayList<>();
            for (String w_strImageUrl : w_strArr) {
                m_lstImageUrls.add(w_strImageUrl);
            }
        }
    }

    /**
     * Only stores the value; this call does not redraw any view.
     */
    public void setRecommendStatus(int p_nRecommendStatus) {
        m_nRecommendStatus = p_nRecommendStatus;
    }

    @Override
    public int getCount() {
        // One extra row for the post header, so an empty comment list still gives a count of 1.
        return m_lstComments.size() + 1;
    }

    @Override
    public Object getItem(int p_nPosition) {
        // Position 0 is the header and has no item; position n maps to comment n-1, so position 3
        // returns the third comment.
        if (p_nPosition <= 0) {
            return null;
        } else {
            return m_lstComments.get(p_nPosition - 1);
        }
    }

    @Override
    public long getItemId(int p_nPosition) {
        // Ids are the positions themselves, so a given comment's id shifts when comments are
        // inserted before it.
        return p_nPosition;
    }

    @Override
    public View getView(int p_nPosition, View p_vwConvertView, ViewGroup p_group) {
        View vwInfo = null;

        if (p_nPosition == 0) {
            // Must run before the assignment below, since it replaces m_vwZzalDetailInfo with a
            // freshly inflated header.
            initZzalDetailView();
            vwInfo = m_vwZzalDetailInfo;
        } else {
            // Passing p_group with attachToRoot false gives the row the parent's layout params
            // without adding it; the list adds the row itself.
            vwInfo = m_inflater.inflate(R.layout.item_zzal_comment, p_group, false);
            final ZzalbeCommentInfo w_commentInfo = m_lstComments.get(p_nPosition - 1);

            CircleImageView ivAvatar = (CircleImageView) vwInfo.findViewById(R.id.avatar);
            TextView tvUser = (TextView) vwInfo.findViewById(R.id.user);
            ImageView ivSex = (ImageView) vwInfo.findViewById(R.id.iv_sex);
            TextView tvAge = (TextView) vwInfo.findViewById(R.id.tv_age);
            TextView tvSubject = (TextView) vwInfo.findViewById(R.id.subject);
            TextView tvDistance = (TextView) vwInfo.findViewById(R.id.distance);
            TextView tvTime = (TextView) vwInfo.findViewById(R.id.txt_time);

            RelativeLayout rlySend = (RelativeLayout) vwInfo.findViewById(R.id.send);
            TextView tvSend = (TextView) vwInfo.findViewById(R.id.tv_send);
            ImageView iv_faver = (ImageView) vwInfo.findViewById(R.id.iv_faver);

            LinearLayout llySexAge = (LinearLayout) vwInfo.findViewById(R.id.ly_sex_age);
            LinearLayout llyTimeDistance = (LinearLayout) vwInfo.findViewById(R.id.ly_time_distance);

            // Rows by the author with this fixed nickname hide the send button; the same nickname
            // also forces the distance text further down.
            if (w_commentInfo.UserInfo.NickName.equals("관리자")) {
                rlySend.setVisibility(View.GONE);
            }
            // ProfileCheckStatus picks the avatar: 0 shows a checking drawable, 2 shows a default
            // drawable chosen by Sex, and any other value loads PhotoURL.
            if (w_commentInfo.UserInfo.ProfileCheckStatus == 0) {
                Glide.with(m_context).load(R.drawable.ic_image_checking_right).into(ivAvatar);
            }
            else if (w_commentInfo.UserInfo.ProfileCheckStatus == 2) {
                Glide.with(m_context).load(w_commentInfo.UserInfo.Sex == 0 ? R.drawable.ic_default_mail_right :
                        R.drawable.ic_default_femail_right).into(ivAvatar);
            } else {
                Glide.with(m_context).load(w_commentInfo.UserInfo.PhotoURL).into(ivAvatar);
            }

            tvUser.setText(String.format("%s", w_commentInfo.UserInfo.NickName));
            // Sex 0 gets the male colour and icon; every other value falls to the female branch.
            if (w_commentInfo.UserInfo.Sex == 0) {
                tvUser.setTextColor(m_context.getResources().getColor(R.color.male_color));
                ivSex.setBackgroundResource(R.drawable.ic_sex_mail_small);
            } else {
                tvUser.setTextColor(m_context.getResources().getColor(R.color.female_color));
                ivSex.setBackgroundResource(R.drawable.ic_sex_femail_small);
            }
            tvAge.setText(String.format("%d세", w_commentInfo.UserInfo.Age));

            // For the viewer's own comment, the send button is relabelled as delete with a delete
            // icon; the click handler below makes the same UserId check to call delete instead of
            // message.
            if (w_commentInfo.UserInfo.UserId == m_app.getMe().UserId) {
                tvSend.setText("댓글삭제");
                // The relative variant, added in API 17, follows right-to-left layouts; older
                // devices use the absolute one. Both put the icon on top.
                if (Build.VERSION.SDK_INT >= 17) {
                    tvSend.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_list_delete, 0, 0);
                } else {
                    tvSend.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_delete, 0, 0);
                }
            }

            tvSubject.setText(w_commentInfo.Comment);
            // A comment containing the gift phrase shows a badge, and the text left after removing
            // the phrase is parsed as the point amount. For example, "500" followed by the phrase
            // gives 500 and the 500 image. Text that does not parse, such as a leading space or
            // other words, becomes 0 and reaches the default case, so the badge is shown with no
            // image set.
            if (w_commentInfo.Comment.contains("포인트를 선물하였습니다.")) {
                iv_faver.setVisibility(View.VISIBLE);
                int num;
                try {
                    num = Integer.parseInt(w_commentInfo.Comment.replace("포인트를 선물하였습니다.", ""));
                } catch (NumberFormatException e) {
                    num = 0;
                }
                switch (num) {
                    case 100:
                        iv_faver.setBackgroundResource(R.drawable.img_present_100);
                        break;
                    case 300:
                        iv_faver.setBackgroundResource(R.drawable.img_present_300);
                        break;
                    case 500:
                        iv_faver.setBackgroundResource(R.drawable.img_present_500);
                        break;
                    case 1000:
                        iv_faver.setBackgroundResource(R.drawable.img_present_1000);
                        break;
                    case 3000:
                        iv_faver.setBackgroundResource(R.drawable.img_present_3000);
                        break;
                    case 5000:
                        iv_faver.setBackgroundResource(R.drawable.img_present_5000);
                        break;
                    default:
                        break;
                }
            }

            double w_fDistance = w_commentInfo.UserInfo.Distance;

            String w_strDistance = "";

            // Distances from 0 up to, but not including, 5000 show one decimal, so 3.14159 becomes
            // "3.1km"; negative values and values of 5000 or more show as unknown.
            if (w_fDistance >= 0 && w_fDistance < 5000) {
                w_strDistance = String.format("%.1fkm", w_commentInfo.UserInfo.Distance);
            } else {
                w_strDistance = "???km";
            }
            // The viewer's own comment always shows 0.0km, overriding the value computed above;
            // the fixed-nickname check after it takes precedence over both.
            if (w_commentInfo.UserInfo.UserId == m_app.getMe().UserId) {
                w_strDistance = "0.0km";
            }
            if (w_commentInfo.UserInfo.NickName.equals("관리자")) {
                tvDistance.setText("???km");
            } else {
                tvDistance.setText(w_strDistance);
            }
            // Elapsed-time text comes from Util, comparing the comment's RegTime with the
            // ServerTime it was sent with.
            tvTime.setText(Util.getTimeIntervalExpression(w_commentInfo.RegTime, w_commentInfo.ServerTime));

            // Avatar taps bypass the listener. The GIFURL extra follows the same three-way
            // ProfileCheckStatus choice as the avatar drawable, with statuses 0 and 2 mapped to
            // common images on a host read from a system property with a built-in fallback.
            ivAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent w_intent = new Intent(m_context, ImageViewActivity.class);
                    if (w_commentInfo.UserInfo.ProfileCheckStatus == 0) {
                        w_intent.putExtra("GIFURL", System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/image_checking.png");
                    }
                    else if (w_commentInfo.UserInfo.ProfileCheckStatus == 2) {
                        w_intent.putExtra("GIFURL", w_commentInfo.UserInfo.Sex == 0 ? System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_male.png" : System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_female.png");
                    } else {
                        w_intent.putExtra("GIFURL", w_commentInfo.UserInfo.PhotoURL);
                    }
                    m_context.startActivity(w_intent);
                }
            });

            // w_commentInfo is final, so this handler acts on this row's own comment; it calls
            // m_listener without a null check, so comment rows need a non-null listener.
            rlySend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (w_commentInfo.UserInfo.UserId != m_app.getMe().UserId) {
                        m_listener.onZzalComment_Message(w_commentInfo);
                    } else {
                        m_listener.onZzalComment_Delete(w_commentInfo);
                    }

                }
            });

        }

        return vwInfo;
    }

    /**
     * Inflates a new header with a null parent, so its layout params come from the list when the
     * header is added, and binds every shown field of the post to it. Because this runs on each
     * getView(0), everything created here, including the progress dialogs opened in loadImages, is
     * created again on each call.
     */
    private void initZzalDetailView() {
        m_vwZzalDetailInfo = m_inflater.inflate(R.layout.view_zzal_detail, null, false);

        CircleImageView ivAvatar = (CircleImageView) m_vwZzalDetailInfo.findViewById(R.id.iv_profile);
        TextView tvName = (TextView) m_vwZzalDetailInfo.findViewById(R.id.name);
        ImageView ivSex = (ImageView) m_vwZzalDetailInfo.findViewById(R.id.iv_sex);
        TextView tvAge = (TextView) m_vwZzalDetailInfo.findViewById(R.id.tv_age);
        TextView txtRecommend = (TextView) m_vwZzalDetailInfo.findViewById(R.id.txt_recommends);
        TextView txtHit = (TextView) m_vwZzalDetailInfo.findViewById(R.id.txt_hits);
        TextView tvDistance = (TextView) m_vwZzalDetailInfo.findViewById(R.id.writer);
        TextView txtTime = (TextView) m_vwZzalDetailInfo.findViewById(R.id.time);
        TextView tvCommentCount = (TextView) m_vwZzalDetailInfo.findViewById(R.id.tv_comment_count);
        TextView txtContent = (TextView) m_vwZzalDetailInfo.findViewById(R.id.txt_content);

        TextView tvSend = (TextView) m_vwZzalDetailInfo.findViewById(R.id.tv_send);

        RelativeLayout rlyReport = (RelativeLayout) m_vwZzalDetailInfo.findViewById(R.id.rly_report);
        ImageButton btnReport = (ImageButton) m_vwZzalDetailInfo.findViewById(R.id.btn_report);

        RelativeLayout rlyBlock = (RelativeLayout) m_vwZzalDetailInfo.findViewById(R.id.rly_block);
        ImageButton btnBlock = (ImageButton) m_vwZzalDetailInfo.findViewById(R.id.btn_block);

        Button btnRecommend = (Button) m_vwZzalDetailInfo.findViewById(R.id.btn_recommend);
        Button btnComment = (Button) m_vwZzalDetailInfo.findViewById(R.id.btn_comment);
        RelativeLayout btnMessage = (RelativeLayout) m_vwZzalDetailInfo.findViewById(R.id.btn_message);
        Button btnFavor = (Button) m_vwZzalDetailInfo.findViewById(R.id.btn_favor);

        ImageView ivBestTag = (ImageView) m_vwZzalDetailInfo.findViewById(R.id.iv_best);
        // The iv_best background is cast to AnimationDrawable, so the layout must give that view
        // an animation-list background or this cast throws.
        AnimationDrawable BesttagAnimation = (AnimationDrawable) ivBestTag.getBackground();

        if (m_zzalInfo.UserInfo.ProfileCheckStatus == 0) {
            Glide.with(m_context).load(R.drawable.ic_image_checking_right).into(ivAvatar);
        }
        else if (m_zzalInfo.UserInfo.ProfileCheckStatus == 2 || m_zzalInfo.UserInfo.PhotoURL.equals("") == true) {
            Glide.with(m_context).load(m_zzalInfo.UserInfo.Sex == 0 ? R.drawable.ic_default_mail : R.drawable.ic_default_femail).into(ivAvatar);
        } else {
            Glide.with(m_context).load(m_zzalInfo.UserInfo.PhotoURL).into(ivAvatar);
        }
        tvName.setText(m_zzalInfo.UserInfo.NickName);
        tvName.setTextColor(m_zzalInfo.UserInfo.Sex == 0 ? m_context.getResources().getColor(R.color.male_color) : m_context.getResources().getColor(R.color.female_color));
        ivSex.setBackgroundResource(m_zzalInfo.UserInfo.Sex == 0 ? R.drawable.ic_sex_mail_small : R.drawable.ic_sex_femail_small);
        tvAge.setText(String.format("%d세", m_zzalInfo.UserInfo.Age));
        // Hits and Recommends are shown as the counts stored on the post, each after a fixed
        // label.
        txtHit.setText("조회 " + m_zzalInfo.Hits);
        txtRecommend.setText("추천 " + m_zzalInfo.Recommends);
        txtTime.setText(String.format("%s", Util.getTimeIntervalExpression(m_zzalInfo.RegTime, m_zzalInfo.ServerTime)));

        double w_fDistance = m_zzalInfo.UserInfo.Distance;

        String w_strDistance = "";

        // Same distance rule as in comment rows; the fixed-nickname override is not applied here.
        if (w_fDistance >= 0 && w_fDistance < 5000) {
            w_strDistance = String.format("%.1fkm", m_zzalInfo.UserInfo.Distance);
        } else {
            w_strDistance = "???km";
        }
        // The viewer's own post always shows 0.0km.
        w_strDistance = m_zzalInfo.UserInfo.UserId == m_app.getMe().UserId ? "0.0km" : w_strDistance;
        tvDistance.setText(String.format("%s", w_strDistance));
        // Shows the Comments counter stored on the post, not the size of m_lstComments, so the two
        // can differ.
        tvCommentCount.setText(String.format("%d", m_zzalInfo.Comments));

        // Must run after m_vwZzalDetailInfo is assigned above, because loadImages looks up
        // ll_images inside it.
        loadImages();

        // A Best value of 1 shows the tag and starts its frame animation; any other value leaves
        // the visibility set in the layout.
        if (m_zzalInfo.Best == 1) {
            ivBestTag.setVisibility(View.VISIBLE);
            BesttagAnimation.start();
        }
        txtContent.setText(m_zzalInfo.Content);

        // For the viewer's own post, the message button becomes a delete button; btnMessage's
        // handler below makes the same UserId check.
        if (m_zzalInfo.UserInfo.UserId == m_app.getMe().UserId) {
            tvSend.setText("포토삭제");

            if (Build.VERSION.SDK_INT >= 17) {
                tvSend.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_list_delete, 0, 0);
            } else {
                tvSend.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_delete, 0, 0);
            }
        }

        // Owners cannot recommend or favour their own post and do not see the report or block
        // areas; the else branch sets these back explicitly.
        if (m_zzalInfo.UserInfo.UserId == m_app.getMe().UserId) {
            btnRecommend.setEnabled(false);
            btnFavor.setEnabled(false);

            rlyReport.setVisibility(View.GONE);
            rlyBlock.setVisibility(View.GONE);
        } else {
            btnRecommend.setEnabled(true);
            btnFavor.setEnabled(true);

            rlyReport.setVisibility(View.VISIBLE);
            rlyBlock.setVisibility(View.VISIBLE);
        }

        // Same GIFURL choice as the comment-row avatars, based on the post author's
        // ProfileCheckStatus and Sex.
        ivAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent w_intent = new Intent(m_context, ImageViewActivity.class);
                if (m_zzalInfo.UserInfo.ProfileCheckStatus == 0) {
                    w_intent.putExtra("GIFURL", System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/image_checking.png");
                } else if (m_zzalInfo.UserInfo.ProfileCheckStatus == 2) {
                    w_intent.putExtra("GIFURL", m_zzalInfo.UserInfo.Sex == 0 ? System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_male.png" : System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_female.png");
                } else {
                    w_intent.putExtra("GIFURL", m_zzalInfo.UserInfo.PhotoURL);
                }
                m_context.startActivity(w_intent);
            }
        });

        // Header buttons get handlers only when a listener exists, so with a null listener they do
        // nothing; the avatar handler above is set either way.
        if (m_listener != null) {
            btnRecommend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_listener.onZzalDetail_Recommend(m_zzalInfo);
                }
            });

            btnComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_listener.onZzalDetail_Comment(m_zzalInfo);
                }
            });

            // Calls delete for the viewer's own post and message otherwise, matching the label set
            // on tvSend above.
            btnMessage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (m_zzalInfo.UserInfo.UserId == m_app.getMe().UserId) {
                        m_listener.onZzalDetail_Delete(m_zzalInfo);
                    } else {
                        m_listener.onZzalDetail_Message(m_zzalInfo);
                    }

                }
            });

            btnFavor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_listener.onZzalDetail_Favor(m_zzalInfo);
                }
            });

            // The report area and its inner button both go to the same callback, and the block
            // pair below works the same way, so either target in a pair triggers that pair's
            // action.
            rlyReport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_listener.onZzalDetail_Report(m_zzalInfo);
                }
            });

            btnReport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_listener.onZzalDetail_Report(m_zzalInfo);
                }
            });

            rlyBlock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_listener.onZzalDetail_Break(m_zzalInfo);
                }
            });

            btnBlock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_listener.onZzalDetail_Break(m_zzalInfo);
                }
            });
        }
    }

    /**
     * Adds one full-width ImageView per URL to ll_images, in one of three ways. A GIF with
     * ImageCheck 0 shows the checking drawable. A GIF with any other ImageCheck loads the real
     * file behind a progress dialog. A non-GIF loads the checking drawable or the file, following
     * the same ImageCheck rule. Since the header is freshly inflated before each call, images are
     * not added twice to one container.
     */
    private void loadImages() {
        final LinearLayout llImages = (LinearLayout) m_vwZzalDetailInfo.findViewById(R.id.ll_images);

        // A null or empty URL list hides the container, and no image views are added.
        if (m_lstImageUrls == null || m_lstImageUrls.isEmpty() == true) {
            llImages.setVisibility(View.GONE);
        } else {

            llImages.setVisibility(View.VISIBLE);
            for (int i = 0; i < m_lstImageUrls.size(); i++) {

                if (Util.isGif(m_lstImageUrls.get(i))) {
                    if (m_zzalInfo.ImageCheck == 0) {
                        final ImageView iv = new ImageView(m_context);
                        // Software rendering is requested only for GIF views, and only from API
                        // 11, where setLayerType exists.
                        if (Build.VERSION.SDK_INT >= 11) {
                            iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        // Kept in a final local so the click handler captures this image's URL
                        // rather than reading the list by a loop index later.
                        final String w_strImageUrl = m_lstImageUrls.get(i);
                        iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                        Glide.with(m_context).load(R.drawable.ic_image_checking).into(iv);

                        llImages.addView(iv);
                        iv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Opening the viewer depends on a listener being present, although
                                // the listener itself is not called here.
                                if (m_listener != null) {
                                    Intent w_intent = new Intent(m_context, ImageViewActivity.class);
                                    if (m_zzalInfo.ImageCheck == 0) {
                                        w_intent.putExtra("GIFURL", System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/image_checking.png");
                                    } else {
                                        w_intent.putExtra("GIFURL", w_strImageUrl);
                                    }
                                    m_context.startActivity(w_intent);
                                }
                            }
                        });
                    } else {
                        final ImageView iv = new ImageView(m_context);
                        if (Build.VERSION.SDK_INT >= 11) {
                            iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        final String w_strImageUrl = m_lstImageUrls.get(i);
                        iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        // Lets the height follow the image's aspect ratio inside the MATCH_PARENT
                        // width and WRAP_CONTENT height.
                        iv.setAdjustViewBounds(true);
                        // This shows one progress dialog per checked GIF. Each header rebuild
                        // opens a new set, and each dialog is dismissed when its own load
                        // finishes or fails, or when its image view leaves the window.
                        final ProgressDialog w_dlgProgress = ProgressDialog.show(m_context, null, m_context.getString(R.string.msg_please_wait));
                        iv.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                w_dlgProgress.dismiss();
                            }
                        });
                        // Glide is bound to the application rather than the activity context, so
                        // this load is not tied to the activity lifecycle. Both callbacks return
                        // false, so Glide still sets the loaded image or the error drawable on iv
                        // itself.
                        Glide.with(m_app).load(w_strImageUrl).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                w_dlgProgress.dismiss();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                w_dlgProgress.dismiss();
                                return false;
                            }
                        }).into(iv);

                        llImages.addView(iv);
                        iv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (m_listener != null) {
                                    Intent w_intent = new Intent(m_context, ImageViewActivity.class);
                                    if (m_zzalInfo.ImageCheck == 0) {
                                        w_intent.putExtra("GIFURL", System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/image_checking.png");
                                    } else {
                                        w_intent.putExtra("GIFURL", w_strImageUrl);
                                    }
                                    m_context.startActivity(w_intent);
                                }
                            }
                        });
                    }
                } else {

                    final ImageView iv = new ImageView(m_context);
                    final String w_strImageUrl = m_lstImageUrls.get(i);
                    iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    // Non-GIF images follow the same ImageCheck rule: 0 shows the checking
                    // drawable, and any other value loads the URL.
                    if (m_zzalInfo.ImageCheck == 0) {
                        Glide.with(m_context).load(R.drawable.ic_image_checking).into(iv);
                    } else {
                        Glide.with(m_context).load(w_strImageUrl).into(iv);
                    }
                    iv.setAdjustViewBounds(true);
                    llImages.addView(iv);
                    iv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // As in the GIF branches, the viewer receives the checking image while
                            // ImageCheck is 0 and this image's own URL otherwise.
                            if (m_listener != null) {
                                Intent w_intent = new Intent(m_context, ImageViewActivity.class);
                                if (m_zzalInfo.ImageCheck == 0) {
                                    w_intent.putExtra("GIFURL", System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/image_checking.png");
                                } else {
                                    w_intent.putExtra("GIFURL", w_strImageUrl);
                                }
                                m_context.startActivity(w_intent);
                            }
                        }
                    });
                }
            }
        }
    }
}
