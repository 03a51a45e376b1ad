/*
 * Writes a message to the Android log at error level under a fixed tag.
 */
package com.dravadex.xyhs.ui.activity.camera;

import android.util.Log;

public class Logger
{
    public static void myLog(String msg)
    {
        Log.e("Fizzer", msg);
    }
}
