package app.assetform

import androidx.compose.runtime.Composable

/**
 * Singleton object holding the Compose lambda for the clear icon of StatusToggle.kt.
 */
object StatusToggleComposables {

    /** The one lambda built at class load (clear icon). */
    val clearIconLambda: @Composable () -> Unit = { ClearIconContent.drawClearIcon() }
}
