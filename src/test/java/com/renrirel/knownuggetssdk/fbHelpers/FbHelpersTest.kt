/*
 * Calls the Firebase helpers the screens use against the signed-in session's database and reads
 * back what they wrote. These cover tasks, issues, checklists, forms, attendance, recent chats,
 * likes, bookmarks and comments. Each test seeds nodes with seed(), calls a helper that returns a
 * Task, idles, then reads the task's result or raw nodes through read() and map(). Most paths sit
 * under clientOrganizations/{org}, but likes, like requests, analytics requests and issue types
 * are root nodes. A fresh sign-in before each test supplies the database and the uid used in the
 * per-user paths.
 */
package com.renrirel.knownuggetssdk.fbHelpers

import android.app.Application
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.bus.events.NewCommentEvent
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceFbHelper
import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper
import com.renrirel.knownuggetssdk.fbHelpers.checkLists.CheckListsHelper
import com.renrirel.knownuggetssdk.fbHelpers.comments.CommentsHelper
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormsListHelper
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.IssueReportHelper
import com.renrirel.knownuggetssdk.fbHelpers.recentContacts.RecentContactsViewHelper
import com.renrirel.knownuggetssdk.fbHelpers.task.TaskFbHelper
import com.renrirel.knownuggetssdk.fbHelpers.task.TaskStatusHelper
import com.renrirel.knownuggetssdk.modelClasses.Comment
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The Firebase helpers behind the main jobs, called as the screens call them with a signed-in
 * session: the paths they write under clientOrganizations/org1 and the fields they store.
 */
@RunWith(RobolectricTestRunner::class)
class FbHelpersTest {
    private lateinit var db: FirebaseDatabase
    private val ctx: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Prefix for the org's own nodes, built once from the fixed Session.ORG.
     */
    private val org = "clientOrganizations/${Session.ORG}"
    private lateinit var uid: String

    /**
     * Runs before each test, so db and uid are set before any helper or path below uses them.
     */
    @Before
    fun signIn() {
        db = Session.signIn()
        uid = Helper.getUserUid(ctx)
    }

    /**
     * Reads a node once and returns its raw value. That is null for a missing node or a cancelled
     * read, a Map for an object, and the plain value for a leaf.
     */
    private fun read(path: String): Any? {
        var value: Any? = null
        db.reference.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        Session.idle()
        return value
    }

    /**
     * Unchecked cast, which fails with a cast error on a missing node or a leaf.
     */
    @Suppress("UNCHECKED_CAST")
    private fun map(path: String) = read(path) as Map<String, Any?>

    /**
     * Writes a value directly and idles, so the helper under test sees it.
     */
    private fun seed(path: String, value: Any) {
        db.reference.child(path).setValue(value)
        Session.idle()
    }

    /**
     * A bare Nugget with only a key and a classification type, which is all these helpers are
     * given.
     */
    private fun nugget(key: String, type: String = "tasklist") = Nugget().apply { setKey(key); setClassificationType(type) }

    @Test
    fun tasksAreCreatedAndProgressedUnderTheirNuggetKey() {
        // The offline variant's Task already holds the new key on return, so result is read before
        // idling. A zero in the deadline slot leaves no deadline key.
        val id = TaskFbHelper.createTaskNuggetOffline(ctx, "Fix door", "", "tasks", false, listOf("t1"), 0L, 5000L, "").result
        Session.idle()
        val task = map("$org/nuggets/tasks/$id")
        assertEquals("shared_task", task["type"])
        assertEquals("Fix door", task["name"])
        assertEquals(uid, task["author"])
        assertEquals(5000L, task["plannedStartDate"])
        assertFalse(task.containsKey("deadline"))

        // The online variant's key is read only after idling; its 9000 becomes the deadline, and
        // the true flag is stored as private.
        val listId = TaskFbHelper.createTaskNugget(ctx, "Stock", "shelves", "tasklist", true, listOf("t1"), 9000L)
        Session.idle()
        val listTask = map("$org/nuggets/tasklist/${listId.result}")
        assertEquals("tasklist_shared", listTask["type"])
        assertEquals(9000L, listTask["deadline"])
        assertEquals(true, listTask["private"])

        val n = nugget(listId.result)
        // Progress "50" for index 2 is written both under sharedTaskProgress and onto the nugget
        // itself.
        TaskFbHelper.updateSharedTaskProgressWithoutInternet(ctx, n, 2, "50")
        TaskFbHelper.addSharedTaskRemarkWithoutInternet(ctx, n, 2, "50", "")
        Session.idle()
        assertEquals("50", read("$org/sharedTaskProgress/${n.key}/2/progress"))
        assertEquals("50", read("$org/nuggets/tasklist/${n.key}/progress"))
        val remark = map("$org/sharedTaskProgress/${n.key}/2/historyRemarks").values.single() as Map<*, *>
        assertEquals(uid, remark["userId"])
        // An empty remark leaves no remarks key in the history entry.
        assertFalse(remark.containsKey("remarks"))

        TaskFbHelper().deleteNugget(ctx, n.key)
        Session.idle()
        assertNull(read("$org/nuggets/tasklist/${n.key}"))
    }

    @Test
    fun taskStatusTakesEachUsersNewestEvent() {
        // u1's events are out of time order and its status says "started"; u2 has a status but no
        // events.
        seed("$org/sharedTaskProgress/T1/0", mapOf(
            "u1" to mapOf("status" to "started", "events" to mapOf(
                "a" to mapOf("event" to "started", "createdAt" to 100L),
                "b" to mapOf("event" to "completed", "createdAt" to 300L),
                "c" to mapOf("event" to "paused", "createdAt" to 200L))),
            "u2" to mapOf("status" to "started")))
        val task = TaskStatusHelper.getSortedEvents(ctx, nugget("T1"))
        Session.idle()
        // For u1 the newest event by createdAt, at 300, wins over the stored status; u2 falls back
        // to its status. userName holds the user key here.
        val byUser = task.result.associate { it.userName to it.event }
        assertEquals(mapOf("u1" to "completed", "u2" to "started"), byUser)
    }

    @Test
    fun issuesAreWrittenAsTasklistNuggetsAndReadBackWithTheirConfig() {
        // Passing the select-issue-type placeholder as the type leaves no incidentType key; the
        // Task holds the key on return.
        val id = IssueReportHelper.createIncidentNuggetOffline(ctx, "Leak", "Water on floor", "", false, "Hall", ctx.getString(R.string.select_issue_type), "L1", "High", "#ff0000", null, "", true).result
        Session.idle()
        val issue = map("$org/nuggets/tasklist/$id")
        assertEquals("incident-text-only", issue["type"])
        assertEquals("open", issue["status"])
        assertEquals(uid, issue["author"])
        assertEquals("High", issue["severity"])
        assertEquals(true, issue["notifyLeaders"])
        assertFalse(issue.containsKey("incidentType"))

        // Updating the location rewrites locationId and leaves the other fields, such as the name,
        // in place.
        IssueReportHelper.updateIssueLocation(ctx, id, "L2", "Kitchen")
        Session.idle()
        assertEquals("L2", read("$org/nuggets/tasklist/$id/locationId"))
        assertEquals("Leak", read("$org/nuggets/tasklist/$id/name"))

        // An authored node without a status is not counted among the user's issues.
        seed("$org/nuggets/tasklist/other", mapOf("author" to uid, "name" to "No status"))
        val mine = IssueReportHelper.getMyIncidents(ctx)
        Session.idle()
        assertEquals(listOf(id), mine.result.map { it.nugget.key })

        seed("$org/config/issues/severity", mapOf("default" to "s2", "list" to mapOf(
            "s1" to mapOf("name" to "Low", "color" to "#00ff00", "order" to 1L),
            "s2" to mapOf("name" to "Critical", "order" to 2L))))
        val severity = IssueReportHelper.getSeverity(ctx)
        Session.idle()
        // The default is found by its key s2. s2 has no color, so defaultSeverityColor comes back
        // as the fixed "#56aa4f".
        assertEquals("Critical", severity.result.defaultSeverity)
        assertEquals("#56aa4f", severity.result.defaultSeverityColor)
        assertEquals(2, severity.result.severityArrayList.size)

        // Issue types are read from the root config node, not from the org's.
        seed("config/issues/types", mapOf("k1" to mapOf("name" to "Safety")))
        val types = IssueReportHelper.getIssueTypes(ctx)
        Session.idle()
        assertEquals(listOf("k1" to "Safety"), types.result.map { it.key to it.name })
    }

    @Test
    fun checklistsAndSharedFormsAreReadAndFormLookupsCleared() {
        seed("$org/checklists/c1", mapOf("name" to "Opening", "type" to "daily"))
        val lists = CheckListsHelper.getChecklists(ctx)
        Session.idle()
        assertEquals(listOf("c1" to "Opening"), lists.result.map { it.key to it.name })

        // f3 is not shared and is left out; f2 is already marked received.
        seed("$org/forms/user_forms/$uid", mapOf(
            "f1" to mapOf("name" to "Audit", "isShared" to true),
            "f2" to mapOf("name" to "Seen", "isShared" to true, "isReceived" to true),
            "f3" to mapOf("name" to "Draft", "isShared" to false)))
        val forms = FormsListHelper().getUserFormList(ctx)
        Session.idle()
        assertEquals(setOf("f1", "f2"), forms.result.map { it.key }.toSet())
        // Only the newly received form, f1, gets a "received" request with the user's id in the
        // root analyticsRequest node.
        val received = (read("analyticsRequest") as Map<*, *>).values.map { it as Map<*, *> }
        assertEquals(listOf("f1"), received.filter { it["event"] == "received" }.map { it["nuggetId"] })
        assertEquals(uid, received.single()["userId"])

        seed("$org/forms/Lookups/$uid/actionOn", mapOf("F1-R9" to true, "F1" to true))
        seed("$org/forms/locationForms/Lookups", mapOf("D1-~-R2" to mapOf("actionOn" to mapOf("F1-R9" to true)),
            "D2-~-R2" to mapOf("actionOn" to mapOf("F1-R9" to true))))
        // Filling response R9 of form F1 at location D1 removes "F1-R9" from the user's actionOn
        // and from D1's lookup. It leaves the plain "F1" entry and D2's lookup alone.
        FormViewHelper.updateLastFilledAt(ctx, "F1", "R9", true, false, "D1", null, arrayListOf("D1-~-R2", "D2-~-R2"))
        Session.idle()
        assertEquals(mapOf("F1" to true), read("$org/forms/Lookups/$uid/actionOn"))
        assertNull(read("$org/forms/locationForms/Lookups/D1-~-R2/actionOn/F1-R9"))
        assertEquals(true, read("$org/forms/locationForms/Lookups/D2-~-R2/actionOn/F1-R9"))

        seed("$org/forms/UserResponses/$uid/F1/R9/responses", mapOf("q" to "a"))
        // startedAt is added beside the existing responses, which stay as they were.
        FormViewHelper.recordStartedAt(ctx, "F1", "R9", null)
        Session.idle()
        val response = map("$org/forms/UserResponses/$uid/F1/R9")
        assertTrue(response["startedAt"] is Long)
        assertEquals(mapOf("q" to "a"), response["responses"])
    }

    @Test
    fun clockInIsCachedUntilItsClockOut() {
        // A check-in stores the event, the project and its coordinates with the address, plus
        // queryEvent "P1AB" built from "P1" and "ab". A copy goes to attendanceCacheData until the
        // check-out.
        val checkIn = NormalAttendanceHelper.checkIn(ctx, 1.5, 2.5, "Main St", null, "P1", arrayListOf(), null, false,
            "none", false, "", "ab", null, null, null, false, null, null)
        Session.idle()
        val id = checkIn.result
        val event = map("$org/attendanceEvents/$uid/$id")
        assertEquals("checkIn", event["event"])
        assertEquals("P1", event["project"])
        assertEquals("P1AB", event["queryEvent"])
        assertEquals(mapOf("latitude" to 1.5, "longitude" to 2.5, "address" to "Main St"), event["location"])
        assertEquals("checkIn", map("$org/attendanceCacheData/$uid/$id")["event"])

        val last = AttendanceFbHelper.getLastAttendanceEvent(ctx)
        Session.idle()
        assertEquals(id, last.result.key)

        // With zero coordinates and no address, no location is written. The check-out key is the
        // check-in key plus "||out", and it refers back through clockInReferenceKey.
        val checkOut = NormalAttendanceHelper.checkOut(ctx, id, 0.0, 0.0, "", null, "P1", arrayListOf(), null, false,
            "none", false, "", "", null, false, null, null)
        Session.idle()
        assertEquals("$id||out", checkOut.result)
        val out = map("$org/attendanceEvents/$uid/$id||out")
        assertEquals("checkOut", out["event"])
        assertEquals(id, out["clockInReferenceKey"])
        assertFalse(out.containsKey("location"))
        // The check-out removes the cache copy.
        assertNull(read("$org/attendanceCacheData/$uid/$id"))

        seed("$org/attendanceCacheData/$uid/K2", mapOf("event" to "checkIn"))
        // Checking out because location was switched off writes "Turned OFF" as the location,
        // marks the event automatic and removes the cache entry K2.
        AttendanceFbHelper.checkOutUserWhenLocationSwitchedOff(ctx, "K2", "P1")
        Session.idle()
        assertEquals("Turned OFF", read("$org/attendanceEvents/$uid/K2||out/location"))
        assertEquals(true, read("$org/attendanceEvents/$uid/K2||out/autoAttendance"))
        assertNull(read("$org/attendanceCacheData/$uid/K2"))
    }

    @Test
    fun recentChatsJoinTheirContactsAndSkipTheUser() {
        // Three chats, one of them the user's own; u3's message is empty.
        seed("$org/chat/recentContacts/$uid", mapOf(
            "u2" to mapOf("message" to "hi", "status" to "read", "createdAt" to 10L),
            "u3" to mapOf("message" to "", "status" to "read", "createdAt" to 11L),
            uid to mapOf("message" to "me", "status" to "read", "createdAt" to 12L)))
        seed("$org/users", mapOf("u2" to mapOf("firstName" to "Bo"), "u3" to mapOf("firstName" to "Cy")))
        val helper = RecentContactsViewHelper()
        val chats = helper.getRecentChats(ctx)
        Session.idle()
        assertEquals(setOf("u2", "u3", uid), chats.result.map { it.userId }.toSet())
        // Given the chats oldest first, the contacts come back as two slots: u2 with its last
        // message, then a null.
        val users = helper.getRecentContacts(ctx, chats.result.sortedBy { it.createdAt })
        Session.idle()
        assertEquals(2, users.result.size)
        assertEquals("u2", users.result[0].key)
        assertEquals("hi", users.result[0].message)
        assertNull(users.result[1])
    }

    @Test
    fun likesBookmarksAndCommentsUseTheUsersNodes() {
        val n = nugget("N1", "general")
        // Liking writes a createdAt under the root likes node and queues a likeRequest naming the
        // nugget, org and type.
        NuggetAttributesUtils.likeNugget(ctx, n)
        Session.idle()
        assertTrue(read("likes/N1/$uid/createdAt") is Long)
        val like = (read("likeRequest") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("N1", like["nuggetId"])
        assertEquals(Session.ORG, like["organization"])
        assertEquals("general", like["nuggetType"])
        val liked = NuggetAttributesUtils.isNuggetLiked(ctx, n)
        Session.idle()
        assertTrue(liked.result)

        seed("$org/nuggets/general/N1/likes", 4L)
        // With the counter seeded at 4, unliking with true removes the user's like and lowers the
        // counter to 3.
        NuggetAttributesUtils.unLikeNugget(ctx, n, true)
        Session.idle()
        assertNull(read("likes/N1/$uid"))
        assertEquals(3L, read("$org/nuggets/general/N1/likes"))

        // 700 is stored as agreedAt, along with the nugget's classification type.
        BookmarkUtil.addBookMark(ctx, n, 700L, true)
        Session.idle()
        val mark = map("$org/bookmarks/$uid/N1")
        assertEquals("general", mark["classificationType"])
        assertEquals(700L, mark["agreedAt"])
        val marked = BookmarkUtil.isNuggetBookmarked(ctx, n)
        Session.idle()
        assertTrue(marked.result)
        BookmarkUtil.removeBookMark(ctx, "N1")
        Session.idle()
        assertNull(read("$org/bookmarks/$uid/N1"))

        // Only "a" is both bookmarked and has an author, so one nugget comes back.
        seed("$org/feed/$uid", mapOf("a" to mapOf("author" to "u2", "bookmarked" to true),
            "b" to mapOf("author" to "u2", "bookmarked" to false), "c" to mapOf("author" to "", "bookmarked" to true)))
        val saved = BookmarkViewHelper().getBookmarkedNuggets(ctx)
        Session.idle()
        assertEquals(1, saved.result.size)

        seed("$org/comments/N1", mapOf("c1" to mapOf("comment" to "old", "userId" to "u2"),
            "c2" to mapOf("comment" to "new", "userId" to "u2")))
        val posted = mutableListOf<String>()
        val subscriber = object {
            @Subscribe fun on(event: NewCommentEvent) { posted.add(event.comment.comment) }
        }
        EventBus.getDefault().register(subscriber)
        try {
            // c1 is passed in as already listed, so the child listener posts a NewCommentEvent
            // only for c2.
            CommentsHelper.getInstance().addCommentsList(listOf(Comment().apply { key = "c1" }))
            CommentsHelper.getInstance().addChildEventListener(db.reference.child("$org/comments/N1"))
            Session.idle()
            // The listener is removed and the subscriber unregistered, so the shared helper and
            // EventBus carry nothing into other tests.
            CommentsHelper.getInstance().removeChildEventListener()
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
        assertEquals(listOf("new"), posted)
    }
}
