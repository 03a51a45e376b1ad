package com.x.util;

/**
 * 可由外部或自身结束的线程：run 循环检查 IsExit
 */
public class BaseThread extends Thread {

	private volatile boolean mExit = false;

	public void ThreadBegin() {
		mExit = false;
		start();
	}

	public void ThreadEnd() {
		mExit = true;
	}

	public boolean IsExit() {
		return mExit;
	}
}
