package com.renrirel.knownuggetssdk.modelClasses

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import com.renrirel.knownuggetssdk.views.chat.GroupChatHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Models read from the database as the SDK reads them, seeded as the app's writers write them. */
@RunWith(RobolectricTestRunner::class)
class ModelMappingTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val org = "clientOrganizations/${Session.ORG}"

    private fun <T> await(task: bolts.Task<T>): T {
        Session.idle()
        assertTrue("task did not finish", task.isCompleted)
        task.error?.let { throw it }
        return task.result
    }

    private fun read(ref: DatabaseReference): DataSnapshot {
        var snapshot: DataSnapshot? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { snapshot = s }
            override fun onCancelled(error: DatabaseError) {}
        })
        Session.idle()
        return snapshot!!
    }

    private fun seed(database: FirebaseDatabase, path: String, value: Any) {
        database.reference.child(path).setValue(value)
        Session.idle()
    }

    @Test
    fun nuggetIsReadFromItsClassificationNodeWithKeyPayloadAndCounts() {
        val database = Session.signIn()
        seed(database, "$org/nuggets/task/n1", mapOf(
            "name" to "Close store", "type" to "task", "classificationType" to "task", "author" to "u2",
            "createdAt" to 1_700_000_000_000L, "likes" to 3, "comments" to 2, "mandatory" to true,
            "tags" to listOf("ops"),
            "payload" to mapOf("tasks" to listOf("Lock doors", "Lights off"),
                "images" to listOf(mapOf("url" to "https://img.local/1.jpg")))))

        val nugget = await(Helper.getNugget(context, "n1", "task"))
        assertEquals("n1", nugget.key)
        assertEquals("Close store", nugget.name)
        assertEquals("u2", nugget.author)
        assertEquals(1_700_000_000_000L, nugget.createdAt)
        assertEquals(3.0, nugget.likes, 0.0)
        assertEquals(2.0, nugget.comments, 0.0)
        assertTrue(nugget.isMandatory)
        assertEquals(listOf("ops"), nugget.tags)
        assertEquals(listOf("Lock doors", "Lights off"), nugget.payload.tasks)
        assertEquals("https://img.local/1.jpg", nugget.payload.images[0].url)
        assertEquals(listOf("Lock doors", "Lights off"), nugget.payload.payloadMap["tasks"])
    }

    @Test
    fun theLatestAttendanceEventByCreatedAtDecidesTheClockState() {
        val database = Session.signIn()
        val uid = Helper.getUserUid(context)
        // Keys sort against time here, so only ordering by createdAt finds the latest event.
        seed(database, "attendanceEvents/$uid/a", mapOf("event" to "checkOut", "createdAt" to 2_000L,
            "shiftId" to "s1", "shiftDay" to "2024-05-02", "locationId" to "loc1"))
        seed(database, "attendanceEvents/$uid/b", mapOf("event" to "checkIn", "createdAt" to 1_000L,
            "location" to mapOf("latitude" to 1.5, "longitude" to 2.5, "address" to "Main St")))

        val last = await(Helper.getLastAttendanceEvent(context, null))
        assertEquals(1, last.size)
        assertEquals("checkOut", last[0].event)
        assertEquals("s1", last[0].shiftId)
        assertEquals("2024-05-02", last[0].shiftDay)
        assertEquals("loc1", last[0].locationId)
        assertEquals(0L, await(Helper.isCheckedIn(context)))
        assertEquals(listOf(null), await(Helper.getLastCheckInEvent(context, null)))

        seed(database, "attendanceEvents/$uid/0", mapOf("event" to "checkIn", "createdAt" to 3_000L))
        assertEquals(3_000L, await(Helper.isCheckedIn(context)))
        assertEquals(3_000L, await(Helper.getLastCheckInEvent(context, null))[0].createdAt)
    }

    @Test
    fun chatMessageWrittenByTheChatHelperReadsBackWithItsReply() {
        Session.signIn()
        val replied = ChatMessage("u2", "g1", "See you at 9", 5L, "m0")
        GroupChatHelper.sendGroupChatGifImage(context, "g1", "https://gif.local/p.gif", "https://gif.local/a.gif", replied)
        Session.idle()

        val messages = read(Helper.clientOrgRef(context).child(Session.ORG).child("chat/groupMessages/g1"))
        assertEquals(1L, messages.childrenCount)
        val message = messages.children.first().getValue(ChatMessage::class.java)!!
        assertEquals(Helper.getUserUid(context), message.from)
        assertEquals("gif", message.type)
        assertEquals("https://gif.local/a.gif", message.gifURL)
        assertEquals("https://gif.local/p.gif", message.previewURL)
        assertTrue(message.timestamp > 0)
        assertEquals("See you at 9", message.replyFor.message)
        assertEquals("m0", message.replyFor.msgKey)
        assertEquals("u2", message.replyFor.author)
    }

    @Test
    fun userFormAndPreferencesKeepTheirFlagsAndDefaults() {
        val database = Session.signIn()
        val uid = Helper.getUserUid(context)
        seed(database, "$org/forms/UserForms/$uid/f1", mapOf("name" to "Opening checklist", "formId" to "f1",
            "createdAt" to 1_000L, "isRead" to true, "isShared" to true, "pendingFormCount" to 2,
            "locationRoleList" to listOf("loc1||manager")))
        val form = read(database.reference.child("$org/forms/UserForms/$uid/f1")).getValue(UserForm::class.java)!!
        assertEquals("Opening checklist", form.name)
        assertEquals(1_000L, form.createdAt)
        assertTrue(form.isIsRead)
        assertTrue(form.isIsShared)
        assertEquals(2, form.pendingFormCount)
        assertEquals(listOf("loc1||manager"), form.locationRoleList)

        seed(database, "$org/users/$uid/preferences", mapOf(
            "moreTabConfig" to mapOf("otherModules" to listOf("assets"), "leaveModules" to listOf("leave")),
            "bottomTabAndroid" to "home", "taskDeadlineBuffer" to 0, "isKiosk" to true))
        val preferences = await(Helper.getPreferences(context))
        assertEquals(listOf("assets"), preferences.moreTabOtherModules)
        assertEquals(listOf("leave"), preferences.leaveModules)
        assertEquals(listOf("home"), preferences.bottomTabAndroid)
        assertEquals(6L, preferences.taskDeadlineBuffer)
        assertEquals(true, preferences.isKiosk)
        assertNull(preferences.smartClockOutConfig)
        assertEquals(5L, preferences.smartClockOutGracePeriodMins)
    }
}
