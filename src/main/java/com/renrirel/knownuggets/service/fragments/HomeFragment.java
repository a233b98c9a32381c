/*
 * Runs the app's main tab bar: a ViewPager fed by HomeFragmentPagerAdapter, whose page titles have
 * the form "label@key". The part after '@' decides icon colouring, the floating action menu,
 * analytics and the OnMainTabSwitchEvent posted on each page change. Callers move between tabs
 * with the goTo*Tab methods, which find a page by fragment type. The replace*InMoreFragment
 * methods swap a tagged fragment into the more-list container of the activity's fragment manager,
 * and showActionBarName sets the back button and title from whichever tagged fragment it finds.
 * The fragment is registered on EventBus from onCreate to onDestroy, and its subscribers drive
 * first-run coach marks, tab badges, LMS navigation and course back-presses, with the host cast to
 * MainActivity throughout.
 */
package com.renrirel.knownuggets.service.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.MainActivity;
import com.renrirel.knownuggets.service.adapters.HomeFragmentPagerAdapter;
import com.renrirel.knownuggets.service.constants.Constants;
import com.renrirel.knownuggets.service.fragments.Compliment.ComplimentMainFragment;
import com.renrirel.knownuggets.service.fragments.LMS.LMSMainFragment;
import com.renrirel.knownuggets.service.fragments.assetManagement.AssetFragment;
import com.renrirel.knownuggets.service.fragments.attendance.AttendanceFragment;
import com.renrirel.knownuggets.service.fragments.availabilityFragment.AvailabilityFragment;
import com.renrirel.knownuggets.service.fragments.chat.ChatFragmentNew;
import com.renrirel.knownuggets.service.fragments.course.CourseFragment;
import com.renrirel.knownuggets.service.fragments.feed.FeedFragment;
import com.renrirel.knownuggets.service.fragments.forms.FormMainFragment;
import com.renrirel.knownuggets.service.fragments.issue.IssueMainFragment;
import com.renrirel.knownuggets.service.fragments.leaveRequest.LeaveApplicationsFragment;
import com.renrirel.knownuggets.service.fragments.leaveRequest.LeaveRequestMainFragment;
import com.renrirel.knownuggets.service.fragments.more.MoreFragment;
import com.renrirel.knownuggets.service.fragments.more.MoreListFragment;
import com.renrirel.knownuggets.service.fragments.overTime.OverTimeApplicationsFragment;
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftScheduleFragment;
import com.renrirel.knownuggets.service.fragments.sop.SOPFragment;
import com.renrirel.knownuggets.service.fragments.todo.TodoFragment;
import com.renrirel.knownuggets.service.models.NuggetsLoaded;
import com.renrirel.knownuggets.service.models.OnMainTabSwitchEvent;
import com.renrirel.knownuggets.service.models.OnSuperMainTabSwitchEvent;
import com.renrirel.knownuggets.service.models.ShowCourseTabEvent;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils;
import com.renrirel.knownuggetssdk.bus.events.CourseDetailBackPressEvent;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.views.notification.MoveToLMS;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment implements Constants {

    /**
     * Created in onCreateView, so it is null before the view exists; most public methods test it
     * before use.
     */
    private HomeFragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private Tracker t;
    /**
     * Read only by showFABPlusMenu, which shows the issue entry or submit-form entry when the
     * matching flag is true; both start false.
     */
    private boolean isIncidentReportingEnabled = false;
    private boolean isSubmitFormEnabled = false;
    /**
     * Lets onNuggetLoaded act on just the first NuggetsLoaded event this instance receives; later
     * events are ignored.
     */
    private boolean isNuggetLoadedOnce = false;

    private boolean isNewMessageEnabled = false;
    private boolean isNewTaskEnabled = false;

    /**
     * Index of the tab whose coach mark is showing. It starts at 0 and each tap on a coach-mark
     * target moves it to the next tab.
     */
    private int pagerCount = 0;
    /**
     * Dot view of the tab last matched by showOrHideBubble; badgeRunnable hides whichever dot this
     * points at when it runs.
     */
    private ImageView badge;
    /**
     * The learn tab's dot has two sources, "course" and "learn", and is hidden only once both have
     * reported a hide since their last show.
     */
    private boolean isCourseEmpty = false;
    private boolean isLearnEmpty = false;


    /**
     * These do the same for the form tab's "new" and "received" sources.
     */
    private boolean isFormNew = false;
    private boolean isFormReceived = false;
    private TabLayout tabLayout;
    /**
     * Captured once from the adapter when the view is built.
     */
    private boolean isFormTabPresentInMoreTab = false;

    /**
     * Hides the current badge, then clears every callback still queued on badgeHandler.
     */
    private Runnable badgeRunnable = new Runnable() {
        @Override
        public void run() {
            if (badge != null) {
                badge.setVisibility(View.GONE);
            }
            removeBadgeHandler();
        }
    };
    /**
     * Bound to the Looper of the thread that constructs the fragment; onDestroy drains it through
     * removeBadgeHandler.
     */
    private Handler badgeHandler = new Handler();

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a fragment with no arguments bundle; all its state comes from the adapter and events
     * later.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * The title must contain '@', because split("@")[1] throws otherwise. For "Home@home" the key
     * "home" shows the FAB menu and clears the back button. For "More@more" it hides the FAB,
     * shows the leave-request menu, then calls showActionBarName, which may show the FAB again if
     * the inner fragment it finds asks for it.
     */
    private void onPageChanged(String title) {
        if (title.split("@")[1].equalsIgnoreCase("home") ||
                title.split("@")[1].equalsIgnoreCase("tasks") ||
                title.split("@")[1].equalsIgnoreCase("issues") ||
                title.split("@")[1].equalsIgnoreCase("learn") ||
                title.split("@")[1].equalsIgnoreCase("shift") ||
                title.split("@")[1].equalsIgnoreCase("assets")) {
            showFABPlusMenu();
        } else {
            hideFABPlusMenu();
        }
        // Only the More tab keeps a back button and inner title; on any other tab the back button
        // is cleared.
        if (title.split("@")[1].equalsIgnoreCase("more")) {
            showOrHideAddLeaveRequestMenu(true);
            showActionBarName();
        } else {
            showOrHideAddLeaveRequestMenu(false);
            hideActionBackButton();
        }
        // Posted last, after the FAB and action bar are updated, so subscribers see the final
        // chrome state.
        postEventTofragment(title);
    }

    /**
     * Any exception from analytics is printed and swallowed, so a tracking failure never breaks
     * tab selection.
     */
    private void onTabSelected(String title) {
        try {
            GoogleAnalytics.setCategoryAndAction(getActivity(), "Tab Category", title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postEventTofragment(String tabTitle) {
        // Subscribers get the full "label@key" string, not just the key.
        EventBus.getDefault().post(new OnMainTabSwitchEvent(tabTitle));
    }

    @Override
    public void onDestroy() {
        // The adapter is cleaned up and queued badge work dropped before unregistering, matching
        // the registration made in onCreate.
        if (pagerAdapter != null)
            pagerAdapter.cleanUp();
        removeBadgeHandler();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void removeBadgeHandler() {
        if (badgeHandler != null) {
            // A null token removes every pending runnable and message on this handler, including
            // any posted badgeRunnable.
            badgeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView keeps the subscribers alive while the view
        // is destroyed, so each one has to cope with a null pagerAdapter or viewPager.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_home, container, false);
        tabLayout = (TabLayout) view.findViewById(AppResources.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(AppResources.id.viewPager);

        pagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager(), getContext());
        // Read before the adapter is attached to the pager.
        isFormTabPresentInMoreTab = pagerAdapter.isFormAvailableInMoreTab();
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current one alive instead of recreating them
        // on swipe.
        viewPager.setOffscreenPageLimit(4);
        // With autoRefresh true, TabLayout repopulates its tabs when the adapter reports a data
        // change, and that would drop the custom views installed in the loop below.
        tabLayout.setupWithViewPager(viewPager, true);
        // Any language other than "en" gets an 8sp label so that longer translations fit the tab.
        String locale = Locale.getDefault().getLanguage();

        // One custom tab view per page. The label part becomes the text, and the key part becomes
        // the tag that setSelection later matches against.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            LinearLayout tabOne = (LinearLayout) LayoutInflater.from(getActivity()).inflate(AppResources.layout.customtab, null);

            TextView tv = (TextView) tabOne.findViewById(AppResources.id.tvTabName);

            if (!locale.equals("en")) {
                tv.setTextSize(8);
            }

            if (pagerAdapter.getPageTitle(i) != null) {
                CharSequence sequence = pagerAdapter.getPageTitle(i);
                if (sequence != null) {
                    // A title without '@' throws here; the exception is printed and that tab keeps
                    // the layout's default text and no tag.
                    try {
                        tv.setText(sequence.toString().split("@")[0]);
                        tv.setTag(sequence.toString().split("@")[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // getTabAt returns null for an index with no tab, so the custom view is only set
                // when one exists.
                TabLayout.Tab atab = tabLayout.getTabAt(i);
                if (atab != null)
                    atab.setCustomView(tabOne);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager follows the tab, and that in turn fires onPageSelected below.
                getViewPager().setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                try {
                    LinearLayout ll = (LinearLayout) tab.getCustomView();
                    TextView tv = (TextView) ll.findViewById(AppResources.id.tvTabName);

                    if (tv.getText().toString().equalsIgnoreCase(getString(AppResources.string.moreC))) {
                        replaceMoreFragment();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recolours every tab for the new page, then updates the FAB and action bar
                // through onPageChanged.
                String title = (String) pagerAdapter.getPageTitle(position);
                if (title != null) {
                    setSelection(title);
                    // Opening the form tab sends a hide with sub type "form". In showOrHideBubble
                    // that sub type sets neither isFormNew nor isFormReceived, so the dot
                    // disappears only if both were already true.
                    if (title.split("@")[1].equalsIgnoreCase("form")) {
                        showOrHideBubble(title.split("@")[1], position, false, "form");
                    }
                    onPageChanged(title);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //On first open the page selected listener doesnt get triggered so we call this
        String title = (String) pagerAdapter.getPageTitle(0);
        if (title != null) {
            // Unlike onPageSelected, this runs onPageChanged before setSelection; the outcome is
            // the same because the two touch different views.
            onPageChanged(title);
            setSelection(title);
        }

        return view;
    }

    public HomeFragmentPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Each check calls getItem for every position until one is an instance of the wanted fragment
     * class; the result is false before onCreateView.
     */
    public boolean isIssueTabAvailableInHome() {
        if (viewPager != null && pagerAdapter != null) {
            int position = -1;

            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof IssueMainFragment) {
                    position = i;
                    break;
                }
            }

            if (position != -1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isFormInMoreTab() {
        // The More tab may list forms under either key, so both "form" and "forms" count.
        return isTabAvailabeInMore("form") || isTabAvailabeInMore("forms");

    }

    /**
     * Same scan as the other availability checks, looking for ShiftScheduleFragment.
     */
    public boolean isShiftTabAvailableInHome() {
        if (viewPager != null && pagerAdapter != null) {
            int position = -1;

            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof ShiftScheduleFragment) {
                    position = i;
                    break;
                }
            }

            if (position != -1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * isLmsFragment chooses the target class: true looks for LMSMainFragment, false looks for
     * CourseFragment.
     */
    public boolean isLearnTabAvailableInHome(boolean isLmsFragment) {
        if (viewPager != null && pagerAdapter != null) {
            int position = -1;
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (isLmsFragment) {
                    if (fragment instanceof LMSMainFragment) {
                        position = i;
                        break;
                    }
                } else {
                    if (fragment instanceof CourseFragment) {
                        position = i;
                        break;
                    }
                }
            }
            return position != -1;
        } else {
            return false;
        }
    }

    /**
     * Same scan, looking for FormMainFragment; pages shown inside More are not counted here.
     */
    public boolean isFormTabAvailable() {
        if (viewPager != null && pagerAdapter != null) {
            int position = -1;

            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof FormMainFragment) {
                    position = i;
                    break;
                }
            }

            if (position != -1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same scan, looking for AttendanceFragment.
     */
    public boolean isTimeTabAvailableInHome() {
        if (viewPager != null && pagerAdapter != null) {
            int position = -1;

            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof AttendanceFragment) {
                    position = i;
                    break;
                }
            }

            if (position != -1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isTaskTabAvailableInHome() {
        if (viewPager != null && pagerAdapter != null) {
            int position = -1;

            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof TodoFragment) {
                    position = i;
                    break;
                }
            }

            if (position != -1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Delegates to the adapter, which matches keys shown inside More; returns false before the
     * view is created.
     */
    public boolean isTabAvailabeInMore(String tabTitle) {
        if (pagerAdapter != null)
            return pagerAdapter.isTabAvailableInMore(tabTitle);
        else
            return false;
    }

    /**
     * position starts at 0, so with no ChatFragmentNew page the pager falls back to the first tab
     * instead of staying put.
     */
    public void goToChatTab() {
        if (viewPager != null && pagerAdapter != null) {
            int position = 0;

            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof ChatFragmentNew) {
                    position = i;
                    break;
                }
            }

            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Same fallback: with no FeedFragment page the pager goes to index 0.
     */
    public void goToHomeTab() {
        if (viewPager != null && pagerAdapter != null) {
            int position = 0;

            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof FeedFragment) {
                    position = i;
                    break;
                }
            }

            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Finds the tab whose key equals title exactly, case-sensitive. The title is then matched
     * case-insensitively to a localised heading and description; an unmatched key uses the raw key
     * and an empty description. If no tab matches, nothing is shown and the chain in showCoachMark
     * stops there.
     */
    private void showCoachMarkAt(final String title) {

        if (pagerAdapter != null) {
            TabLayout.Tab tab = null;
            for (int position = 0; position < pagerAdapter.getCount(); position++) {
                if (pagerAdapter.getPageTitle(position) != null) {
                    final CharSequence sequence = pagerAdapter.getPageTitle(position);
                    // getPageTitle is called a second time here; a title without '@' would throw
                    // on split.
                    if (sequence.toString().split("@")[1].equals(title)) {
                        tab = tabLayout.getTabAt(position);
                        break;
                    }
                }
            }

            if (tab != null && tab.getCustomView() != null) {
                String target = title;
                String description = "";
                if (title.equalsIgnoreCase("HOME")) {
                    target = getContext().getString(AppResources.string.homeC);
                    description = getString(AppResources.string.home_description);
                } else if (title.equalsIgnoreCase("LEARN")) {
                    target = getContext().getString(AppResources.string.learnC);
                    description = getString(AppResources.string.learn_description);
                } else if(title.equalsIgnoreCase("SOP")) {
                    target = getContext().getString(AppResources.string.sopC);
                    description = getString(AppResources.string.learn_description);
                } else if (title.equalsIgnoreCase("TASKS")) {
                    target = getContext().getString(AppResources.string.tasksC);
                    description = getString(AppResources.string.task_description);
                } else if (title.equalsIgnoreCase("TIME")) {
                    target = getContext().getString(AppResources.string.timeC);
                    description = getString(AppResources.string.time_description);
                } else if (title.equalsIgnoreCase("CHAT")) {
                    target = getContext().getString(AppResources.string.chatC);
                    description = getString(AppResources.string.chat_description);
                } else if (title.equalsIgnoreCase("SHIFT")) {
                    target = getContext().getString(AppResources.string.scheduleC);
                    description = getString(AppResources.string.schedule_description);
                } else if (title.equalsIgnoreCase("FORM")) {
                    // The form description is a fixed literal rather than a string resource.
                    target = getContext().getString(AppResources.string.formC);
                    description = "Send a new form\nSee forms you submitted";
                } else {
                    description = "";
                }

                // Nothing is shown when the tab has no custom view, so the chain stops on such a
                // tab too.
                showCoachMark(target, description, tab.getCustomView());

            }
        }
    }

    public void goToFirstTab() {
        // Needs only the pager, not the adapter.
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * With no AttendanceFragment page the pager falls back to index 0. showActionBarName sits
     * outside the null check, so it runs even before the view exists.
     */
    public void goToTimeTab() {
        if (viewPager != null && pagerAdapter != null) {
            int position = 0;

            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof AttendanceFragment) {
                    position = i;
                    break;
                }
            }
            viewPager.setCurrentItem(position);
        }
        showActionBarName();
    }

    public void goToTaskTab() {
        if (viewPager != null && pagerAdapter != null) {
            int position = 0;

            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof TodoFragment) {
                    position = i;
                    break;
                }
            }
            viewPager.setCurrentItem(position);
        }
        showActionBarName();
    }

    /**
     * Same pattern, for ShiftScheduleFragment.
     */
    public void goToShiftTab() {
        if (viewPager != null && pagerAdapter != null) {
            int position = 0;

            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof ShiftScheduleFragment) {
                    position = i;
                    break;
                }
            }
            viewPager.setCurrentItem(position);
        }
        showActionBarName();
    }

    /**
     * Same pattern, for IssueMainFragment.
     */
    public void goToIssueTab() {
        if (viewPager != null && pagerAdapter != null) {
            int position = 0;
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof IssueMainFragment) {
                    position = i;
                    break;
                }
            }
            viewPager.setCurrentItem(position);
        }
        showActionBarName();
    }

    /**
     * Same pattern, for FormMainFragment.
     */
    public void goToFormTab() {
        if (viewPager != null && pagerAdapter != null) {
            int position = 0;
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof FormMainFragment) {
                    position = i;
                    break;
                }
            }
            viewPager.setCurrentItem(position);
        }
        showActionBarName();
    }

    /**
     * Same pattern, for LMSMainFragment; onMoveToLMS uses it when learning is not inside More.
     */
    public void goToLMSTab() {
        if (viewPager != null && pagerAdapter != null) {
            int position = 0;
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof LMSMainFragment) {
                    position = i;
                    break;
                }
            }
            viewPager.setCurrentItem(position);
        }
        showActionBarName();
    }

    /**
     * Same pattern, for CourseFragment.
     */
    public void goToCourseTab() {
        if (viewPager != null && pagerAdapter != null) {
            int position = 0;
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof CourseFragment) {
                    position = i;
                    break;
                }
            }
            viewPager.setCurrentItem(position);
        }
        showActionBarName();
    }

    /**
     * Selects the More page, or index 0 if it is missing, then swaps the inner fragment chosen by
     * tabTitle, compared case-insensitively. An unrecognised title leaves the current inner
     * fragment in place.
     */
    public void goToMoreTab(String tabTitle) {
        if (viewPager != null && pagerAdapter != null) {
            int position = 0;
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof MoreFragment) {
                    position = i;
                    break;
                }
            }
            viewPager.setCurrentItem(position);

            // "form" and "forms" both open the form screen, matching isFormInMoreTab.
            if (tabTitle.equalsIgnoreCase("form") || tabTitle.equalsIgnoreCase("forms")) {
                replaceFormInMoreFragment();
            } else if (tabTitle.equalsIgnoreCase("learn")) {
                replaceLearnInMoreFragment();
            } else if (tabTitle.equalsIgnoreCase("lms")) {
                replaceLMSInMoreFragment();
            } else if (tabTitle.equalsIgnoreCase("tasklist")) {
                replaceTaskInMoreFragment();
            } else if (tabTitle.equalsIgnoreCase("issuelist")) {
                replaceIssueInMoreFragment();
            } else if (tabTitle.equalsIgnoreCase("shift")) {
                replaceShiftInMoreFragment();
            } else if (tabTitle.equalsIgnoreCase("overtimeapplications")) {
                replaceOTApplicationsInMoreFragment();
            } else if (tabTitle.equalsIgnoreCase("time")) {
                // This path also runs showActionBarName inside replaceTimeInMoreFragment, so the
                // action bar is set twice.
                replaceTimeInMoreFragment();
                // This runs on a new Handler rather than badgeHandler, so removeBadgeHandler in
                // onDestroy does not cancel it. The event is posted 1000 ms after
                // replaceTimeInMoreFragment returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The second argument is passed as true; subscribers receive the "time"
                        // key with it.
                        OnSuperMainTabSwitchEvent event = new OnSuperMainTabSwitchEvent("time", true);
                        EventBus.getDefault().post(event);
                    }
                }, 1000);
            }

            // commitAllowingStateLoss only schedules a transaction. Apart from the time path,
            // which executes it at once, this lookup sees the tagged fragments from before the
            // swap, while the replace methods set their own back button title.
            showActionBarName();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNuggetLoaded(NuggetsLoaded nuggetsLoaded) {
        // Runs once per instance. The shared-prefs flag decides between starting the tab tour at
        // pagerCount (0 on first run) and handing straight to MainActivity's FAB coach mark.
        if (!isNuggetLoadedOnce && pagerAdapter != null) {
            isNuggetLoadedOnce = true;
            if (!isCoachMarkShown()) {
                if (pagerAdapter.getPageTitle(pagerCount) != null) {
                    CharSequence sequence = pagerAdapter.getPageTitle(pagerCount);
                    if (sequence != null) {
                        showCoachMarkAt(sequence.toString().split("@")[1]);
                    }
                    // The flag is stored as soon as the first mark appears, so a tour the user
                    // abandons is not offered again.
                    recordCMshown();
                }
            } else {
                // The cast to MainActivity, or the call it makes, may throw; the exception is
                // printed and the FAB coach mark is skipped.
                try {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showFabCoachMark();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initCoachMark() {
    }

    /**
     * Shows a single TapTargetView on the tab view. Tapping the target advances pagerCount and
     * shows the next tab's mark. After the last tab it asks MainActivity for the FAB coach mark.
     * Because the mark is cancelable, tapping outside dismisses it without reaching onTargetClick,
     * which ends the chain.
     */
    private void showCoachMark(String target, String content, View navItemView) {
        if (navItemView != null && getActivity() != null) {
            TapTargetView.showFor(getActivity(),
                    TapTarget.forView(navItemView, target, content)
                            .outerCircleColor(AppResources.color.knowColorPrimary)
                            .outerCircleAlpha(0.96f)
                            .targetCircleColor(AppResources.color.colorWhite)
                            .titleTextSize(28)
                            .titleTextColor(AppResources.color.colorWhite)
                            .descriptionTextSize(18)
                            .descriptionTextColor(AppResources.color.colorWhite)
                            .textColor(AppResources.color.colorWhite)
                            .textTypeface(Typeface.SANS_SERIF)
                            .dimColor(AppResources.color.colorBlack)
                            .cancelable(true)
                            .transparentTarget(false)
                            .targetRadius(70),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            // The library's default handling dismisses the current target before
                            // the next one is opened.
                            super.onTargetClick(view);
                            // Example: with five tabs, taps move pagerCount to 1, 2, 3 and 4, each
                            // showing that tab's mark; the fifth tap makes it 5, not below
                            // getCount, so control passes to MainActivity.
                            pagerCount++;
                            if (pagerCount < pagerAdapter.getCount()) {
                                showCoachMarkAt(pagerAdapter.getPageTitle(pagerCount).toString().split("@")[1]);
                            } else {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).showFabCoachMark();
                                }
                            }
                        }
                    });
        }
    }

    private boolean isCoachMarkShown() {
        // Reads a boolean stored under the "Knownuggets" group; it stays set across launches once
        // recordCMshown writes it.
        return SharedPrefsUtils.getBoolean("Knownuggets", "CM_homefragment");
    }

    private void recordCMshown() {
        SharedPrefsUtils.set("Knownuggets", "CM_homefragment", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results only to this fragment's child pages. Fragments placed by the
        // replace*InMoreFragment methods live in the activity's manager and are not reached by
        // this loop.
        if (!getChildFragmentManager().getFragments().isEmpty()) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Closes an open FAB first, so its entries never stay expanded across tab changes. The plus
     * button depends on allowContentCreation, the message and task entries are always made
     * visible, and the issue and form entries follow their flags.
     */
    private void showFABPlusMenu() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).isFABOpen()) {
                ((MainActivity) getActivity()).closeFAB();
            }
            if (((MainActivity) getActivity()).allowContentCreation()) {
                getActivity().findViewById(AppResources.id.llFabPlus).setVisibility(View.VISIBLE);
                getActivity().findViewById(AppResources.id.fabPlus).setVisibility(View.VISIBLE);
            }
            getActivity().findViewById(AppResources.id.llFabNewMessage).setVisibility(View.VISIBLE);
            getActivity().findViewById(AppResources.id.llFabNewTask).setVisibility(View.VISIBLE);

            if (isIncidentReportingEnabled) {
                getActivity().findViewById(AppResources.id.llFabNewIssue).setVisibility(View.VISIBLE);
            }
            if (isSubmitFormEnabled) {
                getActivity().findViewById(AppResources.id.llFabSubmitForm).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides all six FAB views unconditionally, whatever the flags say.
     */
    private void hideFABPlusMenu() {
        if (getActivity() != null) {
            getActivity().findViewById(AppResources.id.llFabPlus).setVisibility(View.GONE);
            getActivity().findViewById(AppResources.id.fabPlus).setVisibility(View.GONE);
            getActivity().findViewById(AppResources.id.llFabNewMessage).setVisibility(View.GONE);
            getActivity().findViewById(AppResources.id.llFabNewTask).setVisibility(View.GONE);
            getActivity().findViewById(AppResources.id.llFabNewIssue).setVisibility(View.GONE);
            getActivity().findViewById(AppResources.id.llFabSubmitForm).setVisibility(View.GONE);
        }
    }

    private void hideActionBackButton() {
        // Disabling the back button also passes an empty title.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).enableBackButton(false, "");
        }
    }

    /**
     * A new FormMainFragment is committed only when none tagged "FORM_FRAG" is found. The back
     * button title and hidden FAB are applied in both cases, so a repeated call only refreshes the
     * chrome.
     */
    public void replaceFormInMoreFragment() {
        FormMainFragment formFragment = (FormMainFragment) (getFragmentManager().findFragmentByTag("FORM_FRAG"));
        if (formFragment == null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(AppResources.id.framelayout_more_list, new FormMainFragment(), "FORM_FRAG");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // commitAllowingStateLoss still commits after the activity has saved its state, at the
            // cost of this change being lost if that state is later restored.
            ft.commitAllowingStateLoss();
            Log.d("fragmentTran", "replacedForm");
        }
        ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.formC));
        hideFABPlusMenu();
    }

    /**
     * Same guard-then-replace pattern with tag "ISSUE_FRAG"; the title comes from the SDK's own
     * resources.
     */
    public void replaceIssueInMoreFragment() {
        IssueMainFragment issueMainFragment = (IssueMainFragment) (getFragmentManager().findFragmentByTag("ISSUE_FRAG"));
        if (issueMainFragment == null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(AppResources.id.framelayout_more_list, new IssueMainFragment(), "ISSUE_FRAG");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commitAllowingStateLoss();
            Log.d("fragmentTran", "replacedIssue");
        }
        ((MainActivity) getActivity()).enableBackButton(true, getString(com.renrirel.knownuggetssdk.AppResources.string.issue_tab_name));
        hideFABPlusMenu();
    }

    /**
     * Restores the More list container. Unlike the other replace methods, the back button and FAB
     * are reset only when a new MoreFragment is actually committed, and no fade transition is set.
     */
    public void replaceMoreFragment() {
        MoreFragment moreFragment = (MoreFragment) (getFragmentManager().findFragmentByTag("MORE_FRAG"));
        if (moreFragment == null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(AppResources.id.framelayout_more_list, new MoreFragment(), "MORE_FRAG");
            ft.commitAllowingStateLoss();
            hideActionBackButton();
            hideFABPlusMenu();
        }
    }


    public void replaceTaskInMoreFragment() {
        TodoFragment todoFragment = (TodoFragment) (getFragmentManager().findFragmentByTag("TODO_FRAG"));
        if (todoFragment == null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(AppResources.id.framelayout_more_list, new TodoFragment(), "TODO_FRAG");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commitAllowingStateLoss();
            Log.d("fragmentTran", "replacedTask");
        }

        ((MainActivity) getActivity()).enableBackButton(true, getString(com.renrirel.knownuggetssdk.AppResources.string.todo));
        showFABPlusMenu();
    }

    /**
     * executePendingTransactions runs the commit at once, so the findFragmentByTag("TIME_FRAG") in
     * the following showActionBarName call already sees the new fragment.
     */
    public void replaceTimeInMoreFragment() {
        AttendanceFragment attendanceFragment = (AttendanceFragment) (getFragmentManager().findFragmentByTag("TIME_FRAG"));
        if (attendanceFragment == null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(AppResources.id.framelayout_more_list, new AttendanceFragment(), "TIME_FRAG");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commitAllowingStateLoss();
            getActivity().getSupportFragmentManager().executePendingTransactions();
        }
        showActionBarName();
    }

    /**
     * The fragment comes from newInstance rather than a constructor. showActionBarName has no
     * branch for "OT_APP_FRAG", so the back button follows whichever other tagged fragment it
     * finds, if any.
     */
    public void replaceOTApplicationsInMoreFragment() {
        OverTimeApplicationsFragment otFragment = (OverTimeApplicationsFragment) (getFragmentManager().findFragmentByTag("OT_APP_FRAG"));
        if (otFragment == null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(AppResources.id.framelayout_more_list, OverTimeApplicationsFragment.newInstance(), "OT_APP_FRAG");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commitAllowingStateLoss();
        }
        showActionBarName();
    }

    /**
     * Same pattern with tag "SHIFT_FRAG"; the back button and FAB come from showActionBarName
     * rather than being set here.
     */
    public void replaceShiftInMoreFragment() {
        ShiftScheduleFragment shiftFragment = (ShiftScheduleFragment) (getFragmentManager().findFragmentByTag("SHIFT_FRAG"));
        if (shiftFragment == null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(AppResources.id.framelayout_more_list, new ShiftScheduleFragment(), "SHIFT_FRAG");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commitAllowingStateLoss();
        }
        showActionBarName();
    }

    /**
     * Same pattern with tag "LMS_FRAG"; it shares the learn heading and shows the FAB.
     */
    public void replaceLMSInMoreFragment() {
        LMSMainFragment lmsFragment = (LMSMainFragment) (getFragmentManager().findFragmentByTag("LMS_FRAG"));
        if (lmsFragment == null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(AppResources.id.framelayout_more_list, new LMSMainFragment(), "LMS_FRAG");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commitAllowingStateLoss();
            Log.d("fragmentTran", "replacedLMS");
        }
        ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.learnC));
        showFABPlusMenu();
    }

    /**
     * Same pattern with tag "LEARN_FRAG", creating a CourseFragment under the learn heading.
     */
    public void replaceLearnInMoreFragment() {
        CourseFragment learnFragment = (CourseFragment) (getFragmentManager().findFragmentByTag("LEARN_FRAG"));
        if (learnFragment == null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(AppResources.id.framelayout_more_list, new CourseFragment(), "LEARN_FRAG");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commitAllowingStateLoss();
            Log.d("fragmentTran", "replacedLearn");
        }
        ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.learnC));
        showFABPlusMenu();
    }

    /**
     * Finds the tab whose key equals title exactly, case-sensitive, and keeps its dot view in
     * badge. The position argument is overwritten by the matching index, and the method returns
     * early when nothing matches, so the caller's value never affects the result.
     */
    public void showOrHideBubble(String title, int position, boolean show, String sub_type) {
        CharSequence sequence;
        TabLayout.Tab tab = null;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getPageTitle(i) != null) {
                sequence = pagerAdapter.getPageTitle(i);
                Log.d("tabName", sequence.toString() + " title:" + title);
                if (sequence.toString().split("@")[1].equals(title)) {
                    tab = tabLayout.getTabAt(i);
                    position = i;
                    break;
                }
            }
        }

        if (tab == null || tab.getCustomView() == null) {
            Log.e("HomeFragment", "Tab is null. Not setting custom view");
            return;
        }

        // The custom view must contain the dot view; without it nothing changes.
        badge = (ImageView) tab.getCustomView().findViewById(AppResources.id.vDot);

        if (badge != null) {
            if (show) {
                CharSequence sequence1 = pagerAdapter.getPageTitle(position);
                if (sequence1 != null) {
                    // This check repeats the match found above, so with show true the dot is made
                    // visible.
                    if (sequence1.toString().split("@")[1].equals(title)) {

                        // A show for one source clears that source's empty flag, so a later hide
                        // must come from both sources again before the dot goes away.
                        if (title.equalsIgnoreCase("learn")) {
                            if (sub_type.equalsIgnoreCase("course"))
                                isCourseEmpty = false;
                            if (sub_type.equalsIgnoreCase("learn"))
                                isLearnEmpty = false;
                        }

                        if (title.equalsIgnoreCase("form")) {
                            if (sub_type.equalsIgnoreCase("new")) {
                                isFormNew = false;
                            }
                            if (sub_type.equalsIgnoreCase("received")) {
                                isFormReceived = false;
                            }
                        }
                        badge.setVisibility(View.VISIBLE);

                    } else {
                        badge.setVisibility(View.GONE);
                    }
                } else {
                    badge.setVisibility(View.GONE);

                }

            } else {
                // Example: a hide with ("learn","course") sets isCourseEmpty while isLearnEmpty is
                // false, so the dot stays. A later ("learn","learn") sets both flags and the dot
                // is hidden. For a key other than learn or form, a hide takes effect at once.
                if (title.equalsIgnoreCase("learn")) {
                    if (sub_type.equalsIgnoreCase("course"))
                        isCourseEmpty = true;
                    if (sub_type.equalsIgnoreCase("learn"))
                        isLearnEmpty = true;
                    if (isCourseEmpty && isLearnEmpty)
                        badge.setVisibility(View.GONE);
                } else if (title.equalsIgnoreCase("form")) {
                    if (sub_type.equalsIgnoreCase("new")) {
                        isFormNew = true;
                    }
                    if (sub_type.equalsIgnoreCase("received")) {
                        isFormReceived = true;
                    }

                    if (isFormNew && isFormReceived)
                        badge.setVisibility(View.GONE);
                } else {
                    badge.setVisibility(View.GONE);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleEvent(BubbleEvent bubbleEvent) {
        // Events that arrive before the view and adapter exist are dropped rather than queued.
        if (pagerAdapter == null)
            return;
        showOrHideBubble(bubbleEvent.getTitle(), bubbleEvent.getPosition(), bubbleEvent.isShow(), bubbleEvent.getSubType());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveToLMS(MoveToLMS moveToLMS) {
        // If learning content is listed in More under any of the "learn", "course" or "lms" keys,
        // LMS opens inside More; otherwise the LMS page is selected directly.
        if(isLearnTabInMore()) {
            goToMoreTab("lms");
        } else {
            goToLMSTab();
        }
    }

    private boolean isLearnTabInMore() {
        // The keys are tested in order and the first match returns true.
        return isTabAvailabeInMore("learn") || isTabAvailabeInMore("course") || isTabAvailabeInMore("lms");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDetailBackPressEventTriggered(CourseDetailBackPressEvent courseDetailBackPressEvent) {
        if (viewPager != null) {
            // A missing learn tab gives -1, which ViewPager clamps to the first page.
            int coursePosition = getLearnTabPosition();
            viewPager.setCurrentItem(coursePosition, true);
            // After the pager moves, the learn screen is told to show its "MY COURSES" section.
            EventBus.getDefault().post(new ShowCourseTabEvent("MY COURSES"));
        }

    }

    /**
     * Matches the key "learn" case-insensitively; an "lms" key is not matched. Empty titles are
     * skipped, but a non-empty title without '@' would throw.
     */
    private int getLearnTabPosition() {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                CharSequence sequence = pagerAdapter.getPageTitle(i);
                if (sequence != null && sequence.length() > 0 && sequence.toString().split("@")[1].equalsIgnoreCase("LEARN")) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Each setter only stores the flag; it takes effect the next time showFABPlusMenu runs.
     */
    public void setIncidentReportingEnabled(boolean incidentReportingEnabled) {
        isIncidentReportingEnabled = incidentReportingEnabled;
    }

    public void setNewMessageEnabled(boolean newMessageEnabled) {
        isNewMessageEnabled = newMessageEnabled;
    }

    public void setNewTaskEnabled(boolean newTaskEnabled) {
        isNewTaskEnabled = newTaskEnabled;
    }

    public void setSubmitFormEnabled(boolean submitFormEnabled) {
        isSubmitFormEnabled = submitFormEnabled;
    }

    /**
     * Returns the adapter's item for the current index, or null before the view is created.
     */
    public Fragment getCurrentFragmentItem() {
        if (viewPager != null && pagerAdapter != null) {
            int pagerPosition = viewPager.getCurrentItem();
            return pagerAdapter.getItem(pagerPosition);
        } else {
            return null;
        }
    }

    /**
     * Returns the More page index only when the more container holds something other than
     * MoreListFragment. It returns -1 when no More page exists, when the list itself is showing,
     * or before the view is created.
     */
    public int getMoreTabPosition() {
        if (viewPager != null && pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof MoreFragment) {

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment listFragment = fragmentManager.findFragmentById(AppResources.id.framelayout_more_list);
                    if (listFragment instanceof MoreListFragment) {
                        return -1;
                    }

                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }


    public int getCurrentItem() {
        if (viewPager != null && pagerAdapter != null) {
            return viewPager.getCurrentItem();
        } else {
            return -1;
        }
    }

    /**
     * Goes over every tab with a custom view. The tab whose tag equals the key of title gets the
     * primary colour and its active icon; every other tab gets black text and its inactive icon.
     * When detached from an activity, both fall back to the same grey.
     */
    private void setSelection(String title) {
        for (int pagerPosition = 0; pagerPosition < pagerAdapter.getCount(); pagerPosition++) {

            if (pagerAdapter.getPageTitle(pagerPosition) != null) {
                TabLayout.Tab tab = tabLayout.getTabAt(pagerPosition);

                if (tab == null || tab.getCustomView() == null) {
                    continue;
                }

                TextView tv = (TextView) tab.getCustomView().findViewById(AppResources.id.tvTabName);
                ImageView icon = (ImageView) tab.getCustomView().findViewById(AppResources.id.ivIcon);
                // The tag was set from the key part in onCreateView, so this compares key to key;
                // a tab whose tag was never set would throw here.
                if (tv.getTag().equals(title.split("@")[1])) {
                    if (getActivity() != null) {
                        tv.setTextColor(ContextCompat.getColor(getActivity(), AppResources.color.knowColorPrimary));
                    } else {
                        tv.setTextColor(Color.parseColor("#686868"));
                    }

                    // Locale.ENGLISH keeps lowercasing stable under locales with special case
                    // rules, such as the Turkish dotted i, so the keys still match the case
                    // labels.
                    String castedTitle = title.split("@")[1].toLowerCase(Locale.ENGLISH);
                    switch (castedTitle) {
                        case "home":
                            // Only the home tab has its text reset, to the homeC resource.
                            tv.setText(AppResources.string.homeC);
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_home_primary_v2);
                            break;
                        case "learn":
                        case "lms":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_learn_primary_v2);
                            break;
                        case "sop":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_sop_active_v2);
                            break;
                        case "form":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_form_primary_v2);
                            break;
                        case "tasks":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_task_primary_v2);
                            break;
                        case "checklists":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_checklist_primary);
                            break;
                        case "issues":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_issue_primary_v2);
                            break;
                        case "more":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_more_primary_v2);
                            break;
                        case "shift":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_shift_primary_v2);
                            break;
                        // The dayview label is limited to one line at 11sp in both selected and
                        // unselected states.
                        case "dayview":
                            tv.setMaxLines(1);
                            tv.setTextSize(11f);
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.kn_ic_day_view);
                            break;
                        case "time":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_time_primary_v2);
                            break;
                        case "search":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_search_primary);
                            break;
                        case "chat":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_chat_primary_v2);
                            break;
                        case "assets":
                            icon.setImageResource(AppResources.drawable.iv_asset_tab_selected);
                            break;
                        default:
                            break;
                    }
                } else {
                    if (getActivity() != null) {
                        tv.setTextColor(ContextCompat.getColor(getActivity(), com.renrirel.knownuggetssdk.AppResources.color.colorTextBlack));
                    } else {
                        tv.setTextColor(Color.parseColor("#686868"));
                    }

                    // Unselected tabs are keyed by their own tag, not by the selected title.
                    String castedTitle = ((String) tv.getTag()).toLowerCase(Locale.ENGLISH);
                    switch (castedTitle) {
                        case "home":
                            tv.setText(AppResources.string.homeC);
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_home_secondary_v2);
                            break;
                        case "learn":
                        case "lms":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_learn_secondary_v2);
                            break;
                        case "sop":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_sop_inactive_v2);
                            break;
                        case "form":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_form_secondary_v2);
                            break;
                        case "tasks":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_task_secondary_v2);
                            break;
                        case "checklists":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_checklist_secondary);
                            break;
                        case "issues":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_issue_secondary_v2);
                            break;
                        case "more":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_more_secondary_v2);
                            break;
                        case "shift":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_shift_secondary_v2);
                            break;
                        case "dayview":
                            tv.setMaxLines(1);
                            tv.setTextSize(11f);
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.kn_ic_day_view_black);
                            break;
                        case "time":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_time_secondary_v2);
                            break;
                        case "search":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_search_secondary);
                            break;
                        case "chat":
                            icon.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_chat_secondary_v2);
                            break;
                        case "assets":
                            icon.setImageResource(AppResources.drawable.iv_asset_tab);
                            break;
                        default:
                            break;
                    }
                }
            }

        }

    }

    private void showActionBarName() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            FragmentManager fragmentManager = getFragmentManager();
            AttendanceFragment attendanceFragment = (AttendanceFragment) (fragmentManager.findFragmentByTag("TIME_FRAG"));
            TodoFragment todoFragment = (TodoFragment) (fragmentManager.findFragmentByTag("TODO_FRAG"));
            IssueMainFragment issueMainFragment = (IssueMainFragment) (fragmentManager.findFragmentByTag("ISSUE_FRAG"));
            CourseFragment courseFragment = (CourseFragment) (fragmentManager.findFragmentByTag("LEARN_FRAG"));
            LMSMainFragment lmsMainFragment = (LMSMainFragment) (fragmentManager.findFragmentByTag("LMS_FRAG"));
            ChatFragmentNew chatFragment = (ChatFragmentNew) (fragmentManager.findFragmentByTag("CHAT_FRAG"));
            FeedFragment feedFragment = (FeedFragment) (fragmentManager.findFragmentByTag("HOME_FRAG"));
            ShiftScheduleFragment shiftScheduleFragment = (ShiftScheduleFragment) (fragmentManager.findFragmentByTag("SHIFT_FRAG"));
            FormMainFragment formMainFragment = (FormMainFragment) (fragmentManager.findFragmentByTag("FORM_FRAG"));
            LeaveRequestMainFragment leaveRequestMainFragment = (LeaveRequestMainFragment) (fragmentManager.findFragmentByTag("LEAVE_REQ_FRAG"));
            LeaveApplicationsFragment leaveApplicationsFragment = (LeaveApplicationsFragment) (fragmentManager.findFragmentByTag("LEAVE_APP_FRAG"));
            AvailabilityFragment availabilityFragment = (AvailabilityFragment) (fragmentManager.findFragmentByTag("AVAILABILITY_FRAG"));
            ComplimentMainFragment complimentMainFragment = (ComplimentMainFragment) (fragmentManager.findFragmentByTag("COMP_FRAG"));
            SOPFragment sopFragment = (SOPFragment) (fragmentManager.findFragmentByTag("SOP_FRAG"));
            AssetFragment assetFragment =(AssetFragment) (fragmentManager.findFragmentByTag("ASSET_FRAG"));

            if (attendanceFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.timeC));
                hideFABPlusMenu();
            } else if (todoFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(com.renrirel.knownuggetssdk.AppResources.string.todo));
                showFABPlusMenu();
            } else if (courseFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.learnC));
                showFABPlusMenu();
            } else if (sopFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.sopC));
                hideFABPlusMenu();
            } else if (chatFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.chatC));
                hideFABPlusMenu();
            } else if (feedFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.homeC));
                showFABPlusMenu();
            } else if (shiftScheduleFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.scheduleC));
                showFABPlusMenu();
            } else if (leaveRequestMainFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.leaveRequestC));
                hideFABPlusMenu();
            } else if (leaveApplicationsFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.leaveApplicationC));
                hideFABPlusMenu();
            } else if (formMainFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.formC));
                hideFABPlusMenu();
            } else if (issueMainFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(com.renrirel.knownuggetssdk.AppResources.string.issue_tab_name));
                hideFABPlusMenu();
            } else if (lmsMainFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.learnC));
                showFABPlusMenu();
            } else if (availabilityFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.availabilityC));
                showFABPlusMenu();
            } else if (complimentMainFragment != null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.complimentC));
                showFABPlusMenu();
            } else if(assetFragment!=null) {
                ((MainActivity) getActivity()).enableBackButton(true, getString(AppResources.string.assets));
                showFABPlusMenu();
            }
        }
    }

    /**
     * Passes the visibility to the add menu of whichever leave-request or compliment screen sits
     * in the more container; any other content is left alone. It uses getActivity() without a null
     * check, so it needs an attached host.
     */
    private void showOrHideAddLeaveRequestMenu(boolean visible) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment listFragment = fragmentManager.findFragmentById(AppResources.id.framelayout_more_list);
        if (listFragment instanceof LeaveRequestMainFragment) {
            ((LeaveRequestMainFragment) listFragment).showOrHideAddLeaveRequestActionBarMenu(visible);
        } else if (listFragment instanceof ComplimentMainFragment) {
            ((ComplimentMainFragment) listFragment).showOrHideAddLeaveRequestActionBarMenu(visible);
        }
    }
}
