/*
 * Inflates the sent-compliments layout and keeps the ComplimentListView inside it in a public
 * field, so other code can reach the list once the view exists. A companion factory builds
 * instances with no arguments.
 */
package com.renrirel.knownuggets.service.fragments.Compliment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggetssdk.views.compliments.ComplimentListView

/**
 * Compliments the user gave: the SDK ComplimentListView in the sent layout.
 */
class SentComplimentFragment : Fragment() {

    /**
     * Set only in onCreateView and null before it runs.
     */
    var complimentListView: ComplimentListView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(AppResources.layout.fragment_sent_compliment, container, false)
        complimentListView = view.findViewById(AppResources.id.complimentListView)
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance() = SentComplimentFragment()
    }
}
