// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class AbGsonUtil {

    private static final Gson GSON = new Gson();

    private AbGsonUtil() {
    }

    /**
     * Parses JSON into the given type. Returns null for null or empty input and for JSON that
     * does not parse.
     */
    public static <T> T json2Bean(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            AbLog.il("json2Bean failed for " + cls.getName() + ": " + e.getMessage());
            return null;
        }
    }
}
