/*
 * Robolectric tests that sign in to an org seeded by MainScreen, open MainActivity and check what
 * the org's preferences and user produce: tab labels, drawer rows, "+" actions, bell, header
 * colour and the More tab's sections. Each test seeds first and opens second, because the screen
 * reads the stored session and org node when it opens. The private helpers read text out of
 * laid-out views. Taps go through MainScreen's helpers, which draw frames so drawer and pager
 * slides finish. Session.idle after each step lets pending database and main-looper work run
 * before anything is asserted.
 */
package com.renrirel.knownuggets.service.activities

import com.renrirel.knownuggets.service.tapRow
import com.renrirel.knownuggets.service.tap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.StaffBadge.StaffBadgeActivity
import com.renrirel.knownuggets.service.activities.notification.NotificationActivity
import com.renrirel.knownuggets.service.activities.nugget.NewMessageActivity
import com.renrirel.knownuggets.service.activities.saved.BookmarksActivity
import com.renrirel.knownuggets.service.adapters.HomeFragmentPagerAdapter
import com.renrirel.knownuggets.service.fragments.chat.ChatFragmentNew
import com.renrirel.knownuggets.service.fragments.checklist.ChecklistsFragment
import com.renrirel.knownuggets.service.fragments.feed.FeedFragment
import com.renrirel.knownuggets.service.fragments.more.MoreFragment
import com.renrirel.knownuggets.service.fragments.search.SearchFragment
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The main screen as the org's preferences shape it: tabs, drawer, "+" actions, bell, More tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {

    /**
     * Calls setup() so the activity is created, started and resumed, then idles so org data read
     * from the database reaches the views before the caller inspects them.
     */
    private fun open(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        return main
    }

    /**
     * Each label comes from the tab's custom view (tvTabName), not from the tab's own text; a tab
     * without a custom view fails the test at the `!!`.
     */
    private fun tabLabels(main: MainActivity): List<String> {
        val tabs = main.findViewById<TabLayout>(AppResources.id.tabLayout)
        return (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(AppResources.id.tvTabName).text.toString()
        }
    }

    /**
     * Asks the adapter for a fresh view per position (convertView null), so every row is read,
     * including rows not on screen, in adapter order.
     */
    private fun drawerRows(main: MainActivity): List<String> {
        val list = main.findViewById<ListView>(AppResources.id.nav_list_view)
        return (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(AppResources.id.nav_menu_name).text.toString()
        }
    }

    /**
     * The position is found from adapter order before the drawer opens; the drawer is slid again
     * after the tap so its close animation settles before the started intent is read.
     */
    private fun clickDrawerRow(main: MainActivity, title: String) {
        val list = main.findViewById<ListView>(AppResources.id.nav_list_view)
        val position = drawerRows(main).indexOf(title)
        MainScreen.openDrawer(main)
        list.tapRow(position)
        MainScreen.slideDrawer(main)
    }

    /** A More-tab section's rows (its header first), as the window lays the list out. */
    private fun moreRows(main: MainActivity, sectionId: Int): List<View> {
        // childCount covers only the rows laid out in the window, so the 411x891dp qualifier
        // bounds what is seen; idling first lets the adapter finish binding.
        val section = main.findViewById<RecyclerView>(sectionId)
        Session.idle()
        return (0 until section.childCount).map { section.getChildAt(it) }
    }

    /**
     * Every row carries both a header and an item text view; the header's visibility decides which
     * text stands for the row.
     */
    private fun rowText(row: View): String {
        val header = row.findViewById<TextView>(AppResources.id.more_tab_header_tv)
        return if (header.visibility == View.VISIBLE) header.text.toString()
        else row.findViewById<TextView>(AppResources.id.textview_more_item).text.toString()
    }

    private fun openMoreTab(main: MainActivity) {
        // Finds the More tab by its label, so it follows wherever the org's appBottomTab list puts
        // it.
        MainScreen.openTab(main, tabLabels(main).indexOf("More"))
    }

    /**
     * Returns the fragment now shown in the More tab's frame; tapping a module row replaces it,
     * and back restores the list.
     */
    private fun moreScreen(main: MainActivity) =
        main.supportFragmentManager.findFragmentById(AppResources.id.framelayout_more_list)

    @Test
    fun theMainScreenShowsTheOrgsTabsDrawerPlusActionsAndBell() {
        // The database is kept so the org's colour can be rewritten at the end. The default
        // appBottomTab keys home, sop and more show as Home, Guides and More.
        val db = MainScreen.signInWithOrg()
        val main = open()

        assertEquals(listOf("Home", "Guides", "More"), tabLabels(main))
        assertEquals("Ana Silva", main.findViewById<TextView>(AppResources.id.userName).text.toString())
        assertEquals("Acme", main.findViewById<TextView>(AppResources.id.userOrgName).text.toString())
        // The org's blue is dark, so the status bar's icons are drawn light on it.
        assertFalse(WindowInsetsControllerCompat(main.window, main.window.decorView).isAppearanceLightStatusBars)
        // The org turns the leaderboard off; the signed-in org and the add-account row follow the menu.
        assertEquals(listOf("Completed tasks", "Created nuggets", "Bookmarks", "Admin and tools", "Search",
            "Acme", "Add account"), drawerRows(main))
        // Bookmarks sits third in the drawer, after the two task rows, because the leaderboard is
        // off.
        clickDrawerRow(main, "Bookmarks")
        assertEquals(BookmarksActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // New messages are allowed, so the home tab offers "+" and its new-message action; issues are off and
        // the org has no forms, so it offers neither a new issue nor a form to submit.
        assertEquals(View.VISIBLE, main.findViewById<View>(AppResources.id.fabPlus).visibility)
        // The first tap on "+" only opens the sub-action menu; idling lets it open before
        // isFABOpen is checked.
        main.findViewById<View>(AppResources.id.fabPlus).tap()
        Session.idle()
        assertTrue(main.isFABOpen)
        assertEquals(listOf("New message", "New task", "Compliment"),
            com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts(main.findViewById(AppResources.id.llSubFabContainer)))
        main.findViewById<View>(AppResources.id.fabNewMessage).tap()
        assertEquals(NewMessageActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Fires the toolbar's bell item through the shadow, with no view tapped.
        shadowOf(main).clickMenuItem(AppResources.id.action_notification)
        assertEquals(NotificationActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A colour written short ("FFF", which parseColor refuses) brands the header white.
        db.reference.child("clientOrganizations/${Session.ORG}/details/color").setValue("FFF")
        // The header changes after the write and an idle, with no reopen, so the screen follows
        // the live details node.
        Session.idle()
        assertEquals(Color.WHITE, (MainActivity.getHeaderView(main).background as ColorDrawable).color)
    }

    /** Five bottom tabs share the bar: each tab opens and its label reads whole, none cut to "Checkl…". */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // labels measured as drawn
    fun fiveTabsEachReadWhole() {
        // Replaces only appBottomTab; "checklist" and "shift" are expected to read as Checklists
        // and Schedule at the end.
        MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("home", "checklist", "shift", "chat", "more")))
        val main = open()
        val tabs = main.findViewById<TabLayout>(AppResources.id.tabLayout)
        // Every tab is opened so its label is laid out under native graphics before it is
        // measured.
        for (position in 0 until tabs.tabCount) {
            MainScreen.openTab(main, position)
            assertEquals(position, tabs.selectedTabPosition)
            val label = tabs.getTabAt(position)!!.customView!!.findViewById<TextView>(AppResources.id.tvTabName)
            assertTrue(label.isShown)
            // getEllipsisCount(0) counts the characters cut from the label's first line, so 0
            // means the label is whole; the label text is the failure message.
            assertEquals(label.text.toString(), 0, label.layout.getEllipsisCount(0))
        }
        assertEquals(listOf("Home", "Checklists", "Schedule", "Chat", "More"), tabLabels(main))
    }

    /** The staff-badge row follows the org's flag from the first open, and leaves with it. */
    @Test
    fun theDrawerRebuildsItsRowsOnceTheOrgsFlagsAreStored() {
        // The extra staffBadge flag is the only difference from the defaults.
        MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("staffBadge" to true))
        var main = open()
        assertTrue(drawerRows(main).contains("Staff badge"))
        clickDrawerRow(main, "Staff badge")
        assertEquals(StaffBadgeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Signing in again with the defaults drops the flag; a new activity must then build its
        // drawer without the row.
        MainScreen.signInWithOrg()
        main = open()
        assertFalse(drawerRows(main).contains("Staff badge"))
    }

    @Test
    fun theMoreTabListsTheOrgsModulesAndOpensThemInPlace() {
        // Default leaveModules are leaverequest and compliments, so My requests lists those two
        // under its header.
        MainScreen.signInWithOrg()
        val main = open()
        openMoreTab(main)
        // Without the supervisor flag: no manager tools, no attendance edit request.
        assertEquals(listOf("My requests", "Leave Requests", "Compliments"),
            moreRows(main, AppResources.id.recyclerView_my_request).map(::rowText))
        // Without the supervisor flag, the manager-tools list gets no adapter at all, not an empty
        // one.
        assertNull(main.findViewById<RecyclerView>(AppResources.id.recyclerView_manager_tools).adapter)

        // Row 0 is the header, so otherModules search and checklist fall at positions 1 and 2.
        val others = moreRows(main, AppResources.id.recyclerView_morelist_items)
        assertEquals(listOf("Other modules", "Search", "Checklists"), others.map(::rowText))
        others[2].findViewById<View>(AppResources.id.cl_more_items).tap()
        Session.idle()
        assertTrue(moreScreen(main) is ChecklistsFragment)

        // Back puts the list back; its Search row opens search.
        main.onBackPressed()
        // Idling lets back pop the module fragment before the list is read again.
        Session.idle()
        // The rows are read afresh from the list shown after back; index 1 is Search.
        moreRows(main, AppResources.id.recyclerView_morelist_items)[1]
            .findViewById<View>(AppResources.id.cl_more_items).tap()
        Session.idle()
        assertTrue(moreScreen(main) is SearchFragment)
    }

    @Test
    fun theSupervisorFlagAddsManagerToolsAndTheAttendanceEditRequest() {
        // supervisor sets isSupervisor on the seeded user node, which adds the manager-tools
        // section and one more request row.
        MainScreen.signInWithOrg(supervisor = true)
        var main = open()
        openMoreTab(main)
        // The attendance edit request row is appended after the listed modules.
        assertEquals(listOf("My requests", "Leave Requests", "Compliments", "Attendance Edit Requests"),
            moreRows(main, AppResources.id.recyclerView_my_request).map(::rowText))
        assertEquals(listOf("Manager tools", "Leave Applications", "Overtime Applications", "Attendance Edit Applications"),
            moreRows(main, AppResources.id.recyclerView_manager_tools).map(::rowText))

        // An org that lists the request under its other spelling has it listed once.
        MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("moreTabConfig" to mapOf("otherModules" to listOf("search"),
            "leaveModules" to listOf("leaverequest", "editAttendanceRequest"))), supervisor = true)
        // leaveModules now names editAttendanceRequest and drops compliments, yet the supervisor's
        // attendance row still appears once.
        main = open()
        openMoreTab(main)
        assertEquals(listOf("My requests", "Leave Requests", "Attendance Edit Requests"),
            moreRows(main, AppResources.id.recyclerView_my_request).map(::rowText))
    }

    @Test
    fun bottomTabKeysMapToScreensIgnoringCaseAndUnknownNames() {
        MainScreen.signInWithOrg()
        val main = open()
        // Writes the stored lists directly. "tasks" and "null" are expected to map to no screen
        // and be dropped, while "Home" and "CHAT" match case-insensitively.
        SharedPrefsUtils.set("Knownuggets", "bottom_tab_strings", "Home,tasks,null,CHAT,more")
        SharedPrefsUtils.set("Knownuggets", "more_tab_contents", "search,Forms")
        // Builds a second adapter on the activity's fragment manager, apart from the screen's own
        // pager, so the stored strings above are what it reads.
        val adapter = HomeFragmentPagerAdapter(main.supportFragmentManager, main)
        try {
            // Each title is expected as label@KEY; three of the five keys survive.
            assertEquals(listOf("Home@HOME", "Chat@CHAT", "More@MORE"), (0 until adapter.count).map { adapter.getPageTitle(it).toString() })
            assertTrue(adapter.getItem(0) is FeedFragment)
            assertTrue(adapter.getItem(1) is ChatFragmentNew)
            assertTrue(adapter.getItem(2) is MoreFragment)
            // "Forms" in more_tab_contents matches "forms", and chat is a bottom tab, not a More
            // entry.
            assertTrue(adapter.isTabAvailableInMore("forms"))
            assertFalse(adapter.isTabAvailableInMore("chat"))
            // Without a More tab nothing counts as being in it.
            SharedPrefsUtils.set("Knownuggets", "bottom_tab_strings", "home,chat")
            // The answer changes without rebuilding the adapter, so the stored bottom tabs are
            // read when it is asked.
            assertFalse(adapter.isTabAvailableInMore("forms"))
        } finally {
            // cleanUp runs in finally so it happens even when an assertion fails.
            adapter.cleanUp()
        }
    }

    @Test
    fun withoutAnOrgNodeTheHomeTabsComeUpFromTheStoredList() {
        MainScreen.signInWithOrg()
        // The first open runs with the org node present; the second, after that node is gone, must
        // still show the same three tabs.
        open()
        Session.signIn()  // the same session again, with no org node in the database
        val main = open()
        assertEquals(listOf("Home", "Guides", "More"), tabLabels(main))
    }
}
