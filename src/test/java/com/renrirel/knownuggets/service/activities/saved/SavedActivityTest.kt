package com.renrirel.knownuggets.service.activities.saved

import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.utils.DBHelper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 20: the saved screen lists the nuggets kept offline in the local database. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class SavedActivityTest {

    @Test
    fun theSavedScreenListsOfflineNuggets() {
        val db = Session.signIn()
        FeedData.nugget(db, "n1", "Safety first", type = "video-only",
            extra = mapOf("payload" to mapOf("video" to listOf(mapOf("url" to "https://media.local/n1.mp4")))))
        DBHelper(RuntimeEnvironment.getApplication()).addMedia("https://media.local/n1.mp4", "n1", "/data/n1.mp4")
        val activity = Robolectric.buildActivity(SavedActivity::class.java).setup().get()
        Session.idle()
        val texts = FeedData.texts(FeedData.layout(activity.window.decorView))
        assertTrue(texts.toString(), texts.contains("Safety first"))
    }

    @Test
    fun theDrawersBookmarksListTheNuggetsBookmarkedInTheirDetail() {
        val db = com.renrirel.knownuggets.service.activities.MainScreen.signInWithOrg()
        FeedData.nugget(db, "n1", "Safety first", type = "text-only", extra = mapOf("notes" to "Wear gloves"))
        // Bookmarked from the nugget's page, as the app writes it.
        val nugget = FeedData.loadNugget(db, "n1")
        com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil.addBookMark(RuntimeEnvironment.getApplication(), nugget, 0, false)
        Session.idle()
        val main = Robolectric.buildActivity(com.renrirel.knownuggets.service.activities.MainActivity::class.java).setup().get()
        Session.idle()
        val drawer = main.findViewById<android.widget.ListView>(com.renrirel.knownuggets.service.AppResources.id.nav_list_view)
        val position = (0 until drawer.adapter.count).first {
            drawer.adapter.getView(it, null, drawer).findViewById<android.widget.TextView>(
                com.renrirel.knownuggets.service.AppResources.id.nav_menu_name).text == "Bookmarks" }
        drawer.performItemClick(drawer.adapter.getView(position, null, drawer), position, position.toLong())
        val opened = org.robolectric.Shadows.shadowOf(main).nextStartedActivity
        val bookmarks = Robolectric.buildActivity(BookmarksActivity::class.java, opened).setup().get()
        Session.idle()
        val texts = FeedData.texts(FeedData.layout(bookmarks.window.decorView))
        assertTrue(texts.toString(), texts.contains("Safety first"))
    }
}
