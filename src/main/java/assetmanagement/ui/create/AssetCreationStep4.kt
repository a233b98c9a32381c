package assetmanagement.ui.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.Timestamp
import com.renrirel.knownuggetssdk.R
import app.assetform.AssetDetailsView
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

@Composable
fun AssetCreationStep4(
    state: AssetCreationState,
    organization: String
) {
    // Remembered so the scroll position survives recomposition.
    val scrollState = rememberScrollState()

    // Create a preview Asset object from the state
    val previewAsset = state.toAssetPreview(organization)

    Column(
        modifier = Modifier.verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.form_preview),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        AssetDetailsView(
            asset = previewAsset
        )
    }
}

/**
 * Converts AssetCreationState to a preview Asset object.
 */
private fun AssetCreationState.toAssetPreview(organization: String): Asset {
    // One timestamp feeds both createdAt and updatedAt so they always match. Nothing here is
    // remembered, so every recomposition builds a fresh Asset with a new time and uuid.
    val now = Timestamp.now()

    // The preview has an empty id. insuranceStatus is true only when the state's status equals
    // "Available" exactly, case included. The ID fields, fileUrls, status and createdBy are not
    // carried over.
    return Asset(
        id = "", // Preview doesn't have an ID yet
        name = name,
        clientAssetId = clientAssetId,
        category = category,
        subCategory = subCategory,
        makeAndModel = makeAndModel,
        serialNumber = serialNumber,
        purchaseValue = purchaseValue,
        bookValue = bookValue,
        purchaseCurrency = purchaseCurrency,
        remainingLife = remainingLife,
        isActive = isActive,
        insuranceStatus = insuranceStatus == "Available", // Map insurance status to availability
        images = images,
        receivedDate = receivedDate,
        lastMaintenanceDate = lastMaintenanceDate,
        nextMaintenanceDate = nextMaintenanceDate,
        insuranceExpiryDate = insuranceExpiryDate,
        createdAt = now,
        updatedAt = now,
        organization = organization,
        currentLocation = currentLocation,
        uuid = "preview-${System.currentTimeMillis()}" // Temporary ID for preview
    )
}
