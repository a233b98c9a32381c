/*
 * Shows a centred indeterminate spinner as one row of a lazy list.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The LazyItemScope receiver means it can only be called inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.AssetListLoadingItem() {
    // Full width with 16 dp padding on every side centres the spinner horizontally and makes the
    // row taller than the indicator.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // With no progress value, the indicator spins indefinitely.
        CircularProgressIndicator()
    }
}
