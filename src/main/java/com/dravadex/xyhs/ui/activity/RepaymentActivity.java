/*
 * Shows the repayment details for one loan, whose id comes from the intent, and takes the user
 * through paying it. initData fetches the details, fills the amount, card and fee texts, and
 * stores bank_id, amount and min_amount for the other branches. The card row opens a chooser whose
 * callback replaces bank_id and the card display. The pay button needs a bank_id, then shows a
 * six-digit keypad. The server checks the entered password before NormalRepayment submits the
 * payment and opens AmortCompleteActivity. The instalment link passes amount, pocket_id and
 * min_amount on to AmortizationLoanActivity.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dream.library.eventbus.EventCenter;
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
import com.dravadex.xyhs.entity.RepaymentEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.fragment.ChooseBankCardFragment;
import com.dravadex.xyhs.ui.fragment.InputPasswordKeypadFragment;
import com.dravadex.xyhs.ui.view.CustomTextViewBold;
import com.dravadex.xyhs.ui.view.pwdkeypad.Callback;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

/**
 * 还款详情
 */
public class RepaymentActivity extends BaseActivity implements ChooseBankCardFragment.ChooseBankCallBack {

    @ViewInject(R.id.tv_bank)
    TextView tv_bank;
    @ViewInject(R.id.tv_overdue)
    TextView tv_overdue;
    @ViewInject(R.id.tv_stages)
    TextView tv_stages;
    @ViewInject(R.id.icon)
    ImageView icon;
    @ViewInject(R.id.amount1)
    CustomTextViewBold amount1;
    @ViewInject(R.id.amount2)
    CustomTextViewBold amount2;
    @ViewInject(R.id.tv_amor_loan)
    TextView tv_amor_loan;

    /**
     * Card used for repayment. When it is null or empty, paying is blocked; initData sets it when
     * the server has a card on file, and the chooser callback sets it after a pick.
     */
    private String bank_id;
    /**
     * Both are filled only when initData's response arrives. A tap on the instalment link before
     * that forwards nulls.
     */
    private String min_amount;
    private String amount;
    /**
     * Loan id read from the "id" extra; it is sent with both the detail request and the repayment
     * request.
     */
    private String pocket_id;
    /**
     * The intent must carry a "hide" extra: initView calls equals on it directly, so a missing
     * extra throws NullPointerException. A value of "0" hides the instalment link, and any other
     * value shows it.
     */
    private String hide;

    /**
     * root is bound but has no case, so taps on it pass through the switch with no action.
     */
    @OnClick({R.id.rl_choosebank, R.id.bt_huankuan, R.id.tv_amor_loan, R.id.root})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.rl_choosebank:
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
                            ChooseBankCardFragment mChooseBankCardFragment;
                            // A null card list still opens the chooser, with null data; both
                            // branches pass "0" as the second argument.
                            if (myBankCardEntity.data == null) {
                                mChooseBankCardFragment = ChooseBankCardFragment.newInstance(null, "0");
                                mChooseBankCardFragment.show(getSupportFragmentManager(), "ChooseBankCardFragment");
                            } else {
                                mChooseBankCardFragment = ChooseBankCardFragment.newInstance(myBankCardEntity.data, "0");
                                mChooseBankCardFragment.show(getSupportFragmentManager(), "ChooseBankCardFragment");
                            }
                        } else {
                            showToast(myBankCardEntity.msg);
                        }
                    }
                });
                break;
            case R.id.tv_amor_loan:
                Bundle bundle = new Bundle();
                // Values go in as Serializable Strings, so the receiving screen must read them
                // under these exact keys.
                bundle.putSerializable("amount", amount);
                bundle.putSerializable("pocket_id", pocket_id);
                bundle.putSerializable("min_amount", min_amount);
                readyGo(AmortizationLoanActivity.class, bundle);
                break;
            case R.id.bt_huankuan:
                // Repayment cannot start until a card is known, either from the server or from the
                // chooser.
                if (TextUtils.isEmpty(bank_id)) {
                    showToast("请选择银行卡");
                    return;
                }

                // A new keypad is built on every tap. The callbacks reach it through the field, so
                // they act on the current instance.
                mKeypadInput = new InputPasswordKeypadFragment();
                mKeypadInput.setPasswordCount(6);
                mKeypadInput.setCallback(new Callback() {
                    @Override
                    public void dismiss() {
                        if (mKeypadInput.isPasswordCorrect()) {
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onPasswordCorrectly() {
                        // dismissAllowingStateLoss avoids the exception a plain dismiss throws
                        // after the activity has saved its state.
                        mKeypadInput.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onInputCompleted(CharSequence password) {

                        // The password is checked with the server first. Only an isOk reply goes
                        // on to submit the repayment, reusing the same password string.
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
                                    NormalRepayment(password.toString());
                                    // The keypad's state is set in both branches, true before
                                    // dismissing and false on a rejected password.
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
                    public void onForgetPassword() {
                        readyGo(ForGetTransactionPwdActivity.class);
                    }
                });
                mKeypadInput.show(getSupportFragmentManager(), "PasswordKeypad");

                break;
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_repayment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        pocket_id = getIntent().getStringExtra("id");
        hide = getIntent().getStringExtra("hide");
        setTopTitle("我的借款");
        setVisibleLeft(true);
        im_back.setVisibility(View.VISIBLE);
        // With "0" as the value, the link is hidden; with "1" or any other value, it shows.
        if (hide.equals("0")) {
            tv_amor_loan.setVisibility(View.GONE);
        } else {
            tv_amor_loan.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Api.repayment(pocket_id, APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                RepaymentEntity repaymentEntity = AbGsonUtil.json2Bean(responseString, RepaymentEntity.class);
                if (repaymentEntity.isOk()) {
                    min_amount = repaymentEntity.data.min_amount;
                    amount = repaymentEntity.data.amount;
                    // "1200.50" shows as "1200" and "50"; an amount with no decimal point, such as
                    // "1200", shows "00" for its decimals.
                    amount1.setText(repaymentEntity.data.amount.split("\\.")[0]);
                    amount2.setText(repaymentEntity.data.amount.split("\\.").length > 1 ? repaymentEntity.data.amount.split("\\.")[1] : "00");
                    // An empty bank_number means no card on file, so bank_id is cleared and the
                    // row asks the user to choose one. Otherwise the row shows the bank name with
                    // bank_number_end.
                    if (repaymentEntity.data.bank_number.isEmpty()) {
                        bank_id = null;
                        tv_bank.setText("选择银行卡");
                    } else {
                        bank_id = repaymentEntity.data.bank_id;
                        // If the card image fails to load, the icon falls back to the local
                        // drawable.
                        Glide.with(mContext).load(repaymentEntity.data.bank_image).error(R.drawable.icon_huankuan).into(icon);
                        tv_bank.setText(repaymentEntity.data.bank_name + "(" + repaymentEntity.data.bank_number_end + ")");
                    }
                    // The percentages and amounts are shown as the server sends them, with no
                    // formatting or rounding.
                    tv_overdue.setText("逾期将收取您" + repaymentEntity.data.overdue_liquidation + "%的违约金，并加收" + repaymentEntity.data.overdue_inerest_rate + "%/日的逾期手续费。");
                    tv_stages.setText("支持分期还款，单次最少还款为本金的" + repaymentEntity.data.mix_percent + "%，并不得小于" + repaymentEntity.data.mix_amount + "元");
                } else {
                    showToast(repaymentEntity.msg);
                }
            }
        });
    }

    /**
     * Shared between the pay branch and its nested callbacks; it is replaced on each pay tap.
     */
    private InputPasswordKeypadFragment mKeypadInput;

    /**
     * 还款
     */
    public void NormalRepayment(String password) {
        showProgressDialog();
        // bank_id and password must already be set: the pay branch blocks a missing card, and the
        // password comes from a server-checked entry.
        Api.normalRepayment(pocket_id, bank_id, password, APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                AmortizationLoanEntity amortizationLoanEntity = AbGsonUtil.json2Bean(responseString, AmortizationLoanEntity.class);
                // A null parse result is treated as a failed request and shows the generic failure
                // toast.
                if (amortizationLoanEntity != null) {
                    if (amortizationLoanEntity.isOk()) {
                        showToast(amortizationLoanEntity.msg);

                        // The whole success response is kept on the shared APP field, not passed
                        // through the intent.
                        APP.amortizationLoanEntity = amortizationLoanEntity;

                        // Code 4 is posted to the default EventBus before navigation, so
                        // subscribers hear about it while this screen is still open.
                        EventBus.getDefault().post(new EventCenter(4));

                        Bundle bundle = new Bundle();
                        bundle.putString("Title", "1");
                        // The completion screen gets "1" under the "Title" key; this screen then
                        // finishes, so back does not return to a paid loan.
                        readyGo(AmortCompleteActivity.class, bundle);
                        finish();
                    } else {
                        showToast(amortizationLoanEntity.msg);
                    }
                } else {
                    showToast("请求失败");
                }
            }
        });
    }

    /**
     * The single-argument variant does nothing here; only the four-argument one updates the card.
     */
    @Override
    public void onChooseCompleted(String id) {

    }

    @Override
    public void onChooseCompleted(String id, String image, String bank_name, String card_number) {
        bank_id = id;
        Glide.with(mContext).load(image).error(R.drawable.icon_huankuan).into(icon);
        // Asterisks are removed and the ends trimmed, so "**** **** 1234" shows as "1234".
        tv_bank.setText(bank_name + "(" + card_number.replace("*", "").trim() + ")");
    }

    @Override
    public void onAddBank() {
        Bundle b = new Bundle();
        // Opens the card screen in add mode; nothing here reloads the card list when it returns.
        b.putInt("TYPE", SetBankCardActivity.ADD);
        readyGo(SetBankCardActivity.class, b);
    }
}
