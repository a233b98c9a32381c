/*
 * Hosts the "more" tab. It places a list fragment into a container and tells whichever child
 * screen is in that container when the tab pauses or resumes. The child can be a shift schedule
 * list or an attendance view. EventBus registration starts in onCreate and ends in onDestroy, so
 * tab events arrive even while this fragment is not resumed. Tab-switch events call onResumeTab or
 * onPauseTab and record moreTabActive, which onResume reads to resume the child again. Child views
 * are looked up by id in the activity and cached in fields, and each cache is cleared when a
 * different fragment occupies the container.
 */
package com.renrirel.knownuggets.service.fragments.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.models.OnItemSelectedInMoreTabEvent;
import com.renrirel.knownuggets.service.models.OnMainTabSwitchEvent;
import com.renrirel.knownuggets.service.models.OnSuperMainTabSwitchEvent;
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceView;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist.ShiftsListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreFragment extends Fragment {

    /**
     * Cached lazily by onPauseTab/onResumeTab; set back to null whenever the container holds
     * something other than the shift schedule fragment.
     */
    ShiftsListView shiftsListView;
    AttendanceView attendanceView;

    /**
     * True after the last main-tab switch selected "more"; read only by onResume.
     */
    boolean moreTabActive = false;

    public static MoreFragment newInstance() {
        Bundle bundle = new Bundle();
        MoreFragment moreFragment = new MoreFragment();
        moreFragment.setArguments(bundle);
        return moreFragment;
    }

    /**
     * Identifies the child by the simple class name of the fragment in framelayout_more_list,
     * compared case-insensitively. This needs an attached activity and a fragment in that
     * container; otherwise the lookup dereferences null and throws.
     */
    private void onPauseTab() {
        String inflatedFragmentName = getActivity().getSupportFragmentManager().findFragmentById(AppResources.id.framelayout_more_list).getClass().getSimpleName();
        if (inflatedFragmentName.equalsIgnoreCase("shiftschedulefragment")) {
            if (shiftsListView == null) {
                shiftsListView = getActivity().findViewById(AppResources.id.shiftListView);
                if (shiftsListView != null) {
                    shiftsListView.onMyShiftTabPaused();
                }
            } else {
                shiftsListView.onMyShiftTabPaused();
            }
        } else {
            // Dropping the cached view here means a later match looks it up again instead of
            // reusing one from an earlier fragment.
            shiftsListView = null;
        }

        if (inflatedFragmentName.equalsIgnoreCase("AttendanceFragment")) {
            if (attendanceView == null) {
                attendanceView = getActivity().findViewById(AppResources.id.attendanceView);
                if (attendanceView != null) {
                    attendanceView.onAttendanceTabPaused();
                }
            } else {
                attendanceView.onAttendanceTabPaused();
            }
        } else {
            attendanceView = null;
        }
    }

    /**
     * Mirrors onPauseTab but calls the resume hooks. When loadFromHome is true and the attendance
     * fragment is showing, onSuperHomeCardClicked also runs, after onAttendanceTabResumed.
     */
    private void onResumeTab(boolean loadFromHome) {
        String inflatedFragmentName = getActivity().getSupportFragmentManager().findFragmentById(AppResources.id.framelayout_more_list).getClass().getSimpleName();
        if (inflatedFragmentName.equalsIgnoreCase("shiftschedulefragment")) {
            if (shiftsListView == null) {
                shiftsListView = getActivity().findViewById(AppResources.id.shiftListView);
                if (shiftsListView != null) {
                    shiftsListView.onMyShiftTabResumed();
                }
            } else {
                shiftsListView.onMyShiftTabResumed();
            }
        } else {
            shiftsListView = null;
        }

        if (inflatedFragmentName.equalsIgnoreCase("AttendanceFragment")) {
            if (attendanceView == null) {
                attendanceView = getActivity().findViewById(AppResources.id.attendanceView);
                if (attendanceView != null) {
                    attendanceView.onAttendanceTabResumed();
                    if (loadFromHome) {
                        attendanceView.onSuperHomeCardClicked();
                    }
                }
            } else {
                attendanceView.onAttendanceTabResumed();
                if (loadFromHome) {
                    attendanceView.onSuperHomeCardClicked();
                }
            }
        } else {
            attendanceView = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_more, container, false);
        // The child list is added only on first creation; after recreation the fragment manager
        // restores the existing child, and replacing it again would discard that restored state.
        if (savedInstanceState == null) {
            setMoreListFragment();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemSelectedInMoreTab(OnItemSelectedInMoreTabEvent event) {
        if (event != null) {
            // Only a selection whose module name matches the scheduleC string resumes the child;
            // all other selections are ignored.
            if (event.getModuleName().equalsIgnoreCase(getString(AppResources.string.scheduleC))) {
                onResumeTab(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainTabSwitched(OnMainTabSwitchEvent event) {
        if (event != null) {
            String tabBundle = event.getTabName();
            // The tab name is expected as "prefix@tab"; for "main@more", array[1] is "more". A
            // name without '@' yields a one-element array, and indexing it throws.
            String[] array = tabBundle.split("@");
            String tab = array[1];

            if (tab.equalsIgnoreCase("more")) {
                onResumeTab(false);
                moreTabActive = true;
            } else {
                onPauseTab();
                moreTabActive = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainTabSwitchedFromHome(OnSuperMainTabSwitchEvent event) {
        if (event != null) {
            // A switch to "time" that starts from the home screen resumes the child with
            // loadFromHome set, without checking or changing moreTabActive.
            if (event.getTabName().equalsIgnoreCase("time"))
                onResumeTab(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because onResumeTab throws when the activity or the container fragment is
        // missing; the error is logged and the resume is skipped.
        try {
            if (moreTabActive)
                onResumeTab(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMoreListFragment() {
        if (getActivity() != null) {
            MoreListFragment moreListFragment = MoreListFragment.newInstance();
            // commitAllowingStateLoss lets the replace go through even after the activity state
            // has been saved. The "MORE_TAB" tag lets the list fragment be found later by tag.
            getActivity().getSupportFragmentManager().beginTransaction().replace(AppResources.id.framelayout_more_list, moreListFragment, "MORE_TAB").commitAllowingStateLoss();
        }
    }
}
