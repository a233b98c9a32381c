package com.renrirel.knownuggets.service.activities.settings

import android.widget.ListView
import android.widget.TextView
import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.credit.CreditActivity
import com.renrirel.knownuggets.service.activities.diagnostics.DiagnosticsActivity
import com.renrirel.knownuggets.service.activities.log.LogActivity
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 75: the settings list (drawer "Settings"), its entries by rights and preferences, and what they open. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private fun userPath() = "clientOrganizations/org1/users/" + Helper.getUserUid(RuntimeEnvironment.getApplication())

    private fun open(): SettingsActivity {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        Session.idle()
        return activity
    }

    private fun list(activity: SettingsActivity) = activity.findViewById<ListView>(R.id.settingsListView)

    private fun names(activity: SettingsActivity): List<String> {
        val list = list(activity)
        return (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.settingName).text.toString()
        }
    }

    private fun click(activity: SettingsActivity, name: String) {
        val list = list(activity)
        val position = names(activity).indexOf(name)
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        Session.idle()
    }

    @Test
    fun adminWithAllPreferencesSeesEveryEntryAndOpensThem() {
        val db = Session.signIn()
        db.reference.child(userPath() + "/isSupervisor").setValue(true)
        db.reference.child("clientOrganizations/org1/details/preferences").setValue(
            mapOf("isBeaconNearby" to true, "isLogReq" to true, "isKiosk" to true))
        val activity = open()
        assertEquals(listOf("Attendance report", "Nearby", "Logs", "Camera preference", "Language selection",
            "Diagnostics", "Credits", "Sign out"), names(activity))

        click(activity, "Diagnostics")
        assertEquals(DiagnosticsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        click(activity, "Credits")
        assertEquals(CreditActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        click(activity, "Logs")
        val logs = shadowOf(activity).nextStartedActivity
        assertEquals(LogActivity::class.java.name, logs.component!!.className)
        val log = Robolectric.buildActivity(LogActivity::class.java, logs).setup().get()
        assertFalse(log.findViewById<TextView>(R.id.logsView).text.isEmpty())
    }

    @Test
    fun theCameraChoiceIsStoredAndShown() {
        val db = Session.signIn()
        db.reference.child("clientOrganizations/org1/details/preferences").setValue(mapOf("isKiosk" to true))
        val app = RuntimeEnvironment.getApplication()
        SharePrefUtils.set(app, "KNOW_CAM_PREF", "isFrontCam", true)
        val activity = open()
        val position = names(activity).indexOf("Camera preference")
        val list = list(activity)
        assertEquals("Front camera", list.adapter.getView(position, null, list)
            .findViewById<TextView>(R.id.selectedLanguage).text.toString())

        click(activity, "Camera preference")
        val popup = shadowOf(app).latestPopupWindow
        val options = popup.contentView as ListView
        assertEquals("Back Camera", options.adapter.getItem(0))
        options.performItemClick(options.adapter.getView(0, null, options), 0, 0)
        Session.idle()

        assertFalse(popup.isShowing)
        assertFalse(SharePrefUtils.getBoolean(app, "KNOW_CAM_PREF", "isFrontCam", true))
        assertEquals("Back camera", list.adapter.getView(position, null, list)
            .findViewById<TextView>(R.id.selectedLanguage).text.toString())
    }

    @Test
    fun withoutRightsOrPreferencesOnlyTheFixedEntriesShow() {
        Session.signIn()
        assertEquals(listOf("Language selection", "Diagnostics", "Credits", "Sign out"), names(open()))
    }
}
