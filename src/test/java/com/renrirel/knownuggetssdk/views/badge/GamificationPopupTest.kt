/*
 * Checks GamificationPopupUtils.showGamificationAlert with the toast style: when the org has
 * points configured for an action, the toast shows them and a userEvents record is written;
 * otherwise the continue callback runs instead. The points are first seeded under the org's
 * gamification path and loaded by ConfigsSyncHelper, and the lookup uses the nugget's
 * classification, type and event name.
 */
package com.renrirel.knownuggetssdk.views.badge

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.ORG_PATH
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.read
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.seed
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.uid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * The points earned after an action, as the creating and reading screens announce them (a
 * toast). The pop-up dialog is opened from a received compliment (ComplimentMainFragmentTest).
 */
@RunWith(RobolectricTestRunner::class)
class GamificationPopupTest {

    @Test
    fun pointsForAnActionAreAnnouncedAndRecordedAndMissingPointsJustContinue() {
        ChatTestData.signInWithColleagues()
        seed("$ORG_PATH/gamification/points/general/text", mapOf("consumed" to 5))
        val context = RuntimeEnvironment.getApplication()
        // Loads the org's point table so the alert can find 5 points for consuming a general text
        // nugget.
        ConfigsSyncHelper.saveGamificationPoints(context)
        ChatTestData.waitFor()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val nugget = Nugget().apply { key = "n1"; classificationType = "general"; type = "text" }
        var continued = 0

        // When points are announced, the continue callback is not run.
        GamificationPopupUtils.showGamificationAlert(host, nugget, "toast", "for reading", "consumed") { continued++ }
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(AppResources.id.tvMessage).text.toString()
        // The message shows "+5" and ends with the suffix passed in.
        assertTrue(toast, toast.contains("+5") && toast.endsWith(" for reading"))
        assertEquals(0, continued)
        @Suppress("UNCHECKED_CAST")
        val event = read("userEvents/n1-${uid()}-consumed") as Map<String, Any?>
        // The database returns whole numbers as Long, so 5 comes back as 5L.
        assertEquals(5L, event["points"])
        assertEquals("n1", event["nuggetId"])

        // No points for this event: nothing announced or recorded, the flow goes on.
        ShadowToast.reset()
        GamificationPopupUtils.showGamificationAlert(host, nugget, "toast", "for liking", "liked") { continued++ }
        // With no points configured for "liked", the callback runs once, no toast shows and no
        // event is written.
        assertEquals(1, continued)
        assertNull(ShadowToast.getLatestToast())
        assertNull(read("userEvents/n1-${uid()}-liked"))
    }
}
