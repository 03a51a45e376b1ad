/*
 * Shows the fee formulas for one of two calculators, reading each rate as a string from the intent
 * extras. The "calculator" extra chooses the mode: "0" fills the five TextViews with loan-fee
 * formulas, and "1" reuses the same five views for instalment and overdue charges. Each line has
 * the form label=amount X rate%. The one button closes the screen.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

public class LoanCalcActivity extends BaseActivity {
    @ViewInject(R.id.loan_inerest_rate)
    TextView loan_inerest_rate;//借款利息

    @ViewInject(R.id.quick_trial_fee)
    TextView quick_trial_fee;//快速信审费

    @ViewInject(R.id.collection_of_channel_fee)
    TextView collection_of_channel_fee;//代收通道费

    @ViewInject(R.id.platform_management_fee)
    TextView platform_management_fee;//平台管理费

    @ViewInject(R.id.user_management_fee)
    TextView user_management_fee;//账户管理费

    @ViewInject(R.id.tv_calculator)
    TextView tv_calculator;//计算器名称
    /**
     * Holds the mode read in initView. It must be present, because equals is called on it, and a
     * value other than "0" or "1" leaves the views with their layout text.
     */
    private String calculator;
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_loan_calc;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        calculator=getIntent().getStringExtra("calculator");
        if (calculator.equals("0")) {
            tv_calculator.setText("借款计算器");
            // Each rate is inserted into the text exactly as it arrived; a missing extra
            // concatenates as the text "null". For example, loan_inerest "0.5" produces "利息=借款金额 X
            // 0.5%".
            loan_inerest_rate.setText("利息=借款金额 X " + getIntent().getStringExtra("loan_inerest") + "%");
            quick_trial_fee.setText("快速信审费=借款金额 X " + getIntent().getStringExtra("quick_trial") + "%");
            collection_of_channel_fee.setText("代收通道费=借款金额 X " + getIntent().getStringExtra("collection_of_channel") + "%");
            platform_management_fee.setText("平台管理费=借款金额 X " + getIntent().getStringExtra("platform_management") + "%");
            user_management_fee.setText("账户管理费=借款金额 X " + getIntent().getStringExtra("user_management") + "%");
        } else if(calculator.equals("1")){
            tv_calculator.setText("还款计算器");
            loan_inerest_rate.setText("借款利息=借款金额 X " + getIntent().getStringExtra("staging_loan_inerest_rate") + "%");
            quick_trial_fee.setText("分期管理费=借款金额 X " + getIntent().getStringExtra("staging_management_fee") + "%");
            collection_of_channel_fee.setText("逾期利息=借款金额 X " + getIntent().getStringExtra("staging_overdue_inerest_rate") + "%");
            platform_management_fee.setText("分期手续费=借款金额 X " + getIntent().getStringExtra("installment_fee") + "%");
            user_management_fee.setText("逾期违约金=借款金额 X " + getIntent().getStringExtra("staging_overdue_liquidation") + "%");
        }
    }
    @Override
    protected void initData(Bundle savedInstanceState) {

    }
    /**
     * bt_zhidaole is the only view bound here, so the default case never acts; the tap simply
     * finishes the activity.
     */
    @OnClick(R.id.bt_zhidaole)
    void onclick(View v){
        switch (v.getId()){
            case R.id.bt_zhidaole:
                finish();
                break;
            default:break;
        }
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }
}
