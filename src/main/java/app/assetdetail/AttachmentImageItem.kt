/*
 * Renders one note attachment as a 120 by 120 dp rounded, cropped thumbnail in a lazy list item,
 * with Coil loading its url asynchronously and the whole attachment passed to onClick when tapped.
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
import com.renrirel.knownuggetssdk.assetmanagement.data.NoteAttachment

private class AttachmentImageItem(
    private val list: List<NoteAttachment>,
    private val onClick: (NoteAttachment) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, position: Int) {
        val index = position
        // The attachment is read once per composition, and the click lambda captures this object,
        // so onClick gets the same value that was drawn.
        val attachment = list[index]
        AsyncImage(
            model = attachment.url,
            contentDescription = attachment.fileName,
            modifier = Modifier
                .width(120.dp)
                .height(120.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable { onClick(attachment) }
                .background(Color(0xFFF5F5F5)),
            contentScale = ContentScale.Crop
        )
    }
}
