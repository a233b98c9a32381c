package com.renrirel.knownuggetssdk.activities.form

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.forms.FormMainFragment
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.views.forms.FormsListViewLive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Job 34: a form shared with the user is listed on the FORM tab, opens, takes an answer and is submitted; the success dialog offers a PDF. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class FormViewActivityTest {

    @Test
    fun sharedFormOpensFromTheFormTabAndIsSubmitted() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("form", "more")))
        val uid = MainTabs.seedForm(db)

        val main = MainScreen.open()
        val fragment = FeedData.tab<FormMainFragment>(main)
        val rows = MainTabs.find(fragment.requireView(), FormsListViewLive::class.java).findViewById<RecyclerView>(AppResources.id.rvList)
        assertEquals(1, rows.adapter!!.itemCount)
        val (screen, page) = MainTabs.openFirstForm(main, fragment)
        assertEquals("Daily check", screen.findViewById<TextView>(AppResources.id.tvFormName).text.toString())
        page!!.postMessage("""{"id":"q1","response":"Yes"}""")
        // Only answers to a question are kept.
        page.postMessage("""{"response":"stray"}""")
        page.postMessage("")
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
}
