/*
 * Turns Firestore asset documents into Asset domain objects and tolerates missing or mistyped
 * fields. toAssetDomain reads each field directly, uses the number helpers for values stored as
 * numbers or text, and uses parseAssetFilesList for image and attachment arrays.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetFiles
import com.renrirel.knownuggetssdk.assetmanagement.domain.PersonRef

private const val TAG = "AssetRepo"

/**
 * Accepts a map, a plain string or a document reference. Any other type is logged and gives null.
 */
private fun anyToPersonRef(any: Any?): PersonRef? {
    return when (any) {
        null -> null
        is Map<*, *> -> {
            // Absent or non-string entries become empty strings, so a partial map still yields a
            // PersonRef.
            val email = any["email"] as? String ?: ""
            val fullName = any["fullName"] as? String ?: ""
            val organization = any["organization"] as? String ?: ""
            val uuid = any["uuid"] as? String ?: ""
            PersonRef(email, fullName, organization, uuid)
        }
        is String -> {
            PersonRef(any)
        }
        is DocumentReference -> {
            // The reference's full path, such as "users/abc", is kept as uuid, and the other
            // fields take PersonRef's defaults.
            PersonRef(uuid = any.path)
        }
        else -> {
            Log.w(TAG, "Unexpected personRef type: ${any::class.java}")
            null
        }
    }
}

/**
 * Reads a value stored as a number or as numeric text. For example, 7L gives 7.0f and "12.5" gives
 * 12.5f, while "n/a", a missing field or another type gives default.
 */
private fun getFloatValue(snapshot: DocumentSnapshot, fieldName: String, default: Float): Float {
    return when (val value = snapshot.get(fieldName)) {
        is Number -> value.toFloat()
        is String -> value.toFloatOrNull() ?: default
        else -> default
    }
}

private fun getIntValue(snapshot: DocumentSnapshot, fieldName: String, default: Int): Int {
    // toInt truncates, so 3.9 gives 3, but the string "3.9" fails toIntOrNull and gives default.
    return when (val value = snapshot.get(fieldName)) {
        is Number -> value.toInt()
        is String -> value.toIntOrNull() ?: default
        else -> default
    }
}

/**
 * Converts Firestore raw data (List<Map<*, *>>?) into List<AssetFiles>.
 */
fun parseAssetFilesList(raw: Any?): List<AssetFiles> {
    // Anything but a list gives an empty list. Non-map items are dropped, and missing or
    // non-string entries become empty strings.
    val list = raw as? List<*> ?: return emptyList()
    return list.mapNotNull { item ->
        val m = item as? Map<*, *> ?: return@mapNotNull null
        AssetFiles(
            fileName = (m["fileName"] as? String) ?: "",
            url = (m["url"] as? String) ?: "",
            mimeType = (m["mimeType"] as? String) ?: "",
            caption = (m["caption"] as? String) ?: ""
        )
    }
}

/**
 * Missing fields fall back to empty strings, 0f, true for isActive, or null. A timestamp of
 * another type becomes null through as?. An exception while building, such as getString or
 * getBoolean meeting a value of another type, makes this document yield null instead of
 * propagating.
 */
fun DocumentSnapshot.toAssetDomain(): Asset? = try {
    Asset(
        id = this.id,
        name = getString("name") ?: "",
        clientAssetId = getString("clientAssetId") ?: "",
        category = getString("category") ?: "",
        categoryId = getString("categoryId") ?: "",
        subCategory = getString("subCategory") ?: "",
        subCategoryId = getString("subCategoryId") ?: "",
        makeAndModel = getString("makeAndModel") ?: "",
        serialNumber = getString("serialNumber") ?: "",
        purchaseValue = getFloatValue(this, "purchaseValue", 0f),
        bookValue = getFloatValue(this, "bookValue", 0f),
        purchaseCurrency = getString("purchaseCurrency") ?: "",
        remainingLife = getFloatValue(this, "remainingLife", 0f),
        isActive = getBoolean("isActive") ?: true,
        insuranceStatus = getBoolean("insuranceStatus"),
        images = parseAssetFilesList(get("images")),
        attachments = parseAssetFilesList(get("attachments")),
        receivedDate = get("receivedDate") as? Timestamp,
        lastMaintenanceDate = get("lastMaintenanceDate") as? Timestamp,
        nextMaintenanceDate = get("nextMaintenanceDate") as? Timestamp,
        insuranceExpiryDate = get("insuranceExpiryDate") as? Timestamp,
        createdAt = get("createdAt") as? Timestamp,
        updatedAt = get("updatedAt") as? Timestamp,
        createdBy = getString("createdBy"),
        updatedBy = getString("updatedBy"),
        organization = getString("organization") ?: "",
        currentLocation = getString("currentLocation") ?: "",
        currentLocationId = getString("currentLocationId") ?: "",
        archiveReason = getString("archiveReason"),
        archivedAt = get("archivedAt") as? Timestamp,
        archivedBy = getString("archivedBy"),
        uuid = getString("uuid") ?: ""
    )
} catch (t: Throwable) {
    // id is the snapshot's document id.
    Log.w(TAG, "Failed to parse asset doc $id", t)
    null
}
