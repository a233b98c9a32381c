/*
 * Draws the code entry step of sign-in from one OtpVerifyState and hands every user action to a
 * callback, holding no state of its own. Flags derived from the state decide what is enabled: busy
 * blocks verify, resend and channel switch while any request runs, and the resend countdown gates
 * resend and switching. Private helpers map channels to names and fallback targets, errors to
 * messages, and seconds to a countdown label.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.ui.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrirel.knownuggets.service.activities.onBoarding.light.data.Channel
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component.ChannelSwitchRow
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component.OtpBoxRow
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component.PrimaryButton
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.theme.AuthLightColors
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.OtpError
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.OtpVerifyState

/**
 * Sets both the digit count in the prompt and the length the code must reach before Verify is
 * enabled.
 */
private const val OTP_LENGTH = 6

@Composable
fun OtpVerifyScreen(
    state: OtpVerifyState,
    onOtpChange: (String) -> Unit,
    onVerifyClicked: () -> Unit,
    onResendClicked: () -> Unit,
    onSwitchChannel: (Channel) -> Unit,
    onBackToPhone: () -> Unit
) {
    // System back returns to phone entry rather than leaving sign-in.
    BackHandler(onBack = onBackToPhone)

    // Any one running request blocks the others, so verify, resend and channel switch cannot
    // overlap.
    val busy = state.isVerifying || state.isResending || state.isSwitchingChannel
    // Uses <= so a countdown that has reached zero or gone below it counts as finished.
    val countdownDone = state.resendCountdownSec <= 0

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AuthLightColors.neutral50)
            .systemBarsPadding()
            .padding(horizontal = 28.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The back arrow calls the same callback as system back.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = AuthLightColors.neutral700,
            modifier = Modifier
                .size(24.dp)
                .clickable(onClick = onBackToPhone)
        )

        Spacer(Modifier.height(32.dp))

        Text(
            text = "Enter the code",
            fontSize = 28.sp,
            fontWeight = FontWeight.ExtraBold,
            color = AuthLightColors.neutral800
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "We sent a $OTP_LENGTH-digit code to ${state.maskedRecipient} via ${channelName(state.via)}.",
            fontSize = 14.sp,
            color = AuthLightColors.neutral500,
            lineHeight = 22.sp
        )

        Spacer(Modifier.height(32.dp))

        // The boxes stay editable during a resend or channel switch and lock only while a code is
        // being verified.
        OtpBoxRow(
            value = state.otp,
            onValueChange = onOtpChange,
            enabled = !state.isVerifying
        )

        Spacer(Modifier.height(8.dp))
        // The error line appears only when state.error is set; the invalid code message also reads
        // invalidOtpCount from the state.
        state.error?.let { error ->
            Text(
                text = errorTextFor(error, state),
                fontSize = 12.sp,
                color = AuthLightColors.errorRed
            )
        }

        Spacer(Modifier.height(24.dp))

        // Example: with otp "12345" Verify stays disabled; at six characters it turns on unless a
        // request is running.
        PrimaryButton(
            text = "Verify",
            onClick = onVerifyClicked,
            enabled = state.otp.length == OTP_LENGTH && !busy,
            loading = state.isVerifying
        )

        Spacer(Modifier.height(20.dp))

        // The resend link is live only once the countdown has run out.
        val resendLabel = when {
            // Resending takes priority: while it runs this label shows even if the countdown is
            // still going.
            state.isResending -> "Sending a new code…"
            !countdownDone -> "Resend code in ${formatCountdown(state.resendCountdownSec)}"
            else -> "Resend code"
        }
        // Clickability and color use the same condition, so the link looks active exactly when it
        // can be tapped.
        Text(
            text = resendLabel,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = countdownDone && !busy, onClick = onResendClicked),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            color = if (countdownDone && !busy) AuthLightColors.teal500 else AuthLightColors.neutral400
        )

        // Another channel is offered once the countdown has run out, or when the state asks for it.
        val switchTarget = switchTargetFor(state.via)
        // showSwitchRow can reveal the row before the countdown ends, but its enabled check still
        // waits for the countdown, so the row is then visible yet inactive.
        if (switchTarget != null && (state.showSwitchRow || countdownDone)) {
            Spacer(Modifier.height(24.dp))
            ChannelSwitchRow(
                target = switchTarget,
                hint = "Didn't get the code?",
                subtitle = if (switchTarget == Channel.EMAIL) "Sent to your work email" else "Sent to ${state.countryCode} ${state.phone}",
                onClick = { onSwitchChannel(switchTarget) },
                enabled = countdownDone && !busy,
                loading = state.isSwitchingChannel
            )
        }
    }
}

private fun channelName(channel: Channel): String = when (channel) {
    Channel.EMAIL -> "email"
    Channel.WHATSAPP -> "WhatsApp"
    Channel.SMS -> "SMS"
    Channel.STATIC -> "your organization"
}

/**
 * Email falls back to the phone channels and the phone channels to email. A static code has no
 * alternative.
 */
private fun switchTargetFor(via: Channel): Channel? = when (via) {
    // Email falls back to WhatsApp specifically, not SMS.
    Channel.EMAIL -> Channel.WHATSAPP
    Channel.WHATSAPP, Channel.SMS -> Channel.EMAIL
    Channel.STATIC -> null
}

private fun errorTextFor(error: OtpError, state: OtpVerifyState): String = when (error) {
    // Counts from three attempts; with invalidOtpCount 1 the message reads "2 attempt(s) left".
    OtpError.InvalidOtp -> "That code is not right. ${3 - state.invalidOtpCount} attempt(s) left."
    OtpError.Expired -> "This code has expired. Request a new one."
    OtpError.Network -> "Request failed. Check your connection."
    OtpError.NoChannel -> "No delivery method available for this number"
    OtpError.SignInFailed -> "Couldn't sign you in. Please try again."
}

/**
 * Seconds are clamped to 0 to 59 after a fixed "0:": 7 gives "0:07", 0 or less gives "0:00", and
 * 75 gives "0:59".
 */
private fun formatCountdown(seconds: Int): String = "0:%02d".format(seconds.coerceIn(0, 59))
