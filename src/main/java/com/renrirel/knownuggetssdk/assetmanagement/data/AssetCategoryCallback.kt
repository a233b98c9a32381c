/*
 * Turns a bolts Task holding raw category maps into a Result delivered to a Kotlin coroutine
 * Continuation. A faulted or cancelled task resumes with a failure, and a null or empty map
 * resumes with an empty list. Otherwise each entry becomes an AssetCategory with its active
 * subcategories, and the list is sorted by name. An exception outside the per-entry parsing
 * resumes the continuation with that exception instead of a Result.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetCategory
import com.renrirel.knownuggetssdk.assetmanagement.domain.SubCategory
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import java.util.concurrent.CancellationException

/**
 * One instance must serve one task only, because resuming the same coroutine continuation twice
 * throws.
 */
internal class AssetCategoryCallback(
    private val continuation: Continuation<Result<List<AssetCategory>>>
) : bolts.Continuation<HashMap<String,Any>, Unit> {

    /**
     * All output goes through the continuation; the bolts task returns Unit.
     */
    override fun then(task: bolts.Task<HashMap<String,Any>>)
    {
        handleResult(task)
    }

    private fun handleResult(task: bolts.Task<HashMap<String,Any>>) {
        try {
            // A cancelled task carries no error, so a CancellationException becomes the failure
            // cause.
            if (task.isFaulted || task.isCancelled) {
                continuation.resume(Result.failure(task.error ?: CancellationException()))
                return
            }
            val result = task.result
            if (result == null || result.isEmpty()) {
                continuation.resume(Result.success(emptyList()))
                return
            }
            // Each map key becomes the categoryId; entries that are not maps, are inactive or lack
            // a String name are dropped.
            val categories = mutableListOf<AssetCategory>().apply {
                result.forEach { (key, data) ->
                    // a category that fails to parse is skipped
                    val category = try {
                        if (data !is HashMap<*, *>) {
                            return@forEach
                        }

                        // A missing or non-Boolean isActive counts as active, e.g. {name: A} is
                        // kept and {name: B, isActive: false} is skipped.
                        val isActive: Boolean = data["isActive"] as? Boolean ?: true
                        if (!isActive) return@forEach

                        val categoryName = data["name"] as? String ?: return@forEach

                        // Kept subcategories need a String name and id and must not have isActive
                        // false; a missing or non-list subCategories gives an empty list.
                        val subCategories = (data["subCategories"] as? List<*>)
                            ?.mapNotNull { sub ->
                                try {
                                    if (sub !is HashMap<*, *>) return@mapNotNull null
                                    val subName = sub["name"] as? String ?: return@mapNotNull null
                                    val subactive = sub["isActive"] as? Boolean ?: true

                                    if (!subactive) return@mapNotNull null
                                    SubCategory(
                                        id = sub["id"] as? String ?: return@mapNotNull null,
                                        name = subName
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            }.orEmpty()

                        AssetCategory(
                            categoryId = key,
                            categoryName = categoryName,
                            subcategories = subCategories
                        )
                    } catch (e: Exception) {
                        null
                    }

                    if (category != null) {
                        add(category)
                    }
                }
            }.sortedWith(CategoryNameComparator())

            continuation.resume(Result.success(categories))
        } catch (e: Exception) {
            continuation.resumeWithException(e)
        }
    }

    /**
     * compareValues places null names first and compares Strings case-sensitively, so "B" sorts
     * before "a".
     */
    private class CategoryNameComparator : Comparator<AssetCategory> {
        override fun compare(o1: AssetCategory?, o2: AssetCategory?): Int {
            return compareValues(o1?.categoryName, o2?.categoryName)
        }

    }
}
