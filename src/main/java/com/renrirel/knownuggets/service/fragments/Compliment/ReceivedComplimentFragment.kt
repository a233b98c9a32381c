/*
 * Inflates one page layout and keeps its ComplimentListView in a public field, so the hosting tab
 * fragment can forward its add action to that list.
 */
package com.renrirel.knownuggets.service.fragments.Compliment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggetssdk.views.compliments.ComplimentListView

class ReceivedComplimentFragment : Fragment() {

    /**
     * Stays null until onCreateView runs, or if the layout has no view with that id, so callers
     * must use safe calls.
     */
    var complimentListView: ComplimentListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(AppResources.layout.fragment_received_compliment, container, false)
        complimentListView = view.findViewById(AppResources.id.complimentListView)
        return view
    }


    companion object {
        @JvmStatic
        fun newInstance() = ReceivedComplimentFragment()
    }
}
