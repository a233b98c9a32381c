package com.renrirel.knownuggetssdk.views.forms

import com.renrirel.knownuggets.service.tapRow
import com.renrirel.knownuggets.service.tap
import android.view.View
import android.widget.ExpandableListView
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.forms.FormMainFragment
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.activities.form.ResponsesFormsListActivity
import com.renrirel.knownuggetssdk.customViews.filterView.formResponsePagination.FormResponseAdapter
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Sent and Received tabs list the forms the user sent and received responses of; a form's responses are searched. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SentFormViewTest {

    /** The Sent and Received pages list the forms of the responses sent and received; typing in the search narrows each page's rows. */
    @Test
    fun sentAndReceivedPagesListTheirFormsAndTheSearchNarrowsThem() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "form", "more")))
        val uid = MainScreen.UID
        db.reference.child("clientOrganizations/org1/forms/nuggets").setValue(mapOf("form1" to mapOf("name" to "Daily check"),
            "form2" to mapOf("name" to "Incident"), "form3" to mapOf("name" to "Leave form")))
        // Responses shared from the form screen: two of the user's to u2, two of u2's to the user.
        shareResponse(db, "form1", "r1", uid, "u2", 1_700_000_000_000L)
        shareResponse(db, "form2", "r2", uid, "u2", 1_710_000_000_000L)
        shareResponse(db, "form3", "resp7", "u2", uid, 1_705_000_000_000L)
        shareResponse(db, "form1", "resp8", "u2", uid, 1_706_000_000_000L)

        val (main, sent) = openPage(2)
        val search = formsTab(main).findViewById<EditText>(com.renrirel.knownuggets.service.AppResources.id.etSearch)
        assertEquals("Search", search.hint.toString())
        assertEquals(setOf("Daily check", "Incident"), names(sent).toSet())
        search.setText("inc")
        assertTrue(ChatTestData.waitFor({ names(sent) == listOf("Incident") }))

        // The Received page starts unsearched; a word no form holds (a harmless mistake) lists none, cleared it lists both.
        val (_, received) = openPage(3, main)
        assertEquals(setOf("Daily check", "Leave form"), names(received).toSet())
        search.setText("leave")
        assertTrue(ChatTestData.waitFor({ names(received) == listOf("Leave form") }))
        search.setText("leeve")
        assertTrue(ChatTestData.waitFor({ names(received).isEmpty() }))
        formsTab(main).findViewById<View>(com.renrirel.knownuggets.service.AppResources.id.ivClear).tap()
        assertTrue(ChatTestData.waitFor({ names(received).toSet() == setOf("Daily check", "Leave form") }))
    }

    /** The Received page lists the forms sent to each of the user's location roles, and drops a form taken back. */
    @Test
    fun theReceivedPageListsTheFormsOfEachLocationRole() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "form", "more")))
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        // The user is a cashier at L1: forms reach him for that role and for everyone at L1.
        org.child("userRoles/${MainScreen.UID}").setValue(mapOf("L1" to mapOf("cashier" to true)))
        org.child("forms/locationForms/Lookups").setValue(mapOf(
            "L1-cashier" to mapOf("receivedForms" to mapOf("form1" to mapOf("name" to "Daily check", "receivedAt" to 1_705_000_000_000L, "status" to mapOf("resp1" to true)))),
            "L1-all" to mapOf("receivedForms" to mapOf("form3" to mapOf("name" to "Leave form", "receivedAt" to 1_705_000_000_001L, "status" to mapOf("resp2" to true))))))
        db.reference.child("clientOrganizations/org1/forms/nuggets/form2/name").setValue("Incident")
        shareResponse(db, "form2", "r2", "u2", MainScreen.UID, 1_705_000_000_002L)
        val (_, received) = openPage(3)
        assertTrue(ChatTestData.waitFor({ names(received).toSet() == setOf("Incident", "Daily check", "Leave form") }))
        org.child("forms/Lookups/${MainScreen.UID}/receivedForms/form2").removeValue()
        assertEquals(setOf("Daily check", "Leave form"), names(received).toSet())
    }

    @Test
    fun aResponseReturnedByItsReceiverIsReturnedForItsSubmitter() {
        val db = Session.signIn()
        val uid = Helper.getUserUid(RuntimeEnvironment.getApplication())
        db.reference.child("clientOrganizations/org1/forms/nuggets/form1/name").setValue("Daily check")
        shareResponse(db, "form1", "r1", uid, "u2", 1_700_000_000_000L)
        // u2 returns it with a remark, as FormViewHelper.raiseRPCformReturn writes the request.
        db.reference.child("RPC/forms/request").push().setValue(mapOf("type" to "return", "userId" to uid,
            "formId" to "form1", "responseId" to "r1", "returnMessage" to "Add a photo", "senderId" to "u2",
            "organization" to "org1", "createdAt" to 1_700_000_100_000L))
        Session.idle()
        val lookups = db.reference.child("clientOrganizations/org1/forms/Lookups/$uid")
        assertEquals("returned", lookups.child("submittedResponses/form1/r1/status").get().result.value)
        val notice = db.reference.child("clientOrganizations/org1/notifications/$uid").get().result.children.single()
        assertEquals("Add a photo", notice.child("message").value)
        assertEquals("sent", notice.child("nuggetPayload/formTab").value)
    }

    @Test
    fun theSearchOfAFormsSentResponsesListsTheOnesTheBackendFinds() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "form", "more")))
        val uid = MainScreen.UID
        // The root config turns the form responses' search on.
        db.reference.child("config/tempQuerySearch").setValue(true)
        db.reference.child("clientOrganizations/org1/forms/nuggets/form1/name").setValue("Daily check")
        // Four responses the user submitted today and shared, one mentioning a photo.
        val now = System.currentTimeMillis()
        listOf("Doors locked", "Lights off", "Broken window, see photo", "Alarm set").forEachIndexed { i, answer ->
            db.reference.child("clientOrganizations/org1/forms/UserResponses/$uid/form1/r$i").setValue(mapOf(
                "responses" to mapOf("q1" to answer), "isSubmitted" to true, "submittedAt" to now - i * 60_000L))
            shareResponse(db, "form1", "r$i", uid, "u2", now - i * 60_000L)
        }

        // The Sent tab: the form's group, "View all", the search, "photo".
        val (main, sent) = openPage(2)
        val screen = viewAll(main, sent)
        screen.findViewById<View>(AppResources.id.ivFilter).tap()
        Session.idle()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(AppResources.id.etFreeText).setText("photo")
        Session.idle()
        sheet.findViewById<View>(AppResources.id.tvSave).tap()

        // The backend (stand-in) pages the matching responses through userFilters.
        val list = screen.findViewById<RecyclerView>(AppResources.id.rvList)
        assertTrue(ChatTestData.waitFor({ list.adapter is FormResponseAdapter && list.adapter!!.itemCount == 1 }, 5000))
    }

    /** A response its receiver returns while the Sent page's "View all" is open moves below the pending ones. */
    @Test
    fun aResponseReturnedWhileItsViewAllIsOpenMovesBelowThePendingOnes() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "form", "more")))
        val uid = MainScreen.UID
        db.reference.child("clientOrganizations/org1/forms/nuggets/form1/name").setValue("Daily check")
        for (i in 0..3) shareResponse(db, "form1", "r$i", uid, "u2", 1_700_000_000_000L + i * 60_000L)
        val (main, sent) = openPage(2)
        val list = viewAll(main, sent).findViewById<RecyclerView>(AppResources.id.rvList)
        val shown = { (0 until list.childCount).map { texts(list.getChildAt(it)) } }
        val before = shown()
        db.reference.child("RPC/forms/request").push().setValue(mapOf("type" to "return", "userId" to uid,
            "formId" to "form1", "responseId" to "r1", "returnMessage" to "Add a photo", "senderId" to "u2",
            "organization" to "org1", "createdAt" to 1_700_000_300_000L))
        Session.idle()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(listOf(before[0], before[1], before[3], before[2]), shown())
    }

    /** On the Received page, a found response names the colleague who sent it, not the form. */
    @Test
    fun aReceivedResponseFoundBySearchNamesItsSender() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "form", "more")))
        db.reference.child("config/tempQuerySearch").setValue(true)
        val org = db.reference.child("clientOrganizations/org1")
        org.child("forms/nuggets/form1/name").setValue("Daily check")
        org.child("users/u2").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz"))
        val now = System.currentTimeMillis()
        listOf("Doors locked", "Lights off", "Broken window, see photo", "Alarm set").forEachIndexed { i, answer ->
            org.child("forms/UserResponses/u2/form1/r$i").setValue(mapOf(
                "responses" to mapOf("q1" to answer), "isSubmitted" to true, "submittedAt" to now - i * 60_000L))
            shareResponse(db, "form1", "r$i", "u2", MainScreen.UID, now - i * 60_000L)
        }
        val (main, received) = openPage(3)
        val screen = viewAll(main, received)
        screen.findViewById<View>(AppResources.id.ivFilter).tap()
        Session.idle()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(AppResources.id.etFreeText).setText("photo")
        Session.idle()
        sheet.findViewById<View>(AppResources.id.tvSave).tap()
        val list = screen.findViewById<RecyclerView>(AppResources.id.rvList)
        assertTrue(ChatTestData.waitFor({ list.adapter is FormResponseAdapter && list.childCount == 1 }, 5000))
        assertEquals("Bea Cruz", list.getChildAt(0).findViewById<android.widget.TextView>(AppResources.id.tvSubmitterName).text.toString())
    }

    /** A response share as ShareHelper.shareForm writes it. */
    private fun shareResponse(db: com.google.firebase.database.FirebaseDatabase, form: String, response: String,
                              sender: String, to: String, at: Long) {
        db.reference.child("newShareRequests").push().setValue(mapOf("nuggetId" to form, "senderId" to sender,
            "users" to listOf(to), "createdAt" to at, "organization" to "org1", "type" to "response",
            "classificationType" to "form", "submittedAt" to at, "responseId" to response))
        Session.idle()
    }

    /**
     * A received group opens on its responses and keeps its pending count as responses arrive;
     * a response opens in the form screen. Colleagues share their responses; the backend fans them out.
     */
    @Test
    fun aReceivedGroupOpensOnItsResponses() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "form", "more")))
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        // A workflow form of two sections; Bea filled the first and sent the second (last) to the user.
        org.child("forms/nuggets/form3").setValue(mapOf("name" to "Leave form", "isWorkflowEnabled" to true, "questions" to mapOf(
            "q1" to mapOf("title" to "Reason", "type" to "text"), "sections" to mapOf("s1" to mapOf("order" to 1), "s2" to mapOf("order" to 2)))))
        org.child("forms/UserResponses/u2/form3/resp1").setValue(mapOf("responses" to mapOf("q1" to "Move"), "sectionId" to "s2",
            "userId" to "u2", "lastSubmittedAt" to 1_705_000_000_001L))
        org.child("users/u2").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz"))
        org.child("users/u3").setValue(mapOf("firstName" to "Carla", "lastName" to "Dias"))
        shareResponse(db, "form3", "resp1", "u2", MainScreen.UID, 1_705_000_000_001L)

        val (main, received) = openPage(3)
        assertEquals(listOf(listOf("Leave form", "1")), rows(received))
        received.tapRow(0)
        Session.idle()
        assertEquals("Bea Cruz", rows(received)[1][1])
        // A received response is no draft.
        assertFalse(rows(received)[1].contains(main.getString(AppResources.string.draft)))

        // A second response fans out: the group lists it and counts two pending.
        shareResponse(db, "form3", "resp2", "u3", MainScreen.UID, 1_705_000_000_002L)
        assertEquals(listOf("Leave form", "2"), rows(received)[0])
        assertEquals(listOf("Carla Dias", "Bea Cruz"), rows(received).drop(1).map { it[1] })

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        received.getChildAt(2).findViewById<View>(AppResources.id.rlFormListItem).tap()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(FormViewActivity::class.java.name, open.component!!.className)
        assertEquals("resp1", open.getStringExtra("formResponseId"))
        assertEquals("u2", open.getStringExtra("userId"))
        val (form, _) = MainTabs.openForm(open)
        val web = form.findViewById<android.webkit.WebView>(AppResources.id.wvForm)
        assertTrue(ChatTestData.waitFor({ shadowOf(web).getJavascriptInterface("KnowJSInterface") != null }, 8000))
        val page = shadowOf(web).getJavascriptInterface("KnowJSInterface") as FormView.FormJavaScriptInterface
        // The page, once loaded, is handed the response on its last section with the first section's answer.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        val handed = shadowOf(web).lastEvaluatedJavascript.split("'")[5].replace("\\n", "")
        assertTrue(String(android.util.Base64.decode(handed, android.util.Base64.DEFAULT)).contains("\"responses\":{\"q1\":\"Move\"}"))
        // Approve on the last section: the page completes the response (submitButton).
        page.submitButton("{}")
        Session.idle()
        assertEquals(true, MainTabs.read(org.child("forms/UserResponses/u2/form3/resp1/isSubmitted")))
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Form submitted successfully"))
    }

    /** A received group's "View all" lists each response under its submitter's name. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun aReceivedGroupsViewAllNamesEachSubmitter() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "form", "more")))
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("forms/nuggets/form3/name").setValue("Leave form")
        org.child("users/u2").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz"))
        org.child("users/u3").setValue(mapOf("firstName" to "Carla", "lastName" to "Dias"))
        listOf("u2", "u3", "u2", "u3").forEachIndexed { i, from -> shareResponse(db, "form3", "resp$i", from, MainScreen.UID, 1_705_000_000_000L + i) }
        val (main, received) = openPage(3)
        val screen = viewAll(main, received)
        val list = screen.findViewById<RecyclerView>(AppResources.id.rvList)
        assertEquals(listOf("Carla Dias", "Bea Cruz", "Carla Dias", "Bea Cruz"), (0 until list.childCount)
            .map { list.getChildAt(it).findViewById<android.widget.TextView>(AppResources.id.tvSubmitterName).text.toString() })
        MainScreen.barAndBack(screen, "Leave form", AppResources.id.toolbarTv)
    }

    /**
     * Opens the list's first group, scrolls to its last row and taps "View all"; returns the responses screen.
     * A row takes a tap a second after the last one (the device has been up for longer).
     */
    private fun viewAll(main: MainActivity, list: ExpandableListView): ResponsesFormsListActivity {
        list.tapRow(0)
        Session.idle()
        // The group's responses load in the background; the list scrolls to its end once they are in.
        val viewAll = { (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(AppResources.id.clViewAll) }
            .filter { it.visibility == View.VISIBLE } }
        assertTrue(ChatTestData.waitFor({ list.setSelection(4); viewAll().size == 1 }, 10_000))
        viewAll().single().tap()
        val screen = Robolectric.buildActivity(ResponsesFormsListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        return screen
    }

    /** The main screen's Forms tab, its second bottom tab, on its page [index]: the screen and the list the page shows. */
    private fun openPage(index: Int, main: MainActivity = MainScreen.open().also {
        it.findViewById<TabLayout>(com.renrirel.knownuggets.service.AppResources.id.tabLayout).getTabAt(1)!!.view.tap()
        slide(it.findViewById(com.renrirel.knownuggets.service.AppResources.id.viewPager))
    }): Pair<MainActivity, ExpandableListView> {
        formsTab(main).findViewById<TabLayout>(com.renrirel.knownuggets.service.AppResources.id.formTabs).getTabAt(index)!!.view.tap()
        val page = formsTab(main).findViewById<androidx.viewpager.widget.ViewPager>(com.renrirel.knownuggets.service.AppResources.id.viewPager)
        slide(page)
        return main to MainTabs.find(page.getChildAt((0 until page.childCount).single { page.getChildAt(it).left == page.scrollX }),
            ExpandableListView::class.java)
    }

    /** Lets [pager] slide to the page picked: it moves as frames are drawn, which Robolectric does not do by itself. */
    private fun slide(pager: androidx.viewpager.widget.ViewPager) {
        Session.frames(pager)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /** The Forms tab's screen: its page tabs, search field and pages. */
    private fun formsTab(main: MainActivity) = FeedData.tab<FormMainFragment>(main).requireView()

    /** The names of the forms the page's list shows. */
    private fun names(list: ExpandableListView) = rows(list).map { it[0] }

    private fun rows(list: ExpandableListView): List<List<String>> {
        Session.idle()
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }
}
