/*
 * Adapts a fixed asset list to lazy-list item content, where each index draws an AssetRow and a
 * tap hands that asset to onAssetClick.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

private class AssetListItem(
    private val items: List<Asset>,
    private val onAssetClick: (Asset) -> Unit
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val asset = items[index]
        AssetRow(index, asset, onClick = {
            onAssetClick(asset)
        })
    }
}
