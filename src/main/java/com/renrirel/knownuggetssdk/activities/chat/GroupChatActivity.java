package com.renrirel.knownuggetssdk.activities.chat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggets.service.activities.chat.GroupMemberListActivity;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.views.chat.GroupChatViewNew;

import java.util.ArrayList;

/**
 * Hosts GroupChatViewNew, which reads "groupList" (a Group) or "groupId" from this intent. The
 * group list that started it (request 552) reloads when the result carries "refresh_view".
 */
public class GroupChatActivity extends BaseToolbarActivity implements GroupChatViewNew.GroupChatViewListener {

    private GroupChatViewNew chatView;
    private Toolbar mToolbar;
    private TextView tvTitle;
    private RelativeLayout rlSearch;
    private EditText etSearch;
    private MenuItem muteItem;
    private Group group;
    private DatabaseReference muteDbReference;
    private ValueEventListener muteValueEventListener;
    private boolean isChatMuted = false;
    private boolean isInSearchMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_kn_group_chat);
        initViews();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // The view may have reported its group while the layout was inflated.
        if (group != null) {
            setToolbarTitle(group.getName());
            setMuteListener();
        }
    }

    private void initViews() {
        chatView = findViewById(AppResources.id.groupChatView);
        mToolbar = findViewById(AppResources.id.toolbar);
        rlSearch = findViewById(AppResources.id.rlSearch);
        etSearch = findViewById(AppResources.id.etSearch);
        ImageView ivArrowUp = findViewById(AppResources.id.ivUpArrow);
        ImageView ivArrowDown = findViewById(AppResources.id.ivDownArrow);
        tvTitle = findViewById(AppResources.id.tvToolbarTitle);

        applyOrgColorTheme();

        if (ivArrowDown != null) {
            ivArrowDown.setOnClickListener(view -> {
                if (chatView != null) {
                    chatView.onSearchArrowDown();
                }
            });
        }
        if (ivArrowUp != null) {
            ivArrowUp.setOnClickListener(view -> {
                if (chatView != null) {
                    chatView.onSearchArrowUp();
                }
            });
        }
        if (etSearch != null) {
            etSearch.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && chatView != null) {
                    if (NetworkUtils.isConnected(GroupChatActivity.this)) {
                        chatView.performSearch(etSearch.getText().toString().trim());
                    } else {
                        showToast(AppResources.string.no_internet_connection);
                    }
                }
                return false;
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chatView != null) {
            chatView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Marks the group seen through the view, and asks the caller's list to reload when a message
     * was sent or received here.
     */
    @Override
    public void onBackPressed() {
        if (chatView != null) {
            chatView.onBackPressed();
            if (chatView.isNewMessageSentOrReceived()) {
                Intent result = new Intent();
                result.putExtra("refresh_view", true);
                setResult(RESULT_OK, result);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (chatView != null) {
            chatView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chatView != null) {
            chatView.cleanUp();
        }
        removeMuteListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.menu.kn_menu_chat, menu);
        muteItem = menu.findItem(AppResources.id.chat_mute_action);
        if (muteItem != null) {
            muteItem.setTitle(isChatMuted ? AppResources.string.unmute : AppResources.string.mute);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (muteItem != null) {
            muteItem.setTitle(isChatMuted ? AppResources.string.unmute : AppResources.string.mute);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppResources.id.media_action) {
            if (group != null) {
                Intent i = new Intent(this, ChatMediaCenterActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("isGroup", true);
                b.putSerializable("groupKey", group.getKey());
                i.putExtras(b);
                startActivity(i);
            }
            if (chatView != null) {
                chatView.pauseAudio();
            }
        } else if (item.getItemId() == AppResources.id.group_member_list_action) {
            if (chatView != null) {
                chatView.showMemberList(chatView.getGroupName());
            }
        } else if (item.getItemId() == AppResources.id.chat_mute_action) {
            if (chatView != null) {
                if (item.getTitle().equals(getString(AppResources.string.mute))) {
                    chatView.onMuteClicked();
                } else if (item.getTitle().equals(getString(AppResources.string.unmute))) {
                    chatView.onUnMuteClicked();
                }
            }
        } else if (item.getItemId() == AppResources.id.media_search) {
            if (chatView != null) {
                isInSearchMode = true;
                chatView.hideFooter();
                if (tvTitle != null) {
                    tvTitle.setVisibility(View.GONE);
                }
                if (rlSearch != null) {
                    rlSearch.setVisibility(View.VISIBLE);
                }
                if (etSearch != null) {
                    new Handler().postDelayed(() -> {
                        etSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
                    }, 500);
                }
            }
        } else if (item.getItemId() == android.R.id.home) {
            // Up first leaves search mode; otherwise it acts as Back.
            if (isInSearchMode) {
                isInSearchMode = false;
                if (rlSearch != null) {
                    rlSearch.setVisibility(View.GONE);
                }
                if (tvTitle != null) {
                    tvTitle.setVisibility(View.VISIBLE);
                }
                if (chatView != null) {
                    chatView.showFooter();
                    chatView.hideSearchIndicator();
                }
            } else {
                onBackPressed();
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            PermissionDialogHelper.alertUserForPermission(this, requestCode);
        }
    }

    @Override
    public void startGroupMemberList(ArrayList<User> groupMembers, String title, String groupKey) {
        // The member screen loads the members of groupKey itself.
        Intent intent = new Intent(this, GroupMemberListActivity.class);
        intent.putExtra("page_title", title);
        intent.putExtra("groupKey", groupKey);
        startActivity(intent);
    }

    @Override
    public void onGroupRetrieved(Group group) {
        this.group = group;
        // Called from the view's constructor before onCreate has bound the toolbar; onCreate then
        // applies the title itself.
        if (mToolbar != null) {
            setToolbarTitle(group.getName());
            setMuteListener();
        }
    }

    @Override
    public String getApiKeyForTranslation() {
        return SharePrefUtils.getString(getApplicationContext(), "Knownuggets", "google_api_key", "");
    }

    private void removeMuteListener() {
        if (muteDbReference != null && muteValueEventListener != null) {
            muteDbReference.removeEventListener(muteValueEventListener);
        }
    }

    /**
     * Same node the view's mute actions write: mutePref/{own uid}/chat/{group key}, present only
     * while the group is muted.
     */
    private void setMuteListener() {
        String orgId = DataUtils.getOrganization(this);
        if (orgId != null && !orgId.isEmpty() && group != null && group.getKey() != null && !group.getKey().isEmpty()) {
            removeMuteListener();
            muteDbReference = Helper.clientOrgRef(this).child(orgId).child("mutePref")
                    .child(Helper.getUserUid(this)).child("chat").child(group.getKey());
            muteDbReference.keepSynced(true);
            muteValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    isChatMuted = snapshot.getValue() != null;
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            };
            muteDbReference.addValueEventListener(muteValueEventListener);
        }
    }
}
