/*
 * Runs a chat screen around a ChatViewNew. It passes lifecycle events, activity results, back
 * presses and toolbar actions on to that view, and gets the chat partner back through the
 * ChatViewListener callback. The toolbar switches between a title and an inline search row, and
 * isInSearchMode decides whether Up leaves the search or the screen. A Firebase value listener on
 * the partner's mute preference keeps isChatMuted current. The menu reads that flag to label the
 * mute item, and the item's label then decides whether a tap mutes or unmutes.
 */
package com.renrirel.knownuggetssdk.activities.chat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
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
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.views.chat.ChatViewNew;

public class ChatActivity extends BaseToolbarActivity implements ChatViewNew.ChatViewListener {

    /**
     * Most toolbar actions are delegated to this view, and each delegation is null-guarded because
     * it comes from findViewById.
     */
    private ChatViewNew chatView;
    private Toolbar mToolbar;
    private TextView tvTitle;
    private RelativeLayout rlSearch;
    private EditText etSearch;
    private ImageView ivArrowUp, ivArrowDown;
    /**
     * Kept from onCreateOptionsMenu so that onPrepareOptionsMenu can relabel it without looking it
     * up again.
     */
    private MenuItem muteItem;
    private MenuItem groupMemberItem;
    private User user;
    private DatabaseReference muteDbReference;
    private ValueEventListener muteValueEventListener;
    /**
     * Written only by the Firebase mute listener and read when the menu is built or prepared.
     */
    private boolean isChatMuted = false;

    /**
     * True while the search row replaces the title, so that the Up button closes the search
     * instead of leaving the screen.
     */
    private boolean isInSearchMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen protection is applied before setContentView, so it covers the window from the
        // first frame.
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_kn_chat);
        initViews();
        // initViews must run first so that mToolbar is bound before it becomes the action bar.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        Bundle b = getIntent().getExtras();
        setMuteListener();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .permitAll()
                .build();
        StrictMode.setThreadPolicy(policy);

    }

    private String getApiKeyForGoogleTranslate (){
        return SharePrefUtils.getString(getApplicationContext(), "Knownuggets", "google_api_key", "");
    }

    private void initViews() {
        chatView = findViewById(AppResources.id.chatView);
        mToolbar = findViewById(AppResources.id.toolbar);
        rlSearch = findViewById(AppResources.id.rlSearch);
        etSearch = findViewById(AppResources.id.etSearch);
        ivArrowUp = findViewById(AppResources.id.ivUpArrow);
        ivArrowDown = findViewById(AppResources.id.ivDownArrow);
        tvTitle = findViewById(AppResources.id.tvToolbarTitle);

        applyOrgColorTheme();

        // The title can only be set here if a user is already known; otherwise onUserRetrieved
        // sets it later.
        if (user != null) {
            setToolbarTitle(user);
        }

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
            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action runs a search; other editor actions fall
                    // through untouched.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (chatView != null) {
                            // The search needs a connection, so offline input gets a toast and the
                            // chat view is never called.
                            if (NetworkUtils.isConnected(ChatActivity.this)) {
                                // The query is trimmed, so "  hello " searches for "hello".
                                chatView.performSearch(etSearch.getText().toString().trim());
                            } else {
                                showToast(AppResources.string.no_internet_connection);
                            }
                        }
                    }
                    // Returning false leaves the action unconsumed, so the default editor handling
                    // still runs.
                    return false;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chatView != null) {
            // Results are forwarded so the chat view can handle results of activities it started
            // itself.
            chatView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Bundle b = this.getIntent().getExtras();
        if (chatView != null) {
            // The chat view hears the back press before super.onBackPressed() ends the activity.
            chatView.onBackPressed();
        }
        if (b != null && b.getBoolean("isFromGroupMember", false)) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.menu.kn_menu_chat, menu);

        MenuItem groupMemberMenuItem = menu.findItem(AppResources.id.group_member_list_action);
        MenuItem muteMenuItem = menu.findItem(AppResources.id.chat_mute_action);
        // The item is stored even if findItem returned null, and later uses check for that.
        muteItem = muteMenuItem;
        if (isChatMuted) {
            muteMenuItem.setTitle(AppResources.string.unmute);
        } else {
            if (muteMenuItem != null) {
                muteMenuItem.setTitle(AppResources.string.mute);
            }
        }
        // The group-member action is inflated from the menu resource but is always hidden on this
        // screen.
        groupMemberMenuItem.setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chatView != null) {
            // The chat view is cleaned up and the mute listener detached, so neither keeps running
            // after the activity is gone.
            chatView.cleanUp();
        }
        removeMuteListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == AppResources.id.media_action) {
            Intent i = new Intent(this, ChatMediaCenterActivity.class);
            Bundle b = new Bundle();
            // The user may still be null if onUserRetrieved has not fired yet; it goes across as a
            // Serializable extra.
            b.putSerializable("user", user);
            i.putExtras(b);
            startActivity(i);
            if (chatView != null) {
                // Audio is paused because the media center opens on top of this chat.
                chatView.pauseAudio();
            }
        } else if (item.getItemId() == AppResources.id.chat_mute_action) {
            // The action is chosen by the item's current title, which onPrepareOptionsMenu sets
            // from isChatMuted: a title of "mute" means the chat is currently unmuted.
            if (item.getTitle().equals(getString(AppResources.string.mute))) {
                if (chatView != null) {
                    chatView.onMuteClicked();
                }
            }
            if (item.getTitle().equals(getString(AppResources.string.unmute))) {
                if (chatView != null) {
                    chatView.onUnMuteClicked();
                }
            }
        } else if (item.getItemId() == AppResources.id.media_search) {
            if (chatView != null) {
                // Entering search hides the message footer and the title, and shows the search row
                // in their place.
                isInSearchMode = true;
                chatView.hideFooter();
                if (tvTitle != null) {
                    tvTitle.setVisibility(View.GONE);
                }
                if (rlSearch != null) {
                    rlSearch.setVisibility(View.VISIBLE);
                }
                if (etSearch != null) {
                    // The focus request and the soft keyboard are delayed by 500 ms, presumably so
                    // the newly visible search row is laid out first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            etSearch.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 500);

                }
            }
        } else if (item.getItemId() == android.R.id.home) {
            // Up first leaves search mode and puts back the title, footer and search indicator;
            // only when not searching does it act as back.
            if (isInSearchMode){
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
            }else {
                onBackPressed();
            }

        }
        // Every item counts as handled, including ids not matched above.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The mute listener does not invalidate the menu, so the label follows isChatMuted the
        // next time the menu is prepared.
        if (isChatMuted) {
            if (muteItem != null) {
                muteItem.setTitle(AppResources.string.unmute);
            }
        } else {
            if (muteItem != null) {
                muteItem.setTitle(AppResources.string.mute);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
        // Only the first result is checked; an empty array, for example from a cancelled request,
        // is treated like a denial.
        if (grantResults.length > 0
                && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {
        } else {
            // The request code is passed on so the helper can tailor its alert to the permission
            // that was refused.
            PermissionDialogHelper.alertUserForPermission(this, requestCode);
        }
    }

    @Override
    public void onUserRetrieved(User user) {
        // Called by ChatViewNew once the partner is known; the user is stored for the media screen
        // and the mute path.
        this.user = user;
        setToolbarTitle(user);
    }

    private void removeMuteListener() {
        // Detaching is skipped when setMuteListener never registered anything, for example because
        // the org id or the user key was empty.
        if (muteDbReference != null && muteValueEventListener != null) {
            muteDbReference.removeEventListener(muteValueEventListener);
        }
    }

    private void setMuteListener() {
        String orgId = DataUtils.getOrganization(this);
        // Registration needs both a non-empty organization id and a non-empty user key; otherwise
        // no reference or listener is created, and isChatMuted stays false.
        if (orgId != null && !orgId.isEmpty()) {
            if (user != null && user.getKey() != null && !user.getKey().isEmpty()) {
                // The path is organization, "mutePref", the current user's uid, "chat", then the
                // partner's key, so each user has their own mute setting per partner.
                muteDbReference = Helper
                        .clientOrgRef(this)
                        .child(orgId)
                        .child("mutePref")
                        .child(Helper.getUserUid(this))
                        .child("chat")
                        .child(user.getKey());
                // keepSynced keeps this node cached and updated locally, so the flag is available
                // without a fresh fetch.
                muteDbReference.keepSynced(true);
                // A mute preference entry exists only while the chat is muted
                muteValueEventListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Any non-null value, whatever its content, counts as muted.
                        if (snapshot.getValue() == null) {
                            isChatMuted = false;
                        } else {
                            isChatMuted = true;
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                };
                muteDbReference.addValueEventListener(muteValueEventListener);
            }
        }
    }

    private void setToolbarTitle(User user) {
        // The first and last names are joined with a single space, so "Ann" and "Lee" give "Ann
        // Lee".
        setToolbarTitle(user.getFirstName() + " " + user.getLastName());
    }

    @Override
    public String getApiKeyForTranslation() {
        // The key is read through SharePrefUtils with the application context, from the
        // "Knownuggets" store under "google_api_key".
        return getApiKeyForGoogleTranslate();
    }
}
