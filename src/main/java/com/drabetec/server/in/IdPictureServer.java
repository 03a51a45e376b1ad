/*
 * Runs an ID card capture screen by binding to the camera, mask and hint views of an IdView and
 * reacting to messages from IdAutoCheckInstance through mHandler. onMyResume sets up the camera,
 * starts preview, initialises the native libraries and registers the handler, so it must run
 * before any result message can arrive. On an auto-check success the best-scoring frame becomes
 * mOcrBmp and mIdBmp and the outer callback is told; on a take-photo message the last cached frame
 * is used instead. onMyPause tears down the native library, the auto-check instance and the
 * camera.
 */
package com.drabetec.server.in;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bodycheck.activity.R;
import com.drabetec.server.out.IdServerOutCallBack;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.BitmapInfo;
import com.drabetec.view.IdView;
import com.x.util.DisplayUtil;
import com.x.util.MiniBitmap;
import com.x.view.CameraView;
import com.x.view.DetectView;
import com.x.view.VerticalTextView;

import java.util.List;

public class IdPictureServer implements IdViewInnerCallBack {
	private IdView mPictureView;
	private CameraView mCameraView;
	private DetectView mImgMask;
	private VerticalTextView mHintTxt1;
	private VerticalTextView mHintTxt2;
	private VerticalTextView mShotPhotoResult;
	private Bitmap mOcrBmp;
	private Bitmap mIdBmp;
	private Context mContext;
	private IdPictureBaseImpl mPicPreCallBack;
	private IdServerOutCallBack mOutCallBack;
	private int mScreenHeight;
	@SuppressLint({ "HandlerLeak", "NewApi" })
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 检测成功
			if (msg.what == IdAutoCheckInstance.ID_AUTO_CHECK_FINISHED) {
				 mCameraView.stopPreview();
				// 调用SO库保存的证件照片
				List<BitmapInfo> bmps = IdAutoCheckInstance.getInstance().getBmpList();
				// The <= comparison makes ties go to the later frame, e.g. scores 5, 7, 7 select
				// index 2; the list must be non-empty because get(index) follows.
				int maxScore = 0;
				int index = 0;
				for (int i = 0; i < bmps.size(); i++) {
					if (maxScore <= bmps.get(i).getScore()) {
						maxScore = bmps.get(i).getScore();
						index = i;
					}
				}
				Bitmap bitmap = bmps.get(index).getBitmap();
				// Only frames wider than 1000 pass through resizeBitmap, so a narrower frame is
				// kept as the same object in mOcrBmp.
				if (bitmap.getWidth() > 1000) {
					mOcrBmp = MiniBitmap.resizeBitmap(bitmap, 1000);
				} else {
					mOcrBmp = bitmap;
				}
				mIdBmp = MiniBitmap.resizeBitmap(bitmap, 640);
				// Recycles every frame except the chosen one, which may still back mOcrBmp.
				recycleBmps(bmps, index);
				IdAutoCheckInstance.getInstance().exitThread();
				// Passing true shows the finished hint and does not restart preview.
				_IsNextOperationAbled(true);
				mOutCallBack.detectionOk(IdServerOutCallBack.AUTO);
			}
			// 未检测成功，使用最后缓存的一帧
			if (msg.what == IdAutoCheckInstance.ID_TAKE_PHOTO_FINISHED) {
				// Unlike the auto path, no outer callback is notified here, and the hint state is
				// updated even when no instance exists.
				if(IdAutoCheckInstance.getInstance()!=null){
					Bitmap bitmap = IdAutoCheckInstance.getInstance().getLastBmpCache();
					if (bitmap.getWidth() > 1000) {
						mOcrBmp = MiniBitmap.resizeBitmap(bitmap, 1000);
					} else {
						mOcrBmp = bitmap;
					}
					mIdBmp = MiniBitmap.resizeBitmap(bitmap, 640);
					// A failed quality check only shows a message; both bitmaps are still kept.
					if (!IdAutoCheckInstance.getInstance().isIdPicQualified()) {
						mShotPhotoResult.setText("身份证不能识别");
						mShotPhotoResult.setVisibility(View.VISIBLE);
					}					
					IdAutoCheckInstance.getInstance().exitThread();
				}
				_IsNextOperationAbled(true);
			}
			// 自动对焦
			if (msg.what == IdAutoCheckInstance.AUTO_FOCUS) {
				mCameraView.autofocus();
			}
		};
	};

	/**
	 * Views are bound here, so initCameraView in onMyResume can use mCameraView.
	 */
	public IdPictureServer(Context context, IdView pictureIdView) {
		mContext = context;
		mPictureView = pictureIdView;
		mScreenHeight = DisplayUtil.getScreenMetrics(mContext
				.getApplicationContext()).y;
		onMyCreate();
	}

	private void onMyCreate() {
		if (mPictureView != null) {
			mPictureView.setmViewInnerCallBack(this);
			mCameraView = mPictureView.getmCameraView();
			mImgMask = mPictureView.getmImgMask();
			mHintTxt1 = mPictureView.getmHintTxt1();
			mHintTxt2 = mPictureView.getmHintTxt2();
			mShotPhotoResult = mPictureView.getmShotPhotoResult();
		}
	}

	@Override
	public void onMyWindowFocusChanged(boolean hasFocus) {
	}

	/**
	 * Camera setup comes before init because init starts preview.
	 */
	@Override
	public void onMyResume() {
		if (mPictureView != null) {
			initCameraView();
			init();
		}

	}

	private void init() {

		_IsNextOperationAbled(false);
		// 初始化人脸识别库
		if (InvokeSoLib.getInstance() != null)
			InvokeSoLib.getInstance().Init();
		// Creates the instance with the context only when the no-arg lookup gives null.
		if (IdAutoCheckInstance.getInstance() == null)
			IdAutoCheckInstance.getInstance(mContext);

		// 初始化身份证照片检测库
		if (IdAutoCheckInstance.getInstance() != null&& !IdAutoCheckInstance.getInstance().IsInit()) {
			IdAutoCheckInstance.getInstance().Init();
			IdAutoCheckInstance.getInstance().setHandler(mHandler);
		}

	}

	/**
	 * 初始化cameraview
	 */
	public boolean initCameraView() {
		mCameraView.setFirstFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
		mCameraView.setFullScreen(true);
		// The preview callback is created once and attached only when the camera view has none.
		if (mPicPreCallBack == null)
			mPicPreCallBack = new IdPictureBaseImpl(mContext);
		if (mCameraView.getPreviewCallback() == null)
			mCameraView.setPreviewCallback(mPicPreCallBack);
		mImgMask.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * false starts preview and shows the scanning hint with the second hint visible; true shows
	 * the finished hint and hides the second one.
	 */
	private void _IsNextOperationAbled(boolean isAbled) {
		if (mCameraView != null) {
			if (isAbled) {
				if (mHintTxt1 != null) {
					mHintTxt1.setText(R.string.picture_IdPhoto_hint5);
					mHintTxt2.setVisibility(View.GONE);
				}
			} else {
				mCameraView.startPreview();
				if (mHintTxt1 != null) {
					mHintTxt1.setText(R.string.picture_IdPhoto_hint1);
					mHintTxt2.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void setOutCallBack(IdServerOutCallBack callBack) {
		mOutCallBack = callBack;
	}

	@Override
	public Bitmap getOcrBmp() {
		return mOcrBmp;
	}

	@Override
	public Bitmap getIdBmp() {
		return mIdBmp;
	}

	@Override
	public void onMyPause() {
		// Teardown order: native library, then auto-check instance, then camera.
		if (InvokeSoLib.getInstance().IsInit()) {
			InvokeSoLib.getInstance().UnInit();
		}

		//停止扫描--非常重要
		if(IdAutoCheckInstance.getInstance()!=null){
			IdAutoCheckInstance.getInstance().Release();
		}
		
		if (mCameraView != null) {
			mCameraView.releaseCamera();
		}
	}

	@Override
	public void onMyDestory() {
	}

	/**
	 * Skips the kept index and any frame whose bitmap is null or already recycled.
	 */
	private void recycleBmps(List<BitmapInfo> bmps, int index) {
		for (int i = 0; i < bmps.size(); i++) {
			if (i != index) {
				Bitmap bitmapTmp = bmps.get(i).getBitmap();
				if (bitmapTmp != null) {
					if (!bitmapTmp.isRecycled())
						bitmapTmp.recycle();
				}
			}
		}
	}

}
