/*
 * Lets the user pay part of an outstanding amount and split the rest into instalments. The total,
 * the minimum and pocket_id arrive as intent extras, and initData shows the total and fetches fee
 * settings for the calculator screen. Each time the soft keyboard closes, onLayoutChange checks
 * the typed sum and asks the server for a fee preview. Submitting runs a chain of callbacks: the
 * button checks the sum again and loads bank cards, and choosing a card checks whether a
 * transaction password exists. The keypad then sets or verifies that password, and only after that
 * does AmortizationLoan send the staging request with the chosen bank_id.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.dravadex.xyhs.entity.AmortizationLoanEntity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.entity.MyBankCardEntity;
import com.dravadex.xyhs.entity.PasswordStatusEntity;
import com.dravadex.xyhs.entity.RepaymentCalculateEntity;
import com.dravadex.xyhs.entity.StagingResultsEntity;
import com.dravadex.xyhs.entity.WebViewDataEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.fragment.ChooseBankCardFragment;
import com.dravadex.xyhs.ui.fragment.InputPasswordKeypadFragment;
import com.dravadex.xyhs.ui.fragment.SetPasswordKeypadFragment;
import com.dravadex.xyhs.ui.view.CustomTextViewBold;
import com.dravadex.xyhs.ui.view.pwdkeypad.Callback;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

public class AmortizationLoanActivity extends BaseActivity implements ChooseBankCardFragment.ChooseBankCallBack, View.OnLayoutChangeListener {

    @ViewInject(R.id.et_money)
    EditText et_money;
    @ViewInject(R.id.tv_administra)
    TextView tv_administra;
    @ViewInject(R.id.tv_procedures)
    TextView tv_procedures;
    @ViewInject(R.id.tv_interest)
    TextView tv_interest;
    @ViewInject(R.id.tv_lixi)
    TextView tv_lixi;
    @ViewInject(R.id.tv_yinghuan)
    TextView tv_yinghuan;
    @ViewInject(R.id.bt_fenqi)
    Button bt_fenqi;
    @ViewInject(R.id.root)
    LinearLayout root;
    @ViewInject(R.id.amount1)
    CustomTextViewBold amount1;
    @ViewInject(R.id.amount2)
    CustomTextViewBold amount2;

    /**
     * Total owed, as a decimal string from the "amount" extra; both checks parse it with
     * Double.parseDouble and require the typed sum to be strictly below it.
     */
    private String amount;
    /**
     * Lowest sum allowed, from the "min_amount" extra; it is shown in the input hint and compared
     * against the typed sum.
     */
    private String min_amount;
    /**
     * Sent with every fee preview (stagingCalculation) and with the final staging request.
     */
    private String pocket_id;
    /**
     * Keypad used when no transaction password is set yet; it is kept in a field so its own
     * callbacks can change its state or dismiss it.
     */
    private SetPasswordKeypadFragment mKeypadSet;

    /**
     * Keypad used to verify an existing transaction password, held in a field for the same reason.
     */
    private InputPasswordKeypadFragment mKeypadInput;

    /**
     * Card id from the chooser; it stays null until onChooseCompleted gets an ok password-status
     * reply, and AmortizationLoan reads it.
     */
    private String bank_id;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_amor_loan;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A missing extra leaves the field null.
        amount = getIntent().getStringExtra("amount");
        pocket_id = getIntent().getStringExtra("pocket_id");
        min_amount = getIntent().getStringExtra("min_amount");
        setTopTitle("分期还款");
        setVisibleLeft(true);
        // Lets onLayoutChange react when the soft keyboard resizes the root layout.
        root.addOnLayoutChangeListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // "1200.50" shows "1200" in amount1 and "50" in amount2; an amount with no '.' shows "00"
        // in amount2.
        String integerPart = amount.split("\\.")[0];
        String decimalPart = amount.split("\\.").length > 1 ? amount.split("\\.")[1] : "00";
        amount1.setText(integerPart);
        amount2.setText(decimalPart);

        et_money.setHint("至少还款￥" + min_amount);
        // Fee settings are fetched once per screen and feed only the calculator screen, not the
        // preview figures shown here.
        Api.repaymentCalculate(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                final RepaymentCalculateEntity repaymentCalculateEntity = AbGsonUtil.json2Bean(responseString, RepaymentCalculateEntity.class);
                // On a reply that is not ok, the five fee fields stay null and the calculator
                // receives null extras.
                if (repaymentCalculateEntity.isOk()) {
                    installment_fee = repaymentCalculateEntity.data.installment_fee;
                    staging_management_fee = repaymentCalculateEntity.data.staging_management_fee;
                    staging_loan_inerest_rate = repaymentCalculateEntity.data.staging_loan_inerest_rate;
                    staging_overdue_liquidation = repaymentCalculateEntity.data.staging_overdue_liquidation;
                    staging_overdue_inerest_rate = repaymentCalculateEntity.data.staging_overdue_inerest_rate;
                } else {
                    showToast(repaymentCalculateEntity.msg);
                }
            }
        });
    }

    /**
     * Filled from the repaymentCalculate reply in initData and passed unchanged to
     * LoanCalcActivity.
     */
    private String installment_fee;
    private String staging_management_fee;
    private String staging_loan_inerest_rate;
    private String staging_overdue_liquidation;
    private String staging_overdue_inerest_rate;

    /**
     * Handles three taps: rl_calc opens the calculator with the fee settings, bt_fenqi checks the
     * sum and starts the card and password chain, and agreement opens the loan agreement in a web
     * view.
     */
    @OnClick({R.id.rl_calc, R.id.bt_fenqi, R.id.agreement})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.rl_calc:
                Bundle bundle = new Bundle();
                bundle.putString("calculator", "1");
                bundle.putString("installment_fee", installment_fee);
                bundle.putString("staging_management_fee", staging_management_fee);
                bundle.putString("staging_loan_inerest_rate", staging_loan_inerest_rate);
                bundle.putString("staging_overdue_liquidation", staging_overdue_liquidation);
                bundle.putString("staging_overdue_inerest_rate", staging_overdue_inerest_rate);
                readyGo(LoanCalcActivity.class, bundle);
                break;
            case R.id.bt_fenqi:
                final String money = et_money.getText().toString().trim();
                if (TextUtils.isEmpty(money.replace(".", ""))) {
                    // The hint text, holding the minimum amount, doubles as the error message for
                    // empty (or only decimal points) or too small input.
                    showToast(et_money.getHint().toString().trim());
                    break;
                }
                // With min_amount "100" and amount "1200.50", "50" fails the first check, "1500"
                // fails the second, "1200.5" fails the third and "800" goes on to load bank cards.
                double minAmountValue = Double.parseDouble(min_amount);
                double moneyValue = Double.parseDouble(money);
                double amountValue = Double.parseDouble(amount);
                // Order of checks: below the minimum first, then above the total, then equal to
                // the total, matching the sequence in onLayoutChange.
                if (minAmountValue > moneyValue) {
                    showToast(et_money.getHint().toString().trim());
                    break;
                }
                if (moneyValue > amountValue) {
                    showToast("还款额度不可大于还款金额");
                    break;
                }
                // The whole amount leaves nothing to pay in instalments: with amount "1200.50",
                // "1200.5" and "1200.50" are rejected here, while "1200" passes.
                if (moneyValue == amountValue) {
                    showToast("分期金额应小于还款金额");
                    break;
                }

                // Either banklist callback hides this dialog.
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
                        final MyBankCardEntity myBankCardEntity = AbGsonUtil.json2Bean(responseString, MyBankCardEntity.class);
                        if (myBankCardEntity.isOk()) {
                            // Both branches open the same chooser, and only the card list passed
                            // in differs (null when the reply has no data).
                            if (myBankCardEntity.data == null) {
                                ChooseBankCardFragment mChooseBankCardFragment = ChooseBankCardFragment.newInstance(null, "0");//选择银行卡
                                mChooseBankCardFragment.show(getSupportFragmentManager(), "ChooseBankCardFragment");//选择银行卡
                            } else {
                                ChooseBankCardFragment mChooseBankCardFragment = ChooseBankCardFragment.newInstance(myBankCardEntity.data, "0");//选择银行卡
                                mChooseBankCardFragment.show(getSupportFragmentManager(), "ChooseBankCardFragment");//选择银行卡
                            }

                        } else {
                            showToast(myBankCardEntity.msg);
                        }
                    }
                });
                break;
            case R.id.agreement:
                showProgressDialog();
                // Only an ok reply opens the page; any other reply just closes the dialog and
                // shows nothing.
                Api.loanagreement(new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        final WebViewDataEntity webViewDataEntity = AbGsonUtil.json2Bean(responseString, WebViewDataEntity.class);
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

    /**
     * Fetches the fee breakdown for a partial sum and fills the summary rows and the button label;
     * it is called only from onLayoutChange after its checks pass. The parameter hides the amount
     * field, so the sum sent is the typed value, not the total. On failure, or on a reply that is
     * not ok or has no data, the earlier figures stay as they are.
     */
    private void StagingResults(final String amount) {
        Api.stagingCalculation(amount, pocket_id, APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                final StagingResultsEntity stagingResultsEntity = AbGsonUtil.json2Bean(responseString, StagingResultsEntity.class);
                if (stagingResultsEntity.isOk()) {
                    if (stagingResultsEntity.data != null) {
                        tv_administra.setText(stagingResultsEntity.data.staging_management_fee + "元");
                        tv_procedures.setText(stagingResultsEntity.data.installment_fee + "元");
                        tv_interest.setText(stagingResultsEntity.data.staging_loan_inerest_rate + "元");
                        tv_lixi.setText(stagingResultsEntity.data.residue_rate + "元");
                        // Unlike the other rows, this one gets no "元" suffix, the same as the "0"
                        // reset in onLayoutChange.
                        tv_yinghuan.setText(stagingResultsEntity.data.return_fee);
                        bt_fenqi.setText("分期应还款￥" + stagingResultsEntity.data.total_fee);
                    }
                }
            }
        });

    }


    /**
     * trans_password "0" opens the set-password keypad, which stores the new password through
     * addtranspassword. Any other value opens the input keypad, which verifies through
     * checktranspassword. Either way an ok reply submits the staging request with that same
     * password, so the user types it only once.
     */
    private void startInputPwdKeyward(String trans_password) {
        if (trans_password.equals("0")) {
            mKeypadSet = new SetPasswordKeypadFragment();
            // Six digits, the same length as the input keypad below.
            mKeypadSet.setPasswordCount(6);
            mKeypadSet.setCallback(new Callback() {
                @Override
                public void onForgetPassword() {
                    readyGo(ForGetTransactionPwdActivity.class);
                }

                @Override
                public void onInputCompleted(final CharSequence password) {
                    Api.addtranspassword(password.toString(), APP.getToken(), new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            showToast("请求失败");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                            if (baseEntity.isOk()) {
                                // The password that was just stored is used at once for the
                                // staging request; a rejected one shows the server message and
                                // closes the keypad.
                                AmortizationLoan(password.toString());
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
                    mKeypadSet.dismissAllowingStateLoss();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void dismiss() {

                }
            });
            // Both keypads are shown under the same tag, "PasswordKeypad".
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
                                // A correct password submits the staging request and then
                                // dismisses the keypad; a wrong one shows the server message and
                                // sets the state to false without dismissing it.
                                AmortizationLoan(password.toString());
                                mKeypadInput.setPasswordState(true);
                                mKeypadInput.dismiss();
                            } else {
                                showToast(baseEntity.msg);
                                mKeypadInput.setPasswordState(false);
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


    /**
     * Sends the staging request with pocket_id, bank_id, the field text and the password. money is
     * read again from et_money here, so it is the text in the field at submit time that gets sent.
     */
    private void AmortizationLoan(String password) {
        final String money = et_money.getText().toString().trim();
        showProgressDialog();
        Api.staging(pocket_id, bank_id, money, password, APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                final AmortizationLoanEntity amortizationLoanEntity = AbGsonUtil.json2Bean(responseString, AmortizationLoanEntity.class);
                if (amortizationLoanEntity.isOk()) {
                    // Success stores the reply in a static APP field and posts EventCenter(4) on
                    // the default EventBus before it opens the completion screen with Title "0".
                    APP.amortizationLoanEntity = amortizationLoanEntity;
                    EventBus.getDefault().post(new EventCenter(4));
                    Bundle bundle = new Bundle();
                    bundle.putString("Title", "0");
                    readyGo(AmortCompleteActivity.class, bundle);
                    // Closes RepaymentActivity as well as this screen, so going back from the
                    // completion screen skips both.
                    AbAppManager.getAbAppManager().finishActivity(RepaymentActivity.class);
                    finish();
                } else {
                    showToast(amortizationLoanEntity.msg);
                }
            }
        });
    }

    /**
     * Asks the server whether a transaction password exists before showing a keypad; a failure or
     * a reply that is not ok only hides the dialog and leaves bank_id unset.
     */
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
                    // bank_id is set in the same callback that opens the keypad, before any
                    // password can be entered and sent, so AmortizationLoan sees the chosen card.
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
        Bundle b = new Bundle();
        b.putInt("TYPE", SetBankCardActivity.ADD);
        readyGo(SetBankCardActivity.class, b);
    }

    /**
     * Runs the same three checks as the button, but when the keyboard closes rather than on a tap,
     * and it previews fees instead of submitting. With mScreenHeight 1920 the threshold is 640
     * (integer division). A bottom that moves from 1000 to 1800 grows by 800 and triggers the
     * checks. A move from 1800 to 1000, when the keyboard opens, does not trigger them, and
     * neither does any change from 0. Because positive growth already implies oldBottom - bottom
     * is within the threshold, the test comes down to both values being nonzero and growth above a
     * third.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Recalculate only when the root grows back by more than a third of the screen (soft keyboard hidden)
        if ((oldBottom == 0 || bottom == 0 || oldBottom - bottom <= (mScreenHeight / 3)) && oldBottom != 0 && bottom != 0 && (bottom - oldBottom > (mScreenHeight / 3))) {
            String money = et_money.getText().toString().trim();
            if (!TextUtils.isEmpty(money.replace(".", ""))) {
                double minAmountValue = Double.parseDouble(min_amount);
                double moneyValue = Double.parseDouble(money);
                double amountValue = Double.parseDouble(amount);
                if (minAmountValue > moneyValue) {
                    showToast(et_money.getHint().toString().trim());
                } else if (moneyValue > amountValue) {
                    showToast("还款额度不可大于还款金额");
                } else if (moneyValue == amountValue) {
                    showToast("分期金额应小于还款金额");
                } else {
                    // Only a sum that is at least the minimum and below the total reaches the
                    // server preview; the other cases only toast and leave the summary as it was.
                    StagingResults(money);
                }
            } else {
                // An empty field (or one holding only decimal points) resets the summary to zero
                // so figures for an earlier amount are not left showing.
                tv_administra.setText("0元");
                tv_procedures.setText("0元");
                tv_interest.setText("0元");
                tv_lixi.setText("0元");
                tv_yinghuan.setText("0");
                bt_fenqi.setText("分期应还款");
            }
        }
    }

}
