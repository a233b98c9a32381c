package com.renrirel.knownuggetssdk.views.chat;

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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.TranslateService;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggetssdk.customViews.ChatAudioPlayerView;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.googleapi.GoogleApiHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.mediaPicker.CustomActivityResultContract;
import com.renrirel.knownuggetssdk.mediaPicker.MediaPickerLauncher;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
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
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.audio.AudioPlayerDialog;
import app.audio.AudioRecordDialog;
import app.tenor.TenorLauncher;
import bottomsheet.ActionBottomSheetDialog;
import chat.ChatMessageAdapter;
import mediaselection.PickedImages;

/**
 * Reusable chat view.
 * <p>
 * The hosting activity must implement {@link ChatViewListener}.
 */
public class ChatViewNew extends RelativeLayout implements ChatMessageAdapter.Listener, View.OnClickListener {

    /**
     * Lets the host reset or set the flag that chatListener raises when it inserts a new message,
     * and that isNewMessageSentOrReceived reports.
     */
    public void setNewMessageSentOrReceived(boolean newMessageSendReceived) {
        this.newMessageFlag = newMessageSendReceived;
    }

    /**
     * Returns a display name for a picked document. For a content URI it reads
     * OpenableColumns.DISPLAY_NAME from the first row of the resolver query. If that yields
     * nothing, or the URI has another scheme, it keeps the part of the URI path after the last
     * '/'; for example, a path of /docs/report.pdf gives report.pdf. uploadPdf wraps this call in
     * a try block and falls back to an empty name on any exception.
     */
    public String getFileName(Uri uri) {
        String result = null;
        // Only content URIs are looked up through the ContentResolver; file and other URIs go
        // straight to the path fallback below.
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
        // The fallback also covers a content URI whose row has no display name, or whose query
        // returned no row.
        if (result == null) {
            result = uri.getPath();
            // When the path contains no '/', the whole path is kept as the name.
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Strips a known prefix from newer text. If newContext begins with oldContext, only the
     * trimmed remainder is returned; for example, old "Hello" and new "Hello world" give "world".
     * Otherwise the whole new text is returned trimmed. An empty oldContext matches every string,
     * so the result is then just newContext trimmed.
     */
    public static String getNewContext(String oldContext, String newContext) {
        if (newContext.startsWith(oldContext)) {
            return newContext.substring(oldContext.length()).trim();
        } else {
            return newContext.trim();
        }
    }

    /**
     * Returns one fixed sentence of 50 words. sendMessage passes it to splitIntoChunks, which
     * turns it into four chunks of 12 words each.
     */
    public static String generateSentence() {
        String[] strings = {"The", "quick", "brown", "fox", "jumps", "over", "the", "lazy", "dog", "and", "runs", "through",
                "the", "woods", "with", "its", "tail", "flicking", "in", "the", "breeze", "under", "a", "bright", "blue",
                "sky", "while", "birds", "chirp", "and", "leaves", "rustle", "in", "the", "calm", "air", "as", "the", "sun",
                "shines", "brightly", "on", "the", "peaceful", "forest", "and", "a", "new", "day", "begins."};

        // Combining the array elements with a space to form a sentence
        return String.join(" ", strings);
    }

    /**
     * Opens CarouselActivity on the tapped image with the message's full URL list and the start
     * position. An empty or null list does nothing. The list must really be an ArrayList of
     * strings, because it is cast to one for the intent extra. The isGif flag is added when the
     * message carries a GIF or preview URL, so both getters must return non-null strings.
     */
    @Override
    public void onImageClicked(ChatMessage msg, List imageUrls, int position) {
        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }
        Intent intent = new Intent(getContext(), CarouselActivity.class);
        intent.putStringArrayListExtra("urls", (ArrayList<String>) imageUrls);
        intent.putExtra("POS", position);
        // The message may be null here, in which case the carousel opens without the isGif extra.
        if (msg != null && (!msg.getGifURL().isEmpty() || !msg.getPreviewURL().isEmpty())) {
            intent.putExtra("isGif", true);
        }
        getContext().startActivity(intent);
    }

    /**
     * Contract for the hosting Activity; init casts the context to this type and throws if the
     * cast is not possible. onUserRetrieved fires once the chat partner is known, from either the
     * senderId lookup or the serialized user extra. getApiKeyForTranslation is read once during
     * init; a null key makes translateText show the "key required" toast instead of calling the
     * translation API.
     */
    public interface ChatViewListener {

        /**
         * Called when the chat view has retrieved the user it chats with.
         */
        void onUserRetrieved(User user);

        String getApiKeyForTranslation();
    }

    /**
     * Public Movies subfolder that VideoCompressor writes its output into. It is static and
     * computed when the class loads. compressAndUploadVideo creates it with mkdirs before
     * compressing and gives up silently if the folder cannot be made.
     */
    static final File videoDir = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MOVIES) + "/KNOW_CHAT/videos");
    /**
     * Loaded messages, newest first after loadMessages sorts them, with live additions inserted at
     * index 0. Positions in this list are used as adapter positions by the change listener, reply,
     * forward and delete code. Keys in it are matched by findMessageIndex for reply and search
     * jumps.
     */
    private ArrayList messages = new ArrayList<>();

    private AudioPlayerDialog loadingDialog;
    /**
     * Static path to VID_TEMP.mp4 in the app's own Movies directory, set in init. It is the same
     * file getTempVideoFile(2) returns, so the camera writes the captured video here,
     * compressAndUploadVideo reads it as its input, and uploadVideoAndCleanup deletes it once the
     * bytes are in memory.
     */
    private static String tempVideoPath;
    private RecyclerView chatList;
    private ChatMessageAdapter adapter;
    private EditText messageInput;
    private ImageView sendButton;
    private TextView noDataText, deactiveText;
    private LinearLayout progressLayout, retryLayout;
    private Button retryButton;
    private ImageView attachButton;
    private CardView footer;
    private CardView errorFooter;
    private User user;
    /**
     * Both queries point at the same thread node. chatQuery carries chatListener for new children,
     * and messagesQuery carries messagesListener for edits and deletions. removeMessageListener
     * detaches both.
     */
    private Query chatQuery, messagesQuery;
    /**
     * cameraFile holds the camera photo, or a File wrapping a picked image's URI string in the
     * gallery flow. editedFile is where ImageAnnotationActivity writes the edited image. Both are
     * saved in onSaveInstanceState so they survive recreation of the Activity while the camera or
     * editor is open.
     */
    private File cameraFile, editedFile;
    private ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher;
    private ActivityResultLauncher<PickVisualMediaRequest> videoPickerLauncher;
    /**
     * FileProvider URI handed to the video camera as EXTRA_OUTPUT; it resolves to the
     * tempVideoPath file.
     */
    private Uri cameraVideoUri;
    /**
     * The single gallery image sent to the annotation screen. handleImagePickResult reopens it
     * when the user returns without editing.
     */
    private Uri pickedImageUri;

    private ChatViewListener listener;

    /**
     * firstMessage and lastMessage start as empty messages with null keys. loadMessages sets them
     * to the first and last elements of the batch as delivered, before sorting. lastMessage's key
     * is the start key for attachChatListener. firstMessage's key anchors loadOlderMessages and
     * loadReplyMessages, which both return early while it is null or empty.
     */
    private ChatMessage firstMessage = new ChatMessage();
    private ChatMessage lastMessage = new ChatMessage();
    /**
     * Each handler carries one pending 10-second timeout. The cancel methods clear everything
     * queued on that handler, so the two handlers are kept separate to keep the two timeouts from
     * cancelling each other.
     */
    private Handler loadTimeoutHandler = new Handler();
    private Handler errorTimeoutHandler = new Handler();
    /**
     * Raised by chatListener when a message not yet in the list arrives.
     */
    private boolean newMessageFlag = false;
    private TextView replyUserName;
    private ImageView replyCancelButton;
    private TextView replyText;
    private ConstraintLayout replyLayout;
    /**
     * Message the next text or attachment replies to; it is passed to every ChatHelper send and
     * upload call here. sendMessage and showAttachmentDialog set it to null when the reply preview
     * is hidden, so a dismissed preview does not attach a stale reply.
     */
    private ChatMessage replyMessage;
    private RelativeLayout searchIndicator;
    private ImageView upArrow, downArrow;
    private TextView matchesText;
    /**
     * searchIndex points into searchResults, the message keys returned by the search call.
     * searchQuery is the text highlighted inside the matched row; showFooter clears it.
     */
    private int searchIndex = 0;
    private ArrayList searchResults;
    private String searchQuery = "";

    /**
     * Builds the thread path org/chat/messages/<sortTwoString of both uids> and attaches
     * messagesListener for edits and deletions. The same pair key is used for drafts and the
     * search thread id. user must already be set, because its key is part of the path.
     */
    private void subscribeMessages() {
        String org = DataUtils.getOrganization(getContext());
        messagesQuery = Helper.clientOrgRef(getContext()).child(org).child("chat").child("messages").child(DataUtils.sortTwoString(Helper.getUserUid(), user.getKey()));
        messagesQuery.addChildEventListener(messagesListener);
    }

    /**
     * pageSize grows by 10 before each loadOlderMessages request, so the first load-more asks for
     * 20, the next for 30, and so on. scrollOffset adds up the dy scrolled while the list is not
     * idle; the layout-change listener uses it when the keyboard closes. atBottom and loadingMore
     * feed chatListener's decision to jump to a newly arrived message.
     */
    private int pageSize = 10;
    private int pageNumber = 1;
    private AtomicInteger scrollOffset = new AtomicInteger(0);
    private boolean atBottom = true;
    private boolean loadingMore = false;

    /**
     * Dims the button to 40% alpha and blocks both clicks and the enabled state, so it looks
     * inactive and does not react.
     */
    private void disableImageView(ImageView imageView) {
        imageView.setAlpha(0.4f);
        imageView.setClickable(false);
        imageView.setEnabled(false);
    }

    /**
     * Reverses disableImageView: full alpha, clickable and enabled again.
     */
    private void enableImageView(ImageView imageView) {
        imageView.setAlpha(1f);
        imageView.setClickable(true);
        imageView.setEnabled(true);
    }

    /**
     * All three constructors route through init, which throws unless the context implements
     * ChatViewListener, so this view can only be created inside such an Activity.
     */
    public ChatViewNew(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Registers the photo and video picker launchers against the host Activity; the context must
     * be an AppCompatActivity or the cast throws. init calls this last and after its early return
     * on missing extras, so without extras both launchers stay null and the launch methods do
     * nothing.
     */
    private void initMediaPickers() {

        imagePickerLauncher = MediaPickerLauncher.INSTANCE.createImageLauncher((AppCompatActivity) getContext(), 10L, new MediaPickerLauncher.MediaPickerResultInterface() {
            @Override
            public void launchImageAnnotation(@NotNull Uri imageUri) {
                // A single chosen image is wrapped in a list so it follows the same path as a
                // multi-selection; handlePickedImages then sends it to the annotation screen
                // rather than uploading it directly.
                if (imageUri != null) {
                    ArrayList images = new ArrayList();
                    images.add(imageUri);
                    handlePickedImages(images);
                } else showResToast(R.string.error_loading_image);
            }

            @Override
            public void noImageSelected() {

            }

            @Override
            public void uploadImageUris(@NotNull ArrayList<Uri> imagesUri) {
                // Several chosen images skip annotation and are converted and uploaded together by
                // handlePickedImages.
                handlePickedImages(imagesUri);
            }


        });


        // Of the callbacks in this contract, only onVideoReceived acts; the image callbacks are
        // left empty for the video launcher.
        videoPickerLauncher = MediaPickerLauncher.INSTANCE.createVideoLauncher((AppCompatActivity) getContext(), new CustomActivityResultContract.CustomActivityResultCallback() {

            @Override
            public void onImageReceived(@NonNull Uri imageUri) {

            }

            @Override
            public void onImagesReceived(@NonNull ArrayList<Uri> imagesArray) {

            }

            @Override
            public void onVideoReceived(@NonNull Uri videoUri) {
                // A picked video is compressed into videoDir first. The success callback reads the
                // compressed file, checks its size, extracts a thumbnail and a duration, and
                // uploads.
                if (videoUri != null) {
                    hideReplyLayout();

                    VideoCompressor compressor = new VideoCompressor();
                    compressor.setCompressorListener(getContext(), new VideoCompressor.VideoCompressorListener() {
                        @Override
                        public void onCompressionPreExecute() {

                        }

                        @Override
                        public void onCompressionProgress() {

                        }

                        @Override
                        public void onCompressionPostExecuteFailure() {
                            showToast("Compression failed");
                        }

                        @Override
                        public void onCompressionPostExecuteSuccess(@Nullable String path) {


                            // The file is read into memory on a background thread, and the
                            // continuation runs on the UI thread because it shows dialogs and
                            // starts the upload.
                            Task.callInBackground(new Callable<byte[]>() {
                                @Override
                                public byte[] call() throws Exception {
                                    return FileHelper.convertFileToByteArray(new File(path));
                                }
                            }).continueWith(new Continuation<byte[], Object>() {
                                @Override
                                public Object then(Task<byte[]> task) throws Exception {
                                    // A null or empty read stops here with only a log line; the
                                    // user sees no message for it.
                                    if (task.getResult() != null && task.getResult().length > 0) {
                                        // isTooLarge rejects anything above 15,000,000 bytes,
                                        // which the dialog below reports as 15 MB.
                                        if (!isTooLarge(task.getResult())) {
                                            // These defaults stay in place if the thumbnail or
                                            // duration step throws, so the upload still happens
                                            // with an empty thumbnail and zero length.
                                            byte[] thumb = new byte[0];
                                            long length = 0;
                                            try {
                                                //getting thumbnail
                                                Uri uri = resolveVideoUri(Uri.fromFile(new File(path)));
                                                thumb = getVideoThumbnail(uri);
                                                //getting duration
                                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                                // The retriever is released in finally so the native
                                                // resource is freed even when the metadata read
                                                // throws.
                                                try {
                                                    retriever.setDataSource(getContext(), Uri.fromFile(new File(path)));
                                                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                                    // METADATA_KEY_DURATION is in milliseconds; it is
                                                    // divided by 1000 below, so 65400 ms uploads as 65
                                                    // seconds. A missing value makes parseLong throw,
                                                    // which the outer catch absorbs.
                                                    length = Long.parseLong(time);
                                                } finally {
                                                    retriever.release();
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // delete the temp files and upload
                                            uploadVideoAndCleanup(task.getResult(), thumb, path, length / 1000);
                                        } else {
                                            AlertDialogHelper.showMessageDialog(getContext(), "File size is more than 15 MB");
                                        }
                                    } else {
                                        LogUtils.LOGE("ChatViewNew", "Byte array is null or zero length");
                                    }
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);
                        }
                    });
                    // The picker URI's path is passed to the compressor as a file path; a null or
                    // empty path means compression never starts, and no message is shown.
                    String originalPath = videoUri.getPath();
                    if (originalPath != null && !originalPath.isEmpty())
                        compressor.execute(originalPath, videoDir.getPath());

                } else showToast(getContext().getString(R.string.error_loading_video));
            }
        });

    }


    /**
     * Picks one of four outcomes. If both microphone and storage permission are missing, a
     * combined request dialog is shown. If only one is missing, a request for that one is shown.
     * Only with both granted does the recording dialog open.
     */
    private void checkAudioPermissions() {
        if (!PermissionDialogHelper.checkAudioPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setAudioPermission(true).
                    setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.nugget_creation_audio_storage_perm_message));

        } else if (!PermissionDialogHelper.checkAudioPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setAudioPermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.microphone_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.storage_permission_message));

        } else {
            showConfirmDialog();
        }


    }

    /**
     * Shows the recorder as a non-dismissible bottom sheet that ignores outside touches.
     * Confirming hides the reply preview and uploads the recording. replyMessage itself is left
     * set, so the audio still goes out as a reply when a preview was open. Exceptions while
     * building or showing the dialog are printed and swallowed.
     */
    private void showConfirmDialog() {
        try {
            AudioRecordDialog recordDialog = new AudioRecordDialog(getContext(), R.style.BottomSheetDialogTheme);
            recordDialog.setDismissible(false);
            recordDialog.setYesClickListener(new AudioRecordDialog.YesClickListener() {
                @Override
                public void onYesClicked() {
                    hideReplyLayout();
                    uploadAudio();
                }
            });
            recordDialog.setCanceledOnTouchOutside(false);
            recordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the file AudioRecordDialog last wrote, identified by its static outputPath. The
     * bytes are read on a background thread. On the UI thread the upload is queued with the file's
     * duration, and the local recording is deleted afterwards. A null or empty path shows the
     * could-not-upload toast before any work starts.
     */
    private void uploadAudio() {
        String audioPath = AudioRecordDialog.outputPath;
        if (audioPath == null || audioPath.isEmpty()) {
            showToast(getContext().getString(R.string.couldnot_upload_audio));
            return;
        }

        Task.callInBackground(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                // The static path is read again here rather than captured in a local, so a newer
                // recording started before this runs would be read instead.
                return FileHelper.convertFileToByteArray(new File(AudioRecordDialog.outputPath));
            }
        }).continueWith(new Continuation<byte[], Object>() {
            @Override
            public Object then(Task<byte[]> task) throws Exception {
                if (task.getResult() != null) {
                    showResToast(R.string.media_being_uploaded);
                    // Duration is taken from the file on disk, so this call must happen before the
                    // delete on the next line.
                    ChatHelper.uploadAudioOffline(getContext(), task.getResult(),
                            AppUtils.getAudioFileDuration(AudioRecordDialog.outputPath), user.getKey(), replyMessage);
                    FileHelper.deleteLocalFiles(new File(AudioRecordDialog.outputPath));
                } else {
                    showToast(getContext().getString(R.string.couldnot_upload_audio));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Used when the view is inflated from XML; see the first constructor for the ChatViewListener
     * requirement.
     */
    public ChatViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }



    /**
     * Same as the two-argument constructor, with a default style attribute passed to the
     * superclass.
     */
    public ChatViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs once per instance, in a set order: bind the listener, inflate and find views, apply
     * insets, wire clicks, then read the intent extras. A missing extras bundle stops setup early.
     * Otherwise it reads the translation key and temp video path, resolves the chat partner,
     * restores the draft, fetches the preferred language and registers the media pickers.
     */
    private void init(Context context, AttributeSet attrs) {

        // The hosting context is cast to ChatViewListener; an Activity that does not implement it
        // makes construction throw.
        if (getContext() instanceof ChatViewNew.ChatViewListener) {
            listener = (ChatViewNew.ChatViewListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString()
                    + " must implement ChatViewListener");
        }

        // inflate the view
        View rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_chat_new, this, true);

        // get views
        bindViews(rootView);

        setupWindowInsets();

        // The send button is dimmed here, but bindListeners re-enables it straight afterwards, so
        // it ends up active.
        disableImageView(sendButton);


        // bind the listeners
        bindListeners();


        // Check if the intent contains necessary extras for the view to work
        // (if it doesn't then return from here)
        Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
        // Without extras the view has no user, no message loading, no translation key and no
        // registered pickers.
        if (bundle == null) {
            return;
        }


        // get google api key for translation if present
        translationApiKey = listener.getApiKeyForTranslation();

        tempVideoPath = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + File.separator + "VID_TEMP.mp4";


        // first check if a senderId is passed, if so use it to get the user object
        String senderId = bundle.getString("senderId");
        // The serialized user is read first, but a senderId takes precedence in the branch below.
        user = (User) bundle.getSerializable("user");

        // With a senderId, the partner is fetched from the database behind a progress dialog.
        // Adapter setup and both subscriptions happen only once the User comes back.
        if (senderId != null) { // if it's so

            // display the progress dialog
            final ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage(getContext().getString(R.string.loading_text));
            dialog.show();

            // get the user from the database by this sender id
            Helper.getUser(getContext(), senderId).continueWith(new Continuation<User, Object>() {
                @Override
                public Object then(Task<User> task) throws Exception {
                    final User requestedUser = task.getResult();
                    dialog.dismiss();
                    // A lookup that returns no user only dismisses the dialog; the chat stays
                    // empty with no retry offered.
                    if (requestedUser != null && listener != null) {
                        listener.onUserRetrieved(requestedUser);
                        setUser(requestedUser);
                        setupAdapter();
                        subscribeMessages();
                    }
                    return null;
                }
            });

        } else if (user != null && listener!=null) {

            listener.onUserRetrieved(user);
            // setUser starts loadLatestMessages before setupAdapter runs; that load completes
            // asynchronously, and loadMessages checks for a null adapter in case it lands first.
            setUser(user);
            setupAdapter();
            subscribeMessages();

            // Restores an unsent draft stored under the same sorted uid pair key that sendMessage
            // clears after a successful send.
            try {
                String message = SharePrefUtils.getString(getContext(), "CHAT_DRAFT_MESSAGE", DataUtils.sortTwoString(Helper.getUserUid(getContext()), user.getKey()), "");
                messageInput.setText(message);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // targetLanguage stays "en" until the mirrored preferences arrive, and then takes the
        // user's preferred language for translations.
        PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWith(new Continuation<Preferences, Object>() {
            @Override
            public Object then(@NonNull Task<Preferences> task) throws Exception {
                if (task.getResult() != null) {
                    Preferences preferences = task.getResult();
                    targetLanguage = preferences.getPrefLang();
                }
                return null;
            }
        });

        initMediaPickers();


    }

    /**
     * Stores the partner and starts loading messages. For a deactivated user the input footer is
     * hidden and a notice footer is shown for 3 seconds and then hidden. The input footer stays
     * hidden after that, so an inactive partner cannot be messaged. The user must not be null.
     */
    public void setUser(User user) {
        this.user = user;
        if (!user.isIsActive()) {
            footer.setVisibility(GONE);
            errorFooter.setVisibility(VISIBLE);
            deactiveText.setText(R.string.this_user_is_deactivated);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorFooter.setVisibility(GONE);
                }
            }, 3000);
        }
        loadLatestMessages();
    }

    /**
     * Pads the bottom of the view by the keyboard height minus the system bar height, clamped at
     * zero. For example, a 900 px keyboard over a 48 px navigation bar gives 852 px of padding.
     * With the keyboard closed, 0 - 48 clamps to 0.
     */
    private void setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            int bottomPadding = Math.max(0, imeInsets.bottom - systemBars.bottom);
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding);
            return insets;
        });

        // Request apply insets
        ViewCompat.requestApplyInsets(this);
    }

    /**
     * A reversed layout puts adapter position 0, the newest message, at the bottom, and
     * stackFromEnd anchors a short list to the bottom edge. Swipe-to-reply is attached only for an
     * active partner, matching the hidden input footer for inactive ones.
     */
    private void setupAdapter() {
        adapter = new ChatMessageAdapter();
        adapter.setListener(this);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setStackFromEnd(true);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setReverseLayout(true);

        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(adapter);
        // Setup Swipe-To-Reply Functionality
        if (user != null && user.isIsActive()) {

            MessageSwipeController messageSwipeController = new MessageSwipeController(getContext(),
                    new SwipeControllerActions() {
                        @Override
                        public void showReplyUI(int position) {
                            replyToMessage(position);
                        }
                    });

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(messageSwipeController);
            itemTouchHelper.attachToRecyclerView(chatList);
        }
    }


    /**
     * bind various click listeners
     */
    private void bindListeners() {
        // Undoes the disableImageView call made in init just before this method runs.
        enableImageView(sendButton);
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
        sendButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
    }

    /**
     * The launcher is null when init returned before initMediaPickers, and the tap is then
     * ignored.
     */
    private void launchImagePicker() {
        if (imagePickerLauncher != null) {
            imagePickerLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }
    }


    /**
     * Same null guard as launchImagePicker; it restricts the system picker to videos.
     */
    private void launchVideoPicker() {
        if (videoPickerLauncher != null) {
            videoPickerLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                    .build());
        }

    }


    /**
     * source 1 opens the camera and any other value opens the gallery picker. Both paths need
     * camera and storage permission. With both missing, a combined request is shown. With one
     * missing, a request for that one is shown. Only with both granted does the chosen source
     * open.
     */
    private void pickImageSource(int source) {

        if (PermissionDialogHelper.checkCameraPermission(getContext()) || PermissionDialogHelper.checkStoragePermission(getContext())) {
            if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
                new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.camera_permission_message));
            } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
                new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.nugget_creation_storage_perm_message));
            } else if (source == 1) {
                openCameraCapture();
            } else {
                launchImagePicker();
            }
        } else {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.camera_storage_permission_message));
        }


    }

    /**
     * Only source 2 yields a file, the same VID_TEMP.mp4 path as tempVideoPath; any other value
     * returns null.
     */
    private File getTempVideoFile(int videoSource) {
        if (videoSource == 2) {
            return new File(getContext().
                    getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString()
                    + File.separator + "VID_TEMP.mp4");
        }
        return null;
    }

    /**
     * Mirrors pickImageSource with video messages: 1 records with the camera, anything else opens
     * the video picker, and both require camera and storage permission.
     */
    private void pickVideoSource(int videoSource) {
        if (PermissionDialogHelper.checkCameraPermission(getContext()) || PermissionDialogHelper.checkStoragePermission(getContext())) {
            if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
                new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.nugget_creation_video_permission_message));
            } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
                new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.video_storage_permission_message));
            } else if (videoSource == 1) {
                openVideoCapture();
            } else {
                launchVideoPicker();
            }
        } else {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.camera_storage_permission_message));
        }
    }

    /**
     * The authority is the package name plus ".provider", which must match the FileProvider
     * declared for the app, or getUriForFile throws.
     */
    private Uri getVideoUri(int requestCode) {
        return FileProvider.getUriForFile(getContext(),
                getContext().getApplicationContext().getPackageName() + ".provider", getTempVideoFile(requestCode));
    }


    /**
     * The view's context is assumed to be an Activity; results of activities started through it
     * return to that Activity's onActivityResult.
     */
    private Activity getActivity(Context context) {
        return (Activity) context;
    }

    /**
     * A hidden reply preview means the reply was cancelled, so replyMessage is cleared before any
     * attachment flow starts. A visible one keeps it for the upload. Playing chat audio is paused
     * while the sheet is open.
     */
    private void showAttachmentDialog() {

        if (replyLayout != null && replyLayout.getVisibility() == GONE) {
            replyMessage = null;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_attachment_dialog, null);
        setupAttachmentOptions(view, dialog);
        dialog.setContentView(view);
        dialog.show();
        pauseAudio();
    }

    /**
     * Called after the camera returns. The photo is registered with the media scanner, then sent
     * to the annotation screen with a fresh editedFile as the output path. The editor's result
     * comes back as RESULT_CODE_IMAGE_EDIT_CAMERA and is handled by handleCameraResult. A null
     * cameraFile means there is no photo to edit.
     */
    private void openCameraImageEditor() {

        if (cameraFile == null) {
            return;
        }

        scanMediaFile(cameraFile);

        Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
        intent.putExtra("image_path", Uri.fromFile(cameraFile).getPath());
        editedFile = FileHelper.getEditedFile(getContext(), "Chat");
        intent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
        getActivity(getContext()).startActivityForResult(intent, RESULT_CODE_IMAGE_EDIT_CAMERA);
    }

    /**
     * The camera writes straight into cameraFile through a FileProvider URI. If the file cannot be
     * created, a toast is shown and no camera opens.
     */
    private void openCameraCapture() {
        cameraFile = FileHelper.getFile(getContext(), "Chat");

        if (cameraFile != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider", cameraFile));
            getActivity(getContext()).startActivityForResult(cameraIntent, RESULT_CODE_PIC_FROM_CAMERA);
        } else {
            showResToast(R.string.cannot_create_file);
        }

    }

    /**
     * The recording lands in the tempVideoPath file; RESULT_CODE_CAPTURE_VIDEO then leads to
     * compressAndUploadVideo, which reads that same path.
     */
    private void openVideoCapture() {
        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        cameraVideoUri = getVideoUri(2);
        videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraVideoUri);
        getActivity(getContext()).startActivityForResult(videoCaptureIntent, RESULT_CODE_CAPTURE_VIDEO);
    }


    /**
     * Shown when the first load returns no messages; the live listener is still attached so a
     * later message can switch back to the list.
     */
    private void showNoData() {
        noDataText.setVisibility(VISIBLE);
        chatList.setVisibility(GONE);

    }

    private void showChatList() {
        noDataText.setVisibility(GONE);
        chatList.setVisibility(VISIBLE);
    }


    /**
     * If the latest-messages request has not answered within 10 seconds, the spinner is replaced
     * by the retry layout. A response arriving later still loads the messages.
     */
    private void startLoadTimeout() {
        loadTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelLoadTimeout();
                hideProgressLayout();
                showRetryLayout();
            }
        }, 1000 * 10);
    }

    /**
     * removeCallbacksAndMessages(null) clears everything queued on this handler, including the
     * pending timeout.
     */
    private void cancelLoadTimeout() {
        if (loadTimeoutHandler != null) {
            loadTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Timeout for older-page and reply loads: after 10 seconds the adapter's loading row is
     * removed and a could-not-reach-server toast is shown.
     */
    private void startErrorTimeout() {
        errorTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelErrorTimeout();
                removeAdapterLoader();
                showResToast(R.string.couldnot_reach_server_msg);
            }
        }, 1000 * 10);
    }

    private void cancelErrorTimeout() {
        if (errorTimeoutHandler != null) {
            errorTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Removes the adapter's loading indicator that startLoading showed for older or reply pages.
     */
    private void removeAdapterLoader() {
        if (adapter != null) {
            adapter.stopLoading();
        }
    }

    /**
     * Loads the 10 newest messages for the current partner behind the spinner and the 10-second
     * timeout. It needs a user with a non-empty key and returns silently otherwise. With
     * onSuccess, a failed or cancelled task skips this continuation, so the timeout is what shows
     * the retry layout in that case.
     */
    private void loadLatestMessages() {
        if (user == null || user.getKey().isEmpty()) {
            return;
        }

        hideRetryLayout();
        showProgressLayout();
        startLoadTimeout();
        ChatHelper.getLatestMessages(getContext(), user.getKey(), 10).onSuccess(new Continuation<ArrayList<ChatMessage>, Object>() {
            @Override
            public Object then(Task<ArrayList<ChatMessage>> task) throws Exception {
                hideProgressLayout();
                cancelLoadTimeout();


                if (task.isCancelled() || task.isFaulted()) {
                    showResToast(R.string.error_retrieving_data);
                } else {
                    // Success hands the batch to loadMessages, which also attaches the live
                    // listener.
                    loadMessages(task.getResult());
                }
                return null;
            }
        });
    }

    /**
     * Replaces the list with a fresh batch. The first and last elements are recorded as anchors
     * before sorting. The batch is then ordered by timestamp and reversed, so the newest message
     * sits at index 0. A batch of 10 or more also shows the load-more footer; for example, 7
     * messages give no footer and 10 do. The list scrolls to position 0 after 100 ms so the newest
     * message is visible. The live listener is attached whether or not the batch was empty.
     */
    private void loadMessages(ArrayList msgs) {
        if (msgs != null && !msgs.isEmpty()) {
            showChatList();
            messages.clear();
            messages.addAll(msgs);
            if (adapter != null) {
                if (messages.size() > 0) {
                    firstMessage = (ChatMessage) messages.get(0);
                    lastMessage = (ChatMessage) messages.get(messages.size() - 1);
                }
                Collections.sort(messages, new Comparator<ChatMessage>() {
                    @Override
                    public int compare(ChatMessage t1, ChatMessage t2) {
                        // Timestamps must be Long values; any other type makes this cast throw and
                        // breaks the sort.
                        if ((Long) t1.getTimestamp() > (Long) t2.getTimestamp())
                            return 1;
                        else if ((Long) t1.getTimestamp() < (Long) t2.getTimestamp())
                            return -1;
                        else
                            return 0;
                    }
                });
                Collections.reverse(messages);
                // Both branches hand the list to the adapter; the second also shows the footer,
                // since a full page suggests older messages may exist.
                if (messages.size() < 10) {
                    adapter.setMessages(messages, user);
                }
                if (messages.size() >= 10) {
                    adapter.setMessages(messages, user);
                    adapter.showFooter();
                }
                adapter.notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (chatList != null) {
                            chatList.scrollToPosition(0);
                        }
                    }
                }, 100);
            }
        } else {
            showNoData();
        }
        // Attached after lastMessage is set, so live updates start at the newest loaded key, or at
        // the start of the thread when nothing was loaded.
        attachChatListener();
    }

    private void showProgressLayout() {
        if (progressLayout != null) {
            progressLayout.setVisibility(VISIBLE);
        }
    }

    private void hideProgressLayout() {
        if (progressLayout != null) {
            progressLayout.setVisibility(GONE);
        }
    }


    /**
     * Merges an older page into the adapter. The page is sorted newest first, and its last
     * element, the oldest, becomes the anchor for the next request. The footer is hidden and shown
     * again around addMessages so it stays at the far end of the list. With scrollToPosition set,
     * the list scrolls to the message with the given key and highlights it.
     */
    private void showRepliedMessages(ArrayList msgs, boolean scrollToPosition, String key) {
        if (msgs != null && !msgs.isEmpty()) {
            Collections.sort(msgs, new Comparator<ChatMessage>() {
                @Override
                public int compare(ChatMessage t1, ChatMessage t2) {
                    if ((Long) t1.getTimestamp() > (Long) t2.getTimestamp())
                        return 1;
                    else if ((Long) t1.getTimestamp() < (Long) t2.getTimestamp())
                        return -1;
                    else
                        return 0;
                }
            });
            Collections.reverse(msgs);
            // Setting firstMessage to the oldest message here moves the paging anchor back on each
            // page.
            firstMessage = (ChatMessage) msgs.get(msgs.size() - 1);

            if (adapter != null) {
                adapter.hideFooter();
                adapter.addMessages(msgs);
                adapter.showFooter();

                if (scrollToPosition && chatList != null && !key.isEmpty()) {
                    chatList.smoothScrollToPosition(findMessageIndex(key));
                    setOnScrolledListener(key);
                }
            }
        } else {
            // An empty page with a target key means the target is already loaded, so the list just
            // scrolls to it. An empty page without a target means no older messages remain, and
            // the footer is removed.
            if (scrollToPosition && !key.isEmpty()) {
                if (chatList != null) {
                    chatList.smoothScrollToPosition(findMessageIndex(key));
                    setOnScrolledListener(key);
                }
            } else {
                if (adapter != null) {
                    adapter.hideFooter();
                }
            }
        }
    }

    /**
     * Tries to highlight the target row at once. If its view is not laid out yet, for example
     * while a smooth scroll is still moving, a one-shot scroll listener retries when scrolling
     * stops and then removes itself.
     */
    private void setOnScrolledListener(String key) {
        int index = findMessageIndex(key);
        if (!setItemBackgroundColor(index)) {
            RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        setItemBackgroundColor(findMessageIndex(key));
                        recyclerView.removeOnScrollListener(this);
                    }
                }

            };
            chatList.addOnScrollListener(scrollListener);
        }
    }


    /**
     * Linear search by message key over the current list; returns -1 when no loaded message has
     * that key.
     */
    private int findMessageIndex(String key) {
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i) != null && ((ChatMessage) messages.get(i)).getKey() != null && ((ChatMessage) messages.get(i)).getKey().equals(key)) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Public hook for the host to stop Firebase updates before the view is detached.
     */
    public void cleanUp() {
        removeMessageListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching from the window also removes both Firebase listeners, so callbacks do not keep
        // touching views that are gone.
        removeMessageListener();
    }

    /**
     * Each query is removed only when it exists, because user resolution or loading may not have
     * happened yet.
     */
    private void removeMessageListener() {
        if (chatQuery != null && chatListener != null) {
            chatQuery.removeEventListener(chatListener);
        }
        if (messagesQuery != null) {
            messagesQuery.removeEventListener(messagesListener);
        }
    }

    /**
     * A previous chatListener registration is removed first, so a retry or reload does not leave
     * two listeners inserting the same message.
     */
    private void attachChatListener() {
        if (chatQuery != null) {
            chatQuery.removeEventListener(chatListener);
        }
        String org = DataUtils.getOrganization(getContext());
        chatQuery = Helper.clientOrgRef(getContext()).child(org).child("chat").child("messages").child(DataUtils.sortTwoString(Helper.getUserUid(), user.getKey()));
        // Listens from the last loaded key onward (from the start when none was loaded: Firebase
        // takes no null key under orderByKey). limitToLast(1) makes the first callback deliver
        // at most the one newest child, which is usually already in the list and is then skipped
        // by the contains check in chatListener. After that, each new child fires onChildAdded.
        (lastMessage.getKey() == null ? chatQuery.orderByKey() : chatQuery.orderByKey().startAt(lastMessage.getKey())).limitToLast(1).addChildEventListener(chatListener);

    }

    /**
     * Handles edits and deletions of loaded messages; additions go through chatListener instead.
     * indexOf relies on ChatMessage.equals to find the listed entry. A changed message that is not
     * loaded yields -1 and is ignored.
     */
    private ChildEventListener messagesListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            ChatMessage msg = snapshot.getValue(ChatMessage.class);
            if (msg != null) {
                // Check if this message has already been marked as deleted
                if (msg.isDeleted()) {
                    // Message has been deleted
                    msg.setKey(snapshot.getKey());
                    int position = messages.indexOf(msg);

                    if (position != -1) {
                        // Update the message in the list to mark it as deleted
                        ChatMessage updatedMsg = new ChatMessage(msg.getFrom(), msg.getTo(), "Deleted", msg.getTimestamp(), msg.getKey());
                        updatedMsg.setDeleted(true);
                        messages.set(position, updatedMsg);

                        // Notify the adapter about the change to update the UI
                        chatList.getAdapter().notifyItemChanged(position);
                    }
                } else {
                    // For other types of message changes (like text edits)
                    msg.setKey(snapshot.getKey());
                    // An edited message replaces its entry in place and the list scrolls to it, so
                    // a message updated several times stays in view.
                    int position = messages.indexOf(msg);

                    if (position != -1) {
                        messages.set(position, msg);

                        // Notify the adapter about the change to update the UI
                        chatList.getAdapter().notifyItemChanged(position);

                        if (chatList != null)
                            chatList.scrollToPosition(position);
                        Log.d("STREAAM", msg.getMessage());
                    }
                }
            }

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };
    /**
     * Receives new children from attachChatListener's query. Each message gets its snapshot key
     * and is passed to ChatHelper.writeToUserStatus along with the partner. Deleted messages get
     * localized deleted text. Anything already in the list (by contains) is skipped, and anything
     * new goes to index 0 as the newest entry.
     */
    private ChildEventListener chatListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            ChatMessage msg = snapshot.getValue(ChatMessage.class);
            if (msg != null) {
                msg.setKey(snapshot.getKey());
                ChatHelper.writeToUserStatus(getContext(), msg, user);

                if (msg.isDeleted()) {
                    msg.setMessage(getContext().getString(R.string.chat_deleted));
                }

                // The first message into an empty thread has to switch the no-data text back to
                // the list.
                if (messages.isEmpty()) {
                    showChatList();
                }

                if (!messages.contains(msg)) {
                    newMessageFlag = true;
                    messages.add(0, msg);
                    if (adapter != null) {
                        // When the adapter has nothing yet, it is given the list first; otherwise
                        // notifyItemInserted alone updates the rows it already shows.
                        if (adapter.getItemCount() == 0) {
                            Collections.sort(messages, new Comparator<ChatMessage>() {
                                @Override
                                public int compare(ChatMessage t1, ChatMessage t2) {
                                    if ((Long) t1.getTimestamp() > (Long) t2.getTimestamp())
                                        return 1;
                                    else if ((Long) t1.getTimestamp() < (Long) t2.getTimestamp())
                                        return -1;
                                    else
                                        return 0;
                                }
                            });
                            adapter.setMessages(messages, user);
                        }
                        adapter.notifyItemInserted(0);
                        try {
                            // Jumps to the new message when the user sent it, when the newest
                            // message is already visible, or when no older page has been requested
                            // yet. A reader scrolled up through older pages is left where they
                            // are. A null sender makes equalsIgnoreCase throw, and the catch skips
                            // the scroll.
                            if (msg.getFrom().equalsIgnoreCase(Helper.getUserUid(getContext())) || atBottom || !loadingMore) {
                                chatList.scrollToPosition(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }


            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            Log.d("STREAAM", "SCROLLL");


        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };
    private LinearLayoutManager layoutManager;
    /**
     * sourceLanguage is read only by the TranslateLanguage task. translateMessage keeps the last
     * text sent for translation. targetLanguage defaults to "en" until preferences load.
     * progressDialog is the spinner shown by translateText.
     */
    private String sourceLanguage = "en";
    private String translateMessage;
    private String translationApiKey;
    private String targetLanguage = "en";
    private ProgressDialog progressDialog;


    /**
     * Finds the views and installs two list behaviours. The first keeps the visible messages in
     * place when the keyboard resizes the list. The second tracks scroll state so the resize
     * handler knows how far the user scrolled.
     */
    private void bindViews(View rootView) {

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));

        // find views
        chatList = rootView.findViewById(R.id.rvChatList);
        messageInput = rootView.findViewById(R.id.etMessage);
        sendButton = rootView.findViewById(R.id.ivSend);
        noDataText = rootView.findViewById(R.id.tvNoData);
        deactiveText = rootView.findViewById(R.id.tv_deactive_message);
        progressLayout = rootView.findViewById(R.id.llProgress);
        retryLayout = rootView.findViewById(R.id.llRetry);
        retryButton = rootView.findViewById(R.id.bRetry);
        attachButton = rootView.findViewById(R.id.ivAttachment);
        footer = rootView.findViewById(R.id.cvFooter);
        errorFooter = rootView.findViewById(R.id.cvErrorFooter);

        replyUserName = rootView.findViewById(R.id.originalMessageUserName);
        replyCancelButton = rootView.findViewById(R.id.replyCancelButton);
        replyText = rootView.findViewById(R.id.replayMessageText);
        replyLayout = rootView.findViewById(R.id.replyMessageLayout);
        replyImage = rootView.findViewById(R.id.replyImageSdv);
        upArrow = rootView.findViewById(R.id.ivUpArrow);
        downArrow = rootView.findViewById(R.id.ivDownArrow);
        searchIndicator = rootView.findViewById(R.id.rlSearchIndicator);
        matchesText = rootView.findViewById(R.id.tvMatchesFound);


        // Set up scrolling and layout configurations
        chatList.setItemViewCacheSize(50);
        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Opening the keyboard raises the list's bottom edge, making delta positive. For
                // example, a bottom moving from 1800 to 1000 gives 800, and the list scrolls by
                // 800 to keep the same messages in view. On closing, delta is negative. If the
                // accumulated scrollOffset is smaller in magnitude, such as -300 against -800,
                // only -300 is scrolled. The scroll is posted so it runs after the current layout
                // pass.
                final int delta = oldBottom - bottom;
                if (Math.abs(delta) > 0) {
                    chatList.post(new Runnable() {
                        @Override
                        public void run() {
                            if (delta <= 0 && Math.abs(scrollOffset.get()) < Math.abs(delta)) {
                                chatList.scrollBy(0, scrollOffset.get());
                            } else {
                                chatList.scrollBy(0, delta);
                            }
                        }
                    });
                }
            }
        });

        // Track the scroll state and the offset scrolled while not idle
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // A small state machine: idle can move to dragging or settling, dragging to settling,
            // and settling or dragging back to idle. onScrolled only counts dy while this state is
            // not idle.
            AtomicInteger scrollState = new AtomicInteger(RecyclerView.SCROLL_STATE_IDLE);

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState);
                // canScrollVertically(1) is false once nothing is left below; with the reversed
                // layout that is the end holding the newest messages.
                atBottom = !recyclerView.canScrollVertically(1);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        scrollState.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        scrollState.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (!scrollState.compareAndSet(RecyclerView.SCROLL_STATE_SETTLING, newState)) {
                            scrollState.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState);
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollState.get() != RecyclerView.SCROLL_STATE_IDLE) {
                    scrollOffset.getAndAdd(dy);
                }
            }
        });
    }

    /**
     * Public hook for the host's back handling; it only pauses audio.
     */
    public void onBackPressed() {
        pauseAudio();
    }

    /**
     * ChatAudioPlayerView.lastPlayer is a static shared player, so pausing it stops whichever chat
     * audio played last.
     */
    public void pauseAudio() {
        if ((ChatAudioPlayerView.lastPlayer != null) && ChatAudioPlayerView.lastPlayer.getPlayWhenReady()) {
            ChatAudioPlayerView.lastPlayer.setPlayWhenReady(false);
        }
    }

    private void showRetryLayout() {
        retryLayout.setVisibility(VISIBLE);
    }

    private void hideRetryLayout() {
        retryLayout.setVisibility(GONE);
    }

    /**
     * Loads an older page without scrolling to any target; an empty result just removes the
     * footer.
     */
    private void loadMessagesSilently(ArrayList msgs) {
        showRepliedMessages(msgs, false, "");
    }

    /**
     * The send, retry and attachment buttons share this click handler, which dispatches on their
     * view ids.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivSend) {
            sendMessage();
        } else if (v.getId() == R.id.bRetry) {
            retryLoad();
        } else if (v.getId() == R.id.ivAttachment) {
            showAttachmentDialog();
        }
    }




    /**
     * Retries only when a network connection exists; otherwise the retry layout stays visible and
     * nothing happens.
     */
    private void retryLoad() {
        if (NetworkUtils.isConnected(getContext())) {
            loadLatestMessages();
        }
    }

    /**
     * Labels the reply preview "You" for the signed-in user's own message, and with the partner's
     * full name for their message or when the sender is empty.
     */
    private void setUserNameOnSwiped(ChatMessage msg) {
        if (replyUserName != null) {
            if (msg.getFrom() != null && !msg.getFrom().isEmpty()) {
                if (msg.getFrom().equals(Helper.getUserUid(getContext()))) {
                    replyUserName.setText(getContext().getString(R.string.you));
                } else {
                    if (user != null) {
                        replyUserName.setText(user.getFirstName() + " " + user.getLastName());
                    }
                }
            } else {
                if (user != null)
                    replyUserName.setText(user.getFirstName() + " " + user.getLastName());
            }
        }
    }

    /**
     * Sends the trimmed input as a text message with any visible reply target, plus a push
     * notification to the partner. The stored draft is cleared first. Offline, a toast says the
     * message will go out later, and the send still proceeds. Empty input shows a toast instead of
     * sending. The input is cleared in both cases.
     */
    private void sendMessage() {

        // A hidden preview means the reply was cancelled, so the reply target is dropped before
        // sending.
        if (replyLayout != null && replyLayout.getVisibility() == GONE) {
            replyMessage = null;
        }

        String message = messageInput.getText().toString().trim();
        if (!message.isEmpty()) {
            try {
                // A null user makes this line throw; the catch swallows it and execution continues
                // to the user check below.
                SharePrefUtils.set(getContext(), "CHAT_DRAFT_MESSAGE", DataUtils.sortTwoString(Helper.getUserUid(getContext()), user.getKey()), "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!NetworkUtils.isConnected(getContext())) {
                showResToast(R.string.msg_will_be_sent_when_internet_available);
            }

            if (user != null && !user.getKey().isEmpty()) {
                splitIntoChunks(generateSentence());

                ChatHelper.sendMessage(getContext(), user.getKey(), message, replyMessage, null);
                ChatHelper.sendChatNotificationToUser(getContext(), user.getKey(), message);

                // Only the preview is hidden; replyMessage is cleared on the next send or
                // attachment, once the layout is found hidden.
                hideReplyLayout();
            }
        } else {
            showResToast(R.string.msg_empty);
        }


        messageInput.setText("");
    }

    /**
     * Splits on single spaces into exactly four chunks of words.length / 4 words each. For 50
     * words that is 12 per chunk, covering words 0 to 47, so the last 2 words belong to no chunk.
     * With fewer than 4 words the chunk size is 0, and all four chunks are empty strings.
     */
    public static List<String> splitIntoChunks(String input) {
        String[] words = input.split(" "); // Split input string into words
        int chunkSize = words.length / 4; // Calculate the size of each chunk

        List<String> chunks = new ArrayList<>();

        for (int i = 0; i < 4; i++) {
            StringBuilder chunk = new StringBuilder();
            for (int j = i * chunkSize; j < (i + 1) * chunkSize && j < words.length; j++) {
                chunk.append(words[j]).append(" "); // Append words to chunk
            }
            chunks.add(chunk.toString().trim()); // Trim any extra spaces and add chunk to the list
        }

        return chunks;
    }

    /**
     * Every 100 ms one tick appends the next character of the current chunk, or a space at the end
     * of a chunk before moving on. Each tick sends the whole text built so far, trimmed, as a new
     * message. For chunks "ab" and "c" the sends are "a", "ab", "ab", "ab c" and "ab c", and the
     * sixth tick shuts the executor down. The sends run on the executor's thread, not the UI
     * thread.
     */
    public void printChunksWithDelay(List<String> chunks) {
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        StringBuilder builtString = new StringBuilder();
        // One-element arrays let the anonymous Runnable update counters shared between ticks.
        final int[] chunkIndex = {0};
        final int[] charIndex = {0};

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (chunkIndex[0] < chunks.size()) {
                    String currentChunk = chunks.get(chunkIndex[0]);

                    if (charIndex[0] < currentChunk.length()) {
                        builtString.append(currentChunk.charAt(charIndex[0]));
                        charIndex[0]++;
                    } else {
                        builtString.append(" ");
                        charIndex[0] = 0;
                        chunkIndex[0]++;
                    }
                    Log.d("sendMessage", "" + builtString.toString());

                    ChatHelper.sendMessage(getContext(), user.getKey(), builtString.toString().trim(), replyMessage, null);

                    System.out.println(builtString.toString().trim());
                } else {
                    executor.shutdown(); // Stop the executor after all chunks have been printed
                }
            }
        };

        executor.scheduleAtFixedRate(task, 0, 100, TimeUnit.MILLISECONDS); // Print a character every 100 milliseconds
    }


    /**
     * Builds the long-press menu. Deleted messages get none. Copy and translate are hidden when
     * textMsg is true, and for PDF or audio messages. Delete is hidden unless canDelete. Reply and
     * forward remain.
     */
    @Override
    public void onItemLongClicked(ChatMessage msg, boolean canDelete, boolean textMsg, int position) {
        if (msg.isDeleted()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_options_dialog, null);

        TextView copyText = view.findViewById(R.id.tvCopy);
        TextView translateText = view.findViewById(R.id.tvTranslate);
        TextView deleteText = view.findViewById(R.id.tvDelete);
        TextView replyTextMsg = view.findViewById(R.id.tvReply);
        TextView forwardTextMsg = view.findViewById(R.id.tvForward);

        if (textMsg) {
            copyText.setVisibility(GONE);
            translateText.setVisibility(GONE);
        }

        if (!canDelete) {
            deleteText.setVisibility(GONE);
        }

        // getPdfURL and getAudioURL must return non-null strings, because isEmpty is called on
        // them directly.
        if (!msg.getPdfURL().isEmpty()) {

            copyText.setVisibility(GONE);
            translateText.setVisibility(GONE);
        }
        if (!msg.getAudioURL().isEmpty()) {
            copyText.setVisibility(GONE);
            translateText.setVisibility(GONE);
        }

        builder.setView(view);
        AlertDialog dialog = builder.create();

        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature has to run before the dialog's content is installed, which happens when
        // it is first shown below.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        copyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText(msg.getMessage());
                dialog.dismiss();
            }
        });

        translateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                translateText(msg.getMessage());
                dialog.dismiss();
            }
        });


        replyTextMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyToMessage(position);
                dialog.dismiss();
            }
        });


        forwardTextMsg.setOnClickListener(v -> onForwardClicked(position, dialog, v));


        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the newest message, so deleting it also marks the thread's last
                // message as deleted.
                if (position == 0) {
                    ChatHelper.markLastMessageAsDeleted(getContext(), user.getKey());
                }
                ChatHelper.markMessageAsDelete(getContext(), user.getKey(), msg.getKey(), position);

                // The media-center entry removed depends on the first non-empty URL checked, in
                // the order pdf, image, video; other message types have no media entry here.
                if (!msg.getPdfURL().isEmpty()) {
                    ChatHelper.markMediaCenterAsDelete(getContext(), user.getKey(), msg.getKey(), "docs");
                } else if (!msg.getImageURL().isEmpty()) {
                    ChatHelper.markMediaCenterAsDelete(getContext(), user.getKey(), msg.getKey(), "media");
                } else if (!msg.getVideoURL().isEmpty()) {
                    ChatHelper.markMediaCenterAsDelete(getContext(), user.getKey(), msg.getKey(), "video");
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A message that carries a String msgKey jumps to the message it refers to through
     * loadReplyMessages. Otherwise the content is opened by its type. Text opens in a bottom
     * sheet, images and GIFs in the carousel, and audio plays in a bottom sheet. Video and PDF
     * open only with a network connection. Unknown types and a null type do nothing.
     */
    @Override
    public void onReplyLayoutClicked(ChatMessage msg) {

        if (msg == null) {
            return;
        }
        if (msg.getMsgKey() != null && msg.getMsgKey() instanceof String) {
            loadReplyMessages((String) msg.getMsgKey());
            return;
        }

        if (msg.getType() == null) {
            return;
        }
        // The reply sheet layout holds both a text view and an audio player; one is shown and the
        // other hidden depending on the message type.
        if (msg.getType().equalsIgnoreCase("text")) {
            try {
                Dialog bottomSheetDialog = new ActionBottomSheetDialog(getActivity(getContext()), R.style.BottomSheetDialogTheme);
                View sheetView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_chat_reply, null);
                ChatAudioPlayerView audioPlayerView = sheetView.findViewById(R.id.replyChatAudioPlayer);
                TextView textView = sheetView.findViewById(R.id.chatReplyMessage);
                textView.setVisibility(View.VISIBLE);
                audioPlayerView.setVisibility(View.GONE);
                textView.setText(msg.getMessage());
                bottomSheetDialog.setContentView(sheetView);
                bottomSheetDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.getType().equalsIgnoreCase("image")) {

            if (msg.getImageURL() != null) {

                ArrayList<String> gifUrls = new ArrayList<String>();
                gifUrls.add(0, msg.getImageURL());

                Intent intent = new Intent(getContext(), CarouselActivity.class);
                intent.putStringArrayListExtra("urls", gifUrls);
                intent.putExtra("POS", 0);

                getContext().startActivity(intent);
            }
        } else if (msg.getType().equalsIgnoreCase("gif")) {
            if (msg.getGifURL() != null) {
                ArrayList<String> gifUrls = new ArrayList<String>();
                gifUrls.add(0, msg.getGifURL());
                Intent intent = new Intent(getContext(), CarouselActivity.class);
                intent.putStringArrayListExtra("urls", gifUrls);
                intent.putExtra("POS", 0);
                getContext().startActivity(intent);
            }

        } else if (msg.getType().equalsIgnoreCase("video")) {
            if (NetworkUtils.isConnected(getContext())) {
                if (!msg.getVideoURL().isEmpty()) {

                    String url = msg.getVideoURL();
                    Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("media_url", url);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            } else {
                showResToast(R.string.no_internet_connection);
            }
        } else if (msg.getType().equalsIgnoreCase("audio")) {
            if (msg.getAudioURL() != null) {
                try {

                    Dialog bottomSheetDialog = new ActionBottomSheetDialog(getActivity(getContext()), R.style.BottomSheetDialogTheme);
                    View sheetView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_chat_reply, null);
                    ChatAudioPlayerView audioPlayerView = sheetView.findViewById(R.id.replyChatAudioPlayer);
                    TextView textView = sheetView.findViewById(R.id.chatReplyMessage);

                    textView.setVisibility(View.GONE);
                    audioPlayerView.setVisibility(View.VISIBLE);
                    // The player receives the stored length, so it can show the duration before
                    // playback metadata loads.
                    audioPlayerView.startPlayback(msg.getAudioURL(), msg.getLength(), getContext());
                    bottomSheetDialog.setContentView(sheetView);
                    bottomSheetDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (msg.getType().equalsIgnoreCase("pdf")) {
            if (NetworkUtils.isConnected(getContext())) {
                if (!msg.getPdfURL().isEmpty()) {
                    Intent intent = new Intent(getContext(), PdfRenderActivity.class);
                    intent.putExtra("url", msg.getPdfURL());
                    getContext().startActivity(intent);
                }
            } else {
                showResToast(R.string.no_internet_connection);
            }

        }
    }

    /**
     * Requires a network connection. A message with both links opens the PDF, since it is checked
     * before the video.
     */
    @Override
    public void onItemClicked(ChatMessage msg) {
        if (!NetworkUtils.isConnected(getContext())) {
            showResToast(R.string.no_internet_connection);
            return;
        }

        if (!msg.getPdfURL().isEmpty()) {
            Intent intent = new Intent(getContext(), PdfRenderActivity.class);
            intent.putExtra("url", msg.getPdfURL());
            getContext().startActivity(intent);
        } else if (!msg.getVideoURL().isEmpty()) {
            String url = msg.getVideoURL();
            Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("media_url", url);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }

    /**
     * Called by the adapter for the next older page. loadingMore is set after the request is
     * issued, and from then on chatListener no longer jumps to incoming messages from the partner
     * unless the newest one is in view.
     */
    @Override
    public void onLoadMore() {

        loadOlderMessages();
        loadingMore = true;
        pauseAudio();

    }

    /**
     * Public hook for the host's onPause; it dismisses loadingDialog when one is set.
     */
    public void onPause() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Rejects -1 and positions past the end of the list before forwarding.
     */
    private void forwardMessageAt(int position) {
        if (messages == null || messages.size() <= position || position == -1) {
            return;
        }
        ChatMessage msg = (ChatMessage) messages.get(position);
        forwardMessage(msg);
    }

    /**
     * Requests messages older than the current oldest loaded key until the one keyed by reply is
     * included, then scrolls to and highlights it. The current list goes along so the helper can
     * account for what is already loaded. Without an anchor key nothing happens. A failed task
     * skips the continuation, and the error timeout then removes the loader.
     */
    private void loadReplyMessages(String reply) {
        if (firstMessage == null || firstMessage.getKey() == null || firstMessage.getKey().isEmpty()) {
            return;
        }

        if (adapter != null) {
            adapter.startLoading();
        }

        startErrorTimeout();

        ChatHelper.getReplyMessages(getContext(), user.getKey(), firstMessage.getKey(), reply, messages).onSuccess(new Continuation<ArrayList<ChatMessage>, Object>() {
            @Override
            public Object then(Task<ArrayList<ChatMessage>> task) throws Exception {
                removeAdapterLoader();
                cancelErrorTimeout();
                if (task.isCancelled() || task.isFaulted()) {
                    showResToast(R.string.error_retrieving_data);
                } else {
                    showRepliedMessages(task.getResult(), true, reply);
                }
                return null;
            }
        });
    }

    /**
     * Requests the next older page anchored at firstMessage. pageSize grows by 10 first, so
     * successive requests ask for 20, 30, 40 and so on. The 10-second error timeout covers a
     * request that does not answer.
     */
    private void loadOlderMessages() {
        if (firstMessage == null || firstMessage.getKey() == null || firstMessage.getKey().isEmpty()) {
            return;
        }

        if (adapter != null) {
            adapter.startLoading();
        }

        startErrorTimeout();

        pageSize += 10;
        ChatHelper.getOldMessages(getContext(), user.getKey(), firstMessage.getKey(), pageSize, messages).onSuccess(new Continuation<ArrayList<ChatMessage>, Object>() {
            @Override
            public Object then(Task<ArrayList<ChatMessage>> task) throws Exception {
                removeAdapterLoader();
                cancelErrorTimeout();
                if (task.isCancelled() || task.isFaulted()) {
                    showResToast(R.string.error_retrieving_data);
                } else {
                    loadMessagesSilently(task.getResult());
                }
                return null;
            }
        });
    }

    /**
     * Opens the GIF search screen from the host Activity; its chosen URLs arrive through
     * handleGifResult.
     */
    private void launchLibrary() {
        TenorLauncher.INSTANCE.openTenorSearch(getActivity(getContext()));
    }

    /**
     * Wires the attachment sheet. Camera and gallery map to image source 1 and 2, and the two
     * video rows to video source 1 and 2. Audio checks permissions, and the PDF row opens the
     * document picker. The sheet is dismissed after its action starts.
     */
    private void setupAttachmentOptions(View view, BottomSheetDialog dialog) {
        LinearLayout llCamera = view.findViewById(R.id.llCamera);
        LinearLayout llGif = view.findViewById(R.id.llGif);
        LinearLayout llVideo = view.findViewById(R.id.llVideo);
        LinearLayout llGallery = view.findViewById(R.id.llGallery);
        LinearLayout llVideoGallery = view.findViewById(R.id.llVideoFromGallery);
        LinearLayout llPdfAttach = view.findViewById(R.id.llPdfAttach);
        LinearLayout llAudio = view.findViewById(R.id.llAudioAttach);
        LinearLayout llCancel = view.findViewById(R.id.llCancel);


        llGif.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLibrary();
                dialog.dismiss();
            }
        });


        llCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageSource(1);
                dialog.dismiss();
            }
        });

        llGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageSource(2);
                dialog.dismiss();
            }
        });

        llVideo.setOnClickListener(view1 -> onVideoCameraClicked(dialog, view1));
        llVideoGallery.setOnClickListener(view12 -> onVideoGalleryClicked(dialog, view12));
        llAudio.setOnClickListener(view13 -> onAudioAttachClicked(dialog, view13));

        llPdfAttach.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // pick a pdf
                try {
                    // OPEN_DOCUMENT filtered to application/pdf; the chosen document returns as
                    // RESULT_CODE_DOC_PICK and goes to uploadPdf.
                    String[] mimeTypes = {"application/pdf"};
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.setType(mimeTypes[0]);
                    intent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes);
                    getActivity(getContext()).startActivityForResult(intent, RESULT_CODE_DOC_PICK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        llCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Video source 1 records with the camera.
     */
    private void onVideoCameraClicked(BottomSheetDialog dialog, View view) {
        pickVideoSource(1);
        dialog.dismiss();
    }

    /**
     * Video source 2 opens the video picker.
     */
    private void onVideoGalleryClicked(BottomSheetDialog dialog, View view) {
        pickVideoSource(2);
        dialog.dismiss();
    }

    /**
     * The recorder opens only if both microphone and storage permission are granted; otherwise a
     * request dialog is shown.
     */
    private void onAudioAttachClicked(BottomSheetDialog dialog, View view) {
        checkAudioPermissions();
        dialog.dismiss();

    }

    /**
     * Forwards the message at the long-pressed position and closes the menu.
     */
    private void onForwardClicked(int position, AlertDialog dialog, View view) {
        forwardMessageAt(position);
        dialog.dismiss();
    }

    /**
     * compress the video file and upload it
     */
    private void compressAndUploadVideo() {

        // The preview is hidden, but replyMessage stays set, so the video is still uploaded as a
        // reply when one was chosen.
        hideReplyLayout();
        VideoCompressor compressor = new VideoCompressor();
        // mkdirs returns false when the folder already exists, so isDirectory separates that case
        // from a real failure, which stops here without a message.
        if (!videoDir.mkdirs() && !videoDir.isDirectory()) {
            return;
        }

        showToast("Compressing video...");

        compressor.setCompressorListener(getContext(), new VideoCompressor.VideoCompressorListener() {
            @Override
            public void onCompressionPreExecute() {
            }

            @Override
            public void onCompressionProgress() {
            }

            @Override
            public void onCompressionPostExecuteSuccess(@Nullable String path) {
                // read the output into a byte array
                Task.callInBackground(new Callable<byte[]>() {

                    @Override
                    public byte[] call() throws Exception {
                        return FileHelper.convertFileToByteArray(new File(path));
                    }
                }).continueWith(new Continuation<byte[], Object>() {

                    @Override
                    public Object then(Task<byte[]> task) throws Exception {


                        // Same checks as the picker flow: empty output is only logged, over
                        // 15,000,000 bytes shows a dialog, and otherwise the thumbnail and
                        // duration are extracted before the upload.
                        if (task.getResult() != null && task.getResult().length > 0) {
                            if (!isTooLarge(task.getResult())) {
                                byte[] thumb = new byte[0];
                                long length = 0;
                                try {
                                    //getting thumbnail
                                    Uri uri = resolveVideoUri(Uri.fromFile(new File(path)));
                                    thumb = getVideoThumbnail(uri);
                                    //getting duration
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    try {
                                        retriever.setDataSource(getContext(), Uri.fromFile(new File(path)));
                                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        length = Long.parseLong(time);
                                    } finally {
                                        retriever.release();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // delete the temp files and upload
                                uploadVideoAndCleanup(task.getResult(), thumb, path, length / 1000);
                            } else {
                                AlertDialogHelper.showMessageDialog(getContext(), "File size is more than 15 MB");
                            }
                        } else {
                            LogUtils.LOGE("ChatViewNew", "Byte array is null or zero length");
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onCompressionPostExecuteFailure() {
                showToast("Compression failed");
            }
        });

        // The input is the camera's output file at tempVideoPath, and the output goes into
        // videoDir.
        compressor.execute(tempVideoPath, videoDir.getPath());
    }

    /**
     * Maps a file to a MediaStore video content URI. First it looks for an existing row whose DATA
     * column equals the file path and builds the URI from that row's _ID. Failing that, it inserts
     * a new row with the path and returns the inserted URI. For an empty path it returns null.
     */
    private Uri resolveVideoUri(Uri outputFile) {
        ContentResolver resolver = getContext().getContentResolver();

        // search if we have already inserted this file before using MediaStore's database
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.VideoColumns.DATA + "=? ",
                new String[]{outputFile.getPath()}, null);

        if (cursor != null && cursor.moveToFirst()) {
            // We found the ID, build the content uri from it
            Uri foundUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    Integer.toString(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID))));
            cursor.close();
            return foundUri;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // File not found in MediaStore->VideoColumns database. Inserting it.
            if (!outputFile.getPath().isEmpty()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, outputFile.getPath());
                return getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return null;
    }

    /**
     * Reads the file path back from the content URI, builds a micro-kind thumbnail from it and
     * returns the thumbnail as bytes. A null URI, a missing row or a missing column makes this
     * throw. Every caller wraps it in try/catch and keeps an empty thumbnail in that case.
     */
    byte[] getVideoThumbnail(Uri fileUri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContext().getContentResolver().query(fileUri, projection, null, null, null);
        cursor.moveToFirst();
        String filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
        cursor.close();
        Bitmap thumbNail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);

        return FileHelper.convertBitmapToByteArray(thumbNail);
    }

    /**
     * The bytes are already in memory, so the camera temp file and the compressed output are
     * deleted before the upload starts. Null data shows a could-not-upload toast instead and
     * leaves the files in place.
     */
    void uploadVideoAndCleanup(byte[] data, byte[] thumbData, String outFile, long duration) {
        if (data != null) {
            if (tempVideoPath != null && !tempVideoPath.isEmpty()) {
                FileHelper.deleteLocalFiles(new File(tempVideoPath));
            }
            if (outFile != null && !outFile.isEmpty()) {
                FileHelper.deleteLocalFiles(new File(outFile));
            }
            uploadVideo(data, thumbData, duration);
        } else {
            showToast(getContext().getString(R.string.couldnot_upload_video));
        }
    }


    /**
     * A simple function to show a toast message.
     *
     * @param message The message that needs to be shown inside the toast
     */
    void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as showToast, but takes a string resource id.
     */
    void showResToast(int id) {
        Toast.makeText(getContext(), id, Toast.LENGTH_SHORT).show();

    }

    /**
     * Tells the user the upload started, then hands video, thumbnail, duration in seconds and the
     * reply target to ChatHelper.
     */
    private void uploadVideo(byte[] video, byte[] thumb, long duration) {
        showResToast(R.string.media_being_uploaded);
        ChatHelper.uploadVideo(getContext(), video, thumb, user.getKey(), duration, replyMessage);
    }

    /**
     * Uploads a list of already converted image byte arrays together, as one call with the current
     * reply target.
     */
    private void uploadImages(ArrayList images) {
        showResToast(R.string.media_being_uploaded);
        ChatHelper.uploadChatImages(getContext(), user.getKey(), images, replyMessage);
    }

    /**
     * Turns the picked images into byte arrays on a background thread, then uploads them on the UI
     * thread. A null or empty input list, or an empty conversion result, shows the
     * could-not-upload toast.
     */
    private void uploadImageList(List images) {
        if (images == null || images.isEmpty()) {
            showResToast(R.string.couldnot_upload_image);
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
                    showResToast(R.string.couldnot_upload_image);
                } else {
                    uploadImages(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Compresses the bitmap at quality 50 on a background thread, then uploads it as a one-image
     * list. In the camera flow (imageEdited false) both cameraFile and editedFile are deleted. In
     * gallery flows only editedFile is deleted, because cameraFile there wraps a URI string or the
     * user's own picked file. imageEdited is reset for the next pick.
     */
    private void uploadBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            showResToast(R.string.couldnot_upload_image);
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
                if (task.getResult() == null) {
                    showResToast(R.string.couldnot_upload_image);
                } else {
                    if (!imageEdited)
                        FileHelper.deleteLocalFiles(getContext(), cameraFile, editedFile);
                    else
                        FileHelper.deleteLocalFiles(getContext(), editedFile);
                    imageEdited = false;


                    ArrayList imageList = new ArrayList();
                    imageList.add(task.getResult());
                    showResToast(R.string.media_being_uploaded);
                    ChatHelper.uploadChatImages(getContext(), user.getKey(), imageList, replyMessage);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Scales large bitmaps down. When both sides exceed 1080 and 720, a landscape image gets width
     * 1080 and a height from the aspect ratio, so 4000x3000 becomes 1080x810. A portrait or square
     * image gets height 1080 and a width from the ratio, so 1500x2000 becomes 810x1080. Other
     * sizes use the proportional branch below.
     */
    public static Bitmap getResizedBitmap(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();


        // The non-short-circuit & evaluates both comparisons but gives the same result as && here.
        if (width > 1080 & height > 720) {
            float aspect = (float) width / (float) height;

            int targetWidth = 1080;
            int targetHeight = 720;

            // With aspect above 1 the width is larger, so the inner test falls through to the else
            // and the height is then recomputed from the 1080 target width.
            if (aspect > 1f) {
                //width is greater than height, check target Width or Height based on which one is small
                if (height > width) {
                    targetWidth = 720;
                } else {
                    targetHeight = 720;
                }
                //set the target proportionally
                targetHeight = (int) (targetWidth / aspect);
            } else {
                //height is greater than width, check target Width or Height based on which one is small
                if (height < width) {
                    targetHeight = 720;
                } else {
                    targetHeight = 1080;
                }
                //set the target proportionally
                targetWidth = (int) (targetHeight * aspect);
            }

            // resize this bitmap to the new dimensions.
            return Bitmap.createScaledBitmap(image, targetWidth, targetHeight, true);
        } else {

            // Otherwise the bitmap keeps its aspect ratio and is only scaled down when a side
            // exceeds 1080. For example, 1080x2400 becomes 486x1080 and 800x600 stays as it is.
            float ratio = Math.min(1f, 1080f / Math.max(width, height));
            return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(width * ratio)),
                    Math.max(1, Math.round(height * ratio)), true);
        }


    }

    /**
     * The limit is 15,000,000 bytes, inclusive: a file of exactly 15,000,000 bytes passes and one
     * byte more is rejected.
     */
    boolean isTooLarge(byte[] bf) {
        if (bf.length > 15000000) {
            return true;
        }

        return false;
    }

    /**
     * Asks the media scanner to index the file so it shows up in MediaStore and gallery apps. A
     * null file is logged and skipped.
     */
    private void scanMediaFile(File image) {
        if (image == null) {
            LogUtils.LOGE("ChatViewNew", "scanFile() failed because file is null");
            return;
        }

        // start media scan
        MediaScannerConnection.scanFile(getContext(), new String[]{image.getAbsolutePath()},
                null, null);

    }

    /**
     * Puts the message text on the clipboard as plain text and confirms with a toast; a missing
     * clipboard service shows a failure toast.
     */
    private void copyText(String text) {

        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("chat_msg_lbl", text);
            clipboard.setPrimaryClip(clip);
            showResToast(R.string.text_copied);
        } else {
            showResToast(R.string.couldnt_copy_text);
        }

    }

    /**
     * Translates text into targetLanguage through GoogleApiHelper behind a spinner. The result is
     * shown in a dialog, or a could-not-translate toast appears when the result is null. Null or
     * empty text returns silently. A null API key or no network shows a toast instead. Exceptions
     * while starting the request show a generic error toast.
     */
    private void translateText(String text) {
        if (text == null || text.isEmpty()) {
            return;

        } else {
            translateMessage = text;
        }
        try {
            if (translationApiKey == null) {
                showResToast(R.string.google_api_key_required);

            } else if (!NetworkUtils.isConnected(getContext())) {
                showResToast(R.string.no_internet_connection_available);
            } else {
                progressDialog = ProgressDialog.show(getContext(), null, "Translating...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                GoogleApiHelper.Companion.requestTranslation(getContext(), text, targetLanguage, translationApiKey, new GoogleApiHelper.TranslateApiCallback() {
                    @Override
                    public void onTranslated(@Nullable String translatedMessage) {

                        progressDialog.dismiss();

                        if (translatedMessage != null) {
                            AlertDialogHelper.showMessageDialog(getContext(), translatedMessage);
                        } else {
                            Toast.makeText(getContext(), R.string.coulnot_translate, Toast.LENGTH_LONG).show();

                        }

                    }
                });
            }
        } catch (Exception e) {
            showResToast(R.string.error_occured);
        }
    }

    /**
     * Background translation task that holds the view through a WeakReference, so a pending task
     * does not keep the view alive. It reads the key, text and both languages from the view's
     * fields and returns an empty string on a failed or empty request. onPostExecute then shows a
     * toast for an empty result, or a dialog unless the Activity is finishing.
     */
    private static class TranslateLanguage extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        private TranslateService translator;
        private final WeakReference chatRef;

        public TranslateLanguage(ChatViewNew chat) {
            chatRef = new WeakReference(chat);
        }


        @Override
        protected String doInBackground(Void... chatMessage) {

            try {
                // An empty or missing translateMessage short-circuits to an empty result without
                // contacting the service.
                if (((ChatViewNew) chatRef.get()).translateMessage == null || ((ChatViewNew) chatRef.get()).translateMessage.isEmpty()) {
                    return "";
                }

                translator = new TranslateService();


                // translate the message and pass it on
                return translator.translateText(((ChatViewNew) chatRef.get()).translationApiKey, ((ChatViewNew) chatRef.get()).translateMessage,
                        ((ChatViewNew) chatRef.get()).sourceLanguage, ((ChatViewNew) chatRef.get()).targetLanguage);
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";

            }

        }

        @Override
        protected void onPostExecute(String translation) {
            super.onPostExecute(translation);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (translation == null || translation.isEmpty()) {
                Toast.makeText(((ChatViewNew) chatRef.get()).getContext(), R.string.coulnot_translate, Toast.LENGTH_LONG).show();

            } else {
                try {
                    // A finishing Activity cannot host a new dialog, so the translation is skipped
                    // in that case. If showing the dialog throws, the text falls back to a long
                    // toast.
                    if (!((Activity) ((ChatViewNew) chatRef.get()).getContext()).isFinishing()) {
                        AlertDialogHelper.showMessageDialog(((ChatViewNew) chatRef.get()).getContext(), translation);
                    }
                } catch (Exception ex) {
                    Toast.makeText(((ChatViewNew) chatRef.get()).getContext(), translation, Toast.LENGTH_LONG).show();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            // The spinner is created before doInBackground starts and dismissed in onPostExecute.
            progressDialog = ProgressDialog.show(((ChatViewNew) chatRef.get()).getContext(), null, "Translating...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            super.onPreExecute();
        }
    }


    /**
     * Opens ShareActivity in chat-forward mode with the whole message as an extra and a Forward
     * toolbar title.
     */
    private void forwardMessage(ChatMessage message) {
        Intent intent = new Intent(getContext(), ShareActivity.class);
        intent.putExtra("isChatForward", true);
        intent.putExtra("toolbar_title", getContext().getString(R.string.forward));
        intent.putExtra("chatMessage", message);
        getContext().startActivity(intent);
    }

    /**
     * Starts a reply to the message at position. It focuses the input, requests the keyboard,
     * stores the message as replyMessage and shows its preview. An out-of-range position or a
     * missing input manager leaves the reply target unchanged. The cancel button is wired to hide
     * the preview, and the target is cleared when the next send or attachment finds the preview
     * hidden.
     */
    private void replyToMessage(int position) {


        if (messageInput != null) {
            messageInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (messages != null && imm != null && messages.size() > position && position != -1) {
                imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);

                replyMessage = new ChatMessage();
                replyMessage = (ChatMessage) messages.get(position);
                showReplyPreview((ChatMessage) messages.get(position));
            }

            if (replyCancelButton != null) {
                replyCancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideReplyLayout();
                    }
                });
            }
        }
    }

    private SimpleDraweeView replyImage;

    /**
     * Fills the reply preview from the first matching content type in this order: text, image,
     * GIF, audio, video, PDF. Audio and video show mm:ss when a length is set; 125 seconds shows
     * as "02:05". Video needs both a video URL and a thumbnail URL. PDF shows its title or a
     * generic label, plus the size when known.
     */
    private void showReplyPreview(ChatMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }
        // Set the appropriate name based on the value of getFrom()
        setUserNameOnSwiped(chatMessage);

        if ((chatMessage.getMessage() != null) && !chatMessage.getMessage().isEmpty()) {
            if (replyLayout != null && replyText != null) {
                replyImage.setVisibility(GONE);
                replyLayout.setVisibility(VISIBLE);
                replyText.setText(chatMessage.getMessage());
            }
        } else if ((chatMessage.getImageURL() != null) && !chatMessage.getImageURL().isEmpty()) {

            if (replyLayout != null && replyText != null && replyImage != null) {
                replyLayout.setVisibility(VISIBLE);
                replyImage.setVisibility(VISIBLE);
                replyText.setText("📷 " + getContext().getString(R.string.photo));
                ImageLoaderUtils.setProgressiveImageCenterCrop(replyImage, chatMessage.getImageURL());
            }
        } else if ((chatMessage.getGifURL() != null) && !chatMessage.getGifURL().isEmpty()) {

            if (replyLayout != null && replyText != null && replyImage != null) {
                replyLayout.setVisibility(VISIBLE);
                replyImage.setVisibility(VISIBLE);
                replyText.setText("📷 " + getContext().getString(R.string.gif));
                ImageLoaderUtils.setProgressiveImageCenterCrop(replyImage, chatMessage.getGifURL());
            }
        } else if ((chatMessage.getAudioURL() != null) && !chatMessage.getAudioURL().isEmpty()) {

            if (replyLayout != null && replyText != null && replyImage != null) {
                replyLayout.setVisibility(VISIBLE);
                replyImage.setVisibility(GONE);
                String duration = "";
                if (chatMessage.getLength() != 0) {
                    duration = (String.format("%02d:%02d",
                            (int) chatMessage.getLength() / 60,
                            (int) (chatMessage.getLength() % 60)));
                }
                // When length is 0, duration keeps the same "" literal it was initialized with, so
                // this reference comparison tells whether a duration was formatted.
                replyText.setText("🎤 " + getContext().getString(R.string.voice_message) + (duration != "" ? "(" + duration + ")" : ""));
            }
        } else if ((chatMessage.getVideoURL() != null) && !chatMessage.getVideoURL().isEmpty() &&
                (chatMessage.getImgURL() != null) && !chatMessage.getImgURL().isEmpty()) {

            if (replyLayout != null && replyText != null && replyImage != null) {
                replyLayout.setVisibility(VISIBLE);
                replyImage.setVisibility(VISIBLE);
                String duration = "";
                if (chatMessage.getLength() != 0) {
                    duration = (String.format("%02d:%02d",
                            (int) chatMessage.getLength() / 60,
                            (int) (chatMessage.getLength() % 60)));
                }
                replyText.setText("📹 " + getContext().getString(R.string.video) + (duration != "" ? "(" + duration + ")" : ""));
                ImageLoaderUtils.setProgressiveImageCenterCrop(replyImage, chatMessage.getImgURL());
            }
        } else if ((chatMessage.getPdfURL() != null) && !chatMessage.getPdfURL().isEmpty()) {

            if (replyLayout != null && replyText != null && replyImage != null) {
                replyLayout.setVisibility(VISIBLE);
                replyImage.setVisibility(GONE);

                String sizeText = "";
                if (chatMessage.getSize() != 0) {
                    // bytes2String formats the stored byte size for display.
                    sizeText = AppUtils.bytes2String(chatMessage.getSize());
                }
                if (chatMessage.getPdfTitle() != null) {

                    replyText.setText("📄 " + chatMessage.getPdfTitle() + (sizeText != "" ? " (" + sizeText + ")" : ""));
                } else {
                    replyText.setText("📄 " + getContext().getString(R.string.pdf) + " " + (sizeText != "" ? "(" + sizeText + ")" : ""));
                }

                ImageLoaderUtils.setProgressiveImageCenterCrop(replyImage, chatMessage.getImgURL());

            }
        }
    }

    /**
     * Hides only the preview; replyMessage is dropped later, when sendMessage or
     * showAttachmentDialog sees the hidden layout.
     */
    void hideReplyLayout() {

        if (replyLayout != null) {
            replyLayout.setVisibility(GONE);
        }
    }


    /**
     * Request codes for the activities started with startActivityForResult; onActivityResult
     * dispatches on these values. Results for them reach this view only if the host forwards them.
     */
    private static final int RESULT_CODE_PIC_FROM_GALLERY = 10;
    private static final int RESULT_CODE_DOC_PICK = 113;
    private static final int RESULT_CODE_PIC_FROM_CAMERA = 100;
    private static final int RESULT_EDITED_PIC_FROM_GALLERY = 112;
    private static final int RESULT_CODE_CAPTURE_VIDEO = 200;
    private static final int RESULT_CODE_PICK_VIDEO = 20;
    private static final int RESULT_CODE_GIF_LIBRARY = 101;
    private static final int RESULT_CODE_IMAGE_EDIT_CAMERA = 115;
    private static final int RESULT_CODE_MULTI_IMAGE_PICK = 105;
    /**
     * True in the gallery and multi-pick flows and false in the camera flow; uploadBitmap uses it
     * to decide whether cameraFile is a temp file to delete.
     */
    private boolean imageEdited = false;


    /**
     * Dispatches activity results by request code. Only RESULT_OK is handled, so cancelled
     * pickers, cameras and editors leave the state unchanged. The camera photo goes to the editor
     * first, and the editor's result leads to the upload. A captured video goes to compression.
     */
    @Override
    @RequiresApi(api = 19)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_CODE_PIC_FROM_GALLERY) {
                handleGalleryResult(data);
            } else if (requestCode == RESULT_CODE_PICK_VIDEO) {
                handleVideoPickResult(data);
            } else if (requestCode == RESULT_CODE_MULTI_IMAGE_PICK) {
                handleMultiImagePick(data);
            } else if (requestCode == RESULT_CODE_IMAGE_EDIT_CAMERA) {

                handleCameraResult(data);
            } else if (requestCode == RESULT_CODE_CAPTURE_VIDEO) {
                compressAndUploadVideo();
            } else if (requestCode == RESULT_CODE_PIC_FROM_CAMERA) {
                openCameraImageEditor();
            } else if (requestCode == RESULT_CODE_GIF_LIBRARY) {
                handleGifResult(data);
            } else if (requestCode == RESULT_EDITED_PIC_FROM_GALLERY) {

                handleImagePickResult(data);
            } else if (requestCode == RESULT_CODE_DOC_PICK) {
                // got the uri of the pdf
                Uri uri = data.getData();
                uploadPdf(uri);
            }
        }
    }

    /**
     * Handles the editor's result for a gallery image. An edited image is decoded from editedFile.
     * An unedited one is reopened from pickedImageUri, resized, then uploaded. Null data does
     * nothing.
     */
    private void handleImagePickResult(Intent data) {
        if (data != null) {

            hideReplyLayout();
            boolean is_edited = data.getBooleanExtra("is_edited", false);
            if (is_edited) {
                Bitmap bitmap = BitmapFactory.decodeFile(editedFile.getPath());
                uploadBitmap(getResizedBitmap(bitmap));
            } else {
                // try-with-resources closes the stream after decoding; a failed open or decode is
                // printed and nothing is uploaded.
                try (InputStream imageStream = getActivity(getContext()).getContentResolver().openInputStream(pickedImageUri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    uploadBitmap(getResizedBitmap(bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One image goes to the annotation screen first. Its result arrives as
     * RESULT_EDITED_PIC_FROM_GALLERY and is handled by handleImagePickResult. Several images are
     * uploaded directly without editing. A null list does nothing.
     */
    private void handlePickedImages(ArrayList images) {
        hideReplyLayout();

        if (images == null) {
            return;
        }

        if (images.size() == 1) {
            imageEdited = true;
            Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
            intent.putExtra("image_path", (Parcelable) images.get(0));
            intent.putExtra("image_uri", (Parcelable) images.get(0));
            intent.putExtra("is_gallery_img", true);
            // cameraFile here wraps the URI string rather than a real file path; imageEdited being
            // true keeps uploadBitmap from deleting it.
            cameraFile = new File(((Uri) images.get(0)).toString());
            pickedImageUri = (Uri) images.get(0);
            editedFile = FileHelper.getEditedFile(getContext(), "Chat");
            intent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
            getActivity(getContext()).startActivityForResult(intent, RESULT_EDITED_PIC_FROM_GALLERY);
            return;
        }
        uploadImageList(images);
    }

    /**
     * A single picked path goes to the editor, returning as RESULT_CODE_IMAGE_EDIT_CAMERA so the
     * file-based camera handler decodes it. Any other number of images is uploaded from its URIs.
     * imageEdited is set so the user's original file is not deleted after upload.
     */
    private void handleMultiImagePick(Intent data) {
        hideReplyLayout();

        if (data == null) {
            return;
        }

        List paths = PickedImages.obtainPaths(data);
        if (paths != null && !paths.isEmpty() && paths.size() == 1) {
            imageEdited = true;
            Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
            intent.putExtra("image_path", (String) paths.get(0));
            cameraFile = new File((String) paths.get(0));
            editedFile = FileHelper.getEditedFile(getContext(), "Chat");
            intent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
            getActivity(getContext()).startActivityForResult(intent, RESULT_CODE_IMAGE_EDIT_CAMERA);
            return;
        }
        uploadImageList(PickedImages.obtainUris(data));
    }

    /**
     * Uploads the edited image when the editor reports is_edited, and the original photo
     * otherwise. The file is scanned into MediaStore first, then decoded through BitmapHelper.
     * Null data does nothing.
     */
    private void handleCameraResult(Intent data) {
        if (data == null) {
            return;
        }

        hideReplyLayout();

        boolean is_edited = data.getBooleanExtra("is_edited", false);
        if (is_edited) {
            scanMediaFile(editedFile);
            Bitmap bitmap = BitmapHelper.getBitmap(Uri.fromFile(editedFile).getPath(), 3);
            uploadBitmap(bitmap);
        } else {
            scanMediaFile(cameraFile);
            Bitmap bitmap = BitmapHelper.getBitmap(Uri.fromFile(cameraFile).getPath(), 3);
            uploadBitmap(bitmap);
        }


    }


    /**
     * Compresses the first picked video and uploads it. Thumbnail and duration are read from the
     * compressed output when a path is given, and from the picked URI otherwise. Failures in
     * extraction leave an empty thumbnail and zero length but still upload.
     */
    private void handleVideoPickResult(Intent data) {

        hideReplyLayout();

        List uris = PickedImages.obtainUris(data);
        if (uris == null || uris.isEmpty()) {
            showResToast(R.string.error_loading_video);
            return;
        }


        Uri videoUri = (Uri) uris.get(0);
        VideoCompressor videoCompressor = new VideoCompressor();

        videoCompressor.setCompressorListener(getContext(), new VideoCompressor.VideoCompressorListener() {
            @Override
            public void onCompressionPreExecute() {
            }

            @Override
            public void onCompressionProgress() {
            }

            @Override
            public void onCompressionPostExecuteSuccess(@Nullable String outFile) {
                Task.callInBackground(new Callable<byte[]>() {
                    @Override
                    public byte[] call() throws Exception {
                        return FileHelper.convertFileToByteArray(new File(outFile));
                    }
                }).continueWith(new Continuation<byte[], Object>() {
                    @Override
                    public Object then(Task<byte[]> task) throws Exception {
                        if (task.getResult() != null && task.getResult().length > 0) {
                            Uri outUri = videoUri;
                            if (outFile != null && !outFile.isEmpty())
                                outUri = Uri.fromFile(new File(outFile));
                            byte[] vidThumbnail = new byte[0];
                            long length = 0;
                            try {
                                Uri uri = resolveVideoUri(outUri);
                                vidThumbnail = getVideoThumbnail(uri);
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                try {
                                    retriever.setDataSource(getContext(), outUri);
                                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    length = Long.parseLong(time);
                                } finally {
                                    retriever.release();
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            uploadVideoAndCleanup(task.getResult(), vidThumbnail, outFile, length / 1000);
                        } else {
                            LogUtils.LOGE("ChatViewNew", " Byte array is null or length is zero");
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onCompressionPostExecuteFailure() {
                showToast("Compression failed");
            }
        });

        String inPath;
        try {
            // The compressor input comes from the extra_result_selection_path list; a missing or
            // malformed extra becomes an empty path and compression is skipped.
            inPath = (String) ((ArrayList) data.getExtras().get("extra_result_selection_path")).get(0);
        } catch (Exception e) {
            e.printStackTrace();
            inPath = "";
        }
        if (!inPath.isEmpty()) {
            videoCompressor.execute(inPath, videoDir.getPath());
        }
    }


    /**
     * Opens the editor for a gallery pick, from the single data URI or else from the first
     * ClipData item; further clip items are not used. Any exception, including a null data intent,
     * is printed and swallowed.
     */
    private void handleGalleryResult(Intent data) {

        try {

            if (data.getData() != null) {
                Uri uri = data.getData();
                Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
                intent.putExtra("image_uri", uri);
                intent.putExtra("is_gallery_img", true);
                editedFile = FileHelper.getEditedFile(getContext(), "Chat");
                intent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
                getActivity(getContext()).startActivityForResult(intent, RESULT_EDITED_PIC_FROM_GALLERY);

            } else if ((data.getClipData() != null) && (data.getClipData().getItemCount() > 0)) {

                Uri uri = data.getClipData().getItemAt(0).getUri();
                Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
                intent.putExtra("image_uri", uri);
                intent.putExtra("is_gallery_img", true);
                editedFile = FileHelper.getEditedFile(getContext(), "Chat");
                intent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
                getActivity(getContext()).startActivityForResult(intent, RESULT_EDITED_PIC_FROM_GALLERY);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends a GIF message with both the preview and full URLs and the current reply target, and
     * notifies the partner with a single emoji body. Null data does nothing.
     */
    private void handleGifResult(Intent data) {
        if (data == null) {
            return;
        }

        hideReplyLayout();

        String url = data.getStringExtra("gifUrl");
        String previewUrl = data.getStringExtra("previewURL");
        Log.d("gifURLresult", "" + url);
        ChatHelper.sendChatGifImage(getContext(), user.getKey(), previewUrl, url, replyMessage);
        ChatHelper.sendChatNotificationToUser(getContext(), user.getKey(), "👾");
    }

    /**
     * Uploads the picked PDF with its display name and size. 1.5E07 is 15,000,000 bytes, so a
     * 16,000,000-byte file shows the size alert and is not uploaded. The size is computed a second
     * time for the upload call itself.
     */
    private void uploadPdf(Uri uri) {

        String fileName = "";
        try {
            fileName = getFileName(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        double fileSize = getFileSize(uri);
        if (fileSize > 1.5E07) {
            // file is greater than 15 MB, show alert
            showResToast(R.string.chat_pdf_size_alert);
        } else {
            ChatHelper.uploadPdfFile(getContext(), user.getKey(), uri, fileName, getFileSize(uri), replyMessage);
            hideReplyLayout();
            showResToast(R.string.media_being_uploaded);
        }
    }

    /**
     * Reads OpenableColumns.SIZE first. When that is missing or not positive, it streams the whole
     * file in 8192-byte reads and counts the bytes. Any exception is printed, and the count
     * reached so far is returned, which is 0 if nothing was read.
     */
    private long getFileSize(Uri fileUri) {
        long fileSize = 0;
        try {
            Cursor cursor = getContext().getContentResolver().query(fileUri, new String[]{OpenableColumns.SIZE}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        fileSize = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            if (fileSize <= 0) {
                fileSize = 0;
                InputStream inputStream = getContext().getContentResolver().openInputStream(fileUri);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    fileSize += read;
                }
                inputStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSize;
    }


    /**
     * Wraps the superclass state in a Bundle with editedFile and cameraFile, so a camera or editor
     * flow can finish after the Activity is recreated. As with any View, Android saves this state
     * only if the view has an id.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        bundle.putSerializable("editedFile", editedFile);
        bundle.putSerializable("cameraFile", cameraFile);
        return bundle;
    }


    /**
     * Restores the edited and camera files saved by {@link #onSaveInstanceState()}.
     *
     * @param state Parcelable state that will normally be passed by the {@link View#onSaveInstanceState()}
     *              of the view
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) // implicit null check
        {
            Bundle bundle = (Bundle) state;
            // Restores both files before unwrapping the superclass state, which the superclass
            // needs in its own form.
            editedFile = (File) bundle.getSerializable("editedFile");
            cameraFile = (File) bundle.getSerializable("cameraFile");
            state = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Shows the search bar's match navigation and wires its arrows each time it is shown.
     */
    public void showRlSearchIndicator() {
        if (searchIndicator != null) {
            searchIndicator.setVisibility(VISIBLE);
        }

        if (upArrow != null) {
            upArrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchArrowUp();
                }
            });
        }

        if (downArrow != null) {
            downArrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchArrowDown();
                }
            });
        }
    }

    /**
     * Moves to the next result while it stays within the list.
     */
    public void onSearchArrowUp() {
        if (searchResults != null && searchIndex < searchResults.size() - 1) {
            // search next
            searchIndex++;
            highlightSearchResult();
        }
    }

    /**
     * Moves back one result, stopping at the first.
     */
    public void onSearchArrowDown() {
        if (searchIndex > 0) {
            // search previous
            searchIndex--;
            highlightSearchResult();
        }
    }

    /**
     * Starts a server-side search in this thread; it needs a network connection. Previous results
     * and the index are reset before the query is checked, so an empty query also clears the old
     * search. The thread id is the same sorted uid pair used elsewhere. The response arrives in
     * handleSearchResponse.
     */
    public void performSearch(String query) {

        if (!NetworkUtils.isConnected(getContext())) {
            showResToast(R.string.check_internet_connection);
            return;
        }
        searchResults = null;
        searchQuery = query;
        searchIndex = 0;

        if (query == null || query.isEmpty()) {
            showToast(getContext().getString(R.string.query_is_empty));
            return;
        }

        if (user == null || user.getKey() == null) {
            return;
        }

        showProgressLayout();
        String threadId = DataUtils.sortTwoString(Helper.getUserUid(getContext()), user.getKey());
        BaseChatFbHelper.Companion.raiseSearchRPC(getContext(), query, threadId, hashMap -> handleSearchResponse(hashMap));
    }

    /**
     * Expects a map with a Boolean "success" and an ArrayList "results" of message keys. A null or
     * malformed map returns silently after hiding the spinner. Success without results, or a false
     * success flag, shows the no-results dialog. Results replace the old list, the first match is
     * shown, and the input footer becomes INVISIBLE so the match bar takes its place without the
     * layout shifting.
     */
    private void handleSearchResponse(HashMap response) {
        hideProgressLayout();
        if (response == null || !response.containsKey("success") || !(response.get("success") instanceof Boolean)) {
            return;
        }

        // searched successfully
        if ((boolean) response.get("success")) {

            if (!response.containsKey("results") || !(response.get("results") instanceof ArrayList)) {
                hideSearchIndicator();
                AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(R.string.title_no_search_result), getContext().getString(R.string.no_search_result), true, true, null);
                return;
            }

            ArrayList searchResults = (ArrayList) response.get("results");
            if (searchResults != null && !searchResults.isEmpty()) {

                if (this.searchResults != null) {
                    this.searchResults.clear();
                }
                this.searchResults = searchResults;

                // show result
                highlightSearchResult();
                if (footer != null) {
                    footer.setVisibility(INVISIBLE);
                }
                showRlSearchIndicator();
            } else {
                hideSearchIndicator();
                AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(R.string.title_no_search_result), getContext().getString(R.string.no_search_result), true, true, null);
            }
        } else {
            hideSearchIndicator();
            AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(R.string.title_no_search_result), getContext().getString(R.string.no_search_result), true, true, null);
        }
    }

    /**
     * Updates the 1-based counter text, so index 0 of 5 results reads "1 of 5 matches". It then
     * loads the page containing the matched key, which scrolls to the row and highlights the
     * query. Results must be String keys, because they are cast here.
     */
    private void highlightSearchResult() {

        if (searchResults != null && searchResults.size() > searchIndex && searchIndex >= 0) {
            if (matchesText != null) {
                matchesText.setText(searchIndex + 1 + " of " + searchResults.size() + " matches");
            }

            loadReplyMessages((String) searchResults.get(searchIndex));
        }
    }

    /**
     * Stores the unmute for this chat partner under the "chat" category; requires a loaded user.
     */
    public void onUnMuteClicked() {
        NotificationMutePrefHelper.unMuteNotification(getContext(), "chat", user.getKey());
    }

    /**
     * Stores the mute for this chat partner under the "chat" category; requires a loaded user.
     */
    public void onMuteClicked() {
        NotificationMutePrefHelper.muteNotification(getContext(), "chat", user.getKey());

    }

    /**
     * Highlights the row at index if its view is currently laid out, and clears the background of
     * other laid-out rows. When searchQuery is set, the first case-insensitive match inside the
     * row's text gets a colored span. The row background is tinted too. After 1 second both span
     * and background are cleared. Returns true once the target row was found, so the caller can
     * skip waiting for a scroll.
     */
    public boolean setItemBackgroundColor(int index) {
        if (messages == null || layoutManager == null || index == -1) {
            return false;
        }
        for (int i = 0; i < messages.size(); i++) {
            // findViewByPosition returns null for rows that are off screen, so only visible rows
            // are touched.
            View view = layoutManager.findViewByPosition(i);
            if (view != null) {
                try {
                    if (i == index) {
                        final TextView[] textView = {(TextView) view.findViewById(R.id.tvMessage)};
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (textView[0] != null) {
                                    String originalText = textView[0].getText().toString();
                                    SpannableString spannableText = new SpannableString(originalText);
                                    BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.TRANSPARENT);
                                    int startIndex = originalText.toLowerCase().indexOf(searchQuery.toLowerCase());
                                    int endIndex = startIndex + searchQuery.length();
                                    try {
                                        spannableText.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    textView[0].setText(spannableText);
                                    textView[0].setBackgroundColor(Color.TRANSPARENT);
                                }
                                view.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }, 1000);

                        if (textView[0] != null) {
                            if (searchQuery != null && !searchQuery.isEmpty()) {
                                String originalText = textView[0].getText().toString();
                                SpannableString spannableText = new SpannableString(originalText);
                                int color = ContextCompat.getColor(getContext(), R.color.knChatHighlight);
                                BackgroundColorSpan colorSpan = new BackgroundColorSpan(color);
                                // If the text does not contain the query, indexOf gives -1 and
                                // setSpan throws. The outer catch swallows it and the loop
                                // continues, so the method returns false for that row.
                                int startIndex = originalText.toLowerCase().indexOf(searchQuery.toLowerCase());
                                int endIndex = startIndex + searchQuery.length();
                                spannableText.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textView[0].setText(spannableText);

                            }
                        }

                        view.setBackgroundColor(Color.parseColor("#504cbee7"));
                        return true;
                    } else {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                } catch (Exception ignored) {

                }
            }
        }

        return false;
    }

    /**
     * INVISIBLE keeps the footer's space in the layout, so the list does not jump while the search
     * bar is shown.
     */
    public void hideFooter() {

        if (footer != null) {
            footer.setVisibility(INVISIBLE);
        }

    }

    /**
     * Removes the match navigation bar.
     */
    public void hideSearchIndicator() {

        if (searchIndicator != null) {
            searchIndicator.setVisibility(GONE);
        }

    }

    /**
     * Restores the input footer only for an active partner, matching setUser, which keeps it
     * hidden for deactivated users. The search query is cleared, so later reply jumps only tint
     * the row instead of marking text.
     */
    public void showFooter() {

        // check if user is null or not and is active or not
        if (user != null && user.isIsActive()) {
            searchQuery = "";
            if (footer != null) {
                footer.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Reports whether a message was inserted since the flag was last reset through
     * setNewMessageSentOrReceived.
     */
    public boolean isNewMessageSentOrReceived() {
        return newMessageFlag;
    }
}
