/*
 * Compose UI helpers, held in the companion object of an abstract class: a rounded button in the
 * primary color, text that collapses to a set number of lines, a fixed-width horizontal spacer,
 * and text with a bold suffix. ExpandableText is the only one with state. Its first layout pass
 * draws the plain text clipped to maxLines. The layout callback then records whether it overflowed
 * and where the last visible line ends. The next composition rebuilds the string with a "more"
 * tail cut to fit, and tapping toggles between the collapsed and full forms.
 */
package com.renrirel.knownuggetssdk.kncomponents.compose

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renrirel.knownuggetssdk.R

/**
 * The class is never instantiated here; callers reach the helpers as KnCompose.Button,
 * KnCompose.ExpandableText and so on.
 */
abstract class KnCompose {
    companion object {
        @Composable
        fun Button(
            text: String, onClick: () -> Unit, modifier: Modifier? = null,
            textModifier: Modifier? = null
        ) {
            // This call has no text argument, so it resolves to the material3 Button rather than
            // to the enclosing Button. A null modifier falls back to an empty Modifier.
            Button(
                onClick = onClick,
                modifier = modifier ?: Modifier,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.knowColorPrimary))
            ) {
                // The 6dp vertical padding applies only when textModifier is null; passing any
                // modifier replaces it entirely.
                Text(
                    text = text,
                    modifier = textModifier ?: Modifier.padding(horizontal = 0.dp, vertical = 6.dp),
                    fontSize = 16.sp
                )
            }
        }

        @Composable
        fun ExpandableText(
            modifier: Modifier = Modifier,
            textModifier: Modifier = Modifier,
            style: TextStyle = LocalTextStyle.current,
            fontStyle: FontStyle? = null,
            text: String,
            maxLines: Int = 3,
            moreText: String = "... Show More",
            moreStyle: SpanStyle = SpanStyle(
                fontWeight = FontWeight.W500,
                fontFamily = FontFamily(Font(R.font.open_sans_bold))
            ),
            lessText: String = " Show Less",
            lessStyle: SpanStyle = moreStyle,
            textAlign: TextAlign? = null,
        ) {
            // All three states are keyed on text, so new text collapses the block again and forces
            // truncation to be measured afresh.
            var expanded by remember(text) { mutableStateOf(false) }
            var isTruncated by remember(text) { mutableStateOf(false) }
            var lineEnd by remember(text) { mutableStateOf(0) }

            Box(
                modifier = Modifier
                    .clickable(enabled = isTruncated) {
                        expanded = !expanded
                    }
                    .then(modifier), // put modifier here, not before clickable
                contentAlignment = Alignment.TopStart
            ) {
                // The string shown is text alone until a layout pass has reported overflow; only
                // after that is a tail appended.
                val finalText: AnnotatedString = buildAnnotatedString {
                    if (isTruncated) {
                        when {
                            !expanded -> {
                                // Example: with lineEnd 120 and the default moreText of 13
                                // characters, the text is cut to its first 107 characters.
                                // Trailing dots and whitespace are then trimmed, so a cut such as
                                // "end. " becomes "end" and reads "end... Show More" rather than
                                // "end. ... Show More".
                                val substringBeforeLastWordEnd: String =
                                    text.substring(startIndex = 0, endIndex = lineEnd)
                                        .dropLast(moreText.length)
                                        .run {
                                            var i = lastIndex

                                            while (i > -1) {
                                                val it = get(i)
                                                if (it == '.' || it.isWhitespace()) {
                                                    i--
                                                } else break
                                            }
                                            // If every remaining character is a dot or whitespace,
                                            // the prefix becomes empty and only moreText is shown.
                                            if (i == -1) "" else substring(0, i + 1)
                                        }

                                append(substringBeforeLastWordEnd)
                                withStyle(style = moreStyle) { append(moreText) }
                            }

                            else -> {
                                // The expanded form is the whole text followed by lessText, so a
                                // tap on it collapses the block again.
                                append(text)
                                withStyle(style = lessStyle) { append(lessText) }
                            }
                        }
                    } else {
                        append(text)
                    }
                }
                Text(
                    text = finalText,
                    modifier = textModifier
                        .fillMaxWidth()
                        .animateContentSize(),
                    fontStyle = fontStyle,
                    textAlign = textAlign,
                    maxLines = if (expanded) Int.MAX_VALUE else maxLines,
                    onTextLayout = { textLayoutResult ->
                        if (!expanded && textLayoutResult.hasVisualOverflow) {
                            isTruncated = true
                            // getLineEnd(maxLines - 1) gives the character offset just past the
                            // last line that fits; with maxLines 3 that is the end of the third
                            // line.
                            lineEnd = textLayoutResult.getLineEnd(maxLines - 1)
                        }
                    },
                    style = style
                )
            }
        }

        /** A horizontal gap of the given width. */
        @Composable
        fun Space(width: Dp) {
            Spacer(modifier = Modifier.width(width))
        }

        @Composable
        fun StyledText(text: String, highlightedAppendedText: String) {
            // The two strings are joined with no separator, and only the second part is bold; the
            // size is fixed at 18sp.
            val annotatedString = buildAnnotatedString {
                append(text)
                withStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold)
                ) {
                    append(highlightedAppendedText)
                }
            }
            Text(
                text = annotatedString,
                fontSize = 18.sp
            )
        }
    }
}
