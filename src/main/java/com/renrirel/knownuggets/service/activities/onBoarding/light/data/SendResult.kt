/*
 * Turns the untyped response to an OTP send request into one SendResult case. parse checks the
 * result flag first, then the type field, then substrings of the message, and falls back to
 * Unknown.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.data

/** Outcome of an OTP send request, parsed from the raw response map. */
sealed interface SendResult {
    /** [email] is null when the response carries no non-blank email. */
    data class Success(val via: Channel, val email: String? = null) : SendResult
    data class RateLimited(val seconds: Int) : SendResult
    data class Locked(val seconds: Int) : SendResult
    data object SendFailed : SendResult
    data object NoChannel : SendResult
    data object Expired : SendResult
    data object BadPhone : SendResult
    data object Unknown : SendResult

    companion object {
        fun parse(raw: Any?): SendResult {
            // A non-map response, including null, is Unknown.
            val map = raw as? Map<*, *> ?: return Unknown
            val ok = map["result"] as? Boolean
            val message = map["message"] as? String
            if (ok == true) {
                // A true result with a missing or unrecognised via is Unknown rather than a
                // failure case.
                val via = Channel.fromWire(map["via"] as? String) ?: return Unknown
                return Success(via, (map["email"] as? String)?.takeIf { it.isNotBlank() })
            }
            val type = map["type"] as? String
            // Any number is truncated to Int, e.g. 30.9 gives 30; a missing seconds gives 0.
            val seconds = (map["seconds"] as? Number)?.toInt() ?: 0
            return when {
                type == "rateLimit" -> RateLimited(seconds)
                type == "locked" -> Locked(seconds)
                // Checked in order, so a message holding two phrases maps to the first; case is
                // ignored.
                message?.contains("OTP send failed", ignoreCase = true) == true -> SendFailed
                message?.contains("No delivery channel", ignoreCase = true) == true -> NoChannel
                message?.contains("OTP request expired", ignoreCase = true) == true -> Expired
                message?.contains("Invalid phone number", ignoreCase = true) == true -> BadPhone
                else -> Unknown
            }
        }
    }
}
