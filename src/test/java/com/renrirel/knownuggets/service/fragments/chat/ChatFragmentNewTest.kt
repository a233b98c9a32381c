package com.renrirel.knownuggets.service.fragments.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.chat.ChatActivity
import com.renrirel.knownuggetssdk.activities.chat.GroupChatActivity
import com.renrirel.knownuggetssdk.modelClasses.Group
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.ORG_PATH
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.seed
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.uid
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.waitFor
import com.renrirel.knownuggetssdk.views.chat.RecentContactsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 43: the CHAT bottom tab lists my recent conversations, people and groups, newest first. */
@RunWith(RobolectricTestRunner::class)
class ChatFragmentNewTest {

    @Test
    fun theChatTabListsRecentChatsNewestFirstAndOpensThem() {
        ChatTestData.signInWithColleagues()
        seed("$ORG_PATH/details", mapOf("name" to "Acme", "preferences" to mapOf("appBottomTab" to listOf("chat"))))
        seed("$ORG_PATH/userGroups/${uid()}/g1", true)
        seed("$ORG_PATH/groups/g1", mapOf("name" to "Ward 3"))
        seed("$ORG_PATH/chat/recentContacts/${uid()}", mapOf(
            "g1" to mapOf("message" to "Shift swap?", "status" to "seen", "createdAt" to 100L),
            "u2" to mapOf("message" to "See you at 9", "status" to "unseen", "createdAt" to 200L)))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var rows: RecyclerView? = null
        val ok = waitFor({
            val recent = main.findViewById<RecentContactsView>(com.renrirel.knownuggets.service.AppResources.id.recentContactsView)
            rows = recent?.findViewById(AppResources.id.rvContactsList)
            rows?.adapter?.itemCount == 2
        }, 8000)
        assertTrue(ok)
        // Newest first: the colleague (200) before the group (100).
        assertTrue(ChatTestData.row(rows!!, 0).containsAll(listOf("Bruno Costa", "See you at 9")))
        assertTrue(ChatTestData.row(rows!!, 1).containsAll(listOf("Ward 3", "Shift swap?")))

        ChatTestData.row(rows!!, 0)
        rows!!.findViewHolderForAdapterPosition(0)!!.itemView.let { ChatTestData.clickRow(it) }
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("u2", (chat.getSerializableExtra("user") as User).key)

        ChatTestData.row(rows!!, 1)
        rows!!.findViewHolderForAdapterPosition(1)!!.itemView.let { ChatTestData.clickRow(it) }
        val group = shadowOf(main).nextStartedActivity
        assertEquals(GroupChatActivity::class.java.name, group.component!!.className)
        assertEquals("Ward 3", (group.getSerializableExtra("groupList") as Group).name)
    }
}
