/*
 * Confirms a finished loan request from the shared APP.loanRequestEntity and lets the user either
 * raise their quota or view the loan's details. initData copies pocket_id, shows the total and
 * bank from that entity, then asks Api.index for the available amount. Both buttons pass what
 * initData gathered to the next screen and finish this one, so the values sent are only as
 * complete as initData managed before the tap.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.HomeEntity;
import com.dravadex.xyhs.entity.LoanRequestEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

public class LoanSuccessActivity extends BaseActivity {


    @OnClick({R.id.bt_jiekuan, R.id.bt_chakan})
    void onclick(View v) {
        switch (v.getId()) {
            // avilable_amount is still null if the index request has not answered yet, failed, or
            // returned a non-ok response.
            case R.id.bt_jiekuan:
                Bundle bundle=new Bundle();
                bundle.putString("avilable_amount",avilable_amount);
                readyGo(PromoteQuotaActivity.class,bundle);
                finish();
                break;

            case R.id.bt_chakan:
                Bundle bundle2=new Bundle();
                // This is pocket_id from APP.loanRequestEntity, or null if that entity was null in
                // initData; the amount is then null too.
                bundle2.putString("id",id);
                bundle2.putString("amount",APP.loanRequestEntity==null?null:APP.loanRequestEntity.data.total_fee);
                readyGo(LoanDeatilActivity.class,bundle2);
                finish();
                break;
        }
    }

    @ViewInject(R.id.total_fee)
    TextView total_fee;

    @ViewInject(R.id.tv_bank)
    TextView tv_bank;
    /**
     * Set in initData from pocket_id; avilable_amount below is set only by an ok index response.
     */
    private String id;
    String avilable_amount;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_loan_seccuss;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("借款完成");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (APP.loanRequestEntity!=null){
            id=APP.loanRequestEntity.data.pocket_id;
            // A total_fee of 1000 shows "¥ 1000"; the bank line puts bank_end in brackets after
            // bank_name, so "B" and "1234" give "B(1234) ".
            total_fee.setText("¥ "+APP.loanRequestEntity.data.total_fee);
            tv_bank.setText(APP.loanRequestEntity.data.bank_name+"("+APP.loanRequestEntity.data.bank_end+") ");
        }
        Api.index(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Failure is silent here: no toast is shown and avilable_amount stays null.
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                HomeEntity entity=AbGsonUtil.json2Bean(responseString,HomeEntity.class);
                if (entity.isOk()){
                    avilable_amount=entity.data.avilable_amount;
                }else {
                    showToast(entity.msg);
                }
            }
        });
    }

}
