/*
 * Shows a dimmed popup with the current user's Points, Cash and Jewel balances, read from the
 * application's getMe() when the dialog is created. The constructor takes a top offset in dp that
 * sets how far down the popup sits. Tapping the top area closes the popup, and tapping any of the
 * three balance rows closes it and then asks the listener to open the log list.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.util.Util;

public class ShowPointCashDialog extends Dialog implements View.OnClickListener {
	public interface ShowPointCashDialogListener {
		void goLoglist();
	}

	private Activity m_activity;
	private ShowPointCashDialogListener m_listener;
	private UserInfo m_pUserInfo;
	private int m_TopPadding = 0;

	private GogotalkApplication m_app = null;

	/**
	 * The context is cast to Activity, so it must be one; the application object is taken from it
	 * at construction.
	 */
	public ShowPointCashDialog(Context context, int top_padding, UserInfo pUserInfo, ShowPointCashDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_listener = listener;
		m_activity = (Activity) context;
		m_pUserInfo = pUserInfo;
		m_app = (GogotalkApplication) m_activity.getApplicationContext();
		m_TopPadding = top_padding;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams l = new WindowManager.LayoutParams();
		l.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		l.dimAmount = 0.8f;
		getWindow().setAttributes(l);

		setContentView(R.layout.dialog_show_point_cash);
		GogotalkApplication application = (GogotalkApplication) getContext().getApplicationContext();

		View rly_top = findViewById(R.id.rly_top);
		LinearLayout ly_point = (LinearLayout) findViewById(R.id.ly_point);
		LinearLayout ly_cash = (LinearLayout) findViewById(R.id.ly_cash);
		LinearLayout ly_jewel = (LinearLayout) findViewById(R.id.ly_jewel);
		LinearLayout ly_cash_point_popup = (LinearLayout) findViewById(R.id.ly_cash_point_popup);
		View vw_top = findViewById(R.id.vw_top);

		TextView tv_point_value = (TextView) findViewById(R.id.tv_point_value);
		// Balances use grouping separators from the default locale, so 12345 shows as "12,345".
		tv_point_value.setText(String.format("%,d", m_app.getMe().Points));

		TextView tv_cash_value = (TextView) findViewById(R.id.tv_cash_value);
		tv_cash_value.setText(String.format("%,d", m_app.getMe().Cash));

		TextView tv_jewel_value = (TextView) findViewById(R.id.tv_jewel_value);
		tv_jewel_value.setText(String.format("%,d", m_app.getMe().Jewel));

		// Both views sit m_TopPadding dp from the top and 50 dp from the right, the popup body 20
		// dp lower than rly_top: top_padding 60 gives top margins of 60 dp and 80 dp, each
		// converted with Util.getDipToPx.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rly_top.getLayoutParams();
		layoutParams.setMargins(0, Util.getDipToPx(m_activity.getResources(), m_TopPadding), Util.getDipToPx(m_activity.getResources(), 50), 0);
		rly_top.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) ly_cash_point_popup.getLayoutParams();
		layoutParams2.setMargins(0, Util.getDipToPx(m_activity.getResources(), m_TopPadding + 20), Util.getDipToPx(m_activity.getResources(),50), 0);
		ly_cash_point_popup.setLayoutParams(layoutParams2);

		vw_top.setOnClickListener(this);
		rly_top.setOnClickListener(this);
		ly_point.setOnClickListener(this);
		ly_cash.setOnClickListener(this);
		ly_jewel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes before goLoglist, so the popup is already closing when the listener
		// acts; with a null listener a row tap only closes it.
		switch (v.getId()) {
			case R.id.vw_top:
			case R.id.rly_top:
				ShowPointCashDialog.this.dismiss();
				break;
			case R.id.ly_point:
			case R.id.ly_cash:
			case R.id.ly_jewel:
				ShowPointCashDialog.this.dismiss();
				if (m_listener != null)
					m_listener.goLoglist();
				break;
		}
	}
}
