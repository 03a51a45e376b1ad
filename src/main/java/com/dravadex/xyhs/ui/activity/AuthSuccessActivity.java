/*
 * Confirms that authentication is complete. It shows the last four digits of the bank card passed
 * in the "bankcard" extra. Its button opens the loan screen and closes this one, and destroying
 * the screen posts an EventCenter with code 4.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class AuthSuccessActivity extends BaseActivity {
    @ViewInject(R.id.bank_card)
    TextView bank_card;
    private  String bankcard;


    @OnClick({R.id.bt_jiekuan})
    void onclick(View v){
        switch (v.getId()){
            case R.id.bt_jiekuan:
                readyGo(LoanActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_auth_success;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("认证完成");
        setVisibleLeft(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        bankcard = getIntent().getStringExtra("bankcard");
        // For example, "6222021234" displays "1234". A missing value or one shorter than 4
        // characters leaves the layout's default text.
        if(bankcard !=null&&bankcard.length()>=4){
            String card = bankcard.substring(bankcard.length()-4,bankcard.length());
            bank_card.setText("审核通过将会放款至您尾号为"+card+"银行卡内");
        }
    }

    @Override
    protected void onDestroy() {
        // Posted on every destruction, including after the loan button calls finish, so listeners
        // learn that this screen closed.
        EventBus.getDefault().post(new EventCenter(4));
        super.onDestroy();
    }
}
