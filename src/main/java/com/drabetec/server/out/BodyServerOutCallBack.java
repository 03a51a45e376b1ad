/*
 * Receives the liveness result, plus a back action from the host screen.
 */
package com.drabetec.server.out;

public interface BodyServerOutCallBack {

	/** 活体检测结束：全部动作完成为 true，超时为 false */
	public void detectionOk(boolean issuccess);

	public void onBack();
}
