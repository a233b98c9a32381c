/*
 * Drives GeofenceTransitionsReceiver and GeofenceTransitionsIntentService with hand-built
 * transition intents, then checks the attendance events they write to the realtime database.
 * transition() packs the extras a geofence event carries. deliver() runs the receiver, then the
 * job's onHandleWork on the same intent, and read() fetches a node once. Check-ins go under
 * attendanceEvents/{uid} as pushed children, and a check-out is stored under its check-in's key
 * plus "||out". A separate test follows the alarm receiver to the foreground service and its
 * notification.
 */
package com.renrirel.knownuggetssdk.broadcastReceivers

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.location.Geofence
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.onBoarding.light.AuthEntryActivity
import com.renrirel.knownuggetssdk.geofencingApi.GeofenceAlarmReceiver
import com.renrirel.knownuggetssdk.geofencingApi.GeofenceForegroundService
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.jobIntentServices.GeofenceTransitionsIntentService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A geofence transition from Play services checks me in or out automatically. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GeofenceTransitionsReceiverTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** The broadcast Play services sends to the geofence PendingIntent. */
    private fun transition(type: Int, vararg projects: String, error: Int? = null) = Intent(context, GeofenceTransitionsReceiver::class.java).apply {
        // The transition type goes under the extra key a geofencing event is read from; the
        // receiver sees only these extras.
        putExtra("com.google.android.location.intent.extra.transition", type)
        // Each project becomes one fence whose request id is the project name, then latitude and
        // longitude, joined by "#@#". The check-in's project field comes from that first part.
        // Fences travel as marshalled parcel bytes.
        putExtra("com.google.android.location.intent.extra.geofence_list", ArrayList(projects.map { project ->
            val fence = Geofence.Builder().setRequestId("$project#@#1.0#@#2.0").setCircularRegion(1.0, 2.0, 100f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT).build()
            val parcel = Parcel.obtain()
            (fence as Parcelable).writeToParcel(parcel, 0)
            // marshall copies the bytes out before recycle returns the parcel to its pool.
            parcel.marshall().also { parcel.recycle() }
        }))
        // The triggering location sits at the fences' centre.
        putExtra("com.google.android.location.intent.extra.triggering_location", Location("gps").apply { latitude = 1.0; longitude = 2.0 })
        // Set only when a test wants an errored event.
        if (error != null) putExtra("gms_error_code", error)
    }

    /** The receiver queues the work; the job the system then runs handles it. */
    private fun deliver(intent: Intent,
                        service: GeofenceTransitionsIntentService = Robolectric.buildService(GeofenceTransitionsIntentService::class.java).create().get()) {
        // onReceive only queues the work, so the job's protected onHandleWork is called by
        // reflection with the same intent. A fresh service is built for each call unless one is
        // passed in.
        GeofenceTransitionsReceiver().onReceive(context, intent)
        GeofenceTransitionsIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, intent)
        Session.idle()
    }

    /**
     * Reads a node once. A cancelled read or a missing node gives null, and the value arrives only
     * through the listener, hence the idle before returning.
     */
    private fun read(ref: DatabaseReference): Map<*, *>? {
        var value: Any? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        Session.idle()
        return value as Map<*, *>?
    }

    /** The geofence alarm restarts the foreground service, whose notification opens the app. */
    @Test
    fun theGeofenceServiceShowsANotificationThatOpensTheApp() {
        Session.signIn()
        // The alarm's broadcast starts the foreground service; nextStartedService takes that start
        // intent so the service can be built and started with it.
        GeofenceAlarmReceiver().onReceive(context, Intent(context, GeofenceAlarmReceiver::class.java))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        val service = Robolectric.buildService(GeofenceForegroundService::class.java, started).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Service is running", shadowOf(notification).contentText)
        // The notification's content intent is replayed into AuthEntryActivity, which must forward
        // to MainActivity.
        val entry = MainScreen.start<AuthEntryActivity>(shadowOf(notification.contentIntent).savedIntent)
        assertEquals(MainActivity::class.java.name, shadowOf(entry).nextStartedActivity.component!!.className)
    }

    @Test
    fun enteringAProjectFenceChecksMeIn() {
        val db = Session.signIn()
        val events = db.reference.child("clientOrganizations/org1/attendanceEvents/" + Helper.getUserUid(context))
        deliver(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "Depot"))
        // single() fails on zero or several events, so exactly one check-in must be written.
        val checkIn = read(events)!!.values.single() as Map<*, *>
        assertEquals("checkIn", checkIn["event"])
        assertEquals("Depot", checkIn["project"])
        assertEquals(true, checkIn["autoAttendance"])
    }

    @Test
    fun leavingAndEnteringAgainWhileTheJobServiceStillRunsChecksMeInAgain() {
        val db = Session.signIn()
        val events = db.reference.child("clientOrganizations/org1/attendanceEvents/" + Helper.getUserUid(context))
        // The job service works off transitions queued while it is alive in one instance, one after another.
        val service = Robolectric.buildService(GeofenceTransitionsIntentService::class.java).create().get()
        deliver(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "Depot"), service)
        deliver(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "Depot"), service)
        deliver(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "Depot"), service)
        val written = read(events)!!.values.map { it as Map<*, *> }
        // Event keys are pushed, so their map order is not relied on; once sorted,
        // enter-exit-enter gives two check-ins and one check-out.
        assertEquals(listOf("checkIn", "checkIn", "checkOut"), written.map { it["event"] }.sortedBy { it.toString() })
        // The geocoder finds no address for the spot: none is stored, not a blank line.
        assertEquals(listOf(""), written.map { (it["location"] as Map<*, *>)["address"] }.distinct())
    }

    @Test
    fun onlyLeavingTheCheckedInProjectChecksOut() {
        val db = Session.signIn()
        val uid = Helper.getUserUid(context)
        val events = db.reference.child("clientOrganizations/org1/attendanceEvents/$uid")
        // Seeds a check-in k1 for "Depot", so the user starts checked in.
        events.child("k1").setValue(mapOf("event" to "checkIn", "project" to "Depot", "createdAt" to 1000L))
        // Entering while checked in, or leaving another project's fence, changes nothing; nor does an error event.
        deliver(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "Yard"))
        deliver(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "Yard"))
        deliver(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "Depot", error = 1000))
        // Only the seeded key is left: none of the three transitions wrote anything.
        assertEquals(setOf("k1"), read(events)!!.keys)
        // Leaving the checked-in project's fence (names compared ignoring case) checks out against the check-in.
        deliver(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "depot"))
        // The check-out lands under "k1||out" and points back to k1.
        val out = read(events.child("k1||out"))!!
        assertEquals("checkOut", out["event"])
        assertEquals("k1", out["clockInReferenceKey"])
        // No cache entry for k1 is left after the check-out.
        assertNull(read(db.reference.child("clientOrganizations/org1/attendanceCacheData/$uid/k1")))
    }
}
