/*
 * Builds an IdView inside a caller-supplied parent on the first show, attaches an IdPictureServer
 * to that view, and forwards pause and bitmap requests to the server. The callback and OCR flag
 * are kept in fields so they can be set before show creates the server. The OCR flag only takes
 * effect if it is set before the view is built. Later calls to show reuse the existing view and
 * resume the server.
 */
package com.drabetec.server.out;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.drabetec.server.in.IdPictureServer;
import com.drabetec.view.IdView;
import com.x.view.CameraView;
import com.x.view.DetectView;

public class IdManager implements IdBaseInterface {

	private IdView mPicView;
	private CameraView mCameraView;
	private DetectView mMaskView;
	private Context mContext;
	private IdPictureServer mPicServer;
	private boolean mIsShowBtn = true;
	private String mTitle;
	private IdServerOutCallBack mOutCallBack;
	private boolean mIsOcr;

	public void setOutCallBack(IdServerOutCallBack outCallBack) {
		this.mOutCallBack = outCallBack;
		// The server only exists after the first show, which passes it the stored callback, so a
		// callback set earlier still reaches it.
		if (mPicServer != null) {
			mPicServer.setOutCallBack(mOutCallBack);
		}
	};

	public IdManager(Context context) {
		mContext = context;
	}

	public IdManager() {
	}

	@Override
	public boolean show(ViewGroup parent) {

		if (parent != null) {
			if (mPicView == null) {
				mPicView = new IdView(mContext, null);

				parent.addView(mPicView);

				mPicView.setVisibility(View.VISIBLE);

				mPicServer = new IdPictureServer(mContext, mPicView);
				mPicServer.setOutCallBack(mOutCallBack);
				mPicServer.onMyResume();
				mMaskView = mPicView.getmImgMask();
				mCameraView = mPicView.getmCameraView();
				// OCR sizing is applied only when the view provides both its mask and its camera
				// view.
				if (mIsOcr && mMaskView != null && mCameraView != null) {
					mMaskView.setSize(DetectView.OCR_SIZE);
					mCameraView.setOcr(true);
				}
			} else {
				// This branch relies on mPicServer having been created alongside mPicView in the
				// first branch.
				mPicView.setVisibility(View.VISIBLE);
				mPicServer.onMyResume();
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean pause() {
		if (mPicServer != null) {
			mPicServer.onMyPause();
		}

		return true;
	}

	@Override
	public boolean destory() {
		if (mPicView != null) {
			mPicView.setVisibility(View.GONE);
			ViewGroup parent = (ViewGroup) mPicView.getParent();
			parent.removeView(mPicView);
			// Clearing mPicView makes the next show build a fresh view and server, while the old
			// mPicServer is kept until then and still answers the bitmap getters.
			mPicView = null;
		}
		return true;
	}

	@Override
	public Bitmap getOcrPhoto() {
		return mPicServer != null ? mPicServer.getOcrBmp() : null;
	}

	@Override
	public Bitmap getIdPhoto() {
		return mPicServer != null ? mPicServer.getIdBmp() : null;
	}

	@Override
	public void setBtn(boolean isShow) {
		mIsShowBtn = isShow;
	}

	@Override
	public void setTitleTxt(String text) {
		mTitle = text;
	}

	@Override
	public void setIsOcr(boolean isOcr) {
		mIsOcr = isOcr;

	}

}
