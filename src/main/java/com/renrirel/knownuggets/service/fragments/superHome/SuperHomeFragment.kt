/*
 * Inflates a layout holding a SuperHomeView, keeps a reference to that view, and forwards the
 * fragment's pause and resume to it. On each resume it also posts a SuperHomeTabResumeEvent on the
 * default EventBus.
 */
package com.renrirel.knownuggets.service.fragments.superHome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.AppResources.layout
import com.renrirel.knownuggetssdk.bus.events.SuperHomeTabResumeEvent
import com.renrirel.knownuggetssdk.views.superHome.SuperHomeView
import org.greenrobot.eventbus.EventBus

class SuperHomeFragment : Fragment() {

    /**
     * Set only in onCreateView from the inflated layout, so it is null before inflation; the
     * lifecycle callbacks use safe calls.
     */
    private var mSuperHomeView: SuperHomeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(layout.fragment_super_home, container, false)
        mSuperHomeView = view?.findViewById(AppResources.id.superHomeView)
        return view
    }

    override fun onPause() {
        super.onPause()
        mSuperHomeView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mSuperHomeView?.onResume()
        // Posted on every resume, after the view has resumed, so subscribers get the event each
        // time the fragment returns to the foreground.
        EventBus.getDefault().post(SuperHomeTabResumeEvent())
    }

    companion object {
        @JvmStatic
        fun newInstance() = SuperHomeFragment()
    }
}
