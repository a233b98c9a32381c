package com.renrirel.knownuggets.service.activities.onBoarding.light.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colours are 0xAARRGGBB, so the leading FF keeps every entry fully opaque. Trailing role notes
 * name the lightColorScheme slot each value fills in AuthLightTheme.
 */
object AuthLightColors {
    val Teal400       = Color(0xFF00C4B0) // Primary
    val Teal500       = Color(0xFF00A896) // Secondary
    val Teal700       = Color(0xFF006B5F) // OnPrimaryContainer
    val Teal100       = Color(0xFFE0FAF7) // PrimaryContainer
    val Teal200       = Color(0xFFB3F0E9)

    val Neutral0      = Color(0xFFFFFFFF)
    val Neutral50     = Color(0xFFF7F8FA) // Background
    val Neutral100    = Color(0xFFEDEEF2) // SurfaceVariant
    val Neutral200    = Color(0xFFD8DAE0) // Outline
    val Neutral300    = Color(0xFFB4B8C4)
    val Neutral400    = Color(0xFF8C91A0)
    val Neutral500    = Color(0xFF636878) // OnSurfaceVariant
    val Neutral600    = Color(0xFF454A58)
    val Neutral700    = Color(0xFF2D3142)
    val Neutral800    = Color(0xFF1A1D2B) // OnBackground / OnSurface

    val WhatsAppGreen       = Color(0xFF25D366)
    val WhatsAppGreenBg     = Color(0xFFE7FBF0)
    val WhatsAppGreenBorder = Color(0xFFA8EFC5)
    val ErrorRed            = Color(0xFFE53935) // Error
}
