/*
 * Collects pairs of a last index and a reached-bottom flag from a flow, and calls onLoadMore when
 * the bottom is reached and more items may load.
 */
package app.assetdetail

import kotlinx.coroutines.flow.FlowCollector

private class LoadMoreTriggerCollector(
    private val state: AssetDetailUiState,
    private val onLoadMore: () -> Unit
) : FlowCollector<Pair<Int, Boolean>> {
    override suspend fun emit(value: Pair<Int, Boolean>) {
        val (lastIndex) = value
        val (_, reachedBottom) = value
        // The loading and end flags are read from the state passed at construction, and a last
        // index of 0 never triggers loading.
        if (reachedBottom && !state.isLoadingMore && !state.isEndReached && lastIndex > 0) {
            onLoadMore()
        }
    }
}
