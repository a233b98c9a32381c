package com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component

object MaskUtils {

    // Keeps the first two characters of the local part; already masked input is returned as is
    fun maskEmail(email: String?): String {
        if (email.isNullOrBlank()) return ""
        if ('•' in email || '*' in email) return email
        val at = email.indexOf('@')
        // No '@' (index -1) or a local part of two characters or fewer leaves the address
        // unmasked.
        if (at <= 2) return email
        val local = email.substring(0, at)
        val domain = email.substring(at)
        val keep = local.take(2)
        return "$keep•••••$domain"
    }

    // Joins the trimmed calling code with the digits of the phone number
    fun maskPhone(callingCode: String?, phone: String?): String {
        val cc = callingCode?.trim().orEmpty()
        val digits = phone?.filter { it.isDigit() }.orEmpty()
        return "${cc} ${digits}".trim()
    }
}
