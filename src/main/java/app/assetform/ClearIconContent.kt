package app.assetform

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Content of the gray clear icon shown in StatusToggle.kt.
 */
internal object ClearIconContent {

    @Composable
    fun drawClearIcon() {
        // Only size is set, with no padding, so the icon occupies exactly 18dp by 18dp.
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = "Clear selection",
            modifier = Modifier.size(18.dp),
            tint = Color.Gray
        )
    }
}

/**
 * Trailing icon that clears the text state; shown only while the text is not empty.
 */
internal fun ClearIconContent(state: MutableState<String>): @Composable () -> Unit = {
    if (getTextValue(state).isNotEmpty()) {
        // Setting the text to empty fails the check above, so the button disappears on the next
        // recomposition.
        IconButton(onClick = { setStringState(state, "") }, content = AppIcons.clearIcon)
    }
}
