/*
 * Converts between images and Base64 text. A file path or a byte array is encoded with
 * BASE64Encoder, a Base64 string is decoded to bytes with BASE64Decoder, and a Bitmap is
 * compressed to JPEG and encoded with Android's Base64. Any failure is printed and reported as a
 * null result, except bitmapToBase64, which returns an empty string.
 */
package com.x.util;

import BASE64.BASE64Decoder;
import BASE64.BASE64Encoder;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64ImgUtil {
	/**
	 * <p>
	 * Description:[将文件转化为字节数组字符串，并对其进行Base64编码处理 ]
	 * </p>
	 */
	public static String GetImageStr(String imgFilePath) {
		if (imgFilePath == null || "".equals(imgFilePath)) {
			return null;
		}
		InputStream in = null;
		byte[] data = null;
		// 读取图片字节数组
		try {
			in = new FileInputStream(imgFilePath);
			// The buffer is sized from available(), which gives the readable byte count of the
			// opened file; an empty file returns null.
			int aval = in.available();
			if (aval > 0) {
				data = new byte[aval];
				// readFully keeps reading until the buffer is full or throws an IOException, which
				// the catch below turns into null.
				new DataInputStream(in).readFully(data);

			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 对字节数组Base64编码
		return BASE64Encoder.encode(data);
	}

	/**
	 * <p>
	 * Description:[对字节数组字符串进行Base64解码并生成图片 ]
	 * </p>
	 */
	public static byte[] GenerateImageByte(String imgStr) {
		if (imgStr == null)
			return null;
		BASE64Decoder decoder = new BASE64Decoder();
		try {
			// Base64解码
			byte[] b = decoder.decodeBuffer(imgStr);
			for (int i = 0, len = b.length; i < len; ++i) {
				if (b[i] < 0) {// 调整异常数据
					b[i] += 256;
				}
			}
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将bitmap转为base64
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		// This empty string is returned when the bitmap is null or compression throws.
		String result = "";
		ByteArrayOutputStream bos = null;
		try {
			if (null != bitmap) {
				try {
					bos = new ByteArrayOutputStream();// 输出流
					// JPEG at quality 90 on a 0 to 100 scale, so the result is lossy.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);// 压缩位图
					bos.flush();
					bos.close();
					result = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Same as the path overload, but encodes bytes already in memory; null gives null.
	 */
	public static String GetImageStr(byte[] imgByte) {
		return imgByte == null ? null : BASE64Encoder.encode(imgByte);
	}

}
