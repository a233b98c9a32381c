package com.renrirel.knownuggetssdk.matisse.internal.utils

import android.content.Context
import android.net.Uri
import uriutils.UriPathResolver

object PathUtils {
    /** The file path behind [uri], or "" when it cannot be resolved. */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String = UriPathResolver.getPath(context, uri) ?: ""
}
