/*
 * A mutable face box that the detector fills in place. The code that reads it treats right and
 * bottom as exclusive.
 */
package com.drabetec.so.struct;

/**
 * 人脸框，检测库按灰度图像素填写
 */
public class OFRect {
	public int iLeft;
	public int iTop;
	public int iRight;
	public int iBottom;
}
