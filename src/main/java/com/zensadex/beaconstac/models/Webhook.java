/*
 * Plain mutable holder with a getter and setter for each of its four fields; no value is checked.
 */
package com.zensadex.beaconstac.models;

import java.util.HashMap;

/** A rule's webhook: where to post and the key/value pairs to send. */
public class Webhook {
    private int id;
    private String name;
    private String url;
    /**
     * Starts as an empty map. The getter returns this same map, so a caller's edits change the
     * webhook, and setKeyValues stores the map it is passed, even null.
     */
    private HashMap<String, String> keyValues = new HashMap<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getKeyValues() {
        return keyValues;
    }

    public void setKeyValues(HashMap<String, String> keyValues) {
        this.keyValues = keyValues;
    }
}
