/*
 * Supplies no tester credentials: getApiCredentials returns null for every combination of flags.
 */
package com.renrirel.knownuggets.service.commonclass

import com.renrirel.knownuggetssdk.modelClasses.KNInstanceCredentials

object TesterApiUtils {

    fun getApiCredentials(isUAT: Boolean, isDev: Boolean): KNInstanceCredentials? {
        return null
    }
}
