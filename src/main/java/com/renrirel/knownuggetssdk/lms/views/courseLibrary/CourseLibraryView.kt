/*
 * A ConstraintLayout that loads course library sections and their course items through
 * CourseLibraryLoader callbacks, keeps the sections in sectionList ordered by seq, and shows them
 * in a vertical RecyclerView through CourseLibraryAdapter. Each section that is reported triggers
 * its own item load. A section reaches the list only when renderList runs after its first new
 * item. A course click fetches that course's details and opens the detail view. While the view is
 * attached to a window, it listens on EventBus for LMSLaunchNextCourseEvent and opens the latest
 * unconsumed course.
 */
package com.renrirel.knownuggetssdk.lms.views.courseLibrary

import android.app.Activity
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.courselibrary.CourseLibraryLoader
import databinding.CourseLibraryBinding
import nextcourse.NextCourseLaunch
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.bus.events.LMSLaunchNextCourseEvent
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseFBHelper
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSSingleCourseFBHelper
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.adapter.CourseLibraryAdapter
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.callbacks.CourseLibrarySectionItemsCallback
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.callbacks.CourseLibrarySectionsCallback
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.CourseLibrarySection
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.CourseLibrarySectionItem
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CourseLibraryView : ConstraintLayout {

    private var mViewBinding: CourseLibraryBinding? = null

    /**
     * The same list object is handed to the adapter in setRecyclerView. The loader callbacks
     * change it in place and then call notifyDataSetChanged.
     */
    internal var sectionList: ArrayList<CourseLibrarySection> = ArrayList()
    internal var mCourseLibraryAdapter: CourseLibraryAdapter? = null

    /**
     * Time of the last accepted course click, in milliseconds. It is used for the 2000 ms click
     * guard.
     */
    private var mLastClickTime: Long = 0L

    /**
     * Passed on to launchCourseDetailView when a course is clicked. It stays null until
     * setLMSCallbackListener is called.
     */
    private var mLmsCourseViewCallBack: KnowNuggetsSDK.LMSCourseViewCallBack? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * The binding is inflated first so that showProgress can reach the progress view. Loading
     * starts before the adapter exists, so a callback that arrives before setRecyclerView finds
     * mCourseLibraryAdapter null and skips the notify.
     */
    private fun init(context: Context) {
        mViewBinding = CourseLibraryBinding.inflate(LayoutInflater.from(context), this, true)

        fetchSections()

        setRecyclerView()
    }

    private fun fetchSections() {
        showProgress()

        CourseLibraryLoader.loadUserSections(context, object : CourseLibrarySectionsCallback {
            // Empties the list without notifying the adapter.
            override fun onClearSection() {
                sectionList.clear()
            }

            override fun onDbError() {
                this@CourseLibraryView.hideProgress()
                showEmptyList()
            }


            // The section is not added here. It joins sectionList only through renderList, once
            // its items begin to arrive.
            override fun onSectionsAdded(section: CourseLibrarySection) {
                fetchSectionItems(section)
            }

            override fun onSectionRemoved(section: CourseLibrarySection) {
                removeCourseSection(section)
            }

        })
    }

    private fun removeCourseSection(courseSection: CourseLibrarySection) {
        // Matches by id rather than by instance, so a removal event that carries a different
        // object still finds the section.
        val indexOfSection = sectionList.indexOfFirst { it.id == courseSection.id }
        if (indexOfSection > -1) {
            sectionList.removeAt(indexOfSection)
            mCourseLibraryAdapter?.notifyDataSetChanged()
        }
    }

    private fun fetchSectionItems(section: CourseLibrarySection) {
        // Each section gets its own item list, captured by the callback below. It becomes that
        // section's sectionItems.
        val itemList: ArrayList<CourseLibrarySectionItem> = ArrayList()

        CourseLibraryLoader.loadCategoryCourses(
            context,
            section.id,
            object : CourseLibrarySectionItemsCallback {
                // Clears the items and drops the section from sectionList by id. A later
                // onSectionItemAdded puts the section back through renderList.
                override fun onClearItem(sectionId: String) {
                    itemList.clear()
                    val indexOfItem = sectionList.indexOfFirst { it.id == sectionId }
                    if (indexOfItem != -1) {
                        sectionList.removeAt(indexOfItem)
                    }
                }

                override fun onDbError() {
                    this@CourseLibraryView.hideProgress()
                    showEmptyList()
                }

                override fun onSectionItemAdded(
                    sectionItem: CourseLibrarySectionItem,
                    sectionName: String
                ) {

                    // An item whose id is already in itemList is ignored, so repeated add events
                    // do not duplicate rows.
                    val indexOfItem = itemList.filter { it.id == sectionItem.id }

                    if (!indexOfItem.any()) {

                        itemList.add(sectionItem)
                        section.sectionItems = itemList
                        section.name = sectionName
                        mCourseLibraryAdapter?.notifyDataSetChanged()

                        // Every new item schedules a renderList call 500 ms later. Calls after the
                        // first one return early while sectionList still contains the section.
                        Handler(Looper.getMainLooper()).postDelayed({
                            renderList(section)
                        }, 500)
                    }

                }

                override fun onSectionItemRemoved(sectionItem: CourseLibrarySectionItem) {
                    Log.d("sectionItemsAdded", "" + sectionItem.id)
                    removeSectionItem(sectionItem)
                }

            })
    }

    /**
     * Scans every section, so the item is removed from each section that holds it. Within a single
     * section, only the first equal entry is removed.
     */
    internal fun removeSectionItem(sectionItem: CourseLibrarySectionItem) {
        for (i in sectionList.indices) {
            if (sectionList[i].sectionItems.contains(sectionItem)) {
                val index = sectionList[i].sectionItems.indexOf(sectionItem)
                sectionList[i].sectionItems.removeAt(index)
                mCourseLibraryAdapter?.notifyDataSetChanged()
                Log.d("sectionItemR", "Success")
            }
        }
    }

    /**
     * Sections are added once and then re-sorted by seq. For example, adding a section with seq 3
     * and then one with seq 1 gives the order [1, 3].
     */
    internal fun renderList(section: CourseLibrarySection) {
        Log.d("sectionItemsRL1", "" + section.key)

        if (sectionList.contains(section)) {
            return
        }

        Log.d("sectionItemsRL2", "" + section.key)

        hideEmptyListText()

        sectionList.add(section)

        hideEmptyListText()

        if (sectionList.size > 1) {
            sectionList.sortBy { it.seq }
        }

        hideProgress()

        Log.d("CLsize", "" + section.sectionItems)

        mCourseLibraryAdapter?.notifyDataSetChanged()
    }

    /**
     * Attaches the adapter to the binding's RecyclerView with a vertical LinearLayoutManager. The
     * adapter is given sectionList and a click listener.
     */
    private fun setRecyclerView() {
        mCourseLibraryAdapter = CourseLibraryAdapter()
        mCourseLibraryAdapter?.setCourseSectionList(sectionList)

        mCourseLibraryAdapter?.setCourseClickListener(object :
            LMSCourseListView.LMSCourseClickListener {
            override fun onLMSCourseClicked(lmsData: HashMap<String, Any>) {
                // Clicks closer together than 2000 ms are dropped. For example, if a click at
                // 10000 is accepted, a click at 11500 is ignored, and a click at 12000 is accepted
                // and becomes the new mLastClickTime.
                val mNow = System.currentTimeMillis()
                if (mNow - mLastClickTime < 2000) return
                mLastClickTime = mNow

                // Looks up the course by the clicked item's "key" value and opens the detail view
                // with the fetched data and completion flag.
                LMSSingleCourseFBHelper.callCourseDetails(
                    context, lmsData.getString("key"),
                    object : LMSSingleCourseFBHelper.LMSCourseForUserFBCallback {
                        override fun onLMSCourseForUserSuccess(
                            lmsData: HashMap<String, Any>,
                            isCompleted: Boolean
                        ) {
                            LMSCourseListView.launchCourseDetailView(
                                context,
                                lmsData,
                                isCompleted,
                                "",
                                false,
                                mLmsCourseViewCallBack
                            )
                        }

                        // A failed lookup is ignored, so the click shows nothing.
                        override fun onLMSCourseForUserFailed(msg: String) {
                        }
                    })
            }
        })

        mViewBinding?.recyclerView?.adapter = mCourseLibraryAdapter
        mViewBinding?.recyclerView?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mViewBinding?.recyclerView?.setHasFixedSize(true)
    }

    private fun hideEmptyListText() {
        mViewBinding?.recyclerView?.visibility = View.VISIBLE
        mViewBinding?.emptyView?.visibility = View.GONE
    }

    internal fun showEmptyList() {
        mViewBinding?.recyclerView?.visibility = View.GONE
        mViewBinding?.emptyView?.visibility = View.VISIBLE
    }

    /**
     * The 15000 ms timer always fires, even while loading is still running. It hides the progress
     * view and shows the empty view only if no section has been rendered by then.
     */
    private fun showProgress() {
        mViewBinding?.progress?.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({
            this@CourseLibraryView.hideProgress()
            if (sectionList.size == 0)
                showEmptyList()
        }, 15000)
    }

    internal fun hideProgress() {
        mViewBinding?.progress?.visibility = View.GONE
    }

    fun setLMSCallbackListener(lmsCourseViewCallBack: KnowNuggetsSDK.LMSCourseViewCallBack) {
        mLmsCourseViewCallBack = lmsCourseViewCallBack
    }

    fun afterTextChanged(s: String, isCompletedView: Boolean = false) {

        // Returns early until setRecyclerView has created the adapter.
        if (mCourseLibraryAdapter == null) {
            return
        }

        // Blank or whitespace-only input clears the current filter. Other input is
        // lowercased with the default locale before filtering.
        if (s.trim().isNotEmpty()) {
            mCourseLibraryAdapter?.filter?.filter(s.lowercase(Locale.getDefault()))
        } else {
            mCourseLibraryAdapter?.filter?.filter("")
        }
    }

    fun onTextChanged(s: String) {
    }

    fun onEditorAction(s: String) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Checks isRegistered first because EventBus rejects registering the same subscriber
        // twice. Re-attaching the view would otherwise fail.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Unregistering on detach stops a removed view from handling next-course events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. The launched flag lives on the event object, so when several
     * subscribers get the same event, only the first one to see it acts on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLMSNextCourseEventCalled(lmsLaunchNextCourseEvent: LMSLaunchNextCourseEvent) {
        if (lmsLaunchNextCourseEvent.launched) {
            // event is already consumed
            return
        }

        lmsLaunchNextCourseEvent.launched = true

        Log.d("eventBus", "LMSLaunchNextCourseEvent called " + NextCourseLaunch.isNextCourseEnabled())

        if (NextCourseLaunch.isNextCourseEnabled()) {
            // The overlay is hidden after 1000 ms or when course data arrives, whichever comes
            // first. The delayed hide requires the view's context to be an Activity.
            mViewBinding?.overlay?.overlayView?.visibility = View.VISIBLE
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    (context as Activity).runOnUiThread {
                        mViewBinding?.overlay?.overlayView?.visibility = View.GONE
                    }
                }, 1000
            )

            // Fetches the latest unconsumed course and opens its detail view when data arrives. A
            // failure leaves nothing further to show.
            LMSCourseFBHelper.fetchLatestUnconsumedCourse(
                context,
                object : LMSCourseListView.LMSUnconsumedCourseCallback {
                    override fun onLMSDataReceived(
                        lmsData: HashMap<String, Any>,
                        isCompletedCourse: Boolean
                    ) {
                        mViewBinding?.overlay?.overlayView?.visibility = View.GONE
                        // Always launches with the completed flag set to false, whatever
                        // isCompletedCourse reports.
                        LMSCourseListView.launchCourseDetailView(
                            context,
                            lmsData,
                            false
                        )
                    }

                    override fun onLMSDataFailed() {
                        //Do nothing
                    }
                })
        }
    }

}
