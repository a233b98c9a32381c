/*
 * Drives NotificationService under Robolectric. Each test seeds data through the sign-in helpers,
 * passes a RemoteMessage to onMessageReceived, and reads what the shadow NotificationManager has
 * posted. It then follows a notification's content intent into MainActivity to learn which screen
 * that starts next. The helpers chain in a fixed order: deliver builds the message, posted lists
 * what is up, tap(Notification) unwraps the pending intent, and tap(Intent) builds MainActivity
 * from it. Because posted returns everything posted so far in a test, later checks pick one
 * notification by title or text rather than taking the only one.
 */
package com.renrirel.knownuggets.service.firebaseService

import com.renrirel.knownuggets.service.tap
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.nugget.NuggetActivity
import com.renrirel.knownuggets.service.activities.shiftSchedule.ShiftDetailActivity
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData
import com.renrirel.knownuggets.service.utils.AccountPrefs
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity
import com.renrirel.knownuggetssdk.lms.activities.LanguageSelectionActivity
import com.renrirel.knownuggetssdk.views.stories.views.StoriesActivity
import com.renrirel.knownuggetssdk.views.stories.views.StoriesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Push messages: the notification NotificationService posts, and where its tap leads. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NotificationServiceTest {

    /**
     * A getter, so the application is looked up again on each use rather than captured when the
     * test class is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Sent with every message; deliver adds each test's data after it, so a test key such as
     * "organization" or "projectId" replaces the value given here.
     */
    private val sender = mapOf("phone" to "+${Session.PHONE}", "organization" to Session.ORG, "projectId" to "prod")

    private fun deliver(data: Map<String, String>) {
        // A new service is built and created for each message, so no state from an earlier
        // delivery carries over through the service object.
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        // In `sender + data` the right-hand map wins on duplicate keys, so per-test data overrides
        // the fixed sender fields.
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(sender + data).build())
        Session.idle()
    }

    /**
     * The shadow manager's allNotifications holds every notification posted in this test, so its
     * size grows with each delivery that posts.
     */
    private fun posted(): List<Notification> =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** Taps the notification: its content intent started on MainActivity; returns what MainActivity opens. */
    private fun tap(notification: Notification): Intent? = tap(shadowOf(notification.contentIntent).savedIntent)

    /** MainActivity started with [intent]; returns what it opens. */
    private fun tap(intent: Intent): Intent? {
        // Fails here if a notification routes anywhere but MainActivity, before that activity is
        // built.
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // setup() takes MainActivity through create, start and resume with the given intent, so it
        // handles the intent as a real launch would.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        Session.idle()
        // nextStartedActivity hands back the next intent MainActivity started and removes it, or
        // null when it started nothing; that null is what the missing-bite check relies on.
        return shadowOf(main).nextStartedActivity
    }

    /** The nugget is read and opened with its content: the nugget screen hands it to its text screen. */
    @Test
    fun aSharedNuggetNotificationOpensTheNugget() {
        val db = Session.signIn()
        FeedData.nugget(db, "n1", "Safety first", type = "text-only", extra = mapOf("notes" to "Wear gloves"))
        deliver(mapOf("type" to "new_nugget_shared", "nuggetId" to "n1", "authorId" to FeedData.AUTHOR,
            "classificationType" to "general", "title" to "New nugget", "body" to "Safety first"))

        // single() also asserts that exactly one notification was posted for this message.
        val notification = posted().single()
        assertEquals("New nugget", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Safety first", notification.extras.getString(Notification.EXTRA_TEXT))
        val opened = tap(notification)!!
        val nugget = MainScreen.start<NuggetActivity>(opened)
        // The nugget screen does not show the text itself; the test builds TextNuggetActivity from
        // the intent the nugget screen started next.
        val text = MainScreen.start<TextNuggetActivity>(shadowOf(nugget).nextStartedActivity)
        assertTrue(FeedData.texts(text.window.decorView).containsAll(listOf("Safety first", "Ada Lee")))

        // A comment on it is posted under the title the message gives.
        deliver(mapOf("type" to "new_comment_received", "nuggetId" to "n1", "authorId" to FeedData.AUTHOR,
            "title" to "Ada Lee commented", "body" to "Nice"))
        // Two notifications are up by now, so this one is chosen by its body text before its title
        // is checked.
        assertEquals("Ada Lee commented", posted().single { it.extras.getString(Notification.EXTRA_TEXT) == "Nice" }
            .extras.getString(Notification.EXTRA_TITLE))
    }

    /** A bite opens in the stories screen with its content (one not in the user's feed is not found); an LMS course opens on its language picker. */
    @Test
    fun biteAndLmsCourseNotificationsOpenTheirScreens() {
        val db = Session.signIn()
        // The bite is stored with one image card at order 0; b1 is shared with the user below,
        // while b9 is never stored.
        FeedData.org(db).child("nuggets/bites/b1").setValue(mapOf("name" to "Lift safely", "classificationType" to "bites",
            "type" to "bites", "author" to FeedData.AUTHOR, "payload" to mapOf("c1" to mapOf("order" to 0, "type" to "image", "url" to "https://img.local/1.jpg"))))
        FeedData.share(db, "b1", "bites", listOf(FeedData.UID))
        fun bite(id: String) = deliver(mapOf("type" to "new_bites_shared", "nuggetId" to id, "authorId" to FeedData.AUTHOR,
            "classificationType" to "bites", "title" to "Bite $id", "body" to "Lift safely"))
        bite("b1")
        // Only the b1 notification is posted at this point, so single() without a predicate holds.
        val stories = MainScreen.start<StoriesActivity>(tap(posted().single())!!)
        stories.findViewById<android.view.View>(com.renrirel.knownuggetssdk.AppResources.id.tv_inst_skip).tap()
        Session.idle()
        assertEquals("Lift safely", stories.supportFragmentManager.fragments.filterIsInstance<StoriesFragment>().single().binding!!.titleText.text.toString())
        bite("b9")
        // For b9, MainActivity starts nothing, so tap returns null, and a toast reports it
        // instead.
        assertEquals(null, tap(posted().single { it.extras.getString(Notification.EXTRA_TITLE) == "Bite b9" }))
        assertEquals("Data Not Found", ShadowToast.getTextOfLatestToast())

        // The course has a single language, "eng", whose display name "English" the picker is
        // expected to show.
        FeedData.org(db).child("nuggets/courses/c1/details").setValue(mapOf("subType" to "level-3", "defaultLanguage" to "eng",
            "languages" to mapOf("eng" to mapOf("title" to "Till basics", "name" to "English", "locale" to "EN", "order" to 1L))))
        FeedData.share(db, "c1", "courses", listOf(FeedData.UID))
        deliver(mapOf("type" to "new_lms_shared", "nuggetId" to "c1", "classificationType" to "courses", "title" to "New course", "body" to "Till basics"))
        val picker = MainScreen.start<LanguageSelectionActivity>(tap(posted().single { it.extras.getString(Notification.EXTRA_TITLE) == "New course" })!!)
        // The picker receives the course id under the "lmsID" extra.
        assertEquals("c1", picker.intent.getStringExtra("lmsID"))
        assertTrue(FeedData.texts(picker.window.decorView).contains("English"))
    }

    @Test
    fun aSharedFormNotificationOpensTheFormWhenItIsSharedWithTheUser() {
        val db = Session.signIn()
        // The form is written under the signed-in user's uid with isShared true, the case in which
        // the tap leads to the form.
        db.reference.child("clientOrganizations/${Session.ORG}/forms/user_forms/${Helper.getUserUid(app)}/f1")
            .setValue(mapOf("isShared" to true, "name" to "Audit"))
        deliver(mapOf("type" to "new_form_shared", "nuggetId" to "f1", "authorId" to "a1",
            "classificationType" to "form", "title" to "New form", "body" to "Fill it in"))

        val opened = tap(posted().single())!!
        // The tap opens FormViewActivity directly, carrying the form as a serialized UserForm and
        // a flag that it came from a notification.
        assertEquals(FormViewActivity::class.java.name, opened.component!!.className)
        assertEquals("f1", (opened.getSerializableExtra("user_form") as UserForm).key)
        assertTrue(opened.getBooleanExtra("is_from_notification", false))
    }

    /**
     * Request updates open the request page as the notification list does: a pending one in the
     * manager's view (status from his lookup), a decided one in the requester's (from his response).
     */
    @Test
    fun leaveOvertimeAndAttendanceEditUpdatesOpenTheirRequestPages() {
        val db = Session.signIn()
        val uid = Helper.getUserUid(app)
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("leaveRequests/responses/$uid/lv1").setValue(mapOf("status" to "approved", "isSubmitted" to true))
        // The overtime request sits in the user's lookup under requester e1, which is why the
        // pending update below is sent by e1.
        org.child("overtimeRequests/lookups/$uid/e1/requests/ot9").setValue(mapOf("status" to "pending", "updatedAt" to 1000L))
        org.child("attendanceEditRequests/responses/$uid/s7").setValue(mapOf("status" to "rejected", "isSubmitted" to true))
        // The sender is e1 for a pending status and m1 otherwise, and each notification's title is
        // its type, so each update is picked by title.
        fun update(type: String, requestId: String, status: String): Intent {
            deliver(mapOf("type" to type, "requestId" to requestId, "status" to status, "senderId" to
                if (status == "pending") "e1" else "m1", "senderName" to "Maya Boss", "title" to type, "body" to "Updated"))
            return tap(posted().single { it.extras.getString(Notification.EXTRA_TITLE) == type })!!
        }

        // Approved and taken from the user's own responses: the requester's view, with the sender
        // m1 passed as managerId.
        val leave = update("leave_update", "lv1", "approved")
        assertEquals(LeaveRequestWebViewActivity::class.java.name, leave.component!!.className)
        // The sender, my manager, is the one whose lookup my Cancel updates.
        assertEquals(listOf("lv1", "approved", uid, "Maya Boss", "m1"), listOf("leaveRequestId", "leaveStatus",
            "requestedUserId", "submittedTo", "managerId").map { leave.getStringExtra(it) })
        // The leave page is not opened in the manager's view.
        assertFalse(leave.getBooleanExtra("isMangerReceivedApplication", false))

        // Pending: the manager's view, where requestedUserId is the sender e1 and submitterName is
        // the senderName.
        val overtime = update("overtime_update", "ot9", "pending")
        assertEquals(listOf("ot9", "pending", "e1", "Maya Boss"), listOf("leaveRequestId", "leaveStatus",
            "requestedUserId", "submitterName").map { overtime.getStringExtra(it) })
        assertTrue(overtime.getBooleanExtra("isOverTimeRequest", false))
        assertTrue(overtime.getBooleanExtra("isMangerReceivedApplication", false))

        // Rejected: opened from the user's responses with the user's own uid as requester.
        val edit = update("edit_attendance_update", "s7", "rejected")
        assertEquals(listOf("s7", "rejected", uid), listOf("leaveRequestId", "leaveStatus", "requestedUserId").map { edit.getStringExtra(it) })
        assertTrue(edit.getBooleanExtra("isAttendanceEditRequests", false))
    }

    /** Type routing: shift and chat messages, org resolution, and the messages that post nothing. */
    @Test
    fun notificationTypesRouteToTheirScreensAndIncompleteMessagesPostNothing() {
        val db = Session.signIn()
        // The shift starts 24 times ShiftData.HOUR after now; shiftDay is derived from that same
        // start value.
        val start = System.currentTimeMillis() + 24 * ShiftData.HOUR
        ShiftData.shift(db, "s1", Helper.getUserUid(app), start, location = "Store 12")
        deliver(mapOf("type" to "new_shift", "shiftId" to "s1", "shiftDay" to ShiftData.day(start),
            "title" to "New shift", "body" to "Tomorrow"))
        val shift = posted().single()
        // The pending intent carries the current database key under "notificationForOrg".
        assertEquals(AccountPrefs.getCurrentDbKey(),
            shadowOf(shift.contentIntent).savedIntent.getStringExtra("notificationForOrg"))
        // The shift is read and opened with its details.
        val detail = MainScreen.start<ShiftDetailActivity>(tap(shift)!!)
        assertTrue(ShiftData.texts(detail.window.decorView).contains("Store 12"))

        // A chat without a sender, a type the service does not know and a nugget without a
        // title post nothing.
        deliver(mapOf("type" to "new_chat_received", "title" to "Hi", "body" to "there"))
        deliver(mapOf("type" to "something_else", "nuggetId" to "n2", "title" to "x"))
        deliver(mapOf("type" to "new_nugget_shared", "nuggetId" to "n3", "classificationType" to "general"))
        // None of the three messages above posted anything, so only the shift notification
        // remains.
        assertEquals(1, posted().size)

        // A message for an org that is not stored carries no org key.
        deliver(mapOf("organization" to "other", "type" to "new_issue_shared", "nuggetId" to "i1",
            "title" to "Issue", "body" to "Broken door"))
        val issue = posted().single { it.extras.getString(Notification.EXTRA_TITLE) == "Issue" }
        // For an org that is not stored, the extra is present but empty rather than null.
        assertEquals("", shadowOf(issue.contentIntent).savedIntent.getStringExtra("notificationForOrg"))
    }

    /** A message for the phone's other signed-in org switches to that org; the screen reloaded there opens the item. */
    @Test
    fun aNotificationForAnotherSignedInOrgSwitchesToThatOrgFirst() {
        // signInTwoOrgs returns a pair; only the second org's database is used here.
        val (_, db2) = MainScreen.signInTwoOrgs()
        db2.reference.child("clientOrganizations/${MainScreen.ORG2}/nuggets/general/n9")
            .setValue(mapOf("name" to "Beta news", "type" to "text-only", "classificationType" to "general"))
        deliver(mapOf("organization" to MainScreen.ORG2, "projectId" to "beta", "type" to "new_nugget_shared",
            "nuggetId" to "n9", "classificationType" to "general", "title" to "Beta news", "body" to "Hello"))
        // The first tap does not open the nugget: it makes MainActivity start itself again with
        // the org key.
        val reload = tap(posted().single())!!
        // The switch has already happened by the time that reload intent is returned.
        assertEquals(MainScreen.KEY2, AccountPrefs.getCurrentDbKey())
        assertEquals(MainActivity::class.java.name, reload.component!!.className)
        assertEquals(MainScreen.KEY2, reload.getStringExtra("notificationForOrg"))

        // The reload intent targets MainActivity, so it goes through tap(Intent) a second time,
        // and that opens the nugget from the second org.
        val opened = tap(reload)!!
        assertEquals(NuggetActivity::class.java.name, opened.component!!.className)
        assertEquals("Beta news", (opened.getSerializableExtra("nugget") as Nugget).name)
    }
}
