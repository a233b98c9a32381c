/*
 * Specialises the completed-issues list for tasks. It gives the base view the "tasks"
 * classification and the "finishedNewTasks" completed type, and it orders entries newest first.
 * Incoming entries are merged into the base class's completedItems without duplicates. After each
 * non-empty merge it switches to the list and hands the whole completedItems list to the adapter
 * for a full refresh. Muting is turned off, and removal is passed to Helper.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import app.nugget.adapter.NuggetAdapter
import android.content.Context
import android.util.AttributeSet
import app.nugget.list.NuggetListAdapter
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.NuggetData
import com.renrirel.knownuggetssdk.views.task.CompletedIssuesView
import java.util.Collections
import java.util.Date

class CompletedTaskViewNew : CompletedIssuesView {
    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun getClassificationType(): String {
        return "tasks"
    }

    override fun getCompletedTaskType(): String {
        return "finishedNewTasks"
    }

    /**
     * Comparing the second entry to the first puts later feedCreatedAt values ahead; for example,
     * times 200 and 100 sort as 200, 100. The cast assumes every element is NuggetData, or the
     * comparator throws ClassCastException.
     */
    override fun sortByCreatedAt(nuggetList: MutableList<Any?>?) {
        // Newest first
        val function: (NuggetData,NuggetData) -> Int = { nugget1, nugget2 ->
            Date(nugget2.nugget.feedCreatedAt).compareTo(Date(nugget1.nugget.feedCreatedAt))
        }
        @Suppress("UNCHECKED_CAST")
        Collections.sort(nuggetList as MutableList<NuggetData>, function)
    }

    override fun setMuteListener(taskID: String?) {
        //Overriding to remove the mute listener for the Task
    }

    override fun mergeCompletedData(nuggetList: MutableList<Any?>?, isFromLocation: Boolean) {
        // A null or empty batch shows the empty state and returns, leaving completedItems and the
        // adapter untouched even when earlier items exist.
        if(nuggetList.isNullOrEmpty()){
            showEmptyState()
            return
        }
        // Every branch appends only items not already present by equals, keeping the existing
        // order. Only a location merge into a non-empty list re-sorts by date, so all other merges
        // keep arrival order.
        if (isFromLocation) {
            if (completedItems != null && !completedItems.isEmpty()) {
                for (nuggetData in nuggetList) {
                    if (!completedItems.contains(nuggetData))
                        completedItems.add(nuggetData)
                }
                sortByCreatedAt(completedItems)
            } else {
                for (nuggetData in nuggetList) {
                    if (!completedItems.contains(nuggetData))
                        completedItems.add(nuggetData)
                }
            }
        } else {
            for (nuggetData in nuggetList) {
                if (!completedItems.contains(nuggetData))
                    completedItems.add(nuggetData)
            }
        }
        showList()
        val adapter = this.adapter
        if (adapter != null) {
            @Suppress("UNCHECKED_CAST")
            adapter.setItems(completedItems as List<NuggetData>)
            adapter.notifyDataSetChanged()
        }
    }

    override fun removeCompletedTask(nuggetData: NuggetData?) {
        // Throws NullPointerException when nuggetData is null.
        Helper.removeFinishedNewTaskFromCompletedList(context, nuggetData!!.nugget)
    }

    override fun setEmptyText() {
        if (emptyView != null)
            emptyView.setText(context.getString(AppResources.string.no_completed_tasks))
    }

    override fun getAdapter(): NuggetAdapter {
        return NuggetListAdapter()
    }
}
