/*
 * Error kinds the view model shows on the code verification screen.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel

sealed interface OtpError {
    data object InvalidOtp : OtpError
    data object Expired : OtpError
    data object Network : OtpError
    data object NoChannel : OtpError
    data object SignInFailed : OtpError
}
