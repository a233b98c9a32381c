/*
 * Draws the Material close glyph with the accessibility label "Clear".
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun AssetListCloseIcon() {
    // No tint is passed, so the icon takes the surrounding content colour.
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Clear"
    )
}
