/*
 * Shows the repayment-success screen with a back control and a title, and routes its buttons. One
 * opens LoanActivity and closes this screen; another opens PromoteQuotaActivity and leaves this
 * screen on the stack.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

/**
 * 还款成功
 */
public class RepayCompleteActivity extends BaseActivity {

    @OnClick({R.id.bt_jiekuan, R.id.bt_tisheng, R.id.tv_jiekuan})
    void onclick(View v){
        switch ( v.getId() ){
            case R.id.bt_jiekuan:
                // Finishing here keeps this screen from showing again on back from LoanActivity,
                // unlike the quota branch.
                readyGo(LoanActivity.class);
                finish();
                break;
            case R.id.bt_tisheng:
                readyGo(PromoteQuotaActivity.class);
                break;
            case R.id.tv_jiekuan:
                break;
        }
    }
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_repay_complete;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("我的借款");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
