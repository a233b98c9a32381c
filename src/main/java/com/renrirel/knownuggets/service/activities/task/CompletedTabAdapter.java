/*
 * Turns a list of tab keys into the pages of a view pager. It copies the keys at construction, and
 * the page count is the length of that list. Only the key "tasklist" produces a fragment, a
 * CompletedTaskFragment. Every page title is the task string followed by "@TASK", which the
 * activity splits at "@" into a tab label and a tag.
 */
package com.renrirel.knownuggets.service.activities.task;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.fragments.completedTaskIssue.CompletedTaskFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * this class is the main adapter class to show the fragments
 */

public class CompletedTabAdapter extends FragmentPagerAdapter
{
    private
    Context mContext;
    private List<String> mTabItems = new ArrayList<>();

    private String ISSUE = "issuelist";
    private String TASK = "tasklist";

    public CompletedTabAdapter(FragmentManager fm, Context mContext, ArrayList<String> bottom_tab_strings)
    {
        // With this behavior only the visible page's fragment is resumed, while the other pages
        // stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mContext = mContext;
        // Copies the caller's keys into the adapter's own list, so later edits to the caller's
        // list leave the page count unchanged.
        mTabItems.clear();
        mTabItems.addAll(bottom_tab_strings);
    }

    @Override
    public int getCount()
    {
        return mTabItems.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        // Positions past the list leave the result null.
        if (position < mTabItems.size())
        {
            switch (mTabItems.get(position))
            {
                // The match is case-sensitive, so only the exact lower-case key gets a fragment.
                case "tasklist":
                    fragment = new CompletedTaskFragment();
                    break;
            }
        }
        return fragment;
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position)
    {
        // The position is not used, so every tab gets this same title.
        return mContext.getString(AppResources.string.task_string) + "@TASK";
    }
}
