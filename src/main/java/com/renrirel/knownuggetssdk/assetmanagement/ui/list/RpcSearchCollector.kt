/*
 * Applies one page of remote search results for a query to the view model. Page 1 replaces the
 * list, and if the server returns nothing it uses a local filter of the assets already held; later
 * pages append. Both paths merge in locally updated assets, store the result in _fullAssets and
 * the visible state, and set isEndReached from pageSize. Both Success and Error clear
 * isRpcSearchActive.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import com.renrirel.knownuggetssdk.assetmanagement.data.AssetResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Helper collector class for RPC search results
internal class RpcSearchCollector(
    private val viewModel: AssetListViewModel,
    private val nextPage: Int,
    private val query: String
) : FlowCollector<AssetResult> {
    override suspend fun emit(result: AssetResult) {
        when (result) {
            is AssetResult.Loading -> {
                // For example, nextPage 3 gives isLoading false and isLoadingMore true, so only
                // the load-more indicator shows.
                viewModel._uiState.update { 
                    it.copy(
                        isLoading = nextPage == 1,
                        isLoadingMore = nextPage > 1
                    ) 
                }
            }
            is AssetResult.Success -> {
                // Entries that mapToAsset turns into null are dropped, so assets can be shorter
                // than the server page.
                val assets = result.assets.mapNotNull { viewModel.mapToAsset(it) }
                
                // For first page, replace all assets
                if (nextPage == 1) {
                    val finalAssets = if (assets.isEmpty()) {
                        val localResults = viewModel.filterAssetsByQuery(viewModel._fullAssets.value, query)
                        if (localResults.isNotEmpty()) localResults else assets
                    } else {
                        assets
                    }
                    
                    // Merge with any locally updated assets
                    val mergedAssets = viewModel.mergeWithLocallyUpdatedAssets(finalAssets)
                    
                    viewModel._fullAssets.value = mergedAssets
                    
                    // Here isEndReached is measured on the merged first-page list. With pageSize
                    // 20, 12 results end paging, while 20 allow another page.
                    viewModel._uiState.update { visibleState ->
                        visibleState.copy(
                            assets = mergedAssets,
                            isLoading = false,
                            isLoadingMore = false,
                            isEndReached = mergedAssets.size < viewModel.pageSize,
                            error = null
                        )
                    }
                } else {
                    // For pagination, append new assets, then merge with any locally updated assets
                    val updatedAssets = viewModel.mergeWithLocallyUpdatedAssets(
                        (viewModel._fullAssets.value + assets).distinctBy { it.id }
                    )
                    
                    // distinctBy keeps the first occurrence, so an asset already held wins over a
                    // copy with the same id on the new page.
                    viewModel._fullAssets.value = updatedAssets
                    
                    // Here isEndReached uses only the newly mapped page. With pageSize 20, 15 new
                    // assets end paging even if the list now holds 35.
                    viewModel._uiState.update { visibleState ->
                        visibleState.copy(
                            assets = updatedAssets,
                            isLoading = false,
                            isLoadingMore = false,
                            isEndReached = assets.size < viewModel.pageSize,
                            error = null
                        )
                    }
                }
                
                // Update search state
                viewModel.hasRpcSearchResults = true
                // hasRpcSearchResults becomes true even when the page held no assets.
                viewModel.isRpcSearchActive = false
            }
            is AssetResult.Error -> {
                // An error leaves the current assets in place and only stops both loading
                // indicators.
                viewModel._uiState.update { 
                    it.copy(
                        isLoading = false, 
                        isLoadingMore = false,
                        error = result.message
                    ) 
                }
                
                // No search results found
                viewModel.hasRpcSearchResults = false
                viewModel.isRpcSearchActive = false
            }
        }
    }
}
