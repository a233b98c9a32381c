/*
 * Defines the colours as fixed 32-bit ARGB literals whose top byte 0xFF makes each one opaque. The
 * action, success, warning and error groups each have a surface, a foreground and an accent
 * colour, while capture has only a surface and a foreground.
 */
package liveness.ui

import androidx.compose.ui.graphics.Color

/** Colours of the liveness check screen (light background): text, borders and the state pills. */
internal object Palette {
    val primary = Color(0xFF00C4B0)
    val primaryText = Color(0xFF1A1A2E)
    val secondaryText = Color(0xFF5C6370)
    val mutedText = Color(0xFF9AA0A6)
    val labelText = Color(0xFF3C4043)
    val timerText = Color(0xFF7B61FF)
    val idleBorder = Color(0xFFDADCE0)
    val subtleBorder = Color(0xFFECEFF1)
    val cardBackground = Color(0xFFF8F9FA)
    val captureSurface = Color(0xFFE0F7F4)
    val captureForeground = Color(0xFF00897B)
    val actionSurface = Color(0xFFEDE7FF)
    val actionForeground = Color(0xFF5B3FD9)
    /**
     * Holds the same value as timerText, but they are separate constants, so changing one leaves
     * the other as it is.
     */
    val actionAccent = Color(0xFF7B61FF)
    val successSurface = Color(0xFFE3F9EE)
    val successForeground = Color(0xFF00814C)
    val successAccent = Color(0xFF00C070)
    val warningSurface = Color(0xFFFFF4E0)
    val warningForeground = Color(0xFFB26A00)
    val warningAccent = Color(0xFFFFA000)
    val errorSurface = Color(0xFFFDECEC)
    val errorForeground = Color(0xFFB3261E)
    val errorAccent = Color(0xFFE53935)
}
