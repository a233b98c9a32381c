package com.renrirel.knownuggets.service.activities.chat

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.chat.ChatActivity
import com.renrirel.knownuggetssdk.activities.chat.GroupChatActivity
import com.renrirel.knownuggetssdk.modelClasses.Group
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.ORG_PATH
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.seed
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.uid
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.waitFor
import com.renrirel.knownuggetssdk.views.chat.GroupListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 43 (chat home of the Tools screen, whose list never offers chat, so it starts from its extras): the groups page lists my groups by name and opens a group chat; a picked contact opens a chat. */
@RunWith(RobolectricTestRunner::class)
class ChatMainActivityTest {

    @Test
    fun theGroupsPageOpensAGroupChatAndAContactOpensAChat() {
        ChatTestData.signInWithColleagues()
        seed("$ORG_PATH/userGroups/${uid()}", mapOf("g1" to true, "g2" to true, "g3" to true))
        seed("$ORG_PATH/groups", mapOf("g1" to mapOf("name" to "Ward 3"), "g2" to mapOf("name" to "Night shift"),
            "g3" to mapOf("name" to "Old team", "archived" to true)))

        val intent = Intent(RuntimeEnvironment.getApplication(), ChatMainActivity::class.java).putExtra("chatItem", 2)
        val home = Robolectric.buildActivity(ChatMainActivity::class.java, intent).setup().get()
        val pager = home.findViewById<ViewPager>(com.renrirel.knownuggets.service.AppResources.id.chatPager)
        assertEquals(2, pager.currentItem)
        val groups = findGroupList(pager)!!
        val rows = groups.findViewById<RecyclerView>(AppResources.id.rvGroupsList)
        assertTrue(waitFor({ rows.adapter?.itemCount == 2 }))
        // Sorted by name; the archived group is left out.
        assertTrue(row(rows, 0).contains("Night shift"))
        assertTrue(row(rows, 1).contains("Ward 3"))

        tap(rows, 1)
        val group = shadowOf(home).nextStartedActivity
        assertEquals(GroupChatActivity::class.java.name, group.component!!.className)
        assertEquals("g1", (group.getSerializableExtra("groupList") as Group).key)

        home.OnContactSelected(User().apply { key = "u2"; firstName = "Bruno"; lastName = "Costa" })
        val chat = shadowOf(home).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("u2", (chat.getSerializableExtra("user") as User).key)
    }

    private fun findGroupList(v: android.view.View): GroupListView? {
        if (v is GroupListView) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) findGroupList(v.getChildAt(i))?.let { return it }
        return null
    }

    private fun row(list: RecyclerView, position: Int): List<String> {
        list.scrollToPosition(position)
        assertTrue(waitFor({ list.findViewHolderForAdapterPosition(position) != null }))
        return texts(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    private fun tap(list: RecyclerView, position: Int) {
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val now = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}
