/*
 * Holds one item's media renditions as Gson maps them, with one KlipyMedia per format key.
 */
package com.renrirel.knownuggetssdk.modelClasses.klipy

import com.google.gson.annotations.SerializedName

/**
 * Any format missing from the JSON stays null.
 */
data class KlipyMediaSet(
    @SerializedName("gif")
    val gif: KlipyMedia? = null,

    @SerializedName("webp")
    val webp: KlipyMedia? = null,

    @SerializedName("jpg")
    val jpg: KlipyMedia? = null,

    @SerializedName("mp4")
    val mp4: KlipyMedia? = null,

    @SerializedName("webm")
    val webm: KlipyMedia? = null
)
