/*
 * Robolectric tests for bites. shareBiteAndOpenHome writes bite b1 with one image item under
 * nuggets/bites, shares it to the signed-in user, clears the cached stories list and starts
 * MainActivity, whose dashboard holds the BitesView strip. The tests tap the strip's card, build
 * StoriesActivity from the recorded intent, step through the first-visit instruction pager and act
 * through the StoriesFragment's binding. Likes, counters and shares are read from the main
 * database via FeedData. Analytics are read from a second database instance at its own URL.
 * Fetches run in the background and listeners are debounced, so settle alternates real sleeps with
 * main-looper idling rather than idling once.
 */
package com.renrirel.knownuggetssdk.views.stories

import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.stories.data.StoryDataHolder
import com.renrirel.knownuggetssdk.views.stories.views.BitesView
import com.renrirel.knownuggetssdk.views.stories.views.StoriesActivity
import com.renrirel.knownuggetssdk.views.stories.views.StoriesFragment
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** A bite shared to the user shows in the home dashboard's bites strip, opens in the stories screen, is liked and commented there; its analytics name the share the backend filed it by. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class StoriesActivityTest {

    /** Lets the background fetches and the debounced listeners deliver. */
    private fun settle() = repeat(6) {
        // The sleep gives background threads real time to finish, and the looper idle then runs
        // the callbacks they posted. Six rounds add up to about 0.9 s of real time and 1.8 s of
        // looper time.
        Thread.sleep(150)
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    /** Shares the bite "Lift safely" by Ada Lee (with [fields] besides) to the user and opens the home dashboard. */
    private fun shareBiteAndOpenHome(db: FirebaseDatabase, fields: Map<String, Any> = emptyMap()): Pair<MainActivity, android.view.View> {
        // fields is added after the base map, so a caller's keys override it or extend it.
        FeedData.org(db).child("nuggets/bites/b1").setValue(mapOf("name" to "Lift safely", "authorName" to "Ada Lee", "type" to "bites",
            "payload" to mapOf("c1" to mapOf("order" to 0, "type" to "image", "url" to "https://img.local/1.jpg"))) + fields)
        FeedData.share(db, "b1", "bites", listOf(FeedData.UID))
        // storiesFeedList lives on StoryDataHolder rather than on an activity. Clearing it before
        // the host starts means the strip is filled from this test's data.
        StoryDataHolder.storiesFeedList.clear()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // The whole decor view is laid out before the strip is looked up, so bites_view is
        // attached and measured.
        FeedData.layout(host.window.decorView)
        return host to FeedData.layout(host.findViewById<BitesView>(AppResources.id.bites_view))
    }

    @Test
    fun aSharedBiteOpensFromTheStripIsLikedAndCommented() {
        // Bottom tabs feed and more make the home dashboard the first screen.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "more")))
        // The home dashboard's header shows the bites strip.
        val (host, strip) = shareBiteAndOpenHome(db, mapOf("classificationType" to "bites", "likes" to 0, "comments" to 0,
            "preferences" to mapOf("allowComments" to true)))
        // The first argument prints the strip's texts if the check fails.
        assertTrue(FeedData.texts(strip).toString(), FeedData.texts(strip).contains("Lift safely"))
        strip.findViewById<android.view.View>(com.renrirel.knownuggetssdk.R.id.cardView).tap()
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(StoriesActivity::class.java.name, opened.component!!.className)
        // The tapped bite is at index 0 of the strip. The default of -1 would show that the extra
        // was missing.
        assertEquals(0, opened.getIntExtra("position", -1))

        val stories = Robolectric.buildActivity(StoriesActivity::class.java, opened).setup().get()
        // The first visit shows how bites work; its arrow and Next lead to its last page, whose "Got it" closes it.
        Session.idle()
        // Its arrow lies on the window, by its bottom right corner, and turns to the second page.
        val arrow = stories.findViewById<android.view.View>(AppResources.id.ib_inst_right)
        // getLocationOnScreen fills at with x and y. Adding width and height gives the arrow's
        // bottom-right corner, which must fall within the display's pixel size.
        val at = IntArray(2).also { arrow.getLocationOnScreen(it) }
        val screen = stories.resources.displayMetrics
        assertTrue(at[0] + arrow.width <= screen.widthPixels && at[1] + arrow.height <= screen.heightPixels)
        arrow.tap()
        Session.idle()
        // Frames are run on the decor view so the pager's page change is drawn before its pages
        // are inspected.
        Session.frames(stories.window.decorView)
        // Child 0 of a ViewPager2 is its inner RecyclerView, which can keep neighbouring pages
        // attached. getGlobalVisibleRect is true only for a page at least partly on screen, and
        // single() requires exactly one such page.
        val pages = stories.findViewById<androidx.viewpager2.widget.ViewPager2>(AppResources.id.vp_inst_container).getChildAt(0) as android.view.ViewGroup
        val shownPage = (0 until pages.childCount).map { pages.getChildAt(it) }.single { it.getGlobalVisibleRect(android.graphics.Rect()) }
        assertTrue(FeedData.texts(shownPage).contains(stories.getString(AppResources.string.stories_inst_title_b)))
        // Two Next taps from the second page reach the last page, which holds tv_inst_gotit.
        repeat(2) { stories.findViewById<android.view.View>(AppResources.id.tv_inst_next).tap() }
        stories.findViewById<android.view.View>(AppResources.id.tv_inst_gotit).tap()
        settle()
        // After the instructions close, exactly one StoriesFragment must be present.
        val page = stories.supportFragmentManager.fragments.filterIsInstance<StoriesFragment>().single()
        assertEquals("Lift safely", page.binding!!.titleText.text.toString())
        page.binding!!.likeButton.tap()
        settle()
        // A like writes createdAt under likes/b1/{uid} at the root and raises the bite's likes
        // counter from the seeded 0 to 1.
        assertNotNull(FeedData.readRoot(db, "likes/b1/${FeedData.UID}/createdAt"))
        assertEquals(1L, FeedData.read(db, "nuggets/bites/b1/likes"))
        assertEquals("1", page.binding!!.likeCountText.text.toString())
        // Others' likes and comments, counted by the backend at the same moment, both show.
        FeedData.org(db).child("nuggets/bites/b1").updateChildren(mapOf<String, Any>("likes" to 3L, "comments" to 2L))
        settle()
        assertEquals("3", page.binding!!.likeCountText.text.toString())
        assertEquals("2", page.binding!!.commentCountText.text.toString())
        // The stories' analytics name the share the backend filed the bite by.
        val shareId = FeedData.read(db, "userFeed/${FeedData.UID}/bites/b1/shareId")
        assertNotNull(shareId)
        // Analytics go to a separate database reached through the SDK's app instance and URL.
        // get().result reads the newAnalyticsRequest queue once.
        val analytics = com.google.firebase.database.FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
            .getAppInstance(stories), "https://org1-analytics.local").reference.child("newAnalyticsRequest")
        // Some "received" event must carry sID equal to the feed entry's shareId.
        assertTrue(analytics.get().result.children.any { it.child("type").value == "received" && it.child("sID").value == shareId })

        // The comment sheet lists a posted comment.
        page.binding!!.commentButton.tap()
        Session.idle()
        // The comment sheet is a dialog, and getLatestDialog returns the one shown most recently.
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        sheet.findViewById<android.widget.EditText>(AppResources.id.et_comment_area).setText("Nice tip")
        sheet.findViewById<android.view.View>(AppResources.id.ib_comment_submit).tap()
        val comments = sheet.findViewById<android.view.View>(AppResources.id.rv_comments_list)
        // The posted comment comes back asynchronously, so waitFor polls until the laid-out list
        // contains it.
        assertTrue(ChatTestData.waitFor({ FeedData.texts(FeedData.layout(comments)).contains("Nice tip") }))
    }

    @Test
    fun theStripsCardNamesTheBiteAndItsAuthor() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "more")))
        // With no extra fields, the card's title and author come from the base bite map alone.
        val strip = shareBiteAndOpenHome(db).second
        val text = { id: Int -> strip.findViewById<android.widget.TextView>(id).text.toString() }
        assertEquals("Lift safely", text(com.renrirel.knownuggetssdk.R.id.titleView))
        assertEquals("Ada Lee", text(com.renrirel.knownuggetssdk.R.id.authorNameView))
    }

    @Test
    fun theInstructionsShowEachPagesTitleAsItsTitle() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "more")))
        val (host, strip) = shareBiteAndOpenHome(db)
        strip.findViewById<android.view.View>(com.renrirel.knownuggetssdk.R.id.cardView).tap()
        // Without an arrow tap, the pager's shown page should be the first one.
        val stories = Robolectric.buildActivity(StoriesActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        Session.idle()
        Session.frames(stories.window.decorView)
        val pages = stories.findViewById<androidx.viewpager2.widget.ViewPager2>(AppResources.id.vp_inst_container).getChildAt(0) as android.view.ViewGroup
        // This uses the same visibility test as the first test, because neighbouring pages may
        // also be attached.
        val shownPage = (0 until pages.childCount).map { pages.getChildAt(it) }.single { it.getGlobalVisibleRect(android.graphics.Rect()) }
        val text = { id: Int -> shownPage.findViewById<android.widget.TextView>(id).text.toString() }
        // The first page's title and description must be the _a strings, not the strings of
        // another page.
        assertEquals(stories.getString(AppResources.string.stories_inst_title_a), text(AppResources.id.tv_inst_title))
        assertEquals(stories.getString(AppResources.string.stories_inst_disc_a), text(AppResources.id.tv_inst_disc))
    }

    @Test
    fun theStoriesShowTheBiteAgainAfterARotation() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "more")))
        val (host, strip) = shareBiteAndOpenHome(db)
        strip.findViewById<android.view.View>(com.renrirel.knownuggetssdk.R.id.cardView).tap()
        // The controller is kept, not get(), so recreate can be called on it. stories.get() then
        // returns the current instance.
        val stories = Robolectric.buildActivity(StoriesActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        Session.idle()
        // The lambda settles first, then takes the StoriesFragment whose view is shown. single()
        // fails if none or more than one is visible.
        val shownTitle = {
            settle()
            stories.get().supportFragmentManager.fragments.filterIsInstance<StoriesFragment>()
                .single { it.view?.isShown == true }.binding!!.titleText.text.toString()
        }
        // Turned while the instructions show, then again while the bite shows: the bite shows each time.
        stories.recreate()
        assertEquals("Lift safely", shownTitle())
        stories.recreate()
        assertEquals("Lift safely", shownTitle())
    }
}
