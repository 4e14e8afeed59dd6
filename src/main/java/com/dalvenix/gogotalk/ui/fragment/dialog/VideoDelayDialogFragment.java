/*
 * Shows an untitled confirmation popup with an OK button and an optional cancel button, tagged
 * with an integer so one listener can serve several uses. The title, content, cancel flag and tag
 * are written to the saved-state bundle and read back in onCreate, so a recreated dialog redraws
 * the same text. The listener cannot be saved, so after recreation it is looked up from the parent
 * fragment or from the activity. Both buttons notify the listener when there is one and then
 * dismiss.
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

public class VideoDelayDialogFragment extends DialogFragment {
    public interface OnVideoDelayDialog_ActionListener {
        void onVDelayDialog_Ok(VideoDelayDialogFragment dialog);
        void onVDelayDialog_Cancel(VideoDelayDialogFragment dialog);
    }

    /**
     * Set by newInstance, or recovered from the host in onCreate after recreation; if it stays
     * null, both buttons only dismiss.
     */
    private OnVideoDelayDialog_ActionListener m_actionListener = null;
    private String m_strTitle;
    private String m_strContent;
    /**
     * These defaults apply to a freshly built dialog; the bundle keys restore the values after
     * recreation.
     */
    private boolean m_bHideCancelButton = false;
    private int m_nTag = 0;

    public static VideoDelayDialogFragment newInstance(OnVideoDelayDialog_ActionListener p_actionListener) {
        VideoDelayDialogFragment f = new VideoDelayDialogFragment();

        f.m_actionListener = p_actionListener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means first creation, where the fields already hold the values set by
        // show.
        if (savedInstanceState != null) {
            m_strTitle = savedInstanceState.getString("m_strTitle");
            m_strContent = savedInstanceState.getString("m_strContent");
            m_bHideCancelButton = savedInstanceState.getBoolean("m_bHideCancelButton", false);
            m_nTag = savedInstanceState.getInt("m_nTag", 0);
            // A fragment recreated by the framework is not built through newInstance, so the
            // listener is null here. The parent fragment is checked first and then the activity;
            // if neither implements the interface, the listener stays null.
            if (m_actionListener == null) {
                if (getParentFragment() instanceof OnVideoDelayDialog_ActionListener)
                    m_actionListener = (OnVideoDelayDialog_ActionListener) getParentFragment();
                else if (getActivity() instanceof OnVideoDelayDialog_ActionListener)
                    m_actionListener = (OnVideoDelayDialog_ActionListener) getActivity();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, or the restored dialog comes back with
        // default values.
        outState.putString("m_strTitle", m_strTitle);
        outState.putString("m_strContent", m_strContent);
        outState.putBoolean("m_bHideCancelButton", m_bHideCancelButton);
        outState.putInt("m_nTag", m_nTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = View.inflate(getActivity(), R.layout.alert_popup, null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleText = (TextView) view.findViewById(R.id.popup_title);
        TextView contentText = (TextView) view.findViewById(R.id.popup_content);
        titleText.setText(m_strTitle);
        contentText.setText(m_strContent);

        Button m_okButton = (Button) view.findViewById(R.id.btn_ok);
        Button m_cancelButton = (Button) view.findViewById(R.id.btn_cancel);

        // The flag only toggles visibility, so the OK button always stays available.
        if (m_bHideCancelButton == true)
            m_cancelButton.setVisibility(View.GONE);
        else
            m_cancelButton.setVisibility(View.VISIBLE);

        m_okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_actionListener != null) {
                    m_actionListener.onVDelayDialog_Ok(VideoDelayDialogFragment.this);
                }
                dismiss();
            }
        });
        m_cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_actionListener != null) {
                    m_actionListener.onVDelayDialog_Cancel(VideoDelayDialogFragment.this);
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * This short form always hides the cancel button and leaves the tag at its current value,
     * which is 0 unless an earlier call set it.
     */
    public void show(String p_strTitle, String p_strContent, FragmentManager p_fm) {
        m_strTitle = p_strTitle;
        m_strContent = p_strContent;
        m_bHideCancelButton = true;
        // show(FragmentManager, String) commits asynchronously, so onCreateView runs later and
        // picks up the fields set above.
        show(p_fm, "VideoDelayDialogFragment");
    }

    public void show(String p_strTitle, String p_strContent, boolean p_bHideCancelButton, int p_nTag, FragmentManager p_fm) {
        m_strTitle = p_strTitle;
        m_strContent = p_strContent;
        m_bHideCancelButton = p_bHideCancelButton;
        m_nTag = p_nTag;
        show(p_fm, "VideoDelayDialogFragment");
    }

    /**
     * Lets the listener branch on the use that opened the dialog; a dialog shown with tag 2
     * returns 2 here inside onVDelayDialog_Ok.
     */
    public int getAlertDialogTag() {
        return m_nTag;
    }
}
