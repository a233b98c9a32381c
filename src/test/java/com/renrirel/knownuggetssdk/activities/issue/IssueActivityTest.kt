package com.renrirel.knownuggetssdk.activities.issue

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.nuggetDetail.IssueActivity
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Job 31: follow up an issue: its screen opens on the issue, a posted update lands in its timeline, and its details screen opens. */
@RunWith(RobolectricTestRunner::class)
class IssueActivityTest {

    @Test
    fun postingAnUpdateOnAnIssueWritesItToTheTimeline() {
        val db = Session.signIn()
        db.reference.child("clientOrganizations/${Session.ORG}/users/${Helper.getUserUid()}").setValue(mapOf("firstName" to "Ana", "lastName" to "Lee", "organization" to Session.ORG, "isActive" to true))
        // The SDK resolves the signed-in user's profile, as the main screen does on start.
        com.renrirel.knownuggetssdk.KnowNuggetsSDK.getInstance().isAuthenticated(org.robolectric.RuntimeEnvironment.getApplication())
        Session.idle()
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        val issue = Nugget().apply { key = "i1"; name = "Leaking tap"; type = "incident-text-only"; classificationType = "tasklist"; author = "u2"; status = "open" }
        val intent = Intent(RuntimeEnvironment.getApplication(), IssueActivity::class.java)
            .putExtra("nugget", issue).putExtra("type", "issue")
        val activity = Robolectric.buildActivity(IssueActivity::class.java, intent).setup().get()
        Session.idle()
        assertEquals("Leaking tap", activity.findViewById<android.widget.TextView>(AppResources.id.tvIssueTitle).text.toString())
        activity.findViewById<EditText>(AppResources.id.etRemark).setText("Plumber booked")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.ivSend).performClick()
        Session.idle()

        val update = org.child("issues/progress/i1/updates").get().result.children.single()
        assertEquals("Plumber booked", update.child("payload/0/value").value)

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.llViewDetails).performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(IssueDetailsViewActivity::class.java.name, details.component!!.className)
        assertEquals("i1", details.getStringExtra("issueNuggetId"))
        assertEquals("Leaking tap", details.getStringExtra("issueTitle"))
        Robolectric.buildActivity(IssueDetailsViewActivity::class.java, details).setup()
        Session.idle()
    }
}
