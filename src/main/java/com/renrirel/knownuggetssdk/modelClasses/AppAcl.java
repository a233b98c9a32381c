package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

// The user's access list for the app, kept with the user.
public class AppAcl implements Serializable {

    private boolean allowMultiCheckin;

    public AppAcl() {
    }

    /** Whether the user may check in again without checking out first. */
    public boolean isAllowMultiCheckin() {
        return allowMultiCheckin;
    }

    public void setAllowMultiCheckin(boolean allowMultiCheckin) {
        this.allowMultiCheckin = allowMultiCheckin;
    }
}
