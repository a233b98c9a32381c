/*
 * Checks which rows the settings list shows for given rights and org preferences, and what the
 * Logs and camera rows do. Each test signs in through MainScreen, opens SettingsActivity, and
 * compares the row names settingsRows returns. The selected helper asks the adapter for a fresh
 * row view, so a row's subtitle can be read whether or not it is on screen.
 */
package com.renrirel.knownuggets.service.activities.settings

import com.renrirel.knownuggets.service.tapRow
import android.widget.ListView
import android.widget.TextView
import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.log.LogActivity
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The settings list (drawer "Settings"), its entries by rights and preferences, and what they open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsActivityTest {

    /**
     * The row is found by its index in settingsRows; for a missing name indexOf gives -1.
     */
    private fun selected(activity: SettingsActivity, name: String): String {
        val list = activity.findViewById<ListView>(R.id.settingsListView)
        return list.adapter.getView(MainScreen.settingsRows(activity).indexOf(name), null, list)
            .findViewById<TextView>(R.id.selectedLanguage).text.toString()
    }

    @Test
    fun aSupervisorWithAllPreferencesSeesEveryEntryAndOpensTheLogs() {
        // Supervisor rights plus these three preferences bring the four optional rows ahead of the
        // fixed ones.
        MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("isBeaconNearby" to true, "isLogReq" to true,
            "isKiosk" to true), supervisor = true)
        val activity = MainScreen.openSettings()
        assertEquals(listOf("Attendance report", "Nearby", "Logs", "Camera preference", "Language selection",
            "Diagnostics", "Credits", "Sign out"), MainScreen.settingsRows(activity))

        // The !! fails the test if no intent comes back for the Logs row.
        val log = MainScreen.start<LogActivity>(MainScreen.settingsRow(activity, "Logs")!!)
        assertFalse(log.findViewById<TextView>(R.id.logsView).text.isEmpty())
    }

    @Test
    fun theCameraChoiceIsStoredAndShown() {
        MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("isKiosk" to true))
        val app = RuntimeEnvironment.getApplication()
        val activity = MainScreen.openSettings()
        assertEquals("Front camera", selected(activity, "Camera preference"))

        // This row shows a popup rather than an intent, so the return value is ignored.
        MainScreen.settingsRow(activity, "Camera preference")
        val popup = shadowOf(app).latestPopupWindow
        val options = popup.contentView as ListView
        // Back Camera is option 0, so tapping row 0 below picks it.
        assertEquals("Back Camera", options.adapter.getItem(0))
        Session.idle()
        options.tapRow(0)
        Session.idle()

        assertFalse(popup.isShowing)
        // The default true means a missing value would also fail this check.
        assertFalse(SharePrefUtils.getBoolean(app, "KNOW_CAM_PREF", "isFrontCam", true))
        assertEquals("Back camera", selected(activity, "Camera preference"))
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun withoutRightsOrPreferencesOnlyTheFixedEntriesShow() {
        MainScreen.signInWithOrg()
        val settings = MainScreen.openSettings()
        assertEquals(listOf("Language selection", "Diagnostics", "Credits", "Sign out"), MainScreen.settingsRows(settings))
        MainScreen.barAndBack(settings, "Admin and tools")
    }
}
