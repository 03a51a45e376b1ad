/*
 * Lazily created singleton that links camera preview frames, a background check thread and a UI
 * Handler. Init prepares the native library if it is not yet ready, loads the shutter sound and
 * starts the thread, and Release undoes the sound and the thread. Frames reach the thread through
 * PutImgFrame. When the thread accepts a capture it calls finishCheck, which plays the sound, and
 * the end of the sound posts a finished message to the Handler given to setHandler. The
 * no-argument getInstance returns null until getInstance(Context) has run once.
 */
package com.drabetec.server.in;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.bodycheck.activity.R;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.BitmapInfo;
import com.x.util.BaseModuleInterface;

import java.util.List;

public class IdAutoCheckInstance implements BaseModuleInterface, IdAutoCheckInterface, MediaPlayer.OnCompletionListener {
	
    /**
     * Message codes for mHandler: onCompletion sends 1 or 2 and camerafocus sends 3.
     */
    public static final int ID_AUTO_CHECK_FINISHED = 1;
	
	public static final int  ID_TAKE_PHOTO_FINISHED = 2 ;
	
	public static final int  AUTO_FOCUS = 3;
	
	private Context mContext ;

	private Handler mHandler = null ;
	private boolean mInit = false ;

	/**
	 * Written by finishCheck and read later by onCompletion, after the sound ends, to choose the
	 * message code.
	 */
	private boolean isAuto = false;
	
	/**@brief 检证thread*/
	private IdAutoCheckThread mCheckThread ;

	/**
	 * volatile so that the double-checked locking in getInstance(Context) never lets another
	 * thread see a half-built object.
	 */
	private static volatile IdAutoCheckInstance mInstance = null ;

	private MediaPlayer mMediaPlayer;
	
	private IdAutoCheckInstance(Context ctx){
		mContext = ctx ;
	}
	
	public static IdAutoCheckInstance getInstance(){
		return mInstance ;
	}
	
	public void setHandler(Handler handler){
		mHandler = handler ;
	}
	
	/**
	 * Only the context of the first call is kept, and any context passed later is ignored.
	 */
	public static BaseModuleInterface getInstance(Context ctx){
		if(mInstance == null){
			synchronized (IdAutoCheckInstance.class) {
				if (mInstance == null) {
					mInstance = new IdAutoCheckInstance(ctx);
				}
			}
		}
		return mInstance ;
	}
	
	/**
	 * Returns true in every case. Because startThread checks for an existing thread, calling Init
	 * again does not start a second one.
	 */
	@Override
	public boolean Init() {
		if(InvokeSoLib.getInstance() != null){
			if(InvokeSoLib.getInstance().IsInit() == false){
				InvokeSoLib.getInstance().Init();
			}
		}
		_initMediaPlay();
		
		startThread();
		mInit = true;
		return true;
	}

	@Override
	public boolean IsInit() {
		return mInit;
	}

	/**
	 * Does nothing unless Init ran. Tells the check thread to end, waits for it, then frees the
	 * cached bitmap.
	 */
	@Override
	public boolean Release() {
		if (mInit) {
			_releaseMediaPlay();
			exitThread();
			mInit=false;
		}
		return true;
	}
	
	public void exitThread() {
		if (mCheckThread != null) {
			// ThreadEnd asks the run loop to stop, and join waits until the loop has really exited
			// before setBmpNull recycles the bitmap.
			mCheckThread.ThreadEnd();
			try {
				mCheckThread.join(); // the bitmap may still be under check
			} catch (InterruptedException e) {
			}
			mCheckThread.setBmpNull();
			mCheckThread = null;
		}
	}
	
	/**
	 * MAX_PRIORITY gives frame conversion and face detection priority over other app threads.
	 */
	public void startThread(){
		if(mCheckThread == null){
			mCheckThread = new IdAutoCheckThread(mContext , this);
			mCheckThread.setPriority(Thread.MAX_PRIORITY);
			mCheckThread.ThreadBegin();
		}
	}
	
	/**
	 * MediaPlayer.create returns null if the sound cannot be prepared. In that case
	 * _startMediaPlay does nothing, so onCompletion never runs and no finished message is sent.
	 */
	private boolean _initMediaPlay(){
		if(mMediaPlayer == null){
			mMediaPlayer = MediaPlayer.create(mContext, R.raw.takephoto);
		}
		return true;
	}
	
	/**
	 * A second finishCheck while the sound is still playing is ignored, so it sends only one
	 * message.
	 */
	private boolean _startMediaPlay(){
		if(mMediaPlayer != null && !mMediaPlayer.isPlaying()){
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(this);
		}
		return true;
	}
	
	/**
	 * The field is set to null after release so that the next Init creates a fresh player.
	 */
	private boolean _releaseMediaPlay(){
		if(mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		return true;
	}
	
	@Override
	public String getLastError() {
		return null;
	}

	/**
	 * Returns true when no thread exists. It returns false only when the thread refuses the frame
	 * because it is busy.
	 */
	@Override
	public boolean PutImgFrame(Camera.Size previewSize , byte[] nv21) {
		if(mCheckThread != null){
			return mCheckThread.PutImgFrame(previewSize , nv21);
		}
		return true;
	}
	
	public Bitmap getBmpCache(){
		if(mCheckThread != null){
			return mCheckThread.getBmCache();
		}
		return null;
	}
	
	public Bitmap getLastBmpCache(){
		if(mCheckThread != null){
			return mCheckThread.getLastBmpCache();
		}
		return null;
	}
	
	public List<BitmapInfo> getBmpList() {
		if(mCheckThread != null){
			return mCheckThread.getmBitmapList();
		}
		return null;
	}
			
	public boolean isIdPicQualified(){
		if(mCheckThread != null){
			return mCheckThread.isPicQualified();
		}
		return false;
	}
	
	/**
	 * The Handler is not told right away. The message is sent from onCompletion after the sound
	 * finishes. The check thread calls this with true.
	 */
	public boolean finishCheck(boolean auto){
		this.isAuto = auto;
		_startMediaPlay();
		return true;
	}

	/**
	 * The check thread calls this on the first qualified frame of a streak.
	 */
	public void camerafocus() {
		if (mHandler != null) {
			Message m = new Message();
			m.what = AUTO_FOCUS;
			mHandler.sendMessage(m);
		}
	}

	/**
	 * The mode saved by the last finishCheck call decides which message is sent:
	 * ID_AUTO_CHECK_FINISHED or ID_TAKE_PHOTO_FINISHED.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mHandler != null) {
			Message m = new Message();
			if (isAuto) {
				m.what = ID_AUTO_CHECK_FINISHED;
			} else {
				m.what = ID_TAKE_PHOTO_FINISHED;
			}
			mHandler.sendMessage(m);
		}
		
	}
	
	
}
