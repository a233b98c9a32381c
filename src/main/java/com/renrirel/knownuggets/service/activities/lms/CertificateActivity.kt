/*
 * Shows the certificate layout through data binding under a toolbar titled from a string resource,
 * and may mark its window secure. A stored boolean preference decides whether the window is
 * secured, unless the caller passes skipCheck as true.
 */
package com.renrirel.knownuggets.service.activities.lms

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggets.service.activities.base.BaseActivity
import com.renrirel.knownuggets.service.databinding.ActivityCertificateBinding
import com.renrirel.knownuggetssdk.utils.SharePrefUtils

class CertificateActivity : BaseActivity() {
    lateinit var activityCertificateBinding: ActivityCertificateBinding

    /**
     * With skipCheck true, the flag is set whatever the preference says. Otherwise
     * kn_prevent_screen_shot in the Knownuggets store decides, and it counts as false when absent.
     * FLAG_SECURE blocks screenshots and hides the window in the recent-apps preview. A null
     * window, or an exception from setFlags, leaves the window as it was.
     */
    protected fun preventScreenshots(window: Window?, skipCheck: Boolean) {
        if (skipCheck || SharePrefUtils.getBoolean(
                    this,
                    "Knownuggets",
                    "kn_prevent_screen_shot",
                    false
                )
        ) {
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
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityCertificateBinding =
                DataBindingUtil.setContentView(
                        this,
                        R.layout.activity_certificate
                )
        setToolbarTitle(R.string.certificate)
        // Passes false, so here the stored preference alone decides.
        preventScreenshots(window, false)
    }
}
