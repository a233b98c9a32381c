/*
 * Turns a deep link, found either in a nugget's notes or in a URL, into the matching screen.
 * validateUrlForRedirection records the current org id and the marker "dl/<orgId>", picks out the
 * word that holds the link, and parses its type and id. It then either launches straight away
 * through launchModule or wires up a footer launch button. launchModule sends forms to
 * checkUserForm and everything else to checkUserFeed, whose async continuations try fallbacks
 * before opening an activity or calling showFailureToast, which also reports to
 * mRedirectionCallback. The secondary constructor must supply view whenever a note is handled
 * through moduleRedirect.
 */
package com.renrirel.knownuggetssdk.deeplink

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormSyncHelper
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormsListHelper
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSSingleCourseFBHelper
import com.renrirel.knownuggetssdk.modelClasses.FeedItem
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import com.renrirel.knownuggetssdk.sdkhelper.BitesSDKHelper
import com.renrirel.knownuggetssdk.socialfeed.views.SocialFeedDetailActivity
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.NuggetUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.ValidationUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension

/**
 * Every lookup, Firebase path and activity start in this class uses the context passed here.
 */
class RedirectionHelper(private val context: Context) {

    /**
     * Both fields stay empty until validateUrlForRedirection fills them, and getNuggetIDFromURl
     * does nothing while scoobyOrgId is empty.
     */
    private var scoobyOrgId: String = ""
    private var nuggetSection: String = ""
    /**
     * This is set only by the two-argument constructor, yet redirectionBottomButton reads it, so
     * moduleRedirect on a one-argument instance throws UninitializedPropertyAccessException once a
     * link is found.
     */
    private lateinit var view: View
    /**
     * In this class only onRedirectionFailure is invoked, from showFailureToast.
     */
    var mRedirectionCallback: RedirectionCallback? = null
    private var mLaunchButtonClickCallback: LaunchButtonClickCallback? = null

    interface RedirectionCallback {
        fun onRedirectionSuccess()
        fun onRedirectionFailure()
    }

    interface LaunchButtonClickCallback {
        /**
         * Returning true launches the content directly, while false, or no callback at all, shows
         * the confirmation dialog instead.
         */
        fun onLaunchButtonClicked(): Boolean
    }

    constructor(context: Context, view: View) : this(context) {
        this.view = view
    }

    private fun getTheWordContains(noteString: String, keyString: String): String? {
        val splitOut: String = splitWordsOn(noteString, keyString, " ")
        return splitWordsOn(splitOut, keyString, "\"")
    }

    /**
     * Returns the first piece that contains keyString, or "" if none does; the separator is
     * compiled as a regex, and both " " and "\"" match literally.
     */
    private fun splitWordsOn(noteString: String, keyString: String, splitString: String): String {
        val allWords: Array<String> = noteString.split(splitString.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (word in allWords) {
            if (word.contains(keyString)) {
                return word
            }
        }
        return ""
    }

    /**
     * Fetches the course details for the user and opens the course detail view with fixed flags;
     * any failure ends in the failure toast.
     */
    private fun launchCourse(courseID: String) {
        LMSSingleCourseFBHelper.callCourseDetails(context, courseID, object : LMSSingleCourseFBHelper.LMSCourseForUserFBCallback {
            override fun onLMSCourseForUserSuccess(lmsData: HashMap<String, Any>, isCompleted: Boolean) {
                LMSCourseListView.launchCourseDetailView(context, lmsData, isCompleted, "", false, null, null, false, true)
            }

            override fun onLMSCourseForUserFailed(msg: String) {
                showFailureToast()
            }
        })
    }

    /**
     * A cancelled, faulted or null completed-course lookup counts as "no record", so a course
     * record is created for the user and opened; otherwise the existing course is loaded through
     * launchCourse.
     */
    private fun checkCompletedCourse(nuggetId: String) {
        LMSSingleCourseFBHelper.checkLMSCompletedCourse(context, nuggetId).continueWith { task ->
            if (task.isCancelled || task.isFaulted || task.result == null) {
                LMSSingleCourseFBHelper.createLMSCourseForUser(context, nuggetId, object : LMSSingleCourseFBHelper.LMSCourseForUserFBCallback {
                    override fun onLMSCourseForUserFailed(msg: String) {
                        showFailureToast()
                    }

                    override fun onLMSCourseForUserSuccess(lmsData: HashMap<String, Any>, isCompleted: Boolean) {
                        LMSCourseListView.launchCourseDetailView(context, lmsData, isCompleted, "", false, null, null, false, true)
                    }
                })
            } else {
                launchCourse(nuggetId)
            }
        }
    }

    /**
     * Copies the feed item's consumed, agreed, author, attempted and attachment state onto the
     * fetched nugget so the viewer reflects the user's feed progress. A failed task and a null
     * nugget both lead to the failure toast.
     */
    private fun getNuggetDetails(feedItem: FeedItem, nuggetId: String, nuggetType: String) {
        Helper.getNugget(context, nuggetId, nuggetType).continueWith { task ->
            if (!task.isCancelled && !task.isFaulted) {
                val nugget: Nugget? = task.result
                nugget?.let {
                    it.feedConsumedAt = feedItem.consumedAt
                    it.feedAgreedAt = feedItem.agreedAt
                    it.author = feedItem.author
                    it.attempted = feedItem.attempted
                    NuggetUtils.overrideHotAttachments(feedItem, it)
                    launchContent(it, nuggetType)

                } ?: run {
                    showFailureToast()
                }
            } else {
                showFailureToast()
            }
        }
    }

    /**
     * An existing user form opens directly. Otherwise the form definition is fetched: location
     * forms open without a record, and any other form first gets a user_forms record from
     * createFormFeed, then analytics, then opens.
     */
    private fun checkUserForm(nuggetId: String) {
        FormSyncHelper.getUserForm(context, nuggetId).continueWith { task ->
            if (!task.isCancelled && !task.isFaulted && task.result != null) {
                launchForm(nuggetId)
            } else {
                FormViewHelper.getFormHashMap(context, nuggetId).continueWith { task ->
                    if (task != null) {
                        // The flag stays true only when the definition task was cancelled or
                        // faulted; a successful task with a null result still continues, using
                        // "Default Name".
                        var errorOcured = true
                        if (!task.isCancelled && !task.isFaulted) {
                            errorOcured = false
                            val formData = task.result as? HashMap<String, Any?>
                            val isClockedLocation = formData != null && KtExtension.getBoolean(formData, "isLocation", false)
                            if (isClockedLocation) {
                                launchForm(nuggetId)
                            } else {
                                createFormFeed(context, nuggetId, formData?.get("name") as? String ?: "Default Name", object : DeepLinkFeedCreationCallback {
                                    override fun onFeedCreated() {
                                        FormsListHelper.setFormSentAnalytics(context, nuggetId)
                                        launchForm(nuggetId)
                                    }
                                })
                            }
                        }
                        if (errorOcured) {
                            showFailureToast()
                        }
                    }
                    // The continuation returns null because its result is not used.
                    null
                }
            }
        }
    }

    /**
     * This is a plain substring test, so with an empty org id the marker is just "dl/" and any
     * note holding "dl/" passes.
     */
    private fun checkIfUrlContainsNuggetID(urlLink: String): Boolean {
        return urlLink.contains(nuggetSection)
    }

    // The link holds .../<orgId>/<type>/<id>
    private fun getNuggetIDFromURl(nuggetUrl: String, isFromUrl: Boolean) {
        if (scoobyOrgId.isNotEmpty()) {
            val splitURLIntoArray = nuggetUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val lastIndex = splitURLIntoArray.lastIndexOf(scoobyOrgId)
            // A link without two segments after the org id is dropped silently, with no toast and
            // no callback.
            if (lastIndex < 0 || lastIndex + 2 >= splitURLIntoArray.size) return
            var nuggetIdWithSpecialChars = splitURLIntoArray[lastIndex + 2]
            // Strips every run of characters other than letters, digits, underscore and hyphen,
            // such as trailing quotes or query marks.
            val pattern = "[^\\w-]+".toRegex()
            val nuggetIdWithOutSpecialChars = pattern.replace(nuggetIdWithSpecialChars, "").trim { it <= ' ' }
            val nuggetType = splitURLIntoArray[lastIndex + 1]
            if (isFromUrl) {
                launchModule(nuggetType, nuggetIdWithOutSpecialChars)
            } else {
                redirectionBottomButton(nuggetIdWithOutSpecialChars, nuggetType)
            }
        }
    }

    /**
     * Shows the footer launch button labelled by type and decides at click time whether to launch
     * or to ask first.
     */
    private fun redirectionBottomButton(nuggetId: String, nuggetType: String) {
        val layout = view.findViewById<LinearLayout>(R.id.footer_launchCourse)
        layout.visibility = View.VISIBLE
        val launchOverviewButton = view.findViewById<RelativeLayout>(R.id.course_launch_button)
        val courseTextView = view.findViewById<TextView>(R.id.submit_text_launch)
        val moduleName = getModuleName(nuggetType)
        courseTextView.text = moduleName
        launchOverviewButton.setOnClickListener {
            // This is null when moduleRedirect never stored a callback, and the null is treated
            // like false.
            val isModuleLaunchable = mLaunchButtonClickCallback?.onLaunchButtonClicked()
            if (isModuleLaunchable == true) {
                launchModule(nuggetType, nuggetId)
            } else {
                showConfirmAlert(nuggetType, nuggetId)
            }
        }
    }

    /**
     * Content launches only from the cancel listener; the OK listener is empty, so choosing OK
     * takes no action here.
     */
    private fun showConfirmAlert(nuggetType: String, nuggetId: String) {
        AlertDialogHelper.showTitleMessageDialog(context, R.string.retun_to_message, R.string.launch_anyway, "Do you want to exit?", "This message requires you to click CONFIRM.", true, object : AlertDialogHelper.OkCancelListener {
            override fun onCancelClicked() {
                launchModule(nuggetType, nuggetId)
            }

            override fun onOkClicked() {
            }
        })
    }

    /**
     * "course" and "courses" share a label, and any unrecognised type, including "general" and
     * "sop", gets "Launch Content".
     */
    private fun getModuleName(nuggetType: String): String {
        val nuggetName = "Launch Content"
        return when (nuggetType) {
            "form" -> "Launch Form"
            "guides" -> "Launch Guide"
            "course" -> "Launch Course"
            "training" -> "Launch Training"
            "courses" -> "Launch Course"
            else -> nuggetName
        }
    }

    /**
     * Notes that are empty do nothing. The callback is stored after validation, which still works
     * because the button reads it only when clicked.
     */
    fun moduleRedirect(nugget: Nugget, launchButtonClickCallback: LaunchButtonClickCallback) {
        if (nugget.notes.length > 0) {
            validateUrlForRedirection(nugget.notes, false)
            mLaunchButtonClickCallback = launchButtonClickCallback
        }
    }

    /**
     * The social feed detail screen is used only when the kn_social_feed preference is on, the
     * type is "general" and the nugget is not a quiz; every other case opens NuggetActivity with
     * fixed extras.
     */
    private fun launchContent(nugget: Nugget, nuggetType: String) {

        if (SharePrefUtils.getBoolean(context, "Knownuggets", "kn_social_feed", false) && nuggetType == "general" && nugget.type != "quiz") {
            val feed = Feed()
            feed.setNugget(nugget)
            val intent = Intent(context, SocialFeedDetailActivity::class.java)
            intent.putExtra("feed", feed)
            context.startActivity(intent)
        } else {
            val intent = Intent(context, NuggetActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("nugget", nugget)
            bundle.putBoolean("isFav", false)
            bundle.putBoolean("isLiked", false)
            bundle.putBoolean("isFromFeed", true)
            bundle.putString("classificationType", nuggetType)
            bundle.putBoolean("shouldShowMicroNot", false)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * The UserForm carries only its key; FormViewActivity receives it as a new form opened from a
     * notification.
     */
    internal fun launchForm(nuggetId: String?) {
        val intent = Intent(context, FormViewActivity::class.java)
        val bundle = Bundle()
        val userForm = UserForm()
        userForm.key = nuggetId
        bundle.putSerializable("user_form", userForm)
        bundle.putBoolean("is_new", true)
        bundle.putBoolean("is_from_notification", true)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * Runs after a feed item is found. launchModule already turns "guides" into "sop", so no
     * "guides" case is needed, and unknown types end in the failure toast.
     */
    private fun getDetailsOnType(feedItem: FeedItem, nuggetId: String, nuggetType: String) {
        when (nuggetType) {
            "course",
            "sop",
            "general",
            "training" -> getNuggetDetails(feedItem, nuggetId, nuggetType)

            "form" -> checkUserForm(nuggetId)

            "bites" -> launchBites(nuggetId)

            "courses" -> launchCourse(nuggetId)

            else -> showFailureToast()
        }
    }

    /**
     * When the lookup fails or returns an invalid item, the same fallbacks apply: "sop" retries
     * through checkGlobalFeed, "courses" goes to checkCompletedCourse, and all other types show
     * the failure toast.
     */
    private fun checkUserFeed(nuggetId: String, nuggetType: String) {
        Helper.getFeedItem(context, nuggetId, nuggetType).continueWith { task ->
            if (!task.isCancelled && !task.isFaulted && task.result != null) {
                val feedItem = task.result
                val isValidFeedItem = ValidationUtils.isValidFeedItem(feedItem)
                if (isValidFeedItem) {
                    getDetailsOnType(feedItem, nuggetId, nuggetType)
                } else if (nuggetType == "sop") {
                    checkGlobalFeed(nuggetId, nuggetType)
                } else if (nuggetType == "courses") {
                    checkCompletedCourse(nuggetId)
                } else {
                    showFailureToast()
                }

            } else {
                if (nuggetType == "sop") {
                    checkGlobalFeed(nuggetId, nuggetType)
                } else if (nuggetType == "courses") {
                    checkCompletedCourse(nuggetId)
                } else {
                    showFailureToast()
                }
            }
        }
    }

    /**
     * Unlike checkUserFeed, the item found here is routed without ValidationUtils, needing only a
     * non-null result.
     */
    private fun checkGlobalFeed(nuggetId: String, nuggetType: String) {
        Helper.setUserFeedListener(context, nuggetType, nuggetId).continueWith { task ->
            if (!task.isCancelled && !task.isFaulted && task.result != null) {
                val feedItem = task.result
                getDetailsOnType(feedItem, nuggetId, nuggetType)
            } else {
                showFailureToast()
            }
        }
    }

    /**
     * Returns true as soon as the marker appears, even if parsing later drops the link.
     * getTheWordContains never returns null, so the let block always runs.
     */
    fun validateUrlForRedirection(notes: String, isFromUrl: Boolean): Boolean {
        scoobyOrgId = DataUtils.getCurrentScoobyOrgId(context)
        nuggetSection = "dl/$scoobyOrgId"
        //Check if note contains link for the nugget
        if (checkIfUrlContainsNuggetID(notes)) {
            //get the link from the note
            val nuggetIDfromURi = getTheWordContains(notes, nuggetSection)
            nuggetIDfromURi?.let { getNuggetIDFromURl(it, isFromUrl) }
            return true
        }
        return false
    }

    /**
     * These entry points skip URL parsing and start from a known id and type.
     */
    fun launchDLForm(nuggetId: String) {
        checkUserForm(nuggetId)
    }

    fun launchDLSOPFeed(nuggetId: String) {
        checkUserFeed(nuggetId, "sop")
    }

    fun launchDLCourses(nuggetId: String) {
        checkUserFeed(nuggetId, "courses")
    }

    /**
     * Only "guides" is renamed, to "sop"; every other type, known or not, reaches checkUserFeed or
     * checkUserForm unchanged.
     */
    fun launchModule(nuggetType: String, nuggetId: String) {
        when (nuggetType) {
            "form" -> checkUserForm(nuggetId)

            "course", "general", "courses" -> checkUserFeed(nuggetId, nuggetType)

            "guides" -> checkUserFeed(nuggetId, "sop")

            "training" -> checkUserFeed(nuggetId, "training")

            else -> checkUserFeed(nuggetId, nuggetType)
        }
    }

    /**
     * A new BitesSDKHelper is created on each call, and the shown code keeps no state for bites.
     */
    private fun launchBites(nuggetId: String) {
        val bitesHelper = BitesSDKHelper()
        bitesHelper.getBitesInFeed(context, nuggetId)
    }

    /**
     * The callback is told about the failure before the toast is shown.
     */
    internal fun showFailureToast() {
        mRedirectionCallback?.onRedirectionFailure()
        Toast.makeText(context, "This content is not available", Toast.LENGTH_LONG).show()
    }

    private fun launchSocialFeed() {
    }

    interface DeepLinkFeedCreationCallback {
        fun onFeedCreated()
    }

    /**
     * Writes a shared, received record under forms/user_forms/<uid>/<formId>, with a server
     * timestamp and a random shareId, replacing whatever was stored at that node. onFeedCreated
     * runs on both success and failure, so the form opens even if the write fails.
     */
    fun createFormFeed(context: Context, formId: String, formName: String, callback: DeepLinkFeedCreationCallback) {
        val organization: String = DataUtils.getOrganization(context)
        val formRef: DatabaseReference = Helper.clientOrgRef(context).child(organization).child("forms").child("user_forms").child(Helper.getUserUid(context)).child(formId)
        val formModule = HashMap<String, Any?>()
        formModule["category"] = "general"
        formModule["createdAt"] = ServerValue.TIMESTAMP
        formModule["isShared"] = true
        formModule["isReceived"] = true
        formModule["name"] = formName
        formModule["shareId"] = Helper.generateRandomString()
        formRef.setValue(formModule).addOnSuccessListener {
            callback.onFeedCreated()
        }.addOnFailureListener {
            callback.onFeedCreated()
        }
    }
}
