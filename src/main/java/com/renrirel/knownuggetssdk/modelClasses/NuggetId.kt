/*
 * Data pair of a nugget ID and type, equal when both match.
 */
package com.renrirel.knownuggetssdk.modelClasses

data class NuggetId(
    var nuggetID: String = "",
    var type: String = ""
)
