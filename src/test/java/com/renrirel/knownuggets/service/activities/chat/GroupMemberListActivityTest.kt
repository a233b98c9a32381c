package com.renrirel.knownuggets.service.activities.chat

import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.chat.ChatActivity
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.uid
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The member list of a group chat opened from the CHAT tab, opened from the chat's menu, lists the members, narrows them by a search and opens a chat with one. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class GroupMemberListActivityTest {

    @Test
    fun theGroupMenuListsTheMembersAndOpensAChatWithOne() {
        // The group chat, from the CHAT tab's recent chats.
        val chat = ChatTestData.openGroupFromChatTab()

        shadowOf(chat).clickMenuItem(AppResources.id.group_member_list_action)
        val next = shadowOf(chat).nextStartedActivity
        assertEquals(GroupMemberListActivity::class.java.name, next.component!!.className)
        assertEquals("g1", next.getStringExtra("groupKey"))

        val members = Robolectric.buildActivity(GroupMemberListActivity::class.java, next).setup().get()
        assertTrue(waitFor({ texts(members.window.decorView).contains("Bruno Costa") }))
        assertTrue(texts(members.window.decorView).contains("Ward 3"))
        // The group's name heads the screen, above the list, which takes the rest of it.
        val (title, list) = listOf(com.renrirel.knownuggets.service.R.id.tvToolbarTitle, com.renrirel.knownuggets.service.R.id.group_member_list_view)
            .map { IntArray(2).also { at -> members.findViewById<android.view.View>(it).getLocationOnScreen(at) }[1] }
        assertTrue(title < list && members.findViewById<android.view.View>(com.renrirel.knownuggets.service.R.id.tvToolbarTitle).isShown)

        val rows = findRecycler(members.findViewById(com.renrirel.knownuggets.service.R.id.group_member_list_view))!!
        // The search field, above the list with its hint, narrows it to the member typed.
        val search = members.findViewById<android.widget.EditText>(AppResources.id.etSearchContacts)
        assertEquals("Search users", search.hint?.toString())
        assertTrue(IntArray(2).also { search.getLocationOnScreen(it) }[1] < IntArray(2).also { rows.getLocationOnScreen(it) }[1])
        search.tap()
        search.setText("Bru")
        assertTrue(waitFor({ texts(rows).contains("Bruno Costa") && !texts(rows).contains("Ana Silva") }))
        val bruno = (0 until rows.adapter!!.itemCount).first { texts(rows.findViewHolderForAdapterPosition(it)!!.itemView).contains("Bruno Costa") }
        rows.findViewHolderForAdapterPosition(bruno)!!.itemView.let { ChatTestData.clickRow(it) }
        val open = shadowOf(members).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, open.component!!.className)
        assertEquals("u2", (open.getSerializableExtra("user") as User).key)
        assertTrue(open.getBooleanExtra("isFromGroupMember", false))
    }

    private fun findRecycler(v: android.view.View): RecyclerView? {
        if (v is RecyclerView) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) findRecycler(v.getChildAt(i))?.let { return it }
        return null
    }
}
