package com.x.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览控件：自行打开相机，预览表面就绪后开始预览。释放相机后仍保留预览回调，重新打开时再挂上。
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraView";

	private Camera mCamera;
	/** 优先打开的摄像头朝向：0 后置，1 前置 */
	private int mFirstFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	private int mCurOpenCameraId = -1;
	private int iDisplayOrientation;
	private boolean mFullScreen;
	private boolean mOcr;
	private boolean mSurfaceReady;
	private boolean mWantPreview;
	private boolean mPreviewing;
	private Camera.PreviewCallback mPreviewCallback;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setFirstFacing(int facing) {
		mFirstFacing = facing;
	}

	public void setFullScreen(boolean fullScreen) {
		mFullScreen = fullScreen;
		requestLayout();
	}

	/** OCR 取较大的预览尺寸，下次打开相机时生效 */
	public void setOcr(boolean ocr) {
		mOcr = ocr;
	}

	public void startPreview() {
		mWantPreview = true;
		if (mCamera == null && !openCamera()) {
			return;
		}
		if (mSurfaceReady && !mPreviewing) {
			try {
				mCamera.setPreviewDisplay(getHolder());
				mCamera.startPreview();
				mPreviewing = true;
			} catch (IOException | RuntimeException e) {
				Log.e(TAG, "startPreview", e);
			}
		}
	}

	public void stopPreview() {
		mWantPreview = false;
		if (mCamera != null && mPreviewing) {
			mCamera.stopPreview();
		}
		mPreviewing = false;
	}

	public boolean isPreviewing() {
		return mPreviewing;
	}

	public void autofocus() {
		if (mPreviewing && Camera.Parameters.FOCUS_MODE_AUTO.equals(mCamera.getParameters().getFocusMode())) {
			try {
				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
					}
				});
			} catch (RuntimeException e) {
				Log.e(TAG, "autofocus", e);
			}
		}
	}

	public void releaseCamera() {
		stopPreview();
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
			mCurOpenCameraId = -1;
		}
	}

	public Camera.PreviewCallback getPreviewCallback() {
		return mPreviewCallback;
	}

	public void setPreviewCallback(Camera.PreviewCallback callback) {
		mPreviewCallback = callback;
		if (mCamera != null) {
			mCamera.setPreviewCallback(callback);
		}
	}

	public int getiDisplayOrientation() {
		return iDisplayOrientation;
	}

	public int getCurOpenCameraId() {
		return mCurOpenCameraId;
	}

	/** 打开所要朝向的摄像头 (没有则第一个)，设定方向、预览尺寸与对焦 */
	private boolean openCamera() {
		int count = Camera.getNumberOfCameras();
		if (count == 0) {
			return false;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		int id = 0;
		for (int i = count - 1; i >= 0; i--) {
			Camera.getCameraInfo(i, info);
			if (info.facing == mFirstFacing) {
				id = i;
			}
		}
		try {
			mCamera = Camera.open(id);
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera " + id, e);
			return false;
		}
		mCurOpenCameraId = id;
		Camera.getCameraInfo(id, info);
		int degrees = 90 * ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		iDisplayOrientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360;
		mCamera.setDisplayOrientation(iDisplayOrientation);
		Camera.Parameters params = mCamera.getParameters();
		Camera.Size size = null;
		int maxWidth = mOcr ? 1920 : 640;
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		for (Camera.Size s : sizes) {
			if (s.width <= maxWidth && (size == null || s.width > size.width)) {
				size = s;
			}
		}
		size = size != null ? size : sizes.get(0);
		params.setPreviewSize(size.width, size.height);
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		mCamera.setParameters(params);
		mCamera.setPreviewCallback(mPreviewCallback);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!mFullScreen) {
			// 竖屏 3:4
			setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 4 / 3);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		if (mWantPreview) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		if (mCamera != null && mPreviewing) {
			mCamera.stopPreview();
			mPreviewing = false;
		}
	}
}
