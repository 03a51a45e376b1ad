/*
 * Drives a TextView as a verification-code countdown button. CountDownTimer calls onTick at each
 * interval, which blocks clicks and shows the remaining whole seconds in greyed colours. onFinish
 * then restores the fixed label, clickability, white text and a drawable background. Nothing runs
 * until the caller invokes the inherited start().
 */
package com.dravadex.xyhs.utils;

import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;

public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Re-applied on every tick so taps during the countdown cannot restart it.
        mTextView.setClickable(false);
        // Integer division truncates, so 59,400 ms left shows 59秒.
        mTextView.setText(millisUntilFinished / 1000 + "秒");
        mTextView.setBackgroundColor(APP.getInstance().getResources().getColor(R.color.lv_seleted));
        mTextView.setTextColor(APP.getInstance().getResources().getColor(R.color.alpha_50_black));

        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        spannableString.setSpan(null, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        mTextView.setText("获取验证码");
        mTextView.setClickable(true);
        mTextView.setTextColor(APP.getInstance().getResources().getColor(R.color.white));
        mTextView.setBackgroundResource(R.drawable.bg_bt_bule_cir);

    }

}
