/*
 * Empty abstract class with only a public no-argument constructor.
 */
package com.renrirel.knownuggets.service.activities;

public abstract class ActivityMarkerBaseC {

    public ActivityMarkerBaseC() {

    }

}
