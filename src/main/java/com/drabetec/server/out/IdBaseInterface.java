/*
 * Declares how a host embeds a capture view in its own layout, drives its show, pause and destroy
 * lifecycle, sets display options, and reads back the captured bitmaps.
 */
package com.drabetec.server.out;

import android.graphics.Bitmap;
import android.view.ViewGroup;

public interface IdBaseInterface {
	
	public void setOutCallBack(IdServerOutCallBack outCallBack);
	
	public boolean show(ViewGroup parent);
	
	public boolean pause();
	
	public boolean destory();
	
	public Bitmap getOcrPhoto();
	
	public Bitmap getIdPhoto();
	
	public void setBtn(boolean isShow);
	
	public void setTitleTxt(String text);

	public void setIsOcr(boolean isOcr);

}
