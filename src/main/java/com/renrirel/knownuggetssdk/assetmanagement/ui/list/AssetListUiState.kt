/*
 * Holds the asset list screen's immutable state: loading and error status, loaded assets, search
 * text, status filters, sort choice and paging flags.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import assets.AssetField
import assets.MaintenanceStatus
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

/**
 * Defaults describe an idle, empty, unfiltered list sorted descending by CREATED_AT.
 */
data class AssetListUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val assets: List<Asset> = emptyList(),
    val searchQuery: String = "",
    val activeFilters: Set<MaintenanceStatus> = emptySet(),
    val sortField: AssetField = AssetField.CREATED_AT,
    val sortAsc: Boolean = false,

    // pagination fields
    val isLoadingMore: Boolean = false,
    val isEndReached: Boolean = false
)
