/*
 * Runs the sign-up screen, where the user enters a phone number, an SMS code and a password, and
 * one click handler routes every tap. The code button checks the number, starts a 60-second
 * countdown on its own text view and asks the server to send a registration SMS. The save button
 * checks all fields and the agreement box, then registers. On success it stores the returned token
 * and profile in APP, opens MainActivityV2, closes itself and tags the device for push with the
 * user id. Other taps hide the keyboard, go back, open password recovery, or fetch and show the
 * agreement page.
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

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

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
import com.dravadex.xyhs.entity.LoginEntity;
import com.dravadex.xyhs.entity.WebViewDataEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.utils.AnimUtils;
import com.dravadex.xyhs.utils.CountDownTimerUtils;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 注册页
 */
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.et_mobile)
    EditText et_mobile;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.et_pwd)
    EditText mEtPassword;
    @ViewInject(R.id.cbDisplayPassword)
    CheckBox mCbDisplayPassword;
    @ViewInject(R.id.bt_save)
    Button bt_save;
    @ViewInject(R.id.tv_vcode)
    TextView mTvcode;
    @ViewInject(R.id.cb_protocol)
    CheckBox cb_protocol;
    @ViewInject(R.id.mTvProtocol)
    TextView mTvProtocol;
    /**
     * Holds the number captured when a code is requested. The save branch reads the box into its
     * own local of the same name, so it registers whatever number is typed at that moment.
     */
    private String mobile;


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("注册");
        setVisibleLeft(true);
        // Only the eye checkbox needs a listener here; every other control goes through the
        // annotated click handler.
        initListener();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Receives taps only for the six listed ids. The switch picks a branch by id, and branches
     * that check input return on the first failed check, so no request is sent.
     */
    @OnClick({R.id.root, R.id.tv_login, R.id.bt_save, R.id.tv_vcode, R.id.tv_forget, R.id.mTvProtocol})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.root:
                AbAppUtils.hideSoftInput(mContext);
                break;
            case R.id.tv_login:
                AbAppUtils.hideSoftInput(mContext);
                finish();
                break;
            // Opening recovery also finishes this screen, so backing out of recovery does not come
            // back to sign-up.
            case R.id.tv_forget:
                readyGo(ForgetPwdActivity.class);
                AbAppUtils.hideSoftInput(mContext);
                finish();
                break;
            case R.id.bt_save:
                AbAppUtils.hideSoftInput(mContext);
                // Values are trimmed, so a field holding only spaces counts as empty below.
                String mobile = et_mobile.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                String password = mEtPassword.getText().toString().trim();
                // Checks run in a fixed order: number, code, password, password format, then
                // agreement. Only the first failure is shown as a toast.
                if (TextUtils.isEmpty(mobile)) {
                    showToast("手机号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToast("验证码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showToast("密码不能为空");
                    return;
                }
                // A password that the library's number-and-letter rule rejects gets the 6 to 16
                // character hint; this file does not check the length itself.
                if (!AbStringUtils.isLegalNumberAndLetterPassword(password)) {
                    showToast("6~16为数字+字母组合");
                    return;
                }
                if (!cb_protocol.isChecked()) {
                    showToast("请同意用户协议");
                    return;
                }
                // Both callbacks hide this dialog first, so it never stays up after the request
                // ends.
                showProgressDialog();
                Api.register(mobile, code, password, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        // A body that parses but reports failure goes to the else branch and shows
                        // the server's msg.
                        LoginEntity loginEntity = AbGsonUtil.json2Bean(responseString, LoginEntity.class);
                        if (loginEntity.isOk()) {
                            showToast("注册成功");
                            // The session values are saved before navigating, so they are already
                            // in APP when MainActivityV2 starts.
                            APP.saveToken(loginEntity.data.token);
                            APP.setUserId(loginEntity.data.id);
                            APP.setName(loginEntity.data.nickname);
                            APP.setUserName(loginEntity.data.username);
                            APP.setIDCard(loginEntity.data.card_ID);

                            readyGo(MainActivityV2.class);
                            // finish() only schedules the close, so the push calls below still run
                            // with this activity's context.
                            finish();
                            //-------------------------------------------------------------------------------------------极光推送
                            JPushInterface.resumePush(mContext);
                            // setTags replaces the device's tags with this one-element set holding
                            // the user id. The result callback does nothing with the outcome.
                            Set<String> tagSet = new LinkedHashSet<String>();
                            tagSet.add(loginEntity.data.id);
                            JPushInterface.setTags(mContext, tagSet, new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {

                                }
                            });
                        } else {
                            showToast(loginEntity.msg);
                        }
                    }
                });
                break;
            case R.id.tv_vcode:
                //发送验证码
                AbAppUtils.hideSoftInput(mContext);
                // Kept in the field rather than a local, so the number the SMS was sent to stays
                // on the activity.
                this.mobile = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(this.mobile)) {
                    // An empty number shakes the save button, not the number box, and shows the
                    // box's own hint text as the toast.
                    AnimUtils.startShake(mContext, bt_save);
                    showToast(et_mobile.getHint().toString());
                    return;
                } else if (!AbStringUtils.isPhone(this.mobile)) {//输入不是手机号
                    showToast("请输入正确的手机号");
                    return;
                }
                AbAppUtils.hideSoftInput(mContext);
                // The 60000 ms countdown with 1000 ms ticks starts before the request is sent, so
                // it runs even if sending fails.
                new CountDownTimerUtils(mTvcode, 60000, 1000).start();//开启倒计时
                //发送短信
                Api.sendSms(this.mobile, Api.VERIFICATION.REGISTER, new TextHttpResponseHandler() {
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

                break;

            case R.id.mTvProtocol:
                showProgressDialog();
                // Only a successful reply opens a page. A reply with isOk false closes the dialog
                // and shows no message.
                Api.agreement(new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        WebViewDataEntity webViewDataEntity = AbGsonUtil.json2Bean(responseString, WebViewDataEntity.class);
                        if (webViewDataEntity.isOk()) {
                            Bundle bundle = new Bundle();
                            // Title and link are passed under these two string keys, both taken
                            // straight from the response.
                            bundle.putString("BUNDLE_KEY_TITLE", webViewDataEntity.data.title);
                            bundle.putString("BUNDLE_KEY_URL", webViewDataEntity.data.link);
                            readyGo(WebViewActivity.class, bundle);
                        }
                    }
                });
                break;


        }
    }

    /**
     * 处理事件
     */
    private void initListener() {
        //注册页面点击眼睛 显示明文密码
        mCbDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An unchecked box shows plain text and a checked box masks it. Both branches move
                // the cursor to the end so typing continues after the last character.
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
}
