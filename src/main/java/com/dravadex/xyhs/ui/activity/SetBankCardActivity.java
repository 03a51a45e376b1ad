/*
 * Collects a cardholder name, card number and mobile, asks the server to send an SMS code for
 * them, then checks that code and saves the card. The SMS step stores trade_no, and submitCard
 * sends nothing until it is set. After auth succeeds, setBanksave saves the card; in SET mode
 * saveAuth then records the bank step, opens PromoteQuotaActivity and closes the listed
 * verification screens. The type field, read from the TYPE extra, picks the header, what back does
 * and where a save leads: ADD returns with event 4, while SET continues the verification chain.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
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
import com.dravadex.xyhs.entity.SendsmsEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.utils.CountDownTimerUtils;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定或者修改银行卡
 */
public class SetBankCardActivity extends BaseActivity {

    @ViewInject(R.id.bt_next)   Button bt_next;
    @ViewInject(R.id.et_bankcard) EditText et_bankcard;
    @ViewInject(R.id.et_mobile) EditText et_mobile;
    @ViewInject(R.id.tv_vcode)  TextView mTvcode;
    @ViewInject(R.id.et_name)   EditText et_name;
    @ViewInject(R.id.et_code)   EditText et_code;
    @ViewInject(R.id.im_back)   ImageButton im_back;
    /**
     * These are the values for the TYPE extra. ADD is only the field's starting value, because
     * getBundleExtras replaces it whenever it runs.
     */
    public static final int ADD     = 1;
    public static final int SET     = 2;
    public static final String TYPE = "TYPE";
    private int type                = ADD;
    /**
     * These fields are filled from the inputs on each button press. trade_no is set only by a
     * successful SMS request, and it is what lets submitCard send the code.
     */
    private String card_user, card_number, mobile, code, trade_no;

    @Override protected int getContentViewLayoutId() {
        return R.layout.activity_setbank_card;
    }

    @Override protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // A missing TYPE reads as SET, as the header below shows it.
        type = extras.getInt(TYPE, SET);
    }

    @Override protected void initView(Bundle savedInstanceState) {
        if (type == ADD) {
            setVisibleLeft(true);
            setTopTitle("添加银行卡");
        } else if (type == SET || type == 0) {
            setTopTitle("设置银行卡");
            setRightTitle("6/6");
            im_back.setVisibility(View.VISIBLE);
        }
    }

    @Override protected void initData(Bundle savedInstanceState) {

    }

    /**
     * One handler serves all three buttons: bt_next submits, tv_vcode requests the SMS, and
     * im_back acts the same way as the hardware back key in onKeyDown.
     */
    @OnClick({ R.id.bt_next, R.id.tv_vcode, R.id.im_back }) void onclick(
            View v) {
        switch (v.getId()) {
        case R.id.bt_next:
            submitCard();
            break;
        case R.id.tv_vcode:
            mobile = et_mobile.getText()
                    .toString()
                    .trim();
            card_user = et_name.getText()
                    .toString()
                    .trim();
            card_number = et_bankcard.getText()
                    .toString()
                    .trim();
            // The checks run in order and the first failure wins: the stored ID card number, then
            // name, card number, whether a mobile is present, and mobile format. An empty field
            // shows its own hint text as the message.
            if (TextUtils.isEmpty(APP.getIDCard())) {
                showToast("请退出重新登陆之后再尝试验证");
            } else if (TextUtils.isEmpty(card_user)) {
                showToast(et_name.getHint()
                        .toString()
                        .trim());
            } else if (TextUtils.isEmpty(card_number)) {
                showToast(et_bankcard.getHint()
                        .toString()
                        .trim());
            } else if (TextUtils.isEmpty(mobile)) {
                showToast(et_mobile.getHint()
                        .toString()
                        .trim());
            } else if (!AbStringUtils.isPhone(mobile)) {
                showToast("请输入正确的手机号");
            } else {
                AbAppUtils.hideSoftInput(mContext);
                showProgressDialog();
                // The ID card number comes from APP, not from an input, so it must already be
                // stored, which the first check ensures.
                Api.bankSms(card_number, APP.getIDCard(), card_user, mobile,
                        new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                hideProgressDialog();
                                showToast("请求失败");
                            }

                            @Override
                            public void onSuccess(int i, Header[] headers, String responseString) {
                                hideProgressDialog();
                                SendsmsEntity sendsmsEntity = AbGsonUtil.json2Bean(responseString,
                                        SendsmsEntity.class);
                                if (sendsmsEntity.isOk()) {
                                    // The 60-second countdown on the code button, ticking each
                                    // second, starts on any ok reply, even when the inner result
                                    // then shows an error.
                                    new CountDownTimerUtils(mTvcode, 60000, 1000).start();
                                    // Only an inner code of "2" yields a trade_no. Otherwise the
                                    // inner errorMsg is shown, and any trade_no stored by an
                                    // earlier request is kept.
                                    if (sendsmsEntity.data != null && sendsmsEntity.data.data != null && sendsmsEntity.data.data.code.equals("2")) {
                                        trade_no = sendsmsEntity.data.data.trade_no;
                                    } else if (sendsmsEntity.data != null) {
                                        showToast(sendsmsEntity.data.errorMsg);
                                    }

                                } else {
                                    showToast(sendsmsEntity.msg);
                                }
                            }
                        });
            }
            break;

        case R.id.im_back:
            if (type == ADD) {
                finish();
            } else if (type == SET) {
                showGiveUpDialog();
            }
            break;
        }
    }

    private void submitCard() {
        card_user = et_name.getText()
                .toString()
                .trim();
        card_number = et_bankcard.getText()
                .toString()
                .trim();
        code = et_code.getText()
                .toString()
                .trim();
        mobile = et_mobile.getText()
                .toString()
                .trim();
        // These are the same ordered checks as the SMS branch, with the code field in place of the
        // ID card. The hint of the first empty field is shown.
        if (TextUtils.isEmpty(card_user)) {
            showToast(et_name.getHint()
                    .toString()
                    .trim());
        } else if (TextUtils.isEmpty(card_number)) {
            showToast(et_bankcard.getHint()
                    .toString()
                    .trim());
        } else if (TextUtils.isEmpty(code)) {
            showToast(et_code.getHint()
                    .toString()
                    .trim());
        } else if (TextUtils.isEmpty(mobile)) {
            showToast(et_mobile.getHint()
                    .toString()
                    .trim());
        } else if (!AbStringUtils.isPhone(mobile)) {
            showToast("请输入正确的手机号");
        } else {
            showProgressDialog();
            // Without a trade_no from an earlier successful SMS request, the dialog is simply
            // hidden and nothing is sent or shown.
            if (trade_no != null) {
                Api.auth(code, trade_no, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String responseString) {
                        hideProgressDialog();
                        BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        if (baseEntity.isOk()) {
                            // The card is saved only after the server accepts the code for this
                            // trade_no.
                            setBanksave();
                        } else {
                            showToast(baseEntity.msg);
                        }
                    }
                });
            } else {
                hideProgressDialog();
            }
        }
    }

    private void setBanksave() {
        // The first argument is null. The SMS code is sent again, together with the card details
        // and the login token.
        Api.banksave(null, card_number, card_user, mobile, code, APP.getToken(),
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String responseString) {
                        hideProgressDialog();
                        BaseEntity entity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        if (entity.isOk()) {
                            // ADD returns to the caller by posting event 4 and closing. SET goes
                            // on to mark the bank step as done.
                            if (type == ADD) {
                                EventBus.getDefault().post(new EventCenter(4));
                                finish();
                            } else if (type == SET) {
                                saveAuth();
                            }
                        } else {
                            showToast(entity.msg);
                        }
                    }
                });

    }

    private void saveAuth() {
        // The dialog from submitCard was hidden once auth succeeded, so a new one is shown for
        // this last request.
        showProgressDialog();
        Api.saveAuth(APP.getToken(), Api.AUTH_STEP.BANK_AUTH, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failed request only hides the dialog and shows no message.
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                hideProgressDialog();
                BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                if (baseEntity.isOk()) {
                    APP.setFirstCert(false);    //认证完成，把标志位设置为false
                    Bundle bundle = new Bundle();
                    // The extras is_cert and bankcard go to PromoteQuotaActivity; bankcard is the
                    // number just saved.
                    bundle.putBoolean("is_cert", true);
                    bundle.putString("bankcard", card_number);
                    readyGo(PromoteQuotaActivity.class, bundle);
                    // The verification screens, this one included, are closed after the next
                    // screen is started, so they no longer sit on the back stack beneath it.
                    AbAppManager.getAbAppManager()
                            .finishActivity(IdCardAuthActivity.class,
                                    IdCardCameraActivity.class, FaceAuthReadyActivity.class,
                                    FaceAuthActivity.class, FaceAuthBodyCheckActivity.class,
                                    FaceAuthResultActivity.class, FaceAuthDeatilActivity.class,
                                    MoblieAuthActivity.class, EmerContactActivity.class,
                                    SetBankCardActivity.class, UnitInformationActivity.class);
                    finish();
                    // The chain ends here: AssessmentActivity, if it sent the user, commits its order.
                    EventBus.getDefault().post(new EventCenter(Api.ASSESSMENT_COMMIT_EVENT));
                } else {
                    showToast(baseEntity.msg);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Returning true for the back press means the default back handling never runs here: ADD
        // closes the screen and SET asks first. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (type == ADD) {
                finish();
            } else if (type == SET) {
                showGiveUpDialog();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 回退弹窗
     */
    private void showGiveUpDialog() {
        // Giving up closes the whole verification chain, not just this screen. Choosing to
        // continue leaves everything as it is, since that listener has no body.
        AlertDialog alertDialog = new AlertDialog(mContext).builder()
                .setMsg("是否要放弃验证？")
                .setTitle("提示")
                .setPositiveButton("放弃验证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AbAppManager.getAbAppManager()
                                .finishActivity(IdCardAuthActivity.class,
                                        IdCardCameraActivity.class, FaceAuthReadyActivity.class,
                                        FaceAuthActivity.class, FaceAuthBodyCheckActivity.class,
                                        FaceAuthResultActivity.class, FaceAuthDeatilActivity.class,
                                        MoblieAuthActivity.class, EmerContactActivity.class,
                                        SetBankCardActivity.class, UnitInformationActivity.class);
                        finish();
                    }
                })
                .setNegativeButton("继续验证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        alertDialog.show();
    }

}
