// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts that need no Context argument. The application must call init(Context) once,
 * from Application.onCreate, before the first show.
 */
public class AbToastUtils {

    private static Context sAppContext;

    private AbToastUtils() {
    }

    public static void init(Context appContext) {
        sAppContext = appContext == null ? null : appContext.getApplicationContext();
        if (sAppContext == null) {
            sAppContext = appContext;
        }
    }

    /**
     * Shows a short toast. With args, the text is a String.format pattern; without, it is shown
     * as is. Does nothing before init(Context) or for null text.
     */
    public static void show(String format, Object... args) {
        if (sAppContext == null || format == null) {
            return;
        }
        String text = (args == null || args.length == 0) ? format : String.format(format, args);
        Toast.makeText(sAppContext, text, Toast.LENGTH_SHORT).show();
    }
}
