/*
 * Shows a shift-schedule screen with a tab bar and a ViewPager holding one to three shift pages,
 * chosen once preferences are fetched in onCreateView and passed to setUpViewPager. Each page
 * title carries a display label and a key joined by "@", and tab coloring, tab lookup and red-dot
 * badges all match on that key. A page change posts an OnTabSelectedEvent, recolors the tabs and
 * hides the selected tab's dot. EventBus events received between onCreate and onDestroy can show
 * or hide dots or jump to the My shifts page, and a dot shown on the current tab is hidden again
 * after three seconds by a runnable on badgeHandler.
 */
package com.renrirel.knownuggets.service.fragments.shiftSchedule;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import bolts.Continuation;
import bolts.Task;

import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.models.ShiftsTabEvent;
import com.renrirel.knownuggetssdk.bus.events.OnTabSelectedEvent;
import com.renrirel.knownuggetssdk.bus.events.RedDotBadgeEvent;
import com.renrirel.knownuggetssdk.horizontalCalendar.DayDateMonthYearModel;
import com.renrirel.knownuggetssdk.horizontalCalendar.HorizontalCalendarListener;
import com.renrirel.knownuggetssdk.calendarView.HorizontalCalendarView;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShiftScheduleFragment extends Fragment implements HorizontalCalendarListener {

    private ViewPager mViewPager;
    private TabLayout mTablayout;
    /**
     * Position of the last tab selected, set by the listener added in initViews; stays -1 until a
     * tab is selected.
     */
    private int mTabPosition = -1;
    /**
     * Null until the preferences task calls setUpViewPager, so showOrHideBubble and getTabPosition
     * check it before use.
     */
    private ShiftsTabAdapter mAdapter;
    private HorizontalCalendarView horizontalCalendarView;
    /**
     * Dot view found by the latest showOrHideBubble call that located a tab with a custom view.
     */
    private ImageView badge;
    /**
     * Dot that badgeRunnable hides; replaced each time a dot on the current tab is scheduled to
     * auto-hide.
     */
    private ImageView autoHideBadge;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; it is used only for the dot auto-hide delay.
     */
    private Handler badgeHandler = new Handler();

    /**
     * Hides the dot that showOrHideBubble last scheduled to auto-hide, then drops every pending callback on
     * badgeHandler.
     */
    private Runnable badgeRunnable = new Runnable() {
        public void run() {
            if (autoHideBadge != null)
                autoHideBadge.setVisibility(View.GONE);
            removeBadgeHandler();
        }
    };

    /**
     * Returns the index of the first page whose key after "@" matches title ignoring case, or -1
     * when none matches or the adapter is not set yet; for example "MY SHIFTS" gives 0, because
     * the adapter always lists My shifts first.
     */
    private int getTabPosition(String title) {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                CharSequence tabTitle = mAdapter.getPageTitle(i);
                if (tabTitle != null && tabTitle.length() > 0 && tabTitle.toString().split("@")[1].equalsIgnoreCase(title)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Finds the tab bar and pager and must run before setUpViewPager, which uses both fields; the
     * search card is hidden when the layout has one.
     */
    private void initViews(View view) {
        mTablayout = view.findViewById(AppResources.id.mTabLayout);
        mViewPager = view.findViewById(AppResources.id.mViewPager);
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTabPosition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        if (view.findViewById(AppResources.id.cvSearch) != null)
            view.findViewById(AppResources.id.cvSearch).setVisibility(View.GONE);

    }

    /**
     * Creates the fragment with no arguments; all setup happens in the lifecycle methods.
     */
    public static ShiftScheduleFragment newInstance() {
        ShiftScheduleFragment fragment = new ShiftScheduleFragment();
        return fragment;
    }

    /**
     * A null token removes every pending runnable and message on badgeHandler, not only
     * badgeRunnable.
     */
    private void removeBadgeHandler() {
        if (badgeHandler != null) {
            badgeHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setSelection(String pos) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getPageTitle(i) != null) {
                TabLayout.Tab tab = mTablayout.getTabAt(i);
                if (tab != null && tab.getCustomView() != null) {
                    View parent = tab.getCustomView();
                    TextView tv = parent.findViewById(AppResources.id.tvTabName);
                    if (tv.getTag().equals(pos.split("@")[1])) {
                        // The fallback colors apply when the fragment is not attached to an
                        // activity.
                        if (getActivity() != null) {
                            tv.setTextColor(ContextCompat.getColor(requireActivity(), com.renrirel.knownuggetssdk.AppResources.color.accentColor));
                        } else {
                            tv.setTextColor(getResources().getColor(AppResources.color.knowColorAccent));
                        }
                    } else {
                        if (getActivity() != null) {
                            tv.setTextColor(ContextCompat.getColor(requireActivity(), com.renrirel.knownuggetssdk.AppResources.color.tabNormalTextColor));
                        } else {
                            tv.setTextColor(Color.parseColor("#939393"));
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds the adapter from the two flags, links the tab bar to the pager, and gives each tab a
     * custom view holding the label and the dot; initViews must have run first.
     */
    private void setUpViewPager(boolean isAllShift, boolean isOpenShift) {

        // With at most three pages, a limit of 2 keeps every page's fragment alive while switching
        // tabs.
        mViewPager.setOffscreenPageLimit(2);
        mAdapter = new ShiftsTabAdapter(getChildFragmentManager(), requireActivity(), isAllShift, isOpenShift);
        mViewPager.setAdapter(mAdapter);
        mTablayout.setupWithViewPager(mViewPager);

        // With both flags false only My shifts exists, so the tab bar is hidden.
        if (!isAllShift && !isOpenShift) {
            mTablayout.setVisibility(View.GONE);
        }

        for (int i = 0; i < mAdapter.getCount(); i++) {
            ViewGroup parent = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(AppResources.layout.course_custom_tab_layout, null);
            TextView tv = parent.findViewById(AppResources.id.tvTabName);
            CharSequence tabTitle = mAdapter.getPageTitle(i);
            if (tabTitle != null) {
                // The text before "@" is shown, and the key after it is stored as the tag that
                // setSelection compares.
                tv.setText(tabTitle.toString().split("@")[0]);
                tv.setTag(tabTitle.toString().split("@")[1]);
            }
            TabLayout.Tab tab = mTablayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(parent);
            }
        }
        // Moves the pager to the chosen tab; the listener from initViews separately records the
        // position.
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null) {
                    mViewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The cast holds because getPageTitle builds its result by string concatenation.
                String tabTitle = (String) mAdapter.getPageTitle(position);

                if (tabTitle != null) {
                    // Posts OnTabSelectedEvent with the key when it is one of the three known
                    // keys, then recolors the labels; passing false hides any dot on the newly
                    // selected tab.
                    if (tabTitle.split("@")[1].equalsIgnoreCase("my shifts")) {
                        EventBus.getDefault().post(new OnTabSelectedEvent(tabTitle.split("@")[1]));
                    } else if (tabTitle.split("@")[1].equalsIgnoreCase("open shifts")) {
                        EventBus.getDefault().post(new OnTabSelectedEvent(tabTitle.split("@")[1]));
                    } else if (tabTitle.split("@")[1].equalsIgnoreCase("all shifts")) {
                        EventBus.getDefault().post(new OnTabSelectedEvent(tabTitle.split("@")[1]));
                    }
                    setSelection(tabTitle);
                    showOrHideBubble(tabTitle.split("@")[1], position, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // No page change is reported for the initial page 0, so its tab is highlighted here.
        String title = (String) mAdapter.getPageTitle(0);
        if (title != null) {
            setSelection(title);
        }
    }

    @Override
    public void newDateSelected(DayDateMonthYearModel dayDateMonthYearModel) {
        Toast.makeText(getContext(), dayDateMonthYearModel.date, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so events can arrive before setUpViewPager has built
        // the adapter; the subscribers check mViewPager or mAdapter first.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_shift_schedule, container, false);
        // Must run before the task below, because setUpViewPager uses the views found here.
        initViews(view);

        User user = DataUtils.getUser(getContext());
        long roster = DataUtils.getRoster(getContext());
        // Tabs are built only when the mirrored-preferences task completes, so the view is
        // returned with an empty pager; on cancellation, failure or a missing isAllShift value,
        // only My shifts is shown.
        PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWithTask(new Continuation<Preferences, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Preferences> task) throws Exception {
                if (task.isCancelled() || task.isFaulted()) {
                    setUpViewPager(false, false);
                } else {
                    if (task.getResult() != null && task.getResult().getIsAllShift() != null) {
                        // Admins get All shifts when the roster value is at least 1, or when it is
                        // 0 and isAllShift is true; other users follow isAllShift alone. Example:
                        // an admin with roster 2, isAllShift false and isOpenShift true gets my,
                        // open and all shifts.
                        boolean myRosterCheck = false;
                        if (user.isIsAdmin()) {
                            if ((roster == 0 && (Boolean) task.getResult().getIsAllShift()) || roster >= 1) {
                                myRosterCheck = true;

                            }
                        } else {
                            myRosterCheck = (Boolean) task.getResult().getIsAllShift();
                        }
                        setUpViewPager(myRosterCheck, (Boolean) task.getResult().getIsOpenShift());
                    } else {
                        setUpViewPager(false, false);
                    }
                }
                return null;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLearnCourseBadgeEvent(RedDotBadgeEvent badgeEvent) {
        showOrHideBubble(badgeEvent.getTitle(),
                badgeEvent.getPosition(),
                badgeEvent.isShow());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShiftsTabEventTriggered(ShiftsTabEvent shiftsTabEvent) {
        if (mViewPager != null) {
            if (shiftsTabEvent.getShow() != null && !shiftsTabEvent.getShow().isEmpty()) {
                if (shiftsTabEvent.getShow().equalsIgnoreCase("MY SHIFTS")) {
                    int tabPos = getTabPosition(shiftsTabEvent.getShow());
                    mViewPager.setCurrentItem(tabPos, true);
                }
            }
        }
    }

    /**
     * Finds the first tab whose key equals title exactly, case-sensitively unlike getTabPosition,
     * and shows or hides the dot in its custom view. It logs an error when no such tab has a
     * custom view, and does nothing before the adapter is set.
     */
    public void showOrHideBubble(String title, int pos, boolean isShow) {
        if (mAdapter != null) {
            int pagerPosition = 0;
            TabLayout.Tab tab = null;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mAdapter.getPageTitle(i) != null) {
                    CharSequence tabTitle = mAdapter.getPageTitle(i);
                    if (tabTitle != null && tabTitle.toString().split("@")[1].equals(title)) {
                        tab = mTablayout.getTabAt(i);
                        pagerPosition = i;
                        break;
                    }
                }
            }

            if (tab != null && tab.getCustomView() != null) {
                View parent = tab.getCustomView();
                badge = parent.findViewById(AppResources.id.vDot);
                if (badge != null) {
                    if (isShow) {
                        CharSequence tabTitle = mAdapter.getPageTitle(pagerPosition);
                        if (tabTitle != null) {
                            if (tabTitle.toString().split("@")[1].equals(title)) {
                                badge.setVisibility(View.VISIBLE);
                                // The badge on the currently visible tab hides itself after a short delay
                                if (mViewPager.getCurrentItem() == pagerPosition) {
                                    // The delayed runnable hides autoHideBadge, so the field is
                                    // set before posting.
                                    autoHideBadge = badge;
                                    badgeHandler.postDelayed(badgeRunnable, 3000);
                                }
                            } else {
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

    /**
     * The remaining calendar callbacks do nothing on this screen.
     */
    @Override
    public void allDatesLoaded() {

    }

    @Override
    public void updateMonthOnScroll(DayDateMonthYearModel dayDateMonthYearModel) {

    }

    @Override
    public void onCalendarSwiped(ArrayList<String> dates) {

    }

    @Override
    public void onCurrentWeekLoaded(ArrayList<String> dates) {

    }
}
