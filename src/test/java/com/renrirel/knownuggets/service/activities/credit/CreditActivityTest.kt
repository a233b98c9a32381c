package com.renrirel.knownuggets.service.activities.credit

import android.view.View
import android.webkit.WebView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.AppResources
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 75: the credits page (Settings "Credits", Tools "Credit"). */
@RunWith(RobolectricTestRunner::class)
class CreditActivityTest {

    @Test
    fun loadsTheCreditsPageUnderASpinner() {
        Session.signIn()
        val activity = Robolectric.buildActivity(CreditActivity::class.java).setup().get()
        val web = activity.findViewById<WebView>(AppResources.id.pdfWebView)
        val spinner = activity.findViewById<View>(AppResources.id.pdfProgressBar)
        assertEquals("https://credits-host.example/assets/credits.html", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, spinner.visibility)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, spinner.visibility)
    }
}
