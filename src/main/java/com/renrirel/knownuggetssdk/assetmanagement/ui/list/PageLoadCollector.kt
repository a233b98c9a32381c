package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects (lastIndex, isScrolling) pairs and triggers loadNextPage() when the flag
 * is set and the index is positive. Duplicate loads are prevented by isLoadingMore/isEndReached.
 */
private class PageLoadCollector(
    private val model: AssetListViewModel,
    private val state: State<AssetListUiState>
) : FlowCollector<Pair<Int, Boolean>> {
    /**
     * A last index of zero or below means nothing past the first row has been reached. In that
     * case no page is requested, even while scrolling.
     */
    override suspend fun emit(value: Pair<Int, Boolean>) {
        val (lastIndex, isScrolling) = value
        if (!isScrolling) return
        if (state.value.isLoadingMore || state.value.isEndReached) return
        if (lastIndex <= 0) return
        model.loadNextPage()
    }
}
