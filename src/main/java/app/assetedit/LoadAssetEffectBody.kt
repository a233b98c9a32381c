package app.assetedit

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.assetdetail.openAssetEditor
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

/**
 * Shown while the asset detail screen hands over to the editor: a spinner while the latest copy of
 * the asset is fetched and the editor opened. onFinished runs when that is done, or at once when
 * nothing could be started (offline).
 */
@Composable
fun LoadAssetEffectBody(asset: Asset, onFinished: () -> Unit) {
    val context = LocalContext.current
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
    LaunchedEffect(asset.id) {
        var started = false
        openAssetEditor(asset, context) { loading ->
            started = true
            if (!loading) onFinished()
        }
        if (!started) onFinished()
    }
}
