/*
 * Base class for face capture screens. show builds the view once (camera preview, any subclass
 * controls, then a hint bar at the bottom), initialises the native library and starts the preview.
 * Each preview frame is decoded, scaled to a 640-wide bitmap and loaded into mGray. It is then
 * searched for a face, and the bitmap and face box go to onFrame. Subclasses call stop to end
 * detection and clarity to score the current frame. pause releases the camera and deinitialises
 * the library.
 */
package com.drabetec.server.in;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.OFRect;
import com.x.util.BmpUtil;
import com.x.util.GrayBmpUtil;
import com.x.view.CameraView;

/**
 * 人脸取像的公共部分：前置相机预览与提示行；每帧转成 640 宽的图与灰度图，找人脸后交给子类。
 */
public abstract class FacePictureServer implements Camera.PreviewCallback {

	protected final Context mContext;
	protected final GrayBmpUtil mGray = new GrayBmpUtil();
	protected CameraView mCameraView;
	protected TextView mHintTxt;
	private FrameLayout mView;
	/**
	 * Set by show and cleared by stop and pause. Frames that arrive while it is false are dropped.
	 */
	private boolean mRunning;

	protected FacePictureServer(Context context) {
		mContext = context;
	}

	/** 第一次显示时建好界面；每次显示都从头开始检测 */
	public boolean show(ViewGroup parent) {
		if (parent == null) {
			return false;
		}
		// The view tree and camera are built only on the first show. Later shows reuse them, so
		// anything onCreateView decides from settings is fixed at that point.
		if (mView == null) {
			mView = new FrameLayout(mContext);
			mCameraView = new CameraView(mContext, null);
			mCameraView.setFirstFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
			mCameraView.setFullScreen(true);
			mCameraView.setPreviewCallback(this);
			mView.addView(mCameraView);
			// Called after the preview is added and before the hint bar, so subclass views sit
			// above the camera and below the hint.
			onCreateView(mView);
			mHintTxt = new TextView(mContext);
			mHintTxt.setTextColor(Color.WHITE);
			mHintTxt.setBackgroundColor(0x80000000);
			mHintTxt.setGravity(Gravity.CENTER);
			mHintTxt.setPadding(0, 24, 0, 24);
			mView.addView(mHintTxt, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			parent.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Paired with UnInit in pause, so every show after a pause initialises the library again.
		InvokeSoLib.getInstance().Init();
		// The flag is set and onStart resets subclass state before the preview starts, so the
		// first frame sees a fresh run.
		mRunning = true;
		onStart();
		mCameraView.startPreview();
		return true;
	}

	public boolean pause() {
		mRunning = false;
		if (mCameraView != null) {
			mCameraView.releaseCamera();
		}
		InvokeSoLib.getInstance().UnInit();
		return true;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!mRunning || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The NV21 preview bytes go to JPEG, then to a Bitmap, then to a copy scaled to 640 wide.
		// The face box is in the coordinates of this scaled image.
		Bitmap frame = BmpUtil.getScaleBitmap(
				BmpUtil.Bytes2Bitmap(BmpUtil.nv21ToJpeg(data, size.width, size.height)), 640, true);
		if (frame == null) {
			return;
		}
		// Fills the gray buffer that both face detection and clarity read, so it must happen
		// before either is used.
		mGray.PutImg(frame);
		OFRect face = new OFRect();
		int found = InvokeSoLib.getInstance().getFacePosSyc(mGray.getGrayImg(), mGray.getGrayWidth(),
				mGray.getGrayHeight(), face);
		// A return value of 0 means a face was found; any other value passes null to onFrame.
		onFrame(frame, found == 0 ? face : null);
	}

	/** 检测结束：停止预览，不再处理帧 */
	protected void stop() {
		mRunning = false;
		// Stops only the preview. The camera stays open until pause releases it.
		mCameraView.stopPreview();
	}

	/** 当前帧的清晰度 */
	protected int clarity() {
		// Scores the gray image of the most recent frame, so it is only meaningful while onFrame
		// is handling that frame.
		return InvokeSoLib.getInstance().getClarityScore(mGray.getGrayImg(), mGray.getGrayWidth(),
				mGray.getGrayHeight());
	}

	/** 在相机预览之上加控件 */
	protected void onCreateView(FrameLayout view) {
	}

	/** 每次显示时重新开始 */
	protected abstract void onStart();

	/** 每帧一次，face 为 null 表示没有人脸；frame 归子类，不用时由子类回收 */
	protected abstract void onFrame(Bitmap frame, OFRect face);
}
