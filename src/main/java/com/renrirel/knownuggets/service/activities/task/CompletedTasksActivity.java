/*
 * Shows completed tasks in a view pager whose tabs come from two comma-separated preference lists,
 * filtered down to the entries named in taskItems. onCreate must fill taskItems before it calls
 * setUpViewPager, because getAvailableBottomTabs filters against that list. setUpViewPager builds
 * the adapter and gives each tab a custom label whose text and tag come from splitting the page
 * title at "@". It then wires tab and page listeners so that setSelection recolours the label
 * whose tag matches the selected page. Tapping a completed task opens NuggetActivity in view-only
 * mode.
 */
package com.renrirel.knownuggets.service.activities.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.nugget.NuggetActivity;
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.NuggetPayloadHolder;
import com.renrirel.knownuggetssdk.views.task.CompletedIssuesView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CompletedTasksActivity extends BaseActivity implements CompletedIssuesView.CompletedTaskViewListener
{

    private ViewPager mCompletedViewPager;
    private TabLayout mCompletedTabLayout;
    private CompletedTabAdapter completedTabAdapter;
    private ArrayList<String> availableItems = new ArrayList<>();
    private ArrayList<String> taskItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_completed_tasks);

        mCompletedTabLayout = (TabLayout) findViewById(AppResources.id.completed_tab_layout);
        mCompletedViewPager = (ViewPager) findViewById(AppResources.id.completedViewPager);

        // This must run before setUpViewPager, because the preference filter compares upper-cased
        // entries against this list.
        taskItems.add("TASKLIST");

        setToolbarTitle(getString(AppResources.string.completed_tasks_str));
        setUpViewPager();

        // The tab strip is hidden here whatever the number of tabs.
        if (mCompletedTabLayout != null)
        {
            mCompletedTabLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCompleteTaskClicked(Nugget nugget, User user)
    {
        Intent nuggetIntent = new Intent(this, NuggetActivity.class);
        Bundle bundle = new Bundle();
        // A non-null nugget goes through NuggetPayloadHolder, marked by the nuggetFromHolder flag,
        // rather than into the bundle; in the other branch the key "nugget" holds null.
        if (nugget != null)
        {
            NuggetPayloadHolder.put(nugget);
            bundle.putBoolean("nuggetFromHolder", true);
        }
        else
        {
            bundle.putSerializable("nugget", nugget);
        }
        bundle.putSerializable("author", user);
        bundle.putBoolean("isTaskViewOnly", true);
        bundle.putBoolean("isFromCompletedTask", true);
        nuggetIntent.putExtras(bundle);
        startActivity(nuggetIntent);
    }

    /**
     * Gives the accent colour to each tab label whose tag equals the text after "@" in tabName,
     * and the normal tab colour to the rest. For example, "X@TASK" compares "TASK" with each tag.
     * It expects a title that contains "@" and tabs that already carry the custom views set up in
     * setUpViewPager.
     */
    private void setSelection(String tabName)
    {

        for (int i = 0; i < completedTabAdapter.getCount(); i++)
        {
            if (completedTabAdapter.getPageTitle(i) != null)
            {
                TabLayout.Tab tabTextview = mCompletedTabLayout.getTabAt(i);
                if (tabTextview != null && tabTextview.getCustomView() != null)
                {
                    TextView tvTabName = tabTextview.getCustomView().findViewById(AppResources.id.tvTabName);
                    if (tvTabName.getTag().equals(tabName.split("@")[1]))
                    {
                        tvTabName.setTextColor(ContextCompat.getColor(this, AppResources.color.knowColorAccent));
                    }
                    else
                    {
                        tvTabName.setTextColor(ContextCompat.getColor(this, com.renrirel.knownuggetssdk.AppResources.color.tabNormalTextColor));
                    }
                }
            }
        }
    }

    private void setUpViewPager()
    {
        // Keeps up to two pages on each side of the current one alive.
        mCompletedViewPager.setOffscreenPageLimit(2);

        // Each call to getAvailableBottomTabs clears and refills the same availableItems list. The
        // adapter has already copied the list, so the second call below does not change its pages.
        completedTabAdapter = new CompletedTabAdapter(getSupportFragmentManager(), this, getAvailableBottomTabs());
        mCompletedViewPager.setAdapter(completedTabAdapter);
        // Creates one tab per adapter page, so getTabAt in the loop below finds tabs to decorate.
        mCompletedTabLayout.setupWithViewPager(mCompletedViewPager);
        if (getAvailableBottomTabs().size() == 1)
            mCompletedTabLayout.setVisibility(View.GONE);

        for (int i = 0; i < completedTabAdapter.getCount(); i++)
        {
            // The layout is inflated without a parent because it is attached later as the tab's
            // custom view.
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(AppResources.layout.todo_custom_tab_layout, null);
            TextView tvTabName = view.findViewById(AppResources.id.tvTabName);
            CharSequence pageTitle = completedTabAdapter.getPageTitle(i);
            if (pageTitle != null)
            {
                // A title such as "X@TASK" gives the label text "X" and the tag "TASK", and
                // setSelection compares against that tag.
                tvTabName.setText(pageTitle.toString().split("@")[0]);
                tvTabName.setTag(pageTitle.toString().split("@")[1]);
            }
            TabLayout.Tab tabTextview = mCompletedTabLayout.getTabAt(i);
            if (tabTextview != null)
            {
                tabTextview.setCustomView(view);
            }
        }
        mCompletedTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                mCompletedViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        mCompletedViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // The adapter builds titles by string concatenation, so the cast to String holds.
                String tabTitles = (String) completedTabAdapter.getPageTitle(position);

                if (tabTitles != null)
                {
                    setSelection(tabTitles);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }
        });

        // Page 0 is coloured directly here, since no page-change event reports the starting page.
        String tabTitles = (String) completedTabAdapter.getPageTitle(0);
        if (tabTitles != null)
        {
            setSelection(tabTitles);
        }

    }

    /**
     * Rebuilds availableItems from the "bottom_tab_strings" preference, then from
     * "more_tab_contents", both defaulting to "feed,tasks". It keeps entries that are not "null"
     * and whose upper-case form is in taskItems, in their original case. For example,
     * "feed,tasklist" keeps "tasklist". The default "feed,tasks" keeps nothing, because "TASKS" is
     * not "TASKLIST", which leaves the adapter with zero pages.
     */
    private ArrayList<String> getAvailableBottomTabs()
    {
        availableItems.clear();
        List<String> bottomItems = Arrays.asList(SharedPrefsUtils.getString("Knownuggets", "bottom_tab_strings", "feed,tasks").split("\\,"));


        for (int i = 0; i < bottomItems.size(); i++)
        {
            if (!(bottomItems.get(i)).equalsIgnoreCase("null"))
            {
                if (taskItems.contains(bottomItems.get(i).toUpperCase(Locale.ENGLISH)))
                {
                    availableItems.add(bottomItems.get(i));
                }
            }
        }

        List<String> items = Arrays.asList(SharedPrefsUtils.getString("Knownuggets", "more_tab_contents", "feed,tasks").split("\\,"));
        for (int i = 0; i < items.size(); i++)
        {
            if (!(items.get(i)).equalsIgnoreCase("null"))
            {
                if (taskItems.contains(items.get(i).toUpperCase(Locale.ENGLISH)))
                {
                    // Skips an entry whose lower-case form is already present, so "tasklist"
                    // listed in both preferences appears only once.
                    if (!availableItems.contains((items.get(i).toLowerCase(Locale.ENGLISH))))
                    {
                        availableItems.add(items.get(i));

                    }
                }

            }
        }

        return availableItems;
    }

}
