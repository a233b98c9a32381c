/*
 * Shows the home screen header, which holds status counts and the shift, time and pinned-nugget
 * views, and picks which blocks to show from comma-separated tab lists kept in shared preferences.
 * onCreateView inflates the layout and bindViews looks up the views, then runs updateTabLayout,
 * which runs again on each SuperHomeTabResumeEvent from the default EventBus. For the task,
 * tasklist, course and form blocks it shows, updateTabLayout starts a one-shot Firebase Realtime
 * Database read under the user's node in the organization, and the listeners write the counts into
 * TextView fields. The fragment registers on the bus in onCreate, unregisters in onDestroy, and
 * passes onPause and onResume on to the pinned nuggets view.
 */
package com.renrirel.knownuggetssdk.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.bus.events.SuperHomeTabResumeEvent
import com.renrirel.knownuggetssdk.modelClasses.forms.FormActionOn
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.views.attendance.homeAttendance.HomeTimeView
import com.renrirel.knownuggetssdk.views.pinnedNuggets.PinnedNuggetsView
import com.renrirel.knownuggetssdk.views.shiftSchedule.homeShift.HomeShiftView

import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Passed as the click listener to the layout fields in bindViews, so any layout that is assigned
 * and clicked reaches onClick below.
 */
class SuperHomeHeaderFragment : Fragment(), View.OnClickListener {

    /**
     * View fields stay null until something assigns them, and every access goes through ?. so a
     * null field silently skips that visibility or text update.
     */
    private var statusLayout: LinearLayout? = null
    private var formsLayout: RelativeLayout? = null
    private var tasklistLayout: RelativeLayout? = null
    private var tasksLayout: RelativeLayout? = null
    private var learnLayout: RelativeLayout? = null
    private var moreLayout: RelativeLayout? = null
    private var issueListLayout: RelativeLayout? = null
    private var footerLayout: LinearLayout? = null
    private var tasksCountView: TextView? = null
    private var courseCountView: TextView? = null
    private var courseTotalView: TextView? = null
    private var tasklistCountView: TextView? = null
    private var tasklistTotalView: TextView? = null
    private var formCountView: TextView? = null
    private var shiftView: HomeShiftView? = null
    private var timeView: HomeTimeView? = null
    private var pinnedNuggetsView:PinnedNuggetsView?= null
    private var logTag = "SUPERHOMEHEADERFRAG"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens before any view exists, so a tab event that arrives before
        // onCreateView runs updateTabLayout while the view fields are still null.
        EventBus.getDefault().register(this)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(AppResources.layout.fragment_super_home_header, container, false)
        bindViews(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only a subscriber that is actually registered, ending tab events for the
        // rest of this instance's life.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
    companion object {
        @JvmStatic
        fun newInstance(): SuperHomeHeaderFragment {
            return SuperHomeHeaderFragment()
        }
    }

    override fun onPause() {
        super.onPause()
        // The pinned nuggets view has its own pause and resume handling and gets it only through
        // these forwards.
        pinnedNuggetsView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        pinnedNuggetsView?.onResume()
    }

    override fun onClick(v: View?) {

    }


    /**
     * Runs only with a non-empty organization and a signed-in user, and reads every form action
     * for this user under forms/Lookups/<uid>/actionOn once before handing the list to
     * updateFormCount.
     */
    private fun loadFormActions() {

        val org = DataUtils.getOrganization(context)

        if (org != null && org.isNotEmpty() && Helper.getUser(context) != null) {

            val formsRef = Helper.clientOrgRef(context).child(org).child("forms").child("Lookups").child(Helper.getUserUid(context)).child("actionOn")
            // keepSynced keeps this location mirrored in the local cache, so later single reads
            // can be answered without a fresh fetch.
            formsRef.keepSynced(true)
            formsRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // A missing node gives a null value, and then the form count view keeps
                    // whatever text it already had instead of showing 0.
                    if (snapshot.value != null) {
                        val formsList = ArrayList<FormActionOn>()
                        snapshot.children.forEach { dataSnapshot: DataSnapshot ->
                            val formActionOn = dataSnapshot.getValue(FormActionOn::class.java)
                            if (formActionOn != null) {
                                // The database key is copied onto the model because getValue fills
                                // only the child's fields, not its key.
                                val key = dataSnapshot.key as String
                                formActionOn.key = key
                                formsList.add(formActionOn)
                            }

                        }
                        updateFormCount(formsList)
                    }

                }

                override fun onCancelled(error: DatabaseError) {
                    Log.d("formCountError", error.message)
                }
            })

        }
    }



    /**
     * Counts the form actions that are still due and writes the total as text, which is "0" for a
     * null or empty list.
     */
    private fun updateFormCount(formActionList: ArrayList<FormActionOn>?) {
        var count = 0
        formActionList?.forEach {
            val lastFilled: Long = it.lastFilled
            val remindedAt = it.remindedAt
            val completeBy = it.completeBy
            Log.d("formActionOn", "lasFilled:" + lastFilled + ",reminedAt" + remindedAt + ",completeBy" + completeBy)
            // Due means a reminder came after the last fill, or the last fill is past the
            // deadline, and the deadline has not passed yet: lastFilled 100, remindedAt 200,
            // completeBy 500 counts at now 300 but not at now 600.
            if (remindedAt > lastFilled || lastFilled > completeBy) {
                if (Date().time <= completeBy) {
                    count += 1
                }
            }
        }
        formCountView?.text = "$count"
    }

    /**
     * Counts the user's tasks whose numeric deadline lies between the fixed lower bound and the
     * end of today, so overdue tasks are counted along with today's.
     */
    private fun loadTaskCount() {
        val org = DataUtils.getOrganization(context)
        val startOfDay = TimeUtils.startOfDay(Date().time)
        val endOfDay = TimeUtils.endOfDay(Date().time)
        if (org != null && org.isNotEmpty()) {
            val startDateInSeconds = 1000000000L

            val databaseReference = Helper.clientOrgRef(context).child(org).child("userFeed").child(Helper.getUserUid(context)).child("tasks")
            // Under Firebase ordering, children with no deadline or a non-numeric one fall outside
            // a numeric startAt and endAt range and are left out.
            val query = databaseReference.orderByChild("deadline").startAt(startDateInSeconds.toDouble()).endAt(endOfDay.toDouble())
            query.keepSynced(true)
            query.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    Log.d(logTag, "tasksCount" + snapshot.childrenCount)
                    tasksCountView?.text = "" + snapshot.childrenCount
                }

                override fun onCancelled(error: DatabaseError) {

                }
            })

        }


    }

    /**
     * Counts children of the user's tasklist node whose numeric createdAt is at least the fixed
     * bound, and shows the same number in both tasklist views.
     */
    private fun loadTasklistCount() {
        val org = DataUtils.getOrganization(context)
        if (org != null && org.isNotEmpty()) {
            val startDateInSeconds = 1000000000L
            val databaseReference = Helper.clientOrgRef(context).child(org).child("userFeed").child(Helper.getUserUid(context)).child("tasklist")
            val query = databaseReference.orderByChild("createdAt").startAt(startDateInSeconds.toDouble())
            query.keepSynced(true)
            query.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    Log.d(logTag, "issueCount" + snapshot.childrenCount)
                    tasklistCountView?.text = "" + snapshot.childrenCount
                    tasklistTotalView?.text = "" + snapshot.childrenCount
                }

                override fun onCancelled(error: DatabaseError) {

                }
            })

        }
    }

    /**
     * Counts the user's course entries the same way as loadTasklistCount, choosing the node name
     * from the stored tab contents.
     */
    private fun loadCourseCount() {
        val org = DataUtils.getOrganization(context)
        Date().time
        val startDateInSeconds = 1000000000L

        var key = "course"
        val tabsView = SharePrefUtils.getString(context, "Knownuggets", "all_tab_contents","feed").lowercase(Locale.ROOT)
        // This is a substring test on the whole lower-cased string, so "feed,lms" switches the
        // node to "courses" while "feed,learn" keeps "course".
        if (tabsView.contains("lms")) {
            key = "courses"
        }
        if (org != null && org.isNotEmpty()) {
            val databaseReference = Helper.clientOrgRef(context).child(org).child("userFeed").child(Helper.getUserUid(context)).child(key)
            val query = databaseReference.orderByChild("createdAt").startAt(startDateInSeconds.toDouble())
            query.keepSynced(true)
            query.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    Log.d(logTag, "courseCount" + snapshot.childrenCount)
                    courseCountView?.text = "" + snapshot.childrenCount
                    courseTotalView?.text = "" + snapshot.childrenCount
                }

                override fun onCancelled(error: DatabaseError) {

                }
            })

        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the visibility changes in
     * updateTabLayout need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabSwitched(superHomeTabResumeEvent: SuperHomeTabResumeEvent) {
        updateTabLayout()
    }


    /**
     * Sets the visibility of each header block from the tab list and starts a count load for every
     * count block it shows, so each tab event starts fresh reads.
     */
    private fun updateTabLayout() {
        Log.d(logTag, "setlayout")
        val tabsView = SharePrefUtils.getString(context, "Knownuggets", "all_tab_contents","feed").lowercase(Locale.ROOT)
        val allTabs = SharePrefUtils.getString(context, "Knownuggets", "bottom_tab_strings","feed").lowercase(Locale.ROOT)
        val moreTabs = SharePrefUtils.getString(context, "Knownuggets", "more_tab_contents","").lowercase(Locale.ROOT)
        // Entries are lower-cased and trimmed, so "Feed, Tasklist" gives ["feed", "tasklist"].
        var tabs = tabsView.split(",").map { it.trim() }
        val moreTabsList = moreTabs.split(",").map { it.trim() }
        // Without a "more" tab, the bottom tab strings decide which status blocks are shown
        if(!tabs.contains("more")){
            tabs = allTabs.split(",").map { it.trim() }
        }
        Log.d("tabs",tabs.toString())

        // True only when tasklist, issuelist, learn and forms are all shown
        var allStatusTabs = false
        // The status row shows when at least one of the count tabs is present.
        if (tabs.contains("tasklist") || tabs.contains("issuelist") || tabs.contains("learn") || tabs.contains("form") || tabs.contains("forms")) {
            statusLayout?.visibility = View.VISIBLE
        } else {
            statusLayout?.visibility = View.GONE

        }
        // The "tasklist" tab loads from the tasks node, while the "issuelist" tab below loads from
        // the tasklist node.
        if (!tabs.contains("tasklist")) {
            tasklistLayout?.visibility = View.GONE
            allStatusTabs = false
        } else {
            tasklistLayout?.visibility = View.VISIBLE
            loadTaskCount()
            allStatusTabs = true
        }
        if (!tabs.contains("issuelist")) {
            issueListLayout?.visibility = View.GONE
            allStatusTabs = false
        } else {
            issueListLayout?.visibility = View.VISIBLE
            loadTasklistCount()
        }
        // Any of "learn", "course" or "lms" shows the learn block and loads the course count.
        if (!tabs.contains("learn") && !tabs.contains("course") && !tabs.contains("lms")) {
            learnLayout?.visibility = View.GONE
            allStatusTabs = false
        } else {
            learnLayout?.visibility = View.VISIBLE
            loadCourseCount()
        }
        if (!tabs.contains("shifts") && !tabs.contains("shift")) {
            shiftView?.visibility = View.GONE
        } else {
            shiftView?.visibility = View.VISIBLE
        }
        // && binds tighter than ||, so the time view hides when neither time nor attendance is
        // listed, or whenever a shift tab is listed: ["time", "shift"] hides it and shows the
        // shift view instead.
        if (!tabs.contains("time")&&!tabs.contains("attendance")||tabs.contains("shifts")||tabs.contains("shift")){
            timeView?.visibility=View.GONE
        }else  {
            timeView?.visibility=View.VISIBLE
        }

        // Both "form" and "forms" count as the forms tab, and only then are form actions read.
        if (!tabs.contains("forms") && !tabs.contains("form")) {
           formsLayout?.visibility = View.GONE
            allStatusTabs = false
        } else {
            formsLayout?.visibility = View.VISIBLE
            loadFormActions()
        }
        if (allStatusTabs) {
            footerLayout?.visibility = View.GONE
        } else {
            footerLayout?.visibility = View.GONE
        }
    }

    /**
     * Looks up the status, shift, time and pinned nuggets views, hands the click listener to the
     * layout fields, then runs updateTabLayout once the views exist.
     */
    private fun bindViews(view: View?) {
        statusLayout = view?.findViewById(AppResources.id.statusLayout)
        shiftView = view?.findViewById(AppResources.id.shiftHomeView)
        timeView= view?.findViewById(AppResources.id.homeTimeView)
        pinnedNuggetsView= view?.findViewById(AppResources.id.pinnedNuggetsView)

        tasklistLayout?.setOnClickListener(this)

        learnLayout?.setOnClickListener(this)

        tasksLayout?.setOnClickListener(this)

        issueListLayout?.setOnClickListener(this)

        moreLayout?.setOnClickListener(this)

        formsLayout?.setOnClickListener(this)
        updateTabLayout()
    }
}
