/*
 * Rewrites media URLs so they point at a configured base URL. The base URL and the force flag are
 * process-wide state, set through the two setters and read on every call. returnMediaURl returns
 * the proxied form only when forcing is on. returnMediaURlOnError returns the proxied form only
 * when forcing is off, and an empty string in the other cases.
 */
package com.renrirel.knownuggetssdk.utils

import android.util.Log

object MediaBaseUrlWrapper {
    private var baseUrl: String = ""
    private var forceReverseProxy: Boolean = false
    fun returnMediaURl(url: String?): String {
        return if (url == null || url.isEmpty()) "" else {
            // While baseUrl is still empty, contains is true for every string, so the URL comes
            // back unchanged.
            return if (url.contains(baseUrl)) {
                url
            } else {
                try {
                    if (baseUrl.isNotEmpty() && forceReverseProxy) {
                        val mediaURL = "${baseUrl}/${url.removePrefix("https://").removePrefix("http://")}"
                        Log.d("mediaURL", "$mediaURL")
                        return mediaURL
                    } else {
                        url
                    }
                } catch (error: Exception) {
                    error.message
                    url
                }
            }
        }
    }

    fun returnMediaURlOnError(url: String): String {
        // This returns an empty string when forcing is on or when the URL already contains the
        // base.
        return if (url.isEmpty() || forceReverseProxy) "" else {
            if (url.contains(baseUrl)) return ""
            try {
                if (baseUrl.isNotEmpty()) {
                    val mediaURL = "${baseUrl}/${url.removePrefix("https://").removePrefix("http://")}"
                    Log.d("mediaURL", "$mediaURL")
                    return mediaURL
                } else {
                    ""
                }
            } catch (error: Exception) {
                error.message
                url
            }
        }
    }

    fun setForceReverseProxy(forceReverseProxy: Boolean) {
        this.forceReverseProxy = forceReverseProxy
    }

    fun setMediaBaseUrl(baseUrl: String) {
        try {
            // Dropping one trailing slash keeps the joins in both rewrite methods from producing
            // "//".
            this.baseUrl = baseUrl.removeSuffix("/")
        } catch (_: Exception) {
            this.baseUrl = baseUrl
        }
    }
}
