package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

// A badge held by a user: the id of the badge record.
public class BadgeReference implements Serializable {

    private String id;

    public BadgeReference() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
