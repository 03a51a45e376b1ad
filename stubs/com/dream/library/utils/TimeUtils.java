// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** Style used by the app for dates: "yyyy-MM-dd". */
    private static final int STYLE_DATE = 11;

    private TimeUtils() {
    }

    /**
     * Formats epoch milliseconds in the device time zone. Style 11 gives "yyyy-MM-dd"; any other
     * style gives "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTime(long millis, int style) {
        String pattern = style == STYLE_DATE ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
