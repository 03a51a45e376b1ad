/*
 * Derives a rectangle from a width and height: left and right are fixed fractions of width, top
 * and bottom offset from half-height by width fractions.
 */
package com.drabetec.so.struct;

public class CheckOfRect {
	float idleft;
	float idRight;
	float idTop;
	float idBottom;
	float iPwidth;
	float iPheight;

	public CheckOfRect(float width, float height) {
		iPwidth = width;
		iPheight = height;
	}

	public float getIdTop() {
		return iPheight / 2 - 0.12f * iPwidth;
	}

	public float getIdleft() {
		return 0.58f * iPwidth;
	}

	public float getIdRight() {
		return 0.76f * iPwidth;
	}

	public float getIdBottom() {
		return iPheight / 2 + 0.09f * iPwidth;
	}

}
