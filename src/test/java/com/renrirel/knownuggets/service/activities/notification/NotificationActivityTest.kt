/*
 * Three tests open the bell from the main screen's toolbar and work with the notifications list.
 * The first seeds two shared nuggets, checks their order, and checks that tapping the top row
 * opens that nugget showing its author. The second seeds twenty notices and scrolls through them
 * to check that rows without a sender show no author. The third seeds an approved leave, its
 * manager's lookup and a notice. It cancels the leave from the bell and checks both the user's
 * list and the manager's record.
 */
package com.renrirel.knownuggets.service.activities.notification

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggets.service.fragments.overTime.MoreTab
import com.renrirel.knownuggets.service.fragments.overTime.RequestForm
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The main screen's bell lists what was shared with the user, newest first; a tapped one opens its item with its author. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NotificationActivityTest {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun theBellListsMyNotificationsNewestFirstAndOpensOne() {
        val db = MainScreen.signInWithOrg()
        // Each share reaches the user as a notification written by the backend.
        FeedData.nugget(db, "n1", "Older note", type = "text-only")
        // n2 is stamped 1000 after FeedData.T0, and the test expects it to be listed above n1.
        FeedData.nugget(db, "n2", "Newer note", type = "text-only", createdAt = FeedData.T0 + 1000)
        val main = MainScreen.open()
        // clickMenuItem fires the toolbar's bell item; the notification screen is then built from
        // the intent it started.
        shadowOf(main).clickMenuItem(com.renrirel.knownuggets.service.AppResources.id.action_notification)
        val activity = Robolectric.buildActivity(NotificationActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        val list = FeedData.layout(activity.window.decorView).findViewById<RecyclerView>(AppResources.id.rvList)
        val texts = FeedData.texts(list)
        assertTrue(texts.toString(), texts.any { it.contains("Newer note") })
        // indexOfFirst returns -1 for a missing text, so if "Older note" were absent its -1 would
        // be the smaller index and this assertion would fail.
        assertTrue(texts.indexOfFirst { it.contains("Newer note") } < texts.indexOfFirst { it.contains("Older note") })
        // The list has no forms' Submit button, nor their search.
        assertFalse(activity.findViewById<View>(AppResources.id.bSubmitNewForm).isShown || activity.findViewById<View>(AppResources.id.ivFilter).isShown)

        // Row 0 holds the newest notice, so the intent checked next must carry nugget n2.
        ChatTestData.clickRow(list.findViewHolderForAdapterPosition(0)!!.itemView)
        Session.idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(TextNuggetActivity::class.java.name, opened.component!!.className)
        assertEquals("n2", (opened.getSerializableExtra("nugget") as Nugget).key)
        // It shows its author's name, as from the feed.
        val nugget = Robolectric.buildActivity(TextNuggetActivity::class.java, opened).setup().get()
        // Session.idle lets the nugget screen load its author before the decor view's texts are
        // searched.
        Session.idle()
        assertTrue(FeedData.texts(nugget.window.decorView).contains("Ada Lee"))
        MainScreen.barAndBack(activity, "Notifications")
    }

    /** A notice with no sender shows no author, also on a row that showed another notice's sender before. */
    @Test
    fun aNoticeWithoutASenderShowsNoAuthorWhenScrolledTo() {
        val db = MainScreen.signInWithOrg()
        val uid = Helper.getUserUid(RuntimeEnvironment.getApplication())
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("users/author1").setValue(mapOf("firstName" to "Ada", "lastName" to "Lee"))
        // The ten newest notices come from Ada, the ten older ones from the system, with no sender.
        for (i in 10..29) org.child("notifications/$uid/k$i").setValue(mapOf("type" to "new_form_shared", "subType" to "approved",
            "message" to "Notice $i", "createdAt" to 1000L + i, "read" to true) + (if (i >= 20) mapOf("from" to "author1") else emptyMap()))
        // Notices k10 to k29 get createdAt values 1010 to 1029. Only i of 20 and above carry
        // "from", so Notice 20 to 29 sort first with Ada as sender, and Notice 10 to 19 follow
        // with no sender.
        Session.idle()

        val main = MainScreen.open()
        MainScreen.menuItem(main.toolbar, com.renrirel.knownuggets.service.AppResources.id.action_notification).tap()
        val bell = MainScreen.start<NotificationActivity>(shadowOf(main).nextStartedActivity)
        val list = bell.findViewById<RecyclerView>(AppResources.id.rvList)
        // Each scroll to the end is followed by idle, so any further notices can load before the
        // next scroll.
        repeat(2) { list.scrollBy(0, 100_000); Session.idle() }
        // Only rows holding a message view are kept, so any other kind of view in the list is
        // skipped.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(AppResources.id.message_items) != null }
        // The prefix "Notice 1" matches Notice 10 to 19 and none of Notice 20 to 29.
        val older = rows.filter { it.findViewById<TextView>(AppResources.id.message_items).text.startsWith("Notice 1") }
        assertTrue(older.isNotEmpty())
        // Mapping older to "" builds one empty string per row, so every such row's author text
        // must be empty.
        assertEquals(older.map { "" }, older.map { it.findViewById<TextView>(AppResources.id.authorName).text.toString() })
    }

    /** My approved leave, opened from my manager's notice under the bell, is cancelled for me and for him. */
    @Test
    fun myApprovedLeaveCancelledFromTheBellIsCancelledForMyManagerToo() {
        val db = MoreTab.signIn(listOf("leaverequest"))
        val uid = Helper.getUserUid(RuntimeEnvironment.getApplication())
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        // The leave starts and ends at the same moment, three days (3 × 86,400,000 ms) from now.
        val from = System.currentTimeMillis() + 3 * 86_400_000L
        // This is the user's own response record, submitted to m1 and approved.
        org.child("leaveRequests/responses/$uid/lv1").setValue(mapOf("isSubmitted" to true, "status" to "approved",
            "updatedAt" to 1000L, "startDate" to from, "endDate" to from, "submittedTo" to mapOf("uid" to "m1", "name" to "Maya Boss"),
            "responses" to mapOf("-date-range" to mapOf("from" to from, "to" to from))))
        // The manager's lookup mirrors the request under m1 with the same approved status; the
        // final assertion reads it back.
        org.child("leaveRequests/lookups/m1/$uid").setValue(mapOf("name" to "Ana Silva",
            "requests" to mapOf("lv1" to mapOf("status" to "approved", "updatedAt" to 1000L, "startDate" to from, "endDate" to from))))
        // The manager's approval reached me as a notice from him.
        org.child("notifications/$uid/k1").setValue(mapOf("type" to "leave_update", "subType" to "approved", "status" to "approved", "from" to "m1",
            "senderName" to "Maya Boss", "requestId" to "lv1", "message" to "Your leave is approved", "createdAt" to 1000L, "read" to false))
        Session.idle()

        val main = MoreTab.open()
        MainScreen.menuItem(main.toolbar, com.renrirel.knownuggets.service.AppResources.id.action_notification).tap()
        val bell = MainScreen.start<NotificationActivity>(shadowOf(main).nextStartedActivity)
        // The only notice sits in row 0; tapping it starts the leave detail screen, which is built
        // from the intent the bell recorded.
        ChatTestData.clickRow(bell.findViewById<RecyclerView>(AppResources.id.rvList).shownRow(0))
        Session.idle()
        val detail = MainScreen.start<LeaveRequestWebViewActivity>(shadowOf(bell).nextStartedActivity)
        // Cancel opens a confirm dialog; its OK is tapped, and after idle the detail screen must
        // be finishing.
        RequestForm.tap(detail, AppResources.id.tvCancel)
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.tvOk).tap()
        Session.idle()
        assertTrue(detail.isFinishing)

        // My requests read Cancelled, and so does my manager's lookup, which takes it off his applications.
        val leave = MoreTab.tap(main, com.renrirel.knownuggets.service.AppResources.id.recyclerView_my_request,
            main.getString(com.renrirel.knownuggets.service.AppResources.string.leaveRequestC))
        // MoreTab.tap opens the leave requests entry on the main screen; its list must hold
        // exactly one row, reading "Cancelled".
        assertEquals(listOf("Cancelled"), MoreTab.rows(leave.requireView().findViewById(AppResources.id.leave_request_recyclerview))
            .map { it.findViewById<TextView>(AppResources.id.tvLeaveStatus).text.toString() })
        // The stored status is the lower-case "cancelled", while the list shows "Cancelled".
        assertEquals("cancelled", RequestForm.value(org.child("leaveRequests/lookups/m1/$uid/requests/lv1/status")))
    }
}
