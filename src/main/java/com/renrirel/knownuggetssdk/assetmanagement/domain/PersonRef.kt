/*
 * A person reference; its all-empty defaults give a no-argument constructor.
 */
package com.renrirel.knownuggetssdk.assetmanagement.domain

data class PersonRef(
    val email: String = "",
    val fullName: String = "",
    val organization: String = "",
    val uuid: String = ""
)
