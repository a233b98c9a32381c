package com.renrirel.knownuggetssdk.assetmanagement.data

// State of a server-side asset search.
sealed class AssetResult {
    object Loading : AssetResult()
    data class Success(val assets: List<Map<String, Any>>) : AssetResult()
    data class Error(val message: String) : AssetResult()
}
