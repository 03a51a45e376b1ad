/*
 * Draws one of three text states over a screen's view. The first show for a target moves that view
 * into a new frame at its old slot and stacks a full-size text view above it. Later calls only
 * change the text, listener and visibility, and hide just makes the overlay gone.
 */
package com.dravadex.xyhs.base;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Loading, empty and network-error states drawn over a screen's target view: on first use the
 * target is wrapped in a frame that also holds a full-size message view.
 */
class VaryViewHelper {

    static final String LOADING = "加载中...";
    static final String EMPTY = "暂无数据，点击刷新";
    static final String ERROR = "网络异常，点击重试";

    private View target;
    private TextView overlay;

    /** Shows the text over target (no-op without a target); a tap runs retry. */
    void show(View target, String text, View.OnClickListener retry) {
        if (target == null) {
            return;
        }
        // A different target is wrapped afresh, while the same one reuses its frame, so repeated
        // calls never nest frames.
        if (target != this.target) {
            wrap(target);
        }
        overlay.setText(text);
        overlay.setOnClickListener(retry);
        // Stays clickable even with a null retry, so taps stop at the overlay instead of reaching
        // the view beneath.
        overlay.setClickable(true);
        overlay.setVisibility(View.VISIBLE);
    }

    void hide() {
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }

    private void wrap(View target) {
        this.target = target;
        ViewGroup parent = (ViewGroup) target.getParent();
        // Index and layout params are captured before removal, so the frame takes the target's
        // exact place and size in the parent.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(target.getContext());
        frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlay = new TextView(target.getContext());
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(0xFFF2F2F2);
        overlay.setTextColor(0xFF999999);
        frame.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        parent.addView(frame, index, params);
    }
}
