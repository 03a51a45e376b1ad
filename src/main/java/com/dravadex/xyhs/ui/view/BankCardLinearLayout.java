/*
 * Lays out every row of an Adapter as a plain child view, with no recycling or scrolling of its
 * own.
 */
package com.dravadex.xyhs.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 银行卡列表：把 Adapter 的每一行竖向排列（数据变化后再次 setAdapter 重排）
 */
public class BankCardLinearLayout extends LinearLayout {

    public BankCardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        // Clearing first stops a repeated call from stacking old rows beneath the new ones. Each
        // row is built with no convertView, so it is created fresh every time.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }
}
