/*
 * Changes the transaction password with the same screen flow as the login password change. Both
 * fields are trimmed, must be non-empty, and are sent with the app token via
 * Api.edittranspassword. Unlike that flow, the new password gets no format check here, and success
 * shows the server's msg before closing. A checkbox switches the new password field between plain
 * and masked text, and a link opens ForGetTransactionPwdActivity.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

public class ChangeTransactionPwdActivity extends BaseActivity {
    @ViewInject(R.id.et_old_pwd)
    EditText et_old_pwd;
    @ViewInject(R.id.et_pwd)
    EditText et_pwd;
    @ViewInject(R.id.cbDisplayPassword)
    CheckBox cbDisplayPassword;

    @OnClick({R.id.tv_forget, R.id.bt_save})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget:
                readyGo(ForGetTransactionPwdActivity.class);
                break;
            case R.id.bt_save:
                // Values are trimmed, e.g. " 123456 " is sent as "123456"; any non-empty text
                // passes, with no length or character rule.
                String password = et_old_pwd.getText().toString().trim();
                String newpassword = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    // The field's hint text is reused as the error prompt when the field is empty.
                    showToast(et_old_pwd.getHint().toString().trim());
                    return;
                }
                if (TextUtils.isEmpty(newpassword)) {
                    showToast(et_pwd.getHint().toString().trim());
                    return;
                }
                // The progress dialog stays up until one of the two callbacks hides it.
                showProgressDialog();
                Api.edittranspassword(APP.getToken(), password, newpassword, new TextHttpResponseHandler() {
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
                            // Both branches show the server's msg; only an ok reply closes the
                            // screen.
                            showToast(baseEntity.msg);
                            finish();
                        } else {
                            showToast(baseEntity.msg);
                        }
                    }
                });
                break;
            default:
                break;

        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_chinage_trans_pwd;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("修改交易密码");
        setVisibleLeft(true);
        initListener();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private void initListener() {
        cbDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked shows plain text and checked masks it; only et_pwd changes, not
                // et_old_pwd.
                if (!isChecked) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Keeps the cursor after the last character when the display mode switches.
                    et_pwd.setSelection(et_pwd.getText().toString().length());
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_pwd.setSelection(et_pwd.getText().toString().length());

                }
            }
        });

    }
}
