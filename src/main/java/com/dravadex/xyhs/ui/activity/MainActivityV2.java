/*
 * Home screen that shows the loanable amount and the unread-message text from the server, and
 * routes taps on its entries to the matching screens. initData runs once and opens the update
 * prompt when APP holds a newer version. onResume calls loadIndex every time the screen comes back
 * to the front, so the figures refresh after any sub-screen closes. A successful index reply also
 * stores the contact count on APP and, when the server reports that the back of the ID card is
 * still needed, sends the user straight to that upload.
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
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.utils.DeviceUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 首页：可借额度、未读消息数与各入口
 */
public class MainActivityV2 extends BaseActivity {

    @ViewInject(R.id.tv_amount)
    TextView tv_amount;
    @ViewInject(R.id.tv_message)
    TextView tv_message;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_main_v2;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle(getString(R.string.app_name));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 有新版本时弹出更新提示
        if (APP.mVersion != null) {
            readyGo(UpdateDialogActivity.class);
        }
    }

    /**
     * 我的、我的消息、立即借款、我的借款、我的优惠券、手机回收（评估本机）
     */
    @OnClick({R.id.ll_home_mine, R.id.ll_home_message, R.id.bt_borrow, R.id.tv_my_loan, R.id.tv_my_coupon,
            R.id.tv_recycle})
    void onclick(View v) {
        // Every id listed in the @OnClick annotation needs a case here. An id present in only one
        // of the two is either never wired or silently ignored.
        switch (v.getId()) {
            case R.id.ll_home_mine:
                readyGo(MineActivity.class);
                break;
            case R.id.ll_home_message:
                readyGo(MessageListActivity.class);
                break;
            case R.id.bt_borrow:
                readyGo(LoanActivity.class);
                break;
            case R.id.tv_my_loan:
                readyGo(MyloanActivity.class);
                break;
            case R.id.tv_my_coupon:
                readyGo(MyCouponActivity.class);
                break;
            case R.id.tv_recycle:
                Bundle bundle = new Bundle();
                // The assessment screen receives brand and model joined by one space, e.g. brand
                // "B" and model "M 8" give "B M 8".
                bundle.putString("PhoneModel", DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getDeviceModel());
                readyGo(AssessmentActivity.class, bundle);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in initData means every return to the home screen sends a fresh
        // request, including the first show right after initData.
        loadIndex();
    }

    /**
     * 首页数据，每次回到首页时刷新
     */
    private void loadIndex() {
        Api.index(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("数据加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The reply body is mapped onto HomeEntity, and isOk decides between showing the
                // data and showing the server's msg.
                HomeEntity entity = AbGsonUtil.json2Bean(responseString, HomeEntity.class);
                if (entity.isOk()) {
                    tv_amount.setText(entity.data.avilable_amount);
                    tv_message.setText(entity.data.message);
                    // 紧急联系人页以此与通讯录联系人数比较
                    APP.setContactNumCnt(entity.data.mobile_report_contactNumCnt);
                    // 有未完成的借款需补传身份证反面 (is_mail 为 1 时一并填写邮箱)
                    if (entity.data.is_card_back == 1) {
                        Bundle bundle = new Bundle();
                        // An is_mail of 1 becomes mType "0", and any other value becomes "1".
                        // Because this runs on every resume, the ID-card screen opens again each
                        // time home comes back while the server keeps is_card_back at 1.
                        bundle.putString("mType", entity.data.is_mail == 1 ? "0" : "1");
                        readyGo(IdCardEmailActivity.class, bundle);
                    }
                } else {
                    showToast(entity.msg);
                }
            }
        });
    }
}
