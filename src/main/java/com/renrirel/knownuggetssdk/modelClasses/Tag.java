package com.renrirel.knownuggetssdk.modelClasses;

// One entry of the root "tags" node.
public class Tag {

    private String text;

    public Tag() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
