/*
 * Holds an immutable snapshot of the code-verification step for one number and Channel.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel

import com.renrirel.knownuggets.service.activities.onBoarding.light.data.Channel

/**
 * Only the first four fields must be given, and the rest start empty, zero, false or null.
 */
data class OtpVerifyState(
    val countryCode: String,
    val phone: String,
    val via: Channel,
    val maskedRecipient: String,
    val otp: String = "",
    val resendCountdownSec: Int = 0,
    val showSwitchRow: Boolean = false,
    val isVerifying: Boolean = false,
    val isResending: Boolean = false,
    val isSwitchingChannel: Boolean = false,
    val resendCount: Int = 0,
    val invalidOtpCount: Int = 0,
    val error: OtpError? = null
)
