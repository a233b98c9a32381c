package com.renrirel.knownuggetssdk.announcementsnew

import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.databinding.FragmentTextAnnouncementBinding
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Text announcement page (also the fallback for unknown nugget types): title, author, time and
 * notes with the like, comment and bookmark actions. Showing the page consumes the nugget.
 */
class MediaAnnouncementFragment(val mNugget: Nugget) :
    BaseAnnouncementFragment<FragmentTextAnnouncementBinding>(mNugget),
    NuggetAttributesUtils.NuggetAttributeListener {

    private var mLastClickTime: Long = 0

    // The views of the included nugget_attributes_layout, looked up by id.
    private val attrLayout: AttrViews?
        get() = binding?.nuggetAttrLayout?.root?.let { AttrViews(it) }

    private class AttrViews(root: View) {
        val rlSaveLayout: RelativeLayout? = root.findViewById(R.id.rlSaveLayout)
        val rlLikeLayout: RelativeLayout? = root.findViewById(R.id.rlLikeLayout)
        val rlBookmarkLayout: RelativeLayout? = root.findViewById(R.id.rlBookmarkLayout)
        val rlCommentsLayout: RelativeLayout? = root.findViewById(R.id.rlCommentsLayout)
        val ivLike: ImageView? = root.findViewById(R.id.ivLike)
        val ivComment: ImageView? = root.findViewById(R.id.ivComment)
        val ivBookmark: ImageView? = root.findViewById(R.id.ivBookmark)
        val tvLikeCount: TextView? = root.findViewById(R.id.tvLikeCount)
        val tvCommentCount: TextView? = root.findViewById(R.id.tvCommentCount)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeader()
        setActions()
        updateAgreeButton()
        consumeNugget()
    }

    private fun setHeader() {
        binding?.tvTitle?.text = mNugget.name
        if (!mNugget.authorName.isNullOrEmpty()) {
            binding?.tvAuthorName?.text = mNugget.authorName
        } else {
            binding?.tvAuthorName?.setText(R.string.author)
        }
        val createdAt = if (mNugget.feedCreatedAt > 0) mNugget.feedCreatedAt else mNugget.createdAt
        binding?.tvTimestamp?.text = TimeAgo.getTimeAgo(requireContext(), createdAt)
        if (!mNugget.notes.isNullOrEmpty()) {
            binding?.tvNotes?.visibility = View.VISIBLE
            binding?.tvNotes?.text = Html.fromHtml(mNugget.notes, Html.FROM_HTML_MODE_LEGACY)
        } else {
            binding?.tvNotes?.visibility = View.GONE
        }
        // A text announcement has no player, so its controls stay hidden.
        binding?.playerView?.visibility = View.GONE
        binding?.llPlayerControlsLayout?.visibility = View.GONE
    }

    private fun setActions() {
        attrLayout?.rlSaveLayout?.visibility = View.GONE
        attrLayout?.rlLikeLayout?.setOnClickListener { onLikeClicked() }
        attrLayout?.ivLike?.let { setLikeUnLikeListener(it, true) }
        attrLayout?.rlBookmarkLayout?.setOnClickListener { onBookmarkLayoutClicked() }
        attrLayout?.rlCommentsLayout?.setOnClickListener { showComments() }
        binding?.bAcknowledge?.setOnClickListener { onAcknowledgeClicked() }
        val classificationType = mNugget.classificationType
        if (!classificationType.isNullOrEmpty() && !mNugget.key.isNullOrEmpty()) {
            val nuggetAttributesUtils = NuggetAttributesUtils()
            nuggetAttributesUtils.setListener(this)
            nuggetAttributesUtils.setAttributesListener(requireContext(), classificationType, mNugget.key)
        }
    }

    fun onLikeClicked() {
        // Ignore repeated taps within 500 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        val count = attrLayout?.tvLikeCount?.text.toString().toInt()
        if (isNuggetLiked) {
            isNuggetLiked = false
            NuggetAttributesUtils.unLikeNugget(requireContext(), mNugget)
            attrLayout?.ivLike?.setImageResource(R.drawable.mdi_like_big)
            attrLayout?.tvLikeCount?.text = (max(1, count) - 1).toString()
            attrLayout?.tvLikeCount?.setTextColor(resources.getColor(R.color.white))
        } else {
            isNuggetLiked = true
            NuggetAttributesUtils.likeNugget(requireContext(), mNugget)
            attrLayout?.ivLike?.setImageResource(R.drawable.mdi_like_active_big)
            attrLayout?.tvLikeCount?.text = (count + 1).toString()
            attrLayout?.tvLikeCount?.setTextColor(resources.getColor(R.color.knowColorPrimary))
        }
    }

    override fun onLikeCountChanged(likeCount: Double?) {
        if (likeCount == 0.0 || !isNuggetLiked) {
            attrLayout?.ivLike?.setImageResource(R.drawable.mdi_like_big)
        } else {
            attrLayout?.ivLike?.setImageResource(R.drawable.mdi_like_active_big)
            attrLayout?.tvLikeCount?.setTextColor(requireContext().resources.getColor(R.color.knowColorPrimary))
        }
        try {
            attrLayout?.tvLikeCount?.text = likeCount!!.roundToInt().toString()
        } catch (e: Exception) {
        }
    }

    override fun onCommentCountChanged(commentCount: Double?) {
        attrLayout?.ivComment?.setImageResource(R.drawable.comment_white_big)
        if (commentCount != null && commentCount > 0) {
            attrLayout?.tvCommentCount?.setTextColor(requireContext().resources.getColor(R.color.knowColorPrimary))
        }
        try {
            attrLayout?.tvCommentCount?.text = commentCount!!.roundToInt().toString()
        } catch (e: Exception) {
        }
    }

    override fun bookMarkButton(enable: Boolean) {
        if (enable) {
            attrLayout?.ivBookmark?.setImageResource(R.drawable.bookmark_active_big)
        } else {
            attrLayout?.ivBookmark?.setImageResource(R.drawable.bookmark_white_big)
        }
    }

    override fun setCommentCount(count: String) {
        attrLayout?.tvCommentCount?.text = count
        attrLayout?.tvCommentCount?.visibility = View.VISIBLE
    }

    override fun setConfirmed() {
        binding?.bAcknowledge?.setText(R.string.confirmed)
    }

    override fun hideAgreeButton() {
        binding?.bAcknowledge?.visibility = View.GONE
    }

    override fun toggleAgreeButton(isAgree: Boolean) {
        binding?.bAcknowledge?.visibility = View.VISIBLE
        // A disabled button stays visible, dimmed to 30% opacity.
        binding?.bAcknowledge?.alpha = if (isAgree) 1f else 0.3f
        binding?.bAcknowledge?.isEnabled = isAgree
        binding?.bAcknowledge?.isClickable = isAgree
        confirmButtonEnabled = isAgree
    }

    override fun getViewBinding(): FragmentTextAnnouncementBinding {
        return FragmentTextAnnouncementBinding.inflate(layoutInflater)
    }
}
