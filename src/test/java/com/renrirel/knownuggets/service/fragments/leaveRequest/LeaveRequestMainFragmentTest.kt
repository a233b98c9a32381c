/*
 * Exercises the requester side of leave: the list of my requests, the balance tab, and the request
 * form page opened from the toolbar's add action. signIn seeds the manager m1 and a one-question
 * leave form before any screen opens. openLeave, openBalance, tapAdd and openNewRequestForm then
 * walk the More tab into these screens, each building on the one before. The form page runs in a
 * WebView, so tests call its JavaScript interface by reflection to post answers. They also read
 * the last script evaluated into the page and decode its Base64 JSON arguments.
 */
package com.renrirel.knownuggets.service.fragments.leaveRequest

import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggets.service.activities.MainScreen
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.fragments.overTime.MoreTab
import com.renrirel.knownuggets.service.fragments.overTime.RequestForm
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import com.renrirel.knownuggetssdk.AppResources as Sdk

/** My leave requests and balance (More → My requests → Leave), and asking for leave. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LeaveRequestMainFragmentTest {

    /**
     * A getter, so every use fetches the application of the test that is currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun signIn(): FirebaseDatabase {
        // Enables the leaverequest module and names m1 as the user's manager. The form later
        // addresses the new request and the manager contact to m1.
        val db = MoreTab.signIn(listOf("leaverequest"), user = mapOf("managerID" to "m1"))
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        // m1 gets a user record, so the form can show the manager's full name built from these
        // first and last names.
        org.child("users/m1").setValue(mapOf("firstName" to "Maya", "lastName" to "Boss", "organization" to Session.ORG))
        // The leave form's only question is q1, titled Reason. The bundled page test reads that
        // title back from the form definition.
        org.child("config/leaveRequestForm").setValue(mapOf("name" to "Leave", "questions" to mapOf("q1" to mapOf("title" to "Reason"))))
        // Lets the writes settle before any screen opens, so first loads already see the seeded
        // data.
        Session.idle()
        return db
    }

    private fun openLeave(): LeaveRequestMainFragment {
        val main = MoreTab.open()
        // Opens Leave from the My requests list on the More tab and expects the leave screen back.
        val screen = MoreTab.tap(main, AppResources.id.recyclerView_my_request, app.getString(AppResources.string.leaveRequestC))
        assertTrue(screen is LeaveRequestMainFragment)
        return screen as LeaveRequestMainFragment
    }

    /** The leave screen, on its second tab (my balance): its view. */
    private fun openBalance(): View {
        val screen = openLeave()
        // Tab index 1 is the balance tab; index 0 holds my requests.
        MainScreen.openTab(screen.requireView().findViewById<TabLayout>(AppResources.id.leave_request_tablayout), 1)
        return screen.requireView()
    }

    /** Taps the "+" the leave screen puts in the main screen's toolbar. */
    private fun tapAdd(screen: LeaveRequestMainFragment) {
        // The add action lives in the main activity's toolbar menu, not in the fragment's own
        // view.
        val menu = (screen.requireActivity() as MainActivity).toolbar.menu
        // Checked first, so a hidden action fails here rather than through a tap on an invisible
        // item.
        assertTrue(menu.findItem(Sdk.id.action_add_request).isVisible)
        MainScreen.menuItem((screen.requireActivity() as MainActivity).toolbar, Sdk.id.action_add_request).tap()
        Session.idle()
    }

    /** The leave screen's "+" opens the request form. */
    private fun openNewRequestForm(): LeaveRequestWebViewActivity {
        val screen = openLeave()
        tapAdd(screen)
        // The tap only records an intent on the hosting activity, so the form activity is built
        // from that intent and set up here.
        val form = Robolectric.buildActivity(LeaveRequestWebViewActivity::class.java,
            shadowOf(screen.requireActivity()).nextStartedActivity).setup().get()
        Session.idle()
        return form
    }

    @Test
    fun myRequestsListAndANewRequestIsSentToMyManager() {
        // Lists my submitted requests, opens a new form through the add action, refuses a submit
        // without dates, then sends a dated request to m1.
        val db = signIn()
        val uid = Helper.getUserUid(app)
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        // Three entries. The draft has isSubmitted false and must not be listed. l2, updated at
        // 2000, must sort above l1 at 1000, which gives Pending then Approved.
        org.child("leaveRequests/responses/$uid").setValue(mapOf(
            "l1" to mapOf("isSubmitted" to true, "status" to "approved", "updatedAt" to 1000L, "startDate" to 1714600000000L, "endDate" to 1714600000000L),
            "l2" to mapOf("isSubmitted" to true, "status" to "pending", "updatedAt" to 2000L, "startDate" to 1714700000000L, "endDate" to 1714800000000L),
            "draft" to mapOf("isSubmitted" to false, "status" to "pending", "updatedAt" to 3000L)))
        Session.idle()

        val screen = openLeave()
        val list = screen.requireView().findViewById<RecyclerView>(Sdk.id.leave_request_recyclerview)
        assertEquals(listOf("Pending", "Approved"), MoreTab.rows(list).map { it.findViewById<TextView>(Sdk.id.tvLeaveStatus).text.toString() })

        // The toolbar's add action opens a new request form.
        tapAdd(screen)
        val intent = shadowOf(screen.requireActivity()).nextStartedActivity
        // The add action must open the leave form activity, marked as a new request.
        assertEquals(LeaveRequestWebViewActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("isNewRequest", false))
        // The form handed over is the leave form from config, named Leave.
        assertEquals("Leave", (intent.getSerializableExtra("user_form") as UserForm).name)
        val form = Robolectric.buildActivity(LeaveRequestWebViewActivity::class.java, intent).setup().get()
        Session.idle()
        val webView = form.findViewById<WebView>(Sdk.id.wvForm)
        // The shadow WebView loads no page, so the page-finished callback is called directly to
        // make the activity push the form into the page.
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
        Session.idle()
        // My new request shows no Approve, Reject or Cancel.
        assertEquals(emptyList<String>(), RequestForm.buttons(form))

        // Submitting before dates are chosen is refused.
        RequestForm.press(form, "submitButton")
        // Submitting without a date range shows this message in a dialog.
        assertTrue(ShiftData.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Please select start and end dates"))
        ShadowDialog.getLatestDialog().dismiss()
        // After the refused submit, nothing has been written under m1's lookups.
        assertNull(RequestForm.value(org.child("leaveRequests/lookups/m1")))

        // A two-day span: the end lies 2 × 86,400,000 ms = 172,800,000 ms after from.
        val from = 1735000000000L
        val to = from + 2 * 86_400_000L
        val page = shadowOf(webView).getJavascriptInterface("KnowJSInterface")
        // The interface comes back typed as Any, so postMessage is looked up and invoked by
        // reflection with the JSON the page itself would post.
        page.javaClass.getMethod("postMessage", String::class.java).invoke(page, """{"id":"-date-range","type":"date-range","response":{"from":$from,"to":$to}}""")
        page.javaClass.getMethod("postMessage", String::class.java).invoke(page, """{"id":"-leave-type","type":"select","response":"Sick"}""")
        Session.idle()
        RequestForm.press(form, "submitButton")

        // The new request's key is generated, so the entry is found by its start date. The key is
        // kept for the lookup path checked below.
        val (key, request) = (RequestForm.value(org.child("leaveRequests/responses/$uid")) as Map<*, *>).entries.single { (it.value as Map<*, *>)["startDate"] == from }
        request as Map<*, *>
        assertEquals(to, request["endDate"])
        assertEquals("pending", request["status"])
        assertEquals(true, request["isSubmitted"])
        // The request is addressed to the manager named at sign-in.
        assertEquals("m1", (request["submittedTo"] as Map<*, *>)["uid"])
        // The request is mirrored as pending under m1's lookups with the same key.
        assertEquals("pending", RequestForm.value(org.child("leaveRequests/lookups/m1/$uid/requests/$key/status")))
    }

    /** My approved leave that has begun offers me no Cancel; one that begins later does. */
    @Test
    fun onlyMyLeaveNotYetBegunOffersCancel() {
        val db = signIn()
        val uid = Helper.getUserUid(app)
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        // Builds an approved one-day leave starting at from and submitted to m1, with its date
        // range also stored among the answers.
        fun leave(from: Long, updatedAt: Long) = mapOf("isSubmitted" to true, "status" to "approved", "updatedAt" to updatedAt,
            "startDate" to from, "endDate" to from + day, "submittedTo" to mapOf("uid" to "m1", "name" to "Maya Boss"),
            "responses" to mapOf("-date-range" to mapOf("from" to from, "to" to from + day)))
        db.reference.child("clientOrganizations/${Session.ORG}/leaveRequests/responses/$uid").setValue(mapOf(
            "begun" to leave(now - 3 * day, 1000L), "later" to leave(now + 3 * day, 2000L)))
        Session.idle()

        val screen = openLeave()
        val list = screen.requireView().findViewById<RecyclerView>(Sdk.id.leave_request_recyclerview)
        val buttons = MoreTab.rows(list).map { row ->
            row.findViewById<View>(Sdk.id.rlFormListItem).tap()
            Session.idle()
            // Each row tap records an intent. The detail activity is started from it, and its
            // offered buttons are collected in row order.
            RequestForm.buttons(MainScreen.start<LeaveRequestWebViewActivity>(shadowOf(screen.requireActivity()).nextStartedActivity))
        }
        // Newest first: the leave three days on, then the one begun three days ago.
        assertEquals(listOf(listOf("Cancel"), emptyList<String>()), buttons)
    }

    @Test
    fun theFormAsksForMyBalanceOverTheChosenDates() {
        val db = signIn()
        val uid = Helper.getUserUid(app)
        val from = 1735000000000L   // late December 2024; the request spans three days
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        // Two leave types, so the answer must cover annual as well, even though annual has no
        // balance record.
        org.child("config/leaveTypes").setValue(mapOf("sick" to mapOf("name" to "Sick"), "annual" to mapOf("name" to "Annual")))
        // Only sick has a 2024 record: 10 total, 6 used, 4 remaining.
        org.child("leaveRecords/balance/2024/$uid/sick").setValue(mapOf("name" to "Sick", "total" to 10L, "used" to 6L, "remaining" to 4L))
        Session.idle()
        val form = openNewRequestForm()
        val webView = form.findViewById<WebView>(Sdk.id.wvForm)
        val page = shadowOf(webView).getJavascriptInterface("KnowJSInterface")
        // Asks for the balance over from through from + 2 days, passed as JSON the page would
        // send.
        page.javaClass.getMethod("getLeaveBalance", String::class.java).invoke(page, """{"startDate":$from,"endDate":${from + 2 * 86_400_000L}}""")
        Session.idle()
        // The app writes one request under RPC/leaveBalance/request. Its single child carries the
        // start date and my uid.
        val request = (RequestForm.value(db.reference.child("RPC/leaveBalance/request")) as Map<*, *>).values.single() as Map<*, *>
        assertEquals(from, (request["startDate"] as Number).toLong())
        assertEquals(uid, request["userId"])

        // The balance backend answers from my records; the page is handed the answer.
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The answer reaches the page as one quoted Base64 argument to setLeaveBalance.
        assertTrue(script, script.startsWith("javascript:setLeaveBalance('"))
        // The text between (' and ') is taken out and its escaped line breaks removed, since
        // Base64.DEFAULT wraps its output. It is then decoded back into JSON.
        val balance = JSONObject(String(Base64.decode(script.substringAfter("('").substringBefore("')").replace("\\n", ""), Base64.DEFAULT)))
        // sick keeps its recorded 4 remaining. required counts both end days, from through from +
        // 2 days, giving 3. annual has no record and reports 0 remaining.
        assertEquals(4, balance.getJSONObject("sick").getInt("remaining"))
        assertEquals(3, balance.getJSONObject("sick").getInt("required"))
        assertEquals(0, balance.getJSONObject("annual").getInt("remaining"))
    }

    @Test
    fun myBalanceShowsTheYearsRecordsAndStepsBetweenYears() {
        val db = signIn()
        val uid = Helper.getUserUid(app)
        // Uses the current calendar year, the one the balance tab opens on, so the test holds
        // whatever date it runs on.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val balance = db.reference.child("clientOrganizations/${Session.ORG}/leaveRecords/balance")
        // This year has two records. annual has no name and a fractional total of 20.5, shown as
        // 20.5, while whole long values show without decimals.
        balance.child("$year/$uid").setValue(mapOf(
            "sick" to mapOf("name" to "Sick leave", "total" to 10L, "used" to 4L, "remaining" to 6L),
            "annual" to mapOf("total" to 20.5, "used" to 2L, "remaining" to 18.5)))
        // Last year holds only a fully used sick record, so stepping back must replace both rows
        // with one.
        balance.child("${year - 1}/$uid/sick").setValue(mapOf("name" to "Sick leave", "total" to 8L, "used" to 8L, "remaining" to 0L))
        Session.idle()

        val view = openBalance()
        val list = view.findViewById<RecyclerView>(Sdk.id.my_leave_balance_recyclerview)
        fun rows() = MoreTab.rows(list).map { row ->
            listOf(Sdk.id.leave_title, Sdk.id.leave_entitlement, Sdk.id.leave_consumed, Sdk.id.leave_remaining)
                .map { row.findViewById<TextView>(it).text.toString() }
        }
        // A record without a name is listed under its key; rows are sorted by name (capitals first).
        assertEquals(listOf(listOf("Sick leave", "10", "4", "6"), listOf("annual", "20.5", "2", "18.5")), rows())
        // The range label spans the whole shown year, January to December.
        assertEquals("Jan $year to Dec $year", view.findViewById<TextView>(Sdk.id.year_range_text_view).text.toString())

        // The left arrow steps back one year and loads that year's records.
        view.findViewById<View>(Sdk.id.year_left_arrow).tap()
        Session.idle()
        assertEquals("Jan ${year - 1} to Dec ${year - 1}", view.findViewById<TextView>(Sdk.id.year_range_text_view).text.toString())
        assertEquals(listOf(listOf("Sick leave", "8", "8", "0")), rows())

        // Two steps right from last year reach next year, which has no records. The empty-list
        // view shows and no rows remain.
        view.findViewById<View>(Sdk.id.year_right_arrow).tap()
        view.findViewById<View>(Sdk.id.year_right_arrow).tap()
        Session.idle()
        assertEquals(View.VISIBLE, view.findViewById<View>(Sdk.id.tvEmptyList).visibility)
        assertEquals(emptyList<List<String>>(), rows())
    }

    /** Stepped back a year, my balance keeps showing that year when this year's record changes. */
    @Test
    fun anEarlierYearStaysShownWhenThisYearsBalanceChanges() {
        val db = signIn()
        val uid = Helper.getUserUid(app)
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val balance = db.reference.child("clientOrganizations/${Session.ORG}/leaveRecords/balance")
        // This year's sick total is 10 and last year's is 8, so the shown total tells which year
        // is on screen.
        balance.child("$year/$uid/sick").setValue(mapOf("name" to "Sick leave", "total" to 10L, "used" to 4L, "remaining" to 6L))
        balance.child("${year - 1}/$uid/sick").setValue(mapOf("name" to "Sick leave", "total" to 8L, "used" to 8L, "remaining" to 0L))
        Session.idle()
        val view = openBalance()
        view.findViewById<View>(Sdk.id.year_left_arrow).tap()
        Session.idle()

        // Changing this year's record while last year is shown must not pull the list back to this
        // year; the entitlement stays 8, not 10.
        balance.child("$year/$uid/sick/used").setValue(5L)
        Session.idle()
        assertEquals(listOf("8"), MoreTab.rows(view.findViewById(Sdk.id.my_leave_balance_recyclerview))
            .map { it.findViewById<TextView>(Sdk.id.leave_entitlement).text.toString() })
    }

    /**
     * The new request form is the bundled form page: the app hands it the form and its buttons,
     * reads the answers back through its interface, and leaving the draft asks whether to discard it.
     */
    @Test
    fun theBundledFormPageGetsTheFormAndLeavingTheDraftAsksToDiscardIt() {
        val db = signIn()
        val uid = Helper.getUserUid(app)
        val form = openNewRequestForm()
        val webView = form.findViewById<WebView>(Sdk.id.wvForm)
        // The form is the page bundled in the app's assets.
        assertEquals("file:///android_asset/know_form.html", webView.url)
        // Called directly because the shadow WebView never finishes loading by itself; it makes
        // the activity hand the form definition to the page.
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script, script.startsWith("javascript:updateFormDefinitionBase64('"))
        // The arguments are single-quoted Base64 strings, so splitting on single quotes puts
        // argument i at index 2i + 1. For example, f('A','B','C') splits into f(, A, comma, B,
        // comma, C, ), leaving A, B and C at indexes 1, 3 and 5.
        fun arg(i: Int) = JSONObject(String(Base64.decode(script.split("'")[2 * i + 1].replace("\\n", ""), Base64.DEFAULT)))
        assertEquals("Reason", arg(0).getJSONObject("q1").getString("title"))
        // The third argument carries the button labels, and its submit label reads Submit.
        assertEquals("Submit", arg(2).getString("submit"))
        // After idle the manager contact is set as a response, so the last evaluated script
        // becomes a setResponse call.
        Session.idle()
        // My manager is handed to the page as a response.
        val manager = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(manager, manager.startsWith("javascript:setResponse('") && manager.contains("\"id\":\"-manager-contact/0\"")
            && manager.contains("\"userName\":\"Maya Boss\""))

        // The page posts each answer, and the one still being typed when asked for it.
        val bridge = shadowOf(webView).getJavascriptInterface("KnowJSInterface")
        // A select answer, posted the way the page posts a finished answer.
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, """{"id":"-leave-type","type":"select","response":"Sick"}""")
        // getLastResponseEdit hands over the q1 text still being typed. Both this answer and the
        // select one must be kept in the draft.
        bridge.javaClass.getMethod("getLastResponseEdit", String::class.java).invoke(bridge, """{"id":"q1","type":"text","response":"Family visit"}""")
        Session.idle()
        val drafts = db.reference.child("clientOrganizations/${Session.ORG}/leaveRequests/responses/$uid")
        // The draft is the only entry under my responses, stored under a generated key.
        val draft = (RequestForm.value(drafts) as Map<*, *>).values.single() as Map<*, *>
        assertEquals(mapOf("-leave-type" to "Sick", "q1" to "Family visit"), draft["responses"])

        // Leaving a form that is not yet submitted asks before discarding the draft.
        form.onBackPressed()
        Session.idle()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Your leave request is not submitted yet. Discard it?", "Yes", "No"),
            listOf(Sdk.id.tvTitle, Sdk.id.tvYes, Sdk.id.tvNo).map { ask.findViewById<TextView>(it).text.toString() })
        // Yes finishes the form activity and removes the draft, leaving nothing under my
        // responses.
        ask.findViewById<View>(Sdk.id.tvYes).tap()
        Session.idle()
        assertTrue(form.isFinishing)
        assertNull(RequestForm.value(drafts))
    }

    /** Moving to the balance tab releases my requests' database listener: a later request no longer reaches the left list. */
    @Test
    fun aLeftListOfMyRequestsNoLongerReceivesRequests() {
        // My responses path, written directly; l1 gives the list its one row.
        val mine = signIn().reference.child("clientOrganizations/${Session.ORG}/leaveRequests/responses/${Helper.getUserUid(app)}")
        mine.child("l1").setValue(mapOf("isSubmitted" to true, "status" to "pending", "updatedAt" to 1000L, "startDate" to 1714600000000L, "endDate" to 1714600000000L))
        val screen = openLeave()
        val list = screen.requireView().findViewById<RecyclerView>(Sdk.id.leave_request_recyclerview)
        assertEquals(1, MoreTab.rows(list).size)
        // Switching to the balance tab detaches the requests list from the window.
        MainScreen.openTab(screen.requireView().findViewById<TabLayout>(AppResources.id.leave_request_tablayout), 1)
        assertFalse(list.isAttachedToWindow)

        // A second request written after the list left. The adapter still holding one row shows
        // the list's listener is no longer attached.
        mine.child("l2").setValue(mapOf("isSubmitted" to true, "status" to "pending", "updatedAt" to 2000L, "startDate" to 1714700000000L, "endDate" to 1714800000000L))
        Session.idle()
        assertEquals(1, list.adapter!!.itemCount)
    }
}
