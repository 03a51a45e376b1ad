/*
 * Lets the user change the login password. The old and new passwords are read from two fields,
 * checked locally, and sent with the app token through Api.editpassword. A progress dialog covers
 * the request and is hidden in both callbacks. Success shows a fixed message and closes the
 * screen, while a rejection shows the server's msg. A checkbox toggles whether the new password
 * field is masked, and a separate link opens SetNewsPwdActivity for a forgotten password.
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
import com.dream.library.utils.AbStringUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

public class ChangePwdActivity extends BaseActivity {


    @ViewInject(R.id.et_old_pwd)
    EditText et_old_pwd;
    @ViewInject(R.id.et_pwd)
    EditText et_pwd;


    @ViewInject(R.id.cbDisplayPassword)
    CheckBox mCbDisplayPassword;

    @OnClick({R.id.tv_forget, R.id.bt_save})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget:
                readyGo(SetNewsPwdActivity.class);
                break;
            case R.id.bt_save:
                // Both values are trimmed, so "  abc123 " is validated and sent as "abc123".
                String password = et_old_pwd.getText().toString().trim();
                String newpassword = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    // An empty field shows that field's own hint as the prompt, so the layout's
                    // hint text doubles as the error message.
                    showToast(et_old_pwd.getHint().toString().trim());
                    return;
                }
                if (TextUtils.isEmpty(newpassword)) {
                    showToast(et_pwd.getHint().toString().trim());
                    return;
                }
                // The toast describes the rule as 6 to 16 characters combining digits and letters;
                // the old password gets no format check at all.
                if (!AbStringUtils.isLegalNumberAndLetterPassword(newpassword)) {
                    showToast("6~16为数字+字母组合");
                    return;
                }
                // Stays up until either onFailure or onSuccess hides it.
                showProgressDialog();
                Api.editpassword(APP.getToken(), password, newpassword, new TextHttpResponseHandler() {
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
                            // Closes only on an ok reply; otherwise the fields keep their text for
                            // another try.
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
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("修改密码");
        setVisibleLeft(true);
        initListener();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private void initListener() {
        mCbDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked reveals the text and checked masks it, so the checked state means
                // hidden; only et_pwd is affected, not et_old_pwd.
                if (!isChecked) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Places the cursor after the last character so typing continues at the end
                    // once the display mode switches.
                    et_pwd.setSelection(et_pwd.getText().toString().length());
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_pwd.setSelection(et_pwd.getText().toString().length());

                }
            }
        });


    }
}
