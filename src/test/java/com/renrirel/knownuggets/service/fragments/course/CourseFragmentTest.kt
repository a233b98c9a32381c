package com.renrirel.knownuggets.service.fragments.course

import com.renrirel.knownuggets.service.box
import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggets.service.fragments.feed.LearnFragment
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.PlaylistActivity
import com.renrirel.knownuggetssdk.activities.coursedetail.CourseDetailActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VerticalNuggetActivity
import com.renrirel.knownuggetssdk.views.course.mycourses.view.MyCoursesView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The LEARN tab lists the user's courses with their progress, its filter narrowing the page shown; a tapped one opens on its lessons, and its text and banner lessons open; taken in sequence, a lesson waits for the one before it. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class CourseFragmentTest {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun learnTabListsMyCoursesWithProgressAndOpensOne() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("learn", "more")))
        val org = db.reference.child("clientOrganizations/org1")
        // A text lesson, a banner lesson and a last text lesson.
        for ((key, name, type) in listOf(Triple("n1", "Report spills", "text-only"), Triple("n2", "Wear gloves", "banner-image"), Triple("n3", "Close up", "text-only"))) {
            org.child("nuggets/general/$key").setValue(mapOf("name" to name, "classificationType" to "general", "createdAt" to 1L,
                "type" to type, "payload" to mapOf("images" to listOf(mapOf("url" to "https://cdn.example/$key.png")))))
        }
        // Taken in sequence: a lesson opens once the one before it is done.
        org.child("nuggets/course/crs1").setValue(mapOf("name" to "Safety 101", "description" to "Basics", "shouldConsumeInSequence" to true,
            "nuggets" to (1..3).associate { "n$it" to mapOf("classificationType" to "general", "order" to it.toLong()) }))
        FeedData.share(db, "crs1", "course", listOf(MainScreen.UID))
        org.child("nuggets/course/crs2").setValue(mapOf("name" to "Hand hygiene", "description" to "Washing",
            "nuggets" to mapOf("n1" to mapOf("classificationType" to "general", "order" to 1L))))
        FeedData.share(db, "crs2", "course", listOf(MainScreen.UID), FeedData.T0 - 1)
        FeedData.nugget(db, "t1", "Hygiene at work", classification = "training")
        FeedData.nugget(db, "t2", "Fire exits", classification = "training")

        val main = MainScreen.open()
        val fragment = FeedData.tab<CourseFragment>(main)
        // The tab's search box (beside its search icon) says what it does.
        val search = (fragment.requireView().findViewById<android.view.View>(com.renrirel.knownuggets.service.R.id.searchIcon).parent as android.view.View)
            .findViewById<android.widget.EditText>(com.renrirel.knownuggets.service.R.id.etSearch)
        assertEquals("Filter", search.hint.toString())
        val myCourses = fragment.childFragmentManager.fragments.filterIsInstance<MyCourseFragment>().single()
        val list = MainTabs.find(myCourses.requireView(), MyCoursesView::class.java).findViewById<RecyclerView>(AppResources.id.mRVList)
        // My courses' own search box says what it does too.
        assertEquals("Filter", (list.parent as android.view.View).findViewById<android.widget.EditText>(AppResources.id.mETSearch).hint.toString())

        // The tab's filter narrows the page shown as typed; emptied, the page lists all again.
        val shown = { rv: RecyclerView, id: Int -> FeedData.layout(rv); (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }.toSet() }
        val filter = { text: String, rv: RecyclerView, id: Int, expected: Set<String> -> search.setText(text); assertTrue(ChatTestData.waitFor({ shown(rv, id) == expected })) }
        search.tap()
        search.requestFocus()
        filter("hyg", list, AppResources.id.course_title, setOf("Hand hygiene"))
        // Its words lie clear of the search picture and its clear button, which lies clear of "+".
        val icon = box(fragment.requireView().findViewById(com.renrirel.knownuggets.service.R.id.searchIcon))
        val clear = fragment.requireView().findViewById<android.view.View>(com.renrirel.knownuggets.service.R.id.ivClear)
        assertTrue(box(search).left + search.compoundPaddingLeft >= icon.right && box(search).right - search.compoundPaddingRight <= box(clear).left)
        filter("zzz", list, AppResources.id.course_title, emptySet())
        clear.tap()
        assertTrue(ChatTestData.waitFor({ shown(list, AppResources.id.course_title) == setOf("Safety 101", "Hand hygiene") }))
        MainScreen.openTab(MainTabs.find(fragment.requireView(), TabLayout::class.java), 1)
        val training = FeedData.layout(fragment.childFragmentManager.fragments.filterIsInstance<LearnFragment>().single().requireView())
            .findViewById<RecyclerView>(AppResources.id.rvFeed)
        filter("hyg", training, AppResources.id.nuggetTitle, setOf("Hygiene at work"))
        filter("", training, AppResources.id.nuggetTitle, setOf("Hygiene at work", "Fire exits"))
        MainScreen.openTab(MainTabs.find(fragment.requireView(), TabLayout::class.java), 0)
        assertEquals(2, list.adapter!!.itemCount)
        val row = list.shownRow(0)
        assertEquals("Safety 101", row.findViewById<TextView>(AppResources.id.course_title).text.toString())
        assertEquals("0 of 3 completed", row.findViewById<TextView>(AppResources.id.course_status).text.toString())
        // No Retry, which nothing handles, shows under the loaded list.
        assertFalse((list.parent as android.view.View).findViewById<android.view.View>(AppResources.id.mCBRetry).isShown)

        row.findViewById<android.view.View>(AppResources.id.course_image_layout).tap()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, next.component!!.className)
        assertEquals("myCourses", next.getStringExtra("courseType"))

        // The course lists its lessons with their state and opens one.
        val course = Robolectric.buildActivity(CourseDetailActivity::class.java, next).setup()
        val screen = course.get()
        Session.idle()
        assertEquals("Safety 101", screen.findViewById<TextView>(AppResources.id.course_detail_title).text.toString())
        val lessons = screen.findViewById<RecyclerView>(AppResources.id.course_detail_recycler_view)
        val states = { (0 until lessons.adapter!!.itemCount).map { lessons.shownRow(it).findViewById<TextView>(AppResources.id.nugget_status).text.toString().lowercase() } }
        assertEquals(listOf("Report spills", "Wear gloves", "Close up"), (0 until 3).map { lessons.shownRow(it).findViewById<TextView>(AppResources.id.nugget_title).text.toString() })
        assertEquals(listOf("start", "", ""), states())
        lessons.shownRow(2).findViewById<android.view.View>(AppResources.id.row_course_parent_layout).tap()
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        lessons.shownRow(0).findViewById<android.view.View>(AppResources.id.row_course_parent_layout).tap()
        val lesson = shadowOf(screen).nextStartedActivity
        assertEquals(PlaylistActivity::class.java.name, lesson.component!!.className)
        assertEquals(0, lesson.getIntExtra("position", -1))
        // The playlist opens the text lesson on its own screen; read, it is done.
        val text = MainScreen.start<MediaNuggetActivity>(shadowOf(MainScreen.start<PlaylistActivity>(lesson)).nextStartedActivity)
        assertEquals("Report spills", text.findViewById<TextView>(AppResources.id.tvTitle).text.toString())
        // Its author and title, below the picture, scroll into the window.
        for (id in listOf(AppResources.id.tvAuthorName, AppResources.id.tvTitle)) {
            val view = text.findViewById<android.view.View>(id)
            view.requestRectangleOnScreen(android.graphics.Rect(0, 0, view.width, view.height), true)
            assertTrue(view.getGlobalVisibleRect(android.graphics.Rect()))
        }

        // Back on the course the lesson reads completed and the banner lesson opens, with the playlist's Previous and Next.
        course.pause().resume()
        Session.idle()
        assertEquals(listOf("completed", "start", ""), states())
        // Only the lesson taken shows its tick.
        assertEquals(listOf(true, false, false), (0 until 3).map { lessons.shownRow(it).findViewById<android.view.View>(AppResources.id.course_complete_tick_imageview).isShown })
        // The LEARN tab counts the lesson taken.
        assertEquals("1 of 3 completed", list.shownRow(0).findViewById<TextView>(AppResources.id.course_status).text.toString())
        lessons.shownRow(1).findViewById<android.view.View>(AppResources.id.row_course_parent_layout).tap()
        val banner = MainScreen.start<VerticalNuggetActivity>(shadowOf(MainScreen.start<PlaylistActivity>(shadowOf(screen).nextStartedActivity)).nextStartedActivity)
        assertEquals(listOf("Previous", "Next"), listOf(AppResources.id.ivPrevious, AppResources.id.ivNext).map { banner.findViewById<TextView>(it).text.toString() })
        // Its acknowledge button reads as the other nuggets' do.
        assertEquals(banner.getString(AppResources.string.confirm_), banner.findViewById<TextView>(AppResources.id.bAcknowledgeNew).text.toString())
        MainScreen.barAndBack(banner, "")
        // The course shows one bar, in the org's colour, holding its (empty) title and the one back arrow, which leaves it.
        MainScreen.barAndBack(screen, "")
    }
}
