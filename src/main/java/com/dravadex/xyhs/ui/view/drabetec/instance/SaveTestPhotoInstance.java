/*
 * Keeps a single lazily built instance that, when it is created, empties and recreates a
 * PhotoCache folder at the SD card root and then writes raw bytes or bitmaps into it under names
 * given by the caller. Init and Release only toggle a flag.
 */
package com.dravadex.xyhs.ui.view.drabetec.instance;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.x.util.BaseModuleInterface;
import com.x.util.BmpUtil;
import com.dravadex.xyhs.ui.view.drabetec.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class SaveTestPhotoInstance implements BaseModuleInterface {

    /**
     * Set only by getInstance(Context); getInstance() returns null until that has run.
     */
    public static SaveTestPhotoInstance mInstance = null;
    private boolean mInit = false;
    private Context mContext;
    private String mDir = null;

    private SaveTestPhotoInstance(Context context) {
        mContext = context;

        // With no SD card a toast is shown and mDir stays null.
        if (FileUtil.getSDCardRootPath() == null) {
            Toast.makeText(mContext,
                    "SD卡不存在，无法保存照片！",
                    Toast.LENGTH_SHORT).show();
        } else {
            mDir = FileUtil.getSDCardRootPath() + "/PhotoCache/";
            Log.i("test", mDir);

            File file = new File(mDir);
            // An existing folder is deleted each time the instance is built, so photos from
            // earlier runs are lost.
            if (file.exists())
                FileUtil.del(mDir);
            file.mkdirs();
        }
    }


    public static SaveTestPhotoInstance getInstance() {
        return mInstance;
    }


    public static BaseModuleInterface getInstance(Context context) {
        // Only the first context passed is kept; later contexts are ignored.
        if (mInstance == null) {
            mInstance = new SaveTestPhotoInstance(context);
        }
        return mInstance;
    }


    @Override
    public boolean Init() {
        mInit = true;
        return true;
    }


    @Override
    public boolean IsInit() {
        return mInit;
    }


    @Override
    public boolean Release() {
        mInit = false;
        return true;
    }


    @Override
    public String getLastError() {
        return null;
    }

    public String getDir() {
        return mDir;
    }


    public boolean saveTestData(byte[] bytes, final String strFileName) {

        // An IOException is only printed; the method returns true in both cases.
        try {
            FileUtil.byteArrayToFile(bytes, getDir() + strFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    public boolean saveTestBmpFile(Bitmap bmpData, final String strFileName){
    	
        // The name is appended straight to mDir, which already ends in "/".
        BmpUtil.saveBmpFile(bmpData, getDir() + strFileName);
        return true;
    }

}
