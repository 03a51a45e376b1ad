/*
 * Signs a user in with phone number and password, then hands off to MainActivityV2. onclick checks
 * both inputs and calls Api.loginForPwd; on an ok response it stores the token and profile fields
 * in APP, posts an EventCenter event, opens MainActivityV2, finishes, and resumes push with the
 * user id as a tag. The back arrow and the hardware back key also open MainActivityV2 rather than
 * simply closing, and a checkbox toggles whether the password is shown.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.LoginEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedHashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_mobile)
    EditText mEtMobile;
    @ViewInject(R.id.et_pwd)
    EditText mEtPassword;
    @ViewInject(R.id.cbDisplayPassword)
    CheckBox mCbDisplayPassword;
    @ViewInject(R.id.im_back)
    ImageButton im_back;
    /**
     * Kept in a field while the password stays local to the click; it holds the trimmed phone
     * number from the last submit.
     */
    private String username;

    @OnClick({R.id.tv_forget, R.id.bt_save, R.id.tv_left, R.id.ll_register, R.id.im_back, R.id.root})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.root:
                // Tapping the root layout only dismisses the keyboard.
                AbAppUtils.hideSoftInput(mContext);
                break;
            case R.id.tv_forget:
                readyGo(ForgetPwdActivity.class);
                break;
            case R.id.bt_save:
                AbAppUtils.hideSoftInput(mContext);
                // Both inputs are trimmed first, so a value of only spaces counts as empty and is
                // rejected before any request is sent.
                username = mEtMobile.getText().toString().trim();
                String pwd = mEtPassword.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    showToast("手机号不能为空");
                    return;
                }

                if (TextUtils.isEmpty(pwd)) {
                    showToast("密码不能为空");
                    return;
                }
                // The dialog is closed in both callbacks, whatever the outcome of the request.
                showProgressDialog();
                Api.loginForPwd(username, pwd, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        LoginEntity entity = AbGsonUtil.json2Bean(responseString, LoginEntity.class);
                        if (entity.isOk()) {
                            showToast("登录成功");
                            // APP is updated before the event is posted and MainActivityV2 is
                            // opened, so both happen after the new token and user fields are
                            // stored.
                            APP.saveToken(entity.data.token);
                            APP.setUserId(entity.data.id);
                            APP.setName(entity.data.nickname);
                            APP.setUserName(entity.data.username);
                            APP.setIDCard(entity.data.card_ID);
                            EventBus.getDefault().post(new EventCenter(4));
                            readyGo(MainActivityV2.class);
                            // finish() does not stop this method, so the push setup below still
                            // runs with mContext.
                            finish();

                            //登陆成功时候   开启推送服务
                            JPushInterface.resumePush(mContext);
                            //设置标签
                            final Set<String> tags = new LinkedHashSet<>();
                            // The only tag is the user id; the result callback ignores whether
                            // setting it succeeded.
                            tags.add(entity.data.id);
                            JPushInterface.setTags(mContext, tags, new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {

                                }
                            });
                        } else {
                           // The server's message is shown and nothing is stored in APP.
                           showToast(entity.msg);
                        }
                    }
                });
                break;
            // Both tv_left and ll_register open the same registration screen.
            case R.id.tv_left:
                readyGo(RegisterActivity.class);
                break;

            case R.id.ll_register:
                readyGo(RegisterActivity.class);
                break;
            // Leaving login goes to MainActivityV2 and closes this screen instead of returning to
            // the previous one.
            case R.id.im_back:
                readyGo(MainActivityV2.class);
                finish();
                break;
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        im_back.setVisibility(View.VISIBLE);
        setTopTitle("信易闪借");
        initListener();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the default close does not also run; every other
        // key keeps its normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            readyGo(MainActivityV2.class);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initListener() {
        mCbDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    //显示密码
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Changing the transformation method can move the cursor, so it is put back at
                    // the end of the text.
                    mEtPassword.setSelection(mEtPassword.getText().toString().length());
                } else {
                    //隐藏密码
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEtPassword.setSelection(mEtPassword.getText().toString().length());
                }
            }
        });
    }
}
