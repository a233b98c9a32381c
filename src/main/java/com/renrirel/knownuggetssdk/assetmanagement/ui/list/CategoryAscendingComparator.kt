/*
 * Orders assets by category ascending with compareValues, which places a null category, if
 * allowed, first.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

class CategoryAscendingComparator : Comparator<Asset> {
    override fun compare(a: Asset, b: Asset) = compareValues(a.category, b.category)
}
