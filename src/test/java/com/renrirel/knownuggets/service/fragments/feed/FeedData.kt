package com.renrirel.knownuggets.service.fragments.feed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import org.robolectric.RuntimeEnvironment

/** Test support for the feed part: seeded content on the signed-in org, reads, the main screen. */
object FeedData {
    const val UID = "phone:15550100199"
    const val AUTHOR = "author1"
    const val T0 = 1_700_000_000_000L

    fun org(db: FirebaseDatabase): DatabaseReference = db.reference.child("clientOrganizations/${Session.ORG}")

    /**
     * A nugget as the feed reads it: nuggets/{classification}/{id}, shared by its author with the
     * user as the share screen writes the request, so that the backend puts it in the user's feed
     * (or, shared with "all", in the org-wide feed).
     */
    fun nugget(db: FirebaseDatabase, id: String, name: String, type: String = "text",
               classification: String = "general", createdAt: Long = T0, extra: Map<String, Any> = emptyMap(),
               feedOwner: String = UID) {
        org(db).child("users/$AUTHOR").setValue(mapOf("firstName" to "Ada", "lastName" to "Lee", "organization" to Session.ORG))
        org(db).child("nuggets/$classification/$id").setValue(mapOf("name" to name, "type" to type,
            "classificationType" to classification, "author" to AUTHOR, "organization" to Session.ORG,
            "createdAt" to createdAt) + extra)
        share(db, id, classification, listOf(feedOwner), createdAt)
    }

    /** A share request as ShareHelper.shareNuggetOffline writes it, sent by [AUTHOR]. */
    fun share(db: FirebaseDatabase, id: String, classification: String, users: List<String>, createdAt: Long = T0) {
        db.reference.child("newShareRequests").push().setValue(mapOf("authorId" to AUTHOR, "nuggetId" to id,
            "senderId" to AUTHOR, "users" to users, "organization" to Session.ORG, "createdAt" to createdAt,
            "senderName" to "Ada Lee", "classificationType" to classification) +
            (if (classification == "tasks") mapOf("type" to "shared_task") else emptyMap()))
        Session.idle()
    }

    fun read(db: FirebaseDatabase, path: String): Any? = readAt(org(db).child(path))

    fun readRoot(db: FirebaseDatabase, path: String): Any? = readAt(db.reference.child(path))

    private fun readAt(ref: DatabaseReference): Any? {
        var value: Any? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        Session.idle()
        return value
    }

    /** The main screen with the given bottom tabs, as the org's preferences list them (MainScreen's org). */
    fun main(tabs: String): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        MainScreen.seedOrg(FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(app)), Session.ORG, "Acme",
            MainScreen.defaultPreferences + ("appBottomTab" to tabs.split(",")), false)
        return MainScreen.open()
    }

    /** Lets the screen's window lay [view] out at the phone's size (lists bind the rows that fit); returns it. */
    fun layout(view: View): View {
        Session.idle()
        return view
    }

    inline fun <reified T> tab(main: MainActivity): T =
        main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<T>().first()

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
