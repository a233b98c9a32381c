/*
 * Turns certificate generation on for the org, seeds two certificates for the signed-in user and
 * opens the certificate screen from the drawer. The rows must be sorted newest first, and journeys
 * and courses must carry different labels. Tapping a row must launch the certificate viewer with
 * that row's data. The test ends on the screen's toolbar back action.
 */
package com.renrirel.knownuggets.service.activities.lms

import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.lms.views.certificates.CertificateData
import com.renrirel.knownuggetssdk.lms.views.certificates.CertificateViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The drawer's certificate screen lists the user's course certificates, newest first, and opens one. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class CertificateActivityTest {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun certificatesAreListedNewestFirstAndOpen() {
        // The org turns certificates on, which adds the drawer's certificate row.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("certificate" to mapOf("shouldGenerate" to true)))
        // The path uses the signed-in user's uid, so the screen reads these entries as that user's
        // own.
        val uid = Helper.getUserUid(RuntimeEnvironment.getApplication())
        val certificates = db.reference.child("clientOrganizations/org1/certificates/lms/$uid")
        // The key joins cID and sID with "||"; this entry has the smaller dt and completedAt, so
        // it belongs in row 1 as a "Course".
        certificates.child("c1||s1").setValue(mapOf("cID" to "c1", "sID" to "s1", "dt" to 1_700_000_000_000L,
            "completedAt" to 1_700_000_000_000L, "isJourney" to false, "title" to "Forklift basics", "userId" to uid, "userName" to "Ana"))
        // The larger timestamps make j1 the newest entry, and its isJourney true is why row 0 must
        // read "Learning Journey".
        certificates.child("j1||s2").setValue(mapOf("cID" to "j1", "sID" to "s2", "dt" to 1_710_000_000_000L,
            "completedAt" to 1_710_000_000_000L, "isJourney" to true, "title" to "Store onboarding", "userId" to uid, "userName" to "Ana"))

        val opened = MainScreen.drawerRow(MainScreen.open(), "Certificate")
        // The drawer row's intent is replayed into a new activity; Session.idle then lets the
        // seeded reads arrive before the adapter is counted.
        val screen = Robolectric.buildActivity(CertificateActivity::class.java, opened).setup().get()
        Session.idle()
        val list = screen.findViewById<RecyclerView>(R.id.certificateRecyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        val first = list.shownRow(0)
        assertEquals("Store onboarding", first.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals("Learning Journey", first.findViewById<TextView>(R.id.typeText).text.toString())
        assertEquals("Course", list.shownRow(1).findViewById<TextView>(R.id.typeText).text.toString())

        first.findViewById<android.view.View>(R.id.container).tap()
        // nextStartedActivity returns the intent the tap launched; the cID "j1" in its
        // CertificateData shows that row 0 was the journey.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(CertificateViewActivity::class.java.name, next.component!!.className)
        assertEquals("j1", (next.getSerializableExtra("certificateData") as CertificateData).cID)
        MainScreen.barAndBack(screen, "Certificate")
    }
}
