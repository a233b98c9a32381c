/*
 * Renders one after image as a 100 by 100 dp rounded, cropped thumbnail in a lazy list item,
 * loaded asynchronously by Coil, and sends the tapped list element back through onClick.
 */
package app.assetdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

private class AfterImageItem(
    private val list: List<Any>,
    private val onClick: (Any) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, position: Int) {
        val index = position
        // The element is passed to Coil unchanged as the model, so position must lie in 0 until
        // list.size; the description counts from one, so position 2 reads "After image 3".
        AsyncImage(
            model = list[index],
            contentDescription = "After image ${index + 1}",
            modifier = Modifier
                .width(100.dp)
                .height(100.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable { onClick(list[index]) }
                .background(Color(0xFFF5F5F5)),
            contentScale = ContentScale.Crop
        )
    }
}
