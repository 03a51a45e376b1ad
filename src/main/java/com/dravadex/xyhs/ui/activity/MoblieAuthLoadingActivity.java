/*
 * Sends the phone number and service password from the extras for carrier verification, then polls
 * the server until verification finishes or a try limit is reached. initData sends the first
 * request, and every reply, whether first or polled, goes to one Answer handler. Answer either
 * fails out, moves on through next, gives up to a submitted screen, or stores the server's id and
 * schedules poll on the handler. next asks for the overall auth step, opens the next pending step
 * or posts the assessment-commit event, then closes both this screen and the carrier entry screen.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbGsonUtil;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.MobileLooperEntity;
import com.dravadex.xyhs.http.Api;

import org.greenrobot.eventbus.EventBus;

import cz.msebera.android.httpclient.Header;

/**
 * 手机运营商认证中：把手机号和服务密码交给运营商认证，轮询到认证完成后进入下一步
 */
public class MoblieAuthLoadingActivity extends BaseActivity {

    /** 轮询间隔 */
    private static final int POLL_MILLIS = 2000;
    /** 轮询次数上限：仍未完成时按已提交处理，结果以消息通知 */
    private static final int POLL_TIMES = 30;

    /**
     * mobile and password are filled from the extras in getBundleExtras before initData uses them.
     * id starts null and is taken from each unfinished reply before the next poll.
     */
    private String mobile, password, id;
    /**
     * Counts unfinished replies, and the reply to the initial submit is counted too.
     */
    private int polls;
    private final Handler handler = new Handler();
    /**
     * A single Runnable instance is reused so that onDestroy can remove any pending poll with
     * removeCallbacks.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            Api.mobileLooper(APP.getToken(), id, new Answer());
        }
    };

    @Override
    protected void getBundleExtras(Bundle extras) {
        mobile = extras.getString("mobile");
        password = extras.getString("password");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_mobile_auth_loading;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("手机号认证");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Api.mobileAuth(APP.getToken(), mobile, password, new Answer());
    }

    @Override
    protected void onDestroy() {
        // Removing the pending poll before teardown keeps a delayed request from firing after the
        // screen is gone.
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    /** 运营商认证的应答：未完成则稍后再查，完成则进入下一步 */
    private class Answer extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            showToast("请求失败");
            finish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Drops a reply that lands after finish(), so a late answer cannot start another poll
            // or open a screen.
            if (isFinishing()) {
                return;
            }
            MobileLooperEntity entity = AbGsonUtil.json2Bean(responseString, MobileLooperEntity.class);
            if (!entity.isOk()) {
                showToast(entity.msg);
                finish();
            } else if ("1".equals(entity.data.status)) {
                next();
            } else if (++polls > POLL_TIMES) {
                Bundle bundle = new Bundle();
                bundle.putString("authentica", "1");
                readyGo(SubmitCompletedActivity.class, bundle);
                finish();
            } else {
                // The id from each reply is the one the next scheduled poll queries.
                id = entity.data.id;
                handler.postDelayed(poll, POLL_MILLIS);
            }
        }
    }

    /** 按认证进度打开下一步；已全部完成时通知等待提交的评估页 */
    private void next() {
        Api.getUserAuthStatus(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("请求失败");
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject json = JSON.parseObject(responseString);
                if (json.getIntValue("code") != 0) {
                    showToast(json.getString("msg"));
                    finish();
                    return;
                }
                // openStep returns false once auth_step is past the last screen, and that is how
                // full completion is detected here.
                if (PromoteQuotaActivity.openStep(mContext, json.getJSONObject("data").getIntValue("auth_step"))) {
                    readyGo(ContinueImproveActivity.class);
                } else {
                    showToast("认证成功");
                    EventBus.getDefault().post(new EventCenter(Api.ASSESSMENT_COMMIT_EVENT));
                }
                // Also closes the carrier entry screen, so pressing Back from the next step does
                // not return to the password form.
                AbAppManager.getAbAppManager().finishActivity(MoblieAuthActivity.class);
                finish();
            }
        });
    }
}
