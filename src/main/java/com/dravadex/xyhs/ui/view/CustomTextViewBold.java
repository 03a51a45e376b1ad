/*
 * TextView whose Paint draws fake bold, so any font looks bold without needing a bold typeface.
 */
package com.dravadex.xyhs.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 粗体文字（金额、用户名）
 */
public class CustomTextViewBold extends TextView {

    public CustomTextViewBold(Context context) {
        this(context, null);
    }

    public CustomTextViewBold(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's default TextView styling, the same as a plain
        // TextView gets.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomTextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getPaint().setFakeBoldText(true);
    }
}
