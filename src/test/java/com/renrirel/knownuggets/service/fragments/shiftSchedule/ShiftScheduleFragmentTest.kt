package com.renrirel.knownuggets.service.fragments.shiftSchedule

import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggets.service.box
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData.HOUR
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData.UID
import com.renrirel.knownuggetssdk.activities.shiftDetail.AllShiftDetailActivity
import com.renrirel.knownuggetssdk.activities.shiftDetail.ShiftDetailActivity
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.AllShiftItem
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import com.renrirel.knownuggetssdk.AppResources as Sdk

/** The Schedule tab: my shifts, open shifts to pick up, the manager's roster. */
@RunWith(RobolectricTestRunner::class)
class ShiftScheduleFragmentTest {

    private fun open(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        return main
    }

    private fun tabs(main: MainActivity): List<String> {
        val tabs = main.findViewById<TabLayout>(AppResources.id.mTabLayout)
        if (tabs.visibility != View.VISIBLE) return emptyList()
        return (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(AppResources.id.tvTabName).text.toString()
        }
    }

    @Test
    fun myShiftsListsMyShiftsOfTheWeekAndOpensOne() {
        val db = ShiftData.signIn()
        val now = System.currentTimeMillis()
        ShiftData.shift(db, "s1", UID, now + HOUR, location = "Store 12")
        ShiftData.shift(db, "s2", "someone-else", now + HOUR, location = "Store 40")
        // A busy week: four shifts on its Sunday and four on its Saturday, more than the screen holds.
        fun weekday(day: Int) = Calendar.getInstance().apply { timeInMillis = ShiftData.midnight(); set(Calendar.DAY_OF_WEEK, day) }.timeInMillis
        for (i in 0..3) {
            ShiftData.shift(db, "sun$i", UID, weekday(Calendar.SUNDAY) + (6 + 3 * i) * HOUR, location = "Sunday store $i")
            ShiftData.shift(db, "sat$i", UID, weekday(Calendar.SATURDAY) + (6 + 3 * i) * HOUR, location = "Saturday store $i")
        }

        val main = open()
        // Neither open shifts nor the roster: the pager has only "my shifts" and no tab strip.
        assertEquals(emptyList<String>(), tabs(main))
        val list = main.findViewById<View>(AppResources.id.shiftListView)
        val texts = ShiftData.texts(list)
        assertTrue(texts.toString(), texts.contains("Store 12"))
        assertFalse(texts.toString(), texts.contains("Store 40"))
        // Each day of the week (Sunday to Saturday) heads its rows: my shift's day lists the shift and no
        // "No shift assigned"; a weekday without a shift lists that.
        val label = { time: Long -> java.text.SimpleDateFormat("EEE, MMM dd", java.util.Locale.US).format(java.util.Date(time)) }
        val shiftDay = ShiftData.texts(ShiftData.row(list, label(now + HOUR)))
        assertTrue(shiftDay.toString(), shiftDay.contains("Store 12") && !shiftDay.contains("No shift assigned"))
        val freeDay = (Calendar.MONDAY..Calendar.FRIDAY).map { weekday(it) }.first { label(it) != label(now + HOUR) }
        val otherDay = ShiftData.texts(ShiftData.row(list, label(freeDay)))
        assertEquals(listOf("No shift assigned"), otherDay.drop(1))

        // Picking a day of the week strip brings that day's shifts on screen: Saturday's, then Sunday's.
        // Saturday's cell lies clear of the "+" button.
        val week = main.findViewById<View>(Sdk.id.hcv)
        val saturday = week.findViewById<View>(Sdk.id.daySeven)
        assertFalse(android.graphics.Rect.intersects(box(saturday), box(main.findViewById(AppResources.id.fabPlus))))
        saturday.tap()
        ShiftData.slidePages(main)
        assertTrue(ShiftData.texts(list).containsAll(listOf("Saturday store 0", "Saturday store 3")))
        assertFalse(ShiftData.texts(list).contains("Sunday store 0"))
        week.findViewById<View>(Sdk.id.dayOne).tap()
        ShiftData.slidePages(main)
        assertTrue(ShiftData.texts(list).containsAll(listOf("Sunday store 0", "Sunday store 3")))
        assertFalse(ShiftData.texts(list).contains("Saturday store 3"))

        ShiftData.row(list, "Store 12").findViewById<View>(Sdk.id.cvShiftDetails).tap()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(ShiftDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("myshift", detail.getStringExtra("pageType"))
        assertEquals("s1", (detail.getSerializableExtra("shiftListItem") as ShiftListItem).key)
    }

    @Test
    fun openShiftsListTheShiftsICanStillTakeAndAcceptingOneMakesItMine() {
        val db = ShiftData.signIn(mapOf("isOpenShift" to true), user = mapOf("role" to "cashier"))
        val start = System.currentTimeMillis() + HOUR
        ShiftData.shift(db, "o1", "open-shift", start, location = "Store 9", extra = mapOf("availableSlots" to 1L))
        ShiftData.shift(db, "o2", "open-shift", start, location = "Store 8", extra = mapOf("availableSlots" to 0L))
        ShiftData.shift(db, "o3", "open-shift", start, location = "Store 7",
            extra = mapOf("availableSlots" to 1L, "events" to mapOf(UID to "accepted")))
        ShiftData.shift(db, "o4", "open-shift", start, location = "Store 6",
            extra = mapOf("availableSlots" to 1L, "forUsers" to mapOf("role" to listOf("stocker"))))

        val main = open()
        assertEquals(listOf("My shifts", "Open shifts"), tabs(main))
        // The list asks the roster backend which open shifts of each day are offered to me.
        val day = ShiftData.day(start)
        val asked = (ShiftData.value(db.reference.child("RPC/UserOpenShifts/request")) as Map<*, *>).values.map { it as Map<*, *> }
        assertTrue(asked.any { it["day"] == day && it["userId"] == UID && it["organization"] == Session.ORG })
        ShiftData.showTab(main, "Open shifts")
        val list = main.findViewById<View>(com.renrirel.knownuggets.service.R.id.openShiftListView)
        val texts = ShiftData.texts(list)
        assertTrue(texts.toString(), texts.contains("Store 9"))
        // No free slot, already taken by me, or for another role: not offered.
        assertFalse(texts.toString(), texts.contains("Store 8"))
        assertFalse(texts.toString(), texts.contains("Store 7"))
        assertFalse(texts.toString(), texts.contains("Store 6"))

        ShiftData.row(list, "Store 9").findViewById<View>(Sdk.id.cvShiftDetails).tap()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("openshift", intent.getStringExtra("pageType"))
        val detail = Robolectric.buildActivity(ShiftDetailActivity::class.java, intent).setup().get()
        Session.idle()
        val accept = detail.findViewById<View>(Sdk.id.bAccept)
        assertEquals(View.VISIBLE, accept.visibility)
        ShiftData.settle()
        accept.tap()
        Session.idle()
        assertTrue(detail.isFinishing)

        // The roster backend hands the shift to me: it leaves the open shifts and joins my shifts.
        val shift = ShiftData.value(ShiftData.org(db).child("shifts/days/$day/o1")) as Map<*, *>
        assertEquals(UID, shift["userId"])
        assertEquals("accepted", (shift["events"] as Map<*, *>)[UID])
        assertFalse(ShiftData.texts(list).contains("Store 9"))
        assertTrue(ShiftData.texts(main.findViewById(AppResources.id.shiftListView)).contains("Store 9"))
    }

    @Test
    fun theRosterAsksForTheWeekAndListsEachLocationsStaff() {
        val db = ShiftData.signIn(mapOf("isOpenShift" to true, "isAllShift" to true))
        val org = ShiftData.org(db)
        org.child("config/locations").setValue(mapOf("loc1" to mapOf("name" to "Store 12", "active" to true),
            "loc2" to mapOf("name" to "Closed store", "active" to false)))
        // Today's shifts: two staff and an open shift at Store 12, one at the closed store.
        val nine = ShiftData.midnight() + 9 * HOUR
        ShiftData.shift(db, "s1", "u2", nine)
        ShiftData.shift(db, "s2", "u3", nine + 4 * HOUR)
        ShiftData.shift(db, "o1", "open-shift", nine, extra = mapOf("availableSlots" to 1L))
        ShiftData.shift(db, "s3", "u4", nine, extra = mapOf("locationId" to "loc2"))

        val main = open()
        assertEquals(listOf("My shifts", "Open shifts", "All shifts"), tabs(main))
        val request = ShiftData.latest(db.reference.child("RPC/getShifts/request")).second
        assertEquals(Session.ORG, request["organization"])
        assertEquals(UID, request["userId"])
        val weekStart = request["startDate"] as Long
        val weekEnd = request["endDate"] as Long
        assertTrue(System.currentTimeMillis() in weekStart..weekEnd)

        // The roster backend answers with the week's staff count per day and location.
        val today = ShiftData.day()
        ShiftData.showTab(main, "All shifts")
        val list = main.findViewById<View>(AppResources.id.all_shift_list_view)
        assertEquals("2 employees", ShiftData.row(list, "Store 12").findViewById<TextView>(Sdk.id.tvAllShiftEmployeeCount).text.toString())
        assertFalse(ShiftData.texts(list).contains("Closed store"))

        // A third staff member at Store 12 today: the roster opened again follows the backend's new answer.
        ShiftData.shift(db, "s4", "u5", nine + 6 * HOUR)
        val again = open()
        ShiftData.showTab(again, "All shifts")
        val row = ShiftData.row(again.findViewById(AppResources.id.all_shift_list_view), "Store 12")
        assertEquals("3 employees", row.findViewById<TextView>(Sdk.id.tvAllShiftEmployeeCount).text.toString())
        row.findViewById<View>(Sdk.id.all_shift_row_layout).tap()
        val intent = shadowOf(again).nextStartedActivity
        assertEquals(AllShiftDetailActivity::class.java.name, intent.component!!.className)
        val item = intent.getSerializableExtra("shiftItem") as AllShiftItem
        assertEquals(today, item.date)
        assertEquals("loc1", item.locationId)
    }

    @Test
    fun theRosterListsTheOrgsFirstStoreOnceItIsAdded() {
        val db = ShiftData.signIn(mapOf("isOpenShift" to true, "isAllShift" to true))
        // No stores yet: the roster lists none.
        val first = open()
        ShiftData.showTab(first, "All shifts")
        assertFalse(ShiftData.texts(first.findViewById(AppResources.id.all_shift_list_view)).contains("Store 12"))

        // The manager adds the first store and a shift there today; the roster opened again lists it.
        ShiftData.org(db).child("config/locations/loc1").setValue(mapOf("name" to "Store 12", "active" to true))
        ShiftData.shift(db, "s1", "u2", ShiftData.midnight() + 9 * HOUR)
        val again = open()
        ShiftData.showTab(again, "All shifts")
        ShiftData.row(again.findViewById(AppResources.id.all_shift_list_view), "Store 12")
    }
}
