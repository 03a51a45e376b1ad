/*
 * Shows the user's profile: name, ID number, email, company details, three emergency contacts and
 * a message icon. The data is fetched with Api.info in onResume, so it refreshes each time the
 * screen comes back to the front, including on return from the screens it opens. The event handler
 * calls initData, which is empty, so the refresh itself lives in onResume. The message icon opens
 * the message list, and the contact and company rows open their edit screens.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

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

/**
 * 个人信息
 */

public class MyInfoActivity extends BaseActivity {
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_ID)
    TextView tv_ID;
    @ViewInject(R.id.tv_mailbox)
    TextView tv_mailbox;
    @ViewInject(R.id.im_right)
    ImageButton im_right;
    /**
     * The message icon opens MessageListActivity, the contact row opens EditEmerContactActivity
     * and the company row opens EditMyInfoActivity.
     */
    @OnClick({R.id.im_right, R.id.rl_contact, R.id.rl_unit})
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.im_right:
                readyGo(MessageListActivity.class);
                break;
            case R.id.rl_contact:
                readyGo(EditEmerContactActivity.class);
                break;
            case R.id.rl_unit:
                readyGo(EditMyInfoActivity.class);
                break;
        }
    }

    /**
     * Shows the company phone from the response, not a personal number.
     */
    @ViewInject(R.id.tv_telephone)
    TextView tv_telephone;
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_myinfo;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("我的资料");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        super.onEventComing(eventCenter);
        if (eventCenter.getEventCode() == 4) {
            initData(null);
        }
    }

    /**
     * Each contact_n view shows that contact's relation, and the matching contact_n_phone view
     * shows its phone number.
     */
    @ViewInject(R.id.contact_1)
    TextView contact_1;
    @ViewInject(R.id.contact_1_phone)
    TextView contact_1_phone;
    @ViewInject(R.id.contact_2)
    TextView contact_2;
    @ViewInject(R.id.contact_2_phone)
    TextView contact_2_phone;
    @ViewInject(R.id.contact_3)
    TextView contact_3;
    @ViewInject(R.id.contact_3_phone)
    TextView contact_3_phone;

    @ViewInject(R.id.unit_name)
    TextView unit_name;
    @ViewInject(R.id.unit_address)
    TextView unit_address;

    /**
     * The progress dialog is shown before the request, and both callbacks hide it. A network
     * failure hides it without any message.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showProgressDialog();
        Api.info(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                InfoEntity infoEntity = AbGsonUtil.json2Bean(responseString, InfoEntity.class);
                // When isOk is false, only the server's msg is shown and the fields keep their
                // earlier text.
                if (infoEntity.isOk()) {
                    tv_name.setText(infoEntity.data.card_username);
                    tv_ID.setText(infoEntity.data.card_ID);
                    unit_name.setText(infoEntity.data.company_name);
                    unit_address.setText(infoEntity.data.company_address);
                    tv_telephone.setText(infoEntity.data.company_phone);
                    contact_1.setText(infoEntity.data.emergency_contact_1_relation);
                    contact_2.setText(infoEntity.data.emergency_contact_2_relation);
                    contact_3.setText(infoEntity.data.emergency_contact_3_relation);
                    contact_1_phone.setText(infoEntity.data.emergency_contact_1_phone);
                    contact_2_phone.setText(infoEntity.data.emergency_contact_2_phone);
                    contact_3_phone.setText(infoEntity.data.emergency_contact_3_phone);
                    tv_mailbox.setText(infoEntity.data.email);
                    // A new_message value of "0" shows icon_xiaoxi1; any other value shows
                    // icon_xiaoxi2.
                    if (infoEntity.data.new_message.equals("0")) {
                        im_right.setImageResource(R.drawable.icon_xiaoxi1);
                    } else {
                        im_right.setImageResource(R.drawable.icon_xiaoxi2);
                    }
                } else {
                    showToast(infoEntity.msg);
                }
            }
        });
    }
}
