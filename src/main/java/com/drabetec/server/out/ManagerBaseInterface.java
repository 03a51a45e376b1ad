/*
 * Setup and lifecycle contract for best-face capture: callback, button, alignment and tracking
 * flags, show and pause, and the chosen photo.
 */
package com.drabetec.server.out;

import android.graphics.Bitmap;
import android.view.ViewGroup;

public interface ManagerBaseInterface {

	public void setOutCallBack(ServeOutCallBack outCallBack);

	public void setBtn(boolean isShow);

	public void setFaceAlign(boolean isAlign);

	public void setFaceTrack(boolean isTrack);

	public boolean show(ViewGroup parent);

	public boolean pause();

	public Bitmap getFacePhoto();
}
