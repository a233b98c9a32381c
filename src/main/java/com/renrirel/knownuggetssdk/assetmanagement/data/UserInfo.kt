/*
 * All fields are nullable with null defaults, giving Firestore its no-argument constructor.
 * PropertyName on both getter and setter fixes each field's document key for reads and writes.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

import com.google.firebase.firestore.PropertyName

data class UserInfo(
    @set:PropertyName("uuid")
    @get:PropertyName("uuid")
    var uuid: String? = null,

    @set:PropertyName("fullName")
    @get:PropertyName("fullName")
    var fullName: String? = null,

    @set:PropertyName("email")
    @get:PropertyName("email")
    var email: String? = null,

    @set:PropertyName("organization")
    @get:PropertyName("organization")
    var organization: String? = null
)
