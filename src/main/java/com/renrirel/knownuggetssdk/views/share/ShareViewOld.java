/*
 * Builds a share panel that inflates its own layout, lets a user pick recipients, and reports them
 * to the host activity through SendListener. initialize must run first: the constructors inflate
 * nothing, so views, lists and the listener stay null until it binds them. In group mode it
 * fetches groups through Helper, sorts them by name, wraps each one in a groupObject, and hands
 * the shared groups list to a GroupAdapter. In user mode it shows progress and arms a 10 second
 * timer that ends in a server error unless the timer is cancelled. The static accessors and call
 * forwarders let the nested listener classes read the view's private state and drive its private
 * methods.
 */
package com.renrirel.knownuggetssdk.views.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.groupObject;
import com.renrirel.knownuggetssdk.modelClasses.userObject;
import com.renrirel.knownuggetssdk.utils.OnSwipeTouchListener;

import adapters.GroupAdapter;
import adapters.UserAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Nugget share view
 */
public class ShareViewOld extends RelativeLayout {

    /**
     * Host activity from initialize, also used to reach the input method service when hiding the
     * keyboard.
     */
    private Activity activity;
    /**
     * Raw list of groupObject wrappers, filled by showGroups and GroupsLoadContinuation and shared
     * by reference with groupAdapter.
     */
    private List groups;
    /**
     * Source list for the autocomplete adapter. updateUsersTab reads its emptiness to decide
     * whether the input and send button are shown.
     */
    private List<userObject> users;
    /**
     * Users picked from the autocomplete, kept free of duplicate keys by isPresent and read by
     * sendSelection.
     */
    private List<userObject> selectedUsers;
    private MultiAutoCompleteTextView usersAutoComplete;
    private LinearLayout usersLayout, groupsLayout, tabsLayout, tabIndicatorLayout;
    private UserAdapter userAdapter;
    private TextView userTab, groupTab;
    private View userTabIndicator, groupTabIndicator;
    private LinearLayout progressLayout;
    private TextView noUsersText, noGroupsText;
    private TextView sendButton;
    private ListView usersList;
    private ListView groupsList;

    /**
     * Set in initialize; picks between loading groups and starting the timeout, and picks the
     * branch in changeShareButtonBG.
     */
    private boolean groupMode;
    /**
     * Stays null until setupGroupAdapter runs with a non-empty groups list, which is why several
     * readers check it for null.
     */
    private GroupAdapter groupAdapter;
    private TextView noDataText;
    /**
     * The host activity cast to SendListener in initialize.
     */
    private SendListener sendListener;

    /**
     * Cleared with removeCallbacksAndMessages(null), so cancelling removes everything posted to
     * it, not just one runnable.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Cleared on detach and when GroupsLoadContinuation receives its result.
     */
    private Handler pendingHandler = new Handler();
    /**
     * Delay for startTimeout's runnable: 10000 ms, so the server error appears 10 seconds after
     * the view is initialized in user mode.
     */
    private final int timeoutMillis = 10000;

    /**
     * Creates the view without inflating its layout; initialize must follow.
     */
    public ShareViewOld(Context context) {
        super(context);
        initAttributes(context, null);
    }

    // Package-level access for the listener classes of this view

    static TextView userTabOf(ShareViewOld view) {
        return view.userTab;
    }

    static TextView groupTabOf(ShareViewOld view) {
        return view.groupTab;
    }

    static MultiAutoCompleteTextView usersAutoCompleteOf(ShareViewOld view) {
        return view.usersAutoComplete;
    }

    static GroupAdapter groupAdapterOf(ShareViewOld view) {
        return view.groupAdapter;
    }

    static List<userObject> selectedUsersOf(ShareViewOld view) {
        return view.selectedUsers;
    }

    static List groupsOf(ShareViewOld view) {
        return view.groups;
    }

    static SendListener sendListenerOf(ShareViewOld view) {
        return view.sendListener;
    }

    /**
     * Each call forwarder runs the matching private method on the given view. The nested classes
     * are static and reach the view through a field, not through an enclosing instance.
     */
    static void callHideProgress(ShareViewOld view) {
        view.hideProgress();
    }

    static void callShowToast(ShareViewOld view, String message) {
        view.showToast(message);
    }

    static void callShowGroups(ShareViewOld view, List groupList) {
        view.showGroups(groupList);
    }

    static void callSendSelection(ShareViewOld view) {
        view.sendSelection();
    }

    static void callCancelPendingCallbacks(ShareViewOld view) {
        view.cancelPendingCallbacks();
    }

    static void callCancelTimeout(ShareViewOld view) {
        view.cancelTimeout();
    }

    static void callShowGroupsTab(ShareViewOld view) {
        view.showGroupsTab();
    }

    static void callSetupGroupAdapter(ShareViewOld view) {
        view.setupGroupAdapter();
    }

    static void callUpdateUsersTab(ShareViewOld view) {
        view.updateUsersTab();
    }

    static void callShowServerError(ShareViewOld view) {
        view.showServerError();
    }

    /**
     * Bolts continuation for a group fetch. Unlike the one in loadGroups, it clears pendingHandler
     * and has no empty check, so an empty result reaches setupGroupAdapter and shows the no-groups
     * message. It appends to groups without clearing the list first.
     */
    static class GroupsLoadContinuation implements Continuation<List<Group>, Object> {

        /**
         * Must be assigned before the task completes, because then dereferences it on every path.
         */
        ShareViewOld shareView;

        @Override
        public Object then(Task<List<Group>> task) {
            // Drops anything still queued on pendingHandler so it cannot run after the result has
            // been handled.
            ShareViewOld.callCancelPendingCallbacks(shareView);
            ShareViewOld.callHideProgress(shareView);
            // A cancelled or faulted task only shows a toast and leaves groups unchanged.
            if (task.isCancelled() || task.isFaulted()) {
                ShareViewOld.callShowToast(shareView, shareView.getContext().getString(R.string.error_occured));
            } else {
                List result = task.getResult();
                // String.compareTo is case-sensitive by UTF-16 code unit, so "Zeta" (Z = 90) sorts
                // before "alpha" (a = 97). Every group name must be non-null.
                Collections.sort(result, new Comparator<Group>() {
                    @Override
                    public int compare(Group group1, Group group2) {
                        return group1.getName().compareTo(group2.getName());
                    }
                });
                // Wraps each sorted Group, unselected, and appends it in sorted order.
                for (int i = 0; i < result.size(); i++) {
                    groupObject g = new groupObject();
                    g.setGroupName((Group) result.get(i));
                    g.setSelected(false);
                    ShareViewOld.groupsOf(shareView).add(g);
                }
                ShareViewOld.callSetupGroupAdapter(shareView);
            }
            return null;
        }
    }

    /**
     * Maps horizontal swipes onto tab clicks, left to the group tab and right to the user tab, so
     * any click listeners on those tabs run as if tapped.
     */
    static class TabSwipeListener extends OnSwipeTouchListener {

        /**
         * Must be set before a swipe arrives.
         */
        ShareViewOld shareView;

        @Override
        public void onSwipeLeft() {
            ShareViewOld.groupTabOf(shareView).performClick();
        }

        @Override
        public void onSwipeRight() {
            ShareViewOld.userTabOf(shareView).performClick();
        }

        protected TabSwipeListener() {
            super(null);
        }
    }

    /**
     * Dims the send text to alpha 0.4 unless the group adapter reports at least one selected item,
     * in which case it uses full opacity 1.0. Both branches look only at group selections.
     */
    public void changeShareButtonBG(){
        if(groupMode){
            TextView sendText= findViewById(R.id.tvSend);
            if(groupAdapter.getSelectedItems().size()>0)
                sendText.setAlpha((float)1.0);
            else
                sendText.setAlpha((float)0.4);
        }else{
            TextView sendText= findViewById(R.id.tvSend);
            // With no adapter yet, gLen stays 0, so the text is dimmed.
            int gLen=0;
            if(groupAdapter!=null)
                gLen=groupAdapter.getSelectedItems().size();
            if(gLen>0)
                sendText.setAlpha((float)1.0);
            else
                sendText.setAlpha((float)0.4);
        }
    }

    /**
     * Needs initialize first, since both users and usersAutoComplete are set there. The comma
     * tokenizer lets the field hold several comma-separated entries, each completed on its own.
     */
    public void initAutoCompleteAdapter() {
        userAdapter = new UserAdapter(getContext(), 0, users);
        usersAutoComplete.setThreshold(1);//will start working from first character
        usersAutoComplete.setAdapter(userAdapter);//setting the adapter data into the AutoCompleteTextView
        usersAutoComplete.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        usersAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked item is the userObject supplied by UserAdapter.
                userObject u = (userObject) parent.getItemAtPosition(position);
                //Avoid duplicate selection
                if (isPresent(u)) {
                    return;
                }
                // Clears the input, then marks the user selected and records it for sendSelection.
                usersAutoComplete.setText("");
                u.setSelected(true);
                selectedUsers.add(u);
            }
        });
        usersAutoComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the cursor to the end of the text on every tap.
                usersAutoComplete.setSelection(usersAutoComplete.getText().length());
            }
        });
        usersAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Method to initialize the view
     */
    public void initialize(Activity hostActivity, boolean gMode) {
        this.activity = hostActivity;
        this.groupMode = gMode;
        // The check runs before inflation, so a host without SendListener gets a RuntimeException
        // and no views are bound.
        if (!(activity instanceof SendListener)) {
            throw new RuntimeException(activity.toString() + " must implement SendListener");
        }
        sendListener = (SendListener) activity;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this makes the layout's children children of this view, and bindViews looks
        // them up there.
        View mContentView = inflater.inflate(R.layout.view_share_old, this, true);
        bindViews(mContentView);
        // Each call creates fresh empty lists, dropping earlier users, groups and selections.
        this.users = new ArrayList<>();
        this.groups = new ArrayList<>();
        this.selectedUsers = new ArrayList<>();
        // User mode loads nothing here. Progress stays up until the timeout's runnable replaces it
        // with the server error, unless detaching cancels it first.
        if (!groupMode) {
            //Show progress until the timeout fires
            startTimeout();
        } else {
            //Load groups from server
            loadGroups();
        }
    }

    /**
     * Check if user object is already in the list
     *
     * @param u Requested user object
     * @return true if already present in the list
     */
    public boolean isPresent(userObject u) {
        // Linear scan that compares user keys with equals, so each selected user needs a non-null
        // key.
        for (int i = 0; i < selectedUsers.size(); i++) {
            if (selectedUsers.get(i).getUser().getKey().equals(u.getUser().getKey())) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing both handlers on detach stops the timeout runnable and queued messages from
        // touching views after the view leaves the window.
        cancelTimeout();
        cancelPendingCallbacks();
    }    /**
     * Hook for custom attributes of the view; none are read
     *
     * @param context {@link Context}
     * @param attrs   {@link AttributeSet}
     */
    private void initAttributes(Context context, AttributeSet attrs) {
    }    /**
     * Listener interface to report user actions
     */
    public interface SendListener {
        /**
         * Receives the selected user keys as strings plus the group adapter's selected items. The
         * group-mode send button passes an empty user list.
         */
        void onSendPressed(List<String> users, List<String> groups);
    }    /**
     * Hide the soft keyboard
     *
     * @param v focused view on which keyboard is shown
     */
    private void hideKeyboard(View v) {
        // Does nothing before initialize has set the activity.
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }    /**
     * Helper method to load all views
     *
     * @param v View
     */
    private void bindViews(View v) {
        // Every id comes from view_share_old; an id missing from that layout leaves its field
        // null.
        usersAutoComplete = v.findViewById(R.id.usersAutoComplete);
        usersLayout = v.findViewById(R.id.llUsersList);
        groupsLayout = v.findViewById(R.id.llGroupsList);
        tabsLayout = v.findViewById(R.id.llTabs);
        tabIndicatorLayout = v.findViewById(R.id.llTabIndicator);
        progressLayout = v.findViewById(R.id.llProgress);
        noUsersText = v.findViewById(R.id.tvNoUsers);
        noGroupsText = v.findViewById(R.id.tvNoGroups);
        sendButton = v.findViewById(R.id.tvSend);
        noDataText = v.findViewById(R.id.tvNoData);
        userTab = v.findViewById(R.id.tvUserTabName);
        groupTab = v.findViewById(R.id.tvGroupTabName);
        usersList = v.findViewById(R.id.lvUsersList);
        groupsList = v.findViewById(R.id.lvGroupsList);
        userTabIndicator = v.findViewById(R.id.vUserTabIndicator);
        groupTabIndicator = v.findViewById(R.id.vGroupTabIndicator);
    }    /**
     * Removes all callbacks and messages posted to {@link #pendingHandler}.
     */
    private void cancelPendingCallbacks() {
        if (pendingHandler != null) {
            pendingHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels the posted timeout runnable associated with data loading.
     *
     * <p>
     * Removes any scheduled timeout callback from the {@link #timeoutHandler}.
     * </p>
     *
     * <p>
     * Safe to call multiple times and when no timeout is currently scheduled.
     * </p>
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Show the groups tab
     */
    private void showGroupsTab() {
        // Switches to the group tab. The send button appears only when groups exist; otherwise the
        // list's empty view shows the no-groups text.
        groupsLayout.setVisibility(VISIBLE);
        usersLayout.setVisibility(GONE);
        groupTab.setTypeface(null, Typeface.BOLD);
        groupTabIndicator.setVisibility(VISIBLE);
        groupsList.setVisibility(VISIBLE);
        userTab.setTypeface(null, Typeface.NORMAL);
        userTabIndicator.setVisibility(INVISIBLE);
        usersAutoComplete.setVisibility(GONE);
        usersList.setVisibility(GONE);
        if (!groups.isEmpty()) {
            sendButton.setVisibility(VISIBLE);
        } else {
            showNoGroupsMessage();
            sendButton.setVisibility(GONE);
        }
    }

    /**
     * Load groups from server
     */
    private void loadGroups() {
        // Sets up the group-only tabs before the request starts, so progress shows over the groups
        // list.
        prepareGroupsTab();
        showProgress();
        Helper.getGroups(getContext()).continueWith(new Continuation<List<Group>, Object>() {
            @Override
            public Object then(Task<List<Group>> task) {
                hideProgress();
                if (task.isCancelled() || task.isFaulted()) {
                    showToast(getContext().getString(R.string.error_occured));
                } else {
                    // A null or empty result shows a toast and builds no adapter, so groupAdapter
                    // stays null and the send click does nothing.
                    if (task.getResult() != null && !task.getResult().isEmpty()) {
                        //Set adapter
                        showGroups(task.getResult());
                    } else {
                        showToast(getContext().getString(R.string.no_groups_found));
                    }
                }
                return null;
            }
        });
    }

    /**
     * Setup the group adapter
     */
    private void setupGroupAdapter() {
        // An empty list only sets the empty view and leaves any existing adapter as it is.
        if (groups.isEmpty()) {
            showNoGroupsMessage();
        } else {
            // The adapter wraps the same groups list, so later additions to groups are the
            // adapter's data too.
            groupAdapter = new GroupAdapter(getContext(), 0, groups);
            groupsList.setAdapter(groupAdapter);
        }
    }

    /**
     * Prepares the groups tab by hiding user-related UI elements
     * and displaying only the groups tab view.
     *
     * <p>
     * This method updates the visibility and typography of the
     * user and group tabs and ensures that only the groups list
     * is visible to the user.
     * </p>
     */
    private void prepareGroupsTab() {
        // Group mode removes the user tab and its indicator with GONE, whereas showGroupsTab only
        // makes the indicator INVISIBLE.
        userTab.setVisibility(GONE);
        userTabIndicator.setVisibility(GONE);
        usersAutoComplete.setVisibility(GONE);
        usersList.setVisibility(GONE);
        groupTab.setVisibility(VISIBLE);
        groupTab.setTypeface(null, Typeface.BOLD);
        groupTabIndicator.setVisibility(VISIBLE);
        groupsList.setVisibility(VISIBLE);
    }

    /**
     * Show users tab
     */
    private void showUsersTab() {
        usersLayout.setVisibility(VISIBLE);
        groupsLayout.setVisibility(GONE);
        userTab.setTypeface(null, Typeface.BOLD);
        userTabIndicator.setVisibility(VISIBLE);
        usersList.setVisibility(VISIBLE);
        groupTab.setTypeface(null, Typeface.NORMAL);
        groupsList.setVisibility(GONE);
        groupTabIndicator.setVisibility(INVISIBLE);
    }

    /**
     * Set a no groups found message on the list
     */
    private void showNoGroupsMessage() {
        // setEmptyView makes the ListView show this text whenever its adapter is absent or empty.
        noGroupsText.setText(R.string.no_groups_found);
        groupsList.setEmptyView(noGroupsText);
    }

    /**
     * Set a no users found message on the list
     */
    private void showNoUsersMessage() {
        noUsersText.setText(R.string.no_users_found);
        usersList.setEmptyView(noUsersText);
    }

    /**
     * Shows the users tab, then shows the autocomplete and send button only when users exist,
     * falling back to the no-users message.
     */
    private void updateUsersTab() {
        showUsersTab();
        if (!users.isEmpty()) {
            usersAutoComplete.setVisibility(VISIBLE);
            sendButton.setVisibility(VISIBLE);
        } else {
            showNoUsersMessage();
            usersAutoComplete.setVisibility(GONE);
            sendButton.setVisibility(GONE);
        }
    }

    /**
     * Start a timeout handler for data request
     */
    private void startTimeout() {
        showProgress();
        // When the timer fires, it hides progress, clears the handler of anything else queued, and
        // shows the server error.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                cancelTimeout();
                showServerError();
            }
        }, timeoutMillis);
    }

    /**
     * Show error message when server could not be reached
     */
    private void showServerError() {
        // Replaces the tabs and input with the error text; the list layouts are not hidden here.
        noDataText.setVisibility(VISIBLE);
        noDataText.setText(R.string.couldnot_reach_server_msg);
        tabsLayout.setVisibility(GONE);
        tabIndicatorLayout.setVisibility(GONE);
        usersAutoComplete.setVisibility(GONE);
        sendButton.setVisibility(GONE);
    }

    /**
     * Display progress loader
     */
    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
    }

    /**
     * Hide progress loader
     */
    private void hideProgress() {
        progressLayout.setVisibility(GONE);
    }

    /**
     * Show toast
     *
     * @param error Error message to display
     */
    private void showToast(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Get the selected users and fire the send event
     */
    private void sendSelection() {
        // Returns quietly before initialize has set the listener.
        if (sendListener == null) {
            return;
        }
        List<String> usersSelection = new ArrayList<>();
        for (userObject u : selectedUsers) {
            // String.valueOf turns each key into text, for example a key 42 becomes "42".
            usersSelection.add(String.valueOf(u.getUser().getKey()));
        }
        List<String> groupsSelection = new ArrayList<>();
        // With no group adapter, the group selection stays an empty list.
        if (groupAdapter != null) {
            groupsSelection = groupAdapter.getSelectedItems();
        }

        // Fires only if something is selected: 0 users and 2 groups sends, while 0 and 0 does
        // nothing.
        if (usersSelection.size() > 0 || groupsSelection.size() > 0) {
            //send only if the users or groups are selected
            hideKeyboard(usersAutoComplete);
            sendListener.onSendPressed(usersSelection, groupsSelection);
        }
    }

    /**
     * Nugget Share view
     *
     * @param context {@link android.content.Context}
     * @param attrs   {@link AttributeSet}
     */
    public ShareViewOld(Context context, AttributeSet attrs) {
        // Constructor used by layout inflation; it still needs initialize before use.
        super(context, attrs);
        initAttributes(context, attrs);
    }    public ShareViewOld(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void showGroups(List groupList) {
        // Sorts the caller's list in place with the same case-sensitive name order used in
        // GroupsLoadContinuation.
        Collections.sort(groupList, new Comparator<Group>() {
            @Override
            public int compare(Group group1, Group group2) {
                return group1.getName().compareTo(group2.getName());
            }
        });

        // Appends the wrappers to groups, which the adapter built next will share.
        for (int i = 0; i < groupList.size(); i++) {
            groupObject g = new groupObject();
            g.setGroupName((Group) groupList.get(i));
            g.setSelected(false);
            groups.add(g);
        }
        //Set adapter
        setupGroupAdapter();
        // Each showGroups call replaces the send click. It reports only group selections, with an
        // empty user list, and only when at least one group is selected.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupAdapter != null && groupAdapter.getSelectedItems().size() > 0 && sendListener!= null) {
                    sendListener.onSendPressed(new ArrayList<String>(), groupAdapter.getSelectedItems());
                }
            }
        });
    }}
