package com.renrirel.knownuggets.service.fragments.Compliment

import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import android.app.Activity
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity
import com.renrirel.knownuggetssdk.activities.macroNotification.MacroNotificationDialog
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import com.renrirel.knownuggetssdk.modelClasses.gamification.MacroNotificationData
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.ORG_PATH
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.read
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.seed
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.uid
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.waitFor
import com.renrirel.knownuggetssdk.views.compliments.ComplimentListView
import com.renrirel.knownuggetssdk.views.forms.FormView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.renrirel.knownuggetssdk.AppResources as Sdk

/**
 * More -> Compliments shows the compliments I received and, on its second tab, those I
 * gave; the main screen's "+" compliment action opens the org's compliment form, and one given there is
 * recorded for its giver and its receiver.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ComplimentMainFragmentTest {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun receivedAndGivenCompliments() {
        ChatTestData.signInWithColleagues()
        seed("$ORG_PATH/details", mapOf("name" to "Acme", "color" to "0B6E4F", "preferences" to mapOf(
            "appBottomTab" to listOf("more", "home"), "moreTabConfig" to mapOf("leaveModules" to listOf("compliments")))))
        seed("$ORG_PATH/compliments/${uid()}", mapOf(
            "received" to mapOf("c1" to mapOf("body" to "Thanks for covering", "complimentType" to "Teamwork",
                "sentAt" to 1_700_000_000_000L, "from" to mapOf("userName" to "Bruno Costa")))))
        seed("$ORG_PATH/config/complimentForm", mapOf("formId" to "cf1", "name" to "Kudos",
            "questions" to mapOf("q1" to mapOf("title" to "What for?", "type" to "text"),
                "q2" to mapOf("title" to "Who?", "type" to "user"), "q3" to mapOf("title" to "Kind", "type" to "radio"))))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val label = main.getString(AppResources.string.complimentC)
        var row: View? = null
        assertTrue(waitFor({ row = find(main.window.decorView) { it is TextView && it.text.toString() == label }; row != null }, 8000))
        clickable(row!!).tap()

        assertTrue(waitFor({ list(main)?.let { texts(it).contains("Thanks for covering") } == true }))
        // Seeing a received compliment records its reception.
        assertNotNull(read("$ORG_PATH/compliments/${uid()}/received/c1/receivedAt"))

        // Tapping it opens the compliment pop-up and records it as consumed.
        clickable(find(list(main)!!) { it is TextView && it.text.toString() == "Thanks for covering" }!!).tap()
        val popup = shadowOf(main).nextStartedActivity
        assertEquals(MacroNotificationDialog::class.java.name, popup.component!!.className)
        assertTrue(popup.getBooleanExtra("isCompliment", false))
        assertEquals("c1", (popup.getSerializableExtra("macro_notification_data") as MacroNotificationData).key)
        assertNotNull(read("$ORG_PATH/compliments/${uid()}/received/c1/consumedAt"))
        // The pop-up shows the compliment; OK closes it.
        val dialog = Robolectric.buildActivity(MacroNotificationDialog::class.java, popup).setup().get()
        assertEquals("Thanks for covering", dialog.findViewById<TextView>(com.renrirel.knownuggetssdk.AppResources.id.tvBody).text.toString())
        dialog.findViewById<View>(com.renrirel.knownuggetssdk.AppResources.id.tvOk).tap()
        assertTrue(dialog.isFinishing)

        // Home's "+" menu offers a compliment: it opens the org's compliment form.
        val mainTabs = main.findViewById<TabLayout>(AppResources.id.tabLayout)
        MainScreen.openTab(mainTabs, 1)
        main.findViewById<View>(AppResources.id.fabPlus).tap()
        com.renrirel.knownuggets.service.Session.idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(AppResources.id.llFabCompliment).visibility)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        main.findViewById<View>(AppResources.id.fabCompliment).tap()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val form = shadowOf(main).nextStartedActivity
        assertEquals(FormViewActivity::class.java.name, form.component!!.className)
        assertEquals("cf1", (form.getSerializableExtra("user_form") as UserForm).key)
        assertEquals("Kudos", (form.getSerializableExtra("complimentForm") as Map<*, *>)["name"])
        // The form's bar takes the org's (dark) colour: its name and back arrow read on it, and the arrow leaves.
        MainScreen.barAndBack(MainTabs.openForm(form).first, "Compliment", Sdk.id.tvFormName)
        val (screen, page) = MainTabs.openForm(form)
        assertEquals(listOf("Compliment"), texts(screen.window.decorView))
        // Given to Bruno and Carla, picked in the app's user picker: the page's "Who?" answer lists the colleagues
        // the app answered it with (know_form.html keeps each one's userId and userName).
        val web = screen.findViewById<WebView>(Sdk.id.wvForm)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        val picked = listOf("Bruno", "Carla").map { pick(screen, page!!, it) }
        assertEquals(listOf("Bruno Costa", "Carla Dias"), picked.map { it.getString("userName") })
        page!!.postMessage(JSONObject().put("id", "q2").put("response", JSONArray(picked.map {
            JSONObject().put("userId", it.getString("userId")).put("userName", it.getString("userName")) })).toString())
        // With a kind and a note: the backend records it for each.
        page.postMessage("""{"id":"q3","response":"Teamwork"}""")
        page.postMessage("""{"id":"q1","response":"Thanks for the swap"}""")
        page.submitButton("{}")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        for (receiver in listOf("u2", "u3")) {
            @Suppress("UNCHECKED_CAST")
            val received = (read("$ORG_PATH/compliments/$receiver/received") as Map<String, Map<String, Any?>>).values.single()
            assertEquals("Thanks for the swap", received["body"])
            assertEquals("Ana Silva", (received["from"] as Map<*, *>)["userName"])
        }
        // The More tab's Given page shows it to each of them, and not the one received.
        MainScreen.openTab(mainTabs, 0)
        val tabs = find(main.window.decorView) { it.id == AppResources.id.leave_request_tablayout } as TabLayout
        MainScreen.openTab(tabs, 1)
        assertTrue(waitFor({ list(main)?.let { texts(it).containsAll(listOf("Bruno Costa", "Carla Dias", "Teamwork")) } == true }))
        assertEquals(2, texts(list(main)!!).count { it == "Thanks for the swap" })
        assertFalse(texts(list(main)!!).contains("Thanks for covering"))
    }

    /** A compliment that comes in while the list is open shows its own giver's designation, not that of the row it takes over. */
    @Test
    fun complimentArrivingWhileOpenShowsItsOwnGiver() {
        val main = openReceived(mapOf("c1" to compliment("Thanks for covering", 1, mapOf("userName" to "Bruno Costa", "designation" to "Nurse"))))
        assertTrue(waitFor({ list(main)?.let { texts(it).contains("Nurse") } == true }))
        seed("$ORG_PATH/compliments/${uid()}/received/c2", compliment("Great handover", 2, mapOf("userName" to "Dora Lima")))
        assertTrue(waitFor({ list(main)?.let { texts(it).contains("Great handover") } == true }))
        assertEquals(1, texts(list(main)!!).count { it == "Nurse" })
    }

    /** Ten received compliments, scrolled to the end, each show once. */
    @Test
    fun tenComplimentsScrolledToTheEndShowOnce() {
        val main = openReceived((1..10L).associate { "c$it" to compliment("Thanks #$it", it, mapOf("userName" to "Bruno Costa")) })
        assertTrue(waitFor({ list(main)?.let { texts(it).contains("Thanks #10") } == true }))
        val rows = list(main)!!.findViewById<RecyclerView>(Sdk.id.rv_compliment)
        rows.shownRow(9)
        waitFor(millis = 1000)
        val shown = texts(rows).filter { it.startsWith("Thanks #") }
        assertEquals(shown.distinct(), shown)
    }

    /** Signs in with [received] as my received compliments and opens More -> Compliments. */
    private fun openReceived(received: Map<String, Any>): MainActivity {
        ChatTestData.signInWithColleagues()
        seed("$ORG_PATH/details", mapOf("name" to "Acme", "preferences" to mapOf(
            "appBottomTab" to listOf("more", "home"), "moreTabConfig" to mapOf("leaveModules" to listOf("compliments")))))
        seed("$ORG_PATH/compliments/${uid()}/received", received)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val label = main.getString(AppResources.string.complimentC)
        var row: View? = null
        assertTrue(waitFor({ row = find(main.window.decorView) { it is TextView && it.text.toString() == label }; row != null }, 8000))
        clickable(row!!).tap()
        return main
    }

    private fun compliment(body: String, n: Long, from: Map<String, Any>) =
        mapOf("body" to body, "sentAt" to 1_700_000_000_000L + n, "createdAt" to 1_700_000_000_000L + n, "from" to from)

    /** The page's Pick for "Who?" (pickContact): finds [name] in the app's user picker and picks her; the colleague the app answers the page with. */
    private fun pick(screen: FormViewActivity, page: FormView.FormJavaScriptInterface, name: String): JSONObject {
        page.pickContact("""{"id":"q2","users":[],"groups":[]}""")
        val picker = shadowOf(screen).nextStartedActivity
        val search = Robolectric.buildActivity(UserSearchActivity::class.java, picker).setup().get()
        search.findViewById<EditText>(Sdk.id.etSearch).setText(name)
        val list = search.findViewById<RecyclerView>(Sdk.id.userSearchRv)
        assertTrue(waitFor({ list.childCount > 0 }))
        list.getChildAt(0).findViewById<View>(Sdk.id.userListRow).tap()
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, shadowOf(search).resultIntent)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val js = shadowOf(screen.findViewById<WebView>(Sdk.id.wvForm)).lastEvaluatedJavascript
        val answer = JSONObject(String(Base64.decode(js.substringAfter("setResponseBase64('").substringBefore("')").replace("\\n", ""), Base64.DEFAULT)))
        assertEquals("q2", answer.getString("id"))
        return answer.getJSONArray("response").getJSONObject(0)
    }

    private fun list(main: MainActivity) = find(main.window.decorView) { it is ComplimentListView } as ComplimentListView?

    private fun clickable(v: View): View {
        var view = v
        while (!view.hasOnClickListeners()) view = view.parent as View
        return view
    }

    private fun find(v: View, match: (View) -> Boolean): View? {
        if (v.visibility == View.VISIBLE && match(v)) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }
}
