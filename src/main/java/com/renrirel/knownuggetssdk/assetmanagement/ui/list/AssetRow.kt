/*
 * Compose rows for the asset list. AssetListItem turns an asset callback into the plain onClick
 * that AssetRow takes. AssetRow draws a clickable card with a fixed thumbnail slot on the left and
 * a text column of up to three lines. The serial number line and the category and location line
 * are left out when their text is blank.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

/** One asset of the list; a tap reports that asset. */
@Composable
fun AssetListItem(asset: Asset, onAssetClick: (Asset) -> Unit) {
    // The lambda captures this asset, so a tap reports the asset this row was composed with.
    AssetRow(-1, asset, onClick = { onAssetClick(asset) })
}

/**
 * A card with the asset's first image, its title, serial number, category and location.
 * [index] is the row's place in the list (-1 when unknown).
 */
@Composable
fun AssetRow(index: Int, asset: Asset, onClick: () -> Unit) {
    // clickable comes after padding in the chain, so the tap area is the card itself, without the
    // outer 12 by 4 dp margin.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp)
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // A missing primaryImage gives a null url, which the check below treats like an empty
            // one.
            val imageUrl = asset.primaryImage?.url
            // The fixed 56 dp rounded box holds either the icon or the image, so every row keeps
            // the same thumbnail size, and the translucent grey fill shows until an image has
            // drawn.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.LightGray.copy(alpha = 0.4f)),
                contentAlignment = Alignment.Center
            ) {
                // A null or empty url shows a generic inventory icon instead of starting an image
                // load.
                if (imageUrl.isNullOrEmpty()) {
                    Icon(Icons.Default.Inventory, contentDescription = null, tint = Color.Gray)
                } else {
                    // Coil loads the url asynchronously; Crop fills the square and trims the
                    // longer side of a non-square image.
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = asset.displayTitle,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(56.dp)
                    )
                }
            }
            // weight(1f) gives the text column the width left after the 56 dp box and the 12 dp
            // spacing, so long titles end in an ellipsis instead of pushing out of the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = asset.displayTitle,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A blank serial number drops the line rather than leaving an empty gap.
                if (asset.serialNumber.isNotBlank()) {
                    Text(
                        text = asset.serialNumber,
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.Gray,
                        maxLines = 1
                    )
                }
                // Blank parts are filtered out before joining: category Tools with location Store
                // A shows "Tools · Store A", location alone shows just "Store A", and two blanks
                // show no line at all.
                val place = listOf(asset.category, asset.currentLocation).filter { it.isNotBlank() }
                if (place.isNotEmpty()) {
                    Text(
                        text = place.joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
