/*
 * Launch screen. It initialises JPush and applies the stored push choice, then goes fullscreen.
 * After two seconds it opens the login screen when no token is stored and the main screen
 * otherwise. A copy launched from the launcher on top of an existing task finishes at once instead
 * of routing.
 */
package com.dravadex.xyhs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.dream.library.utils.AbLog;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

public class SplashActivity extends BaseActivity {
    Handler mHandler = new Handler();

    /**
     * TextUtils.isEmpty is true for both null and "", so either one sends the user to login.
     */
    Runnable routeToNextScreen = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(APP.getToken())) {
                readyGoThenKill(LoginActivity.class);
            } else {
                readyGoThenKill(MainActivityV2.class);
            }
        }
    };

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_splash;
    }

    @OnClick(R.id.imageView)
    void onclick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        AbLog.il("推送");

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        JPushInterface.init(this);
        // A stored 0 (no choice yet) matches neither branch, so JPush keeps whatever state init
        // left it in.
        if (APP.getSwitchCompat() == SettingActivity.JPUSH_ON) {
            JPushInterface.resumePush(getApplicationContext());
        } else if (APP.getSwitchCompat() == SettingActivity.JPUSH_OFF) {
            JPushInterface.stopPush(getApplicationContext());
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // When the splash is not the task root, a launcher intent finishes it so the task already
        // running comes back to the front. A non-root splash without the launcher category is
        // neither finished nor routed.
        if (!isTaskRoot()) {
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
                finish();
            }
        } else {
            // 2 * 1000 gives a 2000 ms delay before routeToNextScreen runs on the main thread.
            mHandler.postDelayed(routeToNextScreen, 2 * 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns without calling super, so the activity's default Back handling never starts
        // and the splash stays up until routing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//重写返回事件
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
