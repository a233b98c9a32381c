/*
 * A subcategory by id and name; empty defaults allow no-argument construction.
 */
package com.renrirel.knownuggetssdk.assetmanagement.domain

data class SubCategory(
    val id: String = "",
    val name: String = ""
)
