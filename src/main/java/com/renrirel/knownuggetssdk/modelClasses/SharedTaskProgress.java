/*
 * Serializable holder pairing a key string with a progress string. Both start as empty strings
 * rather than null, and the two-argument constructor and the setters simply overwrite them.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class SharedTaskProgress implements Serializable {

    String key = "";
    String progress = "";

    public String getKey() {
        return key;
    }

    public String getProgress() {
        return progress;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public SharedTaskProgress() {

    }

    public SharedTaskProgress(String key, String progress) {
        this.key = key;
        this.progress = progress;
    }
}
