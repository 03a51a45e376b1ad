/*
 * Shows the user's borrow records in a paged, pull-to-refresh list, filtered by the "dataType"
 * intent extra: STILL for records still to repay, OVERDUE for overdue ones. initView reads
 * dataType and sets the title from it, then sets up refresh and load-more. loadData sends the
 * current page, the token and dataType to Api.borrow, then passes the parsed list to
 * onLoadDataSuccess or reports onLoadDataFail. The adapter binds each row, and three fields on the
 * record decide whether the row shows the repay button or the image. Tapping a row opens a detail
 * screen, tapping the button opens RepaymentActivity, and event-bus code 4 reloads the list.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalsarix.adapter.RecyclerAdapter;
import com.dalsarix.adapter.RecyclerAdapterHelper;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseRecyclerViewRefreshActivity;
import com.dravadex.xyhs.entity.BorrowEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

public class LoanAmountActivity extends BaseRecyclerViewRefreshActivity<BorrowEntity.Borrow>{

    /**
     * Values are sent unchanged to the server as the list filter and compared against the dataType
     * extra.
     */
    public static final String STILL = "1";
    public static final String OVERDUE = "4";
    /**
     * Set once in initView and read later by both the adapter and loadData, so the same value
     * chooses the title, the row text and the server request.
     */
    private String dataType;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_loan_amount;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        dataType = getIntent().getStringExtra("dataType");
        // The extra must be present, because equals is called on it directly. A value other than
        // "1" or "4" leaves the title unset but is still sent to the server.
        if(dataType.equals(STILL)){
            setTopTitle("待还款总数");
        }else if(dataType.equals(OVERDUE)){
            setTopTitle("逾期笔数");
        }
        setVisibleLeft(true);

        initPullRefreshAndLoadMore();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initAdapter() {
        // Rows use the application context and the single item_my_loan layout.
        mAdapter = new RecyclerAdapter<BorrowEntity.Borrow>(APP.getInstance(),new int[]{R.layout.item_my_loan}) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, final BorrowEntity.Borrow item) {
                // Both data types fill the same three fields with the same record values. Any
                // other dataType skips this step, so the row keeps whatever text the reused view
                // last had.
                if (dataType.equals(STILL)){
                    helper.setText(R.id.tv_time,item.title);
                    helper.setText(R.id.tv_price,item.amount);
                    helper.setText(R.id.tv_state,item.status_name);
                }else if(dataType.equals(OVERDUE)){
                    helper.setText(R.id.tv_time,item.title);
                    helper.setText(R.id.tv_price,item.amount);
                    helper.setText(R.id.tv_state,item.status_name);
                }
                // Each branch leaves exactly one of the button and the image visible, and every
                // branch that shows the button labels it with action_label. Settings "2" and "1"
                // differ only when borrow_status is "1" and status is "1": setting "1" shows the
                // button and setting "2" shows the image. Any other repayment_setting changes
                // neither view, so a reused row keeps its earlier visibility.
                if(item.repayment_setting.equals("2")) {
                    if (item.borrow_status.equals("0") && item.status.equals("0")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.VISIBLE);
                        helper.setText(R.id.bt_huankuan, item.action_label);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.GONE);
                    } else if (item.borrow_status.equals("0") && item.status.equals("1")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else if (item.borrow_status.equals("1") && item.status.equals("1")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else if (item.borrow_status.equals("1") && item.status.equals("2")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else if (item.borrow_status.equals("1") && item.status.equals("3")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else if (item.borrow_status.equals("1") && item.status.equals("4")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.VISIBLE);
                        helper.setText(R.id.bt_huankuan, item.action_label);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.GONE);
                    } else if (item.borrow_status.equals("1") && item.status.equals("5")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else if (item.borrow_status.equals("2")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else{
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    }
                }else if(item.repayment_setting.equals("1")){
                    if (item.borrow_status.equals("0") && item.status.equals("0")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.VISIBLE);
                        helper.setText(R.id.bt_huankuan, item.action_label);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.GONE);
                    } else if (item.borrow_status.equals("0") && item.status.equals("1")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else if (item.borrow_status.equals("1") && item.status.equals("1")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.VISIBLE);
                        helper.setText(R.id.bt_huankuan,  item.action_label);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.GONE);
                    } else if (item.borrow_status.equals("1") && item.status.equals("2")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else if (item.borrow_status.equals("1") && item.status.equals("3")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else if (item.borrow_status.equals("1") && item.status.equals("4")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.VISIBLE);
                        helper.setText(R.id.bt_huankuan, item.action_label);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.GONE);
                    } else if (item.borrow_status.equals("1") && item.status.equals("5")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else if (item.borrow_status.equals("2")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else{
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    }
                }
                // A new listener is attached on every bind and replaces the one left by the row's
                // earlier item. It captures the final item, so the tap acts on the record now
                // shown.
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status 0, 1 or 2 opens the loan detail and 3 or 4 the overdue detail;
                        // any other status, such as 5, ignores the tap. Both screens receive the
                        // same "id" extra and, as from MyloanActivity, loan_amount under "amount".
                        if (item.status.equals("1") || item.status.equals("2") || item.status.equals("0")) {
                            Bundle bundle=new Bundle();
                            bundle.putString("id",item.id);
                            // The row tap sends loan_amount, while the repay button below sends
                            // amount.
                            bundle.putString("amount",item.loan_amount);
                            readyGo(LoanDeatilActivity.class,bundle);
                        } else if (item.status.equals("3") || item.status.equals("4")) {
                            Bundle bundle=new Bundle();
                            bundle.putString("id",item.id);
                            bundle.putString("amount",item.loan_amount);
                            readyGo(OverdueDeatilActivity.class,bundle);
                        }

                    }
                });
                // Only borrow_status "1" with status "1" or "4" navigates. Any other combination
                // ignores the tap, even where the button is visible, such as borrow_status "0"
                // with status "0". The two cases differ only in the "hide" extra: "1" for status
                // "1" and "0" for status "4".
                helper.setOnClickListener(R.id.bt_huankuan, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.borrow_status.equals("1") && item.status.equals("1")) {
                            Bundle bundle=new Bundle();
                            bundle.putString("amount",item.amount);
                            bundle.putString("hide", "1");
                            bundle.putString("id",item.id);
                            readyGo(RepaymentActivity.class,bundle);
                        }else if (item.borrow_status.equals("1") && item.status.equals("4")) {
                            Bundle bundle=new Bundle();
                            bundle.putString("amount",item.amount);
                            bundle.putString("id",item.id);
                            bundle.putString("hide", "0");
                            readyGo(RepaymentActivity.class,bundle);
                        }
                    }
                });
            }
        };
    }

    @Override
    protected void loadData() {
        // mPage is the page the base class is loading, and dataType filters the server list.
        Api.borrow(mPage, APP.getToken(), dataType,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport or HTTP errors end the loading state first, then show a generic
                // "request failed" toast with no server message.
                onLoadDataFail();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The parsed object is used without a null check, so isOk is trusted to describe
                // the reply.
                BorrowEntity borrowList = AbGsonUtil.json2Bean(responseString, BorrowEntity.class);
                // A parsed but rejected reply is reported as a failure, then its server message
                // is shown.
                if (borrowList.isOk()) {
                    onLoadDataSuccess(borrowList.data);
                } else {
                    onLoadDataFail();
                    showToast(borrowList.msg);
                }
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Lays the rows out in a single vertical list.
        return new LinearLayoutManager(mContext);
    }

    @Override
    protected boolean isBindEventBus() {
        // Returning true subscribes this activity to the event bus, which is how onEventComing
        // receives events.
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // The base handler runs first, so its own event handling still happens before this
        // screen's check.
        super.onEventComing(eventCenter);
        if (eventCenter.getEventCode() == 4) {//刷新页面
            refreshData();
        }
    }
}
