/*
 * Shows one notice passed in the "gongji_info" extra (its title, body, formatted registration time
 * and an optional image), with a close button that finishes the screen.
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
import com.dalvenix.gogotalk.data.GongjiInfo;
import com.dalvenix.gogotalk.util.Util;

public class GongjiDetailActivity extends Activity implements OnClickListener{
	private ImageView m_ivClose;
	private TextView m_tvtitle, m_tvContent, m_tvDate;
	private ImageView m_ivPhoto;
	private GongjiInfo m_gongjiInfo;
	private String m_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongji_detail);
		// FLAG_SECURE keeps the notice out of screenshots and recent-apps previews.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		// initUI must run before initData, because initData writes into the views it looks up.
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
		m_title = getIntent().getStringExtra("title");
		// The extra must be present, since its title, content, RegTime and ImageUrl fields are
		// read directly.
		m_gongjiInfo = (GongjiInfo) getIntent().getSerializableExtra("gongji_info");
		m_tvtitle.setText(m_gongjiInfo.title);
		m_tvContent.setText(m_gongjiInfo.content);
		m_tvDate.setText(Util.getDateExpression(m_gongjiInfo.RegTime));
		// An empty ImageUrl hides the image view; any other value is loaded into it with Glide.
		if(!m_gongjiInfo.ImageUrl.equals("")){
			m_ivPhoto.setVisibility(View.VISIBLE);
			Glide.with(GongjiDetailActivity.this)
			.load(m_gongjiInfo.ImageUrl)
			.into(m_ivPhoto);
		}else
			m_ivPhoto.setVisibility(View.GONE);
		
		
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the close view has this activity as its click listener.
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
