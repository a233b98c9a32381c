/*
 * Drives the day view tab of the main screen against the local database. Each test signs in with
 * an org whose bottom tabs are the day view and more, and seeds the user's pending forms under
 * forms/Lookups/{UID}/actionOn. It then builds MainActivity and reads the tab's texts. After every
 * write and after building the screen the tests call Session.idle before reading anything. The
 * first test also checks the agenda request and the intent a tapped row starts. The second removes
 * a reminder from the dayView tree and checks that the page falls back to its empty wording.
 */
package com.renrirel.knownuggets.service.fragments.dayview

import com.renrirel.knownuggets.service.tap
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

/** The day view tab asks for the week's agenda and lists a day's form reminders. */
@RunWith(RobolectricTestRunner::class)
class DayViewFragmentTest {

    /**
     * The lookups are written out of key order (f2 before f1), so the page's order has to come
     * from remindedAt: f1 at midnight sorts before f2 at midnight plus 60,000.
     */
    @Test
    fun todaysRemindersAreListedAndOneOpensItsForm() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("dayview", "more")))
        // My pending forms, as the forms backend assigns them: today's two reminders, one filled in
        // its window already, and tomorrow's.
        val today = ShiftData.midnight()
        // One tick before the next midnight, so completeBy closes today's window and not
        // tomorrow's.
        val endOfDay = today + 24 * HOUR - 1
        // f4's lastFilled (today + 1000) falls after its remindedAt (today) and before endOfDay,
        // so it counts as filled in its window. f3's remindedAt of 32 * HOUR after midnight lies 8
        // hours into tomorrow.
        ShiftData.org(db).child("forms/Lookups/$UID/actionOn").setValue(mapOf(
            "f2" to mapOf("formId" to "f2", "name" to "Closing checklist", "remindedAt" to today + 60_000L, "completeBy" to endOfDay),
            "f1" to mapOf("formId" to "f1", "name" to "Opening checklist", "remindedAt" to today, "completeBy" to endOfDay),
            "f4" to mapOf("formId" to "f4", "name" to "Till count", "remindedAt" to today, "completeBy" to endOfDay, "lastFilled" to today + 1000L),
            "f3" to mapOf("formId" to "f3", "name" to "Delivery log", "remindedAt" to today + 32 * HOUR, "completeBy" to today + 34 * HOUR)))
        Session.idle()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        // Takes the most recent request written under RPC/dayView/request; the asked-for range has
        // to contain the current time.
        val request = ShiftData.latest(db.reference.child("RPC/dayView/request")).second
        assertEquals(UID, request["userId"])
        assertEquals(Session.ORG, request["organization"])
        assertTrue(System.currentTimeMillis() in (request["startDate"] as Long)..(request["endDate"] as Long))

        val view = main.findViewById<View>(AppResources.id.kndayView)
        // texts is passed as the failure message so the page's words print. The ordering check
        // fails when Opening is missing (index -1), and also when Closing is missing, because 0
        // until -1 is an empty range.
        val texts = ShiftData.texts(view)
        // The agenda backend files them by day: ordered by reminder time; the filled one and
        // tomorrow's are not on today's page.
        assertTrue(texts.toString(), texts.indexOf("Opening checklist") in 0 until texts.indexOf("Closing checklist"))
        assertFalse(texts.contains("Delivery log"))
        assertFalse(texts.contains("Till count"))

        // A reminder due now opens its form.
        val row = ShiftData.row(view, "Opening checklist")
        // getBinding needs the row to be a data-bound root; the !! fails the test otherwise, and
        // the tap goes to the binding's layoutItem.
        DataBindingUtil.getBinding<DayViewBindingBase>(row)!!.layoutItem.tap()
        val form = shadowOf(main).nextStartedActivity
        assertEquals(FormViewActivity::class.java.name, form.component!!.className)
        assertEquals("f1", form.getStringExtra("form_id"))
        // getBooleanExtra defaults to false here, so this passes only if the intent carries is_new
        // set to true.
        assertTrue(form.getBooleanExtra("is_new", false))
    }

    /** Today's only reminder withdrawn by the backend: the day says it has no forms. */
    @Test
    fun aDayWhoseLastReminderIsWithdrawnSaysNoForms() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("dayview", "more")))
        val today = ShiftData.midnight()
        ShiftData.org(db).child("forms/Lookups/$UID/actionOn/f1").setValue(
            mapOf("formId" to "f1", "name" to "Opening checklist", "remindedAt" to today, "completeBy" to today + 24 * HOUR - 1))
        Session.idle()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        val view = main.findViewById<View>(AppResources.id.kndayView)
        assertTrue(ShiftData.texts(view).contains("Opening checklist"))

        // Deletes the reminder from the day's formReminders under dayView, leaving the forms
        // lookup in place.
        ShiftData.org(db).child("dayView/$UID/${ShiftData.day(today)}/formReminders/f1").removeValue()
        Session.idle()
        // The same view is read again without rebuilding the activity, so the removal has to reach
        // the page already on screen.
        val texts = ShiftData.texts(view)
        assertFalse(texts.contains("Opening checklist"))
        assertTrue(texts.toString(), texts.contains("No forms"))
    }
}
