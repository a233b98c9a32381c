package com.renrirel.knownuggetssdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Source of the Gson used for the SDK's JSON. Each call builds a new instance, so callers never
 * share one. HTML characters are escaped (Gson's default).
 */
public class GsonWrapper {

    public static Gson newInstance() {
        return new GsonBuilder().create();
    }
}
