/*
 * Fixed Compose colours for this package: a teal accent with light, border and dark variants, and
 * a neutral scale that darkens from white N0 to near-black N800.
 */
package com.renrirel.knownuggetssdk.shiftend

import androidx.compose.ui.graphics.Color

internal object Kn {
    // Primary
    val Teal = Color(0xFF00C4B0)
    val TealLight = Color(0xFFE0FAF7)
    val TealBorder = Color(0xFFB3F0E9)

    // Neutral
    val N0 = Color(0xFFFFFFFF)
    val N50 = Color(0xFFF7F8FA)
    val N100 = Color(0xFFEDEEF2)
    val N200 = Color(0xFFD8DAE0)
    val N400 = Color(0xFF8C91A0)
    val N500 = Color(0xFF636878)
    val N600 = Color(0xFF454A58)
    val N700 = Color(0xFF2D3142)
    val N800 = Color(0xFF1A1D2B)

    // Primary, dark variant
    val Teal700 = Color(0xFF006B5F)
}
