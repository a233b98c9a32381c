package com.renrirel.knownuggets.service.fragments.attendance

import com.renrirel.knownuggets.service.tap
import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.PhoneCamera
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.attendance.AttendanceCameraActivity
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.onBoarding.light.AuthEntryActivity
import com.renrirel.knownuggets.service.fragments.HomeFragment
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.broadcastReceivers.GeofencePersistentReceiver
import com.renrirel.knownuggetssdk.geofencingApi.GeofenceForegroundService
import com.renrirel.knownuggetssdk.jobIntentServices.GeofencePersistentIntentService
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity
import androidx.camera.core.ImageProxy
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Clocking in and out on the Time tab, for myself or (kiosk) for a colleague. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [PhoneCamera::class])
class AttendanceFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs in with the org's attendance preferences, location on; GPS use is off, so no fix is awaited. */
    private fun signIn(prefs: Map<String, Any>): Pair<FirebaseDatabase, String> {
        val db = Session.signIn()
        val uid = Helper.getUserUid(app)
        val org = db.reference.child("clientOrganizations/org1")
        org.child("details/preferences").setValue(mapOf("selfieConfig" to "none", "disableGPS" to true, "appBottomTab" to listOf("time")) + prefs)
        org.child("users/$uid").setValue(mapOf("firstName" to "Ana", "lastName" to "Lee", "organization" to "org1", "key" to uid))
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        return db to uid
    }

    private lateinit var screen: ActivityController<MainActivity>

    /** MainActivity with the Time tab, as the org's bottom tab list gives it. */
    private fun openTimeTab(): Pair<MainActivity, AttendanceView> {
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        Session.idle()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val tab = home.childFragmentManager.fragments.filterIsInstance<AttendanceFragment>().single()
        return main to tab.requireView().findViewById(com.renrirel.knownuggets.service.AppResources.id.attendanceView)
    }

    /** Runs the main looper a bounded number of steps: once clocked in, the timer reposts itself at once. */
    private fun settle() = repeat(3000) { shadowOf(Looper.getMainLooper()).runOneTask() }

    private fun read(ref: DatabaseReference): Map<*, *>? {
        var value: Any? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        settle()
        return value as Map<*, *>?
    }

    private fun View.button(id: Int) = findViewById<Button>(id)

    /** Shows a screen brought up without idling (as visible() would), so that its controls are shown and laid out. */
    private fun <T : Activity> ActivityController<T>.shown(): T {
        ReflectionHelpers.setField(get(), "mDecor", get().window.decorView)
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, get(), "makeVisible")
        settle()
        return get()
    }

    @Test
    fun iClockInAndOutOnTheTimeTab() {
        val (db, uid) = signIn(emptyMap())
        val (_, view) = openTimeTab()
        val events = db.reference.child("clientOrganizations/org1/attendanceEvents/$uid")
        // The plain clock-in screen shows no Retry nor Add another, nor the kiosk's colleague picker or the service-order rows.
        assertFalse(view.findViewById<View>(AppResources.id.bRetry).isShown || view.button(AppResources.id.tvAddAnother).isShown)
        assertFalse(view.findViewById<View>(AppResources.id.llSelectUser).isShown || view.findViewById<View>(AppResources.id.llSelectOrderNumber).isShown)

        view.button(AppResources.id.btnCheckIn).tap()
        settle()
        val (key, checkIn) = read(events)!!.entries.single()
        assertEquals("checkIn", (checkIn as Map<*, *>)["event"])
        assertEquals(View.VISIBLE, view.button(AppResources.id.btnCheckOut).visibility)
        assertEquals(View.GONE, view.button(AppResources.id.btnCheckIn).visibility)

        view.button(AppResources.id.btnCheckOut).tap()
        settle()
        assertEquals("checkOut", read(events.child("$key||out"))!!["event"])
        assertEquals(View.VISIBLE, view.button(AppResources.id.btnCheckIn).visibility)
        // The elapsed time stops with the clock-out.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        settle()
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle)
    }

    @Test
    fun withMultiCheckInIClockOutOnTheTimeTab() {
        val (db, uid) = signIn(mapOf("isMultiCheckin" to true))
        val (_, view) = openTimeTab()
        val events = db.reference.child("clientOrganizations/org1/attendanceEvents/$uid")
        view.button(AppResources.id.btnCheckIn).tap()
        settle()
        val key = read(events)!!.keys.single()
        Thread.sleep(1600)
        view.button(AppResources.id.btnCheckOut).tap()
        settle()
        assertEquals("checkOut", read(events.child("$key||out"))!!["event"])
    }

    @Test
    fun aClosedTimeTabStopsItsElapsedTime() {
        signIn(emptyMap())
        val (_, view) = openTimeTab()
        view.button(AppResources.id.btnCheckIn).tap()
        settle()
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle)
        // Leaving the main screen destroys the tab's view, and its elapsed time stops with it.
        screen.pause().stop().destroy()
        settle()
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle)
    }

    @Test
    fun theOrgsSpecialFieldIsAskedForAndNeededToClockIn() {
        val (db, uid) = signIn(mapOf("isSpecialField" to true, "timeSpecialFieldPlaceholder" to "Vehicle number"))
        val (_, view) = openTimeTab()
        val field = view.findViewById<EditText>(AppResources.id.etSpecialField)
        assertEquals(View.VISIBLE, view.findViewById<View>(AppResources.id.llSpecialField).visibility)
        assertEquals("Vehicle number", field.hint.toString())

        // Left empty, it holds the clock-in back.
        view.button(AppResources.id.btnCheckIn).tap()
        settle()
        assertEquals(app.getString(AppResources.string.field_required), field.error.toString())
        val events = db.reference.child("clientOrganizations/org1/attendanceEvents/$uid")
        assertNull(read(events))

        field.setText("KA 01 1234")
        Thread.sleep(1600)
        view.button(AppResources.id.btnCheckIn).tap()
        settle()
        assertEquals("KA 01 1234", (read(events)!!.values.single() as Map<*, *>)["specialField"])
    }

    /**
     * Takes the picture the Time tab asks for on the camera screen it opens, and hands it back. The
     * screen is brought up without idling the main looper, which never idles while clocked in.
     */
    private fun takePicture(main: MainActivity) {
        val opened = shadowOf(main).nextStartedActivityForResult
        assertEquals(AttendanceCameraActivity::class.java.name, opened.intent.component!!.className)
        val camera = Robolectric.buildActivity(AttendanceCameraActivity::class.java, opened.intent).create().start().resume().shown()
        PhoneCamera.showPreview(camera.window.decorView)
        camera.findViewById<View>(AppResources.id.snapButton).tap()
        camera.findViewById<View>(AppResources.id.photoOkButton).tap()
        assertTrue(camera.isFinishing)
        shadowOf(main).receiveResult(opened.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        settle()
    }

    /** The users named by the face-match requests sent so far, sorted. */
    private fun faceChecks(db: FirebaseDatabase) =
        read(db.reference.child("RPC/facialRecognition/request"))!!.values.map { (it as Map<*, *>)["userId"] as String }.sorted()

    @Test
    fun iClockInAndOutWithAPictureAndMyFaceChecked() {
        val (db, uid) = signIn(mapOf("selfieConfig" to "both", "isFacialCheck" to true))
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION)
        PhoneCamera.install()
        val (main, view) = openTimeTab()
        val events = db.reference.child("clientOrganizations/org1/attendanceEvents/$uid")
        view.button(AppResources.id.btnCheckIn).tap()
        settle()
        takePicture(main)
        // The face is matched once, and the match goes on to the clock-in.
        assertEquals(listOf(uid), faceChecks(db))
        val (key, checkIn) = read(events)!!.entries.single()
        assertEquals("checkIn", (checkIn as Map<*, *>)["event"])
        // The picture goes with the event as a JPEG data URI.
        assertTrue((checkIn["image"] as Map<*, *>)["url"].toString().startsWith("data:image/jpeg;base64,/9j/"))

        // With pictures on both, the clock-out takes one too and keeps it.
        Thread.sleep(1600)
        view.button(AppResources.id.btnCheckOut).tap()
        settle()
        takePicture(main)
        val checkOut = read(events.child("$key||out"))!!
        assertEquals("checkOut", checkOut["event"])
        // The clock-out is face-checked on its own.
        assertEquals(listOf(uid, uid), faceChecks(db))
        assertTrue((checkOut["image"] as Map<*, *>)["url"].toString().startsWith("data:image/jpeg;base64,/9j/"))
    }

    @Test
    fun aPictureThatFailsClocksNothingIn() {
        val (db, uid) = signIn(mapOf("selfieConfig" to "both"))
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION)
        PhoneCamera.install()
        val (main, view) = openTimeTab()
        view.button(AppResources.id.btnCheckIn).tap()
        settle()
        val opened = shadowOf(main).nextStartedActivityForResult
        val camera = Robolectric.buildActivity(AttendanceCameraActivity::class.java, opened.intent).create().start().resume().shown()
        // The shot fails: the camera screen closes with OK and its imageFailed flag.
        camera.onImageTakenFailed()
        shadowOf(main).receiveResult(opened.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        settle()
        assertNull(read(db.reference.child("clientOrganizations/org1/attendanceEvents/$uid")))
        assertEquals(View.VISIBLE, view.button(AppResources.id.btnCheckIn).visibility)
    }

    /** Picks a colleague, found by name, on the kiosk's user search the Time tab opens. */
    private fun pickColleague(main: MainActivity, view: AttendanceView, name: String) {
        view.findViewById<View>(AppResources.id.llSelectUser).tap()
        val search = shadowOf(main).nextStartedActivityForResult
        assertEquals(UserSearchActivity::class.java.name, search.intent.component!!.className)
        assertTrue(search.intent.getBooleanExtra("isKiosk", false))
        // The colleague is found by name and picked (the search screen is brought up without idling: the tab's elapsed time may be running).
        val picker = Robolectric.buildActivity(UserSearchActivity::class.java, search.intent).create().start().resume().shown()
        MainScreen.typeUserSearch(picker, name)
        settle()
        val found = picker.findViewById<RecyclerView>(AppResources.id.userSearchRv)
        found.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(AppResources.id.userListRow).tap()
        settle()
        shadowOf(main).receiveResult(search.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        settle()
    }

    @Test
    fun aKioskAsksForAColleagueAndClocksInTheOnePickedWithTheirFaceChecked() {
        val (db, _) = signIn(mapOf("isKiosk" to true, "isFacialCheck" to true, "selfieConfig" to "default"))
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION)
        PhoneCamera.install()
        db.reference.child("clientOrganizations/org1/users/u2").setValue(mapOf("firstName" to "Bo", "lastName" to "Kim", "organization" to "org1", "isActive" to true))
        db.reference.child("clientOrganizations/org1/users/u3").setValue(mapOf("firstName" to "Cy", "lastName" to "Park", "organization" to "org1", "isActive" to true))
        val (main, view) = openTimeTab()

        // No colleague picked yet: Check in only, no empty type row, and nothing is written.
        assertFalse(view.button(AppResources.id.btnCheckOut).isShown || view.findViewById<View>(AppResources.id.llSelectProject).isShown)
        view.button(AppResources.id.btnCheckIn).tap()
        settle()
        assertEquals(app.getString(AppResources.string.select_user), ShadowToast.getTextOfLatestToast())

        pickColleague(main, view, "bo")
        assertEquals("Bo Kim", view.findViewById<TextView>(AppResources.id.tvSelectUser).text.toString())
        assertTrue(view.button(AppResources.id.btnCheckIn).isEnabled)

        // Clocking in now matches the colleague's face and clocks the colleague in (the button ignores a second tap within a second).
        Thread.sleep(1100)
        view.button(AppResources.id.btnCheckIn).tap()
        settle()
        takePicture(main)
        assertEquals(listOf("u2"), faceChecks(db))
        val checkIn = read(db.reference.child("clientOrganizations/org1/attendanceEvents/u2"))!!.values.single() as Map<*, *>
        assertEquals("checkIn", checkIn["event"])

        // The next colleague's face is checked too (the search and the button each ignore a tap within 1.5 s of the last).
        Thread.sleep(1600)
        pickColleague(main, view, "cy")
        view.button(AppResources.id.btnCheckIn).tap()
        settle()
        takePicture(main)
        assertEquals(listOf("u2", "u3"), faceChecks(db))
    }

    @Test
    fun theTimeTabBooksTheGeofenceCheckForMyGeofencedProject() {
        val (db, uid) = signIn(emptyMap())
        val org = db.reference.child("clientOrganizations/org1")
        org.child("projects/p1").setValue(mapOf("name" to "Depot",
            "coordinates" to listOf(mapOf("latitude" to 1.0, "longitude" to 2.0, "radius" to 100L))))
        org.child("users/$uid/assignedProjects/p1").setValue(mapOf("key" to "p1", "createdAt" to 1L))
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        openTimeTab()
        settle()
        // With location on, an alarm soon hands the geofence registration to its job service.
        val alarm = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.component?.className == GeofencePersistentReceiver::class.java.name }
        assertEquals("com.renrirel.knownuggetssdk.intent.NETWORK_PROVIDER_ENABLED", shadowOf(alarm.operation).savedIntent.action)
        // Android 12 and later refuse to make a pending intent that is neither mutable nor immutable.
        assertTrue(shadowOf(alarm.operation).isImmutable)
        alarm.operation!!.send()
        settle()
        assertEquals(666, app.getSystemService(android.app.job.JobScheduler::class.java).allPendingJobs.single().id)
        // The scheduler runs that job with the alarm's intent, and the geofence service starts with its notification.
        val job = Robolectric.buildService(GeofencePersistentIntentService::class.java).create().get()
        GeofencePersistentIntentService::class.java.getDeclaredMethod("onHandleWork", android.content.Intent::class.java)
            .apply { isAccessible = true }.invoke(job, shadowOf(alarm.operation).savedIntent)
        settle()
        val started = generateSequence { shadowOf(app).nextStartedService }
            .single { it.component?.className == GeofenceForegroundService::class.java.name }
        val service = Robolectric.buildService(GeofenceForegroundService::class.java, started).create().startCommand(0, 1).get()
        val shown = shadowOf(service).lastForegroundNotification
        assertEquals("Service is running", shown.extras.getString(android.app.Notification.EXTRA_TEXT))
        assertEquals(AuthEntryActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }

    /** The message of the alert the Time tab shows. */
    private fun alertMessage(): String {
        val dialog = ShadowDialog.getLatestDialog()!!
        return listOf(AppResources.id.tvMessage, AppResources.id.tvInfoMessage)
            .mapNotNull { dialog.findViewById<TextView>(it)?.text?.toString() }.first { it.isNotEmpty() }
    }

    /** Whether [view], drawn as it shows, carries a word: pixels of a colour that reads on its plate (3:1 at least), not one plain shape. */
    private fun worded(view: View): Boolean {
        val bitmap = android.graphics.Bitmap.createBitmap(view.width, view.height, android.graphics.Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        val drawn = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            .filter { android.graphics.Color.alpha(it) == 255 }
        val plate = drawn.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key ?: return false
        return drawn.count { androidx.core.graphics.ColorUtils.calculateContrast(it, plate) >= 3 } * 50 > drawn.size
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theQrButtonOpensTheScannerAndTheCodeItReadsChecksMeInAtItsLocation() {
        val (db, uid) = signIn(emptyMap())
        val (main, view) = openTimeTab()
        // The QR check-in button shows its word and opens the scanner under its bar, the camera allowed.
        val qr = view.findViewById<View>(AppResources.id.btn_qr_checkin)
        assertTrue(worded(qr))
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        qr.tap()
        val scan = shadowOf(main).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(BarCodeActivity::class.java, scan.intent).setup().get()
        settle()
        assertTrue(scanner.findViewById<TextView>(AppResources.id.tvToolbarTitle).run { isShown && text.toString() == "Scan the QR to Check-In" })
        // A frame with the location's code checks me in there.
        BarCodeActivity::class.java.getDeclaredMethod("analyze", ImageProxy::class.java).apply { isAccessible = true }
            .invoke(scanner, frame("""{"know_location_name":"Depot gate"}"""))
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        settle()
        assertEquals("Depot gate", (read(db.reference.child("clientOrganizations/org1/attendanceEvents/$uid"))!!.values.single() as Map<*, *>)["placeName"])
        assertTrue(view.findViewById<TextView>(AppResources.id.tv_qr_location).run { isShown && text.toString() == "Depot gate" })
    }

    /** A camera frame (its luminance plane) showing a QR code of [text]. */
    private fun frame(text: String): ImageProxy {
        val code = com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240)
        val plane = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = 240
            override fun getPixelStride() = 1
            override fun getBuffer() = java.nio.ByteBuffer.wrap(ByteArray(240 * 240) { if (code[it % 240, it / 240]) 0 else -1 })
        }
        return java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageProxy::class.java)) { _, m, _ ->
            when (m.name) { "getPlanes" -> arrayOf(plane); "getWidth", "getHeight" -> 240; else -> null }
        } as ImageProxy
    }

    @Test
    fun clockInIsRefusedWhenTheOrgOrTheConnectionForbidsIt() {
        // With QR attendance the manual clock-in is refused.
        val (db, uid) = signIn(mapOf("isQRAttendance" to true))
        val (_, view) = openTimeTab()
        view.button(AppResources.id.btnCheckIn).tap()
        settle()
        assertEquals(app.getString(AppResources.string.auto_checkin_msg), alertMessage())
        assertNull(read(db.reference.child("clientOrganizations/org1/attendanceEvents/$uid")))

        // Offline, without offline clock-in allowed, nothing is written either.
        val (db2, uid2) = signIn(emptyMap())
        val (_, view2) = openTimeTab()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager).setActiveNetworkInfo(null)
        view2.button(AppResources.id.btnCheckIn).tap()
        settle()
        assertEquals(app.getString(AppResources.string.checkin_unable_msg), alertMessage())
        assertNull(read(db2.reference.child("clientOrganizations/org1/attendanceEvents/$uid2")))
    }

    @Test
    fun retryAfterAnErrorShowsTheTimeTabOnce() {
        // Service orders are asked for, but the org has none: the tab shows its error and Retry.
        signIn(mapOf("isMSNavEnabled" to true))
        val (_, view) = openTimeTab()
        view.findViewById<View>(AppResources.id.llSelectOrderNumber).tap()
        settle()
        val retry = view.findViewById<View>(AppResources.id.bRetry)
        assertTrue(retry.isShown)
        retry.tap()
        settle()
        fun checkInButtons(v: View): Int = (if (v.id == AppResources.id.btnCheckIn) 1 else 0) +
            if (v is android.view.ViewGroup) (0 until v.childCount).sumOf { checkInButtons(v.getChildAt(it)) } else 0
        assertEquals(1, checkInButtons(view))
    }
}
