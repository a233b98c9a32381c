package com.renrirel.knownuggets.service.activities.nugget

import android.widget.EditText
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Job 22: write a text message and send it; the nugget is written under the org's general nuggets. */
@RunWith(RobolectricTestRunner::class)
class NewMessageActivityTest {

    @Test
    fun sendingATextMessageWritesTheNugget() {
        val db = Session.signIn()
        db.reference.child("clientOrganizations/${Session.ORG}/users/${Helper.getUserUid()}").setValue(mapOf("firstName" to "Ana", "lastName" to "Lee", "organization" to Session.ORG, "isActive" to true))
        // The SDK resolves the signed-in user's profile, as the main screen does on start.
        com.renrirel.knownuggetssdk.KnowNuggetsSDK.getInstance().isAuthenticated(org.robolectric.RuntimeEnvironment.getApplication())
        Session.idle()
        val activity = Robolectric.buildActivity(NewMessageActivity::class.java).setup().get()
        activity.findViewById<EditText>(AppResources.id.etTitle).setText("Fridge check")
        activity.findViewById<EditText>(AppResources.id.etDescription).setText("Check the fridge at 9")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<android.view.View>(AppResources.id.tvSend).performClick()
        Session.idle()
        val general = db.reference.child("clientOrganizations/${Session.ORG}/nuggets/general")
        val snapshot = general.get().result
        val nugget = snapshot.children.single()
        assertEquals("Fridge check", nugget.child("name").value)
        assertEquals("Check the fridge at 9", nugget.child("notes").value)
        assertEquals(Helper.getUserUid(), nugget.child("author").value)

        // The prompt that follows asks to share the new message, and its Yes opens Share.
        val prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertEquals("Message created", prompt.findViewById<android.widget.TextView>(AppResources.id.tvTitle).text.toString())
        assertEquals("Your message is posted. Do you want to share it now?",
            prompt.findViewById<android.widget.TextView>(AppResources.id.tvMessage).text.toString())
        prompt.findViewById<android.view.View>(AppResources.id.tvOk).performClick()
        assertEquals(com.renrirel.knownuggets.service.activities.share.ShareActivity::class.java.name,
            org.robolectric.Shadows.shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
