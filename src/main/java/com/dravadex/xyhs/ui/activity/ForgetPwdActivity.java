/*
 * Resets a forgotten login password. The user enters a mobile number and taps tv_vcode to request
 * an SMS code, which starts a 60-second countdown on that view while the request runs. Saving
 * checks the inputs locally in a fixed order (mobile, code and password not empty, then the
 * password format) and only then calls resetpassword. A successful reset opens the login screen
 * and closes this one. A checkbox switches the password field between masked and plain text.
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

import com.dream.library.utils.AbAppUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbStringUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.utils.AnimUtils;
import com.dravadex.xyhs.utils.CountDownTimerUtils;

import cz.msebera.android.httpclient.Header;

public class ForgetPwdActivity extends BaseActivity {

    @ViewInject(R.id.et_mobile)
    EditText et_mobile;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.tv_vcode)
    TextView mTvcode;
    @ViewInject(R.id.bt_save)
    Button bt_save;
    @ViewInject(R.id.cbDisplayPassword)
    CheckBox mCbDisplayPassword;
    @ViewInject(R.id.et_pwd)
    EditText mEtPassword;
    /**
     * Holds the number the code was last requested for; the save branch reads the input again into
     * a local variable of the same name that shadows this field.
     */
    private String mobile;



    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_forget;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("忘记密码");
        setVisibleLeft(true);
        initListener();
    }

    private void initListener() {
        // Unchecked shows the password as plain text and checked masks it; after each switch, the
        // cursor is moved back to the end of the text.
        mCbDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mEtPassword.setSelection(mEtPassword.getText().toString().length());
                } else {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEtPassword.setSelection(mEtPassword.getText().toString().length());
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * A tap on the root view only hides the keyboard.
     */
    @OnClick({R.id.root,
            R.id.bt_save,//保存
            R.id.tv_vcode//发送验证码
    })

    void onclick(View v) {
        switch (v.getId()) {
            case R.id.root:
                AbAppUtils.hideSoftInput(mContext);
                break;
            case R.id.bt_save://保存
                AbAppUtils.hideSoftInput(mContext);
                // All three inputs are trimmed, so a value of spaces only counts as empty.
                String mobile = et_mobile.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                String password = mEtPassword.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    showToast("手机号不能为空");
                } else if (TextUtils.isEmpty(code)) {
                    showToast("验证码不能为空");
                } else if (TextUtils.isEmpty(password)) {
                    showToast("密码不能为空");
                } else if (!AbStringUtils.isLegalNumberAndLetterPassword(password)) {
                    showToast("6~16为数字+字母组合");
                } else {
                    // The dialog is hidden in both callbacks of the reset request.
                    showProgressDialog();
                    /**
                     * ForgetPwd
                     * 忘记密码;
                     */
                    Api.resetpassword(mobile, code, password, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            hideProgressDialog();
                            showToast("请求失败");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            hideProgressDialog();
                            BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                            if (baseEntity.isOk()) {
                                showToast("修改成功");
                                // The login screen is opened and this one finished, so going back
                                // does not return to the reset form.
                                readyGo(LoginActivity.class);
                                finish();
                            } else {
                                showToast(baseEntity.msg);
                            }
                        }
                    });
                }

                break;
            case R.id.tv_vcode://发送验证码
                AbAppUtils.hideSoftInput(mContext);
                this.mobile = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(this.mobile)) {
                    // An empty number shakes the save button and shows the mobile field's hint
                    // text as the message.
                    AnimUtils.startShake(mContext, bt_save);
                    showToast(et_mobile.getHint().toString());
                } else if (!AbStringUtils.isPhone(this.mobile)) {
                    showToast("请输入正确的手机号");
                } else {
                    AbAppUtils.hideSoftInput(mContext);
                    // Counts down 60000 ms in 1000 ms steps on the code view; it starts before the
                    // request, so it runs even when sending fails.
                    new CountDownTimerUtils(mTvcode, 60 * 1000, 1000).start();
                    // The FORGOT_PASSWORD type is sent with the number; no progress dialog is
                    // shown for this request.
                    Api.sendSms(this.mobile, Api.VERIFICATION.FORGOT_PASSWORD, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            hideProgressDialog();
                            showToast("请求失败");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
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


}
