/*
 * Keeps one process-wide collection record: the person's name and id number, several photo byte
 * buffers, front and back OCR buffers, a Base64 photo string, a bitmap list, the OcrInfo and
 * AllCompareInfp result holders, and an optional UploadHelperThread. getInstance(Context) creates
 * the record lazily, and from then on every caller of either getInstance overload sees and changes
 * the same fields. init resets only the per-attempt capture state. beginHelperThread and
 * endHelperThread start and stop the upload worker that the record holds.
 */
package com.dravadex.xyhs.ui.view.drabetec.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.dravadex.xyhs.ui.view.drabetec.instance.UploadHelperThread;

import java.io.Serializable;
import java.util.List;

public class CollectInfoInstance implements Serializable {

    private int current_module = 0;
    /**
     * The single shared instance, which stays null until getInstance(Context) first runs.
     */
    private static CollectInfoInstance mInstance = null;

    private static final long serialVersionUID = 1L;

    private List<Bitmap> mListBmps;


    private String name; //person name
    private String idcard; //person id card
    private byte[] idBuf; //id photo info
    private byte[] selBuffer; //person select photo

    //ocr info
    private byte[] ocrBuf;
    private byte[] ocrBackBuf;

    private boolean bodySuccess;

    //Base64 encoded photo
    private String strPhotoBase64;

    private OcrInfo ocrInfo = new OcrInfo();
    private AllCompareInfp allCompareInfo = new AllCompareInfp();



    private byte[] idBuf2; //id header photo info

    /**
     * 初始化
     */
    private CollectInfoInstance() {
    }
    /**
     * 取得单实例，单例模式
     */
    public static CollectInfoInstance getInstance() {
        // Never creates the instance: it returns null unless getInstance(Context) has already been
        // called in this process.
        return mInstance;
    }


    public static CollectInfoInstance getInstance(Context ctx) {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // class lock, stops two threads that both saw null from each building their own instance.
        if (mInstance == null) {
            synchronized (CollectInfoInstance.class) {
                if (mInstance == null) {
                    mInstance = new CollectInfoInstance();
                }
            }
        }
        return mInstance;
    }

    /**
     * 重置采集状态
     */
    public void init() {
        // Clears only the selected photo, the body flag and the Base64 string, and the string
        // becomes "" rather than null. The name, id number, id and OCR buffers, bitmaps and both
        // result holders keep their values across this reset.
        selBuffer = null;

        bodySuccess = false;

        strPhotoBase64 = "";
    }


    public void setmListBmps(List<Bitmap> bmps) {
        mListBmps = bmps;
    }

    public List<Bitmap> getmListBmps() {
        return mListBmps;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public byte[] getSelBuffer() {
        return selBuffer;
    }

    public void setSelBuffer(byte[] selBuffer) {
        this.selBuffer = selBuffer;
    }


    public byte[] getIdBuf() {
        return idBuf;
    }

    public void setIdBuf(byte[] idBuf) {
        this.idBuf = idBuf;
    }

    public byte[] getIdBuf2() {
        return idBuf2;
    }

    public void setIdBuf2(byte[] idBuf2) {
        this.idBuf2 = idBuf2;
    }

    public byte[] getOcrBuf() {
        return ocrBuf;
    }

    public void setOcrBuf(byte[] ocrBuf) {
        this.ocrBuf = ocrBuf;
    }

    public byte[] getOcrBackBuf() {
        return ocrBackBuf;
    }

    public void setOcrBackBuf(byte[] ocrBackBuf) {
        this.ocrBackBuf = ocrBackBuf;
    }

    public boolean isBodySuccess() {
        return bodySuccess;
    }

    public void setBodySuccess(boolean bodySuccess) {
        this.bodySuccess = bodySuccess;
    }

    public String getStrPhotoBase64() {
        return strPhotoBase64;
    }

    public void setStrPhotoBase64(String strPhotoBase64) {
        this.strPhotoBase64 = strPhotoBase64;
    }

    private UploadHelperThread mHelperThread;
    public UploadHelperThread getmHelperThread() {
        return mHelperThread;
    }
    public void setmHelperThread(UploadHelperThread mHelperThread) {
        this.mHelperThread = mHelperThread;
    }
    public void beginHelperThread() {
        // Creates and starts a new worker and stores it in mHelperThread, which is where
        // endHelperThread looks for the thread to stop.
        mHelperThread = new UploadHelperThread();
        mHelperThread.start();
    }
    public void endHelperThread() {
        // The null check makes this a no-op when no thread was started or when it is called twice.
        // Clearing the field after ThreadEnd lets a later beginHelperThread start a fresh worker.
        if (mHelperThread != null) {
            mHelperThread.ThreadEnd();
            mHelperThread = null;
        }
    }

    public OcrInfo getOcrInfo() {
        return ocrInfo;
    }

    public void setOcrInfo(OcrInfo ocrInfo) {
        this.ocrInfo = ocrInfo;
    }

    public AllCompareInfp getAllCompareInfo() {
        return allCompareInfo;
    }

    public void setAllCompareInfo(AllCompareInfp allCompareInfo) {
        this.allCompareInfo = allCompareInfo;
    }

}
