/*
 * A TimerTask that shows a gamification toast popup when its timer fires. The timer runs on a
 * background thread, so run() posts the popup onto the UI thread.
 */
package com.renrirel.knownuggetssdk.lms.analytics

import android.app.Activity
import android.content.Context
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils
import java.util.TimerTask

class GamificationToastTask constructor(
    private val context: Context,
    private var nugget: Nugget,
    private val message: String,
    private val status: String
) : TimerTask() {

    override fun run() {
        (context as Activity).runOnUiThread {
            showGamificationPopup(context, nugget, message, status)
        }
    }

    private fun showGamificationPopup(context: Context,   nugget: Nugget,  message: String, status: String) {
        GamificationPopupUtils.showGamificationAlert(context,nugget,"toast",message,status, null)
    }
}
