/*
 * Settings screen whose rows lead to the two password screens, a dial dialog, an about page
 * fetched from the server, sign-out and a push toggle. All taps go through onclick, which switches
 * on the view id. The push toggle and initData share one stored value, read with
 * APP.getSwitchCompat and written with APP.setSwitchCompat. Tapping the switch only stores
 * JPUSH_ON or JPUSH_OFF. initData (and SplashActivity at startup) reads the value back to set the
 * switch and to resume or stop JPush.
 */
package com.dravadex.xyhs.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.WebViewDataEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.mSwitchCompat)
    SwitchCompat mSwitchCompat;

    /**
     * Stored push preference. The switch handler writes these values to the preferences, so they
     * must keep their values. A stored 0 means no choice has been made yet.
     */
    public static final int JPUSH_ON = 1;
    public static final int JPUSH_OFF = 2;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * The switch is listed here as well as the rows, so a tap on it arrives through this handler.
     * A CompoundButton toggles before its click listener runs, so isChecked already holds the new
     * state.
     */
    @OnClick({R.id.ll_change_pwd, R.id.ll_trans_pwd, R.id.ll_about, R.id.ll_lianxi, R.id.sign_out, R.id.mSwitchCompat})
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.ll_change_pwd:
                readyGo(ChangePwdActivity.class);
                break;
            case R.id.ll_trans_pwd:
                readyGo(ChangeTransactionPwdActivity.class);
                break;
            case R.id.ll_lianxi:
                // Only the positive button does anything; the negative listener is empty.
                final AlertDialog dialog = new AlertDialog(mContext).builder().setTitle("您确定要拨打电话").setMsg("4000-000-000").setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call. The user still has to press call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000-000-000"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                });
                dialog.show();
                break;
            case R.id.ll_about:
                // Both callbacks hide this dialog, so it closes whether the request succeeds or
                // fails.
                showProgressDialog();
                Api.aboutus(new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String responseStr, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String responseStr) {
                        hideProgressDialog();
                        WebViewDataEntity webViewDataEntity = AbGsonUtil.json2Bean(responseStr, WebViewDataEntity.class);
                        // When isOk is false, nothing else happens: no toast appears and no screen
                        // opens. The title and link go to WebViewActivity under the
                        // BUNDLE_KEY_TITLE and BUNDLE_KEY_URL keys.
                        if (webViewDataEntity.isOk()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("BUNDLE_KEY_TITLE", webViewDataEntity.data.title);
                            bundle.putString("BUNDLE_KEY_URL", webViewDataEntity.data.link);
                            readyGo(WebViewActivity.class, bundle);
                        }

                    }
                });
                break;
            case R.id.sign_out:
                final AlertDialog alertDialog = new AlertDialog(mContext).builder().setTitle("您确定要退出").setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The login screen starts first, then APP.logout runs. The settings, main
                        // and mine screens are closed last, so they are not left behind the login
                        // screen.
                        readyGo(LoginActivity.class);
                        APP.logout();
                        AbAppManager.getAbAppManager().finishActivity(SettingActivity.class, MainActivityV2.class, MineActivity.class);

                    }

                });
                alertDialog.show();


                break;
            case R.id.mSwitchCompat:
                // This branch only stores the choice; JPush itself is not started or stopped here.
                // That happens the next time initData or SplashActivity reads the value.
                if (mSwitchCompat.isChecked()) {
                    APP.setSwitchCompat(JPUSH_ON);
                } else {
                    APP.setSwitchCompat(JPUSH_OFF);
                }

                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("我的");

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A stored 0 means no choice has been made yet. It is handled like JPUSH_ON: the switch is
        // checked and push resumed, so push is on by default. Any other value leaves the switch as
        // the layout set it and leaves JPush untouched.
        if (APP.getSwitchCompat() == 0) {
            mSwitchCompat.setChecked(true);
            JPushInterface.resumePush(getApplicationContext());
        } else if (APP.getSwitchCompat() == JPUSH_ON) {
            mSwitchCompat.setChecked(true);
            JPushInterface.resumePush(getApplicationContext());
        } else if (APP.getSwitchCompat() == JPUSH_OFF) {
            mSwitchCompat.setChecked(false);
            JPushInterface.stopPush(getApplicationContext());
        }
    }


}
