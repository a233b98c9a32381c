/*
 * Draws one tappable row that offers to send the login code through a different channel, with an
 * optional centered hint above it. ChannelSwitchRow picks the label and badge color from the
 * target channel, then lays out a colored badge, two lines of text and a trailing chevron or
 * spinner. ChannelGlyph supplies the icon inside the badge. The row holds no state of its own: the
 * caller owns enabled and loading and must flip loading back itself, and onClick fires only while
 * the row is active.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggets.service.activities.onBoarding.light.data.Channel
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.theme.AuthLightColors

/**
 * The channel-switch row. A button that routes the user across channels:
 *
 *  - [Channel.WHATSAPP] → "Get code via WhatsApp/SMS"
 *  - [Channel.EMAIL]    → "Get code via email"
 *  - [Channel.SMS]      → "Switch to SMS instead"
 *
 * [Channel.STATIC] renders nothing. [subtitle] is the second line of the row;
 * [hint] is the optional centered line above the button.
 *
 * The whole row renders at 45% alpha and becomes non-interactive while
 * [enabled] is false or while [loading] (the row then shows a spinner).
 */
@Composable
fun ChannelSwitchRow(
    target: Channel,
    hint: String,
    subtitle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false
) {
    // Using when as an expression forces every Channel entry to be handled, so a new entry won't
    // compile until it gets a label. The STATIC return leaves the composable before the Column is
    // emitted.
    val label = when (target) {
        Channel.WHATSAPP -> "Get code via WhatsApp/SMS"
        Channel.EMAIL -> "Get code via email"
        Channel.SMS -> "Switch to SMS instead"
        Channel.STATIC -> return
    }

    // STATIC never reaches this point because the label step already returned. The branch is there
    // only so this when stays exhaustive.
    val badgeColor = when (target) {
        Channel.WHATSAPP -> AuthLightColors.whatsAppGreen
        Channel.EMAIL -> AuthLightColors.teal400
        Channel.SMS -> AuthLightColors.neutral500
        Channel.STATIC -> return
    }

    // For example, enabled = true with loading = true gives isActive = false, so the row draws at
    // 0.45 and ignores taps. Only enabled = true with loading = false gives full opacity and a
    // live click.
    val isActive = enabled && !loading
    val rowAlpha = if (isActive) 1f else 0.45f

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An empty hint skips the Text completely, so its 10dp bottom gap does not appear either.
        if (hint.isNotEmpty()) {
            Text(
                text = hint,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
                color = AuthLightColors.neutral400,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }

        // The caller's modifier goes on the outer Column, while this Row starts from a fresh
        // Modifier. Because alpha comes first, the background, border and all children fade
        // together. Because clickable comes before padding, the padded area is also part of the
        // touch target.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(rowAlpha)
                .background(
                    color = AuthLightColors.neutral0,
                    shape = RoundedCornerShape(10.dp)
                )
                .border(
                    width = 1.5.dp,
                    color = AuthLightColors.neutral100,
                    shape = RoundedCornerShape(10.dp)
                )
                .clickable(enabled = isActive, onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .background(badgeColor, RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center
            ) {
                ChannelGlyph(target)
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column all the leftover width, which pushes the chevron or
            // spinner to the right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = label,
                    color = AuthLightColors.neutral700,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = subtitle,
                    color = AuthLightColors.neutral400,
                    fontSize = 11.sp
                )
            }
            // The spinner replaces the chevron, not the whole row. It sits inside the faded row,
            // so it also draws at 0.45 alpha.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = AuthLightColors.teal500,
                    strokeWidth = 2.dp
                )
            } else {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForwardIos,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = AuthLightColors.neutral300
                )
            }
        }
    }
}

@Composable
private fun ChannelGlyph(channel: Channel) {
    when (channel) {
        // The WhatsApp glyph comes from a drawable painter at 18dp, slightly larger than the 16dp
        // vector icons. The tint recolors the drawable to neutral0 like the others.
        Channel.WHATSAPP ->
            Icon(
                painter = painterResource(R.drawable.whatsapp_icon),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = AuthLightColors.neutral0
            )
        // STATIC shares the SMS icon here. ChannelSwitchRow never passes STATIC, though, because
        // it returns before reaching the badge.
        Channel.EMAIL, Channel.SMS, Channel.STATIC ->
            Icon(
                imageVector = if (channel == Channel.EMAIL) Icons.Default.Email else Icons.Default.Sms,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = AuthLightColors.neutral0
            )
    }
}
