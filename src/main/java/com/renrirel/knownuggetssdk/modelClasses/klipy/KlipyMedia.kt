/*
 * One media file's url, width, height and size, each defaulting to empty or zero.
 */
package com.renrirel.knownuggetssdk.modelClasses.klipy

import com.google.gson.annotations.SerializedName

data class KlipyMedia(@SerializedName("url") val url: String = "", @SerializedName("width") val width: Int = 0, @SerializedName("height") val height: Int = 0, @SerializedName("size") val size: Long = 0)
