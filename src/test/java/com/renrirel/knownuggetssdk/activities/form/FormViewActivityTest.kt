/*
 * Drives the form screen end to end under Robolectric, standing in for the web page by calling its
 * JavaScript interface by hand (postMessage, submitButton, pickContact, sendToNext). Each test
 * signs in to its own database with an org whose bottom tabs include the form tab, and seeds one
 * form through MainTabs.seedForm, whose returned uid names the path the responses are saved under.
 * The form is then opened from the list, answers are posted, the form is submitted or sent on, and
 * Session.idle is run before the database or dialogs are read. Answers must be posted before the
 * submit or send call that stores them.
 */
package com.renrirel.knownuggetssdk.activities.form

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.forms.FormMainFragment
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.forms.FormView
import com.renrirel.knownuggetssdk.views.forms.FormsListViewLive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A form shared with the user is listed on the FORM tab, opens, takes an answer and is submitted; the success dialog offers a PDF. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class FormViewActivityTest {

    /**
     * One seeded form appears as one row, opens with its name and the bundled page, keeps only the
     * well-formed answer and saves it as submitted.
     */
    @Test
    fun sharedFormOpensFromTheFormTabAndIsSubmitted() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("form", "more")))
        // The uid returned here is the user folder the saved responses are read from below.
        val uid = MainTabs.seedForm(db)

        val main = MainScreen.open()
        val fragment = FeedData.tab<FormMainFragment>(main)
        // The seeded form is the only one shared, so exactly one row is expected.
        val rows = MainTabs.find(fragment.requireView(), FormsListViewLive::class.java).findViewById<RecyclerView>(AppResources.id.rvList)
        assertEquals(1, rows.adapter!!.itemCount)
        // openFirstForm returns the form screen and the page's interface; the interface is
        // nullable, hence the `!!` on first use.
        val (screen, page) = MainTabs.openFirstForm(main, fragment)
        assertEquals("Daily check", screen.findViewById<TextView>(AppResources.id.tvFormName).text.toString())
        // The org serves no page: the bundled one is loaded by its address.
        assertEquals("file:///android_asset/know_form.html", shadowOf(screen.findViewById<WebView>(AppResources.id.wvForm)).lastLoadedUrl)
        page!!.postMessage("""{"id":"q1","response":"Yes"}""")
        // Only answers to a question are kept.
        page.postMessage("""{"response":"stray"}""")
        // An empty message is also posted: the exact map asserted below shows it adds no answer
        // and does not stop the submit.
        page.postMessage("")
        // The argument is an empty JSON object, yet the saved responses still hold q1, so they
        // come from the answers posted before this call.
        page.submitButton("{}")
        Session.idle()

        @Suppress("UNCHECKED_CAST")
        val responses = MainTabs.read(db.reference.child("clientOrganizations/org1/forms/UserResponses/$uid/form1")) as Map<String, Map<String, Any>>
        val response = responses.values.single()
        assertEquals(mapOf("q1" to "Yes"), response["responses"])
        assertEquals(true, response["isSubmitted"])
        // The success dialog offers to make a PDF of the response.
        assertEquals("Make PDF", ShadowDialog.getLatestDialog().findViewById<TextView>(AppResources.id.tvOk).text.toString())
    }

    /** Turned while open (the screen is made anew), the form still takes the answer and sends it. */
    @Test
    fun aFormTurnedWhileOpenStillTakesTheAnswer() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("form", "more")))
        val uid = MainTabs.seedForm(db)
        val main = MainScreen.open()
        val rows = MainTabs.find(FeedData.tab<FormMainFragment>(main).requireView(), FormsListViewLive::class.java).findViewById<RecyclerView>(AppResources.id.rvList)
        // Lets the list lay out its row before the first row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rows.shownRow(0).findViewById<View>(AppResources.id.rlFormListItem).tap()
        // The intent the main screen started is built into a FormViewActivity here, since
        // Robolectric records started activities without launching them.
        val form = Robolectric.buildActivity(FormViewActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The WebView is looked up on the recreated activity, not the one built above, so the
        // answer goes through the new screen.
        val web = form.recreate().get().findViewById<WebView>(AppResources.id.wvForm)
        // Polls for up to 8000 ms until the interface named KnowJSInterface is attached to the new
        // WebView.
        assertTrue(ChatTestData.waitFor({ shadowOf(web).getJavascriptInterface("KnowJSInterface") != null }, 8000))
        val page = shadowOf(web).getJavascriptInterface("KnowJSInterface") as FormView.FormJavaScriptInterface
        page.postMessage("""{"id":"q1","response":"Yes"}""")
        page.submitButton("{}")
        Session.idle()

        @Suppress("UNCHECKED_CAST")
        val responses = MainTabs.read(db.reference.child("clientOrganizations/org1/forms/UserResponses/$uid/form1")) as Map<String, Map<String, Any>>
        assertEquals(mapOf("q1" to "Yes"), responses.values.single()["responses"])
    }

    /** An image on the form page that fails to load leaves the form open, with no error to dismiss. */
    @Test
    fun anImageOfThePageThatFailsToLoadLeavesTheFormOpen() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("form", "more")))
        MainTabs.seedForm(db)
        val main = MainScreen.open()
        val (screen, _) = MainTabs.openFirstForm(main, FeedData.tab<FormMainFragment>(main))
        val web = screen.findViewById<WebView>(AppResources.id.wvForm)
        // A request for a sub-resource of the page: isForMainFrame is false, which is the case
        // that must not close the form.
        val image = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://cdn.example.com/logo.png"); override fun isForMainFrame() = false
            override fun isRedirect() = false; override fun hasGesture() = false
            override fun getMethod() = "GET"; override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val notFound = object : WebResourceError() { override fun getErrorCode() = -14; override fun getDescription() = "File not found" }
        // The latest dialog is kept so the identity check below shows that the error raised no new
        // one.
        val before = ShadowDialog.getLatestDialog()
        shadowOf(web).webViewClient.onReceivedError(web, image, notFound)
        Session.idle()
        assertTrue(ShadowDialog.getLatestDialog() === before)
        assertFalse(screen.isFinishing)
    }

    /**
     * A workflow form (sections s1, s2): Approve on s1 makes the page ask the app for a colleague
     * (pickContact); the picked one, answered to the page (setResponseBase64), gets section s2 (sendToNext),
     * while s2's own required question waits for him (the page checks only the current section's questions).
     */
    @Test
    fun approveSendsTheNextSectionToTheColleagueTheApproverPicks() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("form", "more")))
        val uid = MainTabs.seedForm(db)
        val org = db.reference.child("clientOrganizations/org1")
        // Turns form1 into a workflow form, with two ordered sections and a required question q2
        // in the second.
        org.child("forms/nuggets/form1/isWorkflowEnabled").setValue(true)
        org.child("forms/nuggets/form1/questions/sections").setValue(mapOf("s1" to mapOf("order" to 1), "s2" to mapOf("order" to 2)))
        org.child("forms/nuggets/form1/questions/q2").setValue(mapOf("title" to "Checked by", "type" to "text", "required" to true, "sectionId" to "s2"))
        // Two active colleagues are seeded so the check at the end can tell that only the picked
        // one, u3, received the response.
        org.child("users/u2").setValue(mapOf("firstName" to "Bruno", "lastName" to "Costa", "isActive" to true))
        org.child("users/u3").setValue(mapOf("firstName" to "Carla", "lastName" to "Dias", "isActive" to true))
        val main = MainScreen.open()
        val (screen, page) = MainTabs.openFirstForm(main, FeedData.tab<FormMainFragment>(main))
        val web = screen.findViewById<WebView>(AppResources.id.wvForm)
        // The page-finished callback is fired by hand, as the shadow WebView only records the
        // loaded URL and runs no page.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        page!!.postMessage("""{"id":"q1","response":"Yes"}""")

        // Approve; the approver backs out of the picker (a harmless mistake): nothing is sent.
        page.pickContact("""{"id":"-send-to","users":[],"groups":[]}""")
        var picker = shadowOf(screen).nextStartedActivity
        assertEquals(UserSearchActivity::class.java.name, picker.component!!.className)
        // A cancel with no data: the screen must stay open and nothing be sent.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_CANCELED, null)
        Session.idle()
        assertFalse(screen.isFinishing)

        // Approve again; Carla is picked.
        page.pickContact("""{"id":"-send-to","users":[],"groups":[]}""")
        picker = shadowOf(screen).nextStartedActivity
        val search = Robolectric.buildActivity(UserSearchActivity::class.java, picker).setup().get()
        search.findViewById<EditText>(AppResources.id.etSearch).setText("Carla")
        val list = search.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.userSearchRv)
        // Waits up to 5000 ms for the search to list its first match before tapping it.
        assertTrue(ChatTestData.waitFor({ list.findViewHolderForAdapterPosition(0) != null }, 5000))
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(AppResources.id.userListRow).tap()
        // The picker's own result intent is passed back to the form screen as its activity result.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, shadowOf(search).resultIntent)
        Session.idle()
        // The app hands the pick to the page, under the id the page asked with.
        val js = shadowOf(web).lastEvaluatedJavascript
        // Takes the argument between `setResponseBase64('` and `')`, removes the escaped line
        // breaks that Base64.DEFAULT puts into longer output, and decodes it back to the JSON the
        // page receives.
        val answer = String(Base64.decode(js.substringAfter("setResponseBase64('").substringBefore("')").replace("\\n", ""), Base64.DEFAULT))
        // The decoded answer is the failure message, so a failing run shows what the page was
        // given.
        assertTrue(answer, answer.contains("\"id\":\"-send-to\"") && answer.contains("\"userId\":\"u3\""))
        // The page sends section s2 to the picked users.
        page.sendToNext("""{"sectionId":"s2","shareRequest":{"users":["u3"]}}""")
        Session.idle()

        assertEquals("Form shared successfully", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        @Suppress("UNCHECKED_CAST")
        val responses = MainTabs.read(org.child("forms/UserResponses/$uid/form1")) as Map<String, Map<String, Any>>
        // The key of the single saved response is the one the receiver's lookup entry must use.
        val (key, response) = responses.entries.single()
        assertEquals("s2", response["sectionId"])
        assertEquals(mapOf("q1" to "Yes"), response["responses"])
        @Suppress("UNCHECKED_CAST")
        val received = MainTabs.read(org.child("forms/Lookups/u3/receivedResponses/form1/$key")) as Map<String, Any>
        assertEquals("Ana Silva", received["senderName"])
        assertNull(MainTabs.read(org.child("forms/Lookups/u2/receivedResponses")))
    }
}
