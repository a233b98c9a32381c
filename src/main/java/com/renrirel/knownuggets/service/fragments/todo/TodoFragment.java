package com.renrirel.knownuggets.service.fragments.todo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.ToDoBadgeEvent;
import com.renrirel.knownuggetssdk.customViews.filterView.FilterViewCallback;
import com.renrirel.knownuggetssdk.customViews.filterView.TaskFilterView;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class TodoFragment extends Fragment {

    private TabLayout mTodoTabLayout;
    private ViewPager mTodoViewPager;
    private TodoTabAdapter mTodoTabAdapter;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, so hide callbacks posted here run on that thread.
     */
    private Handler badgeHandler = new Handler();
    /**
     * Holds the dot view of the tab last handled by showOrHideBubble, and is overwritten on each
     * call.
     */
    private ImageView badge;
    private CardView cvSearch;
    private LinearLayout llFilter;
    private ImageView ivClear;
    private EditText etSearch;
    /**
     * Stays -1 until a tab is selected; 0 is the received tab and 1 the sent tab, matching the
     * adapter's order.
     */
    private int mTabPosition = -1;
    private TaskFilterView taskFilterView;
    private View filteredDot;

    private Runnable badgeRunnable = new Runnable() {
        @Override
        public void run() {
            if (badge != null)
                badge.setVisibility(View.GONE);
            removeBadgeHandler();
        }
    };

    public TodoFragment() {
    }

    public static TodoFragment newInstance() {
        return new TodoFragment();
    }

    /**
     * Passing null drops every pending callback on badgeHandler, including the token-tagged hides
     * posted by showOrHideBubble.
     */
    private void removeBadgeHandler() {
        if (badgeHandler != null) {
            badgeHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setFilterClickListener() {
        llFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the first click and kept, so later clicks reuse the same view
                // instance.
                if (taskFilterView == null) {
                    taskFilterView = new TaskFilterView(getContext());
                }

                // Any position other than 0, including the initial -1, maps to the sent feed.
                String feedType = mTabPosition == 0 ? "mine" : "sent";

                taskFilterView.onFilterViewClicked(null, feedType, false, new FilterViewCallback() {
                    @Override
                    public void onFilterRPCDataReceived(@Nullable ArrayList dataInRangeList) {
                        // Results go only to the current tab; each link in the chain is
                        // null-checked because the child fragment or its inner view may not exist
                        // yet.
                        if(mTabPosition==0 && mTodoTabAdapter!=null
                                && mTodoTabAdapter.tasksFragment!=null
                                && mTodoTabAdapter.tasksFragment.taskListViewNew!=null){
                            mTodoTabAdapter.tasksFragment.taskListViewNew.onFilteredRPCDataReceived(dataInRangeList);

                        }else if(mTabPosition==1 && mTodoTabAdapter!=null
                                && mTodoTabAdapter.sentTaskFragment!=null
                                && mTodoTabAdapter.sentTaskFragment.sentTaskView!=null){
                            mTodoTabAdapter.sentTaskFragment.sentTaskView.onFilteredRPCDataReceived(dataInRangeList);
                        }
                    }

                    @Override
                    public void onSaveClicked(@NonNull String startDate, long startDateEpoch, long endDateEpoch, @NonNull List<String> selectedUserIds, @androidx.annotation.Nullable String selectedCreatedById, @androidx.annotation.Nullable String selectedAssignedById, @androidx.annotation.Nullable String title, boolean isNewSearch) {

                    }

                    @Override
                    public void onSaveClicked(boolean filterCleared) {

                        if(mTabPosition==0 && mTodoTabAdapter!=null
                                && mTodoTabAdapter.tasksFragment!=null
                                && mTodoTabAdapter.tasksFragment.taskListViewNew!=null){
                            mTodoTabAdapter.tasksFragment.taskListViewNew.onFilterSaveClicked(filterCleared);
                        }else if(mTabPosition==1 && mTodoTabAdapter!=null
                                && mTodoTabAdapter.sentTaskFragment!=null
                                && mTodoTabAdapter.sentTaskFragment.sentTaskView!=null){
                            mTodoTabAdapter.sentTaskFragment.sentTaskView.onFilterSaveClicked(filterCleared);

                        }
                        // The dot beside the filter button marks an active filter; clearing the
                        // filter or cancelling hides it.
                        if (filterCleared) {
                            filteredDot.setVisibility(View.GONE);
                        } else {
                            filteredDot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFilteredDataCancelled() {
                        filteredDot.setVisibility(View.GONE);
                    }
                });
            }
        });

    }

    private void setSearchListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Titles look like label@KEY, so index 1 is the key. For example, a title ending
                // "@SENT" yields "SENT", which tells subscribers which list the query is for.
                String title = mTodoTabAdapter.getPageTitle(mTabPosition).toString().split("@")[1];
                EventBus.getDefault().post(new FilterOnTextChangeEvent(title, s.toString()));
                // The check trims first, so text made only of spaces counts as empty and hides the
                // clear icon even though the field holds characters.
                if (s.toString().trim().isEmpty()) {
                    if(ivClear!=null) {
                        ivClear.setVisibility(View.GONE);
                    }
                } else {
                    if(ivClear!=null) {
                        ivClear.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This event is posted after every edit as well, so a single keystroke sends both
                // a text-change event and an after-change event.
                String title = mTodoTabAdapter.getPageTitle(mTabPosition).toString().split("@")[1];
                EventBus.getDefault().post(new FilterOnAfterTextChangeEvent(title, s.toString()));

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; other actions return false so default
                // handling continues. The query is lowercased here, unlike in the text-change
                // events.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String title = mTodoTabAdapter.getPageTitle(mTabPosition).toString().split("@")[1];
                    EventBus.getDefault().post(new FilterOnEditorActionEvent(title, etSearch.getText().toString().toLowerCase()));
                    return true;
                }
                return false;
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, so subscribers receive empty-query
                // events and the clear icon hides.
                etSearch.setText("");
            }
        });
    }

    //To set the selection style of the tabs, highlighting the one matching the title
    private void setSelection(String title){
        // Each tab's tag holds the key set in setUpViewPager, and it is compared to the part of
        // title after "@".
        for(int i = 0 ; i<mTodoTabAdapter.getCount(); ++i){
            if(mTodoTabAdapter.getPageTitle(i)!=null){
                TabLayout.Tab tab = mTodoTabLayout.getTabAt(i);

                if (tab != null && tab.getCustomView() != null) {
                    TextView tabTextView = tab.getCustomView().findViewById(R.id.tvTabName);

                    if(tabTextView.getTag().equals(title.split("@")[1])){
                        // When no activity is attached, colors come from the fragment's own
                        // resources or a fixed gray instead of the SDK color resources.
                        if (getActivity() != null)
                            tabTextView.setTextColor(ContextCompat.getColor(requireActivity(), com.renrirel.knownuggetssdk.R.color.accentColor));
                        else
                            tabTextView.setTextColor(getResources().getColor(R.color.knowColorAccent));
                    }else{
                        if (getActivity() != null)
                            tabTextView.setTextColor(ContextCompat.getColor(requireActivity(), com.renrirel.knownuggetssdk.R.color.tabNormalTextColor));
                        else
                            tabTextView.setTextColor(Color.parseColor("#939393"));
                    }
                }
            }
        }
    }

    private void setUpViewPager() {
        // With only two pages, a limit of 2 keeps the page that is not shown from being torn down
        // while the other is on screen.
        mTodoViewPager.setOffscreenPageLimit(2);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mTodoTabAdapter = new TodoTabAdapter(getChildFragmentManager(), requireActivity());
        mTodoViewPager.setAdapter(mTodoTabAdapter);
        // One tab is created per adapter page; the loop below then replaces each tab's content
        // with a custom view.
        mTodoTabLayout.setupWithViewPager(mTodoViewPager);

        //Custom view for each tab, showing the title and tagged with its key
        for (int i = 0; i < mTodoTabAdapter.getCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.todo_custom_tab_layout, null);
            TextView txtView = linearLayout.findViewById(R.id.tvTabName);
            CharSequence tabTitle = mTodoTabAdapter.getPageTitle(i);
            if (tabTitle != null) {
                // For example, "label@TASKS" displays "label" and is tagged "TASKS"; setSelection
                // and showOrHideBubble find tabs by this tag or key.
                txtView.setText(tabTitle.toString().split("@")[0]);
                txtView.setTag(tabTitle.toString().split("@")[1]);
            }
            TabLayout.Tab tab = mTodoTabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(linearLayout);
            }
        }

        mTodoTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step when a tab is tapped.
                mTodoViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mTodoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                String title = (String) mTodoTabAdapter.getPageTitle(position);
                if (title != null) {
                    setSelection(title);
                    // Selecting a page hides that page's own badge.
                    showOrHideBubble(title.split("@")[1], position, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The page listener is added after the adapter is set, so page 0 gets its highlight here.
        String title = (String) mTodoTabAdapter.getPageTitle(0);
        if(title!=null){
            setSelection(title);
        }

    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration pairs with onDestroy, so it follows the fragment's lifetime rather than its
        // view's.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_todo, container, false);

        mTodoTabLayout = rootView.findViewById(R.id.todoTablayout);
        mTodoViewPager = rootView.findViewById(R.id.todoViewPager);
        cvSearch = rootView.findViewById(R.id.cvSearch);
        llFilter = rootView.findViewById(R.id.llFilter);
        filteredDot = rootView.findViewById(R.id.v_filter_dot);
        ivClear = rootView.findViewById(R.id.ivClear);
        etSearch = rootView.findViewById(R.id.etSearch);
        // mTabPosition follows the selected tab, and switching tabs clears the search so a query
        // typed for one list is not carried to the other.
        mTodoTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTabPosition = tab.getPosition();
                etSearch.setText("");

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The two listener setups only attach handlers; mTodoTabAdapter is created in
        // setUpViewPager and is read only later, when those handlers fire.
        setSearchListener();
        setUpViewPager();
        setFilterClickListener();


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read on every resume, so a changed config shows or hides the filter button
        // the next time the screen resumes.
        if (ConfigsSyncHelper.taskSearchRPC) {
            if (llFilter != null) {
                llFilter.setVisibility(View.VISIBLE);
            }
        } else {
            if (llFilter != null) {
                llFilter.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToDoBadgeEvent(ToDoBadgeEvent badgeEvent) {
        // Delivered on the main thread because showOrHideBubble changes views.
        showOrHideBubble(badgeEvent.getTitle(), badgeEvent.getPosition(), badgeEvent.isShow());
    }

    /***
     * @param title    - show for this title
     * @param position - to show at this position
     * @param isShow   - show or hide bubble
     */
    public void showOrHideBubble(String title, int position, boolean isShow) {
        //find the tab whose title matches
        TabLayout.Tab tab = null;
        // The position argument is replaced by the index of the tab whose key equals title; for
        // example, "SENT" finds index 1. If nothing matches, tab stays null and only an error is
        // logged.
        for (int i = 0; i < mTodoTabAdapter.getCount(); ++i) {
            if (mTodoTabAdapter.getPageTitle(i) != null) {
                CharSequence t = mTodoTabAdapter.getPageTitle(i);
                if (t != null && t.toString().split("@")[1].equals(title)) {
                    tab = mTodoTabLayout.getTabAt(i);
                    position = i;
                    break;
                }
            }
        }

        if (tab != null && tab.getCustomView() != null) {
            View badgeView = tab.getCustomView().findViewById(R.id.vDot);
            badge = (ImageView) badgeView;

            if (badge != null) {
                if (isShow) {
                    CharSequence t = mTodoTabAdapter.getPageTitle(position);
                    if (t == null) {
                        badge.setVisibility(View.GONE);
                        return;
                    }
                    if (!t.toString().split("@")[1].equals(title)) {
                        badge.setVisibility(View.GONE);
                        return;
                    }

                    badge.setVisibility(View.VISIBLE);

                    // Auto-hide happens only when the badged tab is on screen; a badge on the
                    // other tab stays until a hide event arrives or that page is selected.
                    if (mTodoViewPager.getCurrentItem() == position) {
                        final ImageView shownBadge = badge;
                        // The badge view itself is the token, so this cancels only a pending hide
                        // for the same badge and restarts the 3000 ms timer. For example, two show
                        // events 1 s apart hide the badge 3 s after the second one.
                        badgeHandler.removeCallbacksAndMessages(shownBadge);
                        badgeHandler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                shownBadge.setVisibility(View.GONE);
                            }
                        }, shownBadge, SystemClock.uptimeMillis() + 3000);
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
