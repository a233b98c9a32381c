/*
 * A RelativeLayout that inflates a progress indicator, a recycler list and an empty-state label,
 * then loads groups once during construction and shows them sorted by name in a selectable
 * adapter. The load takes one of four paths: an explicit list of restricted group keys, every
 * group for a super admin, the user's own group ids, or ACL group keys fetched one at a time. A
 * ten-second handler timeout runs alongside the load and switches to an empty "could not reach
 * server" state unless a callback cancels it first. While attached to a window, the view listens
 * on the default EventBus for filter events for the groups page and passes the lowercased text to
 * the adapter's filter.
 */
package com.renrirel.knownuggetssdk.views.share;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent;
import com.renrirel.knownuggetssdk.fbHelpers.groups.GroupsHelper;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import groups.GroupListAdapter;

public class AllGroupsListView extends RelativeLayout implements View.OnClickListener {
    private LinearLayout progressLayout;
    private RecyclerView recyclerView;
    private GroupListAdapter adapter;
    /**
     * Only the first constructor sets this; the XML constructors leave it false.
     */
    private boolean myGroupsOnly;
    /**
     * Read only by getAllGroups, which runs from init, so values set later through
     * setRestrictedGroups do not trigger a new load.
     */
    private ArrayList restrictedGroups;
    private TextView emptyText;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so the
     * timeout runnable runs there.
     */
    private Handler timeoutHandler = new Handler();

    /**
     * The options are stored before init because init starts loading immediately and reads them.
     */
    public AllGroupsListView(Context context, boolean myGroupsOnly, boolean disablePrivateGroups, ArrayList restrictedGroups) {
        super(context);
        this.myGroupsOnly = myGroupsOnly;
        this.restrictedGroups = restrictedGroups;

        init(context, null);
    }

    /**
     * Both attribute constructors leave restrictedGroups null and myGroupsOnly false, so their
     * load takes the super-admin path or the ACL path.
     */
    public AllGroupsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AllGroupsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The views must be bound before the recycler setup and the load, because both touch
        // progressLayout, recyclerView and emptyText.
        View v = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_groups_list, this, true);
        bindViews(v);
        setupListeners();
        setupRecyclerView();
        getAllGroups();
    }

    private void getAllGroups() {
        showProgress();
        startTimeout();

        final User user = DataUtils.getUser(getContext());

        // A null or empty restricted list falls through to the user-based paths below.
        if (restrictedGroups != null && restrictedGroups.size() > 0) {
            final List<Group> finalGroups = new ArrayList<>();
            GroupsHelper.getMyGroupsWithArchieve(getContext(), restrictedGroups).continueWith(new Continuation<List<Group>, Object>() {
                @Override
                public Object then(Task<List<Group>> task) {
                    hideProgress();
                    // Only a successful task cancels the timeout here; after a failure the toast
                    // shows and the timeout still fires later, replacing the message with the
                    // unreachable-server text.
                    if (!task.isCancelled() && !task.isFaulted()) {
                        cancelTimeout();
                        hideProgress();
                        final List<Group> groups = task.getResult();
                        // Groups with a null or empty name are dropped, because setAdapter's sort
                        // calls getName().compareTo on every element.
                        for (Group group : groups) {
                            if (group.getName() != null && !group.getName().isEmpty()) {
                                finalGroups.add(group);
                            }
                        }
                        setAdapter(finalGroups);
                    } else {
                        Toast.makeText(getContext(), AppResources.string.error_retrieving_data, Toast.LENGTH_SHORT).show();
                    }
                    return null;
                }
            });

        } else {
            // A super admin who has not asked for their own groups gets every group from
            // Helper.getGroups.
            if (user.isIsSuperAdmin() && !myGroupsOnly) {
                Helper.getGroups(getContext()).continueWith(new Continuation<List<Group>, Object>() {
                    @Override
                    public Object then(Task<List<Group>> task) {
                        // Unlike the other paths, this one cancels the timeout whether the task
                        // succeeds or fails.
                        cancelTimeout();
                        hideProgress();
                        if (!task.isCancelled() && !task.isFaulted()) {
                            final List<Group> groups = task.getResult();
                            setAdapter(groups);
                        } else {
                            showError(getContext().getString(AppResources.string.error_occured));
                        } //end success check if
                        return null;
                    }
                });
            } else if (myGroupsOnly) {
                //my groups only
                final List<Group> finalGroups = new ArrayList<>();
                // This is a two-step chain: first the user's group ids, then the groups for those
                // ids. On failure the first step returns null, so the chained task completes with
                // a null result and the second step's null check shows a second toast.
                GroupsHelper.getMyGroupsIds(getContext()).continueWithTask(new Continuation<List<String>, Task<List<Group>>>() {
                    @Override
                    public Task<List<Group>> then(Task<List<String>> task) {
                        if (!task.isCancelled() && !task.isFaulted()) {
                            //get groups
                            return GroupsHelper.getMyGroupsWithArchieve(getContext(), task.getResult());
                        } else {
                            hideProgress();
                            Toast.makeText(getContext(), AppResources.string.error_retrieving_data, Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }
                }).continueWith(new Continuation<List<Group>, Object>() {
                    @Override
                    public Object then(Task<List<Group>> task) {
                        hideProgress();
                        if (!task.isCancelled() && !task.isFaulted() && task.getResult() != null) {
                            cancelTimeout();
                            hideProgress();
                            final List<Group> groups = task.getResult();
                            for (Group group : groups) {
                                if (group.getName() != null && !group.getName().isEmpty()) {
                                    finalGroups.add(group);
                                }
                            }
                            setAdapter(finalGroups);
                        } else {
                            Toast.makeText(getContext(), AppResources.string.error_retrieving_data, Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }
                });


            } else {
                //otherwise load each group the user has ACL access to
                final ArrayList<Group> groups = new ArrayList<>();
                // Each ACL key is fetched separately, and every group that arrives is appended to
                // the shared list before setAdapter runs again. The list therefore grows and is
                // re-sorted as responses come in.
                Helper.getACLgroups(getContext()).continueWith(new Continuation<ArrayList<String>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<String>> task) {
                        if (task.getResult() != null && !task.getResult().isEmpty()) {

                            final ArrayList<String> groupKeys = task.getResult();
                            for (String key : groupKeys) {
                                Helper.getGroup(getContext(), key).continueWith(new Continuation<Group, Object>() {
                                    @Override
                                    public Object then(Task<Group> task) {
                                        // The first callback to arrive cancels the timeout and
                                        // hides progress, even if its own group is then skipped
                                        // because it has a null name.
                                        cancelTimeout();
                                        hideProgress();
                                        if (task.getResult() != null && task.getResult().getName() != null) {
                                            groups.add(task.getResult());
                                            setAdapter(groups);
                                        }
                                        return null;
                                    }
                                });
                            }

                        } else {
                            // This also runs when the key task fails, because a faulted task
                            // yields a null result.
                            cancelTimeout();
                            hideProgress();
                            showEmptyState();
                            emptyText.setText(AppResources.string.no_groups_found);
                        }
                        return null;
                    }
                });
            }
        }
    }

    private void getMyAccessGroups() {
        showProgress();
        startTimeout();
    }

    /**
     * Passing null removes every pending callback and message on this handler, which here is only
     * the timeout runnable.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setupListeners() {

    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(mDividerItemDecoration);
    }

    /**
     * 10000L milliseconds is ten seconds. Each call posts a new runnable, and cancelTimeout
     * removes them all.
     */
    private void startTimeout() {
        timeoutHandler.postDelayed(new Runnable() {
            public void run() {
                cancelTimeout();
                hideProgress();
                showEmptyState();
                // This replaces the default no-groups text that showEmptyState just set.
                emptyText.setText(AppResources.string.couldnot_reach_server_msg);
            }
        }, 10000L);
    }

    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(GONE);
    }

    private void showError(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void bindViews(View v) {
        progressLayout = v.findViewById(AppResources.id.llProgress);
        recyclerView = v.findViewById(AppResources.id.rvGroupsList);
        emptyText = v.findViewById(AppResources.id.tvNoGroupsFound);
    }

    private void showEmptyState() {
        recyclerView.setVisibility(GONE);
        emptyText.setVisibility(VISIBLE);
        emptyText.setText(AppResources.string.no_groups_found);
    }

    private void showList() {
        recyclerView.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
    }

    /**
     * The list is sorted in place with String.compareTo, which is case-sensitive, so "Zeta" sorts
     * before "alpha". The adapter is created on the first non-empty list; later calls swap in the
     * new list and notify the adapter. A null or empty list leaves the existing adapter untouched
     * and only shows the empty state.
     */
    private void setAdapter(List<Group> groups) {
        if (groups != null && !groups.isEmpty()) {

            Collections.sort(groups, new Comparator<Group>() {
                @Override
                public int compare(Group o1, Group o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            showList();

            if (adapter == null) {
                adapter = new GroupListAdapter();
                adapter.setSelectable(true);
                adapter.setGroups(groups);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setGroups(groups);
                adapter.notifyDataSetChanged();
            }
        } else {
            showEmptyState();
            emptyText.setText(AppResources.string.no_groups_found);

        }
    }

    /**
     * The flag goes unchanged to the adapter's setMultiSelect. The call does nothing until a
     * non-empty load has created the adapter.
     */
    public void singleSelect(boolean singleSelect) {
        if (adapter != null) {
            if (singleSelect) {
                adapter.setMultiSelect(true);
            } else {
                adapter.setMultiSelect(false);
            }
        }
    }

    /**
     * Before any groups have been shown, this returns a new empty list rather than null.
     */
    public List<String> getSelectedGroups() {
        if (adapter != null) {
            return adapter.getSelectedKeys();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Like getSelectedGroups, this returns a fresh empty list while no adapter exists.
     */
    public List<Group> getSelectedGroupsObject() {
        if (adapter != null) {
            return adapter.getSelectedGroups();
        } else {
            return new ArrayList<>();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextChange(FilterOnTextChangeEvent event) {

    }

    /**
     * Only events whose page type matches the groups string, ignoring case, are handled. The text
     * is lowercased with the default locale before filtering, and events that arrive before the
     * adapter exists are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterTextChange(FilterOnAfterTextChangeEvent event) {
        if (event.getPageType().equalsIgnoreCase(getContext().getString(AppResources.string.groups))) {
            String text = event.getText().toLowerCase(Locale.getDefault());
            if (adapter != null) {
                adapter.getFilter().filter(text);
            }
        }
    }

    /**
     * Registration is paired with unregistration on detach, so the bus holds this view only while
     * it is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.id.ivClear) {
            clearSearch();
        }
    }

    private void clearSearch() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the editor action the same way as the after-text-change event, filtering the adapter
     * by the lowercased text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditorAction(FilterOnEditorActionEvent event) {
        if (event.getPageType().equalsIgnoreCase(getContext().getString(AppResources.string.groups))) {
            String text = event.getText().toLowerCase(Locale.getDefault());
            if (adapter != null) {
                adapter.getFilter().filter(text);
            }
        }
    }

    /**
     * The stored list is read only when getAllGroups runs, so it affects only a load that has not
     * started yet.
     */
    public void setRestrictedGroups(ArrayList restrictedGroups) {
        this.restrictedGroups = restrictedGroups;
    }
}
