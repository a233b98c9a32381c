package com.renrirel.knownuggetssdk.views.forms

import android.app.Activity
import android.content.Intent
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Rules the form jobs rest on: which forms can be filled, which answers are kept. */
@RunWith(RobolectricTestRunner::class)
class FormViewRulesTest {

    private fun intent() = Intent(RuntimeEnvironment.getApplication(), FormViewActivity::class.java)
        .putExtra("user_form", UserForm().apply { setKey("form1"); setName("Daily check") }).putExtra("is_new", true)

    @Test
    fun archivedAndLockedFormsCloseAsArchived() {
        for (flag in listOf("archived" to true, "editable" to false)) {
            val db = Session.signIn()
            MainTabs.seedForm(db)
            db.reference.child("clientOrganizations/org1/forms/nuggets/form1/${flag.first}").setValue(flag.second)
            val (screen, _) = MainTabs.openForm(intent())
            assertTrue(flag.first, screen.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
            assertTrue(shadowOf(screen).resultIntent.getBooleanExtra("isArchived", false))
        }
    }

    @Test
    fun onlyAnswersToAQuestionAreSaved() {
        val db = Session.signIn()
        val uid = MainTabs.seedForm(db)
        val (_, page) = MainTabs.openForm(intent())
        page!!.postMessage("""{"id":"q1","response":"Yes"}""")
        page.postMessage("""{"response":"stray"}""")
        page.postMessage("")
        Session.idle()
        @Suppress("UNCHECKED_CAST")
        val response = (MainTabs.read(db.reference.child("clientOrganizations/org1/forms/UserResponses/$uid/form1")) as Map<String, Map<String, Any>>).values.single()
        assertEquals(mapOf("q1" to "Yes"), response["responses"])
    }
}
