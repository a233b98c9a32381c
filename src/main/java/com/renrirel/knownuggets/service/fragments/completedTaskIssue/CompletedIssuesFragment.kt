/*
 * Shows a CompletedIssuesView and acts as its listener. When the view reports a tapped completed
 * item, the fragment opens NuggetActivity in view-only mode for that nugget and its author. The
 * host can hide the view's filter by calling isFromCompletedActivity(true) before the view is
 * created.
 */
package com.renrirel.knownuggets.service.fragments.completedTaskIssue

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.activities.nugget.NuggetActivity
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.views.task.CompletedIssuesView

class CompletedIssuesFragment : Fragment(), CompletedIssuesView.CompletedTaskViewListener {
    private var isFromCompletedActivity: Boolean = false

    /**
     * The flag is read only in onCreateView, so it must be set before the view is created. It is
     * not kept in arguments or saved state, so a recreated fragment starts with false.
     */
    fun isFromCompletedActivity(isFromCompletedActivity: Boolean) {
        this.isFromCompletedActivity = isFromCompletedActivity
    }

    override fun onCompleteTaskClicked(nugget: Nugget?, author: User?) {
        val intent = Intent(context, NuggetActivity::class.java)
        val bundle = Bundle()
        // Both values are nullable and are put into the bundle as given. The two boolean flags
        // mark the opened screen as view-only and as coming from a completed task.
        bundle.putSerializable("nugget", nugget)
        bundle.putSerializable("author", author)
        bundle.putBoolean("isTaskViewOnly", true)
        bundle.putBoolean("isFromCompletedTask", true)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(
            AppResources.layout.fragment_completed_issues,
            container, false
        )
        val completedIssuesView: CompletedIssuesView =
            view.findViewById(AppResources.id.completed_issue_view)
        // Registering this fragment sends item taps from the view to onCompleteTaskClicked.
        completedIssuesView.mListener = this
        val ctv: CompletedIssuesView = view.findViewById(AppResources.id.completed_issue_view)
        if (isFromCompletedActivity) {
            ctv.hideFilterView()
        }

        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(): CompletedIssuesFragment {
            val fragment = CompletedIssuesFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
