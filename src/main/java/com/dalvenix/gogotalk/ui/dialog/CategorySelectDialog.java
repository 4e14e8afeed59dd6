/*
 * Category picker with two item sets chosen by m_Type. Type 1 lists five fixed question
 * categories; any other type lists the names CategoryInfo returns for indices 0 to 3. onCreate
 * reads m_Type once while building the wheel, so setType must be called before the first show.
 * Done reports the selected index rather than the text, and the caller maps it back through the
 * same list; cancel reports onCancel.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.CategoryInfo;
import com.dalvenix.gogotalk.ui.widget.WheelView;

import java.util.ArrayList;

public class CategorySelectDialog extends Dialog implements View.OnClickListener
{
    /**
     * Labels used only when m_Type is 1; the loop below reads all five.
     */
    private static final String[] QUESTION_CATEGORIE = {
            "결제 관련 문의",
            "환급신청,기프티콘신청 문의",
            "포인트&캐시",
            "시스템 문의",
            "기타 문의"
    };

    private CategorySelectDialogListener m_listener;
    private Activity                     m_activity;

    private WheelView wheel_vw;
    /**
     * Stays 0 unless setType is called, which selects the CategoryInfo list.
     */
    private int m_Type = 0;

    public CategorySelectDialog (Context context, CategorySelectDialogListener Listener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        m_listener   = Listener;
        m_activity   = (Activity)context;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = (float)0.8;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_category_select);

        wheel_vw = (WheelView)findViewById(R.id.wheel_view_wv);

        ArrayList<String> items = new ArrayList<String>();
        int i;
        if (m_Type == 1) {
            // The bound 5 matches the array length; shortening the array without changing it would
            // throw ArrayIndexOutOfBoundsException.
            for (i = 0; i < 5; i++)
                items.add(QUESTION_CATEGORIE[i]);

            wheel_vw.setOffset(2);
            wheel_vw.setItems(items);
            wheel_vw.setSeletion(0);
        } else {
            for (i = 0; i < 4; i++)
                items.add(CategoryInfo.getCategoryName(i));
            wheel_vw.setOffset(1);
            wheel_vw.setItems(items);
            wheel_vw.setSeletion(0);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
    }

    /**
     * Takes effect only if called before onCreate runs; a later call leaves the wheel already on
     * screen unchanged.
     */
    public void setType(int type) {
        m_Type = type;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.tv_cancel:

                dismiss();

                if (m_listener != null)
                    m_listener.onCancel();

                break;

            case R.id.tv_done:

                dismiss();

                // The index is relative to the list chosen in onCreate. With type 1, index 2 is
                // the third question category; otherwise it corresponds to
                // CategoryInfo.getCategoryName(2).
                if (m_listener != null)
                    m_listener.onDone(wheel_vw.getSeletedIndex());

                break;


        }
    }

    public interface CategorySelectDialogListener
    {
        public void onDone(int index);
        public void onCancel();
    }
}
