/*
 * Lists the user's coupons in a pull-to-refresh, load-more list and lets the user pick one, or
 * tick the not-applicable box to pick none. A row click and the box share the id, title and
 * layoutPosition fields. The adapter reads layoutPosition on every redraw so that only the picked
 * row is checked. The confirm button in the header posts the current pick on the EventBus and
 * closes the screen.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseListViewRefreshActivity;
import com.dravadex.xyhs.entity.CouponEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

public class SelectCouponsActivity extends BaseListViewRefreshActivity<CouponEntity.Coupon> {

    private String                 id;
    private String                 title;
    /**
     * Integer.MAX_VALUE means no row is picked, because no list position can equal it; the
     * not-applicable box resets the field to this value.
     */
    private int                    layoutPosition = Integer.MAX_VALUE;
    @ViewInject(R.id.not_applicable) CheckBox not_applicable;

    @Override protected int getContentViewLayoutId() {
        return R.layout.activity_select_coupons;
    }

    @Override protected void initAdapter() {
        mAdapter = new Adapter<CouponEntity.Coupon>(APP.getInstance(), R.layout.item_select_coupons) {
            @Override protected void convert(final AdapterHelper helper, final CouponEntity.Coupon item) {
                helper.setText(R.id.title, item.title);
                helper.setText(R.id.discount, item.discount);
                helper.setText(R.id.tv_tiaojian, item.limit);
                helper.setText(R.id.tv_time, item.start_time + " - " + item.end_time);
                // A new listener is set on each bind because row views are recycled for other
                // coupons, and the closure must hold this row's item and helper.
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        not_applicable.setChecked(false);
                        id = item.id;
                        title = item.title;
                        // Storing the position and then calling notifyDataSetChanged rebinds every
                        // row, so the old pick loses its check and the new one gains it.
                        layoutPosition = helper.getPosition();
                        notifyDataSetChanged();
                    }
                });
                // Both branches set the check state because a recycled row may still show the
                // check of the row it displayed before.
                if (layoutPosition == helper.getPosition()) {
                    helper.setChecked(R.id.choice, true);
                } else {
                    helper.setChecked(R.id.choice, false);
                }
            }
        };
    }

    @Override protected void initView(Bundle savedInstanceState) {
        initPullRefreshAndLoadMore();
        setTopTitle("选择优惠劵");
        setRightTitle("确定", new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Event code 5 carries the chosen id and title. Both are null when no coupon is
                // chosen.
                EventBus.getDefault().post(new EventCenter(5, id, title));
                finish();
            }
        });
        setVisibleLeft(true);
    }

    @Override protected void initData(Bundle savedInstanceState) {
        not_applicable.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                layoutPosition = Integer.MAX_VALUE;
                id = null;
                title = null;
                mAdapter.notifyDataSetChanged();
                // The box is set checked explicitly so that a second click on it leaves it ticked
                // instead of toggling it off.
                not_applicable.setChecked(true);
            }
        });
    }

    @Override protected void loadData() {
        // The leading 0 is passed to Api.coupon as is; mPage is kept by the base list class.
        Api.coupon(0, APP.getToken(), mPage, new TextHttpResponseHandler() {
            @Override public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                onLoadDataFail();
                showToast("请求失败");
            }

            @Override public void onSuccess(int i, Header[] headers, String responseString) {
                CouponEntity couponEntity = AbGsonUtil.json2Bean(responseString, CouponEntity.class);
                // A reply that parses but is not ok is handled like a failed load, and the
                // server's msg is shown.
                if (couponEntity.isOk()) {
                    onLoadDataSuccess(couponEntity.data);
                } else {
                    onLoadDataFail();
                    showToast(couponEntity.msg);
                }
            }
        });
    }

}
