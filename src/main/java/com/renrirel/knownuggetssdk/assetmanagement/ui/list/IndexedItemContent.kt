/*
 * Turns an (index, asset) callback into an index-only function by looking up the asset at that
 * index in the held list.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

private class IndexedItemContent(
    private val itemContent: (Int, Asset) -> Any?,
    private val items: List<Asset>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = itemContent(index, items[index])
}
