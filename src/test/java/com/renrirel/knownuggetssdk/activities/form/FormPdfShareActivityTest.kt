/*
 * Follows a form from the Form tab into the PDF share screen under Robolectric. The test signs in
 * with only the form and more tabs, seeds a form, opens the first one, and hands HTML to its
 * page's preview. That finishes the form screen and starts FormPdfShareActivity, whose WebView
 * must hold the same HTML. The test then writes a small file and calls PdfShareCallback.success
 * with it directly. It checks that the resulting chooser wraps a PDF send intent whose URI reads
 * back that file.
 */
package com.renrirel.knownuggetssdk.activities.form

import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.forms.FormMainFragment
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The preview of a form opened from the Form tab opens the PDF screen, which renders the page and shares the PDF it writes. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class FormPdfShareActivityTest {

    @Test
    fun formPreviewIsRenderedAndSharedAsAPdf() {
        // The bottom-tab preference is overridden so that the Form tab is present.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("form", "more")))
        MainTabs.seedForm(db)
        val app = RuntimeEnvironment.getApplication()
        val main = MainScreen.open()
        val (screen, page) = MainTabs.openFirstForm(main, FeedData.tab<FormMainFragment>(main))

        val html = "<html><body><h1>Daily check</h1><p>Doors locked? Yes</p></body></html>"
        // page may be null; the !! makes the test fail right here if no page was found.
        page!!.htmlPreview(html)
        assertTrue(screen.isFinishing)
        val toPdf = shadowOf(screen).nextStartedActivity
        assertEquals(FormPdfShareActivity::class.java.name, toPdf.component!!.className)

        val pdfScreen = Robolectric.buildActivity(FormPdfShareActivity::class.java, toPdf).setup().get()
        // The WebView's last loadDataWithBaseURL call must have received exactly this HTML.
        assertEquals(html, shadowOf(pdfScreen.mWebView).lastLoadDataWithBaseURL.data)

        // The converter hands the written file to the share callback.
        val pdf = File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Daily_check.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF-1.4") }
        // The file must exist before this call, which is why its directory is created and the file
        // written first.
        PdfShareCallback(pdfScreen).success(pdf)
        val chooser = shadowOf(pdfScreen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real share intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.renrirel.knownuggets.service.provider", uri.authority)
        // Reading through the content resolver returns the text written earlier, so the URI
        // resolves to that same file.
        assertEquals("%PDF-1.4", app.contentResolver.openInputStream(uri)!!.reader().readText())
    }
}
