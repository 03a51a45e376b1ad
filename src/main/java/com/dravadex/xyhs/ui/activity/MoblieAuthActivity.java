/*
 * Collects a mobile number and password for phone verification and requires the protocol checkbox
 * to be ticked. It then passes both values in a bundle to MoblieAuthLoadingActivity. A tap on the
 * ll row toggles the checkbox. Leaving through the hardware back key or the visible back button
 * first shows a confirm dialog. Giving up asks AbAppManager to close the other verification
 * screens and then closes this one; continuing keeps everything open.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

public class MoblieAuthActivity extends BaseActivity {
    /**
     * Bound to view id et_name but used as the mobile field. et_password is likewise bound to view
     * id et_idcard.
     */
    @ViewInject(R.id.et_name)
    EditText et_mobile;
    @ViewInject(R.id.et_idcard)
    EditText et_password;
    @ViewInject(R.id.cb_protocol)
    CheckBox cb_protocol;
    @ViewInject(R.id.im_back)
    ImageButton im_back;

    @OnClick({R.id.ll, R.id.bt_next})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.ll:
                // The ll row toggles the checkbox, so the user does not have to hit the box
                // itself.
                cb_protocol.setChecked(!cb_protocol.isChecked());
                break;
            case R.id.bt_next:
                // Values are trimmed, so whitespace-only input counts as empty. et_mobile is sent as
                // "mobile" and et_password as "password".
                final String mobile = et_mobile.getText().toString().trim();
                String password = et_password.getText().toString().trim();

                if (TextUtils.isEmpty(mobile)) {
                    // Each field's hint doubles as its error text, so changing a hint in the
                    // layout changes this toast. The checks run in the order mobile, password,
                    // checkbox, and the first failure stops the rest.
                    showToast(et_mobile.getHint().toString());
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showToast(et_password.getHint().toString());
                    return;
                }

                if (!cb_protocol.isChecked()) {
                    showToast("请同意授权信息");
                    return;
                }
                Bundle b = new Bundle();
                b.putString("mobile", mobile);
                b.putString("password", password);
                // No format check is made here; both values are passed on exactly as trimmed.
                readyGo(MoblieAuthLoadingActivity.class, b);

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isTrue = true;
        // Both hardware back and the toolbar button go through showGiveUpDialog, so leaving always
        // asks for confirmation first. Returning true stops the default back from finishing the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showGiveUpDialog();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return isTrue;
    }

    private void showGiveUpDialog() {
        new AlertDialog(mContext).builder().setMsg("是否要放弃验证？")
                .setTitle("提示").setPositiveButton("放弃验证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks AbAppManager to finish each listed verification screen, then finishes this
                // one. A screen added to the flow but left off this list would stay open after
                // giving up.
                AbAppManager.getAbAppManager().finishActivity(IdCardAuthActivity.class,
                        IdCardCameraActivity.class, FaceAuthReadyActivity.class,
                        FaceAuthActivity.class, FaceAuthBodyCheckActivity.class,
                        FaceAuthResultActivity.class, FaceAuthDeatilActivity.class,
                        MoblieAuthActivity.class, EmerContactActivity.class,
                SetBankCardActivity.class);
                finish();
            }
        }).setNegativeButton("继续验证", new View.OnClickListener() {
            // The listener is empty, so choosing to continue leaves this screen and its input as
            // they were.
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_mobile_auth;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("手机号认证");
        //显示左边
        im_back.setVisibility(View.VISIBLE);
        // Routes the toolbar back button to the same confirm dialog as the hardware back key.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiveUpDialog();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
