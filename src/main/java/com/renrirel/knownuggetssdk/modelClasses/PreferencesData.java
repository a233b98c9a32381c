/*
 * Pairs two Preferences objects, one for the organization and one for the user, with no merging
 * logic; either is null until set, so code reading them must handle a missing side.
 */
package com.renrirel.knownuggetssdk.modelClasses;

// The organization's preferences and the user's own, read together before mirroring.
public class PreferencesData {

    private Preferences orgPrefs;
    private Preferences userPrefs;

    public PreferencesData() {
    }

    public Preferences getOrgPrefs() {
        return orgPrefs;
    }

    public void setOrgPrefs(Preferences orgPrefs) {
        this.orgPrefs = orgPrefs;
    }

    public Preferences getUserPrefs() {
        return userPrefs;
    }

    public void setUserPrefs(Preferences userPrefs) {
        this.userPrefs = userPrefs;
    }
}
