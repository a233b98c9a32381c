package com.renrirel.knownuggetssdk.matisse

import android.content.Intent
import android.net.Uri

/** Reads a media picker's result: the chosen Uris and their file paths. */
object Matisse {
    const val EXTRA_RESULT_SELECTION = "extra_result_selection"
    const val EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path"

    @JvmStatic
    fun obtainResult(data: Intent): List<Uri> =
        data.getParcelableArrayListExtra<Uri>(EXTRA_RESULT_SELECTION) ?: emptyList()

    @JvmStatic
    fun obtainPathResult(data: Intent): List<String> =
        data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH) ?: emptyList()
}
