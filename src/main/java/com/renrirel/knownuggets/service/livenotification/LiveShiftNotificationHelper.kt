/*
 * Schedules LiveNotificationShiftService to start ten seconds from now with the given shift
 * attached. It uses an exact wake-up alarm that also fires while the device is idle.
 */
package com.renrirel.knownuggets.service.livenotification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem

class LiveShiftNotificationHelper {
    companion object {
            fun scheduleServiceStart(context: Context, shiftDetails: ShiftListItem?) {
            val delayMillis: Long = 10000
            val triggerTime = System.currentTimeMillis() + delayMillis
            val serviceIntent = Intent(context, LiveNotificationShiftService::class.java)
            serviceIntent.putExtra("shiftDetails",shiftDetails)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a second call
            // replaces both the shift extra and the earlier pending alarm. A null shift still
            // reaches the service, which then runs without a countdown.
            val pendingIntent = PendingIntent.getService(
                context,
                0,
                serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                pendingIntent
            )
            Log.d("serviceTriggered",""+triggerTime)
        }
    }
}
