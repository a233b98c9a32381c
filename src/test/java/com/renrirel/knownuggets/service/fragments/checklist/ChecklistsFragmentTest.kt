/*
 * One test seeds three "Store" checklists and shows the CHECKLIST bottom tab. It reads the
 * adapter's labels to check the sort order, then types into the filter box one letter at a time
 * and compares the rows actually shown after each letter. After clearing the filter, it taps the
 * second row and passes the intent through a Parcel before building ChecklistActivity. This means
 * the checklist must survive writing and reading the parcel. On the opened checklist it ticks one
 * item and reads another stored as checked.
 */
package com.renrirel.knownuggets.service.fragments.checklist

import com.renrirel.knownuggets.service.tapRow
import com.renrirel.knownuggets.service.tap
import android.content.Intent
import android.os.Parcel
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggets.service.activities.checkList.ChecklistActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.modelClasses.Checklist
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The CHECKLIST tab lists the org's checklists, sorted, and filters them by the text typed; a tapped one opens and its items tick. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class ChecklistsFragmentTest {

    @Test
    fun checklistTabListsOpensAndTicksAChecklist() {
        // Bottom tabs are limited to checklist and more, so the checklist tab is found among them.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("checklist", "more")))
        // "Till counted" has no checked key, while "Float set" is stored as checked; both are read
        // at the end.
        db.reference.child("clientOrganizations/org1/checklists/c1").setValue(mapOf(
            "name" to "Opening", "type" to "Store",
            "checklistItems" to listOf(mapOf("name" to "Lights on", "checked" to false), mapOf("name" to "Till counted"),
                mapOf("name" to "Float set", "checked" to true))))
        db.reference.child("clientOrganizations/org1/checklists/c2").setValue(mapOf("name" to "Closing", "type" to "Store",
            "checklistItems" to listOf(mapOf("name" to "Lock doors"))))
        db.reference.child("clientOrganizations/org1/checklists/c3").setValue(mapOf("name" to "Overnight", "type" to "Store",
            "checklistItems" to listOf(mapOf("name" to "Alarm set"))))

        val main = MainScreen.open()
        val fragment = FeedData.tab<ChecklistsFragment>(main)
        val list = fragment.requireView().findViewById<ListView>(AppResources.id.checklistView)
        // Its filter box says what it does.
        assertEquals("Filter", fragment.requireView().findViewById<android.widget.EditText>(AppResources.id.filterBar).hint.toString())
        // Sorted by "type: name".
        assertEquals(listOf("Store: Closing", "Store: Opening", "Store: Overnight"), (0 until list.adapter.count).map {
            // getView builds each row off-screen, so this reads the adapter's full order
            // regardless of what the list displays.
            list.adapter.getView(it, null, list).findViewById<TextView>(AppResources.id.checklistLabel).text.toString() })
        // Typed letter by letter, the filter shows the lists whose name holds the text typed so far; cleared, all again.
        val filter = fragment.requireView().findViewById<android.widget.EditText>(AppResources.id.filterBar)
        filter.tap()
        // Reads only the attached child rows, meaning what the filtered list displays right now.
        val shown = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(AppResources.id.checklistLabel).text.toString() } }
        val all = listOf("Store: Closing", "Store: Opening", "Store: Overnight")
        // Trace: "n" matches all three names; "ni" matches Opening and Overnight but not Closing
        // ("in", not "ni"); "nig", "nigh" and "night" match only Overnight.
        for ((letter, rows) in listOf("n" to all, "i" to listOf("Store: Opening", "Store: Overnight"), "g" to listOf("Store: Overnight"),
                "h" to listOf("Store: Overnight"), "t" to listOf("Store: Overnight"))) {
            filter.text.append(letter)
            // Waits for the shown rows to match. The assertion after it then uses the typed text
            // as its message, so a failure names the step.
            ChatTestData.waitFor({ shown() == rows })
            assertEquals(filter.text.toString(), rows, shown())
        }
        filter.text.clear()
        ChatTestData.waitFor({ shown() == all })
        assertEquals(all, shown())
        // After clearing, row 1 in sorted order is "Store: Opening", which the name check below
        // expects.
        list.tapRow(1)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ChecklistActivity::class.java.name, started.component!!.className)
        // The checklist crosses to the new screen in a parcel, as between processes.
        val parcel = Parcel.obtain()
        // Writing the intent out and reading it back from the start gives the new screen a fresh
        // copy, not the original objects.
        started.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val delivered = Intent.CREATOR.createFromParcel(parcel)
        val screen = Robolectric.buildActivity(ChecklistActivity::class.java, delivered).setup().get()
        assertEquals("Opening", screen.findViewById<TextView>(AppResources.id.checklistName).text.toString())
        val items = screen.findViewById<ListView>(AppResources.id.checklistItemView)
        // Lets the item list lay out its rows before the children are read.
        com.renrirel.knownuggets.service.Session.idle()
        // The row the list shows (a view made with getView outside the list is not on screen).
        val box = items.getChildAt(1 - items.firstVisiblePosition).findViewById<CheckBox>(AppResources.id.checklistItemBox)
        // Item 1 in stored order is "Till counted". Subtracting firstVisiblePosition turns the
        // item index into a child index.
        assertEquals("Till counted", box.text.toString())
        box.tap()
        // Tapping the box updates the adapter's ChecklistItem, not just the box on screen.
        assertTrue((items.adapter.getItem(1) as com.renrirel.knownuggetssdk.modelClasses.ChecklistItem).isChecked)
        // An item stored ticked shows ticked.
        assertTrue(items.getChildAt(2 - items.firstVisiblePosition).findViewById<CheckBox>(AppResources.id.checklistItemBox).isChecked)
    }
}
