/*
 * Checks that opening Credits from the settings list, after an org sign-in, loads the credits page
 * into a WebView and keeps the progress spinner visible until that page reports it has finished
 * loading.
 */
package com.renrirel.knownuggets.service.activities.credit

import android.view.View
import android.webkit.WebView
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.AppResources
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The credits page (drawer Settings → "Credits"). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CreditActivityTest {

    @Test
    fun loadsTheCreditsPageUnderASpinner() {
        MainScreen.signInWithOrg()
        val settings = MainScreen.openSettings()
        // settingsRow returns a nullable intent, so the !! fails the test outright if there is no
        // "Credits" row.
        val activity = MainScreen.start<CreditActivity>(MainScreen.settingsRow(settings, "Credits")!!)
        val web = activity.findViewById<WebView>(AppResources.id.pdfWebView)
        val spinner = activity.findViewById<View>(AppResources.id.pdfProgressBar)
        assertEquals("https://credits-host.example/assets/credits.html", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, spinner.visibility)
        // The WebView here only records the URL it was given, so the test calls the page-finished
        // callback itself, and that callback is what hides the spinner.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, spinner.visibility)
    }
}
