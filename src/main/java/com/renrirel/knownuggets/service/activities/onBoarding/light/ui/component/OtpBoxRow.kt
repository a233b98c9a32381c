/*
 * Renders a six-digit code entry as a row of boxes drawn entirely from the caller's string: box i
 * shows value[i], and the box at index value.length is highlighted as the next one to fill. Input
 * comes from a transparent text field stacked over the row, whose edits are cut down to digits,
 * capped at six and handed to onValueChange. The row changes only when the caller passes the new
 * string back in as value. Layout is forced left-to-right so the digit order never mirrors.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.theme.AuthLightColors

/**
 * Sets both the number of boxes drawn and the cap applied to typed input, so the two always stay
 * in step.
 */
private const val OTP_LENGTH = 6

/**
 * 6 independent bordered digit-boxes.
 *
 * An invisible [BasicTextField] sitting over the row handles all
 * keyboard input and backspace. It is sized to fill the composable.
 */
@Composable
fun OtpBoxRow(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    autoFocus: Boolean = true,
    enabled: Boolean = true,
) {
    // remember keeps one FocusRequester across recompositions, so the instance attached to the
    // text field is the one the effect below asks for focus.
    val focusRequester = remember { FocusRequester() }

    // Request focus only when autoFocus == true.
    LaunchedEffect(autoFocus) {
        // The effect is keyed on autoFocus, so it reruns only when the flag changes: false to true
        // requests focus then, while true to false does not clear it.
        if (autoFocus) focusRequester.requestFocus()
    }

    // With Ltr forced, box 0 stays leftmost even in right-to-left locales, and the overlay field
    // inherits the same direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Box stacks its children in declaration order, so the text field declared after the Row
        // lies on top and receives the taps.
        Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {

            // ── Boxes row ─────────────────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                repeat(OTP_LENGTH) { index ->
                    val char = value.getOrNull(index)
                    // For value "12", box 2 is the cursor; at six digits no index equals length 6,
                    // so no box gets the cursor look.
                    val isCursor = index == value.length
                    val isFilled = char != null

                    // With "12", boxes 0–1 get a 2dp teal border on a teal fill, box 2 gets a 2dp
                    // teal border on neutral0, and boxes 3–5 get a 1.5dp neutral200 border.
                    val borderColor = when {
                        isFilled || isCursor -> AuthLightColors.teal400
                        else -> AuthLightColors.neutral200
                    }
                    val bgColor = when {
                        isFilled -> AuthLightColors.teal100
                        else -> AuthLightColors.neutral0
                    }
                    val textColor = when {
                        isFilled -> AuthLightColors.teal700
                        else -> AuthLightColors.neutral800
                    }

                    // weight(1f) splits the width left after the five 10dp gaps equally among the
                    // six boxes.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(56.dp)
                            .background(bgColor, RoundedCornerShape(12.dp))
                            .border(
                                width = if (isCursor || isFilled) 2.dp else 1.5.dp,
                                color = borderColor,
                                shape = RoundedCornerShape(12.dp),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The character is read from the caller's value unchanged. The digit
                        // filter only applies to edits that come from the text field.
                        if (char != null) {
                            Text(
                                text = char.toString(),
                                style = TextStyle(
                                    color = textColor,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    textAlign = TextAlign.Center,
                                ),
                            )
                        }
                    }
                }
            }

            // ── Invisible input layer on top ──────────────────────────────────
            // matchParentSize so the touch area covers all boxes.
            // Alpha = 0 keeps it invisible.
            BasicTextField(
                value = value,
                onValueChange = { raw ->
                    onValueChange(raw.filter { it.isDigit() }.take(OTP_LENGTH))
                },
                modifier = Modifier
                    .matchParentSize()
                    .focusRequester(focusRequester)
                    .alpha(0f),
                enabled = enabled,
                textStyle = LocalTextStyle.current.copy(color = Color.Transparent),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.NumberPassword,
                ),
                singleLine = true,
                cursorBrush = SolidColor(Color.Transparent),
            )
        }
    }
}
