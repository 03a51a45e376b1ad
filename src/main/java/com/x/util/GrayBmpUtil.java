package com.x.util;

import android.graphics.Bitmap;

/**
 * 彩色图转 8 位灰度图，供检测库使用
 */
public class GrayBmpUtil {

	private byte[] mGray;
	private int[] mPixels;
	private int mWidth;
	private int mHeight;

	public void PutImg(Bitmap bmp) {
		mWidth = bmp.getWidth();
		mHeight = bmp.getHeight();
		int n = mWidth * mHeight;
		if (mPixels == null || mPixels.length != n) {
			mPixels = new int[n];
			mGray = new byte[n];
		}
		bmp.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
		for (int i = 0; i < n; i++) {
			int c = mPixels[i];
			mGray[i] = (byte) ((((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000);
		}
	}

	public byte[] getGrayImg() {
		return mGray;
	}

	public int getGrayWidth() {
		return mWidth;
	}

	public int getGrayHeight() {
		return mHeight;
	}
}
