/*
 * Exposes body-check results by forwarding each call to one BodyChekDataServer created with this
 * object, which holds no other state.
 */
package com.drabetec.server.out;

import android.graphics.Bitmap;

import com.drabetec.server.in.BodyChekDataServer;

import java.util.List;

public class BodyCheckDataOut {
	private BodyChekDataServer mBodyChekDataServer = new BodyChekDataServer();
	
	public List<Bitmap> getBestBmps() {
		return mBodyChekDataServer.getBestBmps();
	}

	public String getStrBodyData(byte[] selfBuf) {
		return mBodyChekDataServer.getStrDataPhoto(selfBuf);
	}

}
