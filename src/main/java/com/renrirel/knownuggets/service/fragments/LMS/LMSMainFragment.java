/*
 * Hosts the course tabs: a ViewPager backed by CourseTabAdapter, custom tab views whose text is
 * the label before '@' and whose tag is the key after it, and one shared search field. Selecting a
 * tab or page highlights it, resets the search hint and hides its badge dot. Typing posts filter
 * events on the EventBus tagged with the current tab's key. Bus events from other code clear the
 * field, toggle tab badges, switch the search icon and spinner, and switch tabs. onCreateView must
 * run initViews, then setUpViewPager, then setSearchListener, since each step uses views or the
 * adapter set up by the one before.
 */
package com.renrirel.knownuggets.service.fragments.LMS;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.models.ShowCourseTabEvent;
import com.renrirel.knownuggetssdk.bus.events.EditTextEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.RPCsearchEvent;
import com.renrirel.knownuggetssdk.bus.events.RedDotBadgeEvent;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LMSMainFragment extends Fragment {
    /**
     * Index of the last selected tab. It is -1 until a selection is reported, and every search
     * event uses it to look up the page key.
     */
    private int mTabPosition = -1;

    private Handler badgeHandler = new Handler();
    /**
     * Key of the current tab. It is refreshed only when the focused search field changes text and
     * stays empty until then, so onRPCsearchEvent ignores events before the user types.
     */
    private String mPageName = "";
    // Hides the badge and clears any pending badge callbacks.
    private Runnable badgeRunnable = new Runnable() {
        @Override
        public void run() {
            if (badge != null) {
                badge.setVisibility(View.GONE);
            }
            removeBadgeHandler();
        }
    };
    private TabLayout mCourseTablayout;
    private ViewPager mCourseViewPager;
    private CardView cvSearch;
    private EditText etSearch;
    private ProgressBar progressBar;
    private ImageView ivClear;
    private ImageView ivSearchIcon;
    /**
     * Dot view of the tab most recently handled by showOrHideBubble; badgeRunnable hides whichever
     * view this holds.
     */
    private ImageView badge;
    private CourseTabAdapter courseTabAdapter;


    /**
     * Returns the index whose title key matches tabName ignoring case, or -1 when there is no
     * adapter or no match. With the library enabled, "my courses" matches "MY COURSES" at index 1.
     * Empty titles are skipped.
     */
    private int getTabPosition(String tabName) {
        int tabPosition = -1;

        if (courseTabAdapter == null)
            return tabPosition;

        for (int i = 0; i < courseTabAdapter.getCount(); i++) {

            CharSequence titleAtPosition = courseTabAdapter.getPageTitle(i);

            if (titleAtPosition != null && titleAtPosition.length() > 0) {

                String tabNameFromTitle = titleAtPosition.toString().split("@")[1];

                if (tabNameFromTitle.equalsIgnoreCase(tabName)) {
                    tabPosition = i;
                    break;
                }

            }

        }

        return tabPosition;
    }

    /**
     * Restores the search icon in place of the progress spinner; it reverses
     * showRPCsearchProgress.
     */
    private void hideRPChideProgress() {

        if (ivSearchIcon != null) {
            ivSearchIcon.setVisibility(View.VISIBLE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void initViews(View rootView) {
        mCourseTablayout = rootView.findViewById(AppResources.id.courseTablayout);
        mCourseViewPager = rootView.findViewById(AppResources.id.courseViewPager);
        cvSearch = rootView.findViewById(AppResources.id.cvSearch);
        ivClear = rootView.findViewById(AppResources.id.ivClear);
        etSearch = rootView.findViewById(AppResources.id.etSearch);
        ivSearchIcon = rootView.findViewById(AppResources.id.searchIcon);
        progressBar = rootView.findViewById(AppResources.id.userSearchPb);
        // This listener runs alongside the pager-sync listener added in setUpViewPager. It records
        // the position and resets the search field for the new tab.
        mCourseTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTabPosition = tab.getPosition();

                // Clearing here posts filter events only if the field still has focus, because the
                // text watcher checks focus first.
                etSearch.setText("");

                CharSequence selectedTitle = courseTabAdapter.getPageTitle(tab.getPosition());
                // On the My Courses tab the hint reads search while online and filter while
                // offline; every other tab always shows filter.
                if (selectedTitle != null && selectedTitle.toString().split("@")[1].equalsIgnoreCase("my courses")) {
                    if (NetworkUtils.isConnected(getContext()))
                        etSearch.setHint(AppResources.string.search);
                    else
                        etSearch.setHint(com.renrirel.knownuggetssdk.AppResources.string.filter);
                } else {
                    etSearch.setHint(com.renrirel.knownuggetssdk.AppResources.string.filter);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static com.renrirel.knownuggets.service.fragments.LMS.LMSMainFragment newInstance() {
        com.renrirel.knownuggets.service.fragments.LMS.LMSMainFragment fragment = new com.renrirel.knownuggets.service.fragments.LMS.LMSMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing null drops every pending callback and message on this handler, including any queued
     * badgeRunnable.
     */
    private void removeBadgeHandler() {
        if (badgeHandler != null) {
            badgeHandler.removeCallbacksAndMessages(null);
        }
    }


    private void setSearchListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("courseadapter", "131 s" + s);
                // Only edits made while the field has focus are broadcast. Before posting,
                // mPageName is refreshed from the selected tab's key.
                if (etSearch.hasFocus()) {
                    mPageName = courseTabAdapter.getPageTitle(mTabPosition).toString().split("@")[1];
                    EventBus.getDefault().post(new FilterOnTextChangeEvent(mPageName, s.toString()));
                    // Typing in My Courses hides any spinner left over from an earlier search
                    // event.
                    if (mPageName.equalsIgnoreCase("my courses")) {
                        hideRPChideProgress();
                    }
                    // The clear button appears only when the text has non-whitespace content; "  "
                    // counts as empty.
                    if (s.toString().trim().isEmpty()) {
                        if (ivClear != null)
                            ivClear.setVisibility(View.GONE);
                    } else {
                        if (ivClear != null) {
                            ivClear.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Posts the final text with the key of the tab at mTabPosition, under the same
                // focus condition as onTextChanged.
                if (etSearch.hasFocus()) {
                    Log.d("courseadapter", "149 s" + s);

                    String s1 = courseTabAdapter.getPageTitle(mTabPosition).toString();
                    EventBus.getDefault().post(new FilterOnAfterTextChangeEvent(s1.split("@")[1], s.toString()));
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is consumed, and it posts the lower-cased query.
                // Returning false for other actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.d("courseadapter", "159 s" + v.getText().toString());
                    String s1 = courseTabAdapter.getPageTitle(mTabPosition).toString();
                    EventBus.getDefault().post(new FilterOnEditorActionEvent(s1.split("@")[1], etSearch.getText().toString().toLowerCase()));

                    return true;
                }
                return false;
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes through the text watcher, so a focused field also posts empty
                // filter events and hides this button.
                etSearch.setText("");
            }
        });
    }

    /**
     * Colors the tab whose custom-view tag equals the key after '@' in tabName with the accent
     * color, and every other tab with the normal color. The tag comparison is exact, and it
     * matches because both the tag and the key come from the same getPageTitle text. Tabs without
     * a tab object or custom view are skipped.
     */
    private void setSelection(String tabName) {
        for (int i = 0; i < courseTabAdapter.getCount(); i++) {
            CharSequence titleAtPosition = courseTabAdapter.getPageTitle(i);

            if (titleAtPosition != null) {
                TabLayout.Tab tabAtPosition = mCourseTablayout.getTabAt(i);

                if (tabAtPosition == null) {
                    continue;
                }

                View tabCustomView = tabAtPosition.getCustomView();

                if (tabCustomView == null) {
                    continue;
                }

                TextView tvTabName = (TextView) tabCustomView.findViewById(AppResources.id.tvTabName);

                if (tvTabName.getTag().equals(tabName.split("@")[1])) {

                    // When the fragment has no activity, the fallback uses app resources for the
                    // accent color and a fixed hex color for normal text.
                    if (getActivity() != null)
                        tvTabName.setTextColor(ContextCompat.getColor(requireActivity(), com.renrirel.knownuggetssdk.AppResources.color.accentColor));
                    else
                        tvTabName.setTextColor(getResources().getColor(AppResources.color.knowColorAccent));

                } else {

                    if (getActivity() != null)
                        tvTabName.setTextColor(ContextCompat.getColor(requireActivity(), com.renrirel.knownuggetssdk.AppResources.color.tabNormalTextColor));
                    else
                        tvTabName.setTextColor(Color.parseColor("#939393"));

                }
            }
        }
    }

    private void setUpViewPager() {

        // A limit of 2 keeps every page of a three-tab pager alive, because pages up to two
        // positions from the current one are retained.
        mCourseViewPager.setOffscreenPageLimit(2);

        // The adapter is assigned before the pager is attached because the tab listener from
        // initViews and all the helpers below read courseTabAdapter.
        courseTabAdapter = new CourseTabAdapter(getChildFragmentManager(), requireActivity());
        mCourseViewPager.setAdapter(courseTabAdapter);
        mCourseTablayout.setupWithViewPager(mCourseViewPager);

        // Each tab gets a custom view inflated from the tab layout. Its text is the part before
        // '@' and its tag is the key after it, which setSelection later matches.
        for (int i = 0; i < courseTabAdapter.getCount(); i++) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout tabLayout = (LinearLayout) inflater.inflate(AppResources.layout.course_custom_tab_layout, null);
            TextView tab = tabLayout.findViewById(AppResources.id.tvTabName);
            CharSequence titleAtPosition = courseTabAdapter.getPageTitle(i);

            if (titleAtPosition != null) {
                tab.setText(titleAtPosition.toString().split("@")[0]);
                tab.setTag(titleAtPosition.toString().split("@")[1]);
            }

            TabLayout.Tab mTab = mCourseTablayout.getTabAt(i);

            if (mTab != null) {
                mTab.setCustomView(tabLayout);
            }
        }

        // Tapping a tab moves the pager to that page.
        mCourseTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCourseViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mCourseViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // On a page change the matching tab is highlighted and its badge is hidden, since
                // show is passed as false.
                String titleAtPosition = (String) courseTabAdapter.getPageTitle(position);

                if (titleAtPosition != null) {

                    setSelection(titleAtPosition);
                    showOrHideBubble(titleAtPosition.split("@")[1], position, false);
                }
            }
        });

        // The page listener is added after the first page is already shown, so the first tab is
        // highlighted here directly.
        String titleAtPosition = (String) courseTabAdapter.getPageTitle(0);

        if (titleAtPosition != null) {
            setSelection(titleAtPosition);
        }


    }

    /**
     * Swaps the search icon for the progress spinner while a search runs.
     */
    private void showRPCsearchProgress() {

        if (ivSearchIcon != null) {
            ivSearchIcon.setVisibility(View.GONE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Bus subscribers here run on the main thread, so they can update views directly. This one
     * empties the search field when asked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearFilterEditField(EditTextEvent event) {
        if (etSearch != null)
            etSearch.setText("");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lasts from onCreate to onDestroy, so it outlives the view between
        // onDestroyView and a new onCreateView.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(AppResources.layout.fragment_l_m_s_main, container, false);
        // initViews finds the views and adds the tab listener, setUpViewPager creates the adapter
        // that listener reads, and setSearchListener attaches to etSearch and ivClear found
        // earlier.
        initViews(rootView);
        setUpViewPager();
        setSearchListener();
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLearnCourseBadgeEvent(RedDotBadgeEvent redDotBadgeEvent) {
        String title = redDotBadgeEvent.getTitle();
        int position = redDotBadgeEvent.getPosition();
        boolean shouldShow = redDotBadgeEvent.isShow();
        showOrHideBubble(title, position, shouldShow);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRPCsearchEvent(RPCsearchEvent event) {
        // Progress changes apply only while the tab last typed in is My Courses.
        if (mPageName.equalsIgnoreCase("my courses")) {
            if (event.isShowProgress()) {
                showRPCsearchProgress();
            } else {
                hideRPChideProgress();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCourseTabEventTriggered(ShowCourseTabEvent event) {
        // Only a LEARN request switches the page. getTabPosition finds the target index by key,
        // and the pager scrolls to it smoothly.
        if (mCourseViewPager != null && event.getShow() != null && !event.getShow().isEmpty()) {
            if (event.getShow().equalsIgnoreCase("LEARN")) {
                int tabPosition = getTabPosition(event.getShow());
                mCourseViewPager.setCurrentItem(tabPosition, true);
            }

        }
    }

    /**
     * Finds the tab whose key matches titleTab ignoring case, overwrites position with its index,
     * then toggles its vDot view. With show true the title at that index is read again, and the
     * dot is shown only when its key matches; show false always hides it. If no tab matches or the
     * tab has no custom view, nothing changes and an error is logged.
     */
    public void showOrHideBubble(String titleTab, int position, boolean show) {

        TabLayout.Tab tabAt = null;

        for (int i = 0; i < courseTabAdapter.getCount(); i++) {

            CharSequence titleAtPosition = courseTabAdapter.getPageTitle(i);

            if (titleAtPosition != null) {

                if (titleAtPosition.toString().split("@")[1].equalsIgnoreCase(titleTab)) {
                    tabAt = mCourseTablayout.getTabAt(i);
                    position = i;
                    break;
                }

            }

        }

        if (tabAt != null && tabAt.getCustomView() != null) {

            // The found dot is kept in the badge field, replacing any earlier one.
            badge = tabAt.getCustomView().findViewById(AppResources.id.vDot);

            if (badge != null) {

                if (show) {
                    CharSequence titleAtPosition = courseTabAdapter.getPageTitle(position);

                    if (titleAtPosition != null) {

                        if (titleAtPosition.toString().split("@")[1].equalsIgnoreCase(titleTab))
                            badge.setVisibility(View.VISIBLE);
                        else {
                            badge.setVisibility(View.GONE);
                        }

                    } else {
                        badge.setVisibility(View.GONE);
                    }

                } else {
                    badge.setVisibility(View.GONE);
                }

            }

        } else {
            Log.e("HomeFragment", "Tab is null. Not setting custom view");
        }
    }


}
