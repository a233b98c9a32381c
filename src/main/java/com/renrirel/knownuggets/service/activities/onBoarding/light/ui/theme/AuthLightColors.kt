/*
 * Holds the fixed palette for the light onboarding screens: teal accents, a neutral grey ramp from
 * white to near-black, a set of greens and a red for errors. The trailing notes name the Material
 * role each shade fills in AuthLightTheme.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.ui.theme

import androidx.compose.ui.graphics.Color

object AuthLightColors {
    val teal400       = Color(0xFF00C4B0) // Primary
    val teal500       = Color(0xFF00A896) // Secondary
    val teal700       = Color(0xFF006B5F) // OnPrimaryContainer
    val teal100       = Color(0xFFE0FAF7) // PrimaryContainer
    val teal200       = Color(0xFFB3F0E9)

    val neutral0      = Color(0xFFFFFFFF)
    val neutral50     = Color(0xFFF7F8FA) // Background
    val neutral100    = Color(0xFFEDEEF2) // SurfaceVariant
    val neutral200    = Color(0xFFD8DAE0) // Outline
    val neutral300    = Color(0xFFB4B8C4)
    val neutral400    = Color(0xFF8C91A0)
    val neutral500    = Color(0xFF636878) // OnSurfaceVariant
    val neutral600    = Color(0xFF454A58)
    val neutral700    = Color(0xFF2D3142)
    val neutral800    = Color(0xFF1A1D2B) // OnBackground / OnSurface

    val whatsAppGreen       = Color(0xFF25D366)
    val whatsAppGreenBg     = Color(0xFFE7FBF0)
    val whatsAppGreenBorder = Color(0xFFA8EFC5)
    val errorRed            = Color(0xFFE53935) // Error
}
