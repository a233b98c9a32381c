/*
 * Orders assets by createdAt seconds, oldest first. Sub-second parts are ignored, and a null
 * createdAt counts as 0.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

class CreatedAtAscendingComparator : Comparator<Asset> {
    override fun compare(a: Asset, b: Asset): Int {
        val aSec = a.createdAt?.seconds ?: 0L
        val bSec = b.createdAt?.seconds ?: 0L
        return compareValues(aSec, bSec)
    }
}
