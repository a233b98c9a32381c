/*
 * Finds a deep link to the current org inside free-form note text and reports its nugget id and
 * type. validateUrlForRedirection looks for "dl/<current org id>", and getTheWordContains isolates
 * the link from surrounding words and quotes. getNuggetIDFromURl then reads the two path segments
 * after the org id before calling the RedirectionCallback. getModuleName turns a type into a
 * button label.
 */
package com.renrirel.knownuggetssdk.deeplink

import android.content.Context
import com.renrirel.knownuggetssdk.utils.DataUtils
import kotlin.text.Regex

object RedirectionUtils {
    interface RedirectionCallback {
        fun onRedirectionFound(nugetID: String, nuggetType: String, nuggetUrl: String)
    }

    private fun checkIfUrlContainsNuggetID(urlLink: String, nuggetSection: String): Boolean =
        urlLink.contains(nuggetSection)

    private fun getNuggetIDFromURl(nuggetUrl: String, scoobyOrgId: String, redirectionCallback: RedirectionCallback) {
        if (scoobyOrgId.isNotEmpty()) {
            val nuggetUrlArray =
                nuggetUrl.split("/".toRegex()).dropLastWhile { element -> element.isEmpty() }.toTypedArray()
            val cleanedURLArray = nuggetUrlArray.toCollection(ArrayList())
            val scoobyIdLocationInArray = cleanedURLArray.lastIndexOf(scoobyOrgId)
            if (scoobyIdLocationInArray < 0 || scoobyIdLocationInArray + 2 >= nuggetUrlArray.size) return
            val nuggetIdLoc = nuggetUrlArray[scoobyIdLocationInArray + 2].replace(Regex("[^\\w-]+"), "")
            // trim leading and trailing whitespace and control characters
            var leftToRightPointer = 0
            var rightToLeftPointer = nuggetIdLoc.length - 1
            var startIdentified = false
            // Moves the left pointer past characters at or below U+0020, then moves the right
            // pointer back over them; if every character qualifies, the pointers cross and the id
            // becomes empty.
            while (leftToRightPointer <= rightToLeftPointer) {
                val value = if (startIdentified) nuggetIdLoc[rightToLeftPointer] else nuggetIdLoc[leftToRightPointer]
                val symbolWhiteSpaceOrOther = value <= '\u0020'
                if (!startIdentified) {
                    if (!symbolWhiteSpaceOrOther) {
                        startIdentified = true
                    } else {
                        leftToRightPointer++
                    }
                } else if (!symbolWhiteSpaceOrOther) {
                    break
                } else {
                    rightToLeftPointer--
                }
            }
            val nugetID = nuggetIdLoc.substring(leftToRightPointer, rightToLeftPointer + 1)
            val urlTypeLocTemp = nuggetUrlArray[scoobyIdLocationInArray + 1]
            redirectionCallback.onRedirectionFound(nugetID, urlTypeLocTemp, nuggetUrl)
        }
    }

    private fun getTheWordContains(noteString: String, keyString: String): String? {
        return splitWordsOn(noteString, keyString, " ")?.let {
            splitWordsOn(it, keyString, "\"")
        }
    }

    private fun splitWordsOn(noteString: String, keyString: String, splitString: String): String {
        val stringList =
        noteString.split(splitString.toRegex()).dropLastWhile { element -> element.isEmpty() }

        for (url in stringList) {
            if (url.contains(keyString)) {
                return url
            }
        }
        return ""
    }

    /**
     * Unlisted types, such as "bites", fall back to "Launch Content".
     */
    fun getModuleName(nuggetType: String): String {
        return when (nuggetType) {
            "course" -> "Launch Course"
            "guides" -> "Launch Guide"
            "training" -> "Launch Training"
            "general" -> "Launch Content"
            "courses" -> "Launch Course"
            "form" -> "Launch Form"
            else -> "Launch Content"
        }
    }

    /**
     * Returns true whenever the marker appears in the notes, even if no id can be parsed and the
     * callback is never called.
     */
    fun validateUrlForRedirection(
        context: Context,
        notes: String,
        redirectionCallback: RedirectionCallback
    ): Boolean {
        val currentScoobyOrgId = DataUtils.getCurrentScoobyOrgId(context)
        val url = "dl/$currentScoobyOrgId"
        val contains = checkIfUrlContainsNuggetID(notes, url)
        if (contains) {
            val sub = getTheWordContains(notes, url)
            sub?.let {
                getNuggetIDFromURl(it, currentScoobyOrgId!!, redirectionCallback)
            }
        }
        return contains
    }
}
