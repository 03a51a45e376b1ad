/*
 * Stores the running application in a static field during onCreate and gives the toast helper its
 * context there, before any screen is created.
 */
package com.dravadex.xyhs.base;

import android.app.Application;

import com.dream.library.utils.AbToastUtils;

/**
 * Application base: holds the process-wide instance that APP's preference helpers and the
 * context-free toasts use.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        AbToastUtils.init(this);
    }
}
