/*
 * Orders assets by currentLocation descending by swapping compareValues arguments, so a null
 * location sorts last.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

class CurrentLocationDescendingComparator : Comparator<Asset> {
    override fun compare(a: Asset, b: Asset) = compareValues(b.currentLocation, a.currentLocation)
}
