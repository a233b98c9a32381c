/*
 * Shows a two-tab leave screen, with requests in one tab and balance in the other. onCreateView
 * inflates the layout, finds the tab strip, creates both child fragments, shows the first one and
 * locks the activity to portrait. Selecting a tab swaps the matching retained fragment into
 * leave_main_container through the fragment manager. The options menu adds an add-request action
 * whose icon contrasts with the app colour; tapping it is passed to the request fragment's view.
 * setUpTabLayout must run before the menu or tab switching is used, because it assigns the
 * lateinit fragments.
 */
package com.renrirel.knownuggets.service.fragments.leaveRequest

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggetssdk.utils.color.ColorUtil

class LeaveRequestMainFragment : Fragment() {

    /**
     * Assigned in initViews.
     */
    private lateinit var mTabLayout: TabLayout

    /**
     * Tab labels are fixed English text, not string resources.
     */
    private val MY_LEAVE_REQUEST = "My Requests"
    private val MY_LEAVE_BALANCE = "My Balance"

    /**
     * Both are created once in setUpTabLayout, and the same instance is reused on every switch to
     * its tab.
     */
    private lateinit var mMyLeaveRequestFragment: MyLeaveRequestFragment
    private lateinit var mMyLeaveBalanceFragment: MyLeaveBalanceFragment

    companion object {
        @JvmStatic
        fun newInstance(): LeaveRequestMainFragment {
            val fragment = LeaveRequestMainFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    fun changeTabName(name: String) {
        // Does nothing unless the host activity is a MainActivity.
        activity?.let {
            if (it is MainActivity) {
                it.enableBackButton(true, name)
            }
        }
    }

    fun initViews(view: View) {
        mTabLayout = view.findViewById(AppResources.id.leave_request_tablayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(com.renrirel.knownuggetssdk.AppResources.menu.menu_leave_request, menu)
        try {
            // A dark app colour gets the white icon and a light one the black icon. Any exception,
            // such as the menu having fewer than two items, is printed, and the icon stays as
            // inflated.
            if (ColorUtil.isColorDark(ColorUtil.getColorCode(context))) {
                menu.getItem(1).setIcon(com.renrirel.knownuggetssdk.AppResources.drawable.ic_add_white_24dp)
            } else {
                menu.getItem(1).setIcon(com.renrirel.knownuggetssdk.AppResources.drawable.ic_add_black_24dp)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view =
            inflater.inflate(
                AppResources.layout.fragment_leave_request_main,
                container, false
            )
        // Must come before setUpTabLayout, which uses mTabLayout.
        initViews(view)
        setUpTabLayout()
        // Locks the host activity to portrait.
        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == com.renrirel.knownuggetssdk.AppResources.id.action_add_request) {
            // If leaveRequestView is null, the tap does nothing.
            mMyLeaveRequestFragment.leaveRequestView?.onAddNewRequestClicked()
        }
        // Returns the superclass result, so the tap is not reported as handled here.
        return super.onOptionsItemSelected(item)
    }

    fun replaceFragment(fragment: Fragment) {
        // Replaces content in this fragment's own manager, not its child manager. It does nothing
        // if that manager is null. Committing with state loss allowed avoids an exception after
        // state is saved, but the change can be lost on restore.
        fragmentManager?.beginTransaction()?.replace(AppResources.id.leave_main_container, fragment)
            ?.commitAllowingStateLoss()
    }

    fun setCurrentTabFragment(tabPosition: Int) {
        // Positions other than 0 and 1 are ignored.
        when (tabPosition) {
            0 -> replaceFragment(mMyLeaveRequestFragment)
            1 -> replaceFragment(mMyLeaveBalanceFragment)
        }
    }

    fun setUpTabLayout() {
        mMyLeaveRequestFragment = MyLeaveRequestFragment()
        mMyLeaveBalanceFragment = MyLeaveBalanceFragment()
        mTabLayout.addTab(mTabLayout.newTab().setText(MY_LEAVE_REQUEST))
        mTabLayout.addTab(mTabLayout.newTab().setText(MY_LEAVE_BALANCE))
        // TabLayout auto-selects the first added tab before the listener is attached, so the first
        // page has to be shown explicitly here.
        setCurrentTabFragment(0)

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab!!.position
                // Position follows add order: 0 is requests and 1 is balance.
                setCurrentTabFragment(position)
            }
        })
    }

    fun showOrHideAddLeaveRequestActionBarMenu(show: Boolean) {
        // When hiding, the parent fragment's menu is also turned off; when showing, the parent is
        // left unchanged.
        setHasOptionsMenu(show)
        if (!show) {
            parentFragment?.setHasOptionsMenu(false)
        }
    }
}
