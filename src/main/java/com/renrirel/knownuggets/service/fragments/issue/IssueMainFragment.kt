/*
 * Hosts the issue tabs, a TabLayout bound to a ViewPager fed by IssueTabAdapter, plus a search box
 * and a filter button, and links them through the default EventBus. Each page title has the form
 * "label@KEY": the part before the first '@' is shown as the tab text and stored nowhere else,
 * while the part after it is the tab tag and the key sent in filter events and matched against
 * badge events. Typing in the search box posts text-change events for the selected tab, and the
 * filter button posts a click event for that tab's key when the network is up. The fragment
 * registers on the bus in onCreate and unregisters in onDestroy, and listens for events that clear
 * the search, show or hide a tab's badge dot, and switch the filter icon to its highlighted form.
 */
package com.renrirel.knownuggets.service.fragments.issue

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggetssdk.R as AppResources
import com.renrirel.knownuggetssdk.bus.events.EditTextEvent
import com.renrirel.knownuggetssdk.bus.events.FilterClickEvent
import com.renrirel.knownuggetssdk.bus.events.FilterHighlightEvent
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent
import com.renrirel.knownuggetssdk.bus.events.ToDoBadgeEvent
import com.renrirel.knownuggetssdk.customViews.filterView.FilterValue
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IssueMainFragment : Fragment() {
    /**
     * Holds -1 until the first onTabSelected callback; the filter click and the search watcher use
     * it to read the selected tab's title.
     */
    var mTabPosition = -1
    lateinit var mIssueViewPager: ViewPager
    lateinit var mIssueTablayout: TabLayout
    /**
     * Nullable pair; showHighlightedFilter makes exactly one of ivFilter and flFiltered visible
     * for the four page types it accepts.
     */
    var ivFilter: ImageView? = null
    var flFiltered: FrameLayout? = null
    lateinit var etSearch: EditText
    lateinit var ivClear: ImageView
    lateinit var badge: ImageView
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so the
     * delayed badge hide runs on that thread.
     */
    var badgeHandler = Handler()
    lateinit var mIssueTabAdapter: IssueTabAdapter

    companion object {
        @JvmStatic
        fun newInstance(): IssueMainFragment {
            return IssueMainFragment()
        }
    }

    /**
     * Sends only the key after the first '@', so a title "Label@SENT" posts
     * FilterClickEvent("SENT"); offline, it shows a toast and posts nothing.
     */
    private fun onFilteredClicked() {
        if (NetworkUtils.isConnected(context)) {
            val issue = mIssueTabAdapter?.getPageTitle(mTabPosition).toString()
            EventBus.getDefault().post(FilterClickEvent(issue.split("@")[1]))
        } else {
            Toast.makeText(
                    context, AppResources.string.check_internet_connection,
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_issue_main, container, false)
        mIssueTablayout = view.findViewById<View>(R.id.issueTabLayout) as TabLayout
        mIssueViewPager = view.findViewById<View>(R.id.issueViewPager) as ViewPager
        ivFilter = view.findViewById(R.id.ivFilter)
        flFiltered = view.findViewById(R.id.flFiltered)
        ivClear = view.findViewById(R.id.ivClear)
        // The lambda reads etSearch when clicked, not when created, so assigning etSearch on the
        // next line is enough; the emptied text then hides this icon through the watcher.
        ivClear.setOnClickListener { v: View? -> etSearch.setText("") }
        etSearch = view.findViewById(R.id.etSearch)
        ivFilter?.setOnClickListener { v: View? -> onFilteredClicked() }
        flFiltered?.setOnClickListener { v: View? -> onFilteredClicked() }
        mIssueTablayout.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab?) {
                if (tab != null) {
                    // The position is stored before the text is cleared, so the events fired by
                    // setText("") carry the newly selected tab's title.
                    mTabPosition = tab.position
                    etSearch.setText("")
                }
            }

            override fun onTabUnselected(tab: Tab?) {}
            override fun onTabReselected(tab: Tab?) {}
        })
        // The watcher reads mIssueTabAdapter only when text changes, so registering it before
        // setUpViewPager assigns the adapter is fine.
        setSearchListener()
        setUpViewPager()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private val badgeRunnable = Runnable {
        /*remove Badge after 3 sec*/
        badge?.visibility = View.GONE
        removeBadgeHandler()
    }

    private fun removeBadgeHandler() {
        badgeHandler.removeCallbacksAndMessages(null)
    }

    private fun setSearchListener() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            // Unlike afterTextChanged, this posts the whole title, label and key together, along
            // with the current text.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                val title = mIssueTabAdapter.getPageTitle(mTabPosition).toString()
                val text: String = charSequence.toString()
                EventBus.getDefault().post(FilterOnTextChangeEvent(title, text))
                // Trimming means input made only of spaces, such as "   ", still hides the clear
                // icon.
                if (text.trim().isEmpty()) {
                    ivClear?.visibility = View.GONE
                } else {
                    ivClear?.visibility = View.VISIBLE
                }
            }
            // Posts only the key, so each title must contain '@' or the [1] index throws.
            override fun afterTextChanged(s: Editable?) {
                val mTab = mIssueTabAdapter?.getPageTitle(mTabPosition).toString()
                EventBus.getDefault().post(FilterOnAfterTextChangeEvent(mTab.split("@")[1], s.toString()))
            }
        })
    }

    /**
     * Colours the tab whose tag equals the key of pageTitle with the primary colour and every
     * other tab with the normal colour; tabs without a custom view are skipped.
     */
    private fun setSelection(pageTitle: String) {
        for (i in 0 until mIssueTabAdapter.count) {
            if (mIssueTabAdapter.getPageTitle(i) != null) {
                val tab = mIssueTablayout.getTabAt(i)!!
                if (tab != null && tab.customView != null) {
                    val mCustomView = tab.customView
                    val tv = mCustomView!!.findViewById<TextView>(R.id.tvTabName)
                    // The tag was set in setUpViewPager to the text after the first '@', so tags
                    // and keys are compared in the same form.
                    if (tv.tag == pageTitle.split("@")[1]) {
                        if (activity != null) {
                            tv.setTextColor(
                                    ContextCompat.getColor(requireActivity(),
                                            R.color.knowColorPrimary)
                            )
                        } else
                            tv.setTextColor(resources.getColor(R.color.knowColorPrimary))
                    } else {
                        if (activity != null)
                            tv.setTextColor(ContextCompat.getColor(requireActivity(),
                                AppResources.color.tabNormalTextColor))
                        else
                            tv.setTextColor(Color.parseColor("#939393"))
                    }
                }
            }
        }
    }

    private fun setUpViewPager() {
        // Keeps up to two pages on each side of the current one alive instead of recreating them
        // when swiping.
        mIssueViewPager.offscreenPageLimit = 2
        mIssueTabAdapter = IssueTabAdapter(childFragmentManager, 1, requireContext())
        mIssueViewPager.adapter = mIssueTabAdapter
        mIssueTablayout.setupWithViewPager(mIssueViewPager)
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
        // attached after it; each one shows the label and keeps the key as the tag.
        for (i in 0 until mIssueTabAdapter.count) {
            val mLinearLayout =
                LayoutInflater.from(activity).inflate(R.layout.todo_custom_tab_layout, null) as LinearLayout
            val tabHeader = mLinearLayout.findViewById<TextView>(R.id.tvTabName)
            val pageTitle = mIssueTabAdapter.getPageTitle(i)!!
            if (pageTitle != null) {
                tabHeader.text = pageTitle.toString().split("@")[0]
                tabHeader.tag = pageTitle.toString().split("@")[1]
            }
            val tab = mIssueTablayout.getTabAt(i)!!
            if (tab != null) {
                tab.customView = mLinearLayout
            }
        }
        // Tab taps move the pager; the listener added in onCreateView clears the search for the
        // same tap.
        mIssueTablayout.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                mIssueViewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: Tab) {}
            override fun onTabReselected(tab: Tab) {}
        })
        mIssueViewPager.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                val title = mIssueTabAdapter.getPageTitle(position) as String
                setSelection(title)
                // Selecting a page always hides that tab's badge dot, because show is false here.
                showOrHideBubble(title.split("@")[1], index = position, show = false)
                // The comparison is case-sensitive, so the key "sent" maps to "" rather than
                // "sent"; any unmapped key also gives "", which showHighlightedFilter ignores.
                val pageType = when {
                    title.split("@")[1].equals("SENT", false) -> "sent"
                    title.split("@")[1].equals("MY ISSUES", false) -> "mine"
                    title.split("@")[1].equals("FOLLOWING", false) -> "follow"
                    else -> ""
                }
                // The highlighted filter is shown only when FilterValue holds the page type as its
                // own value, for example issueTypeValueMap["mine"] == "mine"; otherwise the plain
                // filter icon returns.
                if (FilterValue.issueTypeValueMap[pageType] == pageType) {
                    showHighlightedFilter(FilterHighlightEvent(true, pageType))
                }else{
                    showHighlightedFilter(FilterHighlightEvent(false, pageType))
                }
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        // onPageSelected is not triggered for the page shown first, so page 0 gets its tab
        // colouring here.
        val title = mIssueTabAdapter.getPageTitle(0)
        if (title != null) {
            setSelection(title as String)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clearFilterEditField(event: EditTextEvent?) {
        if (etSearch != null) {
            etSearch.setText("")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onToDoBadgeEvent(event: ToDoBadgeEvent) {
        val title: String = event.title
        showOrHideBubble(title, event.position, event.isShow)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showHighlightedFilter(event: FilterHighlightEvent) {
        // Events for any other page type leave both filter views unchanged.
        if (event.pageType == "issue" || event.pageType == "mine" || event.pageType == "sent" || event.pageType == "follow") {

            if (event.isFiltered) {
                flFiltered?.visibility = View.VISIBLE
                ivFilter?.visibility = View.GONE
            } else {
                flFiltered?.visibility = View.GONE
                ivFilter?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Finds the first tab whose key equals title and shows or hides its vDot; if no tab matches,
     * it only logs, and index is then not used.
     */
    fun showOrHideBubble(title: String, index: Int, show: Boolean) {
        var tabCount = index
        var tab: Tab? = null
        for (i in 0 until mIssueTabAdapter.count) {
            if (mIssueTabAdapter.getPageTitle(i) != null && mIssueTabAdapter.getPageTitle(
                    i
                ).toString().split(
                    "@"
                )[1] == title
            ) {
                tab = mIssueTablayout.getTabAt(i)
                tabCount = i
                break
            }
        }

        if (tab != null && tab.customView != null) {
            val mCustomView = tab.customView
            // badge keeps the dot looked up most recently. The delayed hide keeps the dot it was
            // posted for.
            badge = mCustomView!!.findViewById<View>(R.id.vDot) as ImageView
            if (badge != null) {
                if (show) {
                    if (mIssueTabAdapter.getPageTitle(
                            tabCount
                        ) != null && mIssueTabAdapter.getPageTitle(
                            tabCount
                        )!!.split("@")[1] == title
                    ) {
                        /* setBadge visible */
                        badge.visibility = View.VISIBLE
                        // The dot is hidden after 3000 ms only when its tab is the current page; a
                        // dot on another tab stays until that page is selected.
                        if (mIssueViewPager.currentItem == tabCount) {
                            /* Adding delay to remove badge */
                            val dot = badge
                            badgeHandler.postDelayed({ dot.visibility = View.GONE }, 3000)
                        }
                    } else {
                        badge.visibility = View.GONE
                    }
                } else {
                    badge.visibility = View.GONE
                }

            }
        } else {
            // Also reached when the matching tab has no custom view yet, for example before
            // setUpViewPager has run.
            Log.e("HomeFragment", "Tab is null. Not setting custom view")
        }
    }

}
