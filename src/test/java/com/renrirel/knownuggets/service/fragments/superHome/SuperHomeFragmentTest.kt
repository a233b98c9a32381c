/*
 * Drives the home tab's SuperHomeFragment inside MainActivity under Robolectric. Each test seeds
 * an org with MainScreen.signInWithOrg and FeedData or ShiftData writes, then idles so the data
 * reaches the views. It then checks or taps the SuperHomeHeaderView row at the top of rvFeed. The
 * helpers chain: header settles the looper and finds the header row, card picks one summary card
 * by its title, and count reads that card's number. Tests that tap the clock card run a bounded
 * number of looper tasks, because its timer keeps reposting.
 */
package com.renrirel.knownuggets.service.fragments.superHome

import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggets.service.shownRow
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.HomeFragment
import com.renrirel.knownuggets.service.fragments.attendance.AttendanceFragment
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.forms.FormMainFragment
import com.renrirel.knownuggets.service.fragments.more.MoreFragment
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData
import com.renrirel.knownuggets.service.fragments.todo.TodoFragment
import com.renrirel.knownuggets.service.AppResources as ServiceResources
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.views.superHome.SuperHomeHeaderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The FEED tab's home dashboard counts what the org's tabs offer, shows the clock and pinned
 * cards and the feed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SuperHomeFragmentTest {

    /**
     * Callers pass their own settle when idling the looper would never end; by default it idles
     * the main looper for two seconds.
     */
    private fun header(main: MainActivity, settle: () -> Unit = { ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) }): SuperHomeHeaderView {
        // The window lays the whole screen out at phone size, as the tabs (and the More page) need it.
        settle()
        // The view is fetched on every call, so after pause and resume it reads the fragment's
        // current view.
        val view = FeedData.tab<SuperHomeFragment>(main).requireView()
        // single() throws unless exactly one header row is laid out, so the list must be scrolled
        // to its top first.
        return view.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.rvFeed)
            .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }.filterIsInstance<SuperHomeHeaderView>().single()
    }

    /**
     * Cards are matched by comparing their title text with the string resource; single() fails if
     * none or several match.
     */
    private fun card(header: SuperHomeHeaderView, title: Int): View =
        (0 until header.findViewById<android.view.ViewGroup>(AppResources.id.ll_summary_card_container).childCount)
            .map { header.findViewById<android.view.ViewGroup>(AppResources.id.ll_summary_card_container).getChildAt(it) }
            .single { it.findViewById<TextView>(AppResources.id.tv_status_title).text == header.context.getString(title) }

    /**
     * Returns the card's count as text, for example "1".
     */
    private fun count(header: SuperHomeHeaderView, title: Int) =
        card(header, title).findViewById<TextView>(AppResources.id.tv_status_count).text.toString()

    @Test
    fun theDashboardCountsTheOrgsItemsShowsItsCardsAndOpensTheirTabs() {
        // Captured once so every offset below is measured from the same instant.
        val now = System.currentTimeMillis()
        // Only the feed and More are bottom tabs here; tasks, forms, learning and time sit under
        // More.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "more"),
            "moreTabConfig" to mapOf("otherModules" to listOf("tasklist", "forms", "learn", "time"), "leaveModules" to listOf<String>())))
        // n1 is also pinned below and is expected in the feed list.
        FeedData.nugget(db, "n1", "Safety first", type = "text-only")
        // Shared with the user (the backend fans them out to the feed); form reminders and pins as the backend writes them.
        FeedData.nugget(db, "t1", "Mop the floor", type = "shared_task", classification = "tasks", extra = mapOf("deadline" to now))
        // The course card counts this one course nugget.
        FeedData.nugget(db, "c1", "Food safety", type = "course", classification = "course")
        val org = FeedData.org(db)
        // Reminded an hour ago (3,600,000 ms), due a day ahead (86,400,000 ms) and never filled,
        // so the forms card counts it as 1.
        org.child("forms/Lookups/${MainScreen.UID}/actionOn/f1").setValue(mapOf("remindedAt" to now - 3_600_000, "lastFilled" to 0, "completeBy" to now + 86_400_000))
        // Pins n1 for this user; the pinned view is expected to show its name.
        org.child("pinnedNuggets/${MainScreen.UID}/n1").setValue(mapOf("classificationType" to "general", "createdAt" to FeedData.T0, "pinnedAt" to now))
        // A check-in one hour ago with no shift, so the clock timer starts at "01:00".
        org.child("attendanceCacheData/${MainScreen.UID}/a1").setValue(mapOf("event" to "checkin", "createdAt" to now - 3_600_000, "shiftId" to "", "shiftDay" to ""))
        // Idled before the activity exists so these writes are in place when it first reads them.
        Session.idle()
        // The controller is kept to pause and resume the screen later.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        Session.idle()

        // The header that loaded the counts is the one on screen (its fading counts keep it).
        val header = header(main)
        // One each of t1, f1 and c1 gives the three counts of 1.
        assertEquals("1", count(header, AppResources.string.tasks_today))
        assertEquals("1", count(header, AppResources.string.forms_to_fill))
        assertEquals("1", count(header, AppResources.string.courses))
        assertEquals(View.VISIBLE, header.findViewById<View>(AppResources.id.homeTimeView).visibility)
        // Only the first five characters are compared, because the timer keeps ticking.
        assertEquals("01:00", header.findViewById<TextView>(AppResources.id.tvClockInTimer).text.substring(0, 5))
        assertTrue(FeedData.texts(header.findViewById(AppResources.id.pinnedNuggetsView)).contains("Safety first"))
        assertEquals(View.VISIBLE, header.findViewById<View>(AppResources.id.bites_view).visibility)

        // Back on the home tab (the app left and resumed), the header counts again: the task count
        // waits on the org's location list, which it asks for anew.
        screen.pause().resume()
        // header() is called again to read the header as laid out after the resume.
        assertEquals("1", count(header(main), AppResources.string.tasks_today))
        // The feed lists the shared nugget below its title, under the search box, which says what it does.
        val feed = FeedData.tab<SuperHomeFragment>(main).requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.rvFeed)
        assertEquals("Search", FeedData.tab<SuperHomeFragment>(main).requireView().findViewById<android.widget.EditText>(AppResources.id.etSearch).hint.toString())
        // The shared nugget is the third row laid out in the feed list.
        assertTrue(FeedData.texts(feed.shownRow(2)).contains("Safety first"))

        // The clock card's clock-out button opens Time on the More tab, under Time's title.
        feed.scrollToPosition(0)
        // The list was scrolled to its top first so the header row is laid out for header().
        header(main).findViewById<View>(AppResources.id.llCheckOut).tap()
        // A fixed number of tasks rather than an idle, because the running timer reposts without
        // end.
        repeat(3000) { shadowOf(Looper.getMainLooper()).runOneTask() }
        // Time is not a bottom tab here, so the AttendanceFragment opens in the More tab's list
        // frame.
        assertTrue(main.supportFragmentManager.findFragmentById(ServiceResources.id.framelayout_more_list) is AttendanceFragment)
        assertEquals(main.getString(ServiceResources.string.timeC), main.findViewById<TextView>(ServiceResources.id.tvToolbarTitle).text.toString())
    }

    /**
     * A destroyed screen must not update its timer from later database changes.
     */
    @Test
    fun aClosedHomeScreensClockNoLongerFollowsTheCheckIn() {
        val now = System.currentTimeMillis()
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "more")))
        val checkIn = FeedData.org(db).child("attendanceCacheData/${MainScreen.UID}/a1")
        // One hour ago, so the timer reads "01:00".
        checkIn.setValue(mapOf("event" to "checkin", "createdAt" to now - 3_600_000, "shiftId" to "", "shiftDay" to ""))
        Session.idle()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        Session.idle()
        // The view is kept so it can still be read after its screen is destroyed.
        val timer = header(screen.get()).findViewById<TextView>(AppResources.id.tvClockInTimer)
        assertEquals("01:00", timer.text.substring(0, 5))

        // The screen closed, the check-in is corrected to two hours ago: the closed screen's clock stays as it was.
        screen.pause().stop().destroy()
        // 7,200,000 ms is two hours, so a listener still attached would show "02:00".
        checkIn.child("createdAt").setValue(now - 7_200_000)
        // Two seconds is enough for a listener callback or a timer tick to have run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("01:00", timer.text.substring(0, 5))
    }

    @Test
    fun withOnlyABiteSharedTheFeedSaysThereAreNoAnnouncementsAndShowsNoCard() {
        // No announcements are seeded; the only content is the bite below.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "more")))
        // A bite with a single image payload entry at order 0.
        FeedData.org(db).child("nuggets/bites/b1").setValue(mapOf("name" to "Lift safely", "classificationType" to "bites",
            "type" to "bites", "payload" to mapOf("c1" to mapOf("order" to 0, "type" to "image", "url" to "https://img.local/1.jpg"))))
        // Shares the bite with the user so it reaches their feed.
        FeedData.share(db, "b1", "bites", listOf(FeedData.UID))
        val main = MainScreen.open()
        // The feed waits for announcements, then gives up.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        val feed = FeedData.layout(FeedData.tab<SuperHomeFragment>(main).requireView()).findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.rvFeed)
        // Only the rows laid out on screen are searched.
        val rows = (0 until feed.childCount).map { feed.getChildAt(it) }
        // The safe call skips rows without this view; with no match the index is -1 and the lookup
        // below throws.
        val message = rows.indexOfFirst { it.findViewById<TextView>(AppResources.id.tvNoFeedMessage)?.isShown == true }
        assertEquals("There are no announcements", rows[message].findViewById<TextView>(AppResources.id.tvNoFeedMessage).text.toString())
        // The message is the last row, so no card row follows it.
        assertEquals(rows.size - 1, message)
    }

    @Test
    fun theDashboardShowsMyNextShiftAndItsCountCardsOpenTheirTabOrMoreScreen() {
        // Tasks get a bottom tab of their own, while forms are listed only under More.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "tasklist", "shift", "more"),
            "moreTabConfig" to mapOf("otherModules" to listOf("forms"), "leaveModules" to listOf<String>())))
        // A shift for this user two hours from now.
        ShiftData.shift(db, "s1", MainScreen.UID, System.currentTimeMillis() + 2 * ShiftData.HOUR)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        // The HomeFragment whose current item tells which tab a tapped card opened.
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

        val header = header(main)
        assertEquals(View.VISIBLE, header.findViewById<View>(AppResources.id.shiftHomeView).visibility)
        // The expected store name comes from the shift data ShiftData writes.
        assertTrue(FeedData.texts(header.findViewById(AppResources.id.shiftHomeView)).contains("Store 12"))

        // Tasks have a tab of their own; forms are on the More tab.
        card(header, AppResources.string.tasks_today).findViewById<View>(AppResources.id.rl_status_layout).tap()
        Session.idle()
        // Tasks have a bottom tab, so the tasks card switches to the to-do tab.
        assertTrue(home.currentFragmentItem is TodoFragment)
        // Returns to the feed tab so the header is on screen again.
        home.goToFirstTab()
        card(header(main), AppResources.string.forms_to_fill).findViewById<View>(AppResources.id.rl_status_layout).tap()
        Session.idle()
        // Forms have no bottom tab, so the forms card opens More with the form screen in its list
        // frame.
        assertTrue(home.currentFragmentItem is MoreFragment)
        assertTrue(main.supportFragmentManager.findFragmentById(ServiceResources.id.framelayout_more_list) is FormMainFragment)
    }

    @Test
    fun theClockCardsClockOutButtonClocksOutOnTheTimeTab() {
        // Time is the second bottom tab, index 1 below.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "time"),
            "selfieConfig" to "none", "disableGPS" to true))
        // Turns on the GPS provider in the shadow location manager that the check-in flow can
        // query.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val tabs = main.findViewById<TabLayout>(ServiceResources.id.tabLayout)
        // Clocked in on the Time tab (its timer then reposts at once: the looper runs a bounded number of tasks), then back home.
        val settle = { repeat(3000) { shadowOf(Looper.getMainLooper()).runOneTask() } }
        tabs.getTabAt(1)!!.view.tap()
        // Called after each tab tap so the pager settles on the chosen page.
        ShiftData.slidePages(main)
        Session.idle()
        // Clocks in from the Time tab so the home clock card has a check-in.
        main.findViewById<View>(AppResources.id.btnCheckIn).tap()
        settle()
        tabs.getTabAt(0)!!.view.tap()
        ShiftData.slidePages(main)

        // The bounded settle is passed because the running timer keeps the default idle from
        // ending.
        header(main, settle).findViewById<View>(AppResources.id.llCheckOut).tap()
        settle()
        // Time is a bottom tab here, so clock-out opens it directly rather than under More.
        assertTrue(home.currentFragmentItem is AttendanceFragment)
        var events: Map<*, *>? = null
        // The read is asynchronous; events stays null until the success listener runs.
        FeedData.org(db).child("attendanceEvents/${MainScreen.UID}").get().addOnSuccessListener { events = it.value as Map<*, *>? }
        // Runs the read's success listener.
        settle()
        // Sorting ignores the order of the event keys; exactly one check-in and one check-out are
        // expected.
        assertEquals(listOf("checkIn", "checkOut"), events!!.values.map { (it as Map<*, *>)["event"] }.sortedBy { it.toString() })
    }
}
