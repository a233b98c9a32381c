/*
 * Holds optional asset search filters and turns the ones that are set into a key-value map.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

data class AssetSearchFilters(
    val categoryId: String? = null,
    val subCategoryId: String? = null,
    val locationId: String? = null,
    val insuranceStatus: String? = null,
    val maintenanceStatus: String? = null
) {
    /**
     * Null or empty filters are left out. For example, categoryId "c1" with locationId "" gives
     * {categoryId=c1}, and no filters give an empty map.
     */
    fun toMap(): Map<String, Any> {
        return buildMap {
            if (!categoryId.isNullOrEmpty()) this["categoryId"] = categoryId
            if (!subCategoryId.isNullOrEmpty()) this["subCategoryId"] = subCategoryId
            if (!locationId.isNullOrEmpty()) this["locationId"] = locationId
            if (!insuranceStatus.isNullOrEmpty()) this["insuranceStatus"] = insuranceStatus
            if (!maintenanceStatus.isNullOrEmpty()) this["maintenanceStatus"] = maintenanceStatus
        }
    }
}
