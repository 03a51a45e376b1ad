package com.x.util;

import android.util.Log;

/**
 * 检测计数
 */
public class gCount {

	private static int sIdeDropFrames;

	/** 证件检测丢弃的预览帧数，每 100 帧记一次日志 */
	public static synchronized void IDEDropFrameCount() {
		if (++sIdeDropFrames % 100 == 0) {
			Log.i("gCount", "ID check dropped frames: " + sIdeDropFrames);
		}
	}
}
