package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

private class IndexedItemType(
    private val items: List<Asset>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Accessed only for the bounds check; every item has the same content type.
        items[index]
        // Null for every row gives all rows one content type, so any row can reuse another's
        // composition.
        return null
    }
}
