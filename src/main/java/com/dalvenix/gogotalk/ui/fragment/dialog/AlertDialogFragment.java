/*
 * Shows a modal yes/no popup from the alert_popup layout. One of the show overloads sets its
 * title, body, cancel-button visibility and integer tag before the fragment manager attaches it.
 * These four values go into the saved-state bundle and come back in onCreate, so a recreated
 * dialog shows the same text. onCreateView fills the layout from them and wires both buttons, each
 * of which notifies the listener, when there is one, and then dismisses. The tag also decides
 * whether the point row appears, and getAlertDialogTag lets a shared listener tell several dialogs
 * apart.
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

public class AlertDialogFragment extends DialogFragment
{
	public static AlertDialogFragment newInstance(OnAlertDialog_ActionListener p_actionListener)
	{
		// All Fragment must have a constructor with no arguments.
		AlertDialogFragment dialog = new AlertDialogFragment();
		
		dialog.m_actionListener = p_actionListener;

		return (dialog);
	}

	public interface OnAlertDialog_ActionListener
	{
		void onAlertDialog_Ok(AlertDialogFragment p_dialogFragment);
		void onAlertDialog_Cancel(AlertDialogFragment p_dialogFragment);
	}

	/**
	 * Set by newInstance. After recreation it is looked up again, parent fragment first and then
	 * activity, if either implements the interface. When it is null, both buttons only dismiss.
	 */
	private	OnAlertDialog_ActionListener	m_actionListener	= null;

	private String                  m_strTitle;
	private String                  m_strContent;
	private	boolean					m_bHideCancelButton	= false;
	/**
	 * Defaults to 0, which takes the no-points branch in onCreateView. Only the five-argument show
	 * changes it.
	 */
	private int 					m_nTag = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A null bundle means a fresh instance whose fields were set by show. A non-null one means
		// the system rebuilt the fragment, and the listener passed to newInstance is gone.
		if (savedInstanceState != null)
		{
			m_strTitle			= savedInstanceState.getString("m_strTitle");
			m_strContent		= savedInstanceState.getString("m_strContent");
			m_bHideCancelButton	= savedInstanceState.getBoolean("m_bHideCancelButton");
			m_nTag				= savedInstanceState.getInt("m_nTag");
			if (m_actionListener == null)
			{
				if (getParentFragment() instanceof OnAlertDialog_ActionListener)
				{
					m_actionListener = (OnAlertDialog_ActionListener)getParentFragment();
				}
				else if (getActivity() instanceof OnAlertDialog_ActionListener)
				{
					m_actionListener = (OnAlertDialog_ActionListener)getActivity();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("m_strTitle", m_strTitle);
		outState.putString("m_strContent", m_strContent);
		outState.putBoolean("m_bHideCancelButton", m_bHideCancelButton);
		outState.putInt("m_nTag", m_nTag);
	}

	@Override                                                                 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The no-title feature has to be requested before the dialog gets its content, so it comes
		// first here. The transparent background lets the layout's own shape show through.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		View v = View.inflate(getActivity(), R.layout.alert_popup, null);
		
		TextView titleTextView = (TextView)v.findViewById(R.id.popup_title);
		
		TextView contentTextView = (TextView)v.findViewById(R.id.popup_content);
		
		titleTextView.setText(m_strTitle);
		contentTextView.setText(m_strContent);
		
		Button okButton = (Button)v.findViewById(R.id.btn_ok);
		Button cancelButton = (Button)v.findViewById(R.id.btn_cancel);
		
		if (m_bHideCancelButton)
		{
			cancelButton.setVisibility(View.GONE);
		}
		else
		{
			cancelButton.setVisibility(View.VISIBLE);
		}
		
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_actionListener != null)
				{
					// The listener runs before dismiss, so it can still read getAlertDialogTag
					// from this instance.
					m_actionListener.onAlertDialog_Ok(AlertDialogFragment.this);
				}
				AlertDialogFragment.this.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_actionListener != null)
				{
					m_actionListener.onAlertDialog_Cancel(AlertDialogFragment.this);
				}
				AlertDialogFragment.this.dismiss();
			}
		});
		
		// getMe must return a user when the tag is 2, because its Points field is read in that
		// branch.
		GogotalkApplication appContext = (GogotalkApplication)getActivity().getApplicationContext();
		
		// Tag 2 shows the user's current points in the dialog
		if (m_nTag == 2)
		{
			v.findViewById(R.id.ll_point).setVisibility(View.VISIBLE);
			
			TextView popup_point_info = (TextView) v.findViewById(R.id.popup_point_info);
			popup_point_info.setText(appContext.getMe().Points + "");

			okButton.setText("예");
			cancelButton.setText("아니요");
		}
		else
		{
			// Any tag other than 2, including the default 0, hides the point row. The button
			// labels are the same in both branches.
			v.findViewById(R.id.ll_point).setVisibility(View.GONE);
			
			okButton.setText("예");
			cancelButton.setText("아니요");
		}
		
		return (v);
	}

	public void show(String p_strTitle, String p_strContent, FragmentManager p_fm)
	{
		// This overload always shows the cancel button and leaves m_nTag as it was.
		m_strTitle	= p_strTitle;
		m_strContent	= p_strContent;
		m_bHideCancelButton	= false;

		// The fields above must be set before this call, because onCreateView reads them when the
		// manager builds the view. The manager tag is the fixed string AlertDialogFragment and has
		// nothing to do with m_nTag.
		AlertDialogFragment.this.show(p_fm, "AlertDialogFragment");
	}

	public void show(String p_strTitle, String p_strContent, boolean p_bHideCancelButton, int tag, FragmentManager p_fm)
	{
		m_strTitle	= p_strTitle;
		m_strContent	= p_strContent;
		m_bHideCancelButton	= p_bHideCancelButton;
		m_nTag              = tag;
		
		AlertDialogFragment.this.show(p_fm, "AlertDialogFragment");
	}
	
	/**
	 * Returns the int passed to the five-argument show, or 0 if it was never set.
	 */
	public int getAlertDialogTag()
	{
		return m_nTag;
	}
}
