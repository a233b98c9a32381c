/*
 * Draws the Material QR-code glyph with the label "QR code", tinted with the SDK's primary colour
 * resource.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.renrirel.knownuggetssdk.R

@Composable
internal fun AssetListQrIcon() {
    // The tint is resolved from resources each composition.
    Icon(
        imageVector = Icons.Default.QrCode2,
        contentDescription = "QR code",
        tint = colorResource(R.color.knowColorPrimary)
    )

}
