/*
 * Shows the buy-back details for one order and lets the user pay them from a bank card after
 * entering a six-digit transaction password. initData reads orderID from the starting intent, and
 * each onResume reloads the details through repurchasePhone when a token exists. A successful load
 * fills the views and then calls loadDefaultBankCard, which puts the first card into bankID. The
 * confirm button checks whether a transaction password exists and opens either a keypad to set one
 * or a keypad to enter it. Entering the password calls repurchaseConfirm, whose parsed response is
 * kept in commitEntity and read later by the input keypad's onPasswordCorrectly callback to pick
 * the result screen.
 */
package com.dravadex.xyhs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.entity.MyBankCardEntity;
import com.dravadex.xyhs.entity.PasswordStatusEntity;
import com.dravadex.xyhs.entity.RepurchasePhoneEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.fragment.ChooseBankCardFragment;
import com.dravadex.xyhs.ui.fragment.InputPasswordKeypadFragment;
import com.dravadex.xyhs.ui.fragment.SetPasswordKeypadFragment;
import com.dravadex.xyhs.ui.view.pwdkeypad.Callback;

import cz.msebera.android.httpclient.Header;

/**
 * Serves as the card chooser's ChooseBankCallBack, so a card picked there updates the same account
 * views and bankID that loadDefaultBankCard fills.
 */
public class RepoActivity extends BaseActivity implements ChooseBankCardFragment.ChooseBankCallBack {
    /**
     * Starts empty and is replaced in initData by the "orderID" extra, which is null when the
     * intent has no such extra. The same value is sent both to load the details and to confirm the
     * buy-back.
     */
    private String orderID="";
    /**
     * Keypad for creating a transaction password, held in a field so the addtranspassword
     * callbacks can dismiss it.
     */
    private SetPasswordKeypadFragment mKeypadSet;
    /**
     * Keypad for entering the password. repurchaseConfirm's handler marks it right or wrong or
     * dismisses it, and its onPasswordCorrectly callback reads commitEntity.
     */
    private InputPasswordKeypadFragment mKeypadInput;
    @ViewInject(R.id.tv_phone_model_1)
    TextView tv_phone_model_1;
    @ViewInject(R.id.tv_recycle_price_1)
    TextView tv_recycle_price_1;
    @ViewInject(R.id.tv_lease_days_1)
    TextView tv_lease_days_1;
    @ViewInject(R.id.tv_rent_1)
    TextView tv_rent_1;
    @ViewInject(R.id.tv_deposit_1)
    TextView tv_deposit_1;
    @ViewInject(R.id.tv_pay_amount_1)
    TextView tv_pay_amount_1;
    /**
     * Label whose text repurchasePhone switches according to is_overdue, while tv_deposit_1 shows
     * either the deposit or the overdue liquidation amount.
     */
    @ViewInject(R.id.tv_deposit)
    TextView tv_deposit;
    /**
     * Row that repurchasePhone shows only when is_overdue is not "0".
     */
    @ViewInject(R.id.rl_overdue)
    RelativeLayout rl_overdue;
    @ViewInject(R.id.tv_overdue)
    TextView tv_overdue;
    @ViewInject(R.id.tv_overdue_1)
    TextView tv_overdue_1;
    @ViewInject(R.id.tv_rent)
    TextView tv_rent;
    /**
     * Shown only when isCutOrder is not "0", together with the remaining amount in
     * tv_remain_repay_amount.
     */
    @ViewInject(R.id.tv_remain_repay)
    View tv_remain_repay;
    /**
     * Details from the last successful repurchasePhone parse. The 508 branch of repurchaseConfirm
     * and onPasswordCorrectly read its isCutOrder and cutSurplusPrice to pick a result type.
     */
    private RepurchasePhoneEntity repurchasePhoneEntity;
    @ViewInject(R.id.account_name)
    TextView account_name;//银行卡名字
    @ViewInject(R.id.iv_bank_icon)
    ImageView iv_bank_icon;//银行卡图标
    /**
     * Last parsed confirm response. onPasswordCorrectly opens a result screen only when this is
     * non-null, and it passes along its msg.
     */
    private BaseEntity commitEntity;
    @ViewInject(R.id.tv_remain_repay_amount)
    TextView tv_remain_repay_amount;
    @ViewInject(R.id.rl_account)
    LinearLayout rl_account;
    @ViewInject(R.id.tv_make_sure)
    TextView tv_make_sure;



    /**
     * Stays null until loadDefaultBankCard finds a card or the user picks one in the chooser. Each
     * later load or pick overwrites it.
     */
    private String bankID=null;//银行卡ID




    /**
     * Adds nothing to the base class setup. The layout, views and intent data are handled in
     * getContentViewLayoutId, initView and initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    /**
     * Handles the back button, the account row that opens the card chooser, and the confirm button
     * that starts the password step.
     */
    @OnClick({R.id.im_back,R.id.rl_account,R.id.tv_make_sure})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                this.finish();
                break;
            case R.id.rl_account:
                // Fetches the card list afresh on every tap, so the chooser reflects cards added
                // since the last load.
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
                        // When the response is not ok, only the server message is shown and no
                        // chooser opens. An ok response with no data still opens the chooser with
                        // null.
                        if (myBankCardEntity.isOk()){
                            if (myBankCardEntity.data==null){
                                ChooseBankCardFragment mChooseBankCardFragment = ChooseBankCardFragment.newInstance(null, "0");
                                mChooseBankCardFragment.show(getSupportFragmentManager(), "ChooseBankCardFragment");
                            }else{
                                ChooseBankCardFragment mChooseBankCardFragment = ChooseBankCardFragment.newInstance(myBankCardEntity.data, "0");
                                mChooseBankCardFragment.show(getSupportFragmentManager(), "ChooseBankCardFragment");
                            }
                        }else{
                            showToast(myBankCardEntity.msg);
                        }
                    }
                });
                break;
            case R.id.tv_make_sure:
                // The progress dialog is the non-cancelable kind while the password-status request
                // runs.
                showNonCancelableProgressDialog();
                // With no token the server is not called. The user is sent to login and the
                // session is cleared instead.
                if(TextUtils.isEmpty(APP.getToken())){
                    hideProgressDialog();
                    readyGo(LoginActivity.class);
                    APP.logout();
                }else{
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
                                // The server's trans_password flag picks the keypad: "0" opens the
                                // one for setting a password, and any other value opens the one
                                // for entering it.
                                startInputPwdKeyward(passwordStatusEntity.data.trans_password);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Reloads on every resume, for example after returning from SetBankCardActivity. Each reload
     * refreshes the details and reselects the first card. Without a token nothing is loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(APP.getToken())){
             repurchasePhone(orderID,APP.getToken());
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_repo;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Initial title only. repurchasePhone switches it when the order is a partial repayment.
        setTopTitle("立即回购");
        findViewById(R.id.im_back).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Reads orderID before onResume sends it in the details request.
        Intent intent=getIntent();
        if (intent!=null)
            orderID=intent.getStringExtra("orderID");
    }



    /**
     * 立即回购
     * @param id
     * @param token
     */
    private void repurchasePhone(String id,String token) {

        // No progress dialog is shown for this request. A failure only shows a toast, and the
        // views keep their previous values.
        Api.repurchasePhone(id, token, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("数据加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                repurchasePhoneEntity = AbGsonUtil.json2Bean(responseString, RepurchasePhoneEntity.class);
                if (repurchasePhoneEntity.isOk()) {
                    tv_phone_model_1.setText(repurchasePhoneEntity.data.getMobilType());
                    tv_recycle_price_1.setText(repurchasePhoneEntity.data.getRecoveryPrice());
                    tv_lease_days_1.setText(repurchasePhoneEntity.data.getDays());
                    tv_rent_1.setText(repurchasePhoneEntity.data.getRent());
                    // Only the exact string "0" counts as not overdue. Any other value, including
                    // null, since "0".equals(null) is false, takes the overdue branch.
                    if ("0".equals(repurchasePhoneEntity.data.is_overdue)){
                        tv_deposit.setText("押金");
                        tv_deposit_1.setText(repurchasePhoneEntity.data.getDeposit());
                        rl_overdue.setVisibility(View.GONE);

                    }else{
                        tv_deposit.setText("逾期租金");
                        tv_deposit_1.setText(repurchasePhoneEntity.data.getOverdueLiquidation());
                        rl_overdue.setVisibility(View.VISIBLE);

                        tv_overdue_1.setText(repurchasePhoneEntity.data.overdueInterest);
                    }
                    tv_pay_amount_1.setText(repurchasePhoneEntity.data.getTotalPay());//需付款

                    // The same rule applies here: isCutOrder "0" gives the full buy-back title and
                    // hides the remaining-amount row. Any other value, null included, switches to
                    // the partial-repayment title and shows cutSurplusPrice.
                    if("0".equals(repurchasePhoneEntity.data.isCutOrder)){
                        tv_remain_repay.setVisibility(View.GONE);
                        setTopTitle("立即回购");
                    }else{
                        setTopTitle("部分还款");
                        tv_remain_repay.setVisibility(View.VISIBLE);
                        tv_remain_repay_amount.setText(repurchasePhoneEntity.data.cutSurplusPrice);//剩余还款
                    }
                    // The card is loaded only after the details load succeeds. Because every
                    // successful reload selects the first card again, a card picked in the chooser
                    // is replaced whenever the details reload.
                    loadDefaultBankCard();
                } else {
                    showToast(repurchasePhoneEntity.msg);
                }

            }
        });

    }

    /**
     * 立即回购确定
     * @param token
     * @param transpassword
     * @param id
     * @param bankid
     */
    private void repurchaseConfirm(String token,String transpassword,String id,String bankid) {
        // The dialog is hidden in both callbacks before the response is handled.
        showNonCancelableProgressDialog();
        Api.repurchaseConfirm(token,transpassword,id,bankid, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("数据加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
              hideProgressDialog();
               commitEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                // Success only tells the keypad the password was right. The result screen is
                // opened in the keypad's onPasswordCorrectly callback, which relies on
                // commitEntity having just been set above.
                if (commitEntity.isOk()) {
                    if (mKeypadInput != null)
                        mKeypadInput.setPasswordState(true);
                } else if (commitEntity.code==1008||commitEntity.code==1009) {
                    if (mKeypadInput != null)
                        mKeypadInput.dismissAllowingStateLoss();
                    showToast(commitEntity.msg);
                    readyGo(LoginActivity.class);
                    APP.logout();
                }else if(commitEntity.code==508){
                    if (mKeypadInput != null)
                        mKeypadInput.dismissAllowingStateLoss();
                    // A 508 result with an outstanding amount above zero opens the result screen
                    // with type 7; otherwise type 0. For example, "120.50元" becomes "120.50" and
                    // picks 7, while "0元", an empty amount or no loaded details pick 0.
                    if(repurchasePhoneEntity!=null&&repurchasePhoneEntity.data!=null&&!"0".equals(repurchasePhoneEntity.data.isCutOrder)&& repurchasePhoneEntity.data.cutSurplusPrice!=null){
                        String cutSurplusPrice = repurchasePhoneEntity.data.cutSurplusPrice.replace("元","");
                        if (cutSurplusPrice.length()>0&&Double.valueOf(cutSurplusPrice)>0){
                            Bundle bundle=new Bundle();
                            bundle.putInt("type",SubmitSuccessfulActivity.REPO_FAILED);
                            bundle.putString("msg",commitEntity.msg);
                            readyGo(SubmitSuccessfulActivity.class,bundle);
                        }else{
                            Bundle bundle=new Bundle();
                            bundle.putInt("type",SubmitSuccessfulActivity.REPURCHASE_FAILED);
                            bundle.putString("msg",commitEntity.msg);
                            readyGo(SubmitSuccessfulActivity.class,bundle);
                        }
                    }else{
                        Bundle bundle=new Bundle();
                        bundle.putInt("type",SubmitSuccessfulActivity.REPURCHASE_FAILED);
                        bundle.putString("msg",commitEntity.msg);
                        readyGo(SubmitSuccessfulActivity.class,bundle);
                    }
                }else {
                     if (mKeypadInput != null)
                    mKeypadInput.setPasswordState(false);
                    showToast(commitEntity.msg);
                }

            }
        });

    }

    //加载银行卡信息
    public void loadDefaultBankCard(){
        // Unlike the chooser path, this does not check isOk. A card is taken whenever the parsed
        // data holds a non-empty list.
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
                // The first card in the list becomes the selected payment card. When there is no
                // card, the previous selection and bankID are kept.
                if (myBankCardEntity.data!=null&&myBankCardEntity.data.list!=null&&!myBankCardEntity.data.list.isEmpty()){
                    MyBankCardEntity.MyBankCard.ListBean item=myBankCardEntity.data.list.get(0);
                    // Shows the bank name with the card number after removing asterisks and
                    // trimming. For example, "**** **** 1234" becomes "  1234" after the replace
                    // and "1234" after the trim. Glide shows icon_huankuan if the image fails to
                    // load.
                    account_name.setText(item.bank_name+"("+item.card_number.replace("*","").trim()+")");
                    Glide.with(mContext).load(item.image).error(R.drawable.icon_huankuan).into(iv_bank_icon);
                    bankID=item.id;
                }

            }
        });
    }

    /**
     * The single-id overload is left empty, so a selection only takes effect through the
     * four-argument overload below.
     */
    @Override
    public void onChooseCompleted(String id) {

    }

    @Override
    public void onChooseCompleted(String id, String image, String bank_name, String card_number) {
        // Uses the same display format as loadDefaultBankCard and replaces bankID with the picked
        // card.
        account_name.setText(bank_name+"("+card_number.replace("*","").trim()+")");
        Glide.with(mContext).load(image).error(R.drawable.icon_huankuan).into(iv_bank_icon);
        bankID=id;
    }

    @Override
    public void onAddBank() {
        // Opens SetBankCardActivity in ADD mode. On return, onResume reloads the details and the
        // default card.
        Bundle b = new Bundle();
        b.putInt("TYPE", SetBankCardActivity.ADD);
        readyGo(SetBankCardActivity.class, b);
    }

    /**
     * Only forwards to the base class and handles no events here.
     */
    @Override
    public void onEventMainThread(EventCenter eventCenter) {
        super.onEventMainThread(eventCenter);
    }

    /**
     * 输入支付密码
     */
    private void startInputPwdKeyward(String trans_password) {

        // "0" means no transaction password is set yet. Any other value opens the entry keypad.
        if (trans_password.equals("0")) {
            mKeypadSet = new SetPasswordKeypadFragment();
            // Both keypads take exactly six digits.
            mKeypadSet.setPasswordCount(6);
            mKeypadSet.setCallback(new Callback() {
                @Override
                public void onForgetPassword() {
                    readyGo(ForGetTransactionPwdActivity.class);
                }

                @Override
                public void onInputCompleted(CharSequence password) {
                    // Creates the password with the typed digits. Both callbacks call
                    // hideProgressDialog even though this method does not show one.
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
                                // After the password is created, the entry keypad opens at once by
                                // passing "1", and the set keypad is dismissed after it.
                                startInputPwdKeyward("1");
                                mKeypadSet.dismiss();
                            } else {
                                // On failure the set keypad is dismissed with the server message,
                                // and the user must tap confirm again to retry.
                                showToast(baseEntity.msg);
                                mKeypadSet.dismiss();
                            }
                        }
                    });

                }
                @Override
                public void onPasswordCorrectly() {
                     // The set keypad is closed without state loss checks, so this works even if
                     // the activity state was already saved.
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
            // The entry path, reached on the first confirm when a password already exists, or
            // right after one is created.
            mKeypadInput = new InputPasswordKeypadFragment();
            mKeypadInput.setPasswordCount(6);
            mKeypadInput.setCallback(new Callback() {
                @Override
                public void onForgetPassword() {
                    readyGo(ForGetTransactionPwdActivity.class);

                }
                @Override
                public void onInputCompleted(CharSequence password) {  //确认购买
                    // bankID is whatever card was selected last, either the first card from
                    // loadDefaultBankCard or one picked in the chooser, and may still be null.
                    // orderID comes from the starting intent.
                    repurchaseConfirm(APP.getToken(),String.valueOf(password),orderID,bankID);
                }

                @Override
                public void onPasswordCorrectly() {
                    // The keypad is closed before any navigation. No result screen opens unless a
                    // confirm response has been stored in commitEntity.
                    mKeypadInput.dismissAllowingStateLoss();
                    if(commitEntity!=null){
                        // This relies on repurchasePhoneEntity from the last repurchasePhone call;
                        // without its details it falls back to type 1. The amount is parsed after
                        // stripping "元": "35元" gives 35 and opens type 6, while "0元" or "" falls
                        // back to type 1.
                        if(repurchasePhoneEntity!=null&&repurchasePhoneEntity.data!=null&&!"0".equals(repurchasePhoneEntity.data.isCutOrder)&&repurchasePhoneEntity.data.cutSurplusPrice!=null){
                            String cutSurplusPrice = repurchasePhoneEntity.data.cutSurplusPrice.replace("元","");
                            if (cutSurplusPrice.length()>0&&Double.valueOf(cutSurplusPrice)>0){
                                Bundle bundle=new Bundle();
                                bundle.putInt("type",SubmitSuccessfulActivity.REPO_SUCCESS);
                                bundle.putString("msg",commitEntity.msg);
                                readyGo(SubmitSuccessfulActivity.class,bundle);
                            }else{
                                Bundle bundle=new Bundle();
                                bundle.putInt("type",SubmitSuccessfulActivity.REPURCHASE_SUCCESS);
                                bundle.putString("msg",commitEntity.msg);
                                readyGo(SubmitSuccessfulActivity.class,bundle);
                            }
                        }else{
                            Bundle bundle=new Bundle();
                            bundle.putInt("type",SubmitSuccessfulActivity.REPURCHASE_SUCCESS);
                            bundle.putString("msg",commitEntity.msg);
                            readyGo(SubmitSuccessfulActivity.class,bundle);
                        }
                    }
                }
                @Override
                public void onCancel() {

                }

                @Override
                public void dismiss() {
                    if (mKeypadInput.isPasswordCorrect()) { // 支付密码输入正确

                    }else{

                    }
                }
            });
            mKeypadInput.show(getSupportFragmentManager(), "PasswordKeypad");
        }
    }
}
