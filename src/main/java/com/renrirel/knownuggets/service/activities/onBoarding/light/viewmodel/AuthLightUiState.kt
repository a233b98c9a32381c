/*
 * Screen state is always either phone entry or code verification.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel

sealed interface AuthLightUiState {
    data class Phone(val state: PhoneEntryState) : AuthLightUiState
    data class Otp(val state: OtpVerifyState) : AuthLightUiState
}
