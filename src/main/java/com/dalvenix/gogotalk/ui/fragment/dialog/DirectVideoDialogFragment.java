/*
 * Shows a yes/no popup in the alert_popup layout with a title, a body and, when the chat flag is
 * set, the current point balance plus an info line. Its own listener interface lets callers handle
 * its buttons separately from the other dialogs. A show overload stores the fields and attaches
 * the dialog, the bundle carries them across recreation, and onCreateView builds the view from
 * them. Each button calls the matching listener method, when one is present, and then dismisses.
 */
package com.dalvenix.gogotalk.ui.fragment.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;

public class DirectVideoDialogFragment extends DialogFragment
{
	public static DirectVideoDialogFragment newInstance(OnDirectDialog_ActionListener p_actionListener)
	{
		// All Fragment must have a constructor with no arguments.
		DirectVideoDialogFragment dialog = new DirectVideoDialogFragment();
		
		// The listener lives in this field and is looked up again from the parent fragment or
		// activity after recreation. When it is null, the buttons just dismiss.
		dialog.m_actionListener = p_actionListener;

		return (dialog);
	}

	public interface OnDirectDialog_ActionListener
	{
		void onDirectDialog_Ok(DirectVideoDialogFragment p_dialogFragment);
		void onDirectDialog_Cancel(DirectVideoDialogFragment p_dialogFragment);
	}

	private	OnDirectDialog_ActionListener	m_actionListener	= null;
	
	private TextView w_txtPoint;
	private TextView w_txtInfo;
	private String                  m_strTitle;
	private String                  m_strContent;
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
			// getBoolean returns false when the key is absent, which matches the field default.
			m_chat			= savedInstanceState.getBoolean("m_chat");
			// Keeps the built-in info line if the bundle has no entry for it.
			m_strInfo		= savedInstanceState.getString("m_strInfo", m_strInfo);
		}
		// Runs on every onCreate, not only after recreation, so an instance created with a null
		// listener still picks up a parent fragment or activity that implements the interface. The
		// parent fragment is checked first.
		if (m_actionListener == null)
		{
			if (getParentFragment() instanceof OnDirectDialog_ActionListener)
				m_actionListener = (OnDirectDialog_ActionListener)getParentFragment();
			else if (getActivity() instanceof OnDirectDialog_ActionListener)
				m_actionListener = (OnDirectDialog_ActionListener)getActivity();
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
		
		w_txtPoint	= (TextView)v.findViewById(R.id.popup_info1);
		w_txtInfo	= (TextView)v.findViewById(R.id.popup_info2);
		
		// The balance is read when the view is built, so it shows the value at that moment, not
		// the value when show was called. getMe must be non-null.
		w_txtPoint.setText("*현재 포인트 : "+appContext.getMe().Points+"P");
		
		// True shows both the balance and the info line. False hides both and leaves only the
		// title, body and buttons.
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
		
		Button okButton = (Button)v.findViewById(R.id.btn_ok);
		Button cancelButton = (Button)v.findViewById(R.id.btn_cancel);
		
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_actionListener != null)
				{
					// The listener runs before dismiss, so it can still call getTitle on this
					// instance.
					m_actionListener.onDirectDialog_Ok(DirectVideoDialogFragment.this);
				}
				DirectVideoDialogFragment.this.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_actionListener != null)
				{
					m_actionListener.onDirectDialog_Cancel(DirectVideoDialogFragment.this);
				}
				DirectVideoDialogFragment.this.dismiss();
			}
		});
		return (v);
	}

	public void show(String p_strTitle, String p_strContent, FragmentManager p_fm, boolean p_chat)
	{
		m_strTitle	= p_strTitle;
		m_strContent	= p_strContent;
		m_chat			= p_chat;
		
		// Attaches the fragment under the shared tag AlertDialogFragment. The fields set just
		// above are read later by onCreateView.
		DirectVideoDialogFragment.this.show(p_fm, "AlertDialogFragment");
	}

	public void show(String p_strTitle, String p_strContent, FragmentManager p_fm, boolean p_chat, String info)
	{
		m_strTitle	= p_strTitle;
		m_strContent	= p_strContent;
		m_chat			= p_chat;
		// Replaces the default info line. The new text is saved with the state, so it survives
		// recreation.
		m_strInfo	= info;
		
		DirectVideoDialogFragment.this.show(p_fm, "AlertDialogFragment");
	}
	
	/**
	 * Lets a listener shared by several of these dialogs tell them apart by title.
	 */
	public String getTitle()
	{
		return m_strTitle;
	}

}
