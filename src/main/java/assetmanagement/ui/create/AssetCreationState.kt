package assetmanagement.ui.create

import com.google.firebase.Timestamp
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetFiles

/**
 * Data model representing the form state for asset creation.
 */
data class AssetCreationState(
    // Section 1: Identification
    val name: String = "",
    val clientAssetId: String = "",
    val currentLocation: String = "",
    val currentLocationId: String = "",
    val category: String = "",
    val categoryId: String = "",
    val subCategory: String = "",
    val subCategoryId: String = "",
    val makeAndModel: String = "",
    val serialNumber: String = "",

    // Section 2: Financial Information
    val receivedDate: Timestamp? = null,
    val purchaseValue: Float = 0f,
    val purchaseCurrency: String = "USD",
    val remainingLife: Float = 0f,
    val bookValue: Float = 0f,
    val lastMaintenanceDate: Timestamp? = null,
    val nextMaintenanceDate: Timestamp? = null,
    val insuranceStatus: String = "",
    val insuranceExpiryDate: Timestamp? = null,

    // Section 3: Media & Attachments
    val createdBy: String? = null,
    val createdAt: Timestamp? = null,
    val images: List<AssetFiles> = emptyList(),
    val fileUrls: List<AssetFiles> = emptyList(),

    // System fields
    val isActive: Boolean = true,
    val activeStatus: String = "Active"
)
