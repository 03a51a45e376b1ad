package com.x.util;

import android.graphics.Bitmap;

public class MiniBitmap {

	/** 等比缩放到指定宽度，原图保留 */
	public static Bitmap resizeBitmap(Bitmap src, int width) {
		return Bitmap.createScaledBitmap(src, width, Math.max(1, src.getHeight() * width / src.getWidth()), true);
	}
}
