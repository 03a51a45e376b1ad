// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library;

import android.content.Context;
import android.util.Log;

/**
 * Crash handler: logs an uncaught exception, then hands it on to the default handler that was
 * installed before this one (normally the platform's, which ends the process).
 */
public class AppException implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "AppException";

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mPrevious;

    private AppException(Context context, Thread.UncaughtExceptionHandler previous) {
        mContext = context == null ? null : context.getApplicationContext();
        mPrevious = previous;
    }

    /**
     * Returns a handler that chains to the current default handler. Call it once and install the
     * result with Thread.setDefaultUncaughtExceptionHandler.
     */
    public static Thread.UncaughtExceptionHandler getAppExceptionHandler(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof AppException) {
            return previous;
        }
        return new AppException(context, previous);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String pkg = mContext == null ? "?" : mContext.getPackageName();
        Log.e(TAG, "Uncaught exception in thread " + thread.getName() + " (" + pkg + ")", ex);
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, ex);
        }
    }
}
