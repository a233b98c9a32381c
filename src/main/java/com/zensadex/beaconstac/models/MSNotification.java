/*
 * Holds one notification's data: the numeric id and card, the title and body text, a label and an
 * action string for an ok choice and for a cancel choice, media URLs, a default icon and a content
 * type. Values come in through the eleven-argument constructor or the setters and go out only
 * through the getters, and no field is derived from another. It implements Parcelable so Android
 * can pass it between components, with CREATOR as the factory the platform calls to rebuild
 * instances.
 */
package com.zensadex.beaconstac.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notification object
 */
public class MSNotification implements Parcelable {
    private int id;
    private int card;
    /**
     * Only setCardUrl writes this field, because the full constructor has no parameter for it.
     */
    private String card_url;
    private String title;
    private String body;
    private String ok_label;
    private String ok_action;
    private String cancel_label;
    private String cancel_action;
    /**
     * Stored as one String rather than a list, so any splitting into separate URLs is left to the
     * caller.
     */
    private String media_urls;
    private String default_icon;
    private String content_type;

    /**
     * CREATOR.createFromParcel builds instances through this constructor.
     */
    protected MSNotification(Parcel in) {
    }

    public static final Creator<MSNotification> CREATOR = new Creator<MSNotification>() {
        @Override
        public MSNotification createFromParcel(Parcel in) {
            return new MSNotification(in);
        }

        @Override
        public MSNotification[] newArray(int size) {
            // Returns an array of the requested size that holds only nulls, for the platform to
            // fill.
            return new MSNotification[size];
        }
    };

    public String getBody() {
        return body;
    }

    public String getCancel_action() {
        return cancel_action;
    }

    public String getCancel_label() {
        return cancel_label;
    }

    public int getCard() {
        return card;
    }

    public String getCardUrl() {
        return card_url;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getDefault_icon() {
        return default_icon;
    }

    public int getId() {
        return id;
    }

    public String getMedia_urls() {
        return media_urls;
    }

    public String getOk_action() {
        return ok_action;
    }

    public String getOk_label() {
        return ok_label;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCancel_action(String cancel_action) {
        this.cancel_action = cancel_action;
    }

    public void setCancel_label(String cancel_label) {
        this.cancel_label = cancel_label;
    }

    public void setCard(int card) {
        this.card = card;
    }

    public void setCardUrl(String card_url) {
        this.card_url = card_url;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setDefault_icon(String default_icon) {
        this.default_icon = default_icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMedia_urls(String media_urls) {
        this.media_urls = media_urls;
    }

    public void setOk_action(String ok_action) {
        this.ok_action = ok_action;
    }

    public void setOk_label(String ok_label) {
        this.ok_label = ok_label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * card_url is not among these parameters, so it stays null until setCardUrl is called.
     */
    public MSNotification(int id, int card, String title, String body, String ok_label, String ok_action,String cancel_label, String cancel_action, String media_urls, String default_icon, String content_type) {
        this.id = id;
        this.card = card;
        this.title = title;
        this.body = body;
        this.ok_label = ok_label;
        this.ok_action = ok_action;
        this.cancel_label = cancel_label;
        this.cancel_action = cancel_action;
        this.media_urls = media_urls;
        this.default_icon = default_icon;
        this.content_type = content_type;
    }

    /**
     * Leaves id and card at 0 and every String null, for callers that fill the object through the
     * setters.
     */
    public MSNotification() {
    }

    @Override
    public int describeContents() {
        // A return of 0 tells Parcelable that the flattened form carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
