/*
 * Shows an untitled popup with a transparent background for an incoming chat request. It has
 * accept and refuse buttons and an optional badge giving the number of pending requests, and it
 * reports the user's choice to a listener given at creation. Callers create it once through
 * newInstance and may call show again and again. Each show call stores the texts and count, then
 * either redraws the live views in place or adds the dialog with showNow, after which onCreateView
 * reads the stored values. The views are kept in fields so later show calls can update them
 * without rebuilding the dialog.
 */
package com.dalvenix.gogotalk.ui.fragment.dialog;

import android.graphics.Color;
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

import com.dalvenix.gogotalk.R;

public class RecvChatRequestDialogFragment extends DialogFragment {
    /**
     * Both callbacks receive this dialog, so one receiver can tell which instance fired.
     */
    public interface OnRecvChatRequestDialog_ActionListener {
        void onRecvChatRequestDialog_Accept(RecvChatRequestDialogFragment dialog);
        void onRecvChatRequestDialog_Refuse(RecvChatRequestDialogFragment dialog);
    }

    /**
     * Set only by newInstance; when null, accept just dismisses and refuse does nothing.
     */
    private OnRecvChatRequestDialog_ActionListener m_actionListener = null;
    /**
     * The three TextView fields stay null until onCreateView runs, and show relies on that to tell
     * whether the views exist yet.
     */
    private TextView m_txtTitle;
    private String m_strTitle;
    private TextView m_txtContent;
    private String m_strContent;
    private TextView m_txtCnt;
    private int m_nRecvChatRequestCnt;

    public static RecvChatRequestDialogFragment newInstance(OnRecvChatRequestDialog_ActionListener p_actionListener) {
        RecvChatRequestDialogFragment f = new RecvChatRequestDialogFragment();

        f.m_actionListener = p_actionListener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the window shows content, which is why
        // it comes first here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = View.inflate(getActivity(), R.layout.alert_popup, null);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_txtTitle = (TextView) view.findViewById(R.id.popup_title);
        m_txtContent = (TextView) view.findViewById(R.id.popup_content);
        m_txtCnt = (TextView) view.findViewById(R.id.cnt);
        m_txtTitle.setText(m_strTitle);
        m_txtContent.setText(m_strContent);

        // A count of zero or below hides the badge; a count of 3 shows the badge reading 3.
        if (m_nRecvChatRequestCnt > 0) {
            m_txtCnt.setVisibility(View.VISIBLE);
            m_txtCnt.setText(String.valueOf(m_nRecvChatRequestCnt));
        }
        else
            m_txtCnt.setVisibility(View.GONE);


        Button m_okButton = (Button) view.findViewById(R.id.btn_ok);
        Button m_cancelButton = (Button) view.findViewById(R.id.btn_cancel);

        // The button labels are set in code and replace whatever text the shared alert_popup
        // layout supplies.
        m_okButton.setText("수락");
        m_cancelButton.setText("거절");

        m_okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_actionListener != null) {
                    m_actionListener.onRecvChatRequestDialog_Accept(RecvChatRequestDialogFragment.this);
                }
                // Accept notifies the listener first and then closes the dialog.
                dismiss();
            }
        });
        // Refuse only notifies; the dialog stays open unless the listener closes it.
        m_cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_actionListener != null) {
                    m_actionListener.onRecvChatRequestDialog_Refuse(RecvChatRequestDialogFragment.this);
                }
            }
        });

        return view;
    }

    public void show(String p_strTitle, String p_strContent, int p_nRecvChatRequestCnt, FragmentManager p_fm) {
        // The values are stored before any branch, so the in-place update and a later onCreateView
        // show the same content.
        m_strTitle = p_strTitle;
        m_strContent = p_strContent;
        m_nRecvChatRequestCnt = p_nRecvChatRequestCnt;

        // Already shown: update the contents in place instead of showing again. Before its view
        // exists, onCreateView applies the stored values.
        if (isVisible2() == true && m_txtTitle != null) {
            if (m_nRecvChatRequestCnt > 0) {
                m_txtCnt.setVisibility(View.VISIBLE);
                m_txtCnt.setText(String.valueOf(m_nRecvChatRequestCnt));
            }
            else
                m_txtCnt.setVisibility(View.GONE);

            m_txtTitle.setText(p_strTitle);
            m_txtContent.setText(p_strContent);
        }
        else if (isVisible2() == false) {
            // showNow adds it at once, so a second call finds it added.
            showNow(p_fm, "RecvChatRequestDialogFragment");
        }
    }

    /**
     * Unlike Fragment.isVisible, this does not require the view to be attached to a window, so it
     * is true as soon as showNow has added the fragment and stays true until it is removed,
     * detached or hidden.
     */
    public boolean isVisible2() {
        return isAdded() && !isDetached() && !isHidden();
    }
}
