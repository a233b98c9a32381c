package com.renrirel.knownuggetssdk.deeplink

import android.content.Context
import android.content.Intent

import com.renrirel.knownuggetssdk.activities.assetManagement.AssetDetailActivity
import com.renrirel.knownuggetssdk.utils.DataUtils

/**
 * Handler for asset-related deep links
 * Processes URLs containing: dl/{orgId}/asset/{assetId}
 */
object AssetDeepLinkHandler {

    interface AssetDeepLinkCallback {
        fun onAssetDeepLinkError(error: String)
        fun onAssetDeepLinkFound(assetId: String, orgId: String, fullUrl: String)
    }

    /**
     * Validate and handle an asset deep link URL
     * @param context Context used to read the current org ID
     * @param url The URL to handle
     * @param callback Callback to handle the result
     * @return true if the URL is an asset deep link, false otherwise
     */
    fun validateAndHandleAssetUrl(
        context: Context,
        url: String,
        callback: AssetDeepLinkCallback
    ): Boolean {
        val orgId = DataUtils.getCurrentScoobyOrgId(context)
        val assetSection = "dl/$orgId/asset"

        // A case-insensitive substring match anywhere in the text, so a link embedded in a longer
        // message still counts.
        if (checkIfUrlContainsAssetSection(url, assetSection)) {
            val assetUrl = extractAssetUrl(url, assetSection)
            if (assetUrl != null) {
                extractAssetIdFromUrl(assetUrl, orgId!!, callback)
            }
            // True only means the asset pattern matched; whether an ID was parsed is reported
            // through the callback.
            return true
        } else {
            // The whole input text is passed as the error string.
            callback.onAssetDeepLinkError(url)
            return false
        }
    }

    /**
     * Check if URL contains asset section
     */
    private fun checkIfUrlContainsAssetSection(urlLink: String, assetSection: String): Boolean {
        return urlLink.contains(assetSection, true)
    }

    /**
     * Extract the asset URL from the full URL
     */
    private fun extractAssetUrl(noteString: String, keyString: String): String? {
        // Narrows in three passes: space-separated word, then quote-separated piece, then line.
        // For orgId o1, the text `open "dl/o1/asset/a9"` gives `"dl/o1/asset/a9"`, then
        // `dl/o1/asset/a9`.
        val extractedUrl = splitWordsOn(
            noteString = noteString,
            keyString = keyString,
            splitString = " "
        )
        val extractedUrlWithQuotes = extractedUrl?.let {
            splitWordsOn(
                noteString = it,
                keyString = keyString,
                splitString = "\""
            )
        }
        return extractedUrlWithQuotes?.let {
            splitWordsOn(
                noteString = it,
                keyString = keyString,
                splitString = "\n"
            )
        }
    }

    /**
     * Split string and find the word containing keyString
     */
    private fun splitWordsOn(noteString: String, keyString: String, splitString: String): String {
        // The separators are used as regexes; space, quote and newline have no special meaning
        // there. Returns the first piece that matches, or "" if none does.
        val arrayOfWords = noteString.split(splitString.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (word in arrayOfWords) {
            if (word.contains(keyString, true)) {
                return word
            }
        }
        return ""
    }

    /**
     * Extract asset ID from the asset URL
     */
    private fun extractAssetIdFromUrl(assetUrl: String, scoobyOrgId: String, callback: AssetDeepLinkCallback) {
        if (scoobyOrgId.isEmpty()) {
            callback.onAssetDeepLinkError("Organization ID is empty")
            return
        }

        try {
            // Example: "dl/o1/asset/a9?ref=2" splits into [dl, o1, asset, a9?ref=2]. Cleaning then
            // gives the ID "a9", because the query part is cut off.
            val parts = assetUrl.split("/")
                .dropLastWhile { it.isEmpty() }.toTypedArray()

            var orgIdIndex = -1
            for (i in parts.indices) {
                // An exact, case-sensitive segment match, unlike the case-insensitive section
                // check; "asset" below is compared the same way.
                if (parts[i] == scoobyOrgId) {
                    orgIdIndex = i
                    break
                }
            }

            if (orgIdIndex == -1) {
                callback.onAssetDeepLinkError("Organization ID not found in URL")
                return
            }

            // Check if the URL has '/asset/' after org ID
            if (orgIdIndex + 1 < parts.size && parts[orgIdIndex + 1] == "asset") {
                if (orgIdIndex + 2 < parts.size) {
                    val assetIdWithParams = parts[orgIdIndex + 2]
                    // Clean the asset ID - keep only word characters and hyphens
                    val assetId = assetIdWithParams
                        .substringBefore('?')
                        .replace("[^\\w-]+".toRegex(), "")
                        .trim()

                    if (assetId.isNotEmpty()) {
                        callback.onAssetDeepLinkFound(assetId, scoobyOrgId, assetUrl)
                    } else {
                        callback.onAssetDeepLinkError("Invalid asset ID")
                    }
                } else {
                    callback.onAssetDeepLinkError("Asset ID not found in URL")
                }
            } else {
                callback.onAssetDeepLinkError("Invalid asset URL format")
            }
        } catch (e: Exception) {
            callback.onAssetDeepLinkError("Failed to parse asset URL: ${e.message}")
        }
    }

    /**
     * Launch Asset Detail Activity
     */
    fun launchAssetDetail(context: Context, assetId: String, orgId: String) {
        val intent = Intent(context, AssetDetailActivity::class.java)
        intent.putExtra("assetId", assetId)
        intent.putExtra("orgId", orgId)
        // NEW_TASK allows starting from a non-Activity context. CLEAR_TOP closes activities above
        // an existing AssetDetailActivity in the task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

}
