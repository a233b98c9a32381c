package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import kotlinx.coroutines.flow.update

// Restore asset data from cached data
internal fun restoreFromCachedFilteredAssets(
    cachedAssetsData: java.util.ArrayList<*>,
    viewModel: AssetListViewModel
) {
    // Any exception during restore falls back to reloadWithPersistedFilters instead.
    try {
        // The cast only checks for a Map. Entries that aren't maps, or that mapToAsset rejects,
        // are skipped.
        val assets = cachedAssetsData.mapNotNull { map ->
            (map as? Map<String, Any>)?.let { viewModel.mapToAsset(it) }
        }
        
        // Restore the assets and filtered state - no API call needed
        viewModel._fullAssets.value = assets
        viewModel._isFilteredMode.value = true // Set filtered mode when restoring from cache
        // isEndReached is set to false so paging can continue after restoring.
        viewModel._uiState.update { it.copy(
            assets = assets,
            isLoading = false,
            error = null,
            isEndReached = false
        ) }
        
    } catch (e: Exception) {
        // Fallback to regular reload if restoration fails
        viewModel.reloadWithPersistedFilters()
    }
}
