package com.renrirel.knownuggetssdk.assetmanagement.ui.create

import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

// State of the asset-ID check: Loading = nothing checked, Success = lookup running,
// Idle = no duplicate, AlreadyExists = the ID is taken, Error = the lookup failed.
sealed class AssetCreateState {
    object Loading : AssetCreateState()
    object Success : AssetCreateState()
    object Idle : AssetCreateState()
    data class AlreadyExists(val existingAsset: Asset) : AssetCreateState()
    data class Error(val message: String) : AssetCreateState()
}
