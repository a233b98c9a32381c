/*
 * Tests StaffBadgeActivity, reached as a user reaches it: sign in to an org with staffBadge on,
 * open MainActivity, tap its "Staff badge" drawer row and start the activity from the intent that
 * row fires. A URL under the org's staffBadge/badges/{uid}/url gives the badge view an image
 * controller and raises no dialog. Without a URL, a dialog titled no_employee_pass appears, and
 * its OK finishes the screen.
 */
package com.renrirel.knownuggets.service.activities.StaffBadge

import com.renrirel.knownuggets.service.tap
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggets.service.activities.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The staff badge from the drawer, or a dialog that closes the screen when I have none. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StaffBadgeActivityTest {

    /** Signs in to an org that gives staff badges; returns my badge's node. */
    private fun signIn() = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("staffBadge" to true))
        .reference.child("clientOrganizations/org1/staffBadge/badges/${MainScreen.UID}/url")

    /** The main screen's drawer row opens the badge. */
    private fun open() = MainScreen.start<StaffBadgeActivity>(MainScreen.drawerRow(MainScreen.open(), "Staff badge"))

    @Test
    fun showsMyBadge() {
        // Clearing the latest dialog first means a null there afterwards reflects only this
        // screen.
        ShadowDialog.reset()
        // The URL is written before opening so the activity finds it when it starts.
        signIn().setValue("https://cdn.example/badges/ana.png")
        val activity = open()
        assertNotNull(activity.findViewById<SimpleDraweeView>(R.id.staff_badge_view).controller)
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutABadgeTheDialogClosesTheScreen() {
        // Signs in without writing a URL, so the badge node stays empty.
        signIn()
        // Reset after sign-in, so only dialogs raised by opening the screen are seen.
        ShadowDialog.reset()
        val activity = open()
        // No controller means no image was ever set on the view.
        assertNull(activity.findViewById<SimpleDraweeView>(R.id.staff_badge_view).controller)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.no_employee_pass),
            dialog.findViewById<TextView>(com.renrirel.knownuggetssdk.R.id.tvTitle).text.toString())
        // Tapping OK on the dialog is what finishes the activity.
        dialog.findViewById<TextView>(com.renrirel.knownuggetssdk.R.id.tvOk).tap()
        assertTrue(activity.isFinishing)
    }
}
