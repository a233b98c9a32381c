/*
 * Gson shape of a reply: result defaults to false and data to null when absent.
 */
package com.renrirel.knownuggetssdk.modelClasses.klipy

import com.google.gson.annotations.SerializedName

data class KlipyResponse(
    @SerializedName("result")
    val result: Boolean = false,

    @SerializedName("data")
    val data: KlipyData? = null
)
