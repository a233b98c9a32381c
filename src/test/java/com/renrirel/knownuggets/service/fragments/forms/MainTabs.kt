package com.renrirel.knownuggets.service.fragments.forms

import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import org.robolectric.Robolectric

/** Test support: opens MainActivity on one bottom tab, as the org's preferences list it. */
object MainTabs {
    /** Seeds form1 (one required question), shared with the signed-in user; returns the user's uid. */
    fun seedForm(db: com.google.firebase.database.FirebaseDatabase): String {
        val uid = com.renrirel.knownuggetssdk.Helper.getUserUid(org.robolectric.RuntimeEnvironment.getApplication())
        val forms = db.reference.child("clientOrganizations/org1/forms")
        forms.child("nuggets/form1").setValue(mapOf("name" to "Daily check",
            "questions" to mapOf("q1" to mapOf("title" to "Doors locked?", "type" to "yesno", "required" to true))))
        // Shared with the user by u2 from the form screen, as ShareHelper.shareForm writes it.
        db.reference.child("newShareRequests").push().setValue(mapOf("nuggetId" to "form1", "senderId" to "u2",
            "users" to listOf(uid), "createdAt" to 1000L, "organization" to "org1", "type" to "response",
            "classificationType" to "form", "submittedAt" to 1000L, "responseId" to ""))
        Session.idle()
        return uid
    }

    /** Opens the form screen with [intent] and lets it load (it starts loading after 500 ms); the page's interface once the form is shown. */
    fun openForm(intent: android.content.Intent): Pair<com.renrirel.knownuggetssdk.activities.form.FormViewActivity, com.renrirel.knownuggetssdk.views.forms.FormView.FormJavaScriptInterface?> {
        val screen = Robolectric.buildActivity(com.renrirel.knownuggetssdk.activities.form.FormViewActivity::class.java, intent).setup().get()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val web = screen.findViewById<android.webkit.WebView>(com.renrirel.knownuggetssdk.AppResources.id.wvForm)
        return screen to org.robolectric.Shadows.shadowOf(web).getJavascriptInterface("KnowJSInterface")
            as com.renrirel.knownuggetssdk.views.forms.FormView.FormJavaScriptInterface?
    }

    /** Taps the Form tab's first listed form and opens it, as [openForm] does. */
    fun openFirstForm(main: MainActivity, tab: FormMainFragment): Pair<com.renrirel.knownuggetssdk.activities.form.FormViewActivity, com.renrirel.knownuggetssdk.views.forms.FormView.FormJavaScriptInterface?> {
        val rows = find(tab.requireView(), com.renrirel.knownuggetssdk.views.forms.FormsListViewLive::class.java)
            .findViewById<RecyclerView>(com.renrirel.knownuggetssdk.AppResources.id.rvList)
        // A row takes a tap a second after the last one (the device has been up for longer).
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        rows.shownRow(0).findViewById<View>(com.renrirel.knownuggetssdk.AppResources.id.rlFormListItem).tap()
        return openForm(org.robolectric.Shadows.shadowOf(main).nextStartedActivity)
    }

    /** The first view of [type] under [root], depth first. */
    fun <T : View> find(root: View, type: Class<T>): T = findOrNull(root, type) ?: throw NoSuchElementException(type.name)

    private fun <T : View> findOrNull(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) findOrNull(root.getChildAt(i), type)?.let { return it }
        return null
    }

    /** The value stored at [ref], read once. */
    fun read(ref: DatabaseReference): Any? {
        var value: Any? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        Session.idle()
        return value
    }
}
