/*
 * Loads the user's profile from Api.info into five editable fields and saves edits back through
 * Api.edit. initData fills name, ID number and three company fields. The title bar's save action
 * runs setEdit, which trims every field and requires only name and ID before sending all five with
 * the token. After a successful save it stores the returned company name through APP.setName,
 * posts event 4 on the default bus and closes.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.InfoEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

/**
 * Description：修改我的资料
 */
public class EditMyInfoActivity extends BaseActivity {
    @ViewInject(R.id.ed_name)
    EditText ed_name;
    @ViewInject(R.id.ed_ID)
    EditText ed_ID;
    @ViewInject(R.id.ed_company_name)
    EditText ed_company_name;
    @ViewInject(R.id.ed_company_address)
    EditText ed_company_address;
    @ViewInject(R.id.ed_company_phone)
    EditText ed_company_phone;
    /**
     * Trimmed copies of the fields, taken only when saving; typing does not update them.
     */
    private String name, idcard;
    private String company_name, company_address, company_phone;


    /**
     * tv_left closes the screen without saving anything.
     */
    @OnClick({R.id.tv_left})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;

        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_edit_myinfo;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("我的资料");
        setRightTitle("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEdit();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both callbacks hide the dialog first. A reply that is not ok only shows the server's msg
        // and leaves the fields unfilled.
        showProgressDialog();
        Api.info(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                InfoEntity infoEntity = AbGsonUtil.json2Bean(responseString, InfoEntity.class);
                if (infoEntity.isOk()) {
                    ed_name.setText(infoEntity.data.card_username);
                    ed_ID.setText(infoEntity.data.card_ID);
                    ed_company_name.setText(infoEntity.data.company_name);
                    ed_company_address.setText(infoEntity.data.company_address);
                    ed_company_phone.setText(infoEntity.data.company_phone);
                } else {
                    showToast(infoEntity.msg);
                }
            }
        });
    }

    /*
    * 修改个人信息
    * */
    private void setEdit() {
        name = ed_name.getText().toString().trim();
        idcard = ed_ID.getText().toString().trim();

        company_name = ed_company_name.getText().toString().trim();
        company_address = ed_company_address.getText().toString().trim();
        company_phone = ed_company_phone.getText().toString().trim();

        // Checks stop at the first empty required field, so only one toast shows. The three
        // company fields may be sent empty.
        if (TextUtils.isEmpty(name)) {
            showToast("姓名不能为空");
        } else if (TextUtils.isEmpty(idcard)) {
            showToast("身份证不能為空");
        } else {
            showProgressDialog();
            Api.edit(name, idcard, company_name, company_address, company_phone,APP.getToken(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    hideProgressDialog();
                    showToast("请求失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    hideProgressDialog();
                    InfoEntity infoEntity = AbGsonUtil.json2Bean(responseString, InfoEntity.class);
                    if (infoEntity.isOk()) {
                        // APP.setName receives the response's company_name, not the name typed in
                        // ed_name.
                        APP.setName(infoEntity.data.company_name);
                        showToast("修改成功");
                        // Event code 4 matches the one EditEmerContactActivity posts after its
                        // save.
                        EventBus.getDefault().post(new EventCenter(4));
                        finish();
                    } else {
                        showToast(infoEntity.msg);
                    }
                }
            });
        }
    }


}
