/*
 * Runs a back-camera capture of an ID card behind a green OCR-sized mask, driven by one button and
 * by messages from the IdAutoCheckInstance singleton. The button either stops a preview that
 * already has a cached frame, or initializes the native library and the singleton and restarts its
 * detection thread. The singleton reports back through mHandler. Both finish messages yield an OCR
 * bitmap capped at 1000 px width and a 640 ID bitmap, stop the detection thread and unlock the
 * button. onDestroy releases the singleton and detaches the handler.
 */
package com.dravadex.xyhs.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.drabetec.server.in.IdAutoCheckInstance;
import com.drabetec.server.out.IdServerOutCallBack;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.BitmapInfo;
import com.x.util.MiniBitmap;
import com.x.view.CameraView;
import com.x.view.DetectView;
import com.x.view.VerticalTextView;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

import java.util.List;

public class IdCardAuthBackActivity extends BaseActivity {

	private CameraView mCameraView;
	private DetectView mMaskView, mImgMask;
	private VerticalTextView mShotPhotoResult;
	@ViewInject(R.id.mBtnTakePic)
	ImageView mBtnTakePic;

	/**
	 * Filled only by mHandler from the chosen frame. mOcrBmp can be the very same object as that
	 * frame when it is 1000 px wide or less.
	 */
	private Bitmap mIdBmp, mOcrBmp;
	private IdServerOutCallBack mOutCallBack;
	private int mScreenHeight;

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_id_card_auth_back;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mCameraView = findViewById(R.id.SurfaceView1);
		mImgMask = findViewById(R.id.GreenSurface);
		mShotPhotoResult = findViewById(R.id.shotPhotoResult);
		mImgMask.setVisibility(View.VISIBLE);
		mCameraView.setFirstFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
		mCameraView.setFullScreen(true);
		mImgMask.setSize(DetectView.OCR_SIZE);
		mBtnTakePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button disables itself on each tap, so repeated taps are ignored while a
				// capture or restart is in progress; it is enabled again when that is done.
				if (mBtnTakePic.isClickable()) {

					mBtnTakePic.setClickable(false);
					// This branch leaves the button unclickable. It becomes clickable again only
					// when mHandler receives ID_AUTO_CHECK_FINISHED or ID_TAKE_PHOTO_FINISHED.
					if (mCameraView.isPreviewing() && IdAutoCheckInstance.getInstance() != null
							&& IdAutoCheckInstance.getInstance()
									.getLastBmpCache() != null) {
						if (IdAutoCheckInstance.getInstance() != null) {
							IdAutoCheckInstance.getInstance().finishCheck(false);
						}
						mCameraView.stopPreview();
					} else {
						// Runs when there is no preview or no cached frame yet. The thread
						// restarts only if the preview is running, and the button is unlocked at
						// once.
						init();
						if (mCameraView.isPreviewing()) {
							IdAutoCheckInstance.getInstance().startThread();
						}
						mShotPhotoResult.setVisibility(View.INVISIBLE);
						mBtnTakePic.setClickable(true);
					}
				}
			}
		});
	}

	/**
	 * The order matters: first the native library, then the singleton is created with the context
	 * if absent, then it is initialized. The handler is attached only in the same step as
	 * initialization, so a singleton that is already initialized keeps whatever handler it had.
	 */
	private void init() {
		if (InvokeSoLib.getInstance() != null) {
			InvokeSoLib.getInstance().Init();
		}
		if (IdAutoCheckInstance.getInstance() == null) {
			IdAutoCheckInstance.getInstance(mContext);
		}
		if (IdAutoCheckInstance.getInstance() != null) {
			if (!IdAutoCheckInstance.getInstance().IsInit()) {
				IdAutoCheckInstance.getInstance().Init();
				IdAutoCheckInstance.getInstance().setHandler(mHandler);
			}
		}
	}

	@SuppressLint({ "HandlerLeak", "NewApi" })
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == IdAutoCheckInstance.ID_AUTO_CHECK_FINISHED) {
				mCameraView.stopPreview();
				Bitmap bitmap;
				List<BitmapInfo> bmps = IdAutoCheckInstance.getInstance()
						.getBmpList();

				// 从已获取的若干张照片中选出得分最高的一张
				int maxScore = 0;
				int iMax = 0;
				// Because the test is <=, equal scores go to the later frame: for scores 5, 7, 7
				// the loop ends with iMax = 2. When every score is 0, the last frame wins.
				for (int i = 0; i < bmps.size(); i++) {
					if (maxScore <= bmps.get(i).getScore()) {
						maxScore = bmps.get(i).getScore();
						iMax = i;
					}
				}
				bitmap = bmps.get(iMax).getBitmap();
				// For example, a 1920-wide frame goes through resizeBitmap with 1000, while an
				// 800-wide frame is used as is.
				if (bitmap.getWidth() > 1000) {
					mOcrBmp = MiniBitmap.resizeBitmap(bitmap, 1000);
				} else {
					mOcrBmp = bitmap;
				}
				mIdBmp = MiniBitmap.resizeBitmap(bitmap, 640);

				// 回收未选中的图片
				recycleBmps(bmps, iMax);

				// 关闭身份证检测线程
				IdAutoCheckInstance.getInstance().exitThread();
			}

			if (msg.what == IdAutoCheckInstance.ID_TAKE_PHOTO_FINISHED) {
				// textview显示相关信息
				if (IdAutoCheckInstance.getInstance() != null) {
					Bitmap bitmap = IdAutoCheckInstance.getInstance()
							.getLastBmpCache();
					if (bitmap.getWidth() > 1000) {
						mOcrBmp = MiniBitmap.resizeBitmap(bitmap, 1000);
					} else {
						mOcrBmp = bitmap;
					}
					mIdBmp = MiniBitmap.resizeBitmap(bitmap, 640);
					if (!IdAutoCheckInstance.getInstance().isIdPicQualified()) {
						mShotPhotoResult.setText("身份证不能识别");
						mShotPhotoResult.setVisibility(View.VISIBLE);
					}
					IdAutoCheckInstance.getInstance().exitThread();
				}
			}
			// This ends the locked state that onClick set, whichever of the two capture paths
			// finished.
			if (msg.what == IdAutoCheckInstance.ID_AUTO_CHECK_FINISHED
					|| msg.what == IdAutoCheckInstance.ID_TAKE_PHOTO_FINISHED) {
				mBtnTakePic.setClickable(true);
			}
			if (msg.what == IdAutoCheckInstance.AUTO_FOCUS) {
				mCameraView.autofocus();
			}
		};
	};

	// 回收除选中图片外的其余图片
	private void recycleBmps(List<BitmapInfo> bmps, int iMax) {
		for (int i = 0; i < bmps.size(); i++) {
			if (i != iMax) {
				Bitmap bmp = bmps.get(i).getBitmap();
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Ends a detection still running and lets go of this screen's handler.
		if (IdAutoCheckInstance.getInstance() != null) {
			IdAutoCheckInstance.getInstance().Release();
			IdAutoCheckInstance.getInstance().setHandler(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the activity stays open unless the dialog's positive
		// button is pressed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			showGiveUpDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showGiveUpDialog() {
		new AlertDialog(mContext).builder()
				.setMsg("是否要放弃验证？")
				.setTitle("提示")
				.setPositiveButton("放弃验证", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the listed activities of the verification flow through
						// AbAppManager before finishing this one. The negative button does
						// nothing.
						AbAppManager.getAbAppManager().finishActivity(
								IdCardAuthActivity.class,
								IdCardCameraActivity.class,
								FaceAuthReadyActivity.class,
								FaceAuthActivity.class,
								FaceAuthBodyCheckActivity.class,
								FaceAuthResultActivity.class,
								FaceAuthDeatilActivity.class,
								MoblieAuthActivity.class,
								EmerContactActivity.class,
								SetBankCardActivity.class
								);
						finish();
					}
				}).setNegativeButton("继续验证", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}
}
