/*
 * Holds one asset record as a parcelable value whose defaults let every field be omitted. Its
 * Timestamp fields are written to and read from parcels by TimestampParceler, and its read-only
 * properties derive a display title, the next service time in milliseconds and a primary image.
 */
package com.renrirel.knownuggetssdk.assetmanagement.domain

import android.os.Parcelable
import com.google.firebase.Timestamp
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

@Parcelize
@TypeParceler<Timestamp?, TimestampParceler>()
data class Asset(
    val id: String = "",
    val name: String = "",
    val clientAssetId: String = "",
    val category: String = "",
    val categoryId: String = "",
    val subCategory: String = "",
    val subCategoryId: String = "",
    val makeAndModel: String = "",
    val serialNumber: String = "",
    val purchaseValue: Float = 0f,
    val bookValue: Float = 0f,
    val purchaseCurrency: String = "",
    val remainingLife: Float = 0f,
    val isActive: Boolean = true,
    val insuranceStatus: Boolean? = null,
    val images: List<AssetFiles> = emptyList(),
    val attachments: List<AssetFiles> = emptyList(),
    val receivedDate: Timestamp? = null,
    val lastMaintenanceDate: Timestamp? = null,
    val nextMaintenanceDate: Timestamp? = null,
    val insuranceExpiryDate: Timestamp? = null,
    val createdAt: Timestamp? = null,
    val updatedAt: Timestamp? = null,
    val createdBy: String? = null,
    val updatedBy: String? = null,
    val organization: String = "",
    val currentLocation: String = "",
    val currentLocationId: String = "",
    val archiveReason: String? = null,
    val archivedAt: Timestamp? = null,
    val archivedBy: String? = null,
    val uuid: String = "",
) : Parcelable {

    // A blank name falls back to the category and serial number, trimmed: category "Pump" with
    // serial "" gives "Pump", and category "" with serial "S7" gives "S7".
    val displayTitle: String
        get() = name.ifBlank {
            "$category ${serialNumber.ifBlank { "" }}".trim()
        }

    // Epoch milliseconds, or null when no next maintenance date is set.
    val nextServiceMillis: Long?
        get() = nextMaintenanceDate?.toDate()?.time

    // Null when the images list is empty.
    val primaryImage: AssetFiles?
        get() = images.firstOrNull()
}
