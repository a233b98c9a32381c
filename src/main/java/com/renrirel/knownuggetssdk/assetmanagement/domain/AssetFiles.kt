package com.renrirel.knownuggetssdk.assetmanagement.domain

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * This is a plain class, not a data class, so two files with equal fields are still unequal.
 */
@Parcelize
class AssetFiles(
    val fileName: String = "",
    var url: String = "",
    val mimeType: String = "",
    val caption: String = ""
) : Parcelable

// Extension function to map list of AssetFiles to list of their URLs
fun List<AssetFiles>.urls(): List<String> = map { it.url }
