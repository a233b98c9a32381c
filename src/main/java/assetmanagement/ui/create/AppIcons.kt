package assetmanagement.ui.create

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.graphics.vector.ImageVector

/** Icons of the asset creation screens. */
object AppIcons {
    fun close(): ImageVector = Icons.Default.Close
}
