package com.renrirel.knownuggetssdk.shiftend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Label content of the "OK" button on the shift-end alarm screen.
internal val okButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "OK",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = (-0.08).sp
    )
}
