/*
 * Holds an immutable snapshot of the phone-entry step.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel

/**
 * By default it starts on +91 and IN, with no number and no error.
 */
data class PhoneEntryState(
    val countryCode: String = "+91",
    val countryIso: String = "IN",
    val phone: String = "",
    val isLoading: Boolean = false,
    val lockoutSecondsRemaining: Int = 0,
    val error: PhoneError? = null
)
