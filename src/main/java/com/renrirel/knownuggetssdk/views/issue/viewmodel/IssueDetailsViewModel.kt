/*
 * Holds the state of an issue-details screen. fetchIssueMembers publishes the given model as
 * Loaded at once, then asks IssueFbHelper for the issue's members. For each member it asks
 * Helper.getUser for profile details, merges them in and publishes the model again. The member
 * list, the filter text and the filtered list are shared state. filterIssueMember stores the
 * filter and recomputes the visible members, and every merge reapplies the stored filter, so
 * filtering and fetching can happen in either order.
 */
package com.renrirel.knownuggetssdk.views.issue.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bolts.Task
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.IssueFbHelper
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.views.issue.model.IssueDetailsModel
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class IssueDetailsViewModel : ViewModel() {

    /**
     * Starts as Empty until fetchIssueMembers or filterIssueMember publishes a model.
     */
    private val _uiStateFlow = MutableStateFlow<IssueDetailsUIState>(IssueDetailsUIState.Empty)
    val uiState: StateFlow<IssueDetailsUIState> get() = _uiStateFlow

    /**
     * Each update assigns a copy, so later changes to the model's lists do not alter the value
     * held here.
     */
    private val _filteredListFlow = MutableStateFlow<List<User>>(emptyList())
    val filteredList: StateFlow<List<User>> get() = _filteredListFlow

    /**
     * Set by fetchIssueMembers; until then filterIssueMember works on an empty member list.
     */
    var issueDetailDataModel: IssueDetailsModel? = null

    /**
     * Last filter text entered; a blank value means every member is visible.
     */
    private var currentFilter: String = ""

    fun fetchIssueMembers(context: Context, issueId: String, issueDetailDataModel: IssueDetailsModel) {
        this.issueDetailDataModel = issueDetailDataModel
        _uiStateFlow.value = IssueDetailsUIState.Loaded(issueDetailDataModel)
        // The fetch is started from viewModelScope on Dispatchers.IO, and its result is handled in
        // the Task continuation, onIssueMembersFetched.
        viewModelScope.launch(Dispatchers.IO) {
            IssueFbHelper.getIssueMembers(context, issueId).continueWith { task ->
                onIssueMembersFetched(context, issueDetailDataModel, this@IssueDetailsViewModel, task)
            }
        }
    }

    fun onBackPressed() {

    }

    fun filterIssueMember(filterString: String) {
        currentFilter = filterString
        val issueMembers: List<User> = issueDetailDataModel?.issueMembers?: emptyList()
        // Example: the filter "ann" keeps a member named Anna Lee, because "anna lee" contains
        // "ann".
        val filteredList = membersMatching(issueMembers, filterString)
        issueDetailDataModel?.filteredList = ArrayList(filteredList)
        _filteredListFlow.value = ArrayList(filteredList)
        // When no model has been set yet, a blank IssueDetailsModel is published as Loaded.
        _uiStateFlow.value = IssueDetailsUIState.Loaded(issueDetailDataModel ?: IssueDetailsModel())
        Log.d("filteredSize", issueMembers.size.toString())
    }

    /**
     * Matching ignores case and checks first and last name joined by one space, so "a l" matches
     * "Anna Lee". A blank filter, empty or whitespace only, returns the input list itself rather
     * than a copy.
     */
    private fun membersMatching(members: List<User>, filterString: String): List<User> =
        if (filterString.isBlank()) {
            members
        } else {
            members.filter {
                val name = it.firstName.lowercase() + " " + it.lastName.lowercase()
                name.contains(filterString.lowercase())
            }
        }


    sealed class IssueDetailsUIState {
        class Loaded(val data: IssueDetailsModel) : IssueDetailsUIState()
        class Error(val message: String) : IssueDetailsUIState()
        object Loading : IssueDetailsUIState()
        object Empty : IssueDetailsUIState()
    }

    /**
     * A failed task ends in Error with the exception message, or an empty message if there is
     * none. A null or empty result changes nothing, so the state stays Loaded with the model as
     * passed. Otherwise all getUser callbacks share one list, and each adds its member as its
     * reply arrives, so the published list grows one user at a time.
     */
    private fun onIssueMembersFetched(
        context: Context,
        model: IssueDetailsModel,
        viewModel: IssueDetailsViewModel,
        task: Task<ArrayList<User>>
    ) {
        if (task.isFaulted) {
            viewModel._uiStateFlow.value = IssueDetailsUIState.Error(task.error?.message.orEmpty())
            return
        }
        val issueMembers = task.result
        if (!issueMembers.isNullOrEmpty()) {
            val issueMembersList: ArrayList<User> = ArrayList()
            issueMembers.forEach { user ->
                Helper.getUser(context, user.key).continueWith { userTask ->
                    mergeUserDetails(user, issueMembersList, model, viewModel, userTask)
                }
            }
        }
    }

    /**
     * Copies designation, department and location from the fetched profile onto the member object
     * itself. If the profile is null, the member is still added without those fields.
     */
    private fun mergeUserDetails(
        user: User,
        issueMembersList: ArrayList<User>,
        model: IssueDetailsModel,
        viewModel: IssueDetailsViewModel,
        userTask: Task<User>
    ) {
        val users = userTask.result
        users?.let {
            user.designation = it.designation
            user.department = it.department
            user.location = it.location
        }
        // contains relies on User equality, so a member whose callback runs twice is not listed
        // twice.
        if (!issueMembersList.contains(user)) {
            issueMembersList.add(user)
        }
        // The model now refers to the same list that the other callbacks keep adding to.
        model.issueMembers = issueMembersList
        // The model's filteredList is rebuilt on each merge with the current filter, so a filter
        // applied while members are still arriving is kept.
        val visible = viewModel.membersMatching(issueMembersList, viewModel.currentFilter)
        model.filteredList = ArrayList(visible)
        viewModel._filteredListFlow.value = ArrayList(visible)
        viewModel._uiStateFlow.value = IssueDetailsUIState.Loaded(model)
    }


}
