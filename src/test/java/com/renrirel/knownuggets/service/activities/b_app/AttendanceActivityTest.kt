package com.renrirel.knownuggets.service.activities.b_app

import android.app.Activity
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.bus.events.CheckInImageEvent
import com.renrirel.knownuggetssdk.bus.events.CheckOutImageEvent
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The attendance test hub takes the check-in photo through TimeCameraActivity. */
@RunWith(RobolectricTestRunner::class)
class AttendanceActivityTest {

    private class Photos : AttendanceCameraCallback {
        val checkIns = mutableListOf<ByteArray>()
        val checkOuts = mutableListOf<ByteArray>()
        override fun onCheckInImageEvent(event: CheckInImageEvent) { checkIns += event.image }
        override fun onCheckOutImageEvent(event: CheckOutImageEvent) { checkOuts += event.image }
    }

    @Test
    fun theCheckInPhotoReachesTheAttendanceView() {
        Session.signIn()
        val hub = Robolectric.buildActivity(AttendanceActivity::class.java).setup().get()
        Session.idle()
        val photos = Photos()
        // What the AttendanceView calls when check-in is tapped.
        hub.onCheckInClicked(hub, photos)
        val cameraIntent = shadowOf(hub).nextStartedActivityForResult
        assertEquals(TimeCameraActivity::class.java.name, cameraIntent.intent.component!!.className)
        assertTrue(cameraIntent.intent.getBooleanExtra("is_check_in", false))

        val camera = Robolectric.buildActivity(TimeCameraActivity::class.java, cameraIntent.intent).setup().get()
        camera.onOkayButtonSelected(byteArrayOf(1, 2, 3))
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        shadowOf(hub).receiveResult(cameraIntent.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)

        assertEquals(1, photos.checkIns.size)
        assertArrayEquals(byteArrayOf(1, 2, 3), photos.checkIns[0])
        assertTrue(photos.checkOuts.isEmpty())
    }

    @Test
    fun aCancelledOrEmptyCameraResultSendsNoPhoto() {
        Session.signIn()
        val hub = Robolectric.buildActivity(AttendanceActivity::class.java).setup().get()
        val photos = Photos()
        hub.onCheckOutClicked(hub, photos)
        val cameraIntent = shadowOf(hub).nextStartedActivityForResult.intent
        shadowOf(hub).receiveResult(cameraIntent, Activity.RESULT_CANCELED, null)
        hub.onCheckOutClicked(hub, photos)
        shadowOf(hub).receiveResult(shadowOf(hub).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(photos.checkOuts.isEmpty())
        assertEquals(hub.getString(com.renrirel.knownuggets.service.R.string.take_picture_to_checkout),
            org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedShotSendsNoPhoto() {
        Session.signIn()
        val hub = Robolectric.buildActivity(AttendanceActivity::class.java).setup().get()
        val photos = Photos()
        hub.onCheckInClicked(hub, photos)
        val cameraIntent = shadowOf(hub).nextStartedActivityForResult.intent
        val camera = Robolectric.buildActivity(TimeCameraActivity::class.java, cameraIntent).setup().get()
        camera.onImageTakenFailed()
        shadowOf(hub).receiveResult(cameraIntent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        assertTrue(photos.checkIns.isEmpty())
        assertEquals(hub.getString(com.renrirel.knownuggets.service.R.string.take_picture_to_checkin),
            org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
