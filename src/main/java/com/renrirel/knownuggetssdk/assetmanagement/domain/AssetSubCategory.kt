/*
 * Describes a subcategory whose equality and hash rest on id alone.
 */
package com.renrirel.knownuggetssdk.assetmanagement.domain

data class AssetSubCategory(
    var id: String = "",
    var name: String = "",
    var categoryId: String = "",
    var description: String = "",
    var createdAt: Long = 0,
    var updatedAt: Long = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The null-safe call also rejects null, since null's class never matches.
        if (other?.javaClass != AssetSubCategory::class.java) return false
        other as AssetSubCategory
        // Entries with the same id but different names count as equal.
        return id == other.id
    }

    /**
     * Hashes id only, consistent with equals.
     */
    override fun hashCode(): Int = id.hashCode()

    /**
     * Renders only the name.
     */
    override fun toString(): String = name
}
