package com.renrirel.knownuggetssdk.shiftend

import com.renrirel.knownuggets.service.tap
import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.view.View
import androidx.work.impl.WorkManagerImpl
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import android.content.Context
import android.content.Intent
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.onBoarding.light.AuthEntryActivity
import com.renrirel.knownuggetssdk.activities.shiftDetail.ShiftDetailActivity
import com.renrirel.knownuggetssdk.Helper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** The shift-end reminder, its snooze and the automatic clock-out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ShiftEndTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val notifications get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val prefs get() = context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE)

    private fun read(ref: DatabaseReference): Any? {
        var value: Any? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        Session.idle()
        return value
    }

    /** The intent the scheduler's exact alarm delivers to ShiftEndAlarmReceiver. */
    private fun alarm(end: Long, uid: String, snoozes: Int = 0) = Intent(context, ShiftEndAlarmReceiver::class.java)
        .putExtra("extra_shift_end_time", end).putExtra("extra_snooze_count", snoozes)
        .putExtra("extra_shift_id", "s1").putExtra("extra_shift_day", "2026-12-15")
        .putExtra("extra_check_in_id", "c1").putExtra("extra_user_id", uid)
        .putExtra("extra_organization", "org1").putExtra("extra_shift_name", "Morning")

    /** Signs in; WorkManager starts from the manifest's startup provider, as at app start. */
    private fun signIn() = Session.signIn().also {
        org.robolectric.Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java,
            "com.renrirel.knownuggets.service.androidx-startup")
    }

    /** A user allows a special permission in the system settings, which list only the apps that ask for it. */
    private fun allowInSettings(permission: String) {
        val requested = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        assertTrue("$permission is not requested by the app", requested!!.contains(permission))
        when (permission) {
            Manifest.permission.SCHEDULE_EXACT_ALARM -> ShadowAlarmManager.setCanScheduleExactAlarms(true)
            Manifest.permission.SYSTEM_ALERT_WINDOW -> ShadowSettings.setCanDrawOverlays(true)
        }
    }

    /** Taps [button] of the permission question titled [title]. */
    private fun answer(title: Int, button: Int) {
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ShiftData.texts(ask.window!!.decorView).contains(context.getString(title)))
        ask.findViewById<View>(button).tap()
        Session.idle()
    }

    /**
     * Signs in to an org with the smart clock-out and the bottom [tabs], and clocks in to shift s1
     * (from [start], two hours long) from the Schedule tab; returns the check-in's key.
     */
    private fun clockIn(start: Long, vararg tabs: String,
                        overlay: () -> Unit = { answer(com.renrirel.knownuggetssdk.R.string.perm_overlay_title, com.renrirel.knownuggetssdk.AppResources.id.tvCancel) }): Pair<FirebaseDatabase, String> {
        val db = ShiftData.signIn(mapOf("appBottomTab" to tabs.toList(), "selfieConfig" to "none", "disableGPS" to true,
            "smartClockOutConfig" to mapOf("isEnabled" to true, "alarmLeadTimeMins" to 10L)))
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java,
            "com.renrirel.knownuggets.service.androidx-startup")
        ShiftData.shift(db, "s1", ShiftData.UID, start, location = "Store 12")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        allowInSettings(Manifest.permission.SCHEDULE_EXACT_ALARM)
        val detail = ShiftData.openDetail(com.renrirel.knownuggets.service.AppResources.id.shiftListView, "Store 12")
        detail.findViewById<View>(com.renrirel.knownuggetssdk.AppResources.id.bStartShift).tap()
        ShiftData.settle()
        val checkIn = (read(ShiftData.org(db).child("attendanceEvents/${ShiftData.UID}")) as Map<*, *>).keys.single() as String
        // The host cannot grant full-screen intents: the user goes to the settings; the overlay is skipped
        // unless [overlay] answers it otherwise.
        answer(com.renrirel.knownuggetssdk.R.string.perm_full_screen_title, com.renrirel.knownuggetssdk.AppResources.id.tvOk)
        overlay()
        return db to checkIn
    }

    /** The alarm booked for [time]. */
    private fun alarmAt(time: Long) = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.single { it.triggerAtTime == time }

    @Test
    fun clockingInToAShiftBooksTheReminderSnoozeAndAutomaticClockOut() {
        val start = System.currentTimeMillis() + 60_000L
        val (db, checkIn) = clockIn(start, "shift", "more")
        val end = start + 2 * ShiftData.HOUR
        assertEquals(end, prefs.getLong("pref_key_shift_end_time", 0L))
        assertEquals(checkIn, prefs.getString("pref_key_check_in_id", null))
        val booked = shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertEquals(end - 10 * 60_000L, booked.triggerAtTime)

        // The alarm goes off: the reminder comes; its snooze extends the shift by the org's 15 minutes.
        booked.operation!!.send()
        Session.idle()
        val reminder = shadowOf(notifications).getNotification(1001)
        reminder.actions[1].actionIntent.send()
        Session.idle()
        val extension = read(db.reference.child("shiftExtensions/s1")) as Map<*, *>
        assertEquals(end + 15 * 60_000L, extension["newEndTime"])
        assertEquals(checkIn, extension["attInRefKey"])

        // Past the grace period the queued worker clocks the shift out.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("auto_clock_out").get().single()
        var input = androidx.work.Data.EMPTY
        kotlin.concurrent.thread { input = WorkManagerImpl.getInstance(context).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.input }.join()
        assertEquals(ListenableWorker.Result.success(), runBlocking { Workers.autoClockOut(context, input).doWork() })
        Session.idle()
        val out = read(ShiftData.org(db).child("attendanceEvents/${ShiftData.UID}/$checkIn||out")) as Map<*, *>
        assertEquals("checkOut", out["event"])
        assertEquals("DEVICE_AUTO", out["clockOutSource"])
    }

    /** On a phone without a screen for the overlay permission, "Go to settings" still books the reminder. */
    @Test
    fun goingToOverlaySettingsThePhoneLacksStillBooksTheReminder() {
        val start = System.currentTimeMillis() + 60_000L
        clockIn(start, "shift", "more") {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
            answer(com.renrirel.knownuggetssdk.R.string.perm_overlay_title, com.renrirel.knownuggetssdk.AppResources.id.tvOk)
        }
        val booked = shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertEquals(start + 2 * ShiftData.HOUR - 10 * 60_000L, booked.triggerAtTime)
    }

    /** "Clock out now" on the reminder opens the app, whose home shift card opens the shift to clock out. */
    @Test
    fun clockOutNowOnTheReminderOpensTheCheckedInShiftToClockOut() {
        val start = System.currentTimeMillis() + 60_000L
        val (db, checkIn) = clockIn(start, "feed", "shift", "more")
        val end = start + 2 * ShiftData.HOUR
        // The reminder's "Clock out on time" books the shift's end, whose reminder offers to clock out now.
        alarmAt(end - 10 * 60_000L).operation!!.send()
        Session.idle()
        shadowOf(notifications).getNotification(1001).actions[0].actionIntent.send()
        Session.idle()
        alarmAt(end).operation!!.send()
        Session.idle()
        val ended = shadowOf(notifications).getNotification(1001)
        assertEquals(context.getString(com.renrirel.knownuggetssdk.R.string.clock_out_now), ended.actions[0].title.toString())

        val entry = Robolectric.buildActivity(AuthEntryActivity::class.java, shadowOf(ended.actions[0].actionIntent).savedIntent).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(entry).nextStartedActivity).setup().get()
        ShiftData.settle()
        // The home shift card opens the checked-in shift.
        val opened = generateSequence { shadowOf(main).nextStartedActivityForResult }.map { it.intent }
            .single { it.getBooleanExtra("isFromSuperHome", false) }
        val detail = Robolectric.buildActivity(ShiftDetailActivity::class.java, opened).setup().get()
        ShiftData.settle()
        detail.findViewById<View>(com.renrirel.knownuggetssdk.AppResources.id.bEndShift).tap()
        Session.idle()
        // End shift asks first, with the time I started.
        val asked = ShiftData.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(asked.toString(), asked.first().startsWith(detail.getString(com.renrirel.knownuggetssdk.AppResources.string.you_started_shift_at)))
        assertEquals(listOf("Cancel", "End shift"), asked.drop(1))
        ShadowDialog.getLatestDialog().findViewById<View>(com.renrirel.knownuggetssdk.AppResources.id.tvEndShift).tap()
        ShiftData.settle()
        assertEquals("checkOut", (read(ShiftData.org(db).child("attendanceEvents/${ShiftData.UID}/$checkIn||out")) as Map<*, *>)["event"])
        assertEquals(false, read(ShiftData.org(db).child("shifts/days/${ShiftData.day(start)}/s1/isCheckedIn")))
    }

    @Test
    fun theReminderSnoozesAndTheShiftIsClockedOutAutomatically() {
        val db = signIn()
        val uid = Helper.getUserUid(context)
        val end = System.currentTimeMillis() + 10 * 60_000L
        ShiftEndAlarmReceiver().onReceive(context, alarm(end, uid))

        val reminder = shadowOf(notifications).getNotification(1001)
        assertEquals("Your shift is ending soon", shadowOf(reminder).contentTitle)
        assertEquals(listOf(context.getString(com.renrirel.knownuggetssdk.R.string.clock_out_on_time),
            context.getString(com.renrirel.knownuggetssdk.R.string.snooze)), reminder.actions.map { it.title.toString() })
        assertTrue(prefs.getBoolean("pref_key_alarm_pending", false))

        // Snooze, as the notification's button sends it.
        val snooze = shadowOf(reminder.actions[1].actionIntent).savedIntent
        ShiftEndNotificationActionReceiver().onReceive(context, snooze)
        Session.idle()
        val extension = read(db.reference.child("shiftExtensions/s1")) as Map<*, *>
        assertEquals(end + 5 * 60_000L, extension["newEndTime"])
        assertEquals(1L, (extension["snoozeCount"] as Number).toLong())
        assertEquals("c1", extension["attInRefKey"])
        assertNull(shadowOf(notifications).getNotification(1001))
        assertFalse(prefs.getBoolean("pref_key_alarm_pending", true))
        assertEquals(1, prefs.getInt("pref_key_snooze_count", 0))
        val autoClockOut = WorkManager.getInstance(context).getWorkInfosForUniqueWork("auto_clock_out").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, autoClockOut.state)

        // The grace period passes: the worker WorkManager runs clocks the shift out.
        val result = runBlocking {
            Workers.autoClockOut(context, workDataOf("extra_shift_end_time" to end + 5 * 60_000L, "extra_shift_id" to "s1",
                "extra_shift_day" to "2026-12-15", "extra_check_in_id" to "c1", "extra_user_id" to uid,
                "extra_organization" to "org1")).doWork()
        }
        Session.idle()
        assertEquals(ListenableWorker.Result.success(), result)
        val out = read(db.reference.child("clientOrganizations/org1/attendanceEvents/$uid/c1||out")) as Map<*, *>
        assertEquals("checkOut", out["event"])
        assertEquals(end + 5 * 60_000L, out["createdAt"])
        assertEquals("DEVICE_AUTO", out["clockOutSource"])
        assertTrue(ShiftEndAlarmScheduler.isAlreadyClockedOut(context))
        assertEquals("Auto clocked out", shadowOf(shadowOf(notifications).getNotification(1002)).contentTitle)
    }

    @Test
    fun reminderClockOutAndWorkerRules() {
        val db = signIn()
        val uid = Helper.getUserUid(context)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val now = System.currentTimeMillis()

        // Once snoozed, the reminder only offers to clock out now.
        ShiftEndNotifier.fire(context, now + 60_000L, 1, false, "s1", "2026-12-15", "c1", uid, "org1")
        val snoozed = shadowOf(notifications).getNotification(1001)
        assertEquals("Tap to clock out now", shadowOf(snoozed).contentText)
        assertEquals(context.getString(com.renrirel.knownuggetssdk.R.string.clock_out_now), snoozed.actions[0].title.toString())
        // Past the end plus the grace period, or once clocked out, no reminder comes.
        notifications.cancelAll()
        ShiftEndNotifier.fire(context, now - 6 * 60_000L, 0, true, "s1", "2026-12-15", "c1", uid, "org1")
        assertNull(shadowOf(notifications).getNotification(1001))

        // "Clock out on time" before the end books an alarm at the end time instead of clocking out.
        val end = now + 30 * 60_000L
        ShiftEndNotificationActionReceiver().onReceive(context, alarm(end, uid).setAction("com.renrirel.knownuggetssdk.ACTION_SHIFT_END_CLOCK_OUT"))
        val booked = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager).peekNextScheduledAlarm()!!
        assertEquals(end, booked.triggerAtTime)
        assertTrue(shadowOf(booked.operation).savedIntent.getBooleanExtra("extra_is_exact_end_time", false))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // After a snooze the same action clocks out now: the app opens to do it.
        ShiftEndNotificationActionReceiver().onReceive(context, alarm(end, uid, snoozes = 1).setAction("com.renrirel.knownuggetssdk.ACTION_SHIFT_END_CLOCK_OUT"))
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getBooleanExtra("extra_trigger_clock_out", false))

        // The worker fails without a shift, and writes nothing once the shift was clocked out.
        val input = workDataOf("extra_shift_end_time" to end, "extra_shift_id" to "s1", "extra_check_in_id" to "c1",
            "extra_user_id" to uid, "extra_organization" to "org1")
        assertEquals(ListenableWorker.Result.failure(), runBlocking {
            Workers.autoClockOut(context, workDataOf("extra_shift_end_time" to end)).doWork() })
        ShiftEndAlarmScheduler.markAsClockedOut(context)
        assertEquals(ListenableWorker.Result.success(), runBlocking { Workers.autoClockOut(context, input).doWork() })
        assertNull(read(db.reference.child("clientOrganizations/org1/attendanceEvents/$uid")))
    }
}
