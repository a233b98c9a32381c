/*
 * Holds two static schema maps, one for the incident form and one for closing, that are shared
 * across the process. peek reads a map without clearing it, while consume returns the map and sets
 * its field to null, so a peek or consume right after gets null.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import java.util.HashMap;

public final class IncidentFormSchemaHolder {

    private static HashMap formSchema = null;
    private static HashMap closeSchema = null;

    /**
     * The map is stored by reference, so later changes the caller makes to it are visible to peek.
     */
    public static void put(HashMap<String, Object> schema) {
        formSchema = schema;
    }

    public static HashMap<String, Object> peek() {
        return formSchema;
    }

    public static HashMap<String, Object> consume() {
        var schema = formSchema;
        formSchema = null;
        return schema;
    }

    public static void clear() {
        formSchema = null;
    }

    public static void putClose(HashMap<String, Object> schema) {
        closeSchema = schema;
    }

    public static HashMap<String, Object> peekClose() {
        return closeSchema;
    }

    public static HashMap<String, Object> consumeClose() {
        var schema = closeSchema;
        closeSchema = null;
        return schema;
    }

    public static void clearClose() {
        closeSchema = null;
    }
}
