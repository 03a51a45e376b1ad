/*
 * Embeds an IdManager capture view in view_parent and receives its results as the
 * IdServerOutCallBack. On success the ID and OCR photos are stored in CollectInfoInstance as byte
 * arrays. The bitmaps are then recycled, the screen closes and EventCenter(1) is posted on the
 * default EventBus. Back asks before abandoning the whole flow.
 */
package com.dravadex.xyhs.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
import com.drabetec.server.out.IdBaseInterface;
import com.drabetec.server.out.IdManager;
import com.drabetec.server.out.IdServerOutCallBack;
import com.x.util.BmpUtil;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.ui.view.drabetec.bean.CollectInfoInstance;

import org.greenrobot.eventbus.EventBus;

public class IdCardCameraActivity extends BaseActivity implements
		IdServerOutCallBack {

	private IdBaseInterface mManager;

	private Bitmap mIdBmp, mOcrBmp;

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_idcard_auth_camera;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Created once here. Its callback and options are set again on every onResume because
		// onPause pauses it.
		mManager = new IdManager(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mManager.setOutCallBack(this);
		mManager.setIsOcr(true);// 是否进行ocr计算
		mManager.setBtn(true);// 是否进行用户交互
		mManager.show(findViewById(R.id.view_parent));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mManager != null) {
			mManager.pause();
		}
	}

	@Override
	public void detectionOk(int code) {
		mIdBmp = mManager.getIdPhoto();
		mOcrBmp = mManager.getOcrPhoto();
		// Both byte arrays must be taken before the recycle calls below, since a recycled bitmap
		// no longer holds pixels.
		byte[] idBuf = BmpUtil.Bitmap2Bytes(mIdBmp);
		byte[] ocrBuf = BmpUtil.Bitmap2Bytes(mOcrBmp);
		CollectInfoInstance.getInstance().setIdBuf(idBuf);
		CollectInfoInstance.getInstance().setOcrBuf(ocrBuf);
		if (!mIdBmp.isRecycled()) {
			mIdBmp.recycle();
			mIdBmp = null;
		}
		if (!mOcrBmp.isRecycled()) {
			mOcrBmp.recycle();
			mOcrBmp = null;
		}
		finish();
		// finish does not stop this method, so the event is still posted after the activity is
		// marked to close.
		EventBus.getDefault().post(new EventCenter(1));
	}

	@Override
	public void onBack() {
		// Closes only this screen, storing nothing in CollectInfoInstance.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
								SetBankCardActivity.class);
						finish();
					}
				}).setNegativeButton("继续验证", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}
}
