/*
 * Holds one asset history event for Firestore's object mapping. Each property is bound to its
 * field name on both getter and setter, and all parameters have defaults, so the class gets a
 * no-argument constructor.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

/**
 * Timestamps, users and details stay null when the stored document lacks them.
 */
data class AssetHistory(
    @get:PropertyName("id") @set:PropertyName("id")
    var id: String = "",

    @get:PropertyName("assetId") @set:PropertyName("assetId")
    var assetId: String = "",

    @get:PropertyName("eventType") @set:PropertyName("eventType")
    var eventType: String = "",

    @get:PropertyName("createdAt") @set:PropertyName("createdAt")
    var createdAt: Timestamp? = null,

    @get:PropertyName("updatedAt") @set:PropertyName("updatedAt")
    var updatedAt: Timestamp? = null,

    @get:PropertyName("createdBy") @set:PropertyName("createdBy")
    var createdBy: UserInfo? = null,

    @get:PropertyName("updatedBy") @set:PropertyName("updatedBy")
    var updatedBy: UserInfo? = null,

    @get:PropertyName("details") @set:PropertyName("details")
    var details: HistoryDetails? = null
)
