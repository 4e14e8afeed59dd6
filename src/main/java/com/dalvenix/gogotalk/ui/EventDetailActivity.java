/*
 * Displays one event taken from the launching intent. onCreate inflates the layout and marks the
 * window secure, then initUI looks up the views and hooks the close button before initData fills
 * them from the EventInfo. Tapping close finishes the activity.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.EventInfo;
import com.dalvenix.gogotalk.util.Util;

/**
 * Shows one EventInfo passed as "event_info", as GongjiDetailActivity shows a notice; FLAG_SECURE
 * blocks screenshots.
 */
public class EventDetailActivity extends Activity implements OnClickListener{
	private ImageView m_ivClose;
	private TextView m_tvtitle, m_tvContent, m_tvDate;
	private ImageView m_ivPhoto;
	private EventInfo m_eventInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		// initUI must run first: initData writes into the views it looks up, and those fields stay
		// null until then.
		initUI();
		initData();
	}

	private void initUI(){
		m_ivClose = (ImageView) findViewById(R.id.close);
		m_ivClose.setOnClickListener(this);
		m_tvtitle = (TextView) findViewById(R.id.tv_name);
		m_tvContent = (TextView) findViewById(R.id.tv_content);
		m_ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		m_tvDate = (TextView) findViewById(R.id.tv_date);
	}

	private void initData(){
		// The extra is read and used with no null check, so whoever starts this screen must put an
		// EventInfo under "event_info".
		m_eventInfo = (EventInfo) getIntent().getSerializableExtra("event_info");
		m_tvtitle.setText(m_eventInfo.title);
		m_tvContent.setText(m_eventInfo.content);
		// The same period text as the event list row.
		m_tvDate.setText(getString(R.string.dlg_event_period, Util.getDateExpression1(m_eventInfo.StartDate), Util.getDateExpression1(m_eventInfo.EndDate)));
		// The detail picture (fd_photo_detail) is shown; an empty one hides the photo.
		if(!m_eventInfo.ImageDetailUrl.equals("")){
			// The photo view is switched back to visible here, so the result does not depend on
			// its visibility in the layout.
			m_ivPhoto.setVisibility(View.VISIBLE);
			Glide.with(EventDetailActivity.this)
			.load(m_eventInfo.ImageDetailUrl)
			.into(m_ivPhoto);
		}else
			m_ivPhoto.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		// Only the close button registers this listener, so any other id is ignored.
		switch (v.getId())
		{
			case R.id.close:
			{
				finish();
				break;
			}
		}
	}

}
