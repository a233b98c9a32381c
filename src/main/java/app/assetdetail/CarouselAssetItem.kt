/*
 * Shows one asset as a carousel page: its image, loaded from url, fills the space cropped to fit,
 * and a non-empty caption is drawn over the bottom edge. Content extends ColumnScope, so it can be
 * called only inside a Column.
 */
package app.assetdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetFiles

class CarouselAssetItem(private val files: AssetFiles) {
    @Composable
    fun ColumnScope.Content() {
        // Children without their own alignment sit top-start; the caption box overrides this with
        // BottomCenter.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Crop keeps the aspect ratio and trims whichever side overflows; the null description
            // leaves the image unlabelled for accessibility services.
            AsyncImage(
                model = files.url,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Caption overlay on a dark gradient at the bottom of the image
            if (files.caption.isNotEmpty()) {
                // Padding comes after background, so the gradient, transparent to 70% black, also
                // spans the 8dp inset and keeps the white text readable.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(Color.Transparent, Color.Black.copy(alpha = .7f)),
                            ),
                        )
                        .padding(8.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Long captions end in an ellipsis on one line instead of growing the overlay.
                    Text(
                        text = files.caption,
                        color = Color.White,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
