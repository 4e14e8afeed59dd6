/*
 * Shows the users stored as blocked in the local database and lets the user unblock them. onCreate
 * builds the list view around m_lstBlockUsers, then initData refills that same list from the
 * database. The adapter holds the list object itself, so every reload clears and refills it in
 * place and then notifies the adapter. An unblock callback from the adapter deletes the database
 * entry and reloads.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.ui.listadapter.BlockListAdapter;

import java.util.ArrayList;

public class BlockManageActivity extends Activity implements View.OnClickListener, BlockListAdapter.OnBlockUser_ActionListener {

	private GogotalkApplication m_app = null;
	private ArrayList<UserInfo>	m_lstBlockUsers = new ArrayList<>();
	private BlockListAdapter	m_blockAdapter;
	private ListView	m_lvBlockUsers;
	private TextView m_tvComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_manage);
		m_app = (GogotalkApplication)getApplicationContext();
		// FLAG_SECURE blocks screenshots and keeps this window's content out of screen recordings.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		// initUI must run first: initData notifies the adapter and toggles m_tvComment, and both
		// are created in initUI.
		initUI();
		initData();
	}

	private void initUI() {
		ImageView btnClose = (ImageView) findViewById(R.id.close);
		btnClose.setOnClickListener(this);

		m_tvComment = (TextView)findViewById(R.id.no_exist);

		m_lvBlockUsers = (ListView)findViewById(R.id.lv_block);
		m_blockAdapter = new BlockListAdapter(this, m_lstBlockUsers, this);
		m_lvBlockUsers.setAdapter(m_blockAdapter);
	}

	private void initData() {
		// The list is refilled in place rather than replaced, because the adapter keeps a
		// reference to this exact ArrayList.
		m_lstBlockUsers.clear();
		m_lstBlockUsers.addAll(m_app.getDbManager().getBlockUsers());
		m_blockAdapter.notifyDataSetChanged();

		// An empty block list shows the no_exist text instead.
		if(m_lstBlockUsers.size() > 0) {
			m_tvComment.setVisibility(View.GONE);
		} else {
			m_tvComment.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int nId = v.getId();
		if(nId == R.id.close) {
			finish();
		}
	}

	@Override
	public void onBlockUser_Message(UserInfo p_userInfo) {
		// 차단 해제 후 토스트로 알림
		m_app.getDbManager().removeBlockUser(p_userInfo);
		Toast.makeText(this, "차단이 해제되었습니다.", Toast.LENGTH_SHORT).show();
		// Reloading from the database drops the unblocked user from the list, and removing the
		// last one brings the empty-state text back.
		initData();
	}
}
