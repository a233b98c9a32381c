/*
 * Hosts CreateShiftView and links it to the calling activity. Successful activity results and back
 * presses are forwarded to the view. The view's save and edit callbacks show a toast and set
 * RESULT_OK for the caller. onEdited closes the screen, while onSaved leaves it open.
 */
package com.renrirel.knownuggetssdk.activities.shiftSchedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.views.shiftSchedule.createShift.CreateShiftView
import java.util.HashMap

class CreateShiftActivity : BaseToolbarActivity(), CreateShiftView.CreateShiftViewListener {

    private val tag = "CreateShiftActivity"

    private var createShiftView: CreateShiftView? = null

    /**
     * An OK result for this request code also closes this activity.
     */
    private val editRequestCode = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.layout.activity_create_shift)
        createShiftView = findViewById(AppResources.id.createShiftView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are dropped, so the view never sees cancellations.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == editRequestCode) {
                // finish() does not end this method, so the same result is still forwarded to the
                // view below.
                finish()
            }
            createShiftView?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // While the view exists it fully owns back handling and super is not called. The default
        // back action runs only when the view is null.
        createShiftView?.let {
            createShiftView?.onBackPressed()
        } ?: run { super.onBackPressed() }
    }

    /**
     * Only a successful response shows the "saved" toast; a failed response does nothing here.
     */
    override fun onRPCresponse(responseMap: HashMap<String, Any>?, isSuccess: Boolean) {
        if (isSuccess) {
            showToast("${getString(AppResources.string.saved)}")
            val returnIntent = Intent()
        }
    }

    override fun onSaved() {
        showToast("${getString(AppResources.string.saved)}")
        val returnIntent = Intent()
        // The result is set but the activity stays open, so the caller receives RESULT_OK whenever
        // the user later leaves.
        setResult(Activity.RESULT_OK, returnIntent)
    }

    override fun onEdited() {
        val returnIntent = Intent()
        // setResult comes before finish, so the caller receives RESULT_OK for the edit.
        setResult(Activity.RESULT_OK, returnIntent)
        showToast("${getString(AppResources.string.updated)}")
        finish()
    }
}
