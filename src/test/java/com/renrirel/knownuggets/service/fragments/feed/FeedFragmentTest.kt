/*
 * Runs the HOME tab's feed end to end on a phone-sized Robolectric screen. Each test signs in and
 * seeds nuggets through FeedData, which also writes the share request and idles. It then opens the
 * main screen with the home tab, finds the FeedFragment's rvFeed list and taps the row whose texts
 * include the nugget's name. The started intent is checked, or turned into the next screen with
 * MainScreen.start or Robolectric.buildActivity, whose views, dialogs, player state and own
 * intents are checked in turn. Rows are looked up among the list's laid-out children, so
 * FeedData.layout runs first to let the list bind them.
 */
package com.renrirel.knownuggets.service.fragments.feed

import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggets.service.box
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity
import com.renrirel.knownuggetssdk.activities.PlaylistActivity
import com.renrirel.knownuggetssdk.activities.TextNotesActivity
import com.renrirel.knownuggetssdk.AppResources as Sdk
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VerticalNuggetActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VideoNuggetActivity
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The HOME tab's announcement feed lists the user's nuggets and opens a tapped one or a playlist. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class FeedFragmentTest {

    /**
     * The row has to show both the nugget's name and its author's full name, which comes from the
     * users entry that FeedData.nugget writes.
     */
    @Test
    fun theHomeTabListsTheFeedAndOpensATappedNugget() {
        val db = Session.signIn()
        FeedData.nugget(db, "n1", "Safety first", type = "text-only")
        val main = FeedData.main("home")
        val feed = FeedData.tab<FeedFragment>(main)
        val list = FeedData.layout(feed.requireView()).findViewById<RecyclerView>(
            com.renrirel.knownuggetssdk.AppResources.id.rvFeed)
        assertTrue(FeedData.texts(list).containsAll(listOf("Safety first", "Ada Lee")))

        // Only children the list has bound at this screen size are searched; first throws if no
        // row carries the name.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { FeedData.texts(it).contains("Safety first") }
        row.tap()
        // nextStartedActivity hands back the intent MainActivity started. isFromFeed defaults to
        // false, so that check passes only when the feed sets it.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(TextNuggetActivity::class.java.name, opened.component!!.className)
        assertEquals("general", opened.getStringExtra("classificationType"))
        assertTrue(opened.getBooleanExtra("isFromFeed", false))
    }

    /** A long press on a nugget's row offers its options and does not also open the nugget. */
    @Test
    fun aLongPressOnARowOffersItsOptionsWithoutOpeningIt() {
        val db = Session.signIn()
        FeedData.nugget(db, "n1", "Safety first", type = "text-only")
        val main = FeedData.main("home")
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(
            com.renrirel.knownuggetssdk.AppResources.id.rvFeed)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Safety first") }
        // A finger held on the row's title past the long-press time, then lifted.
        val title = row.findViewById<android.view.View>(Sdk.id.nuggetTitle)
        assertTrue(title.isShown && title.width > 0)
        // The title's centre is taken relative to the list's top-left corner, since the events are
        // dispatched to the list itself.
        val x = (box(title).centerX() - box(list).left).toFloat()
        val y = (box(title).centerY() - box(list).top).toFloat()
        // The same down time is used for both events, so they read as one gesture.
        val down = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        // The main looper is advanced past the long-press timeout plus 200 ms, so the pending
        // long-press check runs before the finger lifts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200L))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0))
        Session.idle()
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        assertEquals("Safety first", sheet.findViewById<android.widget.TextView>(Sdk.id.nugget_name).text.toString())
        // No activity was started, so lifting the finger after the long press did not also count
        // as a tap.
        org.junit.Assert.assertNull(shadowOf(main).nextStartedActivity)
    }

    /**
     * The items' order values run opposite to their keys (n1 has 2, n2 has 1), so Welcome has to
     * play first if the order field is honoured.
     */
    @Test
    fun aTappedPlaylistPlaysTheItemsTheBackendListsInOrder() {
        val db = Session.signIn()
        FeedData.nugget(db, "p1", "Onboarding", type = "playlist", extra = mapOf("nuggets" to mapOf(
            "n1" to mapOf("classificationType" to "general", "order" to 2L),
            "n2" to mapOf("classificationType" to "general", "order" to 1L))))
        // The welcome is a recording: its payload lists the audio file and its name.
        val audio = mapOf("type" to "audio-only", "payload" to mapOf("audio" to listOf(mapOf("url" to "https://media.local/a.mp3", "filename" to "a.mp3"))))
        // The items are written without a share request, unlike the playlist.
        for ((id, name) in listOf("n1" to "Fire exits", "n2" to "Welcome")) {
            // In a Kotlin map plus, the right side wins, so n2's merged audio map turns its type
            // into audio-only. That is why the first item opens in MediaNuggetActivity.
            FeedData.org(db).child("nuggets/general/$id").setValue(mapOf("name" to name, "type" to "text-only",
                "classificationType" to "general", "author" to FeedData.AUTHOR, "organization" to Session.ORG, "createdAt" to FeedData.T0)
                + (if (id == "n2") audio else emptyMap()))
        }
        val main = FeedData.main("home")
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(
            com.renrirel.knownuggetssdk.AppResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Onboarding") }.tap()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(PlaylistActivity::class.java.name, opened.component!!.className)

        // The playlist asks the backend (stand-in) for its items, then plays the first in order.
        val playlist = Robolectric.buildActivity(PlaylistActivity::class.java, opened).setup().get()
        // Lets the playlist's lookup of its items complete before its first started intent is
        // read.
        Session.idle()
        val first = shadowOf(playlist).nextStartedActivity
        assertEquals("Welcome", (first.getSerializableExtra("nugget") as Nugget).name)
        // Count is the number of items in the playlist: 2.
        assertEquals(2, first.getIntExtra("Count", 0))
        // The item asks no acknowledgement: no Confirm; its Next plays the second item.
        val item = MainScreen.start<MediaNuggetActivity>(first)
        // GONE rather than just invisible, so the button takes no room either.
        assertEquals(android.view.View.GONE, item.findViewById<android.view.View>(com.renrirel.knownuggetssdk.AppResources.id.bAcknowledge).visibility)
        // In portrait the player's own controller does not show over the screen's controls.
        assertTrue(!item.findViewById<android.view.View>(androidx.media3.ui.R.id.exo_controller).isShown)
        // Its save button shows that it is not saved; the image carousel's download shows its own picture.
        val picture = { box: Int -> item.findViewById<android.view.View>(box).findViewById<android.widget.ImageView>(Sdk.id.ivDownload).drawable?.constantState }
        // Drawable instances differ on each load, so the pictures are compared through their
        // constantState.
        assertEquals(item.getDrawable(Sdk.drawable.save_inactive)!!.constantState, picture(Sdk.id.rlSaveLayout))
        assertEquals(item.getDrawable(com.renrirel.knownuggetssdk.R.drawable.ph_download)!!.constantState, picture(Sdk.id.carouselContainer))
        val next = item.findViewById<android.widget.TextView>(com.renrirel.knownuggetssdk.AppResources.id.ivNext)
        assertEquals("Next", next.text.toString())
        next.tap()
        // The next item's intent is read from the playlist's shadow, not the item's, so the
        // playlist is what advances to the second item.
        assertEquals("Fire exits", (shadowOf(playlist).nextStartedActivity.getSerializableExtra("nugget") as Nugget).name)
    }

    /**
     * An audio nugget with no images, an acknowledgement and notes: the title and Confirm must fit
     * the window, and the notes box must open the notes screen.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun aTappedAudioNuggetWithoutImagesShowsItsTitleAndConfirmOnTheWindow() {
        val db = Session.signIn()
        FeedData.nugget(db, "a1", "Welcome talk", type = "audio-only", extra = mapOf("shouldAgree" to true,
            "notes" to "Bring your badge to the talk",
            "payload" to mapOf("audio" to listOf(mapOf("url" to "https://media.local/a.mp3", "filename" to "a.mp3")))))
        val main = FeedData.main("home")
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(Sdk.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Welcome talk") }.tap()
        val item = MainScreen.start<MediaNuggetActivity>(shadowOf(main).nextStartedActivity)
        // No empty image band pushes them down: the title and Confirm lie whole on the window.
        val window = android.graphics.Rect(0, 0, item.window.decorView.width, item.window.decorView.height)
        val title = item.findViewById<android.widget.TextView>(Sdk.id.tvTitle)
        val confirm = item.findViewById<android.widget.TextView>(Sdk.id.bAcknowledge)
        assertEquals("Welcome talk", title.text.toString())
        assertEquals("Confirm", confirm.text.toString())
        // contains requires each view's whole box to lie inside the window, not just to overlap
        // it.
        assertTrue(title.isShown && confirm.isShown && window.contains(box(title)) && window.contains(box(confirm)))
        // Its notes box shows a notes picture beside the notes' word count and opens the notes; the notes
        // line, which only the image-text page fills, takes no room.
        val count = item.findViewById<android.widget.TextView>(Sdk.id.tvWordCount)
        // "Bring your badge to the talk" has six words, so the count reads 6.
        assertEquals("6", count.text.toString())
        // Index 0 of compoundDrawablesRelative is the start-side drawable: the notes picture
        // beside the count.
        assertTrue(count.isShown && count.compoundDrawablesRelative[0] != null)
        assertFalse(item.findViewById<android.view.View>(Sdk.id.tvNotes).isShown)
        item.findViewById<android.view.View>(Sdk.id.rlNotesLayout).tap()
        assertEquals(TextNotesActivity::class.java.name, shadowOf(item).nextStartedActivity.component!!.className)
        // Its bar holds its (empty) title: no empty row under the bar.
        MainScreen.barAndBack(item, "")
    }

    /** Notes naming a hotword the user has no value for open readable, the placeholder as written, and their loading notice closes. */
    @Test
    fun notesWithAHotwordWithoutAValueOpenAndStopLoading() {
        // The notes name {supervisor}, and hotwords lists it, but nothing is seeded for the user
        // under that word, so the text should stay as written.
        val db = Session.signIn()
        FeedData.nugget(db, "a1", "Welcome talk", type = "audio-only", extra = mapOf("notes" to "Ask {supervisor} for a badge",
            "hotwords" to listOf("supervisor"),
            "payload" to mapOf("audio" to listOf(mapOf("url" to "https://media.local/a.mp3", "filename" to "a.mp3")))))
        val main = FeedData.main("home")
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(Sdk.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Welcome talk") }.tap()
        val item = MainScreen.start<MediaNuggetActivity>(shadowOf(main).nextStartedActivity)
        item.findViewById<android.view.View>(Sdk.id.rlNotesLayout).tap()
        val notes = MainScreen.start<TextNotesActivity>(shadowOf(item).nextStartedActivity)
        Session.idle()
        assertEquals("Ask {supervisor} for a badge", notes.findViewById<android.widget.TextView>(Sdk.id.tvNotes).text.toString())
        // The most recent dialog, the notes' loading notice, has to be closed by the time the
        // notes show.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing)
    }

    /** An audio nugget a whole minute long plays when play is tapped, and its elapsed time reads the minute. */
    @Test
    fun anAudioNuggetOfAWholeMinutePlaysWhenPlayIsTapped() {
        // One minute of 8 kHz 8-bit mono silence, a WAV file in place of the org's media server.
        val wav = java.io.File.createTempFile("minute", ".wav").apply { deleteOnExit() }
        // 8000 one-byte samples per second for 60 seconds: 480,000 data bytes.
        val data = 8000 * 60
        // Standard 44-byte PCM WAV header. The RIFF size counts everything after its first 8 bytes
        // (36 header bytes plus the data). Then come the 16-byte fmt chunk, format 1 (PCM), one
        // channel, 8000 samples and 8000 bytes per second, 1 byte per frame and 8 bits per sample,
        // and the data chunk's size.
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray())
            .putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000)
            .putShort(1).putShort(8).put("data".toByteArray()).putInt(data).array()
        wav.writeBytes(header + ByteArray(data) { 0x80.toByte() })
        val db = Session.signIn()
        FeedData.nugget(db, "a1", "Welcome talk", type = "audio-only", extra = mapOf(
            "payload" to mapOf("audio" to listOf(mapOf("url" to wav.toURI().toString(), "filename" to "a.wav")))))
        val main = FeedData.main("home")
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(Sdk.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Welcome talk") }.tap()
        val item = MainScreen.start<MediaNuggetActivity>(shadowOf(main).nextStartedActivity)
        val play = item.findViewById<android.view.View>(Sdk.id.rlPlayBtnLayout)
        val elapsed = item.findViewById<android.widget.TextView>(Sdk.id.tvCurrentDuration)
        // The player reads the file on its own thread; play shows once it is ready.
        val wait = { done: () -> Boolean -> for (i in 0 until 100) { if (done()) break; Thread.sleep(50); org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS) } }
        wait { play.isShown }
        play.tap()
        // 480,000 bytes at 8000 bytes per second is 60 seconds, which the screen shows as 01:00.
        wait { elapsed.text.toString() == "01:00" }
        assertEquals("01:00", item.findViewById<android.widget.TextView>(Sdk.id.tvTotalDuration).text.toString())
        assertEquals("01:00", elapsed.text.toString())
    }

    /**
     * A video nugget opens VideoNuggetActivity; its title, seek bar, Pause and Play toggle and
     * full screen button are checked there.
     */
    @Test
    fun aTappedVideoNuggetWithoutNotesOpensItsPlayer() {
        val db = Session.signIn()
        FeedData.nugget(db, "v1", "Forklift basics", type = "video-only", extra = mapOf("payload" to
            mapOf("video" to listOf(mapOf("url" to "https://media.local/v1.mp4", "contentType" to "video/mp4")))))
        val main = FeedData.main("home")
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(
            com.renrirel.knownuggetssdk.AppResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Forklift basics") }.tap()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(VideoNuggetActivity::class.java.name, opened.component!!.className)
        val video = Robolectric.buildActivity(VideoNuggetActivity::class.java, opened).setup().get()
        Session.idle()
        assertTrue(FeedData.texts(FeedData.layout(video.window.decorView)).contains("Forklift basics"))
        // Its bar holds its (empty) title: no empty row under the bar.
        assertTrue(box(video.findViewById(Sdk.id.toolbar)).contains(box(video.findViewById(Sdk.id.tvToolbarTitle))))
        // The player's own controller stays off; the screen's own Pause and Play, on the video, take turns, its seek bar shows and full screen turns the screen.
        val shown = { id: Int -> video.findViewById<android.view.View>(id).isShown }
        // The player's own controller is off while the screen's seek bar shows.
        assertTrue(!shown(androidx.media3.ui.R.id.exo_controller) && shown(Sdk.id.playerSeekBar))
        video.findViewById<android.view.View>(Sdk.id.ivPause).tap()
        Session.idle()
        // After Pause, only Play shows; the next tap checks the reverse.
        assertTrue(shown(Sdk.id.ivPlay) && !shown(Sdk.id.ivPause))
        video.findViewById<android.view.View>(Sdk.id.ivPlay).tap()
        Session.idle()
        assertTrue(shown(Sdk.id.ivPause) && !shown(Sdk.id.ivPlay))
        video.findViewById<android.view.View>(Sdk.id.fullscreen_button).tap()
        // Full screen asks for landscape through requestedOrientation; the check does not need the
        // device to rotate.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.requestedOrientation)
    }

    /**
     * Two banners, one with a PDF attachment and one without, opened one after the other from the
     * same feed.
     */
    @Test
    fun aBannersPdfShowsAndOpensWhileABannerWithoutOneShowsNoPdfIcon() {
        val db = Session.signIn()
        val poster = mapOf("payload" to mapOf("images" to listOf(mapOf("url" to "https://cdn.example/b.png"))))
        FeedData.nugget(db, "b1", "Spill kit", type = "banner-image", extra = poster + ("pdfAttachment" to
            listOf(mapOf("name" to "Kit.pdf", "url" to "https://files.local/kit.pdf", "size" to 2048L))))
        // The second banner gets a later createdAt (T0 + 1) and no pdfAttachment.
        FeedData.nugget(db, "b2", "Wet floor", type = "banner-image", extra = poster, createdAt = FeedData.T0 + 1)
        val main = FeedData.main("home")
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(Sdk.id.rvFeed)
        // Each call taps the named row and starts the intent it produced, using up MainActivity's
        // started intent. Banners therefore have to be opened one at a time.
        val open = { name: String ->
            (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains(name) }.tap()
            MainScreen.start<VerticalNuggetActivity>(shadowOf(main).nextStartedActivity)
        }
        // Without a pdfAttachment, the banner's PDF layout is not shown.
        assertFalse(open("Wet floor").findViewById<android.view.View>(Sdk.id.rlPdfAttachmentLayout).isShown)
        val banner = open("Spill kit")
        banner.findViewById<android.view.View>(Sdk.id.ivPdfAttachment).tap()
        val pdf = shadowOf(banner).nextStartedActivity
        assertEquals(PdfRenderActivity::class.java.name, pdf.component!!.className)
        // The PDF screen gets the attachment's own url unchanged.
        assertEquals("https://files.local/kit.pdf", pdf.getStringExtra("url"))
    }
}
