/*
 * Lists the failures the phone step can report, as a closed set.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel

/**
 * Being sealed, it can be matched exhaustively with when.
 */
sealed interface PhoneError {
    data object InvalidPhone : PhoneError
    data object NoChannel : PhoneError
    data object Network : PhoneError
    data object SendFailed : PhoneError
    /**
     * These last three cases carry a seconds count.
     */
    data class RateLimited(val seconds: Int) : PhoneError
    data class TooManyAttempts(val seconds: Int) : PhoneError
    data class Locked(val seconds: Int) : PhoneError
}
