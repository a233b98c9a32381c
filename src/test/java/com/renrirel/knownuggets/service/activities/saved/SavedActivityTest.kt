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
}
