/*
 * Renders a short text label as a small grey chip with rounded corners. A full-width row centres
 * it, with 12 dp of space above and below. The text is fixed when the item is built, and
 * renderItem draws it as one entry of a lazy list.
 */
package app.assetdetail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class TimelineCardItem(
    private val text: String
) {
    @Composable
    fun renderItem(lazyItemScope: LazyItemScope) {
        // The chip is centred by the full-width Box, since the Surface wraps its text and its
        // width follows the label's length.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 12.dp), // margin
            contentAlignment = Alignment.Center
        ) {
            // The 8 dp corners and the 1 dp shadow lift the chip off the list background. The 12
            // dp horizontal and 6 dp vertical padding on the text set the chip's size around the
            // label.
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = androidx.compose.ui.graphics.Color(0xFFE8E8E8),
                shadowElevation = 1.dp
            ) {
                Text(
                    text = text,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    color = androidx.compose.ui.graphics.Color(0xFF5E5E5E), // #5e5e5e
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
