package com.renrirel.knownuggets.service.fragments.issue

import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import android.view.View
import android.view.ViewGroup
import com.renrirel.knownuggets.service.activities.MainActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The issues tab lists the issues shared with me, has the closed-issues page, and its search box and filter narrow the list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class IssueMainFragmentTest {

    @Test
    fun issuesTabListsMyIssuesAndItsSearchBoxFiltersThem() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "issuelist", "more")))
        // Ada's two issues reach the user as her shares do.
        FeedData.nugget(db, "i1", "Leaking tap", "incident-text-only", "tasklist", System.currentTimeMillis(), mapOf("status" to "open", "published" to true))
        FeedData.nugget(db, "i2", "Broken door", "incident-text-only", "tasklist", System.currentTimeMillis(), mapOf("status" to "open", "published" to true))

        // The main screen's issues tab.
        val main = MainScreen.open()
        MainScreen.openTab(main, 1)
        val issues = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<IssueMainFragment>().single()
        assertEquals(2, issues.requireView().findViewById<ViewPager>(com.renrirel.knownuggets.service.R.id.issueViewPager).adapter!!.count)
        val list = findRecycler(issues.childFragmentManager.fragments.first { it is MyIssueFragment }.requireView())!!
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue((0..1).flatMap { ChatTestData.texts(list.shownRow(it)) }.containsAll(listOf("Leaking tap", "Broken door")))
        // No blank "more" box, which nothing answers, takes room in a row.
        assertFalse(list.shownRow(0).findViewById<View>(AppResources.id.moreImageView).isShown)
        // The tab's search box filters the list.
        issues.requireView().findViewById<android.widget.EditText>(com.renrirel.knownuggets.service.R.id.etSearch).setText("door")
        assertTrue(ChatTestData.waitFor({ list.adapter!!.itemCount == 1 }))
        assertTrue(ChatTestData.texts(list.shownRow(0)).contains("Broken door"))
    }

    @Test
    fun theIssuesTabFilterListsTheIssuesTheBackendFinds() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "issuelist", "more")))
        val now = System.currentTimeMillis()
        // Two issues in my feed today: u2's, and mine that u2 passed back to me.
        FeedData.nugget(db, "i1", "Leaking tap", "incident-text-only", "tasklist", now, mapOf("status" to "open", "published" to true))
        FeedData.nugget(db, "i2", "Broken door", "incident-text-only", "tasklist", now, mapOf("status" to "open", "published" to true, "author" to MainScreen.UID))

        // The main screen's issues tab: its filter, "Reported by: You", save.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        MainScreen.openTab(main, 1)
        val issues = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<IssueMainFragment>().single()
        val list = findRecycler(issues.childFragmentManager.fragments.first { it is MyIssueFragment }.requireView())!!
        assertEquals(2, list.adapter!!.itemCount)
        issues.requireView().findViewById<View>(com.renrirel.knownuggets.service.R.id.ivFilter).tap()
        Session.idle()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(AppResources.id.rb_reported_you).tap()
        sheet.findViewById<View>(AppResources.id.tvSave).tap()

        // The backend (stand-in) writes what it finds to userFilters; the list shows it.
        assertTrue(ChatTestData.waitFor({ list.adapter!!.itemCount == 1 }))
        assertTrue(ChatTestData.texts(list.shownRow(0)).contains("Broken door"))
        // The marked filter control stands in for the plain one and opens the filter again.
        val filtered = issues.requireView().findViewById<View>(com.renrirel.knownuggets.service.R.id.flFiltered)
        Session.idle()
        assertTrue(filtered.isShown && filtered.width > 0 && !ShadowDialog.getLatestDialog().isShowing)
        filtered.tap()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    private fun findRecycler(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findRecycler(view.getChildAt(i))?.let { return it }
        return null
    }
}
