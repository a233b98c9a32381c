/*
 * Shows an AvailabilityListView from the fragment_availability layout and passes the fragment's
 * onResume on to it, so the view is told each time the fragment resumes.
 */
package com.renrirel.knownuggets.service.fragments.availabilityFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggetssdk.views.availability.AvailabilityListView

class AvailabilityFragment : Fragment() {
    private lateinit var mAvailabilityListView: AvailabilityListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(AppResources.layout.fragment_availability, container, false)
        mAvailabilityListView = root.findViewById(AppResources.id.availabilityView)

        return root
    }

    override fun onResume() {
        super.onResume()
        // The view reference is set only in onCreateView. When the view was never inflated, the
        // check skips the call instead of throwing.
        if (::mAvailabilityListView.isInitialized) {
            mAvailabilityListView.onResume()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AvailabilityFragment {
            // No arguments Bundle is attached, because the fragment needs no input.
            return AvailabilityFragment()
        }
    }
}
