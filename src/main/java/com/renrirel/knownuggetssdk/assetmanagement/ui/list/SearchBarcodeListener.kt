/*
 * Handles a scanned code from the asset search screen. The deep-link handler checks it first: an
 * accepted asset link opens that asset's detail screen, and a rejected code becomes the search
 * text and runs the search.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import android.content.Context
import androidx.compose.runtime.MutableState
import com.renrirel.knownuggetssdk.activities.assetManagement.AssetDetailActivity
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity
import com.renrirel.knownuggetssdk.deeplink.AssetDeepLinkHandler
import com.renrirel.knownuggetssdk.utils.DataUtils

internal class SearchBarcodeListener(
    private val context: Context,
    private val onSearch: (String) -> Unit,
    private val searchText: MutableState<String>
) : BarCodeActivity.BarcodeSuccessListener {
    override fun barcodeSuccess(barcodeData: String?) {
        // A null scan result does nothing.
        barcodeData?.let { code ->
            AssetDeepLinkHandler.validateAndHandleAssetUrl(context, code, object : AssetDeepLinkHandler.AssetDeepLinkCallback {
                override fun onAssetDeepLinkFound(assetId: String, orgId: String, fullUrl: String) {
                    val organization = DataUtils.getOrganization(context)
                    // The stored organization is non-null asserted, so this throws if DataUtils
                    // returns none.
                    AssetDetailActivity.startFromDeepLink(context, organization!!, assetId)
                }

                override fun onAssetDeepLinkError(error: String) {
                    // The raw scanned code, not the error message, is used as the query.
                    searchText.value = code
                    onSearch(code)
                }
            })
        }
    }
}
