package com.renrirel.knownuggetssdk.views.forms

import android.view.View
import android.widget.ExpandableListView
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.forms.FormMainFragment
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggets.service.fragments.forms.MyResponseFormsFragment
import com.renrirel.knownuggets.service.fragments.forms.ReceivedFormFragment
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts
import com.renrirel.knownuggetssdk.views.forms.received.ReceivedFormView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 36: the Sent and Received tabs list the forms the user sent and received responses of. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SentFormViewTest {

    @Test
    fun sentAndReceivedTabsListTheirForms() {
        val db = Session.signIn()
        val uid = Helper.getUserUid(RuntimeEnvironment.getApplication())
        val lookups = db.reference.child("clientOrganizations/org1/forms/Lookups/$uid")
        lookups.child("submittedForms/form1").setValue(mapOf("name" to "Daily check", "createdAt" to 1_700_000_000_000L))
        lookups.child("submittedForms/form2").setValue(mapOf("name" to "Incident", "createdAt" to 1_710_000_000_000L))
        lookups.child("receivedForms/form3").setValue(mapOf("name" to "Leave form", "receivedAt" to 1_705_000_000_000L,
            "status" to mapOf("resp7" to false)))

        val (_, fragment) = MainTabs.open("form", FormMainFragment::class.java)
        val tabs = fragment.childFragmentManager.fragments
        val sent = tabs.filterIsInstance<MyResponseFormsFragment>().single().requireView().findViewById<ExpandableListView>(AppResources.id.expList)
        val received = tabs.filterIsInstance<ReceivedFormFragment>().single().requireView().findViewById<ExpandableListView>(AppResources.id.expList)
        Session.idle()
        assertEquals(2, sent.expandableListAdapter.groupCount)
        assertEquals(1, received.expandableListAdapter.groupCount)
    }

    /**
     * A received group opens on its responses and keeps its pending count as responses arrive;
     * a response opens in the form screen. The lookups are seeded as the backend's share fan-out
     * writes them for the recipient.
     */
    @Test
    fun aReceivedGroupOpensOnItsResponses() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "form", "more")))
        val lookups = db.reference.child("clientOrganizations/${Session.ORG}/forms/Lookups/${MainScreen.UID}")
        lookups.child("receivedForms/form3").setValue(mapOf("name" to "Leave form", "receivedAt" to 1_705_000_000_000L,
            "status" to mapOf("resp1" to false)))
        lookups.child("receivedResponses/form3/resp1").setValue(mapOf("createdAt" to 1_705_000_000_001L, "userName" to "Bea Cruz",
            "userId" to "u2", "senderId" to "u2", "status" to "pending"))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        main.findViewById<TabLayout>(com.renrirel.knownuggets.service.AppResources.id.tabLayout).getTabAt(1)!!.select()
        Session.idle()
        main.findViewById<TabLayout>(com.renrirel.knownuggets.service.AppResources.id.formTabs).getTabAt(3)!!.select()
        Session.idle()
        val received = MainTabs.find(main.findViewById(com.renrirel.knownuggets.service.AppResources.id.viewPager),
            ReceivedFormView::class.java).findViewById<ExpandableListView>(AppResources.id.expList)
        assertEquals(listOf(listOf("Leave form", "1")), rows(received))
        received.performItemClick(received.getChildAt(0), 0, 0)
        Session.idle()
        assertEquals("Bea Cruz", rows(received)[1][1])

        // A second response fans out: the group lists it and counts two pending.
        lookups.child("receivedForms/form3/status/resp2").setValue(false)
        lookups.child("receivedResponses/form3/resp2").setValue(mapOf("createdAt" to 1_705_000_000_002L, "userName" to "Carla Dias",
            "userId" to "u3", "senderId" to "u3", "status" to "pending"))
        Session.idle()
        assertEquals(listOf("Leave form", "2"), rows(received)[0])
        assertEquals(listOf("Carla Dias", "Bea Cruz"), rows(received).drop(1).map { it[1] })

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        received.getChildAt(2).findViewById<View>(AppResources.id.rlFormListItem).performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(FormViewActivity::class.java.name, open.component!!.className)
        assertEquals("resp1", open.getStringExtra("formResponseId"))
        assertEquals("u2", open.getStringExtra("userId"))
    }

    private fun rows(list: ExpandableListView): List<List<String>> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }
}
