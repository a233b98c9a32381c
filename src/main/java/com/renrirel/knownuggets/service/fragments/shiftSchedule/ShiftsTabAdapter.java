/*
 * Supplies the shift pages for the pager: "my shifts" always comes first, then "open shifts" and
 * "all shifts" when their flags are set, giving one to three pages in fixed order. getItem makes a
 * new page fragment for each key, and getPageTitle returns the localized label joined with an
 * uppercase key. Example: isAllShift true and isOpenShift false give pages "my shifts" and "all
 * shifts", and page 1's title is the all_shifts text followed by "@ALL SHIFTS".
 */
package com.renrirel.knownuggets.service.fragments.shiftSchedule;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renrirel.knownuggets.service.AppResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShiftsTabAdapter extends FragmentPagerAdapter {

    private List<String> finalItems = new ArrayList<>();
    private Context context;

    public ShiftsTabAdapter(FragmentManager fm, Context context, boolean isAllShift, boolean isOpenShift) {
        // Only the visible page is resumed; the other pages are held at most in the started state.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;

        finalItems.clear();
        finalItems.add("my shifts");

        if (isOpenShift) {
            finalItems.add("open shifts");
        }
        if (isAllShift) {
            finalItems.add("all shifts");
        }
    }

    @Override
    public int getCount() {
        return finalItems.size();
    }

    @Override
    public Fragment getItem(int i) {

        if (i < finalItems.size()) {
            switch (finalItems.get(i)) {
                case "my shifts":
                    return new MyShiftsFragment();
                case "open shifts":
                    return new OpenShiftsFragment();
                case "all shifts":
                    return new AllShiftsFragment();
                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    // Titles have the form "<localized name>@<KEY>"; callers split on "@" to get either part
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";

        // Upper-casing with Locale.ENGLISH keeps the comparison independent of the device locale.
        if (finalItems.get(position).toUpperCase(Locale.ENGLISH).equals("MY SHIFTS")) {
            title = context.getString(AppResources.string.my_shifts);
            return title + "@" + "MY SHIFTS";
        } else if (finalItems.get(position).toUpperCase(Locale.ENGLISH).equals("ALL SHIFTS")) {
            title = context.getString(AppResources.string.all_shifts);
            return title + "@" + "ALL SHIFTS";
        } else if (finalItems.get(position).toUpperCase(Locale.ENGLISH).equals("OPEN SHIFTS")) {
            title = context.getString(AppResources.string.open_shifts);
            return title + "@" + "OPEN SHIFTS";
        } else {
            title = context.getString(AppResources.string.my_shifts);
            return title + "@" + "MY SHIFTS";
        }
    }
}
