/*
 * Shows a prompt screen that closes itself three seconds after initView posts a delayed message.
 * Tapping either the close icon or the go icon closes it at once. onDestroy clears the handler's
 * pending messages.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

public class ContinueImproveActivity extends BaseActivity {
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_continue_improve;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // 3 秒后自动关闭
        handler.sendEmptyMessageDelayed(0,3000);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null); // a screen closed early is not closed again
        super.onDestroy();
    }

    /**
     * Both icons do the same thing: they finish the screen.
     */
    @OnClick({R.id.iv_close, R.id.iv_go})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;

            case R.id.iv_go:
                finish();
                break;
        }

    }

    /**
     * Any message finishes the activity, whatever its what value. This handler is created on the
     * thread that constructs the activity.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
            super.handleMessage(msg);
        }
    };
}
