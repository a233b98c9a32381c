/*
 * Packs the search text, status filter set, sort field and refresh flag into one nested Triple,
 * the value type that FilterSortCollector receives.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import assets.AssetField
import assets.MaintenanceStatus

// Helper function for combining filters and search
internal suspend fun combineFiltersAndSearch(
    search: String,
    filters: Set<MaintenanceStatus>,
    sort: AssetField,
    forceRefresh: Boolean
): Triple<String, Pair<Set<MaintenanceStatus>, AssetField>, Boolean> {
    return Triple(search, Pair(filters, sort), forceRefresh)
}
