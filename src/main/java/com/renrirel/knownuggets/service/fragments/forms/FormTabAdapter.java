/*
 * Supplies the four form pages and their titles to FormMainFragment's ViewPager. A fixed list of
 * English keys decides both the fragment built for each position and that position's title. Each
 * title is a localized label followed by "@" and an upper-case key, which FormMainFragment splits
 * to label its tabs and to key its search filters.
 */
package com.renrirel.knownuggets.service.fragments.forms;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renrirel.knownuggets.service.AppResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class FormTabAdapter extends FragmentPagerAdapter {
    /**
     * Unlike FormMainFragment's fields of the same names, these are never reassigned here, so the
     * list and the matching in getItem and getPageTitle always use these English values.
     */
    private static String MY_FORMS = "New";
    private static String DRAFT_FORMS = "Drafts";
    private static String MY_RESPONSES = "Sent";
    private static String RECEIVED_FORMS = "Received";
    private List<String> mTabItems = new ArrayList<>();
    private Context mContext;

    public FormTabAdapter(@NonNull FragmentManager fm, Context context) {
        // With this behaviour only the page currently shown reaches the resumed state; the other
        // created pages stay at most started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext= context;
        mTabItems.clear();
        mTabItems.add(MY_FORMS);
        mTabItems.add(DRAFT_FORMS);
        mTabItems.add(MY_RESPONSES);
        mTabItems.add(RECEIVED_FORMS);
    }

    @Override
    public int getCount() {
        return mTabItems.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions map in list order: 0 gives New, 1 Drafts, 2 Sent and 3 Received, and each call
        // builds a new fragment instance.
        if (position < mTabItems.size()) {
            String tab = mTabItems.get(position);
            switch (tab) {

                case "New":
                    return new AllFormsFragment();

                case "Drafts":
                    return new DraftFormsFragment();

                case "Sent":
                    return new MyResponseFormsFragment();

                case "Received":
                    return new ReceivedFormFragment();

                default:
                    return null;
            }
        } else return null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        // Matching is case-insensitive, and any entry that is not New, Drafts or Sent falls
        // through to Received. For example, position 2 holds "Sent", so it returns the localized
        // sent label plus "@SENT".
        if (mTabItems.get(position).toLowerCase(Locale.ENGLISH).equalsIgnoreCase(MY_FORMS)) {
            return mContext.getString(AppResources.string.form_new)+"@NEW";
        } else if (mTabItems.get(position).toLowerCase(Locale.ENGLISH).equalsIgnoreCase(DRAFT_FORMS)) {
            return mContext.getString(AppResources.string.form_draft)+"@DRAFTS";
        } else if (mTabItems.get(position).toLowerCase(Locale.ENGLISH).equalsIgnoreCase(MY_RESPONSES)) {
            return mContext.getString(AppResources.string.form_sent)+"@SENT";
        }
        return mContext.getString(AppResources.string.form_received)+"@RECEIVED";
    }
}
