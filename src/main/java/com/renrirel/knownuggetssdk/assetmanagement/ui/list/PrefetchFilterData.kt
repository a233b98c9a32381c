package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import android.content.Context
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetCategoryRepository

// Prefetch the asset categories used by the filters; failures are ignored
internal suspend fun prefetchFilterData(context: Context) {
    // The returned categories are discarded, and any Exception is swallowed so the caller never
    // fails here.
    try {
        AssetCategoryRepository().getAllCategories(context)
    } catch (e: Exception) { /* ignore */ }
}
