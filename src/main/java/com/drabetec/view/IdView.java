/*
 * A RelativeLayout that, when built with the two-argument constructor, inflates R.layout.view_id
 * into itself and keeps references to its camera view, mask view and three vertical text views.
 * Those references are exposed through getters and setters. The setters only swap the stored
 * reference and never add the new view to the layout. Window focus changes are passed on to an
 * optional IdViewInnerCallBack, so a caller sets the callback to hear about them.
 */
package com.drabetec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bodycheck.activity.R;
import com.drabetec.server.in.IdViewInnerCallBack;
import com.x.view.CameraView;
import com.x.view.DetectView;
import com.x.view.VerticalTextView;

public class IdView extends RelativeLayout {
	private CameraView mCameraView;
	private VerticalTextView mHintTxt1;
	private VerticalTextView mHintTxt2;
	private DetectView mImgMask;
	private VerticalTextView mShotPhotoResult;
	private View mView;
	private IdViewInnerCallBack mViewInnerCallBack;

	public IdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The children are inflated here, so the getters below return the inflated views.
		_setCustomAttributes(attrs);
	}

	/**
	 * This constructor does not call _setCustomAttributes, so nothing is inflated and every view
	 * field stays null until its setter is called.
	 */
	public IdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("InflateParams")
	private void _setCustomAttributes(AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with no parent and then added with addView, so its root takes default layout
		// params; the findViewById lookups below then search this newly added subtree.
		mView = inflater.inflate(R.layout.view_id, null);
		this.addView(mView);
		this.mCameraView = this.findViewById(R.id.SurfaceView1);
		this.mHintTxt1 = findViewById(R.id.textView1);
		this.mHintTxt2 = findViewById(R.id.textView2);
		this.mShotPhotoResult = findViewById(R.id.shotPhotoResult);
		this.mImgMask = findViewById(R.id.GreenSurface);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// With no callback set, only the base RelativeLayout handling runs.
		if (mViewInnerCallBack != null) {
			mViewInnerCallBack.onMyWindowFocusChanged(hasWindowFocus);
		}
	}

	public IdViewInnerCallBack getmViewInnerCallBack() {
		return mViewInnerCallBack;
	}

	public void setmViewInnerCallBack(IdViewInnerCallBack mViewInnerCallBack) {
		this.mViewInnerCallBack = mViewInnerCallBack;
	}

	public CameraView getmCameraView() {
		return mCameraView;
	}

	public void setmCameraView(CameraView mCameraView) {
		this.mCameraView = mCameraView;
	}

	public DetectView getmImgMask() {
		return mImgMask;
	}

	public void setmImgMask(DetectView mImgMask) {
		this.mImgMask = mImgMask;
	}

	public VerticalTextView getmHintTxt1() {
		return mHintTxt1;
	}

	public void setmHintTxt1(VerticalTextView mHintTxt1) {
		this.mHintTxt1 = mHintTxt1;
	}

	public VerticalTextView getmHintTxt2() {
		return mHintTxt2;
	}

	public void setmHintTxt2(VerticalTextView mHintTxt2) {
		this.mHintTxt2 = mHintTxt2;
	}

	public VerticalTextView getmShotPhotoResult() {
		return mShotPhotoResult;
	}

	public void setmShotPhotoResult(VerticalTextView mShotPhotoResult) {
		this.mShotPhotoResult = mShotPhotoResult;
	}

}
