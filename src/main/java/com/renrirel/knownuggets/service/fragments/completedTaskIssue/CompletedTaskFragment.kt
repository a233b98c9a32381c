/*
 * Inflates the fragment_completed_task layout and always hides the filter view of its
 * CompletedTaskViewNew, so this screen shows the completed task list without that filter. It keeps
 * no state and takes no input.
 */
package com.renrirel.knownuggets.service.fragments.completedTaskIssue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggetssdk.views.tasknew.CompletedTaskViewNew

class CompletedTaskFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(
            AppResources.layout.fragment_completed_task,
            container, false
        )
        val ctv: CompletedTaskViewNew = view.findViewById(AppResources.id.ctvn)
        ctv.hideFilterView()

        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(): CompletedTaskFragment {
            // Creates the fragment with no arguments Bundle, because the view needs no input.
            return CompletedTaskFragment()
        }
    }
}
