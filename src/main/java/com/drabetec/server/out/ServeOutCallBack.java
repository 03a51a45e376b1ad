/*
 * Receives how the best face was chosen, AUTO after enough good frames or HAND from the button,
 * plus a back action.
 */
package com.drabetec.server.out;

public interface ServeOutCallBack {

	public final static int AUTO = 0;
	public final static int HAND = 1;

	/** 已选出最优人脸，action 为 AUTO 或 HAND */
	public void BestFaceNoticed(int action);

	public void onBack();
}
