/*
 * Shows group members as a searchable list and reports the member the user taps to the host, which
 * must implement GroupMemberSelectListener or construction throws. The host passes users to
 * setGroupList; each becomes a "user" RecentChatData in chatDataList, sorted by name and shown
 * through the shared adapter. Each search keystroke reloads chatDataList into the adapter and
 * filters it. After addRecentChatListener, every Firebase snapshot pairs members with their recent
 * chats into matchedChatData, posts an unseen-chat BubbleEvent, and shows those pairs newest
 * first. The Firebase listener is removed when the view leaves the window.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.EmptyRecyclerView;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChat;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChatData;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import chats.RecentChatAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class GroupMemberListView extends RelativeLayout {
    private List items = new ArrayList<>();
    private CardView progressCard;
    private EmptyRecyclerView recyclerView;
    private EditText searchEditText;
    private TextView noUsersText;
    private TextView refreshIndicator;
    /**
     * Single adapter reused by setAdapter for both the member list and the recent-chat list, so
     * whichever call ran last decides what is shown.
     */
    private RecentChatAdapter adapter = new RecentChatAdapter();
    private RecentChatAdapter secondaryAdapter= new RecentChatAdapter();
    private GroupMemberSelectListener listener;
    private List pendingList = new ArrayList();
    /**
     * All members built by setUsers; search and the 20-second timeout check both read it.
     */
    private ArrayList chatDataList=new ArrayList();
    /**
     * Members whose id matched a recent chat key in the latest snapshot, filled by
     * applyRecentChats.
     */
    private ArrayList matchedChatData =new ArrayList();
    private boolean contactsOnly;
    private Handler handler = new Handler();
    private boolean loaded = false;
    private ValueEventListener recentChatListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // Clearing the search box fires the TextWatcher, which briefly loads the full member
            // list with an empty filter before applyRecentChats replaces it.
            searchEditText.setText("");
            List recentChatList = new ArrayList();
            if (dataSnapshot.getValue() != null) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    RecentChat recentChat = snapshot.getValue(RecentChat.class);
                    if (recentChat != null) {
                        // The child key is the other user's id; applyRecentChats compares it with
                        // each member's recentChatId.
                        recentChat.setUserId(snapshot.getKey());
                        recentChatList.add(recentChat);
                    }
                }
                // Cleared on every snapshot so that repeated updates do not add the same members
                // again.
                matchedChatData.clear();
                applyRecentChats(recentChatList);
            } else {
                hideProgress();
                showEmptyState();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            hideProgress();
        }
    };
    private DatabaseReference recentChatsRef;


    public GroupMemberListView(Context context) {
        super(context);
        init(context, null);
    }

    public GroupMemberListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GroupMemberListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Throws a RuntimeException unless the context implements GroupMemberSelectListener, for
     * example when the view is inflated with a context that is not the host Activity.
     */
    private void init(Context context, AttributeSet attrs) {
        if(context instanceof GroupMemberSelectListener) {
            listener = (GroupMemberSelectListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement GroupMemberSelectListener");
        }

        this.bindViews(LayoutInflater.from(getContext()).inflate(AppResources.layout.view_group_member_list, this, true));

        this.setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));

        this.setupSearch();

        this.setupRecyclerView();

        // The progress card stays up until setGroupList, an empty snapshot, a cancelled read, a
        // missing user id or the timer below hides it.
        this.showProgress();
        // After 20000 ms the progress card is hidden regardless, and if no members have arrived by
        // then the timeout message is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                if (chatDataList != null && chatDataList.isEmpty()) {
                    noUsersText.setText(AppResources.string.taking_more_time_out);
                    noUsersText.setVisibility(VISIBLE);
                }
            }
        }, 20000L);
    }

    private void cancelCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Detaching the Firebase listener stops snapshots from updating a view that is no longer on
     * screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeChatListener();
    }

    private void removeChatListener() {
        if (recentChatsRef != null && recentChatListener != null) {
            recentChatsRef.removeEventListener(recentChatListener);
        }
    }

    /**
     * The host must forward its results here; only RESULT_OK together with the request code
     * checked below and a true "refresh_view" extra has any effect.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 551) {
                handleRefreshExtra(data);
            }
        }
    }

    private void handleRefreshExtra(Intent data) {
        if (data != null && data.getBooleanExtra("refresh_view", false)) {
            refreshView();
        }
    }

    private void refreshView() {
        showProgress();
    }

    /**
     * Registering noUsersText as the empty view lets EmptyRecyclerView toggle it when the adapter
     * has no rows.
     */
    private void bindViews(View view) {
        progressCard = view.findViewById(AppResources.id.cvProgress);
        recyclerView = view.findViewById(AppResources.id.rvContactsList);
        searchEditText = view.findViewById(AppResources.id.etSearchContacts);
        noUsersText = view.findViewById(AppResources.id.tvNoUsersFound);
        refreshIndicator = view.findViewById(AppResources.id.tvPullRefreshIndicator);

        noUsersText.setText(getContext().getString(AppResources.string.no_user_found));

        recyclerView.setEmptyView(noUsersText);
    }


    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit reloads the full member list and then filters it with the lowercased
            // query, so typing "An" filters with "an" and the result never depends on an earlier
            // filter.
            @Override
            public void afterTextChanged(Editable s) {
                setAdapter(chatDataList);
                String searchText = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.getFilter().filter(searchText);
                }
            }
        });
    }

    /**
     * Vertical list with dividers; taps reach selectContact through the adapter's chat item click
     * listener set in setAdapter.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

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
     * Forwards the entry's User to the host only when its type is "user", which setUsers gives
     * every entry it builds.
     */
    private void selectContact(RecentChatData recentChatData) {

        if (contactsOnly) {
            if (adapter != null && recentChatData != null && listener != null) {
                if (recentChatData.getType().equals("user")) {
                    User user = recentChatData.getUser();
                    listener.onContactSelected(user);
                }
            }

        } else {
            if (adapter != null && recentChatData != null && listener != null) {
                if (recentChatData.getType().equals("user")) {
                    User user = recentChatData.getUser();
                    listener.onContactSelected(user);
                }
            }
        }
    }

    private void showProgress() {
        progressCard.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressCard.setVisibility(View.GONE);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true at the first entry whose recent chat status equals "unseen" ignoring case;
     * every entry must already have a recent chat, which holds for matchedChatData because entries
     * are added only after setRecentChat.
     */
    private boolean hasUnseen(ArrayList chatDataList) {
        for (RecentChatData recentChatData : (ArrayList<RecentChatData>) chatDataList) {
            if (recentChatData.getRecentChat().getStatus().equalsIgnoreCase("unseen")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares every member with every recent chat, so 50 members and 20 chats take 1000
     * comparisons; a member is added once for each chat whose key equals its id. If either list is
     * empty no merge or event happens, and the cleared matchedChatData is shown.
     */
    private void applyRecentChats(List recentChatList) {
        if (chatDataList != null && !chatDataList.isEmpty()
                && recentChatList != null && !recentChatList.isEmpty()) {


            for (int i = 0; i < chatDataList.size(); i++) {
                for (int j = 0; j < recentChatList.size(); j++) {
                    if (((RecentChatData) chatDataList.get(i)).getRecentChatId() != null) {
                        if (((RecentChatData) chatDataList.get(i)).getRecentChatId().equals(((RecentChat) recentChatList.get(j)).getUserId())) {
                            ((RecentChatData) chatDataList.get(i)).setRecentChat((RecentChat) recentChatList.get(j));
                            matchedChatData.add((RecentChatData) chatDataList.get(i));
                        }
                    } else {
                        // A member without a recentChatId is logged once for every recent chat in
                        // the snapshot.
                        Log.v("Chat invalid user", ((RecentChatData) chatDataList.get(i)).getUser().getKey() + "");
                    }
                }
            }

            // Any exception while reading statuses is printed and swallowed so the sort and
            // display below still run.
            try {
                if (recentChatList.size() > 0) {
                    if (hasUnseen(matchedChatData)) {
                        EventBus.getDefault().post(new BubbleEvent("CHAT", true));
                    } else EventBus.getDefault().post(new BubbleEvent("CHAT", false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Sorts newest first: createdAt is read as epoch milliseconds, so a chat at 2000 comes
        // before one at 1000.
        Collections.sort(matchedChatData, new Comparator<RecentChatData>() {
            public int compare(RecentChatData o1, RecentChatData o2) {
                Date date1 = new Date(o1.getRecentChat().getCreatedAt());
                Date date2 = new Date(o2.getRecentChat().getCreatedAt());
                return date2.compareTo(date1);
            }
        });

        setAdapter(matchedChatData);
    }

    /**
     * Listens on organisation/chat/recentContacts/userId; keepSynced keeps that path cached
     * locally, and the listener fires with the current data and again on every change until it is
     * removed.
     */
    public void addRecentChatListener(Context context) {
        String userId = Helper.getUserUid(context);
        String organisation = DataUtils.getOrganization(context);

        // An empty id, or one equal ignoring case to the literal compared here, leads to an error
        // toast instead of a listener.
        if (!userId.isEmpty() && !userId.equalsIgnoreCase("foo")) {
            recentChatsRef = Helper.clientOrgRef(context)
                    .child(organisation).child("chat").child("recentContacts").child(userId);
            recentChatsRef.keepSynced(true);
            recentChatsRef.addValueEventListener(recentChatListener);
        } else {
            hideProgress();
            showToast(getContext().getString(AppResources.string.error_retrieving_data));
        }


    }

    /**
     * Ignores its argument and reads the search box directly, doing the same work as the internal
     * TextWatcher.
     */
    public void afterTextChanged(String s) {
        setAdapter(chatDataList);
        String searchText = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
        if (adapter != null) {
            adapter.getFilter().filter(searchText);
        }
    }

    /**
     * Setting up Recycler view
     *
     * @param chatDataList is the list to be adapted to the existing adapter.
     * Shows the list and sets the given chats on the adapter.
     */
    private void setAdapter(ArrayList<RecentChatData> chatDataList) {
        // The adapter is put into recent-contacts and group-member mode before it is attached, and
        // the click listener is set again on every call.
        showList();
        adapter.setRecentContactsMode(true);
        adapter.setGroupMemberItems(true,chatDataList);
        recyclerView.setAdapter(adapter);
        adapter.setOnChatItemClickListener(this::selectContact);
    }

    /** Setting users in chat
     *
     * @param userList
     * A List of users for chats
     */
    private void setUsers(ArrayList<User> userList) {

        // A null list leaves the view unchanged.
        if (userList != null) {
            for (User user : userList) {
                if (user == null) {
                    continue;
                }
                if (user != null) {
                    // When both names are missing or empty the alias becomes the first name, so
                    // first "", last null and alias "sam" display as "sam".
                    if ((user.getFirstName() == null || user.getFirstName().isEmpty()) &&
                            (user.getLastName() == null || user.getLastName().isEmpty()) &&
                            (user.getAlias() != null && !user.getAlias().isEmpty())) {
                        user.setFirstName(user.getAlias());
                    }
                }
                RecentChatData recentChatData = new RecentChatData();
                recentChatData.setUser(user);
                recentChatData.setType("user");
                // The member key becomes the id that applyRecentChats matches against snapshot
                // keys.
                recentChatData.setRecentChatId(user.getKey());
                // Entries are appended without clearing, so each call adds to the members from
                // earlier calls.
                chatDataList.add(recentChatData);
            }

            // Case-insensitive by name; a null name compares as "" and so sorts first.
            Collections.sort(chatDataList, new Comparator<RecentChatData>() {
                @Override
                public int compare(RecentChatData o1, RecentChatData o2) {
                    String s1 = o1.getName() == null ? "" : o1.getName().toLowerCase();
                    String s2 = o2.getName() == null ? "" : o2.getName().toLowerCase();

                    return s1.compareTo(s2);
                }
            });

            setAdapter(chatDataList);
        }

    }
    /**
     * Hides the progress card in every case; an empty list shows the no-users text, and a null
     * list reaches setUsers, which does nothing with it.
     */
    public void setGroupList(ArrayList<User> userList){
        hideProgress();
        if (userList != null && userList.isEmpty()) {
            noUsersText.setVisibility(VISIBLE);
        } else {
            setUsers(userList);
        }
    }


    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        noUsersText.setVisibility(View.GONE);
    }

    /**
     * Replaces the no-users or timeout text with the search prompt.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        noUsersText.setVisibility(View.VISIBLE);
        noUsersText.setText(AppResources.string.search_users_to_start_chat);
    }
    public void scrollToFirst(){
        recyclerView.scrollToPosition(0);
    }


    /**
     * Implemented by the hosting context, which receives the User behind each tapped "user" entry.
     */
    public interface GroupMemberSelectListener {
         void onContactSelected(User contact);
    }
}
