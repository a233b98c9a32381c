/*
 * Holds a search response read from Firebase: a count, a user list and a success flag, all
 * nullable with defaults.
 */
package com.renrirel.knownuggetssdk.activities.userSearch.data

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.renrirel.knownuggetssdk.modelClasses.User

@Keep
@StabilityInferred(parameters = 0)
data class UserSearchResponse(
        var count: Long? = 0,
        var results: ArrayList<User>? = null,
        var success : Boolean? = false
)
