/*
 * Robolectric tests that open each kind of pinned announcement from the main screen's pinned list
 * on its AnnouncementV2Activity page and check what the page shows and writes to the org database.
 * Each test signs in with feed and more as bottom tabs, seeds nuggets and their pin records, and
 * idles so the writes land before the main screen reads them. Tapping a pinned row only records
 * the started intent, so each test builds the announcement activity from that intent itself.
 * Analytics events, bookmarks and comments are read back from the database after Session.idle()
 * has let the asynchronous writes settle. Pictures are compared by drawable constant state.
 */
package com.renrirel.knownuggetssdk.announcementsnew

import com.renrirel.knownuggets.service.tap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A pinned announcement on the home dashboard opens on its V2 page, which records consumption, stays confirmed once confirmed, is bookmarked and takes a comment; a pinned banner's page is confirmed and bookmarks and unbookmarks; a pinned video's page can be confirmed once its video ends, which counts it consumed once however often it loops, bookmarks and opens its comments from its boxes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AnnouncementV2ActivityTest {

    /** The pinned row named [name], swiped fully into the horizontal list as a user does. */
    private fun pinnedRow(pinned: RecyclerView, name: String = "Canteen closed"): View {
        // The lookup is a lambda so it can run again after the scroll, when the list may have laid
        // its children out anew. single() throws unless exactly one visible child shows the name.
        val row = { (0 until pinned.childCount).map { pinned.getChildAt(it) }.single { FeedData.texts(it).contains(name) } }
        // Scrolling to the row's own adapter position brings it fully into view before the caller
        // taps it.
        pinned.scrollToPosition(pinned.getChildAdapterPosition(row()))
        // Lets the scroll and its layout pass run before the row is looked up again.
        Session.idle()
        return row()
    }

    /**
     * The text-only case end to end: n1 asks for agreement and carries notes, and n2 is a second
     * pin, so the page holds more than one item. The checks then follow the consumed, agreed,
     * bookmark and comment writes in turn.
     */
    @Test
    fun aPinnedAnnouncementOpensOnItsPageAndTakesAComment() {
        // signInWithOrg returns the database handle used below both to seed data and to read back
        // what the page writes.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "more")))
        FeedData.nugget(db, "n1", "Canteen closed", type = "text-only", extra = mapOf("notes" to "Use the cafe", "shouldAgree" to true))
        FeedData.nugget(db, "n2", "Fire drill", type = "text-only")
        // Both pinned for the user as the backend writes the pins, the fire drill last.
        for ((id, at) in listOf("n1" to 1L, "n2" to 2L)) FeedData.org(db).child("pinnedNuggets/${FeedData.UID}/$id")
            .setValue(mapOf("classificationType" to "general", "createdAt" to FeedData.T0, "pinnedAt" to FeedData.T0 + at))
        // Lets the seeded nuggets and pins reach the database before the main screen first queries
        // them.
        Session.idle()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        FeedData.layout(main.window.decorView)
        // Runs two seconds of main-looper time, so delayed work on the dashboard, such as loading
        // the pinned list, has finished before the list is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // The pinned container is laid out first, so its inner rvFeed has children to search.
        val pinned = FeedData.layout(main.findViewById<View>(AppResources.id.pinnedNuggetsView)).findViewById<RecyclerView>(AppResources.id.rvFeed)
        pinnedRow(pinned).tap()
        // Robolectric only records the intent MainActivity asked to start; the next lines check
        // its target and build that activity from it.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(AnnouncementV2Activity::class.java.name, opened.component!!.className)

        val page = Robolectric.buildActivity(AnnouncementV2Activity::class.java, opened).setup().get()
        Session.idle()
        // The pager opens on the tapped item, n1, at index 1, so the other pin sits at index 0. A
        // change to the pinned order moves this index.
        assertEquals(1, page.binding.viewPager.currentItem)
        // The pager can keep a fragment per page, so the right one is picked by nugget key.
        val fragment = page.supportFragmentManager.fragments.filterIsInstance<MediaAnnouncementFragment>()
            .single { it.mNugget.key == "n1" }
        assertTrue(FeedData.texts(fragment.requireView()).containsAll(listOf("Canteen closed", "Use the cafe")))
        // Each value under analyticsRequest is one event map with event and nuggetId fields;
        // merely opening the page must already have written a consumed event for n1.
        val events = (FeedData.readRoot(db, "analyticsRequest") as Map<*, *>).values.map { it as Map<*, *> }
        assertTrue(events.any { it["event"] == "consumed" && it["nuggetId"] == "n1" })

        // Once read, the page is acknowledged with its own button, which then shows it confirmed.
        val acknowledge = fragment.requireView().findViewById<android.widget.Button>(AppResources.id.bAcknowledge)
        // A text-only item can be confirmed at once, unlike the video below, which waits for its
        // end.
        assertTrue(acknowledge.isEnabled)
        assertEquals(page.getString(AppResources.string.confirm_), acknowledge.text.toString())
        acknowledge.tap()
        Session.idle()
        val agreed = (FeedData.readRoot(db, "analyticsRequest") as Map<*, *>).values.map { it as Map<*, *> }
        assertTrue(agreed.any { it["event"] == "agreed" && it["nuggetId"] == "n1" })
        assertEquals(page.getString(AppResources.string.confirmed), acknowledge.text.toString())
        // After confirming, the button keeps the confirmed label and is disabled.
        assertTrue(!acknowledge.isEnabled)
        // Opened again from the pinned list, it still reads confirmed.
        pinnedRow(pinned).tap()
        // A fresh activity from a new intent shows that the confirmed state is read back from
        // stored data, not only held in the first page's views.
        val again = Robolectric.buildActivity(AnnouncementV2Activity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        val confirmed = again.supportFragmentManager.fragments.filterIsInstance<MediaAnnouncementFragment>().single { it.mNugget.key == "n1" }
        assertEquals(page.getString(AppResources.string.confirmed), confirmed.requireView().findViewById<android.widget.Button>(AppResources.id.bAcknowledge).text.toString())

        // Its bookmark shows its picture before the first tap; tapped, it shows the page bookmarked.
        val mark = fragment.requireView().findViewById<ImageView>(AppResources.id.ivBookmark)
        // Each getDrawable call returns a new Drawable, but drawables from the same resource share
        // a constant state. The safe call lets a missing drawable fail the assertion instead of
        // throwing.
        assertEquals(page.getDrawable(AppResources.drawable.bookmark_white_big)!!.constantState, mark.drawable?.constantState)
        fragment.requireView().findViewById<View>(AppResources.id.rlBookmarkLayout).tap()
        Session.idle()
        assertEquals(page.getDrawable(AppResources.drawable.bookmark_active_big)!!.constantState, mark.drawable.constantState)
        // The bookmark is stored per user under bookmarks/<UID>/<nuggetId>.
        assertNotNull(FeedData.read(db, "bookmarks/${FeedData.UID}/n1"))

        fragment.requireView().findViewById<View>(AppResources.id.rlCommentsLayout).tap()
        Session.idle()
        // The latest dialog is the comment dialog the tap just opened.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(AppResources.id.commentText).setText("Noted")
        dialog.findViewById<View>(AppResources.id.img_commentSend).tap()
        Session.idle()
        // single() needs exactly one entry under comments/n1, which holds nothing before this
        // post.
        val comment = (FeedData.read(db, "comments/n1") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("Noted", comment["comment"])
        // The stored name is not typed into the dialog, so it comes from the signed-in user.
        assertEquals("Ana Silva", comment["userName"])
        // The page's count shows the new comment without being reopened.
        assertEquals("1", fragment.requireView().findViewById<android.widget.TextView>(AppResources.id.tvCommentCount).text.toString())
    }

    /**
     * Covers a banner and a video pinned together. Both ask for agreement, so each page shows a
     * Confirm, and each page is picked from the pinned list by its title.
     */
    @Test
    fun pinnedBannerAndVideoPagesTakeTheirControls() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "more")))
        // The banner's payload has one image, its poster.
        FeedData.nugget(db, "b1", "Wet floor", type = "banner-image", extra = mapOf("shouldAgree" to true,
            "payload" to mapOf("images" to listOf(mapOf("url" to "https://cdn.example/b.png")))))
        FeedData.nugget(db, "v1", "Lifting safely", type = "video-only", extra = mapOf("shouldAgree" to true, "payload" to mapOf("video" to
            listOf(mapOf("url" to "https://cdn.example/v.mp4", "filename" to "v.mp4", "contentType" to "video/mp4")))))
        for ((id, at) in listOf("b1" to 1L, "v1" to 2L)) FeedData.org(db).child("pinnedNuggets/${FeedData.UID}/$id")
            .setValue(mapOf("classificationType" to "general", "createdAt" to FeedData.T0, "pinnedAt" to FeedData.T0 + at))
        Session.idle()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        FeedData.layout(main.window.decorView)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Both rows are pinned, so the banner's row is found by its title.
        pinnedRow(main.findViewById<View>(AppResources.id.pinnedNuggetsView).findViewById(AppResources.id.rvFeed), "Wet floor").tap()
        val page = Robolectric.buildActivity(AnnouncementV2Activity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        // The banner's controls come from the single NuggetActionsView fragment on the page.
        val banner = page.supportFragmentManager.fragments.filterIsInstance<NuggetActionsView>().single().requireView()
        // The page offers no Save of its own, so none shows.
        assertFalse(banner.findViewById<View>(AppResources.id.rlSaveLayout).isShown)
        val mark = banner.findViewById<ImageView>(AppResources.id.ivBookmark)
        // Gives the constant state of a drawable resource for comparing pictures.
        val picture = { id: Int -> page.getDrawable(id)!!.constantState }
        banner.findViewById<View>(AppResources.id.rlBookmarkLayout).tap()
        Session.idle()
        assertEquals(picture(AppResources.drawable.bookmark_active_big), mark.drawable.constantState)
        assertNotNull(FeedData.read(db, "bookmarks/${FeedData.UID}/b1"))
        // A second tap on the same box toggles the bookmark off.
        banner.findViewById<View>(AppResources.id.rlBookmarkLayout).tap()
        Session.idle()
        assertEquals(picture(AppResources.drawable.bookmark_white_big), mark.drawable.constantState)
        // Removing the bookmark deletes its record rather than leaving an empty value.
        assertNull(FeedData.read(db, "bookmarks/${FeedData.UID}/b1"))
        // Its Confirm lies on the window under the poster (the video's under the player); tapped, the page reads confirmed.
        val confirms = { view: View, id: String ->
            val confirm = view.findViewById<android.widget.Button>(AppResources.id.bAcknowledge)
            confirm.tap()
            Session.idle()
            assertEquals(page.getString(AppResources.string.confirmed), confirm.text.toString())
            assertTrue((FeedData.readRoot(db, "analyticsRequest") as Map<*, *>).values.any { (it as Map<*, *>)["event"] == "agreed" && it["nuggetId"] == id })
        }
        // The helper taps Confirm, then checks both the confirmed label and an agreed event for
        // the given nugget id.
        confirms(banner, "b1")

        // The pinned video's page bookmarks, is confirmed and opens its comments from its boxes, and shows no second pair of controls.
        pinnedRow(main.findViewById<View>(AppResources.id.pinnedNuggetsView).findViewById(AppResources.id.rvFeed), "Lifting safely").tap()
        val video = Robolectric.buildActivity(AnnouncementV2Activity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        // The video page has a single VideoNuggetFragment.
        val clip = video.supportFragmentManager.fragments.filterIsInstance<VideoNuggetFragment>().single().requireView()
        // Neither the menu button nor the nav button is shown, so the page offers only one set of
        // controls.
        assertFalse(clip.findViewById<View>(com.renrirel.knownuggetssdk.R.id.menuButton).isShown || clip.findViewById<View>(com.renrirel.knownuggetssdk.R.id.navButton).isShown)
        clip.findViewById<View>(AppResources.id.rlBookmarkLayout).tap()
        Session.idle()
        assertEquals(picture(AppResources.drawable.bookmark_active_big), clip.findViewById<ImageView>(AppResources.id.ivBookmark).drawable.constantState)
        assertNotNull(FeedData.read(db, "bookmarks/${FeedData.UID}/v1"))
        // Unwatched, its Confirm is dimmed; the video ends as its player reports it (no video plays here) and loops:
        // the first end lets it be confirmed, and it counts as consumed once however often it ends.
        val confirm = clip.findViewById<android.widget.Button>(AppResources.id.bAcknowledge)
        // Before any end is reported, the video's Confirm is disabled.
        assertFalse(confirm.isEnabled)
        // The fragment is itself a Player.Listener, so the test reports player states by calling
        // its callback directly.
        val player: Player.Listener = video.supportFragmentManager.fragments.filterIsInstance<VideoNuggetFragment>().single()
        // The first STATE_ENDED enables Confirm.
        player.onPlayerStateChanged(true, Player.STATE_ENDED)
        Session.idle()
        assertTrue(confirm.isEnabled)
        // A second end stands for the video looping.
        player.onPlayerStateChanged(true, Player.STATE_ENDED)
        Session.idle()
        confirms(clip, "v1")
        // Two ends still produce exactly one consumed event for v1.
        assertEquals(1, (FeedData.readRoot(db, "analyticsRequest") as Map<*, *>).values.count { (it as Map<*, *>)["event"] == "consumed" && it["nuggetId"] == "v1" })
        // Before any comment is posted, the comment box shows the white comment picture.
        assertEquals(picture(AppResources.drawable.comment_white_big), clip.findViewById<ImageView>(AppResources.id.ivComment).drawable.constantState)
        clip.findViewById<View>(AppResources.id.rlCommentsLayout).tap()
        Session.idle()
        // The comments box opens a dialog that has a comment field.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<EditText>(AppResources.id.commentText))
    }

    /** A comment posted on a pinned video that already has comments counts on from them, also once the comments are closed. */
    @Test
    fun aCommentOnAPinnedVideoCountsOnFromItsComments() {
        // A video that already has three comments; the count after one more post must read four,
        // also after the dialog closes.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "more")))
        // The nugget's comments count of 3 matches the three comment records written below.
        FeedData.nugget(db, "v1", "Lifting safely", type = "video-only", extra = mapOf("comments" to 3, "payload" to mapOf("video" to
            listOf(mapOf("url" to "https://cdn.example/v.mp4", "filename" to "v.mp4", "contentType" to "video/mp4")))))
        for (i in 1..3) FeedData.org(db).child("comments/v1/c$i").setValue(mapOf("comment" to "Seen $i", "userId" to FeedData.AUTHOR,
            "userName" to "Ada Lee", "createdAt" to FeedData.T0 + i))
        FeedData.org(db).child("pinnedNuggets/${FeedData.UID}/v1")
            .setValue(mapOf("classificationType" to "general", "createdAt" to FeedData.T0, "pinnedAt" to FeedData.T0 + 1))
        Session.idle()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        FeedData.layout(main.window.decorView)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        pinnedRow(main.findViewById<View>(AppResources.id.pinnedNuggetsView).findViewById(AppResources.id.rvFeed), "Lifting safely").tap()
        val video = Robolectric.buildActivity(AnnouncementV2Activity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        val clip = video.supportFragmentManager.fragments.filterIsInstance<VideoNuggetFragment>().single().requireView()
        clip.findViewById<View>(AppResources.id.rlCommentsLayout).tap()
        Session.idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(AppResources.id.commentText).setText("Noted")
        dialog.findViewById<View>(AppResources.id.img_commentSend).tap()
        Session.idle()
        val count = clip.findViewById<android.widget.TextView>(AppResources.id.tvCommentCount)
        // The new comment counts on from the three already stored.
        assertEquals("4", count.text.toString())
        dialog.dismiss()
        Session.idle()
        // Closing the dialog must not put the count back to the nugget's stored value of 3.
        assertEquals("4", count.text.toString())
    }

    /**
     * A pinned pdf page survives an activity recreate, as a rotation causes.
     */
    @Test
    fun aPinnedPdfPageShowsAgainAfterARotation() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "more")))
        FeedData.nugget(db, "p1", "Safety manual", type = "pdf-only", extra = mapOf("payload" to mapOf("pdfAttachment" to
            listOf(mapOf("name" to "Manual.pdf", "url" to "https://files.local/m.pdf", "size" to 2048L)))))
        FeedData.org(db).child("pinnedNuggets/${FeedData.UID}/p1")
            .setValue(mapOf("classificationType" to "general", "createdAt" to FeedData.T0, "pinnedAt" to FeedData.T0 + 1))
        Session.idle()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        FeedData.layout(main.window.decorView)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        pinnedRow(main.findViewById<View>(AppResources.id.pinnedNuggetsView).findViewById(AppResources.id.rvFeed), "Safety manual").tap()
        // The controller is kept, not only its activity, because recreate() is called on it.
        val page = Robolectric.buildActivity(AnnouncementV2Activity::class.java, shadowOf(main).nextStartedActivity).setup()
        Session.idle()
        // Turned, the screen shows the pdf page again.
        page.recreate()
        Session.idle()
        // After recreate(), get() returns the new activity, so its fragments are the rebuilt ones.
        val pdf = page.get().supportFragmentManager.fragments.filterIsInstance<AnnouncementDetailFragment>().single()
        // The header counts the payload's attachments, one here.
        assertTrue(FeedData.texts(pdf.requireView()).contains("PDF Attachments (1)"))
    }

    /** A pinned pdf the viewer keeps finishing blank (nothing drawn) is asked for once more, then shown, not asked for again and again. */
    @Test
    fun aPdfTheViewerLeavesBlankIsAskedForOnceMoreThenShown() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("feed", "more")))
        FeedData.nugget(db, "p1", "Safety manual", type = "pdf-only", extra = mapOf("payload" to mapOf("pdfAttachment" to
            listOf(mapOf("name" to "Manual.pdf", "url" to "https://files.local/m.pdf", "size" to 2048L)))))
        FeedData.org(db).child("pinnedNuggets/${FeedData.UID}/p1")
            .setValue(mapOf("classificationType" to "general", "createdAt" to FeedData.T0, "pinnedAt" to FeedData.T0 + 1))
        Session.idle()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        FeedData.layout(main.window.decorView)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        pinnedRow(main.findViewById<View>(AppResources.id.pinnedNuggetsView).findViewById(AppResources.id.rvFeed), "Safety manual").tap()
        val page = Robolectric.buildActivity(AnnouncementV2Activity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        val pdf = page.supportFragmentManager.fragments.filterIsInstance<AnnouncementDetailFragment>().single()
        val viewer = pdf.requireView().findViewById<android.webkit.WebView>(AppResources.id.pdfWebView)
        // The viewer was given a URL that names the attached file.
        assertTrue(shadowOf(viewer).lastLoadedUrl.contains("m.pdf"))
        // The viewer finishes with nothing drawn, each load it is given.
        repeat(3) { shadowOf(viewer).webViewClient.onPageFinished(viewer, shadowOf(viewer).lastLoadedUrl) }
        // Three blank finishes cause exactly one reload, so the retry stops after one.
        assertEquals(1, shadowOf(viewer).reloadInvocations)
        // After the retry, the viewer stays shown.
        assertTrue(viewer.isShown)
    }
}
