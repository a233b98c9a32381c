/*
 * Two tests of language choice. On the login screen, picking a row in ChooseLanguageDialog must
 * store the code in shared preferences and switch the activity's locale. In the settings, the
 * picker lists the org's languages node; picking one must store the code under the user's
 * preferences in the database and show the name in the settings row. The helpers find rows by any
 * text they show, by building each row through the adapter and collecting the text of every
 * TextView in it.
 */
package com.renrirel.knownuggets.service.fragments.chooseLanguage

import com.renrirel.knownuggets.service.tapRow
import com.renrirel.knownuggets.service.tap
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.onBoarding.SignInBackend
import com.renrirel.knownuggets.service.activities.onBoarding.view.AuthenticationViewActivityTest
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** Choosing the language on the login screen and in the settings (drawer Settings). */
@RunWith(RobolectricTestRunner::class)
class ChooseLanguageTest {

    @Test
    fun theLoginScreenSwitchesToTheChosenLanguage() {
        // The sign-in backend is started before the login screen opens.
        SignInBackend.start()
        val login = AuthenticationViewActivityTest.open()
        login.findViewById<View>(AppResources.id.llChooseLanguage).tap()
        Session.idle()

        // The dialog is looked up by its fragment tag after the tap.
        val dialog = login.supportFragmentManager.findFragmentByTag("ChooseLanguageDialog") as ChooseLanguageDialog
        clickRow(dialog.requireView().findViewById(AppResources.id.lvLanguages), "Indonesian")

        assertEquals("in", SharedPrefsUtils.getString("Knownuggets", "lang"))
        // The expected value also goes through Locale, so both sides use the same language code
        // for "in".
        assertEquals(Locale("in").language, login.resources.configuration.locales[0].language)
    }

    @Test
    fun theSettingsStoreTheLanguageChosenFromTheOrgList() {
        val database = MainScreen.signInWithOrg()
        // Maps language codes to display names. The picker shows the names, and the code is what
        // gets stored.
        database.reference.child("languages").setValue(mapOf("en" to "English", "in" to "Bahasa Indonesia"))
        val settings = MainScreen.openSettings()
        val list = settings.findViewById<ListView>(AppResources.id.settingsListView)
        clickRow(list, settings.getString(AppResources.string.language_selection))

        // The picker is a popup window whose content is a ListView.
        clickRow(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView,
            "Bahasa Indonesia")

        val uid = Helper.getUserUid(settings)
        var stored: Any? = null
        // The database read is asynchronous. Session.idle lets the success listener set stored
        // before the assertion.
        database.reference.child("clientOrganizations/org1/users/$uid/preferences/prefLang").get()
            .addOnSuccessListener { stored = it.value }
        Session.idle()
        assertEquals("in", stored)
        // The row is rebuilt after the choice, so it shows the newly selected name.
        val row = list.adapter.getView(indexOf(list, settings.getString(AppResources.string.language_selection)), null, list)
        assertEquals("Bahasa Indonesia", row.findViewById<TextView>(AppResources.id.selectedLanguage).text.toString())
    }

    /**
     * first() throws if no row shows the text, so a missing row fails the test there.
     */
    private fun indexOf(list: ListView, text: String) = (0 until list.adapter.count).first { i ->
        val row = list.adapter.getView(i, null, list)
        texts(row).contains(text)
    }

    /**
     * Collects text depth-first through nested layouts. Any TextView subclass counts, and other
     * leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the row of [list] that shows [text]. */
    private fun clickRow(list: ListView, text: String) {
        // Finds the row by its text and taps it. Session.idle lets what the tap starts finish
        // before the caller goes on.
        val i = indexOf(list, text)
        list.tapRow(i)
        Session.idle()
    }
}
