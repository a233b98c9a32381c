/*
 * Drives the group chat screen under Robolectric through @mention suggestions, sending, and a long
 * press on a photo. seedGroup writes the group, its three members, one older message, the
 * signed-in user's group link and a recent-chat row. open() clicks the first recent-chat row and
 * builds the screen from the intent that click started, so every test calls seedGroup before
 * open(). Text is appended one character at a time and rows are tapped with raw touch events, so
 * the screen's own listeners see the input. Each test then reads back the written messages and
 * recent-chat rows.
 */
package com.renrirel.knownuggetssdk.activities.chat

import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.tap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.ORG_PATH
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.read
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.seed
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.uid
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A group chat, opened from the CHAT tab's recent chats, where a member is @mentioned from the suggestions and the message is sent, and it rises in every member's recent chats. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class GroupChatActivityTest {

    /**
     * The signed-in user is admin, and u2 and u3 are members; all three are checked in the
     * recent-chat loop at the end.
     */
    private fun seedGroup() {
        ChatTestData.signInWithColleagues()
        seed("$ORG_PATH/groups/g1", mapOf("name" to "Ward 3"))
        seed("$ORG_PATH/groupMembers/g1", mapOf(uid() to mapOf("role" to "admin"), "u2" to mapOf("role" to "member"),
            "u3" to mapOf("role" to "member")))
        // Keyed as the app pushes messages (the ones pushed now sort after it).
        seed("$ORG_PATH/chat/groupMessages/g1/-0a1", mapOf("from" to "u3", "message" to "Who covers tonight?", "timestamp" to 1_000L))
        seed("$ORG_PATH/userGroups/${uid()}/g1", true)
        // open() depends on this row being first among the recent chats.
        seed("$ORG_PATH/chat/recentContacts/${uid()}/g1", mapOf("message" to "Who covers tonight?", "status" to "seen", "createdAt" to 1_000L))
    }

    /** The group's row among the CHAT tab's recent chats opens the group chat. */
    private fun open(): GroupChatActivity {
        val (main, rows) = ChatTestData.chatTab(1)
        ChatTestData.clickRow(rows.findViewHolderForAdapterPosition(0)!!.itemView)
        val opened = shadowOf(main).nextStartedActivity
        // Confirms that the row launched GroupChatActivity before the test builds that activity
        // from the same intent.
        assertEquals(GroupChatActivity::class.java.name, opened.component!!.className)
        return Robolectric.buildActivity(GroupChatActivity::class.java, opened).setup().get()
    }

    /**
     * Sends a down and an up 50 ms apart at the row's centre, to the list rather than the row. The
     * row's left and top are in the list's coordinates. For example, a row at left 0 with width
     * 400, top 100 and height 60 is tapped at (200, 130).
     */
    private fun tap(list: RecyclerView, position: Int) {
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val now = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** A long press on a colleague's photo offers the message's options and does not also open the photo. */
    @Test
    fun aLongPressOnAPhotoOffersItsOptionsWithoutOpeningIt() {
        seedGroup()
        // This message has only an imageURL and a later timestamp than the seeded text message;
        // the test expects it at adapter position 0.
        seed("$ORG_PATH/chat/groupMessages/g1/-0a2", mapOf("from" to "u3", "imageURL" to "https://cdn.example/p.png", "timestamp" to 2_000L))
        val chat = open()
        val messages = chat.findViewById<RecyclerView>(AppResources.id.rvChatList)
        // The lambda looks the view up on every call, because the view holder may not exist yet or
        // may be rebound.
        val photo = { messages.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(AppResources.id.ivImage) }
        // A nonzero width means the photo is laid out, so a touch at (5, 5) lands inside it.
        assertTrue(waitFor({ photo()?.isShown == true && photo()!!.width > 0 }))
        val now = SystemClock.uptimeMillis()
        photo()!!.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // Idling past the long-press timeout, plus 200 ms, lets the long-press callback run before
        // the up event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200L))
        photo()!!.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
        Session.idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // No started activity shows that the long press was not also handled as a tap that opens
        // the photo.
        assertNull(shadowOf(chat).nextStartedActivity)
    }

    /** A member known by his last name alone is suggested under that name, not under the one the row showed before. */
    @Test
    fun aMemberWithoutAFirstNameIsSuggestedByHisLastName() {
        seedGroup()
        // This overwrites u3's record after seedGroup, so the screen opens with the name-less
        // user.
        seed("$ORG_PATH/users/u3", ChatTestData.user("", "Dias"))
        val chat = open()
        val input = chat.findViewById<EditText>(AppResources.id.etMessage)
        val suggestions = chat.findViewById<RecyclerView>(AppResources.id.mentions_list)
        input.setText("")
        "Hi @b".forEach { input.text.append(it.toString()) }
        assertTrue(waitFor({ texts(suggestions).any { it.contains("Bruno") } }))
        " @d".forEach { input.text.append(it.toString()) }
        // Requiring a bound view holder as well makes sure texts reads a laid-out row.
        assertTrue(waitFor({ suggestions.adapter?.itemCount == 1 && suggestions.findViewHolderForAdapterPosition(0) != null }))
        Session.idle()
        assertEquals(listOf("Dias"), texts(suggestions))
    }

    @Test
    fun aMemberPickedAfterAtIsSentAsAMention() {
        seedGroup()
        val chat = open()
        assertTrue(texts(chat.findViewById(AppResources.id.tvToolbarTitle)).contains("Ward 3"))
        val messages = chat.findViewById<RecyclerView>(AppResources.id.rvChatList)
        assertTrue(waitFor({ texts(messages).contains("Who covers tonight?") }))

        val input = chat.findViewById<EditText>(AppResources.id.etMessage)
        // The message field says what it takes.
        assertEquals("Type a message", input.hint.toString())
        input.setText("")
        "Hi @br".forEach { input.text.append(it.toString()) }
        val suggestions = chat.findViewById<RecyclerView>(AppResources.id.mentions_list)
        assertTrue(waitFor({ suggestions.adapter?.itemCount == 1 && suggestions.findViewHolderForAdapterPosition(0) != null }))
        assertTrue(texts(suggestions).toString(), texts(suggestions).any { it.contains("Bruno") })
        tap(suggestions, 0)
        // Picking the suggestion replaces @br with the full name and adds a trailing space.
        assertEquals("Hi @Bruno Costa ", input.text.toString())
        input.text.append("can you?")

        chat.findViewById<View>(AppResources.id.ivSend).tap()
        assertTrue(waitFor({ texts(messages).contains("Hi @Bruno Costa can you?") }, 1500))
        // My message reads in its bubble.
        assertEquals(listOf("Hi @Bruno Costa can you?"), ChatTestData.ownMessage(messages.findViewHolderForAdapterPosition(0)!!.itemView))

        @Suppress("UNCHECKED_CAST")
        val sent = (read("$ORG_PATH/chat/groupMessages/g1") as Map<String, Map<String, Any?>>).values
            .single { it["message"] == "Hi @Bruno Costa can you?" }
        assertEquals(uid(), sent["from"])
        // loc 3 is where @ starts after "Hi ", and len 12 is the length of "@Bruno Costa" (1 + 5 +
        // 1 + 5). Both values are read back as Long.
        assertEquals(listOf(mapOf("id" to "u2", "text" to "Bruno Costa", "range" to mapOf("len" to 12L, "loc" to 3L))),
            sent["mentions"])
        // The backend raises the group in every member's recent chats, the sender's own included.
        for (member in listOf(uid(), "u2", "u3")) {
            val row = read("$ORG_PATH/chat/recentContacts/$member/g1") as Map<*, *>
            assertEquals("Hi @Bruno Costa can you?", row["message"])
            // Only the sender's own row is expected to be seen; the other members' rows are
            // unseen.
            assertEquals(if (member == uid()) "seen" else "unseen", row["status"])
        }
    }
}
