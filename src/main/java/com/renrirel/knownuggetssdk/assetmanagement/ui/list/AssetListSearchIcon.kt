/*
 * Draws the Material search glyph with the label "Search", tinted with the theme's
 * onSurfaceVariant colour.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
internal fun AssetListSearchIcon() {
    // The tint comes from MaterialTheme, so it follows the enclosing colour scheme.
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = "Search",
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
