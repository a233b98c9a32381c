/*
 * Shows the AttachmentItem at a lazy list position through AttachmentCard and hands that same
 * element to onClick when the card is clicked.
 */
package app.assetdetail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.renrirel.knownuggetssdk.assetmanagement.data.AttachmentItem

private class AttachmentChangeItem(
    private val list: List<AttachmentItem>,
    private val onClick: (AttachmentItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, position: Int) {
        val index = position
        // Indexing throws if position is outside the list.
        val item = list[index]
        AttachmentCard(item) { onClick(list[index]) }
    }
}
