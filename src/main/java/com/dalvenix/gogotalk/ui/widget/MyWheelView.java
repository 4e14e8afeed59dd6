package com.dalvenix.gogotalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * WheelView used as the bank picker of BankSelectDialog; same API (setOffset, setItems, setSeletion,
 * getSeletedItem, getSeletedIndex).
 */
public class MyWheelView extends WheelView {

    public MyWheelView(Context context) {
        super(context);
    }

    public MyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
