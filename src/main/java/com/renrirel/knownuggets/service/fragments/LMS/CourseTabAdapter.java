/*
 * Supplies the course pager with its pages. A fixed list of tab keys is built once in the
 * constructor, and each position maps both to a fragment and to a title that pairs a localized
 * label with the key. The library tab comes first only when the course library is enabled, so
 * every later position shifts by one depending on that setting.
 */
package com.renrirel.knownuggets.service.fragments.LMS;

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

    /**
     * With the library enabled the keys are library, my courses, completed, giving a count of 3.
     * Otherwise my courses sits at position 0 and the count is 2.
     */
    public CourseTabAdapter(FragmentManager fm, Context context) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        finalItems.clear();
        if (CourseLibraryFragment.getCourseLibraryEnable()) {
            finalItems.add("library");
        }
         finalItems.add("my courses");
        finalItems.add("completed");


    }

    @Override
    public int getCount() {
       return finalItems.size();
    }


    @Override
    public Fragment getItem(int position) {
        // Positions past the end of the list, and any key not matched below, fall back to a
        // LearnFragment.
        if (position >= finalItems.size())
            return new LearnFragment();
        else
            switch (finalItems.get(position)) {

                case "library":
                    return new CourseLibraryFragment();
                case "my courses":
                    return new MyLMSFragment();
                case "completed":
                    return new CompletedLMSFragment();

                default:
                    return new LearnFragment();

            }
    }

    // Titles are "<localized name>@<tab key>"; the key after '@' identifies the tab.
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        // Keys are upper-cased with an English locale before comparison, so the stored lowercase
        // "my courses" matches "MY COURSES" regardless of the device locale.
        if (finalItems.get(position).toUpperCase(Locale.ENGLISH).equals("MY COURSES")) {
            return (context.getString(AppResources.string.my_courses) + "@MY COURSES");
        } else if (finalItems.get(position).toUpperCase(Locale.ENGLISH).equals("COMPLETED")){
            return (context.getString(AppResources.string.completed) + "@COMPLETED");
        }else if (finalItems.get(position).toUpperCase(Locale.ENGLISH).equals("LIBRARY")){
            return (context.getString(AppResources.string.library) + "@LIBRARY");
        }

        return (context.getString(AppResources.string.learnC) + "@LEARN");
    }
}
