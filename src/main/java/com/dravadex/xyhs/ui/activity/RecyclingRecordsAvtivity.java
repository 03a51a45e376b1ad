/*
 * Shows the user's current recycling order and a list of past orders. Each time the screen resumes
 * it reloads both from the order-list API. The current order's id and status are kept in fields
 * and read later by the click handler to choose which screen to open. When there is no current
 * order its card is collapsed and hidden; the layout changes go through a main-thread Handler.
 * Tapping a history row opens that order's detail screen.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.TimeUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.adapter.RecyclingRecordsAdapter;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.RecycleRecordEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.view.CustomTextViewBold;

import cz.msebera.android.httpclient.Header;

public class RecyclingRecordsAvtivity extends BaseActivity {

    @ViewInject(R.id.tv_rec_records_renewal)
    TextView tv_rec_records_renewal;
    @ViewInject(R.id.tv_rec_records_repo)
    TextView tv_rec_records_repo;
    @ViewInject(R.id.wait_amount1)
    CustomTextViewBold wait_amount1;
    @ViewInject(R.id.lv_recycling_records)
    ListView lv_recycling_records;
    @ViewInject(R.id.tv_phone_model)
    TextView tv_phone_model;
    @ViewInject(R.id.tv_collection_date)
    TextView tv_collection_date;
    @ViewInject(R.id.tv_deposit)
    TextView tv_deposit;
    @ViewInject(R.id.tv_nodata)
    TextView tv_nodata;
    @ViewInject(R.id.rl_l1)
    RelativeLayout rl_l1;
    @ViewInject(R.id.ll_l1)
    LinearLayout ll_l1;
    @ViewInject(R.id.ll_l2)
    LinearLayout ll_l2;
    @ViewInject(R.id.lease_status)
    TextView lease_status;
    /**
     * Id of the current order, set on each successful load; stays null until a load finds a
     * current order, and is passed to every screen the click handler opens.
     */
    private String orderID;
    /** 当前订单状态：1 待确认出售 */
    private int orderStatus;
    private RecyclingRecordsAdapter recyclingRecordsAdapter;
    /**
     * Created in initView on the main looper; the layout changes in setCurrentHide and
     * setCurrentVisible are posted through it.
     */
    private Handler mHandler;
    @ViewInject(R.id.ll_l4)
    LinearLayout ll_l4;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_recycling_records_avtivity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mHandler = new Handler(getMainLooper());
        setTopTitle("回收记录");
        findViewById(R.id.im_back).setVisibility(View.VISIBLE);
        // The adapter is created only after a successful load, so this listener reads rows from
        // the adapter set by the most recent response.
        lv_recycling_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String OrderId = recyclingRecordsAdapter.getItem(position).getOrderID();
                String amount = recyclingRecordsAdapter.getItem(position).getAmount();
                getOrderDetails(OrderId, amount);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * The list is fetched in onResume rather than initData, so returning from renewal, repurchase
     * or confirm-sell screens refreshes the data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Api.myOrderList(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                final RecycleRecordEntity recycleRecordEntity = AbGsonUtil.json2Bean(responseString, RecycleRecordEntity.class);
                if (recycleRecordEntity.isOk()) {
                    // A null current order collapses the top card; otherwise the card is shown and
                    // filled from the same object.
                    if (recycleRecordEntity.data.getCurrentOrder() == null) {
                        setCurrentHide();
                    } else {
                        setCurrentVisible();
                        wait_amount1.setText(recycleRecordEntity.data.getCurrentOrder().getRecoveryPrice());
                        tv_phone_model.setText("手机型号：" + recycleRecordEntity.data.getCurrentOrder().getMobilType());
                        tv_deposit.setText(recycleRecordEntity.data.getCurrentOrder().getDeposit());
                        // The server gives end time in seconds; multiplying by 1000 gives
                        // milliseconds for TimeUtils, e.g. 90 becomes 90000.
                        long endTime = recycleRecordEntity.data.getCurrentOrder().getEndtime() * 1000;
                        tv_collection_date.setText(TimeUtils.getTime(endTime, 11));
                        // Stored in fields so onClick can later pick the target screen and pass
                        // the id.
                        orderID = recycleRecordEntity.data.getCurrentOrder().getOrderID();
                        orderStatus = recycleRecordEntity.data.getCurrentOrder().getStatus();
                        // When renewal is allowed the button uses the active colours and forwards
                        // clicks to onClick, which opens the renewal screen.
                        if ("1".equals(recycleRecordEntity.data.getCurrentOrder().getCanRenew())) {
                            tv_rec_records_renewal.setBackgroundColor(0xFFFFFFFF);
                            tv_rec_records_renewal.setTextColor(0xFF506EDC);
                            tv_rec_records_renewal.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RecyclingRecordsAvtivity.this.onClick(v);
                                }
                            });

                        } else {
                            // When renewal is not allowed the button is greyed but still
                            // clickable; a tap shows the server's renewNotice text instead of
                            // navigating.
                            tv_rec_records_renewal.setBackgroundColor(0xFFABABAB);
                            tv_rec_records_renewal.setTextColor(0xFFFFFFFF);
                            tv_rec_records_renewal.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showToast(recycleRecordEntity.data.getCurrentOrder().renewNotice);
                                }
                            });
                        }
                        // Only the background and the enabled state change here; no listener is set
                        // on this view in this method.
                        if ("1".equals(recycleRecordEntity.data.getCurrentOrder().getCanRepurchase())) {
                            tv_rec_records_repo.setBackgroundColor(0xFF506EDC);
                            tv_rec_records_repo.setEnabled(true);
                        } else {
                            tv_rec_records_repo.setBackgroundColor(0xFFABABAB);
                            tv_rec_records_repo.setEnabled(false);
                        }
                        // Only "0" and "1" are handled; any other value leaves the label's text
                        // and visibility as they were before.
                        if ("0".equals(recycleRecordEntity.data.getCurrentOrder().getIsOverdue())) {//正常
                            lease_status.setText("正常");
                            lease_status.setVisibility(View.GONE);
                        } else if ("1".equals(recycleRecordEntity.data.getCurrentOrder().getIsOverdue())) {//已违约
                            lease_status.setText("已违约");
                            lease_status.setVisibility(View.VISIBLE);
                        }
                    }
                    // A null history shows the empty-state text. Otherwise a new adapter replaces
                    // the old one on every load.
                    if (recycleRecordEntity.data.getHistoryOrder() == null) {
                        tv_nodata.setVisibility(View.VISIBLE);
                    } else {
                        tv_nodata.setVisibility(View.GONE);
                        recyclingRecordsAdapter = new RecyclingRecordsAdapter(mContext, recycleRecordEntity.data.getHistoryOrder());
                        lv_recycling_records.setAdapter(recyclingRecordsAdapter);
                    }
                    // Repeats the current-order null check to show or hide ll_l4 directly, in
                    // addition to the posted change in setCurrentHide or setCurrentVisible.
                    if (recycleRecordEntity.data.getCurrentOrder() == null) {
                        ll_l4.setVisibility(View.GONE);
                    } else {
                        ll_l4.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    /**
     * The annotation binds one handler to several view ids; the renewal button's listener set in
     * onResume also calls this method.
     */
    @OnClick({R.id.im_back, R.id.ll_still, R.id.ll_overdue, R.id.tv_rec_records_renewal, R.id.tv_rec_records_repo, R.id.rl_l1})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.ll_overdue:
            case R.id.ll_still:
            case R.id.rl_l1://已经回收或回收中详情
                Bundle details_bundle = new Bundle();
                // A status of 1 sends the order to the confirm-sell screen under the key
                // "orderID". All other statuses open the detail screen, which expects the key
                // "id".
                if (orderStatus == 1) {//待确认出售
                    details_bundle.putString("orderID", orderID);
                    readyGo(ConfirmSellActivity.class, details_bundle);
                    break;
                }
                details_bundle.putString("id", orderID);
                readyGo(RecyclingDetailsActivity.class, details_bundle);
                break;
            // Reached only when renewal is allowed, because the disabled style replaces the
            // listener with one that shows a toast.
            case R.id.tv_rec_records_renewal://续租
                Bundle renewal_bundle = new Bundle();
                renewal_bundle.putString("orderID", orderID);
                readyGo(ForRenewalActivity.class, renewal_bundle);
                break;
            case R.id.tv_rec_records_repo://回购
                Bundle repo_bundle = new Bundle();
                repo_bundle.putString("orderID", orderID);
                readyGo(RepoActivity.class, repo_bundle);
                break;
        }
    }

    /**
     * Collapses the current-order card: clears the top margin and top padding, sets the second
     * block's vertical bias to 0 and hides the current-order views.
     */
    private void setCurrentHide() {
        // The changes are posted to the main-thread queue, so they run after the current callback
        // has finished.
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ll_l1.getLayoutParams();
                layoutParams.topMargin = 0;
                ll_l1.setLayoutParams(layoutParams);
                ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) ll_l2.getLayoutParams();
                layoutParams1.verticalBias = 0f;
                ll_l2.setLayoutParams(layoutParams1);
                ll_l2.setVisibility(View.GONE);
                lease_status.setVisibility(View.GONE);
                ll_l1.setPadding(ll_l1.getPaddingLeft(), 0, ll_l1.getPaddingRight(), ll_l1.getPaddingBottom());
                ll_l4.setVisibility(View.GONE);
                rl_l1.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * Reverses setCurrentHide. It restores the margin and padding from dimension resources and
     * sets the bias to 0.37 so the second block sits lower when the card is shown.
     */
    private void setCurrentVisible() {
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ll_l1.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.y_32_00);
                ll_l1.setLayoutParams(layoutParams);
                ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) ll_l2.getLayoutParams();
                layoutParams1.verticalBias = 0.37f;
                ll_l2.setLayoutParams(layoutParams1);
                ll_l2.setVisibility(View.VISIBLE);
                ll_l1.setPadding(ll_l1.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.y_35_00), ll_l1.getPaddingRight(), ll_l1.getPaddingBottom());
                ll_l4.setVisibility(View.VISIBLE);
                rl_l1.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    /**
     * Opens the detail screen for the given order id under the "id" key that
     * RecyclingDetailsActivity reads.
     */
    public void getOrderDetails(String orderid, String amount) {
        Bundle bundle = new Bundle();
        bundle.putString("id", orderid);
        readyGo(RecyclingDetailsActivity.class, bundle);
    }
}
