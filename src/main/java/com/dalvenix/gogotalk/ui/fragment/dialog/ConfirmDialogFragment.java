/*
 * Shows a yes/no confirmation in the same alert_popup layout. It is filled from a title, a body,
 * an extra info line and a flag that reveals the current point balance together with that line. A
 * show overload stores these fields and attaches the dialog, onSaveInstanceState and onCreate
 * carry them across recreation, and onCreateView builds the view from them. Each button calls the
 * matching listener method, if a listener was given to newInstance, and then dismisses. getTitle
 * lets a shared listener tell which confirmation answered.
 */
package com.dalvenix.gogotalk.ui.fragment.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;

public class ConfirmDialogFragment extends DialogFragment
{
	public static ConfirmDialogFragment newInstance(OnConfirmDialog_ActionListener p_actionListener)
	{
		// All Fragment must have a constructor with no arguments.
		ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		
		dialog.m_actionListener = p_actionListener;

		return (dialog);
	}

	public interface OnConfirmDialog_ActionListener
	{
		void onConfirmDialog_Ok(ConfirmDialogFragment p_dialogFragment);
		void onConfirmDialog_Cancel(ConfirmDialogFragment p_dialogFragment);
	}
	private RelativeLayout ll_point;
	private TextView w_txtPoint;
	private TextView w_txtInfo;
	/**
	 * Only assigned in newInstance and not restored in onCreate. When it is null, both buttons
	 * just dismiss.
	 */
	private	OnConfirmDialog_ActionListener	m_actionListener	= null;
	
	private String                  m_strTitle;
	private String                  m_strContent;
	/**
	 * The info line shown under the balance when m_chat is true. The five-argument show replaces
	 * it.
	 */
	private String					m_strInfo = "*1300P 이상만 신청 가능합니다.";
	private boolean					m_chat = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null)
		{
			m_strTitle		= savedInstanceState.getString("m_strTitle");
			m_strContent	= savedInstanceState.getString("m_strContent");
			// The defaults cover a bundle that lacks these keys: m_chat falls back to false and
			// m_strInfo keeps its field value.
			m_chat			= savedInstanceState.getBoolean("m_chat", false);
			m_strInfo		= savedInstanceState.getString("m_strInfo", m_strInfo);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putString("m_strTitle", m_strTitle);
		outState.putString("m_strContent", m_strContent);
		outState.putBoolean("m_chat", m_chat);
		outState.putString("m_strInfo", m_strInfo);
	}

	@Override                                                                 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		View v = View.inflate(getActivity(), R.layout.alert_popup, null);
		
		TextView titleTextView = (TextView)v.findViewById(R.id.popup_title);
		
		TextView contentTextView = (TextView)v.findViewById(R.id.popup_content);
		
		GogotalkApplication appContext = (GogotalkApplication)getActivity().getApplicationContext();
		
		ll_point	= (RelativeLayout)v.findViewById(R.id.ll_point);
		
		w_txtPoint	= (TextView)v.findViewById(R.id.popup_info1);
		w_txtInfo	= (TextView)v.findViewById(R.id.popup_info2);
		
		// The balance text is always filled but only visible when m_chat is true. getMe must
		// return a user here, because Points is read either way.
		w_txtPoint.setText("*현재 포인트 : "+appContext.getMe().Points+"P");
		
		if(m_chat){
			w_txtPoint.setVisibility(View.VISIBLE);
			w_txtInfo.setVisibility(View.VISIBLE);
			w_txtInfo.setText(m_strInfo);
		}else{
			w_txtPoint.setVisibility(View.GONE);
			w_txtInfo.setVisibility(View.GONE);
		}
		
		titleTextView.setText(m_strTitle);
		contentTextView.setText(m_strContent);
		
		// Delete confirmations don't show the point area
		if(m_strTitle.equals("토크 삭제 확인") || m_strTitle.equals("포토삭제확인") || m_strTitle.equals("댓글삭제확인"))
		{
			ll_point.setVisibility(View.GONE);
		}
		
		Button okButton = (Button)v.findViewById(R.id.btn_ok);
		Button cancelButton = (Button)v.findViewById(R.id.btn_cancel);
		
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_actionListener != null)
				{
					// The listener is notified before dismiss, so getTitle still returns this
					// dialog's title.
					m_actionListener.onConfirmDialog_Ok(ConfirmDialogFragment.this);
				}
				ConfirmDialogFragment.this.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_actionListener != null)
				{
					m_actionListener.onConfirmDialog_Cancel(ConfirmDialogFragment.this);
				}
				ConfirmDialogFragment.this.dismiss();
			}
		});
		
		return (v);
	}

	public void show(String p_strTitle, String p_strContent, FragmentManager p_fm, boolean p_chat)
	{
		m_strTitle	= p_strTitle;
		m_strContent	= p_strContent;
		m_chat			= p_chat;
		
		// Uses the same manager tag as the other dialogs, so a lookup by that tag may return any
		// of them.
		ConfirmDialogFragment.this.show(p_fm, "AlertDialogFragment");
	}

	public void show(String p_strTitle, String p_strContent, FragmentManager p_fm, boolean p_chat, String info)
	{
		m_strTitle	= p_strTitle;
		m_strContent	= p_strContent;
		m_chat			= p_chat;
		m_strInfo	= info;
		
		ConfirmDialogFragment.this.show(p_fm, "AlertDialogFragment");
	}
	
	/**
	 * Returns the title last set by show or restored in onCreate.
	 */
	public String getTitle()
	{
		return m_strTitle;
	}

}
