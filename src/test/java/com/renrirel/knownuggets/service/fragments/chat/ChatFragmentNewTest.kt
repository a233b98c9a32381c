package com.renrirel.knownuggets.service.fragments.chat

import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.ORG_PATH
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.seed
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.uid
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The CHAT bottom tab lists my recent conversations, people and groups, newest first; its search box narrows them. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class ChatFragmentNewTest {

    @Test
    fun theChatTabListsRecentChatsNewestFirstAndItsSearchBoxFiltersThem() {
        ChatTestData.signInWithColleagues()
        seed("$ORG_PATH/userGroups/${uid()}/g1", true)
        seed("$ORG_PATH/groups/g1", mapOf("name" to "Ward 3"))
        seed("$ORG_PATH/chat/recentContacts/${uid()}", mapOf(
            "g1" to mapOf("message" to "Shift swap?", "status" to "seen", "createdAt" to 100L),
            "u2" to mapOf("message" to "See you at 9", "status" to "unseen", "createdAt" to 200L)))

        val (main, rows) = ChatTestData.chatTab(2)
        // Newest first: the colleague (200) before the group (100). Rows open their chats in ChatActivityTest and GroupChatActivityTest.
        assertTrue(ChatTestData.row(rows, 0).containsAll(listOf("Bruno Costa", "See you at 9")))
        assertTrue(ChatTestData.row(rows, 1).containsAll(listOf("Ward 3", "Shift swap?")))

        // The search box, which says so, filters the list shown.
        val search = main.findViewById<android.widget.EditText>(com.renrirel.knownuggetssdk.AppResources.id.etSearchContacts)
        org.junit.Assert.assertEquals("Search", search.hint.toString())
        search.setText("Ward")
        assertTrue(ChatTestData.waitFor({ rows.adapter!!.itemCount == 1 }))
        assertTrue(ChatTestData.row(rows, 0).contains("Ward 3"))
        // Deleting the search text lists every chat again.
        search.setText("")
        assertTrue(ChatTestData.waitFor({ rows.adapter!!.itemCount == 2 }))
    }
}
