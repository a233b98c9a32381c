/*
 * A ConstraintLayout that lists the current user's certificates. Every constructor inflates the
 * layout and immediately requests the list through CertificateHelper.getCertificateList. It then
 * either fills the RecyclerView or shows the empty view. Tapping an item opens
 * CertificateViewActivity with that record.
 */
package com.renrirel.knownuggetssdk.lms.views.certificates

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import databinding.CertificateListBinding

class CertificateListView : ConstraintLayout {

    lateinit var binding: CertificateListBinding

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    fun getData() {

        CertificateHelper.getCertificateList(
            context,
            object : CertificateHelper.CertificateListHelperListener {
                override fun onCertificateListDataFetched(certificateDataList: List<CertificateData>?) {
                    // The empty view is shown only for a null result (no matching certificates or
                    // a cancelled read), not for a non-null list.
                    certificateDataList?.let { setupAdapter(it) } ?: run {
                        binding.emptyView.visibility = View.VISIBLE
                    }
                }
            })
    }

    fun init(context: Context, attrs: AttributeSet?) {
        // Inflating before getData ensures binding exists when the callback touches its views.
        binding = CertificateListBinding.inflate(LayoutInflater.from(context), this, true)
        getData()
    }


    fun setupAdapter(certificateDataList: List<CertificateData>) {
        // A fresh adapter per call, so a repeated fetch replaces the displayed list rather than
        // appending to it.
        val certificateAdapter = CertificateAdapter()
        certificateAdapter.certificateDataList.addAll(certificateDataList)
        binding.certificateRecyclerView.adapter = certificateAdapter
        certificateAdapter.certificateListAdapterListener = object : CertificateAdapter.CertificateListAdapterListener {
            override fun onCertificateItemSelected(certificateData: CertificateData) {
                val intent = Intent(context, CertificateViewActivity::class.java)
                // The whole record travels as the certificateData extra for the viewer activity.
                intent.putExtra("certificateData", certificateData)
                context.startActivity(intent)
            }
        }
    }
}
