/*
 * Shows one issue's details in Compose, using values passed as intent extras. onCreate copies each
 * extra into a field, keeping the default empty string, false or 0 when the extra is absent. The
 * Compose content then copies those fields into issueModel, draws the header and asks the view
 * model to fetch the issue's members.
 */
package com.renrirel.knownuggetssdk.activities.issue

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.viewmodel.compose.viewModel

import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.views.issue.model.IssueDetailsModel
import com.renrirel.knownuggetssdk.views.issue.view.IssueDetailsView
import com.renrirel.knownuggetssdk.views.issue.viewmodel.IssueDetailsViewModel

class IssueDetailsViewActivity : BaseToolbarActivity() {

    private var issueCompleted = false
    val issueModel = IssueDetailsModel()
    private var reportedOn : Long = 0
    /**
     * Readable outside the activity but set only from the "issueNuggetId" extra.
     */
    var issueNuggetId  = ""
        private set
    private var ticketId  = ""
    private var issueTitle  = ""
    private var issueDescription = ""
    private var issueSeverity = ""
    private var severityColor  = ""
    private var issueType  = ""
    private var issueLocation  = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_details_view)
        val intent = intent
        intent.getStringExtra("issueNuggetId")?.let {
            issueNuggetId = it
        }
        intent.getStringExtra("ticketId")?.let {
            ticketId = it
        }
        intent.getStringExtra("issueTitle")?.let {
            issueTitle = it
        }
        intent.getStringExtra("issueDescription")?.let {
            issueDescription = it
        }
        // Only a true status is copied; a missing or false extra leaves issueCompleted false.
        if (intent.getBooleanExtra("issueStatus",false)){
            issueCompleted = intent.getBooleanExtra("issueStatus",false)
        }
        intent.getStringExtra("issueSeverity")?.let {
            issueSeverity = it
        }
        intent.getStringExtra("severityColor")?.let {
            severityColor = it
        }
        intent.getStringExtra("issueType")?.let {
            issueType = it
        }
        intent.getStringExtra("issueLocation")?.let {
            issueLocation = it
        }
        // Defaults to 0 when the extra is missing, and that 0 is still passed to the date
        // formatter.
        reportedOn = intent.getLongExtra("issueReportedOn",0)

        val composeView: ComposeView? = findViewById(R.id.composeIssueView)
        // Everything in this block runs on each composition, so the model is refilled and
        // fetchIssueMembers is called again whenever this content recomposes.
        composeView?.setContent {
            Log.d("Alert", "1111...Set content called")
            val headerView = IssueDetailsView()
            // viewModel() takes its owner from the composition, here the activity, so the same
            // view model is returned across recompositions.
            val viewModel: IssueDetailsViewModel = viewModel()
            setIssueModelData()
            headerView.HeaderView(this,issueModel,viewModel)
            viewModel.fetchIssueMembers(this,issueNuggetId,issueModel)
        }
    }

    /**
     * Writes the intent values into issueModel; the report time is shown as day, short month name
     * and 12-hour time with AM/PM.
     */
    @Composable
    private fun setIssueModelData() {
        issueModel.id = ticketId
        issueModel.issueTitle = issueTitle
        issueModel.isIssueCompleted = issueCompleted
        issueModel.issueSeverity = issueSeverity
        issueModel.severityColor = severityColor
        issueModel.issueDescription = issueDescription
        issueModel.issueType = issueType
        issueModel.issueLocation = issueLocation
        issueModel.issueReportedOn = TimeUtils.getFormattedDate(reportedOn, "dd MMM, hh:mm a")
    }
}
