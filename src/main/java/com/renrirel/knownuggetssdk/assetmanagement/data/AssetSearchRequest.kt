/*
 * Holds the parameters of one server-side asset search and flattens them into the map written as
 * the request document.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

import com.google.firebase.firestore.FieldValue

// The request document written under RPC/asset/assetSearchRequest for a server-side search.
data class AssetSearchRequest(
    val orgId: String,
    val query: String,
    val filters: AssetSearchFilters,
    val timestamp: FieldValue,
    val status: String,
    val page: Int,
    val pageSize: Int
) {
    /**
     * Keys repeat the property names, and filters go through their own toMap, so the whole request
     * is plain map data; timestamp is passed on as the FieldValue given.
     */
    fun toMap(): Map<String, Any> = mapOf(
        "orgId" to orgId,
        "query" to query,
        "filters" to filters.toMap(),
        "timestamp" to timestamp,
        "status" to status,
        "page" to page,
        "pageSize" to pageSize
    )
}
