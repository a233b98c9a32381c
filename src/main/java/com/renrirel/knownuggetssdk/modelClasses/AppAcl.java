package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

// The user's access list for the app, kept with the user.
public class AppAcl implements Serializable {

    public AppAcl() {
    }
}
