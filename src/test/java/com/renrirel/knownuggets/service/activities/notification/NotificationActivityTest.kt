package com.renrirel.knownuggets.service.activities.notification

import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 21: the notifications screen lists what was shared with the user, newest first. */
@RunWith(RobolectricTestRunner::class)
class NotificationActivityTest {

    @Test
    fun theScreenListsMyNotificationsNewestFirst() {
        val db = Session.signIn()
        // Each share reaches the user as a notification written by the backend.
        FeedData.nugget(db, "n1", "Older note", type = "text-only")
        FeedData.nugget(db, "n2", "Newer note", type = "text-only", createdAt = FeedData.T0 + 1000)
        val activity = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        Session.idle()
        val list = FeedData.layout(activity.window.decorView).findViewById<RecyclerView>(AppResources.id.rvList)
        val texts = FeedData.texts(list)
        assertTrue(texts.toString(), texts.any { it.contains("Newer note") })
        assertTrue(texts.indexOfFirst { it.contains("Newer note") } < texts.indexOfFirst { it.contains("Older note") })
    }
}
