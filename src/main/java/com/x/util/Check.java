package com.x.util;

/**
 * 设置值的检查与转换
 */
public class Check {

	/** 数字串转 int；空或非数字为 0 */
	public static int toInt(String str) {
		if (IsStringNULL(str)) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean IsStringNULL(String str) {
		return str == null || str.length() == 0;
	}
}
