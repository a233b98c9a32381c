package com.renrirel.knownuggetssdk.views.tasknew

import android.content.Context
import android.util.AttributeSet
import com.renrirel.knownuggetssdk.modelClasses.IssueFbHelper
import com.renrirel.knownuggetssdk.views.issue.view.IssueView

/**
 * Detail and timeline of a task: the issue screen, reading and writing through TaskFBHelper
 * (the "tasks" branch of the database).
 */
class TaskDetailViewNew : IssueView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getIssueFbHelper(): IssueFbHelper {
        if (issueFbHelper == null) {
            issueFbHelper = TaskFBHelper()
        }
        return issueFbHelper
    }

    /** A task the user has not started (his user_status) offers Start, which the issue screen keeps hidden. */
    override fun onUserStatusChanged(userStatus: HashMap<String, Any>?) {
        super.onUserStatusChanged(userStatus)
        if (!issueClosed && userStatus?.get("status") != "started") startButton.visibility = VISIBLE
        else if (startButton.visibility == VISIBLE) startButton.visibility = INVISIBLE
    }
}
