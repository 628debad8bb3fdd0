package com.brirolor.blelib.util;

import com.google.gson.Gson;

/**
 * Turns objects into JSON text with Gson.
 */
public class JsonUtils {
    /**
     * One Gson instance is shared by all calls; Gson can be used from several threads at once.
     */
    private static Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
