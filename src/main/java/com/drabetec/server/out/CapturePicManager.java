/*
 * Searches for the best face frame. Each frame updates the drawn face box. Frames with no face, or
 * off-centre when alignment is on, reset the run. Otherwise the clearer frame of the current best
 * and the new one is kept and the other is recycled. After FACE_FRAMES good frames in a row, or
 * when the optional button is pressed, detection stops and the callback gets AUTO or HAND.
 */
package com.drabetec.server.out;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.drabetec.server.in.FacePictureServer;
import com.drabetec.so.struct.OFRect;

/**
 * 最优人脸采集：连续若干帧找到 (对齐的) 人脸后，取其中最清晰的一帧；也可按拍照键取当前最优帧。
 */
public class CapturePicManager extends FacePictureServer implements ManagerBaseInterface {

	/** 取最优人脸所需的连续合格帧数 */
	private static final int FACE_FRAMES = 5;

	private ServeOutCallBack mOutCallBack;
	/**
	 * The button and tracking flags are read when the view is built and when drawing, so setBtn
	 * must come before the first show.
	 */
	private boolean mShowBtn;
	private boolean mFaceAlign;
	private boolean mFaceTrack;
	/**
	 * Owned by this class while detection runs. Whenever a better frame replaces it, the previous
	 * best is recycled.
	 */
	private Bitmap mBestBmp;
	private int mBestScore;
	/**
	 * Counts consecutive good frames since the last reset.
	 */
	private int mCount;
	/** 最近一帧的人脸框 (帧坐标)，画脸框用 */
	private final RectF mFaceBox = new RectF();
	private View mBoxView;

	public CapturePicManager(Context context) {
		super(context);
	}

	@Override
	public void setOutCallBack(ServeOutCallBack outCallBack) {
		mOutCallBack = outCallBack;
	}

	@Override
	public void setBtn(boolean isShow) {
		mShowBtn = isShow;
	}

	@Override
	public void setFaceAlign(boolean isAlign) {
		mFaceAlign = isAlign;
	}

	@Override
	public void setFaceTrack(boolean isTrack) {
		mFaceTrack = isTrack;
	}

	@Override
	public Bitmap getFacePhoto() {
		return mBestBmp;
	}

	@Override
	protected void onCreateView(FrameLayout view) {
		// A transparent overlay, placed over the preview, that draws the latest face box.
		mBoxView = new View(mContext) {
			private final Paint mPaint = new Paint();

			@Override
			protected void onDraw(Canvas canvas) {
				if (!mFaceTrack || mFaceBox.isEmpty()) {
					return;
				}
				// 帧坐标 → 预览坐标：前置镜像，再按显示方向旋转
				float w = mGray.getGrayWidth(), h = mGray.getGrayHeight();
				int degrees = mCameraView.getiDisplayOrientation();
				Matrix m = new Matrix();
				// Centres the frame on the origin, mirrors x for the front camera, rotates by the
				// display angle, scales to the view and recentres. For example, a 640x480 frame at
				// 90 degrees in a 1080x1440 view is scaled by 1080/480 across and 1440/640 down.
				m.setTranslate(-w / 2, -h / 2);
				m.postScale(-1, 1);
				m.postRotate(degrees);
				boolean turned = degrees % 180 != 0;
				m.postScale(getWidth() / (turned ? h : w), getHeight() / (turned ? w : h));
				m.postTranslate(getWidth() / 2f, getHeight() / 2f);
				RectF box = new RectF();
				m.mapRect(box, mFaceBox);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(4);
				mPaint.setColor(Color.GREEN);
				canvas.drawRect(box, mPaint);
			}
		};
		view.addView(mBoxView);
		// onCreateView runs only on the first show, so the button follows the setBtn value at that
		// moment.
		if (mShowBtn) {
			Button button = new Button(mContext);
			button.setText("拍照");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hand capture needs at least one good frame since the last onStart.
					if (mBestBmp != null) {
						done(ServeOutCallBack.HAND);
					} else {
						mHintTxt.setText("未检测到人脸");
					}
				}
			});
			view.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		}
	}

	@Override
	protected void onStart() {
		// Clears the reference to the best frame and resets the count; mBestScore needs no reset
		// because a null best always accepts the next frame.
		mBestBmp = null;
		mCount = 0;
		mHintTxt.setText("请正对屏幕，将脸部放在取景框中央");
	}

	@Override
	protected void onFrame(Bitmap frame, OFRect face) {
		int w = mGray.getGrayWidth();
		int h = mGray.getGrayHeight();
		mFaceBox.setEmpty();
		if (face != null) {
			mFaceBox.set(face.iLeft, face.iTop, face.iRight, face.iBottom);
		}
		mBoxView.invalidate();
		// Aligned means the face is at least 1/8 of the frame wide and its centre lies within a
		// quarter of the frame size from the middle. With w = 640, that is a width of at least 80
		// and a centre x between 160 and 480.
		boolean aligned = face != null && face.iRight - face.iLeft >= w / 8
				&& Math.abs(face.iLeft + face.iRight - w) <= w / 2 && Math.abs(face.iTop + face.iBottom - h) <= h / 2;
		// Alignment is enforced only when setFaceAlign(true) was called. A rejected frame restarts
		// the consecutive count.
		if (face == null || (mFaceAlign && !aligned)) {
			frame.recycle();
			mCount = 0;
			mHintTxt.setText(face == null ? "未检测到人脸" : "请将脸部移到取景框中央");
			return;
		}
		int score = clarity();
		// With >=, a later frame of equal clarity replaces the earlier best.
		if (mBestBmp == null || score >= mBestScore) {
			if (mBestBmp != null) {
				mBestBmp.recycle();
			}
			mBestBmp = frame;
			mBestScore = score;
		} else {
			frame.recycle();
		}
		// After five good frames in a row, capture finishes automatically.
		if (++mCount >= FACE_FRAMES) {
			done(ServeOutCallBack.AUTO);
		} else {
			mHintTxt.setText("请保持不动");
		}
	}

	private void done(int action) {
		// Stops the preview before the callback, so no further frames can replace mBestBmp while
		// the callback reads it.
		stop();
		if (mOutCallBack != null) {
			mOutCallBack.BestFaceNoticed(action);
		}
	}
}
