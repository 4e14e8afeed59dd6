/*
 * Shows one photo post handed over in the launching intent, loads its content and comments from
 * the server, and lets the user recommend it, comment on it, gift points to its owner, report,
 * block, delete it, or message the poster and commenters. onCreate runs initUI before initData,
 * and only initData assigns the application object, so UI setup may touch it only inside listeners
 * that fire later. Most actions have the same shape: a Net call whose callback updates the shared
 * ZzalInfo, the comment list or the stored balance, then refreshes the adapter or finishes with a
 * result. A right-side sliding menu lists the user's likes, and picking one can start a direct
 * video call whose result comes back through onActivityResult.
 */
package com.dalvenix.gogotalk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.AdInfo;
import com.dalvenix.gogotalk.data.CategoryInfo;
import com.dalvenix.gogotalk.data.LikeInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.data.ZzalInfo;
import com.dalvenix.gogotalk.data.ZzalbeCommentInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.dialog.DeletePopupDialog;
import com.dalvenix.gogotalk.ui.dialog.PointFavorDialog;
import com.dalvenix.gogotalk.ui.dialog.ReportSelectDialog;
import com.dalvenix.gogotalk.ui.dialog.SendMessageDialog;
import com.dalvenix.gogotalk.ui.dialog.ShowPointCashDialog;
import com.dalvenix.gogotalk.ui.dialog.VideoProfileDialog;
import com.dalvenix.gogotalk.ui.fragment.dialog.AlertDialogFragment;
import com.dalvenix.gogotalk.ui.fragment.dialog.ConfirmDialogFragment;
import com.dalvenix.gogotalk.ui.fragment.dialog.DirectVideoDialogFragment;
import com.dalvenix.gogotalk.ui.listadapter.ZzalDetailListAdapter;
import com.dalvenix.gogotalk.ui.widget.CircledNetworkImageView;
import com.dalvenix.gogotalk.util.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the listener for its own buttons, for the comment list adapter's actions, for the
 * send-message dialog, and for the confirm and alert dialog fragments. This is why the adapter and
 * dialogs are built with this as their callback target.
 */
public class ZzalbeDetailActivity extends FragmentActivity
        implements View.OnClickListener,
        ZzalDetailListAdapter.OnZzalDetail_ActionListener,
        SendMessageDialog.OnMessageSendButtonClickedListener,
        ConfirmDialogFragment.OnConfirmDialog_ActionListener,
        AlertDialogFragment.OnAlertDialog_ActionListener
{
    String TAG = "ZzalbeDetailActivity";
	private final static int ZZALCOMMENTLIST_UPDATE_INTERVAL = 120;
	
	/**
	 * Request code for the comment-writing screen; it must differ from VIDEO_DIRET_REQ because
	 * onActivityResult tells the two flows apart only by this code.
	 */
	private final static int REQ_ZZALBE_COMMENT =1;
	
	private RelativeLayout rly_empty;
    private ListView lv_like_list;
    
	private LinearLayout ly_top_cash;
    private LinearLayout ly_cash_point_popup;
    
	private ImageView ic_point_cash;
    private TextView tv_top_point_cash_value;
	    
	private GogotalkApplication m_app;
	
	private TextView m_tvTitle;
	private ListView m_lvComments;
	
	private ZzalInfo m_zzalbeInfo;
	/**
	 * Holds the comment picked for deletion while the confirm dialog is open; onConfirmDialog_Ok
	 * reads it once the user agrees.
	 */
	private ZzalbeCommentInfo m_zzalbeCommentInfoToDelete;
	/**
	 * One list object for the whole screen: the loaders clear and refill it in place instead of
	 * replacing it, and this same object is what was handed to the comment adapter.
	 */
	private ArrayList<ZzalbeCommentInfo> m_lstComments;
	private ZzalDetailListAdapter m_adapter;
	private Handler m_hCommentsUpdateHandler;
	
	private ImageView iv_down_arrow;
	private ImageView iv_noti_check;
	/**
	 * A single confirm dialog serves both photo deletion and comment deletion; onConfirmDialog_Ok
	 * tells them apart by the title that was shown.
	 */
	private ConfirmDialogFragment m_dlgConfirm = null;
	/**
	 * Shown when a male user has too few points for a video call; its OK button opens the purchase
	 * screen.
	 */
	private AlertDialogFragment m_dlgPointLack;
	private boolean btnMessage = true;
	private TextView tv_point_value;
	private TextView tv_cash_value;
	private TextView tv_jewel_value;
	/**
	 * Backing list for the like menu; the same object is passed to LikeListAdapter, so getLikeList
	 * clears and refills it and then notifies the adapter.
	 */
	private ArrayList<LikeInfo> m_lstLikes = new ArrayList<>();
	private LikeListAdapter m_likeAdapter;
	private SlidingMenu  slidingMenu;
	/**
	 * Overlay made visible while the sliding menu is open and hidden again by the menu's close
	 * listener.
	 */
	private LinearLayout linearlayout_main_empty;

	/**
	 * The peer chosen from the like list for a direct video call; kept apart from m_peerUserInfo,
	 * which is the target of text messages.
	 */
	private UserInfo m_peerUserInfoForMessaging = null;

	/**
	 * Request code for the video chat screen; its result carries the call length and the two user
	 * ids used to settle the charge.
	 */
	private static final int VIDEO_DIRET_REQ = 10;
	/**
	 * Room address of the most recent outgoing video call, also copied into
	 * GogotalkApplication.m_roomId.
	 */
	private String roomId = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zzalbe_detail);

		// FLAG_SECURE stops screenshots and keeps this window's content off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		
		// initUI must run first because initData writes the title and balances into views that
		// initUI looks up.
		initUI();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The Back key first closes an open like menu; only when the menu is closed does it leave the
	 * screen.
	 */
	@Override
	public void onBackPressed()
	{
		if (slidingMenu.isMenuShowing())
			slidingMenu.toggle();
		else
			super.onBackPressed();
	}

	private void initUI() {
		m_tvTitle = (TextView)findViewById(R.id.title);

		ImageView closeButton = (ImageView)findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ly_top_cash = (LinearLayout)findViewById(R.id.ly_top_cash);
        ly_cash_point_popup =(LinearLayout)findViewById(R.id.ly_cash_point_popup);

        // Tapping the balance area branches on Sex: for 1 it shows a balance dialog that can open
        // the women's log list, otherwise it opens the plain log list directly. m_app is safe to
        // use here only because a tap can come no earlier than after initData.
        ly_top_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_app.getMe().Sex == 1){
                    UserInfo me = m_app.getMe();
                	ShowPointCashDialog.ShowPointCashDialogListener listener = new ShowPointCashDialog.ShowPointCashDialogListener() {
						@Override
						public void goLoglist() {
							Intent intent = new Intent(ZzalbeDetailActivity.this,LogListWomanActivity.class);
							startActivity(intent);
						}
					};
                    new ShowPointCashDialog(ZzalbeDetailActivity.this, 0, me, listener).show();
                } else {
                    Intent intent = new Intent(ZzalbeDetailActivity.this, LogListActivity.class);
                    startActivity(intent);
                }
            }
        });
        ic_point_cash = (ImageView)findViewById(R.id.ic_point_cash);
        tv_top_point_cash_value = (TextView)findViewById(R.id.tv_top_point_cash_value);
	    tv_point_value = (TextView)findViewById(R.id.tv_point_value);
	    tv_cash_value = (TextView)findViewById(R.id.tv_cash_value);
	    tv_jewel_value = (TextView)findViewById(R.id.tv_jewel_value);
	    iv_down_arrow = (ImageView) findViewById(R.id.iv_down_arrow);

		//Slide Menu - like list
		DisplayMetrics display = this.getResources().getDisplayMetrics();
		int width = display.widthPixels;

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		// TOUCHMODE_NONE means the menu cannot be swiped open; only btn_like toggles it.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setFadeDegree(1f);
		slidingMenu.setBehindOffset(width/3);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// Closing the menu hides and disables the overlay that btn_like showed.
		// linearlayout_main_empty is assigned further down in this method, which is fine because
		// the listener only runs after setup.
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				linearlayout_main_empty.setVisibility(View.GONE);
				linearlayout_main_empty.setEnabled(false);
			}
		});
		slidingMenu.setMenu(R.layout.slidemenu);

		// The menu's views are looked up through slidingMenu, not through the activity, because
		// they live in the inflated slidemenu layout.
		iv_noti_check = (ImageView)slidingMenu.findViewById(R.id.iv_noti_check);
		iv_noti_check.setOnClickListener(this);
		rly_empty = (RelativeLayout)slidingMenu.findViewById(R.id.rly_empty);
		lv_like_list = (ListView)slidingMenu.findViewById(R.id.lv_like_list);
		m_likeAdapter = new LikeListAdapter(this, m_lstLikes);
		lv_like_list.setAdapter(m_likeAdapter);

		// Picking a liked user remembers that user as the video peer, and confirming the profile
		// dialog starts a direct call through onDirectDialog_Ok, which ignores its argument.
		lv_like_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				m_peerUserInfoForMessaging = m_lstLikes.get(position).UserInfo;

				new VideoProfileDialog(ZzalbeDetailActivity.this, m_peerUserInfoForMessaging, new VideoProfileDialog.VideoProfileDialogListener() {
					@Override
					public void onConfirm() {
						onDirectDialog_Ok(null);
					}

					@Override
					public void onClose() {

					}
				}).show();
			}
		});

		linearlayout_main_empty = (LinearLayout) findViewById(R.id.linearlayout_main_empty);

		Button btn_like = (Button)findViewById(R.id.btn_like);
		// Opening the menu first fetches the notification setting; that callback then loads the
		// like list, so the two requests always run in this order.
		btn_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
				getLikeNotiStatus();
				linearlayout_main_empty.setVisibility(View.VISIBLE);
			}
		});

		m_lvComments = (ListView)findViewById(R.id.lv_comments);

		// Both dialogs are made non-cancelable, so the user has to choose one of the buttons,
		// which routes the answer to this activity's callbacks.
		m_dlgConfirm = ConfirmDialogFragment.newInstance(this);
		m_dlgConfirm.setCancelable(false);


		m_dlgPointLack = AlertDialogFragment.newInstance(this);
		m_dlgPointLack.setCancelable(false);
	}

	/**
	 * Fills the screen from the ZzalInfo extra. Without that extra the activity finishes at once
	 * and loads nothing.
	 */
	private void initData()
	{
		m_app = (GogotalkApplication)getApplicationContext();
		
		m_zzalbeInfo = (ZzalInfo)getIntent().getSerializableExtra("ZzalbeInfo");
		if (m_zzalbeInfo == null) {
			finish();
			return;
		}
		
		m_tvTitle.setText(CategoryInfo.getCategoryName(m_zzalbeInfo.Category));
		showPointCash();

		m_lstComments = new ArrayList<ZzalbeCommentInfo>();
		
		// Static counter bumped once for each detail screen that opens with a valid post.
		AdInfo.ZZALBE_DETAIL_AD_COUNTER++;
		
		// Content is fetched first and comments only after it succeeds, because the comment
		// adapter needs the recommend status returned here. If this request fails, no comment
		// adapter is ever created.
		m_app.getNet().getZzalbeContent(this, m_app.getMe().UserId, m_zzalbeInfo.ZzalbeId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetZzalbeContentResult w_result = (Net.GetZzalbeContentResult)p_result;
				
				m_zzalbeInfo.Content = w_result.Content;
				initLoadComment(w_result.RecommendStatus);
			}
			
			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Sex 0 shows points in the top bar and hides the arrow; any other value shows cash with the
	 * arrow. "%,d" adds grouping separators, so 12345 becomes "12,345" in an English locale. The
	 * three detail fields always show all balances.
	 */
	private void showPointCash(){
        if(m_app.getMe().Sex == 0){
            ic_point_cash.setBackgroundResource(R.drawable.ic_point);
            tv_top_point_cash_value.setText(String.format("%,d", m_app.getMe().Points));
            iv_down_arrow.setVisibility(View.INVISIBLE);
        } else {
            ic_point_cash.setBackgroundResource(R.drawable.ic_layer);
            tv_top_point_cash_value.setText(String.format("%,d", m_app.getMe().Cash));
            iv_down_arrow.setVisibility(View.VISIBLE);
        }
	    tv_point_value.setText(String.format("%,d", m_app.getMe().Points));
	    tv_cash_value.setText(String.format("%,d", m_app.getMe().Cash));
	    tv_jewel_value.setText(String.format("%,d", m_app.getMe().Jewel));
	}

	/**
	 * Builds the comment adapter for the first time, with the recommend status from the content
	 * request. Later refreshes go through loadZzalComments, which keeps this adapter.
	 */
	private void initLoadComment(final int p_nRecommendStatus) {
		m_app.getNet().getZzalbeComments(this, m_app.getMe().UserId, m_zzalbeInfo.ZzalbeId, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetZzalbeCommentsResult w_result = (Net.GetZzalbeCommentsResult)p_result;
				
				m_lstComments.clear();
				m_lstComments.addAll(w_result.Comments);
				
				m_adapter = new ZzalDetailListAdapter(ZzalbeDetailActivity.this, m_zzalbeInfo, p_nRecommendStatus, m_lstComments, ZzalbeDetailActivity.this);
				m_lvComments.setAdapter(m_adapter);
			}
			
			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Reloads comments into the existing list and notifies the adapter if one exists. It is used
	 * after a comment is written or a gift comment is posted.
	 */
	private void loadZzalComments()
	{
		m_app.getNet().getZzalbeComments(this, m_app.getMe().UserId, m_zzalbeInfo.ZzalbeId, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetZzalbeCommentsResult w_result = (Net.GetZzalbeCommentsResult)p_result;
				
				m_lstComments.clear();
				m_lstComments.addAll(w_result.Comments);
				
				if (m_adapter != null)
					m_adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * On success it takes the new recommend count from the server and marks the post as
	 * recommended (status 1) so the adapter redraws accordingly.
	 */
	@Override
	public void onZzalDetail_Recommend(ZzalInfo p_zzalInfo) {
		m_app.getNet().recommendZzalbe(this, m_app.getMe().UserId, m_zzalbeInfo.UserInfo.UserId, m_zzalbeInfo.ZzalbeId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.RecommendZzalbeResult w_result = (Net.RecommendZzalbeResult)p_result;
				
				m_zzalbeInfo.Recommends = w_result.Recommends;
				
				m_adapter.setRecommendStatus(1);
				m_adapter.notifyDataSetChanged();
				
				Toast.makeText(ZzalbeDetailActivity.this, "추천되었습니다.", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onZzalDetail_Comment(final ZzalInfo p_zzalInfo) {

		m_app.getNet().checkTwoUsersStatus(this, m_app.getMe().UserId, p_zzalInfo.UserInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetTwoUserStatusResult w_result = (Net.GetTwoUserStatusResult)p_result;
				m_app.getMe().UserStatus = w_result.sender_status;
				m_app.getMe().save(ZzalbeDetailActivity.this);
				if(m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(),
						w_result.sender_status, w_result.sender_status_date))
					return;

				if(m_app.g_mainActivity.proc_stop_member_1(p_zzalInfo.UserInfo,
						w_result.receiver_status, w_result.receiver_status_date))
					return;

				Intent intent = new Intent(ZzalbeDetailActivity.this, CreateZzalbeCommentActivity.class);
				intent.putExtra("ZzalbeInfo", m_zzalbeInfo);
				// Started for a result so that onActivityResult can bump the comment count and
				// reload the list once the comment is written.
				startActivityForResult(intent, REQ_ZZALBE_COMMENT);
			}

			@Override
			public void onFailure(String p_strErrorMsg) {

			}
		});

	}
	
	@Override
	public void onZzalDetail_Favor(final ZzalInfo p_zzalInfo) {
		// Gifts between users of the same Sex value are refused locally, before any network call
		// is made.
		if (m_app.getMe().Sex == p_zzalInfo.UserInfo.Sex) {
			Toast.makeText(ZzalbeDetailActivity.this, getResources().getString(R.string.toast_point_favor_limit), Toast.LENGTH_SHORT).show();
			return;
		}

		m_app.getNet().checkTwoUsersStatus(this, m_app.getMe().UserId, p_zzalInfo.UserInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetTwoUserStatusResult w_result = (Net.GetTwoUserStatusResult)p_result;
				m_app.getMe().UserStatus = w_result.sender_status;
				m_app.getMe().save(ZzalbeDetailActivity.this);

				if(m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(),
						w_result.sender_status, w_result.sender_status_date))
					return;

				if(m_app.g_mainActivity.proc_stop_member_1(p_zzalInfo.UserInfo,
						w_result.receiver_status, w_result.receiver_status_date))
					return;

				// The dialog's chosen amount goes to onSendPoint, which checks the balance and
				// sends it to the post owner.
				PointFavorDialog dialog = new PointFavorDialog(ZzalbeDetailActivity.this, m_zzalbeInfo.UserInfo, new PointFavorDialog.PointFavorDialogListener() {
					@Override
					public void onSend(int m_point) {
						onSendPoint(m_point);
					}
				});
				dialog.show();
			}

			@Override
			public void onFailure(String p_strErrorMsg) {

			}
		});
	}
	
	@Override
	public void onZzalDetail_Report(final ZzalInfo p_zzalInfo) {
		ReportSelectDialog report_select_dialog = new ReportSelectDialog(ZzalbeDetailActivity.this,
				new ReportSelectDialog.ReportSelectDialogListener() {
					@Override
					public void onDone(int nCategory, String content) {
						// The report text joins the post content and the typed reason with " - ";
						// the constant 2 and the chosen category go to the server as they are.
						m_app.getNet().report(ZzalbeDetailActivity.this,
								m_app.getMe().UserId,
								p_zzalInfo.UserInfo.UserId,
								p_zzalInfo.Content + " - " + content,
								2,
								nCategory,
								new Net.OnResponseListener() {
							@Override
							public void onSuccess(Net.ResponseResult p_result) {
								Toast.makeText(ZzalbeDetailActivity.this, "신고하였습니다.", Toast.LENGTH_LONG).show();
							}
							
							@Override
							public void onFailure(String p_strErrorMsg) {
								Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
							}
						});
					}
					@Override
					public void onCancel() {
					}
				});
				report_select_dialog.show();
	}
	
	@Override
	public void onZzalDetail_Break(final ZzalInfo p_zzalInfo) {
		DeletePopupDialog dialog = new DeletePopupDialog(this,
				"포토 차단",
				"이 회원의 포토가 안보이도록 하시겠습니까?",
				"예",
				"아니요",
				new DeletePopupDialog.DeletePopupDialogListener(){
					@Override
					public void onOK() {
						// Status 0 in the reply means the block is new: the screen returns
						// RESULT_OK with a "Break" extra and closes. Any other status only shows a
						// toast and keeps the screen open.
						m_app.getNet().addBreak(ZzalbeDetailActivity.this,
								m_app.getMe().UserId,
								p_zzalInfo.UserInfo.UserId,
								new Net.OnResponseListener() {
							@Override
							public void onSuccess(Net.ResponseResult p_result) {
								Net.RankStatusResult w_result = (Net.RankStatusResult)p_result;
								if (w_result.status == 0) {
									Toast.makeText(ZzalbeDetailActivity.this, "차단되었습니다.", Toast.LENGTH_SHORT).show();

									Intent w_intent = new Intent();
									w_intent.putExtra("Break", true);
									setResult(RESULT_OK, w_intent);
									finish();

								} else {
									Toast.makeText(ZzalbeDetailActivity.this, "이미 차단되었습니다.", Toast.LENGTH_SHORT).show();
								}
							}
							
							@Override
							public void onFailure(String p_strErrorMsg) {
								Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
							}
						});
					}
				});
		dialog.show();
	}

	/**
	 * The balance check is local: with 300 points, a 500-point gift stops here with a toast, while
	 * a 300-point gift goes on to the server.
	 */
	private void onSendPoint(final int m_point)
	{
		if (m_app.getMe().Points < m_point) {
			Toast.makeText(ZzalbeDetailActivity.this, getResources().getString(R.string.point_lack_title), Toast.LENGTH_SHORT).show();
			return;
		}

		m_app.getNet().sendPoint(ZzalbeDetailActivity.this, m_app.getMe().UserId, m_zzalbeInfo.UserInfo.UserId, m_point, 0,
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						UserInfo w_userInfo = m_app.getMe();
						// After the server accepts, the amount is subtracted from the cached user
						// and the top bar is redrawn; the balance is not reloaded from the server.
						w_userInfo.Points -= m_point;
						m_app.setMe(w_userInfo);
						showPointCash();

						String w_strMessage = String.format("%s님에게 %d포인트가 선물되었습니다.", m_zzalbeInfo.UserInfo.NickName, m_point);
						Toast.makeText(ZzalbeDetailActivity.this, w_strMessage, Toast.LENGTH_SHORT).show();
						//Message
						String message = String.format("포토 포인트 선물전송%d", m_point);
						if (m_app.getXmppEndPoint() != null) {
							m_app.getXmppEndPoint().sendMessageText(m_zzalbeInfo.UserInfo, message);
						}
						//Push
						String pushText = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age, String.format("포토에서 %d포인트 선물을 받았습니다." , m_point));
						m_app.g_mainActivity.onSendPushMessage(m_zzalbeInfo.UserInfo.UserId, 1, pushText);
						//DB Save
						m_app.getDbManager().saveUserInfo(m_zzalbeInfo.UserInfo);
						m_app.getDbManager().insertMessage(m_zzalbeInfo.UserInfo, true, message, false, 0);

						// The gift is also written as a comment on the post, so it appears in the
						// comment list after the reload.
						writeFaverComment(m_point);
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
						Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * Posts a fixed gift comment and, on success, increments the local comment count and reloads
	 * the list from the server.
	 */
	private void writeFaverComment(int p_point)
	{
		final String w_comment = String.format("%d포인트를 선물하였습니다.", p_point);
		m_app.getNet().writeZzalbeComment(this, m_app.getMe().UserId, m_zzalbeInfo.ZzalbeId, w_comment, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) 
			{
				ZzalbeCommentInfo w_commentInfo = new ZzalbeCommentInfo();
				w_commentInfo.UserInfo = m_app.getMe();
				w_commentInfo.Comment = w_comment;
				w_commentInfo.RegTime = new Date();
				
				m_zzalbeInfo.Comments++;
				
				loadZzalComments();
			}
			
			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}
	@Override
	public void onZzalDetail_Message(final ZzalInfo p_zzalInfo) {

		// Users blocked in the local database are refused before any server call is made.
		if (m_app.getDbManager().isBlockUser(p_zzalInfo.UserInfo)) {
			Toast.makeText(ZzalbeDetailActivity.this, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
			return;
		}

		m_app.getNet().checkTwoUsersStatus(ZzalbeDetailActivity.this,
				m_app.getMe().UserId,
				p_zzalInfo.UserInfo.UserId,
				new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						Net.GetTwoUserStatusResult w_result = (Net.GetTwoUserStatusResult)p_result;
						m_app.getMe().UserStatus = w_result.sender_status;
						m_app.getMe().save(ZzalbeDetailActivity.this);
						if(m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(),
								w_result.sender_status, w_result.sender_status_date))
							return;

						if(m_app.g_mainActivity.proc_stop_member_1(p_zzalInfo.UserInfo,
								w_result.receiver_status, w_result.receiver_status_date))
							return;

						// The same-Sex check comes after the status checks, so a suspended user is
						// handled by proc_stop_member_1 before this toast could show.
						if (m_app.getMe().Sex == p_zzalInfo.UserInfo.Sex) {
							Toast.makeText(ZzalbeDetailActivity.this, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
							return;
						}

						// The peer is stored in a field because onMessageSendButtonClicked, called
						// later by the dialog, sends to m_peerUserInfo.
						m_peerUserInfo = p_zzalInfo.UserInfo;
						showSendMessageDialog(m_peerUserInfo, p_zzalInfo.RegTime);
					}

					@Override
					public void onFailure(String p_strErrorMsg) {

					}
				});
	}
	
	@Override
	public void onZzalDetail_Delete(ZzalInfo p_zzalInfo) {
		// The title text is the key onConfirmDialog_Ok matches on; changing it here means changing
		// it there as well.
		m_dlgConfirm.show("포토삭제확인", "이 포토를 정말로 삭제하시겠습니까?", getSupportFragmentManager(), false);
	}
	
	/**
	 * Works like onZzalDetail_Message, but the peer is the comment's author and the dialog gets
	 * the comment's time.
	 */
	@Override
	public void onZzalComment_Message(final ZzalbeCommentInfo p_zzalCommentInfo) {

		if (m_app.getDbManager().isBlockUser(p_zzalCommentInfo.UserInfo)) {
			Toast.makeText(ZzalbeDetailActivity.this, "차단 한 회원입니다", Toast.LENGTH_SHORT).show();
			return;
		}

		m_app.getNet().checkTwoUsersStatus(ZzalbeDetailActivity.this, m_app.getMe().UserId, p_zzalCommentInfo.UserInfo.UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetTwoUserStatusResult w_result = (Net.GetTwoUserStatusResult)p_result;
				m_app.getMe().UserStatus = w_result.sender_status;
				m_app.getMe().save(ZzalbeDetailActivity.this);

				if(m_app.g_mainActivity.proc_stop_member_1(m_app.getMe(),
						w_result.sender_status, w_result.sender_status_date))
					return;

				if(m_app.g_mainActivity.proc_stop_member_1(p_zzalCommentInfo.UserInfo,
						w_result.receiver_status, w_result.receiver_status_date))
					return;

				if (m_app.getMe().Sex == p_zzalCommentInfo.UserInfo.Sex) {
					Toast.makeText(ZzalbeDetailActivity.this, getResources().getString(R.string.toast_video_chatting_limit), Toast.LENGTH_SHORT).show();
					return;
				}

				m_peerUserInfo = p_zzalCommentInfo.UserInfo;
				showSendMessageDialog(m_peerUserInfo, p_zzalCommentInfo.RegTime);
			}

			@Override
			public void onFailure(String p_strErrorMsg) {

			}
		});
	}

	private UserInfo m_peerUserInfo;
	/**
	 * The dialog is built from the m_peerUserInfo field and the app's message point cost; callers
	 * set the field before calling.
	 */
	private void showSendMessageDialog(UserInfo userInfo, Date date) {
		SendMessageDialog w_dlg = new SendMessageDialog(this, m_peerUserInfo, m_app.getMsgPoint(), date, this);
		w_dlg.show();
	}
	
	@Override
	public void onZzalComment_Delete(ZzalbeCommentInfo p_zzalCommentInfo) {
		// Stored before the dialog opens because the confirm callback receives only the dialog,
		// not the comment.
		m_zzalbeCommentInfoToDelete = p_zzalCommentInfo;
		
		m_dlgConfirm.show("댓글삭제확인", "이 댓글을 정말로 삭제하시겠습니까?", getSupportFragmentManager(), false);
	}
	
	@Override
	public void onConfirmDialog_Ok(ConfirmDialogFragment p_this) {
		// Branches on the dialog title. Deleting the photo finishes with a "Deleted" extra;
		// deleting a comment removes it from the list and lowers the count without a reload.
		if (p_this.getTitle().equals("포토삭제확인"))
		{
			m_app.getNet().deleteZzalbe(this, m_app.getMe().UserId, m_zzalbeInfo.ZzalbeId, new Net.OnResponseListener() {
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					Toast.makeText(ZzalbeDetailActivity.this, R.string.msg_zzalbe_deleted, Toast.LENGTH_LONG).show();
					
					Intent w_intent = new Intent();
					w_intent.putExtra("Deleted", true);
					setResult(RESULT_OK, w_intent);
					finish();
				}
				
				@Override
				public void onFailure(String p_strErrorMsg) {
					Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
				}
			});
		}
		else if (p_this.getTitle().equals("댓글삭제확인"))
		{
			m_app.getNet().deleteZzalbeComment(this, m_app.getMe().UserId, m_zzalbeInfo.ZzalbeId, m_zzalbeCommentInfoToDelete.CommentId, new Net.OnResponseListener() {
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					Toast.makeText(ZzalbeDetailActivity.this, R.string.msg_zzalbe_comment_deleted, Toast.LENGTH_LONG).show();
					
					m_zzalbeInfo.Comments--;
					
					// Removal goes by object equality against the list, so it relies on the stored
					// comment being an element of m_lstComments that has not been replaced by a
					// reload in the meantime.
					m_lstComments.remove(m_zzalbeCommentInfoToDelete);
					m_adapter.notifyDataSetChanged();
				}
				
				@Override
				public void onFailure(String p_strErrorMsg) {
					Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	@Override
	public void onConfirmDialog_Cancel(ConfirmDialogFragment p_this) {
		
	}
	
	@Override
	public void onZzalDetail_ImageClick(ZzalInfo p_zzalInfo, String p_strImageUrl) {
		Intent w_intent = new Intent(ZzalbeDetailActivity.this, ImageViewActivity.class);
		w_intent.putExtra("GIFURL", p_strImageUrl);
		startActivity(w_intent);
	}
	
	@Override
	protected void onActivityResult(int p_nReqCode, int p_nResultCode, Intent p_data) {
		// A written comment only bumps the count and reloads; the returned ZzalbeCommentInfo is
		// read but the list is refreshed from the server.
		if (p_nReqCode == REQ_ZZALBE_COMMENT && p_nResultCode == RESULT_OK) {
			Toast.makeText(ZzalbeDetailActivity.this, R.string.msg_sent_comment, Toast.LENGTH_SHORT).show();				
			
			ZzalbeCommentInfo w_info = (ZzalbeCommentInfo)p_data.getSerializableExtra("ZzalbeCommentInfo");
			
			m_zzalbeInfo.Comments++;
			
			loadZzalComments();
		} else if(p_nReqCode == VIDEO_DIRET_REQ) {
			// A video result without data is ignored, so no charge or end log is sent.
			if(p_data == null ){
				return;
			}
			m_CancleHandler.removeMessages(0);
			
			// checkVideoDelay2 stays false for 5000 ms after a call ends, then the handler sets it
			// back to true.
			m_app.checkVideoDelay2 = false;
			m_VideoDelayHandler2.sendEmptyMessageDelayed(0,5000);
			
			int useTime = p_data.getIntExtra("ChatTimeInSeconds", 0);
			boolean autoDisconnected = p_data.getBooleanExtra("AutoDisconnected", false);

			String time = p_data.getStringExtra("DeviceTime");
			String toUser = p_data.getStringExtra("ToUser");
			String fromUser = p_data.getStringExtra("FromUser");
					
			// Only calls longer than 5 seconds are reported for charging; the server's reply
			// replaces the cached points and cash. The ids are parsed back from the strings built
			// in onDirectDialog_Ok, so they must be numeric.
			if(useTime > 5) {
				m_app.getNet().videoChatFinished(this,
						time,
						Integer.parseInt(fromUser),
						Integer.parseInt(toUser),
						useTime,
						new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						Net.VideoChatFinishedResult result = (Net.VideoChatFinishedResult)p_result;
						if(m_app.getMe().Sex == 1 && result.RequesterCashDiff > 0){
							Toast.makeText(ZzalbeDetailActivity.this, String.format("%d캐시가 적립되었습니다.", result.RequesterCashDiff), Toast.LENGTH_LONG).show();
						}
						m_app.getMe().Points = result.RequesterPoint;
						m_app.getMe().Cash = result.RequesterCash;
						m_app.getMe().save(ZzalbeDetailActivity.this);
						showPointCash();
					}

					@Override
					public void onFailure(String p_strErrorMsg) {
					}
				});
			}	
			
			// The end log is sent for every returned call, short ones included; its success clears
			// the XMPP directVideo flag.
			m_app.getNet().getVideoEndLog(this,
					time,
					toUser,
					fromUser,
					useTime,
					new Net.OnResponseListener() {
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					if (m_app.getXmppEndPoint() != null) {
						m_app.getXmppEndPoint().directVideo = false;
					}
				}

				@Override
				public void onFailure(String p_strErrorMsg) {
				}
			});
		}
	}

	@Override
	public void onMessageSendButtonClicked(String p_strMessage) {
		btnMessage = true;
		if (p_strMessage == null || p_strMessage.isEmpty()) {
			Toast.makeText(this, R.string.msg_input_message, Toast.LENGTH_LONG).show();
		} else if (Util.checkBreakKeyword(p_strMessage)) {
			Toast.makeText(this, R.string.msg_contained_break_keyword, Toast.LENGTH_LONG).show();
		} else {
			if (m_app.getXmppEndPoint() != null) {
				m_app.getXmppEndPoint().sendMessageText(m_peerUserInfo, p_strMessage);
			}
			String pushText = String.format("%s_%d_%s", m_app.getMe().NickName, m_app.getMe().Age, p_strMessage);
			m_app.g_mainActivity.onSendPushMessage(m_peerUserInfo.UserId, 1, pushText);
			m_app.getDbManager().saveUserInfo(m_peerUserInfo);
			m_app.getDbManager().insertMessage(m_peerUserInfo, true, p_strMessage, false, 0);

			Toast.makeText(this, R.string.msg_sent_message, Toast.LENGTH_SHORT).show();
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

	@Override 
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_noti_check: 
			iv_noti_check.setSelected(!iv_noti_check.isSelected());
			setLikeNotiStatus(iv_noti_check.isSelected()?1:0);
		 	break;
		}
	}

	/**
	 * Reflects the server's setting (1 means selected) and then loads the like list, so the list
	 * always refreshes after the setting arrives.
	 */
	private void getLikeNotiStatus() {
		m_app.getNet().getLikeNotiStatus(ZzalbeDetailActivity.this, m_app.getMe().UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.LikeNotiStatusResult result = (Net.LikeNotiStatusResult)p_result;
				iv_noti_check.setSelected(result.status == 1);
				getLikeList();
			}
			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(m_app , p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void setLikeNotiStatus(int status) {
		m_app.getNet().setLikeNotiStatus(ZzalbeDetailActivity.this, m_app.getMe().UserId, status, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
			}
			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(m_app , p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The list is cleared and redrawn at once, so old entries disappear while the request runs. An
	 * empty result hides the list and shows the empty view; a non-empty one does the opposite.
	 */
	private void getLikeList() {
		m_lstLikes.clear();
		m_likeAdapter.notifyDataSetChanged();

		m_app.getNet().getLikes(ZzalbeDetailActivity.this, m_app.getMe().UserId, m_app.getMe().Latitude, m_app.getMe().Longitude, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetLikesResult result = (Net.GetLikesResult)p_result;
				if(result.Likes.size() > 0){
					lv_like_list.setVisibility(View.VISIBLE);
					rly_empty.setVisibility(View.GONE);
					m_lstLikes.addAll(result.Likes);
					m_likeAdapter.notifyDataSetChanged();
				}else{
					lv_like_list.setVisibility(View.GONE);
					rly_empty.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(m_app , p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * After a confirmed deletion the whole like list is fetched again instead of the item being
	 * removed locally.
	 */
	private void LikeItemDelete(final LikeInfo likeInfo) {
		DeletePopupDialog dialog = new DeletePopupDialog(this, "찜목록 삭제 확인", "찜목록을 삭제하시겠습니까?", "예", "아니요", new DeletePopupDialog.DeletePopupDialogListener() {
			@Override
			public void onOK() {
				m_app.getNet().likeDel(ZzalbeDetailActivity.this, likeInfo.LikeId, new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						getLikeList();
					}
					@Override
					public void onFailure(String p_strErrorMsg) {
						Toast.makeText(m_app, p_strErrorMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * The argument is unused. Users with Sex 0 need at least 900 points, or the point-lack alert
	 * opens and offers the purchase screen.
	 */
	public void onDirectDialog_Ok(DirectVideoDialogFragment p_this) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Toast.makeText(ZzalbeDetailActivity.this, R.string.msg_video_chatting_sdk, Toast.LENGTH_LONG).show();
			return;
		}
		
		if (m_app.getMe().Sex == 0) {
			if (m_app.getMe().Points < 900) {
				m_dlgPointLack.show(getResources().getString(R.string.point_lack_title),
						getResources().getString(R.string.point_lack_comment), false, 2, getSupportFragmentManager());
				return;
			}
		}

		// Room id is signal URL + "/?r=gogotalk_" + time in ms, peer id and own id. With a room
		// ending "gogotalk_1000_42_7", split("_") gives videoLog[1]="1000", [2]="42" (peer),
		// [3]="7" (self); those positions only hold when the signal URL has no underscore of its
		// own.
		roomId = String.format(m_app.getSignalUrl() + "/?r=gogotalk_%d_%d_%d", System.currentTimeMillis(), m_peerUserInfoForMessaging.UserId, m_app.getMe().UserId);
		videoLog = roomId.split("_");

		if (m_app.getXmppEndPoint() != null) {
			// The peer is told about the room over XMPP before the server request, and the chat
			// screen opens only after sendVideo succeeds.
			m_app.getXmppEndPoint().sendDirectVideo(m_peerUserInfoForMessaging, roomId);
		}

		m_app.setPeer(m_peerUserInfoForMessaging);
		GogotalkApplication.m_roomId = this.roomId;

		// 발신
		m_app.getNet().sendVideo(ZzalbeDetailActivity.this, m_app.getMe().UserId, m_peerUserInfoForMessaging.UserId, roomId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				//Datebase Save
				m_app.getDbManager().saveUserInfo(m_peerUserInfoForMessaging);
				m_app.getDbManager().insertMessage(m_peerUserInfoForMessaging, true, "영상채팅요청", false, 0);
				gotoVideoChatting(roomId, m_app.getMe(), m_peerUserInfoForMessaging, videoLog[1], videoLog[2], videoLog[3]);
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(ZzalbeDetailActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private String[] videoLog;
	/**
	 * Cancels pending delay messages and clears checkVideoDelay before starting the call. A
	 * receiver charge of 0 gives -1. Otherwise, with integer division, 950 points at a charge of
	 * 300 give 3*60=180 seconds, while 200 points give 0, which is raised to 10 seconds.
	 */
	private void gotoVideoChatting(String pRoomId, UserInfo p_sender, UserInfo p_receiver, String p_time, String p_toUser, String p_fromUser) {
		m_VideoDelayHandler.removeMessages(0);
		m_VideoDelayHandler2.removeMessages(0);
		m_app.checkVideoDelay = false;
		int w_maxTimeInSeconds;

		if (p_receiver.VideoChatCharge == 0)
			w_maxTimeInSeconds = -1;
		else {
			w_maxTimeInSeconds = (m_app.getMe().Points/p_receiver.VideoChatCharge)*60;
			if (w_maxTimeInSeconds == 0)
				w_maxTimeInSeconds = 10;
		}

		Intent i = new Intent(ZzalbeDetailActivity.this, MyVideoChatActivity.class);
		i.putExtra("sender", p_sender.UserId);
		i.putExtra("receiver", p_receiver.UserId);
		i.putExtra("roomId", pRoomId);
		i.putExtra("MaxTimeInSeconds", w_maxTimeInSeconds);
		i.putExtra("DeviceTime", p_time);
		i.putExtra("ToUser", p_toUser);
		i.putExtra("FromUser", p_fromUser);
		i.putExtra("ToUserInfo", p_receiver);
		// Started for a result under VIDEO_DIRET_REQ so onActivityResult can settle the call;
		// DeviceTime, ToUser and FromUser come back in the result.
		startActivityForResult(i, VIDEO_DIRET_REQ);
	}

	/**
	 * When a message arrives, opens DirectVideoMsgActivity with room id "0" in a new task;
	 * onActivityResult removes any pending message once a call returns.
	 */
	private Handler m_CancleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent(ZzalbeDetailActivity.this, DirectVideoMsgActivity.class);
			i.putExtra("roomid", "0");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	};

	/**
	 * Restores checkVideoDelay to true when its delayed message fires; gotoVideoChatting removes
	 * any pending message and sets the flag to false.
	 */
	private Handler m_VideoDelayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_app.checkVideoDelay = true;
		}
	};

	private Handler m_VideoDelayHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_app.checkVideoDelay2 = true;
		}
	};

	@Override
	public void onAlertDialog_Ok(AlertDialogFragment p_this) {
		Intent w_intent = new Intent(ZzalbeDetailActivity.this, PurchaseActivity.class);
		startActivity(w_intent);
	}

	@Override
	public void onAlertDialog_Cancel(AlertDialogFragment p_this) {

	}
  
	/**
	 * Inner adapter for the like menu; being inner lets a row's delete button call LikeItemDelete
	 * on the activity. It reads the same list object the activity fills.
	 */
	class LikeListAdapter extends BaseAdapter {
		private LayoutInflater m_layoutInflater;
		private ArrayList<LikeInfo> m_lstLikes;
		private GogotalkApplication m_app;

		public LikeListAdapter(Context p_context, ArrayList<LikeInfo> p_lstLikeifos) {
			m_app = (GogotalkApplication) p_context.getApplicationContext();
			m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_lstLikes = p_lstLikeifos;
		}

		@Override
		public int getCount() {
			return m_lstLikes.size();
		}

		@Override
		public Object getItem(int position) {
			return m_lstLikes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id, since no stable id is read from LikeInfo.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated rows are reused, so every field and the delete listener are set again on
			// each bind to match the current item.
			View w_view = convertView;
			if (w_view == null)
				w_view = m_layoutInflater.inflate(R.layout.item_like_list, parent, false);

			final LikeInfo w_LikeInfo = m_lstLikes.get(position);
			LinearLayout lly_msg_bg = (LinearLayout) w_view.findViewById(R.id.msgBg);
			CircledNetworkImageView civ_avatar = (CircledNetworkImageView) w_view.findViewById(R.id.avatar);
			TextView tv_nickname = (TextView) w_view.findViewById(R.id.nickname);
			ImageView iv_sex = (ImageView) w_view.findViewById(R.id.iv_sex);
			TextView tv_age = (TextView) w_view.findViewById(R.id.age);
			TextView tv_distance = (TextView) w_view.findViewById(R.id.distance);
			RelativeLayout rly_del = (RelativeLayout) w_view.findViewById(R.id.rly_del);
			TextView tb_Ranks = (TextView)  w_view.findViewById(R.id.tv_Ranks);

			UserInfo w_userInfo = w_LikeInfo.UserInfo;

			tv_nickname.setText(w_userInfo.NickName);
			tv_age.setText(String.format("%d", w_userInfo.Age));
			iv_sex.setBackgroundResource(w_userInfo.Sex == 0 ? R.drawable.ic_sex_mail_small : R.drawable.ic_sex_femail_small);
			Resources resources = ZzalbeDetailActivity.this.getResources();
			tv_nickname.setTextColor(resources.getColor(w_userInfo.Sex == 0 ? R.color.male_color : R.color.female_color));
			// Status 0 shows the "checking" placeholder with a null URL so no photo loads;
			// otherwise the photo loads, with a default picture chosen by Sex.
			if (w_userInfo.ProfileCheckStatus == 0) {
				civ_avatar.setDefaultImageResId(R.drawable.ic_image_checking_right);
				civ_avatar.setImageUrl(null, m_app.getImageLoader());
			} else {
				civ_avatar.setDefaultImageResId(w_userInfo.Sex == 0 ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right);
				civ_avatar.setImageUrl(w_userInfo.PhotoURL, m_app.getImageLoader());
			}

			tb_Ranks.setText(String.format("%d", w_userInfo.Ranks));

			// distances outside 0..5000 km are shown as unknown
			tv_distance.setText((w_userInfo.Distance >= 0 && w_userInfo.Distance < 5000) ? String.format("%.1fkm", w_userInfo.Distance) : "???km");

			// The listener captures this row's LikeInfo, so a reused view always deletes the item
			// it currently shows.
			rly_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LikeItemDelete(w_LikeInfo);

				}
			});
			return w_view;
		}
	}

}
