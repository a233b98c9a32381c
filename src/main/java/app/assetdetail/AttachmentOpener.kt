/*
 * Opens a note attachment in a viewer that matches its media type. The network is checked first,
 * because every viewer loads the attachment from its url. Images, videos and documents each start
 * an activity, with the url passed in intent extras under fixed string keys. Audio is played in a
 * bottom-sheet dialog. Videos and audio also pass the duration when it is known.
 */
package app.assetdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.CarouselActivity
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity
import app.audio.AudioPlayerDialog
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetMediaType
import com.renrirel.knownuggetssdk.assetmanagement.data.NoteAttachment
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.NetworkUtils

/**
 * Utility to open attachments based on their type using appropriate activities
 */
object AttachmentOpener {

    /**
     * Opens an attachment using the appropriate activity based on its type
     *
     * @param context Android context
     * @param attachment The attachment to open
     * @param allAttachments All attachments (for image carousel)
     */
    fun openAttachment(
        context: Context,
        attachment: NoteAttachment,
        allAttachments: List<NoteAttachment>
    ) {
        // With no connection, nothing is launched and a dialog asks the user to connect and try
        // again.
        if (!NetworkUtils.isNetworkConnected(context)) {
            showNoInternetDialog(context)
            return
        }

        // Each media type is sent to its own opener. Only images use the full attachment list.
        when (attachment.type) {
            AssetMediaType.IMAGE -> openImageCarousel(context, attachment, allAttachments)
            AssetMediaType.VIDEO -> openVideo(context, attachment)
            AssetMediaType.DOCUMENT -> {
                openPdf(context, attachment)
            }

            AssetMediaType.AUDIO -> openAudioPlayer(context, attachment)
        }
    }

    private fun openPdf(context: Context, attachment: NoteAttachment) {
        val pdfIntent = Intent(context, PdfRenderActivity::class.java)
        val pdfData = Bundle()
        pdfData.putString("url", attachment.url)
        pdfIntent.putExtras(pdfData)
        context.startActivity(pdfIntent)
    }

    private fun openVideo(context: Context, attachment: NoteAttachment) {
        val videoIntent = Intent(context, VideoPlayerActivity::class.java)
        val videoData = Bundle()
        videoData.putString("media_url", attachment.url)
        // The media_length key is added only when a duration is known, so a missing duration is
        // not sent as zero.
        attachment.duration?.let { videoData.putLong("media_length", it) }
        videoIntent.putExtras(videoData)
        context.startActivity(videoIntent)
    }

    private fun openImageCarousel(
        context: Context,
        attachment: NoteAttachment,
        allAttachments: List<NoteAttachment>
    ) {
        // Filter only image attachments
        val imageAttachments = allAttachments.filter {
            // Non-image attachments are dropped so that positions match the carousel's list of
            // image URLs.
            it.type == AssetMediaType.IMAGE
        }

        // Create ArrayList of image URLs
        val imageUrls = ArrayList(imageAttachments.map { it.url })

        // Find the position of the given attachment among the images
        val position = imageAttachments.indexOfFirst { it.id == attachment.id }

        // For example, if the list is [video, imageA, doc, imageB] and imageB was tapped, the urls
        // are [imageA, imageB] and the position is 1. If there are no images at all, nothing is
        // launched.
        if (imageUrls.isNotEmpty()) {
            val carouselIntent = Intent(context, CarouselActivity::class.java)
            carouselIntent.putStringArrayListExtra("urls", imageUrls)
            // indexOfFirst returns -1 when no image has this id, and coerceAtLeast turns that into
            // 0 so the carousel starts at the first image.
            carouselIntent.putExtra("POS", position.coerceAtLeast(0))
            context.startActivity(carouselIntent)
        }
    }

    private fun openAudioPlayer(context: Context, attachment: NoteAttachment) {
        val sheetDialog = AudioPlayerDialog.create(context, AppResources.style.BottomSheetDialogTheme)
        // A missing duration becomes 0, and the value is converted to a Double for loadMedia.
        sheetDialog.loadMedia(attachment.url, (attachment.duration ?: 0).toDouble())
        sheetDialog.show()
    }

    private fun showNoInternetDialog(context: Context) {
        AlertDialogHelper.showTitleMessageDialog(
            context,
            AppResources.string.no_internet_connection,
            AppResources.string.please_connect_try_again,
            false,
            true,
            null
        )
    }
}
