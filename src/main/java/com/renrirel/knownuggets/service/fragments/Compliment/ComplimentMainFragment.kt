/*
 * Hosts two compliment pages, received and given, under a tab bar, and swaps the matching child
 * fragment into a container when a tab is picked. onCreateView binds the tab bar and then builds
 * both page fragments once, and every later tab switch reuses those instances. The add item in the
 * options menu is tinted to suit the theme color. Taps on it are forwarded to the list view of
 * whichever page is on screen. The activity is locked to portrait each time the view is created.
 */
package com.renrirel.knownuggets.service.fragments.Compliment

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
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.color.ColorUtil

class ComplimentMainFragment : Fragment() {

    private lateinit var mTabLayout: TabLayout
    /**
     * Both fields are assigned only in setUpTabLayout, so onOptionsItemSelected and
     * setCurrentTabFragment throw if they run before onCreateView.
     */
    private lateinit var mReceivedComplimentFragment: ReceivedComplimentFragment
    private lateinit var mSentComplimentFragment: SentComplimentFragment

    /**
     * These labels are added in this order, which makes tab position 0 the received page and
     * position 1 the given page.
     */
    private val RECEIVED_COMPLIMENT = "Received"
    private val SENT_COMPLIMENT ="Given"

    /**
     * Passes name to the host's back button only when the host is MainActivity. Under any other
     * activity, the call does nothing.
     */
    fun changeTabName(name: String) {
        if (activity is MainActivity) {
            val mainActivity = activity as MainActivity
            mainActivity.enableBackButton(true, name)
        }
    }

    fun initViews(view: View) {
        mTabLayout = view.findViewById(AppResources.id.leave_request_tablayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_leave_request, menu)

        try {
            // Sets the icon of the second menu item from the brightness of the configured color:
            // white on a dark color, black on a light one. If this fails, for example because the
            // menu has fewer than two items, the error is printed and the icon stays as inflated.
            if (ColorUtil.isColorDark(ColorUtil.getColorCode(context))) {
                menu.getItem(1).setIcon(R.drawable.ic_add_white_24dp)
            } else {
                menu.getItem(1).setIcon(R.drawable.ic_add_black_24dp)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(AppResources.layout.fragment_main_compliment, container, false)
        initViews(view)
        setUpTabLayout()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        return view
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The click goes to the shown page's list view; it is dropped while that view is null.
        if (item.itemId == R.id.action_add_request)
            (if (mSentComplimentFragment.view != null) mSentComplimentFragment.complimentListView
            else mReceivedComplimentFragment.complimentListView)?.onAddNewRequestClicked()

        return super.onOptionsItemSelected(item)
    }

    fun replaceFragment(fragment: Fragment) {
        val supportFragmentManager = activity?.supportFragmentManager
        val transaction = supportFragmentManager?.beginTransaction()
        // When the fragment is detached, activity is null and nothing happens. Allowing state loss
        // lets the swap run even after the activity has saved its state, but then the change is
        // not restored.
        transaction?.replace(AppResources.id.leave_main_container, fragment)?.commitAllowingStateLoss()
    }

    fun setCurrentTabFragment(tabPosition: Int) {
        // Any position other than 0 or 1 is ignored and leaves the current page in place.
        when (tabPosition) {
            0 -> replaceFragment(mReceivedComplimentFragment)
            1 -> replaceFragment(mSentComplimentFragment)
        }
    }

    fun setUpTabLayout() {
        mReceivedComplimentFragment = ReceivedComplimentFragment()
        mSentComplimentFragment = SentComplimentFragment()
        mTabLayout.addTab(mTabLayout.newTab().setText(RECEIVED_COMPLIMENT))
        mTabLayout.addTab(mTabLayout.newTab().setText(SENT_COMPLIMENT))
        // The listener is attached only after the tabs are added, so the initially selected first
        // tab never reaches it. Its page therefore has to be shown here directly.
        setCurrentTabFragment(0)

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                setCurrentTabFragment(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * Hiding also clears the parent fragment's menu flag, while showing changes only this
     * fragment's flag.
     */
    fun showOrHideAddLeaveRequestActionBarMenu(show: Boolean) {
        setHasOptionsMenu(show)
        if (!show) {
            parentFragment?.setHasOptionsMenu(false)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = ComplimentMainFragment()
    }
}
