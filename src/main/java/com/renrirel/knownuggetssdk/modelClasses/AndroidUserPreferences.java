package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

// The user's Android-side preferences, kept with the user.
public class AndroidUserPreferences implements Serializable {

    public AndroidUserPreferences() {
    }
}
