/*
 * Orders assets by serialNumber ascending with compareValues, so a null serial, if allowed, sorts
 * first.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

class SerialNumberAscendingComparator : Comparator<Asset> {
    override fun compare(a: Asset, b: Asset) = compareValues(a.serialNumber, b.serialNumber)
}
