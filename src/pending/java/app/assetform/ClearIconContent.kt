package app.assetform

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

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
