/*
 * Supplies the two pages of the to-do pager, received tasks first and sent tasks second. Each page
 * fragment is created on first request and kept in a public field so the hosting fragment can
 * reach its views. Titles carry a label@KEY suffix that the host splits to label tabs and route
 * events.
 */
package com.renrirel.knownuggets.service.fragments.todo;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.fragments.feed.TasksFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TodoTabAdapter extends FragmentPagerAdapter {

    public TasksFragment tasksFragment;
    public SentTaskFragment sentTaskFragment;
    private List<String> mTabItems = new ArrayList<>();
    private String ASSIGNED_TO_ME = "received";
    private String ASSIGNED_BY_ME = "sent";
    private Context mContext;

    public TodoTabAdapter(FragmentManager fm, Context context) {
        // With this behavior only the page on screen reaches the resumed state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        mTabItems.clear();
        mTabItems.add(ASSIGNED_TO_ME);
        mTabItems.add(ASSIGNED_BY_ME);
    }

    @Override
    public int getCount() {
        return mTabItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position < mTabItems.size()) {
            switch (mTabItems.get(position)) {
                case "received":
                    // The cached instance is returned on every later call for this position.
                    if (tasksFragment == null) {
                        tasksFragment = new TasksFragment();
                    }

                    return tasksFragment;

                case "sent":
                    if (sentTaskFragment == null) {
                        sentTaskFragment = new SentTaskFragment();

                    }
                    return sentTaskFragment;
            }
        }
        // A position outside the list, or an unknown item name, yields null.
        return null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        // Lowercasing with Locale.ENGLISH keeps the comparison independent of the device locale.
        // Any item other than "sent", such as "received" at position 0, falls through to the TASKS
        // title.
        if (mTabItems.get(position).toLowerCase(Locale.ENGLISH).equals(ASSIGNED_BY_ME)) {
            return mContext.getString(R.string.assignedByMe) + "@SENT";
        }

        return mContext.getString(com.renrirel.knownuggetssdk.R.string.todo) + "@TASKS";
    }
}
