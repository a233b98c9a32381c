package com.renrirel.knownuggetssdk.views.badge

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.macroNotification.MacroNotificationDialog
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.gamification.MacroNotificationData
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
import org.robolectric.shadows.ShadowDialog

/** Job 68: gamification pop-ups: the banner dialog and the points earned after an action. */
@RunWith(RobolectricTestRunner::class)
class GamificationPopupTest {

    @Test
    fun aBannerIsShownAndClearedWhenAcknowledged() {
        ChatTestData.signInWithColleagues()
        seed("$ORG_PATH/gamification/banner/${uid()}/k1", mapOf("title" to "Top 10!", "body" to "You made this month's top ten"))
        val data = MacroNotificationData().apply { key = "k1"; title = "Top 10!"; body = "You made this month's top ten"; imgUrl = "" }
        val intent = Intent(RuntimeEnvironment.getApplication(), MacroNotificationDialog::class.java)
            .putExtra("macro_notification_data", data).putExtra("is_random", true)
        val dialog = Robolectric.buildActivity(MacroNotificationDialog::class.java, intent).setup().get()
        assertEquals("Top 10!", dialog.findViewById<TextView>(AppResources.id.tvTitle).text.toString())
        assertEquals("You made this month's top ten", dialog.findViewById<TextView>(AppResources.id.tvBody).text.toString())

        dialog.findViewById<TextView>(AppResources.id.tvOk).performClick()
        assertTrue(dialog.isFinishing)
        assertNull(read("$ORG_PATH/gamification/banner/${uid()}/k1"))
    }

    @Test
    fun pointsForAnActionArePoppedUpAndRecordedAndMissingPointsJustContinue() {
        ChatTestData.signInWithColleagues()
        seed("$ORG_PATH/gamification/points/general/text", mapOf("consumed" to 5))
        val context = RuntimeEnvironment.getApplication()
        ConfigsSyncHelper.saveGamificationPoints(context)
        ChatTestData.waitFor()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val nugget = Nugget().apply { key = "n1"; classificationType = "general"; type = "text" }
        var oks = 0

        GamificationPopupUtils.showGamificationAlert(host, nugget, "popup", "for reading", "consumed") { oks++ }
        val popup = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("+5", popup.findViewById<TextView>(AppResources.id.tvUserScore)!!.text.toString())
        assertEquals("for reading", popup.findViewById<TextView>(AppResources.id.tvMessage)!!.text.toString())
        assertEquals(0, oks)
        popup.findViewById<TextView>(AppResources.id.tvOk)!!.performClick()
        assertEquals(1, oks)
        @Suppress("UNCHECKED_CAST")
        val event = read("userEvents/n1-${uid()}-consumed") as Map<String, Any?>
        assertEquals(5L, event["points"])
        assertEquals("n1", event["nuggetId"])

        // No points for this event: no pop-up, nothing recorded, the flow goes on as if OK was pressed.
        GamificationPopupUtils.showGamificationAlert(host, nugget, "popup", "for liking", "liked") { oks++ }
        assertEquals(2, oks)
        assertNull(read("userEvents/n1-${uid()}-liked"))
    }
}
