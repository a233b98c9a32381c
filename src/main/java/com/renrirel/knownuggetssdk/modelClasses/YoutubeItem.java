/*
 * Holds a single id string, null until set; it is Serializable, and its only field is a String.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class YoutubeItem implements Serializable {

    private String id;

    public YoutubeItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
