/*
 * Lets the user pick a report category on a wheel and type a reason, then returns both to a
 * listener. The category list is loaded into the wheel in array order, and the wheel's selected
 * index goes back as the category number. A soft-keyboard listener on the host activity hides the
 * wheel and pads the content while the keyboard is up. Submitting is refused while the reason text
 * is empty.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.ui.widget.ReportWheelView;
import com.dalvenix.gogotalk.util.SoftKeyboardUtil;
import com.dalvenix.gogotalk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ReportSelectDialog extends Dialog implements View.OnClickListener {
    private ReportSelectDialogListener m_listener;
    private Activity m_activity;
    private RelativeLayout m_rl_content;
    private ReportWheelView wheel_vw;
    EditText m_etContent;
    ViewGroup.LayoutParams lpParam;
    View vwTemp;
    private int m_Type = 0;

    /**
     * The index in this array is the category number sent to onDone, so reordering it changes what
     * every number means. For example, index 0 is the first entry.
     */
    private static final String[] REPORT_CATEGORY = new String[]{"욕설", "성매매 유도", "불법광고", "성별이 가짜","포인트 도둑", "기타"};

    public ReportSelectDialog(Context _context, ReportSelectDialogListener listener) {
        super(_context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
        m_activity = (Activity) _context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        layout.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layout.dimAmount = 0.8f;

        getWindow().setAttributes(layout);
        // The keyboard starts hidden, so the wheel is shown first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.dialog_report_select);

        m_rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        lpParam = m_rl_content.getLayoutParams();

        // The flag keeps the same toggle listener from being added twice for this dialog.
        if (!isRegisteredKeyboardListener)
            registerKeyboardListener();


        m_etContent = (EditText) findViewById(R.id.content);
        m_etContent.setImeOptions(EditorInfo.IME_ACTION_DONE);

        wheel_vw = (ReportWheelView) findViewById(R.id.wheel_view_wv);

        List<String> items = new ArrayList<String>();
        for (int i = 0; i < REPORT_CATEGORY.length; i++) {
            items.add(REPORT_CATEGORY[i]);
        }

        wheel_vw.setOffset(2);
        wheel_vw.setItems(items);
        // The first category is preselected, so submitting without scrolling reports category 0.
        wheel_vw.setSeletion(0);


        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
    }

    private boolean isRegisteredKeyboardListener = false;

    public void registerKeyboardListener() {
        isRegisteredKeyboardListener = true;
        SoftKeyboardUtil.addKeyboardToggleListener(m_activity, keyboardToggleListener);
    }

    public void unRegisterKeyboardListener() {
        SoftKeyboardUtil.removeKeyboardToggleListener(keyboardToggleListener);
    }

    /**
     * The callback work is posted to the UI thread before views are touched. With the keyboard up,
     * the wheel is removed and 500 px of bottom padding lifts the text box. With the keyboard
     * down, both are restored.
     */
    SoftKeyboardUtil.SoftKeyboardToggleListener keyboardToggleListener = new SoftKeyboardUtil.SoftKeyboardToggleListener() {
        @Override
        public void onToggleSoftKeyboard(final boolean isToggle, final Rect rect) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isToggle) {
                        //키보드 on
                        wheel_vw.setVisibility(View.GONE);
                        m_rl_content.setPadding(0, 0, 0, 500);
                    }
                    else {
                        //키보드 off
                        wheel_vw.setVisibility(View.VISIBLE);
                        m_rl_content.setPadding(0, 0, 0, 0);
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                Util.hideKeyboard(m_activity, m_etContent);
                dismiss();
                if (m_listener != null)
                    m_listener.onCancel();
                break;
            case R.id.tv_done:
                // An empty reason shows a toast and breaks out, leaving the dialog open. Text made
                // only of whitespace is not empty and passes.
                if(m_etContent.getText().toString().isEmpty()){
                    Toast.makeText(m_activity, "신고사유를 입력해주세요.", Toast.LENGTH_SHORT).show();
                    break;
                }
                Util.hideKeyboard(m_activity, m_etContent);

                // The index and text are read after dismiss, from views that still exist in this
                // instance.
                dismiss();
                if (m_listener != null) {
                    int nType = wheel_vw.getSeletedIndex();
                    m_listener.onDone(nType, m_etContent.getText().toString());
                }
                break;
        }
    }

    /**
     * onCancel follows the cancel button. onDone gets the wheel index and the entered reason.
     */
    public interface ReportSelectDialogListener {
        void onCancel();

        void onDone(int nCategory, String content);
    }
}
