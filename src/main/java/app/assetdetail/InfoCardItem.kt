/*
 * Renders one asset as a lazy-list entry: a white card with rounded corners, framed by vertical
 * gaps. The card's body is handed to AssetDetailsView along with the caller's click callback. The
 * instance holds only those two values, so renderItem can run on every recomposition without other
 * setup.
 */
package app.assetdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.assetform.AssetDetailsView
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

class InfoCardItem(
    private val asset: Asset,
    private val onDetailsClick: () -> Unit
) {
    @Composable
    fun renderItem(lazyItemScope: LazyItemScope) {
        // The spacers sit outside the card and are emitted straight into the caller's layout, so
        // two cards stacked one after another end up 16 + 12 = 28 dp apart.
        Spacer(modifier = Modifier.height(12.dp))

        Surface(
            modifier = Modifier
                .fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = androidx.compose.ui.graphics.Color.White
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The Column's 16 dp padding sets how far the details view sits from the card's
                // edge.
                AssetDetailsView(asset = asset, true, onDetailsClick)
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

    }
}
