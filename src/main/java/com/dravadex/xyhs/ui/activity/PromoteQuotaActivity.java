/*
 * Lists the user's verification items with their status and sends the promote button to the first
 * item not yet done. onResume fetches the status again every time, refreshing the amount, the
 * adapter and unfinished. The button handler then chooses among the all-done screen, the
 * expired-carrier screen and the step's own screen. openStep is also the shared mapping from a
 * server auth_step number to that step's screen, and the carrier-loading screen uses it too.
 */
package com.dravadex.xyhs.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.AuthInfoEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

/**
 * 提升额度：各项认证及其状态，去完成第一项未完成的认证；右上角为额度记录
 */
public class PromoteQuotaActivity extends BaseActivity {

    /** 认证项，按 type（该项为下一步时的 auth_step）排列 */
    private static final String[] STEPS = {"身份认证", "手机运营商认证", "紧急联系人", "单位信息", "银行卡"};
    /**
     * Indexed by the same step number as STEPS. openStep treats any step at or past this array's
     * length as finished.
     */
    private static final Class<?>[] SCREENS = {IdCardAuthActivity.class, MoblieAuthActivity.class,
            EmerContactActivity.class, UnitInformationActivity.class, SetBankCardActivity.class};

    @ViewInject(R.id.tv_amount)
    TextView tv_amount;
    @ViewInject(R.id.lv_auth)
    ListView lv_auth;

    private Adapter<AuthInfoEntity.AuthInfo.ListBean> adapter;
    /** 第一项未完成的认证；全部完成时为 null */
    private AuthInfoEntity.AuthInfo.ListBean unfinished;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_promote_quota;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("提升额度");
        setVisibleLeft(true);
        setRightTitle("额度记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(TishengLogActivity.class);
            }
        });
        adapter = new Adapter<AuthInfoEntity.AuthInfo.ListBean>(mContext, R.layout.item_promote_quota) {
            @Override
            protected void convert(AdapterHelper helper, AuthInfoEntity.AuthInfo.ListBean item) {
                // An item's type is parsed as an int and used as an index into STEPS, so type "1"
                // shows the carrier label.
                helper.setText(R.id.tv_name, STEPS[Integer.parseInt(item.type)]).setText(R.id.tv_status, item.notice);
            }
        };
        lv_auth.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("avilable_amount") != null) {
            // The amount from the extras shows at once, and onResume replaces it with the server
            // value when the reply arrives.
            tv_amount.setText(extras.getString("avilable_amount"));
        }
        // 刚完成认证：先看认证结果
        if (extras != null && extras.getBoolean("is_cert")) {
            // The whole extras bundle is passed on to AuthSuccessActivity.
            readyGo(AuthSuccessActivity.class, extras);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Api.getUserAuthStatus(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("数据加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AuthInfoEntity entity = AbGsonUtil.json2Bean(responseString, AuthInfoEntity.class);
                if (!entity.isOk()) {
                    showToast(entity.msg);
                    return;
                }
                tv_amount.setText(entity.data.avilable_amount);
                adapter.replaceAll(entity.data.list);
                // Reset before the scan so that a refreshed list with every item done leaves
                // unfinished null.
                unfinished = null;
                for (AuthInfoEntity.AuthInfo.ListBean item : entity.data.list) {
                    // Keeps the first item in list order whose status is not "1". For example,
                    // statuses "1", "0", "2" select the second item.
                    if (unfinished == null && !"1".equals(item.status)) {
                        unfinished = item;
                    }
                }
            }
        });
    }

    @OnClick(R.id.bt_promote)
    void onclick(View v) {
        // An empty adapter means the status list has not arrived or is empty, so the tap does
        // nothing rather than being treated as all done.
        if (adapter.getCount() == 0) {
            return;
        }
        if (unfinished == null) {
            readyGo(TiShengCompleteActivity.class);
        } else if ("2".equals(unfinished.status)) {
            // 运营商授权已过期
            readyGo(OverdueActivity.class);
        } else {
            openStep(mContext, Integer.parseInt(unfinished.type));
        }
    }

    /** 打开认证步骤 step（auth_step 0-4）的页面；step 为 5（全部完成）时返回 false */
    static boolean openStep(Context context, int step) {
        // For example, step 5 equals SCREENS.length and returns false, while step 2 opens
        // EmerContactActivity.
        if (step >= SCREENS.length) {
            return false;
        }
        // Every step screen gets the same two extras, mType "0" and the bank-card TYPE set to SET,
        // whichever screen it is.
        context.startActivity(new Intent(context, SCREENS[step]).putExtra("mType", "0")
                .putExtra(SetBankCardActivity.TYPE, SetBankCardActivity.SET));
        return true;
    }
}
