package com.renrirel.knownuggetssdk.views.chat

import com.renrirel.knownuggets.service.tap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.Helper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test support for the chat and recognition tests: seeding, reading and waiting on the org's data. */
object ChatTestData {
    const val ORG_PATH = "clientOrganizations/${Session.ORG}"

    lateinit var db: FirebaseDatabase

    /** Signs in and stores the user's profile and two colleagues (u2 Bruno Costa, u3 Carla Dias). */
    fun signInWithColleagues(): FirebaseDatabase {
        db = Session.signIn()
        seed("$ORG_PATH/users/${uid()}", user("Ana", "Silva"))
        seed("$ORG_PATH/users/u2", user("Bruno", "Costa"))
        seed("$ORG_PATH/users/u3", user("Carla", "Dias"))
        return db
    }

    /** Signs in as [signInWithColleagues] does, with Ana and Bruno in the group "Ward 3", and opens it from the CHAT tab's recent chats. */
    fun openGroupFromChatTab(): com.renrirel.knownuggetssdk.activities.chat.GroupChatActivity {
        signInWithColleagues()
        seed("$ORG_PATH/groups/g1", mapOf("name" to "Ward 3"))
        seed("$ORG_PATH/groupMembers/g1", mapOf(uid() to mapOf("role" to "admin"), "u2" to mapOf("role" to "member")))
        seed("$ORG_PATH/userGroups/${uid()}/g1", true)
        seed("$ORG_PATH/chat/recentContacts/${uid()}/g1", mapOf("message" to "Shift swap?", "status" to "seen", "createdAt" to 100L))
        val (main, recent) = chatTab(1)
        clickRow(recent.findViewHolderForAdapterPosition(0)!!.itemView)
        val group = org.robolectric.Robolectric.buildActivity(com.renrirel.knownuggetssdk.activities.chat.GroupChatActivity::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        waitFor()
        return group
    }

    fun user(first: String, last: String, active: Boolean = true) = mapOf("firstName" to first, "lastName" to last,
        "isActive" to active, "organization" to Session.ORG, "phone" to "+1555010${first.length}${last.length}", "designation" to "Nurse", "avatar" to "")

    fun uid(): String = Helper.getUserUid(RuntimeEnvironment.getApplication())

    fun seed(path: String, value: Any?) {
        db.reference.child(path).setValue(value)
        Session.idle()
    }

    fun read(path: String): Any? {
        var value: Any? = null
        db.reference.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        Session.idle()
        return value
    }

    /** Runs the main looper (layout frames, posted work) and lets real-time timers fire, until [done]. */
    fun waitFor(done: () -> Boolean = { false }, millis: Long = 3000): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return done()
    }

    /** Opens the main screen on the org's CHAT tab; returns it and its recent chats once they list [count] rows. */
    fun chatTab(count: Int): Pair<com.renrirel.knownuggets.service.activities.MainActivity, androidx.recyclerview.widget.RecyclerView> {
        // A dark org colour: the chat screens' bars are that colour.
        seed("$ORG_PATH/details", mapOf("name" to "Acme", "color" to "0B6E4F", "preferences" to mapOf("appBottomTab" to listOf("chat"))))
        val main = org.robolectric.Robolectric.buildActivity(com.renrirel.knownuggets.service.activities.MainActivity::class.java).setup().get()
        var rows: androidx.recyclerview.widget.RecyclerView? = null
        waitFor({
            rows = main.findViewById<RecentContactsView>(com.renrirel.knownuggets.service.AppResources.id.recentContactsView)
                ?.findViewById(com.renrirel.knownuggetssdk.AppResources.id.rvContactsList)
            rows?.adapter?.itemCount == count
        }, 8000)
        return main to rows!!
    }

    /** The texts of the visible TextViews under [root], in layout order. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The texts of a list's row, scrolled into view first. */
    fun row(list: androidx.recyclerview.widget.RecyclerView, position: Int): List<String> {
        list.scrollToPosition(position)
        waitFor({ list.findViewHolderForAdapterPosition(position) != null })
        return texts(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    /** The texts of one's own message in [row], read inside its bubble, whose colour keeps its (white) text readable. */
    fun ownMessage(row: View): List<String> {
        val bubble = row.findViewById<View>(com.renrirel.knownuggetssdk.AppResources.id.sent_layout)
        val text = bubble.findViewById<TextView>(com.renrirel.knownuggetssdk.AppResources.id.tvMessage)
        val colour = (bubble.background as android.graphics.drawable.GradientDrawable).color!!.defaultColor
        check(bubble.isShown && androidx.core.graphics.ColorUtils.calculateContrast(text.currentTextColor, colour) >= 4.5) { "unreadable on its bubble" }
        return texts(bubble)
    }

    /** Taps a list row where it takes taps: the row itself or the first of its views with a click listener. */
    fun clickRow(row: View) {
        fun find(v: View): View? {
            if (v.hasOnClickListeners()) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        find(row)!!.tap()
    }
}
