/*
 * Supplies the three course pages in a fixed order: "my courses", "training" and "completed". It
 * creates a fragment for each key and a title of the form "localized label@ID", which
 * CourseFragment splits on "@".
 */
package com.renrirel.knownuggets.service.fragments.course;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.fragments.feed.LearnFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CourseTabAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<String> finalItems = new ArrayList<>();

    public CourseTabAdapter(FragmentManager fm, Context context) {
        // With this behavior, only the current page's fragment is resumed; the others stay at most
        // started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        finalItems.clear();
        finalItems.add("my courses");
        finalItems.add("training");
        finalItems.add("completed");
    }

    public int getCount() {
        return finalItems.size();
    }

    /**
     * Each key maps to a new fragment instance; a position past the list or an unmatched key falls
     * back to LearnFragment.
     */
    public Fragment getItem(int position) {
        if (position < finalItems.size()) {
            String string = finalItems.get(position);
            switch (string) {
                case "my courses":
                    return new MyCourseFragment();

                case "training":
                    return  new LearnFragment();
                case "completed":
                    return new CompletedCourseFragment();
            }
        }
        return new LearnFragment();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        // Uppercasing with Locale.ENGLISH keeps the comparison independent of the device language;
        // under a Turkish locale "training" would otherwise become "TRAİNİNG" and fail to match.
        // The ID after "@" is fixed while the label is localized, so the label must not contain
        // "@", or split("@")[1] would pick the wrong part.
        if (finalItems.get(position).toUpperCase(Locale.ENGLISH).equals("TRAINING")) {
            return context.getString(AppResources.string.trainingC)+"@TRAINING";
        } else if (finalItems.get(position).toUpperCase(Locale.ENGLISH).equals("MY COURSES")) {
            return context.getString(AppResources.string.my_courses)+"@MY COURSES";
        } else if (finalItems.get(position).toUpperCase(Locale.ENGLISH).equals("COMPLETED")) {
            return context.getString(AppResources.string.completed)+"@COMPLETED";
        } else {
            return context.getString(AppResources.string.learnC)+"@LEARN";
        }

    }
}
