package com.renrirel.knownuggets.service.activities.diagnostics

import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggets.service.Session
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 75: diagnostics (Settings "Diagnostics") writes and reads the org's database and reports both. */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsActivityTest {

    @Test
    fun writeAndReadSucceedOnTheOrgDatabase() {
        val db = Session.signIn()
        db.reference.child("diagnostics/write/createdAt").setValue(42)
        val activity = Robolectric.buildActivity(DiagnosticsActivity::class.java).setup().get()
        Session.idle()
        assertEquals("WRITE: SUCCESS", activity.findViewById<TextView>(R.id.writeLabel).text.toString())
        assertEquals("READ: SUCCESS", activity.findViewById<TextView>(R.id.readLabel).text.toString())
        var written: Any? = null
        db.reference.child("diagnostics/write/createdAt").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { written = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        Session.idle()
        assertEquals(0L, written)
        // The timeout later leaves a finished check as it is.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals("WRITE: SUCCESS", activity.findViewById<TextView>(R.id.writeLabel).text.toString())
    }
}
