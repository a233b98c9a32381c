package com.renrirel.knownuggets.service.fragments.dayview

import android.view.View
import androidx.databinding.DataBindingUtil
import app.databinding.DayViewBindingBase
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData.HOUR
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData.UID
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Job 61: the day view tab asks for the week's agenda and lists a day's form reminders. */
@RunWith(RobolectricTestRunner::class)
class DayViewFragmentTest {

    @Test
    fun todaysRemindersAreListedAndOneOpensItsForm() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("dayview", "more")))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        val request = ShiftData.latest(db.reference.child("RPC/dayView/request")).second
        assertEquals(UID, request["userId"])
        assertEquals(Session.ORG, request["organization"])
        assertTrue(System.currentTimeMillis() in (request["startDate"] as Long)..(request["endDate"] as Long))

        // The agenda backend answers per day: today's form reminders (one due now), and one for tomorrow.
        val now = System.currentTimeMillis()
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        val agenda = ShiftData.org(db).child("dayView/$UID")
        agenda.child("${ShiftData.day(today)}/formReminders").setValue(mapOf(
            "r2" to mapOf("Id" to "f2", "name" to "Closing checklist", "remAt" to now + 2 * HOUR, "expAt" to now + 3 * HOUR),
            "r1" to mapOf("Id" to "f1", "name" to "Opening checklist", "remAt" to now - HOUR, "expAt" to now + 2 * HOUR)))
        agenda.child("${ShiftData.day(today + 24 * HOUR)}/formReminders/r3").setValue(mapOf("Id" to "f3", "name" to "Delivery log", "remAt" to today + 32 * HOUR))
        Session.idle()

        val view = main.findViewById<View>(AppResources.id.kndayView)
        val texts = ShiftData.texts(view)
        // Ordered by reminder time; tomorrow's is not on today's page.
        assertTrue(texts.toString(), texts.indexOf("Opening checklist") in 0 until texts.indexOf("Closing checklist"))
        assertFalse(texts.contains("Delivery log"))

        // The reminder due now opens its form.
        val row = ShiftData.row(view, "Opening checklist")
        DataBindingUtil.getBinding<DayViewBindingBase>(row)!!.layoutItem.performClick()
        val form = shadowOf(main).nextStartedActivity
        assertEquals(FormViewActivity::class.java.name, form.component!!.className)
        assertEquals("f1", form.getStringExtra("form_id"))
        assertTrue(form.getBooleanExtra("is_new", false))
    }
}
