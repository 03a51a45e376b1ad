/*
 * Setup and lifecycle contract for the liveness check: result callback, number of kept pictures,
 * action mask, difficulty, action count, tick option, show and pause, and the kept bitmaps.
 */
package com.drabetec.server.out;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.util.List;

public interface BodyCheckBaseInterface {

	public void setOutCallBack(BodyServerOutCallBack outCallBack);

	/** 保留的最优图片张数 */
	public void setPictureNum(int num);

	/** 动作类型位掩码：1 眨眼，2 张嘴，4 摇头 */
	public void setActType(int actType);

	public void setActDifficult(int level);

	public void setActCount(int count);

	public void isOpenTick(boolean isOpen);

	public boolean show(ViewGroup parent);

	public boolean pause();

	public List<Bitmap> getBmpList();
}
