package app.assetform

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Content of the white send icon shown in AddNoteBottomBar.kt.
 */
internal object SendIconContent {

    @Composable
    fun drawSendIcon() {
        // Padding is applied before size, so the icon draws at 20dp inside a 10dp margin and
        // takes 40dp by 40dp in all.
        Icon(
            imageVector = Icons.Filled.Send,
            contentDescription = "Send",
            modifier = Modifier.padding(10.dp).size(20.dp),
            tint = Color.White
        )
    }
}
