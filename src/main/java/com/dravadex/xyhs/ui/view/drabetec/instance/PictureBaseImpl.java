/*
 * Turns a JPEG shot from the camera into a bitmap, transforms it with a cached matrix and then
 * calls AfterPictureCallBack so the caller can read the frame through getCurFrame and later free
 * it with clearBmp. The matrix rotates and shrinks the frame only when the display orientation is
 * 90; otherwise it stays empty. Preview frames are ignored.
 */
package com.dravadex.xyhs.ui.view.drabetec.instance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.drabetec.server.in.AfterPictureCallBack;
import com.x.util.BmpUtil;
import com.x.view.CameraView;

public class PictureBaseImpl implements Camera.PictureCallback,
        Camera.PreviewCallback {

    public static final String TAG = "PictureCallback";

    private Bitmap mCurFrame;
    private AfterPictureCallBack mAfterCallBack;
    private Matrix mMatrix;
    private boolean bChange = false;
    private String mMatrixKey;
    private CameraView mCameraView = null;


    public PictureBaseImpl(CameraView mCameraView, AfterPictureCallBack afterCallBack) {
        this.mCameraView = mCameraView;
        mAfterCallBack = afterCallBack;
    }


    @Override
    public void onPictureTaken(byte[] pictureData, Camera camera) {

        // A missing view, buffer or camera ends the call with no callback.
        if (mCameraView == null ||
            pictureData == null ||
            camera == null)
            return;

        Camera.Parameters params = camera.getParameters();
        // Only JPEG is decoded; any other picture format returns without a callback, leaving the
        // previous frame in place.
        if (params.getPictureFormat() != ImageFormat.JPEG)
            return;

        mCurFrame = BitmapFactory.decodeByteArray(pictureData, 0,
                pictureData.length);
        // The matrix is built on the first picture and reused afterwards while the camera, its
        // orientation and the picture size stay the same.
        String matrixKey = mCameraView.getCurOpenCameraId() + "/" + mCameraView.getiDisplayOrientation()
                + "/" + mCurFrame.getWidth() + "x" + mCurFrame.getHeight();
        // On the first picture mMatrixKey is null, so bChange is true and the matrix gets built.
        bChange = !matrixKey.equals(mMatrixKey);
        mMatrixKey = matrixKey;
        if (bChange || mMatrix == null) {
            mMatrix = new Matrix();
            // For any orientation other than 90 the matrix stays empty, so no rotation or scaling
            // is added.
            if (mCameraView.getiDisplayOrientation() == 90) {
                // Portrait-shaped frames rotate 180 for the front camera and 270 otherwise;
                // landscape frames rotate 270 for the front camera and 0 otherwise.
                if (mCurFrame.getWidth() <= mCurFrame.getHeight()) {
                    if (mCameraView.getCurOpenCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        mMatrix.postRotate(180);
                    else
                        mMatrix.postRotate(270);
                } else {
                    if (mCameraView.getCurOpenCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        mMatrix.postRotate(270);
                    else
                        mMatrix.postRotate(0);
                }

                //缩小图片
                int iMaxPhotoSize = 0;
                if (mCurFrame.getHeight() >= mCurFrame.getWidth()) {
                    iMaxPhotoSize = mCurFrame.getHeight();
                } else {
                    iMaxPhotoSize = mCurFrame.getWidth();
                }
                // Scales so the longer side becomes 1000: a 3264x2448 frame gives ratio 1000/3264
                // ≈ 0.306 and ends near 1000x750; frames up to 1000 keep their size.
                if (iMaxPhotoSize > 1000) {
                    float ratio = (float) 1000 / iMaxPhotoSize;
                    mMatrix.postScale(ratio, ratio);
                }
            }
        }

        mCurFrame = BmpUtil.getBitmap(mCurFrame, mMatrix, false);
        // The transformed bitmap is stored before the callback runs, so getCurFrame inside
        // afterTakePicture returns the processed frame.
        if (mAfterCallBack != null)
            mAfterCallBack.afterTakePicture();
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }


    public Bitmap getCurFrame() {
    	
        return mCurFrame;
    }

    public void clearBmp() {

        // Skips a bitmap that is already recycled; afterwards getCurFrame returns null until the
        // next picture is taken.
        if (mCurFrame != null && !mCurFrame.isRecycled())
            mCurFrame.recycle();

        mCurFrame = null;
    }


}
