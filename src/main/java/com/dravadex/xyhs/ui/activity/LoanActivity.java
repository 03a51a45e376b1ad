/*
 * Runs the loan application screen, where the user enters an amount, sees the server's fee
 * breakdown and submits the loan. On start it asks the server for the allowed amount range and the
 * fee rates, and shows fees at once if the launching intent supplied an amount. Fees are fetched
 * again when the soft keyboard closes with an in-range amount, and when an event with code 5
 * brings a new coupon. Submitting runs several network replies in sequence: the amount is
 * registered and a pocket id is returned, a bank card is picked, the transaction password is set
 * or checked, and the collected bank_id, password and pocketId are handed to
 * OverdueNoticeActivity. The fields shared across these callbacks (limits, coupon, pocketId,
 * bank_id) only hold values once the matching reply has succeeded.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.entity.CalculateEntity;
import com.dravadex.xyhs.entity.CalculateresultEntity;
import com.dravadex.xyhs.entity.GetAmountEntity;
import com.dravadex.xyhs.entity.MyBankCardEntity;
import com.dravadex.xyhs.entity.NextStepEntity;
import com.dravadex.xyhs.entity.PasswordStatusEntity;
import com.dravadex.xyhs.entity.WebViewDataEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.fragment.ChooseBankCardFragment;
import com.dravadex.xyhs.ui.fragment.InputPasswordKeypadFragment;
import com.dravadex.xyhs.ui.fragment.SetPasswordKeypadFragment;
import com.dravadex.xyhs.ui.view.CustomTextViewBold;
import com.dravadex.xyhs.ui.view.pwdkeypad.Callback;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

/**
 * 填写借款页面
 */
public class LoanActivity extends BaseActivity implements ChooseBankCardFragment.ChooseBankCallBack, View.OnLayoutChangeListener {
    /**
     * This field and the eight CustomTextViewBold fields after it show the fee breakdown from
     * calculateresult. onLayoutChange resets all nine to zero text when the amount field is
     * emptied.
     */
    @ViewInject(R.id.platform_management_fee)
    CustomTextViewBold platform_management_fee;
    @ViewInject(R.id.quick_trial_fee)
    CustomTextViewBold quick_trial_fee;
    @ViewInject(R.id.collection_of_channel_fee)
    CustomTextViewBold collection_of_channel_fee;
    @ViewInject(R.id.user_management_fee)
    CustomTextViewBold user_management_fee;
    @ViewInject(R.id.loan_inerest_rate)
    CustomTextViewBold loan_inerest_rate;
    @ViewInject(R.id.customTextViewBold2)
    CustomTextViewBold return_fee;//应还款金额
    @ViewInject(R.id.coupon_fee)
    CustomTextViewBold coupon_fee;
    @ViewInject(R.id.comprehensive_fee)
    CustomTextViewBold comprehensive_fee;
    @ViewInject(R.id.total_fee)
    CustomTextViewBold total_fee;
    /**
     * Shows the selected coupon title, or the placeholder text when the title is empty; it is set
     * both from the intent and from event code 5.
     */
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;
    /**
     * Holds the allowed-range text built from getamount; onLayoutChange reuses this same text as
     * the toast for an out-of-range amount.
     */
    @ViewInject(R.id.tv_available)
    TextView tv_available;
    @ViewInject(R.id.et_money)
    EditText et_money;
    /**
     * Root layout whose bottom edge onLayoutChange watches to tell when the soft keyboard opens or
     * closes.
     */
    @ViewInject(R.id.root)
    LinearLayout root;
    /**
     * Card id from the chooser. It is stored only after the password-status reply succeeds, and
     * LoanRequest reads it.
     */
    private String bank_id;
    /**
     * Starts as the intent extra and is sent with the add request; a successful add replaces it
     * with the server's pocket_id.
     */
    private String pocketId;
    /**
     * Coupon value sent with both calculateresult and add; it comes from the intent first, then
     * from event code 5.
     */
    private String coupon = null;
    private String title = null;
    private InputPasswordKeypadFragment mKeypadInput;
    private SetPasswordKeypadFragment mKeypadSet;
    /**
     * Upper limit as a whole-number string, cut in initData; null until getamount succeeds.
     */
    private String avilable_amount;
    /**
     * Lower limit, kept in the same form and under the same null rule as avilable_amount.
     */
    private String borrow_min_amount;
    /**
     * This field and the four below are raw rate strings from calculate. They are only forwarded
     * to the calculator screen and stay null if that request failed.
     */
    private String loan_inerest;
    private String quick_trial;
    private String collection_of_channel;
    private String platform_management;
    private String user_management;

    /**
     * Handles the submit, coupon, calculator and contract clicks; only the submit path checks the
     * entered amount first.
     */
    @OnClick({R.id.bt_next, R.id.ll_change_pwd, R.id.tv_jisuanqi,R.id.agreement})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_next://下一步
                String money = et_money.getText().toString().trim();
                if (TextUtils.isEmpty(money)) {
                    showToast(et_money.getHint().toString());
                    return;
                } else {
                    // Both limits come from the getamount response and are null until it arrives
                    // (or when it failed); then nothing is rejected here and the server checks the
                    // amount. This step rejects amounts above the available limit and ranges whose
                    // minimum exceeds the maximum; the lower bound itself is checked when the
                    // keyboard closes.
                    double etMoney = Double.parseDouble(money);
                    // A missing lower limit counts as 0, so only the upper check can reject
                    // anything before getamount replies.
                    double lowMoney = borrow_min_amount == null ? 0 : Double.parseDouble(borrow_min_amount);
                    // A missing upper limit becomes Double.MAX_VALUE, so no amount can exceed it.
                    double highMoney = avilable_amount == null ? Double.MAX_VALUE : Double.parseDouble(avilable_amount);
                    // Example with limits 500 and 3000: an input of 3500 shows the over-limit
                    // toast and stops, while 2000 falls through. With limits 5000 and 3000, every
                    // amount of 3000 or less hits the second branch instead.
                    if (etMoney > highMoney) {
                        showToast("超出可借金额");
                        return;
                    } else if(lowMoney>highMoney){
                        showToast("可借额度不够");
                        return;
                    }else {
                        // Starts the chain NextStep -> showBankCardChooser -> onChooseCompleted
                        // -> password keypad -> LoanRequest.
                        NextStep();
                        return;
                    }
                }
            // Only opens the coupon list. A new coupon reaches this screen through onEventComing
            // with event code 5, not through this call.
            case R.id.ll_change_pwd://查看优惠券
                readyGo(SelectCouponsActivity.class);
                break;
            case R.id.tv_jisuanqi:
                // The calculator gets the marker "0" plus the five rate strings, which may be null
                // if calculate has not succeeded.
                Bundle bundle = new Bundle();
                bundle.putString("calculator", "0");
                bundle.putString("platform_management",platform_management);
                bundle.putString("quick_trial",quick_trial);
                bundle.putString("collection_of_channel",collection_of_channel);
                bundle.putString("user_management",user_management);
                bundle.putString("loan_inerest",loan_inerest);
                readyGo(LoanCalcActivity.class, bundle);
                break;
            case R.id.agreement://借款合同
                // The dialog is hidden in both callbacks; a reply that is not ok opens nothing and
                // shows no message.
                showProgressDialog();
                Api.loanagreement(new TextHttpResponseHandler() {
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
                            bundle.putString("BUNDLE_KEY_TITLE", webViewDataEntity.data.title);
                            bundle.putString("BUNDLE_KEY_URL", webViewDataEntity.data.link);
                            readyGo(WebViewActivity.class, bundle);
                        }


                    }
                });
                break;

        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_loan;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout listener is registered here so that onLayoutChange can recalculate fees when
        // the keyboard closes.
        setVisibleLeft(true);
        setTopTitle("借款");
        root.addOnLayoutChangeListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Fetches the allowed range; its reply fills the two limit fields that both amount checks
        // read.
        Api.getamount(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                GetAmountEntity getAmountEntity = AbGsonUtil.json2Bean(responseString, GetAmountEntity.class);
                if (getAmountEntity.isOk()) {
                    borrow_min_amount=getAmountEntity.data.borrow_min_amount;
                    // Keeps the part before the first dot, e.g. "3000.00" becomes "3000", so
                    // onLayoutChange can use Integer.parseInt on it.
                    borrow_min_amount=borrow_min_amount.split("\\.")[0];
                    avilable_amount = getAmountEntity.data.avilable_amount;
                    avilable_amount=avilable_amount.split("\\.")[0];
                    // With limits 500 and 3000 the hint reads "（可借款500-3000元）".
                    tv_available.setText("（可借款"+borrow_min_amount+"-" +avilable_amount+ "元）");
                } else {
                    showToast(getAmountEntity.msg);
                }
            }
        });
        // The rates from this reply are not shown on this screen; they only feed the calculator
        // bundle.
        Api.calculate(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                CalculateEntity calculateEntity = AbGsonUtil.json2Bean(responseString, CalculateEntity.class);
                if (calculateEntity.isOk()) {
                    loan_inerest = calculateEntity.data.loan_inerest_rate;
                    quick_trial = calculateEntity.data.quick_trial_fee;
                    collection_of_channel = calculateEntity.data.collection_of_channel_fee;
                    platform_management = calculateEntity.data.platform_management_fee;
                    user_management = calculateEntity.data.user_management_fee;
                } else {
                    showToast(calculateEntity.msg);
                }
            }
        });
        // These extras are read after both requests are sent but before their replies arrive,
        // because replies are handled later.
        pocketId = getIntent().getStringExtra("pocketId");
        coupon = getIntent().getStringExtra("coupon");
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            tv_coupon.setText("选择优惠券");
        } else {
            tv_coupon.setText(title);
        }
        // A passed amount such as "2000.50" is cut to "2000", put into the field and priced at
        // once, without the range check, since the limits may not have arrived yet.
        String loan_amount = getIntent().getStringExtra("loan_amount");
        if (!TextUtils.isEmpty(loan_amount)) {
            loan_amount = loan_amount.split("\\.")[0];
            et_money.setText(loan_amount);
            setCalculateresult(loan_amount);
        }
    }

    /**
     * Prices the amount with the current coupon. Only an ok reply updates the nine fee views; a
     * failure or error reply leaves the previous figures in place.
     */
    private void setCalculateresult(String money) {
        Api.calculateresult(money, coupon, APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                CalculateresultEntity calculateresultEntity = AbGsonUtil.json2Bean(responseString, CalculateresultEntity.class);
                if (calculateresultEntity.isOk()) {
                    platform_management_fee.setText(calculateresultEntity.data.platform_management_fee);
                    quick_trial_fee.setText(calculateresultEntity.data.quick_trial_fee);
                    collection_of_channel_fee.setText(calculateresultEntity.data.collection_of_channel_fee);
                    user_management_fee.setText(calculateresultEntity.data.user_management_fee);
                    loan_inerest_rate.setText(calculateresultEntity.data.loan_inerest_rate);
                    return_fee.setText(calculateresultEntity.data.return_fee);
                    // The coupon discount is shown with a leading minus; the empty-amount reset in
                    // onLayoutChange keeps the same "-0.00" form.
                    coupon_fee.setText("-" + calculateresultEntity.data.coupon_fee);
                    comprehensive_fee.setText(calculateresultEntity.data.comprehensive_fee);
                    total_fee.setText(calculateresultEntity.data.total_fee);
                }
            }
        });


    }

    /**
     * 开启密码键盘
     * 0 设置密码 否则 输入密码
     */
    private void startInputPwdKeyward(String trans_password) {
        // The value "0" means no transaction password exists yet, so the set keypad is shown; any
        // other value shows the input keypad.
        if (trans_password.equals("0")) {
            mKeypadSet = new SetPasswordKeypadFragment();
            // Both keypads take six digits.
            mKeypadSet.setPasswordCount(6);
            mKeypadSet.setCallback(new Callback() {

                @Override
                public void onForgetPassword() {
                    readyGo(ForGetTransactionPwdActivity.class);
                }

                @Override
                public void onInputCompleted(final CharSequence password) {
                    // Registers the new password. Once it is accepted, the same password goes
                    // straight to LoanRequest without a separate check; on an error reply the
                    // keypad is dismissed and the message shown.
                    Api.addtranspassword(password.toString(), APP.getToken(), new TextHttpResponseHandler() {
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
                                LoanRequest(password.toString());
                                mKeypadSet.setPasswordState(true);
                            } else {
                                showToast(baseEntity.msg);
                                mKeypadSet.dismiss();
                            }
                        }
                    });

                }

                @Override
                public void onPasswordCorrectly() {
                    // dismissAllowingStateLoss lets the keypad close even after LoanRequest has
                    // started the next activity.
                    mKeypadSet.dismissAllowingStateLoss();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void dismiss() {

                }
            });
            mKeypadSet.show(getSupportFragmentManager(), "PasswordKeypad");
        } else {
            mKeypadInput = new InputPasswordKeypadFragment();
            mKeypadInput.setPasswordCount(6);
            mKeypadInput.setCallback(new Callback() {

                @Override
                public void onForgetPassword() {
                    readyGo(ForGetTransactionPwdActivity.class);
                }

                @Override
                public void onInputCompleted(final CharSequence password) {
                    // Checks the entered password against the server. A match launches
                    // LoanRequest, marks the keypad correct and closes it.
                    Api.checktranspassword(password.toString(), APP.getToken(), new TextHttpResponseHandler() {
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
                                LoanRequest(password.toString());
                                mKeypadInput.setPasswordState(true);
                                mKeypadInput.dismiss();
                            } else {
                                // A wrong password is marked as such and the keypad is not
                                // dismissed here, so the user can enter it again.
                                mKeypadInput.setPasswordState(false);
                                showToast(baseEntity.msg);
                            }
                        }
                    });
                }

                @Override
                public void onPasswordCorrectly() {
                    mKeypadInput.dismissAllowingStateLoss();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void dismiss() {
                    if (mKeypadInput.isPasswordCorrect()) {

                    }
                }
            });
            mKeypadInput.show(getSupportFragmentManager(), "PasswordKeypad");
        }
    }

    @Override
    public void onChooseCompleted(final String id) {
        Api.istranspassword(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                PasswordStatusEntity passwordStatusEntity = AbGsonUtil.json2Bean(responseString, PasswordStatusEntity.class);
                if (passwordStatusEntity.isOk()) {
                    startInputPwdKeyward(passwordStatusEntity.data.trans_password);
                    // Storing the id after show() still comes before any password reply can call
                    // LoanRequest, because those replies arrive in later callbacks.
                    bank_id = id;
                }
            }
        });


    }

    @Override
    public void onChooseCompleted(String id, String image, String bank_name, String card_number) {

    }


    @Override
    public void onAddBank() {
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", SetBankCardActivity.ADD);//1来自借款流程
        readyGo(SetBankCardActivity.class, bundle);
    }

    /**
     * Sends amount, coupon and the current pocketId to the add request. Only an ok reply continues
     * to the card chooser, after storing the returned pocket_id for LoanRequest.
     */
    public void NextStep() {
        String money = et_money.getText().toString().trim();
        Api.add(money, coupon, pocketId, APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                NextStepEntity nextStepEntity = AbGsonUtil.json2Bean(responseString, NextStepEntity.class);
                //获取pocket_id 然后弹起银行卡列表，选择银行卡后，获取trans_password,开启密码键盘逻辑处理
                if (nextStepEntity.isOk()) {
                    pocketId = nextStepEntity.data.pocket_id;
                    showBankCardChooser();
                } else if(nextStepEntity.code == 3003 || nextStepEntity.code == 210) {
                    showToast(nextStepEntity.msg);
                    readyGo(MainActivityV2.class);
                    AbAppManager.getAbAppManager().finishActivity(AmortCompleteActivity.class,AuthSuccessActivity.class, MyCouponActivity.class,MyloanActivity.class,RepayCompleteActivity.class);
                    finish();
                }else{
                    showToast(nextStepEntity.msg);
                }
            }
        });
    }

    public void showBankCardChooser() {
        // This is the only request path here that shows the progress dialog before sending.
        showProgressDialog();
        Api.banklist(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                MyBankCardEntity myBankCardEntity = AbGsonUtil.json2Bean(responseString, MyBankCardEntity.class);
                if (myBankCardEntity.isOk()) {
                    // Both branches open the chooser; a null card list is passed on as null, so
                    // the dialog appears even with no cards.
                    if (myBankCardEntity.data == null) {
                        ChooseBankCardFragment mChooseBankCardFragment = ChooseBankCardFragment.newInstance(null);
                        mChooseBankCardFragment.show(getSupportFragmentManager(), "ChooseBankCardFragment");
                    } else {
                        ChooseBankCardFragment mChooseBankCardFragment = ChooseBankCardFragment.newInstance(myBankCardEntity.data);
                        mChooseBankCardFragment.show(getSupportFragmentManager(), "ChooseBankCardFragment");
                    }
                } else {
                    showToast(myBankCardEntity.msg);
                }
            }
        });
    }

    /**
     * Makes no request itself; it only bundles the card id, password and pocket id for
     * OverdueNoticeActivity. It depends on onChooseCompleted and NextStep having stored the two
     * ids earlier.
     */
    public void LoanRequest(String bargainPassword) {
        Bundle bundle = new Bundle();
        bundle.putString("bank_id", bank_id);
        bundle.putString("bargainPassword", bargainPassword);
        bundle.putString("pocketId", pocketId);
        readyGo(OverdueNoticeActivity.class, bundle);
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        super.onEventComing(eventCenter);
        // The amount is read before the code check, so a coupon event prices whatever is in the
        // field, even an empty string.
        String money = et_money.getText().toString().trim();
        // Code 5 carries the coupon value in getData and its title in getData1; other codes get no
        // handling here beyond the super call.
        if (eventCenter.getEventCode() == 5) {
            coupon = (String) eventCenter.getData();
            title = (String) eventCenter.getData1();
            setCalculateresult(money);
            if (TextUtils.isEmpty(title)) {
                tv_coupon.setText("选择优惠券");
            } else {
                tv_coupon.setText(title);
            }

        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > mScreenHeight / 3)) {//键盘弹起
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > mScreenHeight / 3)) {//键盘关闭
            String money = et_money.getText().toString().trim();
            if (!TextUtils.isEmpty(money)) {
                // Integer parsing of the limits relies on initData having cut them to their whole
                // part. Both limits are null until the getamount response arrives; until then any
                // amount counts as in range.
                int moneys = Integer.parseInt(money);
                int money_low = borrow_min_amount == null ? 0 : Integer.parseInt(borrow_min_amount);
                int money_high = avilable_amount == null ? Integer.MAX_VALUE : Integer.parseInt(avilable_amount);
                // Example with limits 500 and 3000: an amount of 499 shows the range hint as a
                // toast, while 500 and 3000 are both inclusive and priced. Reversed limits show
                // the insufficient-limit toast instead.
                if (money_low > money_high) {
                    showToast("可借额度不够");
                } else {
                    if (moneys >= money_low && moneys <= money_high) {
                        setCalculateresult(money);
                    } else {
                        showToast(tv_available.getText().toString().trim());
                    }
                }

            } else {
                // An empty field resets every fee view to zero text instead of sending a request.
                platform_management_fee.setText("0.00");
                quick_trial_fee.setText("0.00");
                collection_of_channel_fee.setText("0.00");
                user_management_fee.setText("0.00");
                loan_inerest_rate.setText("0.00");
                return_fee.setText("0.00");
                coupon_fee.setText("-0.00");
                comprehensive_fee.setText("0.00");
                total_fee.setText("0.00");
            }
        }

    }
    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            EventBus.getDefault().post(new EventCenter(4));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
