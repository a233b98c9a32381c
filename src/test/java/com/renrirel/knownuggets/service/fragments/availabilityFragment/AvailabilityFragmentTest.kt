package com.renrirel.knownuggets.service.fragments.availabilityFragment

import android.view.View
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.overTime.MoreTab
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData.HOUR
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.availability.AvailabilityCreateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import com.renrirel.knownuggetssdk.AppResources as Sdk

/** Job 60: my availability for the week (More → Availability), and setting it for a day. */
@RunWith(RobolectricTestRunner::class)
class AvailabilityFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The list asks for the week after a short pause on a timer thread. */
    private fun awaitRequest() {
        Thread.sleep(1500)
        Session.idle()
    }

    @Test
    fun myWeekShowsTheAnsweredAvailabilityAndADayWithoutOneCanBeSet() {
        val db = Session.signIn()
        val uid = Helper.getUserUid(app)
        val main = MoreTab.open(myRequests = "availability")
        val screen = MoreTab.tap(main, AppResources.id.recyclerView_my_request, app.getString(AppResources.string.availabilityC))
        assertTrue(screen is AvailabilityFragment)
        awaitRequest()

        val request = ShiftData.latest(db.reference.child("RPC/userAvailability/request")).second
        assertEquals(uid, request["userId"])
        assertEquals(Session.ORG, request["organization"])
        assertTrue(System.currentTimeMillis() in (request["startDate"] as Long)..(request["endDate"] as Long))

        // The availability backend answers into the user's availability node for each day.
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        db.reference.child("clientOrganizations/${Session.ORG}/shifts/Availability/$uid/${ShiftData.day(today.timeInMillis)}/a1").setValue(mapOf(
            "startTime" to today.timeInMillis + 9 * HOUR, "endTime" to today.timeInMillis + 17 * HOUR, "isAvailable" to false))
        Session.idle()
        val view = screen.requireView()
        val row = ShiftData.row(view, "09:00 AM - 05:00 PM")
        assertEquals(View.VISIBLE, row.findViewById<View>(Sdk.id.tvUnAvailabilityStatus).visibility)
        assertEquals(View.GONE, row.findViewById<View>(Sdk.id.tvAvailabilityStatus).visibility)

        // Adding opens the form; with no later availability listed it starts on the next day.
        view.findViewById<View>(Sdk.id.llAdd).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AvailabilityCreateActivity::class.java.name, intent.component!!.className)

        val form = Robolectric.buildActivity(AvailabilityCreateActivity::class.java, intent).setup().get()
        form.findViewById<View>(Sdk.id.ll_unavailable_to_work).performClick()
        form.findViewById<View>(Sdk.id.btnSave).performClick()
        Session.idle()
        val (key, add) = (ShiftData.value(db.reference.child("RPC/addUserAvailability/request")) as Map<*, *>).entries.single()
        add as Map<*, *>
        assertEquals(false, add["isAvailable"])
        assertEquals("23:59", add["endTime"])
        assertTrue(add["repeatStart"] as Long > System.currentTimeMillis())
        assertEquals("0:0", add["startTime"])
        assertEquals(uid, add["userId"])
        db.reference.child("RPC/addUserAvailability/response/$key").setValue(mapOf("success" to true))
        Session.idle()
        assertEquals(app.getString(Sdk.string.availability_saved), ShadowToast.getTextOfLatestToast())
        assertTrue(form.isFinishing)
    }
}
