/*
 * Shows the user's loans as a paged, pull-to-refresh list under a header with the total still owed
 * and the counts of loans being repaid and overdue. The overrides supply the layout, the header
 * click handlers, the row adapter and the data loading to the base refresh activity. loadData
 * sends two requests: one fills the header fields, and the other passes page mPage to
 * onLoadDataSuccess or onLoadDataFail. Each row reads repayment_setting, borrow_status and status
 * to choose between an action button and an icon, and to choose where a tap leads. An event with
 * code 4 reloads both parts.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalsarix.adapter.RecyclerAdapter;
import com.dalsarix.adapter.RecyclerAdapterHelper;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseRecyclerViewRefreshActivity;
import com.dravadex.xyhs.entity.BorrowEntity;
import com.dravadex.xyhs.entity.BorrowWaitEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.fragment.InputPasswordKeypadFragment;
import com.dravadex.xyhs.ui.fragment.SetPasswordKeypadFragment;
import com.dravadex.xyhs.ui.view.CustomTextViewBold;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 *
 * 我的借款
 */

public class MyloanActivity extends BaseRecyclerViewRefreshActivity<BorrowEntity.Borrow> {
    /**
     * Its trimmed text is appended to the integer part of the total in wait_amount1, so it sits
     * between the two halves of the amount.
     */
    @ViewInject(R.id.tv_dian)
    TextView tv_dian;
    @ViewInject(R.id.ll_still)
    LinearLayout ll_still;
    @ViewInject(R.id.ll_overdue)
    LinearLayout ll_overdue;
    /**
     * Holds the part of wait_amount before the first dot plus tv_dian's text; wait_amount2 holds
     * the part after it.
     */
    @ViewInject(R.id.wait_amount1)
    CustomTextViewBold wait_amount1;
    @ViewInject(R.id.wait_amount2)
    CustomTextViewBold wait_amount2;
    @ViewInject(R.id.wait_quantity)
    TextView wait_quantity;
    @ViewInject(R.id.overdue_quantity)
    TextView overdue_quantity;
    private String pocket_id;
    private String bank_id;
    private SetPasswordKeypadFragment mKeypadSet;
    private InputPasswordKeypadFragment mKeypadInput;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_my_loan;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("我的借款");
        initPullRefreshAndLoadMore();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {


        // 点击查看还款中借款详情
        ll_still.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // LoanAmountActivity receives the list type as a string under dataType; the
                // overdue panel below sends "4" under the same key.
                bundle.putString("dataType", "1");
                readyGo(LoanAmountActivity.class, bundle);
            }
        });

        // 点击查看逾期借款详情
        ll_overdue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("dataType", "4");
                readyGo(LoanAmountActivity.class, bundle);
            }
        });


    }

    @Override
    protected void initAdapter() {
        // Rows are inflated from item_my_loan using the application context, not this activity.
        mAdapter = new RecyclerAdapter<BorrowEntity.Borrow>(APP.getInstance(), new int[]{R.layout.item_my_loan}) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, final BorrowEntity.Borrow item) {
                // tv_time shows the loan title, not a time.
                helper.setText(R.id.tv_time, item.title);
                helper.setText(R.id.tv_price, item.amount);
                helper.setText(R.id.tv_state, item.status_name);
                // repayment_setting selects one of two tables that map the pair
                // borrow_status/status either to the button bt_huankuan, labeled with
                // action_label, or to the icon iv_huankuan. Each branch makes one visible and
                // hides the other. For any other repayment_setting, neither view is touched, so a
                // recycled row keeps whatever state it last had.
                if (item.repayment_setting.equals("2")) {
                    // Under setting "2", the button appears only for the pairs 0/0 and 1/4. Every
                    // other pair, including any borrow_status of "2" and unknown values, shows the
                    // icon.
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
                    } else if (item.borrow_status.equals("2")){
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else{
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    }

                }else if (item.repayment_setting.equals("1")) {
                    // Setting "1" matches setting "2" except that 1/1 also shows the button. For
                    // example, a loan with 1/1 gets a labeled button here but only the icon under
                    // setting "2".
                    if (item.borrow_status.equals("0") && item.status.equals("0")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.VISIBLE);
                        helper.setText(R.id.bt_huankuan, item.action_label);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.GONE);
                    } else if (item.borrow_status.equals("0") && item.status.equals("1")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else if (item.borrow_status.equals("1") && item.status.equals("1")) {
                        helper.getView(R.id.bt_huankuan).setVisibility(View.VISIBLE);
                        helper.setText(R.id.bt_huankuan, item.action_label);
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
                    } else if (item.borrow_status.equals("2")){
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    } else{
                        helper.getView(R.id.bt_huankuan).setVisibility(View.GONE);
                        helper.getView(R.id.iv_huankuan).setVisibility(View.VISIBLE);
                    }

                }
                // A row tap opens OverdueDeatilActivity when status is "3" or "4", whatever
                // borrow_status is; any other status opens LoanDeatilActivity. Both receive the
                // id, and under the key "amount" they get loan_amount, not amount.
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        if (item.status.equals("3") || item.status.equals("4")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", item.id);
                            bundle.putString("amount", item.loan_amount);
                                readyGo(OverdueDeatilActivity.class, bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", item.id);
                            bundle.putString("amount", item.loan_amount);
                            readyGo(LoanDeatilActivity.class, bundle);
                        }
                    }
                });
                // The button handler acts only for the pairs that can show the button and does
                // nothing for any other pair. Under setting "2", the 1/1 branch is never reached
                // because that button stays hidden.
                helper.setOnClickListener(R.id.bt_huankuan, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // For 0/0, this starts LoanActivity with the row id as pocketId and its
                        // loan_amount. It then passes MineActivity and this class to
                        // AbAppManager.finishActivity.
                        if (item.borrow_status.equals("0") && item.status.equals("0")) {
                            Bundle bundle=new Bundle();
                            bundle.putString("pocketId", item.id);
                            bundle.putString("loan_amount", item.loan_amount);
                            readyGo(LoanActivity.class,bundle);
                            AbAppManager.getAbAppManager().finishActivity(MineActivity.class, MyloanActivity.class);
                        } else if (item.borrow_status.equals("1") && item.status.equals("1")) {
                            // 1/1 and 1/4 both open RepaymentActivity with amount rather than
                            // loan_amount. They differ only in the hide flag: "1" for 1/1 and "0"
                            // for 1/4.
                            Bundle bundle = new Bundle();
                            bundle.putString("amount", item.amount);
                            bundle.putString("id", item.id);
                            bundle.putString("hide","1");
                            readyGo(RepaymentActivity.class, bundle);
                        } else if (item.borrow_status.equals("1") && item.status.equals("4")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("amount", item.amount);
                            bundle.putString("id", item.id);
                            bundle.putString("hide","0");
                            readyGo(RepaymentActivity.class, bundle);
                        }
                    }
                });

            }
        };
    }

    @Override
    protected void loadData() {
        //待还借款以及逾期借款总金额
        Api.gettotalWait(APP.getToken(),new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BorrowWaitEntity borrowWaitEntity = AbGsonUtil.json2Bean(responseString, BorrowWaitEntity.class);
                // A non-ok reply or a null data object leaves the header showing its previous
                // values, and no message is shown.
                if (borrowWaitEntity.isOk()) {
                    if (borrowWaitEntity.data != null) {
                        String number = borrowWaitEntity.data.wait_amount;
                        // The total is split at its first dot. For example, "1234.56" shows "1234"
                        // followed by tv_dian's trimmed text in wait_amount1, and "56" in
                        // wait_amount2; a total with no dot, such as "0", shows "00" there.
                        String intNumber1 = number.split("\\.")[0];
                        // Only the first two pieces of the split are used, so a value like "1.2.3"
                        // would show "1" and "2".
                        String intNumber2 = number.split("\\.").length > 1 ? number.split("\\.")[1] : "00";
                        wait_amount1.setText(intNumber1 + tv_dian.getText().toString().trim());
                        wait_amount2.setText(intNumber2);
                        // The counts are shown as the strings received, with no formatting.
                        wait_quantity.setText(borrowWaitEntity.data.wait_quantity);
                        overdue_quantity.setText(borrowWaitEntity.data.overdue_quantity);
                    }
                }
            }
        });
        //借款列表
        Api.borrow(mPage,APP.getToken(), null,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A transport failure is reported to the base class before the generic toast, the
                // same way a non-ok reply is below.
                onLoadDataFail();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BorrowEntity borrowEntity = AbGsonUtil.json2Bean(responseString, BorrowEntity.class);
                // A non-ok reply is reported through onLoadDataFail too, then shows msg.
                if (borrowEntity.isOk())
                    onLoadDataSuccess(borrowEntity.data);
                else {
                    onLoadDataFail();
                    showToast(borrowEntity.msg);
                }
            }
        });

    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Rows are stacked in a single vertical list.
        return new LinearLayoutManager(mContext);
    }

    @Override
    protected boolean isBindEventBus() {
        // Returning true opts this screen into event delivery through onEventComing.
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        super.onEventComing(eventCenter);

        // Event code 4 calls refreshData and then initData(null), which sets the two header panel
        // click listeners again. initData never reads its bundle, so passing null is harmless
        // there.
        if (eventCenter.getEventCode() == 4) {
            refreshData();
            initData(null);
        }
    }
}
