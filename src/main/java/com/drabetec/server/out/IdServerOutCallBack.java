/*
 * Receives back navigation and detection-success events; AUTO and HAND are the type values.
 */
package com.drabetec.server.out;

public interface IdServerOutCallBack {

	public final static int AUTO = 0;
	public final static int HAND = 1;

	public void onBack();

	public void detectionOk(int type);
}
