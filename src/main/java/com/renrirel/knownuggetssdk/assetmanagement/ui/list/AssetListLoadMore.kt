package com.renrirel.knownuggetssdk.assetmanagement.ui.list

/** Asks for the next page once the list nears its end, unless a page is loading or the last one came. */
fun AssetListLoadMore(viewModel: AssetListViewModel, state: AssetListUiState) {
    if (state.isLoadingMore || state.isEndReached) return
    viewModel.loadNextPage()
}
