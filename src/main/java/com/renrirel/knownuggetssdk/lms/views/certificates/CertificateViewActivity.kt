/*
 * Hosts a CertificateView full screen, fills it from a serialized CertificateData in the launching
 * intent and finishes itself when the view reports close. onCreate enables edge-to-edge drawing,
 * pads the content for the system bars, wires the certificate and then applies FLAG_SECURE when a
 * stored preference asks for it.
 */
package com.renrirel.knownuggetssdk.lms.views.certificates

import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil

import app.databinding.CertificateBinding
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.SharePrefUtils

@StabilityInferred(parameters = 0)
class CertificateViewActivity : AppCompatActivity() {
    lateinit var binding: CertificateBinding

    /**
     * The listener is set before prepareCertificate because prepare paths can call
     * certificateCloseCallBack synchronously, for example when the data is null.
     */
    private fun initCertificate() {
        //finish the activity when the certificate view is closed
        binding
            .certificateView.certificateListener = object : CertificateView.CertificateListener {
            override fun certificateCloseCallBack() {
                finish()
            }
        }

        // Without the certificateData extra the view stays empty and the activity stays open.
        if (intent.hasExtra("certificateData")) {
            // API 33 adds the typed getSerializableExtra overload; older versions use the untyped
            // one with a cast.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                binding.certificateView.certificateData =
                    intent.getSerializableExtra(
                        "certificateData",
                        CertificateData::class.java
                    )
            } else {
                binding.certificateView.certificateData =
                    intent.getSerializableExtra("certificateData") as CertificateData
            }
            binding.certificateView.prepareCertificate()
        }

    }

    /**
     * Sets FLAG_SECURE when enabled is true or the kn_prevent_screen_shot preference in the
     * Knownuggets store is true; the flag is never cleared here.
     */
    protected fun applyScreenshotPrevention(window: Window?, enabled: Boolean) {
        //Prevent screenshots if the flag is enabled
        if (enabled || SharePrefUtils.getBoolean(
                this,
                "Knownuggets",
                "kn_prevent_screen_shot", false
            )
        ) {
            window?.let {
                try {
                    it.setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE
                    )

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_certificate_view)
        // Pads the root content view by the system bar insets so edge-to-edge content is not drawn
        // under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        initCertificate()
        // Passing false leaves the decision to the stored preference alone.
        applyScreenshotPrevention(window , false)
    }
}
