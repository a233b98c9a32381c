package com.renrirel.knownuggetssdk.views.chat;

import mentionbase.Mention;
import mention.MentionController;
import mention.MentionQueryListener;
import mention.MentionSuggestionListener;
import mentionbase.MentionViewUtils;

import mentions.MentionUserAdapter;
import mentions.RecyclerItemClickListener;

import mentionbase.MentionInfo;

import user.search.UserSearchFilter;

import chat.GroupChatMessageAdapter;

import app.audio.AudioPlayerDialog;
import app.audio.AudioRecordDialog;

import app.tenor.TenorLauncher;

import bottomsheet.ActionBottomSheetDialog;

import mediaselection.PickedImages;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.TranslateService;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggetssdk.customViews.ChatAudioPlayerView;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.groups.GroupsHelper;
import com.renrirel.knownuggetssdk.googleapi.GoogleApiHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.mediaPicker.CustomActivityResultContract;
import com.renrirel.knownuggetssdk.mediaPicker.MediaPickerLauncher;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NotificationMuteUtils.NotificationMutePrefHelper;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.VideoCompressor;
import com.renrirel.knownuggetssdk.utils.recyclerView.chat.MessageSwipeController;
import com.renrirel.knownuggetssdk.utils.recyclerView.chat.SwipeControllerActions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GroupChatViewNew extends RelativeLayout implements View.OnClickListener, GroupChatMessageAdapter.GroupChatListener {
    /**
     * Uses a reversed LinearLayoutManager (see initChatList), so adapter position 0 is drawn at
     * the bottom and holds the newest message.
     */
    private RecyclerView chatList;
    private EditText messageInput;
    private ImageView sendButton;
    private TextView noDataText;
    private LinearLayout progressLayout;
    private LinearLayout retryLayout;
    private CardView footerCard, errorFooterCard;
    private Button retryButton;
    private RelativeLayout searchIndicator;
    private TextView matchesText;
    private TextView deactiveText;
    private ImageView attachmentButton;
    /**
     * The message being answered. It is handed to every send and upload call, so it must be
     * cleared when the reply preview is dismissed; sendMessage and showAttachmentSheet set it to
     * null whenever replyLayout is GONE.
     */
    private ChatMessage replyMessage;
    private TextView replyUserNameText;
    private ImageView replyCancelButton;
    private TextView replyMessageText;
    private SimpleDraweeView replyImageView;
    private ConstraintLayout replyLayout;
    private Group group;
    private View mentionsView;
    private MentionUserAdapter mentionsAdapter;
    private ImageView searchUpArrow;
    private ImageView searchDownArrow;
    /**
     * Output path handed to ImageAnnotationActivity for the annotated copy of an image. It is
     * saved and restored with the view state, so it is still known when the result arrives after
     * the activity has been recreated.
     */
    private File editedFile;
    /**
     * Source image for annotation: the camera capture target in openCamera, or the picked file in
     * handleImagePicked and handleSelectedImages. It is also saved and restored with the view
     * state.
     */
    private File cameraFile;
    /**
     * FileProvider Uri that the video capture intent writes into. It points at the same
     * VID_TEMP.mp4 file that videoTempPath names.
     */
    private Uri videoUri;
    private String groupName;
    private String groupKey;
    private AudioPlayerDialog activeDialog;
    /**
     * Live query for newly pushed messages. listenForNewMessages replaces it on every call and
     * detaches newMessageListener from the previous query first.
     */
    private Query messagesQuery;
    /**
     * Unlimited query over the group's whole message node, used only to catch edits that mark
     * messages deleted.
     */
    private Query changeQuery;
    /**
     * Kept as a field because setItemBackgroundColor asks it for on-screen item views by adapter
     * position.
     */
    LinearLayoutManager layoutManager;
    private UserSearchFilter mentionSearch;
    /**
     * Text captured by translateMessage and read by the TranslateLanguage task.
     */
    private String textToTranslate;
    private ProgressDialog translateDialog;
    /**
     * Source and target languages both start as "en". targetLanguage is replaced once the mirrored
     * preferences arrive in init.
     */
    private String sourceLanguage = "en";
    private String translationApiKey;
    private String targetLanguage = "en";
    private GroupChatMessageAdapter chatAdapter;
    private GroupChatViewListener listener;
    /**
     * Filled asynchronously by getGroupMemberList and handed to the adapter, the mention search
     * and the member list screen. It is final and is never cleared here, so each successful fetch
     * appends to it.
     */
    private final ArrayList groupMembers = new ArrayList<>();


    /**
     * Backing list of the chat, newest message first after each sort. New messages are inserted at
     * index 0 and deleted ones are replaced in place, so positions here match adapter positions.
     */
    private ArrayList messages = new ArrayList<>();
    private ArrayList searchResults;
    /**
     * Oldest loaded message and the start point for paging. It starts as a blank ChatMessage;
     * loadOlderMessages and loadReplyMessages return early while its key is null or empty.
     */
    private ChatMessage firstMessage = new ChatMessage();
    /**
     * Its key is the inclusive startAt point of the live message query. setMessages takes it from
     * the end of the list as returned by getLatestGroupMessages, before that list is sorted.
     */
    private ChatMessage lastMessage = new ChatMessage();
    /**
     * Both handlers run ten-second timeouts on the thread that built the view. Their cancel
     * methods call removeCallbacksAndMessages(null), which drops every pending runnable on that
     * handler.
     */
    private Handler loadTimeoutHandler = new Handler();
    private Handler serverTimeoutHandler = new Handler();
    /**
     * Set when the live listener inserts a message; onBackPressed then marks the group as seen.
     */
    private boolean newMessageSentOrReceived = false;
    /**
     * Index into searchResults of the match on screen; reset to 0 on every new search.
     */
    private int searchIndex = 0;

    private ArrayList pendingMessages = new ArrayList<>();
    /**
     * Page size for paging toward older messages. It starts at 10 and loadOlderMessages adds 10
     * before each request, so the first load-more asks for 20, the next for 30, and so on.
     */
    private int messageLimit = 10;
    /**
     * Sum of the dy values seen while a scroll gesture or fling is in progress. The layout-change
     * listener in bindViews uses it to decide how far to scroll back when the list grows.
     */
    private AtomicInteger scrollOffset = new AtomicInteger(0);
    /**
     * True when the list cannot scroll further toward the bottom edge, which in the reversed
     * layout is where the newest messages sit. It is refreshed on every scroll state change.
     */
    private boolean atBottom = true;
    /**
     * Set by onLoadMore. newMessageListener reads it together with atBottom to decide whether an
     * incoming message should move the list.
     */
    private boolean loadingMore = false;
    /**
     * Marks that a single picked image was routed through annotation. uploadBitmap reads it to
     * choose which temporary files to delete, then resets it.
     */
    private boolean imageEdited = false;
    private MentionController mentionController;
    /**
     * Text of the active search, used to find the range to highlight. showFooter resets it to an
     * empty string.
     */
    private String searchQuery = "";


    /**
     * Both launchers are created in setupMediaPickers, which init reaches only when the intent
     * carries extras. Without extras they stay null and the gallery openers do nothing.
     */
    private ActivityResultLauncher imagePickerLauncher;
    private ActivityResultLauncher videoPickerLauncher;
    /**
     * Uri of the single picked image; handleEditedImage reopens it when the annotation screen
     * reports no edit.
     */
    private Uri galleryUri;


    /**
     * Set in init to VID_TEMP.mp4 inside the app's external Movies folder. Captured and copied
     * videos are written there before compression, and handleVideoUpload deletes the file
     * afterwards.
     */
    private static String videoTempPath;

    /**
     * Public Movies subfolder that receives compressed videos; compressAndUploadVideo creates it
     * when needed.
     */
    static final File videosDir =
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/KNOW_CHAT/videos");


    /**
     * Each constructor ends in init, so every inflation path gets the same setup.
     */
    public GroupChatViewNew(Context context) {
        super(context);
        init(context, null);
    }

    public GroupChatViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GroupChatViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Sets the view up in a fixed order: the listener check, layout inflation, view binding,
     * insets, input listeners, then group loading from the intent extras, draft restore, language
     * preference and media pickers. The group may arrive two ways. A groupId is looked up through
     * Helper.getMyGroups and handled in a continuation. A serialized Group is applied at once. In
     * both cases setGroupDetails, initChatList and listenForMessageChanges run, and then the host
     * is told through onGroupRetrieved.
     */
    private void init(Context context, AttributeSet attrs) {

        // The host Context must implement GroupChatViewListener; any other host makes construction
        // throw, so the view cannot be placed in a non-conforming activity.
        if (!(getContext() instanceof GroupChatViewListener)) {
            throw new RuntimeException(getContext().toString()
                    + " must implement GroupChatViewListener");
        } else {
            listener = (GroupChatViewListener) getContext();
        }
        View rootView = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_chat_new, this, true);
        videoTempPath = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + File.separator + "VID_TEMP.mp4";

        // Views are bound before the insets and input listeners because both dereference them. The
        // send button starts disabled because the input is empty until a draft is restored.
        bindViews(rootView);
        setupWindowInsets();
        disableButton(sendButton);
        setupInputListeners();

        // Assumes the Context is an Activity; the group to show comes from its launch intent.
        Bundle bundle = ((Activity) getContext()).getIntent().getExtras();

        // Without extras the method stops here, so no group, translation key, language preference
        // or media pickers are set up.
        if (bundle == null) return;

        translationApiKey = listener.getApiKeyForTranslation();

        // A groupId takes priority. The serialized group read on the next line is only used when
        // no id is present.
        String groupId = bundle.getString("groupId");
        group = (Group) bundle.getSerializable("groupList");
        if (groupId != null) {
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getContext().getString(AppResources.string.loading_text));
            progressDialog.show();
            Helper.getMyGroups(getContext(), groupId).continueWith(new Continuation<List<Group>, Object>() {
                @Override
                public Object then(Task<List<Group>> task) throws Exception {
                    List<Group> groups = task.getResult();
                    progressDialog.dismiss();
                    // An empty or null result only dismisses the progress dialog, which leaves the
                    // screen with no group and no messages.
                    if (groups != null && !groups.isEmpty()) {
                        GroupChatViewListener listener = GroupChatViewNew.this.listener;
                        if (listener != null) {
                            listener.onGroupRetrieved(groups.get(0));
                            // Only the first group returned is used.
                            setGroupDetails(groups.get(0).getName(), groups.get(0).getKey(), groups.get(0));
                            initChatList();
                            listenForMessageChanges();
                            try {
                                // Restores the draft again now that groupKey is set, because the
                                // restore after this block may have run while the fetch was still
                                // pending and groupKey was null.
                                messageInput.setText(SharePrefUtils.getString(getContext(), "CHAT_DRAFT_MESSAGE", groupKey, ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return null;
                }
            });
        } else if (group != null) {
            groupName = group.getName();
            groupKey = group.getKey();
            Log.d("groupKey", groupKey);
            setGroupDetails(groupName, groupKey, group);
            initChatList();
            listenForMessageChanges();
            if (listener != null) {
                listener.onGroupRetrieved(group);
            }

        }
        // Drafts are stored per group key under CHAT_DRAFT_MESSAGE. Setting the text here also
        // fires the input TextWatcher, which enables the send button when the draft is not blank.
        try {
            String draftMessage = SharePrefUtils.getString(getContext(), "CHAT_DRAFT_MESSAGE", groupKey, "");
            messageInput.setText(draftMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Until the mirrored preferences arrive, translations target the default "en".
        PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWith(new Continuation<Preferences, Object>() {
            @Override
            public Object then(Task<Preferences> task) throws Exception {
                if (task.getResult() != null) {
                    Preferences preferences = task.getResult();
                    targetLanguage = preferences.getPrefLang();
                }
                return null;
            }
        });
        setupMediaPickers();

    }

    private void setupWindowInsets() {
        // The listener runs on every insets dispatch. requestApplyInsets asks for an immediate
        // pass, so the padding is correct before the keyboard first moves.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> applyImeInsets(v, insets));
        ViewCompat.requestApplyInsets(this);
    }

    /**
     * Pads the bottom of the view by the part of the keyboard that lies above the system bars.
     */
    private static WindowInsetsCompat applyImeInsets(View host, WindowInsetsCompat insets) {
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        // Only the part of the keyboard that rises above the system bars counts. For example, an
        // IME bottom inset of 900 px over a 48 px navigation bar pads by 852 px. With the keyboard
        // hidden the IME inset is 0, and max(0, 0 - 48) yields 0.
        int keyboardHeight = Math.max(0, ime.bottom - systemBars.bottom);

        host.setPadding(
                host.getPaddingLeft(),
                host.getPaddingTop(),
                host.getPaddingRight(),
                keyboardHeight
        );

        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    /**
     * Stores the group identity and picks the footer state. An archived group hides the input card
     * and shows the deactivated notice for three seconds. An active group gets swipe-to-reply on
     * the chat list. Both paths end in getGroupMemberList, which also starts the first message
     * load.
     */
    public void setGroupDetails(String groupName, String groupKey, Group group) {
        this.groupName = groupName;
        this.groupKey = groupKey;
        this.group = group;
        if (group.isArchived()) {
            this.footerCard.setVisibility(View.GONE);
            this.errorFooterCard.setVisibility(View.VISIBLE);
            deactiveText.setText("This group is de-activated");

            // Handler() binds to the looper of the calling thread, here the UI thread, so the
            // notice is hidden 3000 ms later on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorFooterCard.setVisibility(GONE);
                }
            }, 3000);
        } else {

            // Swiping a row calls startReply with that row's adapter position, the same path as
            // the Reply option in the long-press dialog.
            MessageSwipeController messageSwipeController = new MessageSwipeController(getContext(),new SwipeControllerActions(){
                @Override
                public void showReplyUI(int position) {
                    startReply(position);
                }
            });
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(messageSwipeController);
            // When chatList is null, swipe-to-reply is simply not attached.
            if(chatList!=null)
                itemTouchHelper.attachToRecyclerView(chatList);
        }
        getGroupMemberList();
    }

    /**
     * First starts loadLatestMessages, which checks the key on its own, then chains two tasks:
     * member keys for the group, then the User records for those keys. A null key list becomes an
     * empty list, so getUsers is still called.
     */
    public void getGroupMemberList() {
        loadLatestMessages();
        if (groupKey == null || groupKey.isEmpty()) {
            return;
        }

        GroupsHelper.getGroupMembers(getContext(), groupKey).continueWithTask(new Continuation<ArrayList<String>, Task<List<User>>>() {
            @Override
            public Task<List<User>> then(Task<ArrayList<String>> task) throws Exception {
                ArrayList<String> groupUserKeys = new ArrayList<>();
                if (task.getResult() != null) {
                    groupUserKeys.addAll(task.getResult());
                }
                return Helper.getUsers(getContext(), groupUserKeys);
            }

        }).continueWith(new Continuation<List<User>, Object>() {
            @Override
            public Object then(Task<List<User>> task) throws Exception {
                if (task.getResult() != null) {
                    List<User> users = task.getResult();
                    // activeUsers is the groupMembers field itself, not a filtered copy. Users are
                    // appended only if the adapter already exists, and the adapter is then redrawn
                    // so sender names can render.
                    ArrayList<User> activeUsers = groupMembers;
                    if (activeUsers != null && chatAdapter != null) {
                        activeUsers.addAll(users);
                        chatAdapter.notifyDataSetChanged();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Returns a new list holding only members whose isIsActive() is true; the argument is not
     * changed. showMemberList uses it to pass only active members to the host.
     */
    private ArrayList filterActiveUsers(ArrayList groupMembers) {
        ArrayList<User> activeUsers = new ArrayList<>();
        for (User user : (ArrayList<User>) groupMembers) {
            if (user.isIsActive()) {
                activeUsers.add(user);
            }
        }
        return activeUsers;

    }

    //==================================UI Actions=======================================//
    private void sendMessage() {
        // The reply cancel button only hides replyLayout, so a hidden layout means any reply
        // target left over must be dropped before sending.
        if (replyLayout != null && replyLayout.getVisibility() == GONE) {
            replyMessage = null;
        }
        // The input is trimmed, so a whitespace-only message counts as empty and only shows the
        // msg_empty toast.
        String message = messageInput.getText().toString().trim();
        if (!message.equals("")) {
            try {
                // Sending clears the stored draft for this group. A failed write is logged and
                // does not stop the send.
                SharePrefUtils.set(getContext(), "CHAT_DRAFT_MESSAGE", group.getKey(), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Being offline does not stop the send; the toast only informs the user.
            if (!NetworkUtils.isConnected(getContext())) {
                showToastResource(AppResources.string.msg_will_be_sent_when_internet_available);
            }
            if (group != null && group.getKey() != null) {
                // The preview is hidden before sending, but replyMessage still holds the target
                // and is passed into sendGroupMessage below.
                hideReplyLayout();
                // The same mention list goes into both the message and the group notification.
                ArrayList<HashMap<String, Object>> mentions = getMentionsMapList();
                GroupChatHelper.sendGroupMessage(getContext(), group.getKey(), message, mentions, replyMessage, null);
                GroupChatHelper.sendChatNotificationToGroup(getContext(), group.getKey(), message, mentions);

            } else {
                showToast(getContext().getString(AppResources.string.something_went_wrong));
            }
        } else {
            showToastResource(AppResources.string.msg_empty);
        }
        // The input is cleared in every branch. Through the TextWatcher this also disables the
        // send button and stores an empty draft.
        messageInput.setText("");

    }

    /**
     * One listener serves the send, retry and attachment buttons (registered in
     * setupInputListeners) and tells them apart by view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.id.ivSend) {
            sendMessage();
        } else if (view.getId() == AppResources.id.bRetry) {
            retryLoad();
        } else if (view.getId() == AppResources.id.ivAttachment) {
            showAttachmentSheet();
        }
    }

    /**
     * Called by the adapter when older messages are wanted. Audio is paused because rows are about
     * to be replaced.
     */
    @Override
    public void onLoadMore() {
        loadOlderMessages();
        loadingMore = true;
        pauseAudio();
    }

    /**
     * Builds the message options dialog, choosing which options to show. Media, PDF and audio
     * messages lose Copy and Translate. Delete is hidden for entries where isMessage is false, but
     * a super admin always sees it. Deleted messages open no dialog at all.
     */
    @Override
    public void onItemLongClicked(final ChatMessage message, boolean isMessage, boolean isMedia, final int position) {
        if (message.isDeleted()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(AppResources.layout.chat_options_dialog, null);
        final AlertDialog dialog;
        final TextView copyText = dialogView.findViewById(AppResources.id.tvCopy);
        final TextView translateText = dialogView.findViewById(AppResources.id.tvTranslate);
        final TextView deleteText = dialogView.findViewById(AppResources.id.tvDelete);
        final TextView replyText = dialogView.findViewById(AppResources.id.tvReply);
        final TextView forwardText = dialogView.findViewById(AppResources.id.tvForward);

        if (isMedia) {
            copyText.setVisibility(GONE);
            translateText.setVisibility(GONE);
        }

        if (!isMessage) deleteText.setVisibility(GONE);

        // Runs after the isMessage check, so a super admin's Delete stays visible even on entries
        // where isMessage is false.
        if (DataUtils.getUser(getContext()).isIsSuperAdmin())
            deleteText.setVisibility(VISIBLE);

        // getPdfURL() and getAudioURL() are called without null checks, so the model is expected
        // to return empty strings for absent URLs.
        if (!message.getPdfURL().isEmpty()){
            copyText.setVisibility(GONE);
            translateText.setVisibility(GONE);
        }

        if(!message.getAudioURL().isEmpty()){ // audio chat message
            copyText.setVisibility(GONE);
            translateText.setVisibility(GONE);
        }

        builder.setView(dialogView);
        dialog = builder.create();


        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The no-title feature is requested before show(), since a Window only accepts feature
        // requests before its content is installed.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        copyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(message.getMessage());
                dialog.dismiss();
            }
        });

        translateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                translateMessage(message.getMessage());
                dialog.dismiss();
            }
        });

        replyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startReply(position);
                dialog.dismiss();
            }
        });
        forwardText.setOnClickListener(v -> {
            onForwardClicked(position, dialog, v);
        });

        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the message as deleted, then removes its media-center entry according to
                // the first non-empty URL in the order PDF ("docs"), image ("media"), video
                // ("video"). Audio and GIF messages have no media-center call.
                GroupChatHelper.markMessageAsDelete(getContext(), groupKey,
                        message.getKey(), position);
                if(!message.getPdfURL().isEmpty()){
                    GroupChatHelper.markMediaCenterAsDelete(getContext(), groupKey,
                            message.getKey(),"docs");
                }else if(!message.getImageURL().isEmpty()){
                    GroupChatHelper.markMediaCenterAsDelete(getContext(), groupKey,
                            message.getKey(),"media");
                }else if(!message.getVideoURL().isEmpty()){
                    GroupChatHelper.markMediaCenterAsDelete(getContext(), groupKey,
                            message.getKey(),"video");
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onReplyLayoutClicked(ChatMessage message) {

        // A reply that carries the original message key as a String jumps to that message:
        // loadReplyMessages loads around it, then scrolls and highlights. Otherwise the reply's
        // own content is shown according to its type.
        if (message != null && message.getMsgKey() != null && message.getMsgKey() instanceof String) {
            loadReplyMessages((String) message.getMsgKey());
        } else {

            // The type is compared ignoring case against text, image, gif, video, audio and pdf;
            // any other type does nothing.
            if (message != null && message.getType() != null) {
                if (message.getType().equalsIgnoreCase("text")) {
                    try {
                        ActionBottomSheetDialog dialog = new ActionBottomSheetDialog(asActivity(getContext()), AppResources.style.BottomSheetDialogTheme);
                        View dialogView = LayoutInflater.from(getContext()).inflate(AppResources.layout.dialog_chat_reply, null);
                        final ChatAudioPlayerView chatAudioPlayer = dialogView.findViewById(AppResources.id.replyChatAudioPlayer);
                        final TextView messageView = dialogView.findViewById(AppResources.id.chatReplyMessage);
                        messageView.setVisibility(View.VISIBLE);
                        chatAudioPlayer.setVisibility(View.GONE);
                        messageView.setText(message.getMessage());
                        dialog.setContentView(dialogView);
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message.getType().equalsIgnoreCase("image")) {
                    if (message.getImageURL() != null) {
                        ArrayList<String> urls = new ArrayList<>();
                        // A single URL opens the carousel at position 0.
                        urls.add(0, message.getImageURL());
                        Intent intent = new Intent(getContext(), CarouselActivity.class);
                        intent.putStringArrayListExtra("urls", urls);
                        intent.putExtra("POS", 0);
                        getContext().startActivity(intent);
                    }
                } else if (message.getType().equalsIgnoreCase("gif")) {
                    if (message.getGifURL() != null) {
                        ArrayList<String> urls = new ArrayList<>();
                        urls.add(0, message.getGifURL());
                        Intent intent = new Intent(getContext(), CarouselActivity.class);
                        intent.putStringArrayListExtra("urls", urls);
                        intent.putExtra("POS", 0);
                        getContext().startActivity(intent);
                    }
                } else if (message.getType().equalsIgnoreCase("video")) {
                    // Video playback needs the network; when offline only the no-connection toast
                    // appears.
                    if (!NetworkUtils.isConnected(getContext())) {
                        showToastResource(AppResources.string.no_internet_connection);
                        return;
                    }
                    if (!message.getVideoURL().isEmpty()) {
                        String videoURL = message.getVideoURL();
                        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("media_url", videoURL);
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                } else if (message.getType().equalsIgnoreCase("audio")) {
                    // The audio sheet starts playback as soon as it is built, using the message's
                    // stored length.
                    if (message.getAudioURL() != null) {
                        try {
                            ActionBottomSheetDialog dialog = new ActionBottomSheetDialog(asActivity(getContext()), AppResources.style.BottomSheetDialogTheme);
                            View dialogView = LayoutInflater.from(getContext()).inflate(AppResources.layout.dialog_chat_reply, null);
                            final ChatAudioPlayerView chatAudioPlayer = dialogView.findViewById(AppResources.id.replyChatAudioPlayer);
                            final TextView messageText = dialogView.findViewById(AppResources.id.chatReplyMessage);
                            messageText.setVisibility(GONE);
                            chatAudioPlayer.setVisibility(View.VISIBLE);
                            chatAudioPlayer.startPlayback(message.getAudioURL(), message.getLength(), getContext());
                            dialog.setContentView(dialogView);
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (message.getType().equalsIgnoreCase("pdf")) {
                    // The PDF viewer also needs the network; offline, only the toast is shown.
                    if(NetworkUtils.isConnected(getContext())) {
                        if (!message.getPdfURL().isEmpty()) {
                            Intent intent = new Intent(getContext(), PdfRenderActivity.class);
                            intent.putExtra("url", message.getPdfURL());
                            getContext().startActivity(intent);
                        }
                    }else{
                        showToastResource(AppResources.string.no_internet_connection);
                    }
                }

            }

        }
    }

    /**
     * Unwraps the Bundle built by onSaveInstanceState, restoring the camera and edited file paths,
     * and passes the nested super state on. Any other state type goes straight to the superclass.
     * Android saves a View's state only when the view has an id.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            editedFile = (File) bundle.getSerializable("editedFile");
            cameraFile = (File) bundle.getSerializable("cameraFile");
            // The key must match the one used in onSaveInstanceState, or the superclass would
            // receive the wrapper Bundle instead of its own state.
            state = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Wraps the superclass state with the two image file paths, so an annotation or camera result
     * can still be handled after the activity is recreated.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        bundle.putSerializable("editedFile", editedFile);
        bundle.putSerializable("cameraFile", cameraFile);
        return bundle;
    }

    public void onSearchClicked() {
    }

    /**
     * Mute state is stored per group key under the "chat" category.
     */
    public void onUnMuteClicked() {
        NotificationMutePrefHelper.unMuteNotification(getContext(), "chat", groupKey);
    }

    public void onMuteClicked() {
        NotificationMutePrefHelper.muteNotification(getContext(), "chat", groupKey);
    }

    /**
     * Dismisses the audio player dialog held in activeDialog, if there is one.
     */
    public void onPause() {
        Dialog dialog = activeDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // Sorts the fetched messages, hands them to the adapter and scrolls to the message with msgKey when asked.
    private void setMessagesAndScroll(ArrayList messages, final boolean scroll, final String msgKey) {
        if (messages != null && !messages.isEmpty()) {

            //sort the messages
            Collections.sort(messages, new Comparator<ChatMessage>() {
                @Override
                public int compare(ChatMessage m1, ChatMessage m2) {
                    // Timestamps are cast to Long, so every message must carry a Long timestamp.
                    // Sorting ascending and then reversing gives newest-first: timestamps 300,
                    // 100, 200 sort to 100, 200, 300 and reverse to 300, 200, 100.
                    if ((Long) m1.getTimestamp() > (Long) m2.getTimestamp()) {
                        return 1;
                    } else if ((Long) m1.getTimestamp() < (Long) m2.getTimestamp()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            Collections.reverse(messages);

            // The oldest fetched message is the start point for loading older messages.
            firstMessage = (ChatMessage) messages.get(messages.size() - 1);

            if (chatAdapter != null) {
                // The parameter shadows the messages field, so the adapter receives the list
                // passed in. The adapter footer is hidden before the items are replaced and shown
                // again after.
                chatAdapter.hideFooter();
                chatAdapter.setItems(messages);
                chatAdapter.showFooter();

                //Scroll the chatList to original msg pos.
                if (scroll && chatList != null && !msgKey.isEmpty()) {
                    chatList.smoothScrollToPosition(findMessageIndex(msgKey));

                    // After scrolling to the specific position, set a scroll listener
                    setOnScrolledListener(msgKey);
                }
            }
        } else {

            //Scroll the chatList to original msg pos.
            if (scroll && !msgKey.isEmpty()) {
                // With an empty page but a scroll target, the list scrolls within the messages
                // already loaded and highlights the target there.
                if (chatList != null) {
                    chatList.smoothScrollToPosition(findMessageIndex(msgKey));

                    // After scrolling to the specific position, set a scroll listener
                    setOnScrolledListener(msgKey);
                }
            } else {
                // With an empty page and no scroll target, only the adapter footer is hidden.
                if (chatAdapter != null) {
                    chatAdapter.hideFooter();
                }

            }
        }
    }


    /**
     * Shown only for a non-archived group. It also clears searchQuery, so later highlight passes
     * find no range.
     */
    public void showFooter() {
        if (group != null && !group.isArchived()) {
            searchQuery = "";
            if (footerCard != null) {
                footerCard.setVisibility(VISIBLE);
            }
        }
    }

    public void hideFooter() {
        if (footerCard != null) {
            footerCard.setVisibility(GONE);
        }
    }

    public void hideSearchIndicator() {
        if (searchIndicator != null) {
            searchIndicator.setVisibility(GONE);
        }
    }

    /**
     * The arrow listeners are set again on every call; setOnClickListener replaces the previous
     * one, so they never stack.
     */
    public void showRlSearchIndicator() {
        if (searchIndicator != null) {
            searchIndicator.setVisibility(VISIBLE);
        }

        if (searchUpArrow != null) {
            searchUpArrow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onSearchArrowUp();
                }
            });
        }

        if (searchDownArrow != null) {
            searchDownArrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchArrowDown();
                }
            });
        }
    }

    /**
     * Sends only active members, through filterActiveUsers, to the host's member list screen.
     */
    public void showMemberList(String title) {
        if (listener != null) {
            listener.startGroupMemberList(filterActiveUsers(groupMembers), title, groupKey);
        }
    }

    /**
     * Marks the group as seen only when a message was inserted during this session.
     */
    public void onBackPressed() {
        pauseAudio();
        if (newMessageSentOrReceived)
            GroupChatHelper.markMessageAsSeen(getContext(), groupKey);

    }

    public boolean isNewMessageSentOrReceived() {
        return newMessageSentOrReceived;
    }

    public void setNewMessageSentOrReceived(boolean newMessageSentOrReceived) {
        this.newMessageSentOrReceived = newMessageSentOrReceived;
    }

    public String getGroupName() {
        return group != null && group.getName() != null ? group.getName() : "";
    }

    /**
     * The urls list is cast to ArrayList<String>, so callers must pass an ArrayList. The carousel
     * is flagged as GIF when the message has a GIF or preview URL.
     */
    @Override
    public void onImageClicked(ChatMessage message, List urls, int position) {
        if (urls != null && !urls.isEmpty()) {
            Intent intent = new Intent(getContext(), CarouselActivity.class);
            intent.putStringArrayListExtra("urls", (ArrayList<String>) urls);
            intent.putExtra("POS", position);
            if (message != null && (!message.getGifURL().isEmpty() || !message.getPreviewURL().isEmpty())) {
                intent.putExtra("isGif", true);
            }

            getContext().startActivity(intent);
        }
    }

    /**
     * A PDF URL takes priority over a video URL. Other message types do nothing here, and offline
     * taps only show a toast.
     */
    @Override
    public void onItemClicked(ChatMessage message) {
        if(NetworkUtils.isConnected(getContext())) {
            if (!message.getPdfURL().isEmpty()) {
                Intent intent = new Intent(getContext(), PdfRenderActivity.class);
                intent.putExtra("url", message.getPdfURL());
                getContext().startActivity(intent);
            } else if(!message.getVideoURL().isEmpty()){
                String videoURL = message.getVideoURL();
                Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("media_url", videoURL);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        }else{
            showToastResource(AppResources.string.no_internet_connection);
        }
    }

    /**
     * ChatAudioPlayerView.lastPlayer is static and shared across views, so this pauses whichever
     * chat audio played last, in any chat.
     */
    public void pauseAudio() {
        if (ChatAudioPlayerView.lastPlayer != null && ChatAudioPlayerView.lastPlayer.getPlayWhenReady()) {
            ChatAudioPlayerView.lastPlayer.setPlayWhenReady(false);
        }

    }

    /**
     * Detaches both Firebase listeners. This runs on window detach, so no callbacks reach the view
     * after it leaves the screen.
     */
    public void cleanUp() {
        removeNewMessageListener();
        if (changeQuery != null) {
            changeQuery.removeEventListener(messageChangeListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Remove the Firebase listeners
        cleanUp();
    }

    private void listenForNewMessages() {
        // setMessages calls this after every fresh load, so the old listener is removed first;
        // otherwise listeners would stack on earlier queries.
        if (messagesQuery != null) {
            messagesQuery.removeEventListener(newMessageListener);
        }
        String orgKey = DataUtils.getOrganization(getContext());
        // startAt on the newest loaded key is inclusive, so the first callback replays a message
        // already in the list; the contains() check in onChildAdded drops it. limitToLast(1) keeps
        // the window to the latest child, and each later push fires onChildAdded again. With no
        // message loaded there is no key (Firebase takes no null one): it listens from the start.
        messagesQuery = Helper.clientOrgRef(getContext())
                .child(orgKey)
                .child("chat")
                .child("groupMessages")
                .child(groupKey)
                .orderByKey();
        messagesQuery = (lastMessage.getKey() == null ? messagesQuery : messagesQuery.startAt(lastMessage.getKey())).limitToLast(1);

        messagesQuery.addChildEventListener(newMessageListener);
    }

    /**
     * Receives live inserts. Each callback deserializes the message, marks the group as seen,
     * replaces deleted text, and inserts the message at index 0 unless it is already in the list.
     */
    private ChildEventListener newMessageListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
            ChatMessage msg = snapshot.getValue(ChatMessage.class);
            // getValue returns null for a node without data, which is skipped.
            if (msg == null) {
                return;
            }
            msg.setKey(snapshot.getKey());

            // The group is marked as seen on every callback, including the replay of the newest
            // loaded message that the contains() check drops below.
            GroupChatHelper.markMessageAsSeen(getContext(), groupKey);
            if (msg.isDeleted()) {
                msg.setMessage(getContext().getString(AppResources.string.chat_deleted));
            }

            // The list is made visible before the first insert, for groups that were empty when
            // loaded.
            if (messages.isEmpty()) {
                showChatList();
            }

            if (!messages.contains(msg)) {
                newMessageSentOrReceived = true;
                messages.add(0, msg);
                if (chatAdapter == null) {
                    return;
                }

                // Only when the adapter has no items does it receive the members and the list
                // itself, after an ascending timestamp sort. In all other cases the adapter is
                // expected to already hold this same list instance, so notifyItemInserted alone
                // shows the insert.
                if (chatAdapter.getItemCount() == 0) {
                    chatAdapter.setMembers(groupMembers);
                    Collections.sort(messages, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage m1, ChatMessage m2) {
                            if ((Long) m1.getTimestamp() > (Long) m2.getTimestamp()) {
                                return 1;
                            } else if ((Long) m1.getTimestamp() < (Long) m2.getTimestamp()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    chatAdapter.setItems(messages);
                }
                chatAdapter.notifyItemInserted(0);

                try {
                    // The user's own messages always move the list to the newest row. Messages
                    // from others do so when the list is at the bottom or no older page has been
                    // requested. For example, after load-more while scrolled up (atBottom false,
                    // loadingMore true), an incoming message leaves the position alone. A null
                    // sender throws, and the catch only logs it.
                    if (msg.getFrom().equalsIgnoreCase(Helper.getUserUid(getContext())) || (atBottom || !loadingMore))
                        chatList.scrollToPosition(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    /**
     * Steps toward the end of searchResults and stops at the last result.
     */
    public void onSearchArrowUp() {
        // For example, with 3 results the index steps 0, 1, 2 and then stays at 2.
        if (searchResults != null && searchIndex < searchResults.size() - 1) {
            searchIndex = searchIndex + 1;
            showSearchResult();
        }
    }

    /**
     * Steps toward the start of searchResults and stops at the first result.
     */
    public void onSearchArrowDown() {
        // The index stops at 0. No null check is needed because the index only moves above 0 when
        // results exist.
        if (searchIndex > 0) {
            searchIndex = searchIndex - 1;
            showSearchResult();
        }
    }

    //========================================UI Visibilities========================

    private void showChatList() {
        noDataText.setVisibility(GONE);
        chatList.setVisibility(VISIBLE);
    }

    private void hideChatList() {
        noDataText.setVisibility(VISIBLE);
        chatList.setVisibility(GONE);
    }

    //=======================================Initialize Views===========================//
    private void bindViews(View rootView) {
        // Looks up every view before anything uses them. setupMentionController below needs
        // messageInput to be bound already.
        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));
        chatList = (RecyclerView) rootView.findViewById(AppResources.id.rvChatList);
        messageInput = (EditText) rootView.findViewById(AppResources.id.etMessage);
        sendButton = (ImageView) rootView.findViewById(AppResources.id.ivSend);
        noDataText = (TextView) rootView.findViewById(AppResources.id.tvNoData);
        deactiveText = (TextView) rootView.findViewById(AppResources.id.tv_deactive_message);
        progressLayout = (LinearLayout) rootView.findViewById(AppResources.id.llProgress);
        retryLayout = (LinearLayout) rootView.findViewById(AppResources.id.llRetry);
        retryButton = (Button) rootView.findViewById(AppResources.id.bRetry);
        attachmentButton = (ImageView) rootView.findViewById(AppResources.id.ivAttachment);
        footerCard = (CardView) rootView.findViewById(AppResources.id.cvFooter);
        errorFooterCard = (CardView) rootView.findViewById(AppResources.id.cvErrorFooter);
        replyUserNameText = (TextView) rootView.findViewById(AppResources.id.originalMessageUserName);
        replyCancelButton = (ImageView) rootView.findViewById(AppResources.id.replyCancelButton);
        replyMessageText = (TextView) rootView.findViewById(AppResources.id.replayMessageText);
        replyLayout = (ConstraintLayout) rootView.findViewById(AppResources.id.replyMessageLayout);
        replyImageView = (SimpleDraweeView) rootView.findViewById(AppResources.id.replyImageSdv);
        searchUpArrow = (ImageView) rootView.findViewById(AppResources.id.ivUpArrow);
        searchDownArrow = (ImageView) rootView.findViewById(AppResources.id.ivDownArrow);
        searchIndicator = (RelativeLayout) rootView.findViewById(AppResources.id.rlSearchIndicator);
        matchesText = (TextView) rootView.findViewById(AppResources.id.tvMatchesFound);

        // Keeps up to 50 off-screen rows bound, so scrolling back does not rebind them.
        chatList.setItemViewCacheSize(50);

        setupMentionController();

        // Keeps the visible messages in place when the list height changes, for example when the
        // keyboard opens. heightDiff is oldBottom minus bottom and is positive when the list
        // shrinks.
        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int heightDiff = oldBottom - bottom;

                if (Math.abs(heightDiff) > 0) {
                    final int finalHeightDiff = heightDiff;
                    chatList.post(new Runnable() {
                        @Override
                        public void run() {
                            // A shrink by 800 px scrolls by 800 px so the same rows stay visible.
                            // A growth of 800 px (diff -800) scrolls back by 800 px only if the
                            // scrolling recorded so far covers it; otherwise it scrolls by
                            // scrollOffset instead. The work is posted so it runs after the
                            // current layout pass.
                            if (finalHeightDiff > 0 || Math.abs(scrollOffset.get()) >= Math.abs(finalHeightDiff)) {
                                chatList.scrollBy(0, finalHeightDiff);
                            } else {
                                chatList.scrollBy(0, scrollOffset.get());
                            }
                        }
                    });
                }
            }
        });

        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Tracks gesture progress with 0 for idle, 1 for dragging and 2 for settling. A drag
            // moves it 0 to 1, a fling 1 to 2, and a return to idle resets it to 0. A programmatic
            // smooth scroll moves it straight from 0 to 2.
            AtomicInteger scrollState = new AtomicInteger(0);

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the first non-idle state when a scroll starts from rest; the switch
                // below handles later transitions.
                scrollState.compareAndSet(0, newState);

                // canScrollVertically(1) is false at the bottom edge, which in the reversed layout
                // shows the newest message.
                atBottom = !recyclerView.canScrollVertically(1);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:

                        // Idle resets the tracker from settling, or from dragging when there was
                        // no fling.
                        if (!scrollState.compareAndSet(2, newState)) {
                            scrollState.compareAndSet(1, newState);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        scrollState.compareAndSet(0, newState);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        scrollState.compareAndSet(1, newState);

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only scrolling during a gesture or fling is summed. scrollBy calls made while
                // the tracker is idle, such as the keyboard compensation, are not counted.
                if (scrollState.get() != RecyclerView.SCROLL_STATE_IDLE) {
                    scrollOffset.getAndAdd(dy);
                }
            }
        });
    }

    /**
     * On each edit the send button follows whether the trimmed text is blank, and the trimmed text
     * is saved as this group's draft.
     */
    private void setupInputListeners() {
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().isEmpty()) {
                    disableButton(sendButton);
                } else
                    enableButton(sendButton);

                // The draft write is wrapped so a failing store does not interrupt typing. Before
                // the group loads, groupKey may still be null here.
                try {
                    SharePrefUtils.set(getContext(), "CHAT_DRAFT_MESSAGE", groupKey, s.toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This view is the click listener, and onClick dispatches by view id.
        sendButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);
    }

    /**
     * Creates a new adapter and layout manager for each loaded group.
     */
    private void initChatList() {
        chatAdapter = new GroupChatMessageAdapter();
        chatAdapter.setListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Reverse layout puts adapter position 0 at the bottom; stackFromEnd keeps a short list
        // anchored at that edge.
        layoutManager.setStackFromEnd(true);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setReverseLayout(true);
        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(chatAdapter);
    }

    /**
     * Loops over every member and keeps the last match. Returns null when no member matches, which
     * happens while members are still loading.
     */
    private String getUserFullName(String userKey, ArrayList groupMembers) {
        String memberName = null;
        for (User user : (ArrayList<User>) groupMembers) {
            if (user.getKey().equals(userKey)) {
                memberName = user.getFirstName() + " " + user.getLastName();
            }
        }
        return memberName;
    }

    private ArrayList<HashMap<String, Object>> getMentionsMapList() {
        ArrayList<HashMap<String, Object>> mentionList = new ArrayList<>();
        List<Mention> mentions = mentionController.getMentionHelper().getMentions();

        if (mentions != null && mentions.size() > 0) {
            for (Mention mention : mentions) {
                // replace removes every "@" in the name, not only the leading one. A null name, or
                // one without "@", yields an empty text.
                String mName =
                        mention.getMentionName() != null && mention.getMentionName().contains("@") ? mention.getMentionName().replace("@", "") : "";
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", mention.getMid());
                map.put("text", mName);

                HashMap<String, Object> rangeMap = new HashMap<>();
                rangeMap.put("len", mention.getMentionLength());
                rangeMap.put("loc", mention.getStartPosition());
                map.put("range", rangeMap);

                mentionList.add(map);
                Log.d("mentionalbe", mention.getMentionName() + " " + mention.getMentionLength() + " " + mention.getStartPosition());
            }
        }
        return mentionList;
    }

    /**
     * Builds the mention controller on messageInput with the link highlight color and a threshold
     * of 5. Each query is matched against groupMembers. A non-empty match fills the suggestion
     * adapter; an empty one shows the empty view.
     */
    private void setupMentionController() {
        //setup mentions
        mentionController =
                new MentionController.MentionControllerBuilder(asActivity(getContext()), messageInput)
                        .setHighlightColor(AppResources.color.colorLink).setThreshold(5).setQueryListener(new MentionQueryListener() {
                            @Override
                            public void onQueryReceived(String charSequence) {
                                Log.d("mentionQuery", "" + charSequence);
                                // The member list is pushed into the filter on every query, so
                                // members that load after setup are searchable.
                                mentionSearch.setUsers(groupMembers);
                                List<User> res = mentionSearch.searchUsers(charSequence);
                                // The adapter is cleared before the new results are added, so
                                // suggestions never mix queries.
                                if (res != null && !res.isEmpty()) {
                                    mentionsAdapter.clearItems();
                                    mentionsAdapter.setFilterText(charSequence);
                                    mentionsAdapter.addItems(res);

                                    for (User u : res) {
                                        Log.d("mentionQuery", "res:  " + u.getFullName());
                                    }
                                    setMentionsVisible(true);
                                } else {
                                    setMentionsVisible(false);
                                }
                            }
                        }).setSuggestionListener(new MentionSuggestionListener() {
                            @Override
                            public void displaySuggestions(boolean display) {
                                Log.d("mentionQuery", "Suggestion" + display);
                                // The suggestion listener toggles the whole list container.
                                if (display) {
                                    MentionViewUtils.show(mentionsView, AppResources.id.mentions_list_layout);
                                } else {
                                    MentionViewUtils.hide(mentionsView, AppResources.id.mentions_list_layout);
                                }
                            }
                        }).build();

        // Created after the builder. The query callbacks fire only once the user types, so
        // mentionSearch is set by then.
        mentionSearch = new UserSearchFilter(getContext());

        setupMentionsList();

        if (messageInput != null) {
            messageInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

    }

    /**
     * The container is always shown; visible chooses between the result list and the empty view
     * inside it.
     */
    private void setMentionsVisible(boolean visible) {
        MentionViewUtils.show(mentionsView, AppResources.id.mentions_list_layout);
        if (visible) {
            MentionViewUtils.show(mentionsView, AppResources.id.mentions_list);
            MentionViewUtils.hide(mentionsView, AppResources.id.mentions_empty_view);
        } else {
            MentionViewUtils.hide(mentionsView, AppResources.id.mentions_list);
            MentionViewUtils.show(mentionsView, AppResources.id.mentions_empty_view);
        }

    }

    private void setupMentionsList() {
        // Inflating with attachToRoot true returns the root, so mentionsView is this view itself,
        // and MentionViewUtils finds the mention views by id within it.
        mentionsView = LayoutInflater.from(getContext()).inflate(AppResources.layout.users_list, this, true);
        RecyclerView mentionsList = mentionsView.findViewById(AppResources.id.mentions_list);
        mentionsList.setLayoutManager(new LinearLayoutManager(getContext()));
        mentionsAdapter = new MentionUserAdapter(getContext());

        mentionsList.setAdapter(mentionsAdapter);
        mentionsList.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Tapping a suggestion inserts "@" plus the first and last name, together
                        // with the user id, into the input through the controller.
                        User user = (User) mentionsAdapter.getItem(position);
                        if (user != null) {
                            MentionInfo info = new MentionInfo();
                            info.setMentionName("@" + user.getFirstName() + " " + user.getLastName());
                            info.setMid(user.getId());
                            mentionController.insertMention(info);
                        }
                    }
                }));
    }
    //=========================================Loading Views========================

    private void startLoading() {
        // Both loading helpers do nothing until initChatList has created the adapter.
        if (chatAdapter != null) {
            chatAdapter.startLoading();
        }
    }

    private void stopLoading() {
        if (chatAdapter != null) {
            chatAdapter.stopLoading();
        }


    }

    void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    void showToastResource(int stringResID) {
        Toast.makeText(getContext(), stringResID, Toast.LENGTH_SHORT).show();
    }

    /**
     * Arms the ten-second timeout for the first page. If it fires, the progress is hidden and the
     * retry layout is shown.
     */
    private void scheduleLoadTimeout() {
        loadTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelLoadTimeout();
                hideProgress();
                showRetryLayout();
            }
        }, 10000L);
    }

    /**
     * Arms the ten-second timeout for older-page and reply loads. If it fires, the adapter loading
     * state ends and a could-not-reach-server toast appears.
     */
    private void scheduleServerTimeout() {
        serverTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelServerTimeout();
                stopLoading();
                showToastResource(AppResources.string.couldnot_reach_server_msg);
            }
        }, 10000L);
    }

    /**
     * A disabled button is dimmed to 40% alpha and ignores clicks.
     */
    private void disableButton(ImageView button) {
        button.setAlpha(.4f);
        button.setClickable(false);
        button.setEnabled(false);
    }

    private void enableButton(ImageView button) {
        button.setAlpha(1f);
        button.setClickable(true);
        button.setEnabled(true);
    }

    private void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(GONE);
        }
    }

    private void hideRetryLayout() {
        if (retryLayout != null) {
            retryLayout.setVisibility(GONE);
        }
    }

    private void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(VISIBLE);
        }
    }

    private void showRetryLayout() {
        if (retryLayout != null) {
            retryLayout.setVisibility(VISIBLE);
        }
    }

    private void cancelLoadTimeout() {
        // removeCallbacksAndMessages(null) drops every pending runnable on this handler.
        if (loadTimeoutHandler != null) {
            loadTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelServerTimeout() {
        if (serverTimeoutHandler != null) {
            serverTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Installs the first page. An empty or null page only shows the no-data text. Otherwise the
     * field list is refilled in place, sorted newest-first, handed to the adapter and scrolled to
     * the newest message. Both paths then start the live query.
     */
    private void setMessages(ArrayList messages) {
        if (messages == null || messages.isEmpty()) {
            hideChatList();
        } else {
            showChatList();
            // The field list is refilled rather than replaced, because the live listener and the
            // adapter keep working on this same list.
            this.messages.clear();
            this.messages.addAll(messages);
            if (chatAdapter != null) {
                // First and last are taken before sorting, in the order getLatestGroupMessages
                // returned. lastMessage's key then becomes the live query's startAt.
                if (this.messages.size() > 0) {
                    firstMessage = (ChatMessage) this.messages.get(0);
                    lastMessage = (ChatMessage) this.messages.get(this.messages.size() - 1);
                }
                Collections.sort(this.messages, new Comparator<ChatMessage>() {
                    @Override
                    public int compare(ChatMessage m1, ChatMessage m2) {
                        if ((Long) m1.getTimestamp() > (Long) m2.getTimestamp()) {
                            return 1;
                        } else if ((Long) m1.getTimestamp() < (Long) m2.getTimestamp()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                Collections.reverse(this.messages);
                // A page of 10 or more shows the load-more footer, since older messages may exist.
                // For example, 7 messages give no footer and 10 messages show it.
                if (this.messages.size() < 10) {
                    chatAdapter.setMembers(groupMembers);
                    chatAdapter.setItems(this.messages);
                }
                if (this.messages.size() >= 10) {
                    chatAdapter.setMembers(groupMembers);
                    chatAdapter.setItems(this.messages);
                    chatAdapter.showFooter();
                }
                chatAdapter.notifyDataSetChanged();

                // The scroll to position 0, the newest message, waits 100 ms so the adapter has
                // laid out the new items.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        RecyclerView rV = chatList;
                        if (rV != null)
                            rV.scrollToPosition(0);
                    }
                }, 100);
            }
        }
        // Runs for empty groups too. With no lastMessage key the live query then starts from the
        // beginning of the node.
        listenForNewMessages();
    }

    /**
     * An older page never triggers a scroll, so the empty key passed here only fills the
     * parameter.
     */
    private void addOlderMessages(ArrayList oldMessages) {
        setMessagesAndScroll(oldMessages, false, "");
    }

    /**
     * Linear scan of the field list by key; returns -1 when the key is not loaded.
     */
    private int findMessageIndex(String msgKey) {

        if (messages != null)
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i) != null && (((ChatMessage) messages.get(i)).getKey() != null) && (((ChatMessage) messages.get(i)).getKey()).equals(msgKey)) {
                    return i;
                }
            }

        return -1;
    }


    //====================================File Openers===========================/

    private void openCamera() {
        // Returns early with a toast when FileHelper cannot create the capture file.
        cameraFile = FileHelper.getFile(getContext(), "Group Chat");
        if (cameraFile != null) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The authority is the package name plus ".provider" and must match the FileProvider
            // declared for the app.
            Uri fileUri = FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider",
                    cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // Request code 100 returns to onActivityResult, which opens the annotation screen on
            // this file.
            asActivity(getContext()).startActivityForResult(intent, 100);
        } else {
            showToastResource(AppResources.string.cannot_create_file);
        }
    }

    private void setupMediaPickers() {
        MediaPickerLauncher mediaPickerLauncher = MediaPickerLauncher.INSTANCE;
        // The host Context is cast to AppCompatActivity, so the picker launchers require one.
        imagePickerLauncher = mediaPickerLauncher.createImageLauncher((AppCompatActivity) getContext(), 10L, new MediaPickerLauncher.MediaPickerResultInterface() {
            @Override
            public void launchImageAnnotation(@NotNull Uri imgUri) {
                // A single image goes to annotation through handleSelectedImages; several images
                // are uploaded directly.
                if (imgUri != null) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(imgUri);
                    handleSelectedImages(uris);
                } else {
                    showToastResource(AppResources.string.error_loading_image);
                }
            }

            @Override
            public void noImageSelected() {

            }

            @Override
            public void uploadImageUris(@NotNull ArrayList<Uri> imagesPath) {
                handleSelectedImages(imagesPath);
            }
        });
        videoPickerLauncher = mediaPickerLauncher.createVideoLauncher((AppCompatActivity) getContext(), new CustomActivityResultContract.CustomActivityResultCallback() {
            @Override
            public void onImageReceived(@NotNull Uri imgUri) {

            }

            @Override
            public void onVideoReceived(@NotNull Uri videoUri) {
                // A single picked video goes through the same handler as a list.
                onImagesReceived(new ArrayList<>(Collections.singletonList(videoUri)));
            }

            @Override
            public void onImagesReceived(@NotNull ArrayList<Uri> imageUris) {
                // Copies the picked video to videoTempPath in the background, compresses it into
                // videosDir on the UI thread, then reads the result, checks its size, builds a
                // thumbnail and duration, and uploads.
                hideReplyLayout();
                if(imageUris != null && !imageUris.isEmpty()) {
                    Uri uri = imageUris.get(0);
                    VideoCompressor videoCompressor = new VideoCompressor();
                    videoCompressor.setCompressorListener(getContext(), new VideoCompressor.VideoCompressorListener() {
                        @Override
                        public void onCompressionPreExecute() {
                        }

                        @Override
                        public void onCompressionPostExecuteSuccess(String uri) {
                            // The compressed file is read into memory off the UI thread; the
                            // checks and upload continue on the UI thread.
                            Task.callInBackground(new Callable<byte[]>() {
                                @Override
                                public byte[] call() throws Exception {
                                    return FileHelper.convertFileToByteArray(new File(uri));
                                }
                            }).continueWith(new Continuation<byte[], Object>() {
                                @Override
                                public Object then(Task<byte[]> task) throws Exception {
                                    if (task.getResult() != null && task.getResult().length > 0) {
                                        // The limit is 1.5E07 bytes, which is 15,000,000. Larger
                                        // videos only show the size dialog.
                                        if (isFileTooLarge(task.getResult())) {
                                            AlertDialogHelper.showMessageDialog(getContext(), "File size is more than 15 MB");
                                            return null;
                                        }
                                        byte[] thumbnailArray = new byte[0];
                                        long duration = 0L;
                                        // A failed thumbnail or duration lookup is logged and the
                                        // upload goes on with an empty thumbnail or a duration of
                                        // 0.
                                        try {
                                            Uri thumbnailUri = Uri.fromFile(new File(uri));
                                            Uri finalUri = resolveVideoUri(thumbnailUri);
                                            thumbnailArray = getVideoThumbnail(finalUri);
                                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                            try {
                                                retriever.setDataSource(getContext(), Uri.fromFile(new File(uri)));
                                                // The metadata gives milliseconds; the upload
                                                // receives whole seconds, so 65,400 ms becomes 65.
                                                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                            } finally {
                                                retriever.release();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        handleVideoUpload(task.getResult(), thumbnailArray, uri, duration / 1000);
                                    } else {
                                        LogUtils.LOGE("GroupChatViewNew", "Byte array is null or zero length");
                                    }
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);
                        }

                        @Override
                        public void onCompressionPostExecuteFailure() {
                            showToast("Compression failed");
                        }

                        @Override
                        public void onCompressionProgress() {

                        }
                    });
                    // The compressor is given a file path, so the picked content Uri is first
                    // copied to the temporary file in the background.
                    Task.callInBackground(new Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            copyUriToFile(uri, new File(videoTempPath));
                            return videoTempPath;
                        }
                    }).continueWith(new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) throws Exception {
                            // A failed copy shows the same toast as a failed compression.
                            if (task.isFaulted() || task.getResult() == null) {
                                showToast("Compression failed");
                            } else {
                                // Compression starts only after the copy has finished, since the
                                // continuation runs on the UI thread after the background task.
                                videoCompressor.execute(task.getResult(), videosDir.getPath());
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            }
        });
    }

    /**
     * Opens the system visual media picker limited to images; it does nothing when the launcher
     * was never created.
     */
    private void openGalleryPicker() {
        if (imagePickerLauncher != null) {
            imagePickerLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        }
    }

    private void openVideoGallery() {
        if (videoPickerLauncher != null) {
            videoPickerLauncher.launch(
                    new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE).build()
            );
        }
    }

    /**
     * Takes the single data Uri, or the first item of a multi-selection, and sends it to
     * annotation with request code 112. A fresh editedFile is chosen for every launch.
     */
    private void handleGalleryIntent(Intent data) {
        try {
            if (data.getData() != null) {
                Uri uri = data.getData();
                Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
                intent.putExtra("image_uri", uri);
                intent.putExtra("is_gallery_img", true);
                editedFile = FileHelper.getEditedFile(getContext(), "Group Chat");
                intent.putExtra("edited_image_path",
                        Uri.fromFile(editedFile).getPath());
                asActivity(getContext()).startActivityForResult(intent, 112);
            } else if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                // Only the first clip item is used; any other selected items are ignored.
                Uri uri = (data.getClipData().getItemAt(0)).getUri();
                Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
                intent.putExtra("image_uri", uri);
                intent.putExtra("is_gallery_img", true);
                editedFile = FileHelper.getEditedFile(getContext(), "Group Chat");
                intent.putExtra("edited_image_path",
                        Uri.fromFile(editedFile).getPath());
                asActivity(getContext()).startActivityForResult(intent, 112);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs after the camera returns. The capture is scanned so the media index sees it, then
     * annotation is opened with request code 115, which leads to handleImageResult.
     */
    private void openImageAnnotation() {
        if (cameraFile == null) {
            return;
        }
        scanMediaFile(cameraFile);
        Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);

        intent.putExtra("image_path",
                Uri.fromFile(cameraFile).getPath());
        editedFile = FileHelper.getEditedFile(getContext(), "Group Chat");
        intent.putExtra("edited_image_path",
                Uri.fromFile(editedFile).getPath());
        asActivity(getContext()).startActivityForResult(intent, 115);
    }

    /**
     * getVideoTempUri(2) points at the same VID_TEMP.mp4 as videoTempPath, so the capture result
     * (request code 200) is compressed from videoTempPath.
     */
    private void openVideoCamera() {
        Intent videoCapture = new Intent("android.media.action.VIDEO_CAPTURE");
        videoUri = getVideoTempUri(2);
        videoCapture.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        asActivity(getContext()).startActivityForResult(videoCapture, 200);
    }

    /**
     * Compresses the captured video at videoTempPath into videosDir, then uploads it through the
     * same read, size check, thumbnail and duration steps as picked videos.
     */
    private void compressAndUploadVideo() {
        hideReplyLayout();
        VideoCompressor videoCompressor = new VideoCompressor();

        //Make required directories if not present
        if (!videosDir.mkdirs() && !videosDir.isDirectory()) {
            // mkdirs() returns false when the folder already exists, which the isDirectory() check
            // allows for; this return is reached only when the folder cannot be made.
            return;
        }

        showToast("Compressing video...");


        videoCompressor.setCompressorListener(getContext(), new VideoCompressor.VideoCompressorListener() {
            @Override
            public void onCompressionPreExecute() {

            }

            @Override
            public void onCompressionPostExecuteSuccess(String uri) {
                Task.callInBackground(new Callable<byte[]>() {
                    @Override
                    public byte[] call() throws Exception {
                        return FileHelper.convertFileToByteArray(new File(uri));
                    }
                }).continueWith(new Continuation<byte[], Object>() {
                    @Override
                    public Object then(Task<byte[]> task) throws Exception {
                        if (task.getResult() != null && task.getResult().length > 0) {
                            if (isFileTooLarge(task.getResult())) {
                                AlertDialogHelper.showMessageDialog(getContext(), "File size is more than 15 MB");
                                return null;
                            }
                            byte[] thumbnailArray = new byte[0];
                            long duration = 0L;
                            try {
                                Uri thumbnailUri = Uri.fromFile(new File(uri));
                                Uri finalUri = resolveVideoUri(thumbnailUri);
                                thumbnailArray = getVideoThumbnail(finalUri);
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                try {
                                    retriever.setDataSource(getContext(), Uri.fromFile(new File(uri)));
                                    duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                } finally {
                                    retriever.release();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            handleVideoUpload(task.getResult(), thumbnailArray, uri, duration / 1000);
                        } else {
                            LogUtils.LOGE("GroupChatViewNew", "Byte array is null or zero length");
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onCompressionPostExecuteFailure() {
                showToast("Compression failed");
            }

            @Override
            public void onCompressionProgress() {

            }
        });
        // Compression writes into videosDir, and the success callback receives the output path.
        videoCompressor.execute(videoTempPath, videosDir.getPath());
    }

    /**
     * Compares against 1.5E07, which is 15,000,000 bytes. 15,000,001 bytes is too large; exactly
     * 15,000,000 is not.
     */
    boolean isFileTooLarge(byte[] bytes) {
        return bytes.length > 1.5E07;
    }

    /**
     * Asks for whichever of the camera and storage permissions is missing, with a message matching
     * the case. With both granted, type 1 records a video and any other type opens the video
     * gallery. Both permissions are required even for the gallery path.
     */
    private void pickVideo(int type) {
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper dialogHelper = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .setStoragePermission(true)
                    .build();
            dialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            PermissionDialogHelper dialogHelper = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .build();
            dialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.nugget_creation_video_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper dialogHelper = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setStoragePermission(true)
                    .build();
            dialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.video_storage_permission_message));
        } else {
            if (type == 1) {
                openVideoCamera();
            } else {
                openVideoGallery();
            }
        }
    }

    /**
     * Same permission rules as pickVideo. Type 1 opens the camera; any other type opens the image
     * picker.
     */
    private void pickImage(int type) {
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper dialogHelper = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .setStoragePermission(true)
                    .build();
            dialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            PermissionDialogHelper dialogHelper = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .build();
            dialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper dialogHelper = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setStoragePermission(true)
                    .build();
            dialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.nugget_creation_storage_perm_message));
        } else {
            if (type == 1) {
                openCamera();
            } else {
                openGalleryPicker();
            }
        }
    }

    /**
     * Requires both the audio and storage permissions before the recorder dialog opens, asking for
     * whichever is missing.
     */
    private void openAudioRecorder() {
        if (!PermissionDialogHelper.checkAudioPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper dialogHelper = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setAudioPermission(true)
                    .setStoragePermission(true)
                    .build();
            dialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.nugget_creation_audio_storage_perm_message));
        } else if (!PermissionDialogHelper.checkAudioPermission(getContext())) {
            PermissionDialogHelper dialogHelper = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setAudioPermission(true)
                    .build();
            dialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.microphone_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper dialogHelper = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setStoragePermission(true)
                    .build();
            dialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.storage_permission_message));
        } else {
            showOfflineUploadDialog();
        }
    }

    //=================================Media Pickers==========================//

    private void showAttachmentSheet() {
        // A hidden reply layout drops any leftover reply target, so attachments are not sent as
        // replies by mistake.
        if (replyLayout != null && replyLayout.getVisibility() == GONE)
            replyMessage = null;

        final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), AppResources.style.BottomSheetDialogTheme);
        final View sheetView = LayoutInflater.from(getContext()).inflate(AppResources.layout.chat_attachment_dialog, null);
        bindAttachmentOptions(sheetView, dialog);
        dialog.setContentView(sheetView);
        dialog.show();
        // Audio is paused while the sheet is open.
        pauseAudio();
    }

    /**
     * Wires each option in the attachment sheet. Every option dismisses the sheet after starting
     * its action.
     */
    private void bindAttachmentOptions(View sheetView, BottomSheetDialog dialog) {
        final LinearLayout takePhotoLayout = (LinearLayout) sheetView.findViewById(AppResources.id.llCamera);
        final LinearLayout gifLayout = sheetView.findViewById(AppResources.id.llGif);
        final LinearLayout captureVideoLayout = (LinearLayout) sheetView.findViewById(AppResources.id.llVideo);
        final LinearLayout chooseFromGallery = (LinearLayout) sheetView.findViewById(AppResources.id.llGallery);
        final LinearLayout chooseVideoGallery = (LinearLayout) sheetView.findViewById(AppResources.id.llVideoFromGallery);
        final LinearLayout audioRecordLayout = (LinearLayout) sheetView.findViewById(AppResources.id.llAudioAttach);
        final LinearLayout chooseFromPdf = (LinearLayout) sheetView.findViewById(AppResources.id.llPdfAttach);
        final LinearLayout cancel = (LinearLayout) sheetView.findViewById(AppResources.id.llCancel);

        // The GIF option calls clearCache, which opens the TenorLauncher search.
        gifLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
                dialog.dismiss();
            }
        });

        takePhotoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(1);
                dialog.dismiss();
            }
        });

        chooseFromGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(2);
                dialog.dismiss();
            }
        });

        captureVideoLayout.setOnClickListener(v -> onVideoCaptureSelected(dialog, v));

        chooseVideoGallery.setOnClickListener(v -> onVideoGallerySelected(dialog, v));

        audioRecordLayout.setOnClickListener(v -> onAudioSelected(dialog, v));

        chooseFromPdf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the document picker limited to PDFs. Request code 113 returns to
                    // uploadPdf with the chosen Uri.
                    final String[] PDF_MIMETYPE = {"application/pdf"};
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType(PDF_MIMETYPE[0]);
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, PDF_MIMETYPE);
                    asActivity(getContext()).startActivityForResult(intent, 113);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void onVideoCaptureSelected(BottomSheetDialog dialog, View v) {
        pickVideo(1);
        dialog.dismiss();
    }

    private void onVideoGallerySelected(BottomSheetDialog dialog, View v) {
        pickVideo(2);
        dialog.dismiss();
    }

    private void onAudioSelected(BottomSheetDialog dialog, View v) {
        openAudioRecorder();
        dialog.dismiss();
    }

    private void onForwardClicked(int position, AlertDialog dialog, View v) {
        forwardMessageAt(position);
        dialog.dismiss();
    }

    //==================================Retry loading======================//

    private void loadLatestMessages() {
        // A missing key stops the load before any UI changes.
        if (groupKey == null || groupKey.isEmpty()) {
            return;
        }
        hideRetryLayout();
        showProgress();
        // The timeout is armed before the request. onSuccess continuations run only after a
        // successful task, so on failure this continuation is skipped and the timeout shows the
        // retry layout.
        scheduleLoadTimeout();
        // Always fetches the latest 10 messages, the same page size that setMessages uses to
        // decide on the footer.
        GroupChatHelper.getLatestGroupMessages(getContext(), 10, groupKey)
                .onSuccess(new Continuation<ArrayList<ChatMessage>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<ChatMessage>> task) throws Exception {
                        hideProgress();
                        cancelLoadTimeout();
                        if (!task.isCancelled() && !task.isFaulted()) {
                            setMessages(task.getResult());
                        } else {
                            showToastResource(AppResources.string.error_retrieving_data);
                        }
                        return null;
                    }
                });

    }

    /**
     * Retries only when connected; offline taps do nothing.
     */
    private void retryLoad() {
        if (NetworkUtils.isConnected(getContext())) {
            loadLatestMessages();
        }
    }

    //===========================Reply Layout=============================//

    private void startReply(int position) {
        // Focuses the input and, when the position is inside the list, opens the keyboard, stores
        // the target and shows its preview. Position -1 or an index past the end only focuses the
        // input.
        if (messageInput != null) {
            messageInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (messages != null && imm != null && messages.size() > position && position != -1) {
                imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                replyMessage = new ChatMessage();
                // replyMessage holds the list element itself, not a copy.
                replyMessage = (ChatMessage) messages.get(position);
                showReplyPreview((ChatMessage) messages.get(position));
            }
            // The cancel button only hides the preview; sendMessage and showAttachmentSheet drop
            // replyMessage once the layout is hidden.
            if (replyCancelButton != null) {
                replyCancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideReplyLayout();
                    }
                });
            }
        }
    }

    /**
     * Fills the preview from the first content found, in the order text, image, GIF, audio, video
     * (which needs both a video URL and a thumbnail URL) and PDF. A message with none of these
     * leaves the layout as it was.
     */
    private void showReplyPreview(ChatMessage replyMessage) {
        if (replyMessage == null) {
            return;
        }
        // The sender name is set before the content checks, even when no branch below applies.
        setUserNameOnSwiped(replyMessage);
        if (replyMessage.getMessage() != null && !replyMessage.getMessage().isEmpty()) {
            if (this.replyLayout != null && replyMessageText != null) {
                replyImageView.setVisibility(GONE);
                this.replyLayout.setVisibility(VISIBLE);
                replyMessageText.setText(replyMessage.getMessage());
            } else {
                return;
            }
        } else if (replyMessage.getImageURL() != null && !replyMessage.getImageURL().isEmpty()) {
            // Image and GIF previews show a thumbnail; audio and PDF previews hide it.
            if (replyLayout != null && replyMessageText != null && replyImageView != null) {
                replyLayout.setVisibility(VISIBLE);
                replyImageView.setVisibility(VISIBLE);
                replyMessageText.setText("\uD83D\uDCF7" + " " + getContext().getResources().getString(AppResources.string.photo));
                ImageLoaderUtils.setProgressiveImageCenterCrop(replyImageView, replyMessage.getImageURL());
            }
        } else if (replyMessage.getGifURL() != null && !replyMessage.getGifURL().isEmpty()) {
            if (replyLayout != null && replyMessageText != null && replyImageView != null) {
                replyLayout.setVisibility(VISIBLE);
                replyImageView.setVisibility(VISIBLE);
                replyMessageText.setText("\uD83D\uDCF7" + " " + getContext().getString(AppResources.string.gif));
                ImageLoaderUtils.setProgressiveImageCenterCrop(replyImageView, replyMessage.getGifURL());
            }
        } else if (replyMessage.getAudioURL() != null && !replyMessage.getAudioURL().isEmpty()) {
            if (replyLayout != null && replyMessageText != null && replyImageView != null) {
                replyLayout.setVisibility(VISIBLE);
                replyImageView.setVisibility(GONE);
                String formattedLength = "";
                // A length of 0 shows no duration at all.
                if (replyMessage.getLength() != 0) {
                    // Length is in seconds and formatted as mm:ss; 125 becomes "02:05".
                    long minutes = (int) replyMessage.getLength() / 60;
                    long seconds = (int) (replyMessage.getLength() % 60);
                    formattedLength = String.format("%02d:%02d", minutes, seconds);
                }
                replyMessageText.setText("\uD83C\uDFA4" + " " + getContext().getResources().getString(AppResources.string.voice_message) + (formattedLength != "" ? "(" + formattedLength + ")" : ""));

            }
        } else if (replyMessage.getVideoURL() != null && !replyMessage.getVideoURL().isEmpty() && replyMessage.getImgURL() != null && !replyMessage.getImgURL().isEmpty()) {
            // The video preview uses the message's image URL as the thumbnail.
            if (replyLayout != null && replyMessageText != null && replyImageView != null) {
                replyLayout.setVisibility(VISIBLE);
                replyImageView.setVisibility(VISIBLE);
                String formattedLength = "";
                if (replyMessage.getLength() != 0) {
                    long minutes = (int) replyMessage.getLength() / 60;
                    long seconds = (int) (replyMessage.getLength() % 60);
                    formattedLength = String.format("%02d:%02d", minutes, seconds);
                }
                replyMessageText.setText("\uD83D\uDCF9" + " " + getContext().getResources().getString(AppResources.string.video) + (formattedLength != "" ? "(" + formattedLength + ")" : ""));
                ImageLoaderUtils.setProgressiveImageCenterCrop(replyImageView, replyMessage.getImgURL());
            }
        } else if (replyMessage.getPdfURL() != null && !replyMessage.getPdfURL().isEmpty()) {
            if (replyLayout != null && replyMessageText != null && replyImageView != null) {
                replyLayout.setVisibility(VISIBLE);
                replyImageView.setVisibility(GONE);
                String size = "";
                // Size 0 shows no size. Otherwise AppUtils.bytes2String formats it.
                if (replyMessage.getSize() != 0) {
                    size = AppUtils.bytes2String(replyMessage.getSize());
                }
                // The PDF title is preferred; without one the generic PDF label is used.
                if (replyMessage.getPdfTitle() != null)
                    replyMessageText.setText("\uD83D\uDCC4" + " " + replyMessage.getPdfTitle() + (size != "" ? " (" + size + ")" : ""));
                else
                    replyMessageText.setText("\uD83D\uDCC4" + " " + getContext().getResources().getString(AppResources.string.pdf) + (size != "" ? "(" + size + ")" : ""));
                ImageLoaderUtils.setProgressiveImageCenterCrop(replyImageView, replyMessage.getImgURL());
            }
        }

    }

    /**
     * Shows the "you" label for the user's own messages and otherwise the member's full name. A
     * null sender skips the first check and then throws on isEmpty().
     */
    private void setUserNameOnSwiped(ChatMessage replyMessage) {
        if (replyUserNameText != null) {
            if (replyMessage.getFrom() != null && !replyMessage.getFrom().isEmpty() && replyMessage.getFrom().equals(Helper.getUserUid(getContext()))) {
                replyUserNameText.setText(AppResources.string.you);
            } else if (!replyMessage.getFrom().isEmpty()) {
                // Shows nothing useful until members have loaded, because getUserFullName returns
                // null when no member matches.
                replyUserNameText.setText(getUserFullName(replyMessage.getFrom(), groupMembers));
            }
        }
    }

    void hideReplyLayout() {
        if (replyLayout != null) {
            replyLayout.setVisibility(GONE);
        }
    }

    /**
     * Opens the share screen in chat-forward mode with the whole message as an extra.
     */
    private void startForwardActivity(ChatMessage message) {
        Intent intent = new Intent(getContext(), ShareActivity.class);
        intent.putExtra("isChatForward", true);
        intent.putExtra("toolbar_title", getContext().getString(AppResources.string.forward));
        intent.putExtra("chatMessage", message);
        getContext().startActivity(intent);

    }

    /**
     * Positions outside the list are ignored.
     */
    private void forwardMessageAt(int position) {
        if (messages != null && messages.size() > position && position != -1) {
            ChatMessage message = (ChatMessage) messages.get(position);
            startForwardActivity(message);
        }
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service only the failure toast is shown.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("group_chat_msg_lbl", text));
            showToastResource(AppResources.string.text_copied);
            return;
        }
        showToastResource(AppResources.string.couldnt_copy_text);
    }

    //===================================================Search Watcher======================================//
    public void performSearch(String query) {
        // Checks the connection before touching any search state.
        if (!NetworkUtils.isConnected(getContext())) {
            showToastResource(AppResources.string.check_internet_connection);
            return;
        }

        // Old results and the index are cleared before the empty-query check, so an empty query
        // also wipes the previous search.
        searchQuery = query;
        searchResults = null;
        searchIndex = 0;

        if (query == null || query.isEmpty()) {
            showToast(getContext().getString(AppResources.string.query_is_empty));
            return;
        }

        // Without a group key nothing is sent and the progress stays hidden.
        if (groupKey != null) {
            showProgress();
            // The RPC result comes back through this callback into handleSearchResponse.
            BaseChatFbHelper.Companion.raiseSearchRPC(getContext(), query, groupKey, map -> {
                handleSearchResponse(map);
            });
        }
    }


    /**
     * Expects a map with a Boolean "success" and, on success, an ArrayList "results" of message
     * keys. Any failure shows the no-result dialog. A null map, or one without a Boolean success,
     * only hides the progress.
     */
    private void handleSearchResponse(HashMap map) {
        hideProgress();
        if (map != null && map.containsKey("success") && map.get("success") instanceof Boolean) {
            boolean response = (boolean) map.get("success");

            if (response) {

                if (map.containsKey("results") && map.get("results") instanceof ArrayList) {
                    ArrayList result = (ArrayList) map.get("results");

                    if (result != null && !result.isEmpty()) {
                        // The previous result list is cleared before being replaced.
                        if (searchResults != null) {
                            searchResults.clear();
                        }
                        searchResults = result;
                        showSearchResult();
                        if (footerCard != null) {
                            // INVISIBLE keeps the footer's space, so the layout does not jump
                            // while the search bar is shown.
                            footerCard.setVisibility(INVISIBLE);
                        }
                        showRlSearchIndicator();
                    } else {
                        hideSearchIndicator();
                        AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(AppResources.string.title_no_search_result), getContext().getString(AppResources.string.no_search_result), true, true, null);
                    }
                } else {
                    hideSearchIndicator();
                    AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(AppResources.string.title_no_search_result), getContext().getString(AppResources.string.no_search_result), true, true, null);
                }
            } else {

                hideSearchIndicator();
                AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(AppResources.string.title_no_search_result), getContext().getString(AppResources.string.no_search_result), true, true, null);
            }
        }
    }

    /**
     * Shows the match counter and loads the message at searchIndex. The index is zero-based, so
     * index 0 of 4 shows "1 of 4 matches".
     */
    private void showSearchResult() {
        if (searchResults != null) {
            // Out-of-range values are ignored here, so nothing changes on screen.
            if (searchResults.size() > searchIndex && searchIndex >= 0) {
                if (matchesText != null) {
                    matchesText.setText((searchIndex + 1) + " of " + searchResults.size() + " matches");
                }

                //after scroll set background color
                String msgKey = (String) searchResults.get(searchIndex);
                // Each result must be a String key. loadReplyMessages loads around it, then
                // scrolls and highlights it.
                loadReplyMessages(msgKey);
            }
        }
    }

    private void setOnScrolledListener(final String msgKey) {
        // Highlights at once when the target row is already on screen. Otherwise a one-shot
        // listener highlights it when the next scroll comes to rest, then removes itself.
        if (!setItemBackgroundColor(findMessageIndex(msgKey))) {
            // Set a one-time listener to update the UI after scrolling
            RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Perform UI updates after scrolling is done
                        setItemBackgroundColor(findMessageIndex(msgKey));

                        // Remove the listener to avoid unnecessary updates
                        recyclerView.removeOnScrollListener(this);
                    }
                }
            };

            // Add the listener to the RecyclerView
            chatList.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Walks every list position, asking the layout manager for its on-screen view; rows that are
     * off-screen return null and are skipped. Visible rows other than the target are reset to
     * transparent. The target gets a highlighted background and a search-term span, both cleared a
     * second later. Returns true only when the target row was on screen.
     */
    public boolean setItemBackgroundColor(int position) {
        if (messages != null && layoutManager != null && position != -1) {

            for (int i = 0; i < messages.size(); i++) {
                final View itemView = layoutManager.findViewByPosition(i);

                if (itemView != null) {
                    try {
                        if (i == position) {
                            final TextView messageText = itemView.findViewById(AppResources.id.tvMessage);
                            // Clear the highlight after a second
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (messageText != null) {

                                        String inputText = messageText.getText().toString();
                                        SpannableString spannable = new SpannableString(inputText);
                                        BackgroundColorSpan backgroundSpan =
                                                new BackgroundColorSpan(Color.TRANSPARENT);
                                        // For text "Hello World" and query "world", the match
                                        // starts at 6 and ends at 11.
                                        int startIndex = inputText.toLowerCase().indexOf(searchQuery.toLowerCase());
                                        int endIndex = startIndex + searchQuery.length();

// Apply the background color span to the specific range
                                        try {
                                            spannable.setSpan(backgroundSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }

// Set the modified text to the TextView
                                        messageText.setText(spannable);
                                        messageText.setBackgroundColor(Color.TRANSPARENT);
                                        chatAdapter.notifyDataSetChanged();

                                    }
                                    itemView.setBackgroundColor(Color.TRANSPARENT);
                                }
                            }, 1000);

                            if (messageText != null) {
                                // The span is applied only during an active search; reply jumps
                                // highlight just the row background.
                                if(searchQuery != null && !searchQuery.isEmpty()) {

                                    String inputText = messageText.getText().toString();
                                    SpannableString spannable = new SpannableString(inputText);
                                    BackgroundColorSpan backgroundSpan =
                                            new BackgroundColorSpan(ContextCompat.getColor(getContext(), AppResources.color.knChatHighlight));
                                    int startIndex = inputText.toLowerCase().indexOf(searchQuery.toLowerCase());
                                    int endIndex = startIndex + searchQuery.length();

// Apply the background color span to the specific range
                                    spannable.setSpan(backgroundSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

// Set the modified text to the TextView
                                    messageText.setText(spannable);
                                }
                            }
                            itemView.setBackgroundColor(Color.parseColor("#504cbee7"));
                            return true;
                        } else {
                            // Rows that are not the target lose any earlier highlight.
                            itemView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } catch (Exception ignore) {

                    }
                }
            }
        }
        return false;
    }

    //=====================================Results from Activies======================//
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Of the codes started by this view, 100 comes from
        // openCamera, 112 from handleGalleryIntent and handleSelectedImages, 113 from the PDF
        // option, 115 from openImageAnnotation and handleImagePicked, and 200 from
        // openVideoCamera.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                handleGalleryIntent(data);
            } else if (requestCode == 20) {
                handleVideoPicked(data);
            } else if (requestCode == 105) {
                handleImagePicked(data);
            } else if (requestCode == 115) {
                handleImageResult(data);
            } else if (requestCode == 200) {
                compressAndUploadVideo();
            } else if (requestCode == 100) {
                openImageAnnotation();
            } else if (requestCode == 101) {
                handleGifResult(data);
            } else if (requestCode == 112) {
                handleEditedImage(data);
            } else if (requestCode == 113) {
                uploadPdf(data.getData());
            }
        }
    }

    /**
     * A single picked path goes to annotation with request code 115 and is treated as the camera
     * file. An empty path list, or several paths, skip annotation and upload the picked Uris
     * directly.
     */
    private void handleImagePicked(Intent data) {
        hideReplyLayout();
        if (data == null) {
            return;
        }

        List<String> selectedImagePaths = PickedImages.obtainPaths(data);
        if (selectedImagePaths == null || selectedImagePaths.isEmpty()) {
            uploadSelectedImages(PickedImages.obtainUris(data));
            return;
        }
        if (selectedImagePaths.size() != 1) {
            uploadSelectedImages(PickedImages.obtainUris(data));
            return;
        }
        // Set before launching annotation, so uploadBitmap deletes only the edited copy and leaves
        // the user's picked file alone.
        imageEdited = true;
        Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
        intent.putExtra("image_path", selectedImagePaths.get(0));
        cameraFile = new File(selectedImagePaths.get(0));
        editedFile = FileHelper.getEditedFile(getContext(), "Group Chat");
        intent.putExtra("edited_image_path",
                                Uri.fromFile(editedFile).getPath());
        asActivity(getContext()).startActivityForResult(intent, 115);
    }

    private void handleSelectedImages(ArrayList<Uri> uris) {
        hideReplyLayout();
        if (uris == null) {
            return;
        }
        // A single image goes to annotation with request code 112; several are uploaded unedited.
        if (uris.size() == 1) {
            imageEdited = true;
            Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
            intent.putExtra("image_path", uris.get(0));
            intent.putExtra("image_uri", uris.get(0));
            intent.putExtra("is_gallery_img", true);
            cameraFile = new File(uris.get(0).toString());
            // Kept so handleEditedImage can reopen the original when the annotation screen reports
            // no edit.
            galleryUri = uris.get(0);
            editedFile = FileHelper.getEditedFile(getContext(), "Chat");
            intent.putExtra("edited_image_path",
                    Uri.fromFile(editedFile).getPath());
            asActivity(getContext()).startActivityForResult(intent, 112);
            return;
        }
        uploadSelectedImages(uris);
    }

    /**
     * Compresses the first picked video. The source path comes from the
     * "extra_result_selection_path" extra, and nothing is compressed when that extra is absent or
     * its path is empty.
     */
    private void handleVideoPicked(Intent videoPaths) {
        hideReplyLayout();
        List<Uri> videoUris = PickedImages.obtainUris(videoPaths);
        if (videoUris != null && !videoUris.isEmpty()) {
            Uri uri = videoUris.get(0);
            VideoCompressor videoCompressor = new VideoCompressor();
            videoCompressor.setCompressorListener(getContext(), new VideoCompressor.VideoCompressorListener() {
                @Override
                public void onCompressionPreExecute() {

                }

                @Override
                public void onCompressionPostExecuteSuccess(String uri) {
                    // Inside this callback, uri is the compressed file's path string, which
                    // shadows the picked Uri outside.
                    File file = new File(uri);
                    Task.callInBackground(new Callable<byte[]>() {
                        @Override
                        public byte[] call() throws Exception {
                            return FileHelper.convertFileToByteArray(file);
                        }
                    }).continueWith(new Continuation<byte[], Object>() {
                        @Override
                        public Object then(Task<byte[]> task) throws Exception {
                            // Only null byte data is rejected here; the size limit comes next.
                            if (task.getResult() != null) {
                                if (isFileTooLarge(task.getResult())) {
                                    AlertDialogHelper.showMessageDialog(getContext(), "File size is more than 15 MB");
                                    return null;
                                }
                                byte[] thumbnailArray = new byte[0];
                                long duration = 0L;
                                try {

                                    Uri thumbnailUri = Uri.fromFile(new File(uri));
                                    Uri finalUri = resolveVideoUri(thumbnailUri);
                                    thumbnailArray = getVideoThumbnail(finalUri);
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    try {
                                        retriever.setDataSource(getContext(), Uri.fromFile(new File(uri)));
                                        duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                    } finally {
                                        retriever.release();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                handleVideoUpload(task.getResult(), thumbnailArray, uri, duration / 1000);
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }

                @Override
                public void onCompressionPostExecuteFailure() {

                }

                @Override
                public void onCompressionProgress() {

                }


            });
            // The compressor takes a source path and an output folder, in that order.
            String[] videoPathArray = new String[2];
            String path = "";
            try {
                ArrayList<String> selectionPath = (ArrayList<String>) videoPaths.getExtras().get("extra_result_selection_path");
                path = selectionPath.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoPathArray[0] = path;
            videoPathArray[1] = videosDir.getPath();
            if (!path.isEmpty()) {
                videoCompressor.execute(videoPathArray);
            }
        } else {
            showToastResource(AppResources.string.error_loading_video);
        }
    }

    /**
     * Converts the Uris to byte arrays off the UI thread, then uploads them on it. An empty list
     * or an empty conversion result shows the could-not-upload toast.
     */
    private void uploadSelectedImages(List<Uri> images) {
        if (images == null || images.isEmpty()) {
            showToastResource(AppResources.string.couldnot_upload_image);
            return;
        }
        Task.callInBackground(new Callable<ArrayList<byte[]>>() {
            @Override
            public ArrayList<byte[]> call() throws Exception {
                return ChatHelper.getArrayOfBytes(getContext(), images);
            }
        }).continueWith(new Continuation<ArrayList<byte[]>, Object>() {
            @Override
            public Object then(Task<ArrayList<byte[]>> task) throws Exception {
                if (task.getResult() == null || task.getResult().isEmpty()) {
                    showToastResource(AppResources.string.couldnot_upload_image);
                } else {
                    uploadGroupImages(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Uploads all images in one call, with the current reply target.
     */
    private void uploadGroupImages(ArrayList<byte[]> imageByteArr) {
        showToastResource(AppResources.string.media_being_uploaded);
        GroupChatHelper.uploadGroupChatImages(getContext(), groupKey, imageByteArr, replyMessage);
    }

    /**
     * Maps a file path to a MediaStore video Uri. An existing row is found by its _data path, and
     * its id is appended to the content Uri, so id 42 gives the collection Uri with "/42" added.
     * Without a row, a new one is inserted for the path. An empty path returns null.
     */
    private Uri resolveVideoUri(Uri fileUri) {
        ContentResolver contentResolver = getContext().getContentResolver();
        Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(videosUri, new String[]{"_id"}, "_data=? ", new String[]{fileUri.getPath()}, null);
        try {
            // The cursor is closed in the finally block even when the row is found and returned.
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(videosUri, Integer.toString(cursor.getInt(cursor.getColumnIndex("_id"))));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!fileUri.getPath().isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("_data", fileUri.getPath());
            return getContext().getContentResolver().insert(videosUri, values);
        }
        return null;
    }

    /**
     * Reads the file path back from the MediaStore row and builds a thumbnail from it. The Uri
     * must resolve to a row, since the cursor is used without a null or empty check; the callers'
     * catch blocks absorb any failure.
     */
    byte[] getVideoThumbnail(Uri videoUri) {
        String[] projection = {"_data"};
        Cursor cursor = getContext().getContentResolver().query(videoUri, projection, null, null, null);
        cursor.moveToFirst();
        String videoPath = cursor.getString(cursor.getColumnIndex(projection[0]));
        cursor.close();
        return FileHelper.convertBitmapToByteArray(ThumbnailUtils.createVideoThumbnail(videoPath, 3));
    }

    /**
     * Type 2 gives the same VID_TEMP.mp4 file that videoTempPath names; any other type returns
     * null.
     */
    private File getVideoTempFile(int type) {
        if (type == 2) {
            return new File(getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + File.separator
                    + "VID_TEMP.mp4");
        }
        return null;
    }

    /**
     * Streams the content Uri into the target file in 8 KB chunks. Try-with-resources closes both
     * streams even when a read or write throws.
     */
    private void copyUriToFile(Uri source, File target) throws IOException {
        try (InputStream in = getContext().getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private Uri getVideoTempUri(int type) {
        return FileProvider.getUriForFile(getContext(),
                getContext().getApplicationContext().getPackageName() + ".provider", getVideoTempFile(type));
    }

    /**
     * The bytes are already in memory, so the temporary source and the compressed file are deleted
     * before the upload begins. Null bytes only show the could-not-upload toast.
     */
    void handleVideoUpload(byte[] videoBytes, byte[] videoThumbnail, String videoPath, long length) {
        if (videoBytes != null) {
            if (videoTempPath != null && !videoTempPath.isEmpty())
                FileHelper.deleteLocalFiles(new File(videoTempPath));

            if (videoPath != null && !videoPath.isEmpty())
                FileHelper.deleteLocalFiles(new File(videoPath));
            uploadVideo(videoBytes, videoThumbnail, length);
        } else {
            showToast(getContext().getString(AppResources.string.couldnot_upload_video));
        }
    }

    private void uploadVideo(byte[] vidData, byte[] videoThumbnail, long length) {
        showToastResource(AppResources.string.media_being_uploaded);
        GroupChatHelper.uploadVideo(getContext(), vidData, videoThumbnail, groupKey, length, replyMessage);
    }

    /**
     * Sends the GIF and preview URLs from the result extras as one message, followed by a group
     * notification.
     */
    private void handleGifResult(Intent data) {
        if (data == null) {
            return;
        }
        hideReplyLayout();
        String gifUrl = data.getStringExtra("gifUrl");
        String previewUrl = data.getStringExtra("previewURL");
        Log.d("gifURLresult", "" + gifUrl);
        GroupChatHelper.sendGroupChatGifImage(getContext(), groupKey, previewUrl, gifUrl, replyMessage);
        GroupChatHelper.sendChatNotificationToGroup(getContext(), groupKey, "\uD83D\uDC7E");
    }

    /**
     * The is_edited extra chooses between the annotated copy and the original capture; the chosen
     * file is scanned into the media index before upload.
     */
    private void handleImageResult(Intent data) {
        if (data == null) {
            return;
        }
        hideReplyLayout();
        boolean isEdited = data.getBooleanExtra("is_edited", false);
        if (isEdited) {
            scanMediaFile(editedFile);
            uploadBitmap(BitmapHelper.getBitmap(Uri.fromFile(editedFile).getPath(), 3));

        } else {
            scanMediaFile(cameraFile);
            uploadBitmap(BitmapHelper.getBitmap(Uri.fromFile(cameraFile).getPath(), 3));
        }
    }

    /**
     * Makes the file visible to the media index. A null file is only logged.
     */
    private void scanMediaFile(File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, null);
            return;
        }
        LogUtils.LOGE("GroupChatViewNew", "scanFile() failed because file is null");
    }

    /**
     * Encodes the bitmap with BitmapHelper.toByteArray off the UI thread, then on the UI thread
     * deletes temporary files and uploads. Without annotation both the capture and the edited file
     * are deleted; after annotation only the edited copy is.
     */
    private void uploadBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            showToastResource(AppResources.string.couldnot_upload_image);
            return;
        }
        Task.callInBackground(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                return BitmapHelper.toByteArray(bitmap, 50);
            }
        }).continueWith(new Continuation<byte[], Object>() {
            @Override
            public Object then(Task<byte[]> task) throws Exception {
                if (task.getResult() != null) {
                    if (!imageEdited) {
                        FileHelper.deleteLocalFiles(getContext(), cameraFile, editedFile);
                    } else {
                        FileHelper.deleteLocalFiles(getContext(), editedFile);
                    }
                    // Reset here so the next upload starts from the default cleanup rule.
                    imageEdited = false;

                    ArrayList imgByteDatas = new ArrayList();
                    imgByteDatas.add(task.getResult());
                    showToastResource(AppResources.string.media_being_uploaded);

                    GroupChatHelper.uploadGroupChatImages(getContext(),
                            groupKey,
                            imgByteDatas, replyMessage);

                } else {
                    showToastResource(AppResources.string.couldnot_upload_image);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * An edited result decodes editedFile; an unedited one reopens galleryUri. Both are resized
     * with getResizedBitmap before upload.
     */
    private void handleEditedImage(Intent data) {
        if (data != null) {
            hideReplyLayout();
            boolean isEdited = data.getBooleanExtra("is_edited", false);
            if (isEdited) {
                Bitmap bmp = BitmapFactory.decodeFile(editedFile.getPath());
                uploadBitmap(getResizedBitmap(bmp));
            } else {
                // The stream is closed in the finally block; a missing file is only logged.
                InputStream imageStream = null;
                try {
                    imageStream = asActivity(getContext()).getContentResolver().openInputStream(galleryUri);
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    uploadBitmap(getResizedBitmap(selectedImage));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (imageStream != null) {
                        try {
                            imageStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * For content Uris the provider's display name is used. Otherwise, or when that lookup yields
     * nothing, the last path segment is used, so "/docs/report.pdf" gives "report.pdf".
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * The file size is measured by reading the whole stream, once for the 15,000,000-byte check
     * and again for the upload call. A failed name lookup leaves an empty file name.
     */
    private void uploadPdf(Uri uri) {
        String fileName = "";
        try {
            fileName = getFileName(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getFileSize(uri) > 1.5E07) {
            showToastResource(AppResources.string.chat_pdf_size_alert);
        } else {
            hideReplyLayout();
            GroupChatHelper.uploadPdfFile(getContext(), uri, groupKey, fileName, getFileSize(uri), replyMessage);
            showToastResource(AppResources.string.media_being_uploaded);
        }
    }

    /**
     * Counts bytes by reading the stream to the end. Any failure returns 0, which passes the size
     * check.
     */
    private long getFileSize(Uri uri) {
        long fileSize = 0;
        try (InputStream is = getContext().getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                fileSize += read;
            }
            return fileSize;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void loadOlderMessages() {
        // Paging needs a loaded oldest message; before the first page arrives this returns without
        // a request.
        if (firstMessage == null || firstMessage.getKey() == null || firstMessage.getKey().isEmpty()) {
            return;
        }
        startLoading();
        scheduleServerTimeout();
        // The limit grows before the request, so the first load-more asks for 20 messages.
        messageLimit += 10;

        // The current list is handed to the helper with the key of the oldest loaded message.
        GroupChatHelper.getOldGroupMessages(getContext(), firstMessage.getKey(), messageLimit, groupKey, messages)
                .onSuccess(new Continuation<ArrayList<ChatMessage>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<ChatMessage>> task) throws Exception {
                        Log.d("oldMessages", task.getResult().size() + " " + messages.size());
                        stopLoading();
                        cancelServerTimeout();
                        if (!task.isCancelled() && !task.isFaulted()) {
                            addOlderMessages(task.getResult());
                        } else {
                            showToastResource(AppResources.string.error_retrieving_data);
                        }
                        return null;
                    }
                });
    }

    /**
     * Loads the messages from the oldest loaded one back to msgKey, then setMessagesAndScroll
     * scrolls to it and highlights it. It needs a loaded oldest message, like loadOlderMessages.
     */
    private void loadReplyMessages(String msgKey) {
        if (firstMessage == null || firstMessage.getKey() == null || firstMessage.getKey().isEmpty()) {
            return;
        }

        startLoading();
        scheduleServerTimeout();

        GroupChatHelper.getOldReplyGroupMessages(getContext(), firstMessage.getKey(), msgKey, groupKey, messages)
                .onSuccess(new Continuation<ArrayList<ChatMessage>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<ChatMessage>> task) throws Exception {
                        stopLoading();
                        cancelServerTimeout();
                        if (!task.isCancelled() && !task.isFaulted()) {
                            setMessagesAndScroll(task.getResult(), true, msgKey);
                        } else {
                            showToastResource(AppResources.string.error_retrieving_data);
                        }
                        return null;
                    }
                });
    }

    /**
     * Opens the TenorLauncher GIF search on the host activity.
     */
    private void clearCache() {
        TenorLauncher tenorLauncher = TenorLauncher.INSTANCE;
        tenorLauncher.openTenorSearch(asActivity(getContext()));
    }

    /**
     * Images wider than 1080 and taller than 720 are scaled to 1080 on the long side, keeping the
     * aspect ratio: 4000x3000 gives 1080x810, and 3000x4000 gives 810x1080. Other images keep
     * their aspect ratio and are only scaled down when a side exceeds 1080, so 1080x2400 becomes
     * 486x1080 and 500x500 stays as it is.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bounding = 1080;
        int smallSide = 720;
        if (width > bounding & height > smallSide) {
            float xScale = (float) width / height;
            int scaledWidth = bounding;
            int scaledHeight = bounding;
            // For a landscape image such as 1920x1080, xScale is about 1.78, so the width becomes
            // 1080 and the height (int)(1080 / 1.78), which is 607.
            if (xScale > 1) {
                if (height > width)
                    scaledWidth = smallSide;
                scaledHeight = (int) (scaledWidth / xScale);
            } else {
                if (height < width)
                    scaledHeight = smallSide;
                scaledWidth = (int) (scaledHeight * xScale);
            }
            return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        } else {

            // Math.max(1, ...) keeps each side at least 1 pixel, since createScaledBitmap rejects
            // zero sizes. A 3000x1 image scales by 0.36, rounds its height to 0 and is kept at 1.
            float ratio = Math.min(1f, (float) bounding / Math.max(width, height));
            int widthScale = Math.max(1, Math.round(width * ratio));
            int heightScale = Math.max(1, Math.round(height * ratio));
            Bitmap resizedBmp = Bitmap.createScaledBitmap(bitmap, widthScale, heightScale, true);
            return resizedBmp;
        }
    }

    /**
     * Translates into targetLanguage through GoogleApiHelper. It stops early on empty text, when
     * no API key is set, or when offline. Otherwise it shows a spinner, and the callback dismisses
     * it and shows the translation or a failure toast.
     */
    private void translateMessage(String message) {
        if (message == null || message.isEmpty()) {
            return;
        }

        // Stored in the field that TranslateLanguage reads.
        textToTranslate = message;

        try {
            if (translationApiKey == null) {
                showToastResource(AppResources.string.google_api_key_required);
                return;
            }

            if (!NetworkUtils.isConnected(getContext())) {
                showToastResource(AppResources.string.no_internet_connection_available);
                return;
            }

            translateDialog = ProgressDialog.show(getContext(), null, "Translating...");
            translateDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            translateDialog.setIndeterminate(true);

            GoogleApiHelper.Companion.requestTranslation(getContext(), message, targetLanguage, translationApiKey, new GoogleApiHelper.TranslateApiCallback() {
                @Override
                public void onTranslated(@Nullable String translated) {

                    translateDialog.dismiss();

                    if (translated != null) {
                        AlertDialogHelper.showMessageDialog(getContext(), translated);
                    } else {
                        Toast.makeText(getContext(), AppResources.string.coulnot_translate, Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception e) {
            showToastResource(AppResources.string.error_occured);
        }
    }

    /**
     * Implemented by the host activity, as init requires. The view asks it for the translation key
     * and reports the loaded group and member-list requests to it.
     */
    public interface GroupChatViewListener {
        void startGroupMemberList(ArrayList<User> groupMembers, String title, String groupKey);

        void onGroupRetrieved(Group group);

        String getApiKeyForTranslation();
    }

    /**
     * Translates textToTranslate with TranslateService in the background, reading the key and
     * languages from the view. A weak reference holds the view so the task does not keep it alive.
     */
    private static class TranslateLanguage extends AsyncTask<Void, Void, String> {
        private final WeakReference viewRef;
        private ProgressDialog progressDialog;
        private TranslateService translator;

        public TranslateLanguage(GroupChatViewNew view) {
            viewRef = new WeakReference(view);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                String textToTranslate = ((GroupChatViewNew) viewRef.get()).textToTranslate;

                // Empty text and any exception both yield "", which onPostExecute treats as a
                // failed translation.
                if (textToTranslate == null || textToTranslate.isEmpty()) {
                    return "";
                }

                translator = new TranslateService();
                String translatedText =
                        translator.translateText(((GroupChatViewNew) viewRef.get()).translationApiKey,
                                textToTranslate,
                                ((GroupChatViewNew) viewRef.get()).sourceLanguage,
                                ((GroupChatViewNew) viewRef.get()).targetLanguage);
                return translatedText;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (message != null && !message.isEmpty()) {
                try {
                    // The result dialog is shown only while the activity is not finishing; if that
                    // check throws, a long toast shows the text instead.
                    if (!((Activity) ((GroupChatViewNew) viewRef.get()).getContext()).isFinishing()) {
                        AlertDialogHelper.showMessageDialog(((GroupChatViewNew) viewRef.get()).getContext(), message);
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(((GroupChatViewNew) viewRef.get()).getContext(), message, Toast.LENGTH_LONG).show();

                }
            } else {
                Toast.makeText(((GroupChatViewNew) viewRef.get()).getContext(), AppResources.string.coulnot_translate, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // The spinner is shown before the background work starts and dismissed in
            // onPostExecute.
            progressDialog = ProgressDialog.show(((GroupChatViewNew) viewRef.get()).getContext(), null, "Translating...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            super.onPreExecute();
        }


    }

    /**
     * Reads the file recorded by AudioRecordDialog, whose path is kept in the static outputPath,
     * and uploads it with its duration and the current reply target. The local file is deleted
     * once the bytes are handed over.
     */
    private void uploadOfflineAudio() {
        if (AudioRecordDialog.outputPath == null || AudioRecordDialog.outputPath.isEmpty()) {
            showToast(getContext().getString(AppResources.string.couldnot_upload_audio));
            return;
        }
        Task.callInBackground(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                return FileHelper.convertFileToByteArray(new File(AudioRecordDialog.outputPath));
            }
        }).continueWith(new Continuation<byte[], Object>() {

            @Override
            public Object then(Task<byte[]> task) throws Exception {
                if (task.getResult() != null) {
                    showToastResource(AppResources.string.media_being_uploaded);
                    GroupChatHelper.uploadAudioOffline(getContext(),
                            task.getResult(),
                            AppUtils.getAudioFileDuration(AudioRecordDialog.outputPath),
                            group.getKey(), replyMessage);
                    FileHelper.deleteLocalFiles(new File(AudioRecordDialog.outputPath));
                } else {
                    showToast(getContext().getString(AppResources.string.couldnot_upload_audio));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    private void showOfflineUploadDialog() {
        try {
            AudioRecordDialog dialog = new AudioRecordDialog(getContext(), AppResources.style.BottomSheetDialogTheme);
            // The recorder sheet cannot be dismissed by the user or by touches outside it; only
            // its buttons close it.
            dialog.setDismissible(false);
            dialog.setYesClickListener(new AudioRecordDialog.YesClickListener() {
                @Override
                public void onYesClicked() {
                    hideReplyLayout();
                    uploadOfflineAudio();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A plain cast, so it throws when the Context is wrapped rather than being the Activity
     * itself.
     */
    private Activity asActivity(Context context) {
        return (Activity) context;
    }

    private void removeNewMessageListener() {
        if (messagesQuery != null && newMessageListener != null) {
            messagesQuery.removeEventListener(newMessageListener);
        }
    }

    /**
     * Listens to the whole group node with no limit. Only onChildChanged acts, so deletions of any
     * loaded message are reflected.
     */
    private void listenForMessageChanges() {
        String orgKey = DataUtils.getOrganization(getContext());
        changeQuery = Helper.clientOrgRef(getContext())
                .child(orgKey).child("chat").child("groupMessages")
                .child(groupKey);

        changeQuery.addChildEventListener(messageChangeListener);
    }

    /**
     * Reacts only to edits that mark a loaded message as deleted. The message is found by indexOf,
     * replaced with a copy holding the deleted-message text, and that row is redrawn.
     */
    private ChildEventListener messageChangeListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {

        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {
            ChatMessage message = snapshot.getValue(ChatMessage.class);
            // Edits that do not mark a message deleted are ignored.
            if (message == null || !message.isDeleted())
                return;
            message.setKey(snapshot.getKey());

            // Messages not currently loaded give -1 and are skipped.
            int position = messages.indexOf(message);
            if (position == -1) {
                return;
            }
            ChatMessage deletedMessage = new ChatMessage(message.getFrom(), message.getTo(),
                    getContext().getString(AppResources.string.chat_deleted), message.getTimestamp(), message.getKey());
            deletedMessage.setDeleted(true);
            messages.set(position, deletedMessage);
            // Notifies only the changed position, since the list object itself did not change.
            chatList.getAdapter().notifyItemChanged(position);
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

}
