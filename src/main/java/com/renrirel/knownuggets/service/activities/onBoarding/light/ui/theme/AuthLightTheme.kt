package com.renrirel.knownuggets.service.activities.onBoarding.light.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Slots not listed here, such as tertiary, keep the Material 3 baseline light defaults, so they
 * will not follow this teal palette.
 */
private val lightColors = lightColorScheme(
    primary               = AuthLightColors.Teal400,
    onPrimary             = AuthLightColors.Neutral0,
    primaryContainer      = AuthLightColors.Teal100,
    onPrimaryContainer    = AuthLightColors.Teal700,
    secondary             = AuthLightColors.Teal500,
    onSecondary           = AuthLightColors.Neutral0,
    background            = AuthLightColors.Neutral50,
    onBackground          = AuthLightColors.Neutral800,
    surface               = AuthLightColors.Neutral0,
    onSurface             = AuthLightColors.Neutral800,
    surfaceVariant        = AuthLightColors.Neutral100,
    onSurfaceVariant      = AuthLightColors.Neutral500,
    error                 = AuthLightColors.ErrorRed,
    onError               = AuthLightColors.Neutral0,
    outline               = AuthLightColors.Neutral200,
)

/**
 * Always applies the fixed light scheme, whatever the system dark-mode setting.
 */
@Composable
fun AuthLightTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColors,
        content = content
    )
}
