/*
 * Groups a GIF's media sets under the size keys hd, md, sm and xs; each may be missing.
 */
package com.renrirel.knownuggetssdk.modelClasses.klipy

import com.google.gson.annotations.SerializedName

data class KlipyFileFormats(@SerializedName("hd") val hd: KlipyMediaSet? = null, @SerializedName("md") val md: KlipyMediaSet? = null, @SerializedName("sm") val sm: KlipyMediaSet? = null, @SerializedName("xs") val xs: KlipyMediaSet? = null)
