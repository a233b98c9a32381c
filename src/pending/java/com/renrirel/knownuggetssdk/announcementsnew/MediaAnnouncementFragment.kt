package com.renrirel.knownuggetssdk.announcementsnew

import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.view.View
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
        binding?.nuggetAttrLayout?.rlSaveLayout?.visibility = View.GONE
        binding?.nuggetAttrLayout?.rlLikeLayout?.setOnClickListener { onLikeClicked() }
        binding?.nuggetAttrLayout?.ivLike?.let { setLikeUnLikeListener(it, true) }
        binding?.nuggetAttrLayout?.rlBookmarkLayout?.setOnClickListener { onBookmarkLayoutClicked() }
        binding?.nuggetAttrLayout?.rlCommentsLayout?.setOnClickListener { showComments() }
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
        val count = binding?.nuggetAttrLayout?.tvLikeCount?.text.toString().toInt()
        if (isNuggetLiked) {
            isNuggetLiked = false
            NuggetAttributesUtils.unLikeNugget(requireContext(), mNugget)
            binding?.nuggetAttrLayout?.ivLike?.setImageResource(R.drawable.mdi_like_big)
            binding?.nuggetAttrLayout?.tvLikeCount?.text = (max(1, count) - 1).toString()
            binding?.nuggetAttrLayout?.tvLikeCount?.setTextColor(resources.getColor(R.color.white))
        } else {
            isNuggetLiked = true
            NuggetAttributesUtils.likeNugget(requireContext(), mNugget)
            binding?.nuggetAttrLayout?.ivLike?.setImageResource(R.drawable.mdi_like_active_big)
            binding?.nuggetAttrLayout?.tvLikeCount?.text = (count + 1).toString()
            binding?.nuggetAttrLayout?.tvLikeCount?.setTextColor(resources.getColor(R.color.knowColorPrimary))
        }
    }

    override fun onLikeCountChanged(likeCount: Double?) {
        if (likeCount == 0.0 || !isNuggetLiked) {
            binding?.nuggetAttrLayout?.ivLike?.setImageResource(R.drawable.mdi_like_big)
        } else {
            binding?.nuggetAttrLayout?.ivLike?.setImageResource(R.drawable.mdi_like_active_big)
            binding?.nuggetAttrLayout?.tvLikeCount?.setTextColor(requireContext().resources.getColor(R.color.knowColorPrimary))
        }
        try {
            binding?.nuggetAttrLayout?.tvLikeCount?.text = likeCount!!.roundToInt().toString()
        } catch (e: Exception) {
        }
    }

    override fun onCommentCountChanged(commentCount: Double?) {
        binding?.nuggetAttrLayout?.ivComment?.setImageResource(R.drawable.comment_white_big)
        if (commentCount != null && commentCount > 0) {
            binding?.nuggetAttrLayout?.tvCommentCount?.setTextColor(requireContext().resources.getColor(R.color.knowColorPrimary))
        }
        try {
            binding?.nuggetAttrLayout?.tvCommentCount?.text = commentCount!!.roundToInt().toString()
        } catch (e: Exception) {
        }
    }

    override fun bookMarkButton(enable: Boolean) {
        if (enable) {
            binding?.nuggetAttrLayout?.ivBookmark?.setImageResource(R.drawable.bookmark_active_big)
        } else {
            binding?.nuggetAttrLayout?.ivBookmark?.setImageResource(R.drawable.bookmark_white_big)
        }
    }

    override fun setCommentCount(count: String) {
        binding?.nuggetAttrLayout?.tvCommentCount?.text = count
        binding?.nuggetAttrLayout?.tvCommentCount?.visibility = View.VISIBLE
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
