/*
 * Holds a country's ISO code, dialing prefix and an optional display name, which defaults to
 * empty.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component

data class Country(
    val isoCode: String,    // "IN", "US", ...
    val callingCode: String, // "+91", "+1", ...
    val displayName: String = ""
)
