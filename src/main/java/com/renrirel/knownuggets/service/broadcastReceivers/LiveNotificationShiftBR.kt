/*
 * Handles a button broadcast by relaunching MainActivity in a fresh task with a "new_shift" type
 * and the shift's day and key as extras. If the shift extra is missing, it logs the fact and still
 * launches, with null day and id.
 */
package com.renrirel.knownuggets.service.broadcastReceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem

class LiveNotificationShiftBR : BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "com.renrirel.knownuggets.ACTION_BUTTON_CLICK") {
            // The as? cast gives null both when the extra is absent and when it holds another
            // type, so the check below covers both cases.
            val shiftDetails = intent.getSerializableExtra("shiftDetails") as? ShiftListItem
            if(shiftDetails==null){
                Log.e("LNSS","ShiftDetails is null br")
            }
            val iLaunchMainActivity= Intent(context?.applicationContext,MainActivity::class.java)
            // NEW_TASK is required because the start comes from the application context rather
            // than an activity. CLEAR_TASK removes any activities already in that task.
            iLaunchMainActivity.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            iLaunchMainActivity.putExtra("type","new_shift")
            iLaunchMainActivity.putExtra("shiftDay",shiftDetails?.shiftDay)
            iLaunchMainActivity.putExtra("shiftId",shiftDetails?.key)

            try {
                context?.applicationContext?.startActivity(iLaunchMainActivity)
                Log.d("LNSS", "Activity started successfully")
            } catch (e: Exception) {
                Log.e("LNSS", "Failed to start activity", e)
            }
            // The toast shows whether or not the start succeeded.
            Toast.makeText(context, "Button clicked!", Toast.LENGTH_SHORT).show()
        }
    }
}
