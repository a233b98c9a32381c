package com.renrirel.knownuggets.service.fragments.todo

import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import androidx.viewpager.widget.ViewPager
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The to-do tab lists the tasks assigned to me and those I assigned, its search box filters each, and it lists what a filter finds. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TodoFragmentTest {

    @Test
    fun todoTabListsMyTasksAndEachPagesSearchBoxFiltersIt() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "tasklist", "more")))
        val deadline = System.currentTimeMillis() + 86_400_000L
        // Two tasks Ada gives the user (her shares reach him), and two he wrote for Bea.
        for ((id, name) in listOf("t1" to "Clean the fryer", "t2" to "Mop the floor", "t3" to "Fix the shelf", "t4" to "Order gloves")) {
            val mine = id > "t2"
            FeedData.nugget(db, id, name, "shared_task", "tasks", System.currentTimeMillis(), mapOf("published" to true, "deadline" to deadline) +
                (if (mine) mapOf("author" to MainScreen.UID) else emptyMap()), if (mine) "u2" else MainScreen.UID)
        }

        // The main screen's to-do tab.
        val main = MainScreen.open()
        MainScreen.openTab(main, 1)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val todo = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<TodoFragment>().single()
        val adapter = todo.requireView().findViewById<ViewPager>(com.renrirel.knownuggets.service.R.id.todoViewPager).adapter as TodoTabAdapter
        assertEquals(2, adapter.count)
        val recycler = adapter.tasksFragment!!.taskListViewNew.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.rvFeed)
        assertEquals(2, recycler.adapter!!.itemCount)
        // The tab's own search box (above the lists inside, which have one of that id too) filters the page shown.
        val search = todo.requireView().findViewById<android.widget.EditText>(com.renrirel.knownuggets.service.R.id.etSearch)
        search.setText("mop")
        assertTrue(ChatTestData.waitFor({ recycler.adapter!!.itemCount == 1 }))
        assertTrue(ChatTestData.texts(recycler.shownRow(0)).contains("Mop the floor"))
        // No blank "more" box, which nothing answers, takes room in the row.
        assertFalse(recycler.shownRow(0).findViewById<View>(AppResources.id.moreImageView).isShown)

        // "Assigned by me" lists the tasks he wrote; the same box filters them.
        MainScreen.openTab(todo.requireView().findViewById<TabLayout>(com.renrirel.knownuggets.service.R.id.todoTablayout), 1)
        val sent = adapter.sentTaskFragment!!.sentTaskView.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.rvFeed)
        assertTrue(ChatTestData.waitFor({ sent.adapter!!.itemCount == 2 }))
        search.setText("shelf")
        assertTrue(ChatTestData.waitFor({ sent.adapter!!.itemCount == 1 }))
        assertTrue(ChatTestData.texts(sent.shownRow(0)).contains("Fix the shelf"))
    }

    @Test
    fun theFilterListsTheTasksTheBackendFinds() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "tasklist", "more")))
        val now = System.currentTimeMillis()
        val deadline = now + 86_400_000L
        // The root config turns the task filter on; the org has one location.
        db.reference.child("config/taskSearchRPC").setValue(true)
        FeedData.org(db).child("config/locations/l1").setValue(mapOf("name" to "North store", "isActive" to true))
        val tasks = listOf("t1" to "Clean the fryer", "t2" to "Mop the floor", "t3" to "Wipe the tables", "t4" to "Stack the chairs", "t5" to "Sweep the yard")
        tasks.forEachIndexed { i, (id, name) ->
            // t3 is a follow-up task; the others were made in the app (ad hoc).
            FeedData.nugget(db, id, name, "shared_task", "tasks", now - i, mapOf("published" to true, "deadline" to deadline) +
                (if (id == "t3") mapOf("source" to "-ft") else emptyMap()))
            // All but t4 are shared with North store's staff too.
            if (id != "t4") FeedData.org(db).child("locationRoleFeed/l1-staff/tasks/$id").setValue(mapOf("author" to FeedData.AUTHOR, "createdAt" to now))
        }

        // The main screen's to-do tab: the filter sheet, North store, ad hoc, name Z to A, save.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val todo = todoTab(main)
        val list = (todo.requireView().findViewById<ViewPager>(com.renrirel.knownuggets.service.R.id.todoViewPager).adapter as TodoTabAdapter)
            .tasksFragment!!.taskListViewNew
        val recycler = list.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.rvFeed)
        assertEquals(5, recycler.adapter!!.itemCount)
        // The tab's own filter button (above the list inside, which has one of that id too).
        val filter = todo.requireView().findViewById<View>(com.renrirel.knownuggets.service.R.id.llFilter)
        assertEquals(View.VISIBLE, filter.visibility)
        filter.tap()
        Session.idle()
        val sheet = ShadowDialog.getLatestDialog()
        pick(main, sheet.findViewById(AppResources.id.rlLocationDropDown), "North store")
        pick(main, sheet.findViewById(AppResources.id.rlSourceDropDown), "Ad-Hoc Tasks")
        pick(main, sheet.findViewById(AppResources.id.rlSortDropDown), "Name (Z to A)")
        Session.idle()
        sheet.findViewById<View>(AppResources.id.tvSave).tap()

        // The backend (stand-in) writes what it finds to userFilters; the list shows it in that order.
        assertTrue(ChatTestData.waitFor({ recycler.adapter!!.itemCount == 3 }))
        assertTrue(ChatTestData.texts(recycler.shownRow(0)).contains("Sweep the yard"))
        assertTrue(ChatTestData.texts(recycler.shownRow(2)).contains("Clean the fryer"))

        // The app opened again: saving its new To do screen's sheet again still applies the picks.
        main.finish()
        val todoAgain = todoTab(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        todoAgain.requireView().findViewById<View>(com.renrirel.knownuggets.service.R.id.llFilter).tap()
        Session.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.tvSave).tap()
        val again = (todoAgain.requireView().findViewById<ViewPager>(com.renrirel.knownuggets.service.R.id.todoViewPager).adapter as TodoTabAdapter)
            .tasksFragment!!.taskListViewNew.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.rvFeed)
        assertTrue(ChatTestData.waitFor({ again.adapter!!.itemCount == 3 }))
        assertTrue(ChatTestData.texts(again.shownRow(0)).contains("Sweep the yard"))
        assertTrue(ChatTestData.texts(again.shownRow(2)).contains("Clean the fryer"))
    }

    /** A task he gave without a deadline shows no date under "Assigned by me", where it showed 1 January 1970 as overdue. */
    @Test
    fun aTaskAssignedWithoutADeadlineShowsNoDate() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "tasklist", "more")))
        // As the new-task screen writes a task whose deadline was left empty: no deadline field.
        FeedData.nugget(db, "t1", "Fix the shelf", "shared_task", "tasks", System.currentTimeMillis(),
            mapOf("published" to true, "author" to MainScreen.UID), "u2")
        val todo = todoTab(MainScreen.open())
        MainScreen.openTab(todo.requireView().findViewById<TabLayout>(com.renrirel.knownuggets.service.R.id.todoTablayout), 1)
        val sent = (todo.requireView().findViewById<ViewPager>(com.renrirel.knownuggets.service.R.id.todoViewPager).adapter as TodoTabAdapter)
            .sentTaskFragment!!.sentTaskView.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.rvFeed)
        assertTrue(ChatTestData.waitFor({ sent.adapter!!.itemCount == 1 }))
        val texts = ChatTestData.texts(sent.shownRow(0))
        assertTrue(texts.toString(), texts.contains("Fix the shelf"))
        assertTrue(texts.toString(), texts.none { Regex("\\d{2}-\\w{3}-\\d{4}").containsMatchIn(it) })
    }

    /** A source picked and then cleared in the sheet no longer filters: North store's four tasks show, the follow-up one too. */
    @Test
    fun aClearedSourceNoLongerFilters() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "tasklist", "more")))
        val now = System.currentTimeMillis()
        db.reference.child("config/taskSearchRPC").setValue(true)
        FeedData.org(db).child("config/locations/l1").setValue(mapOf("name" to "North store", "isActive" to true))
        listOf("t1" to "Clean the fryer", "t2" to "Mop the floor", "t3" to "Wipe the tables", "t4" to "Stack the chairs").forEachIndexed { i, (id, name) ->
            FeedData.nugget(db, id, name, "shared_task", "tasks", now - i, mapOf("published" to true, "deadline" to now + 86_400_000L) +
                (if (id == "t3") mapOf("source" to "-ft") else emptyMap()))
            if (id != "t4") FeedData.org(db).child("locationRoleFeed/l1-staff/tasks/$id").setValue(mapOf("author" to FeedData.AUTHOR, "createdAt" to now))
        }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val todo = todoTab(main)
        val recycler = (todo.requireView().findViewById<ViewPager>(com.renrirel.knownuggets.service.R.id.todoViewPager).adapter as TodoTabAdapter)
            .tasksFragment!!.taskListViewNew.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.rvFeed)
        todo.requireView().findViewById<View>(com.renrirel.knownuggets.service.R.id.llFilter).tap()
        Session.idle()
        val sheet = ShadowDialog.getLatestDialog()
        pick(main, sheet.findViewById(AppResources.id.rlLocationDropDown), "North store")
        pick(main, sheet.findViewById(AppResources.id.rlSourceDropDown), "Ad-Hoc Tasks")
        // The source list again, and its clear button.
        sheet.findViewById<View>(AppResources.id.rlSourceDropDown).tap()
        Session.idle()
        (main.supportFragmentManager.findFragmentByTag("ProjectsListDialog") as androidx.fragment.app.DialogFragment)
            .requireView().findViewById<View>(AppResources.id.bClose).tap()
        Session.idle()
        sheet.findViewById<View>(AppResources.id.tvSave).tap()

        assertTrue(ChatTestData.waitFor({ recycler.adapter!!.itemCount == 3 && (0 until 3).any { ChatTestData.texts(recycler.shownRow(it)).contains("Wipe the tables") } }))
    }

    /** Selects the main screen's to-do tab and returns its fragment. */
    private fun todoTab(main: MainActivity): TodoFragment {
        Session.idle()
        MainScreen.openTab(main, 1)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<TodoFragment>().single()
    }

    /** Opens the sheet's drop-down [field] and taps the row that shows [text]. */
    private fun pick(main: MainActivity, field: View, text: String) {
        field.tap()
        Session.idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("ProjectsListDialog") as androidx.fragment.app.DialogFragment
        val rows = dialog.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.rvItems)
        val position = (0 until rows.adapter!!.itemCount).first { ChatTestData.texts(rows.shownRow(it)).contains(text) }
        val row = rows.shownRow(position)
        val t = android.os.SystemClock.uptimeMillis()
        val x = row.left + 10f
        val y = row.top + row.height / 2f
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
        Session.idle()
    }
}
