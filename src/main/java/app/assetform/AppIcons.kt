package app.assetform

import androidx.compose.runtime.Composable

/** Icon contents shared by the asset form fields. */
internal object AppIcons {
    val clearIcon: @Composable () -> Unit = StatusToggleComposables.clearIconLambda
}
