package com.renrirel.knownuggets.service.activities.notification

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 21: the main screen's bell lists what was shared with the user, newest first; a tapped one opens its item with its author. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NotificationActivityTest {

    @Test
    fun theBellListsMyNotificationsNewestFirstAndOpensOne() {
        val db = MainScreen.signInWithOrg()
        // Each share reaches the user as a notification written by the backend.
        FeedData.nugget(db, "n1", "Older note", type = "text-only")
        FeedData.nugget(db, "n2", "Newer note", type = "text-only", createdAt = FeedData.T0 + 1000)
        val main = MainScreen.open()
        shadowOf(main).clickMenuItem(com.renrirel.knownuggets.service.AppResources.id.action_notification)
        val activity = Robolectric.buildActivity(NotificationActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        val list = FeedData.layout(activity.window.decorView).findViewById<RecyclerView>(AppResources.id.rvList)
        val texts = FeedData.texts(list)
        assertTrue(texts.toString(), texts.any { it.contains("Newer note") })
        assertTrue(texts.indexOfFirst { it.contains("Newer note") } < texts.indexOfFirst { it.contains("Older note") })
        // The list has no forms' Submit button.
        assertFalse(activity.findViewById<View>(AppResources.id.bSubmitNewForm).isShown)

        ChatTestData.clickRow(list.findViewHolderForAdapterPosition(0)!!.itemView)
        Session.idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(TextNuggetActivity::class.java.name, opened.component!!.className)
        assertEquals("n2", (opened.getSerializableExtra("nugget") as Nugget).key)
        // It shows its author's name, as from the feed.
        val nugget = Robolectric.buildActivity(TextNuggetActivity::class.java, opened).setup().get()
        Session.idle()
        assertTrue(FeedData.texts(nugget.window.decorView).contains("Ada Lee"))
    }
}
