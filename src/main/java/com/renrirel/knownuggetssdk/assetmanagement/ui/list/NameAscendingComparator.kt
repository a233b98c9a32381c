/*
 * Compares two assets by name alone through compareValues, so a null name, if the type allows one,
 * ranks lowest.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

/**
 * Sorts assets by name, ascending.
 */
class NameAscendingComparator : Comparator<Asset> {
    override fun compare(a: Asset, b: Asset) = compareValues(a.name, b.name)
}
