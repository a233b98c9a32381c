package com.renrirel.knownuggetssdk.modelClasses;

// One entry of hotwords/<collection>/<uid>: the value that replaces {key} in a nugget's notes.
public class Hotword {

    private String key;
    private String value;

    public Hotword() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
