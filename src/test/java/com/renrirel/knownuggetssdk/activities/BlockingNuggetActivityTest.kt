package com.renrirel.knownuggetssdk.activities

import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.box
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** Pending mandatory content opens the road-block screen from the main screen, which lists it and opens it with its author. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class BlockingNuggetActivityTest {

    @Test
    fun pendingMandatoryContentOpensTheRoadBlockList() {
        val db = Session.signIn()
        FeedData.nugget(db, "n1", "Fire drill", type = "text-only")
        FeedData.org(db).child("blockingFeed/${FeedData.UID}/n1").setValue(mapOf("classificationType" to "general",
            "author" to FeedData.AUTHOR, "createdAt" to FeedData.T0))
        // The main screen checks for mandatory content when it shows.
        val main = FeedData.main("home")
        Session.idle()
        Thread.sleep(1800)
        Session.idle()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(BlockingNuggetActivity::class.java.name, next.component!!.className)

        val blocking = Robolectric.buildActivity(BlockingNuggetActivity::class.java, next).setup().get()
        Session.idle()
        Thread.sleep(2200)
        Session.idle()
        val texts = FeedData.texts(FeedData.layout(blocking.window.decorView))
        assertTrue(texts.toString(), texts.contains("Fire drill"))
        // Its name sits in its bar, with no row under the bar.
        val title = blocking.findViewById<android.widget.TextView>(com.renrirel.knownuggetssdk.AppResources.id.tvToolbarTitle)
        assertEquals("Blocking list", title.text.toString())
        assertTrue(title.isShown && box(blocking.findViewById(com.renrirel.knownuggetssdk.AppResources.id.toolbar)).contains(box(title)))
        // The first item opens by itself, with its author's name as from the feed.
        val opened = Robolectric.buildActivity(TextNuggetActivity::class.java, shadowOf(blocking).nextStartedActivity).setup().get()
        Session.idle()
        assertTrue(FeedData.texts(opened.window.decorView).contains("Ada Lee"))
        blocking.onBackPressed()
        assertTrue(!blocking.isFinishing)
    }
}
