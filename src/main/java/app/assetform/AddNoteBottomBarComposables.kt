package app.assetform

import androidx.compose.runtime.Composable

/**
 * Singleton object holding the Compose lambda for the send icon of AddNoteBottomBar.kt.
 */
object AddNoteBottomBarComposables {

    /** Built once at class load and shared. */
    val sendIconLambda: @Composable () -> Unit = { SendIconContent.drawSendIcon() }
}
