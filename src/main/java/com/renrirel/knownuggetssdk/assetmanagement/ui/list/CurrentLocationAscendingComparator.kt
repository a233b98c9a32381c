/*
 * Orders assets by currentLocation ascending with compareValues, so a null location, if allowed,
 * sorts first.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

class CurrentLocationAscendingComparator : Comparator<Asset> {
    override fun compare(a: Asset, b: Asset) = compareValues(a.currentLocation, b.currentLocation)
}
