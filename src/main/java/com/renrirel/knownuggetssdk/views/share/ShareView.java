/*
 * Hosts a recipient picker made of a toolbar, a search field, a tabbed pager of recent contacts,
 * groups and roles, and a send button. The owning activity calls initialize, which inflates the
 * layout, reads the launch intent's extras into mode flags, builds the tab adapter and, unless
 * search is restricted, subscribes to the current user's recentShareContacts node in Firebase. The
 * selectedUsers list is shared by the Firebase callbacks, the user-search result handler and the
 * adapter, and each change is pushed back to the adapter. On send, the selected user, group and
 * role keys are read from the adapter and handed to the activity through ShareViewListener.
 * onActivityResult and onBackPressed are public entry points for the host activity, and detaching
 * clears the selection and removes the child listener.
 */
package com.renrirel.knownuggetssdk.views.share;

import adapters.ShareTabsAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import bolts.Continuation;
import bolts.Task;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;
import com.renrirel.knownuggetssdk.views.forms.FormView;
import com.renrirel.knownuggetssdk.views.share.model.Roles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareView extends RelativeLayout implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle, sendButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView clearImage;
    private EditText searchEdit;
    public ShareTabsAdapter adapter;
    private Activity activity;
    private ShareViewListener listener;
    /**
     * Request code for UserSearchActivity; onActivityResult ignores any result that carries a
     * different code.
     */
    private static int userSearchRequestCode = 121;
    /**
     * Elapsed-realtime timestamp of the last send click that was accepted, used for the 1000 ms
     * debounce in onClick.
     */
    private long lastClickTime = 0;
    /**
     * Index of the selected tab, updated by the tab listener; the search watchers and the etSearch
     * click use it to look up the current page title.
     */
    private int currentTab = 0;
    /**
     * Mode flags copied from the launch intent in initialize; each stays false until then or when
     * its extra is absent.
     */
    private boolean issueCreate, autoShare, shiftCreation, showOnlyUsers, fromTask,
            restrictUser, restrictGroup, restrictRoles, fromMultiSelect, showRoles;
    private String nuggetName = "";
    /**
     * Contacts shown on the recent tab. Firebase additions and search results grow it, removals
     * shrink it, and containsUser keeps user keys unique on the add paths.
     */
    private ArrayList<User> selectedUsers = new ArrayList<>();
    /**
     * Bundle from the "taskViewBundle" extra; it is read only for the nugget name used in the
     * back-press toast.
     */
    private Bundle taskViewBundle;
    private boolean fromForm = false;
    private boolean chatForward = false;
    private boolean singleSelectForm = false;
    /**
     * Preselection taken from FormView.FormDataHolder when a restrict flag is set. It is replaced
     * by empty lists if the holder returns null, and formGroups is passed to the adapter as
     * preselected groups.
     */
    private ArrayList<User> formUsers = new ArrayList<>();
    private ArrayList<String> formGroups = new ArrayList<>();
    private ArrayList<Roles> formRoles = new ArrayList<>();
    private boolean hideGroups = false;
    /**
     * Held so that onDetachedFromWindow can detach the child listener that
     * setRecentShareUserListener added.
     */
    private DatabaseReference recentShareReference;
    private ChildEventListener recentShareListener;


    /**
     * All constructors defer real setup to initialize, because that needs the hosting Activity.
     */
    public ShareView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Undoes the FLAG_NOT_TOUCHABLE set in setRecentShareUserListener. It needs initialize to have
     * run, since activity is assigned there.
     */
    private void enableTouch() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Requires the view's context to be an AppCompatActivity; with any other context the cast
     * throws ClassCastException.
     */
    private AppCompatActivity getAppCompactActivity() {
        return ((AppCompatActivity) getContext());
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Intentionally empty; layout inflation and binding happen in initialize.
     */
    private void init(Context context, AttributeSet attrs) {
    }

    /**
     * Maps the "toolbar_title" extra, compared case-insensitively, so that "task", "issue" and
     * "shift" use their string resources and any other non-empty text is shown as given. A null
     * intent or an empty title leaves the current text unchanged.
     */
    private void setToolbarTitle(Intent intent) {
        if (intent != null) {
            String title = intent.getStringExtra("toolbar_title");
            if (title != null && !title.isEmpty()) {
                if (title.equalsIgnoreCase("task")) {
                    if (toolbarTitle != null)
                        toolbarTitle.setText(getContext().getString(R.string.send_task));
                } else if (title.equalsIgnoreCase("issue")) {
                    if (toolbarTitle != null) {
                        toolbarTitle.setText(getContext().getString(R.string.send_issue));
                    }
                } else if (title.equalsIgnoreCase("shift")) {
                    if (toolbarTitle != null) {
                        toolbarTitle.setText(getContext().getString(R.string.shift_share_toolbar_title));
                    }
                } else {
                    if (toolbarTitle != null)
                        toolbarTitle.setText(title);
                }
            }
        }

        // Users-only and multi-select modes override whatever title was chosen above with an empty
        // title and relabel the send button Done.
        if (showOnlyUsers || fromMultiSelect) {
            if (toolbarTitle != null)
                toolbarTitle.setText("");
            if (sendButton != null)
                sendButton.setText(R.string.done);
        }

        // With no restriction, the search field cannot take focus, and a tap goes to onClick,
        // which opens UserSearchActivity instead of filtering in place.
        if(!restrictUser && !restrictGroup) {
            searchEdit.setFocusable(false);
            searchEdit.setOnClickListener(this);
        }
    }

    /**
     * Call once after construction. It throws RuntimeException if the activity does not implement
     * ShareViewListener. bindViews must come before setupToolbar and setViewPager because both use
     * the bound views. Extras are read from the view's own context, not from the activity
     * argument.
     */
    public void initialize(Activity activity) {
        this.activity = activity;
        if (!(this.activity instanceof ShareViewListener)) {
            throw new RuntimeException(this.activity.toString() + " must implement ShareViewListener");
        } else
            this.listener = (ShareViewListener) this.activity;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_share, this, true);
        this.bindViews(view);
        this.setupToolbar();
        Intent extras = ((Activity) getContext()).getIntent();
        // When there is no intent, the tabs are built with every flag at its default value.
        if (extras != null) {
            boolean fromIssue = extras.getBooleanExtra("isFromIssue", false);
            issueCreate = extras.getBooleanExtra("isIssueCreate", false);
            fromTask = extras.getBooleanExtra("isFromTask", false);
            autoShare = extras.getBooleanExtra("isAutoShare", false);
            shiftCreation = extras.getBooleanExtra("isShiftCreation", false);
            showOnlyUsers = extras.getBooleanExtra("showOnlyUsers", false);
            singleSelectForm = extras.getBooleanExtra("isSingleSelectForm", false);
            restrictUser = extras.getBooleanExtra("restrictUser", false);
            restrictGroup = extras.getBooleanExtra("restrictGroup", false);
            restrictRoles = extras.getBooleanExtra("restrictRoles", false);
            this.taskViewBundle = extras.getBundleExtra("taskViewBundle");
            fromForm = extras.getBooleanExtra("isFromForm", false);
            fromMultiSelect = extras.getBooleanExtra("isFromMultiSelect", false);
            chatForward = extras.getBooleanExtra("isChatForward", false);
            showRoles = extras.getBooleanExtra("showRoles", false);
            hideGroups = extras.getBooleanExtra("hideGroups",false);

            // A form that restricts recipients preloads its users, groups and roles instead of
            // showing recent contacts.
            if (restrictUser || restrictGroup || restrictRoles) {
                formUsers = FormView.FormDataHolder.getUsers();
                formGroups = FormView.FormDataHolder.getGroups();
                formRoles = FormView.FormDataHolder.getRoles();

                if (formUsers == null) {
                    formUsers = new ArrayList<>();
                }
                if (formGroups == null) {
                    formGroups = new ArrayList<>();
                }
                if (formRoles == null) {
                    formRoles = new ArrayList<>();
                }

                // resolveUser runs 500 ms later, after setViewPager below has created the adapter;
                // resolveUser skips every adapter update while adapter is null.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resolveUser(formUsers, formGroups, formRoles);
                            }
                        });
                    }
                }, 500);
            }

            // If taskViewBundle is null or holds no Nugget, the exception is caught and nuggetName
            // stays "".
            try {
                nuggetName = ((Nugget) this.taskViewBundle.getSerializable("nugget")).getName();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // fromIssue makes the pager open on its second page.
            this.setViewPager(fromIssue);

            // The recent-contacts subscription is used only when the search field opens
            // UserSearchActivity, which is the same condition as in setToolbarTitle.
            if (!restrictUser && !restrictGroup) {
                this.setRecentShareUserListener();
            }

            ColorUtil.setToolbarTitleColor(getContext(), toolbarTitle);
            ColorUtil.setToolbarTitleColor(getContext(), sendButton);

        } else {
            this.setViewPager(false);
        }
        // Runs on both branches, after the flags are set, so the users-only and multi-select
        // overrides see their final values; a null intent is handled inside.
        this.setToolbarTitle(extras);
    }

    /**
     * Builds the tab titles in this order: recent contacts first, groups unless showOnlyUsers,
     * roles if showRoles, and then groups removed again if hideGroups. For example, showRoles plus
     * hideGroups gives [recent, groups, roles] and then [recent, roles], so index 1 becomes roles.
     * A single remaining title hides the tab bar.
     */
    private void setViewPager(boolean selectIssuesTab) {
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add(0, this.getContext().getString(R.string.recent_contacts));
        if (!showOnlyUsers) tabTitles.add(1, this.getContext().getString(R.string.groups));
        else {
            if (tabLayout != null)
                tabLayout.setVisibility(GONE);
        }
        if (showRoles) tabTitles.add(this.getContext().getString(R.string.roles));

        if (hideGroups) {
            // Removes by string equality, so this depends on the title being built from the same
            // R.string.groups resource above.
            tabTitles.remove(this.getContext().getString(R.string.groups));
        }

        if (tabTitles.size() == 1 && tabLayout != null)
            tabLayout.setVisibility(GONE);

        adapter = new ShareTabsAdapter();
        adapter.setShowOnlyUsers(showOnlyUsers);
        adapter.setChatForward(chatForward);
        adapter.setSingleSelect(singleSelectForm);
        adapter.setPreselectedGroups(formGroups);
        adapter.setTabTitles(tabTitles);
        // Keeps one page on each side alive; with at most three tabs, the neighbours of the
        // current page stay in memory.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // Each tab switch clears the search text. Through the TextWatcher, that posts empty filter
        // events under the new tab's title.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                searchEdit.setText("");

                // The recent tab stays tap-only when unrestricted, because its search goes through
                // UserSearchActivity; the other tabs accept typed filter text.
                if ((currentTab == 0) && (!restrictUser && !restrictGroup)) {
                    searchEdit.setFocusable(false);
                } else {
                    searchEdit.setFocusableInTouchMode(true);
                    searchEdit.setFocusable(true);
                }

                // In single-select form mode, coming back to the recent tab while a selection
                // exists asks whether to clear it.
                if (singleSelectForm && currentTab == 0) {
                    if (adapter.getSelection().size() > 0) {
                        //something is already selected on another tab
                        //ask whether to clear that selection
                        AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.clear_roles, R.string.clear_roles_msg, true, false, new AlertDialogHelper.OkCancelListener() {
                            @Override
                            public void onOkClicked() {
                                adapter.clearSelection();
                            }

                            @Override
                            public void onCancelClicked() {
                                // Cancel returns to the second tab, which is groups or roles
                                // depending on the titles setViewPager built.
                                tabLayout.getTabAt(1).select();
                            }
                        });
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Passing false for autoRefresh means the tabs are built once from the adapter's current
        // titles and are not rebuilt when the adapter changes.
        tabLayout.setupWithViewPager(viewPager, false);
        if (selectIssuesTab) viewPager.setCurrentItem(1, true);
        else viewPager.setCurrentItem(0, true);
    }

    /**
     * Handles only successful UserSearchActivity results. Returned users are merged into
     * selectedUsers by key: for example, existing a,b plus returned a,c gives a,b,c, and a is
     * marked selected.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == userSearchRequestCode) {
            if (data != null && data.getSerializableExtra("selectedUsers") != null) {
                ArrayList<User> users = (ArrayList<User>) data.getSerializableExtra("selectedUsers");
                Intent intent = new Intent();
                // In users-only mode, the first returned user goes back to the caller and finish
                // is requested; the merge below still runs, because finish does not end this
                // method.
                if (users.size() > 0 && showOnlyUsers) {
                    intent.putExtra("user", (Serializable) users.get(0));
                    this.getAppCompactActivity().setResult(Activity.RESULT_OK, intent);
                    this.getAppCompactActivity().finish();
                }
                for (User user : users) {
                    if (!this.containsUser(selectedUsers, user))
                        selectedUsers.add(user);
                }
                showContacts(selectedUsers);
                // In multi-select single-select mode, the result is forwarded at once, with group
                // and role lists taken from the same result intent.
                if (fromMultiSelect && singleSelectForm) {
                    List<String> userKeys = new ArrayList<>();
                    for (User user : users) {
                        userKeys.add(user.getKey());
                    }
                    listener.onSendClicked(userKeys,
                            data.getStringArrayListExtra("selectedGroups"),
                            data.getStringArrayListExtra("selectedRoles"));
                }
            }
        }
    }

    /**
     * Matches on getKey and, as a side effect, marks the matching list element as selected. It
     * returns false for a null or empty list, a null user or a null user key.
     */
    private boolean containsUser(ArrayList<User> list, User user) {
        if (list != null && list.size() > 0 && user != null && user.getKey() != null) {
            for (User user2 : list) {
                if (user2.getKey().equals(user.getKey())) {
                    user2.setSelected(true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The four-argument overload is used only by the shift flow to pass isAllSelected. Regular
     * sends and multi-select search results use the three-argument form.
     */
    public interface ShareViewListener {
        void onSendClicked(List<String> users, List<String> userGroups, List<String> roles, boolean allSelected);

        void onSendClicked(List<String> users, List<String> userGroups, List<String> roles);

    }

    /**
     * A confirmation toast is shown after a task or issue is created, unless it was auto-shared.
     * The activity finishes either way, and exceptions are dropped.
     */
    public void onBackPressed() {
        try {
            if (fromTask && !autoShare) {
                AlertDialogHelper.showTitleMessageToast(getContext(), R.string.submitted, getContext().getString(R.string.task_created_successfully) + " -" + nuggetName);
            } else if (issueCreate && !autoShare) {
                AlertDialogHelper.showTitleMessageToast(getContext(), R.string.submitted, R.string.issue_create_msg);
            }
            getAppCompactActivity().finish();
        } catch (Exception e) {

        }

    }


    /**
     * The keyboard is dismissed before the debounce check, so even an ignored click hides it.
     * lastClickTime advances only on accepted clicks: clicks at 10000, 10600 and 11200 ms accept
     * the first and third.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSend) {
            this.dismissKeyboard();
            if (android.os.SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = android.os.SystemClock.elapsedRealtime();
            // Shift creation has its own send path, which can report that everything is selected.
            if (shiftCreation) {
                sendShiftShare();
                return;
            }
            this.sendShare();
        } else if (v.getId() == R.id.etSearch) {
            if (adapter.getPageTitle(currentTab).toString().equalsIgnoreCase(this.getContext().getString(R.string.recent_contacts))) {
                if (!restrictUser && !restrictGroup) {
                    Intent userSearchIntent = new Intent(getContext(), UserSearchActivity.class);
                    userSearchIntent.putExtra("singleSelect", this.singleSelectForm);
                    if (fromForm)
                        userSearchIntent.putExtra("viewName", "share_form");
                    this.getAppCompactActivity().startActivityForResult(userSearchIntent, userSearchRequestCode);
                }
            }
        }
    }


    /**
     * The one-shot value listener removes itself after its first callback, so only the child
     * listener needs removing here; nulling it stops a second removal.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            adapter.clearSelection();
        }
        if (recentShareReference != null && recentShareListener != null) {
            recentShareReference.removeEventListener(recentShareListener);
            recentShareListener = null;
        }
    }


    /**
     * The selectedUsers parameter shadows the field; from initialize it is formUsers. For each
     * group, member keys are fetched, then their users, and active users that have a phone and are
     * not yet in the list are appended, re-sorted by name and pushed to the adapter.
     */
    public void resolveUser(final ArrayList<User> selectedUsers, ArrayList<String> selectedGroups, ArrayList<Roles> selectedRoles) {
        if (selectedGroups != null && !selectedGroups.isEmpty() && selectedUsers != null) {
            for (String group : selectedGroups) {
                Helper.getGroupMembers(getContext(), group).continueWith(new Continuation<ArrayList<String>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<String>> task) throws Exception {
                        if (!task.isCancelled() && !task.isFaulted()) {
                            Helper.getUsers(getContext(), task.getResult()).continueWith(new Continuation<List<User>, Object>() {
                                @Override
                                public Object then(Task<List<User>> task) throws Exception {
                                    if (!task.isCancelled() && !task.isFaulted()) {
                                        for (User user : task.getResult()) {
                                            // getPhone is checked only when isHasPhone is false; a
                                            // user passes with either a phone flag or a non-empty
                                            // phone string.
                                            if (!containsUser(selectedUsers, user) && user.isIsActive() && (user.isHasPhone() || !user.getPhone().isEmpty()))
                                                selectedUsers.add(user);
                                        }
                                        if (adapter != null) {
                                            Collections.sort(selectedUsers, (user1, user2) -> {
                                                return compareUsers(user1, user2);
                                            });
                                            adapter.setContacts(selectedUsers);
                                        }
                                    }
                                    return null;
                                }
                            });
                        }
                        return null;
                    }
                });
            }
        }
        // Shows the list as it stands now, before any group lookup finishes; each finished lookup
        // pushes the list again.
        if (selectedUsers != null && !selectedUsers.isEmpty() && adapter != null) {
            Collections.sort(selectedUsers, (user, user2) -> compareUsersByName(user, user2));
            adapter.setContacts(selectedUsers);
        }
        if (selectedRoles != null && !selectedRoles.isEmpty() && adapter != null) {
            adapter.setRoles(selectedRoles);
        }
    }

    /**
     * Orders by first name, then last name, using case-sensitive String.compareTo. Equal first
     * names and last names "Y" and "X" give a positive result, so "X" sorts first.
     */
    private static int compareUsersByName(User user, User user2) {
        int f2 = user.getFirstName().compareTo(user2.getFirstName());
        return f2 != 0 ? f2 : user.getLastName().compareTo(user2.getLastName());
    }


    /**
     * Clears the touch block on every update. This is how the block set in
     * setRecentShareUserListener normally ends once a contact has been shown.
     */
    public void showContacts(ArrayList<User> users) {
        this.enableTouch();
        if (adapter != null)
            adapter.setContacts(users);
    }

    /**
     * Listens at clientOrgRef/organization/recentShareContacts/user uid, and each child key is
     * looked up as a user. Touch comes back when a contact is shown, when a lookup yields nothing
     * to add, when the 5-second timer fires, on cancellation, or when the one-shot read finds the
     * node empty.
     */
    public void setRecentShareUserListener() {
        // block touches while recent contacts load; re-enabled after 5 seconds at the latest
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Handler handler = new Handler();
        handler.postDelayed(ShareView.this::enableTouch, 5000);

        String root = DataUtils.getOrganization(this.getContext());
        DatabaseReference reference = Helper.clientOrgRef(this.getContext()).child(root)
                .child("recentShareContacts").child(Helper.getUserUid(this.getContext()));
        // keepSynced keeps this node cached locally by the Firebase client, so it can still be
        // read while offline.
        reference.keepSynced(true);
        recentShareReference = reference;
        // addChildEventListener returns the listener itself, which is stored for removal in
        // onDetachedFromWindow.
        recentShareListener = reference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                ShareView.this.addRecentContact(snapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                ShareView.this.removeRecentContact(snapshot);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                enableTouch();
            }
        });

        // One-shot read: an empty or missing node produces no child events, so this is the only
        // callback that can lift the touch block right away in that case.
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists() || snapshot.getValue() == null) {
                    enableTouch();
                }
                reference.removeEventListener(this);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                enableTouch();
                reference.removeEventListener(this);
            }
        });
    }

    /**
     * Looks up the user from the snapshot key and removes it using List.contains and remove, which
     * rely on User.equals rather than the key comparison that containsUser uses.
     */
    private void removeRecentContact(DataSnapshot snapshot) {
        if (snapshot.getValue() != null && snapshot.getValue() != null && snapshot.getKey() != null) {
            Helper.getUser(getContext(), snapshot.getKey()).continueWith(new Continuation<User, Object>() {
                @Override
                public Object then(Task<User> task) throws Exception {
                    if (task.getResult() != null) {
                        if (selectedUsers != null && selectedUsers.contains(task.getResult())) {
                            selectedUsers.remove(task.getResult());
                            showContacts(selectedUsers);
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Inactive users, failed lookups and duplicates re-enable touch directly; a new active user is
     * appended and shown, which also re-enables touch.
     */
    private void addRecentContact(DataSnapshot snapshot) {
        if (snapshot.getValue() != null && snapshot.getKey() != null) {
            Helper.getUser(getContext(), snapshot.getKey()).continueWith(new Continuation<User, Object>() {
                @Override
                public Object then(Task<User> task) throws Exception {
                    if (task.getResult() != null && task.getResult().isIsActive()) {
                        if (selectedUsers != null && !containsUser(selectedUsers, task.getResult())) {
                            selectedUsers.add(task.getResult());
                            showContacts(selectedUsers);
                        } else {
                            enableTouch();
                        }
                    } else {
                        enableTouch();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Same first-name then last-name ordering as compareUsersByName; the group resolution in
     * resolveUser uses it.
     */
    private static int compareUsers(User user, User user2) {
        int f2 = user.getFirstName().compareTo(user2.getFirstName());
        return f2 != 0 ? f2 : user.getLastName().compareTo(user2.getLastName());
    }


    /**
     * userKeys holds the adapter's selected group keys and recentKeys holds its selected user
     * keys; listener.onSendClicked receives them as users, groups, roles.
     */
    private void sendShare() {
        if (listener != null) {
            if (adapter != null) {
                List<String> userKeys = adapter.getSelectedGroupKeys();
                List<String> recentKeys = adapter.getSelectedUserKeys();
                List<User> sendUsers = adapter.getSelectedUsers();
                List<String> selectedRoles = adapter.getSelectedRoleKeys();

                Intent intent = new Intent();
                // In users-only mode, the first selected user is returned and finish is requested,
                // but the checks below still run and can call the listener as well.
                if (sendUsers.size() > 0 && showOnlyUsers) {
                    intent.putExtra("user", (Serializable) sendUsers.get(0));
                    this.getAppCompactActivity().setResult(Activity.RESULT_OK, intent);
                    this.getAppCompactActivity().finish();
                }

                if (recentKeys.size() > 0 || userKeys.size() > 0 || selectedRoles.size() > 0) {
                    if (chatForward) {
                        // Chat forwarding caps users plus groups at 5, and roles are not counted.
                        // For example, 3 users and 3 groups (6) are rejected, while 2 and 3 (5)
                        // are sent.
                        if ((userKeys.size() + recentKeys.size()) > 5) {
                            Toast.makeText(
                                    getContext(),
                                    "You can only share with up to 5 chats",
                                    Toast.LENGTH_SHORT
                            ).show();
                            return;
                        } else {
                            Toast.makeText(
                                    getContext(),
                                    "Sending messages...\u201d",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                    listener.onSendClicked(recentKeys, userKeys, selectedRoles);
                } else this.showNoRecipientDialog();
            } else this.showNoRecipientDialog();
        }
    }

    /**
     * When the adapter reports that everything is selected, the listener is called with true even
     * if every key list is empty; otherwise at least one user, group or role key is needed.
     */
    private void sendShiftShare() {
        if (listener != null) {
            if (adapter != null) {
                List<String> userKeys = adapter.getSelectedGroupKeys();
                List<String> recentKeys = adapter.getSelectedUserKeys();

                if (adapter.isAllSelected()) {
                    listener.onSendClicked(recentKeys, userKeys, adapter.getSelectedRoleKeys(), true);
                } else if (recentKeys.size() > 0 || userKeys.size() > 0 || adapter.getSelectedRoleKeys().size() > 0) {
                    listener.onSendClicked(recentKeys, userKeys, adapter.getSelectedRoleKeys(), false);
                } else this.showNoRecipientDialog();
            } else this.showNoRecipientDialog();
        }
    }

    /**
     * Nothing is shown while the activity is finishing. The message mentions roles when the roles
     * tab exists, both buttons only close the dialog, and exceptions are dropped.
     */
    private void showNoRecipientDialog() {
        try{
            if(!getAppCompactActivity().isFinishing()){
                int error = showRoles ? R.string.no_recipient_msg_with_role :
                        R.string.no_recipient_msg;
                AlertDialogHelper.showTitleMessageDialog(this.getContext(), R.string.add_recipient, error
                        , false, false, new AlertDialogHelper.OkCancelListener() {
                            @Override
                            public void onOkClicked() {

                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Every edit posts filter events on the default EventBus, tagged with the current tab's title
     * and the text. The clear icon appears only when the text has something other than whitespace.
     * adapter is read on each event, so setViewPager must have created it before any text changes.
     */
    private void setupListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                CharSequence tabTitle = ShareView.this.adapter.getPageTitle(currentTab);
                if (tabTitle != null) {
                    String title = tabTitle.toString();
                    EventBus.getDefault().post(new FilterOnTextChangeEvent(title, charSequence.toString()));
                    if (charSequence.toString().trim().isEmpty()){
                        if(clearImage!= null)
                            clearImage.setVisibility(GONE);
                    }
                    else{
                        if(clearImage!= null)
                            clearImage.setVisibility(VISIBLE);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                CharSequence tabTitle = ShareView.this.adapter.getPageTitle(currentTab);
                if (tabTitle != null) {
                    String title = tabTitle.toString();
                    EventBus.getDefault().post(new FilterOnAfterTextChangeEvent(title, editable.toString()));
                }
            }
        });
        // An IME search action posts the lowercased text and consumes the action only when the
        // current tab has a title; any other action returns false and falls through to default
        // handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence tabTitle = ShareView.this.adapter.getPageTitle(currentTab);
                    if (tabTitle != null) {
                        String title = tabTitle.toString();
                        EventBus.getDefault().post(new FilterOnEditorActionEvent(title, ShareView.this.searchEdit.getText().toString().toLowerCase()));
                        return true;
                    }
                }
                return false;
            }
        });
        // Clearing the text triggers the watcher above, which hides this icon and posts empty
        // filter events.
        clearImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
    }

    /**
     * Installs the toolbar as the support action bar and routes the up arrow to this view's
     * onBackPressed, so the back-press toast applies there too. The soft keyboard starts hidden,
     * and exceptions are dropped.
     */
    private void setupToolbar() {
        try {
            this.getAppCompactActivity().setSupportActionBar(toolbar);
            if (this.getAppCompactActivity().getSupportActionBar() != null) {
                this.getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getAppCompactActivity().getSupportActionBar().setHomeButtonEnabled(true);
                toolbar.setNavigationOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }

            if (this.getAppCompactActivity().getWindow() != null)
                this.getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {

        }

    }

    /**
     * Looks the views up in the inflated layout and routes the send button to onClick.
     * setupListeners runs last because it needs searchEdit and clearImage bound.
     */
    private void bindViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbarTitle = view.findViewById(R.id.tvToolbarTitle);
        sendButton = view.findViewById(R.id.tvSend);
        tabLayout = view.findViewById(R.id.tlShare);
        viewPager = view.findViewById(R.id.vpShare);
        clearImage = view.findViewById(R.id.ivClear);
        searchEdit = view.findViewById(R.id.etSearch);
        sendButton.setOnClickListener(this);
        this.setupListeners();
    }

    /**
     * Hides the keyboard through Config; any exception is ignored, so a send click goes ahead
     * either way.
     */
    private void dismissKeyboard() {
        try {
            Config.dismissKeyboard(this.getAppCompactActivity());
        } catch (Exception e) {

        }

    }
}
