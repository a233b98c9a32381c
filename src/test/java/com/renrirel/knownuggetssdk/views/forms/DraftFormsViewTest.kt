/*
 * Runs the draft path of a form end to end under Robolectric, against the database `db` points at.
 * The first test opens the Form tab's first form and answers q1 through the page's message
 * channel. It keeps the form as a draft on leaving, finds it on the Drafts page, resumes it from
 * there and submits it, reading the database at each step. The second test opens the form twice,
 * keeping the first visit and discarding the second. Each tap or back press is followed by
 * Session.idle, so the dialog and the writes it causes are in place before the next read.
 */
package com.renrirel.knownuggetssdk.views.forms

import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.forms.DraftFormsFragment
import com.renrirel.knownuggets.service.fragments.forms.FormMainFragment
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.views.forms.draft.DraftFormsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A form opened from the Form tab and left unsubmitted is kept as a draft when the user says so on leaving, listed on the Drafts tab, resumed and then submitted. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class DraftFormsViewTest {

    @Test
    fun unsubmittedFormIsADraftThatResumesAndSubmits() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("form", "more")))
        // The value returned here is the user id that the UserDrafts and UserResponses paths below
        // are keyed by.
        val uid = MainTabs.seedForm(db)
        val forms = db.reference.child("clientOrganizations/org1/forms")
        val main = MainScreen.open()
        val fragment = FeedData.tab<FormMainFragment>(main)
        Session.idle()
        // The Forms page takes the tab's height below its tabs and search.
        assertTrue(MainTabs.find(fragment.requireView(), FormsListViewLive::class.java).height > fragment.requireView().height * 3 / 4)
        val (first, page) = MainTabs.openFirstForm(main, fragment)
        // The answer q1 = No posted here is what the submitted response must hold at the end.
        page!!.postMessage("""{"id":"q1","response":"No"}""")
        // Leaving asks whether to keep the form as a draft; Yes keeps it.
        first.onBackPressed()
        Session.idle()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("Save this form as a draft?", ask.findViewById<TextView>(AppResources.id.tvMessage).text.toString())
        Session.idle()
        ask.findViewById<android.view.View>(AppResources.id.tvYes).tap()
        Session.idle()
        // single() requires exactly one draft under form1; its key is then expected on the resume
        // intent and as the key of the submitted response.
        @Suppress("UNCHECKED_CAST")
        val draftKey = (MainTabs.read(forms.child("UserDrafts/$uid/form1")) as Map<String, Any>).keys.single()

        // Page 1 of the form tabs holds the DraftFormsFragment picked out on the next line.
        MainScreen.openTab(MainTabs.find(fragment.requireView(), TabLayout::class.java), 1)
        val drafts = fragment.childFragmentManager.fragments.filterIsInstance<DraftFormsFragment>().single()
        val list = MainTabs.find(drafts.requireView(), DraftFormsView::class.java).findViewById<RecyclerView>(AppResources.id.rvList)
        assertEquals(1, list.adapter!!.itemCount)
        // Lets a second of main-looper time pass before the draft row is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        list.shownRow(0).findViewById<android.view.View>(AppResources.id.rlFormListItem).tap()
        val resume = shadowOf(main).nextStartedActivity
        // The resume intent names the draft by its key, so the later submit writes under that same
        // key.
        assertEquals(draftKey, resume.getStringExtra("editedFormResponseKey"))

        val (editing, _) = MainTabs.openForm(resume)
        // The saved answers come back through a 700 ms timer on its own thread, then the page loads.
        Thread.sleep(1500)
        // Runs what the timer thread posted to the main looper while the test slept.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val resumed = shadowOf(editing.findViewById<android.webkit.WebView>(AppResources.id.wvForm))
            .getJavascriptInterface("KnowJSInterface") as FormView.FormJavaScriptInterface
        // The argument is empty JSON, so the q1 answer checked below can only come from the
        // restored draft.
        resumed.submitButton("{}")
        Session.idle()
        @Suppress("UNCHECKED_CAST")
        val response = MainTabs.read(forms.child("UserResponses/$uid/form1/$draftKey")) as Map<String, Any>
        assertEquals(mapOf("q1" to "No"), response["responses"])
        assertEquals(true, response["isSubmitted"])
        // Submitting removes the form's drafts node altogether.
        assertNull(MainTabs.read(forms.child("UserDrafts/$uid/form1")))
    }

    @Test
    fun leavingANewFormUnsavedKeepsTheDraftsOfThatForm() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("form", "more")))
        val drafts = db.reference.child("clientOrganizations/org1/forms/UserDrafts/${MainTabs.seedForm(db)}/form1")
        val main = MainScreen.open()
        val fragment = FeedData.tab<FormMainFragment>(main)
        Session.idle()
        // A first visit is kept as a draft; a second, new one is left without saving, and only its own draft goes.
        var kept: Any? = null
        // Keeping comes first, so a draft already exists when the second, unsaved visit leaves.
        for (keep in listOf(true, false)) {
            val (screen, page) = MainTabs.openFirstForm(main, fragment)
            page!!.postMessage("""{"id":"q1","response":"No"}""")
            screen.onBackPressed()
            Session.idle()
            // Yes keeps the visit as a draft; No leaves without saving.
            ShadowDialog.getLatestDialog().findViewById<android.view.View>(if (keep) AppResources.id.tvYes else AppResources.id.tvNo).tap()
            Session.idle()
            if (keep) kept = MainTabs.read(drafts)
        }
        assertTrue(kept is Map<*, *>)
        // Equality with the snapshot taken after the first visit shows the discarded visit neither
        // added nor removed a draft.
        assertEquals(kept, MainTabs.read(drafts))
    }
}
