package com.renrirel.knownuggets.service.models;

import java.util.HashMap;

/**
 * A received push notification: its type and data, posted on the event bus.
 */
public class Notification {
    private String type;
    private HashMap<String, String> data;

    public Notification(String type, HashMap<String, String> data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public HashMap<String, String> getData() {
        return data;
    }
}
