/*
 * Presents picked media as a horizontal strip of thumbnails above a large preview of the selected
 * item, with controls to remove it, request another item, or leave. The caller sets mediaList,
 * selectedPosition and mediaDetailListeners, then calls setupMediaAdapter, which binds the strip
 * and shows the current item. showMedia switches the preview between a still image and, for
 * videos, an on-demand VideoPlayer held in videoPlayerHelper. Each new selection releases the
 * previous player first. Deletion edits mediaList in place and reports the removed item's path to
 * the listener.
 */
package com.renrirel.knownuggetssdk.customViews

import media.list.MediaListAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.renrirel.knownuggetssdk.modelClasses.Media
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import app.databinding.MediaDetailBinding
import app.video.VideoPlayer

class MediaDetailView : ConstraintLayout {

    private var binding: MediaDetailBinding? = null
    var mediaList: ArrayList<Media>? = null
    /**
     * Index into mediaList of the item in the preview; set by thumbnail taps and by deletion, and
     * read by setupMediaAdapter and deleteSelectedMedia.
     */
    var selectedPosition = 0
    var mediaDetailListeners: MediaDetailListener? = null
    var videoPlayerHelper: VideoPlayer? = null

    constructor(context: Context) : super(context) {
        initView(context,null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    fun initView(context: Context, attrs: AttributeSet?) {
        // Attaches the inflated layout to this view, so all three constructors end up with the
        // same children and click handlers.
        binding = MediaDetailBinding.inflate(LayoutInflater.from(context), this, true)
        // The share image works as a close control here: it stops any video, notifies
        // onBackPressed and hides the player view.
        binding?.shareImage?.setOnClickListener {
            videoPlayerHelper?.release()
            mediaDetailListeners?.onBackPressed()
            binding?.exoPlayer?.visibility = GONE
        }
        binding?.crossImage?.setOnClickListener { deleteSelectedMedia() }
        binding?.playImage?.setOnClickListener{requestAddItem()}
    }

    fun setupMediaAdapter() {
        val mediaListAdapter = MediaListAdapter()
        mediaListAdapter.setMedia(mediaList)
        mediaListAdapter.setHorizontalLayout(true)
        binding?.mediaRecyclerView?.adapter = mediaListAdapter
        mediaListAdapter.setListener(object : MediaListAdapter.MediaListener {
            override fun onMediaItemClicked(media: Media?, position: Int) {
                // Tapping a thumbnail moves the selection, which a later delete then acts on.
                selectedPosition = position
                if (media != null) {
                    showMedia(media)
                }
            }

            override fun onMediaRemoveEditClicked(media: Media?, position: Int) {
                // No op
            }

        })
        // selectedPosition must already lie inside the list, because it is used unchecked to show
        // the first preview.
        if (mediaList != null && mediaList!!.size > 0) {
            val media = mediaList?.get(selectedPosition)
            if (media != null) {
                showMedia(media)
            }
        }
    }

    private fun deleteSelectedMedia() {
        if (selectedPosition >= 0) {
            // The path is read before removal, since removeAt shifts the following items down.
            mediaDetailListeners?.onItemDelete(mediaList?.get(selectedPosition)?.uri?.path)
            mediaList?.removeAt(selectedPosition)

            binding?.mediaRecyclerView?.adapter?.notifyDataSetChanged()

            // Reset selection to the previous item
            if(selectedPosition != 0){
                selectedPosition--
            }
            // An index at or past the end means the list is now empty, so the listener is asked to
            // go back instead of showing a preview.
            if (selectedPosition < mediaList!!.size) {
                mediaList?.let {
                    val photoMedia = it[selectedPosition]
                    showMedia(photoMedia)
                }
            } else {
                mediaDetailListeners?.onBackPressed()
            }
        }
    }

    private fun requestAddItem() {
        mediaDetailListeners?.onAddItem()
    }

    fun showMedia(media: Media) {
        try {
            // release the video player if any playing or in the holder
            videoPlayerHelper?.release()
            binding?.avatarImage?.visibility = VISIBLE
            binding?.exoPlayer?.visibility = GONE
            // The local image is shown for both kinds of media; for videos it serves as a
            // thumbnail until tapped.
            ImageLoaderUtils.setProgressiveImageFromLocalUri(media.uri, binding?.avatarImage)
            if (media.mediaType.equals("video", true)) {
                binding?.zoomImage?.visibility = VISIBLE
                // A tap on the video thumbnail hides it and the zoom icon, then starts playback in
                // the player view.
                binding?.avatarImage?.setOnClickListener {
                    binding?.avatarImage?.visibility = GONE
                    binding?.zoomImage?.visibility = GONE
                    binding?.exoPlayer?.visibility = VISIBLE
                    playVideo(media.uri.toString())
                }
            } else {
                binding?.zoomImage?.visibility = GONE
                binding?.exoPlayer?.visibility = GONE
                binding?.avatarImage?.visibility = VISIBLE
                // Clearing the listener stops a previous video item's tap handler from starting
                // playback over a photo.
                binding?.avatarImage?.setOnClickListener(null)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun playVideo(videoUrl: String) {
        // A new player is created on each thumbnail tap; the player it replaces is released by
        // showMedia or by the close control.
        videoPlayerHelper = VideoPlayer(binding?.exoPlayer, videoUrl, context, false)
        // Ensure that videoPlayerHelper is not null before using its methods
        videoPlayerHelper?.setPendingSetup(true)
        videoPlayerHelper?.setResumeOnReady(true)
        videoPlayerHelper?.initializePlayer()

        binding?.exoPlayer?.setOnClickListener {
            // The zoom icon doubles as a paused indicator: it is hidden while the video plays and
            // shown again after a pause.
            if (videoPlayerHelper?.isPendingPlay() == true) {
                // If video is paused, resume playback
                videoPlayerHelper?.resumeIfPending()
                binding?.zoomImage?.visibility = GONE
            } else {
                // If video is playing, pause playback
                videoPlayerHelper?.pausePlayback(false)
                binding?.zoomImage?.visibility = VISIBLE
            }
        }
    }

    interface MediaDetailListener{
        fun onAddItem()
        fun onBackPressed()
        fun onItemDelete(path: String?)
    }
}
