/*
 * Pairs each OTP delivery channel with the string used for it on the wire.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.data

/** Delivery channel the OTP was sent on. */
enum class Channel(val wire: String) {
    EMAIL("email"), WHATSAPP("whatsapp"), SMS("sms"), STATIC("static");

    companion object {
        /**
         * Exact, case-sensitive match; null or any other string gives null.
         */
        fun fromWire(value: String?): Channel? = when (value) {
            "email" -> EMAIL
            "whatsapp" -> WHATSAPP
            "sms" -> SMS
            "static" -> STATIC
            else -> null
        }
    }
}
