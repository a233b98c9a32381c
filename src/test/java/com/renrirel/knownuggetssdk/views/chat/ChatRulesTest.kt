/*
 * Checks the pieces the chat screens build on: MentionController's @-query and mention tracking in
 * an EditText, UserSearchFilter's name matching, and the paging of direct and group messages
 * through ChatHelper and GroupChatHelper. Message tests sign in through ChatTestData, seed a
 * thread under the org's path, then wait on the returned Task until it completes. Direct threads
 * are keyed by DataUtils.sortTwoString of the two user ids, which the tests use to find where to
 * seed.
 */
package com.renrirel.knownuggetssdk.views.chat

import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import bolts.Task
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.ORG_PATH
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.seed
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.uid
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.waitFor
import mention.MentionController
import mention.MentionQueryListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import mentionbase.MentionInfo
import user.search.UserSearchFilter

/** The rules the chat jobs rest on: @mention detection and tracking, member search, message paging order. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {

    @Test
    fun mentionsAreQueriedAfterAWordStartingAtAndKeepTheirPlaceWhileEditing() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val input = EditText(host)
        val queries = ArrayList<String>()
        val shown = ArrayList<Boolean>()
        // Threshold 5: queries longer than five characters hide the suggestions.
        val controller = MentionController.MentionControllerBuilder(host, input).setThreshold(5)
            .setQueryListener(MentionQueryListener { queries.add(it) })
            .setSuggestionListener { shown.add(it) }.build()

        // Typed a character at a time, as on a keyboard, so the cursor follows the text.
        fun type(text: String) { input.setText(""); text.forEach { input.text.append(it.toString()) } }
        // An "@" inside a word, as in an email address, starts no query.
        type("mail ana@acme")            // no word-start "@": no query
        assertEquals(emptyList<String>(), queries)
        type("hi @car")                  // each key after "@" queries again, from "@" alone on
        // Typing "@" queries the empty string, and each later key queries the text after it.
        assertEquals(listOf("", "c", "ca", "car"), queries)
        assertEquals(true, shown.last())
        queries.clear()
        type("hi @carolin")              // past the threshold of 5 characters: suggestions hide
        // Queries stop at "carol", five characters; with the next key the listener reports false.
        assertEquals(listOf("", "c", "ca", "car", "caro", "carol"), queries)
        assertEquals(false, shown.last())

        type("hi @car")
        controller.insertMention(MentionInfo().apply { mid = "u3"; mentionName = "@Carla Dias" })
        // "@car" is replaced by the full name plus a trailing space.
        assertEquals("hi @Carla Dias ", input.text.toString())
        val mention = controller.mentionHelper.mentions.single()
        assertEquals(3, mention.startPosition)
        // Start 3 is where "@" sits after "hi "; the length 11 is "@Carla Dias" without the space.
        assertEquals(11, mention.mentionLength)
        // Text typed before the mention moves it; an edit inside it drops it.
        input.text.insert(0, "oh ")
        // Inserting three characters before the mention moves its start from 3 to 6.
        assertEquals(6, controller.mentionHelper.mentions.single().startPosition)
        // Deleting index 8, inside the mention's range from 6 to 16, drops it.
        input.text.delete(8, 9)
        assertTrue(controller.mentionHelper.mentions.isEmpty())
    }

    @Test
    fun membersAreFoundByTheStartOfTheirFirstOrLastName() {
        val filter = UserSearchFilter(Robolectric.buildActivity(AppCompatActivity::class.java).get())
        val members = listOf(User().apply { firstName = "Bruno"; lastName = "Costa" },
            User().apply { firstName = "Carla"; lastName = "Dias" }, User().apply { firstName = "Dina"; lastName = "Brito" })
        filter.setUsers(members)
        // Matching ignores case and checks the start of either name: "BR" finds Bruno by first
        // name and Dina by her last name, Brito.
        assertEquals(listOf("Bruno", "Dina"), (filter.searchUsers("BR") as List<User>).map { it.firstName })
        assertEquals(listOf("Carla"), (filter.searchUsers("d") as List<User>).filter { it.lastName == "Dias" }.map { it.firstName })
        assertTrue(filter.searchUsers("runo").isEmpty())
        // Text in the middle of a name finds no one, and an empty query returns no members.
        assertTrue(filter.searchUsers("").isEmpty())
    }

    @Test
    fun theNewestMessagesComeFirstAndOlderPagesStopBeforeTheAnchor() {
        ChatTestData.signInWithColleagues()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val thread = "$ORG_PATH/chat/messages/" + DataUtils.sortTwoString(uid(), "u2")
        // Fourteen messages, m01 to m14, with timestamps one to fourteen seconds.
        seed(thread, (1..14).associate { "m%02d".format(it) to mapOf("from" to "u2", "to" to uid(), "message" to "#$it", "timestamp" to it * 1000L) })

        val latest = ChatHelper.getLatestMessages(host, "u2", 10)
        assertTrue(waitFor({ latest.isCompleted }))
        // The latest ten are #5 to #14, in timestamp order.
        assertEquals((5..14).map { "#$it" }, latest.result.map { it.message })

        // Paging back from m05 leaves out the anchor and any message already held (here a copy of m04).
        val held = ArrayList(latest.result).apply { add(ChatMessage("u2", uid(), "#4", 4000L, "m04")) }
        // Messages before the anchor m05 are fetched; the anchor and the copy of m04 already held
        // are left out, leaving #1 to #3.
        val older = ChatHelper.getOldMessages(host, "u2", "m05", 10, held)
        assertTrue(waitFor({ older.isCompleted }))
        assertEquals(listOf("#1", "#2", "#3"), older.result.map { it.message })

        seed("$ORG_PATH/chat/groupMessages/g1", (1..3).associate { "k$it" to mapOf("from" to "u2", "message" to "g$it", "timestamp" to it * 1000L) })
        val group: Task<ArrayList<ChatMessage>> = GroupChatHelper.getLatestGroupMessages(host, 2, "g1")
        assertTrue(waitFor({ group.isCompleted }))
        // A group page of two gives g2 and g3; paging back from k2 gives g1 only.
        assertEquals(listOf("g2", "g3"), group.result.map { it.message })
        val groupOlder = GroupChatHelper.getOldGroupMessages(host, "k2", 10, "g1", group.result)
        assertTrue(waitFor({ groupOlder.isCompleted }))
        assertEquals(listOf("g1"), groupOlder.result.map { it.message })
    }

    @Test
    fun twoConversationsLoadedAtOnceBothGetTheirMessages() {
        ChatTestData.signInWithColleagues()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        for ((who, text) in listOf("u2" to "From Bruno", "u3" to "From Carla")) {
            seed("$ORG_PATH/chat/messages/" + DataUtils.sortTwoString(uid(), who), mapOf("m1" to mapOf("from" to who, "to" to uid(), "message" to text, "timestamp" to 1000L)))
        }
        val bruno = ChatHelper.getLatestMessages(host, "u2", 10)
        val carla = ChatHelper.getLatestMessages(host, "u3", 10)
        // Both tasks are started before either is awaited, and each returns only its own
        // conversation's message.
        assertTrue(waitFor({ bruno.isCompleted && carla.isCompleted }))
        assertEquals(listOf("From Bruno"), bruno.result.map { it.message })
        assertEquals(listOf("From Carla"), carla.result.map { it.message })
    }
}
