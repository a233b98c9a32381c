package app.assetdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrirel.knownuggetssdk.activities.CarouselActivity
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetTimelineItem
import com.renrirel.knownuggetssdk.assetmanagement.data.NoteAttachment
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset

// The items of the asset detail list (InfoCardWithTimeline).

/** The asset's details card; onDetailsClick goes to the card's details action. */
@Composable
fun LazyItemScope.InfoCard(asset: Asset, onDetailsClick: (() -> Unit)?) {
    InfoCardItem(asset, onDetailsClick ?: {}).renderItem(this)
}

@Composable
fun SectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = Color.Black,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

/** Shown instead of the timeline when the asset has no history. */
@Composable
fun LazyItemScope.EmptyState() {
    AssetDetailComposables.emptyHistoryContent(this)
}

/** The date label that heads one day's group of history entries. */
@Composable
fun LazyItemScope.TimelineCard(date: String) {
    TimelineCardItem(date).renderItem(this)
}

/**
 * One history entry. Note attachments go to onAttachment; a tapped image opens in the carousel
 * and a tapped file in the PDF viewer.
 */
@Composable
fun TimelineItem(
    item: AssetTimelineItem,
    isLast: Boolean,
    onAttachment: (NoteAttachment) -> Unit,
    context: Context
) {
    ModernTimelineItemView(
        item = item,
        isLast = isLast,
        onAttachmentClick = onAttachment,
        onTextClick = { url ->
            val intent = Intent(context, CarouselActivity::class.java)
            intent.putStringArrayListExtra("urls", arrayListOf(url))
            intent.putExtra("POS", 0)
            context.startActivity(intent)
        },
        onFileClick = { file ->
            val intent = Intent(context, PdfRenderActivity::class.java)
            intent.putExtras(Bundle().apply { putString("url", file.url) })
            context.startActivity(intent)
        }
    )
}
