package app.assetform

import androidx.compose.runtime.Composable

/**
 * Singleton object holding the Compose lambda for the QR code icon of AssetDetailsView.kt.
 */
object AssetDetailsComposables {

    /** The one lambda built at class load (content: QR code icon). */
    val qrCodeIconLambda: @Composable () -> Unit = { QrCodeIconContent.drawQrCodeIcon() }
}
