/*
 * Hosts the course-modules list screen: onCreate inflates the layout, keeps a handle to the list
 * view, themes the toolbar and warns when offline. The list view is the only state this activity
 * holds. onActivityResult passes a language-reset flag into it, and onDestroy forwards teardown to
 * it. A RESULT_OK from request 101 or 102 closes this screen with RESULT_OK, and the SDK-wide
 * lmsShowFooter flag both hides the up arrow and blocks back presses.
 */
package com.renrirel.knownuggetssdk.lms.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.lms.views.CourseModules.LMSCourseModulesListView
import com.renrirel.knownuggetssdk.onboarding.OnBoardingTransitionActivity
import com.renrirel.knownuggetssdk.utils.NetworkUtils

class LMSCourseModulesActivity : BaseToolbarActivity() {
    private var listView: LMSCourseModulesListView? = null
    /**
     * Swaps in a white back arrow, then hides the up button entirely when both imageLoaderReady
     * and lmsShowFooter are true, so footer mode leaves no toolbar route back.
     */
    override fun applyOrgColorTheme() {
        super.applyOrgColorTheme()
        if (supportActionBar != null) {
            supportActionBar?.setHomeAsUpIndicator(AppResources.drawable.ic_arrow_back_white)
            if (KnowNuggetsSDK.imageLoaderReady && KnowNuggetsSDK.lmsShowFooter) {
                if (supportActionBar != null) {
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null) {
            // Checked for every result, whatever the request or result code, so the list view
            // learns of a reset even when this screen stays open.
            if (data.getBooleanExtra("fromLangReset", false)) {
                listView?.setFromLanguageReset(true)
            }
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                setResult(RESULT_OK)
                finish()
            } else if (requestCode == 102) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.layout.activity_lmscourse_modules)
        listView = findViewById(AppResources.id.cmListView)
        applyOrgColorTheme()
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, AppResources.string.no_internet_connection, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        listView?.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Cleared on every back press, including the ones swallowed below.
        OnBoardingTransitionActivity.onBoardingOnLive = false
        if (!KnowNuggetsSDK.lmsShowFooter) {
            super.onBackPressed()
        }
    }
}
