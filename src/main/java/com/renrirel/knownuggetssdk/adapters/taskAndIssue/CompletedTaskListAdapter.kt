/*
 * Reuses the completed-issue adapter for completed tasks by swapping in its own row layout and
 * binding rows through the holder's task setter.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue

import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.adapters.taskAndIssue.completedIssue.CompletedIssueListAdapter
import com.renrirel.knownuggetssdk.adapters.taskAndIssue.completedIssue.viewHolder.CompletedIssueVH

class CompletedTaskListAdapter : CompletedIssueListAdapter() {

    override fun getLayout(): Int {
        return R.layout.completed_task_new
    }

    override fun onBindViewHolder(holder: CompletedIssueVH, position: Int) {
        // Uses the inherited filteredNuggets and listener, so position must be a valid index into
        // that list.
        holder.setCompletedNewTask(filteredNuggets[position], listener)
    }
}
