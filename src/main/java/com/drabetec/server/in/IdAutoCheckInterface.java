package com.drabetec.server.in;

import android.hardware.Camera;

/**
 * 
 * 描述： ID自动质量检查and 手动质量检查
 * 
 */
public interface IdAutoCheckInterface {

	/**
	 * 输入一帧预览图数据片段
	 * 
	 * @param nv21
	 * @return
	 */
	public boolean PutImgFrame(Camera.Size previewSize, byte[] nv21);

	
}
