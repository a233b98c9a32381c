/*
 * Describes a named checklist of a given type with its key, its list of ChecklistItem entries and
 * a free-form extras map, read and set as a plain bean.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serialization needs every ChecklistItem and every extras value to be serializable.
 */
public class Checklist implements Serializable {

    private String key;
    private String name;
    private String type;
    private ArrayList<ChecklistItem> checklistItems;
    private HashMap<String, Object> extras;

    public Checklist() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the held list itself, so adding or removing items through it changes this checklist
     * directly.
     */
    public ArrayList<ChecklistItem> getChecklistItems() {
        return checklistItems;
    }

    public void setChecklistItems(ArrayList<ChecklistItem> checklistItems) {
        this.checklistItems = checklistItems;
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }
}
