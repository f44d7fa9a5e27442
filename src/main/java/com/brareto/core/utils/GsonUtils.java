/*
 * Returns a new Gson instance with default settings on every call.
 */
package com.brareto.core.utils;

import com.google.gson.Gson;

public class GsonUtils {

    public static Gson createGson() {
        return new Gson();
    }
}
