// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library.utils;

import java.util.List;

public class ListUtils {

    private ListUtils() {
    }

    /**
     * Joins the items with the separator, e.g. ["12", "34"] and "," give "12,34". A null or empty
     * list gives "".
     */
    public static String join(List<String> list, String separator) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
