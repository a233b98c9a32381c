/*
 * Shows a list of members in GroupMemberListView, loaded from one of three sources chosen by the
 * launching intent: task members, issue members, or the members of the group named by groupKey.
 * onCreate reads the extras into fields and starts one asynchronous Bolts load. That load's
 * continuation hands the resulting User list to the view through setGroupList. The activity is
 * also the view's selection listener, so tapping a member opens ChatActivity for that user unless
 * the intent marked the screen as a share page or disabled clicks.
 */
package com.renrirel.knownuggets.service.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggetssdk.activities.chat.ChatActivity;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.fbHelpers.groups.GroupsHelper;
import com.renrirel.knownuggetssdk.modelClasses.IssueFbHelper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.chat.GroupMemberListView;
import com.renrirel.knownuggetssdk.views.tasknew.TaskFBHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListActivity extends BaseActivity implements GroupMemberListView.GroupMemberSelectListener {

    Toolbar mToolBar;

    GroupMemberListView mGroupMemberListView;

    ArrayList<User> userList = new ArrayList<>();

    private String issueId;

    private boolean isTask;

    private boolean isIssue;

    private boolean isIssueOrTodo;

    TextView mToolbarTitle;

    /**
     * Default toolbar text, replaced only when the intent carries a non-null page_title extra.
     */
    String pageTitle = "Group members";

    /**
     * Accumulates the users fetched for groupKey; the group load appends to it and then passes the
     * whole list to the view.
     */
    ArrayList<User> groupMemberUserList = new ArrayList<>();

    /**
     * An empty string means no group, and getGroupMemberList then loads nothing, so the list stays
     * empty.
     */
    String groupKey = "";

    /**
     * If either this or disableUserClick is set by the intent, onContactSelected ignores taps.
     */
    boolean isFromSharePage = false;

    boolean disableUserClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renrirel.knownuggets.service.R.layout.activity_group_member_list);
        // Must run before setSupportActionBar, which needs mToolBar, and before mToolbarTitle is
        // used below.
        initViews();
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {

            isFromSharePage = intent.getBooleanExtra("isFromSharePage", false);
            disableUserClick = intent.getBooleanExtra("disableUserClick", false);
            if (intent.getExtras() != null) {
                isIssueOrTodo = intent.getExtras().getBoolean("isIssueTodo", false);
                isIssue = intent.getExtras().getBoolean("issueId", false);
                isTask = intent.getExtras().getBoolean("isTask", false);
            }
            if (intent.getStringExtra("page_title") != null) {
                pageTitle = intent.getStringExtra("page_title");
            }
            if (intent.getExtras() != null) {
                if (intent.getExtras().get("groupKey") != null)
                    groupKey = (String) intent.getExtras().get("groupKey");
            }
            // Source choice: with isIssueTodo set, isTask picks task members over issue members,
            // and a missing issueId loads nothing; otherwise the group path runs, which in turn
            // needs a non-empty groupKey. Example: isIssueTodo=true, isTask=false and issueId
            // present leads to resolveIssueMembers.
            if (isIssueOrTodo && intent.getExtras() != null) {
                issueId = (String) intent.getExtras().get("issueId");
                if (isTask && issueId != null) {
                    resolveTaskMembers();
                } else if (issueId != null) {
                    resolveIssueMembers();
                }
            } else
                getGroupMemberList();
            // The built-in title is blanked so that only the custom tvToolbarTitle view shows
            // pageTitle.
            getSupportActionBar().setTitle("");
            mToolbarTitle.setText(pageTitle);
        }
        setToolbarTitle(pageTitle);
    }


    private void initViews() {
        mToolBar = findViewById(R.id.toolbar);
        mGroupMemberListView = findViewById(R.id.group_member_list_view);
        mToolbarTitle = findViewById(R.id.tvToolbarTitle);
    }

    /**
     * Pushes the accumulated group list to the view; the null check skips the update when the
     * layout has no list view.
     */
    private void resolveGroupMembers() {
        if (mGroupMemberListView != null) mGroupMemberListView.setGroupList(groupMemberUserList);
    }

    private void resolveIssueMembers() {
        IssueFbHelper.getIssueMembers(this, issueId).continueWith(new Continuation<ArrayList<User>, Object>() {
            @Override
            public Object then(Task<ArrayList<User>> task) throws Exception {
                // A faulted or cancelled fetch leaves the view unchanged, and no error is shown.
                if (!task.isFaulted() && !task.isCancelled()) {
                    if (mGroupMemberListView != null) mGroupMemberListView.setGroupList(task.getResult());
                }
                return null;
            }
        });
    }

    /**
     * Same flow as resolveIssueMembers, but the id in issueId is passed to TaskFBHelper to fetch
     * task members.
     */
    private void resolveTaskMembers() {
        TaskFBHelper.Companion.getTaskMembers(this, issueId).continueWith(new Continuation<ArrayList<User>, Object>() {
            @Override
            public Object then(Task<ArrayList<User>> task) throws Exception {
                if (!task.isFaulted() && !task.isCancelled())
                    if (mGroupMemberListView != null)
                        mGroupMemberListView.setGroupList(task.getResult());
                return null;
            }
        });
    }

    /**
     * Chains two asynchronous steps: fetch the group's member ids, then resolve those ids to User
     * objects; the final continuation appends the users to groupMemberUserList and refreshes the
     * view.
     */
    public void getGroupMemberList() {
        if (groupKey != null && !groupKey.isEmpty()) {
            GroupsHelper.getGroupMembers(this, groupKey)
                    .continueWithTask(new Continuation<ArrayList<String>, Task<List<User>>>() {
                        @Override
                        public Task<List<User>> then(Task<ArrayList<String>> task) throws Exception {
                            ArrayList<String> ids = new ArrayList<>();
                            // A null id result becomes an empty list, so Helper.getUsers always
                            // receives a non-null list.
                            if (task.getResult() != null)
                                ids.addAll(task.getResult());
                            return Helper.getUsers(GroupMemberListActivity.this,ids);
                        }
                    })
                    .continueWith(new Continuation<List<User>, Object>() {
                        @Override
                        public Object then(Task<List<User>> task) throws Exception {
                            // Results are appended rather than swapped in, so running this method
                            // a second time would add the same users again.
                            if (task.getResult() != null && groupMemberUserList != null) {
                                groupMemberUserList.addAll(task.getResult());
                                resolveGroupMembers();
                            }
                            return null;
                        }
                    });
        }
    }

    @Override
    public void onContactSelected(User user) {

        if (!isFromSharePage && !disableUserClick) {
            Intent intent = new Intent(this, ChatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            bundle.putBoolean("isFromGroupMember", true);
            intent.putExtras(bundle);
            // Request code 551 tags this launch in any result returned to this activity.
            startActivityForResult(intent, 551);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
