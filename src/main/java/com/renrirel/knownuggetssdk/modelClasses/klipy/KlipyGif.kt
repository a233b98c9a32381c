/*
 * Maps one GIF item and derives its url, preview and size by falling back through size sets in a
 * fixed order.
 */
package com.renrirel.knownuggetssdk.modelClasses.klipy

import com.google.gson.annotations.SerializedName

data class KlipyGif(@SerializedName("id") val id: Long = 0, @SerializedName("slug") val slug: String = "", @SerializedName("title") val title: String = "", @SerializedName("file") val file: KlipyFileFormats? = null, @SerializedName("tags") val tags: List<String>? = null, @SerializedName("type") val type: String = "gif", @SerializedName("blur_preview") val blurPreview: String? = null) {
    /**
     * Tries sm, then md, then hd; empty string when none has a GIF url.
     */
    val gifUrl: String get() = file?.sm?.gif?.url ?: file?.md?.gif?.url ?: file?.hd?.gif?.url ?: ""

    val previewUrl: String get() = file?.sm?.jpg?.url ?: file?.xs?.jpg?.url ?: file?.md?.jpg?.url ?: file?.sm?.webp?.url ?: ""

    /**
     * Gives 220 only when neither the sm nor the md set has a GIF.
     */
    val gifWidth: Int get() = file?.sm?.gif?.width ?: file?.md?.gif?.width ?: 220

    val gifHeight: Int get() = file?.sm?.gif?.height ?: file?.md?.gif?.height ?: 220
}
