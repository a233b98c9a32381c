/*
 * Shows the current user's blocking nuggets in a list and walks the user through them, finishing
 * the host Activity once none remain. A BlockingNuggetFbHelper listener delivers nugget lists and
 * removals. Each list is filtered, deduplicated and stored in feedWrapper, then its authors are
 * fetched with Helper.getUsers. updateFeedList pairs nuggets with users by index, sorts them
 * newest first and passes them to the adapter after a 2-second timer. The first item opens
 * automatically, taps route each kind of nugget to its screen, and survey responses and course
 * analytics are forwarded to RoadBlockHelper.roadBlockNuggetCallback.
 */
package com.renrirel.knownuggetssdk.views.blockingNuggets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import bolts.Task
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.activities.coursedetail.CourseDetailActivity
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormSyncHelper
import com.renrirel.knownuggetssdk.fbHelpers.notification.NotificationHelper
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedWrapper
import com.renrirel.knownuggetssdk.modelClasses.lmsCallback.LMSCourseAnalytics
import com.renrirel.knownuggetssdk.modelClasses.nuggetDetail.NuggetDetailResponse
import com.renrirel.knownuggetssdk.sdkhelper.RoadBlockHelper
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.NuggetUtils
import com.renrirel.knownuggetssdk.utils.ValidationUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Course
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress
import com.renrirel.knownuggetssdk.views.nugget.NuggetView
import com.renrirel.knownuggetssdk.views.search.NewSearchAdapter
import feed.FeedAdapter
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Timer
import java.util.TimerTask

/**
 * The context must be an Activity, because setListInAdapter, updateFeedList and
 * onNuggetsDataReceived cast it to Activity to finish it or post to the UI thread, and the cast
 * throws for any other context. Implementing FeedItemListener lets the adapter send item and
 * course taps back here.
 */
class BlockingNuggetView : RelativeLayout, FeedAdapter.FeedItemListener {
    private var recyclerView: RecyclerView? = null
    private var adapter: NewSearchAdapter? = null
    private var progressContainer: FrameLayout? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Holds two parallel lists, nuggets and users, where users[i] is taken as the author of
     * nuggets[i]. processNuggets, removeBlockingNugget and updateFeedList all depend on that index
     * pairing, so any change to one list must be mirrored in the other.
     */
    private val feedWrapper = FeedWrapper()
    /**
     * Only used to size the listener query as page * 10. Nothing in this class changes it, so the
     * limit stays at 10.
     */
    private var page = 1
    /**
     * Shared by updateFeedList and onNuggetsDataReceived. Each cancels the pending timer before
     * scheduling a new one, so only the latest 2-second task runs. onDetachedFromWindow cancels it
     * so no task touches a finished Activity.
     */
    private var timer: Timer? = null
    /**
     * Makes the automatic opening of the top item happen once per view instance. refreshFeed does
     * not reset it, so a pull-to-refresh never reopens a nugget by itself.
     */
    private var firstNuggetLaunched = false

    companion object {
        /**
         * Process-wide flag, set to true just before an LMS course is launched from this view.
         * This class never sets it back to false.
         */
        var isFromBlockingFeed: Boolean = false
    }

    constructor(context: Context?) : super(context) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    /**
     * Inflates the layout into this view (attachToRoot is true), then binds the child views.
     * Loading starts right away, so data arrives without any further call from the host.
     */
    private fun init(context: Context?, attrs: AttributeSet? = null) {
        val view = LayoutInflater.from(context).inflate(
            AppResources.layout.view_blocking_nuggets,
            this, true
        )

        bindViews(view)
        observeBlockingNuggets()
    }

    /**
     * Shows the spinner and registers the single listener with BlockingNuggetFbHelper for up to
     * page * 10 nuggets. Data and removals feed onNuggetsDataReceived and removeBlockingNugget.
     * onFailed does nothing, so on failure the spinner stays visible.
     */
    private fun observeBlockingNuggets() {
        showProgress()
        BlockingNuggetFbHelper.setListenerForBlockingNugget(
            context,
            page * 10,
            object : BlockingNuggetFbHelper.BlockingNuggetsListener {
                override fun onBlockingNuggetDataReceived(nuggetList: ArrayList<Nugget>) {
                    onNuggetsDataReceived(nuggetList)
                }

                override fun onBlockingNuggetRemoved(feedData: HashMap<String, Any?>?) {
                    removeBlockingNugget(feedData)
                }

                override fun onFailed() {

                }

            })
    }

    /**
     * This and the next four notifySurveyCallbackFrom methods have identical bodies. Each passes a
     * NuggetDetailResponse to RoadBlockHelper.roadBlockNuggetCallback and does nothing when no
     * callback is set. Each is registered through NuggetView.setNuggetDetailResponseListener right
     * after a nugget screen is launched.
     */
    private fun notifySurveyCallbackFromRoadBlock(response: NuggetDetailResponse) {
        RoadBlockHelper.roadBlockNuggetCallback?.let { callback ->
            callback.onSurveyResponse(response)
        }
    }

    private fun notifySurveyCallbackFromList(response: NuggetDetailResponse) {
        RoadBlockHelper.roadBlockNuggetCallback?.let { callback ->
            callback.onSurveyResponse(response)
        }
    }

    private fun notifySurveyCallbackFromNugget(response: NuggetDetailResponse) {
        RoadBlockHelper.roadBlockNuggetCallback?.let { callback ->
            callback.onSurveyResponse(response)
        }
    }

    private fun notifySurveyCallbackFromActivity(response: NuggetDetailResponse) {
        RoadBlockHelper.roadBlockNuggetCallback?.let { callback ->
            callback.onSurveyResponse(response)
        }
    }

    private fun notifySurveyCallbackFromOpen(response: NuggetDetailResponse) {
        RoadBlockHelper.roadBlockNuggetCallback?.let { callback ->
            callback.onSurveyResponse(response)
        }
    }

    /**
     * Receives the debounced, sorted list from updateFeedList. It ends any pull-to-refresh
     * animation first so the spinner stops even when the Activity is about to be finished.
     */
    private fun setListInAdapter(feedListItems: List<FeedListItem>) {
        if (swipeRefreshLayout?.isRefreshing == true) {
            swipeRefreshLayout?.isRefreshing = false
        }

        // An empty list means no blocking nuggets are left, so the host Activity is closed. The
        // return keeps the feedListItems[0] access below from running on an empty list.
        if (feedListItems.isEmpty()) {
            (context as Activity).finish()
            return
        }
        // The adapter is created once. Later lists replace its items in place and scroll back to
        // the top so the newest nugget is visible.
        if (adapter == null) {
            setRecyclerView(feedListItems)
        } else {
            adapter?.setFeedListItems(feedListItems)
            adapter!!.notifyDataSetChanged()
            recyclerView?.scrollToPosition(0)
        }

        hideProgress()

        // Runs after the list is shown and opens feedListItems[0], which is the newest item after
        // sortList.
        if (!firstNuggetLaunched) {
            firstNuggetLaunched = true
            launchFirstNugget(feedListItems[0])
        }
    }

    /**
     * Creates the adapter in search mode, with this view as its listener, and attaches it with a
     * vertical LinearLayoutManager.
     */
    private fun setRecyclerView(feedListItems: List<FeedListItem>) {
        adapter = NewSearchAdapter()
        adapter!!.setListener(this)
        adapter?.setSearch(true)
        adapter!!.setFeedListItems(feedListItems)
        adapter!!.notifyDataSetChanged()

        val attrs = intArrayOf(android.R.attr.listDivider)
        val ta = context.obtainStyledAttributes(attrs)
        val divider = ta.getDrawable(0)
        val horizontalMargin = resources.getDimensionPixelSize(AppResources.dimen._19dp)
        // Uses the theme's android.R.attr.listDivider, inset horizontally by the AppResources
        // dimen _19dp on each side and by 18 pixels at the top.
        val dividerInset = InsetDrawable(divider, horizontalMargin, 18, horizontalMargin, 0)
        // The drawable is taken out before the TypedArray is recycled. Reading from it after
        // recycle() is not allowed.
        ta.recycle()
        val dividerItemDecoration = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        dividerItemDecoration.setDrawable(dividerInset)
        recyclerView?.addItemDecoration(dividerItemDecoration)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        recyclerView?.scrollToPosition(0)
    }

    /**
     * Called with the authors fetched for the current nuggets. An empty or null result only hides
     * the spinner, so the shown list is left as it was. Otherwise the users are copied into
     * feedWrapper, where users[i] pairs with nuggets[i], and the list is rebuilt.
     */
    private fun setUsersInFeedWrapper(users: List<User>?) {
        if (users.isNullOrEmpty()) {
            hideProgress()
            return
        }

        feedWrapper.users = ArrayList(users)

        updateFeedList()
    }

    /**
     * Removes the Firebase listener so no more callbacks reach this detached view. It also cancels
     * the pending timer so its task cannot call finish or update the adapter afterwards.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        BlockingNuggetFbHelper.removeListenerForBlockingNugget()
        timer?.cancel()
        timer = null
    }

    /**
     * Needs a non-null feedListItem, because the !! throws otherwise. Without a connection it only
     * shows a toast. The bundle built here carries the nugget, author, bookmark, like and
     * classification values that the nugget screens read.
     */
    override fun onItemClicked(feedListItem: FeedListItem?, position: Int) {
        if (NetworkUtils.isConnected(context)) {
            val myBundle = Bundle()
            myBundle.putSerializable("nugget", feedListItem!!.nugget)
            myBundle.putSerializable("author", feedListItem.author)
            myBundle.putBoolean("isFav", feedListItem.isBookmarked)
            myBundle.putBoolean("isLiked", feedListItem.isLiked)
            myBundle.putString("classificationType", feedListItem.nugget.classificationType)

            // Forms go through two checks before opening. First, is the form assigned to the user?
            // If not, is there a user form under the location? Only when both fail is the nugget
            // treated as unavailable.
            if (feedListItem.nugget.classificationType == "form"
                || feedListItem.nugget.classificationType == "forms") {
                NotificationHelper.isFormUnderUser(
                    context,
                    feedListItem.nugget.key
                ).continueWith { task ->
                    if (task.result as Boolean) {
                        NuggetUtils.onNuggetItemClicked(
                            context,
                            feedListItem.nugget.classificationType,
                            myBundle
                        )

                        NuggetView.setNuggetDetailResponseListener { response ->
                            notifySurveyCallbackFromList(response)
                        }
                    } else {
                        // Second lookup, reached only when isFormUnderUser returned false.
                        FormSyncHelper.getUserFormUnderLocation(
                            context,
                            feedListItem.nugget.key
                        ).continueWith { formTask ->
                            if (formTask.result != null) {
                                NuggetUtils.onNuggetItemClicked(
                                    context,
                                    feedListItem.nugget.classificationType,
                                    myBundle
                                )

                                NuggetView.setNuggetDetailResponseListener { response ->
                                    notifySurveyCallbackFromRoadBlock(response)
                                }
                            } else {
                                // When neither lookup finds the form, its blocking entry is
                                // removed through the helper. The listener's removal callback can
                                // then drop it from the list.
                                BlockingNuggetFbHelper.removeConsumedBlockingNuggets(
                                    context,
                                    feedListItem.nugget.key
                                )
                                showToast(context.getString(AppResources.string.content_not_available))
                            }

                            // Bolts continueWith needs a return value, and null fills that role
                            // because the callback produces nothing.
                            null
                        }
                    }

                    null
                }
            }else{
                // Non-form nuggets, including SOPs, quizzes, task lists and courses, are routed by
                // openNugget.
                openNugget(feedListItem.nugget, myBundle, feedListItem.author)
            }

        } else {
            showToast(context.getString(AppResources.string.check_internet_connection))
        }
    }


    /**
     * Needs lmsData to be non-null, because the !! throws otherwise. It sets the static
     * isFromBlockingFeed flag before launching, and forwards only course-finished analytics to the
     * roadblock callback. Failure and success callbacks are ignored.
     */
    override fun onLmsCourseClicked(lmsData: java.util.HashMap<String, kotlin.Any>?) {
        isFromBlockingFeed = true
        LMSCourseListView.launchCourseDetailView(context, lmsData!!, false,"", false, object:
            KnowNuggetsSDK.LMSCourseViewCallBack {
            override fun onCourseFinishedAnalytics(lmsCourseAnalytics: LMSCourseAnalytics?) {
                RoadBlockHelper.roadBlockNuggetCallback?.let { callback ->
                    callback.onCourseFinishedAnalytics(lmsCourseAnalytics)
                }
            }

            override fun onLMSCourseFailed() {
            }

            override fun onLMSCourseSuccess() {
            }

        })
    }

    override fun onItemLongClicked(feedListItem: FeedListItem?, position: Int) {
    }

    private fun showProgress() {
        progressContainer?.visibility = View.VISIBLE
    }

    override fun onMoreClicked(feedListItem: FeedListItem?, position: Int) {
    }

    /**
     * Drops the nugget with the given key and the user at the same position. index counts only
     * nuggets that are kept, which matches the user's position after earlier removals in the same
     * pass. Example: with keys [a,b,c] and key b, a is kept (index 1), then b is removed together
     * with users[1], leaving [a,c] with their authors. A null map or a missing or empty key
     * changes nothing.
     */
    private fun removeBlockingNugget(feedData: HashMap<String, Any?>?) {
        if (feedData != null) {
            val blockingNuggetKey = KtExtension.getString(feedData, "key", "")
            if (blockingNuggetKey.isNotEmpty()) {
                val notificationNuggetsIterator = feedWrapper.nuggets.iterator()
                var index = 0
                while (notificationNuggetsIterator.hasNext()) {
                    val next: Nugget = notificationNuggetsIterator.next()
                    if (next.key.equals(blockingNuggetKey)) {
                        notificationNuggetsIterator.remove()
                        // Guards against users being shorter than nuggets, for example before the
                        // authors have loaded.
                        if (feedWrapper.users != null && feedWrapper.users.size > index) {
                            feedWrapper.users.removeAt(index)
                        }
                    } else {
                        index++
                    }
                }
                // Rebuilds the displayed list. If no nuggets remain, setListInAdapter finishes the
                // Activity after the timer delay.
                updateFeedList()
            }
        }
    }

    private fun bindViews(view: View) {
        recyclerView = view.findViewById(AppResources.id.rvBlockingNugget)
        progressContainer = view.findViewById(AppResources.id.flProgress)
        swipeRefreshLayout = view.findViewById(AppResources.id.swipeRefresh)

        // Pull-to-refresh re-runs the whole load. setListInAdapter stops the refresh animation
        // when the next list arrives.
        swipeRefreshLayout?.setOnRefreshListener {
            refreshFeed()
        }
    }

    /**
     * Clears only the nuggets and keeps the users, then registers the listener again and shows the
     * spinner.
     */
    private fun refreshFeed() {
        feedWrapper.nuggets?.clear()

        observeBlockingNuggets()
    }

    /**
     * The course's nugget map size is used as its total sub-course count.
     */
    private fun countSubCourses(course: Course): Int {
        return course.nuggets.size
    }

    /**
     * Builds one Progress per key in myCourses.progress. Each field is read in its own try, so a
     * missing or wrongly typed value leaves only that field at its default and the entry is still
     * added.
     */
    private fun buildProgressList(myCourses: MyCourses): ArrayList<Progress> {
        val progressList = ArrayList<Progress>()
        for (key in myCourses.progress.keys) {
            val progress = Progress()
            progress.key = key
            try {
                progress.status = myCourses.progress[key]!!["status"] as String?
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                progress.startedAt = myCourses.progress[key]!!["startedAt"] as Long
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                progress.isSkipped = myCourses.progress[key]!!["skipped"] as Boolean
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                progress.agreedAt = myCourses.progress[key]!!["agreedAt"] as Long
            } catch (e: Exception) {
                e.printStackTrace()
            }
            progressList.add(progress)
        }
        return progressList
    }

    /**
     * SOPs open at once with the given bundle. Every other nugget is first looked up in the user's
     * feed, and the result is used for timestamps, quiz overrides, consumed state and hot
     * attachments. That lookup result may be null, and each use checks for that.
     */
    private fun openNugget(item: Nugget, myBundle: Bundle, user: User) {
        if (item.classificationType.equals("sop", ignoreCase = true)) {
            myBundle.putBoolean("isFromFeed", true)
            myBundle.putString("classificationType", item.classificationType)

            myBundle.putBoolean("shouldShowMicroNot", true)
            NuggetUtils.onNuggetItemClicked(context, item.type, myBundle)

            NuggetView.setNuggetDetailResponseListener { response ->
                notifySurveyCallbackFromOpen(response)
            }
        } else {
            // The lookup result is copied into the agreed, created and consumed timestamps before
            // any screen opens, so the screen sees the feed's values.
            Helper.isNuggetPresentInFeed(context, item)
                .continueWith { task ->
                    if (task.result != null) {
                        item.feedAgreedAt = task.result.agreedAt
                        item.feedCreatedAt = task.result.createdAt
                        item.feedConsumedAt = task.result.consumedAt
                    }

                    // Quizzes and task lists open NuggetActivity directly with a fresh bundle.
                    // Favourite and like are always false there. For quizzes only, feed overrides
                    // are applied to the nugget first.
                    if (item.type == "quiz" || item.type == "tasklist" || item.type == "tasklist_shared") {

                        if (item.type == "quiz") {
                            if (task.result != null) {
                                try {
                                    val overrides = task.result.overrides
                                    val attempted = task.result.attempted
                                    applyOverrides(overrides, attempted, item)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        // A new bundle is built here, so the isFav and isLiked values from
                        // onItemClicked are not passed on for these types.
                        val bundle = Bundle()
                        bundle.putSerializable("nugget", item)
                        bundle.putSerializable("author", user)
                        bundle.putBoolean("isFav", false)
                        bundle.putBoolean("isLiked", false)
                        bundle.putBoolean("isFromFeed", true)
                        bundle.putString("classificationType", item.classificationType)

                        bundle.putBoolean("shouldShowMicroNot", true)
                        if (task.result != null) {
                            // isConsumed is true only when the feed record has consumedAt > 0. For
                            // example, 0 gives false. With no feed record the key is left out.
                            bundle.putBoolean("isConsumed", task.result.consumedAt > 0)
                        }
                        val intent = Intent(context, NuggetActivity::class.java)
                        intent.putExtras(bundle)
                        context.startActivity(intent)

                        NuggetView.setNuggetDetailResponseListener { response ->
                            notifySurveyCallbackFromActivity(response)
                        }
                    } else if (item.classificationType.equals("course", ignoreCase = true)) {
                        // Course-classified nuggets go through loadCourse, which opens
                        // CourseDetailActivity when the course is found.
                        loadCourse(item.key)
                    } else {
                        if (task.result != null) {
                            // Applies attachment values from the feed record to the nugget before
                            // it opens.
                            NuggetUtils.overrideHotAttachments(task.result, item)
                        }

                        myBundle.putBoolean("isFromFeed", true)
                        myBundle.putString("classificationType", item.classificationType)

                        myBundle.putBoolean("shouldShowMicroNot", true)
                        // This path always reports the nugget as not consumed, whatever the feed
                        // record holds.
                        myBundle.putBoolean("isConsumed", false)
                        NuggetUtils.onNuggetItemClicked(context, item.type, myBundle)

                        NuggetView.setNuggetDetailResponseListener { response ->
                            notifySurveyCallbackFromNugget(response)
                        }
                    }

                    null
                }
        }
    }

    /**
     * Turns feedWrapper into list items. Each nugget gets the user at the same index, or an empty
     * User when users is shorter. Only nuggets that pass isValidNuggetInSearch are kept, then the
     * result is sorted newest first.
     */
    private fun updateFeedList() {
        val validNuggets: ArrayList<FeedListItem> = ArrayList<FeedListItem>()
        val keys = HashSet<String>()
        for (i in 0..<feedWrapper.getNuggets().size) {
            var user = User()
            val nugget: Nugget = feedWrapper.getNuggets().get(i)
            // When an author is present, authorName is written onto the nugget as first name, a
            // space and last name.
            if (feedWrapper.users.size > i) {
                user = feedWrapper.users[i]
                nugget.authorName = user.firstName + " " + user.lastName
            }
            if (ValidationUtils.isValidNuggetInSearch(nugget)) {
                val feedItem =  FeedListItem(nugget, user, false, false, false, 0)
                validNuggets.add(
                    feedItem
                )
            }
        }

        sortList(validNuggets)

        // Acts as a debounce. For example, lists built 500 ms apart cancel the earlier task, so
        // only the last one reaches the adapter, 2000 ms after it was built. This timer also
        // replaces any pending close timer set by onNuggetsDataReceived.
        if (timer != null) {
            timer!!.cancel()
        }
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                (context as Activity?)!!.runOnUiThread {
                    // Runs on the UI thread because TimerTask.run runs on the timer's own thread
                    // and must not touch views.
                    hideProgress()
                    setListInAdapter(validNuggets)
                }
            }
        }, 2000)
    }

    private fun showToast(s: kotlin.String) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
    }

    /**
     * Sorts in place by nugget createdAt, largest first. Lists of size 0 or 1 are left as they
     * are.
     */
    private fun sortList(validNuggets: MutableList<FeedListItem>?) {
        if (validNuggets != null && validNuggets.size > 1) {
            validNuggets.sortByDescending { it.nugget.createdAt }
        }
    }

    /**
     * Fetches the course from the user's feed under "myCourses". A null or empty key only shows an
     * error. Cancelled and failed fetches both show an error toast. A successful null result means
     * the course is gone, so its blocking entry is removed as well.
     */
    private fun loadCourse(key: String?) {
        if (key.isNullOrEmpty()) {
            showToast(context.getString(AppResources.string.error_retrieving_data))
            return
        } else {
            showProgress()
            Helper.getCourseUnderUserFeedWithCancellationToken(
                context,
                key,
                "course",
                null,
                "myCourses"
            ).continueWith { task ->
                if (task.isCancelled) {
                    hideProgress()
                    showToast(context.getString(AppResources.string.error_retrieving_data))
                } else if (task.isFaulted) {
                    hideProgress()
                    showToast(context.getString(AppResources.string.error_retrieving_data))
                } else if (task.result != null) {
                    hideProgress()
                    // The result is cast to MyCourses and its courses are resolved before the
                    // detail screen opens.
                    loadCoursesFromNugget(task.result as MyCourses, "myCourses")
                } else {
                    hideProgress()
                    showToast(context.getString(AppResources.string.content_not_available))
                    BlockingNuggetFbHelper.removeConsumedBlockingNuggets(context, key)
                }

                null
            }
        }
    }

    /**
     * Resolves the full Course for the feed entry and maps it into a CourseDetail for
     * CourseDetailActivity. The myCourses string is passed through as the courseType extra. If
     * getCoursesFromNugget returns null, nothing happens and the spinner shown here stays visible.
     */
    private fun loadCoursesFromNugget(items: MyCourses, myCourses: String) {
        showProgress()
        val tasks = Helper.getCoursesFromNugget(context, items, null)
        if (tasks != null) {
            tasks.continueWith { task ->
                if (task.isCancelled) {
                    hideProgress()
                } else if (task.isFaulted) {
                    hideProgress()
                    showToast(context.getString(AppResources.string.error_retrieving_data))
                } else if (task.result != null) {
                    val courseDetail = CourseDetail()
                    // miniThumbnail wins when it is non-empty. Otherwise thumbnail is used when it
                    // is non-empty. Example: miniThumbnail "" and thumbnail "t.png" set only
                    // thumbnail. When both are empty, neither is set.
                    if (task.getResult().miniThumbnail != null
                        && task.getResult().miniThumbnail.length != 0
                    ) {
                        courseDetail.miniThumbnail = task.getResult().miniThumbnail
                    } else if (task.getResult().thumbnail != null
                        && task.getResult().thumbnail.length != 0
                    ) {
                        courseDetail.thumbnail = task.getResult().thumbnail
                    }
                    courseDetail.title = task.getResult().name
                    courseDetail.description = task.getResult().description
                    // The total is the number of course nuggets, and the completed count comes
                    // from the user's progress map.
                    courseDetail.totalSubCourse = countSubCourses(task.getResult())
                    courseDetail.completedSubCourse =
                        countCompletedCourses(task.getResult().myCourses)
                    courseDetail.progressList = buildProgressList(task.getResult().myCourses)
                    courseDetail.nuggets = buildNuggetDetails(task.getResult())
                    courseDetail.courseId = task.getResult().key
                    courseDetail.createdAt = task.getResult().myCourses.createdAt
                    courseDetail.setIsScorm(task.getResult().isIsScorm)
                    courseDetail.isLanguageEnabled = task.getResult().isLanguageEnabled
                    courseDetail.languages = task.getResult().languages
                    courseDetail.setShouldConsumeInSequence(task.getResult().shouldConsumeInSequence)

                    // The extras mark the launch as coming from a notification and from the
                    // blocking feed, with classification "training".
                    val intent = Intent(context, CourseDetailActivity::class.java)
                    intent.putExtra("courseDetail", courseDetail)
                    intent.putExtra("courseType", myCourses)
                    intent.putExtra("isFromNotification", true)
                    intent.putExtra(
                        "classificationType",
                        "training"
                    )
                    intent.putExtra("isFromBlockingFeed", true)
                    hideProgress()
                    context.startActivity(intent)
                } else {
                    hideProgress()
                    showToast(context.getString(AppResources.string.content_not_available))
                }

                null
            }
        }
    }

    /**
     * Counts progress entries whose status is "completed". If shouldAgree is true, agreedAt must
     * also be present and above 0. Example: entries {completed}, {completed, shouldAgree=true,
     * agreedAt=0} and {completed, shouldAgree=false} give 2. A non-Boolean shouldAgree or non-Long
     * agreedAt throws a ClassCastException here, because it is not caught.
     */
    private fun countCompletedCourses(myCourses: MyCourses): Int {
        var completed = 0
        for (key in myCourses.progress.keys) {
            if (myCourses.progress != null
                && myCourses.progress[key] != null
                && myCourses.progress[key]!!["status"] != null
                && myCourses.progress[key]!!["status"] == "completed"
            ) {
                if (myCourses.progress[key]!!["shouldAgree"] != null) {
                    if (myCourses.progress[key]!!["shouldAgree"] as Boolean) {
                        if (myCourses.progress[key]!!["agreedAt"] != null && myCourses.progress[key]!!["agreedAt"] as Long > 0) {
                            completed += 1
                        }
                    } else {
                        completed += 1
                    }
                } else {
                    completed += 1
                }
            }
        }
        return completed
    }

    /**
     * Builds one CourseDetailNugget per key in course.nuggets. Each field has its own try, so a
     * missing or wrongly typed value leaves only that field at its default.
     */
    private fun buildNuggetDetails(course: Course): ArrayList<CourseDetailNugget> {
        val courseDetailNuggetList = ArrayList<CourseDetailNugget>()
        for (key in course.nuggets.keys) {
            val courseDetailNugget = CourseDetailNugget()
            courseDetailNugget.key = key
            try {
                courseDetailNugget.classificationType =
                    course.nuggets[key]!!["classificationType"] as String?
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                courseDetailNugget.createdAt = course.nuggets[key]!!["createdAt"] as Long
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                courseDetailNugget.isMandatory = course.nuggets[key]!!["mandatory"] as Boolean
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                courseDetailNugget.order = course.nuggets[key]!!["order"] as Long
            } catch (e: Exception) {
                e.printStackTrace()
            }

            courseDetailNuggetList.add(courseDetailNugget)
        }
        return courseDetailNuggetList
    }

    /**
     * Returns null, and hides the spinner, for a null or empty list, so the caller then does
     * nothing more. Otherwise it stores the cleaned, deduplicated nuggets in feedWrapper. It
     * returns the task that fetches their authors, listed in the same order so users can be paired
     * with nuggets by index.
     */
    private fun processNuggets(nuggets: List<Nugget>?): Task<List<User>>? {
        if (nuggets.isNullOrEmpty()) {
            hideProgress()
            return null
        }

        val uniqueNuggetList = ArrayList<Nugget>()

        for (nugget in nuggets) {
            // A nugget is skipped only when it fails isValidNuggetInSearch and also has no
            // questions. updateFeedList checks isValidNuggetInSearch again without the questions
            // exception, so such a nugget stays in feedWrapper but is not shown.
            if (!ValidationUtils.isValidNuggetInSearch(nugget) && nugget.questions.isEmpty()) {
                continue
            }
            // Form-like nuggets get defaults. An empty classification or type becomes "forms", a
            // non-empty id becomes the key, and the organization comes from Helper.user, loaded
            // from shared preferences if it is not set yet.
            if (!nugget.questions.isEmpty()
                || nugget.classificationType.equals("forms", ignoreCase = true)
                || nugget.classificationType.equals("form", ignoreCase = true)
            ) {
                if (nugget.classificationType != null
                    && nugget.classificationType.length == 0
                ) {
                    nugget.classificationType = "forms"
                }
                if (nugget.id != null && nugget.id.length != 0) {
                    nugget.key = nugget.id
                }
                if (nugget.type != null && nugget.type.length == 0) {
                    nugget.type = "forms"
                }

                if (Helper.user == null) {
                    Helper.user = Helper.getUserFromSharedPrefs(context)
                }

                nugget.organization = Helper.user.organization
            }

            // If the nugget is already added, do not add it again.
            if (!uniqueNuggetList.contains(nugget)) uniqueNuggetList.add(nugget)
        }
        // Replaces the stored nuggets completely, so nuggets from an earlier delivery that are
        // missing now drop out.
        feedWrapper.setNuggets(uniqueNuggetList)
        val authors = ArrayList<String>()
        // One author id per nugget, in list order. This keeps the index pairing with
        // feedWrapper.nuggets.
        for (nug in uniqueNuggetList) {
            authors.add(nug.author)
        }
        return Helper.getUsers(context, authors)
    }

    /**
     * An empty list schedules the Activity to close after 2 seconds. A list that arrives in the
     * meantime and reaches updateFeedList cancels that timer. A non-empty list has its authors
     * fetched. A failed or cancelled fetch shows an error, and a successful one updates the users
     * and the displayed list.
     */
    private fun onNuggetsDataReceived(it: ArrayList<Nugget>?) {
        if (it != null && it.isEmpty()) {
            if (timer != null) {
                timer?.cancel()
            }
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    val context: Activity = context as Activity
                    context.runOnUiThread {
                        if (it.isEmpty()) {
                            hideProgress()
                            context.finish()
                        }
                    }
                }
            }, 2000)
        }
        // processNuggets returns null for an empty or null list, so nothing is chained in that
        // case.
        processNuggets(it)?.continueWith { task ->
            if (task.isCancelled || task.isFaulted) {
                hideProgress()
                task.getError()
                showToast(context.getString(AppResources.string.error_retrieving_data))
            } else {
                val authors = task.getResult() as List<User>
                setUsersInFeedWrapper(authors)
            }

            null
        }
    }

    /**
     * Nuggets classified as "courses" open through the LMS course view built from the nugget's
     * map, which must be non-null. Every other nugget goes through the normal tap handling at
     * position 0.
     */
    private fun launchFirstNugget(feedListItem: FeedListItem) {
        if (feedListItem.nugget.classificationType.equals(
                "courses",
                ignoreCase = true
            ) ) {

            isFromBlockingFeed = true
            LMSCourseListView.launchCourseDetailView(context, feedListItem.nugget.nuggetMap!!, false,"", false, object:
                KnowNuggetsSDK.LMSCourseViewCallBack {
                override fun onCourseFinishedAnalytics(lmsCourseAnalytics: LMSCourseAnalytics?) {
                    RoadBlockHelper.roadBlockNuggetCallback?.let { callback ->
                        callback.onCourseFinishedAnalytics(lmsCourseAnalytics)
                    }
                }

                override fun onLMSCourseFailed() {
                }

                override fun onLMSCourseSuccess() {
                }

            })
        } else {
            onItemClicked(feedListItem, 0)
        }
    }

    /**
     * attempted is always set, even when overrides is null. Each override key is applied only when
     * it is present and holds the expected type, so for example a String "attempts" is ignored.
     */
    private fun applyOverrides(overrides: HashMap<String, Any>?, attempted: Long, nugget: Nugget) {
        nugget.attempted = attempted
        if (overrides == null) {
            return
        }

        if (overrides.containsKey("attempts") && overrides["attempts"] is Long) {
            nugget.attempts = overrides["attempts"] as Long
        }

        if (overrides.containsKey("isTimer") && overrides["isTimer"] is Boolean) {
            nugget.setIsTimer(overrides["isTimer"] as Boolean)
        }

        if (overrides.containsKey("passMark") && overrides["passMark"] is Long) {
            nugget.passMark = overrides["passMark"] as Long
        }

        if (overrides.containsKey("showAnswer") && overrides["showAnswer"] is Boolean) {
            nugget.isShowAnswer = overrides["showAnswer"] as Boolean
        }

        if (overrides.containsKey("deadline") && overrides["deadline"] is Long) {
            nugget.deadline = overrides["deadline"] as Long
        }

        if (overrides.containsKey("instruction") && overrides["instruction"] is String) {
            nugget.instruction = overrides["instruction"] as String?
        }
    }

    private fun hideProgress() {
        progressContainer?.visibility = View.GONE
    }


}
