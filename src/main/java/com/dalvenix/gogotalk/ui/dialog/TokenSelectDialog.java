/*
 * Shows a dimmed wheel picker over a list of strings and reports the chosen item or a cancel to
 * TokenSelectDialogListener. setListData must be called before the dialog is first shown, because
 * onCreate hands m_list to the WheelView once and later calls only replace the field.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.ui.widget.WheelView;

import java.util.ArrayList;

public class TokenSelectDialog extends Dialog implements View.OnClickListener {
	public interface TokenSelectDialogListener {
		public void onDone(String item);
		public void onCancel();
	}

	private WheelView wheel_vw;

	private Activity m_activity;
	private ArrayList<String> m_list;
	private TokenSelectDialogListener m_listener;

	public TokenSelectDialog(Context context, TokenSelectDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_listener = listener;
		m_activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams l = new WindowManager.LayoutParams();
		l.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		l.dimAmount = 0.8f;
		getWindow().setAttributes(l);

		setContentView(R.layout.dialog_token_select);

		wheel_vw = (WheelView) findViewById(R.id.wheel_view_wv);

		// Offset and initial selection are both fixed at 5 whatever the list's length.
		wheel_vw.setOffset(5);
		wheel_vw.setItems(m_list);
		wheel_vw.setSeletion(5);

		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_done).setOnClickListener(this);
	}

	public void setListData(ArrayList<String> list) {
		m_list = list;
	}

	@Override
	public void onClick(View v) {
		// Both buttons dismiss first and then notify the listener if one is set; Done passes the
		// wheel's current item from getSeletedItem.
		switch (v.getId()) {
		case R.id.tv_cancel:
			TokenSelectDialog.this.dismiss();
			if (m_listener != null)
				m_listener.onCancel();
			break;
		case R.id.tv_done:
			TokenSelectDialog.this.dismiss();
			if (m_listener != null)
				m_listener.onDone(wheel_vw.getSeletedItem());
			break;
		}
	}
}
