/*
 * Wraps a Material3 Button with fixed size, shape and colors, deriving its enabled state and
 * content from the enabled and loading flags.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.theme.AuthLightColors

/**
 * Full-width teal action button. While loading it shows a spinner instead of its text and ignores
 * taps.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false
) {
    // The caller's modifier comes first, with fillMaxWidth and the fixed height chained after it.
    Button(
        onClick = onClick,
        enabled = enabled && !loading,
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = AuthLightColors.teal400,
            contentColor = AuthLightColors.neutral0,
            disabledContainerColor = AuthLightColors.neutral200,
            disabledContentColor = AuthLightColors.neutral500
        )
    ) {
        if (loading) {
            // The height is fixed at 52dp, so swapping between spinner and label does not change
            // the button's size.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = AuthLightColors.neutral0,
                strokeWidth = 2.dp
            )
        } else {
            Text(text = text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}
