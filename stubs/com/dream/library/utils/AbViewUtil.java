// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library.utils;

import android.content.res.Resources;

public class AbViewUtil {

    private AbViewUtil() {
    }

    /**
     * Dips to pixels with the system display density, rounded to the nearest pixel.
     */
    public static int dp2px(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
