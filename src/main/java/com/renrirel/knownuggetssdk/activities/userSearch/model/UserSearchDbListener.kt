/*
 * Receives a user search result list, which is empty when called without one.
 */
package com.renrirel.knownuggetssdk.activities.userSearch.model

import com.renrirel.knownuggetssdk.modelClasses.User

interface UserSearchDbListener {
    fun onUserSearchResult(usersList: ArrayList<User> = arrayListOf())
}
