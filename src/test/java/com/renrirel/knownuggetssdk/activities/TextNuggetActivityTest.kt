/*
 * Drives the nugget detail screens the way a user reaches them. Each test seeds an org and a
 * nugget through MainScreen and FeedData, then opens the main screen. It taps the nugget's row in
 * the home feed's RecyclerView and builds the detail activity from the intent that tap started.
 * Each test then checks one behaviour on screen or in the database: consumption, like and bookmark
 * records and the like count, notes with a hotword or link, the image save toggle, the PDF bar,
 * and the PDF chooser. Session.idle follows each action so database callbacks have run before any
 * assertion.
 */
package com.renrirel.knownuggetssdk.activities

import com.renrirel.knownuggets.service.tap
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedFragment
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.nuggetDetail.PDFNuggetActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextImageNuggetActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** A text nugget opened from the home tab's feed is recorded as consumed; like and bookmark write their records, and the backend counts the likes; an image nugget's save button shows its state. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TextNuggetActivityTest {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun aTextNuggetOpenedFromTheHomeFeedIsConsumedLikedAndBookmarked() {
        val db = MainScreen.signInWithOrg()
        FeedData.nugget(db, "n1", "Safety first", type = "text-only", extra = mapOf("notes" to "Wear gloves"))
        val main = MainScreen.open()
        // The tab's view goes through FeedData.layout before the search, and only rows the
        // RecyclerView holds as children at that moment can be matched.
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(AppResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Safety first") }.tap()
        // Robolectric records started intents rather than launching them, so the detail activity
        // is built by hand from the recorded intent.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(TextNuggetActivity::class.java.name, opened.component!!.className)
        val activity = Robolectric.buildActivity(TextNuggetActivity::class.java, opened).setup().get()
        Session.idle()
        assertTrue(FeedData.texts(activity.window.decorView).contains("Safety first"))
        // The analytics requests may hold other events, but single requires exactly one consumed
        // event.
        val events = FeedData.readRoot(db, "analyticsRequest") as Map<*, *>
        val consumed = events.values.map { it as Map<*, *> }.single { it["event"] == "consumed" }
        assertEquals("n1", consumed["nuggetId"])
        // Opening also flags the user's general feed row as consumed.
        assertEquals(true, FeedData.read(db, "userFeed/${FeedData.UID}/general/n1/nuggetConsumed"))
        // The backend marks the feed row read from the consumption event.
        assertEquals(consumed["timestamp"], FeedData.read(db, "userFeed/${FeedData.UID}/general/n1/consumedAt"))

        // Advancing the clock separates this tap's time from the time the screen opened.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        activity.findViewById<android.view.View>(AppResources.id.rlLikeLayout).tap()
        Session.idle()
        assertNotNull(FeedData.readRoot(db, "likes/n1/${FeedData.UID}/createdAt"))
        // One like tap writes both the like record and exactly one likeRequest naming the nugget.
        val like = (FeedData.readRoot(db, "likeRequest") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("n1", like["nuggetId"])
        // The backend (stand-in) counts the likes into the nugget, which every later load shows.
        assertEquals(1L, FeedData.read(db, "nuggets/general/n1/likes"))

        activity.findViewById<android.view.View>(AppResources.id.rlBookmarkLayout).tap()
        Session.idle()
        assertNotNull(FeedData.read(db, "bookmarks/${FeedData.UID}/n1"))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // Second taps toggle both off: the bookmark and the like record are removed, and the count
        // returns to 0.
        activity.findViewById<android.view.View>(AppResources.id.rlBookmarkLayout).tap()
        activity.findViewById<android.view.View>(AppResources.id.rlLikeLayout).tap()
        Session.idle()
        assertNull(FeedData.read(db, "bookmarks/${FeedData.UID}/n1"))
        assertNull(FeedData.readRoot(db, "likes/n1/${FeedData.UID}"))
        assertEquals(0L, FeedData.read(db, "nuggets/general/n1/likes"))
        // Its bar holds its (empty) title: no empty row under the bar.
        MainScreen.barAndBack(activity, "")
    }

    /** Notes naming a hotword the user has no value for still show, the placeholder as written. */
    @Test
    fun notesWithAHotwordWithoutAValueShow() {
        val db = MainScreen.signInWithOrg()
        FeedData.nugget(db, "n1", "Safety first", type = "text-only", extra = mapOf("notes" to "Ask {supervisor} for gloves",
            "hotwords" to listOf("supervisor")))
        val main = MainScreen.open()
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(AppResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Safety first") }.tap()
        val activity = MainScreen.start<TextNuggetActivity>(shadowOf(main).nextStartedActivity)
        Session.idle()
        // The braced placeholder stays exactly as written when the user has no value for the
        // hotword.
        assertEquals("Ask {supervisor} for gloves", activity.findViewById<TextView>(AppResources.id.tvNotes).text.toString())
    }

    /** Notes holding a link to the org (its scooby id, as signInWithOrg seeds it) that stops at the type, with no id, open with the notes shown. */
    @Test
    fun notesWithALinkWithoutAnIdShow() {
        val db = MainScreen.signInWithOrg()
        // The link carries the org after "s-" and ends at the type segment, with no id after it.
        FeedData.nugget(db, "n1", "Safety first", type = "text-only", extra = mapOf("notes" to
            "Fill in https://app.vendor.example/dl/s-${Session.ORG}/form"))
        val main = MainScreen.open()
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(AppResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Safety first") }.tap()
        val activity = MainScreen.start<TextNuggetActivity>(shadowOf(main).nextStartedActivity)
        Session.idle()
        // The notes must come through unchanged, link included.
        assertEquals("Fill in https://app.vendor.example/dl/s-${Session.ORG}/form",
            activity.findViewById<TextView>(AppResources.id.tvNotes).text.toString())
    }

    /** An image nugget's save button shows whether the nugget is saved: tapped, saved; tapped again, not. */
    @Test
    fun anImageNuggetsSaveButtonShowsWhetherItIsSaved() {
        val db = MainScreen.signInWithOrg()
        FeedData.nugget(db, "n1", "Safety first", type = "image-text", extra = mapOf("payload" to
            mapOf("images" to listOf(mapOf("url" to "https://cdn.example/a.png", "filename" to "a.png")))))
        val main = MainScreen.open()
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(AppResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Safety first") }.tap()
        val activity = MainScreen.start<TextImageNuggetActivity>(shadowOf(main).nextStartedActivity)
        val save = activity.findViewById<View>(AppResources.id.rlSaveLayout)
        // Drawables loaded from the same resource share a constantState, so a match means that
        // picture is the one set.
        val shows = { picture: Int -> save.findViewById<ImageView>(AppResources.id.ivDownload).drawable?.constantState == activity.getDrawable(picture)!!.constantState }
        assertTrue(shows(AppResources.drawable.save_inactive))
        // Each pass taps once and expects the next state: saved first, then unsaved again.
        for (saved in listOf(AppResources.drawable.save_active, AppResources.drawable.save_inactive)) {
            save.tap()
            // Without the storage permission a notice comes first; its OK goes on.
            Session.idle()
            (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).tap()
            Session.idle()
            // The picture must change only after the notice's OK has been tapped and the work has
            // idled.
            assertTrue(shows(saved))
        }
    }

    /** A PDF nugget opened from the home feed shows its bar with its round back arrow and no title of the app's; the arrow leaves the screen. */
    @Test
    fun aPdfNuggetShowsItsBarWithItsBackArrow() {
        val db = MainScreen.signInWithOrg()
        FeedData.nugget(db, "p1", "Safety manual", type = "pdf-only", extra = mapOf("payload" to mapOf("pdfAttachment" to
            listOf(mapOf("name" to "Manual.pdf", "url" to "https://files.local/m.pdf", "size" to 2048L)))))
        val main = MainScreen.open()
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(AppResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Safety manual") }.tap()
        val activity = MainScreen.start<PDFNuggetActivity>(shadowOf(main).nextStartedActivity)
        val bar = activity.findViewById<androidx.appcompat.widget.Toolbar>(AppResources.id.toolbar)
        // Only visible children of the bar count, so hidden title views are ignored.
        val shown = (0 until bar.childCount).map { bar.getChildAt(it) }.filter { it.isShown }
        // Exactly one visible TextView, with empty text, means no title of the app's is shown.
        assertEquals(listOf(""), shown.filterIsInstance<TextView>().map { it.text.toString() })
        // single fails unless exactly one visible ImageButton, the back arrow, is in the bar.
        val back = shown.single { it is android.widget.ImageButton }
        back.tap()
        assertTrue(activity.isFinishing)
    }

    /** A nugget with several PDFs lists them to choose from when its attachment is tapped. */
    @Test
    fun severalPdfsAreListedToChooseFrom() {
        val db = MainScreen.signInWithOrg()
        FeedData.nugget(db, "n1", "Safety first", type = "text-only", extra = mapOf("notes" to "Wear gloves",
            "pdfAttachment" to listOf(mapOf("name" to "Gloves.pdf", "url" to "https://files.local/g.pdf", "size" to 2048L),
                mapOf("name" to "Masks.pdf", "url" to "https://files.local/m.pdf", "size" to 4096L))))
        val main = MainScreen.open()
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(AppResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Safety first") }.tap()
        // This test builds the activity from the recorded intent directly rather than through
        // MainScreen.start.
        val activity = Robolectric.buildActivity(TextNuggetActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        // With two attachments, tapping the attachment row must show a chooser dialog.
        activity.findViewById<View>(AppResources.id.rlPdfAttachmentLayout).tap()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Choose a file", dialog.findViewById<TextView>(AppResources.id.tvTitle).text.toString())
        val files = dialog.findViewById<ListView>(AppResources.id.lvItems)
        // Rows are built straight from the adapter, independent of the ListView's own layout, and
        // the names must appear in the order the nugget lists them.
        assertEquals(listOf("Gloves.pdf", "Masks.pdf"), (0 until files.adapter.count).map {
            files.adapter.getView(it, null, files).findViewById<TextView>(AppResources.id.tvPdfName).text.toString() })
    }
}
