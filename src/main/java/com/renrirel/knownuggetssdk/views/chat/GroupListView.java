/*
 * A list of the user's chat groups, with search, pull-to-refresh and a live muted flag for each
 * group. Loading is a two-stage Bolts task chain: group ids first, then the groups themselves.
 * Null or invalid groups are dropped, and the rest are sorted by name and shown in the recycler
 * view. Each kept group gets a Firebase Realtime Database listener on its mute preference, and
 * every change redraws the whole list. Tapping a row opens the group chat for a result; the host
 * forwards that result so a reload can be triggered. Detaching removes the listeners and the
 * pending hint timer.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import groups.GroupListAdapter;
import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.chat.GroupChatActivity;
import com.renrirel.knownuggetssdk.customViews.EmptyRecyclerView;
import com.renrirel.knownuggetssdk.fbHelpers.groups.GroupsHelper;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GroupListView extends RelativeLayout {
    private CardView progressCard;
    private EmptyRecyclerView recyclerView;
    private EditText searchEditText;
    private TextView noGroupsText;
    private TextView pullRefreshIndicator;
    private GroupListAdapter adapter;
    /**
     * Holds the last loaded valid groups. setAdapter sorts this list in place, and updateMuteState
     * changes the Group objects inside it.
     */
    private List<Group> groupList = new ArrayList<>();
    /**
     * muteRef and muteListener point only at the pair registered last. Every pair, that one
     * included, is also kept in muteListeners.
     */
    private DatabaseReference muteRef;
    private ValueEventListener muteListener;
    /**
     * Keyed by listener, so removeMuteListener can find the reference each listener was added to.
     */
    private HashMap<ValueEventListener, DatabaseReference> muteListeners = new HashMap<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds this view.
     */
    private Handler handler = new Handler();
    private SwipeRefreshLayout swipeRefresh;

    public interface GroupListViewListener {
        void onGroupSelected(Group group);
    }

    /**
     * All three constructors run init, so the view is set up the same way from code or XML.
     */
    public GroupListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GroupListView(Context context) {
        super(context);
        init(context, null);
    }

    public GroupListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Views must be bound before the search watcher and recycler setup use them. The progress card
     * is shown before loading starts and stays up until the chain's second stage hides it.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot set to true, the layout's children are added under this view and the
        // returned view is this view itself.
        View view = inflater.inflate(AppResources.layout.group_listview, this, true);
        bindViews(view);
        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));

        addSearchWatcher();
        setupRecyclerView();
        showProgress();
        loadGroups();
    }

    private void bindViews(View view) {
        progressCard = (CardView) view.findViewById(AppResources.id.cvProgress);
        recyclerView = (EmptyRecyclerView) view.findViewById(AppResources.id.rvGroupsList);
        searchEditText = (EditText) view.findViewById(AppResources.id.etSearchGroups);
        noGroupsText = (TextView) view.findViewById(AppResources.id.tvNoGroupsFound);
        pullRefreshIndicator = (TextView) view.findViewById(AppResources.id.tvPullRefreshIndicator);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(AppResources.id.swipeRefresh);

        noGroupsText.setText(AppResources.string.search_groups_to_start_chat);
        recyclerView.setEmptyView(noGroupsText);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the search fires the watcher with an empty filter, so the reloaded list
                // is not shown under an old query.
                searchEditText.setText("");
                loadGroups();
            }
        });
    }

    private void loadGroups() {
        fetchGroups();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);
        recyclerView.addOnItemTouchListener(new RecyclerViewItemTouchListener(
                getContext(),
                recyclerView,
                new RecyclerViewItemTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // A click before the first load has created the adapter is ignored, and so
                        // is position -1.
                        if (adapter != null && position != -1) {
                            Group group = (Group) adapter.getItem(position);
                            if (group != null) {
                                // The cast needs the view's context to be an Activity. Request
                                // code 552 is the one onActivityResult checks.
                                Intent intent = new Intent(getContext(), GroupChatActivity.class);
                                Bundle b = new Bundle();
                                // A single Group goes as a Serializable extra under the key
                                // "groupList".
                                b.putSerializable("groupList", group);
                                b.putBoolean("isFromMainActivity", true);
                                intent.putExtras(b);
                                ((Activity) getContext()).startActivityForResult(intent, 552);
                            }
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }
        ));
    }

    private void addSearchWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased with the default locale. Before the first load there is
                // no adapter, so typing filters nothing.
                String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                }
            }
        });
    }

    /**
     * The first stage fetches group ids and the second fetches the groups for them. Both stages
     * clear the progress card and the refresh spinner, whatever the outcome.
     */
    private void fetchGroups() {
        GroupsHelper.getMyGroupsIds(getContext())
                .continueWithTask(new Continuation<List<String>, Task<List<Group>>>() {
                    @Override
                    public Task<List<Group>> then(@NonNull Task<List<String>> task) {
                        // On failure this returns null, and the second stage still runs. Its
                        // hideProgress and stopRefreshing calls then repeat, which changes
                        // nothing, and the null result leaves the list shown as it is.
                        if (task.isCancelled() || task.isFaulted()) {
                            stopRefreshing();
                            hideProgress();
                            Toast.makeText(getContext(), AppResources.string.error_retrieving_data, Toast.LENGTH_SHORT).show();
                        } else {
                            // The returned task's outcome, whether result or fault, becomes the
                            // input of the second stage.
                            return GroupsHelper.getMyGroups(getContext(), task.getResult());
                        }
                        return null;
                    }
                })
                .continueWith(new Continuation<List<Group>, Object>() {
                    @Override
                    public Object then(@NonNull Task<List<Group>> task) throws Exception {
                        // Run before the outcome check, so the spinners clear on failure too.
                        hideProgress();
                        stopRefreshing();
                        // A fault from getMyGroups ends here: a toast is shown and the current
                        // list is left as it is.
                        if (task.isCancelled() || task.isFaulted()) {
                            Toast.makeText(getContext(), AppResources.string.error_retrieving_data, Toast.LENGTH_SHORT).show();
                        } else if (task.getResult() != null) {

                            // A reload's mute listeners replace those of the previous load.
                            removeMuteListener();
                            groupList = task.getResult();
                            if (groupList != null && !groupList.isEmpty()) {
                                List<Group> validGroups = new ArrayList<>();
                                for (Group group : groupList) {
                                    // Null or invalid groups are dropped, and only kept groups get
                                    // a mute listener. For example, [A, null, B invalid, C] gives
                                    // [A, C] and two listeners.
                                    if (group != null && ValidationUtils.isGroupValid(group)) {
                                        validGroups.add(group);
                                        setMuteListener(group.getKey());
                                    }
                                }
                                groupList = validGroups;
                            }
                            // Empty results reach the empty state in setAdapter.
                            setAdapter(groupList);
                        }
                        return null;
                    }
                });
    }

    /**
     * Both the adapter and the groupList field end up sharing the list passed in here.
     */
    private void setAdapter(List<Group> groups) {
        if (groups == null || groups.isEmpty()) {
            if (adapter != null) {
                adapter.clearAll();
            }
            showEmptyState();
            // showEmptyState sets the search hint text, so this line must come after it; otherwise
            // the no-groups message would be replaced.
            noGroupsText.setText(AppResources.string.no_groups_found);
        } else {
            showGroupList();
            // String.compareTo is case-sensitive, so capitals sort first: ["beta", "Alpha",
            // "alpha"] becomes ["Alpha", "alpha", "beta"].
            Collections.sort(groups, new Comparator<Group>() {
                @Override
                public int compare(Group o1, Group o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            // The first non-empty result creates the adapter and attaches it. Later results reuse
            // it and notify it of the change.
            if (adapter == null) {
                adapter = new GroupListAdapter();
                adapter.setGroups(groups);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setGroups(groups);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is registered when no organization is stored. The watched path is
     * org/mutePref/uid/chat/groupKey.
     */
    private void setMuteListener(@NonNull String key) {
        String org = DataUtils.getOrganization(getContext());
        if (org != null && !org.isEmpty()) {
            muteRef = Helper.clientOrgRef(getContext())
                    .child(org)
                    .child("mutePref")
                    .child(Helper.getUserUid(getContext()))
                    .child("chat")
                    .child(key);
            // Keeps the local cache of this one path in sync while the listener lives.
            muteRef.keepSynced(true);
            muteListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Any value at the path counts as muted, and a missing value as not muted. The
                    // snapshot key is the last path segment, which is the group key.
                    if (dataSnapshot.getValue() == null) {
                        updateMuteState(dataSnapshot.getKey(), false);
                    } else {
                        updateMuteState(dataSnapshot.getKey(), true);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };
            // Firebase calls onDataChange once with the current value after this, so with three
            // groups the list is redrawn about three times after a load.
            muteRef.addValueEventListener(muteListener);
            muteListeners.put(muteListener, muteRef);
        }
    }

    /**
     * Every group with a matching key is updated, then the whole list is re-sorted and redrawn. An
     * empty list is left untouched.
     */
    private void updateMuteState(String key, boolean mute) {
        if (groupList != null && groupList.size() != 0) {
            for (Group group : groupList) {
                if (group.getKey().equals(key)) {
                    group.setMuted(mute);
                }
            }
            setAdapter(groupList);
        }
    }

    /**
     * Search entry point for the host. Swipe refresh is off while the text is non-empty, for
     * example while "ab" is typed, and back on for "".
     */
    public void afterTextChanged(String txt) {
        String text = txt.toLowerCase(Locale.getDefault());
        if (text.isEmpty()) {
            if (swipeRefresh != null) {
                swipeRefresh.setEnabled(true);
            }

        } else {
            if (swipeRefresh != null) {
                swipeRefresh.setEnabled(false);
            }
        }
        if (adapter != null) {
            adapter.getFilter().filter(text);
        }
    }

    private void showProgress() {
        progressCard.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressCard.setVisibility(GONE);
    }

    private void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Also used as the empty-result path, where setAdapter then overwrites this text.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(GONE);
        noGroupsText.setVisibility(VISIBLE);
        noGroupsText.setText(AppResources.string.search_groups_to_start_chat);
    }

    private void showGroupList() {
        recyclerView.setVisibility(VISIBLE);
        noGroupsText.setVisibility(GONE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its onActivityResult here, or the refresh request is
        // never seen.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 552)) {
            // The reload runs only when the returned Intent carries "refresh_view" set to true.
            // Unlike pull-to-refresh, it keeps the current search text.
            handleRefreshResult(data);
        }
    }

    /**
     * Stops the pending hide timer and detaches the mute listeners.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearPendingCallbacks();
        removeMuteListener();
    }

    private void handleRefreshResult(Intent data) {
        if (data != null) {
            boolean refresh = data.getBooleanExtra("refresh_view", false);
            if (refresh) {
                showProgress();
                loadGroups();
            }
        }
    }

    /**
     * Shows the hint only while the stored flag is false, then sets the flag. Later calls hide the
     * hint.
     */
    public void showPullIndicator() {
        if (!isPullIndicatorShown()) {
            hidePullIndicatorLater();
            pullRefreshIndicator.setVisibility(VISIBLE);
            markPullIndicatorShown();
        } else {
            pullRefreshIndicator.setVisibility(GONE);
        }
    }

    private boolean isPullIndicatorShown() {
        // The flag is read and written through SharePrefUtils under the name "GroupsListView" and
        // the key "is_pull_indicator_shown".
        return SharePrefUtils.getBoolean(getContext(), "GroupsListView", "is_pull_indicator_shown", false);
    }

    private void markPullIndicatorShown() {
        SharePrefUtils.set(getContext(), "GroupsListView", "is_pull_indicator_shown", true);
    }

    private void hidePullIndicatorLater() {
        // The hint hides 3000 ms after being shown. The runnable first clears everything still
        // queued on the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearPendingCallbacks();
                if (pullRefreshIndicator != null) {
                    pullRefreshIndicator.setVisibility(GONE);
                }
            }
        }, 3000L);
    }

    private void clearPendingCallbacks() {
        if (handler != null) {
            // A null token removes every callback and message posted to this handler, not just the
            // hide timer.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called before each successful load registers new listeners, and again on detach. Clearing
     * the map lets the next load start empty, but muteRef and muteListener still point at the last
     * pair.
     */
    private void removeMuteListener() {
        if (muteRef != null && muteListener != null) {
            muteRef.removeEventListener(muteListener);
        }
        for (ValueEventListener listener : muteListeners.keySet()) {
            muteListeners.get(listener).removeEventListener(listener);
        }
        muteListeners.clear();
    }
}
