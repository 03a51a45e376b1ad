/*
 * Resets the transaction password after checking an SMS code sent to the logged-in user's mobile
 * number. initData fills the mobile field from APP.getUserName(). The code button checks that
 * number, starts a 60-second countdown and asks the server to send a TRANSACTION_PASSWORD
 * verification SMS. The save button needs a non-empty code and password, submits both with the
 * user token, and on success closes this screen and ChangeTransactionPwdActivity. A checkbox
 * switches the password field between masked and plain text.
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

public class ForGetTransactionPwdActivity extends BaseActivity {

    @ViewInject(R.id.et_pwd)
    EditText mEtPassword;
    @ViewInject(R.id.cbDisplayPassword)
    CheckBox mCbDisplayPassword;
    @ViewInject(R.id.bt_save)
    Button bt_save;
    @ViewInject(R.id.tv_vcode)
    TextView mTvcode;
    @ViewInject(R.id.tv_mobile)
    TextView tv_mobile;
    @ViewInject(R.id.et_code)
    EditText et_code;

    /**
     * Number last used to request an SMS code, read from tv_mobile when the code button is tapped.
     */
    private String mobile;

    @OnClick({R.id.bt_save, R.id.tv_vcode})
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.bt_save:
                AbAppUtils.hideSoftInput(mContext);
                tv_mobile.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                String pwd = mEtPassword.getText().toString().trim();

                // An empty field shows that field's hint text as the toast, so the hint serves as
                // the error message; the code is checked before the password.
                if (TextUtils.isEmpty(code)) {
                    showToast(et_code.getHint().toString().trim());
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    showToast(mEtPassword.getHint().toString());
                    return;
                }

                //请求网络
                showProgressDialog();
                // Sends the new password and the SMS code with the session token; on the client
                // side, only emptiness is checked before sending.
                Api.transpassword(APP.getToken(), pwd, code, new TextHttpResponseHandler() {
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
                            // On success the server message is toasted, and both password screens,
                            // this one included, are closed through AbAppManager.
                            showToast(baseEntity.msg);
                            //支付密码修改成功
                            AbAppManager.getAbAppManager().finishActivity(ChangeTransactionPwdActivity.class,
                                    ForGetTransactionPwdActivity.class);
                        } else {
                            showToast(baseEntity.msg);
                        }
                    }
                });
                break;
            case R.id.tv_vcode:
                mobile = tv_mobile.getText().toString().trim();
                // An empty number shakes the save button instead of showing a message, while a
                // number that fails AbStringUtils.isPhone gets a toast and no SMS request.
                if (TextUtils.isEmpty(mobile)) {
                    AnimUtils.startShake(mContext, bt_save);
                } else if (!AbStringUtils.isPhone(mobile)) {
                    showToast("请输入正确的手机号");
                } else {
                    AbAppUtils.hideSoftInput(mContext);
                    // The countdown of 60000 ms with 1000 ms ticks starts before the request is
                    // sent, and nothing here cancels it when sending fails.
                    new CountDownTimerUtils(mTvcode, 60000, 1000).start();
                    Api.sendSms(mobile, Api.VERIFICATION.TRANSACTION_PASSWORD, new TextHttpResponseHandler() {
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

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_set_trans_pwd;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("设置新交易密码");
        setVisibleLeft(true);
        initListener();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The login user name is used as the mobile number the SMS code is sent to.
        tv_mobile.setText(APP.getUserName());
    }

    private void initListener() {
        mCbDisplayPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When unchecked, the field shows plain text, and when checked, it masks the
                // password. Both branches move the cursor to the end so it stays after the last
                // character when the transformation changes.
                if (isChecked == false) {
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mEtPassword.setSelection(mEtPassword.getText().toString().length());
                } else {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEtPassword.setSelection(mEtPassword.getText().toString().length());
                }
            }
        });

    }
}
