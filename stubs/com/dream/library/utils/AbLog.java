// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library.utils;

import android.util.Log;

/**
 * Logging that stays off until enableLog() is called.
 */
public class AbLog {

    private static final String TAG = "AbLog";

    private static volatile boolean sEnabled = false;

    private AbLog() {
    }

    public static void enableLog() {
        sEnabled = true;
    }

    /**
     * Info-level log.
     */
    public static void il(String msg) {
        if (sEnabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
