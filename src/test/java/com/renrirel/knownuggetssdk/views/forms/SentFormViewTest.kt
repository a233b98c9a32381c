package com.renrirel.knownuggetssdk.views.forms

import android.widget.ExpandableListView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.forms.FormMainFragment
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggets.service.fragments.forms.MyResponseFormsFragment
import com.renrirel.knownuggets.service.fragments.forms.ReceivedFormFragment
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 36: the Sent and Received tabs list the forms the user sent and received responses of. */
@RunWith(RobolectricTestRunner::class)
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
}
