/*
 * Hosts an AttendanceCameraView for taking a check-in or check-out photo and reports the result to
 * the launching activity. onCreate applies the intent flags and the display rotation to the view,
 * onStop stops the camera, and onRestart starts it again. A confirmed photo reaches the caller
 * through the static ShiftDetailActivity.attendanceImageBytes field, not through the result
 * intent.
 */
package com.renrirel.knownuggetssdk.activities.attendance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.activities.shiftDetail.ShiftDetailActivity
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraView

class AttendanceCameraActivity : BaseToolbarActivity(), AttendanceCameraView.AttendanceCameraViewListener {

    private var cameraView: AttendanceCameraView? = null
    private var isCheckIn: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preventScreenShot(window)
        setContentView(R.layout.activity_attendance_camera)

        // This must run before the intent block, because the later cameraView!! calls throw while
        // the field is still null.
        initViews()

        intent?.run {
            isCheckIn = getBooleanExtra("is_check_in", false)
            val showFlip = getBooleanExtra("showFlip", false)
            cameraView!!.setFlipButton(showFlip)
        }

        val rotation = windowManager.defaultDisplay.rotation
        cameraView!!.setCameraOrientation(rotation)

    }


    fun initViews() {
        cameraView = findViewById<View>(R.id.attendanceCameraView) as AttendanceCameraView
    }

    override fun onBackPressed() {
        // The reminder toast is shown, yet super.onBackPressed still lets the user leave.
        if (isCheckIn) showToast(getString(R.string.take_picture_to_checkin)) else showToast(getString(R.string.take_picture_to_checkout))
        super.onBackPressed()
    }

    override fun onCameraFindError(message: String) {
        showToast(message)
    }

    override fun onImageTakenFailed() {
        val resultIntent = Intent().apply {
            // A failure also returns RESULT_OK, so the caller can tell it apart only by this
            // extra.
            putExtra("imageFailed", true)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onOkayButtonSelected(image: ByteArray) {
        val resultIntent = Intent()
        // The result intent stays empty, so the caller reads the image from this shared field.
        ShiftDetailActivity.attendanceImageBytes = image
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onStop() {
        super.onStop()
        cameraView!!.stopCamera()
    }

    override fun onRestart() {
        super.onRestart()
        cameraView?.run {
            startCamera()
            val rotation = windowManager.defaultDisplay.rotation
            cameraView!!.setCameraOrientation(rotation)
        }
    }
}
