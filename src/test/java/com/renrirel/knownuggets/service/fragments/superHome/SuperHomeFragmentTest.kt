package com.renrirel.knownuggets.service.fragments.superHome

import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 10: the FEED tab's home dashboard shows the to-do card and the feed. */
@RunWith(RobolectricTestRunner::class)
class SuperHomeFragmentTest {

    @Test
    fun theDashboardCountsTodaysTasksAndListsTheFeed() {
        val db = Session.signIn()
        FeedData.nugget(db, "n1", "Safety first", type = "text-only")
        FeedData.nugget(db, "t1", "Mop the floor", type = "shared_task", classification = "tasks", extra = mapOf("deadline" to System.currentTimeMillis()))
        FeedData.nugget(db, "t2", "Stock the shelf", type = "shared_task", classification = "tasks", extra = mapOf("deadline" to System.currentTimeMillis() + 3 * 86_400_000L))
        // The to-do list sits in the More tab; the dashboard counts what any tab offers.
        com.renrirel.knownuggets.service.utils.SharedPrefsUtils.set("Knownuggets", "all_tab_contents", "feed,more,tasklist")
        val main = FeedData.main("feed")
        val home = FeedData.tab<SuperHomeFragment>(main)
        val view = FeedData.layout(home.requireView())
        val tasksToday = main.getString(com.renrirel.knownuggetssdk.AppResources.string.tasks_today)
        assertTrue(FeedData.texts(view).contains(tasksToday))
        // Below the dashboard header the feed holds the user's nugget.
        val rows = (view.findViewById<androidx.recyclerview.widget.RecyclerView>(
            com.renrirel.knownuggetssdk.AppResources.id.rvFeed).adapter as app.feed.adapter.FeedListAdapter).filteredFeedItems
        assertTrue(rows.any { it.nugget?.name == "Safety first" })
    }
}
