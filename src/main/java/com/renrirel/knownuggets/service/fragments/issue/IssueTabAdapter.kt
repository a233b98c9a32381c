/*
 * Supplies the pages of an issue tab pager, keyed by short strings held in mTabItems. The init
 * block fills that list, getCount reports its size, and getItem and getPageTitle look up the key
 * at the same position. getItem turns the key into a new fragment, and getPageTitle turns it into
 * a localized label with an "@" tag appended. Only the my-issues and completed keys are added, so
 * the following and sent branches run only for keys added to the list.
 */
package com.renrirel.knownuggets.service.fragments.issue

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.fragments.completedTaskIssue.CompletedIssuesFragment
import java.util.Locale

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class IssueTabAdapter(fm: FragmentManager, behavior: Int, context: Context) :
    FragmentPagerAdapter(fm, behavior) {

    private var mTabItems = ArrayList<String>()
    private var mContext: Context = context
    private var MY_ISSUES = "my_issues"
    private var FOLLOWING_ISSUES = "following"
    private var SENT_ISSUES = "sent_issue"
    private var COMPLETED_ISSUE = "completed_issue"


    init {
        // Runs after the property initializers above, so the key strings and the list already
        // exist; placed above them, it would run while they are still unset.
        init()
    }

    override fun getCount(): Int {
        return mTabItems.size
    }

    override fun getItem(position: Int): Fragment {

        // An out-of-range position or an unrecognised key falls through to a new MyIssueFragment
        // instead of failing.
        if (position < mTabItems.size) {
            val tabName = mTabItems[position]
            if (tabName == MY_ISSUES) {
                return MyIssueFragment.newInstance()
            } else if (tabName == FOLLOWING_ISSUES) {
                return FollowingIssueFragment.newInstance()
            } else if (tabName == SENT_ISSUES) {
                return SentIssueFragment.newInstance()
            } else if (tabName == COMPLETED_ISSUE) {
                return CompletedIssuesFragment.newInstance()
            }
        }

        // Return default fragment
        return MyIssueFragment.newInstance()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        if (mTabItems.size > 0) {
            // A fixed locale keeps the comparison from depending on device case rules, such as
            // Turkish dotted i.
            val tabName = mTabItems[position].lowercase(Locale.ENGLISH)
            if (tabName == MY_ISSUES) {
                // The result is the localized label followed by a fixed English tag, for example
                // "<label>@MY ISSUES".
                return mContext.getString(AppResources.string.active_issues) + "@MY ISSUES"
            } else if (tabName == FOLLOWING_ISSUES) {
                return mContext.getString(AppResources.string.Following) + "@FOLLOWING"
            } else if (tabName == SENT_ISSUES) {
                return mContext.getString(AppResources.string.form_sent) + "@SENT"
            } else if (tabName == COMPLETED_ISSUE) {
                return mContext.getString(AppResources.string.closed_issues) + "@COMPLETED"
            }
        }
        // Reached when the list is empty or the key matches no branch.
        return ""
    }

    fun init() {

        // Add order sets the tab positions: 0 is my issues and 1 is completed.
        mTabItems.add(MY_ISSUES)
        mTabItems.add(COMPLETED_ISSUE)
    }

}
