/*
 * Lifecycle hooks an ID capture view forwards to its server, plus getters for the OCR and ID
 * bitmaps.
 */
package com.drabetec.server.in;

import android.graphics.Bitmap;

import com.drabetec.server.out.IdServerOutCallBack;

public interface IdViewInnerCallBack {
	void onMyWindowFocusChanged(boolean hasFocus);

	void onMyResume();

	void setOutCallBack(IdServerOutCallBack callBack);

	Bitmap getOcrBmp();

	Bitmap getIdBmp();

	void onMyPause();

	void onMyDestory();
}
