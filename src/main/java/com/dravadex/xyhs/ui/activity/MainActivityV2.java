package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.HomeEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

/**
 * 首页：可借额度与公告
 */
public class MainActivityV2 extends BaseActivity {

    @ViewInject(R.id.tv_amount)
    TextView tv_amount;
    @ViewInject(R.id.tv_message)
    TextView tv_message;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_main_v2;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle(getString(R.string.app_name));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadIndex();
    }

    /**
     * 首页数据，每次回到首页时刷新
     */
    private void loadIndex() {
        Api.index(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("数据加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                HomeEntity entity = AbGsonUtil.json2Bean(responseString, HomeEntity.class);
                if (entity.isOk()) {
                    tv_amount.setText(entity.data.avilable_amount);
                    tv_message.setText(entity.data.message);
                } else {
                    showToast(entity.msg);
                }
            }
        });
    }
}
