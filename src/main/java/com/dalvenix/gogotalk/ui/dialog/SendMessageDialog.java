/*
 * Shows a dimmed full-screen dialog with a peer's profile summary and a message box, and hands the
 * typed text to the caller through OnMessageSendButtonClickedListener. onCreate fills the header
 * from the UserInfo and registration date given to the constructor, shows the per-message point
 * cost next to the current user's Points, and wires the send, cancel, close and profile-image
 * clicks. A keyboard toggle listener registered in onCreate pads the content while the soft
 * keyboard is up, and the send, cancel, close and back paths each remove it. A sent message is
 * also stored in shared preferences before the dialog dismisses itself.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.gogotalk.Const;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.ui.ImageViewActivity;
import com.dalvenix.gogotalk.ui.widget.CircledNetworkImageView;
import com.dalvenix.gogotalk.util.SoftKeyboardUtil;
import com.dalvenix.gogotalk.util.Util;

import java.util.Date;

public class SendMessageDialog extends Dialog implements Const {

	/**
	 * Receives the dialog's results: the send button passes the non-empty message text, and the
	 * cancel and close buttons both report onMessageCancleBtnClick.
	 */
	public interface OnMessageSendButtonClickedListener
	{
		public void onMessageSendButtonClicked(String text);
		public void onMessageCancleBtnClick();
		public void onVideoCallBtnClick();
	}
	private OnMessageSendButtonClickedListener m_onSendButtonClickedListener = null;

	private CircledNetworkImageView m_ivProfile;
	private TextView m_tvUser;
	private ImageView m_ivSex;
	private TextView m_tvAge;
	private TextView m_tvDistance;
	private TextView m_tvTime;
	private LinearLayout m_lyTime;
	private TextView m_txtPoints = null;
	private Activity m_activity;
	private UserInfo m_peerUesrInfo = null;
	private int msg_point = 30;
	private Date m_regDate = null;
	private EditText w_txtMessage;
	private RelativeLayout m_rl_content;
	private LinearLayout ly_inside, ly_parent;
	ViewGroup.LayoutParams lpParam;
	View vwTemp;
	/**
	 * Set by registerKeyboardListener and not cleared by unRegisterKeyboardListener, so onCreate
	 * registers only while it is still false.
	 */
	private boolean isRegisteredKeyboardListener = false;
	private boolean isFlag = false;

	public SendMessageDialog(Context context, UserInfo peerUserInfo, int point, Date regdate,
							 OnMessageSendButtonClickedListener listener) {
		// The context is cast to Activity and later used for resources, preferences, starting
		// ImageViewActivity and runOnUiThread, so a non-Activity context throws ClassCastException
		// here.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_onSendButtonClickedListener = listener;
		m_activity = (Activity) context;
		m_peerUesrInfo = peerUserInfo;
		m_regDate = regdate;
		msg_point = point;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh LayoutParams replaces the window's attributes, setting only the dim-behind flag
		// with an 80% dim.
		WindowManager.LayoutParams l = new WindowManager.LayoutParams();
		l.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		l.dimAmount = 0.8f;
		getWindow().setAttributes(l);

		setContentView(R.layout.dialog_send_message);
		GogotalkApplication application = (GogotalkApplication) getContext().getApplicationContext();

		m_rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		ly_inside = (LinearLayout) findViewById(R.id.ly_inside);
		ly_parent = (LinearLayout) findViewById(R.id.lly_parent);
		lpParam = m_rl_content.getLayoutParams();

				if (!isRegisteredKeyboardListener)
				{
					registerKeyboardListener();
				}

		m_ivProfile = (CircledNetworkImageView) findViewById(R.id.niv_user);
		m_tvUser = (TextView) findViewById(R.id.tv_name);
		m_ivSex = (ImageView) findViewById(R.id.iv_sex);
		m_tvAge = (TextView) findViewById(R.id.tv_age);
		m_tvDistance = (TextView) findViewById(R.id.tv_distance);
		m_tvTime = (TextView) findViewById(R.id.tv_time);
		m_lyTime = (LinearLayout) findViewById(R.id.ly_time);

		// With a null peer the header views keep their layout defaults, and only the points line
		// and the buttons are set up.
		if(m_peerUesrInfo != null)
		{
			// Status 0 shows the checking placeholder without loading any URL; other statuses load
			// PhotoURL with a default image chosen by Sex.
			if(m_peerUesrInfo.ProfileCheckStatus == 0)
			{
				m_ivProfile.setDefaultImageResId(R.drawable.ic_image_checking_right);
			}
			else
			{
				m_ivProfile.setDefaultImageResId(m_peerUesrInfo.Sex == 0 ? R.drawable.ic_default_mail_right : R.drawable.ic_default_femail_right);
				m_ivProfile.setImageUrl(m_peerUesrInfo.PhotoURL, application.getImageLoader());
			}

			m_tvUser.setText(m_peerUesrInfo.NickName);
			// Sex 0 selects male_color and the mail drawables; any other value selects the female
			// ones.
			m_tvUser.setTextColor(m_activity.getResources().getColor(m_peerUesrInfo.Sex == 0? R.color.male_color:R.color.female_color));
			m_ivSex.setBackgroundResource(m_peerUesrInfo.Sex == 0? R.drawable.ic_sex_mail_small:R.drawable.ic_sex_femail_small);
			m_tvAge.setText(String.format("%d세", m_peerUesrInfo.Age));

			String strdistance = "???km";
			// Only distances in [0, 5000) are formatted, with one decimal, so 3.27 becomes
			// "3.3km"; negative or larger values keep the placeholder.
			if (m_peerUesrInfo.Distance >= 0.0f && m_peerUesrInfo.Distance < 5000.0f)
			{
				strdistance = String.format("%.1fkm", m_peerUesrInfo.Distance);
			}
			m_tvDistance.setText(strdistance);

			// Without a registration date the whole time row is hidden rather than left blank.
			if (m_regDate != null)
			{
				String strtime = Util.getTimeIntervalExpression(m_regDate, new Date());
				m_tvTime.setText(strtime);
			}
			else
			{
				m_lyTime.setVisibility(View.GONE);
			}
		}

		m_txtPoints = (TextView)findViewById(R.id.point);
		// Shows msg_point beside the current user's Points from the application; the dialog
		// neither checks nor deducts the balance itself.
		m_txtPoints.setText(String.format("*건당 %dP 차감됩니다. (현재포인트:%dP)", msg_point, application.getMe().Points));

		w_txtMessage = (EditText)findViewById(R.id.message);
		m_activity.getSharedPreferences("LastMessage", Context.MODE_PRIVATE);

		Button btn_send = (Button) findViewById(R.id.btn_send);
		Button btncancel = (Button) findViewById(R.id.btn_cancel);
		RelativeLayout btnclose = (RelativeLayout) findViewById(R.id.rly_close);

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text only shows a toast and keeps the dialog open; with a null listener a
				// non-empty message also leaves the dialog open.
				if(!w_txtMessage.getText().toString().isEmpty())
				{
					if (m_onSendButtonClickedListener != null)
					{
						// The listener runs first, then the text is saved under the LastMessage
						// key with a synchronous commit, and only after that is the keyboard
						// listener removed and the dialog dismissed.
						m_onSendButtonClickedListener.onMessageSendButtonClicked(w_txtMessage.getText().toString());

						SharedPreferences pref = m_activity.getSharedPreferences("LastMessage", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = pref.edit();
						ed.putString("LastMessage", w_txtMessage.getText().toString());
						ed.commit();

						unRegisterKeyboardListener();
						SendMessageDialog.this.dismiss();
					}
				}
				else
				{
					Toast.makeText(m_activity, R.string.msg_input_message, Toast.LENGTH_SHORT).show();
				}
			}
		});

		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel and close behave the same: the box is cleared, the listener is told, and
				// the keyboard listener is removed before dismissal.
				w_txtMessage.setText("");
				m_onSendButtonClickedListener.onMessageCancleBtnClick();
				unRegisterKeyboardListener();
				SendMessageDialog.this.dismiss();
			}
		});

		btnclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				w_txtMessage.setText("");
				m_onSendButtonClickedListener.onMessageCancleBtnClick();
				unRegisterKeyboardListener();
				SendMessageDialog.this.dismiss();
			}
		});


		m_ivProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(m_activity, ImageViewActivity.class);
				// The image viewer gets a URL chosen by ProfileCheckStatus: 0 gives a shared
				// checking image, 2 a default image picked by Sex, and any other value PhotoURL.
				// The image host comes from the gogotalk.images10 system property, with a built-in
				// fallback.
				if(m_peerUesrInfo.ProfileCheckStatus == 0)
				{
					intent.putExtra("GIFURL", System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/image_checking.png");
				}
				else if(m_peerUesrInfo.ProfileCheckStatus == 2)
				{
					intent.putExtra("GIFURL", m_peerUesrInfo.Sex == 0 ? System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/default_male.png" : System.getProperty("gogotalk.images10", "http://203.0.113.10") + "/images/common/default_female.png");
				}
				else
				{
					intent.putExtra("GIFURL", m_peerUesrInfo.PhotoURL);
				}
				m_activity.startActivity(intent);
			}
		});
	}

	/**
	 * Registers keyboardToggleListener against the dialog's activity and records that in the flag
	 * checked by onCreate.
	 */
	public void registerKeyboardListener()
	{
		isRegisteredKeyboardListener = true;
		SoftKeyboardUtil.addKeyboardToggleListener(m_activity, keyboardToggleListener);
	}

	public void unRegisterKeyboardListener()
	{
		SoftKeyboardUtil.removeKeyboardToggleListener(keyboardToggleListener);
	}

	// Lifts the content above the soft keyboard while it is shown
	SoftKeyboardUtil.SoftKeyboardToggleListener keyboardToggleListener = new SoftKeyboardUtil.SoftKeyboardToggleListener() {
		@Override
		public void onToggleSoftKeyboard(final boolean isToggle, final Rect rect) {
			// Padding changes are posted through runOnUiThread so they run on the UI thread
			// whichever thread delivers the callback.
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isToggle)
					{
						// A fixed 750-pixel bottom padding pushes the content up while the
						// keyboard is visible; the reported Rect is not used.
						m_rl_content.setPadding(0, 0, 0, 750);
					}
					else {
						m_rl_content.setPadding(0, 0, 0, 0);
					}
				}
			});
		}
	};

	@Override
	public void onBackPressed() {
		// The back key and the send, cancel and close buttons all remove the keyboard
		// listener.
		super.onBackPressed();
		unRegisterKeyboardListener();
	}
}
