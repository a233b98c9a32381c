/*
 * Groups SubCategory entries under one category id; defaults allow empty construction.
 */
package com.renrirel.knownuggetssdk.assetmanagement.domain

data class AssetCategory(
    val categoryId: String = "",
    val categoryName: String = "",
    val subcategories: List<SubCategory> = listOf()
)
