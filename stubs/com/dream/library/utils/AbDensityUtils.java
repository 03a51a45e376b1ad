// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library.utils;

import android.content.Context;

public class AbDensityUtils {

    private AbDensityUtils() {
    }

    /**
     * Pixels to density-independent pixels, rounded to the nearest whole dip.
     */
    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
