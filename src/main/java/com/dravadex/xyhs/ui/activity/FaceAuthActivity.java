/*
 * Runs the face-capture step of the verification flow: initView creates a CapturePicManager,
 * onResume registers this activity as its callback and then configures and shows the capture view,
 * and onPause pauses it. When the manager reports a best face through BestFaceNoticed, the bitmap
 * is turned into bytes and kept in the CollectInfoInstance singleton, where the liveness and
 * detail screens read it back, and the flow moves on to FaceAuthBodyCheckActivity. The back
 * button, the hardware back key and the manager's onBack callback all lead to the same give-up
 * dialog.
 */
package com.dravadex.xyhs.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.drabetec.server.out.CapturePicManager;
import com.drabetec.server.out.ManagerBaseInterface;
import com.drabetec.server.out.ServeOutCallBack;
import com.x.util.BmpUtil;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.ui.view.drabetec.bean.CollectInfoInstance;

/**
 * 人脸识别
 */
public class FaceAuthActivity extends BaseActivity  implements ServeOutCallBack {

    /**
     * Last best face fetched from the manager; later steps use the bytes stored in
     * CollectInfoInstance, not this field.
     */
    private Bitmap mBestBmp;

    /**
     * Assigned in initView and then used without a null check by onResume and onPause, so those
     * calls rely on initView having run first.
     */
    private ManagerBaseInterface mManager;//一次识别流程的接口类(检测+识别)

    @OnClick(R.id.im_back)
    void onclick(View view) {

        switch (view.getId()) {
            case R.id.im_back://返回
                showGiveUpDialog();
                break;

        }
    }

    //返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the key-down of the back key is consumed, so the system never pops this screen
        // directly; the user has to decide in the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showGiveUpDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //退出提示
    @ViewInject(R.id.im_back)
    ImageButton im_back;

    private void showGiveUpDialog() {

        new AlertDialog(mContext).builder()
                .setMsg("是否要放弃验证？")
                .setTitle("提示")
                .setPositiveButton("放弃验证", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming closes every screen of the verification flow that
                        // AbAppManager still tracks, from the ID card step to the bank card step,
                        // and then this one, so the user leaves the whole flow rather than one
                        // step.
                        AbAppManager.getAbAppManager().finishActivity(IdCardAuthActivity.class,IdCardCameraActivity.class,
                                FaceAuthReadyActivity.class,FaceAuthActivity.class,FaceAuthBodyCheckActivity.class,FaceAuthResultActivity.class,FaceAuthDeatilActivity.class,
                                MoblieAuthActivity.class,EmerContactActivity.class,SetBankCardActivity.class);
                        finish();
                    }
                })
                .setNegativeButton("继续验证", new View.OnClickListener() {
                    // Empty listener: choosing to continue leaves the user on the current step.
                    @Override
                    public void onClick(View view) {

                    }
                }).show();

    }

    @Override
    public void onResume() {
        // The callback and all display settings are applied again on every resume, before show, so
        // the manager is fully configured each time the screen returns to the foreground.
        super.onResume();
        //设置帧事件回调接口，选中识别状态后才回调
        mManager.setOutCallBack(this);
        //是否显示采集按钮判断
        mManager.setBtn(true);
        //设置是否开启人脸对齐功能
        mManager.setFaceAlign(true);
        //设置是否显示脸框
        mManager.setFaceTrack(false);
        //初始化显示
        mManager.show(findViewById(R.id.view_parent));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("PictureView", "=PictureActivity onPause=");
        // Pairs with the show call in onResume; each later resume shows the view again.
        mManager.pause();

    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_idcard_auth_camera;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The manager gets this activity as its context here; its callback is only registered in
        // onResume.
        mManager = new CapturePicManager(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * 采集最优人脸回调方法
     */
    @Override
    public void BestFaceNoticed(int action) {

        //得到并保存最优人脸
        mBestBmp = mManager.getFacePhoto();

        // With a null photo nothing is stored and the screen stays open.
        if (mBestBmp != null) {

            //转换成2进制一维byte[]数组
            byte[] selBuf = BmpUtil.Bitmap2Bytes(mBestBmp);

            //将最优图片保存到单例中
            CollectInfoInstance.getInstance().setSelBuffer(selBuf);

            //跳转至体验采集页面
            readyGo(FaceAuthBodyCheckActivity.class);
            // Finishing keeps this capture screen from reappearing when the user goes back from
            // the liveness step.
            finish();
        }
    }

    /**
     * 返回回调，弹出退出提示
     */
    @Override
    public void onBack() {
        // The manager's own back event goes to the same dialog as the back button and key.
        showGiveUpDialog();
    }
}
