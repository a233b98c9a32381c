/*
 * Maps one JSON page of GIF results, with its page number, page size and next-page flag.
 */
package com.renrirel.knownuggetssdk.modelClasses.klipy

import com.google.gson.annotations.SerializedName

data class KlipyData(@SerializedName("data") val items: List<KlipyGif>? = null, @SerializedName("current_page") val currentPage: Int = 1, @SerializedName("per_page") val perPage: Int = 24, @SerializedName("has_next") val hasNext: Boolean = false)
