/*
 * Shows a single nugget in NuggetView. onCreate reads the nugget from the extras, or from
 * NuggetPayloadHolder when the extras carry the "nuggetFromHolder" flag. It copies the display
 * flags into fields and then hands everything to NuggetView.initialize in one call. When there are
 * no extras the method returns early and nothing is bound; when no nugget is found the activity
 * finishes. Activity results, back presses and destruction are forwarded to the view. The remark
 * and labor listener callbacks have empty bodies.
 */
package com.renrirel.knownuggetssdk.activities.nugget

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.utils.NuggetPayloadHolder
import com.renrirel.knownuggetssdk.views.nugget.NuggetView
import com.renrirel.knownuggetssdk.views.task.TaskDetailView
import com.renrirel.knownuggetssdk.views.task.TaskView

class NuggetActivity : BaseToolbarActivity(), TaskView.OnAddRemarkButtonListener, TaskDetailView.TaskDetailViewListener, PermissionDialogHelper.PermissionConstants {

    private var nugget: Nugget? = null
    private var author: User? = null
    private var nuggetView: NuggetView? = null

    private var isFav = false
    private var isLiked = false
    private var isTaskViewOnly = false
    private var isFromSearch = false
    private var isFromFeed = false
    private var pageType: String = ""
    private var shouldShowMicroNot = false
    private var isConsumed = false
    private var isFromCompletedTask = false
    private var isFromOB = false

    private fun bindNuggetView() {
        // initialize returns false when it cannot show the nugget. The user then gets a toast and
        // is sent back through onBackPressed.
        if(!nuggetView!!.initialize(nugget, author, isFav, isLiked, isTaskViewOnly, isFromSearch, isFromFeed, pageType, shouldShowMicroNot, isConsumed, isFromCompletedTask, isFromOB, this)){
            showToast(getString(AppResources.string.something_went_wrong))
            onBackPressed()
        }
    }

    private fun initViews() {
        // This must run before bindNuggetView, which dereferences nuggetView with !!.
        nuggetView = findViewById<View>(AppResources.id.nuggetView) as NuggetView
    }

    /**
     * The result reaches the nested taskDetailView first and then the NuggetView itself. Nothing
     * is forwarded before the layout's view exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (nuggetView != null) {
            nuggetView!!.taskDetailView.onActivityResult(requestCode, resultCode, data)
            nuggetView?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Wrapping super.onBackPressed means an exception there is only printed, and
     * nuggetView.onBackPress still runs after the activity's own back handling.
     */
    override fun onBackPressed() {
        try {
            super.onBackPressed()
        }catch(exception: Exception){
            exception.printStackTrace()
        }
        nuggetView?.onBackPress()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.layout.activity_nugget)
        initViews()
        // With no extras the method returns early. The layout stays shown but no nugget is bound,
        // and the activity is not finished.
        val bundle = intent.extras ?: return
        // A nugget serialized directly in the extras takes precedence. The holder is consulted
        // only when that is absent and the flag is true.
        var nuggetCandidate = bundle.getSerializable("nugget") as Nugget?
        if (nuggetCandidate == null && bundle.getBoolean("nuggetFromHolder", false)) {
            nuggetCandidate = NuggetPayloadHolder.consume()
        }
        if (nuggetCandidate == null) {
            finish(); return
        }
        // When the key is absent, author stays null and is passed to initialize as null.
        if (bundle.containsKey("author"))
            author = bundle.getSerializable("author") as User
        isFav = bundle.getBoolean("isFav")
        isLiked = bundle.getBoolean("isLiked")
        isTaskViewOnly = bundle.getBoolean("isTaskViewOnly")
        isFromSearch = bundle.getBoolean("isFromSearch")
        isFromFeed = bundle.getBoolean("isFromFeed")
        // pageType defaults to an empty string. The remaining flags default to false when missing.
        pageType = bundle.getString("pageType", "")
        shouldShowMicroNot = bundle.getBoolean("shouldShowMicroNot", false)
        isConsumed = bundle.getBoolean("isConsumed", false)
        isFromCompletedTask = bundle.getBoolean("isFromCompletedTask", false)
        isFromOB = bundle.getBoolean("is_from_OB", false)

        // nugget is assigned only after every flag is read, so bindNuggetView sees the complete
        // state in one call.
        nugget = nuggetCandidate
        bindNuggetView()
    }

    override fun onDestroy() {
        super.onDestroy()
        nuggetView?.destroy()
    }

    /**
     * A grant needs no action here. A denial, or an empty result array from a cancelled request,
     * shows the permission alert for that request code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else {
            PermissionDialogHelper.alertUserForPermission(this, requestCode)
        }
    }

    /**
     * These listener methods have empty bodies, so remark and labor clicks have no effect in this
     * activity.
     */
    override fun OnAddRemarkButtonIsClicked(mAuthor: User?, mNugget: Nugget?, mNuggetTitle: String?, mUrl: String?, mIndex: Int) {

    }

    override fun onAddLaborClicked(author: User?, nugget: Nugget?, nuggetTitle: String?, url: String?, index: Int) {

    }

    override fun onAddRemarkClicked(author: User?, nugget: Nugget?, nuggetTitle: String?, url: String?, index: Int) {
    }


}
