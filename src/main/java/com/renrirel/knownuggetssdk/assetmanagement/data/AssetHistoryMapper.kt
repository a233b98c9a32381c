/*
 * Turns stored asset history records into rows for an asset timeline. toTimelineItem takes one
 * AssetHistory and passes its eventType string to a set of lookup functions. Each is a when over
 * the same event names, and together they pick the icon, title, badge, description, detail text,
 * from/to texts and image or attachment lists; an unknown name falls to each function's default.
 * Detail values arrive untyped, so anyToString, formatFirebaseTimestamp and the extract helpers
 * turn strings, lists, maps and timestamps into text. groupByDate puts records into buckets by
 * local calendar day, gives each bucket a header and orders the buckets newest first with
 * DateHeaderComparator.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

import android.content.Context
import android.util.Log

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Note
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Timer
import androidx.compose.ui.graphics.vector.ImageVector

import com.google.firebase.Timestamp
import com.renrirel.knownuggetssdk.AppResources

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.comparisons.compareValues

/**
 * Maps [AssetHistory] data to [AssetTimelineItem] for UI display.
 */
object AssetHistoryMapper {

    /**
     * Time-of-day text shown on each row, in the default locale's short style.
     */
    private val timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
    /**
     * Medium localized date. formatFirebaseTimestamp and formatDateHeader use it to format, and
     * DateHeaderComparator uses it to parse headers back, so all three must keep the same
     * formatter.
     */
    private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    /**
     * Fixed, sortable day key used only for grouping; groupByDate parses keys back with this same
     * pattern.
     */
    private val dateKeyFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    /**
     * Safely converts any value (String or List) to a displayable String.
     */
    private fun anyToString(value: Any?): String {
        // A List has its nulls removed and is joined with ", ", so ["a", null, "b"] becomes "a,
        // b". Any other type uses toString, so a Double 1500 shows as "1500.0".
        return when (value) {
            null -> ""
            is String -> value
            is List<*> -> value.filterNotNull().joinToString(", ")
            else -> value.toString()
        }
    }

    /**
     * Extracts AttachmentItem from a Firebase document map.
     */
    private fun extractAttachmentItem(value: Any?): AttachmentItem? {
        // Anything that is not a map, such as a bare URL string, gives null, and callers drop it
        // through mapNotNull.
        if (value !is Map<*, *>) return null

        // Accepts either "fileName" or "name"; with neither, the whole entry is discarded rather
        // than shown without a name.
        val fileName = (value["fileName"] as? String)
            ?: (value["name"] as? String)
            ?: return null

        // Any Number type is accepted because stored maps may hold Int, Long or Double; a missing
        // size becomes 0.
        val fileSize = (value["fileSize"] as? Number)?.toLong() ?: 0L

        // Falls back to a generic binary MIME type so an AttachmentItem always carries a non-null
        // type.
        val mimeType = (value["mimeType"] as? String)
            ?: (value["type"] as? String)
            ?: "application/octet-stream"

        // A URL is required; entries with neither "url" nor "downloadUrl" return null and
        // disappear from the from/to attachment lists.
        val url = (value["url"] as? String)
            ?: (value["downloadUrl"] as? String)
            ?: return null

        return AttachmentItem(
            fileName = fileName,
            fileSize = fileSize,
            mimeType = mimeType,
            url = url
        )
    }

    /**
     * Extracts image URL from a Firebase document map.
     */
    private fun extractImageUrl(value: Any?): String? {
        // A plain string entry is taken as the URL itself; a map supplies "url" or "downloadUrl";
        // other entries give null and are filtered out by the caller.
        return when (value) {
            is String -> value
            is Map<*, *> -> (value["url"] as? String)
                ?: (value["downloadUrl"] as? String)
            else -> null
        }
    }

    /**
     * Formats a Firebase Timestamp object to readable date string.
     */
    private fun formatFirebaseTimestamp(timestamp: Any?): String {
        // A null value gives an empty string, which callers replace with a dash.
        if (timestamp == null) return ""

        // Any parsing or conversion error is logged and turned into an empty string, so a bad date
        // shows as a dash rather than stopping the timeline build.
        return try {
            // Several shapes are accepted because a stored date may arrive as a Firebase
            // Timestamp, as a map of its fields, as a Date, as epoch milliseconds or as an ISO
            // string.
            val date = when (timestamp) {
                is Timestamp -> Date(timestamp.seconds * 1000)
                is Map<*, *> -> {
                    // Reads "seconds" and, failing that, "_seconds". Only whole seconds are kept,
                    // so a map {seconds: 1700000000} becomes Date(1700000000000) and any
                    // nanosecond part is ignored.
                    val seconds = (timestamp["seconds"] as? Number)?.toLong()
                        ?: (timestamp["_seconds"] as? Number)?.toLong()
                    // A map without a numeric seconds field gives null, and the result is an empty
                    // string.
                    if (seconds != null) Date(seconds * 1000) else null
                }
                is java.util.Date -> timestamp
                is Long -> java.util.Date(timestamp)
                is String -> {
                    // Matches strings like "2024-01-05T10:30:00.000Z". The trailing Z is a quoted
                    // literal, so the UTC zone has to be set explicitly on the next line; without
                    // it the text would be read as local time.
                    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                    formatter.timeZone = TimeZone.getTimeZone("UTC")
                    // SimpleDateFormat.parse throws ParseException on text that does not match,
                    // which the catch below handles.
                    formatter.parse(timestamp)
                }
                else -> null
            }

            // Only the date part is kept, converted to the device's time zone, so an instant just
            // after midnight UTC can show as the previous day in zones west of UTC.
            date?.let { dateFormatter.format(toLocalDate(it)) } ?: ""
        } catch (e: Exception) {
            Log.e("AssetHistoryMapper", "Error formatting timestamp: $timestamp", e)
            ""
        }
    }

    /**
     * Returns badge text for each event type.
     */
    private fun getBadgeForEventType(eventType: String): String? {
        // Exact, case-sensitive match on the event name; creation, id, maintenance-date and
        // remaining-life events and any unknown name give no badge.
        return when (eventType) {
            "ASSET_CREATED" -> null
            "ASSET_ARCHIVED" -> "ARCHIVED"
            "ASSET_UNARCHIVED" -> "RESTORED"
            "ASSET_ID_CHANGED" -> null
            "NAME_CHANGED" -> "NAME"
            "BOOK_VALUE_CHANGED" -> "BOOK VALUE"
            "SUB_CATEGORY_CHANGED" -> "SUB CATEGORY"
            "CATEGORY_CHANGED" -> "CATEGORY"
            "MAKE_AND_MODEL_CHANGED" -> "MAKE & MODEL"
            "BOOK_LIFE_CHANGED" -> "BOOK LIFE"
            "PURCHASE_VALUE_CHANGED" -> "VALUE"
            "PURCHASE_CURRENCY_CHANGED" -> "CURRENCY"
            "RECEIVED_AT_CHANGED" -> "RECEIVED DATE"
            "INSURANCE_STATUS_CHANGED" -> "INSURANCE"
            "INSURANCE_EXPIRY_DATE_CHANGED" -> "INSURANCE"
            "LAST_MAINTENANCE_DATE_CHANGED" -> null
            "NEXT_MAINTENANCE_DATE_CHANGED" -> null
            "CURRENT_LOCATION_CHANGED" -> "TRANSFER"
            "REMAINING_LIFE_CHANGED" -> null
            "SERIAL_NUMBER_CHANGED" -> "SERIAL NO."
            "NOTES_ADDED" -> "NOTE"
            "ATTACHMENTS_ADDED" -> "ATTACHMENT"
            "ATTACHMENTS_CHANGED" -> "ATTACHMENT"
            "IMAGES_CHANGED" -> "IMAGES"
            "IMAGES_ADDED" -> "IMAGES"
            else -> null
        }
    }

    /**
     * Returns the description text for each event type.
     */
    private fun getDescriptionForEventType(eventType: String): String {
        // Text that follows the actor's name; unknown event names give the generic "made changes".
        return when (eventType) {
            "ASSET_CREATED" -> "created this asset"
            "ASSET_ARCHIVED" -> "archived this asset"
            "ASSET_UNARCHIVED" -> "restored this asset"
            "ASSET_ID_CHANGED" -> "asset id changed"
            "NAME_CHANGED" -> "changed asset name"
            "BOOK_VALUE_CHANGED" -> "changed book value"
            "SUB_CATEGORY_CHANGED" -> "changed sub category"
            "CATEGORY_CHANGED" -> "changed category"
            "MAKE_AND_MODEL_CHANGED" -> "changed make and model"
            "BOOK_LIFE_CHANGED" -> "changed book life"
            "PURCHASE_VALUE_CHANGED" -> "changed purchase value"
            "PURCHASE_CURRENCY_CHANGED" -> "changed currency"
            "RECEIVED_AT_CHANGED" -> "changed received date"
            "INSURANCE_STATUS_CHANGED" -> "changed insurance status"
            "INSURANCE_EXPIRY_DATE_CHANGED" -> "changed insurance expiry date"
            "LAST_MAINTENANCE_DATE_CHANGED" -> "last maintenance date changed"
            "NEXT_MAINTENANCE_DATE_CHANGED" -> "next maintenance date changed"
            "CURRENT_LOCATION_CHANGED" -> "transferred asset location"
            "REMAINING_LIFE_CHANGED" -> "remaining life changed"
            "SERIAL_NUMBER_CHANGED" -> "changed serial number"
            "NOTES_ADDED" -> "added a note"
            "ATTACHMENTS_ADDED" -> "added attachment"
            "ATTACHMENTS_CHANGED" -> "updated attachment"
            "IMAGES_CHANGED" -> "updated images"
            "IMAGES_ADDED" -> "added images"
            else -> "made changes"
        }
    }

    /**
     * Returns detail text for each event type.
     */
    private fun getDetailTextForEventType(
        eventType: String,
        history: AssetHistory,
        context: Context
    ): String? {
        // details may be null; every branch below reads it with ?. so a record without details
        // still gives dashes or null.
        val details = history.details
        // Shown on either side of an arrow when a value is missing or empty, so a row always reads
        // "x → y".
        val dash = "-"

        return when (eventType) {
            "NAME_CHANGED",
            "BOOK_VALUE_CHANGED",
            "SUB_CATEGORY_CHANGED",
            "CATEGORY_CHANGED",
            "MAKE_AND_MODEL_CHANGED",
            "SERIAL_NUMBER_CHANGED",
            "BOOK_LIFE_CHANGED",
            "PURCHASE_VALUE_CHANGED",
            "PURCHASE_CURRENCY_CHANGED" -> {
                // Example: from "Laptop", to null gives "Laptop → -".
                val fromVal = anyToString(details?.from).ifEmpty { dash }
                val toVal = anyToString(details?.to).ifEmpty { dash }
                "$fromVal → $toVal"
            }

            "RECEIVED_AT_CHANGED",
            "INSURANCE_EXPIRY_DATE_CHANGED" -> {
                // Same arrow layout as above, but each side is first turned into a localized
                // medium date, and a side that cannot be read shows a dash.
                val fromDate = formatFirebaseTimestamp(details?.from).ifEmpty { dash }
                val toDate = formatFirebaseTimestamp(details?.to).ifEmpty { dash }
                "$fromDate → $toDate"
            }

            "CURRENT_LOCATION_CHANGED" -> {
                // Reads only from/to here, while getFromToTexts prefers fromLocation/toLocation
                // for the same event.
                val fromLoc = anyToString(details?.from).ifEmpty { dash }
                val toLoc = anyToString(details?.to).ifEmpty { dash }
                "$fromLoc → $toLoc"
            }

            "INSURANCE_STATUS_CHANGED" -> {
                // A value that is not a Boolean, including a string such as "true", counts as
                // missing and shows a dash.
                val fromBool = details?.from as? Boolean
                val toBool = details?.to as? Boolean

                val fromText = if (fromBool != null) {
                    // The active and expired labels come from string resources, so this branch
                    // needs a Context and follows the app language.
                    context.getString(if (fromBool) AppResources.string.active else AppResources.string.expired)
                } else dash
                val toText = if (toBool != null) {
                    context.getString(if (toBool) AppResources.string.active else AppResources.string.expired)
                } else dash

                "$fromText → $toText"
            }

            "NOTES_ADDED" -> details?.note

            "IMAGES_CHANGED",
            "IMAGES_ADDED",
            "ATTACHMENTS_ADDED",
            "ATTACHMENTS_CHANGED" -> null

            else -> null
        }
    }

    /**
     * Returns detail sub-text for each event type.
     */
    private fun getDetailSubTextForEventType(
        eventType: String,
        history: AssetHistory
    ): String? {
        return null
    }

    /**
     * Returns from/to texts and whether to show from/to panel for each event type.
     */
    private fun getFromToTexts(
        eventType: String,
        history: AssetHistory,
        context: Context
    ): Triple<String?, String?, Boolean> {
        // Returns (fromText, toText, showPanel); toTimelineItem passes showPanel to
        // showFromStrikethrough.
        val details = history.details
        // Same dash placeholder as getDetailTextForEventType, so both places show missing values
        // alike.
        val dash = "-"

        // Covers more event names than getDetailTextForEventType, including ASSET_ID_CHANGED,
        // REMAINING_LIFE_CHANGED and the maintenance dates, so those events have a from/to panel
        // but no detail text.
        return when (eventType) {
            "NAME_CHANGED",
            "BOOK_VALUE_CHANGED",
            "SUB_CATEGORY_CHANGED",
            "CATEGORY_CHANGED",
            "SERIAL_NUMBER_CHANGED",
            "BOOK_LIFE_CHANGED",
            "MAKE_AND_MODEL_CHANGED",
            "REMAINING_LIFE_CHANGED",
            "ASSET_ID_CHANGED",
            "PURCHASE_CURRENCY_CHANGED",
            "PURCHASE_VALUE_CHANGED" -> {
                // A list value is joined with commas, and a number is shown through its toString.
                val fromVal = anyToString(details?.from).ifEmpty { dash }
                val toVal = anyToString(details?.to).ifEmpty { dash }
                // The flag is true even when both sides are dashes; hasDetailForEventType decides
                // separately whether the row can expand.
                Triple(fromVal, toVal, true)
            }

            "RECEIVED_AT_CHANGED",
            "LAST_MAINTENANCE_DATE_CHANGED",
            "NEXT_MAINTENANCE_DATE_CHANGED",
            "INSURANCE_EXPIRY_DATE_CHANGED" -> {
                // Maintenance dates go through the timestamp formatter here too, so a value that
                // cannot be read shows as a dash.
                val fromDate = formatFirebaseTimestamp(details?.from).ifEmpty { dash }
                val toDate = formatFirebaseTimestamp(details?.to).ifEmpty { dash }
                Triple(fromDate, toDate, true)
            }

            "CURRENT_LOCATION_CHANGED" -> {
                // fromLocation wins when present; an empty fromLocation is not replaced by from,
                // it falls straight to the dash.
                val fromLoc = (details?.fromLocation ?: anyToString(details?.from)).ifEmpty { dash }
                val toLoc = (details?.toLocation ?: anyToString(details?.to)).ifEmpty { dash }
                Triple(fromLoc, toLoc, true)
            }

            "INSURANCE_STATUS_CHANGED" -> {
                val fromBool = details?.from as? Boolean
                val toBool = details?.to as? Boolean

                // Boolean mapping: true gives the active label, false the expired label, and null
                // (missing or not Boolean) gives a dash.
                val fromText = when {
                    fromBool == null -> dash
                    fromBool -> context.getString(AppResources.string.active)
                    else -> context.getString(AppResources.string.expired)
                }
                // Same mapping as the from side, written with explicit comparisons because toBool
                // is a nullable Boolean.
                val toText = when {
                    toBool == true -> context.getString(AppResources.string.active)
                    toBool == false -> context.getString(AppResources.string.expired)
                    else -> dash
                }
                Triple(fromText, toText, true)
            }

            "IMAGES_CHANGED",
            "IMAGES_ADDED",
            "ATTACHMENTS_ADDED",
            "ATTACHMENTS_CHANGED" -> Triple(null, null, false)

            else -> Triple(null, null, false)
        }
    }

    /**
     * Returns whether the event has expandable details.
     */
    private fun hasDetailForEventType(eventType: String, history: AssetHistory): Boolean {
        // An event is expandable only when its details hold something to show; this is worked out
        // apart from the texts built above.
        val details = history.details

        return when (eventType) {
            "NAME_CHANGED",
            "BOOK_VALUE_CHANGED",
            "ASSET_ID_CHANGED",
            "LAST_MAINTENANCE_DATE_CHANGED",
            "NEXT_MAINTENANCE_DATE_CHANGED",
            "SUB_CATEGORY_CHANGED",
            "CATEGORY_CHANGED",
            "INSURANCE_EXPIRY_DATE_CHANGED",
            "SERIAL_NUMBER_CHANGED",
            "INSURANCE_STATUS_CHANGED",
            "IMAGES_CHANGED",
            "BOOK_LIFE_CHANGED",
            "MAKE_AND_MODEL_CHANGED",
            "REMAINING_LIFE_CHANGED",
            "PURCHASE_CURRENCY_CHANGED",
            "RECEIVED_AT_CHANGED",
            "PURCHASE_VALUE_CHANGED" -> {
                // isAnyEmpty treats only null, "" and empty lists as empty. Example: from "" and
                // to null give false, while from 0 gives true because a number never counts as
                // empty.
                val fromEmpty = isAnyEmpty(details?.from)
                val toEmpty = isAnyEmpty(details?.to)
                !(fromEmpty && toEmpty)
            }

            "CURRENT_LOCATION_CHANGED" -> {
                // A location change counts as empty only when all four fields are empty.
                val fromEmpty = isAnyEmpty(details?.from)
                val toEmpty = isAnyEmpty(details?.to)
                // isNullOrEmpty covers both a null details object and an empty location string.
                val fromLocEmpty = details?.fromLocation.isNullOrEmpty()
                val toLocEmpty = details?.toLocation.isNullOrEmpty()
                !(fromEmpty && toEmpty && fromLocEmpty && toLocEmpty)
            }

            "NOTES_ADDED" -> !details?.note.isNullOrEmpty()

            "ATTACHMENTS_CHANGED" -> !details?.attachments.isNullOrEmpty() || !isAnyEmpty(details?.from) || !isAnyEmpty(details?.to)

            "ASSET_CREATED",
            "ASSET_ARCHIVED",
            "ASSET_UNARCHIVED",
            "IMAGES_ADDED",
            "ATTACHMENTS_ADDED" -> false

            else -> false
        }
    }

    /**
     * Decides emptiness for untyped detail values: null, "" and empty lists are empty, and every
     * other value, including a map, a number or false, counts as present.
     */
    private fun isAnyEmpty(value: Any?): Boolean {
        return when (value) {
            null -> true
            is String -> value.isEmpty()
            is List<*> -> value.isEmpty()
            else -> false
        }
    }

    /**
     * Returns the icon for each event type.
     */
    private fun getIconForEventType(eventType: String): ImageVector {
        // Several event kinds share Icons.Default.Edit, which is also the fallback for unknown
        // names.
        return when (eventType) {
            "ASSET_CREATED" -> Icons.Default.AddCircle
            "ASSET_ARCHIVED" -> Icons.Default.Archive
            "ASSET_UNARCHIVED" -> Icons.Default.Restore
            "ASSET_ID_CHANGED" -> Icons.Default.Edit
            "NAME_CHANGED" -> Icons.Default.Edit
            "BOOK_VALUE_CHANGED" -> Icons.Default.PriceChange
            "SUB_CATEGORY_CHANGED" -> Icons.Default.Category
            "CATEGORY_CHANGED" -> Icons.Default.Category
            "MAKE_AND_MODEL_CHANGED" -> Icons.Default.Inventory
            "BOOK_LIFE_CHANGED" -> Icons.Default.Timer
            "PURCHASE_VALUE_CHANGED" -> Icons.Default.PriceChange
            "PURCHASE_CURRENCY_CHANGED" -> Icons.Default.CurrencyExchange
            "RECEIVED_AT_CHANGED" -> Icons.Default.CalendarToday
            "INSURANCE_STATUS_CHANGED" -> Icons.Default.Shield
            "INSURANCE_EXPIRY_DATE_CHANGED" -> Icons.Default.Shield
            "LAST_MAINTENANCE_DATE_CHANGED" -> Icons.Default.Edit
            "NEXT_MAINTENANCE_DATE_CHANGED" -> Icons.Default.Edit
            "CURRENT_LOCATION_CHANGED" -> Icons.Default.LocalShipping
            "REMAINING_LIFE_CHANGED" -> Icons.Default.Edit
            "SERIAL_NUMBER_CHANGED" -> Icons.Default.Numbers
            "NOTES_ADDED" -> Icons.Default.Note
            "ATTACHMENTS_ADDED" -> Icons.Default.AttachFile
            "ATTACHMENTS_CHANGED" -> Icons.Default.AttachFile
            "IMAGES_CHANGED" -> Icons.Default.Image
            "IMAGES_ADDED" -> Icons.Default.Image
            else -> Icons.Default.Edit
        }
    }

    /**
     * Returns the title for each event type.
     */
    private fun getTitleForEventType(eventType: String): String {
        // Unknown event names get the generic title "Update" rather than showing the raw event
        // string.
        return when (eventType) {
            "ASSET_CREATED" -> "Asset Created"
            "ASSET_ARCHIVED" -> "Asset Archived"
            "ASSET_UNARCHIVED" -> "Asset Restored"
            "ASSET_ID_CHANGED" -> "Asset ID Changed"
            "NAME_CHANGED" -> "Name Changed"
            "BOOK_VALUE_CHANGED" -> "Book Value Changed"
            "SUB_CATEGORY_CHANGED" -> "Sub Category Changed"
            "CATEGORY_CHANGED" -> "Category Changed"
            "MAKE_AND_MODEL_CHANGED" -> "Make and Model Changed"
            "BOOK_LIFE_CHANGED" -> "Book Life Changed"
            "PURCHASE_VALUE_CHANGED" -> "Purchase Value Changed"
            "PURCHASE_CURRENCY_CHANGED" -> "Currency Changed"
            "RECEIVED_AT_CHANGED" -> "Received Date Changed"
            "INSURANCE_STATUS_CHANGED" -> "Insurance Changed"
            "INSURANCE_EXPIRY_DATE_CHANGED" -> "Insurance Expiry Changed"
            "LAST_MAINTENANCE_DATE_CHANGED" -> "Last Maintenance Date Changed"
            "NEXT_MAINTENANCE_DATE_CHANGED" -> "Next Maintenance Date Changed"
            "CURRENT_LOCATION_CHANGED" -> "Location Changed"
            "REMAINING_LIFE_CHANGED" -> "Remaining Life Changed"
            "SERIAL_NUMBER_CHANGED" -> "Serial Number Changed"
            "NOTES_ADDED" -> "Note Added"
            "ATTACHMENTS_ADDED" -> "Attachment Added"
            "ATTACHMENTS_CHANGED" -> "Attachment Changed"
            "IMAGES_CHANGED" -> "Images Changed"
            "IMAGES_ADDED" -> "Images Added"
            else -> "Update"
        }
    }

    /**
     * Returns the from/to image URLs for IMAGES_CHANGED and IMAGES_ADDED.
     */
    private fun getTimelineImageChanged(eventType: String, history: AssetHistory): Pair<List<String>, List<String>> {
        // Returns (from URLs, to URLs). An image entry may be a bare URL or a map; entries without
        // a usable URL are dropped, and a value that is not a list gives an empty list.
        return when (eventType) {
            "IMAGES_CHANGED" -> {
                // Example: from ["a.jpg", {url: "b.jpg"}, 5] gives ["a.jpg", "b.jpg"], because the
                // number 5 has no URL and is dropped.
                val fromImages = (history.details?.from as? List<*>)?.mapNotNull { extractImageUrl(it) } ?: emptyList()
                val toImages = (history.details?.to as? List<*>)?.mapNotNull { extractImageUrl(it) } ?: emptyList()
                Pair(fromImages, toImages)
            }
            "IMAGES_ADDED" -> {
                // An added event has no previous images, so the from side is always empty.
                val toImages = (history.details?.to as? List<*>)?.mapNotNull { extractImageUrl(it) } ?: emptyList()
                Pair(emptyList(), toImages)
            }
            else -> Pair(emptyList(), emptyList())
        }
    }

    /**
     * Returns the from/to attachments for ATTACHMENTS_CHANGED and ATTACHMENTS_ADDED.
     */
    private fun getTimelineAttachmentChanged(eventType: String, history: AssetHistory): Pair<List<AttachmentItem>, List<AttachmentItem>> {
        // Returns (from, to) attachment lists in the same shape as the image version; entries
        // missing a name or URL are dropped.
        return when (eventType) {
            "ATTACHMENTS_CHANGED" -> {
                val fromAttachments = (history.details?.from as? List<*>)?.mapNotNull { extractAttachmentItem(it) } ?: emptyList()
                val toAttachments = (history.details?.to as? List<*>)?.mapNotNull { extractAttachmentItem(it) } ?: emptyList()
                Pair(fromAttachments, toAttachments)
            }
            "ATTACHMENTS_ADDED" -> {
                // As with images, an added event carries only a to side.
                val toAttachments = (history.details?.to as? List<*>)?.mapNotNull { extractAttachmentItem(it) } ?: emptyList()
                Pair(emptyList(), toAttachments)
            }
            else -> Pair(emptyList(), emptyList())
        }
    }

    /**
     * Converts the typed attachments stored on the note into UI attachments. It is separate from
     * the untyped from/to attachment lists above and applies to every event type.
     */
    private fun mapAttachments(attachments: List<HistoryAttachment>?): List<NoteAttachment> {
        // Both null and empty inputs return a new empty list, so callers never receive null.
        if (attachments.isNullOrEmpty()) return emptyList()

        // Missing file names and MIME types become empty strings because NoteAttachment takes
        // non-null values for them.
        return attachments.map { attachment ->
            NoteAttachment(
                id = attachment.id,
                type = mapAttachmentType(attachment.type),
                url = attachment.url,
                thumbnailUrl = attachment.thumbnailUrl,
                fileName = attachment.fileName ?: "",
                fileSize = attachment.fileSize,
                mimeType = attachment.mimeType ?: "",
                duration = attachment.duration
            )
        }
    }

    /**
     * Case-insensitive: "PDF" and "Image" map like "pdf" and "image". Unknown types fall back to
     * DOCUMENT, just like "document", "pdf" and "doc".
     */
    private fun mapAttachmentType(type: String): AssetMediaType {
        return when (type.lowercase()) {
            "image" -> AssetMediaType.IMAGE
            "document", "pdf", "doc" -> AssetMediaType.DOCUMENT
            "audio" -> AssetMediaType.AUDIO
            "video" -> AssetMediaType.VIDEO
            else -> AssetMediaType.DOCUMENT
        }
    }

    /**
     * Uses the device's current default zone, so the same record can fall on a different day if
     * the zone changes; grouping and headers both depend on this.
     */
    private fun toLocalDate(date: java.util.Date): LocalDate {
        return Instant.ofEpochMilli(date.time)
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
    }

    /**
     * Same zone conversion as toLocalDate, used only for the time shown on each row.
     */
    private fun toLocalTime(date: java.util.Date): LocalTime {
        return Instant.ofEpochMilli(date.time)
            .atZone(ZoneId.systemDefault())
            .toLocalTime()
    }

    /**
     * Groups timeline items by date header (Today, Yesterday, or formatted date).
     */
    fun groupByDate(
        historyList: List<AssetHistory>,
        context: Context
    ): List<Pair<String, List<AssetTimelineItem>>> {
        // groupBy keeps keys in the order they first appear and keeps records in input order
        // within each day; the final sort changes only the order of the days.
        val grouped = historyList.groupBy { history ->
            val dateStr = history.createdAt?.toDate()?.let { date ->
                dateKeyFormatter.format(toLocalDate(date))
            } ?: "Unknown"
            // Records with no createdAt all share the "Unknown" key.
            dateStr
        }

        // Each day key is parsed back to a Date so formatDateHeader can compare it with today and
        // yesterday.
        return grouped.map { (dateKey, items) ->
            val headerText = try {
                // The key is turned into local midnight of that day, which keeps the day the same
                // when formatDateHeader reads it back in the same zone.
                val localDate = java.util.Date.from(
                    LocalDate.parse(dateKey, dateKeyFormatter)
                        .atStartOfDay(ZoneId.systemDefault())
                        .toInstant()
                )
                formatDateHeader(localDate)
            } catch (e: Exception) {
                // The "Unknown" key cannot be parsed, so it becomes the header text as it stands.
                dateKey
            }

            // Items are mapped only after grouping, with the same logic as toTimelineItems.
            val timelineItems = items.map { history ->
                toTimelineItem(history, context)
            }

            // Pairs headers with their rows; no two days share a header because each day key is
            // unique.
            Pair(headerText, timelineItems)
        }.sortedWith(DateHeaderComparator())
    }

    /**
     * Comparator for date headers to sort newest first.
     */
    class DateHeaderComparator : Comparator<Pair<String, List<AssetTimelineItem>>> {
        /**
         * Orders header pairs by a numeric key from their header text, with the largest key first.
         */
        override fun compare(o1: Pair<String, List<AssetTimelineItem>>, o2: Pair<String, List<AssetTimelineItem>>): Int {
            // "Today" and "Yesterday" get the two highest keys so they always come first. A date
            // header is parsed with the same medium formatter that produced it and keyed by its
            // epoch day. Any other header, such as "Unknown", gets 0 and goes last.
            fun getSortKey(header: String): Long {
                return when (header) {
                    "Today" -> Long.MAX_VALUE
                    "Yesterday" -> Long.MAX_VALUE - 1
                    else -> try {
                        LocalDate.parse(header, dateFormatter).toEpochDay()
                    } catch (e: Exception) {
                        0L
                    }
                }
            }
            // The arguments are swapped so the sort is descending. Example: "Today"
            // (Long.MAX_VALUE) comes before a header whose epoch day is 19700, which comes before
            // "Unknown" (0).
            return compareValues(getSortKey(o2.first), getSortKey(o1.first))
        }
    }

    /**
     * Turns a date into "Today", "Yesterday" or a medium localized date, judged in the device's
     * default time zone.
     */
    fun formatDateHeader(date: java.util.Date?): String {
        if (date == null) return "Unknown"

        // Comparing both YEAR and DAY_OF_YEAR stops the same day number in a different year from
        // counting as today.
        val today = Calendar.getInstance()
        val target = Calendar.getInstance().apply { time = date }

        return when {
            today.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
                    today.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR) -> "Today"

            // Moving today back one day with Calendar handles the turn of the year, so on 1
            // January a date on 31 December of the previous year shows as "Yesterday".
            Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }.let {
                it.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
                        it.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR)
            } -> "Yesterday"

            else -> dateFormatter.format(toLocalDate(date))
        }
    }

    /**
     * Returns the date key (yyyy-MM-dd) of the history's creation time, or "Unknown".
     */
    fun getDateKeyFromHistory(history: AssetHistory): String {
        // Builds the same key as the grouping step in groupByDate, so a caller can match a record
        // to its group.
        return history.createdAt?.toDate()?.let { date ->
            dateKeyFormatter.format(toLocalDate(date))
        } ?: "Unknown"
    }

    /**
     * Converts an [AssetHistory] object to an [AssetTimelineItem] for UI display.
     */
    fun toTimelineItem(
        history: AssetHistory,
        context: Context
    ): AssetTimelineItem {
        // The event name is matched exactly and case-sensitively by every lookup below.
        val eventType = history.eventType
        // Records without a creator, or whose creator has no full name, are shown as done by
        // "System".
        val actorName = history.createdBy?.fullName ?: "System"
        val createdDate = history.createdAt?.toDate()
        // A record with no createdAt gets an empty time string.
        val formattedTime = createdDate?.let {
            timeFormatter.format(toLocalTime(it))
        } ?: ""

        // The first pair element is the from list and the second the to list; both are empty for
        // events other than attachment changes and additions.
        val (attachmentChanged, attachmentAdded) = getTimelineAttachmentChanged(eventType, history)
        // Same split for image URLs: the first element goes to fromImages and the second to
        // toImages.
        val (imageChanged, imageAdded) = getTimelineImageChanged(eventType, history)
        // The third value, whether to show the from/to panel, is passed to showFromStrikethrough.
        val (fromText, toText, showFromTo) = getFromToTexts(eventType, history, context)

        // Each field is built independently from eventType and history, so adding a new event type
        // means adding a branch to each lookup function; otherwise it takes every default.
        return AssetTimelineItem(
            id = history.id,
            icon = getIconForEventType(eventType),
            title = getTitleForEventType(eventType),
            user = actorName,
            description = getDescriptionForEventType(eventType),
            timestamp = formattedTime,
            hasDetail = hasDetailForEventType(eventType, history),
            detailBadge = getBadgeForEventType(eventType),
            detailText = getDetailTextForEventType(eventType, history, context),
            detailSubText = getDetailSubTextForEventType(eventType, history),
            eventType = eventType,
            attachments = mapAttachments(history.details?.attachments),
            fromImages = imageChanged,
            toImages = imageAdded,
            fromAttachments = attachmentChanged,
            toAttachments = attachmentAdded,
            fromText = fromText,
            toText = toText,
            showFromStrikethrough = showFromTo
        )
    }

    /**
     * Converts a list of [AssetHistory] objects to [AssetTimelineItem] list.
     */
    fun toTimelineItems(
        historyList: List<AssetHistory>,
        context: Context
    ): List<AssetTimelineItem> {
        // Keeps input order and builds each row with the same Context for resource strings; no
        // grouping or sorting is done here.
        return historyList.map { history -> toTimelineItem(history, context) }
    }
}
