/*
 * Renders an Asset as a read-only column, with a bold title row and one label/value row per field.
 * Labels come from string resources and values are read from the asset, with purchase value,
 * received date, status and insurance formatted first.
 */
package app.assetform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.Timestamp
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

/**
 * The asset's details as label/value rows under an "Asset information" title; with showQrCode the
 * title carries the QR code icon, which calls onQrCodeClick.
 */
@Composable
fun AssetDetailsView(
    asset: Asset,
    showQrCode: Boolean = false,
    onQrCodeClick: () -> Unit = {}
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The title's weight(1f) takes all the width the icon does not use, so the QR button sits
        // at the right end of the row.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(AppResources.string.asset_information),
                modifier = Modifier.weight(1f),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            if (showQrCode) {
                // The icon content is the single lambda held by AssetDetailsComposables, so every
                // call passes the same instance.
                IconButton(onClick = onQrCodeClick, content = AssetDetailsComposables.qrCodeIconLambda)
            }
        }
        DetailRow(stringResource(AppResources.string.asset_name), asset.displayTitle)
        DetailRow(stringResource(AppResources.string.asset_id), asset.clientAssetId)
        DetailRow(stringResource(AppResources.string.category), asset.category)
        DetailRow(stringResource(AppResources.string.sub_category), asset.subCategory)
        DetailRow(stringResource(AppResources.string.make_and_model), asset.makeAndModel)
        DetailRow(stringResource(AppResources.string.serial_number), asset.serialNumber)
        // The value is shown only when above 0, so 0 and negatives give "" and DetailRow shows
        // "-". For example "USD" and 1500f give "USD 1500.0", and an empty currency gives "
        // 1500.0", which trim turns into "1500.0".
        DetailRow(
            stringResource(AppResources.string.purchase_value),
            if (asset.purchaseValue > 0f) "${asset.purchaseCurrency} ${asset.purchaseValue}".trim() else ""
        )
        // A null receivedDate becomes "", which shows as "-".
        DetailRow(stringResource(AppResources.string.received_date), timestampText(asset.receivedDate))
        DetailRow(stringResource(AppResources.string.current_location), asset.currentLocation)
        DetailRow(
            stringResource(AppResources.string.status),
            stringResource(if (asset.isActive) AppResources.string.active else AppResources.string.inactive)
        )
        // A null insuranceStatus leaves the row out entirely, unlike the other fields, which show
        // "-" when blank.
        asset.insuranceStatus?.let {
            DetailRow(
                stringResource(AppResources.string.insurance_status),
                stringResource(if (it) AppResources.string.insurance_up_to_date else AppResources.string.insurance_expired)
            )
        }
    }
}

/** One label/value row; a blank value shows as "-". */
@Composable
private fun DetailRow(label: String, value: String) {
    // Both texts have weight(1f), so label and value always split the row in half whatever their
    // lengths.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(text = label, modifier = Modifier.weight(1f), color = Color.Gray, fontSize = 14.sp)
        // ifBlank also catches whitespace-only values, not just "".
        Text(text = value.ifBlank { "-" }, modifier = Modifier.weight(1f), fontSize = 14.sp)
    }
}

/**
 * Date.time gives epoch milliseconds, and that number is what formatDate receives.
 */
private fun timestampText(timestamp: Timestamp?): String =
    timestamp?.let { formatDate(it.toDate().time) } ?: ""
