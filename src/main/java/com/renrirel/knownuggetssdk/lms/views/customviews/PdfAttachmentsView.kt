/*
 * Shows a list of PDF attachments in a RecyclerView and opens a tapped item in PdfRenderActivity.
 * The layout is inflated in every constructor, so the binding is ready before renderPdfList is
 * called. Each call to renderPdfList builds a fresh adapter and click listener. A click reads the
 * item's "url", tells pdfAttachmentListener, then starts the activity with that url and the
 * download flag.
 */
package com.renrirel.knownuggetssdk.lms.views.customviews

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.media3.common.Player
import app.databinding.PdfAttachmentsBinding
import pdflist.PdfAttachmentAdapter
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString

class PdfAttachmentsView : RelativeLayout, Player.Listener {

    interface PdfAttachmentListener {
        fun onPdfLaunched(url: String)
    }

    private lateinit var binding: PdfAttachmentsBinding
    private var pdfList: List<HashMap<String, Any>>? = null
    private lateinit var pdFbottomSheetAdapter: PdfAttachmentAdapter
    var pdfAttachmentListener: PdfAttachmentListener? = null

    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, null)
    }

    private fun init(context: Context?, attrs: AttributeSet?) {
        // Passing this with attachToParent true makes the inflated layout a child of this view.
        binding = PdfAttachmentsBinding.inflate(LayoutInflater.from(context), this, true)
    }


    /**
     * The flag b is stored with the click listener and sent as the DISABLE_DOWNLOAD_KEY extra on
     * every launch from this list.
     */
    fun renderPdfList(pdfList: List<HashMap<String, Any>>, b: Boolean) {
        this.pdfList = pdfList
        pdFbottomSheetAdapter = PdfAttachmentAdapter()
        pdFbottomSheetAdapter.setItems(pdfList)

        binding.recyclerView.adapter = pdFbottomSheetAdapter
        pdFbottomSheetAdapter.setListener(object : PdfAttachmentAdapter.PdfItemClickListener {
            override fun onPdfItemClicked(item: HashMap<*, *>?) {
                @Suppress("UNCHECKED_CAST")
                val pdfItemSelected = item as HashMap<String, Any>?
                if (pdfItemSelected?.containsKey("url") == true) {
                    val url = pdfItemSelected.getString("url")
                    // The listener is notified before the activity is started, so it sees the url
                    // even if the launch fails.
                    pdfAttachmentListener?.onPdfLaunched(url)
                    val intent = Intent(context, PdfRenderActivity::class.java)
                    intent.putExtra("url", url)
                    intent.putExtra(PdfRenderActivity.DISABLE_DOWNLOAD_KEY, b)
                    context.startActivity(intent)
                }
            }
        })
    }

}
