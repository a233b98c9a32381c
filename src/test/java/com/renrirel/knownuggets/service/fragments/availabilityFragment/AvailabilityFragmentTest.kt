/*
 * Tests the Availability screen opened from More. The test first checks the week request the
 * screen writes to RPC/userAvailability/request. It then adds an all-day unavailable day through
 * AvailabilityCreateActivity and checks the single request written to
 * RPC/addUserAvailability/request, the saved toast, and the form closing. Finally it finds
 * tomorrow's row in the list, turning the calendar one page forward when tomorrow begins a new
 * week. The awaitRequest and nextWeek helpers handle the timer delay and the calendar paging.
 */
package com.renrirel.knownuggets.service.fragments.availabilityFragment

import com.renrirel.knownuggets.service.tap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.overTime.MoreTab
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.availability.AvailabilityCreateActivity
import com.renrirel.knownuggetssdk.calendarView.HorizontalCalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.concurrent.TimeUnit
import com.renrirel.knownuggetssdk.AppResources as Sdk

/** My availability for the week (More → Availability), and setting it for a day. */
@RunWith(RobolectricTestRunner::class)
class AvailabilityFragmentTest {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The list asks for the week after a short pause on a timer thread. */
    private fun awaitRequest() {
        // A real sleep, since idling the main looper does not advance a timer thread. Session.idle
        // then processes what the timer posted.
        Thread.sleep(1500)
        Session.idle()
    }

    /** Shows the calendar's next week, as a swipe does. */
    private fun nextWeek(view: View) {
        // Lets the calendar finish laying out before its visible position is read.
        ShiftData.settle()
        val calendar = view.findViewById<HorizontalCalendarView>(Sdk.id.hcv).findViewById<RecyclerView>(Sdk.id.recycler_view)
        // Scrolls to one past the first fully visible day, which moves the calendar a page as a
        // swipe would.
        calendar.smoothScrollToPosition((calendar.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() + 1)
        // Advances the main looper by 2 seconds so the smooth scroll completes. awaitRequest then
        // waits for the new week's request.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        awaitRequest()
    }

    @Test
    fun aDaySetUnavailableIsListedOnThatDay() {
        val db = MoreTab.signIn(listOf("availability"))
        val uid = Helper.getUserUid(app)
        val main = MoreTab.open()
        val screen = MoreTab.tap(main, AppResources.id.recyclerView_my_request, app.getString(AppResources.string.availabilityC))
        assertTrue(screen is AvailabilityFragment)
        awaitRequest()

        // The map written by the screen's most recent week request.
        val request = ShiftData.latest(db.reference.child("RPC/userAvailability/request")).second
        assertEquals(uid, request["userId"])
        assertEquals(Session.ORG, request["organization"])
        // The requested range must contain the current time, which means the first request covers
        // the current week.
        assertTrue(System.currentTimeMillis() in (request["startDate"] as Long)..(request["endDate"] as Long))

        // Adding opens the form; with no later availability listed it starts on the next day.
        val view = screen.requireView()
        view.findViewById<View>(Sdk.id.llAdd).tap()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AvailabilityCreateActivity::class.java.name, intent.component!!.className)

        val form = Robolectric.buildActivity(AvailabilityCreateActivity::class.java, intent).setup().get()
        form.findViewById<View>(Sdk.id.ll_unavailable_to_work).tap()
        form.findViewById<View>(Sdk.id.btnSave).tap()
        Session.idle()
        // values.single() requires exactly one add request under that node.
        val add = (ShiftData.value(db.reference.child("RPC/addUserAvailability/request")) as Map<*, *>).values.single() as Map<*, *>
        assertEquals(false, add["isAvailable"])
        // Start "0:0" and end "23:59" cover the whole day. A repeatStart later than now matches
        // the next day.
        assertEquals("23:59", add["endTime"])
        assertTrue(add["repeatStart"] as Long > System.currentTimeMillis())
        assertEquals("0:0", add["startTime"])
        assertEquals(uid, add["userId"])
        // The availability backend keeps the day; the form closes.
        assertEquals(app.getString(Sdk.string.availability_saved), ShadowToast.getTextOfLatestToast())
        assertTrue(form.isFinishing)

        // The list shows tomorrow unavailable all day (on the next week's page when tomorrow starts a week).
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DATE, 1) }
        // Tomorrow is on the next page only when it falls on the calendar's first day of the week.
        if (tomorrow.get(Calendar.DAY_OF_WEEK) == tomorrow.firstDayOfWeek) nextWeek(view)
        // "0:0"–"23:59" is shown in 12-hour form as "12:00 AM - 11:59 PM".
        val row = ShiftData.row(view, "12:00 AM - 11:59 PM")
        assertEquals(View.VISIBLE, row.findViewById<View>(Sdk.id.tvUnAvailabilityStatus).visibility)
        assertEquals(View.GONE, row.findViewById<View>(Sdk.id.tvAvailabilityStatus).visibility)
    }
}
