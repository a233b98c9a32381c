package com.renrirel.knownuggetssdk.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Utility for building PDF file names and extracting location data.
 */
object PdfFileNameUtils {

    private val INVALID_FILENAME_CHARS = Regex("[/\\\\:*?\"<>|]")

    /**
     * Extracts a location name from the form's nested responses.
     *
     * @param answersData The answers data containing form responses
     * @return The location name string, or null if not found
     */
    @JvmStatic
    fun findLocationNameInResponses(answersData: Map<String, Any?>?): String? {
        // If responses is missing or not a map, the result is null.
        @Suppress("UNCHECKED_CAST")
        val responses = answersData?.get("responses") as? Map<String, Any?> ?: return null
        return walkForLocationName(responses)
    }

    /**
     * This is a depth-first search. A map counts as a location when it has a non-empty name plus
     * any coordinate, address or locationId key. Children are tried in iteration order, the first
     * hit wins, and other value types end the branch.
     */
    private fun walkForLocationName(node: Any?): String? {
        if (node is Map<*, *>) {
            val name = node["name"] as? String
            val looksLikeLocation = node.containsKey("lat") || node.containsKey("lng") ||
                    node.containsKey("latitude") || node.containsKey("longitude") ||
                    node.containsKey("address") || node.containsKey("locationId")
            if (!name.isNullOrEmpty() && looksLikeLocation) return name

            for (value in node.values) {
                val found = walkForLocationName(value)
                if (!found.isNullOrEmpty()) return found
            }
        } else if (node is List<*>) {
            for (item in node) {
                val found = walkForLocationName(item)
                if (!found.isNullOrEmpty()) return found
            }
        }
        return null
    }

    /**
     * Extracts a location name from form + answers data, using the form config
     * to identify the location question.
     *
     * @param formData The form configuration (Map with "questions" key)
     * @param answersData The answers data containing form responses
     * @return The location name string, or null if not found
     */
    @JvmStatic
    @JvmOverloads
    fun getLocationNameForPDF(
        formData: Map<String, Any?>?,
        answersData: Map<String, Any?>?,
        isLocation: Boolean = false,
        isAudit: Boolean = false
    ): String? {
        @Suppress("UNCHECKED_CAST")
        val questions = formData?.get("questions") as? Map<String, Any?> ?: return null

        @Suppress("UNCHECKED_CAST")
        val sections = questions["sections"] as? Map<String, Any?> ?: return null

        @Suppress("UNCHECKED_CAST")
        val section1 = sections["section-1"] as? Map<String, Any?> ?: return null

        @Suppress("UNCHECKED_CAST")
        val section1Questions = section1["questions"] as? Map<String, Any?> ?: return null

        var locationQuestionKey: String? = null
        var locationParentKey: String? = null

        // Level 1: Look for direct location question in section-1
        for ((qKey, qValue) in section1Questions) {
            @Suppress("UNCHECKED_CAST")
            val q = qValue as? Map<String, Any?> ?: continue
            if (q["question_type"] == "location") {
                locationQuestionKey = qKey
                break
            }
        }

        // Level 2: Look for a location question nested inside another question
        if (locationQuestionKey == null) {
            // Only one level of nested questions is searched; deeper nesting is never examined.
            for ((qKey, qValue) in section1Questions) {
                @Suppress("UNCHECKED_CAST")
                val q = qValue as? Map<String, Any?> ?: continue
                @Suppress("UNCHECKED_CAST")
                val nestedQuestions = q["questions"] as? Map<String, Any?> ?: continue

                for ((nestedKey, nestedValue) in nestedQuestions) {
                    @Suppress("UNCHECKED_CAST")
                    val nestedQ = nestedValue as? Map<String, Any?> ?: continue
                    if (nestedQ["question_type"] == "location") {
                        locationQuestionKey = nestedKey
                        locationParentKey = qKey
                        break
                    }
                }
                // This stops the outer loop once a nested match sets the key.
                if (locationQuestionKey != null) break
            }
        }

        if (locationQuestionKey == null) return null

        // Try to extract locationName from answersData.responses
        @Suppress("UNCHECKED_CAST")
        val responses = answersData?.get("responses") as? Map<String, Any?> ?: return null

        // Lookup paths, in fetch order:
        //   responses[locationQuestionKey]
        //   responses[locationParentKey][locationQuestionKey]
        //   responses["section-1"][locationQuestionKey]
        //   responses["section-1"][locationParentKey][locationQuestionKey]
        val candidates = mutableListOf<Map<String, Any?>>()

        // Candidates are added in the documented lookup order, and the earliest non-empty name
        // wins.
        @Suppress("UNCHECKED_CAST")
        (responses[locationQuestionKey] as? Map<String, Any?>)?.let { candidates.add(it) }

        if (locationParentKey != null) {
            @Suppress("UNCHECKED_CAST")
            val parentResponses = responses[locationParentKey] as? Map<String, Any?>
            if (parentResponses != null) {
                @Suppress("UNCHECKED_CAST")
                (parentResponses[locationQuestionKey] as? Map<String, Any?>)?.let { candidates.add(it) }
            }
        }

        // Also search in section-1 responses
        @Suppress("UNCHECKED_CAST")
        val section1Responses = responses["section-1"] as? Map<String, Any?>
        if (section1Responses != null) {
            @Suppress("UNCHECKED_CAST")
            (section1Responses[locationQuestionKey] as? Map<String, Any?>)?.let { candidates.add(it) }
            if (locationParentKey != null) {
                @Suppress("UNCHECKED_CAST")
                val parentResponses = section1Responses[locationParentKey] as? Map<String, Any?>
                if (parentResponses != null) {
                    @Suppress("UNCHECKED_CAST")
                    (parentResponses[locationQuestionKey] as? Map<String, Any?>)?.let { candidates.add(it) }
                }
            }
        }

        for (candidate in candidates) {
            // A name that is missing, not a string or empty is skipped, so a later candidate can
            // still supply one.
            val locationName = candidate["name"] as? String ?: ""
            if (locationName.isNotEmpty()) return locationName
        }

        return null
    }

    /**
     * Builds a PDF file name from a heading, optional location name, and answers data.
     * Produces: "Location_Heading_yyyy-MM-dd_hhmm_AM/PM"
     * or without location: "Heading_yyyy-MM-dd_hhmm_AM/PM"
     * Invalid filename characters (/ \ : * ? " < > |) are replaced with -.
     */
    @JvmStatic
    fun buildPDFFileName(heading: String?, locationName: String?, answersData: Map<String, Any?>?): String {
        val name = heading ?: ""

        // Check for date in answersData: submittedAt -> lastSubmittedAt -> now
        val submittedAt = (answersData?.get("submittedAt") as? Number)?.toLong() ?: 0L
        val lastSubmittedAt = (answersData?.get("lastSubmittedAt") as? Number)?.toLong() ?: 0L

        val timestamp = when {
            submittedAt > 0 -> submittedAt
            lastSubmittedAt > 0 -> lastSubmittedAt
            else -> System.currentTimeMillis()
        }

        // The POSIX US locale keeps digits ASCII and AM/PM in English whatever the device locale.
        // hh is 12-hour time in the default time zone, so 14:05 gives _0205_PM.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd_hhmm_a", Locale("en", "US", "POSIX"))
        val dateString = dateFormatter.format(Date(timestamp))

        val fileName = if (!locationName.isNullOrEmpty()) {
            "${locationName}_${name}_${dateString}"
        } else {
            "${name}_${dateString}"
        }

        // The replacement runs after joining, so bad characters in the location, heading or date
        // all become -, while the underscores added here stay.
        return fileName.replace(INVALID_FILENAME_CHARS, "-")
    }
}
