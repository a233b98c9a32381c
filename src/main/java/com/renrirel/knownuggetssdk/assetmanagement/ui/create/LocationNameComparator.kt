/*
 * Orders locations by name using compareValues, which is case-sensitive and places null names
 * first.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.create

import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation

class LocationNameComparator : Comparator<ConfigLocation> {
    override fun compare(o1: ConfigLocation, o2: ConfigLocation): Int {
        return compareValues(o1.name, o2.name)
    }
}
