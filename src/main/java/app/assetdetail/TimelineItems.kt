/*
 * Renders one timeline entry, chosen by index, and wires its links to full-screen viewers. Tapping
 * text opens an image carousel that holds only that one URL. Tapping a file attachment opens a PDF
 * viewer. Both viewers are launched with explicit intents from the stored context.
 */
package app.assetdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.renrirel.knownuggetssdk.activities.CarouselActivity
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetTimelineItem
import com.renrirel.knownuggetssdk.assetmanagement.data.AttachmentItem

class TimelineItems(
    private val items: List<AssetTimelineItem>,
    private val groupIndex: Int,
    private val uiState: AssetDetailUiState,
    private val onItemAction: (AssetTimelineItem) -> Unit,
    private val context: Context
) {

    // --- Public composable entry point ---
    @Composable
    fun renderItem(lazyItemScope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or items[index] throws. With 3 items, index 2
        // is marked as last.
        val isLastItem = index == items.size - 1
        val item = items[index]
        ModernTimelineItemView(
            item = item,
            isLast = isLastItem,
            onTextClick = { url -> openCarousel(context, url) },
            onFileClick = { file -> openPdf(context, file) }
        )
    }

    // --- Private helpers ---
    private fun openCarousel(context: Context, url: String) {
        // The carousel reads its URL list under "urls" and its starting position under "POS". With
        // a one-element list, position 0 is the only valid start.
        val urls: ArrayList<String> = ArrayList<String>()
        urls.add(url)
        val intent = Intent(context, CarouselActivity::class.java)
        intent.putStringArrayListExtra("urls", urls)
        intent.putExtra("POS", 0)
        context.startActivity(intent)
    }

    private fun openPdf(context: Context, item: AttachmentItem) {
       val intent = Intent(context, PdfRenderActivity::class.java)
        val bundle = Bundle()
        // The attachment's URL is passed under the "url" key, which is where the PDF viewer is
        // expected to look.
        bundle.putString("url", item.url)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }
}
