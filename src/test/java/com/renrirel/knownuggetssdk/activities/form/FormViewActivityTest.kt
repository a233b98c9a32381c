package com.renrirel.knownuggetssdk.activities.form

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.forms.FormMainFragment
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.views.forms.FormsListViewLive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 34: a form shared with the user is listed on the FORM tab, opens, takes an answer and is submitted. */
@RunWith(RobolectricTestRunner::class)
class FormViewActivityTest {

    @Test
    fun sharedFormOpensFromTheFormTabAndIsSubmitted() {
        val db = Session.signIn()
        val uid = MainTabs.seedForm(db)

        val (main, fragment) = MainTabs.open("form", FormMainFragment::class.java)
        val list = MainTabs.find(fragment.requireView(), FormsListViewLive::class.java)
        val rows = list.findViewById<RecyclerView>(AppResources.id.rvList)
        assertEquals(1, rows.adapter!!.itemCount)
        // A row takes a tap a second after the last one (the device has been up for longer).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        MainTabs.row(rows, 0).findViewById<android.view.View>(AppResources.id.rlFormListItem).performClick()

        val (screen, page) = MainTabs.openForm(shadowOf(main).nextStartedActivity)
        assertEquals("Daily check", screen.findViewById<TextView>(AppResources.id.tvFormName).text.toString())
        page!!.postMessage("""{"id":"q1","response":"Yes"}""")
        page.submitButton("{}")
        Session.idle()

        @Suppress("UNCHECKED_CAST")
        val responses = MainTabs.read(db.reference.child("clientOrganizations/org1/forms/UserResponses/$uid/form1")) as Map<String, Map<String, Any>>
        val response = responses.values.single()
        assertEquals(mapOf("q1" to "Yes"), response["responses"])
        assertEquals(true, response["isSubmitted"])
    }
}
