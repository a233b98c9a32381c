/*
 * Supplies the home screen's bottom-bar pages, mapping each configured tab string to a fragment
 * and to a title of the form "label@KEY". Tab strings come from two sources. refreshItems reads
 * the comma-separated "bottom_tab_strings" preference and keeps only entries whose upper-cased
 * form appears in availableItems. onMessageEvent takes a BottomBarRefresh from EventBus and
 * replaces the list without that filter. getCount, getItem and getPageTitle all read finalItems.
 * The constructor fills the whitelist before filtering and then registers on EventBus, so owners
 * must call cleanUp to unregister.
 */
package com.renrirel.knownuggets.service.adapters;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renrirel.knownuggets.service.fragments.LMS.LMSMainFragment;
import com.renrirel.knownuggets.service.fragments.assetManagement.AssetFragment;
import com.renrirel.knownuggets.service.fragments.attendance.AttendanceFragment;
import com.renrirel.knownuggets.service.fragments.chat.ChatFragmentNew;
import com.renrirel.knownuggets.service.fragments.checklist.ChecklistsFragment;
import com.renrirel.knownuggets.service.fragments.course.CourseFragment;
import com.renrirel.knownuggets.service.fragments.dayview.DayViewFragment;
import com.renrirel.knownuggets.service.fragments.feed.FeedFragment;
import com.renrirel.knownuggets.service.fragments.forms.FormMainFragment;
import com.renrirel.knownuggets.service.fragments.issue.IssueMainFragment;
import com.renrirel.knownuggets.service.fragments.more.MoreFragment;
import com.renrirel.knownuggets.service.fragments.search.SearchFragment;
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftScheduleFragment;
import com.renrirel.knownuggets.service.fragments.sop.SOPFragment;
import com.renrirel.knownuggets.service.fragments.superHome.SuperHomeFragment;
import com.renrirel.knownuggets.service.fragments.todo.TodoFragment;
import com.renrirel.knownuggets.service.models.BottomBarRefresh;
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils;
import com.renrirel.knownuggetssdk.AppResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Used to add fragments for the bottombar
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "HomeFragmentPagerAdapter";
    /**
     * Raw tab strings from the last refresh or event. After refreshItems this is the fixed-size
     * list from Arrays.asList.
     */
    private List<String> items = new ArrayList<>();
    /**
     * Tabs actually shown, in bar order and in their original case; getCount reports its size.
     */
    private List<String> finalItems = new ArrayList<>();
    private Context context;
    private ArrayList<String> extraItems = new ArrayList<>();
    /**
     * Upper-case whitelist used by refreshItems. Singular and plural forms are listed separately
     * because the comparison is an exact match on the upper-cased string.
     */
    private ArrayList<String> availableItems = new ArrayList<>();


    public HomeFragmentPagerAdapter(FragmentManager fm, Context context) {
        // With this behavior only the page currently shown is moved to the resumed state; other
        // pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        // Order matters: the whitelist must be filled before refreshItems filters against it, or
        // every tab would be dropped.
        addavailabelItems();
        refreshItems();
        EventBus.getDefault().register(this);

    }

    private void addavailabelItems() {
        availableItems.add("FEEDS");
        availableItems.add("FEED");
        availableItems.add("HOME");
        availableItems.add("SUPERHOME");
        availableItems.add("TASKLIST");
        availableItems.add("ISSUELIST");
        availableItems.add("LEARN");
        availableItems.add("COURSE");
        availableItems.add("CHECKLIST");
        availableItems.add("CHATS");
        availableItems.add("CHAT");
        availableItems.add("SEARCH");
        availableItems.add("ATTENDANCES");
        availableItems.add("ATTENDANCE");
        availableItems.add("TIMES");
        availableItems.add("TIME");
        availableItems.add("SHIFT");
        availableItems.add("SHIFTS");
        availableItems.add("FORMS");
        availableItems.add("FORM");
        availableItems.add("SOP");
        availableItems.add("LMS");
        availableItems.add("MORE");
        availableItems.add("DAYVIEW");
        availableItems.add("ASSETS");
    }

    /**
     * Must be called when the adapter is discarded. Until then EventBus keeps a reference to this
     * adapter and, through it, to the context.
     */
    public void cleanUp() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        return finalItems.size();
    }

    @Override
    public Fragment getItem(int i) {

        // An index beyond finalItems falls back to FeedFragment instead of throwing.
        if (i < finalItems.size()) {
            // Upper-cases with Locale.ENGLISH so matching does not depend on the device locale.
            // Aliases share a fragment; for example "feed" from the default preference gives
            // SuperHomeFragment. "HOME" and any unmatched string, such as "CHECKLISTS" arriving
            // through an event, give FeedFragment.
            switch (finalItems.get(i).toUpperCase(Locale.ENGLISH)) {
                case "FEEDS":
                case "FEED":
                case "SUPERHOME":
                    return SuperHomeFragment.Companion.newInstance();

                case "DAYVIEW":
                    return DayViewFragment.newInstance();

                case "ATTENDANCES":
                case "ATTENDANCE":
                case "TIME":
                case "TIMES":
                    return AttendanceFragment.newInstance();

                case "SEARCH":
                    return SearchFragment.newInstance();

                case "SHIFT":
                case "SHIFTS":
                    return ShiftScheduleFragment.newInstance();

                case "CHAT":
                case "CHATS":
                    return ChatFragmentNew.newInstance();

                case "LEARN":
                case "COURSE":
                    return CourseFragment.newInstance();

                case "TASKLIST":
                    return TodoFragment.newInstance();

                case "ISSUELIST":
                    return IssueMainFragment.newInstance();

                case "LMS":
                    return LMSMainFragment.newInstance();

                case "CHECKLIST":
                    return ChecklistsFragment.newInstance();

                case "SOP":
                    return SOPFragment.newInstance();

                case "MORE":
                    return MoreFragment.newInstance();

                case "FORM":
                case "FORMS":
                    return FormMainFragment.newInstance();
                case "ASSETS":
                    return AssetFragment.newInstance();
                case "HOME":
                default:
                    return FeedFragment.newInstance();
            }
        } else {
            return FeedFragment.newInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Comparisons ignore case, and the text after "@" groups aliases under one key: "time"
        // gives the timeC label plus "@TIME". FEED, FEEDS and SUPERHOME are titled "@HOME" even
        // though they get SuperHomeFragment. LMS and LEARN both give "@LEARN" even though their
        // fragments differ.
        if (finalItems != null && finalItems.size() > position) {
            if (finalItems.get(position).equalsIgnoreCase("ATTENDANCES") || finalItems.get(position).equalsIgnoreCase("ATTENDANCE") || finalItems.get(position).equalsIgnoreCase("TIMES") || finalItems.get(position).equalsIgnoreCase("TIME")) {
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.timeC) + "@TIME";
            } else if (finalItems.get(position).equalsIgnoreCase("TASKLIST")) {
                return context.getString(AppResources.string.todo) + "@TASKS";
            } else if (finalItems.get(position).equalsIgnoreCase("ISSUELIST")) {
                return context.getString(AppResources.string.issue_tab_name) + "@ISSUES";
            } else if (finalItems.get(position).equalsIgnoreCase("LEARNS") || finalItems.get(position).equalsIgnoreCase("LEARN") || finalItems.get(position).equalsIgnoreCase("COURSES") || finalItems.get(position).equalsIgnoreCase("COURSE")) {
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.learnC) + "@LEARN";
            } else if (finalItems.get(position).equalsIgnoreCase("LMS")){
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.learnC)+"@LEARN";
            } else if (finalItems.get(position).equalsIgnoreCase("CHATS") || finalItems.get(position).equalsIgnoreCase("CHAT")) {
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.chatC) + "@CHAT";
            } else if (finalItems.get(position).equalsIgnoreCase("SEARCH")) {
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.searchC) + "@SEARCH";
            } else if (finalItems.get(position).equalsIgnoreCase("HOME")) {
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.homeC) + "@HOME";
            } else if (finalItems.get(position).equalsIgnoreCase("FEEDS") || finalItems.get(position).equalsIgnoreCase("FEED") || finalItems.get(position).equalsIgnoreCase("SUPERHOME")) {
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.homeC) + "@HOME";
            } else if (finalItems.get(position).equalsIgnoreCase("CHECKLIST") || finalItems.get(position).equalsIgnoreCase("CHECKLISTS")) {
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.checklistsC) + "@CHECKLISTS";
            } else if (finalItems.get(position).equalsIgnoreCase("SHIFT") || finalItems.get(position).equalsIgnoreCase("SHIFTS") || finalItems.get(position).equalsIgnoreCase("SCHEDULE") || finalItems.get(position).equalsIgnoreCase("SCHEDULES")) {
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.scheduleC) + "@SHIFT";
            } else if (finalItems.get(position).equalsIgnoreCase("FORM") || finalItems.get(position).equalsIgnoreCase("FORMS")) {
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.formC) + "@FORM";
            } else if (finalItems.get(position).equalsIgnoreCase("SOP") || finalItems.get(position).equalsIgnoreCase("SOP")) {
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.sopC) + "@SOP";
            } else if (finalItems.get(position).equalsIgnoreCase("MORE")) {
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.moreC) + "@MORE";
            } else if (finalItems.get(position).equalsIgnoreCase("DAYVIEW")) {
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.day_view) + "@DAYVIEW";
            } else if (finalItems.get(position).equalsIgnoreCase("ASSETS")) {
                return context.getString(com.renrirel.knownuggets.service.AppResources.string.assets) + "@ASSETS";
            }
        }


        // Used for positions past the list and for strings with no branch above, such as "TASKS".
        return context.getString(com.renrirel.knownuggets.service.AppResources.string.homeC) + "@HOME";
    }

    /**
     * Checks whether the forms tab is among the extra (more tab) items
     *
     * @return true if a forms tab is found
     */
    public boolean isFormAvailableInMoreTab() {
        // Matches "form" or "forms" in any case; the first match returns true.
        if (extraItems != null) {
            for (String tabString : extraItems) {
                if (tabString.equalsIgnoreCase("forms") || tabString.equalsIgnoreCase("form"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks in two steps. First, the stored bottom-bar string must contain "more" anywhere, as a
     * substring. Second, tab is compared case-insensitively with each comma-separated entry of
     * "more_tab_contents". Both preferences default to "feed,tasks", so with nothing stored the
     * first step fails and the result is false. Example: bar "feed,more", contents "forms,sop",
     * tab "SOP" gives true.
     */
    public boolean isTabAvailableInMore(String tab) {

        String bottom_tab_strings = SharedPrefsUtils.getString("Knownuggets", "bottom_tab_strings", "feed,tasks");

        if (!bottom_tab_strings.toLowerCase(Locale.ENGLISH).contains("more"))
            return false;

        String moreTabContents = SharedPrefsUtils.getString("Knownuggets", "more_tab_contents", "feed,tasks");
        List<String> bottomString = Arrays.asList(moreTabContents.split("\\,"));

        if (bottomString != null) {
            for (String tabString : bottomString) {
                if (tabString.equalsIgnoreCase(tab)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BottomBarRefresh bottomBarRefresh) {
        // Event items are used without the whitelist. An empty list becomes a single "home" entry
        // so the pager keeps one page, which is a FeedFragment titled "@HOME".
        items = bottomBarRefresh.getItems();
        if (items.size() == 0) {
            items.clear();
            items.add("home");
        }
        // Copied into a new ArrayList, so finalItems can change independently of the list the
        // event supplied.
        finalItems = new ArrayList<>(items);
        // Saved under "bottomBarItemStrings", not the "bottom_tab_strings" key that refreshItems
        // reads, so a later refreshItems does not pick up this event's tabs.
        SharedPrefsUtils.set("Knownuggets", "bottomBarItemStrings", TextUtils.join(",", bottomBarRefresh.getItems()));
        // FragmentPagerAdapter reuses fragments it has already created for a position, since the
        // default item id is the position. A different tab at an existing index can therefore keep
        // showing the old fragment.
        notifyDataSetChanged();

    }

    /**
     * Does not call notifyDataSetChanged. Callers other than the constructor must notify the pager
     * themselves after refreshing.
     */
    public void refreshItems() {
        // Splits on commas without trimming, so " tasks" with a leading space will not match. With
        // the default "feed,tasks", "FEED" is whitelisted but "TASKS" is not, which leaves just
        // ["feed"].
        items = Arrays.asList(SharedPrefsUtils.getString("Knownuggets", "bottom_tab_strings", "feed,tasks").split("\\,"));
        finalItems.clear();
        for (int y = 0; y < items.size(); y++) {
            // Skips only the exact lowercase string "null", before the whitelist check.
            if (!items.get(y).equals("null")) {
                if (!availableItems.contains(items.get(y).toUpperCase(Locale.ENGLISH)))
                    continue;
                finalItems.add(items.get(y));
            }
        }

    }

}
