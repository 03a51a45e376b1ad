/*
 * Background thread that turns NV21 preview frames into bitmaps, finds a face with the native
 * library, and stops once qualified frames have kept coming for at least 2000 ms. PutImgFrame
 * hands over one frame at a time through mNV21Cache and mPreviewSize. run converts the frame,
 * detects the face, checks it against the CheckOfRect bounds and scores clarity. outComeSuccess
 * then tracks the streak, fills mBitmapList, and calls back into IdAutoCheckInstance for focus and
 * finish.
 */
package com.drabetec.server.in;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;

import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.BitmapInfo;
import com.drabetec.so.struct.CheckOfRect;
import com.drabetec.so.struct.OFRect;
import com.x.util.BaseThread;
import com.x.util.BmpUtil;
import com.x.util.GrayBmpUtil;
import com.x.util.gCount;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IdAutoCheckThread extends BaseThread {

	private IdAutoCheckInstance mCallback;
	/** 保存一帧数据 **/
	private volatile Bitmap mBmpCache = null;
	
	/** 保存一帧数据 **/
	private Bitmap mBmpCacheSave = null;
	
	
	/** 保存上一帧图片 **/
	private Bitmap mLastBmpCache = null;

	private boolean mIsPicQualified;

	/** 缓存预览图片数据 **/
	private volatile byte[] mNV21Cache = null;
	/** 缓存预览尺寸 **/
	private volatile Camera.Size mPreviewSize = null;

	private YuvImage mYuvImg = null;

	private ByteArrayOutputStream mOutStream;

	private GrayBmpUtil mGray = new GrayBmpUtil();

	/**
	 * 0 when no face is found or the face is out of bounds. Otherwise it holds the native clarity
	 * score, which is stored with each listed bitmap.
	 */
	private int mClarityScore = 0;

	public void setmIsPicQualified(boolean mIsPicQualified) {
		this.mIsPicQualified = mIsPicQualified;
	}

	/**
	 * Gets one entry per qualified frame in the current streak, and is recycled and emptied when
	 * the streak breaks.
	 */
	private List<BitmapInfo> mBitmapList; // 存储bitmap

	private int mTotalSucCount;

	public IdAutoCheckThread(Context conetxt, IdAutoCheckInstance callback) {
		mCallback = callback;
		mBitmapList = new ArrayList<BitmapInfo>();
	}

	/**
	 * Single-slot handoff: a frame is refused and counted as dropped while one is waiting or
	 * mBmpCache is still set. The array reference is stored as it is.
	 */
	public boolean PutImgFrame(Camera.Size previewSize, byte[] nv21) {

		if (null != mBmpCache || null != mNV21Cache) {
			gCount.IDEDropFrameCount();
			return false;
		}
		this.mNV21Cache = nv21;
		this.mPreviewSize = previewSize;
		return true;
	}

	public Bitmap getBmCache() {
		return mBmpCache;
	}
	
	public Bitmap getmBmpCacheSave(){
		return mBmpCacheSave;
	}

	public Bitmap getLastBmpCache() {
		return mLastBmpCache;
	}

	public boolean isPicQualified() {
		return mIsPicQualified;
	}

	public List<BitmapInfo> getmBitmapList() {
		return mBitmapList;
	}

	public void setBmpNull() {
		if (null != mBmpCache) {
			if (!mBmpCache.isRecycled()) {
				mBmpCache.recycle();
			}
			mBmpCache = null;
		}
	}
	/**
	 * Time of the first qualified frame in the current streak.
	 */
	long startTime = 0;
	@Override
	public void run() {
		
		while (!this.IsExit()) {
			// Loops until a frame is waiting and the previous bitmap has been cleared.
			if (null == this.mPreviewSize || null == this.mNV21Cache
					|| null != mBmpCache) {
				continue;
			}
			try {
				mOutStream = new ByteArrayOutputStream();
				mYuvImg = new YuvImage(mNV21Cache, ImageFormat.NV21,
						this.mPreviewSize.width, this.mPreviewSize.height,
						null);
				// Clearing the slot here lets the next frame be queued while this one is
				// converted.
				mNV21Cache = null;
				mOutStream.reset();
				// The full frame goes through a quality-100 JPEG. The full-size decode is kept in
				// mBmpCacheSave and a copy scaled by BmpUtil in mBmpCache.
				mYuvImg.compressToJpeg(new Rect(0, 0, this.mPreviewSize.width,
						this.mPreviewSize.height), 100, mOutStream);
				mBmpCacheSave = BitmapFactory.decodeByteArray(
						mOutStream.toByteArray(), 0, mOutStream.size());			
				mBmpCache = BmpUtil.getScaleBitmap(mBmpCacheSave, 640, false);
				
			} catch (Exception e) {
			} finally {
				try {
					if(mOutStream != null){
						mOutStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				mYuvImg = null;
			}

			// Any conversion exception leaves mBmpCache null, so the frame is skipped.
			if (null == mBmpCache) {
				continue;
			}
			
			// The gray image comes from the scaled bitmap, so the face coordinates and the
			// CheckOfRect bounds share the same pixel space.
			mGray.PutImg(mBmpCache);
			OFRect face = new OFRect();
			boolean isQualified = false;
			if(InvokeSoLib.getInstance() != null){
				int iReturn = InvokeSoLib.getInstance().getFacePosSyc(mGray.getGrayImg(),
				mGray.getGrayWidth(), mGray .getGrayHeight(), face);
				Log.e("wsl", "iReturn=============="+iReturn);
				 if(iReturn==0){
					 
					 CheckOfRect  checkrect =	new CheckOfRect(mGray.getGrayWidth(), mGray .getGrayHeight());

						// The face must lie entirely inside the bounds. For example, face.iLeft
						// below getIdleft() marks the frame unqualified with score 0.
						if(face.iTop < checkrect.getIdTop() || face.iRight > checkrect.getIdRight()
								|| face.iLeft < checkrect.getIdleft()	|| face.iBottom > checkrect.getIdBottom()){
							isQualified = false;
							mClarityScore = 0;
						}else{
							isQualified = true;
							mClarityScore = InvokeSoLib.getInstance().getClarityScore(mGray.getGrayImg(),
									mGray.getGrayWidth(), mGray.getGrayHeight());
							
						}
				 }else{
					 mClarityScore = 0;
				 }
				/* 保存上一帧图片 */
				mLastBmpCache = mBmpCacheSave;
				/* 检查状态 */
				mIsPicQualified = isQualified;
				/* 是否符合终止检查要求 */
				if (!outComeSuccess(iReturn, isQualified)) {
					// Clearing mBmpCache lets PutImgFrame accept frames again. mBmpCacheSave may
					// still be referenced by mBitmapList and mLastBmpCache.
					mBmpCache = null;
					mBmpCacheSave = null;
					continue;
				}
				// mBmpCache is left set, so every later frame is refused.
				this.ThreadEnd();
			}
		}

	}

	/**
	 * A negative iReturn keeps the streak. Any other value that is not a qualified 0 resets it.
	 * Example: qualified frames at 0, 800, 1600 and 2100 ms. The first starts the timer and calls
	 * camerafocus, and the first three return false. The fourth calls finishCheck(true) and
	 * returns true, leaving four entries in the list.
	 */
	public boolean outComeSuccess(int iReturn, boolean isQualified) {

		if (iReturn >= 0) {
			if (iReturn == 0 && isQualified == true) {// 有人脸
				mTotalSucCount++;
				if (mTotalSucCount == 1) {
					startTime = System.currentTimeMillis();
					if(mCallback != null){
						mCallback.camerafocus();
					}
				}
				mBitmapList.add(new BitmapInfo(mClarityScore , mBmpCacheSave));

				if ((System.currentTimeMillis() - startTime) < 2000) {
					return false;
				}
				if(mCallback != null){
					mCallback.finishCheck(true);
				}
				return true; // 终止检查
			} else {
				mTotalSucCount = 0;
				clearBmpList(mBitmapList); // 回收
				return false; // 继续检查
			}
		} else {
			return false; // 继续检查
		}

	}

	/**
	 * Each bitmap that is non-null and not yet recycled is recycled and detached before the list
	 * is emptied.
	 */
	private void clearBmpList(List<BitmapInfo> lInfos) {
		for (int i = 0; i < lInfos.size(); i++) {
			if (lInfos.get(i).getBitmap() != null
					&& !lInfos.get(i).getBitmap().isRecycled()) {
				lInfos.get(i).getBitmap().recycle();
				lInfos.get(i).setBitmap(null);
			}
		}
		lInfos.clear();

	}

}
