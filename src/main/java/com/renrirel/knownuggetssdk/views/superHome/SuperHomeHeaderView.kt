/*
 * Renders the top section of a home screen as a RelativeLayout. It inflates
 * fragment_super_home_header, reads tab settings from shared preferences to decide which child
 * views show, and builds up to four summary cards (tasks, forms, issues, courses) whose counts
 * come from Firebase Realtime Database reads. Construction binds the views and runs
 * updateSummaryVisibility, which calls setSummaryCards to add the cards and start the count
 * fetches; a SuperHomeTabResumeEvent received while attached repeats that path a second later
 * through resetAndRefresh. Task and issue counts merge the user's own feed with location and
 * location-role feeds, dedupe entries in key sets, and use a generation number plus a
 * pending-fetch counter so the card is written after the last read of the newest refresh. Form
 * counts instead grow formCount as each lookup arrives and rewrite the card each time, and tapping
 * a card posts a StatusCountLayoutClickEvent and logs an analytics event.
 */
package com.renrirel.knownuggetssdk.views.superHome

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.animation.setTextWithFade
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Analytics
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.bus.events.StatusCountLayoutClickEvent
import com.renrirel.knownuggetssdk.bus.events.SuperHomeTabResumeEvent
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import com.renrirel.knownuggetssdk.locationrole.LocationRoleHelper
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation
import com.renrirel.knownuggetssdk.modelClasses.forms.FormActionOn
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.utils.UIUtils
import com.renrirel.knownuggetssdk.views.attendance.homeAttendance.HomeTimeView
import com.renrirel.knownuggetssdk.views.categories.KNCategories
import com.renrirel.knownuggetssdk.views.forms.NewFormListView
import com.renrirel.knownuggetssdk.views.pinnedNuggets.PinnedNuggetsView
import com.renrirel.knownuggetssdk.views.shiftSchedule.homeShift.HomeShiftView
import com.renrirel.knownuggetssdk.views.stories.views.BitesView
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Cards get their click handling from lambdas passed to addStatusCard, not from the
 * View.OnClickListener this class implements.
 */
class SuperHomeHeaderView : RelativeLayout, View.OnClickListener {
    private var formTile: RelativeLayout? = null
    private var courseTile: RelativeLayout? = null
    private var issueTile: RelativeLayout? = null
    private var learnTile: RelativeLayout? = null

    private var taskTile: RelativeLayout? = null
    private var shiftTile: RelativeLayout? = null
    private var statusLayout: LinearLayout? = null
    private var summaryCardContainer: LinearLayout? = null
    /**
     * Running number of forms that need action, summed over every lookup read in the current
     * refresh. updateFormCount adds to it. It is zeroed in setCountListenerForForm, in
     * setSummaryCards and in resetAndRefresh (the last only while locationFormsBulk is false).
     */
    private var formCount = 0
    /**
     * Task card value. After each task read it equals taskKeys.size, and setSummaryCards shows it
     * as-is while tasksLocationsBulk is set.
     */
    var totalTaskCount: Long = 0
    /**
     * Becomes true when the user's location-role map has more than 100 locations. From then on,
     * form lookups run one at a time and each listener is removed after its first read.
     * setSummaryCards and resetAndRefresh then leave formCount alone and show the stored value
     * instead of fetching again.
     */
    private var locationFormsBulk = false
    /**
     * Keys of task entries from every feed read in this refresh. A task present in both the user
     * feed and a location feed counts once, because the set keeps one copy of each snapshot key.
     */
    private val taskKeys = HashSet<String>()
    /**
     * Location-role IDs already queried for tasks in the current refresh. It is cleared at the
     * start of setCountListenerForTask, so an ID reached through both config locations and
     * location roles is read only once.
     */
    private val fetchedTaskLocations: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Queries marked keepSynced(true) that detachTaskListeners later turns off. Besides task
     * queries, it also receives the course query and the user-level form query.
     * CopyOnWriteArrayList lets the detach loop iterate while new queries are appended.
     */
    private val taskQueries: MutableList<Query> = CopyOnWriteArrayList()
    /**
     * Set when the task location-role map has more than 100 locations. It switches task reads to
     * one at a time, removes each location listener after its first read, and makes
     * setSummaryCards show totalTaskCount without a new fetch.
     */
    internal var tasksLocationsBulk = false
    /**
     * Issue card value; after each issue read it equals issueKeys.size.
     */
    var totalIssueCount: Long = 0
    /**
     * Dedupe keys for issues as produced by extractIssueKey, so entries sharing a nuggetId across
     * feeds count once.
     */
    private val issueKeys = HashSet<String>()
    /**
     * Issue counterpart of fetchedTaskLocations, cleared at the start of setCountListenerForIssue.
     */
    private val fetchedIssueLocations: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * keepSynced issue queries, switched off by detachIssueListeners.
     */
    private val issueQueries: MutableList<Query> = CopyOnWriteArrayList()
    /**
     * Issue counterpart of tasksLocationsBulk: set above 100 locations, it makes reads sequential
     * and makes setSummaryCards reuse totalIssueCount.
     */
    internal var issuesLocationsBulk = false
    /**
     * Outstanding task reads for the current generation. It starts at 3 (user feed query,
     * config-locations step, location-roles step) and grows by one for each location-role fetch
     * scheduled; the card is updated when it reaches zero. Example: 2 config locations and 5
     * location-role IDs need 3 + 2 + 5 = 10 decrements before the count is shown.
     */
    internal val pendingTaskFetches = AtomicInteger(0)
    /**
     * Same bookkeeping as pendingTaskFetches, for issue reads.
     */
    internal val pendingIssueFetches = AtomicInteger(0)

    /**
     * Increased at every task refresh. Callbacks compare the value they captured with the current
     * one and skip their updates once it has moved on.
     */
    @Volatile
    internal var taskGeneration = 0

    /**
     * Issue counterpart of taskGeneration.
     */
    @Volatile
    internal var issueGeneration = 0
    private var shiftView: HomeShiftView? = null
    private var timeView: HomeTimeView? = null
    var pinnedNuggetsView: PinnedNuggetsView? = null
    private var bitesView: BitesView? = null
    var kn_categories: KNCategories? = null
    /**
     * User-level form actions collected by updateFormCount. The whole list is counted again on
     * each call without a locationId, so setCountListenerForForm clears it first.
     */
    private var formActionList = ArrayList<FormActionOn>()
    private var pendingFormActions = ArrayList<FormActionOn>()
    val locationRoleMap: MutableMap<String, MutableSet<FormActionOn>> = mutableMapOf()
    val uniqueFormIds = mutableSetOf<FormActionOn>()
    /**
     * (locationId, form key) pairs already returned by findUniqueFormIds. It outlives single
     * calls, so a form reached through two location-role lookups counts once. Only resetAndRefresh
     * clears it, and only while locationFormsBulk is false.
     */
    val uniqueKeys = mutableSetOf<Pair<String?, String?>>()

    private var logTag = "SUPERHOMEHEADERFRAG"

    constructor(context: Context?) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)

    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflateLayout(context)
    }

    /**
     * With attachToRoot true the layout's children are added to this header and inflate returns
     * the header itself, so bindViews searches this view.
     */
    private fun inflateLayout(context: Context?) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.fragment_super_home_header, this, true)
        bindViews(view)
    }

    // ── Task helpers ──

    private fun decrementTaskAndMaybeUpdate(gen: Int, countTextView: TextView?) {
        // A call from an older refresh returns without decrementing, so it cannot end the current
        // refresh early.
        if (gen != taskGeneration) return
        // Whichever call takes the counter to zero or below posts the text change with View.post,
        // so the TextView is updated from the view's message queue.
        if (pendingTaskFetches.decrementAndGet() <= 0) {
            post { updateTaskCountText(countTextView) }
        }
    }

    /**
     * A null view is ignored; otherwise the current totalTaskCount is shown with a fade.
     */
    private fun updateTaskCountText(countTextView: TextView?) {
        countTextView?.let {
            it.setTextWithFade(totalTaskCount.toString())
        }
    }



    /**
     * Adds to formCount the forms of one lookup batch that still need action, then shows the new
     * total. A form counts when it was reminded after it was last filled, or last filled after its
     * completeBy, and completeBy has not yet passed compared with Date().time in milliseconds.
     * Example with now = 1000: completeBy 1500, remindedAt 1200, lastFilled 900 counts. With
     * lastFilled 1300 it does not count. With completeBy 800 it never counts.
     */
    private fun updateFormCount(
        mFormActionList: ArrayList<FormActionOn>,
        countTextView: TextView?,
        locationId: String? = null,
        roleId: String? = null
    ) {
        // ----------------- Location-based forms -----------------
        if (!locationId.isNullOrEmpty()) {
            // With a locationId the batch first passes findUniqueFormIds, which drops any
            // (locationId, key) pair already returned for earlier batches.
            val uniqueFormIds = findUniqueFormIds(ArrayList(mFormActionList)).toSet()
            Log.d("FAO uniqueFormIds", "uniqueFormIds: $uniqueFormIds")

            // Local guard against duplicate pairs inside this one batch.
            val seen = mutableSetOf<Pair<String?, String?>>()

            for (formTemp in uniqueFormIds) {
                val lastFilled = formTemp.lastFilled
                val remindedAt = formTemp.remindedAt
                val completeBy = formTemp.completeBy

                // Only record first occurrence using Pair(locationId, formKey)
                val pair = Pair(formTemp.locationId, formTemp.key)
                if (!seen.contains(pair)) {

                    // Condition to increment formCount
                    if ((remindedAt > lastFilled || lastFilled > completeBy) &&
                        Date().time <= completeBy
                    ) {
                        formCount++
                        Log.d("formActionOn Locccc", "${formTemp.key} ${formTemp.locationId} FTF: $formCount")
                    }

                    seen.add(pair)
                }
            }

            // ----------------- Role/all forms -----------------
        } else {
            // Without a locationId the batch is appended to formActionList and every entry in that
            // list is counted. This relies on setCountListenerForForm having cleared the list
            // before its single user-level read.
            this.formActionList.addAll(mFormActionList)

            for (formTemp in this.formActionList) {
                val lastFilled = formTemp.lastFilled
                val remindedAt = formTemp.remindedAt
                val completeBy = formTemp.completeBy

                Log.d("formActionOn", "lasFilled:$lastFilled,reminedAt$remindedAt,completeBy$completeBy")

                if ((remindedAt > lastFilled || lastFilled > completeBy) &&
                    Date().time <= completeBy
                ) {
                    formCount++
                }
            }
        }

        // Update UI
        countTextView?.let {
            // Shows the running total across all batches, not just this batch, because formCount
            // is not reset here.
            it.setTextWithFade(formCount.toString())
        }
    }

    /**
     * Posts the click event with only its fifth flag true and logs the category "v2_sh_form_tile".
     */
    private fun onFormCountLayoutClicked() {
        EventBus.getDefault().post(StatusCountLayoutClickEvent(false, false, false, false, true))
        val bundle = Bundle()
        bundle.putString("category", "v2_sh_form_tile")
        Analytics.selectContentAnalytics(context, bundle)
    }

    /**
     * Posts the click event with only its fourth flag true and logs the issue tile category.
     */
    private fun onIssueCountLayoutClicked() {
        EventBus.getDefault().post(StatusCountLayoutClickEvent(false, false, false, true, false))
        val bundle = Bundle()
        bundle.putString("category", "v2_sh_issue_tile")
        Analytics.selectContentAnalytics(context, bundle)
    }

    /**
     * Posts with the second flag true. The third flag is true only when all_tab_contents (default
     * "feed") contains "lms", matched after lowercasing.
     */
    private fun onCourseCountLayoutClicked() {
        val allTabs: String = SharePrefUtils.getString(
            context,
            "Knownuggets",
            "all_tab_contents",
            "feed"
        )
        val allTabContents = allTabs.lowercase(Locale.ROOT)
        EventBus.getDefault().post(
            StatusCountLayoutClickEvent(
                false,
                true,
                allTabContents.contains("lms"),
                false,
                false
            )
        )
        val bundle = Bundle()
        bundle.putString("category", "v2_sh_course_tile")
        Analytics.selectContentAnalytics(context, bundle)
    }

    /**
     * Posts the click event with only its first flag true and logs the task tile category.
     */
    private fun onTaskCountLayoutClicked() {
        EventBus.getDefault().post(StatusCountLayoutClickEvent(true, false, false, false, false))
        val bundle = Bundle()
        bundle.putString("category", "v2_sh_task_tile")
        Analytics.selectContentAnalytics(context, bundle)
    }

    override fun onClick(v: View?) {}

    /**
     * Decides which sections show from comma-separated preference strings, lowercased and trimmed
     * per entry. all_tab_contents is kept when it contains "more"; otherwise bottom_tab_strings
     * replaces it. Example: "Feed, TaskList, More" gives [feed, tasklist, more] and is kept, while
     * "Feed,Forms" has no "more", so bottom_tab_strings decides. When a card tab is present it
     * calls setSummaryCards, which starts fetches, so each call is a full refresh of the cards.
     */
    private fun updateSummaryVisibility() {
        var tabs = ArrayList<String>()
        var moreTabs = ArrayList<String>()
        var bottomTabs = ArrayList<String>()

        val allTabs: String = SharePrefUtils.getString(context, "Knownuggets", "all_tab_contents", "feed")
        val allTabContents = allTabs.lowercase(Locale.ROOT)

        val bottomTabsString: String = SharePrefUtils.getString(context, "Knownuggets", "bottom_tab_strings", "feed")
        val bottomTabLabels = bottomTabsString.lowercase(Locale.ROOT)

        val moreTabsContentsString = SharePrefUtils.getString(context, "Knownuggets", "more_tab_contents", "")
        val moreTabContents: String = moreTabsContentsString.lowercase(Locale.ROOT)
        Log.d(logTag, "setlayout")
        var array = allTabContents.split(",").toTypedArray()
        for (tab in array) tabs.add(tab.trim())
        val array1 = moreTabContents.split(",").toTypedArray()
        for (s1 in array1) moreTabs.add(s1.trim())
        if (!tabs.contains("more")) {
            array = bottomTabLabels.split(",").toTypedArray()
            for (s in array) bottomTabs.add(s.trim())
            tabs = bottomTabs
        }
        Log.d("tabs", tabs.toString())
        // Any one of these names needs at least one summary card; if none is present, the status
        // row is hidden and no count is fetched.
        if (tabs.contains("tasklist") || tabs.contains("issuelist") || tabs.contains("learn") || tabs.contains(
                "form"
            ) || tabs.contains("forms") || tabs.contains("lms") || tabs.contains("course")
        ) {
            statusLayout?.visibility = VISIBLE
            setSummaryCards(tabs)
        } else {
            statusLayout?.visibility = GONE
        }

        // Shift and time logic
        if (tabs.contains("shifts") || tabs.contains("shift")) {
            shiftView?.visibility = VISIBLE
        } else {
            shiftView?.visibility = GONE
        }

        // The shift and time views never show together: time or attendance brings up the time view
        // only when no shift tab is present.
        if ((tabs.contains("time") || tabs.contains("attendance")) &&
            (!(tabs.contains("shifts") || tabs.contains("shift")))) {
            timeView?.visibility = VISIBLE
        } else {
            timeView?.visibility = GONE
        }

        // Bites stay visible unless kn_bites_in_feed is stored as false.
        if (SharePrefUtils.getBoolean(
                context,
                "Knownuggets",
                "kn_bites_in_feed",
                true
            )
        ) {
            bitesView?.visibility = VISIBLE
        } else {
            bitesView?.visibility = GONE
        }

        updateCategoriesVisibility()
    }

    /**
     * Course count is the number of children under userFeed/<uid>/<coursePath>, with no dedupe and
     * no location feeds. The path is "courses" when all_tab_contents mentions lms and "course"
     * otherwise.
     */
    private fun setCountListenerForCourse(countTextView: TextView?) {
        val organization = DataUtils.getOrganization(context)
        val now = Date().time.toDouble()

        val allTabs = SharePrefUtils.getString(context, "Knownuggets", "all_tab_contents", "feed")
        val coursePath = if (allTabs.lowercase(Locale.ROOT).contains("lms")) "courses" else "course"

        // Needs a non-empty organization and a user; otherwise the card keeps the text it was
        // inflated with.
        if (organization != null && organization.isNotEmpty() && Helper.getUser(context) != null) {

            val dbRefCourse = Helper.clientOrgRef(context)
                .child(organization)
                .child("userFeed")
                .child(Helper.getUserUid(context))
                .child(coursePath)

            // startAt(1e9) on createdAt keeps only children whose createdAt sorts at or after 1e9,
            // which leaves out entries with a missing or smaller createdAt.
            val courseQuery = dbRefCourse
                .orderByChild("createdAt")
                .startAt(1e9)

            courseQuery.keepSynced(true)
            // Stored in taskQueries, so the next detachTaskListeners call, at a task refresh or
            // window detach, turns its sync off too.
            taskQueries.add(courseQuery)

            // A single-value listener fires once; a cancelled read is ignored and leaves the card
            // text as it was.
            courseQuery.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    Log.d(logTag, "courseCount" + dataSnapshot.childrenCount)

                    countTextView?.let {
                        it.setTextWithFade((dataSnapshot.childrenCount).toString())
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
        }
    }
    /**
     * Rebuilds the forms count from three independent reads that all add to formCount. They are
     * the user's own actionOn lookup, active config locations matching the user's location, and
     * every location-role pair plus "<location>-all" from LocationRoleHelper. Unlike tasks and
     * issues there is no generation or pending counter, so the text is rewritten after every
     * lookup that returns data.
     */
    private fun setCountListenerForForm(countTextView: TextView?) {
        // Clearing here lets the user-level branch of updateFormCount count formActionList from
        // scratch.
        formActionList.clear()
        pendingFormActions.clear()
        formCount = 0

        val organization = DataUtils.getOrganization(context)
        if (organization != null && organization.isNotEmpty() && Helper.getUser(context) != null) {

            // ================= All forms =================
            val dbRefForm = Helper.clientOrgRef(context)
                .child(organization)
                .child("forms")
                .child("Lookups")
                .child(Helper.getUserUid(context))
                .child("actionOn")

            dbRefForm.keepSynced(true)
            taskQueries.add(dbRefForm)
            dbRefForm.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    countTextView?.setText("0")
                    Log.d("formCountError", databaseError.message)
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.value != null) {
                        val tempList = mutableListOf<FormActionOn>()
                        for (child in dataSnapshot.children) {
                            val fao = child.getValue(FormActionOn::class.java)
                            if (fao != null) {
                                fao.key = child.key as String
                                tempList.add(fao)
                            }
                        }
                        // This batch has no locationId, so it goes through the user-level branch.
                        updateFormCount(ArrayList(tempList), countTextView)
                    } else {
                        countTextView?.text = "0"
                    }
                }
            })

            Log.d("LOCATIONROLEID", "ID: " + NewFormListView.selectedLocationKey)

            // ── Fetch configsLocation ──
            ConfigsSyncHelper.getConfigLocations(context)?.continueWith { task ->
                task.result?.let { map ->
                    for (key in map.keys) {
                        // A config location qualifies when its name is a non-empty String,
                        // isActive is a Boolean true, and Helper.user.location contains that name.
                        // It is then read as "<key>-<allLocationsSuffix>".
                        if (map.containsKey(key) && map[key] is HashMap<*, *>) {
                            val c = map[key] as HashMap<*, *>?
                            if (c!!.containsKey("name") && c["name"] is String) {
                                if ((c["name"] as String).isEmpty()) continue
                                val configLocation = ConfigLocation()
                                configLocation.name = c["name"] as String
                                configLocation.id = key
                                if (c.containsKey("isActive") && c["isActive"] is Boolean) {
                                    val isActive = c["isActive"] as Boolean
                                    if (Helper.user.location.contains(configLocation.name) && isActive) {
                                        // Writes the shared static
                                        // NewFormListView.selectedLocationKey. The location-role
                                        // loop below skips the ID equal to this value, so which ID
                                        // it skips depends on whether this continuation has
                                        // already run.
                                        NewFormListView.selectedLocationKey = "$key-${NewFormListView.allLocationsSuffix}"
                                        fetchLocationFormCount(
                                            organization,
                                            countTextView,
                                            key,
                                            NewFormListView.allLocationsSuffix
                                        ) {}
                                    }
                                }
                            }
                        }
                    }
                }
                Unit
            }

            // ── Fetch user's locationRoles ──
            LocationRoleHelper.fetchUserLocationAndRoles(context)?.continueWith { task ->
                if (task.result != null) {
                    val map = task.result as HashMap<String, HashMap<String, Any>>?
                    if (map != null && map.size > 100) {
                        locationFormsBulk = true
                        val locationRolesList = ArrayList<Pair<String, String>>()
                        for (locId in map.keys) {
                            for (roleId in map[locId]!!.keys) {
                                val lrId = "$locId-$roleId"
                                if (lrId != NewFormListView.selectedLocationKey) {
                                    locationRolesList.add(Pair(locId, roleId))
                                }
                            }
                            val allId = "$locId-all"
                            if (allId != NewFormListView.selectedLocationKey) {
                                locationRolesList.add(Pair(locId, "all"))
                            }
                        }
                        loadLocationFormsSequentially(context, locationRolesList, 0, organization, countTextView)
                    } else {
                        // Smaller maps read every location-role lookup and each "<location>-all"
                        // lookup at once, except the one equal to selectedLocationKey.
                        for (locId in map!!.keys) {
                            for (roleId in map[locId]!!.keys) {
                                Log.d("HomeLocation", "OUT " + NewFormListView.selectedLocationKey + " " + locId + "-" + roleId)
                                if (!NewFormListView.selectedLocationKey.equals("$locId-$roleId")) {
                                    Log.d("HomeLocation", "IN " + NewFormListView.selectedLocationKey + " " + locId + "-" + roleId)
                                    fetchLocationFormCount(organization, countTextView, locId, roleId) {}
                                }
                            }
                            Log.d("HomeLocation", "OUT 2 " + NewFormListView.selectedLocationKey + " " + locId + "-all")
                            if (!NewFormListView.selectedLocationKey.equals("$locId-all")) {
                                Log.d("HomeLocation", "IN " + NewFormListView.selectedLocationKey + " " + locId + "-all")
                                fetchLocationFormCount(organization, countTextView, locId, "all") {}
                            }
                        }
                    }
                }
                Unit
            }
        }
    }
    /**
     * Mirrors the task flow for tasklist data: it ends earlier syncs, starts a new generation,
     * sets pending reads to 3, and reads the user tasklist, config locations and location roles.
     * Location reads add to the counter before they start, and the last decrement posts
     * totalIssueCount to the card.
     */
    private fun setCountListenerForIssue(countTextView: TextView?) {
        val organization = DataUtils.getOrganization(context)
        if (organization == null || organization.isEmpty()) return
        // Stops syncing the previous refresh's issue queries before new ones are added.
        detachIssueListeners()
        // Reset dedupe set for this refresh
        fetchedIssueLocations.clear()
        // New generation, captured by every callback below.
        val gen = ++issueGeneration
        // The 3 covers the user tasklist query, the config-locations step and the location-roles
        // step; each of these ends with one decrement even when it has nothing to read.
        pendingIssueFetches.set(3)

        val userUid = Helper.getUserUid(context)
        // Without a uid no user query is built, and its share of the counter is released right
        // away further down.
        val dbRefIssue = if (userUid != null) {
            Helper.clientOrgRef(context)
                .child(organization)
                .child("userFeed")
                .child(userUid)
                .child("tasklist")
        } else {
            null
        }

        val issueQuery = dbRefIssue
            ?.orderByChild("createdAt")
            ?.startAt(1e9)

        issueQuery?.keepSynced(true)
        issueQuery?.let { issueQueries.add(it) }

        val issueListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A snapshot from an older refresh is ignored.
                if (gen != issueGeneration) return
                Log.d(logTag, "issueCount " + dataSnapshot.childrenCount)
                // Keys come from extractIssueKey, so an issue with a nuggetId counts once however
                // many feeds list it.
                for (child in dataSnapshot.children) {
                    extractIssueKey(child)?.let { issueKeys.add(it) }
                }
                totalIssueCount = issueKeys.size.toLong()
                decrementIssueAndMaybeUpdate(gen, countTextView)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                decrementIssueAndMaybeUpdate(gen, countTextView)
            }
        }
        if (issueQuery != null) {
            issueQuery.addListenerForSingleValueEvent(issueListener)
        } else {
            decrementIssueAndMaybeUpdate(gen, countTextView)
        }

        // ── Fetch configsLocation ──
        ConfigsSyncHelper.getConfigLocations(context)?.continueWith { task ->
            if (gen != issueGeneration) return@continueWith null
            val allAccountsLocations = ArrayList<String>()
            task.result?.let { map ->
                for (key in map.keys) {
                    if (map[key] is HashMap<*, *>) {
                        val value = map[key] as HashMap<*, *>
                        if (value["name"] is String) {
                            val locationName = value["name"] as String
                            if (locationName.isNotEmpty() && value["isActive"] is Boolean) {
                                val isActive = value["isActive"] as Boolean
                                if (isActive && Helper.user.location.contains(locationName)) {
                                    NewFormListView.selectedLocationKey = "$key-${NewFormListView.allLocationsSuffix}"
                                    allAccountsLocations.add("$key-${NewFormListView.allLocationsSuffix}")
                                }
                            }
                        }
                    }
                }
            }
            // The counter is raised before any fetch starts, so an early completion cannot drive
            // it to zero while other reads are still pending.
            if (allAccountsLocations.isNotEmpty()) {
                pendingIssueFetches.addAndGet(allAccountsLocations.size)
                for (s in allAccountsLocations) {
                    fetchLocationIssueCount(s, organization, countTextView) {
                        decrementIssueAndMaybeUpdate(gen, countTextView)
                    }
                }
            }
            // Releases this step's share of the initial 3; the ?: after the block releases it
            // instead when getConfigLocations returns null.
            decrementIssueAndMaybeUpdate(gen, countTextView)
            return@continueWith null
        } ?: decrementIssueAndMaybeUpdate(gen, countTextView)

        // ── Fetch user's locationRoles ──
        LocationRoleHelper.fetchUserLocationAndRoles(context)?.continueWith { task ->
            if (gen != issueGeneration) return@continueWith null
            task.result?.let {
                val map = it as HashMap<String, HashMap<String, Any>>
                val locationRolesList = ArrayList<String>()
                // Over 100 locations uses bulk mode. IDs are read one after another and each
                // completed read releases one count.
                if (map.size > 100) {
                    issuesLocationsBulk = true
                    for (locId in map.keys) {
                        for (roleId in map[locId]!!.keys) {
                            locationRolesList.add("$locId-$roleId")
                        }
                        locationRolesList.add("$locId-all")
                    }
                    // Issue IDs include every role plus "<location>-all" with no
                    // selectedLocationKey skip; repeats of config-location IDs are absorbed by
                    // fetchedIssueLocations.
                    if (locationRolesList.isNotEmpty()) {
                        pendingIssueFetches.addAndGet(locationRolesList.size)
                        loadLocationIssuesSequentially(locationRolesList, 0, organization, countTextView, gen)
                    }
                } else {
                    for (locId in map.keys) {
                        for (roleId in map[locId]!!.keys) {
                            locationRolesList.add("$locId-$roleId")
                        }
                        locationRolesList.add("$locId-all")
                    }
                    if (locationRolesList.isNotEmpty()) {
                        pendingIssueFetches.addAndGet(locationRolesList.size)
                        for (lrId in locationRolesList) {
                            fetchLocationIssueCount(lrId, organization, countTextView) {
                                decrementIssueAndMaybeUpdate(gen, countTextView)
                            }
                        }
                    }
                }
            }
            // Releases the location-roles step's share of the initial 3, after any per-ID counts
            // were added.
            decrementIssueAndMaybeUpdate(gen, countTextView)
            return@continueWith null
        } ?: decrementIssueAndMaybeUpdate(gen, countTextView)
    }

    /**
     * Issue counterpart of decrementTaskAndMaybeUpdate: stale generations are ignored and reaching
     * zero posts the text update.
     */
    private fun decrementIssueAndMaybeUpdate(gen: Int, countTextView: TextView?) {
        if (gen != issueGeneration) return
        if (pendingIssueFetches.decrementAndGet() <= 0) {
            post { updateIssueCountText(countTextView) }
        }
    }
    /**
     * Shows totalIssueCount with a fade; a null view is ignored.
     */
    private fun updateIssueCountText(countTextView: TextView?) {
        countTextView?.let {
            it.setTextWithFade(totalIssueCount.toString())
        }
    }

    /**
     * Task count is the number of unique keys among tasks whose deadline lies between 1e9 and
     * dateTsEnd. The keys come from userFeed/<uid>/tasks plus locationRoleFeed/<id>/tasks for
     * active config locations and for all location-role IDs. The old refresh is invalidated,
     * pending is set to 3, and three reads start. Location reads add to the counter before
     * starting, and the final decrement posts totalTaskCount.
     */
    private fun setCountListenerForTask(countTextView: TextView?) {
        val organization = DataUtils.getOrganization(context)
        // Computed once from TimeUtils.endOfDay on the current time and used as the upper deadline
        // bound by every task query of this refresh.
        val dateTsEnd = TimeUtils.endOfDay(Date().time).toDouble()
        if (organization == null || organization.isEmpty()) return
        // Stops syncing queries from the previous refresh; these include the course and form
        // queries stored in taskQueries.
        detachTaskListeners()
        fetchedTaskLocations.clear()
        val gen = ++taskGeneration
        // The 3 covers the user task query, the config-locations step and the location-roles step,
        // each ending with one decrement.
        pendingTaskFetches.set(3)

        val dbRef = Helper.clientOrgRef(context)
            .child(organization)
            .child("userFeed")
            .child(Helper.getUserUid(context))
            .child("tasks")

        // Between 1e9 and dateTsEnd on deadline, so tasks without a numeric deadline or due after
        // that bound are left out.
        val taskQuery = dbRef
            .orderByChild("deadline")
            .startAt(1e9)
            .endAt(dateTsEnd)

        taskQuery.keepSynced(true)
        taskQueries.add(taskQuery)

        taskQuery.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (gen != taskGeneration) return
                Log.d(logTag, "tasksCount" + dataSnapshot.childrenCount)
                // Snapshot keys go into taskKeys, which location reads share.
                for (child in dataSnapshot.children) {
                    child.key?.let { taskKeys.add(it) }
                }
                totalTaskCount = taskKeys.size.toLong()
                decrementTaskAndMaybeUpdate(gen, countTextView)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                decrementTaskAndMaybeUpdate(gen, countTextView)
            }
        })

        // ── Fetch configsLocation ──
        ConfigsSyncHelper.getConfigLocations(context)?.continueWith { task ->
            if (gen != taskGeneration) return@continueWith null
            val allAccountsLocations = ArrayList<String>()
            task.result?.let { map ->
                for (key in map.keys) {
                    if (map.containsKey(key) && map[key] is HashMap<*, *>) {
                        val c = map[key] as HashMap<*, *>?
                        if (c!!.containsKey("name") && c["name"] is String) {
                            if ((c["name"] as String).isEmpty()) continue
                            val configLocation = ConfigLocation()
                            configLocation.name = c["name"] as String
                            configLocation.id = key
                            if (c.containsKey("isActive") && c["isActive"] is Boolean) {
                                val isActive = c["isActive"] as Boolean
                                if (Helper.user.location.contains(configLocation.name) && isActive) {
                                    NewFormListView.selectedLocationKey = "$key-${NewFormListView.allLocationsSuffix}"
                                    allAccountsLocations.add("$key-${NewFormListView.allLocationsSuffix}")
                                }
                            }
                        }
                    }
                }
            }

            // Raised before the fetches begin so no early completion reaches zero while reads are
            // outstanding.
            if (allAccountsLocations.isNotEmpty()) {
                pendingTaskFetches.addAndGet(allAccountsLocations.size)
                for (s in allAccountsLocations) {
                    fetchLocationTaskCount(s, organization, countTextView, dateTsEnd) {
                        decrementTaskAndMaybeUpdate(gen, countTextView)
                    }
                }
            }
            // Releases the config-locations step's share; the ?: releases it instead when
            // getConfigLocations returns null.
            decrementTaskAndMaybeUpdate(gen, countTextView)
            return@continueWith null
        } ?: decrementTaskAndMaybeUpdate(gen, countTextView)

        // ── Fetch user's locationRoles ──
        LocationRoleHelper.fetchUserLocationAndRoles(context)?.continueWith { task ->
            if (gen != taskGeneration) return@continueWith null
            task.result?.let {
                val map = it as HashMap<String, HashMap<String, Any>>
                val locationRolesList = ArrayList<String>()
                // Bulk mode for more than 100 locations: IDs are read sequentially, and each
                // finished read releases one count.
                if (map.size > 100) {
                    tasksLocationsBulk = true
                    for (locId in map.keys) {
                        for (roleId in map[locId]!!.keys) {
                            locationRolesList.add("$locId-$roleId")
                        }
                        locationRolesList.add("$locId-all")
                    }
                    if (locationRolesList.isNotEmpty()) {
                        pendingTaskFetches.addAndGet(locationRolesList.size)
                        loadLocationTasksSequentially(locationRolesList, 0, organization, countTextView, dateTsEnd, gen)
                    }
                } else {
                    for (locId in map.keys) {
                        for (roleId in map[locId]!!.keys) {
                            locationRolesList.add("$locId-$roleId")
                        }
                        locationRolesList.add("$locId-all")
                    }
                    if (locationRolesList.isNotEmpty()) {
                        pendingTaskFetches.addAndGet(locationRolesList.size)
                        for (lrId in locationRolesList) {
                            fetchLocationTaskCount(lrId, organization, countTextView, dateTsEnd) {
                                decrementTaskAndMaybeUpdate(gen, countTextView)
                            }
                        }
                    }
                }
            }
            // Releases the location-roles step's share of the initial 3.
            decrementTaskAndMaybeUpdate(gen, countTextView)
            return@continueWith null
        } ?: decrementTaskAndMaybeUpdate(gen, countTextView)
    }

    /**
     * Only turns keepSynced off; the listeners are single-value and end after their first event.
     * An exception from one query is logged and the loop goes on to the rest.
     */
    private fun detachTaskListeners() {
        for (query in taskQueries) {
            try {
                query.keepSynced(false)
            } catch (e: Exception) {
                Log.w(logTag, "detachTaskListeners keepSynced(false) failed: ${e.message}")
            }
        }
        taskQueries.clear()
    }

    private fun detachIssueListeners() {
        for (query in issueQueries) {
            try {
                query.keepSynced(false)
            } catch (e: Exception) {
                Log.w(logTag, "detachIssueListeners keepSynced(false) failed: ${e.message}")
            }
        }
        issueQueries.clear()
    }

    /**
     * Reads one location-role task feed and finishes by calling c in every path, including
     * duplicates, stale results and errors. This way the caller's pending counter is released for
     * every scheduled fetch.
     */
    private fun fetchLocationTaskCount(
        locationRoleId: String,
        organization: String,
        countTextView: TextView?,
        dateTsEnd: Double,
        c: () -> Unit
    ) {
        // add returns false for an ID already read in this refresh; the query is skipped but c
        // still runs.
        if (!fetchedTaskLocations.add(locationRoleId)) {
            c()
            return
        }
        // Generation captured when the read starts and compared when the snapshot arrives.
        val gen = taskGeneration
        val dbRefTask = Helper.clientOrgRef(context)
            .child(organization)
            .child("locationRoleFeed")
            .child(locationRoleId)
            .child("tasks")

        val tasksLocation = dbRefTask
            .orderByChild("deadline")
            .startAt(1e9)
            .endAt(dateTsEnd)

        tasksLocation.keepSynced(true)
        taskQueries.add(tasksLocation)

        tasksLocation.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // In bulk mode the listener is removed explicitly after its first event.
                if (tasksLocationsBulk) {
                    tasksLocation.removeEventListener(this)
                }
                if (gen != taskGeneration) {
                    c()
                    return
                }
                Log.d(logTag, "tasksLocCount " + dataSnapshot.childrenCount)
                // Location tasks merge into the same taskKeys set as the user feed, so a shared
                // key counts once.
                for (child in dataSnapshot.children) {
                    child.key?.let { taskKeys.add(it) }
                }
                totalTaskCount = taskKeys.size.toLong()
                c()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                c()
            }
        })
    }

    /**
     * Issue counterpart of fetchLocationTaskCount. It reads locationRoleFeed/<id>/tasklist from
     * createdAt 1e9 with no upper bound, takes keys from extractIssueKey, and calls c in every
     * path.
     */
    private fun fetchLocationIssueCount(
        locationRoleId: String,
        organization: String,
        countTextView: TextView?,
        c: () -> Unit
    ) {
        if (!fetchedIssueLocations.add(locationRoleId)) {
            c()
            return
        }
        val gen = issueGeneration
        val dbRefTask = Helper.clientOrgRef(context)
            .child(organization)
            .child("locationRoleFeed")
            .child(locationRoleId)
            .child("tasklist")

        val tasksLocation = dbRefTask
            .orderByChild("createdAt")
            .startAt(1e9)

        tasksLocation.keepSynced(true)
        issueQueries.add(tasksLocation)

        tasksLocation.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (issuesLocationsBulk) {
                    tasksLocation.removeEventListener(this)
                }
                if (gen != issueGeneration) {
                    c()
                    return
                }
                Log.d(logTag, "issueLocCount " + dataSnapshot.childrenCount)
                for (child in dataSnapshot.children) {
                    extractIssueKey(child)?.let { issueKeys.add(it) }
                }
                totalIssueCount = issueKeys.size.toLong()
                c()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                c()
            }
        })
    }

    /**
     * Reads forms/locationForms/Lookups/<locationId>-<roleId>/actionOn once and passes the
     * records, tagged with locationId and roleId, to updateFormCount. The query is not kept synced
     * or tracked in a query list. onComplete runs after data or an error. An empty locationId
     * returns before any query and without calling onComplete.
     */
    private fun fetchLocationFormCount(
        organization: String,
        formCountTextView: TextView?,
        locationId: String?,
        roleId: String,
        onComplete: () -> Unit
    ) {
        if (locationId.isNullOrEmpty()) return

        val dbRefFormActionOn = Helper.clientOrgRef(context)
            .child(organization)
            .child("forms")
            .child("locationForms")
            .child("Lookups")
            .child("$locationId-$roleId")
            .child("actionOn")
        Log.d("setListenerCOUNT", "COUNT $locationId-$roleId")
        dbRefFormActionOn.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (locationFormsBulk) {
                    dbRefFormActionOn.removeEventListener(this)
                }
                // A missing node adds nothing and leaves the card text unchanged.
                if (dataSnapshot.value != null) {
                    val tempList = mutableListOf<FormActionOn>()
                    for (child in dataSnapshot.children) {
                        val fao = child.getValue(FormActionOn::class.java)
                        if (fao != null) {
                            fao.key = child.key as String
                            // Setting locationId lets findUniqueFormIds key each record by its
                            // location.
                            fao.locationId = locationId
                            fao.roleId = roleId
                            tempList.add(fao)
                        }
                    }
                    updateFormCount(ArrayList(tempList), formCountTextView, locationId, roleId)
                }
                onComplete()
            }

            // A cancelled read sets the card to "0", even if other lookups had already counted
            // forms.
            override fun onCancelled(databaseError: DatabaseError) {
                formCountTextView?.text = "0"
                Log.d("formCountError", databaseError.message)
                onComplete()
            }
        })
    }

    /**
     * Dedupe key for a tasklist entry: its nuggetId field, or the snapshot key
     * when the nuggetId is missing or empty.
     */
    private fun extractIssueKey(child: DataSnapshot): String? {
        // getValue(String) throws when the stored nuggetId cannot be read as a String; that case
        // falls back to the key like a missing nuggetId.
        val nuggetId = try {
            child.child("nuggetId").getValue(String::class.java)
        } catch (_: Exception) {
            null
        }
        if (!nuggetId.isNullOrEmpty()) return nuggetId

        return child.key
    }
    /**
     * Returns the forms whose (locationId, key) pair is new to uniqueKeys, in input order. Because
     * uniqueKeys outlives the call, earlier calls shape later ones. Example: a first call with
     * (L1,f1),(L1,f2) returns both, and a second with (L1,f1),(L2,f1) returns only (L2,f1).
     */
    fun findUniqueFormIds(forms: ArrayList<FormActionOn>): Set<FormActionOn> {
        val uniqueSet = linkedSetOf<FormActionOn>()

        for (form in forms) {
            val key = Pair(form.locationId, form.key) // locationId + Firebase key
            if (uniqueKeys.add(key)) {  // add() returns true if the key wasn't already present
                uniqueSet.add(form)
            }
        }
        return uniqueSet
    }
    /**
     * Chains form lookups by recursing with index + 1 from each fetch's completion, so a lookup
     * starts only after the previous one has finished. onComplete runs after the last one.
     */
    fun loadLocationFormsSequentially(
        context: Context, locationRoleIds: List<Pair<String, String>>, index: Int = 0,
        organization: String, countTextView: TextView?, onComplete: (() -> Unit)? = null
    ) {
        // Past the end of the list, including an empty list, the chain stops.
        if (index >= locationRoleIds.size) {
            Log.d("SequentialForms", "✅ All location-based forms fetched")
            onComplete?.invoke()
            return
        }

        val (locId, roleId) = locationRoleIds[index]
        Log.d("SequentialForms", "Fetching forms for: $locId-$roleId")

        fetchLocationFormCount(organization, countTextView, locId, roleId) {
            loadLocationFormsSequentially(context, locationRoleIds, index + 1, organization, countTextView, onComplete)
        }
    }
    /**
     * After each fetch it releases one pending issue count and then starts the next ID. The
     * counter reaches zero when the last item finishes, provided the generation has not changed.
     */
    fun loadLocationIssuesSequentially(
        locationRoleIds: List<String>,
        index: Int = 0,
        organization: String,
        countTextView: TextView?,
        gen: Int
    ) {
        if (index >= locationRoleIds.size) {
            return
        }

        val locId = locationRoleIds[index]
        fetchLocationIssueCount(locId, organization, countTextView) {
            decrementIssueAndMaybeUpdate(gen, countTextView)
            loadLocationIssuesSequentially(locationRoleIds, index + 1, organization, countTextView, gen)
        }
    }
    /**
     * Task counterpart of loadLocationIssuesSequentially: each finished read releases one pending
     * task count before the next ID starts.
     */
    fun loadLocationTasksSequentially(
        locationRoleIds: List<String>,
        index: Int = 0,
        organization: String,
        countTextView: TextView?,
        dateTsEnd: Double,
        gen: Int
    ) {
        if (index >= locationRoleIds.size) {
            Log.d("SequentialFetch", "✅ All location-role fetches complete")
            return
        }

        val locId = locationRoleIds[index]
        Log.d("SequentialFetch", "Fetching: $locId")

        fetchLocationTaskCount(locId, organization, countTextView, dateTsEnd) {
            decrementTaskAndMaybeUpdate(gen, countTextView)
            loadLocationTasksSequentially(locationRoleIds, index + 1, organization, countTextView, dateTsEnd, gen)
        }
    }

    /**
     * Forwards the host's lifecycle to the pinned nuggets view; the header does nothing else on
     * pause or resume.
     */
    fun onPause() {
        pinnedNuggetsView?.onPauseView()

    }

    fun onResume() {
        pinnedNuggetsView?.onResumeView()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering while attached is what lets onTabSwitched receive events.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stop keeping the count queries synced
        detachTaskListeners()
        detachIssueListeners()
        // The isRegistered check guards against unregistering an object that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Each event schedules its own refresh, so several events within a second cause several
     * refreshes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabSwitched(superHomeTabResumeEvent: SuperHomeTabResumeEvent) {
        // Refresh the counts one second after the tab resumes
        Handler(Looper.getMainLooper()).postDelayed({
            resetAndRefresh()
        }, 1000)
    }

    /**
     * Clears form state, uniqueKeys included, so the next lookups count from zero, unless
     * locationFormsBulk keeps the stored count. Task and issue state is reset inside
     * setSummaryCards instead. updateSummaryVisibility then rebuilds the cards and starts new
     * reads.
     */
    private fun resetAndRefresh() {
        if (!locationFormsBulk) {
            // Reset form state
            formCount = 0
            formActionList.clear()
            locationRoleMap.clear()
            uniqueFormIds.clear()
            uniqueKeys.clear()
        }

        updateSummaryVisibility()
    }

    /**
     * Runs once during construction. Its final updateSummaryVisibility call starts the first count
     * reads, so the view begins querying Firebase as soon as it is created.
     */
    private fun bindViews(view: View?) {
        statusLayout = view?.findViewById(R.id.statusLayout)
        summaryCardContainer = view?.findViewById(R.id.ll_summary_card_container)
        shiftView = view?.findViewById(R.id.shiftHomeView)
        timeView = view?.findViewById(R.id.homeTimeView)
        pinnedNuggetsView = view?.findViewById(R.id.pinnedNuggetsView)
        bitesView = view?.findViewById(R.id.bites_view)
        kn_categories = view?.findViewById(R.id.kn_categories)
        courseTile?.setOnClickListener(this)
        formTile?.setOnClickListener(this)
        issueTile?.setOnClickListener(this)
        learnTile?.setOnClickListener(this)
        taskTile?.setOnClickListener(this)
        shiftTile?.setOnClickListener(this)
        updateSummaryVisibility()
    }
    /**
     * Categories stay visible unless the kn_categories preference is stored as false.
     */
    private fun updateCategoriesVisibility() {
        if (SharePrefUtils.getBoolean(context, "Knownuggets", "kn_categories", true)) {
            kn_categories?.visibility = VISIBLE
        } else {
            kn_categories?.visibility = GONE
        }
    }
    /**
     * Inflates one card, styles it from the resource IDs, appends it to summaryCardContainer and
     * returns its count TextView for the caller to fill. The whole card area (rl_status_layout)
     * triggers onLayoutClicked.
     */
    private fun addStatusCard(
        @ColorRes statusTitleColor: Int,
        @StringRes statusTitle: Int,
        @DrawableRes statusImg: Int,
        @DrawableRes statusBg: Int,
        totalSummaryCard: Int,
        onLayoutClicked: () -> Unit
    ): TextView {
        val inflater = LayoutInflater.from(context)

        // totalSummaryCard below 3 uses the single-item layout. For example, 2 cards use the
        // single layout and 3 or 4 use the regular one.
        val view = if (totalSummaryCard < 3) {
            inflater.inflate(R.layout.view_super_home_status_item_single, null)
        } else {
            inflater.inflate(R.layout.view_super_home_status_item, null)
        }
        val tvCount = view.findViewById<TextView>(R.id.tv_status_count)
        val tvTitle = view.findViewById<TextView>(R.id.tv_status_title)
        val ivImg = view.findViewById<ImageView>(R.id.iv_status_img)
        val rlLayout = view.findViewById<RelativeLayout>(R.id.rl_status_layout)

        tvTitle.text = resources.getString(statusTitle)
        tvCount.setTextColor(ContextCompat.getColor(context, statusTitleColor))
        ivImg.setImageResource(statusImg)
        rlLayout.background = ContextCompat.getDrawable(context, statusBg)

        rlLayout.setOnClickListener {
            onLayoutClicked.invoke()
        }

        // Added first, then given width 0 and weight 1, so all cards share the row width equally.
        summaryCardContainer?.addView(view)

        // Calculate equal width
        val params = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f // Equal weight for all cards
        )
        // 9 dp converted to pixels as the gap to the right of each card.
        params.rightMargin = UIUtils.dp2px(resources, 9f).toInt()
        view.layoutParams = params

        return tvCount
    }
    /**
     * Rebuilds the cards from scratch in a fixed order: tasks, forms, issues, courses. The total
     * is counted before any card is added, because each card's layout depends on it.
     */
    private fun setSummaryCards(tabs: ArrayList<String>) {
        summaryCardContainer?.removeAllViews()

        var totalSummaryCards = 0
        // Example: tabs [feed, tasklist, form, lms] give 3 cards, so every card uses the regular
        // layout.
        if (tabs.contains("tasklist")) totalSummaryCards++
        if (tabs.contains("forms") || tabs.contains("form")) totalSummaryCards++
        if (tabs.contains("issuelist")) totalSummaryCards++
        if (tabs.contains("learn") || tabs.contains("course") || tabs.contains("lms")) totalSummaryCards++

        if (tabs.contains("tasklist")) {
            // Normal mode clears taskKeys and totalTaskCount before starting a new read, so a
            // refresh does not carry old keys.
            if (!tasksLocationsBulk) {
                taskKeys.clear()
                totalTaskCount = 0
                // Status card tile
                setCountListenerForTask(addStatusCard(
                    R.color.nugget_survey_color,
                    R.string.tasks_today,
                    R.drawable.ic_status_tasks,
                    R.drawable.rect_bg_status_task,
                    totalSummaryCards
                ) { onTaskCountLayoutClicked() })
            } else {
                // Bulk mode shows the last totalTaskCount without a new read.
                addStatusCard(
                    R.color.nugget_survey_color,
                    R.string.tasks_today,
                    R.drawable.ic_status_tasks,
                    R.drawable.rect_bg_status_task,
                    totalSummaryCards,
                    {onTaskCountLayoutClicked() }
                ).text = "" + totalTaskCount
            }
        }

        if (tabs.contains("forms") || tabs.contains("form")) {
            // Normal mode zeroes formCount and reads again; bulk mode shows the stored formCount.
            if (!locationFormsBulk) {
                formCount = 0
                setCountListenerForForm(addStatusCard(R.color.knowColorPrimaryDark, R.string.forms_to_fill,
                    R.drawable.ic_form_to_fill, R.drawable.rect_bg_status_form, totalSummaryCards) { onFormCountLayoutClicked() })
            } else {
                addStatusCard(R.color.knowColorPrimaryDark, R.string.forms_to_fill,
                    R.drawable.ic_form_to_fill, R.drawable.rect_bg_status_form, totalSummaryCards,
                    {onFormCountLayoutClicked() }).text = "" + formCount
            }
        }

        if (tabs.contains("issuelist")) {
            // Normal mode clears issueKeys and totalIssueCount before a new read; bulk mode shows
            // the last totalIssueCount.
            if (!issuesLocationsBulk) {
                issueKeys.clear()
                totalIssueCount = 0
                setCountListenerForIssue(addStatusCard(
                    R.color.lms_quiz_red,
                    R.string.open_issues,
                    R.drawable.ic_status_issues,
                    R.drawable.rect_bg_status_issue,
                    totalSummaryCards
                ) {
                    onIssueCountLayoutClicked() }
                )
            }  else {
                addStatusCard(
                    R.color.lms_quiz_red,
                    R.string.open_issues,
                    R.drawable.ic_status_issues, R.drawable.rect_bg_status_issue,
                    totalSummaryCards,
                    {
                        onIssueCountLayoutClicked()
                    }).text = "" + totalIssueCount
            }
        }

        // Course Card
        if (tabs.contains("learn") || tabs.contains("course") || tabs.contains("lms")) {
            // The course card has no bulk mode and is read again on every rebuild.
            val tvCount = addStatusCard(
                R.color.nugget_document_color,
                R.string.courses,
                R.drawable.ic_status_courses,
                R.drawable.rect_bg_status_course,
                totalSummaryCards
            ) {
                onCourseCountLayoutClicked()
            }
            setCountListenerForCourse(tvCount)
        }
    }
}
