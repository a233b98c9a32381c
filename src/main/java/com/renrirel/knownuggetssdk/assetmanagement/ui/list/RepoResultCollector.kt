/*
 * Applies each repository result to the view model's state. Loading marks loading and clears any
 * error. Success stores the assets and reruns filtering and sorting. Error stops loading and
 * records a message.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import app.result.RepoResult
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Helper collector class for repository results
internal class RepoResultCollector(
    private val viewModel: AssetListViewModel
) : FlowCollector<RepoResult> {
    override suspend fun emit(value: RepoResult) {
        when (value) {
            is RepoResult.Loading -> {
                viewModel._uiState.update { it.copy(isLoading = true, error = null) }
            }
            is RepoResult.Success -> {
                // A non-list payload becomes an empty list. The cast checks only for List, not the
                // element type.
                viewModel._fullAssets.value = (value.data as? List<Asset>) ?: emptyList()
                viewModel._uiState.update { it.copy(isLoading = false, error = null) }
                viewModel.applyFilteringSorting()
            }
            is RepoResult.Error -> {
                viewModel._uiState.update { it.copy(isLoading = false, error = value.message ?: "Unknown error") }
            }
        }
    }
}
