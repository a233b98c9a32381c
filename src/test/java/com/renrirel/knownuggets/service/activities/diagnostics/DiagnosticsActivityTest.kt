/*
 * Runs the diagnostics screen against the signed-in org's database. A value is seeded at the path
 * the check writes, the screen is started from settings, and both labels must report success. The
 * stored value is then read back to show that the screen's own write landed. Finally the main
 * looper is advanced past later timers to show that a finished result stays as it is.
 */
package com.renrirel.knownuggets.service.activities.diagnostics

import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Diagnostics (drawer Settings → "Diagnostics") writes and reads the org's database and reports both. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DiagnosticsActivityTest {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun writeAndReadSucceedOnTheOrgDatabase() {
        val db = MainScreen.signInWithOrg()
        // Seeding 42 first makes the later read meaningful: only a fresh write by the screen can
        // replace it with the expected 0.
        db.reference.child("diagnostics/write/createdAt").setValue(42)
        val activity = MainScreen.start<DiagnosticsActivity>(MainScreen.settingsRow(MainScreen.openSettings(), "Diagnostics")!!)
        assertEquals("WRITE: SUCCESS", activity.findViewById<TextView>(R.id.writeLabel).text.toString())
        assertEquals("READ: SUCCESS", activity.findViewById<TextView>(R.id.readLabel).text.toString())
        var written: Any? = null
        db.reference.child("diagnostics/write/createdAt").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { written = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        // The single-value listener reports asynchronously, so pending work is drained here before
        // written is compared.
        Session.idle()
        assertEquals(0L, written)
        // The timeout later leaves a finished check as it is.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals("WRITE: SUCCESS", activity.findViewById<TextView>(R.id.writeLabel).text.toString())
        MainScreen.barAndBack(activity, "Diagnostics")
    }
}
