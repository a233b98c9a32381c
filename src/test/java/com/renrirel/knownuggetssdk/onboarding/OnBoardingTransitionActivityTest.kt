/*
 * Drives the first-run onboarding flow against the test database. It seeds two onboarding aliases
 * and their surveys, then launches OnBoardingTransitionActivity through the SDK's entry point. It
 * checks the offline message and retry, the survey screen opened for result, and what each
 * returned answer does. Every launch and result is followed by AssetData.advance(2500) before
 * checks. The first answer must name a pattern listed in s1's details for s2 to open; s2 has no
 * pattern, so it ends the chain.
 */
package com.renrirel.knownuggetssdk.onboarding

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity
import com.renrirel.knownuggetssdk.assetmanagement.AssetData
import com.renrirel.knownuggetssdk.lms.activities.LanguageSelectionActivity
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** First-run onboarding opens the alias's survey, saves the answer's pattern and moves on. */
@RunWith(RobolectricTestRunner::class)
class OnBoardingTransitionActivityTest {

    /**
     * Recomputed from Session.ORG on every read, so each path below sits under the signed-in
     * organization's node.
     */
    private val org get() = "clientOrganizations/${Session.ORG}"

    /**
     * The host is a plain, set-up Activity that the SDK asks to start the onboarding screen; the
     * recorded intent is replayed into a real OnBoardingTransitionActivity, so the extras the SDK
     * set reach it.
     */
    private fun launch(alias: String): OnBoardingTransitionActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        KnowNuggetsSDK.getInstance().launchOnBoardingView(host, alias, true, null)
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(OnBoardingTransitionActivity::class.java, intent).setup().get()
        AssetData.advance(2500)
        return activity
    }

    @Test
    fun onboardingOpensTheSurveyThenSavesProgressAndFollowsThePattern() {
        val db = MainScreen.signInWithOrg()
        // Each alias maps to a nugget ID and type; s1's pattern entry below ties the answer p-b to
        // the alias next-step, which points at s2.
        db.reference.child("$org/onboardingAlias/welcome").setValue(mapOf("nuggetID" to "s1", "type" to "survey"))
        db.reference.child("$org/onboardingAlias/next-step").setValue(mapOf("nuggetID" to "s2", "type" to "survey"))
        db.reference.child("$org/nuggets/survey/s1/details").setValue(mapOf("name" to "Welcome survey", "type" to "survey", "classificationType" to "general",
            "defaultLanguage" to "eng", "initSection" to "q", "languages" to mapOf("eng" to mapOf("title" to "Welcome survey"), "hin" to mapOf("title" to "Swagat")),
            "pattern" to mapOf("next-step" to listOf("p-a", "p-b"))))
        db.reference.child("$org/nuggets/survey/s1/payload/eng").setValue(mapOf("title" to "Welcome survey", "sections" to mapOf("q" to mapOf(
            "sectionId" to "q", "nextSectionID" to "submit", "questions" to listOf(mapOf("type" to "mcq", "text" to "Your role?", "options" to listOf("Cashier", "Cook")))))))
        // s2's details hold only a name and no pattern, which is why the test expects no further
        // survey after it.
        db.reference.child("$org/nuggets/survey/s2/details").setValue(mapOf("name" to "Second survey"))
        Session.idle()

        // Offline, it says so and offers to try again; back online, Try again sets things up.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Kept so the real network can be restored after the offline screen is checked; a null
        // active network is what makes the device read as offline.
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        val activity = launch("welcome")
        assertEquals(activity.getString(AppResources.string.no_internet_connection), activity.findViewById<TextView>(AppResources.id.txt_ob_transition).text.toString())
        val retry = activity.findViewById<TextView>(AppResources.id.txt_ob_try_again)
        assertEquals(activity.getString(AppResources.string.try_again), retry.text.toString())
        shadowOf(cm).setActiveNetworkInfo(network)
        AssetData.online()
        retry.tap()
        AssetData.advance(2500)
        val title = activity.findViewById<TextView>(AppResources.id.txt_ob_transition).text.toString()
        assertEquals(activity.getString(AppResources.string.kn_ob_transition), title)
        // The survey is opened for result, which is what lets receiveResult further down hand its
        // answer back to this activity.
        val survey = shadowOf(activity).nextStartedActivityForResult
        assertEquals(NuggetActivity::class.java.name, survey.intent.component!!.className)
        assertEquals("Welcome survey", (survey.intent.getSerializableExtra("nugget") as Nugget).name)
        assertTrue(survey.intent.getBooleanExtra("is_from_OB", false))
        // It shows its question, and none of a task's buttons.
        val screen = Robolectric.buildActivity(NuggetActivity::class.java, survey.intent).setup().get()
        Session.idle()
        // The question reads above its options.
        val words = ChatTestData.texts(screen.window.decorView)
        // indexOf gives -1 for a missing word, so this range check fails both when the question is
        // absent and when it does not come before Cashier.
        assertTrue(words.indexOf("Your role?") in 0 until words.indexOf("Cashier"))
        assertFalse(screen.findViewById<View>(AppResources.id.taskDetailView).isShown)
        // It comes in two languages: Change language opens the picker.
        screen.findViewById<View>(AppResources.id.surveyView).findViewById<View>(AppResources.id.languageLayout).tap()
        assertEquals(LanguageSelectionActivity::class.java.name, shadowOf(screen).nextStartedActivityForResult.intent.component!!.className)

        // The survey answers with pattern p-b: progress is saved and the pattern leads to the next survey.
        shadowOf(activity).receiveResult(survey.intent, Activity.RESULT_OK, Intent().putExtra("pattern", "p-b").putExtra("lang", "en"))
        AssetData.advance(2500)
        val progress = db.reference.child("$org/progressOB/s1/${MainScreen.UID}")
        val saved = progress.get().result
        // Progress is keyed by nugget, then user ID; type must read survey even though the
        // returned intent carried only pattern and lang.
        assertEquals(listOf("p-b", "survey", "en"), listOf(saved.child("pattern").value, saved.child("type").value, saved.child("lang").value))
        val next = shadowOf(activity).nextStartedActivityForResult
        assertEquals("Second survey", (next.intent.getSerializableExtra("nugget") as Nugget).name)

        // The journey's last survey has no pattern: its answer is saved and no further survey opens.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, Intent().putExtra("pattern", "p-x").putExtra("lang", "en"))
        AssetData.advance(2500)
        assertEquals("p-x", db.reference.child("$org/progressOB/s2/${MainScreen.UID}/pattern").get().result.value)
        // generateSequence stops at the first null, so this drains every activity started for
        // result since the last check, and the assertion covers all of them.
        val opened = generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.intent.component!!.className }
        assertFalse(opened.contains(NuggetActivity::class.java.name))
    }
}
