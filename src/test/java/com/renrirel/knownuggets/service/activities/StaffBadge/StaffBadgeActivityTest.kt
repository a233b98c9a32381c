package com.renrirel.knownuggets.service.activities.StaffBadge

import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Job 74: the staff badge from the drawer, or a dialog that closes the screen when I have none. */
@RunWith(RobolectricTestRunner::class)
class StaffBadgeActivityTest {

    private fun badgePath() = "clientOrganizations/org1/staffBadge/badges/" +
        Helper.getUserUid(RuntimeEnvironment.getApplication()) + "/url"

    @Test
    fun showsMyBadge() {
        ShadowDialog.reset()
        val db = Session.signIn()
        db.reference.child(badgePath()).setValue("https://cdn.example/badges/ana.png")
        val activity = Robolectric.buildActivity(StaffBadgeActivity::class.java).setup().get()
        Session.idle()
        assertNotNull(activity.findViewById<SimpleDraweeView>(R.id.staff_badge_view).controller)
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutABadgeTheDialogClosesTheScreen() {
        ShadowDialog.reset()
        Session.signIn()
        val activity = Robolectric.buildActivity(StaffBadgeActivity::class.java).setup().get()
        Session.idle()
        assertNull(activity.findViewById<SimpleDraweeView>(R.id.staff_badge_view).controller)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.no_employee_pass),
            dialog.findViewById<TextView>(com.renrirel.knownuggetssdk.R.id.tvTitle).text.toString())
        dialog.findViewById<TextView>(com.renrirel.knownuggetssdk.R.id.tvOk).performClick()
        assertTrue(activity.isFinishing)
    }
}
