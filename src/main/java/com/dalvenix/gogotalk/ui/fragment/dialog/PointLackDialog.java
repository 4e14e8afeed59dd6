/*
 * A plain Dialog, not a fragment, that shows the point-shortage message from string resources in
 * the alert_popup layout, along with the user's current balance. It handles both button clicks
 * itself and passes the choice to an optional listener. Nothing is saved across recreation.
 */
package com.dalvenix.gogotalk.ui.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;

public class PointLackDialog extends Dialog implements View.OnClickListener {
	public interface PointLackDialogListener {
		public void onOK();
		public void onCancel();
	}
	
	private PointLackDialogListener m_listener;
	private Activity m_activity;
	
	public PointLackDialog(Context context, PointLackDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_listener = listener;
		// The context must be an Activity or this cast throws ClassCastException. The activity
		// supplies the resources and the application object.
		m_activity = (Activity)context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// Dims whatever is behind the dialog with a dim amount of 0.8.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = (float)0.8;
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.alert_popup);
		
		TextView titleTextView = (TextView)findViewById(R.id.popup_title);
		
		TextView contentTextView = (TextView)findViewById(R.id.popup_content);
		
		titleTextView.setText(m_activity.getResources().getString(R.string.point_lack_title));
		contentTextView.setText(m_activity.getResources().getString(R.string.point_lack_comment));
		
		Button okButton = (Button)findViewById(R.id.btn_ok);
		Button cancelButton = (Button)findViewById(R.id.btn_cancel);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// getMe must return a user, because its Points value fills the balance text.
		GogotalkApplication appContext = (GogotalkApplication)m_activity.getApplicationContext();
		
		((TextView) findViewById(R.id.popup_point_info)).setText(appContext.getMe().Points + "");

		okButton.setText("예");
		cancelButton.setText("아니요");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ok:
			// Dismisses before notifying, so anything the listener opens appears after this dialog
			// is gone. A null listener just closes the dialog.
			dismiss();
			if(m_listener != null){
				m_listener.onOK();
			}
			break;
		case R.id.btn_cancel:
			dismiss();
			if(m_listener != null){
				m_listener.onCancel();
			}
			break;
		}
	}
}
