/*
 * Exercises two helpers through their entry points. RoadBlockHelper and RoadBlockNuggetListener
 * report a pending count to a host callback and start BlockingNuggetActivity. TimeEntryFilter
 * picks the active entry and the current day's entries from raw maps. The failure case needs
 * Firebase started with no one signed in, and one recorder is reused across both listener calls so
 * the call order can be checked.
 */
package com.renrirel.knownuggetssdk.sdkhelper

import android.app.Activity
import android.app.Application
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.activities.BlockingNuggetActivity
import com.renrirel.knownuggetssdk.modelClasses.lmsCallback.LMSCourseAnalytics
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.nuggetDetail.NuggetDetailResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The road-block check the host calls, and the time-entry rules behind the shift clock. */
@RunWith(RobolectricTestRunner::class)
class SdkHelpersTest {
    private val ctx: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Records only the two road-block outcomes, as strings in call order; the analytics and survey
     * callbacks do nothing.
     */
    private class Recorder : KnowNuggetsSDK.RoadBlockNuggetCallback {
        val calls = mutableListOf<String>()
        override fun onRoadBlockNuggetPresent(count: Int) { calls.add("present $count") }
        override fun onRoadBlockNuggetFailed() { calls.add("failed") }
        override fun onCourseFinishedAnalytics(analytics: LMSCourseAnalytics?) {}
        override fun onSurveyResponse(response: NuggetDetailResponse?) {}
    }

    @Test
    fun roadBlockFailsWithoutASessionAndOpensTheBlockingScreenOnlyForPendingNuggets() {
        Session.startFirebase()
        val noSession = Recorder()
        // Only Firebase is started and no user is signed in, so the single recorded call must be
        // the failure.
        RoadBlockHelper.setRoadBlockContentListener(ctx, false, noSession)
        assertEquals(listOf("failed"), noSession.calls)

        // The check answers on the host's activity (BlockingNuggetFbHelper runs it on its UI thread).
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val host = Recorder()
        // An empty list reports a count of 0 but starts nothing; two nuggets report 2 and start
        // the blocking screen with ALLOWBACK set, matching the true given to both listeners.
        RoadBlockNuggetListener(activity, true, host).onBlockingNuggetDataReceived(arrayListOf())
        assertNull(shadowOf(activity).nextStartedActivity)
        RoadBlockNuggetListener(activity, true, host).onBlockingNuggetDataReceived(arrayListOf(Nugget(), Nugget()))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BlockingNuggetActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra(BlockingNuggetActivity.ALLOWBACK, false))
        assertEquals(listOf("present 0", "present 2"), host.calls)
        // Identity check: RoadBlockHelper must end up holding this very recorder instance.
        assertTrue(RoadBlockHelper.roadBlockNuggetCallback === host)
    }

    @Test
    fun activeEntryIsTheUnendedShiftNotALeaveAndTodayMatchesYearAndDay() {
        val now = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 14, 12, 0, 0) }
        val t = now.timeInMillis
        // A leave, marked by leaveType; a shift that ended 1 ms before now; one with no endTime;
        // and one ending an hour after now with a Double endTime, so numbers other than Long must
        // be accepted. Running wins over open; removing each in turn leaves open, then nothing.
        val entries = hashMapOf<String, Any>(
            "leave" to hashMapOf("leaveType" to "sick", "endTime" to t + 1000L),
            "ended" to hashMapOf("startTime" to t - 7200_000L, "endTime" to t - 1L),
            "open" to hashMapOf("startTime" to t - 3600_000L),
            "running" to hashMapOf("startTime" to t - 3600_000L, "endTime" to (t + 3600_000L).toDouble()))
        assertEquals("running", TimeEntryFilter.findActiveEntry(entries, now)!!.first)
        entries.remove("running")
        assertEquals("open", TimeEntryFilter.findActiveEntry(entries, now)!!.first)
        entries.remove("open")
        assertNull(TimeEntryFilter.findActiveEntry(entries, now))

        // Same day one year earlier, so matching must compare the year as well as the day.
        val lastYear = (now.clone() as Calendar).apply { add(Calendar.YEAR, -1) }.timeInMillis
        // today started an hour ago with endTime 0, endsToday started a day earlier but ends now,
        // and unset has both times at 0; only the first two count as today.
        val day = hashMapOf<String, Any>(
            "today" to hashMapOf("startTime" to t - 3600_000L, "endTime" to 0L),
            "endsToday" to hashMapOf("startTime" to t - 86_400_000L, "endTime" to t),
            "lastYear" to hashMapOf("startTime" to lastYear, "endTime" to lastYear),
            "unset" to hashMapOf("startTime" to 0L, "endTime" to 0L))
        assertEquals(setOf("today", "endsToday"), TimeEntryFilter.filterToday(day, now)!!.keys)
        // With no matching entry the result is null, not an empty map.
        assertNull(TimeEntryFilter.filterToday(hashMapOf("lastYear" to day["lastYear"]!!), now))
    }
}
