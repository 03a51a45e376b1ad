/*
 * Shows the user's quota records in a pull-to-refresh list provided by
 * BaseRecyclerViewRefreshActivity. initView sets the title and turns on refresh and load-more.
 * loadData calls Api.quota with the stored token and passes the parsed list to onLoadDataSuccess,
 * or reports failure through onLoadDataFail. The adapter binds each QuotaEntity.Quota to one row
 * layout.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dream.library.utils.AbGsonUtil;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalsarix.adapter.RecyclerAdapter;
import com.dalsarix.adapter.RecyclerAdapterHelper;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseRecyclerViewRefreshActivity;
import com.dravadex.xyhs.entity.QuotaEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

public class TishengLogActivity extends BaseRecyclerViewRefreshActivity<QuotaEntity.Quota> {

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_tisheng_log;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("额度记录");
        initPullRefreshAndLoadMore();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initAdapter() {
        // The adapter is built on the application context and a single item layout, so every row
        // shares item_tisheng_log.
        mAdapter = new RecyclerAdapter<QuotaEntity.Quota>(APP.getInstance(), new int[]{R.layout.item_tisheng_log}) {

            @Override
            protected void convert(RecyclerAdapterHelper helper, QuotaEntity.Quota item) {
                // The type, crdate and quota strings go into the three text views just as they
                // arrive.
                helper.setText(R.id.tv_title2, item.type);
                helper.setText(R.id.tv_ed2, item.crdate);
                helper.setText(R.id.tv_state2, item.quota);
            }

        };
    }

    @Override
    protected void loadData() {
        // The request carries only the token and no page or offset, so one response holds the
        // whole list.
        Api.quota(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String responseStr, Throwable throwable) {
                onLoadDataFail();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String responseStr) {
                // On a failed request, only onLoadDataFail runs; this success path hides the
                // progress dialog itself.
                hideProgressDialog();
                QuotaEntity quotaEntity = AbGsonUtil.json2Bean(responseStr, QuotaEntity.class);
                if (quotaEntity.isOk()) {
                    onLoadDataSuccess(quotaEntity.data);
                    // Automatic load-more is switched off after each successful load. Since the
                    // response is the full list, scrolling to the end must not request it again.
                    mLoadMoreRecyclerView.setAutoLoadMoreEnable(false);
                } else {
                    // On an isOk false reply, the server's msg is shown as a toast. The list is
                    // not changed and onLoadDataFail is not called.
                    showToast(quotaEntity.msg);
                }

            }
        });

    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(mContext);
    }
}
