package com.renrirel.knownuggets.service.activities.onBoarding.light.data

/** Outcome of an OTP verify request, parsed from the raw response map. */
sealed interface VerifyResult {
    data class Success(val token: String) : VerifyResult
    data class RateLimited(val seconds: Int) : VerifyResult
    data class Locked(val seconds: Int) : VerifyResult
    data object Invalid : VerifyResult
    data object Unknown : VerifyResult

    companion object {
        fun parse(raw: Any?): VerifyResult {
            val map = raw as? Map<*, *> ?: return Unknown
            val ok = map["result"] as? Boolean
            val token = map["token"] as? String
            val type = map["type"] as? String
            val seconds = (map["seconds"] as? Number)?.toInt() ?: 0
            return when {
                // Success needs a non-empty token; a true result without one falls through to the
                // type checks.
                ok == true && !token.isNullOrEmpty() -> Success(token)
                type == "rateLimit" -> RateLimited(seconds)
                type == "locked" -> Locked(seconds)
                // Only an explicit false lands here; a missing result flag reaches the token check
                // below.
                ok == false -> Invalid
                // A token without a result flag still counts as success.
                !token.isNullOrEmpty() -> Success(token)
                else -> Invalid
            }
        }
    }
}
