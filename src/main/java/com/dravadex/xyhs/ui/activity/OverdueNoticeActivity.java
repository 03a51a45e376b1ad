/*
 * Shows an overdue reminder and sends a loan confirmation when the user acknowledges it. initView
 * keeps bank_id, bargainPassword and pocketId from the intent, and initData loads the reminder
 * title and content with the app token. The button passes those three values and the token to
 * Api.confirm. On success it stores the response in APP.loanRequestEntity, posts EventCenter code
 * 4, opens LoanSuccessActivity and finishes this screen and LoanActivity; every failure or
 * response that is not ok shows a toast and closes this screen.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.LateremindEntity;
import com.dravadex.xyhs.entity.LoanRequestEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

public class OverdueNoticeActivity extends BaseActivity {
    @ViewInject(R.id.overdue_reminder)
    TextView overdue_reminder;
    @ViewInject(R.id.overdue_content)
    TextView overdue_content;
   /**
    * These three values are only carried from the intent to Api.confirm and are never shown.
    */
   private String bank_id;
    private String bargainPassword;
    private String pocketId;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_loan_overdue_notice;
    }
@OnClick(value = R.id.bt_zhidaole)
void onclick(View v){
    switch (v.getId()){
        case R.id.bt_zhidaole:
            showProgressDialog();
            Api.confirm(bank_id, bargainPassword, pocketId, APP.getToken(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    hideProgressDialog();
                    showToast("请求失败");
                    // A failed request closes this screen after the toast, so the user cannot tap
                    // the button again here.
                    finish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    hideProgressDialog();
                    LoanRequestEntity entity = AbGsonUtil.json2Bean(responseString,LoanRequestEntity.class);
                    if(entity.isOk()){
                        // The steps run in this order: store the entity, post the event, open the
                        // success screen, then close this screen and LoanActivity.
                        APP.loanRequestEntity = entity;
                        EventBus.getDefault().post(new EventCenter(4));
                        readyGo(LoanSuccessActivity.class);
                        finish();
                        AbAppManager.getAbAppManager().finishActivity(LoanActivity.class);
                    }else{
                        showToast(entity.msg);
                        finish();
                    }
                }
            });
            break;

    }
}
    @Override
    protected void initView(Bundle savedInstanceState) {
        bank_id = getIntent().getStringExtra("bank_id");
        bargainPassword = getIntent().getStringExtra("bargainPassword");
        pocketId = getIntent().getStringExtra("pocketId");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Api.lateremind(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure hides the dialog without a message and leaves the reminder views at
                // their layout text.
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                LateremindEntity entity = AbGsonUtil.json2Bean(responseString,LateremindEntity.class);
                // An ok response replaces both views with the server title and content; otherwise
                // the server message is shown.
                if (entity.isOk()){
                    overdue_reminder.setText(entity.data.title);
                    overdue_content.setText(entity.data.content);
                }else{
                    showToast(entity.msg);
                }
            }
        });
    }
}
