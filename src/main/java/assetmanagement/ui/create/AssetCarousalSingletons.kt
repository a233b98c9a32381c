/*
 * Holds one shared composable that draws the close icon: 20 dp, black at 80% opacity, with the
 * accessibility label "Remove image".
 */
package assetmanagement.ui.create

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Holds the close icon content used by the asset carousel.
 */
object AssetCarousalSingletons {
    /**
     * Built once, on first access to the object, and shared by every caller; it takes no
     * parameters, so size, tint and label cannot vary per use.
     */
    val closeIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = "Remove image",
            modifier = Modifier.size(20.dp),
            tint = Color.Black.copy(alpha = 0.8f)
        )
    }
}
