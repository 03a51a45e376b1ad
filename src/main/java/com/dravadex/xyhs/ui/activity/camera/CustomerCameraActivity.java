/*
 * Shows a back-camera preview with an ID-card mask and keeps the latest preview frame. The capture
 * button converts that frame to JPEG, writes it to a cache directory and returns the file path.
 * onResume starts the preview and onPause releases the camera, so frames only arrive while the
 * screen is in front. Leaving with Back returns the default result with no "data" extra.
 */
package com.dravadex.xyhs.ui.activity.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.x.util.BmpUtil;
import com.x.view.CameraView;
import com.x.view.DetectView;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.ui.view.drabetec.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 自定义相机：拍摄身份证反面。拍照键把当前预览画面存为 JPEG，文件路径以 "data" 返回 (RESULT_OK)。
 */
public class CustomerCameraActivity extends BaseActivity implements Camera.PreviewCallback {

    @ViewInject(R.id.camera_view)
    CameraView camera_view;
    @ViewInject(R.id.mask)
    DetectView mask;

    /** 最近一帧预览 (NV21) 及其尺寸 */
    private byte[] mFrame;
    /**
     * Set together with mFrame in onPreviewFrame, and both stay null until the first frame
     * arrives.
     */
    private Camera.Size mFrameSize;

    @OnClick(R.id.bt_take)
    void onclick(View view) {
        // A missing frame and a failed conversion both end in the not-ready toast, so a tap before
        // the first frame only shows that message.
        byte[] jpeg = mFrame == null ? null : BmpUtil.nv21ToJpeg(mFrame, mFrameSize.width, mFrameSize.height);
        if (jpeg == null) {
            showToast("相机未就绪，请稍候");
            return;
        }
        // Uses the internal cache when getExternalCacheDir returns null, for example when external
        // storage is unavailable.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // The millisecond timestamp gives each capture its own file name.
        File file = new File(dir, "idcard_" + System.currentTimeMillis() + ".jpg");
        try {
            FileUtil.byteArrayToFile(jpeg, file.getPath());
        } catch (IOException e) {
            showToast("照片保存失败");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("data", file.getPath()));
        finish();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_customer_camera;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("拍摄身份证反面");
        setVisibleLeft(true);
        mask.setSize(DetectView.OCR_SIZE);
        camera_view.setFirstFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        camera_view.setFullScreen(true);
        camera_view.setOcr(true);
        camera_view.setPreviewCallback(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera_view.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera_view.releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        mFrame = data;
        // The size is read with every frame, so the conversion always uses the dimensions that
        // match the bytes it is given.
        mFrameSize = camera.getParameters().getPreviewSize();
    }
}
