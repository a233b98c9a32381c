/*
 * Shows a searchable, pull-to-refresh list of the signed-in user's recent chats, built from their
 * groups plus users fetched on demand. Construction binds the views, then getUsers loads the
 * user's groups through two chained Bolts tasks, turns each group into an entry in chatDataList,
 * and attaches a Firebase listener on the user's recent-contacts node. Each snapshot is matched
 * against chatDataList by id. Ids with no entry are looked up as users and appended, and
 * showRecentChats then fills displayedChats, sorts it newest first, shows it and starts watching
 * mute preferences. chatDataList and displayedChats are shared by all these callbacks, so the
 * refresh and reload paths clear them before fetching again. The host must forward onPause,
 * onResume and onActivityResult, and tapping a row either opens a chat activity or notifies the
 * host listener.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.chat.ChatActivity;
import com.renrirel.knownuggetssdk.activities.chat.GroupChatActivity;
import com.renrirel.knownuggetssdk.customViews.EmptyRecyclerView;
import com.renrirel.knownuggetssdk.fbHelpers.groups.GroupsHelper;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChat;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChatData;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import app.tenor.TenorLauncher;
import chats.RecentChatAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A RelativeLayout that inflates its own layout and starts the whole loading pipeline from its
 * constructors, so network work begins as soon as the view is created.
 */
public class RecentContactsView extends RelativeLayout {

    /**
     * All three constructors delegate to initView, so a view inflated from XML and one created in
     * code set up and load in the same way.
     */
    public RecentContactsView(Context context) {
        super(context);
        initView(context, null);
    }

    public RecentContactsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RecentContactsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private List pendingContacts = new ArrayList();
    /**
     * The two adapters share one RecyclerView, and setAdapterData swaps between them according to
     * showGroups. Both calls to setAdapterData in this class pass true, so groupsAdapter is the
     * one that gets installed.
     */
    private RecentChatAdapter groupsAdapter = new RecentChatAdapter();
    private RecentChatAdapter usersAdapter = new RecentChatAdapter();
    private EditText searchEditText;
    private List groups = new ArrayList();
    /**
     * Holds every known chat entry: groups added by getUsers, and users appended after a lookup in
     * updateRecentChats. Entries are matched to recent-contact keys through recentChatId. The
     * snapshot listener does not clear this list, so it persists across snapshots until a refresh
     * or reload clears it.
     */
    private ArrayList chatDataList = new ArrayList();
    private ArrayList pendingChats = new ArrayList();
    /**
     * Holds the entries of chatDataList that have a recent-contact record attached. This same list
     * object is handed to the adapter and is then changed in place by later snapshots and mute
     * updates.
     */
    private ArrayList displayedChats = new ArrayList();
    private List userResults = new ArrayList();
    private RecentContactsViewListener listener;
    /**
     * The handler is created on the constructing thread and is used only to hide the pull
     * indicator after a delay.
     */
    private Handler handler = new Handler();
    /**
     * Selects which adapter receives search filters and which branch handles clicks. It is written
     * only by setAdapterData.
     */
    private boolean showGroups;
    private CardView progressCard;
    private EmptyRecyclerView recyclerView;
    private boolean refreshing = false;
    private TextView noUsersText;
    private SwipeRefreshLayout swipeRefresh;
    private TextView pullIndicatorText;

    // Listener attached to recentContacts/{uid}
    private DatabaseReference recentChatsRef;
    /**
     * The reference and listener are kept in fields so observeMutePrefs and onDetachedFromWindow
     * can detach the previous registration.
     */
    private DatabaseReference mutePrefRef;
    private ValueEventListener mutePrefListener;
    /**
     * Created once as a field so the same instance can be removed in onPause and added again in
     * onResume without piling up duplicate listeners.
     */
    private ValueEventListener recentChatsListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // Setting empty text runs the text watcher, whose empty query lists every chat again.
            searchEditText.setText("");

            // A recent chat is built from every child of the recent-contacts node that
            // deserializes to a non-null RecentChat. Children that come back null are skipped.
            List<RecentChat> recentChatList = new ArrayList<>();

            if (dataSnapshot.getValue() != null) {
                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                    RecentChat recentChat = childSnapshot.getValue(RecentChat.class);
                    if (recentChat != null) {
                        // The child key is stored as the chat's user id, and later matching
                        // compares it with each entry's recentChatId, which is a group key or a
                        // user id.
                        recentChat.setUserId(childSnapshot.getKey());
                        recentChatList.add(recentChat);
                    }
                }

                // Cleared before the rebuild because updateRecentChats appends matched entries
                // without checking for duplicates, so the new snapshot replaces the old rows
                // instead of adding to them.
                displayedChats.clear();

                updateRecentChats(recentChatList);
            } else {
                // A missing or empty node means there are no recent chats, so loading ends and the
                // empty-state text is shown instead of the list.
                hideProgressCard();
                showEmptyStateView();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            // On cancellation only the progress card is hidden, and whatever list is on screen
            // stays as it is.
            hideProgressCard();
        }
    };

    /**
     * The order matters here: the host listener is read from the context before initTranslation
     * uses it, the views are bound before search and the list are configured, and the progress
     * card is shown before getUsers so it stays visible until the first task ends.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (context instanceof RecentContactsViewListener)
            listener = (RecentContactsViewListener) context;
        // The layout is inflated with attachToRoot set to true, so its children become children of
        // this view and the findViewById calls in bindViews can locate them.
        View view = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_contact_list, this, true);

        bindViews(view);
        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));

        setupSearch();
        setupRecyclerView();
        showLoading();

        getUsers();
        initTranslation();
    }

    private void bindViews(View view) {
        progressCard = view.findViewById(AppResources.id.cvProgress);
        recyclerView = view.findViewById(AppResources.id.rvContactsList);
        searchEditText = view.findViewById(AppResources.id.etSearchContacts);
        noUsersText = view.findViewById(AppResources.id.tvNoUsersFound);
        pullIndicatorText = view.findViewById(AppResources.id.tvPullRefreshIndicator);
        noUsersText.setText(AppResources.string.search_users_to_start_chat);
        recyclerView.setEmptyView(noUsersText);
        swipeRefresh = view.findViewById(AppResources.id.swipeRefresh);
        // A pull clears the cached results and both chat lists and tells the adapters, then
        // getUsers reloads the groups and re-attaches the recent-chat listener, which rebuilds the
        // rows.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                userResults.clear();
                setRefreshing(true);
                getUsers();
                displayedChats.clear();
                chatDataList.clear();
                if (groupsAdapter != null)
                    groupsAdapter.notifyDataSetChanged();
                if (usersAdapter != null)
                    usersAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The watcher lowercases the query and passes it to the Filter of the adapter selected by
     * showGroups. Setting the text programmatically also triggers this watcher.
     */
    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = searchEditText.getText().toString().toLowerCase();
                if (usersAdapter != null)
                    (showGroups ? groupsAdapter : usersAdapter).getFilter().filter(query);
            }
        });
    }

    /**
     * Rows are drawn with a vertical divider. Taps reach handleChatSelection through the adapter's
     * OnChatItemClickListener, which setAdapterData installs.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addOnItemTouchListener(new RecyclerViewItemTouchListener(getContext(), recyclerView, new RecyclerViewItemTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {


            }
        }));
    }

    /**
     * The translation key comes from the host listener, so it is set only when the context
     * implements RecentContactsViewListener.
     */
    private void initTranslation() {
        if (listener != null)
            TenorLauncher.INSTANCE.setTranslationApiKey(getContext(), listener.getApiKeyForTranslation());
    }

    private void showProgressCard() {
        progressCard.setVisibility(VISIBLE);
    }

    private void hideProgressCard() {
        progressCard.setVisibility(GONE);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showLoading() {
        showProgressCard();
    }

    /**
     * Loads the user's group ids, then the groups themselves, then wraps each group as a chat
     * entry. Attaching the recent-chat listener is the last step, and it is what drives the rest
     * of the display.
     */
    private void getUsers() {

        GroupsHelper.getMyGroupsIds(getContext())

                .continueWithTask(new Continuation<List<String>, Task<List<Group>>>() {
                    @Override
                    public Task<List<Group>> then(Task<List<String>> task) {
                        // When the id lookup fails, the spinner and progress card are cleared and
                        // an error toast is shown, and null is returned instead of fetching any
                        // groups.
                        if (task.isCancelled() || task.isFaulted()) {
                            stopRefreshing();
                            hideProgressCard();
                            Toast.makeText(getContext(), AppResources.string.error_retrieving_data, Toast.LENGTH_SHORT).show();
                            return null;
                        }
                        // Resolves the list of ids into Group objects, and the second continuation
                        // consumes that task.
                        return GroupsHelper.getMyGroupsWithArchieve(getContext(), task.getResult());
                    }
                })
                .continueWith(new Continuation<List<Group>, Object>() {
                    @Override
                    public Object then(Task<List<Group>> task) {
                        // Loading indicators are cleared whether the group fetch succeeded or
                        // failed.
                        hideProgressCard();
                        stopRefreshing();
                        if (task.isCancelled() || task.isFaulted()) {
                            Toast.makeText(getContext(), AppResources.string.error_retrieving_data, Toast.LENGTH_SHORT).show();
                            return null;
                        }
                        groups = task.getResult();
                        // Each group becomes an entry of type "group" whose recentChatId is the
                        // group key, so it can match a recent-contact child with the same key.
                        for (Group group : (List<Group>) groups) {
                            RecentChatData recentChatData = new RecentChatData();
                            recentChatData.setGroup(group);
                            recentChatData.setType("group");
                            recentChatData.setRecentChatId(group.getKey());
                            // An entry with a null key is logged and still added. The matching
                            // code skips null ids, so such an entry never shows up in the list.
                            if (recentChatData.getRecentChatId() == null)
                                Log.d("Invalid", group.getName());

                            chatDataList.add(recentChatData);
                        }

                        // The listener is attached only after the groups are in chatDataList, so
                        // that the first snapshot can already match group entries.
                        addRecentChatListener(getContext());
                        return null;
                    }
                });
    }

    // Attaches the Firebase listener to recentContacts/{uid}
    public void addRecentChatListener(Context context) {
        removeRecentChatListener();

        String userId = Helper.getUserUid(context);
        String org = DataUtils.getOrganization(context);

        // Without a usable uid there is no node to listen on, so loading ends with the progress
        // card hidden and an error toast.
        if (!userId.isEmpty() && !userId.equalsIgnoreCase("foo")) {
            recentChatsRef = Helper.clientOrgRef(context)
                    .child(org)
                    .child("chat")
                    .child("recentContacts")
                    .child(userId);

            // keepSynced makes Firebase keep this node in its local cache, so re-attaching in
            // onResume can deliver data quickly from that cache.
            recentChatsRef.keepSynced(true);
            recentChatsRef.addValueEventListener(recentChatsListener);
        } else {
            hideProgressCard();
            showToast(getContext().getString(AppResources.string.error_retrieving_data));
        }
    }

    /**
     * recentChatsRef is left set after removal, and the next addRecentChatListener overwrites it
     * with a fresh reference.
     */
    private void removeRecentChatListener() {
        if (recentChatsRef != null && recentChatsListener != null) {
            recentChatsRef.removeEventListener(recentChatsListener);
        }
    }

    /**
     * Makes the list visible and hides the empty-state text. setAdapterData calls this only when
     * there are items to show.
     */
    private void showPaging() {
        recyclerView.setVisibility(VISIBLE);
        noUsersText.setVisibility(GONE);
    }

    /**
     * For each pair of entry and recent chat with equal ids, this attaches the record to the entry
     * and adds the entry to displayedChats once. For example, entries [g1, u1] and contacts [u1,
     * g1, x] show g1 and u1, while x, which has no entry, is dropped.
     */
    private void showRecentChats(List<RecentChat> recentChatList) {
        if (chatDataList != null && !chatDataList.isEmpty()) {
            if (recentChatList != null && !recentChatList.isEmpty()) {
                for (int i = 0; i < chatDataList.size(); i++) {
                    for (int j = 0; j < recentChatList.size(); j++) {
                        if (chatDataList.get(i) != null &&
                                ((RecentChatData) chatDataList.get(i)).getRecentChatId() != null &&
                                ((RecentChatData) chatDataList.get(i)).getRecentChatId().equals(recentChatList.get(j).getUserId())) {
                            ((RecentChatData) chatDataList.get(i)).setRecentChat(recentChatList.get(j));

                            if (!displayedChats.contains(chatDataList.get(i)))
                                displayedChats.add(chatDataList.get(i));

                        }
                    }
                }

                try {
                    // The chat badge event is posted only for a non-empty snapshot. Its flag is
                    // true when any displayed chat has a status equal to "unseen", ignoring case.
                    if (recentChatList.size() > 0) {
                        if (hasUnseenChats(displayedChats))
                            EventBus.getDefault().post(new BubbleEvent("CHAT", true));
                        else
                            EventBus.getDefault().post(new BubbleEvent("CHAT", false));
                    }
                } catch (Exception e) {
                    // Any exception from the unseen check is printed, and sorting and display
                    // still go ahead.
                    e.printStackTrace();
                }


            }
        }

        // Sorts newest first. Every displayed entry has its recent chat set, because entries are
        // added only after setRecentChat. For example, o1 created at 1000 and o2 at 2000 gives a
        // positive result, so o2 comes first.
        Collections.sort(displayedChats, new Comparator<RecentChatData>() {
            @Override
            public int compare(RecentChatData o1, RecentChatData o2) {
                Date lhsDate = new Date(o1.getRecentChat().getCreatedAt());
                Date rhsDate = new Date(o2.getRecentChat().getCreatedAt());
                return rhsDate.compareTo(lhsDate);
            }
        });

        setAdapterData(displayedChats, true);
        // Mute observation restarts after each rebuild, so mute flags are applied to the entries
        // that are now displayed.
        observeMutePrefs();
    }

    /**
     * Stops at the first entry whose status is "unseen", compared ignoring case. An empty list
     * returns false.
     */
    private boolean hasUnseenChats(ArrayList displayedChats) {
        for (int i = 0; i < displayedChats.size(); i++) {
            if (((RecentChatData) displayedChats.get(i)).getRecentChat().getStatus().equalsIgnoreCase("unseen"))
                return true;
        }
        return false;
    }

    /**
     * Without an organization there is no mute node, so nothing is observed. Otherwise the
     * previous listener is removed so that repeated calls from showRecentChats do not stack
     * registrations.
     */
    private void observeMutePrefs() {
        String org = DataUtils.getOrganization(getContext());
        if (org == null || org.isEmpty()) return;

        removeMutePrefListener();

        mutePrefRef = Helper.clientOrgRef(getContext())
                .child(org)
                .child("mutePref")
                .child(Helper.getUserUid(getContext()))
                .child("chat");

        mutePrefRef.keepSynced(true);

        mutePrefListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only a map of chat ids is handled. Its keys are the muted chat ids, and its
                // values are ignored.
                if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                    HashMap<String, Object> mutedChats = (HashMap<String, Object>) dataSnapshot.getValue();
                    setRecentChatMuteUnMute(mutedChats);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };

        mutePrefRef.addValueEventListener(mutePrefListener);
    }

    private void removeMutePrefListener() {
        if (mutePrefRef != null && mutePrefListener != null) {
            mutePrefRef.removeEventListener(mutePrefListener);
        }
    }

    /**
     * Clears every mute flag and then sets it again for the chats listed in the map. For example,
     * displayed chats [a, b, c] with muted keys {b} leave only b muted. Keys with no displayed
     * chat are ignored.
     */
    private void setRecentChatMuteUnMute(HashMap<String, Object> mutedChats) {
        if (displayedChats == null || displayedChats.size() == 0) return;

        for (int i = 0; i < displayedChats.size(); i++) {
            ((RecentChatData) displayedChats.get(i)).setMuted(false);
        }

        for (String chatId : mutedChats.keySet()) {
            int i = indexOfChatId(displayedChats, chatId);
            if (i != -1) {
                ((RecentChatData) displayedChats.get(i)).setMuted(true);
            }
        }

        setAdapterData(displayedChats, true);
    }

    /**
     * A recent contact's id is queued for a user lookup when it matches no entry's
     * recentChatId. The lookup results are then merged into chatDataList. A null or empty snapshot
     * does nothing.
     */
    private void updateRecentChats(List<RecentChat> recentContactSnapshot) {
        ArrayList<String> nonExistantUsers = new ArrayList<>();

        if (chatDataList != null && recentContactSnapshot != null && !recentContactSnapshot.isEmpty()) {
            for (int i = 0; i < chatDataList.size(); i++) {
                for (int j = 0; j < recentContactSnapshot.size(); j++) {
                    if (chatDataList.get(i) != null && ((RecentChatData) chatDataList.get(i)).getRecentChatId() != null) {
                        if (((RecentChatData) chatDataList.get(i)).getRecentChatId().equals(recentContactSnapshot.get(j).getUserId())) {
                            ((RecentChatData) chatDataList.get(i)).setRecentChat(recentContactSnapshot.get(j));
                            // Appended without a duplicate check, which relies on the listener
                            // having cleared displayedChats before this call.
                            displayedChats.add(chatDataList.get(i));
                        } else {
                            // A contact id is queued at most once, and only when no entry in
                            // chatDataList has it. For example, with entries [g1] and contacts
                            // [g1, u2], only u2 is queued.
                            if (!nonExistantUsers.contains(recentContactSnapshot.get(j).getUserId())
                                    && indexOfChatId(chatDataList, recentContactSnapshot.get(j).getUserId()) == -1) {
                                nonExistantUsers.add(recentContactSnapshot.get(j).getUserId());
                                Log.d("NonexistChatUser", "" + recentContactSnapshot.get(j).getUserId());
                            }
                        }
                    } else if (chatDataList.get(i) != null) {
                        Log.v("Chat invalid user", "" + ((RecentChatData) chatDataList.get(i)).getType());
                    }
                }
            }

            // With no entries at all the nested loop never runs, so every contact id is queued
            // here for lookup.
            if (chatDataList != null && chatDataList.isEmpty()) {
                for (int j = 0; j < recentContactSnapshot.size(); j++) {
                    if (!nonExistantUsers.contains(recentContactSnapshot.get(j).getUserId())) {
                        nonExistantUsers.add(recentContactSnapshot.get(j).getUserId());
                    }
                }
            }

            Log.d("recentContactSize", "" + chatDataList.size());

            // Entries returned by the lookup are appended unless already present, and then the
            // snapshot is rendered. On failure an error toast is shown and the list is rendered
            // from the entries that already exist.
            Helper.getUsersForRecentChat(getContext(), nonExistantUsers).continueWith(new Continuation<List<RecentChatData>, Object>() {
                @Override
                public Object then(Task<List<RecentChatData>> task) {
                    if (task.isCancelled() || task.isFaulted()) {
                        showToast(getContext().getString(AppResources.string.error_retrieving_data));
                        showRecentChats(recentContactSnapshot);
                        return null;
                    }
                    if (task.getResult() != null) {
                        for (RecentChatData recentChatData : task.getResult()) {
                            if (!chatDataList.contains(recentChatData))
                                chatDataList.add(recentChatData);
                        }

                        Log.d("recentContactSize", "" + chatDataList.size());
                        showRecentChats(recentContactSnapshot);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * A linear search that returns the first position whose recentChatId equals chatId, skipping
     * null ids. It returns -1 when nothing matches, including for an empty list.
     */
    private int indexOfChatId(ArrayList arrayList, String chatId) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (((RecentChatData) arrayList.get(i)).getRecentChatId() != null &&
                    ((RecentChatData) arrayList.get(i)).getRecentChatId().equals(chatId))
                return i;
        }
        return -1;
    }

    /**
     * Hides the list and shows the text prompting the user to search for people to chat with.
     */
    private void showEmptyStateView() {
        recyclerView.setVisibility(GONE);
        noUsersText.setVisibility(VISIBLE);
        noUsersText.setText(AppResources.string.search_users_to_start_chat);
    }

    /**
     * Installs the adapter and its click listener again on every call, including mute updates. An
     * empty list does not call showPaging, so visibility stays as it was.
     */
    private void setAdapterData(ArrayList items, boolean showGroups) {
        this.showGroups = showGroups;
        if (!items.isEmpty())
            showPaging();

        if (showGroups) {
            groupsAdapter.setRecentContactsMode(true);
            groupsAdapter.setChatItems(items);
            recyclerView.setAdapter(groupsAdapter);
            groupsAdapter.setOnChatItemClickListener(new RecentChatAdapter.OnChatItemClickListener() {
                @Override
                public void onChatItemClicked(RecentChatData recentChatData) {
                    handleChatSelection(recentChatData);
                }
            });
        } else {
            usersAdapter.setRecentContactsMode(false);
            usersAdapter.setChatItems(items);
            recyclerView.setAdapter(usersAdapter);
            usersAdapter.setOnChatItemClickListener(new RecentChatAdapter.OnChatItemClickListener() {
                @Override
                public void onChatItemClicked(RecentChatData recentChatData) {
                    handleChatSelection(recentChatData);
                }
            });
        }
    }

    /**
     * Both branches act the same way. A "user" entry goes to the host listener when there is one,
     * and otherwise opens ChatActivity. Any other type opens the group chat.
     */
    private void handleChatSelection(RecentChatData recentChatData) {
        if (showGroups) {
            if (groupsAdapter != null && recentChatData != null) {
                if (recentChatData.getType().equals("user")) {
                    if (listener != null)
                        listener.onContactSelected(recentChatData.getUser());
                    else
                        openUserChat(recentChatData);
                } else {
                    startGroupChat(recentChatData);
                }
            }
        } else {
            if (usersAdapter != null && recentChatData != null) {
                if (recentChatData.getType().equals("user")) {
                    if (listener != null)
                        listener.onContactSelected(recentChatData.getUser());
                    else
                        openUserChat(recentChatData);
                } else {
                    startGroupChat(recentChatData);
                }
            }
        }
    }

    /**
     * Casts the context to Activity, so the view must be hosted by an Activity. onActivityResult
     * acts only on 551, so returning from a group chat does not reload the list.
     */
    private void startGroupChat(RecentChatData recentChatData) {
        Intent groupChatIntent = new Intent(getContext(), GroupChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("groupList", recentChatData.getGroup());
        groupChatIntent.putExtras(bundle);
        ((Activity) getContext()).startActivityForResult(groupChatIntent, 552);
    }

    /**
     * Uses request code 551 so that a result coming back from ChatActivity can trigger
     * handleActivityRefresh.
     */
    private void openUserChat(RecentChatData selectedContact) {
        if (selectedContact == null) return;
        Intent myIntent = new Intent(getContext(), ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", selectedContact.getUser());
        bundle.putBoolean("isFromMainActivity", true);
        myIntent.putExtras(bundle);
        ((Activity) getContext()).startActivityForResult(myIntent, 551);
    }

    /**
     * Needs the host to forward its result. Only a RESULT_OK result for request 551 is acted on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == 551) // FROM CHAT ACTIVITY
        {
            handleActivityRefresh(data);
        }
    }

    private void handleActivityRefresh(Intent data) {
        // When the extra is true, this shows the progress card and reloads the list.
        if (data != null && data.getBooleanExtra("refresh_view", false)) {
            showLoading();
            // chatDataList is cleared so getUsers rebuilds it from scratch, and displayedChats is
            // cleared by the snapshot that follows the new listener attach.
            chatDataList.clear();
            getUsers();
        }
    }

    /**
     * Search driven by the host. An empty query re-enables pull-to-refresh and lists every chat
     * again. A non-empty query filters the adapter shown and disables pull-to-refresh while it
     * is active.
     */
    public void afterTextChanged(String query) {
        if (query.isEmpty()) {
            if (swipeRefresh != null)
                swipeRefresh.setEnabled(true);
            if (usersAdapter != null)
                (showGroups ? groupsAdapter : usersAdapter).getFilter().filter(query);
            return;
        }

        // Lowercased in the same way as the internal watcher, so both search paths filter with the
        // same casing.
        query = query.toLowerCase();
        if (usersAdapter != null) {
            (showGroups ? groupsAdapter : usersAdapter).getFilter().filter(query);
        }
        if (swipeRefresh != null)
            swipeRefresh.setEnabled(false);
    }

    /**
     * Only records the flag. The spinner itself is stopped by stopRefreshing.
     */
    private void setRefreshing(boolean state) {
        refreshing = state;
    }

    /**
     * Both Firebase listeners are removed so that callbacks stop reaching a view that has been
     * detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeRecentChatListener();
        removeMutePrefListener();
    }

    /**
     * Only the recent-chat listener is paused. The mute listener stays attached until the view
     * detaches or the next observeMutePrefs call.
     */
    public void onPause() {
        removeRecentChatListener();
    }

    public void onResume() {
        // Firebase delivers the current value when a listener is attached, so resuming rebuilds
        // the list from the latest snapshot.
        addRecentChatListener(getContext());
    }

    private void stopRefreshing() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    public void scrollToFirst() {
        // Jumps to the newest chat, because the list is sorted newest first.
        recyclerView.scrollToPosition(0);
    }

    /**
     * On the first call ever, tracked by a SharedPreferences flag, the indicator is shown for
     * three seconds. Every later call hides it right away.
     */
    public void showPullIndicator() {
        if (!isPullIndicatorShown()) {
            hidePullIndicatorLater();
            pullIndicatorText.setVisibility(VISIBLE);
            markPullIndicatorShown();
        } else {
            pullIndicatorText.setVisibility(GONE);
        }
    }

    private boolean isPullIndicatorShown() {
        return SharePrefUtils.getBoolean(getContext(), "RecentContactsView", "is_pull_indicator_shown", false);
    }

    private void markPullIndicatorShown() {
        SharePrefUtils.set(getContext(), "RecentContactsView", "is_pull_indicator_shown", true);
    }

    private void hidePullIndicatorLater() {
        // After 3000 ms the indicator is hidden, and all other pending posts on this handler are
        // cleared.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeHandlerCallbacks();
                if (pullIndicatorText != null)
                    pullIndicatorText.setVisibility(GONE);
            }
        }, 3000);
    }

    private void removeHandlerCallbacks() {
        if (handler == null) return;
        // Passing null removes every pending callback and message on the handler, not only the
        // indicator runnable.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Implemented by the host context, which initView picks up. It supplies the translation key
     * and receives user selections.
     */
    public interface RecentContactsViewListener {
        String getApiKeyForTranslation();

        void onContactSelected(User user);

        void onGroupSelected(Group group);
    }
}
