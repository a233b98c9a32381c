/*
 * Hosts an IssueReportView and forwards lifecycle, back, activity-result and permission events to
 * it. When the view asks to share a new incident, the activity opens ShareActivity with fixed
 * extras that mark an issue share, plus the view's own bundle. The screen is locked to portrait
 * after the layout is set. The view's visibility is carried across recreation through the saved
 * instance state.
 */
package com.renrirel.knownuggetssdk.activities.issue

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.ShareActivity
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.views.incidentReporting.IssueReportView

class IssueReportActivity : BaseToolbarActivity(), PermissionDialogHelper.PermissionConstants,
	IssueReportView.IncidentReportViewListener {
	private var reportView: IssueReportView? = null
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		preventScreenShot(window)
		setContentView(R.layout.activity_issue_report)
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		initViews()
	}

	fun initViews() {
		reportView = findViewById<IssueReportView>(R.id.incidentReportView)
	}

	/**
	 * The nugget and user ids may be null and are passed through as they are; the view's bundle is
	 * forwarded under "issueViewBundle".
	 */
	override fun onShareIncidentClicked(nuggetId: String?, userId: String?, isAutoShare: Boolean, bundle: Bundle?) {
		val intent = Intent(this, ShareActivity::class.java)
		intent.putExtra("isFromIncidentShare", true)
		intent.putExtra("nuggetId", nuggetId)
		intent.putExtra("authorId", userId)
		intent.putExtra("showOnlyGroups", false)
		intent.putExtra(
			"classificationType",
			"tasklist"
		)
		intent.putExtra("isFromIssue", true)
		intent.putExtra("toolbar_title", "issue")
		intent.putExtra("isAutoShare", isAutoShare)
		intent.putExtra("isIssueCreate", true)
		intent.putExtra("issueViewBundle", bundle)
		startActivity(intent)
	}

	/**
	 * Reads "apikey" from the "KNOW_SDK" preferences, returning an empty string when it is unset.
	 */
	override fun getApiKey(): String? {
		return SharePrefUtils.getString(applicationContext, "KNOW_SDK", "apikey", "")
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Only the first result is checked; an empty result or a denial shows the permission alert
		// for that request code.
		if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// permission granted, nothing to do here
		} else {
			PermissionDialogHelper.alertUserForPermission(this, requestCode)
			// permission denied
		}
	}

	override fun onPause() {
		super.onPause()
		reportView?.onPause()
	}

	override fun onDestroy() {
		reportView?.cleanUpIncidentReportView()
		super.onDestroy()
	}

	/**
	 * Back is handled entirely by the report view; super is not called, so the activity is not
	 * closed here.
	 */
	@SuppressLint("MissingSuperCall")
	override fun onBackPressed() {
		reportView?.onBackPressed()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// forward the result to the report view
		reportView?.onActivityResult(requestCode, resultCode, data)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		if (reportView != null) {
			// Visibility is saved so onRestoreInstanceState can put it back; a missing key
			// restores View.GONE.
			outState.putInt("visibility", reportView!!.getVisibility())
		}
		super.onSaveInstanceState(outState)
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle) {
		if (reportView != null) {
			reportView!!.setVisibility(savedInstanceState.getInt("visibility", View.GONE))
		}
		super.onRestoreInstanceState(savedInstanceState)
	}
}
