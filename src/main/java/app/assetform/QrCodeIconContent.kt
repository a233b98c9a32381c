package app.assetform

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.renrirel.knownuggetssdk.R

/**
 * Content of the QR code icon shown in AssetDetailsView.kt, tinted with the primary color.
 */
internal object QrCodeIconContent {

    @Composable
    fun drawQrCodeIcon() {
        // The tint is read from resources during composition rather than being a fixed color
        // like the other icons. Only size is set, with no padding, so the icon occupies exactly
        // 28dp by 28dp.
        Icon(
            imageVector = Icons.Filled.QrCode2,
            contentDescription = "Show QR Code",
            modifier = Modifier.size(28.dp),
            tint = colorResource(R.color.knowColorPrimary)
        )
    }
}
