/*
 * Checks that a form changed after the Form tab listed it does not open. The test runs two flags,
 * archived set to true and editable set to false. For each, it signs in afresh, seeds the form,
 * writes the flag under nuggets/form1 after the main screen opens, and expects the opened form
 * screen to finish with RESULT_CANCELED and isArchived true.
 */
package com.renrirel.knownuggetssdk.views.forms

import android.app.Activity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.forms.FormMainFragment
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Rules the form jobs rest on: a form that can no longer be filled does not open. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class FormViewRulesTest {

    @Test
    fun aListedFormArchivedOrLockedSinceClosesAsArchived() {
        // The flag's field name doubles as the assertion message, so a failure names the case.
        for (flag in listOf("archived" to true, "editable" to false)) {
            val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("form", "more")))
            MainTabs.seedForm(db)
            val main = MainScreen.open()
            // The form is archived, or locked, after the Form tab listed it.
            db.reference.child("clientOrganizations/org1/forms/nuggets/form1/${flag.first}").setValue(flag.second)
            val (screen, _) = MainTabs.openFirstForm(main, FeedData.tab<FormMainFragment>(main))
            assertTrue(flag.first, screen.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
            assertTrue(shadowOf(screen).resultIntent.getBooleanExtra("isArchived", false))
        }
    }
}
