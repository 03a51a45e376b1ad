/*
 * Shows an order summary passed in as a JSON string, lets the user pick a bank card, and submits
 * the rental with a six-digit transaction password. initData decodes the intent's responseString,
 * fills the labels and the notice dialog, then fetches the bank list to preselect a card into
 * bankID. The confirm button opens the notice dialog. The dialog's confirm button asks the server
 * whether a transaction password exists, then opens either the set-password or the enter-password
 * keypad. The entered password goes to commit, which sends orderID, bankID and the password; the
 * reply decides whether the keypad is marked correct, the user is sent to login, or a result
 * screen opens.
 */
package com.dravadex.xyhs.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dravadex.xyhs.entity.ConfirmOrderEntity;
import com.dravadex.xyhs.entity.MyBankCardEntity;
import com.dravadex.xyhs.entity.PasswordStatusEntity;
import com.dravadex.xyhs.entity.RentMobilEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.fragment.ChooseBankCardFragment;
import com.dravadex.xyhs.ui.fragment.InputPasswordKeypadFragment;
import com.dravadex.xyhs.ui.fragment.SetPasswordKeypadFragment;
import com.dravadex.xyhs.ui.view.pwdkeypad.Callback;

import cz.msebera.android.httpclient.Header;

/**
 * Acts as the click listener for the layout buttons and the dialog's confirm button. It is also
 * the ChooseBankCardFragment callback target, so a card choice writes back into bankID here.
 */
public class ConfirmInfoActivity extends BaseActivity implements View.OnClickListener,ChooseBankCardFragment.ChooseBankCallBack {

    @ViewInject(R.id.tv_phone_model)
    TextView tv_phone_model;

    @ViewInject(R.id.tv_recycle_price)
    TextView tv_recycle_price;

    @ViewInject(R.id.tv_number_of_days_of_lease)
    TextView tv_number_of_days_of_lease;

    @ViewInject(R.id.tv_nper)
    TextView tv_nper;

    @ViewInject(R.id.tv_rent)
    TextView tv_rent;

    @ViewInject(R.id.deposit)
    TextView deposit;

    @ViewInject(R.id.tv_book_value)
    TextView tv_book_value;

    @ViewInject(R.id.confirm_commit)
    Button confirm_commit;

    @ViewInject(R.id.iv_bank_icon)
    ImageView iv_bank_icon;
    @ViewInject(R.id.tv_bank_name)
    TextView tv_bank_name;

    /**
     * Raw JSON from the launching intent; initData parses it into confirmOrderEntity.
     */
    private String responseString;
    /**
     * Order identifier from the intent, passed unchanged to the rental request in commit.
     */
    private String orderID;
    /**
     * Card id sent with the rental. It is set from the first card of the bank list or by
     * onChooseCompleted, and stays null if neither runs.
     */
    private String bankID;
    private ConfirmOrderEntity confirmOrderEntity;
    /**
     * Last rental reply, stored in commit's onSuccess and read by the input keypad's
     * onPasswordCorrectly for its message.
     */
    private RentMobilEntity rentMobilEntity;
    @ViewInject(R.id.im_back)
    View im_back;

    private InputPasswordKeypadFragment mKeypadInput;
    private SetPasswordKeypadFragment mKeypadSet;
    /**
     * Notice dialog built in initView; initData writes the notice text into it and confirm_commit
     * shows it.
     */
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewLayoutId() {

        return R.layout.activity_confirm_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("确认信息");
        im_back.setVisibility(View.VISIBLE);
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog=new Dialog(this);
        dialog.setContentView(R.layout.dialog_confirm_info);
        dialog.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        // initData calls setText on dialog_content, so this lookup must have run before then.
        dialog_content=dialog.findViewById(R.id.dialog_content);
        // Touches outside the dialog leave it open, so the user has to act on the dialog itself.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        // hide the system title divider of the dialog
        try  {
            // The system title divider id is looked up by name at runtime. If the id or view is
            // not found, the exception is caught and only logged, and the divider is left as it
            // is.
            int dividerID = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerID);
            divider.setBackgroundColor(Color.TRANSPARENT);
           divider.setVisibility(View.GONE);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            responseString = intent.getStringExtra("responseString");
            orderID = intent.getStringExtra("orderID");
        }
        // When the intent is null, responseString stays null and is parsed as such.
        confirmOrderEntity = AbGsonUtil.json2Bean(responseString,ConfirmOrderEntity.class);
        // Only a reply flagged ok fills the labels and the notice text. Either way, the bank list
        // still loads below.
        if (confirmOrderEntity.isOk()) {
            tv_phone_model.setText(confirmOrderEntity.data.getMobilType());
            tv_recycle_price.setText(confirmOrderEntity.data.getRepurchasePrice());
            tv_number_of_days_of_lease.setText(confirmOrderEntity.data.getDays());
            tv_nper.setText(confirmOrderEntity.data.getRenewCount());
            tv_rent.setText(confirmOrderEntity.data.getRent());
            deposit.setText(confirmOrderEntity.data.getDeposit());
            tv_book_value.setText(confirmOrderEntity.data.getTotalFee());
            dialog_content.setText(confirmOrderEntity.data.getDefaultNotice());
        }
        loadDefaultBankCard();
    }
   TextView dialog_content;
    /**
     * Fetches the user's cards with the session token and takes the first one as the default for
     * the rental. The progress dialog is hidden in both the failure and success handlers.
     */
    public void loadDefaultBankCard(){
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
                MyBankCardEntity  myBankCardEntity = AbGsonUtil.json2Bean(responseString, MyBankCardEntity.class);
                if (myBankCardEntity.isOk()) {
                    if (myBankCardEntity.data != null && myBankCardEntity.data.list != null && myBankCardEntity.data.list.size() > 0) {
                        // The first card in the list becomes the default payment card; with no card
                        // data or an empty list, bankID stays unset until the user picks one.
                        MyBankCardEntity.MyBankCard.ListBean item=myBankCardEntity.data.list.get(0);
                        // The label is the bank name followed by the card number in parentheses,
                        // with every asterisk removed and the result trimmed. A card_number of
                        // "**** 1234" becomes " 1234", then "1234", giving "name(1234)".
                        tv_bank_name.setText(item.bank_name+"(" + item.card_number.replace("*","").trim() + ")");
                        // If the image fails to load, Glide shows the local icon_huankuan drawable
                        // instead.
                        Glide.with(mContext).load(item.image).error(R.drawable.icon_huankuan).into(iv_bank_icon);
                        bankID=item.id;
                    }
                } else {
                    showToast(myBankCardEntity.msg);
                }
            }
        });
    }

    /**
     * Handles three sources: the two layout views bound by the annotation, and the dialog's
     * confirm button registered in initView.
     */
    @OnClick({R.id.ll_bank_item, R.id.confirm_commit})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_commit:
                dialog.show();
                break;
            case R.id.ll_bank_item:
                showProgressDialog();
                // The list is fetched again on every tap, so the chooser reflects cards added
                // since the screen opened, for example through onAddBank.
                Api.banklist(APP.getToken(), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        MyBankCardEntity  myBankCardEntity = AbGsonUtil.json2Bean(responseString, MyBankCardEntity.class);
                        if (myBankCardEntity.isOk()) {
                            // With no data, the chooser is still shown, but it receives null
                            // instead of a list.
                            if(myBankCardEntity.data==null){
                                ChooseBankCardFragment mChooseBankCardFragment = ChooseBankCardFragment.newInstance(null, "0");
                                mChooseBankCardFragment.show(getSupportFragmentManager(), "ChooseBankCardFragment");
                                return;
                            }
                            ChooseBankCardFragment mChooseBankCardFragment = ChooseBankCardFragment.newInstance(myBankCardEntity.data, "0");
                            mChooseBankCardFragment.show(getSupportFragmentManager(), "ChooseBankCardFragment");
                        } else {
                            showToast(myBankCardEntity.msg);
                        }
                    }
                });
                break;
            case R.id.dialog_confirm:
                // The notice dialog is closed before the password-status request goes out.
                dialog.dismiss();
                Api.istranspassword(APP.getToken(), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        PasswordStatusEntity passwordStatusEntity=AbGsonUtil.json2Bean(responseString,PasswordStatusEntity.class);
                if (passwordStatusEntity.isOk()) {
                    // The server's trans_password flag decides which keypad startInputPwdKeyward
                    // opens.
                    startInputPwdKeyward(passwordStatusEntity.data.trans_password);
                }
            }
        });
                break;
        }

    }

    /**
     * A flag of "0" opens SetPasswordKeypadFragment to create a password; any other value opens
     * InputPasswordKeypadFragment to pay. Both keypads are set to six digits.
     */
    private  void startInputPwdKeyward(String trans_password){
        if(trans_password.equals("0")) {
            mKeypadSet = new SetPasswordKeypadFragment();
            mKeypadSet.setPasswordCount(6);
            mKeypadSet.setCallback(new Callback() {
                @Override
                public void onForgetPassword() {
                    readyGo(ForGetTransactionPwdActivity.class);
                }

                @Override
                public void onInputCompleted(CharSequence password) {
                    // The newly typed password is sent to the server to be saved as the
                    // transaction password.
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
                                // On success, the method calls itself with "1", so the input
                                // keypad opens and the user types the new password again to pay.
                                // The set keypad is dismissed in both branches.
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
                public void onCancel() {

                }

                @Override
                public void dismiss() {

                }

            });
            mKeypadSet.show(getSupportFragmentManager(), "PasswordKeypad");
        }else{
            mKeypadInput = new InputPasswordKeypadFragment();
            mKeypadInput.setPasswordCount(6);
            mKeypadInput.setCallback(new Callback() {
                @Override
                public void onForgetPassword() {
                    readyGo(ForGetTransactionPwdActivity.class);
                }

                @Override
                public void onInputCompleted(CharSequence password) {
                    // Every completed entry goes straight to commit; whether it is correct depends
                    // on the rental reply.
                    commit(String.valueOf(password));
                }

                @Override
                public void onPasswordCorrectly() {
                    // This reads rentMobilEntity.msg, so it relies on commit's onSuccess having
                    // already stored a reply.
                    mKeypadInput.dismissAllowingStateLoss();
                    Bundle b = new Bundle();
                    b.putInt("type", SubmitSuccessfulActivity.RECYCLE_SUCCESS);
                    b.putString("msg", rentMobilEntity.msg);
                    readyGo(SubmitSuccessfulActivity.class, b);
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
     * Selection is applied through the four-argument overload below; this one changes no state.
     */
    @Override
    public void onChooseCompleted(String id) {
    }
    @Override
    public void onChooseCompleted(String id, String image, String bank_name, String card_number) {
        // Same label format as in loadDefaultBankCard: asterisks stripped, trimmed, in parentheses
        // after the bank name.
        tv_bank_name.setText(bank_name + "(" + card_number.replace("*","").trim() + ")");
        Glide.with(mContext).load(image).error(R.drawable.icon_huankuan).into(iv_bank_icon);
        // A card picked here replaces the default card chosen by loadDefaultBankCard.
        bankID=id;
    }

    @Override
    public void onAddBank() {
        // Opens card entry in ADD mode. Tapping the card row afterwards fetches the list again, so
        // the new card can then be chosen.
        Bundle b = new Bundle();
        b.putInt("TYPE", SetBankCardActivity.ADD);
        readyGo(SetBankCardActivity.class, b);
    }

    /**
     * Sends the rental with the chosen card and password, then turns the reply into keypad state
     * or navigation.
     */
    private void commit(String password) {
        // The progress dialog cannot be cancelled, so the user cannot resubmit while the request
        // is pending.
        showNonCancelableProgressDialog();
        // The request is sent only when the order summary was parsed.
        if (confirmOrderEntity != null) {
            Api.rentMobil(orderID, bankID, password, APP.getToken(), new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    hideProgressDialog();
                    showToast("数据加载失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    hideProgressDialog();
                    rentMobilEntity = AbGsonUtil.json2Bean(responseString, RentMobilEntity.class);
                    // On success, the input keypad is marked correct and its callbacks take over
                    // from there.
                    if (rentMobilEntity.isOk()) {
                        if (mKeypadInput != null) {
                            mKeypadInput.setPasswordState(true);
                        }
                        return;
                    } else if(rentMobilEntity.code==1008||rentMobilEntity.code==1009){
                        //重新登录
                        if (mKeypadInput != null) {
                            mKeypadInput.dismissAllowingStateLoss();
                        }
                        // For codes 1008 and 1009, the keypad closes, the server message is shown,
                        // the login screen opens, and APP.logout is called after navigation
                        // starts.
                        showToast(rentMobilEntity.msg);
                        readyGo(LoginActivity.class);
                        APP.logout();
                    }else if (rentMobilEntity.code==506) {
                        if (mKeypadInput != null) {
                            mKeypadInput.dismissAllowingStateLoss();
                        }
                        // Code 506 closes the keypad and opens the result screen in its failed
                        // mode with the server message, instead of asking for the password again.
                        Bundle b=new Bundle();
                        b.putInt("type",SubmitSuccessfulActivity.RECYCLE_FAILED);
                        b.putString("msg",rentMobilEntity.msg);
                        readyGo(SubmitSuccessfulActivity.class,b);
                    }else {
                        if (mKeypadInput != null) {
                            // Any other error marks the entry as wrong and shows the message, but
                            // does not dismiss the keypad, so another attempt can follow.
                            mKeypadInput.setPasswordState(false);
                        }
                        showToast(rentMobilEntity.msg);
                        return;
                    }
                }
            });
        }

    }


}
