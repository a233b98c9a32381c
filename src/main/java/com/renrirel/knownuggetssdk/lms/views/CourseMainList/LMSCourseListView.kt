/*
 * Shows a user's course and journey feed as a scrolling list, kept current from a live feed,
 * sorted newest first and filtered or searched from a box above it. `init` reads the `coursesType`
 * attribute, builds the views and adapter, then subscribes to the feed; each feed callback adds,
 * replaces or removes entries in `mLmsCourseList` and pushes the whole list back to
 * `LMSCourseAdapter`. Reaching the list's bottom widens the page by 10 and subscribes again.
 * Tapping an entry goes through `launchCourseDetailView`, which resolves a language, stores the
 * course in the read-once `LMSCourseDataHolder` singleton and opens the language, course or
 * journey screen. EventBus events drive the "next course" launch and hand finish analytics back to
 * the client.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseMainList

import state.BaseNuggetActivity
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.bus.events.LMSCourseViewFinishEvent
import com.renrirel.knownuggetssdk.bus.events.LMSLaunchNextCourseEvent
import com.renrirel.knownuggetssdk.lms.activities.LMSCourseModulesActivity
import com.renrirel.knownuggetssdk.lms.activities.LMSJourneyListActivity
import com.renrirel.knownuggetssdk.lms.activities.LanguageSelectionActivity
import com.renrirel.knownuggetssdk.lms.analytics.LMSAnalyticsHelper
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.adapter.LMSCourseAdapter
import com.renrirel.knownuggetssdk.lms.views.certificates.CertificateData
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent
import com.renrirel.knownuggetssdk.modelClasses.lmsCallback.LMSCourseAnalytics
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension
import com.renrirel.knownuggetssdk.views.search.SearchDbHelper

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One class serves two modes chosen in XML: the active-course list, which marks items received,
 * raises analytics and updates the LEARN bubble, and the completed-course list, which does none of
 * these and only filters locally.
 */
class LMSCourseListView : RelativeLayout {
    /**
     * Set once in `init` from the XML attribute and read by nearly every step, so it must not
     * change after the feed listener is attached.
     */
    private var isCompletedCourse = false
    private var mContext: Context? = null
    /**
     * Holds the raw `coursesType` attribute; only the value "completedCourses" switches the view
     * into completed mode.
     */
    private var mCoursePageType: String? = ""
    private var mLMSCourseAdapter: LMSCourseAdapter? = null
    /**
     * Backing list of feed maps, created in `setRecyclerView`, deduplicated by the "key" entry and
     * kept sorted by "feedCreatedAt" descending.
     */
    private var mLmsCourseList: ArrayList<HashMap<String, Any>>? = null
    private var mLmsCallbackListener: LMSCallbackListener? = null
    private var mProgressBar: ProgressBar? = null
    private var mRVCourseList: RecyclerView? = null
    private var mTransitionLoader: View? = null
    private var mTvNoContentMessage: TextView? = null
    private var cvSearch: CardView? = null
    /**
     * Page counter; the feed request size is this times 10, so it starts at 10 and grows by 10 per
     * bottom-reach.
     */
    private var mPaginationIncrementer = 1

    /* if Search query is available then call Real Time Search API to fetch lms data*/
    private var etSearch: EditText? = null
    private var ivClear: ImageView? = null
    private var ivSearchIcon: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var filteredText: String? = ""
    /**
     * Replaced on every qualifying keystroke so that only the last pending search survives its 2
     * second delay.
     */
    private var mRpcDebounceTimer = Timer()
    val TAG = "KNOW_COURSE_LOG"

    /**
     * Every constructor ends in `init`, which loads data and registers listeners, so merely
     * inflating this view starts a feed subscription.
     */
    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * method to raise analytics event if lms is received
     */
    private fun doOnLmsDataAdded(lmsData: HashMap<String, Any>) {
        // A map whose "key" is already listed is ignored entirely, so a repeated add from the feed
        // is a no-op rather than a duplicate.
        if (indexOf(lmsData) == -1) {
            Log.d("lmsData", "add $lmsData")
            // The "isReceived" flag marks items already acknowledged; without this check each
            // fresh subscription, including pagination re-subscriptions, would report them again.
            if (!lmsData.containsKey("isReceived")) {
                if (!isCompletedCourse) {
                    val lmsKey = lmsData.getString("key")
                    if (!lmsKey.isNullOrEmpty()) {
                        LMSCourseFBHelper.markNuggetAsReceived(context, lmsKey)
                    }
                }
                // "subType" tells a course ("level-3") from a journey ("level-4"); anything
                // missing or non-String counts as neither.
                val type = if (lmsData.containsKey("subType") && lmsData["subType"] is String) lmsData["subType"] as String else ""
                if (isCompletedCourse.not()) {
                    when {
                        // The item key goes into a different argument slot of
                        // `raiseReceivedAnalytics` for a course than for a journey; other subtypes
                        // raise nothing.
                        type == "level-3" -> {
                            LMSAnalyticsHelper.raiseReceivedAnalytics(context, null, lmsData["key"] as? String, lmsData["shareId"] as? String)
                        }

                        type == "level-4" -> {
                            LMSAnalyticsHelper.raiseReceivedAnalytics(context, lmsData["key"] as? String, null, lmsData["shareId"] as? String)
                        }
                    }
                }
            }
            // Only maps carrying both "classificationType" and "feedCreatedAt" are listed, but the
            // adapter is still refreshed either way.
            if (isValidCourse(lmsData)) {
                mLmsCourseList?.add(lmsData)
                if (isCompletedCourse.not()) {
                    // Signals a new item for the LEARN bubble once per valid added item, active
                    // mode only.
                    EventBus.getDefault().post(BubbleEvent("LEARN", true))
                }
            }
            // Sorting before pushing keeps the adapter's rows ordered newest first after every
            // insertion.
            sortLmsCourseList()
            mLMSCourseAdapter?.setLMSCourseList(mLmsCourseList, isCompletedCourse)
        }
    }

    private fun doOnLmsDataChanged(lmsChangedData: HashMap<String, Any>) {
        // A changed item is replaced in place only when it is already listed and still valid;
        // otherwise the list is left as is but re-sorted and re-pushed.
        val i = indexOf(lmsChangedData)
        Log.d("lmsData", "change" + lmsChangedData + " i" + i)
        if (i != -1) {
            if (isValidCourse(lmsChangedData)) {
                mLmsCourseList?.set(i, lmsChangedData)
            }
        }
        sortLmsCourseList()
        mLMSCourseAdapter?.setLMSCourseList(mLmsCourseList, isCompletedCourse)
    }

    /**
     * Removes by matching "key"; the adapter is refreshed even when nothing matched.
     */
    private fun doOnLmsDateRemoved(lmsDeletedData: HashMap<String, Any>) {
        val i = indexOf(lmsDeletedData)
        Log.d("lmsData", "remove $lmsDeletedData i$i")
        if (i != -1) {
            mLmsCourseList?.removeAt(i)
        }
        mLMSCourseAdapter?.setLMSCourseList(mLmsCourseList, isCompletedCourse)
        // When the last item goes, the LEARN bubble is cleared (active mode) and the empty message
        // replaces the list.
        if (mLmsCourseList?.isEmpty() == true) {
            if (!isCompletedCourse) {
                EventBus.getDefault().post(BubbleEvent("LEARN", false))
            }
            showEmptyMessage()
        }
    }

    /**
     * Online search of "courses" through `SearchDbHelper`; results replace the adapter's rows via
     * its search-list setter rather than touching `mLmsCourseList`.
     */
    internal fun doRpcSearch(searchText: String) {
        SearchDbHelper.getSearchMapResult(context, searchText, "courses", "")
            .continueWith {
                hideRPChideProgress()
                // A null or empty result is treated the same as no match and shows a dialog
                // instead of changing the list.
                if (it.result != null && !it.result.isEmpty()) {
                    Log.d("rpcCourseResult", "" + it.result)
                    /*set search adapter */
                    mLMSCourseAdapter?.setLMSSearchResultCourseList(it.result as ArrayList<HashMap<String, Any>>, isCompletedCourse)
                } else {
                    AlertDialogHelper.showTitleMessageDialog(context, "No Search Result", "Sorry, we could not find any content matching your search query", false, true, null)
                }

                return@continueWith null
            }
    }

    /**
     * Reverses `showRPCsearchProgress`: brings back the magnifier icon and hides the small spinner
     * in the search box.
     */
    private fun hideRPChideProgress() {
        if (ivSearchIcon != null) {
            ivSearchIcon?.visibility = View.VISIBLE
        }
        if (progressBar != null) {
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * Linear search by the "key" entry; a map without a String "key" never matches, so it always
     * counts as absent and returns -1.
     */
    private fun indexOf(lmsData: HashMap<String, Any>): Int {
        if (mLmsCourseList == null) {
            return -1
        } else {
            for (i in mLmsCourseList!!.indices) {
                val element = mLmsCourseList!![i]
                val key = lmsData["key"] as? String  //unique id used in db
                if (key != null && key == element["key"]) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * method to check if lms data is of valid type
     */
    private fun isValidCourse(lmsData: HashMap<String, Any>): Boolean {
        // Both fields are needed later: "feedCreatedAt" is the sort key and "classificationType"
        // is expected by the adapter rows.
        return lmsData.containsKey("classificationType") && lmsData.containsKey("feedCreatedAt")
    }

    /**
     * method to check log input
     */
    private fun log(context: Context?, msg: String?) {
        if (context == null) {
            Log.e(TAG, "Application context cannot be null.")
            return
        }
        if (msg == null || msg.isEmpty()) {
            Log.e(TAG, "Log message cannot be null.")
        }
    }

    /**
     * method to set lms feed listener to user lms feed
     */
    private fun setListenerForLMSFeed() {
        // Can run more than once: at start and after each bottom-reach with a larger page size.
        // Entries already listed are skipped by `indexOf`, so only new ones are appended.
        showProgress()

        //calculating time taken to get data
        val finalStartTime = System.currentTimeMillis()

        // For example, after two bottom-reaches the counter is 3 and 30 items are requested.
        val pageIncrementer: Int = mPaginationIncrementer * 10
            LMSCourseFBHelper.setListenerForLMSCourse(context, isCompletedCourse, pageIncrementer, object : LMSFBCallback {
                override fun onLMSDataReceived(lmsData: HashMap<String, Any>, isCompletedCourse: Boolean) {
                    // The first received item swaps the spinner for the list; later items repeat
                    // this harmlessly.
                    hideProgress()
                    showRvView()
                    doOnLmsDataAdded(lmsData)
                    val diff = System.currentTimeMillis() - finalStartTime
                    // Elapsed time from subscription to this item; the non-negative check drops
                    // readings made after a backwards clock change.
                    if (finalStartTime != 0L && diff >= 0) {
                        log(context, "LMS_COURSE_SUCCESS~Diff in ms $diff")
                    }
                }

                override fun onLMSDataDeleted(lmsDeletedData: HashMap<String, Any>) {
                    doOnLmsDateRemoved(lmsDeletedData)
                }

                override fun onLMSDataChanged(lmsChangedDate: HashMap<String, Any>) {
                    doOnLmsDataChanged(lmsChangedDate)
                }

                // Any feed failure shows the empty message, even if items were already listed.
                override fun onLMSDataFailed() {
                    hideProgress()
                    showEmptyMessage()
                    log(context, "LMS_COURSE FAILED")
                }
            })
    }

    /**
     * Listener Method for search button
     * 1. Set searchText filter according to data on search Button click action
     * 2. update adapter list
     */
    private fun setSearchListener() {
        // Completed mode always filters locally; active mode searches online when connected and
        // filters otherwise, and the hint says which.
        if (isCompletedCourse) etSearch!!.setHint(R.string.filter) else
            if (NetworkUtils.isConnected(context)) etSearch!!.setHint(R.string.search)
            else etSearch!!.setHint(R.string.filter)

        etSearch!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                Log.d("courseadapter", "131 s$s")
                // Only user typing in a focused field is handled; text set while the field is
                // unfocused passes through without effect.
                if (etSearch!!.hasFocus()) {
                    this@LMSCourseListView.onEditorAction(s.toString())
                    if (!isCompletedCourse) {
                        // `onTextChanged` runs before `afterTextChanged`, so this hides the
                        // spinner first and `afterTextChanged` may show it again for a new
                        // debounced search.
                        hideRPChideProgress()
                    }
                    // The clear button appears only when the text has something other than
                    // whitespace or control characters.
                    if (s.toString().trim { it <= ' ' }.isEmpty()) {
                        ivClear?.visibility = View.GONE
                    } else {
                        ivClear?.visibility = View.VISIBLE
                    }

                } else {
                    return
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Hands the text and this view's mode to the shared filtering and search logic.
                if (etSearch!!.hasFocus()) {
                    Log.d("courseadapter", "149 s$s")
                    this@LMSCourseListView.afterTextChanged(s.toString(), isCompletedCourse)
                }
            }
        })
        // Consumes only the keyboard's search action by returning true; other actions return false
        // so the default handling still runs.
        etSearch!!.setOnEditorActionListener { _view, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Log.d("courseadapter", "159 s" + _view.text)
                val search = etSearch!!.text.toString().lowercase(Locale.ROOT)
                this@LMSCourseListView.onEditorAction(search)
                true
            } else false
        }
        // Empties the field; the watcher above then re-filters with "" if the field has focus,
        // which restores the full list.
        ivClear!!.setOnClickListener {
            etSearch!!.setText("")
        }
    }

    /**
     * Swaps the search icon for the small progress bar while an online search is pending.
     */
    private fun showRPCsearchProgress() {
        if (ivSearchIcon != null) {
            ivSearchIcon?.visibility = View.GONE
        }
        if (progressBar != null) {
            progressBar?.visibility = View.VISIBLE
        }
    }

    /**
     * method to sort lms course list by FEED_CREATED_AT date
     */
    private fun sortLmsCourseList() {
        // Lists of 0 or 1 items are already ordered, so sorting is skipped.
        if (mLmsCourseList != null && mLmsCourseList!!.size > 1) {
            // Values that are not Long sort as 0 and fall to the end; for example timestamps 100,
            // 300, 200 become 300, 200, 100.
            mLmsCourseList?.sortByDescending {
                (it["feedCreatedAt"] as? Long ?: 0L)
            }
        }
    }

    /**
     * Handle custom logic here based on filtered text returned through editable text watcher
     */
    fun afterTextChanged(s: String, isCompletedView: Boolean = false) {
        // Nothing happens until `setRecyclerView` has created the adapter.
        if (mLMSCourseAdapter != null) {
            if (s.isNotEmpty()) {  //Means we have data in the search box
                // Text that is only whitespace is neither searched nor filtered, so the previous
                // rows stay shown.
                if (s.trim { it <= ' ' }.isEmpty()) {
                    return
                }
                // Online search applies only to the active list on a connected device; everything
                // else filters the adapter locally.
                if (NetworkUtils.isConnected(context) && !isCompletedView
                ) {
                    showRPCsearchProgress()
                    //debouncer
                    mRpcDebounceTimer.cancel()
                    val debounceTimer = Timer()
                    mRpcDebounceTimer = debounceTimer
                    debounceTimer.schedule(
                        object : TimerTask() {
                            override fun run() {
                                // Queries under 2 trimmed characters never reach the server.
                                if (s.trim { it <= ' ' }.length >= 2) {
                                    doRpcSearch(
                                        s
                                    )
                                }
                                // Cancelling the one-shot timer after it fires ends its background
                                // thread.
                                debounceTimer.cancel()
                            }
                        },
                        2000L
                    )
                } else {
                    // Local filtering lowercases with `Locale.ROOT`, giving the same result on any
                    // device language.
                    filteredText = s.lowercase(Locale.ROOT)
                    mLMSCourseAdapter?.filter?.filter(s.lowercase(Locale.ROOT))
                }
            } else {
                // An empty string passed to the filter shows the adapter's full list again.
                filteredText = s.lowercase(Locale.getDefault())
                mLMSCourseAdapter?.filter?.filter(s.lowercase(Locale.getDefault()))
            }
        }
    }

    /**
     * Hide Progress Bar after data is Fetched
     */
    fun hideProgress() {
        mProgressBar?.visibility = View.GONE
    }

    fun init(context: Context?, attrs: AttributeSet?) {
        mContext = context
        // Inflating with `this` as root attaches the layout's children directly to this
        // `RelativeLayout`.
        val view = LayoutInflater.from(context).inflate(R.layout.lms_layout_course_list_view, this)
        //read course page type from custom view xml attributes
        val styleable = R.styleable.LMSCourseListView
        // A null context fails here, before any view exists.
        val attributes = context!!.obtainStyledAttributes(attrs, styleable, 0, 0)
        try {
            mCoursePageType = attributes.getString(R.styleable.LMSCourseListView_coursesType)
            // Any other attribute value, including none, gives the active-course mode.
            isCompletedCourse = mCoursePageType == "completedCourses"
        } finally {
            // Typed attributes must be recycled, so the `finally` runs even if reading fails.
            attributes.recycle()
        }
        // Order matters: views must be found before the adapter is attached, the list and adapter
        // must exist before feed data arrives, and the search views must exist before their
        // listeners are set with `!!`.
        initView(view)
        setRecyclerView()
        setListenerForLMSFeed()
        setSearchListener()
        // Registration lets the `@Subscribe` methods below receive events; `onDetachedFromWindow`
        // undoes it.
        EventBus.getDefault().register(this)
    }

    /**
     * Method to initialize/fetch view instances
     */
    fun initView(view: View) {
        mRVCourseList = view.findViewById(R.id.lms_rv_course_list)
        mProgressBar = view.findViewById(R.id.lmsProgress)
        mTvNoContentMessage = view.findViewById(R.id.tvNoLMS)
        cvSearch = view.findViewById(R.id.cvSearch)
        ivClear = view.findViewById(R.id.ivClear)
        etSearch = view.findViewById(R.id.etSearch)
        ivSearchIcon = view.findViewById(R.id.searchIcon)
        mTransitionLoader = view.findViewById(R.id.transition_loader)
        progressBar = view.findViewById(R.id.userSearchPb)
        // The search card starts hidden even though its listeners are installed.
        cvSearch?.visibility = View.GONE
    }

    fun isAutoStart(): Boolean {
        // A static flag, so it is shared by every instance and every activity reading
        // `BaseNuggetActivity.autoStart`.
        return BaseNuggetActivity.autoStart
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The check avoids an EventBus error when this instance was never registered or was
        // already removed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLMSNextCourseEventCalled(lmsLaunchNextCourseEvent: LMSLaunchNextCourseEvent) {
        // Every registered list view gets the same event object; the first to see it sets
        // `launched`, so only one of them acts on it.
        if (!lmsLaunchNextCourseEvent.launched) {
            lmsLaunchNextCourseEvent.launched = true
            Log.d("eventBus", "LMSLaunchNextCourseEvent called " + BaseNuggetActivity.launchNextCourse)
            if (BaseNuggetActivity.launchNextCourse) {
                // A transition overlay covers the list while the next course is fetched.
                mTransitionLoader?.visibility = View.VISIBLE

                // The overlay is hidden after 1 second whatever the fetch does; this requires the
                // view's context to be an `Activity`.
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    (context as Activity).runOnUiThread {
                        mTransitionLoader?.visibility = View.GONE
                    }
                }, 1000)
                // The fetched course is opened in active mode (`isCompletedCourse` false),
                // regardless of which list handled the event.
                LMSCourseFBHelper.fetchLatestUnconsumedCourse(
                    context,
                    object : LMSUnconsumedCourseCallback {
                        override fun onLMSDataReceived(
                            lmsData: HashMap<String, Any>,
                            isCompletedCourse: Boolean
                        ) {
                            mTransitionLoader?.visibility = View.GONE
                            launchCourseDetailView(
                                context,
                                lmsData,
                                false
                            )
                        }

                        // On failure nothing is opened; the 1 second timer still removes the
                        // overlay.
                        override fun onLMSDataFailed() {
                        }
                    })
            }
        }
    }

    /**
     * method to handle lms module detached call
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLmsModuleViewDetached(lmsCourseViewFinishEvent: LMSCourseViewFinishEvent) {
        // Forwards the shared analytics only when a course was tracked (non-null `courseId`); the
        // companion's subscriber also handles the same event for the static listener.
        if (LMSCourseAnalytics.getInstance().courseId != null) {
            if (mLmsCallbackListener != null) {
                mLmsCallbackListener!!.onCourseFinished(LMSCourseAnalytics.getInstance())
            }
        }
    }

    fun setAutoStart(autoStart: Boolean) {
        // Writes the same static flag `isAutoStart` reads, so it affects every instance.
        BaseNuggetActivity.autoStart = autoStart
    }

    /**
     * Callback Implementer Method
     */
    fun setLmsCallbackListener(lmsCallbackListener: LMSCallbackListener) {
        mLmsCallbackListener = lmsCallbackListener
    }

    /**
     * Method to initialize LMS recycler view and its content
     */
    fun setRecyclerView() {
        // A fresh list and adapter are built each call, dropping any previous rows.
        mLmsCourseList = ArrayList()
        mLMSCourseAdapter = LMSCourseAdapter()
        mLMSCourseAdapter?.setBottomReachListener(object : LMSBottomReachListener {
            override fun onBottomReached(position: Int) {
                var size = false
                // A page is considered exhausted when the position is a multiple of 10 or equals
                // the list size; for example position 10 turns the counter from 1 to 2 and
                // requests 20, and position 0 is excluded.
                size = if ((position % 10) == 0) {
                    true
                } else mLmsCourseList!!.size == position //isLastPost
                if (size && position != 0) {
                    mPaginationIncrementer++
                    Log.d("lmsCourseListViewBR", mPaginationIncrementer.toString())
                    Log.d("lmsCourseListViewBR", "position $position")
                    setListenerForLMSFeed()
                }
            }
        })
        // Taps open the course with this list's mode, so completed items open in completed mode.
        mLMSCourseAdapter?.setLMSClickListener { lmsData ->
            launchCourseDetailView(
                context,
                lmsData, isCompletedCourse
            )
        }
        val mLayoutManager = LinearLayoutManager(context)
        mRVCourseList?.layoutManager = mLayoutManager
        mRVCourseList?.adapter = mLMSCourseAdapter
        // Pushes the empty list so the adapter is bound before the first feed item arrives.
        mLMSCourseAdapter?.setLMSCourseList(mLmsCourseList, isCompletedCourse)
    }

    /**
     * method to set no content message to empty course list
     */
    fun showEmptyMessage() {
        // Used both for an empty feed and for a failure, so the spinner must go here too.
        hideProgress()
        mRVCourseList?.visibility = View.GONE
        mTvNoContentMessage?.visibility = View.VISIBLE
        // The text is set on every call.
        mTvNoContentMessage?.text = context.getString(R.string.no_learn_data_found)
    }

    /**
     * Show Progress Bar when data is being fetched
     */
    fun showProgress() {
        mProgressBar?.visibility = View.VISIBLE
    }

    /**
     * Show Recycler View content
     */
    fun showRvView() {
        // Inverse of `showEmptyMessage`.
        mRVCourseList?.visibility = View.VISIBLE
        mTvNoContentMessage?.visibility = View.GONE
    }

    fun onEditorAction(Text: String) {}
    fun onTextChanged(Text: String) {}

    /**
     * Process-wide handoff between launching code and the course screens. Most getters are
     * read-once: they return the value and reset it to null, -1 or false, so a value can be
     * consumed once per launch.
     */
    enum class LMSCourseDataHolder {
        INSTANCE;

        private var mSessionID: String? = null
        private var mCourseID: String? = null
        private var mShareID: String? = null
        private var mJourneyID: String? = null
        private var mLMSData: HashMap<String, Any>? = null
        private var mIsCompletedCourse = false
        private var mTotalCount: Long = -1
        private var mCourseTotalCount: HashMap<String, Long>? = null
        private var mCertificateData: CertificateData? = null
        private var mJourenyList: ArrayList<HashMap<String, Any>>? = null

        companion object {
            /**
             * Reading returns the stored list and clears it, so a second read gives null.
             */
            fun getJourneyList(): ArrayList<HashMap<String, Any>>? {
                val temp = INSTANCE.mJourenyList
                INSTANCE.mJourenyList = null
                return temp
            }

            fun setJourneyList(journeyList: ArrayList<HashMap<String, Any>>?) {
                INSTANCE.mJourenyList = journeyList
            }

            fun setCourseTotalCount(courseTotalCount: HashMap<String, Long>?) {
                INSTANCE.mCourseTotalCount = courseTotalCount
            }

            val courseTotalCount: HashMap<String, Long>?
                get() {
                    val temp = INSTANCE.mCourseTotalCount
                    INSTANCE.mCourseTotalCount = null
                    return temp
                }

            /**
             * Read-once with -1 as the empty value; after `setTotalCount(5)` the first read gives
             * 5 and the next gives -1.
             */
            fun getTotalCount(): Long {
                val temp = INSTANCE.mTotalCount
                INSTANCE.mTotalCount = -1
                return temp
            }

            fun setTotalCount(totalCount: Long) {
                INSTANCE.mTotalCount = totalCount
            }

            /**
             * Property getter with a side effect: any read, even for logging, clears the stored
             * session id.
             */
            val sessionId: String?
                get() {
                    val tempSID = INSTANCE.mSessionID
                    INSTANCE.mSessionID = null
                    return tempSID
                }

            fun setSessionId(sessionId: String?) {
                INSTANCE.mSessionID = sessionId
            }

            fun getLMSCourseData(): HashMap<String, Any>? {
                val tempMap = INSTANCE.mLMSData
                INSTANCE.mLMSData = null
                return tempMap
            }

            fun setLMSCourseData(lmsData: HashMap<String, Any>?) {
                INSTANCE.mLMSData = lmsData
            }

            fun setIsCompletedCourse(completedCourse: Boolean) {
                INSTANCE.mIsCompletedCourse = completedCourse
            }

            /**
             * Read-once: returns the flag and resets it to false.
             */
            val isCompletedCourse: Boolean
                get() {
                    val temp = INSTANCE.mIsCompletedCourse
                    INSTANCE.mIsCompletedCourse = false
                    return temp
                }

            fun setCourseId(courseId: String?) {
                INSTANCE.mCourseID = courseId
            }

            /**
             * Unlike most getters, this one does not clear; `consumeCourseId` reads and clears.
             */
            val courseId: String?
                get() = INSTANCE.mCourseID

            /**
             * Reads and clears, so a later `courseId` read gives null until the next
             * `setCourseId`.
             */
            fun consumeCourseId(): String? {
                val temp = INSTANCE.mCourseID
                INSTANCE.mCourseID = null
                return temp
            }

            fun setShareId(shareId: String?) {
                INSTANCE.mShareID = shareId
            }

            /**
             * Not cleared on read; it stays until the next `setShareId`, which every launch
             * performs.
             */
            val shareId: String?
                get() = INSTANCE.mShareID

            fun setJourneyId(journeyId: String?) {
                INSTANCE.mJourneyID = journeyId
            }

            val journeyId: String?
                get() = INSTANCE.mJourneyID

            /**
             * Reads and clears; `journeyId` reads without clearing.
             */
            fun consumeJourneyId(): String? {
                val temp = INSTANCE.mJourneyID
                INSTANCE.mJourneyID = null
                return temp
            }

            /**
             * Read-once: the second read returns null.
             */
            fun getCertificateData(): CertificateData? {
                val temp = INSTANCE.mCertificateData
                INSTANCE.mCertificateData = null
                return temp
            }

            fun setCertificateData(certificateData: CertificateData) {
                INSTANCE.mCertificateData = certificateData
            }
        }
    }

    /**
     * Interface to set lms user data receive listener
     */
    interface LMSFBCallback {
        /**
         * Feed events from `LMSCourseFBHelper`; each map is one course or journey, identified by
         * its "key" entry.
         */
        fun onLMSDataReceived(lmsData: HashMap<String, Any>, isCompletedCourse: Boolean = false)
        fun onLMSDataFailed()
        fun onLMSDataDeleted(lmsDeletedData: HashMap<String, Any>)
        fun onLMSDataChanged(lmsChangedDate: HashMap<String, Any>)
    }

    /**
     * Interface to handle lms tap event
     */
    fun interface LMSCourseClickListener {
        fun onLMSCourseClicked(lmsData: HashMap<String, Any>)
    }

    /**
     * Interface to handle list bottom reached
     */

    fun interface LMSBottomReachListener {
        fun onBottomReached(position: Int)
    }

    /**
     * Interface to get lms summary stats from sdk and pass on to client, one time action
     */
    interface LMSCallbackListener {
        //callback to send the analytics stats to the client
        fun onCourseFinished(lmsCourseAnalytics: LMSCourseAnalytics)
    }

    /**
     * Interface to get data from sdk and pass on to client
     */
    interface LMSUnconsumedCourseCallback {
        /**
         * Delivers a single course picked by `fetchLatestUnconsumedCourse`.
         */
        fun onLMSDataReceived(lmsData: HashMap<String, Any>, isCompletedCourse: Boolean=false)
        fun onLMSDataFailed()
    }

    companion object {
        /**
         * Static, so each launch overwrites them; the finish event reports to whichever alias and
         * listener the last launch set.
         */
        var courseAliasId: String = ""
        var lmsCallbackListener: KnowNuggetsSDK.LMSCourseViewCallBack? = null

        /**
         * Short form without a language hint; `lang` is passed as null and `courseOnCompletion` as
         * false.
         */
        @JvmStatic
        fun launchCourseDetailView(context: Context, lmsData: HashMap<String, Any>, isCompletedCourse: Boolean, courseAliasId: String = "", lockBackButton: Boolean = false, lmsCallbackListener: KnowNuggetsSDK.LMSCourseViewCallBack? = null) {
            launchCourseDetailView(context, lmsData, isCompletedCourse, courseAliasId, lockBackButton, lmsCallbackListener, null, false)
        }

        @JvmStatic
        fun launchCourseDetailView(context: Context, lmsData: HashMap<String, Any>, isCompletedCourse: Boolean, courseAliasId: String = "", lockBackButton: Boolean = false, lmsCallbackListener: KnowNuggetsSDK.LMSCourseViewCallBack? = null, lang: String?, courseOnCompletion: Boolean, isFromDirectLaunch: Boolean = false, hideSoftBackButton: Boolean = false, showLessonList: Boolean = false) {
            // Stored for `onLmsModuleViewDetached` in the companion, which reads them when the
            // course screen finishes.
            this.courseAliasId = courseAliasId
            this.lmsCallbackListener = lmsCallbackListener
            // These SDK-wide flags are set from the launch arguments before the data is checked,
            // so they change even when no screen opens.
            KnowNuggetsSDK.lmsShowHeader = courseOnCompletion
            KnowNuggetsSDK.lmsShowFooter = lockBackButton //lockbackButton
            KnowNuggetsSDK.lmsShowTimer = hideSoftBackButton //hideSoftBackButton
            KnowNuggetsSDK.imageLoaderReady = isFromDirectLaunch//isFromDirectLaunch
            // Completed courses always show the lesson list; active ones follow the argument.
            if (!isCompletedCourse){
                BaseNuggetActivity.showLessonList = showLessonList
            }else{
                BaseNuggetActivity.showLessonList = true
            }
            // Without a String "key" or "id" there is nothing to identify the item, so nothing is
            // opened.
            if ((!lmsData.containsKey("key") || lmsData["key"] !is String)
                && (!lmsData.containsKey("id") || lmsData["id"] !is String)) {
                return
            }
            var lmsKey = " "
            // "key" is preferred; when only "id" exists it is copied into "key" so later readers
            // of the map find the identifier there.
            if (lmsData.containsKey("key")) {
                lmsKey = lmsData["key"] as String
            } else {
                lmsKey = lmsData["id"] as String
                lmsData["key"] = lmsData["id"] as String
            }
            val shareId = lmsData["shareId"] as? String
            // An empty alias argument falls back to the item's own "aliasId".
            if (courseAliasId.isEmpty()) {
                this.courseAliasId = lmsData.getString("aliasId", "")
            }
            // Language resolution order: the item's "lang", then the `lang` argument, then the
            // global user language preference, then the language saved for this item.
            var language = lmsData.getString("lang")
            if (language.isEmpty() && !lang.isNullOrEmpty()) {
                language = lang
            }
            val defaultLanguageCode = lmsData.getString("defaultLanguage")
            if (defaultLanguageCode.isNotEmpty()) {
                lmsData.getString("defaultLanguage")
            }
            //fall back to the language saved in shared pref
            if (language.isEmpty()) {
                language = SharePrefUtils.getString(context, "Knownuggets", "userLanguage", "")
            }
            if (language.isEmpty()) {
                // Per-item preference key, for example shareId "s1" and key "c9" give "s1||c9"; a
                // null shareId gives "null||c9".
                language = SharePrefUtils.getString(context, "KN_PREF", "$shareId||$lmsKey", language)
            }
            //save the course data in singleton
            LMSCourseDataHolder.setLMSCourseData(lmsData)
            LMSCourseDataHolder.setIsCompletedCourse(isCompletedCourse)
            LMSCourseDataHolder.setShareId(shareId)
            // Saving the resolved language under the item's key lets later launches of the same
            // item skip the language screen.
            if (language.isNotEmpty()) {
                SharePrefUtils.set(context, "KN_PREF", "$shareId||$lmsKey", language)
            }
            Log.d("lms-selectLang-a", language)
            // Only "level-3" (course) and "level-4" (journey) open a screen; other subtypes just
            // leave their data in the holder.
            val type = if (lmsData.containsKey("subType") && lmsData["subType"] is String) lmsData["subType"] as String else ""
            //check if its a course or journey
            if (type == "level-3") {
                //save the lms id in singleton
                LMSCourseDataHolder.setCourseId(lmsKey)
                //check if the language is already selected by user
                if (language == "") {
                    //open language selection activity
                    val intent = Intent(context, LanguageSelectionActivity::class.java)
                    // No language yet, so the user picks one first; the course id is already
                    // stored for that screen.
                    intent.putExtra("lmsID", lmsKey)
                    intent.putExtra("isFromDirectLaunch", isFromDirectLaunch)
                    context.startActivity(intent)
                    return
                }
                //start the course
                val intent = Intent(context, LMSCourseModulesActivity::class.java)
                // With a language known the course modules open directly.
                intent.putExtra("isFromDirectLaunch", isFromDirectLaunch)
                context.startActivity(intent)

                return
            } else if (type == "level-4") {
                //save the journey id in singleton
                LMSCourseDataHolder.setJourneyId(lmsKey)
                //check if the language is already selected by user
                if (language == "") {
                    //open language selection activity
                    val intent = Intent(context, LanguageSelectionActivity::class.java)
                    // Same as the course branch, with `isJourney` telling the language screen it
                    // is handling a journey.
                    intent.putExtra("isFromDirectLaunch", isFromDirectLaunch)
                    intent.putExtra("isJourney", true)
                    intent.putExtra("lmsID", lmsKey)
                    context.startActivity(intent)
                    return
                }
                // With a language known the journey list opens directly.
                val intent = Intent(context, LMSJourneyListActivity::class.java)

                intent.putExtra("isFromDirectLaunch", isFromDirectLaunch)
                context.startActivity(intent)
            }
        }

        /**
         * Static counterpart of the instance subscriber: it tags the finished course with the
         * stored alias before passing the shared analytics to the listener from the last launch.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onLmsModuleViewDetached(lmsResponse: LMSCourseViewFinishEvent) {
            // Only a finished course with a recorded `courseId` is reported.
            if (LMSCourseAnalytics.getInstance().courseId != null) {
                if (courseAliasId.isNotEmpty()) {
                    LMSCourseAnalytics.getInstance().aliasId = courseAliasId
                }
                if (lmsCallbackListener != null) {
                    lmsCallbackListener!!.onCourseFinishedAnalytics(LMSCourseAnalytics.getInstance())
                }
            }
        }

        /**
         * Runs once when the companion is first used, registering it with EventBus; the check
         * avoids a second registration error.
         */
        init {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
    }
}
