/*
 * Sorts ConfigLocation items by name with case-sensitive String.compareTo, so "Bay" comes before
 * "Dock" and "Zone" before "bay".
 */
package com.renrirel.knownuggetssdk.views.sentTask;

import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;

import java.util.Comparator;

class LocationNameComparator implements Comparator<ConfigLocation> {
    final SentIssueView owner;

    LocationNameComparator(SentIssueView owner) {
        this.owner = owner;
    }

    @Override
    public int compare(ConfigLocation fm1, ConfigLocation fm2) {
        return fm1.getName().compareTo(fm2.getName());
    }
}
