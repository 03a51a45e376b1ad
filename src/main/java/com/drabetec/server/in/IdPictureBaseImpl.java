/*
 * Camera preview callback that forwards each non-null frame, with the camera's current preview
 * size, to the check singleton, and drops frames until that singleton exists.
 */
package com.drabetec.server.in;

import android.content.Context;
import android.hardware.Camera;

public class IdPictureBaseImpl implements Camera.PreviewCallback {

	public static final String TAG = "PictureCallback";

	/** 构造方法 */
	public IdPictureBaseImpl(Context context) {

	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null) {
			return;
		}

		if (IdAutoCheckInstance.getInstance() != null) {
			IdAutoCheckInstance.getInstance().PutImgFrame(camera.getParameters().getPreviewSize(), data);
		}

	}
}
