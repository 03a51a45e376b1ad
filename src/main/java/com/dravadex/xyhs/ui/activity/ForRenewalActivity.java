/*
 * Renews a rental order. initData loads the renewal figures for the intent's "orderID", fills the
 * views, then loads the user's bank cards and preselects the first one. The user can pick another
 * card through ChooseBankCardFragment, whose callback overwrites bankID. Submitting first asks the
 * server whether a transaction password exists: if not, a set-password keypad runs first and then
 * opens the input keypad, whose entry goes to commitForRenewal together with orderID and bankID.
 * The fields orderID, bankID, mKeypadInput and commitEntity carry state between these asynchronous
 * callbacks, so the confirm request uses whatever they hold at the moment the password is entered.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.entity.MyBankCardEntity;
import com.dravadex.xyhs.entity.PasswordStatusEntity;
import com.dravadex.xyhs.entity.RenewalEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.fragment.ChooseBankCardFragment;
import com.dravadex.xyhs.ui.fragment.InputPasswordKeypadFragment;
import com.dravadex.xyhs.ui.fragment.SetPasswordKeypadFragment;
import com.dravadex.xyhs.ui.view.pwdkeypad.Callback;

import cz.msebera.android.httpclient.Header;

/**
 * Implements the chooser callback so a picked card or an add-card request comes back to
 * onChooseCompleted and onAddBank.
 */
public class ForRenewalActivity extends BaseActivity implements ChooseBankCardFragment.ChooseBankCallBack {

    @ViewInject(R.id.tv_bank_name)
    TextView tv_bank_name;
    @ViewInject(R.id.iv_bank_icon)
    ImageView iv_bank_icon;
    @ViewInject(R.id.bt_renewal_commit)
    Button bt_renewal_commit;
    @ViewInject(R.id.rl_overdue)
    RelativeLayout rl_overdue;
    @ViewInject(R.id.tv_rent)
    TextView tv_rent;
    @ViewInject(R.id.tv_dib_not_money)
    TextView tv_dib_not_money;
    @ViewInject(R.id.tv_overdue_1)
    TextView tv_overdue_1;
    @ViewInject(R.id.tv_day)
    TextView tv_day;
    @ViewInject(R.id.tv_end_date)
    TextView tv_end_date;
    @ViewInject(R.id.tv_renewal_nper)
    TextView tv_renewal_nper;
    @ViewInject(R.id.tv_nper)
    TextView tv_nper;
    /**
     * Read once in initData and sent with both the renewPhone and renewConfirm requests.
     */
    private String orderID;
    /**
     * Holds the data of the last successful renewPhone response; the views are filled from it.
     */
    private RenewalEntity.Renewal renewal;
    /**
     * Id of the card to pay with, set either from the first card in banklist or from the chooser;
     * it stays null until one of them sets it and is sent to renewConfirm as it is.
     */
    private String bankID;
    private SetPasswordKeypadFragment mKeypadSet;
    /**
     * Only created in the input-keypad branch, which is why commitForRenewal checks it for null
     * before every use.
     */
    private InputPasswordKeypadFragment mKeypadInput;
    /**
     * Last renewConfirm response; onPasswordCorrectly reads its msg for the result screen, so it
     * must have been stored by commitForRenewal first.
     */
    private BaseEntity commitEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_for_renewal;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("立即续租");
        findViewById(R.id.im_back).setVisibility(View.VISIBLE);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        orderID = getIntent().getStringExtra("orderID");
        // Non-cancelable so the screen cannot be used before the figures arrive; it is hidden on
        // failure and after every branch of onSuccess.
        showNonCancelableProgressDialog();
        Api.renewPhone(APP.getToken(), orderID, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("数据加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                RenewalEntity renewalEntity = AbGsonUtil.json2Bean(responseString, RenewalEntity.class);
                if (renewalEntity.isOk()) {
                    renewal = renewalEntity.data;
                    // Example: lastRent "100" and overdueLiquidation "20" give "100元+20元(逾期租金)".
                    // The empty check runs first so Double.valueOf is never given an empty string;
                    // "0" or an empty value hides the overdue row.
                    String dibNotMoney = renewal.getLastRent() + "元";
                    if (!TextUtils.isEmpty(renewal.getOverdueLiquidation()) && Double.valueOf(renewal.getOverdueLiquidation()) > 0) {
                        dibNotMoney += "+" + renewal.getOverdueLiquidation() + "元(逾期租金)";
                        rl_overdue.setVisibility(View.VISIBLE);
                        // The overdue row shows overdueInterest, a different field from the
                        // liquidation amount added to the total above.
                        tv_overdue_1.setText(renewal.overdueInterest + "元");
                    } else {
                        rl_overdue.setVisibility(View.GONE);
                    }
                    tv_dib_not_money.setText(dibNotMoney);
                    tv_day.setText(renewal.getDays() + "天");
                    tv_end_date.setText(renewal.getEndDate());
                    // A renewCount of 3 is shown as "第3期".
                    tv_nper.setText("第" + renewal.getRenewCount() + "期");
                    tv_rent.setText(renewal.getRent() + "元");
                    //加载默认银行卡
                    loadDefaultBankCard();
                } else if (renewalEntity.code == 1008 || renewalEntity.code == 1009) {
                    showToast(renewalEntity.msg);
                    readyGo(LoginActivity.class);
                    APP.logout();
                } else {
                    showToast(renewalEntity.msg);
                }
                hideProgressDialog();
            }

        });
    }

    /**
     * Fetches the card list and preselects its first entry; an empty or missing list leaves the
     * bank views and bankID as they were.
     */
    public void loadDefaultBankCard() {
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
                    //没有银行卡时不显示
                    if (myBankCardEntity.data != null && myBankCardEntity.data.list != null && !myBankCardEntity.data.list.isEmpty()) {
                        MyBankCardEntity.MyBankCard.ListBean item = myBankCardEntity.data.list.get(0);
                        // Example: bank_name "ABC Bank" and card_number "**** 1234" become "ABC
                        // Bank(1234)", because the asterisks are removed and the rest is trimmed.
                        tv_bank_name.setText(item.bank_name + "(" + item.card_number.replace("*", "").trim() + ")");
                        // If the icon image cannot be loaded, Glide shows icon_huankuan instead.
                        Glide.with(mContext).load(item.image).error(R.drawable.icon_huankuan).into(iv_bank_icon);
                        bankID = item.id;
                    }
                } else {
                    showToast(myBankCardEntity.msg);
                }
            }
        });
    }

    @OnClick({R.id.ll_bank_item,//所属银行;
            R.id.bt_renewal_commit,//提交
            R.id.im_back
    })
    void onclick(View view) {
        switch (view.getId()) {
            // The list is fetched again on every tap so the chooser reflects cards added through
            // onAddBank; when data is null, the chooser is given null.
            case R.id.ll_bank_item://所属银行;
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
                            if (myBankCardEntity.data == null) {
                                ChooseBankCardFragment mChooseBankCardFragment = ChooseBankCardFragment.newInstance(null, "0");
                                mChooseBankCardFragment.show(getSupportFragmentManager(), "ChooseBankCardFragment");
                            } else {
                                ChooseBankCardFragment mChooseBankCardFragment = ChooseBankCardFragment.newInstance(myBankCardEntity.data, "0");
                                mChooseBankCardFragment.show(getSupportFragmentManager(), "ChooseBankCardFragment");
                            }
                        } else {
                            showToast(myBankCardEntity.msg);
                        }
                    }
                });
                break;
            case R.id.bt_renewal_commit://提交
                showNonCancelableProgressDialog();
                // With no token, the password check is skipped and the user is sent to log in.
                if (TextUtils.isEmpty(APP.getToken())) {
                    hideProgressDialog();
                    readyGo(LoginActivity.class);
                    APP.logout();
                } else {
                    // The response's trans_password decides which keypad startInputPwdKeyward
                    // shows; a response that is not ok only hides the dialog.
                    Api.istranspassword(APP.getToken(), new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            hideProgressDialog();
                            showToast("请求失败");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            hideProgressDialog();
                            PasswordStatusEntity passwordStatusEntity = AbGsonUtil.json2Bean(responseString, PasswordStatusEntity.class);
                            if (passwordStatusEntity.isOk()) {
                                startInputPwdKeyward(passwordStatusEntity.data.trans_password);
                            }
                        }
                    });
                }
                break;
            case R.id.im_back:
                finish();
                break;
        }
    }

    /**
     * This single-argument form of the callback is ignored here; the four-argument form carries
     * the result.
     */
    @Override
    public void onChooseCompleted(String id) {

    }

    /**
     * Shows only the bank name, without the card-number suffix that loadDefaultBankCard adds, and
     * replaces bankID so the next confirm uses this card.
     */
    @Override
    public void onChooseCompleted(String id, String image, String bank_name, String card_number) {
        tv_bank_name.setText(bank_name);
        Glide.with(mContext).load(image).error(R.drawable.icon_huankuan).into(iv_bank_icon);
        bankID = id;

    }

    /**
     * Opens the card screen in ADD mode through the "TYPE" extra; the new card shows up the next
     * time the chooser reloads the list.
     */
    @Override
    public void onAddBank() {
        Bundle b = new Bundle();
        b.putInt("TYPE", SetBankCardActivity.ADD);
        readyGo(SetBankCardActivity.class, b);
    }

    /**
     * 立即续租提交接口
     */
    private void commitForRenewal(final String password) {
        // Outcomes: ok sets the keypad state to true; 1008/1009 dismisses the keypad and forces a
        // new login; 507 dismisses it and opens the result screen with RENEWAL_AND_FAILURE and the
        // server message; any other code sets the state to false and shows the message without
        // dismissing the keypad here.
        showNonCancelableProgressDialog();
        Api.renewConfirm(APP.getToken(), password, orderID, bankID, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("数据加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                // Stored in a field rather than a local because onPasswordCorrectly needs its msg
                // later.
                commitEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                if (commitEntity.isOk()) {
                    if (mKeypadInput != null) {
                        mKeypadInput.setPasswordState(true);
                    }

                } else if (commitEntity.code == 1008 || commitEntity.code == 1009) {
                    if (mKeypadInput != null) {
                        // Dismissing with state loss allowed avoids an exception if the activity's
                        // state was saved while the request was running.
                        mKeypadInput.dismissAllowingStateLoss();
                    }
                    showToast(commitEntity.msg);
                    readyGo(LoginActivity.class);
                    APP.logout();
                } else if (commitEntity.code == 507) {
                    if (mKeypadInput != null) {
                        mKeypadInput.dismissAllowingStateLoss();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", SubmitSuccessfulActivity.RENEWAL_AND_FAILURE);
                    bundle.putString("msg", commitEntity.msg);
                    readyGo(SubmitSuccessfulActivity.class, bundle);
                } else {
                    if (mKeypadInput != null) {
                        mKeypadInput.setPasswordState(false);
                    }
                    showToast(commitEntity.msg);
                }
            }

        });
    }

    /**
     * "0" means no transaction password exists yet, so a set keypad is shown; any other value
     * shows the input keypad that submits the renewal.
     */
    private void startInputPwdKeyward(String trans_password) {
        if (trans_password.equals("0")) {
            mKeypadSet = new SetPasswordKeypadFragment();
            mKeypadSet.setPasswordCount(6);
            mKeypadSet.setCallback(new Callback() {
                @Override
                public void onInputCompleted(CharSequence password) {
                    // Sends the newly entered six-digit password to be stored as the transaction
                    // password.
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
                                // On success, calls this method again with "1" so the input keypad
                                // opens at once, then closes the set keypad; on failure, the
                                // keypad is closed after the message.
                                startInputPwdKeyward("1");
                                mKeypadSet.dismiss();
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
                public void onForgetPassword() {
                    readyGo(ForGetTransactionPwdActivity.class);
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
                public void onInputCompleted(CharSequence password) {
                    // Every completed entry triggers a confirm request; its result reaches the
                    // keypad through setPasswordState.
                    commitForRenewal(String.valueOf(password));
                }

                @Override
                public void onPasswordCorrectly() {
                    // Closes the keypad and opens the result screen in RENEWAL_AND_SUCCESS mode,
                    // passing on the message from the stored confirm response.
                    mKeypadInput.dismissAllowingStateLoss();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", SubmitSuccessfulActivity.RENEWAL_AND_SUCCESS);
                    bundle.putString("msg",commitEntity.msg);
                    readyGo(SubmitSuccessfulActivity.class, bundle);
                }

                @Override
                public void onForgetPassword() {
                    readyGo(ForGetTransactionPwdActivity.class);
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

}
