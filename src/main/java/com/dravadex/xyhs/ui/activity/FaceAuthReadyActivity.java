/*
 * Shows the instructions screen that opens the real-person part of verification, marked as step 2
 * of 6 in the title bar. onCreate makes sure the CollectInfoInstance, SharedPrefCfgInstance and
 * SaveTestPhotoInstance singletons exist, because the later capture, liveness and detail screens
 * call getInstance() with no context. The next button starts FaceAuthActivity while this screen
 * stays open underneath; the back button and back key lead to the same give-up dialog as the other
 * steps, which can close the whole flow.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.ui.view.drabetec.bean.CollectInfoInstance;
import com.dravadex.xyhs.ui.view.drabetec.instance.SaveTestPhotoInstance;
import com.dravadex.xyhs.ui.view.drabetec.instance.SharedPrefCfgInstance;

/**
 * 人脸识别说明
 */
public class FaceAuthReadyActivity extends BaseActivity {

    @ViewInject(R.id.im_back)
    ImageButton im_back;

    @OnClick({R.id.bt_next,R.id.im_back})
    void onclick(View view) {

        switch (view.getId()) {
            case R.id.bt_next://开始验证
                // This screen is not finished, so it remains beneath the capture screens until the
                // flow is left.
                readyGo(FaceAuthActivity.class);
                break;
            case R.id.im_back://退出提示
                showGiveUpDialog();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化采集信息单例
        if (CollectInfoInstance.getInstance() == null) {
            // Each singleton is created with this activity as context only when the no-argument
            // getInstance() returns null; an existing instance is kept as it is.
            CollectInfoInstance.getInstance(this);
        }
        //初始化共享信息单例
        if (SharedPrefCfgInstance.getInstance() == null) {
            SharedPrefCfgInstance.getInstance(this);
        }
        //初始化采集数据单例
        if (SaveTestPhotoInstance.getInstance() == null) {
            SaveTestPhotoInstance.getInstance(this);
        }

    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_face_auth_ready;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        //初始化标题栏
        setTopTitle("真人验证");
        // The back button is made visible so the give-up dialog can be reached from it as well as
        // from the back key.
        im_back.setVisibility(View.VISIBLE);
        setRightTitle("2/6");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    //返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key-down so leaving always goes through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showGiveUpDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    private void showGiveUpDialog() {

        new AlertDialog(mContext).builder()
                .setMsg("是否要放弃验证？")
                .setTitle("提示")
                .setPositiveButton("放弃验证", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming closes every tracked screen of the verification flow, then
                        // this one.
                        AbAppManager.getAbAppManager().finishActivity(IdCardAuthActivity.class,IdCardCameraActivity.class,
                                FaceAuthReadyActivity.class,FaceAuthActivity.class,FaceAuthBodyCheckActivity.class,FaceAuthResultActivity.class,FaceAuthDeatilActivity.class,
                                MoblieAuthActivity.class,EmerContactActivity.class,SetBankCardActivity.class);
                        finish();
                    }
                })
                .setNegativeButton("继续验证", new View.OnClickListener() {
                    // Empty listener: continuing keeps the user on the instructions screen.
                    @Override
                    public void onClick(View view) {
                    }
                }).show();

    }


}
