/*
 * Lets a user set a new password with an SMS code. The code button sends a code to the mobile
 * shown on screen, and the save button sends that mobile, the code and the new password to the
 * reset API. On success, both ChangePwdActivity and this screen are closed. A checkbox switches
 * the password field between plain and masked text.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbAppUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbStringUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.utils.AnimUtils;
import com.dravadex.xyhs.utils.CountDownTimerUtils;

import cz.msebera.android.httpclient.Header;

public class SetNewsPwdActivity extends BaseActivity {

    @ViewInject(R.id.bt_save) Button bt_save;

    @OnClick({ R.id.tv_vcode, R.id.bt_save }) void onclick(View v) {
        switch (v.getId()) {
        case R.id.bt_save:
            AbAppUtils.hideSoftInput(mContext);
            // This local mobile shadows the field of the same name. It is read from tv_mobile,
            // which initData fills with APP.getUserName(), so the mobile is never typed on this
            // screen.
            String mobile = tv_mobile.getText()
                    .toString()
                    .trim();
            String code = et_code.getText()
                    .toString()
                    .trim();
            String password = mEtPassword.getText()
                    .toString()
                    .trim();
            // The mobile is not checked in this branch. Only the code, a non-empty password and
            // the digit-and-letter password rule are checked, in that order.
            if (TextUtils.isEmpty(code)) {
                showToast(et_code.getHint()
                        .toString()
                        .trim());
            } else if (TextUtils.isEmpty(password)) {
                showToast(mEtPassword.getHint()
                        .toString());
            } else if (!AbStringUtils.isLegalNumberAndLetterPassword(password)) {
                showToast("6~16为数字+字母组合");
            } else {
                showProgressDialog();
                Api.resetpassword(mobile, code, password, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String responseString) {
                        hideProgressDialog();
                        BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        if (baseEntity.isOk()) {
                            showToast("修改成功");
                            // On success both screens of the password change are closed, this one
                            // included.
                            AbAppManager.getAbAppManager()
                                    .finishActivity(ChangePwdActivity.class, SetNewsPwdActivity.class);
                        } else {
                            showToast(baseEntity.msg);
                        }
                    }
                });
            }
            break;
        case R.id.tv_vcode:
            // In this branch the field, not a local, holds the mobile. An empty mobile shakes the
            // save button instead of showing a message.
            this.mobile = tv_mobile.getText()
                    .toString()
                    .trim();
            if (TextUtils.isEmpty(this.mobile)) {
                AnimUtils.startShake(mContext, bt_save);
            } else if (!AbStringUtils.isPhone(this.mobile)) {
                showToast("请输入正确的手机号");
            } else {
                AbAppUtils.hideSoftInput(mContext);
                // The 60-second countdown starts before the request is sent, so it runs even if
                // sending then fails.
                new CountDownTimerUtils(mTvcode, 60000, 1000).start();
                Api.sendSms(this.mobile, Api.VERIFICATION.NEW_PASSWORD, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String responseString) {
                        // No progress dialog is shown for this request, so success only parses the
                        // reply and shows a toast.
                        BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        if (baseEntity.isOk()) {
                            showToast("短信发送成功");
                        } else {
                            showToast(baseEntity.msg);
                        }
                    }
                });
            }
            break;
        }
    }
    @ViewInject(R.id.et_code) EditText   et_code;
    @ViewInject(R.id.et_pwd) EditText    mEtPassword;
    @ViewInject(R.id.tv_mobile) TextView tv_mobile;
    private String                       mobile;
    @ViewInject(R.id.tv_vcode) TextView  mTvcode;
    @ViewInject(R.id.cbDisplayPassword) CheckBox mCbDisplayPassword;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_set_news_pwd;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("设置新密码");
        setVisibleLeft(true);
        initListener();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both buttons later read the mobile from tv_mobile, so filling it here is what supplies
        // it.
        tv_mobile.setText(APP.getUserName());
    }

    private void initListener(){
        mCbDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){ //显示密码
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // After the transformation method changes, the cursor is put back at the end
                    // of the text; the masked branch below does the same.
                    mEtPassword.setSelection(mEtPassword.getText().toString().length());
                }else {//隐藏密码
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEtPassword.setSelection(mEtPassword.getText().toString().length());
                }
            }
        });
    }
}
