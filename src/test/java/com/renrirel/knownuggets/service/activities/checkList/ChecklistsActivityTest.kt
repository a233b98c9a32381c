package com.renrirel.knownuggets.service.activities.checkList

import android.widget.ListView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.Checklist
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 33 from Tools: the checklists screen lists the org's checklists sorted by "type: name" and opens one. */
@RunWith(RobolectricTestRunner::class)
class ChecklistsActivityTest {

    @Test
    fun checklistsScreenListsSortedAndOpensOne() {
        val db = Session.signIn()
        val checklists = db.reference.child("clientOrganizations/org1/checklists")
        checklists.child("c1").setValue(mapOf("name" to "Opening", "type" to "Store", "checklistItems" to listOf(mapOf("name" to "Lights on"))))
        checklists.child("c2").setValue(mapOf("name" to "Closing", "type" to "Store", "checklistItems" to listOf(mapOf("name" to "Lock doors"))))

        val screen = Robolectric.buildActivity(ChecklistsActivity::class.java).setup().get()
        Session.idle()
        val list = screen.findViewById<ListView>(AppResources.id.checklistView)
        assertEquals(listOf("Closing", "Opening"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as Checklist).name })

        list.performItemClick(list.adapter.getView(1, null, list), 1, 0)
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ChecklistActivity::class.java.name, next.component!!.className)
        assertEquals("c1", (next.getSerializableExtra("checklist") as Checklist).key)
    }
}
