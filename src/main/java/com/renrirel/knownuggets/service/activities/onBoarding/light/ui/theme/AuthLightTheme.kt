/*
 * Maps the onboarding palette onto a Material 3 light color scheme and wraps content in
 * MaterialTheme with it, so composables inside read these colors through
 * MaterialTheme.colorScheme. Roles not passed to lightColorScheme keep the library's light
 * defaults, and typography and shapes stay at MaterialTheme defaults.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Built once when the file loads and shared by every AuthLightTheme call.
 */
private val lightColors = lightColorScheme(
    primary               = AuthLightColors.teal400,
    onPrimary             = AuthLightColors.neutral0,
    primaryContainer      = AuthLightColors.teal100,
    onPrimaryContainer    = AuthLightColors.teal700,
    secondary             = AuthLightColors.teal500,
    onSecondary           = AuthLightColors.neutral0,
    background            = AuthLightColors.neutral50,
    onBackground          = AuthLightColors.neutral800,
    surface               = AuthLightColors.neutral0,
    onSurface             = AuthLightColors.neutral800,
    surfaceVariant        = AuthLightColors.neutral100,
    onSurfaceVariant      = AuthLightColors.neutral500,
    error                 = AuthLightColors.errorRed,
    onError               = AuthLightColors.neutral0,
    outline               = AuthLightColors.neutral200,
)

@Composable
fun AuthLightTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColors,
        content = content
    )
}
