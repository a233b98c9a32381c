package com.renrirel.knownuggetssdk.modelClasses.forms;

// A form definition as read from forms/nuggets/<id>; a form that is no longer editable is dropped from blocking feeds.
public class Form {

    private String key;
    private String name;
    private boolean isEditable;

    public Form() {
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

    public boolean getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }
}
