/*
 * Shows a full-screen menu of conversation actions and reports the chosen row to a listener as an
 * integer code from 0 to 5. Tapping the background or pressing back dismisses without sending a
 * code. The block and friend rows each show one of two labels, chosen by boolean flags that
 * setIsBlock and setAddFriend can change before the view exists or while it is showing. The flags
 * survive recreation through the saved-state bundle. Every row handler calls the listener and then
 * dismisses.
 */
package com.dalvenix.gogotalk.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvenix.gogotalk.R;

public class MessagingPopupDialogFragment extends DialogFragment
{
	public static MessagingPopupDialogFragment newInstance(OnItemClickedListener p_onItemClickedListener)
	{
		// All Fragment must have a constructor with no arguments.
		MessagingPopupDialogFragment frag = new MessagingPopupDialogFragment();
		
		frag.m_onItemClickedListener = p_onItemClickedListener;

		return (frag);
	}

	public interface OnItemClickedListener
	{
		void onItemClicked(int p_nType);
	}

	/**
	 * If it is null when the view is built, the action rows get no click handlers, so only the
	 * background and the back key respond.
	 */
	private OnItemClickedListener	m_onItemClickedListener	= null;
	private TextView m_txtBlockUser;
	/**
	 * True selects the first block label and false the second. m_bAddFriend follows the same
	 * scheme for the friend row.
	 */
	private boolean m_bIsBlock = true;
	
	private TextView m_txtAddFriend;
	private boolean m_bAddFriend = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			m_bIsBlock		= savedInstanceState.getBoolean("m_bIsBlock", true);
			m_bAddFriend	= savedInstanceState.getBoolean("m_bAddFriend", true);
			// The listener from newInstance is lost after recreation. Only the activity is checked
			// here, not a parent fragment.
			if (m_onItemClickedListener == null && getActivity() instanceof OnItemClickedListener)
				m_onItemClickedListener = (OnItemClickedListener)getActivity();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("m_bIsBlock", m_bIsBlock);
		outState.putBoolean("m_bAddFriend", m_bAddFriend);
	}
	
   @Override
   public void onResume()
   {
       super.onResume();
       
       // Attached on each resume. The back key dismisses and returns true so it is consumed.
       getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
           @Override
           public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
               if (keyCode == KeyEvent.KEYCODE_BACK) {
                   MessagingPopupDialogFragment.this.dismiss();
                   return true;
               } 
               else 
                   return false; // pass on to be processed as normal
           }
       });
   }
   
   @Override
   public void onStart() {
       super.onStart();
       Dialog dialog = this.getDialog();
       if (dialog != null)
       {
           // onStart runs once the dialog window exists, so its size can be set here. MATCH_PARENT
           // in both directions makes the layout, including btn_background, span the screen.
           int width = ViewGroup.LayoutParams.MATCH_PARENT;
           int height = ViewGroup.LayoutParams.MATCH_PARENT;
           dialog.getWindow().setLayout(width, height);
       }
   }

	@Override                                                                 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogCustomTheme);

		View v = inflater.inflate(R.layout.fragment_messaging_popup_dialog, container, false);
		// Tapping btn_background dismisses without calling the listener, whether or not one is
		// set.
		v.findViewById(R.id.btn_background).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MessagingPopupDialogFragment.this.dismiss();
			}
		});

		// Row codes are 0 for pop_gallery, 1 for pop_camera, 2 for pop_report, 3 for
		// pop_block_user, 4 for pop_add_friend and 5 for pop_add_like. The listener must map the
		// same numbers.
		if(m_onItemClickedListener != null)
		{
			((LinearLayout)v.findViewById(R.id.pop_gallery)).setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_onItemClickedListener.onItemClicked(0);
					MessagingPopupDialogFragment.this.dismiss();
				}
			});
			
			((LinearLayout)v.findViewById(R.id.pop_camera)).setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_onItemClickedListener.onItemClicked(1);
					MessagingPopupDialogFragment.this.dismiss();
				}
			});
			
			((LinearLayout)v.findViewById(R.id.pop_report)).setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_onItemClickedListener.onItemClicked(2);
					MessagingPopupDialogFragment.this.dismiss();
				}
			});

			LinearLayout blockUserLayout = ((LinearLayout)v.findViewById(R.id.pop_block_user));
			m_txtBlockUser = (TextView)v.findViewById(R.id.txt_block_user);
			// The label follows the flag as it stands now, whether it was set by setIsBlock before
			// show or restored from the bundle.
			if(m_bIsBlock == true)
			{
				m_txtBlockUser.setText("차단하기");
			}
			else
			{
				m_txtBlockUser.setText("차단해제");
			}
			
			blockUserLayout.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only the code is sent, not the flag, so the listener must track whether this
					// tap means block or unblock.
					m_onItemClickedListener.onItemClicked(3);
					MessagingPopupDialogFragment.this.dismiss();
				}
			});
			
			LinearLayout addFriendLayout = ((LinearLayout)v.findViewById(R.id.pop_add_friend));
			m_txtAddFriend = (TextView)v.findViewById(R.id.txt_add_friend);
			if(m_bAddFriend == true)
				{m_txtAddFriend.setText("친구등록");}
			else
				{m_txtAddFriend.setText("친구해제");}
			
			addFriendLayout.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Like code 3, this sends no flag, so the listener decides between adding and
					// removing the friend.
					m_onItemClickedListener.onItemClicked(4);
					MessagingPopupDialogFragment.this.dismiss();
				}
			});
			
			((LinearLayout)v.findViewById(R.id.pop_add_like)).setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_onItemClickedListener.onItemClicked(5);
					MessagingPopupDialogFragment.this.dismiss();
				}
			});
		}
		
		return (v);
	}
	
	/**
	 * Stores the flag and, once onCreateView has built the rows with a listener, also updates the
	 * visible label. Before that point, the label is applied when the view is built.
	 */
	public void setIsBlock(boolean p_bIsBlock)
	{
		m_bIsBlock = p_bIsBlock;
		
		if(m_txtBlockUser != null)
		{
			if(m_bIsBlock == true)
			{
				m_txtBlockUser.setText("차단하기");
			}
			else
			{
				m_txtBlockUser.setText("차단해제");
			}
		}
	}
	
	/**
	 * Same pattern as setIsBlock for the friend label. A null label view means only the flag
	 * changes.
	 */
	public void setAddFriend(boolean p_bAddFriend)
	{
		m_bAddFriend = p_bAddFriend;
		
		if(m_txtAddFriend != null)
		{
			if(m_bAddFriend == true)
			{
				m_txtAddFriend.setText("친구등록");
			}
			else
			{
				m_txtAddFriend.setText("친구해제");
			}
		}
	}
}
