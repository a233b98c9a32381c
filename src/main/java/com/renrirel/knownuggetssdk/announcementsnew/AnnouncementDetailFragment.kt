/*
 * Shows a nugget's PDF attachments in a pdf view with like, bookmark, comment and download
 * controls, built on the comments fragment base class. On view creation it loads the first
 * attachment's URL, wires the click listeners, applies the visibility rules and then sets up the
 * multi-PDF indicator, download button and title. While the fragment is resumed it calls
 * disableInput on the pager's ScrollController, and onPause calls enableInput. Loading a PDF with
 * downloadAsPdf set also sets FLAG_SECURE on the host window. Like state is stored through
 * setLiked and isLiked, and toggleLike edits the on-screen count text directly.
 */
package com.renrirel.knownuggetssdk.announcementsnew

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import app.databinding.FragmentPdfAnnouncementBinding
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils

/**
 * The ScrollController is used only by onResume and onPause, to switch pager input off while this
 * page is in front.
 */
open class AnnouncementDetailFragment(
    nugget: Nugget,
    private val disableScroll: PageAdapter.ScrollController
) : NuggetCommentsFragment<FragmentPdfAnnouncementBinding>(nugget) {
    /**
     * Time of the last accepted like tap, from SystemClock.elapsedRealtime, starting at 0.
     */
    private var lastClickTime: Long = 0


    /**
     * A null window is skipped, and any exception from setFlags is printed and not rethrown.
     */
    protected fun applySecureFlag(window: Window?) {
        if (window != null) {
            try {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        disableScroll.enableInput()
    }

    override fun onResume() {
        super.onResume()
        disableScroll.disableInput()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every step reads binding with safe calls, so if binding is null here the steps quietly
        // do nothing.
        loadFirstPdf()
        bindClickListeners()
        applyVisibilityRules(binding?.detail?.commentLayout, binding?.detail?.downloadButton)
        showPdfAttachments()
    }

    private fun loadFirstPdf() {
        // Runs only for a non-empty attachment list; each attachment is read as a map, and a
        // missing "url" entry throws at the !! below.
        nugget.payload?.pdfAttachment?.takeIf { it.isNotEmpty() }?.let { attachments ->
            val firstUrl = (attachments[0] as HashMap<*, *>)["url"] as String?
            loadPdf(firstUrl!!, true)
        }
    }

    private fun bindClickListeners() {
        binding?.detail?.apply {
            likeButton.setOnClickListener { toggleLike() }
            shareButton.setOnClickListener { toggleBookmark() }
            commentLayout.setOnClickListener { openComments() }
            // The like icon is set later, once the stored like state has been read.
            updateLikeButton(likeIcon)
        }
    }

    private fun showPdfAttachments() {
        nugget.payload?.pdfAttachment?.let { attachments ->
            if (attachments.isNotEmpty()) {
                val firstPdfUrl = (attachments[0] as HashMap<*, *>)["url"] as String?
                loadPdf(firstPdfUrl!!, true)

                // For example, 3 attachments show the indicator and the title reads "PDF
                // Attachments (3)"; a single attachment leaves the indicator at its layout
                // default.
                if (attachments.size > 1) {
                    binding?.detail?.multiPdfIndicator?.visibility = View.VISIBLE
                }

                // When downloads are allowed, a tap on the button starts the pdf view's download
                // through closePdfView.
                if (!nugget.isDisableDownload) {
                    binding?.detail?.apply {
                        downloadButton.visibility = View.VISIBLE
                        downloadButton.setOnClickListener {
                            closePdfView()
                        }
                    }
                }

                binding?.titleText?.text = "PDF Attachments (${attachments.size})"
            }
        }
    }

    private fun closePdfView() {
        binding?.pdfView?.startDownload()
    }


    /**
     * Reads the like state asynchronously and, in continueWith, stores it with setLiked and picks
     * the active or plain icon; the task result must be a Boolean for the cast to succeed.
     */
    fun updateLikeButton(mLikeButton: ImageView) {

        NuggetAttributesUtils
            .isNuggetLiked(requireContext(), nugget)
            .continueWith { task ->

                val isLiked=    task.getResult() as Boolean
                if (isLiked){
                    setLiked(true)
                    mLikeButton.setImageResource(R.drawable.know_ic_like_active)
                }
                else {
                    setLiked(false)
                    mLikeButton.setImageResource(R.drawable.know_ic_like_new)
                }


            }
    }
    fun toggleLike() {
        // ignore taps within 500 ms of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) return
        // Only accepted taps move the timestamp, so a burst of taps is measured from the last
        // accepted one.
        lastClickTime = SystemClock.elapsedRealtime()
        // Each branch flips the stored state, sends the like or unlike through
        // NuggetAttributesUtils, then updates the icon, the count and the colors.
        if (isLiked()) {
            setLiked(false)
            NuggetAttributesUtils.unLikeNugget(requireContext(), nugget)
            binding?.detail?.likeIcon?.setImageResource(R.drawable.know_ic_like_new)
            // The count is parsed from the label text, so non-numeric text throws
            // NumberFormatException; max(1, curr) - 1 never goes below zero, e.g. 0 stays 0 and 5
            // becomes 4.
            val curr = Integer.parseInt(binding?.detail?.likeCount?.text.toString());
            val newCount = Math.max(1, curr) - 1

            binding?.detail?.likeCount?.text = Integer.toString(newCount)
            binding?.detail?.likeCount?.setTextColor(resources.getColor(R.color.white))
            binding?.detail?.likeLabel?.setTextColor(resources.getColor(R.color.black))
        } else {
            setLiked(true)
            NuggetAttributesUtils.likeNugget(requireContext(), nugget)
            binding?.detail?.likeIcon?.setImageResource(R.drawable.know_ic_like_active)
            // The count rises by one, e.g. 4 becomes 5, and both the count and the label turn the
            // primary color.
            val curr = Integer.parseInt(binding?.detail?.likeCount?.text.toString()) + 1
            binding?.detail?.likeCount?.text = Integer.toString(curr)
            binding?.detail?.likeCount?.setTextColor(resources.getColor(R.color.knowColorPrimary))
            binding?.detail?.likeLabel?.setTextColor(resources.getColor(R.color.knowColorPrimary))

        }

    }

    override fun hideActions() {
        //nothing on pdf fragment
    }

    override fun showConfirmed() {
        //nothing on pdf fragment
    }

    /**
     * The pdf page shows no comment count.
     */
    override fun setCommentCount(count: String) {
        // do nothing
    }

    /**
     * Uses requireContext, so it must be called while the fragment is attached.
     */
    override fun setBookmarked(isBookmarked: Boolean) {
        if (isBookmarked) {
            binding?.detail?.bookmarkIcon?.setImageResource(R.drawable.know_ic_bookmark_active)
            binding?.detail?.bookmarkLabel?.setTextColor(
                requireContext().resources.getColor(
                    R.color.knowColorPrimary
                )
            )
        } else {
            binding?.detail?.bookmarkIcon?.setImageResource(R.drawable.know_ic_bookmark_new)
            binding?.detail?.bookmarkLabel?.setTextColor(
                requireContext().resources.getColor(R.color.black)
            )
        }
    }

    override fun setEnabledState(enabled: Boolean) {
        // do nothing
    }


    /**
     * Only when downloadAsPdf is true is FLAG_SECURE set on the activity window; requireActivity
     * throws if the fragment is detached.
     */
    private fun loadPdf(url: String, downloadAsPdf: Boolean) {

        binding?.pdfView?.loadPdf(url, downloadAsPdf)
        if (downloadAsPdf)
            applySecureFlag(requireActivity().window)
    }


    override fun createBinding(): FragmentPdfAnnouncementBinding {
        return FragmentPdfAnnouncementBinding.inflate(layoutInflater)
    }
}
