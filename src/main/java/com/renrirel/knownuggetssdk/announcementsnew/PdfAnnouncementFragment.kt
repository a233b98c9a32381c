/*
 * Shows a PDF nugget: when the view is created it loads the URL of the first pdfAttachment entry
 * into the render view, sets FLAG_SECURE on the activity window, wires the like, bookmark and
 * comment controls, and shows the save and attachment-count controls. Like state is kept in the
 * base class's isNuggetLiked, seeded asynchronously by setLikeUnLikeNewListener and flipped by
 * onLikeClicked along with the displayed count. onResume and onPause call the adapter's
 * DisableScroll callback, so scrolling is disabled while this page is in front and re-enabled when
 * it leaves.
 */
package com.renrirel.knownuggetssdk.announcementsnew

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.databinding.FragmentPdfAnnouncementBinding
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils

import kotlin.math.max

open class PdfAnnouncementFragment(nugget: Nugget, val disableScroll: AnnouncementPageAdapter.DisableScroll) :
    BaseAnnouncementFragment<FragmentPdfAnnouncementBinding>(nugget) {
    /**
     * Time of the last accepted like tap, in elapsedRealtime milliseconds; the starting zero lets
     * the first tap through.
     */
    private var mLastClickTime: Long = 0

    override fun hideAgreeButton() {
    }

    override fun toggleAgreeButton(isAgree: Boolean) {
    }

    override fun setConfirmed() {
    }

    /**
     * Reached only from the save button, which is shown only when the nugget does not disable
     * downloads.
     */
    private fun downloadPDF() {
        binding?.pdfRenderView?.startDownload()
    }


    private fun initCallbacks() {
        binding?.nuggetAtt?.rlLikeLayoutNew?.setOnClickListener { onLikeClicked() }
        binding?.nuggetAtt?.rlBookmarkLayoutNew?.setOnClickListener { onBookmarkLayoutClicked() }
        binding?.nuggetAtt?.rlCommentsLayoutNew?.setOnClickListener { showComments() }
        binding?.nuggetAtt?.ivLikeNew?.let { setLikeUnLikeNewListener(it) }
    }

    private fun initPdf() {
        // Only the first attachment is rendered; it is read as a map whose "url" value must be a
        // String, otherwise the cast throws.
        if (nugget.payload != null && nugget.payload.pdfAttachment != null && nugget.payload.pdfAttachment.size > 0) {
            val attachedFileUrl2 =
                (nugget.payload.pdfAttachment[0] as HashMap<*, *>)["url"] as String
            renderPDF(attachedFileUrl2, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPdf()
        initCallbacks()
        hideActionButtons(binding?.nuggetAtt?.rlCommentsLayoutNew, binding?.nuggetAtt?.rlSaveLayoutNew)
        pdfAttachments()
    }

    private fun pdfAttachments() {
        if (nugget.payload != null && nugget.payload.pdfAttachment != null && nugget.payload.pdfAttachment.size > 0) {
            val attachedFileUrl =
                (nugget.payload.pdfAttachment[0] as HashMap<*, *>)["url"] as String

            renderPDF(attachedFileUrl, true)

            // With two or more attachments the attachment row is made visible; with one it keeps
            // the visibility set in the layout.
            if (nugget.payload.pdfAttachment.size > 1) {
                binding?.nuggetAtt?.rlPdfAttachmentLayoutNew?.visibility = View.VISIBLE
            }


            // The save button is shown and given a click handler only when downloads are allowed
            // for this nugget.
            if (!nugget.isDisableDownload) {
                binding?.nuggetAtt?.rlSaveLayoutNew?.visibility = View.VISIBLE
                binding?.nuggetAtt?.rlSaveLayoutNew?.setOnClickListener {
                    downloadPDF()
                }
            }
            // For example, three attachments give the label "PDF Attachments (3)".
            binding?.tvPdfAttachment?.text = "PDF Attachments (" + nugget.payload.pdfAttachment.size + ")"

        }
    }

    /**
     * Both callers pass true, so loading a PDF also sets FLAG_SECURE on the host activity window;
     * requireActivity throws if the fragment is not attached.
     */
    private fun renderPDF(url: String, isDisableDownload: Boolean) {

        binding?.pdfRenderView?.loadPdf(url, isDisableDownload)

        if (isDisableDownload) {
            applySecureFlag(requireActivity().window)
        }
    }

    /**
     * A null window is skipped, and any exception from setFlags is printed and then swallowed.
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

    /**
     * The active state uses the filled icon and a primary-colored count; the inactive state uses
     * the outline icon and a black count.
     */
    override fun bookMarkButton(enable: Boolean) {
        if (enable) {
            binding?.nuggetAtt?.ivBookmarkNew?.setImageResource(R.drawable.know_ic_bookmark_active)
            binding?.nuggetAtt?.tvBookmarkCountNew?.setTextColor(
                requireContext().resources.getColor(
                    R.color.knowColorPrimary
                )
            )
        } else {
            binding?.nuggetAtt?.ivBookmarkNew?.setImageResource(R.drawable.know_ic_bookmark_new)
            binding?.nuggetAtt?.tvBookmarkCountNew?.setTextColor(
                requireContext().resources.getColor(
                    R.color.black
                )
            )
        }
    }

    override fun setCommentCount(count: String) {}

    fun onLikeClicked() {
        // Preventing multiple clicks, using threshold of 500 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return
        }
        // Only accepted taps move the timestamp, so further taps within 500 ms of the last
        // accepted one are dropped.
        mLastClickTime = SystemClock.elapsedRealtime()
        // The toggle starts from the current flag and changes, in one pass, the flag, the stored
        // like through NuggetAttributesUtils, the icon, the count text and the colors.
        val isLiked = isNuggetLiked
        if (isLiked) {
            isNuggetLiked = false
            NuggetAttributesUtils.unLikeNugget(requireContext(), nugget)
            binding?.nuggetAtt?.ivLikeNew?.setImageResource(R.drawable.know_ic_like_new)
            val likedCount =
                Integer.parseInt(
                    binding?.nuggetAtt?.tvLikeCountNew?.text.toString()
                )
            // max keeps the shown count from going below zero: a shown 0 gives max(1, 0) - 1 = 0,
            // and a shown 5 gives 4. parseInt throws if the text is not a number.
            val count = max(1, likedCount).minus(1)
            binding?.nuggetAtt?.tvLikeCountNew?.text = Integer.toString(count)
            binding?.nuggetAtt?.tvLikeCountNew?.setTextColor(resources.getColor(R.color.white))
            binding?.nuggetAtt?.tvLikeNew?.setTextColor(resources.getColor(R.color.black))

        } else {
            isNuggetLiked = true
            NuggetAttributesUtils.likeNugget(requireContext(), nugget)
            binding?.nuggetAtt?.ivLikeNew?.setImageResource(R.drawable.know_ic_like_active)
            // Liking adds one to the number currently on screen, so 4 becomes 5.
            val likedCount =
                Integer.parseInt(binding?.nuggetAtt?.tvLikeCountNew?.text.toString()) + 1
            binding?.nuggetAtt?.tvLikeCountNew?.text = Integer.toString(likedCount)
            binding?.nuggetAtt?.tvLikeCountNew?.setTextColor(resources.getColor(R.color.knowColorPrimary))
            binding?.nuggetAtt?.tvLikeNew?.setTextColor(resources.getColor(R.color.knowColorPrimary))
        }
    }

    fun setLikeUnLikeNewListener(mLikeButton: ImageView) {
        // The liked state comes back through a task; the continuation sets isNuggetLiked and the
        // icon from its Boolean result, so the flag keeps its earlier value until the task
        // completes.
        NuggetAttributesUtils.isNuggetLiked(requireContext(), nugget).continueWith { task ->
            if (task.result as Boolean) {
                isNuggetLiked = true
                mLikeButton.setImageResource(R.drawable.know_ic_like_active)
            } else {
                isNuggetLiked = false
                mLikeButton.setImageResource(R.drawable.know_ic_like_new)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving this page re-enables scrolling for the pager.
        disableScroll.onEnableScroll()
    }

    override fun onResume() {
        super.onResume()
        // Coming to the front disables scrolling again, after createFragment had enabled it.
        disableScroll.onDisableScroll()
    }

    override fun getViewBinding(): FragmentPdfAnnouncementBinding {
        return FragmentPdfAnnouncementBinding.inflate(layoutInflater)
    }
}
