package com.dalvenix.gogotalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * WheelView used as the report-reason picker of ReportSelectDialog; same API (setOffset, setItems, setSeletion,
 * getSeletedItem, getSeletedIndex).
 */
public class ReportWheelView extends WheelView {

    public ReportWheelView(Context context) {
        super(context);
    }

    public ReportWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
