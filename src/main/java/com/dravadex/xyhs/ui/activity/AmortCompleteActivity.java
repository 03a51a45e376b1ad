/*
 * Fills a screen with amounts, the next repayment date and an optional coupon, read from the
 * shared APP.amortizationLoanEntity. It then asks Api.index for the current available amount. Its
 * buttons lead to LoanActivity (plainly or with the coupon) or to PromoteQuotaActivity with the
 * amount returned by the server. The Title extra picks between two headings and toggles the date
 * row.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.AmortizationLoanEntity;
import com.dravadex.xyhs.entity.HomeEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

public class AmortCompleteActivity extends BaseActivity {
    /**
     * title and id are set only when the shared entity has a coupon. avilableAmount is set only
     * after Api.index succeeds, so a tap on bt_tisheng before then passes null.
     */
    private String title, id, avilableAmount;
    @ViewInject(R.id.ll_time)
    LinearLayout ll_time;
    @ViewInject(R.id.ll_coupon)
    LinearLayout ll_coupon;
    @ViewInject(R.id.rl_dianji)
    RelativeLayout rl_dianji;
    @ViewInject(R.id.add_mount)
    TextView add_mount;
    @ViewInject(R.id.avilable_amount)
    TextView avilable_amount;
    @ViewInject(R.id.next_date)
    TextView next_date;
    @ViewInject(R.id.tv_titles)
    TextView tv_titles;
    @ViewInject(R.id.tv_discount)
    TextView tv_discount;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_tiaojian)
    TextView tv_tiaojian;

    @OnClick({R.id.bt_tisheng, R.id.im_shiyong, R.id.bt_jiekuan})
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.bt_jiekuan:
                readyGo(LoanActivity.class);
                finish();
                break;
            case R.id.bt_tisheng:
                Bundle bundle = new Bundle();
                bundle.putString("avilable_amount", avilableAmount);
                readyGo(PromoteQuotaActivity.class, bundle);
                break;
            case R.id.im_shiyong:
                Bundle bundle1 = new Bundle();
                // Passes the coupon's id and title so LoanActivity can use that coupon. Both are
                // null when no coupon was loaded.
                bundle1.putString("coupon", id);
                bundle1.putString("title", title);
                readyGo(LoanActivity.class, bundle1);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_repay_complete;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Callers must pass the Title extra, because equals is called on it directly. "0" gives
        // the instalment heading with the date row shown. Any other value gives the loan heading
        // with the row hidden.
        String Title = getIntent().getStringExtra("Title");
        setVisibleLeft(true);
        if (Title.equals("0")) {
            setTopTitle("分期还款");
            ll_time.setVisibility(View.VISIBLE);

        } else {
            setTopTitle("我的借款");
            ll_time.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The entity is a static field filled elsewhere. When it is null the views keep their
        // layout defaults, but the request below still runs.
        if (APP.amortizationLoanEntity != null) {
            add_mount.setText(APP.amortizationLoanEntity.data.add_mount);//付款金额
            avilable_amount.setText(APP.amortizationLoanEntity.data.avilable_amount);
            next_date.setText(APP.amortizationLoanEntity.data.next_date);//最近还款日期

            // With no coupon, the coupon block is hidden and rl_dianji gets a different
            // background.
            if (APP.amortizationLoanEntity.data.coupon == null) {
                ll_coupon.setVisibility(View.GONE);
                rl_dianji.setBackgroundResource(R.drawable.bg_white_cir2);
            } else {
                title = APP.amortizationLoanEntity.data.coupon.title;
                id = APP.amortizationLoanEntity.data.coupon.id;
                tv_titles.setText(APP.amortizationLoanEntity.data.coupon.title);
                tv_discount.setText(APP.amortizationLoanEntity.data.coupon.discount);
                // The validity period is shown as start and end joined by " - ". For example, "a"
                // and "b" become "a - b".
                tv_time.setText(APP.amortizationLoanEntity.data.coupon.start_time + " - " + APP.amortizationLoanEntity.data.coupon.end_time);
                tv_tiaojian.setText(APP.amortizationLoanEntity.data.coupon.limit);
            }
        }
        // Both callbacks hide the progress dialog first, so it closes whether the request fails or
        // succeeds.
        Api.index(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                HomeEntity homeEntity = AbGsonUtil.json2Bean(responseString, HomeEntity.class);
                // On success, only the stored avilableAmount changes; the displayed
                // avilable_amount text keeps the shared entity's value. On failure, the server's
                // msg is shown as a toast.
                if (homeEntity.isOk()) {
                    avilableAmount = homeEntity.data.avilable_amount;
                } else {
                    showToast(homeEntity.msg);
                }
            }
        });
    }
}
