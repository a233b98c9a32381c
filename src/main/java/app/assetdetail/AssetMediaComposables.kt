/*
 * Holds reusable composable lambdas for close and open-externally icons, in white-tinted and
 * default-tint forms, plus the icon-and-label content of a download button.
 */
package app.assetdetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object AssetMediaComposables {
  /**
   * Tint is fixed to white here, while the Plain variants pass no tint, so Icon uses its default
   * content color.
   */
  val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "Close", tint = Color.White) }
  val openExternallyIcon: @Composable () -> Unit = { Icon(Icons.Default.OpenInNew, "Open externally", tint = Color.White) }
  val openExternallyPlainIcon: @Composable () -> Unit = { Icon(Icons.Default.OpenInNew, "Open externally") }
  val closeIconPlain: @Composable () -> Unit = { Icon(Icons.Default.Close, "Close") }
  /**
   * The RowScope receiver lets this be passed as row-style button content; the icon has a null
   * contentDescription because the text beside it already names the action.
   */
  val downloadButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.OpenInNew, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Download / Open in App")
  }
}
