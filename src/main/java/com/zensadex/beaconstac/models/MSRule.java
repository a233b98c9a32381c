/*
 * Holds one rule as plain fields with paired getters and setters and no logic between them. The
 * event, webhook, notification and organization values are ints, while beacons, meta, actions,
 * state and applyRuleBy are single strings. Nothing is validated or defaulted, so an int that was
 * never set reads 0 and a reference that was never set reads null.
 */
package com.zensadex.beaconstac.models;

import java.util.ArrayList;

/**
 * MSRule object
 */
public class MSRule {
    private int id;
    private String name;
    private int event;
    private int webhook;
    private int notification;
    private String beacons;
    private int dwellTime;
    private String applyRuleBy;
    private String state;
    private String meta;
    private String actions;
    private int organization;
    /**
     * The setter stores the given list itself and the getter returns that same list. A change made
     * through either reference is therefore seen through the other, and a null passed in comes
     * back as null.
     */
    private ArrayList<MSCustomAttribute> customAttributes;

    public String getActions() {
        return actions;
    }

    public String getApplyRuleBy() {
        return applyRuleBy;
    }

    public String getBeacons() {
        return beacons;
    }

    public ArrayList<MSCustomAttribute> getCustomAttributes() {
        return customAttributes;
    }

    public int getDwellTime() {
        return dwellTime;
    }

    public int getEvent() {
        return event;
    }

    public int getId() {
        return id;
    }

    public String getMeta() {
        return meta;
    }

    public String getName() {
        return name;
    }

    public int getNotification() {
        return notification;
    }

    public int getOrganization() {
        return organization;
    }

    public String getState() {
        return state;
    }

    public int getWebhook() {
        return webhook;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public void setApplyRuleBy(String applyRuleBy) {
        this.applyRuleBy = applyRuleBy;
    }

    public void setBeacons(String beacons) {
        this.beacons = beacons;
    }

    public void setCustomAttributes(ArrayList<MSCustomAttribute> customAttributes) {
        this.customAttributes = customAttributes;
    }

    public void setDwellTime(int dwellTime) {
        this.dwellTime = dwellTime;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    public void setOrganization(int organization) {
        this.organization = organization;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setWebhook(int webhook) {
        this.webhook = webhook;
    }
}
