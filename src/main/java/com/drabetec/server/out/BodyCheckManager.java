/*
 * After show, onStart draws a random ordered set of actions from the mask and prompts the first
 * one. Each prompt starts a timeout. For each action, the first face frame sets the baseline, and
 * later frames are compared with it until the movement reaches the difficulty threshold.
 * Completing an action keeps its frame and moves to the next prompt. Finishing every action or
 * hitting the timeout calls end, which stops detection and reports the result. Throughout, keep
 * holds the clearest frames ranked by score.
 */
package com.drabetec.server.out;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.drabetec.server.in.FacePictureServer;
import com.drabetec.so.struct.OFRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 活体检测：随机给出若干动作，每个动作须在时限内做出 (摇头看人脸横移，眨眼、张嘴看脸部图像变化)；
 * 全部做完回调 detectionOk(true)，超时回调 false。过程中保留最清晰的若干帧。
 */
public class BodyCheckManager extends FacePictureServer implements BodyCheckBaseInterface {

	private static final int ACT_BLINK = 1;
	private static final int ACT_MOUTH = 2;
	private static final int ACT_SHAKE = 4;
	/** 每个动作的时限 */
	private static final long ACTION_TIME = 10000;
	/** 脸部缩略图边长 */
	private static final int THUMB = 16;

	private BodyServerOutCallBack mOutCallBack;
	/**
	 * These defaults apply until the setters are called. mActType starts at 0, and only setActType
	 * turns 0 into all three actions.
	 */
	private int mPictureNum = 1;
	private int mActType;
	private int mActDifficult = 1;
	private int mActCount = 1;
	private boolean mOpenTick;
	/**
	 * onStart assigns a new list rather than clearing this one, so a list already returned by
	 * getBmpList is left untouched by a restart.
	 */
	private List<Bitmap> mBmpList = new ArrayList<Bitmap>();
	/**
	 * Holds the clarity scores of mBmpList at the same indexes, sorted from highest to lowest.
	 */
	private final List<Integer> mScores = new ArrayList<Integer>();
	private final List<Integer> mActions = new ArrayList<Integer>();
	private int mStep;
	private String mPrompt;
	/** 当前动作开始时的脸部缩略图与人脸中心 x */
	private int[] mBaseFace;
	private float mBaseX;
	private final Handler mHandler = new Handler();
	/**
	 * Posted on the main-thread Handler. If it fires, the current action was not finished in time.
	 */
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			end(false);
		}
	};

	public BodyCheckManager(Context context) {
		super(context);
	}

	@Override
	public void setOutCallBack(BodyServerOutCallBack outCallBack) {
		mOutCallBack = outCallBack;
	}

	@Override
	public void setPictureNum(int num) {
		mPictureNum = Math.max(1, num);
	}

	/** 未选任何动作时三种都用 */
	@Override
	public void setActType(int actType) {
		// Unknown bits are dropped. For example, 9 becomes 1 (blink only), and 8 becomes 0 and is
		// then widened to all three actions.
		mActType = actType & (ACT_BLINK | ACT_MOUTH | ACT_SHAKE);
		if (mActType == 0) {
			mActType = ACT_BLINK | ACT_MOUTH | ACT_SHAKE;
		}
	}

	/** 难度 1-3，越难动作幅度要求越大 */
	@Override
	public void setActDifficult(int level) {
		// Clamped to 1–3, so 0 becomes 1 and 5 becomes 3.
		mActDifficult = Math.max(1, Math.min(3, level));
	}

	@Override
	public void setActCount(int count) {
		mActCount = Math.max(1, count);
	}

	/** 开启后，做完一个动作在下一个提示前打勾 */
	@Override
	public void isOpenTick(boolean isOpen) {
		mOpenTick = isOpen;
	}

	@Override
	public List<Bitmap> getBmpList() {
		return mBmpList;
	}

	@Override
	public boolean pause() {
		// Removed first so a pending timeout cannot call end after the camera is released.
		mHandler.removeCallbacks(mTimeout);
		return super.pause();
	}

	@Override
	protected void onStart() {
		mBmpList = new ArrayList<Bitmap>();
		mScores.clear();
		mActions.clear();
		// Takes the selected actions in a fixed order, shuffles them and cuts the list to
		// mActCount. For example, mask 7 with count 2 gives two different random actions. A count
		// above the number selected keeps all of them, so no action ever repeats.
		for (int act : new int[]{ACT_BLINK, ACT_MOUTH, ACT_SHAKE}) {
			if ((mActType & act) != 0) {
				mActions.add(act);
			}
		}
		Collections.shuffle(mActions);
		while (mActions.size() > mActCount) {
			mActions.remove(mActions.size() - 1);
		}
		mStep = 0;
		prompt();
	}

	private void prompt() {
		int act = mActions.get(mStep);
		// The tick prefix only appears from the second action on, since it marks the action just
		// finished.
		mPrompt = (mOpenTick && mStep > 0 ? "✓ " : "")
				+ (act == ACT_BLINK ? "请眨眨眼" : act == ACT_MOUTH ? "请张张嘴" : "请左右摇头");
		mHintTxt.setText(mPrompt);
		// Clearing the baseline makes the next face frame the reference for the new action, and
		// the timer restarts for the full ACTION_TIME.
		mBaseFace = null;
		mHandler.removeCallbacks(mTimeout);
		mHandler.postDelayed(mTimeout, ACTION_TIME);
	}

	@Override
	protected void onFrame(Bitmap frame, OFRect face) {
		if (face == null) {
			// Frames without a face are recycled at once; they neither reset the baseline nor stop
			// the timer.
			frame.recycle();
			mHintTxt.setText("未检测到人脸");
			return;
		}
		mHintTxt.setText(mPrompt);
		int[] thumb = thumb(face);
		float x = (face.iLeft + face.iRight) / 2f;
		// The first face frame of each action becomes the baseline, and it is also offered to
		// keep.
		if (mBaseFace == null) {
			mBaseFace = thumb;
			mBaseX = x;
			keep(frame);
			return;
		}
		boolean done;
		if (mActions.get(mStep) == ACT_SHAKE) {
			// Shaking is detected when the face centre moves at least 10% of the face width times
			// the difficulty. For example, a 200 px wide face at difficulty 2 must move 40 px.
			done = Math.abs(x - mBaseX) >= (face.iRight - face.iLeft) * 0.1f * mActDifficult;
		} else {
			int diff = 0;
			for (int i = 0; i < thumb.length; i++) {
				diff += Math.abs(thumb[i] - mBaseFace[i]);
			}
			// Compares the mean absolute change per cell using integer division. For example, a
			// total of 2560 over 256 cells gives 10, which passes difficulty 1 (threshold 8) but
			// not difficulty 2 (threshold 16).
			done = diff / thumb.length >= 8 * mActDifficult;
		}
		if (!done) {
			// Frames that are not kept are recycled here, because onFrame owns them.
			frame.recycle();
			return;
		}
		keep(frame);
		// mStep moves forward only after the completed frame has been kept.
		if (++mStep == mActions.size()) {
			end(true);
		} else {
			prompt();
		}
	}

	/** 人脸框内的 16x16 平均灰度 */
	private int[] thumb(OFRect face) {
		byte[] gray = mGray.getGrayImg();
		int width = mGray.getGrayWidth();
		int[] sum = new int[THUMB * THUMB];
		int[] count = new int[THUMB * THUMB];
		int fw = face.iRight - face.iLeft;
		int fh = face.iBottom - face.iTop;
		// Expects a face box with nonzero width and height that lies inside the gray image.
		for (int y = face.iTop; y < face.iBottom; y++) {
			for (int x = face.iLeft; x < face.iRight; x++) {
				// Maps a pixel to a cell in row-major order, using row*16+col. For example, in a
				// 160 px wide face, x offset 80 gives 80*16/160 = column 8.
				int cell = (y - face.iTop) * THUMB / fh * THUMB + (x - face.iLeft) * THUMB / fw;
				sum[cell] += gray[y * width + x] & 0xff;
				count[cell]++;
			}
		}
		for (int i = 0; i < sum.length; i++) {
			// Turns sums into averages. A cell gets no pixels when the face is less than 16 px on
			// a side, and it stays 0.
			sum[i] = count[i] == 0 ? 0 : sum[i] / count[i];
		}
		return sum;
	}

	/** 按清晰度保留最好的 mPictureNum 帧 */
	private void keep(Bitmap frame) {
		int score = clarity();
		int at = 0;
		// Finds the insertion point that keeps scores in descending order, with ties going after
		// existing equal scores. For example, scores [90, 70] and a new 80 give [90, 80, 70]. With
		// mPictureNum 2, the 70 at index 2 is removed and its bitmap is recycled.
		while (at < mScores.size() && mScores.get(at) >= score) {
			at++;
		}
		mScores.add(at, score);
		mBmpList.add(at, frame);
		if (mBmpList.size() > mPictureNum) {
			mScores.remove(mPictureNum);
			mBmpList.remove(mPictureNum).recycle();
		}
	}

	private void end(boolean ok) {
		mHandler.removeCallbacks(mTimeout);
		stop();
		if (mOutCallBack != null) {
			mOutCallBack.detectionOk(ok);
		}
	}
}
