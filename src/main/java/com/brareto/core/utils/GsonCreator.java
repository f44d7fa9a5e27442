/*
 * Returns a new Gson that writes null fields and skips HTML escaping.
 */
package com.brareto.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonCreator {

    public static Gson create() {
        return new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    }
}
