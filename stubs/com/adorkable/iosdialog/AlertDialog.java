// Stand-in for the iOS-style dialog library com.adorkable.iosdialog, which no registry serves:
// written from this app's calls. The view is built in code, so it needs no resources.
package com.adorkable.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirmation dialog: a title, a message and up to two buttons side by side (negative on the
 * left, positive on the right). Use as
 * {@code new AlertDialog(context).builder().setTitle(..).setMsg(..).setPositiveButton(..)
 * .setNegativeButton(..).show()}. Parts that are not set are hidden. A button runs its listener
 * and then dismisses the dialog.
 */
public class AlertDialog {

    private final Context mContext;
    private final float mDensity;
    private Dialog mDialog;
    private TextView mTitle;
    private TextView mMsg;
    private TextView mNegButton;
    private TextView mPosButton;
    private View mButtonDivider;

    public AlertDialog(Context context) {
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Builds the dialog and its views. Call once, before the setters.
     */
    public AlertDialog builder() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        root.setBackground(bg);

        mTitle = newText(18, Color.BLACK);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setPadding(dp(15), dp(15), dp(15), 0);
        root.addView(mTitle, matchWrap());

        mMsg = newText(16, Color.BLACK);
        mMsg.setPadding(dp(15), dp(10), dp(15), 0);
        root.addView(mMsg, matchWrap());

        View line = new View(mContext);
        line.setBackgroundColor(0xFFC6C6C6);
        LinearLayout.LayoutParams lineParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.topMargin = dp(15);
        root.addView(line, lineParams);

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mNegButton = newText(16, 0xFF037BFF);
        mPosButton = newText(16, 0xFF037BFF);
        mPosButton.setTypeface(Typeface.DEFAULT_BOLD);
        mButtonDivider = new View(mContext);
        mButtonDivider.setBackgroundColor(0xFFC6C6C6);
        buttons.addView(mNegButton, new LinearLayout.LayoutParams(0, dp(44), 1));
        buttons.addView(mButtonDivider,
                new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(mPosButton, new LinearLayout.LayoutParams(0, dp(44), 1));
        root.addView(buttons, matchWrap());

        mTitle.setVisibility(View.GONE);
        mMsg.setVisibility(View.GONE);
        mNegButton.setVisibility(View.GONE);
        mPosButton.setVisibility(View.GONE);
        mButtonDivider.setVisibility(View.GONE);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return this;
    }

    public AlertDialog setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        mMsg.setText(msg);
        mMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mPosButton, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mNegButton, text, listener);
        return this;
    }

    /**
     * When no button is set, the dialog shows no button at all in this stub. The library's own
     * show fills in a default confirm button that only dismisses.
     */
    public void show() {
        Window window = mDialog.getWindow();
        if (window != null) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            window.setLayout((int) (metrics.widthPixels * 0.85f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mDialog.show();
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                mDialog.dismiss();
            }
        });
        boolean both = mNegButton.getVisibility() == View.VISIBLE
                && mPosButton.getVisibility() == View.VISIBLE;
        mButtonDivider.setVisibility(both ? View.VISIBLE : View.GONE);
    }

    private TextView newText(int sp, int color) {
        TextView text = new TextView(mContext);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    private LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int dp) {
        return (int) (dp * mDensity + 0.5f);
    }
}
