/*
 * Builds the "More" tab: three vertical lists of module entries, each read from a comma-separated
 * string in shared preferences, filtered, and given a header row. Tapping a row swaps a module
 * fragment into the tab's frame, posts an OnItemSelectedInMoreTabEvent on the default EventBus,
 * asks MainActivity to show a back button titled with the module name, and shows or hides the
 * floating action buttons. The fragment class, the row view holder and the adapter work together.
 * The adapter hands each string to the holder, and the holder's setData maps it case-insensitively
 * to an icon, a label and a click handler that calls the fragment's replaceFragment.
 */
package com.renrirel.knownuggets.service.fragments.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.MainActivity;
import com.renrirel.knownuggets.service.fragments.Compliment.ComplimentMainFragment;
import com.renrirel.knownuggets.service.fragments.LMS.LMSMainFragment;
import com.renrirel.knownuggets.service.fragments.assetManagement.AssetFragment;
import com.renrirel.knownuggets.service.fragments.attendance.AttendanceFragment;
import com.renrirel.knownuggets.service.fragments.attendanceEditRequest.AttendanceEditApplicationsFragment;
import com.renrirel.knownuggets.service.fragments.attendanceEditRequest.AttendanceEditRequestMainFragment;
import com.renrirel.knownuggets.service.fragments.availabilityFragment.AvailabilityFragment;
import com.renrirel.knownuggets.service.fragments.chat.ChatFragmentNew;
import com.renrirel.knownuggets.service.fragments.checklist.ChecklistsFragment;
import com.renrirel.knownuggets.service.fragments.course.CourseFragment;
import com.renrirel.knownuggets.service.fragments.feed.FeedFragment;
import com.renrirel.knownuggets.service.fragments.forms.FormMainFragment;
import com.renrirel.knownuggets.service.fragments.issue.IssueMainFragment;
import com.renrirel.knownuggets.service.fragments.leaveRequest.LeaveApplicationsFragment;
import com.renrirel.knownuggets.service.fragments.leaveRequest.LeaveRequestMainFragment;
import com.renrirel.knownuggets.service.fragments.overTime.OverTimeApplicationsFragment;
import com.renrirel.knownuggets.service.fragments.overTime.OverTimeRequestMainFragment;
import com.renrirel.knownuggets.service.fragments.search.SearchFragment;
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftScheduleFragment;
import com.renrirel.knownuggets.service.fragments.sop.SOPFragment;
import com.renrirel.knownuggets.service.fragments.todo.TodoFragment;
import com.renrirel.knownuggets.service.models.OnItemSelectedInMoreTabEvent;
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the stored module lists and the accepted names. The final*Items lists are rebuilt on each
 * view creation and handed to the adapters by reference.
 */
public class MoreListFragment extends Fragment {

    /**
     * Each of the three lists has its own RecyclerView, filled separately by initView,
     * setMyRequestList and setMangerTools.
     */
    private RecyclerView mRecyclerViewMoreList, mRecyclerViewMyRequest, mRecyclerViewManagerTools;
    /**
     * Raw split results from preferences, kept only as input to the filtering loops. Arrays.asList
     * gives fixed-size views over the split arrays.
     */
    private List<String> otherModulesList;
    private List<String> myRequestList;
    private List<String> mangerToolList;
    /**
     * Upper-case names accepted by the "More" and "My requests" filters. Entries are compared
     * after upper-casing with Locale.ENGLISH, so stored values may use any case.
     */
    private ArrayList<String> availableItems = new ArrayList<>();
    /**
     * Filtered rows handed to the adapters. Index 0 is always the header text inserted after
     * filtering, and setData relies on that position to draw a header instead of an item.
     */
    private ArrayList<String> finalMoreItems = new ArrayList<>();
    private ArrayList<String> finalMyRequestItems = new ArrayList<>();
    private ArrayList<String> finalMangerToolsItems = new ArrayList<>();

    /**
     * Field initializers run before this body, so availableItems already exists when it is filled.
     * The list is filled on every construction, including the no-argument construction Android
     * uses when it recreates fragments.
     */
    public MoreListFragment() {
        addavailabelItems();
    }

    /**
     * Holds singular and plural spellings of several modules, so either form of a stored name
     * passes the filter. Names absent here are dropped from the "More" and "My requests" lists
     * even if setData has a branch for them.
     */
    private void addavailabelItems() {
        availableItems.add("FEEDS");
        availableItems.add("FEED");
        availableItems.add("HOME");
        availableItems.add("TASKLIST");
        availableItems.add("ISSUELIST");
        availableItems.add("LEARN");
        availableItems.add("LMS");
        availableItems.add("COURSE");
        availableItems.add("CHECKLIST");
        availableItems.add("CHATS");
        availableItems.add("CHAT");
        availableItems.add("SEARCH");
        availableItems.add("ATTENDANCES");
        availableItems.add("ATTENDANCE");
        availableItems.add("AVAILABILTITY");
        availableItems.add("TIMES");
        availableItems.add("TIME");
        availableItems.add("SHIFT");
        availableItems.add("SHIFTS");
        availableItems.add("FORMS");
        availableItems.add("FORM");
        availableItems.add("SOP");
        availableItems.add("MORE");
        availableItems.add("LEAVEREQUEST");
        availableItems.add("OVERTIMEREQUEST");
        availableItems.add("OVERTIMEREQUESTS");
        availableItems.add("AVAILABILITY");
        availableItems.add("COMPLIMENT");
        availableItems.add("COMPLIMENTS");
        availableItems.add("ASSETS");
        availableItems.add("EDITATTENDANCEREQUEST");
        availableItems.add("EDITATTENDANCEREQUESTS");
        availableItems.add("ATTENDANCEEDITREQUEST");
        availableItems.add("ATTENDANCEEDITREQUESTS");
        availableItems.add("ATTENDANCEEDITAPPLICATIONS");
    }

    /**
     * Hides the plus button, its container and all four quick-action containers. The null check
     * makes it a no-op once the fragment is detached.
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

    /**
     * Reverses hideFABPlusMenu. It casts the host to MainActivity, so it assumes that activity
     * type whenever an activity is attached.
     */
    private void showFABPlusMenu() {
        if (getActivity() != null) {

            // Collapses an expanded FAB menu first, so the buttons come back in their closed state
            // rather than still open.
            if (((MainActivity) getActivity()).isFABOpen()) {
                ((MainActivity) getActivity()).closeFAB();
            }
            // The plus button and its container appear only when MainActivity allows content
            // creation. The four containers below are made visible either way.
            if (((MainActivity) getActivity()).allowContentCreation()) {
                getActivity().findViewById(AppResources.id.llFabPlus).setVisibility(View.VISIBLE);
                getActivity().findViewById(AppResources.id.fabPlus).setVisibility(View.VISIBLE);
            }
            // These are shown unconditionally, without the allowContentCreation gate that applies
            // to the plus button.
            getActivity().findViewById(AppResources.id.llFabNewMessage).setVisibility(View.VISIBLE);
            getActivity().findViewById(AppResources.id.llFabNewTask).setVisibility(View.VISIBLE);
            getActivity().findViewById(AppResources.id.llFabNewIssue).setVisibility(View.VISIBLE);
            getActivity().findViewById(AppResources.id.llFabSubmitForm).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills the "Other modules" list. Unlike the other two lists, it sets an adapter even when
     * nothing passes the filter, so the header row is always shown.
     */
    private void initView(View view) {
        mRecyclerViewMoreList = view.findViewById(AppResources.id.recyclerView_morelist_items);
        mRecyclerViewMoreList.setLayoutManager(new LinearLayoutManager(getContext()));
        // If the key is missing, the default "feed,tasks" is used. It splits to ["feed", "tasks"];
        // "FEED" is accepted but "TASKS" is not in availableItems, so only "feed" survives.
        otherModulesList = Arrays.asList(SharedPrefsUtils.getString("Knownuggets", "more_tab_contents", "feed,tasks").split("\\,"));
        // The fragment instance can outlive its view, so onCreateView may run again. Clearing
        // first stops rows from being appended twice.
        finalMoreItems.clear();
        for (int i = 0; i < otherModulesList.size(); i++) {
            // Skips entries that are the literal text "null". An empty entry, for example from a
            // trailing comma, is dropped because "" is not in availableItems. Locale.ENGLISH keeps
            // letters such as 'i' from upper-casing differently under other default locales.
            if (!otherModulesList.get(i).equals("null") && availableItems.contains(otherModulesList.get(i).toUpperCase(Locale.ENGLISH))) {
                finalMoreItems.add(otherModulesList.get(i));
            }
        }
        // The header is prepended after filtering, so it never has to pass the name check. The
        // shown lists therefore always have at least one row.
        finalMoreItems.add(0, getString(AppResources.string.other_modules));
        // The adapter keeps a reference to finalMoreItems, not a copy, so later changes to that
        // list are what it renders.
        MoreListAdatper cla_mangerTools = new MoreListAdatper(finalMoreItems, getString(AppResources.string.other_modules));
        mRecyclerViewMoreList.setAdapter(cla_mangerTools);
    }

    /**
     * Returns a fragment with an empty argument bundle. Construction itself fills availableItems.
     */
    public static MoreListFragment newInstance() {
        Bundle args = new Bundle();
        MoreListFragment fragment = new MoreListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Convenience overload that keeps the floating buttons hidden for the chosen module.
     */
    private void replaceFragment(Fragment fragment, String TAG, String tabName) {
        replaceFragment(fragment, TAG, tabName, false);
    }

    private void replaceFragment(Fragment fragment, String TAG, String tabName, boolean allowFab) {
        getActivity().getSupportFragmentManager().beginTransaction();
        // Replaces whatever fragment sits in framelayout_more_list, using TAG as its tag.
        // commitAllowingStateLoss avoids the exception thrown after state has been saved, but such
        // a commit can be lost if the activity is restored.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(AppResources.id.framelayout_more_list, fragment, TAG).commitAllowingStateLoss();

        // Posted on the default EventBus with the same title passed to setTabName, so subscribers
        // learn which module was opened.
        EventBus.getDefault().post(new OnItemSelectedInMoreTabEvent(tabName));
        setTabName(tabName);
        // Buttons are toggled on every navigation, so a module without FAB support hides buttons
        // that an earlier module may have shown.
        if (allowFab) {
            showFABPlusMenu();
        } else {
            hideFABPlusMenu();
        }
    }

    /**
     * Fills the "Manager tools" list. Entries here are not checked against availableItems; an
     * entry with no matching branch in setData gets a row with cleared icon and label and no click
     * handler.
     */
    private void setMangerTools(View view) {
        mRecyclerViewManagerTools = view.findViewById(AppResources.id.recyclerView_manager_tools);
        mRecyclerViewManagerTools.setLayoutManager(new LinearLayoutManager(getContext()));
        // The default is an empty string, and splitting "" yields one empty element, which the
        // loop below discards.
        mangerToolList = Arrays.asList(SharedPrefsUtils.getString("Knownuggets", "manager_contents", "").split("\\,"));
        finalMangerToolsItems.clear();
        for (int i = 0; i < mangerToolList.size(); i++) {
            // Removes empty pieces, for example from ",," or a trailing comma, and literal "null"
            // entries.
            if (!mangerToolList.get(i).equals("null") && !mangerToolList.get(i).isEmpty()) {
                finalMangerToolsItems.add(mangerToolList.get(i));
            }
        }
        // With nothing to show, the method returns before inserting a header or setting an
        // adapter, so no rows appear in this list.
        if (finalMangerToolsItems.size() == 0) {
            return;
        }
        // Inserted only when at least one real entry exists. With entries ["leaveapplications"],
        // the list becomes [header, "leaveapplications"] with size 2.
        finalMangerToolsItems.add(0, getString(AppResources.string.manager_tools));
        MoreListAdatper cla_mangerTools = new MoreListAdatper(finalMangerToolsItems, getString(AppResources.string.manager_tools));
        mRecyclerViewManagerTools.setAdapter(cla_mangerTools);
    }

    /**
     * Fills the "My requests" list. It combines the empty checks used for manager tools with the
     * availableItems filter used for other modules.
     */
    private void setMyRequestList(View view) {
        mRecyclerViewMyRequest = view.findViewById(AppResources.id.recyclerView_my_request);
        mRecyclerViewMyRequest.setLayoutManager(new LinearLayoutManager(getContext()));
        // Reads a separate preference key with an empty default, so nothing is shown unless the
        // key holds at least one accepted name.
        myRequestList = Arrays.asList(SharedPrefsUtils.getString("Knownuggets", "leave_request_contents", "").split("\\,"));
        finalMyRequestItems.clear();
        for (int i = 0; i < myRequestList.size(); i++) {
            // For "leaverequest,,overtimerequests", the empty middle piece is dropped and both
            // named entries upper-case to accepted names, leaving two rows before the header is
            // added.
            if (!myRequestList.get(i).equals("null") && !myRequestList.get(i).isEmpty() && availableItems.contains(myRequestList.get(i).toUpperCase(Locale.ENGLISH))) {
                finalMyRequestItems.add(myRequestList.get(i));
            }
        }
        // Like manager tools, the list gets no adapter and no header when nothing passes the
        // filter.
        if (finalMyRequestItems.size() == 0) {
            return;
        }
        finalMyRequestItems.add(0, getString(AppResources.string.my_requests));
        MoreListAdatper cla_requestTools = new MoreListAdatper(finalMyRequestItems, getString(AppResources.string.my_requests));
        mRecyclerViewMyRequest.setAdapter(cla_requestTools);
    }

    /**
     * Inflates the tab layout, then fills the three lists from preferences. Because the
     * preferences are reread here, each view creation reflects the current stored values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_more_list, container, false);
        // Each setter writes only to its own RecyclerView and final list. The three calls do not
        // depend on each other's results.
        initView(view);
        setMyRequestList(view);
        setMangerTools(view);
        return view;
    }

    /**
     * The instanceof check lets the call be skipped safely under any other host.
     * enableBackButton(true, tabname) passes the module title shown with the back button.
     */
    private void setTabName(String tabname) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).enableBackButton(true, tabname);
        }
    }

    /**
     * Tags passed to the fragment replace call. Search and checklists use their localized title
     * strings as tags instead of these constants.
     */
    public interface MoreTabConstants {
        public static final String HOME = "HOME_FRAG";
        public static final String LEARN = "LEARN_FRAG";
        public static final String LMS = "LMS_FRAG";
        public static final String CHAT = "CHAT_FRAG";
        public static final String FORM = "FORM_FRAG";
        public static final String SHIFTS = "SHIFT_FRAG";
        public static final String SOP = "SOP_FRAG";
        public static final String ISSUE = "ISSUE_FRAG";
        public static final String TODO = "TODO_FRAG";
        public static final String AVAILABILITY = "AVAILABILITY_FRAG";
        public static final String TIME = "TIME_FRAG";
        public static final String LEAVE_APP = "LEAVE_APP_FRAG";
        public static final String LEAVE_REQ = "LEAVE_REQ_FRAG";
        public static final String OT_APP = "OT_APP_FRAG";
        public static final String OT_REQ = "OT_REQ_FRAG";
        public static final String COMP = "COMP_FRAG";
        public static final String ATT_EDIT_REQ = "ATT_EDIT_REQ_FRAG";
        public static final String ATT_EDIT_APP = "ATT_EDIT_APP_FRAG";
        public static final String ASSET = "ASSET_FRAG";
    }

    /**
     * One row layout serves both the header and the item rows. setData toggles visibility, so
     * recycled views must be fully reset on each bind.
     */
    class MoreListViewHolder extends RecyclerView.ViewHolder {

        TextView labelView;
        SimpleDraweeView iconView;
        ConstraintLayout itemLayout;
        TextView headerView;
        View dividerView;

        /**
         * Private, so rows are created only by the adapter's onCreateViewHolder. It looks up all
         * five child views once per inflated row.
         */
        private MoreListViewHolder(@NonNull View itemView) {
            super(itemView);
            labelView = itemView.findViewById(AppResources.id.textview_more_item);
            iconView = itemView.findViewById(AppResources.id.simpleDraweeView_more_item);
            itemLayout = itemView.findViewById(AppResources.id.cl_more_items);
            headerView = itemView.findViewById(AppResources.id.more_tab_header_tv);
            dividerView = itemView.findViewById(AppResources.id.more_line);
        }

        /**
         * Entry point used by the adapter. It forwards to the private setData with the row's
         * string, position and last-row flag.
         */
        static void bindData(MoreListViewHolder viewHolder, String data, int position, boolean isLastElement) {
            viewHolder.setData(data, position, isLastElement);
        }

        /**
         * Position 0 is treated as the header and any other position as an item. The string is
         * then matched against module names in order, and the first match sets the icon, label and
         * click target.
         */
        @SuppressLint("SetTextI18n")
        private void setData(String data, int position, boolean isLastElement) {

            // Returns before any reset, so a null or empty string leaves the row exactly as it was
            // last bound.
            if (data == null || data.isEmpty()) {
                return;
            }
            // Recycled rows still carry the previous row's listener, image and text. Clearing them
            // first stops a row from showing or opening another module when no branch matches.
            itemLayout.setOnClickListener(null);
            iconView.setImageDrawable(null);
            labelView.setText(null);
            // Identifies the header by position alone, so whatever string is at index 0 is shown
            // as header text.
            if (position == 0) {
                headerView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                labelView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                headerView.setText(data);
            } else {
                // Item rows restore the views a header bind may have hidden, because the holder
                // could previously have shown a header.
                iconView.setVisibility(View.VISIBLE);
                labelView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the divider's space in the layout but draws nothing. For a list of
            // three rows, position 2 hides its line.
            if (isLastElement) {
                dividerView.setVisibility(View.INVISIBLE);
            }
            // Four spellings share one label and open the attendance screen under the TIME tag,
            // with the floating buttons hidden.
            if (data.equalsIgnoreCase("ATTENDANCES") || data.equalsIgnoreCase("ATTENDANCE") || data.equalsIgnoreCase("TIMES") || data.equalsIgnoreCase("TIME")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_time_primary_v2);
                labelView.setText(AppResources.string.timeC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This listener captures the outer fragment, so the click resolves
                        // getString and replaceFragment against it at click time.
                        replaceFragment(AttendanceFragment.newInstance(), MoreTabConstants.TIME,
                                getString(AppResources.string.timeC));

                    }
                });
            } else if (data.equalsIgnoreCase("TASKLIST")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_task_primary_v2);
                labelView.setText(com.renrirel.knownuggetssdk.AppResources.string.todo);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fourth argument true routes through showFABPlusMenu after the swap.
                        replaceFragment(TodoFragment.newInstance(), MoreTabConstants.TODO,
                                getString(com.renrirel.knownuggetssdk.AppResources.string.todo), true);
                    }
                });
            } else if (data.equalsIgnoreCase("ISSUELIST")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_issue_primary_v2);
                labelView.setText(AppResources.string.issue);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(IssueMainFragment.newInstance(), MoreTabConstants.ISSUE, getString(AppResources.string.issue), true);
                    }
                });
            } else if (data.equalsIgnoreCase("LEARNS") || data.equalsIgnoreCase("LEARN") || data.equalsIgnoreCase("COURSES") || data.equalsIgnoreCase("COURSE")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_learn_primary_v2);
                labelView.setText(AppResources.string.learnC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "LEARN" and "COURSE" lead here, but "LEARNS" and "COURSES" are not in
                        // availableItems, so they can reach this branch only through the
                        // unfiltered manager tools list.
                        replaceFragment(CourseFragment.newInstance(), MoreTabConstants.LEARN,
                                getString(AppResources.string.learnC), true);
                    }
                });
            } else if (data.equalsIgnoreCase("LMS")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_learn_primary_v2);
                labelView.setText(AppResources.string.learnC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same label and icon as the course entry but opens
                        // LMSMainFragment under its own LMS tag.
                        replaceFragment(LMSMainFragment.newInstance(), MoreTabConstants.LMS,
                                getString(AppResources.string.learnC), true);
                    }
                });
            } else if (data.equalsIgnoreCase("SOP")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_sop_active_v2);
                labelView.setText(AppResources.string.sopC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(SOPFragment.newInstance(), MoreTabConstants.SOP,
                                getString(AppResources.string.sopC));

                    }
                });
            } else if (data.equalsIgnoreCase("CHATS") || data.equalsIgnoreCase("CHAT")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_chat_primary_v2);
                labelView.setText(AppResources.string.chatC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(ChatFragmentNew.newInstance(), MoreTabConstants.CHAT,
                                getString(AppResources.string.chatC));
                    }
                });
            } else if (data.equalsIgnoreCase("SEARCH")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_search_secondary);
                labelView.setText(AppResources.string.searchC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the localized search title as both the fragment tag and the
                        // back-button title.
                        replaceFragment(SearchFragment.newInstance(), getString(AppResources.string.searchC),
                                getString(AppResources.string.searchC));
                    }
                });
            } else if (data.equalsIgnoreCase("FEEDS") || data.equalsIgnoreCase("FEED") || data.equalsIgnoreCase("NUGGETS") || data.equalsIgnoreCase("NUGGET") || data.equalsIgnoreCase("HOME")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_home_secondary_new);
                labelView.setText(AppResources.string.homeC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(FeedFragment.newInstance(), MoreTabConstants.HOME,
                                getString(AppResources.string.homeC), true);
                    }
                });
            } else if (data.equalsIgnoreCase("CHECKLIST") || data.equalsIgnoreCase("CHECKLISTS")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_checklist_secondary);
                labelView.setText(AppResources.string.checklistsC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Like search, the tag is the localized title rather than a
                        // MoreTabConstants value.
                        replaceFragment(ChecklistsFragment.newInstance(), getString(AppResources.string.checklistsC),
                                getString(AppResources.string.checklistsC));
                    }
                });
            } else if (data.equalsIgnoreCase("SHIFTS") || data.equalsIgnoreCase("SHIFT") || data.equalsIgnoreCase("SCHEDULE") || data.equalsIgnoreCase("SCHEDULES")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_shift_primary_v2);
                labelView.setText(AppResources.string.scheduleC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Four spellings of shift or schedule lead here. Only "SHIFT" and "SHIFTS"
                        // pass the availableItems filter.
                        replaceFragment(ShiftScheduleFragment.newInstance(), MoreTabConstants.SHIFTS,
                                getString(AppResources.string.scheduleC), true);
                    }
                });
            } else if (data.equalsIgnoreCase("FORM") || data.equalsIgnoreCase("FORMS")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_form_primary_v2);
                labelView.setText(AppResources.string.formC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(FormMainFragment.newInstance(), MoreTabConstants.FORM,
                                getString(AppResources.string.formC));
                    }
                });
            } else if (data.equalsIgnoreCase("AVAILABILITY")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_availability_v2);
                labelView.setText(AppResources.string.availabilityC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(AvailabilityFragment.newInstance(), MoreTabConstants.AVAILABILITY,
                                getString(AppResources.string.availabilityC));
                    }
                });
            } else if (data.equalsIgnoreCase("LEAVEREQUEST")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_more_leave_request_v2);
                labelView.setText(AppResources.string.leaveRequestC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(LeaveRequestMainFragment.newInstance(), MoreTabConstants.LEAVE_REQ,
                                getString(AppResources.string.leaveRequestC));
                    }
                });
            } else if (data.equalsIgnoreCase("OVERTIMEREQUEST") || data.equalsIgnoreCase("OVERTIMEREQUESTS")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_more_ot_request);
                labelView.setText(AppResources.string.overTimeRequestC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(OverTimeRequestMainFragment.newInstance(), MoreTabConstants.OT_REQ,
                                getString(AppResources.string.overTimeRequestC));
                    }
                });
            } else if (data.equalsIgnoreCase("ASSETS")) {

                // This branch takes its icon from the app's own AppResources, while the other
                // branches use the SDK's drawable resources.
                iconView.setImageResource(AppResources.drawable.iv_asset_open);
                labelView.setText(AppResources.string.assets);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(AssetFragment.newInstance(), MoreTabConstants.ASSET,
                                getString(AppResources.string.assets), true);
                    }
                });

            } else if (data.equalsIgnoreCase("LEAVEAPPLICATIONS")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_more_leave_application_v2);
                labelView.setText(AppResources.string.leaveApplicationC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(LeaveApplicationsFragment.newInstance(), MoreTabConstants.LEAVE_APP,
                                getString(AppResources.string.leaveApplicationC));
                    }
                });
            } else if (data.equalsIgnoreCase("OVERTIMEAPPLICATIONS")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_more_ot_application);
                labelView.setText(AppResources.string.overTimeApplicationC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(OverTimeApplicationsFragment.newInstance(), MoreTabConstants.OT_APP,
                                getString(AppResources.string.overTimeApplicationC));
                    }
                });
            } else if (data.equalsIgnoreCase("COMPLIMENT") || data.equalsIgnoreCase("COMPLIMENTS")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_more_compliment_thumbs_v2);
                labelView.setText(AppResources.string.complimentC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(ComplimentMainFragment.newInstance(), MoreTabConstants.COMP,
                                getString(AppResources.string.complimentC));
                    }
                });
            } else if (data.equalsIgnoreCase("EDITATTENDANCEREQUEST") || data.equalsIgnoreCase("EDITATTENDANCEREQUESTS")
                    || data.equalsIgnoreCase("ATTENDANCEEDITREQUEST") || data.equalsIgnoreCase("ATTENDANCEEDITREQUESTS")) {
                // Covers both word orders and both plural forms of the edit-attendance name, all
                // of which appear in availableItems.
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_more_att_request);
                labelView.setText(AppResources.string.attendanceEditRequestC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(AttendanceEditRequestMainFragment.newInstance(), MoreTabConstants.ATT_EDIT_REQ,
                                getString(AppResources.string.attendanceEditRequestC));
                    }
                });
            } else if (data.equalsIgnoreCase("ATTENDANCEEDITAPPLICATIONS")) {
                iconView.setImageResource(com.renrirel.knownuggetssdk.AppResources.drawable.ic_more_att_application);
                labelView.setText(AppResources.string.attendanceEditApplicationC);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(AttendanceEditApplicationsFragment.newInstance(), MoreTabConstants.ATT_EDIT_APP,
                                getString(AppResources.string.attendanceEditApplicationC));
                    }
                });
            }
        }
    }

    /**
     * Renders a list whose first string is the header. It uses a single view type, so
     * onCreateViewHolder always builds a MoreListViewHolder.
     */
    public class MoreListAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Raw type, so onBindViewHolder casts each element to String. The initial empty list is
         * replaced by the constructor argument.
         */
        ArrayList items = new ArrayList<String>();
        String title;

        /**
         * Stores the caller's list reference directly, so the adapter renders whatever that list
         * holds when rows are bound.
         */
        public MoreListAdatper(ArrayList<String> moreItems, String title) {
            this.items = moreItems;
            this.title = title;
        }

        /**
         * Returns 0 for a null list instead of throwing. The fragment always passes a non-null
         * list that includes the header.
         */
        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The instanceof check guards the cast, since the adapter is typed to the base
            // ViewHolder.
            if (holder instanceof MoreListViewHolder) {
                if (items != null) {
                    // Computed per bind from the current size. For size 4, only position 3 is last
                    // and gets an invisible divider.
                    boolean isLastElement = (items.size() - 1) == position;
                    MoreListViewHolder.bindData((MoreListViewHolder) holder, (String) items.get(position), position, isLastElement);
                }
            }
        }

        /**
         * Inflates item_more_extra without attaching it to the parent, as RecyclerView requires.
         * Each row holds both the header and the item views.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.layout.item_more_extra, parent, false);
            // The holder constructor is private but reachable here because both classes are nested
            // in the same fragment.
            return new MoreListViewHolder(view);
        }
    }
}
