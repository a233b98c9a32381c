/*
 * A RecyclerView adapter shows certificates as rows with a title, a journey-or-course label, a
 * thumbnail and a completion date, and passes row taps to a listener. Callers fill
 * certificateDataList and set certificateListAdapterListener. The listener is copied into each
 * holder when onCreateViewHolder creates it, so holders created before it was set keep the old
 * value.
 */
package com.renrirel.knownuggetssdk.lms.views.certificates

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.ViewCertificatelistItemBinding
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils
import java.util.Date

class CertificateAdapter : RecyclerView.Adapter<CertificateAdapter.CertificateViewHolder>() {

    class CertificateViewHolder(val viewCertificatelistItemBinding: ViewCertificatelistItemBinding, val certificateListAdapterListener: CertificateListAdapterListener?) : RecyclerView.ViewHolder(viewCertificatelistItemBinding.root) {
        fun bind(data: CertificateData) {
            viewCertificatelistItemBinding.titleText.text = data.title
            if (data.isJourney) {
                viewCertificatelistItemBinding.typeText.text = "Learning Journey"
            } else {
                viewCertificatelistItemBinding.typeText.text = "Course"
            }
            ImageLoaderUtils.setProgressiveImageCenterCrop(viewCertificatelistItemBinding.thumbnailImage, data.thumbnail)
            viewCertificatelistItemBinding.container.setOnClickListener {
                // The lambda captures this bind's item, so each rebind replaces the click target
                // with the current row's data.
                certificateListAdapterListener?.onCertificateItemSelected(data)
            }
            // completedAt is read as epoch milliseconds. A null value sets the text to null
            // instead of a date.
            viewCertificatelistItemBinding.dateText.text = data.completedAt?.let { TimeUtils.getCurrentDateInStringWithSpaces(Date(it)) }
        }
    }

    /**
     * Changing this list does not notify the adapter, so callers must call a notify method
     * themselves.
     */
    var certificateDataList: ArrayList<CertificateData> = ArrayList()
    var certificateListAdapterListener: CertificateListAdapterListener? = null

    override fun getItemCount(): Int {
        return certificateDataList.size
    }

    interface CertificateListAdapterListener {
        fun onCertificateItemSelected(certificateData: CertificateData)
    }

    override fun onBindViewHolder(holder: CertificateViewHolder, position: Int) {
        val data = certificateDataList[position]
        holder.bind(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CertificateViewHolder {
        val binding =
            ViewCertificatelistItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CertificateViewHolder(binding, certificateListAdapterListener)
    }
}
