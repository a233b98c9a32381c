/*
 * Holds one issue's details in a mutable record, with nullable text fields that default to empty,
 * a completion flag and two user lists.
 */
package com.renrirel.knownuggetssdk.views.issue.model

import com.renrirel.knownuggetssdk.modelClasses.User

/**
 * Generated equals, hashCode and copy cover all twelve properties, and copy shares both list
 * instances rather than duplicating them.
 */
data class IssueDetailsModel(
    var issueNuggetId: String? = "",
    var id: String? = "",
    var issueTitle: String? = "",
    var issueDescription: String? = "",
    var issueType: String? = "",
    var isIssueCompleted: Boolean = false,
    var issueSeverity: String? = "",
    var severityColor: String? = "",
    var issueLocation: String? = "",
    var issueReportedOn: String? = "",
    var issueMembers: ArrayList<User> = arrayListOf(),
    var filteredList: ArrayList<User> = arrayListOf()
)
