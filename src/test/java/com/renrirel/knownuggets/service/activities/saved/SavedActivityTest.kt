/*
 * Drives the saved and bookmarks screens under Robolectric at a fixed phone size, writing nuggets
 * into the signed-in org's database and media rows into the local DBHelper store before each
 * screen is built. The saved tests build SavedActivity from the intent the drawer's saved entry
 * gives, let pending work run with Session.idle, and read the laid-out texts through FeedData. The
 * bookmark tests share a helper that bookmarks a text nugget from the home feed's detail page,
 * then opens BookmarksActivity from the drawer's row.
 */
package com.renrirel.knownuggets.service.activities.saved

import com.renrirel.knownuggets.service.tapRow
import com.renrirel.knownuggets.service.tap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.nugget.NuggetActivity
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.feed.FeedFragment
import com.renrirel.knownuggetssdk.AppResources as SdkResources
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VideoNuggetActivity
import com.renrirel.knownuggetssdk.utils.DBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The drawer's saved screen says when nothing is saved and lists the nuggets kept offline in the local database; its bookmarks list the bookmarked ones. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class SavedActivityTest {

    /**
     * Builds the saved screen twice from the same drawer intent: first with no media row, for the
     * empty message and the bar, then after n1's media row is added, to check n1 is listed and
     * opens in its player.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun theSavedScreenListsOfflineNuggets() {
        val db = MainScreen.signInWithOrg()
        // The payload's video URL is the same string later passed to addMedia together with the id
        // n1.
        FeedData.nugget(db, "n1", "Safety first", type = "video-only",
            extra = mapOf("payload" to mapOf("video" to listOf(mapOf("url" to "https://media.local/n1.mp4")))))
        // The drawer's menu entry for saved nuggets: with nothing saved yet, the screen says so.
        val main = MainScreen.open()
        // No media row exists yet, so this first screen has nothing to list.
        val empty = Robolectric.buildActivity(SavedActivity::class.java, MainScreen.drawerMenu(main, AppResources.id.nav_mySaves)).setup().get()
        Session.idle()
        val message = empty.findViewById<TextView>(SdkResources.id.emptyList)
        // isShown also requires every ancestor to be visible, so a message inside a hidden
        // container fails here.
        assertTrue(message.isShown)
        assertEquals("No content in this list", message.text.toString())
        MainScreen.barAndBack(empty, "Saved nuggets")
        // Adds n1's media row through a DBHelper on the application context; the empty screen
        // above is not refreshed, and a new one is built instead.
        DBHelper(RuntimeEnvironment.getApplication()).addMedia("https://media.local/n1.mp4", "n1", "/data/n1.mp4")
        val activity = Robolectric.buildActivity(SavedActivity::class.java, MainScreen.drawerMenu(main, AppResources.id.nav_mySaves)).setup().get()
        Session.idle()
        val texts = FeedData.texts(FeedData.layout(activity.window.decorView))
        assertTrue(texts.toString(), texts.contains("Safety first"))
        // The saved item opens on its player, with its author's name.
        val list = activity.findViewById<android.widget.ListView>(com.renrirel.knownuggetssdk.AppResources.id.list)
        list.tapRow(0)
        // The row's tap starts NuggetActivity, which is built here from the intent Robolectric
        // recorded; that activity then starts the player itself.
        val nugget = MainScreen.start<NuggetActivity>(shadowOf(activity).nextStartedActivity)
        val video = MainScreen.start<VideoNuggetActivity>(shadowOf(nugget).nextStartedActivity)
        assertTrue(FeedData.texts(FeedData.layout(video.window.decorView)).containsAll(listOf("Safety first", "Ada Lee")))
    }

    /** A nugget saved offline and since deleted leaves the other saved ones listed. */
    @Test
    fun aDeletedSavedNuggetLeavesTheOthersListed() {
        val db = MainScreen.signInWithOrg()
        FeedData.nugget(db, "n1", "Safety first", type = "video-only",
            extra = mapOf("payload" to mapOf("video" to listOf(mapOf("url" to "https://media.local/n1.mp4")))))
        val main = MainScreen.open()
        val saved = DBHelper(RuntimeEnvironment.getApplication())
        // n0 gets a media row but no nugget record, the deleted case this test names; its row is
        // added before n1's.
        saved.addMedia("https://media.local/n0.mp4", "n0", "/data/n0.mp4")
        saved.addMedia("https://media.local/n1.mp4", "n1", "/data/n1.mp4")
        val activity = Robolectric.buildActivity(SavedActivity::class.java, MainScreen.drawerMenu(main, AppResources.id.nav_mySaves)).setup().get()
        Session.idle()
        val texts = FeedData.texts(FeedData.layout(activity.window.decorView))
        assertTrue(texts.toString(), texts.contains("Safety first"))
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun theDrawersBookmarksListTheNuggetsBookmarkedInTheirDetail() {
        val bookmarks = bookmarkFromTheFeedAndOpenBookmarks()
        val texts = FeedData.texts(FeedData.layout(bookmarks.window.decorView))
        assertTrue(texts.toString(), texts.contains("Safety first"))
        MainScreen.barAndBack(bookmarks, "Bookmarks")
    }

    /** A bookmark undone on the nugget's page, opened from the open bookmarks list, leaves that list. */
    @Test
    fun aBookmarkUndoneOnItsPageLeavesTheOpenList() {
        val bookmarks = bookmarkFromTheFeedAndOpenBookmarks()
        // The bookmarks list is a RecyclerView with the SDK's rvFeed id; only children already
        // laid out are searched below.
        val list = bookmarks.findViewById<RecyclerView>(SdkResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Safety first") }.tap()
        // The detail is opened from the bookmarks screen, and tapping its bookmark layout a second
        // time undoes the bookmark the helper made.
        MainScreen.start<TextNuggetActivity>(shadowOf(bookmarks).nextStartedActivity).findViewById<View>(SdkResources.id.rlBookmarkLayout).tap()
        Session.idle()
        val status = bookmarks.findViewById<TextView>(SdkResources.id.tvStatusText)
        assertTrue(status.isShown && !list.isShown)
        assertEquals("No content in this list", status.text.toString())
    }

    /** Bookmarks nugget "Safety first" on its page, opened from the home feed, then opens the drawer's Bookmarks. */
    private fun bookmarkFromTheFeedAndOpenBookmarks(): BookmarksActivity {
        val db = MainScreen.signInWithOrg()
        FeedData.nugget(db, "n1", "Safety first", type = "text-only", extra = mapOf("notes" to "Wear gloves"))
        val main = MainScreen.open()
        // The feed list sits in the FeedFragment tab's layout; the row search goes through
        // childCount, so it only sees attached rows.
        val feed = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(SdkResources.id.rvFeed)
        (0 until feed.childCount).map { feed.getChildAt(it) }.first { FeedData.texts(it).contains("Safety first") }.tap()
        // This first tap on the bookmark layout bookmarks n1; the idle that follows lets the write
        // finish before the bookmarks screen is built.
        MainScreen.start<TextNuggetActivity>(shadowOf(main).nextStartedActivity).findViewById<View>(SdkResources.id.rlBookmarkLayout).tap()
        Session.idle()
        val bookmarks = Robolectric.buildActivity(BookmarksActivity::class.java, MainScreen.drawerRow(main, "Bookmarks")).setup().get()
        Session.idle()
        return bookmarks
    }
}
