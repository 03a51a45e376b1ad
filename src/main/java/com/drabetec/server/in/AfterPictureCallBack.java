/*
 * A single callback with no arguments, fired after a picture has been taken and prepared.
 */
package com.drabetec.server.in;

/**
 * 拍照完成、图片已转好后的回调
 */
public interface AfterPictureCallBack {

	public void afterTakePicture();
}
