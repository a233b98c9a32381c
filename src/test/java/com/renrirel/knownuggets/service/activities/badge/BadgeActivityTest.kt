/*
 * Follows a badge from push to list. NotificationService posts a notification from a data-only
 * RemoteMessage, and that notification's content intent starts MainActivity, which must queue
 * BadgeActivity. Seeding and reading go through ChatTestData helpers, which use the database
 * assigned to ChatTestData.db first. The badge dialog is polled with waitFor until its text
 * appears; dismissing it must queue MyBadgesActivity and finish the badge screen. MyBadgesActivity
 * then writes one badge request, and the grid is polled until both seeded badges arrive with the
 * user's scores.
 */
package com.renrirel.knownuggets.service.activities.badge

import com.renrirel.knownuggets.service.tap
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.GridView
import com.google.firebase.messaging.RemoteMessage
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.firebaseService.NotificationService
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.Badge
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.read
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.seed
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.uid
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A "badge earned" notification shows the badge; dismissing it leads to my badges, listed from the backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BadgeActivityTest {

    @Test
    fun anEarnedBadgeIsShownThenMyBadgesAreListed() {
        // This must come before every seed, read and uid call below, since they work through this
        // database.
        ChatTestData.db = MainScreen.signInWithOrg()
        // Two badges: b1 with maxScore 5 for completed events, and b2 with maxScore 4 for consumed
        // events.
        seed("badges/b1", mapOf("name" to "Team player", "message" to "You helped 5 colleagues", "avatar" to "",
            "maxScore" to 5, "event" to "completed"))
        seed("badges/b2", mapOf("name" to "Early bird", "message" to "Read 4 updates", "avatar" to "", "maxScore" to 4, "event" to "consumed"))
        // The user holds b1 and has read two nuggets (events as the app logs them).
        seed("${ChatTestData.ORG_PATH}/users/${uid()}/badges", listOf(mapOf("id" to "b1")))
        // Each consumed event is keyed nuggetId-uid-consumed, so n1 and n2 give two distinct
        // records.
        listOf("n1", "n2").forEach {
            seed("userEvents/$it-${uid()}-consumed", mapOf("classificationType" to "general", "organization" to Session.ORG,
                "userId" to uid(), "nuggetId" to it, "event" to "consumed", "createdAt" to 1_000L, "points" to 10, "subType" to "text"))
        }

        // The backend's push, as NotificationService posts it; its tap opens the main screen.
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        // Called directly on the created service; the data map alone carries the type and the
        // badge id.
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(mapOf("organization" to Session.ORG,
            "type" to "new_badge_earned", "badgeId" to "b1", "body" to "You earned a badge")).build())
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() also checks that exactly one notification was posted; savedIntent is the intent
        // held inside its PendingIntent.
        val tap = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        Session.idle()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(BadgeActivity::class.java.name, intent.component!!.className)
        val badge = Robolectric.buildActivity(BadgeActivity::class.java, intent).setup().get()
        val dialog = badge.findViewById<View>(com.renrirel.knownuggets.service.AppResources.id.badgeDialogView)
        // The text arrives asynchronously, so it is polled rather than asserted right away.
        assertTrue(waitFor({ texts(dialog).contains("Team player") }))
        assertTrue(texts(dialog).contains("You helped 5 colleagues"))

        badge.findViewById<View>(AppResources.id.dismissLabel).tap()
        val next = shadowOf(badge).nextStartedActivity
        assertEquals(MyBadgesActivity::class.java.name, next.component!!.className)
        // Dismissing both queues the next screen and finishes this one.
        assertTrue(badge.isFinishing)

        val mine = Robolectric.buildActivity(MyBadgesActivity::class.java, next).setup().get()
        // The backend (stand-in) answers with every badge and the user's progress on it.
        @Suppress("UNCHECKED_CAST")
        val request = (read("badgeRequest/request") as Map<String, Map<String, Any?>>).values.single()
        assertEquals(uid(), request["user"])
        val grid = mine.findViewById<GridView>(AppResources.id.badge_grid)
        assertTrue(waitFor({ grid.adapter.count == 2 }))
        val badges = (0 until grid.adapter.count).map { grid.adapter.getItem(it) as Badge }
        // Order and scores together: b1 reports 5, equal to its maxScore, and b2 reports 2,
        // matching the two seeded consumed events against its maxScore of 4.
        assertEquals(listOf("Team player" to 5L, "Early bird" to 2L), badges.map { it.name to it.myScore })
        assertTrue(waitFor({ texts(grid).containsAll(listOf("Team player", "Early bird")) }))
    }
}
