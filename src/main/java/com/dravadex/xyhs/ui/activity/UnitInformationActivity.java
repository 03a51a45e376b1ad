/*
 * Collects either a company's details or only an email address, chosen by the "mType" intent
 * extra, and submits them to the server. In the "1" mode the next button checks the email, calls
 * Api.saveemail and closes the screen on success. In any other mode it checks four fields in order
 * and calls Api.savecompany. A success there chains into saveAuth, which records the
 * UNIT_INFORMATION step and then opens SetBankCardActivity. Both the back button and the hardware
 * back key lead to one give-up dialog, which can close this screen together with a listed set of
 * verification screens.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

public class UnitInformationActivity extends BaseActivity {
    /**
     * Holds the company-only fields. It is hidden in "1" mode, so only the email field stays
     * visible.
     */
    @ViewInject(R.id.ll_company)
    LinearLayout ll_company;
    @ViewInject(R.id.ed_company_name)
    EditText ed_company_name;
    @ViewInject(R.id.ed_company_address)
    EditText ed_company_address;
    @ViewInject(R.id.ed_company_phone)
    EditText ed_company_phone;
    @ViewInject(R.id.ed_email_address)
    EditText ed_email_address;
    @ViewInject(R.id.bt_next)
    Button bt_next;
    @ViewInject(R.id.im_back)
    ImageButton im_back;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_unit_information;
    }

    /**
     * Set once in initView and read again on every submit, so the layout and the request sent
     * always follow the same mode.
     */
    private String mType;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The caller must put "mType" in the intent. A missing extra leaves it null, and the
        // equals call on the next line and in saveCompanyInfo then throws.
        mType=getIntent().getStringExtra("mType");
        // In "1" mode the step counter is blanked and the company block hidden. Any other value,
        // including an empty string, shows the "5/6" counter and the full form.
        if (mType.equals("1")){
            setRightTitle("");
            setTopTitle("邮箱地址");
            bt_next.setText("确定");
            ll_company.setVisibility(View.GONE);
        }else {
            setRightTitle("5/6");
            setTopTitle("单位信息");
            bt_next.setText("下一步");
            ll_company.setVisibility(View.VISIBLE);
        }
        im_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Routes clicks by view id. The back button opens the same dialog as the hardware back key, so
     * both exits ask before leaving.
     */
    @OnClick({R.id.im_back, R.id.bt_next})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                saveCompanyInfo();
                break;
            case R.id.im_back:
                showGiveUpDialog();
                break;
        }
    }

    /**
     * All four fields are read and trimmed even in "1" mode. Because of the trim, input made only
     * of spaces counts as empty and fails the checks below.
     */
    private void saveCompanyInfo() {
        String company_name = ed_company_name.getText().toString().trim();
        String company_address = ed_company_address.getText().toString().trim();
        String company_phone = ed_company_phone.getText().toString().trim();
        String email_address = ed_email_address.getText().toString().trim();

        if(mType.equals("1")){
            if (TextUtils.isEmpty(email_address)) {
                showToast("请输邮箱地址");
            }  else {
                showProgressDialog();
                // The progress dialog shown above is hidden in both callbacks, so it does not stay
                // up after a failed request. On success the screen finishes; on a server-side
                // refusal it stays open and shows the returned msg.
                Api.saveemail(APP.getToken(), email_address, new TextHttpResponseHandler() {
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
                            finish();
                        } else {
                            showToast(baseEntity.msg);
                        }
                    }
                });
            }
        }else{
            // Only the first empty field gets a toast. For example, with the name filled and both
            // address and phone empty, only the address prompt appears.
            if (TextUtils.isEmpty(company_name)) {
                showToast("请输入单位名");
            } else if (TextUtils.isEmpty(company_address)) {
                showToast("请输单位地址");
            } else if (TextUtils.isEmpty(company_phone)) {
                showToast("请输单位电话");
            }  else if (TextUtils.isEmpty(email_address)) {
                showToast("请输邮箱地址");
            } else {
                showProgressDialog();
                // The token goes last here but first in saveemail and saveAuth.
                Api.savecompany(company_name, company_address, company_phone, email_address, APP.getToken(), new TextHttpResponseHandler() {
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
                            // A successful company save does not close the screen itself.
                            // saveAuth's own success does that, so the step is only left once both
                            // requests succeed.
                            saveAuth();
                        } else {
                            showToast(baseEntity.msg);
                        }
                    }
                });
            }
        }

    }

    /**
     * On network failure only the progress dialog is hidden, with no toast, and the user stays on
     * this screen.
     */
    private void saveAuth() {
        showProgressDialog();
        Api.saveAuth(APP.getToken(), Api.AUTH_STEP.UNIT_INFORMATION, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                if (baseEntity.isOk()) {
                // SetBankCardActivity is started with TYPE set to SET, and this screen then
                // finishes, so going back from the bank card screen does not return here.
                Bundle b=new Bundle();
                b.putInt("TYPE",SetBankCardActivity.SET);
                readyGo(SetBankCardActivity.class,b);
                    finish();
                } else {
                    showToast(baseEntity.msg);
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the key-down of back is consumed, to show the dialog. Every other key, and the back
        // key-up, take the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showGiveUpDialog();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The positive button finishes the listed verification activities through AbAppManager and
     * then this one. The negative button's listener is empty, so the flow continues.
     */
    public void showGiveUpDialog() {
        new AlertDialog(mContext)
                .builder()
                .setMsg("是否要放弃验证？")
                .setTitle("提示")
                .setPositiveButton("放弃验证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AbAppManager.getAbAppManager().finishActivity(IdCardAuthActivity.class, IdCardCameraActivity.class, FaceAuthReadyActivity.class, FaceAuthActivity.class, FaceAuthBodyCheckActivity.class, FaceAuthResultActivity.class, FaceAuthDeatilActivity.class, MoblieAuthActivity.class, EmerContactActivity.class,SetBankCardActivity.class);
                        finish();
                    }
                })
                .setNegativeButton("继续验证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }
}
