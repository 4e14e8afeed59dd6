package com.dalvenix.gogotalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * WheelView used as the picker of CommuniSelectDialog; same API (setOffset, setItems, setSeletion,
 * getSeletedItem, getSeletedIndex).
 */
public class CommuniSheelView extends WheelView {

    public CommuniSheelView(Context context) {
        super(context);
    }

    public CommuniSheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommuniSheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
