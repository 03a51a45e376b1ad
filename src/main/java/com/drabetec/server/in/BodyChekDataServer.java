/*
 * Holds a list of best bitmaps and turns a selfie's JPEG bytes into the Base64 string used for the
 * compare request.
 */
package com.drabetec.server.in;

import android.graphics.Bitmap;

import BASE64.BASE64Encoder;

import java.util.ArrayList;
import java.util.List;

/**
 * 活检数据：本实例保存的最优图片，及比对请求所用的照片串
 */
public class BodyChekDataServer {

	/**
	 * Callers get this same list object, so whatever they add or remove is shared with every other
	 * holder of it.
	 */
	private final List<Bitmap> mBestBmps = new ArrayList<Bitmap>();

	public List<Bitmap> getBestBmps() {
		return mBestBmps;
	}

	/** 自拍照 (JPEG) 转 Base64 照片串；没有照片时为空串 */
	public String getStrDataPhoto(byte[] selfBuf) {
		return selfBuf == null ? "" : BASE64Encoder.encode(selfBuf);
	}
}
