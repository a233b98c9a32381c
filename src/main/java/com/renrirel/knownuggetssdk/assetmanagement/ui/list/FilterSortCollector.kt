/*
 * Calls applyFilteringSorting on the view model for each combined search, filter, sort and refresh
 * value. The value itself is never read, so every emission triggers a rerun.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import assets.AssetField
import assets.MaintenanceStatus
import kotlinx.coroutines.flow.FlowCollector

// Helper collector class for filter/sort changes
internal class FilterSortCollector(
    private val viewModel: AssetListViewModel
) : FlowCollector<Triple<String, Pair<Set<MaintenanceStatus>, AssetField>, Boolean>> {
    override suspend fun emit(value: Triple<String, Pair<Set<MaintenanceStatus>, AssetField>, Boolean>) {
        viewModel.applyFilteringSorting()
    }
}
