/*
 * Shows the profile menu. Tapping a row opens the matching screen, the user name comes from the
 * value stored in APP, and a red-dot indicator shows whether there are new messages. The indicator
 * is refreshed from the info endpoint on every onResume, so coming back from the message list or
 * any other screen asks the server again.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.InfoEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.view.CustomTextViewBold;

import cz.msebera.android.httpclient.Header;

public class MineActivity extends BaseActivity {
    public static final int RC_CAMERA_PERM = 100;
    @ViewInject(R.id.mCircleImageView)
    RoundedImageView mCircleImageView;
    @ViewInject(R.id.mCustomTextViewBold)
    CustomTextViewBold mCustomTextViewBold;
    @ViewInject(R.id.hongdian)
    ImageView hongdian;

    /**
     * Each listed row id opens one screen with no extras. ll_promote therefore opens
     * PromoteQuotaActivity without the "avilable_amount" extra that MessageListActivity passes to
     * the same screen.
     */
    @OnClick({R.id.ll_mybank, R.id.ll_jiekuan, R.id.ll_promote,R.id.ll_xiaoxi, R.id.ll_myinfo, R.id.ll_help, R.id.ll_setting})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.ll_jiekuan:
                readyGo(RecyclingRecordsAvtivity.class);
                break;
            case R.id.ll_mybank:
                readyGo(MyBankCardActivity.class);
                break;
            case R.id.ll_xiaoxi:
                readyGo(MessageListActivity.class);
                break;
            case R.id.ll_myinfo:
                readyGo(MyInfoActivity.class);
                break;
            case R.id.ll_promote:
                readyGo(PromoteQuotaActivity.class);
                break;
            case R.id.ll_help:
                readyGo(HelpActivity.class);
                break;
            case R.id.ll_setting:
                readyGo(SettingActivity.class);
                break;
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("我的");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The name is read once at set-up, so a name changed elsewhere shows only after this
        // screen is created again.
        mCustomTextViewBold.setText(APP.getUserName());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first. On failure the indicator keeps its current
        // visibility and no message is shown.
        Api.info(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                InfoEntity infoEntity = AbGsonUtil.json2Bean(responseString, InfoEntity.class);
                if (infoEntity.isOk()) {
                    // Only the exact string "0" hides the dot; any other value, such as "3", shows
                    // it. new_message must be non-null for this check.
                    if(infoEntity.data.new_message.equals("0")){
                        hongdian.setVisibility(View.GONE);
                    }else {
                        hongdian.setVisibility(View.VISIBLE);
                    }
                } else {
                    showToast(infoEntity.msg);
                }
            }
        });
    }
}
