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

/** Job 21: the notifications screen lists the user's notifications, newest first. */
@RunWith(RobolectricTestRunner::class)
class NotificationActivityTest {

    @Test
    fun theScreenListsMyNotificationsNewestFirst() {
        val db = Session.signIn()
        FeedData.nugget(db, "n1", "Safety first", type = "text-only")
        FeedData.org(db).child("notifications/${FeedData.UID}").setValue(mapOf(
            "k1" to mapOf("type" to "new_nugget_shared", "subType" to "general", "read" to false, "message" to "Older note", "from" to FeedData.AUTHOR,
                "createdAt" to FeedData.T0, "nuggetPayload" to mapOf("nuggetId" to "n1", "classificationType" to "general")),
            "k2" to mapOf("type" to "new_nugget_shared", "subType" to "general", "read" to false, "message" to "Newer note", "from" to FeedData.AUTHOR,
                "createdAt" to FeedData.T0 + 1000, "nuggetPayload" to mapOf("nuggetId" to "n1", "classificationType" to "general"))))
        val activity = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        Session.idle()
        val list = FeedData.layout(activity.window.decorView).findViewById<RecyclerView>(AppResources.id.rvList)
        val texts = FeedData.texts(list)
        assertTrue(texts.toString(), texts.any { it.contains("Newer note") })
        assertTrue(texts.indexOfFirst { it.contains("Newer note") } < texts.indexOfFirst { it.contains("Older note") })
    }
}
