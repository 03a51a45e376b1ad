/*
 * Pairs a fixed score with a bitmap reference that can be replaced after construction.
 */
package com.drabetec.so.struct;

import android.graphics.Bitmap;

/**
 * 一帧图片及其清晰度得分
 */
public class BitmapInfo {
	private final int mScore;
	private Bitmap mBitmap;

	public BitmapInfo(int score, Bitmap bitmap) {
		mScore = score;
		mBitmap = bitmap;
	}

	public int getScore() {
		return mScore;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
}
