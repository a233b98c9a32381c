package assetmanagement.ui.create

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambdas for the vertical file list.
 */
object VerticalFileListSingletons {

    /**
     * Composable slot rendering the delete icon.
     */
    val deleteIconContentSlot: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Delete file",
            modifier = Modifier.size(24.dp),
            tint = Color.Red.copy(alpha = 0.7f)
        )
    }
}
