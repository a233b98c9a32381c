/*
 * Holds a notification's key, title, body and image URL as plain strings, all null until set.
 * Since every field is a String, Java serialization of the object needs nothing beyond
 * implementing Serializable, and no check is made that imgUrl is a well-formed URL.
 */
package com.renrirel.knownuggetssdk.modelClasses.gamification;

import java.io.Serializable;

public class MacroNotificationData implements Serializable {

    private String key;
    private String title;
    private String body;
    private String imgUrl;

    public MacroNotificationData() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
