/*
 * Shows the signed-in user's profile summary and a menu of account actions, all driven by the
 * shared user record that GogotalkApplication returns from getMe(). onAttach stores the host
 * MainActivity and the application object, and initUI, called from onCreateView, reads both, so
 * attachment must come first. initUI wires each menu row to an activity, a dialog or a network
 * request and loads the banner and the check-in point amount. onResume refreshes the profile
 * labels and starts the notice check, which then starts the event check. Check-in and balance
 * transfers write the server's new totals into the shared record, save it, and ask MainActivity to
 * redraw its balance display.
 */
package com.dalvenix.gogotalk.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.BannerInfo;
import com.dalvenix.gogotalk.data.InAppAdvertisementInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.BlockManageActivity;
import com.dalvenix.gogotalk.ui.GongjiEventActivity;
import com.dalvenix.gogotalk.ui.ImageViewActivity;
import com.dalvenix.gogotalk.ui.LogListActivity;
import com.dalvenix.gogotalk.ui.LogListWomanActivity;
import com.dalvenix.gogotalk.ui.MainActivity;
import com.dalvenix.gogotalk.ui.ProfileActivity;
import com.dalvenix.gogotalk.ui.PurchaseActivity;
import com.dalvenix.gogotalk.ui.QuestionActivity;
import com.dalvenix.gogotalk.ui.RefundAgreementActivity;
import com.dalvenix.gogotalk.ui.TermsActivity;
import com.dalvenix.gogotalk.ui.dialog.AttentionCheckDialog;
import com.dalvenix.gogotalk.ui.dialog.CashTransDialog;
import com.dalvenix.gogotalk.ui.dialog.JewelTransDialog;
import com.dalvenix.gogotalk.ui.dialog.PointTransDialog;
import com.dalvenix.gogotalk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvenix.gogotalk.ui.widget.CircledNetworkImageView;
import com.dalvenix.gogotalk.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MoreFragment extends Fragment {
    String TAG = "MoreFragment";

    /**
     * Handler for Kakao link sends. It is created in onCreateView, so sendKakaoTalkLink relies on
     * the view having been built. A failure shows the SDK's error message as a toast, and a
     * success does nothing.
     */
    private ResponseCallback<KakaoLinkResponse> callback;

    private OnFragmentInteractionListener mListener;

    private CircledNetworkImageView m_ivUser;

    private TextView m_tvUser;

    private ImageView m_ivSex;

    private ImageView m_imvNoticeMark;

    private TextView m_tvAge;

    private TextView m_tvProfileChange;

    /**
     * The male menu container and the two female containers are toggled in initUI from Sex, and
     * exactly one group is visible at a time.
     */
    private LinearLayout m_lyMaleMenu;

    private LinearLayout m_lyFemaleMenu1;

    private LinearLayout m_lyFemaleMenu2;

    private static final int VIDEO_DIRET_REQ = 10;

    private String videoLog[];

    private AlertDialogFragment m_dlgPointLack;

    /**
     * Filled in asynchronously by showAttentionPoint once the check-in amount arrives, and left as
     * laid out if that request fails.
     */
    TextView m_txtCheckInPointConstInfo;

    private Handler _handlerForAuto = new Handler();

    /**
     * Points granted per check-in, as loaded by showAttentionPoint. It stays 0 until that request
     * succeeds, so a check-in completed before then reports 0 points in its toast.
     */
    private int m_nCheckInPointConst = 0;

    private LinearLayout m_llInAppAdList;

    private ArrayList<InAppAdvertisementInfo> m_lstInAppAdList = new ArrayList<InAppAdvertisementInfo>();

    /**
     * Cleared and refilled by the banner response in initUI, and the banner click handler reads
     * only element 0.
     */
    private List<BannerInfo> m_arrBannerImages = new ArrayList<BannerInfo>();

    /**
     * Both references are set in onAttach and dereferenced by nearly every other method without
     * null checks.
     */
    private GogotalkApplication m_app = null;
    private MainActivity m_mainActivity = null;
    private UserInfo m_peerUserInfoForMessaging = null;
    private String roomId = "";

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    public MoreFragment() {
    }

    /**
     * Builds the fragment with no arguments bundle, because nothing in this class reads arguments.
     */
    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // The callback is assigned before initUI so that the share row, which initUI wires up,
        // always finds it set.
        callback = new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {

                Toast.makeText(getActivity(), errorResult.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {

            }
        };
        // This depends on onAttach having already stored m_app and m_mainActivity, since initUI
        // reads the user record and calls MainActivity.
        initUI(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the fragment can only be hosted by MainActivity, and any other host
        // throws ClassCastException here.
        m_mainActivity = (MainActivity) activity;
        // The application context is cast to GogotalkApplication, which owns the user record, the
        // Net client and the image loader used throughout.
        m_app = (GogotalkApplication) activity.getApplicationContext();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reading the shared record on each resume lets changes made while another screen was
        // open, such as in ProfileActivity, appear on return.
        m_tvUser.setText(m_app.getMe().NickName);
        // Only Sex 0 gets the male icon and colour, and any other value falls into the female
        // styling.
        if (m_app.getMe().Sex == 0) {/*Male*/
            m_ivSex.setBackgroundResource(R.drawable.ic_sex_mail_small);
            m_tvUser.setTextColor(getResources().getColor(R.color.male_color));
        } else {
            m_ivSex.setBackgroundResource(R.drawable.ic_sex_femail_small);
            m_tvUser.setTextColor(getResources().getColor(R.color.female_color));
        }
        // Status 0 shows the checking placeholder and passes an empty URL instead of PhotoURL.
        // Every other status loads PhotoURL with a per-sex default image.
        if (m_app.getMe().ProfileCheckStatus == 0) {
            m_ivUser.setDefaultImageResId(R.drawable.ic_image_checking_right);
            m_ivUser.setImageUrl("", m_app.getImageLoader());
        } else {
            m_ivUser.setDefaultImageResId(m_app.getMe().Sex == 0 ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right);
            m_ivUser.setImageUrl(m_app.getMe().PhotoURL, m_app.getImageLoader());
        }

        // The age is formatted with %d plus a Korean suffix, so Age 27 becomes "27세".
        m_tvAge.setText(String.format("%d세", m_app.getMe().Age));

        // The notice check runs on every resume and chains into the event check, so the
        // new-content mark is re-evaluated each time the screen returns.
        showNoticeMark();
    }

    private void initUI(View view) {
        m_ivUser = (CircledNetworkImageView) view.findViewById(R.id.iv_user);
        m_tvUser = (TextView) view.findViewById(R.id.tv_user);
        m_ivSex = (ImageView) view.findViewById(R.id.iv_sex);
        m_tvAge = (TextView) view.findViewById(R.id.tv_age);
        m_tvProfileChange = (TextView) view.findViewById(R.id.tv_profile_change);
        m_imvNoticeMark = (ImageView) view.findViewById(R.id.imv_notice_mark);

        // This chooses which image the full-screen viewer opens. Status 0 gives the checking
        // image, status 2 gives the per-sex default image, and any other status gives PhotoURL.
        // The server base comes from the system property "gogotalk.images24" when set, otherwise
        // from the built-in fallback.
        m_ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_mainActivity, ImageViewActivity.class);
                if (m_app.getMe().ProfileCheckStatus == 0) {
                    intent.putExtra("GIFURL", System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/image_checking.png");
                } else if (m_app.getMe().ProfileCheckStatus == 2) {
                    intent.putExtra("GIFURL", m_app.getMe().Sex == 0 ? System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_male.png" : System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_female.png");
                } else {
                    intent.putExtra("GIFURL", m_app.getMe().PhotoURL);
                }
                startActivity(intent);
            }
        });

        // These labels are also set in onResume, which runs after onCreateView and rewrites them.
        // The photo, however, is loaded only in onResume.
        m_tvUser.setText(m_app.getMe().NickName);
        m_tvUser.setTextColor(m_app.getMe().Sex == 0 ? getResources().getColor(R.color.male_color) : getResources().getColor(R.color.female_color));
        m_ivSex.setBackgroundResource(m_app.getMe().Sex == 0 ? R.drawable.ic_sex_mail_small : R.drawable.ic_sex_femail_small);
        m_tvAge.setText(String.format("%d세", m_app.getMe().Age));

        m_tvProfileChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goProfileActivity();
            }
        });

        RelativeLayout rly_gongji = (RelativeLayout) view.findViewById(R.id.rly_gongji);
        rly_gongji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_mainActivity, GongjiEventActivity.class);
                startActivity(intent);
            }
        });

        m_lyMaleMenu = (LinearLayout) view.findViewById(R.id.ly_male_menu);
        m_lyFemaleMenu1 = (LinearLayout) view.findViewById(R.id.ly_female_menu1);
        m_lyFemaleMenu2 = (LinearLayout) view.findViewById(R.id.ly_female_menu2);

        // Sex 0 shows the male menu, and every other value shows both female containers.
        if (m_app.getMe().Sex == 0) { // 남성
            m_lyMaleMenu.setVisibility(View.VISIBLE);
            m_lyFemaleMenu1.setVisibility(View.GONE);
            m_lyFemaleMenu2.setVisibility(View.GONE);
        } else {
            m_lyMaleMenu.setVisibility(View.GONE);
            m_lyFemaleMenu1.setVisibility(View.VISIBLE);
            m_lyFemaleMenu2.setVisibility(View.VISIBLE);
        }

        // MainActivity is told to hide its floating charge button and its ad while this screen is
        // built.
        m_mainActivity.showFloatingChargeBtn(false);
        m_mainActivity.showTnkAd(false);

        final LinearLayout banner_parent = view.findViewById(R.id.banner_parent);
        RelativeLayout banner_child = view.findViewById(R.id.banner_child);
        // Clipping to the outline keeps the banner image inside the shape of the child layout's
        // background.
        banner_child.setClipToOutline(true);

        final ImageView banner_image = (ImageView) view.findViewById(R.id.banner_image);

        // The list is replaced by each response, and only index 0 is shown or opened. If the view
        // is rebuilt while this fragment instance survives, the newly loaded first banner is the
        // one displayed. An empty result hides the whole banner area. A failure leaves the area as
        // laid out.
        m_app.getNet().getBannerList(m_mainActivity, 4, m_app.getMe().Sex, 1, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // A null context means the fragment was detached before the response arrived, and
                // Glide.with needs a live context, so the response is dropped.
                if (getContext() == null) return;
                Net.GetBannerResult result = (Net.GetBannerResult) p_result;
                m_arrBannerImages.clear();
                m_arrBannerImages.addAll(result.Banners);
                if (m_arrBannerImages.size() > 0) {
                    banner_parent.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(m_arrBannerImages.get(0).imageUrl)
                            .into(banner_image);
                } else {
                    banner_parent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });

        // A tap opens the first banner's LinkUrl with ACTION_VIEW, and an empty link does nothing.
        banner_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!m_arrBannerImages.get(0).LinkUrl.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_arrBannerImages.get(0).LinkUrl));
                    m_mainActivity.startActivity(intent);
                }
            }
        });

        LinearLayout ll_charge = (LinearLayout) view.findViewById(R.id.ll_charge);
        ll_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_mainActivity, PurchaseActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout ll_pointlist = (LinearLayout) view.findViewById(R.id.ll_pointlist);
        ll_pointlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_mainActivity, LogListActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout ll_query = (LinearLayout) view.findViewById(R.id.ll_query);
        ll_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_mainActivity, QuestionActivity.class);
                startActivity(intent);

            }
        });

        // This second charge row opens the same PurchaseActivity as ll_charge.
        LinearLayout ll_charge1 = (LinearLayout) view.findViewById(R.id.ll_charge1);
        ll_charge1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_mainActivity, PurchaseActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout ll_refund = (LinearLayout) view.findViewById(R.id.ll_refund);
        ll_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_mainActivity, RefundAgreementActivity.class);
                // NO_HISTORY keeps RefundAgreementActivity off the back stack, so it is finished
                // once the user navigates away from it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });

        LinearLayout ll_pointlist1 = (LinearLayout) view.findViewById(R.id.ll_pointlist1);
        ll_pointlist1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This branch tests Sex == 1, while the rest of the class tests Sex == 0. Any
                // value other than 1 therefore opens LogListActivity here, even though it gets the
                // female menus.
                if (m_app.getMe().Sex == 1) {

                    Intent intent = new Intent(m_mainActivity, LogListWomanActivity.class);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(m_mainActivity, LogListActivity.class);
                    startActivity(intent);
                }
            }
        });

        LinearLayout ll_query1 = (LinearLayout) view.findViewById(R.id.ll_query1);
        ll_query1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_mainActivity, QuestionActivity.class);
                startActivity(intent);

            }
        });

        LinearLayout ll_point_trans = (LinearLayout) view.findViewById(R.id.ll_point_trans);
        ll_point_trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the shared user record, and the amount it reports is sent to
                // the server through onCashToPoint.
                new PointTransDialog(m_mainActivity, m_app.getMe(), new PointTransDialog.PointTransDialogListener() {
                    @Override
                    public void onPointTrans(int cash) {
                        onCashToPoint(cash);
                    }
                }).show();
            }
        });

        LinearLayout ll_cash_trans = (LinearLayout) view.findViewById(R.id.ll_cash_trans);
        ll_cash_trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener method is named onPointTrans here too, but its amount is a point
                // count and goes to onPointToCash.
                new CashTransDialog(m_mainActivity, m_app.getMe(), new CashTransDialog.CashTransDialogListener() {
                    @Override
                    public void onPointTrans(int point) {
                        onPointToCash(point);
                    }
                }).show();
            }
        });

        LinearLayout ll_jewel_trans = (LinearLayout) view.findViewById(R.id.ll_jewel_trans);
        ll_jewel_trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The jewel count picked in the dialog is passed to onJewelToCash, which updates
                // jewels, cash and points together.
                new JewelTransDialog(m_mainActivity, m_app.getMe(), new JewelTransDialog.JewelTransDialogListener() {
                    @Override
                    public void onJewelTrans(int jewel) {
                        onJewelToCash(jewel);
                    }
                }).show();
            }
        });

        LinearLayout ll_information = (LinearLayout) view.findViewById(R.id.ll_information);
        ll_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_mainActivity, TermsActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout ll_updatecheck = (LinearLayout) view.findViewById(R.id.ll_updatecheck);
        ll_updatecheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store app is tried first through the market scheme. If no installed app
                // handles that URI, startActivity throws ActivityNotFoundException and the web
                // store page opens instead.
                final String appPackageName = m_mainActivity.getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        LinearLayout ll_kakao_share = (LinearLayout) view.findViewById(R.id.ll_kakao_share);
        ll_kakao_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKakaoTalkLink();
            }
        });

        // The referral banner is built from three spans: black lead text, the amount in the red
        // text colour, then black closing text. Unlike the check-in line, the 500 amount here is
        // fixed text rather than a value loaded from the server.
        TextView referrerInfo = (TextView) view.findViewById(R.id.txt_referrer_pointconst_info);
        int color = m_mainActivity.getResources().getColor(R.color.text_red_color);
        Spannable spFirst = new SpannableString("카톡으로 친구를 끌어들이면 ");
        spFirst.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spFirst.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable spMid = new SpannableString("500");
        spMid.setSpan(new ForegroundColorSpan(color), 0, spMid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable spLast = new SpannableString("포인트 지급!");
        spLast.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spLast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spFirst);
        ssb.append(spMid);
        ssb.append(spLast);
        referrerInfo.setText(ssb);

        LinearLayout ll_gifticon = (LinearLayout) view.findViewById(R.id.ll_gifticon);
        ll_gifticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row only shows a "service in preparation" toast and opens nothing.
                Toast.makeText(m_mainActivity, "서비스 준비 중입니다.", Toast.LENGTH_SHORT).show();
            }
        });

        //출석체크
        LinearLayout ll_present_check = (LinearLayout) view.findViewById(R.id.ll_present_check);
        ll_present_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attentionCheck();
            }
        });

        m_txtCheckInPointConstInfo = (TextView) view.findViewById(R.id.txt_checkin_pointconst_info);
        // The check-in amount is fetched once per view creation, not on each resume.
        showAttentionPoint();

        //차단 목록
        LinearLayout ll_block = (LinearLayout) view.findViewById(R.id.ll_block);
        ll_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_mainActivity, BlockManageActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Opens ProfileActivity with the extra action=1, which ProfileActivity reads to choose its
     * mode.
     */
    private void goProfileActivity() {
        Intent intent = new Intent(m_mainActivity, ProfileActivity.class);
        intent.putExtra("action", 1);
        startActivity(intent);
    }

    private void attentionCheck() {
        // On success, the server's point total replaces Points, the record is saved, the balance
        // display is redrawn, and a confirmation dialog opens. On failure, the server's message is
        // shown as a toast.
        m_app.getNet().checkIn(m_mainActivity, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.CheckInResult result = (Net.CheckInResult) p_result;
                // Points is overwritten with the server's total rather than incremented locally,
                // so repeated taps cannot double-count on the client.
                m_app.getMe().Points = result.Point;
                m_app.getMe().save(m_mainActivity);
                m_mainActivity.showPointCash();

                new AttentionCheckDialog(m_mainActivity, new AttentionCheckDialog.AttentionCheckDialogListener() {
                    @Override
                    public void onOk() {
                        // The toast uses the cached m_nCheckInPointConst, not a value from the
                        // check-in result. If the constant loaded as 100, it reads "...100포인트를
                        // 받았습니다."
                        String notify = String.format("출석체크를 하여 %d포인트를 받았습니다.", m_nCheckInPointConst);
                        Toast.makeText(m_mainActivity, notify, Toast.LENGTH_LONG).show();
                    }
                }).show();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showAttentionPoint() {
        // The amount is fetched from the server so that the check-in text always matches the
        // server's current setting.
        m_app.getNet().getCheckInPointConst(m_mainActivity, new Net.OnResponseListener() {//출석체크
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetCheckInPointConstResult result = (Net.GetCheckInPointConstResult) p_result;
                // This is cached so that attentionCheck's toast can report the same amount later.
                m_nCheckInPointConst = result.CheckInPoint;

                // The spans follow the same black, red, black pattern as the referral text, with
                // the server amount as the red middle part.
                int color = m_mainActivity.getResources().getColor(R.color.text_red_color);
                Spannable spFirst = new SpannableString("매일 출석체크를 해주시면 ");
                spFirst.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spFirst.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Spannable spMid = new SpannableString(String.valueOf(m_nCheckInPointConst));
                spMid.setSpan(new ForegroundColorSpan(color), 0, spMid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Spannable spLast = new SpannableString("포인트를 드립니다.");
                spLast.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spLast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder ssb = new SpannableStringBuilder(spFirst);
                ssb.append(spMid);
                ssb.append(spLast);

                m_txtCheckInPointConstInfo.setText(ssb);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showNoticeMark() {
        // For each notice, the stored last-seen date for its id is loaded. A notice with no stored
        // date, or one registered after its stored date, turns the mark on both here and in
        // MainActivity and stops the loop. A failed request leaves the mark unchanged and skips
        // the event check.
        m_app.getNet().getNoticeAll(m_mainActivity, 1, m_app.getMe().Sex, false, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetNoticeResult result = (Net.GetNoticeResult) p_result;
                for (int i = 0; i < result.Notices.size(); i++) {
                    Date lastDate = Util.loadNoticeIdLastRegdate(m_mainActivity, result.Notices.get(i).id);
                    if (lastDate == null) {
                        m_imvNoticeMark.setVisibility(View.VISIBLE);
                        m_mainActivity.showNoticeMark(true);
                        break;
                    }

                    if (result.Notices.get(i).RegTime.after(lastDate)) {
                        m_imvNoticeMark.setVisibility(View.VISIBLE);
                        m_mainActivity.showNoticeMark(true);
                        break;
                    }

                    // The mark is turned off only when the last index is reached without a break.
                    // For example, with three notices all already seen, it is hidden at i == 2. An
                    // empty list never enters the loop, so the mark keeps its previous state.
                    if (i == result.Notices.size() - 1) {
                        m_imvNoticeMark.setVisibility(View.GONE);
                        m_mainActivity.showNoticeMark(false);
                    }
                }

                // The event check runs after the notice loop whatever that loop decided. Because
                // it can only turn the mark on, an event can re-show a mark the notices just hid.
                showEventMark();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    private void showEventMark() {
        m_app.getNet().getEventList(m_mainActivity, 1, false, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetEventResult result = (Net.GetEventResult) p_result;

                // This applies the same unseen-or-newer test as the notice loop, but it has no
                // hiding branch.
                for (int i = 0; i < result.Events.size(); i++) {
                    Date lastDate = Util.loadEventIdLastRegdate(m_mainActivity, result.Events.get(i).id);
                    if (lastDate == null) {
                        m_imvNoticeMark.setVisibility(View.VISIBLE);
                        m_mainActivity.showNoticeMark(true);
                        break;
                    }

                    if (result.Events.get(i).RegTime.after(lastDate)) {
                        m_imvNoticeMark.setVisibility(View.VISIBLE);
                        m_mainActivity.showNoticeMark(true);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
            }
        });
    }

    /**
     * The server returns both new balances, and the local Points and Cash are overwritten with
     * them rather than adjusted by the amount. The toast uses %,d, so 12000 is shown with grouping
     * separators, for example "12,000캐시...".
     */
    private void onCashToPoint(final int cash) {
        m_app.getNet().transCashToPoint(m_mainActivity, m_app.getMe().UserId, cash, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.TransferCashResult result = (Net.TransferCashResult) p_result;
                m_app.getMe().Points = result.Point;
                m_app.getMe().Cash = result.Cash;
                m_app.getMe().save(m_mainActivity);
                m_mainActivity.showPointCash();
                Toast.makeText(m_mainActivity, String.format("%,d캐시가 포인트로 전환되었습니다.", cash), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This mirrors onCashToPoint in the other direction, again taking both balances from the
     * server response.
     */
    private void onPointToCash(final int point) {
        m_app.getNet().transPointToCash(m_mainActivity, m_app.getMe().UserId, point, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.TransferCashResult result = (Net.TransferCashResult) p_result;
                m_app.getMe().Points = result.Point;
                m_app.getMe().Cash = result.Cash;
                m_app.getMe().save(m_mainActivity);
                m_mainActivity.showPointCash();
                Toast.makeText(m_mainActivity, String.format("%,d포인트가 캐시로 전환되었습니다.", point), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Jewel is also replaced from the response here, because jewels are spent. The toast uses
     * plain %d, so large counts appear without grouping separators.
     */
    private void onJewelToCash(final int jewel) {
        m_app.getNet().transJewelToCash(m_mainActivity, m_app.getMe().UserId, jewel, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.TransferCashResult result = (Net.TransferCashResult) p_result;
                m_app.getMe().Points = result.Point;
                m_app.getMe().Cash = result.Cash;
                m_app.getMe().Jewel = result.Jewel;
                m_app.getMe().save(m_mainActivity);
                m_mainActivity.showPointCash();
                Toast.makeText(m_mainActivity, String.format("보석 %d개가 캐시로 전환되었습니다.", jewel), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(m_mainActivity, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A feed template is built whose content link and button both point to the store page, for web
     * and mobile web alike. The description puts the user's nickname forward as the referrer name
     * to enter at sign-up. The send goes through the callback created in onCreateView.
     */
    private void sendKakaoTalkLink() {
        final String appPackageName = m_mainActivity.getPackageName();
        String playStoreUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
        String shareMessage = String.format("가입 시 추천인에 <%s> 입력하시면 500P+가입축하 포인트 지급!", m_app.getMe().NickName);
        FeedTemplate params = FeedTemplate
                .newBuilder(ContentObject.newBuilder("[ HOT한 영상채팅앱 보라톡S ]\n친구야 같이 하자~",
                        "http://www.sample-host.example/images/common/kakao_icon.png",
                        LinkObject.newBuilder().setWebUrl(playStoreUrl)
                                .setMobileWebUrl(playStoreUrl)
                                .build()).setDescrption(shareMessage)
                        .build())
                .addButton(new ButtonObject("지금 포인트받기", LinkObject.newBuilder().setWebUrl(playStoreUrl)
                        .setMobileWebUrl(playStoreUrl)
                        .build()))
                .build();
        // getActivity() is passed as the context for the send. Its result is reported to the
        // callback, which shows only failures.
        KakaoLinkService.getInstance().sendDefault(getActivity(), params, callback);
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
