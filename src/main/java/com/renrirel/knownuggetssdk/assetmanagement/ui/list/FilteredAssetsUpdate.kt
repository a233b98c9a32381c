/*
 * Turns raw filtered results into assets, writes them to the view model's state flows and switches
 * the list into filtered mode.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import kotlinx.coroutines.flow.update

/**
 * Safely update state for filtered assets
 */
fun filteredAssetsUpdate(results: ArrayList<*>, viewModel: AssetListViewModel) = try {
    // Non-map items and items that mapToAsset returns null for are dropped.
    val filtered = results.mapNotNull { item ->
        val map = item as? Map<String, Any?>
        map?.let { viewModel.mapToAsset(it) }
    }

    // The full list and the visible list both get the same result.
    viewModel._fullAssets.value = filtered
    viewModel._isFilteredMode.value = true

    viewModel._uiState.update { currentState ->
        currentState.copy(
            isLoading = false,
            error = null,
            assets = filtered
        )
    }
} catch (e: Exception) {
    // Flow values set before the exception keep those values.
    viewModel._uiState.update { it.copy(isLoading = false, error = "Failed to process filtered results") }
}
