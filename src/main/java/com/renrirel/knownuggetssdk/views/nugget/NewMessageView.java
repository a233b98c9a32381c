package com.renrirel.knownuggetssdk.views.nugget;

import media.list.MediaListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.AudioPlayerView;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.nuggets.NewMessageViewHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.mediaPicker.MediaPickerLauncher;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;

import app.audio.AudioRecordDialog;
import bottomsheet.ActionBottomSheetDialog;
import mediaselection.PickedImages;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;

/**
 * Serves as the click listener for the send, remove and media buttons, and as the MediaListAdapter
 * listener whose remove callback edits mediaMap.
 */
public class NewMessageView extends RelativeLayout implements View.OnClickListener, MediaListAdapter.MediaListener, Serializable {

    private Toolbar toolbar;
    private TextView sendButton;
    private TextView removeAllButton;
    private TextView audioLabel;
    private TextView imageLabel;
    private TextView videoLabel;
    private TextView viewNameText;
    private TextView progressText;
    private EditText titleInput;
    private EditText descriptionInput;
    private EditText tagsInput;
    private ImageView audioIcon;
    private ImageView imageIcon;
    private ImageView videoIcon;
    private AudioPlayerView audioPlayerView;
    private RecyclerView mediaList;
    private RelativeLayout attachmentsLayout;
    private FrameLayout videoPlayerFrame;
    private FrameLayout progressFrame;
    private VideoView videoPlayer;
    /**
     * The host activity, captured in initialize; it receives the new nugget id when the user
     * confirms the created dialog.
     */
    private NewMessageListener listener;
    /**
     * Created on first use by getNewMessageViewHelper and reused for every create and upload call.
     */
    private NewMessageViewHelper helper;
    /**
     * The original image for the annotation step: either the captured photo or the picked gallery
     * file, which lets the request 115 result treat both sources alike. It is also saved with the
     * instance state and restored from it.
     */
    private File cameraFile;
    /**
     * The target path handed to ImageAnnotationActivity; it is attached instead of the original
     * only when the result carries is_edited true.
     */
    private File editedFile;
    /**
     * Built lazily by refreshMediaList the first time media exists; after that it is only given
     * new lists.
     */
    private MediaListAdapter mediaAdapter;

    /**
     * Attachments keyed by Uri.getPath(), so picking the same file twice keeps one entry. Video
     * callers clear it before adding, while images accumulate. Its values feed the grid, the video
     * preview and the image upload.
     */
    private HashMap mediaMap = new HashMap();
    /**
     * True once any mode other than text-only is set; together with hasUnsavedInput it decides
     * whether back asks before discarding.
     */
    private boolean hasMediaSelected = false;
    /**
     * The id returned by createNuggetOffline; it stays empty until a create succeeds and is read
     * by the created popup and the static accessors.
     */
    private String nuggetId = "";
    /**
     * One of text-only, image-text, audio-only or video-only, written by the four mode methods.
     * submitNugget switches on these exact strings, and onRestoreInstanceState compares against
     * image-text.
     */
    private String nuggetType = "text-only";
    /**
     * The elapsedRealtime of the last send that passed the 1000 ms guard in submitNugget.
     */
    private long lastSendTime = 0;
    /**
     * Remaining image slots out of 10. addMediaToMap lowers it for each newly added image,
     * removing a grid item raises it, and remove-all resets it. At zero, the gallery choice shows
     * the limit toast instead of opening the picker.
     */
    private int imageSelectionLimit = 10;
    /**
     * The elapsedRealtime of the last accepted click, used for the 1000 ms debounce in onClick.
     */
    private long lastClickTime = 0;
    /**
     * When true, onBackPressed finishes at once without the discard prompt. It is set after the
     * user confirms the created dialog, or through setFinishOnBack.
     */
    private boolean finishOnBack = false;
    /**
     * Tokens parsed from the tags field by getTags; each parse appends to it.
     */
    private List tags;
    /**
     * Set when a single pick from the request 23 data goes to annotation, so the returned file is
     * not sent to the media scanner. The File overload of setImageFromAnnotationResult clears it.
     */
    private boolean awaitingGalleryImage = false;
    /**
     * The photo-picker Uri of a single image sent to annotation under request 116; it is attached
     * when the user makes no edit or cancels.
     */
    private Uri galleryImageUri;

    /**
     * All three constructors end in initialize, which requires the context to be the host
     * activity.
     */
    public NewMessageView(Context context) {
        super(context);
        initialize(context, null);
    }

    public NewMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public NewMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    // Accessors used by NewMessageViewGamificationPopupListener.
    static NewMessageListener getListener(NewMessageView view) {
        return view.listener;
    }

    static String getNuggetId(NewMessageView view) {
        return view.nuggetId;
    }

    /**
     * Setting this to true lets the next back press finish without the discard prompt.
     */
    static void setFinishOnBack(NewMessageView view, boolean finishOnBack) {
        view.finishOnBack = finishOnBack;
    }

    static void closeActivityOf(NewMessageView view) {
        view.closeActivity();
    }

    /**
     * Fails fast unless the context is an AppCompatActivity that implements NewMessageListener.
     * Because getAppCompactActivity casts first, any other context type fails with
     * ClassCastException before the instanceof test runs.
     */
    private void initialize(Context context, AttributeSet attrs) {
        if (!(getAppCompactActivity() instanceof NewMessageListener)) {
            throw new RuntimeException(context.toString() + " must implement NewMessageListener");
        }
        this.listener = (NewMessageListener) getAppCompactActivity();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (inflater != null) {
            // Inflating with attachToRoot true makes the layout's views children of this view, so
            // every later findViewById call and listener setup depends on this branch running.
            View view = inflater.inflate(AppResources.layout.view_new_message, this, true);
            if (view != null) {
                bindViews(view);
                bindClickListeners();
                setupToolbar();
                setupMediaGrid();
                setupVideoPlayerListeners();
                this.tags = new ArrayList();
                ColorUtil.setToolbarTitleColor(getContext(), viewNameText);
                ColorUtil.setToolbarTitleColor(getContext(), sendButton);
            }
        }
        // This is reached even when the inflate branch is skipped.
        initMediaPickers();
    }

    private void initMediaPickers() {
        // The image launcher receives the int value of imageSelectionLimit at this moment, which
        // is 10 at construction. A single returned image and a list both go through
        // handleGalleryImages, which chooses between annotation and direct adding.
        imagePickerLauncher = MediaPickerLauncher.INSTANCE.createImageLauncher(getAppCompactActivity(), imageSelectionLimit, new MediaPickerLauncher.MediaPickerResultInterface() {
            @Override
            public void launchImageAnnotation(@NotNull Uri imageUri) {
                if (imageUri != null) {
                    ArrayList uris = new ArrayList();
                    uris.add(imageUri);
                    handleGalleryImages(uris);
                } else {
                    // A null Uri from the picker produces the image-load error toast and adds
                    // nothing.
                    showToastResId(AppResources.string.error_loading_image);
                }
            }

            @Override
            public void uploadImageUris(@NotNull ArrayList<Uri> imageUris) {
                handleGalleryImages(imageUris);
            }

            // Cancelling the picker leaves the form unchanged.
            @Override
            public void noImageSelected() {
            }
        });
        // The picked video's MIME type is ignored; only the Uri goes to handleVideoUri.
        videoPickerLauncher = MediaPickerLauncher.INSTANCE.createVideoLauncher(getAppCompactActivity(), new MediaPickerLauncher.VideoPickerResultInterface() {
            @Override
            public void uploadVideo(@NotNull Uri videoUri, @NotNull String mimeType) {
                handleVideoUri(videoUri);
            }
        });
    }

    private void bindViews(View view) {
        toolbar = (Toolbar) view.findViewById(AppResources.id.toolbar);
        viewNameText = (TextView) view.findViewById(AppResources.id.tvViewName);
        sendButton = (TextView) view.findViewById(AppResources.id.tvSend);
        progressText = (TextView) view.findViewById(AppResources.id.progress_font_textview);
        descriptionInput = (EditText) view.findViewById(AppResources.id.etDescription);
        titleInput = (EditText) view.findViewById(AppResources.id.etTitle);
        tagsInput = (EditText) view.findViewById(AppResources.id.etTags);
        audioIcon = (ImageView) view.findViewById(AppResources.id.ivAudio);
        imageIcon = (ImageView) view.findViewById(AppResources.id.ivImage);
        videoIcon = (ImageView) view.findViewById(AppResources.id.ivVideo);
        audioPlayerView = (AudioPlayerView) view.findViewById(AppResources.id.llAudio);
        mediaList = (RecyclerView) view.findViewById(AppResources.id.rvMediaList);
        attachmentsLayout = (RelativeLayout) view.findViewById(AppResources.id.rlAttachments);
        removeAllButton = (TextView) view.findViewById(AppResources.id.tvRemoveAll);
        audioLabel = (TextView) view.findViewById(AppResources.id.tvAudio);
        imageLabel = (TextView) view.findViewById(AppResources.id.tvImage);
        videoLabel = (TextView) view.findViewById(AppResources.id.tvVideo);
        videoPlayerFrame = (FrameLayout) view.findViewById(AppResources.id.flVideoPlayer);
        progressFrame = (FrameLayout) view.findViewById(AppResources.id.flProgress);
        videoPlayer = (VideoView) view.findViewById(AppResources.id.videoView);
        // While the description field has focus, the parent is asked not to intercept touches, so
        // drags scroll the field's own text rather than the surrounding container. A generic
        // scroll action hands interception back and is consumed. Returning false in all other
        // cases lets the EditText still handle the touch itself.
        descriptionInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (descriptionInput.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }
                }
                return false;
            }
        });
        // videoTempPath is static, so the most recently bound view sets it for every instance. It
        // names the same file that getOutputMediaFileUri passes to the camera, which is why
        // handleVideoUploadResult can read a camera recording from it.
        videoTempPath = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + File.separator + "VID_TEMP.mp4";
    }

    private void bindClickListeners() {
        // Each media type's icon and label lead to the same branch in onClick, so tapping either
        // one has the same effect.
        sendButton.setOnClickListener(this);
        audioIcon.setOnClickListener(this);
        audioLabel.setOnClickListener(this);
        imageIcon.setOnClickListener(this);
        imageLabel.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        videoLabel.setOnClickListener(this);
        removeAllButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        // Any failure while installing the toolbar is swallowed, and the rest of initialize
        // continues.
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setHomeButtonEnabled(true);
                // The up arrow routes through onBackPressed, so it gets the same unsaved-input
                // check.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            if (getAppCompactActivity().getWindow() != null) {
                // Keeps the keyboard hidden when the screen opens, until a field is tapped.
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
        }
    }

    private void setupMediaGrid() {
        mediaList.setHasFixedSize(true);
        // A three-column grid for thumbnails; setHasFixedSize tells RecyclerView that item changes
        // do not resize the list itself.
        mediaList.setLayoutManager(new GridLayoutManager(getContext(), 3));
    }

    private void setupVideoPlayerListeners() {
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.pause();
            }
        });
        // Once a clip is prepared, it is started, moved to 10 ms and paused. This leaves the
        // preview stopped near its first frame until the user presses play on the MediaController.
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.seekTo(10);
                mp.pause();
            }
        });
    }

    /**
     * With unsaved text or media, and finishOnBack false, asks before discarding. Confirming hands
     * the local capture files to cleanupLocalFiles, pauses playback and finishes the activity.
     * With nothing to lose, it just pauses playback and finishes. Exceptions from the casts or the
     * dialog are swallowed.
     */
    public void onBackPressed() {
        if ((hasUnsavedInput() || hasMediaSelected) && !finishOnBack) {
            try {
                // Dialogs are skipped while the activity is finishing, because adding a window to
                // a finishing activity can fail.
                if (!((Activity) getContext()).isFinishing()) {
                    AlertDialogHelper.showDiscardDialog(getContext(), AppResources.string.discard, AppResources.string.cancel, AppResources.string.discard_post_creation, AppResources.string.discard_post_msg, true, true, new AlertDialogHelper.OkCancelListener() {
                        @Override
                        public void onOkClicked() {
                            cleanupLocalFiles();
                            pauseVideo();
                            pauseAudioPlayer();
                            try {
                                getAppCompactActivity().finish();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    });
                }
            } catch (Exception e) {
            }
        } else {
            pauseVideo();
            pauseAudioPlayer();
            try {
                getAppCompactActivity().finish();
            } catch (Exception e) {
            }
        }
    }

    private void pauseAudioPlayer() {
        if (audioPlayerView != null) {
            audioPlayerView.pause();
        }
    }

    private void pauseVideo() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    /**
     * Fields that hold only whitespace count as empty; media is checked separately through
     * hasMediaSelected.
     */
    private boolean hasUnsavedInput() {
        return !titleInput.getText().toString().trim().equals("") || !descriptionInput.getText().toString().trim().equals("") || !tagsInput.getText().toString().trim().equals("");
    }


    /**
     * Casts the context directly, so a context that is not an AppCompatActivity, such as a
     * ContextThemeWrapper, makes every caller throw ClassCastException.
     */
    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * Reads back the keys onSaveInstanceState wrote. Only editedFile, cameraFile, mediaMap and the
     * image-text mode come back; videoUri, imageSelectionLimit and the other modes keep their
     * initial values. Android calls this pair only when the view has an id.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        if (savedState instanceof Bundle) {
            Bundle bundle = (Bundle) savedState;
            editedFile = (File) bundle.getSerializable("editedFile");
            cameraFile = (File) bundle.getSerializable("cameraFile");
            mediaMap = (HashMap) bundle.getSerializable("mediaListMap");
            // The grid and the mode are rebuilt only when restored media exists; with no media,
            // the form keeps its initial text-only mode.
            if (mediaMap != null && mediaMap.size() > 0) {
                refreshMediaList();
                if ("image-text".equals(bundle.getString("nuggetType"))) {
                    setImageTextMode();
                }
            }
            // The superclass accepts only its own saved state, so that state is unwrapped from the
            // super_state key before being passed on; a non-Bundle state passes through unchanged.
            savedState = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(savedState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state and the attachment state in one Bundle. mediaMap and the two
        // files are stored through Java serialization.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        bundle.putSerializable("editedFile", editedFile);
        bundle.putSerializable("cameraFile", cameraFile);
        bundle.putSerializable("mediaListMap", mediaMap);
        bundle.putString("nuggetType", nuggetType);
        return bundle;
    }

    /**
     * Dismisses and drops the upload popup so that the pending timeout message finds nothing to
     * dismiss. The host must call this, because View has no onDestroy callback.
     */
    public void onDestroy() {
        PopupWindow popupWindow = uploadPopup;
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                uploadPopup.dismiss();
            }
            uploadPopup = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // A click within 1000 ms of the last accepted click is dropped and does not move the
        // window. For example, clicks at 5000, 5600 and 6100 ms accept the first and the third,
        // since 6100 - 5000 = 1100.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (v.getId() == AppResources.id.tvSend) {
            dismissKeyboard();
            submitNugget();
        } else if (v.getId() == AppResources.id.ivAudio || v.getId() == AppResources.id.tvAudio) {
            handleAudioButtonClick();
        } else if (v.getId() == AppResources.id.ivImage || v.getId() == AppResources.id.tvImage) {
            showImagePickerDialog();
        } else if (v.getId() == AppResources.id.ivVideo || v.getId() == AppResources.id.tvVideo) {
            showVideoPickerDialog();
        } else if (v.getId() == AppResources.id.tvRemoveAll) {
            confirmRemoveAll();
        }
    }

    /**
     * Tapping a grid item does nothing; only the remove action is handled.
     */
    @Override
    public void onMediaItemClicked(Media media, int pos) {
    }

    /**
     * Removes the entry by the same key addMediaToMap used: the Uri path, or the media URL when
     * the item has no Uri. The adapter then gets a fresh list in HashMap iteration order and is
     * told that pos went away. When that empties the grid, the attachments area hides and the form
     * returns to text-only. Each removal returns one image slot.
     */
    @Override
    public void onMediaRemoveEditClicked(Media media, int pos) {
        if (mediaMap != null && !mediaMap.isEmpty()) {
            if (media.getUri() != null) {
                mediaMap.remove(media.getUri().getPath());
            } else if (media.getMediaUrl() != null) {
                mediaMap.remove(media.getMediaUrl());
            }
            if (mediaAdapter != null) {
                mediaAdapter.setMedia(new ArrayList(mediaMap.values()));
                mediaAdapter.notifyItemRemoved(pos);
                // This is tested only when position 0 was removed, which is always the case when
                // the last remaining item goes.
                if (pos == 0 && mediaAdapter.getItemCount() == 0) {
                    attachmentsLayout.setVisibility(GONE);
                    resetToTextOnly();
                }
                imageSelectionLimit++;
            }
        }
    }

    /**
     * Re-enables every media button at full opacity and marks the form as having no attachment.
     */
    private void resetToTextOnly() {
        audioIcon.setEnabled(true);
        audioIcon.setClickable(true);
        audioLabel.setClickable(true);
        audioIcon.setAlpha(1.0f);
        audioLabel.setAlpha(1.0f);
        imageIcon.setEnabled(true);
        imageIcon.setClickable(true);
        imageLabel.setClickable(true);
        imageIcon.setAlpha(1.0f);
        imageLabel.setAlpha(1.0f);
        videoIcon.setEnabled(true);
        videoIcon.setClickable(true);
        videoLabel.setClickable(true);
        videoIcon.setAlpha(1.0f);
        videoLabel.setAlpha(1.0f);
        nuggetType = "text-only";
        hasMediaSelected = false;
    }

    /**
     * Leaves only the audio control active, so a new recording can replace the current one. The
     * image and video controls are disabled and dimmed to 0.3.
     */
    private void setAudioOnlyMode() {
        audioIcon.setEnabled(true);
        audioIcon.setClickable(true);
        audioLabel.setClickable(true);
        audioIcon.setAlpha(1.0f);
        audioLabel.setAlpha(1.0f);
        imageIcon.setEnabled(false);
        imageIcon.setClickable(false);
        imageLabel.setClickable(false);
        imageIcon.setAlpha(0.3f);
        imageLabel.setAlpha(0.3f);
        videoIcon.setEnabled(false);
        videoIcon.setClickable(false);
        videoLabel.setClickable(false);
        videoIcon.setAlpha(0.3f);
        videoLabel.setAlpha(0.3f);
        nuggetType = "audio-only";
        hasMediaSelected = true;
    }

    /**
     * Keeps the image control active so more pictures can be added, while the audio and video
     * controls are disabled and dimmed.
     */
    private void setImageTextMode() {
        audioIcon.setEnabled(false);
        audioIcon.setClickable(false);
        audioLabel.setClickable(false);
        audioIcon.setAlpha(0.3f);
        audioLabel.setAlpha(0.3f);
        imageIcon.setEnabled(true);
        imageIcon.setClickable(true);
        imageLabel.setClickable(true);
        imageIcon.setAlpha(1.0f);
        imageLabel.setAlpha(1.0f);
        videoIcon.setEnabled(false);
        videoIcon.setClickable(false);
        videoLabel.setClickable(false);
        videoIcon.setAlpha(0.3f);
        videoLabel.setAlpha(0.3f);
        nuggetType = "image-text";
        hasMediaSelected = true;
    }

    /**
     * Keeps the video control active so the clip can be replaced; the other media controls are
     * disabled and dimmed.
     */
    private void setVideoOnlyMode() {
        audioIcon.setEnabled(false);
        audioIcon.setClickable(false);
        audioLabel.setClickable(false);
        audioIcon.setAlpha(0.3f);
        audioLabel.setAlpha(0.3f);
        imageIcon.setEnabled(false);
        imageIcon.setClickable(false);
        imageLabel.setClickable(false);
        imageIcon.setAlpha(0.3f);
        imageLabel.setAlpha(0.3f);
        videoIcon.setEnabled(true);
        videoIcon.setClickable(true);
        videoLabel.setClickable(true);
        videoIcon.setAlpha(1.0f);
        videoLabel.setAlpha(1.0f);
        nuggetType = "video-only";
        hasMediaSelected = true;
    }

    /**
     * Checks permissions in order: audio and storage both missing, then audio alone, then storage
     * alone, each with its own explanation dialog. With both granted, a visible player means a
     * recording exists, so the user must confirm replacing it; otherwise the recorder opens at
     * once.
     */
    private void handleAudioButtonClick() {
        if (!PermissionDialogHelper.checkAudioPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setAudioPermission(true).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.nugget_creation_audio_storage_perm_message));
        } else if (!PermissionDialogHelper.checkAudioPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setAudioPermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.microphone_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.storage_permission_message));
        } else if (audioPlayerView.getVisibility() == VISIBLE) {
            // Current playback is paused before the replace prompt appears.
            pauseAudioPlayer();
            try {
                if (!((Activity) getContext()).isFinishing()) {
                    AlertDialogHelper.showTitleMessageDialog(getContext(), AppResources.string.yes, AppResources.string.no, AppResources.string.replace_recording, AppResources.string.replace_recording_msg, true, false, new AlertDialogHelper.OkCancelListener() {
                        @Override
                        public void onOkClicked() {
                            openAudioRecorder();
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    });
                }
            } catch (Exception e) {
            }
        } else {
            openAudioRecorder();
        }
    }

    /**
     * When the recorder's yes button fires, the form switches to audio-only and the player loads
     * AudioRecordDialog.outputPath. That static path is also read by the audio upload and by
     * cleanupLocalFiles. The player's delete button leads to showDeleteRecordingDialog.
     */
    private void openAudioRecorder() {
        try {
            AudioRecordDialog recordDialog = new AudioRecordDialog(getContext(), AppResources.style.BottomSheetDialogTheme);
            recordDialog.setYesClickListener(new AudioRecordDialog.YesClickListener() {
                @Override
                public void onYesClicked() {
                    setAudioOnlyMode();
                    showAudioPlayerView();
                    audioPlayerView.setVisibility(VISIBLE);
                    audioPlayerView.setAudioSource(AudioRecordDialog.outputPath);
                    audioPlayerView.setmAudioPlayerViewListener(new AudioPlayerView.DeleteListener() {
                        @Override
                        public void onDeleteButtonClicked() {
                            showDeleteRecordingDialog();
                        }
                    });
                }
            });
            // Taps outside the recorder do not dismiss it.
            recordDialog.setCanceledOnTouchOutside(false);
            recordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming deletes the file at outputPath, hides the player and returns the form to
     * text-only mode.
     */
    private void showDeleteRecordingDialog() {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), AppResources.string.yes, AppResources.string.no, AppResources.string.delete_recording, AppResources.string.delete_recording_msg, true, true, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        FileHelper.deleteFile(AudioRecordDialog.outputPath);
                        hideAudioPlayerView();
                        resetToTextOnly();
                        hasMediaSelected = false;
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private void showAudioPlayerView() {
        audioPlayerView.setVisibility(VISIBLE);
    }

    private void hideAudioPlayerView() {
        audioPlayerView.setVisibility(GONE);
    }

    /**
     * Refuses when mediaMap is null or already holds ten or more entries. Otherwise it offers
     * camera (source 1), gallery (source 2) or cancel in a bottom sheet, and each choice dismisses
     * the sheet.
     */
    private void showImagePickerDialog() {
        if (mediaMap == null || mediaMap.size() >= 10) {
            showToast(getContext().getString(AppResources.string.can_select_10_images));
            return;
        }
        try {
            ActionBottomSheetDialog actionBottomSheetDialog = new ActionBottomSheetDialog(getAppCompactActivity(), AppResources.style.BottomSheetDialogTheme);
            View bodyView = LayoutInflater.from(getContext()).inflate(AppResources.layout.dialog_image_picker, null);
            LinearLayout takePhoto = (LinearLayout) bodyView.findViewById(AppResources.id.llTakePhoto);
            LinearLayout photoFromGallery = (LinearLayout) bodyView.findViewById(AppResources.id.llPhotoFromGallery);
            LinearLayout photo_picker = (LinearLayout) bodyView.findViewById(AppResources.id.llCancel);
            takePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handlePickImageSource(1);
                    actionBottomSheetDialog.dismiss();
                }
            });
            photoFromGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handlePickImageSource(2);
                    actionBottomSheetDialog.dismiss();
                }
            });
            photo_picker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionBottomSheetDialog.dismiss();
                }
            });
            actionBottomSheetDialog.setContentView(bodyView);
            actionBottomSheetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // If the bottom sheet cannot be built, a plain list dialog from photo_picker_choices
            // is shown instead. Index 0 maps to the camera, index 1 to the gallery, and any other
            // index does nothing.
            AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getAppCompactActivity());
            pictureDialog.setItems(getContext().getResources().getStringArray(AppResources.array.photo_picker_choices), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            handlePickImageSource(1);
                            return;
                        case 1:
                            handlePickImageSource(2);
                            return;
                        default:
                            return;
                    }
                }
            });
            pictureDialog.show();
        }
    }

    /**
     * Uses the same permission order as the image path, for camera and storage; with both granted,
     * the user chooses between recording with recordVideo and the video picker. Any playing
     * preview is paused first.
     */
    private void showVideoPickerDialog() {
        pauseVideo();
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.incident_camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.gallery_incident_permission_message));
        } else {
            try {
                ActionBottomSheetDialog actionBottomSheetDialog = new ActionBottomSheetDialog(getAppCompactActivity(), AppResources.style.BottomSheetDialogTheme);
                View bodyView = LayoutInflater.from(getContext()).inflate(AppResources.layout.dialog_video_picker, null);
                LinearLayout takePhoto = (LinearLayout) bodyView.findViewById(AppResources.id.llTakeVideo);
                LinearLayout photoFromGallery = (LinearLayout) bodyView.findViewById(AppResources.id.llVideoFromGallery);
                LinearLayout photo_picker = (LinearLayout) bodyView.findViewById(AppResources.id.llCancel);
                takePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recordVideo();
                        actionBottomSheetDialog.dismiss();
                    }
                });
                photoFromGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchVideoPicker();
                        actionBottomSheetDialog.dismiss();
                    }
                });
                photo_picker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionBottomSheetDialog.dismiss();
                    }
                });
                actionBottomSheetDialog.setContentView(bodyView);
                actionBottomSheetDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                // In the fallback list dialog, index 0 records a video and index 1 opens the
                // picker.
                AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getAppCompactActivity());
                pictureDialog.setItems(getContext().getResources().getStringArray(AppResources.array.video_picker_choices), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                recordVideo();
                                return;
                            case 1:
                                launchVideoPicker();
                                return;
                            default:
                                return;
                        }
                    }
                });
                pictureDialog.show();
            }
        }
    }

    /**
     * Zero remaining slots produces the limit toast rather than opening the picker. For example,
     * after nine images are added the limit is 1 and the picker still opens.
     */
    private void launchImagePickerWithLimit() {
        if (imageSelectionLimit == 0) {
            showToast(getContext().getString(AppResources.string.can_select_10_images));
        } else {
            launchImagePicker(imageSelectionLimit);
        }
    }

    /**
     * Runs the camera and storage permission checks before either source. Source 1 captures with
     * the camera; any other value takes the gallery path, which checks permissions again in
     * launchImagePicker.
     */
    private void handlePickImageSource(int selection) {
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.nugget_creation_storage_perm_message));
        } else if (selection == 1) {
            launchCameraCapture();
        } else {
            launchImagePickerWithLimit();
        }
    }

    private void launchCameraCapture() {
        // Creates the capture target first and keeps it in cameraFile, so the request 100 result
        // knows where the photo is.
        cameraFile = FileHelper.getFile(getContext(), "New Message");
        if (cameraFile != null) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The output extra makes the camera write the full image to this FileProvider Uri. The
            // authority, package name plus .provider, has to match a provider the app declares.
            intent.putExtra("output", FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cameraFile));
            getAppCompactActivity().startActivityForResult(intent, 100);
            return;
        }
        showToastResId(AppResources.string.cannot_create_file);
    }

    /**
     * Opens the system photo picker, limited to images. Results come back through the callbacks
     * set in initMediaPickers, not through onActivityResult.
     */
    private void launchImagePicker(int remnantImageCount) {
        pauseVideo();
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.incident_camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.gallery_incident_permission_message));
        } else if (imagePickerLauncher != null) {
            imagePickerLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        }
    }

    /**
     * The picked video returns through the video callback set in initMediaPickers, which calls
     * handleVideoUri.
     */
    private void launchVideoPicker() {
        if (videoPickerLauncher != null) {
            videoPickerLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE).build());
        }
    }

    /**
     * On confirm, empties the map, hides the grid and the video frame, detaches the media
     * controller and stops playback. It then restores text-only mode and the full 10 image slots.
     */
    private void confirmRemoveAll() {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), AppResources.string.yes, AppResources.string.no, AppResources.string.remove, AppResources.string.remove_attachment_msg, true, true, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        if (mediaMap != null) {
                            mediaMap.clear();
                            attachmentsLayout.setVisibility(GONE);
                            mediaList.setVisibility(GONE);
                            videoPlayerFrame.setVisibility(GONE);
                            if (videoPlayer != null) {
                                videoPlayer.setMediaController(null);
                                videoPlayer.stopPlayback();
                            }
                            resetToTextOnly();
                            imageSelectionLimit = 10;
                        }
                        // This is cleared even when mediaMap is null, so back no longer prompts
                        // because of media.
                        hasMediaSelected = false;
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the send button before anything else, so it cannot be tapped again during the request.
     * A send within 1000 ms of the previous accepted send is ignored. A missing title shows an
     * error dialog and brings the button back; otherwise nuggetType chooses the create method, and
     * an unknown type does nothing.
     */
    private void submitNugget() {
        pauseAudioPlayer();
        pauseVideo();
        disableSendButton();
        // With lastSendTime starting at 0, the first send passes, because elapsedRealtime counts
        // milliseconds since boot.
        if (SystemClock.elapsedRealtime() - lastSendTime >= 1000) {
            lastSendTime = SystemClock.elapsedRealtime();
            if (validateTitle()) {
                String str = nuggetType;
                switch (str) {
                    case "video-only":
                        createVideoOnlyNugget();
                        return;
                    case "image-text":
                        createImageTextNugget();
                        return;
                    case "text-only":
                        createTextOnlyNugget();
                        return;
                    case "audio-only":
                        createAudioOnlyNugget();
                        return;
                    default:
                        return;
                }
            } else {
                showSendButton();
            }
        }
    }

    private void disableSendButton() {
        sendButton.setEnabled(false);
        sendButton.setClickable(false);
        sendButton.setVisibility(GONE);
    }

    private void showSendButton() {
        sendButton.setEnabled(true);
        sendButton.setClickable(true);
        sendButton.setVisibility(VISIBLE);
    }

    /**
     * message is a string resource id, shown on the progress overlay while the create call runs.
     */
    private void showProgress(int message) {
        progressFrame.setVisibility(VISIBLE);
        progressText.setText(message);
    }

    /**
     * Creates the nugget record first. Only if the returned Task completes without being cancelled
     * or faulted does handleVideoUploadResult upload the clip under the new id; otherwise the
     * time-out toast appears.
     */
    private void createVideoOnlyNugget() {
        if (getNewMessageViewHelper() != null) {
            showProgress(AppResources.string.create_nugget_loading_msg);
            // Tags are parsed, then lower-cased before the call; for example, a tags field of
            // Fire, SAFETY gives fire and safety.
            getTags();
            List<String> newTagsList = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                newTagsList.add(((String) tags.get(i)).toLowerCase());
            }
            String nuggetName = getNuggetName();
            // The true flag and the lower-cased tags go unchanged to createNuggetOffline, whose
            // Task result is the new nugget id.
            getNewMessageViewHelper().createNuggetOffline(getContext(), nuggetName, descriptionInput.getText().toString(), nuggetType, true, newTagsList).continueWithTask(new Continuation<String, Task<byte[]>>() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                public Task<byte[]> then(Task<String> task) {
                    hideProgressOverlay();
                    Log.e("Video_attach", "On Task completed");
                    if (task.isCancelled() || task.isFaulted()) {
                        showToast(getResources().getString(AppResources.string.incident_time_out_message));
                        return null;
                    }
                    handleVideoUploadResult(task);
                    return null;
                }
            });
        }
    }

    /**
     * Makes the same create call as the other modes; on success, handleImageUploadResult uploads
     * the stored images under the returned id. A cancelled or faulted Task shows the time-out
     * toast.
     */
    private void createImageTextNugget() {
        if (getNewMessageViewHelper() != null) {
            showProgress(AppResources.string.create_nugget_loading_msg);
            getTags();
            List<String> newTagsList = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                newTagsList.add(((String) tags.get(i)).toLowerCase());
            }
            String nuggetName = getNuggetName();
            getNewMessageViewHelper().createNuggetOffline(getContext(), nuggetName, descriptionInput.getText().toString(), nuggetType, true, newTagsList).continueWithTask(new Continuation<String, Task<ArrayList<byte[]>>>() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                public Task<ArrayList<byte[]>> then(Task<String> task) {
                    hideProgressOverlay();
                    if (task.isCancelled() || task.isFaulted()) {
                        showToast(getResources().getString(AppResources.string.incident_time_out_message));
                    } else {
                        handleImageUploadResult(task);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Text-only needs no upload. A non-empty id is kept and the created flow starts; a null or
     * empty id just hides the progress overlay.
     */
    private void createTextOnlyNugget() {
        if (getNewMessageViewHelper() != null) {
            showProgress(AppResources.string.create_nugget_loading_msg);
            getTags();
            List<String> newTagsList = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                newTagsList.add(((String) tags.get(i)).toLowerCase());
            }
            String nuggetName = getNuggetName();
            getNewMessageViewHelper().createNuggetOffline(getContext(), nuggetName, descriptionInput.getText().toString(), nuggetType, true, newTagsList).continueWith(new Continuation<String, Object>() {
                @Override
                public Object then(Task<String> task) {
                    hideProgressOverlay();
                    if (task.isCancelled() || task.isFaulted()) {
                        showToast(getContext().getString(AppResources.string.couldnot_create_nugget));
                    } else if (!(task.getResult() == null || task.getResult().isEmpty())) {
                        nuggetId = task.getResult();
                        showNuggetCreatedFlow();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * On success, handleAudioUploadResult uploads the recording; on cancel or fault, the
     * could-not-create toast shows.
     */
    private void createAudioOnlyNugget() {
        if (getNewMessageViewHelper() != null) {
            showProgress(AppResources.string.create_nugget_loading_msg);
            getTags();
            List<String> newTagsList = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                newTagsList.add(((String) tags.get(i)).toLowerCase());
            }
            String nuggetName = getNuggetName();
            getNewMessageViewHelper().createNuggetOffline(getContext(), nuggetName, descriptionInput.getText().toString(), nuggetType, true, newTagsList).continueWithTask(new Continuation<String, Task<byte[]>>() {
                @Override
                public Task<byte[]> then(Task<String> task) {
                    hideProgressOverlay();
                    if (task.isCancelled() || task.isFaulted()) {
                        showToast(getResources().getString(AppResources.string.couldnot_create_nugget));
                    } else {
                        handleAudioUploadResult(task);
                    }
                    return null;
                }
            });
        }
    }

    private void hideProgressOverlay() {
        progressFrame.setVisibility(GONE);
    }

    /**
     * Turns the created id into an image upload: the Uris built from mediaMap, plus cameraFile and
     * editedFile, go to uploadImages, and then the status popup and the created dialog appear. A
     * null or empty id is logged and shown as a toast instead.
     */
    private void handleImageUploadResult(Task task) {
        if (task.getResult() != null) {
            nuggetId = (String) task.getResult();
            if (nuggetId == null || nuggetId.isEmpty()) {
                LogUtils.LOGE("NewMessageView", "nugget id is null or empty");
                showToastResId(AppResources.string.couldnot_upload_image);
                return;
            }
            getNewMessageViewHelper().uploadImages(getContext(), nuggetId, getNewMessageViewHelper().getUriArray(getContext(), mediaMap), cameraFile, editedFile);
            showUploadStatus();
            showNuggetCreatedFlow();
            return;
        }
        LogUtils.LOGE("NewMessageView", "task.getResult() is null");
        showToastResId(AppResources.string.couldnot_upload_image);
    }

    /**
     * Before uploading, checks in turn for an id, a non-empty recording path and an existing file;
     * each failure logs its own reason and shows the audio-upload error. The upload passes the
     * duration from AppUtils.getAudioFileDuration and the file length in bytes.
     */
    private void handleAudioUploadResult(Task task) {
        if (task.getResult() != null) {
            nuggetId = (String) task.getResult();
            if (nuggetId == null || nuggetId.isEmpty()) {
                LogUtils.LOGE("NewMessageView", "nugget id is null or empty");
                showToastResId(AppResources.string.couldnot_upload_audio);
                return;
            } else if (!AudioRecordDialog.outputPath.isEmpty()) {
                File file = new File(AudioRecordDialog.outputPath);
                if (file.exists()) {
                    Uri audioUri = Uri.fromFile(file);
                    if (audioUri != null) {
                        getNewMessageViewHelper().uploadAudioOffline(getContext(), nuggetId, audioUri, AppUtils.getAudioFileDuration(file.getAbsolutePath()), file.length());
                        showUploadStatus();
                        showNuggetCreatedFlow();
                        return;
                    }
                    LogUtils.LOGE("NewMessageView", "audio uri is null");
                    showToastResId(AppResources.string.couldnot_upload_audio);
                    return;
                }
                LogUtils.LOGE("NewMessageView", "audio file does not exists");
                showToastResId(AppResources.string.couldnot_upload_audio);
                return;
            } else {
                LogUtils.LOGE("NewMessageView", "audio file path empty");
                showToastResId(AppResources.string.couldnot_upload_audio);
                return;
            }
        }
        LogUtils.LOGE("NewMessageView", "task.getResult() is null");
        showToastResId(AppResources.string.couldnot_upload_audio);
    }

    /**
     * Chooses the popup by connectivity: the uploading text on the primary dark colour when
     * NetworkUtils reports a connection, otherwise the no-connection text on red.
     */
    private void showUploadStatus() {
        if (NetworkUtils.isConnected(getContext())) {
            showUploadPopup(AppResources.string.uploading_normal, AppResources.string.media_being_uploaded, true);
        } else {
            showUploadPopup(AppResources.string.no_internet_connection, AppResources.string.media_will_upload_when_internet_connected, false);
        }
    }

    /**
     * videoFromCamera chooses the source. A camera recording is read from the file at
     * videoTempPath and sized by its byte length; a picked video uses videoUri and is sized by
     * getFileSizeFromUri. In both cases the duration comes from the preview VideoView, so it
     * depends on that view having prepared the clip.
     */
    private void handleVideoUploadResult(final Task task) {
        Log.e("Video_attach", "onPostVideoNuggetSuccess called");
        if (task.getResult() != null) {
            Log.e("Video_attach", "task not null");
            nuggetId = (String) task.getResult();
            if (nuggetId == null || nuggetId.isEmpty()) {
                LogUtils.LOGE("NewMessageView", "nugget id is null or empty");
                showToastResId(AppResources.string.couldnot_upload_video);
                return;
            }
            Log.e("Video_attach", "task not null");
            Uri videoUri;
            if (videoFromCamera) {
                File videoFile = new File(videoTempPath);
                if (videoFile.exists()) {
                    Log.e("Video_attach", "videoFile exist");
                    videoUri = Uri.fromFile(videoFile);
                    if (videoUri != null) {
                        Log.e("Video_attach", "videoUri not null");
                        getNewMessageViewHelper().uploadVideoOffline(getContext(), nuggetId, videoUri, videoPlayer.getDuration(), videoFile.length());
                        showUploadStatus();
                        showNuggetCreatedFlow();
                        return;
                    }
                    LogUtils.LOGE("NewMessageView", "video uri is null");
                    showToastResId(AppResources.string.couldnot_upload_audio);
                    return;
                }
                LogUtils.LOGE("NewMessageView", "video file does not exists");
                showToastResId(AppResources.string.couldnot_upload_audio);
                return;
            }
            videoUri = this.videoUri;
            if (videoUri != null) {
                getNewMessageViewHelper().uploadVideoOffline(getContext(), nuggetId, videoUri, videoPlayer.getDuration(), getFileSizeFromUri(videoUri));
                showUploadStatus();
                showNuggetCreatedFlow();
                return;
            }
            LogUtils.LOGE("NewMessageView", "video uri is null");
            showToastResId(AppResources.string.couldnot_upload_audio);
            return;
        }
        LogUtils.LOGE("NewMessageView", "task.getResult() is null");
        showToastResId(AppResources.string.couldnot_upload_video);
    }

    private void showNuggetCreatedFlow() {
        showNuggetCreatedPopup();
    }

    private void showToast(String str) {
        Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
    }

    private void showToastResId(int i) {
        Toast.makeText(getContext(), i, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a popup at the top of the window, anchored to this view. It is neither focusable nor
     * outside-touchable, so the screen beneath keeps receiving input. The popup is kept in
     * uploadPopup for the timeout handler and onDestroy, and a message posted with a 5000 ms delay
     * dismisses it. Failures are printed and ignored.
     */
    private void showUploadPopup(int title, int message, boolean success) {
        try {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (inflater != null) {
                View view = inflater.inflate(AppResources.layout.issue_media_upload_popup, null);
                if (success) {
                    view.findViewById(AppResources.id.rlRoot).setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.knowColorPrimaryDark));
                } else {
                    view.findViewById(AppResources.id.rlRoot).setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.red));
                }
                TextView popUpTitle = (TextView) view.findViewById(AppResources.id.tvPopupTitle);
                TextView popUpMessage = (TextView) view.findViewById(AppResources.id.tvPopupMessage);
                popUpTitle.setText(title);
                popUpMessage.setText(message);
                // -2 is WRAP_CONTENT for the initial size; the width is then set to -1,
                // MATCH_PARENT, so the popup spans the window.
                uploadPopup = new PopupWindow(view, -2, -2);
                uploadPopup.setOutsideTouchable(false);
                uploadPopup.setFocusable(false);
                uploadPopup.setWidth(-1);
                uploadPopup.showAtLocation(this, Gravity.TOP, 0, 0);
                // The handler uses the no-argument constructor, so it binds to the Looper of the
                // thread running this method.
                PopupWindowTimeOutHandler popupWindowTimeOutHandler = new PopupWindowTimeOutHandler(this);
                Message message2 = new Message();
                long j = 5000;
                popupWindowTimeOutHandler.sendMessageDelayed(message2, j);
                return;
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Static, with a weak reference, so a pending dismiss message does not keep the view, or the
     * activity through it, reachable for the five seconds. If the view is gone or onDestroy
     * cleared the popup, the message does nothing.
     */
    private static class PopupWindowTimeOutHandler extends Handler {
        private WeakReference viewRef;

        PopupWindowTimeOutHandler(NewMessageView view) {
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            NewMessageView newMessageView = (NewMessageView) this.viewRef.get();
            if (!(newMessageView == null || newMessageView.uploadPopup == null)) {
                newMessageView.uploadPopup.dismiss();
            }
        }
    }

    /**
     * Shows an error dialog whose OK brings back the send button that submitNugget hid; the dialog
     * is skipped while the activity is finishing.
     */
    private void showErrorDialog(int title, int msg) {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), title, msg, false, false, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        showSendButton();
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private void dismissKeyboard() {
        if (getAppCompactActivity() != null) {
            Config.dismissKeyboard(getAppCompactActivity());
        }
    }

    /**
     * Asks the camera app to record into the VID_TEMP.mp4 file through a FileProvider Uri, which
     * is kept in videoUri for the result. The quality extra of 1 requests high quality. The result
     * arrives as request 25, which sets videoFromCamera.
     */
    public void recordVideo() {
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        videoUri = getOutputMediaFileUri();
        intent.putExtra("output", videoUri);
        intent.putExtra("android.intent.extra.videoQuality", 1);
        getAppCompactActivity().startActivityForResult(intent, 25);
    }

    /**
     * Builds the same path as videoTempPath, so each recording overwrites the previous temporary
     * video.
     */
    private Uri getOutputMediaFileUri() {
        return FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", new File(getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + File.separator + "VID_TEMP.mp4"));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 23:
                handleGalleryPickResult(data, "image");
                return;
            case 24:
                videoFromCamera = false;
                handleGalleryVideoResult(resultCode, data);
                return;
            case 25:
                videoFromCamera = true;
                handleRecordedVideo(resultCode, data);
                return;
            case 100:
                launchImageAnnotationFromCamera(resultCode, data);
                return;
            case 115:
                handleCameraImageResult(resultCode, data);
                return;
            case 116:
                handleGalleryAnnotationResult(resultCode, data);
                return;
            default:
                return;
        }
    }

    /**
     * resultCode -1 is Activity.RESULT_OK. The returned Intent is not read, because the video was
     * written to videoUri; the map is cleared so the recording becomes the only attachment.
     */
    private void handleRecordedVideo(int resultCode, Intent data) {
        if (resultCode == -1 && videoUri != null) {
            List<Uri> uris = new ArrayList<>();
            uris.add(videoUri);
            mediaMap.clear();
            addMediaToMap(uris, "video");
            showVideoPreview();
        }
    }

    /**
     * After a successful capture, the photo is handed to the media scanner and the form enters
     * image-text mode. ImageAnnotationActivity then opens with the captured path and a fresh
     * edited-file path, and its result returns as request 115.
     */
    private void launchImageAnnotationFromCamera(int resultCode, Intent data) {
        Log.d("onImageCaptured", "onImageCaptured called");
        if (resultCode == -1 && cameraFile != null) {
            scanMediaFile(cameraFile);
            setImageTextMode();
            Intent mediaEditIntent = new Intent(getContext(), ImageAnnotationActivity.class);
            mediaEditIntent.putExtra("image_path", Uri.fromFile(cameraFile).getPath());
            editedFile = FileHelper.getEditedFile(getContext(), "New Message");
            mediaEditIntent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
            getAppCompactActivity().startActivityForResult(mediaEditIntent, 115);
        }
    }


    /**
     * OK with is_edited attaches the annotated file. OK without edits, or any other result code,
     * attaches the original photo. OK with no Intent attaches nothing.
     */
    private void handleCameraImageResult(int resultCode, Intent data) {
        if (resultCode == -1) {
            if (data == null) {
                return;
            }
            if (data.getBooleanExtra("is_edited", false)) {
                setImageFromAnnotationResult(editedFile);
            } else {
                setImageFromAnnotationResult(cameraFile);
            }
        } else {
            setImageFromAnnotationResult(cameraFile);
        }
    }

    /**
     * Follows the same rule as request 115, but the unedited fallback is the photo-picker Uri kept
     * in galleryImageUri.
     */
    private void handleGalleryAnnotationResult(int resultCode, Intent data) {
        if (resultCode == -1) {
            if (data == null) {
                return;
            }
            if (data.getBooleanExtra("is_edited", false)) {
                setImageFromAnnotationResult(editedFile);
            } else {
                setImageFromAnnotationResult(galleryImageUri);
            }
        } else {
            setImageFromAnnotationResult(galleryImageUri);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void setImageFromAnnotationResult(File file) {
        List<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(file));
        if (mediaMap.size() + uris.size() >= 11) {
            showToast(getContext().getString(AppResources.string.can_select_10_images));
            return;
        }
        if (!awaitingGalleryImage) {
            scanMediaFile(file);
        }
        awaitingGalleryImage = false;
        addMediaToMap(uris, "image");
        refreshMediaList();
    }

    /**
     * The Uri variant, used for photo-picker images; the Uri is stored under its path as the key.
     */
    private void setImageFromAnnotationResult(Uri uri) {
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);
        if (mediaMap.size() + uris.size() > 11) {
            showToast(getContext().getString(AppResources.string.can_select_10_images));
            return;
        }
        if (!awaitingGalleryImage) {
            scanMediaFile(new File(uri.getPath()));
            awaitingGalleryImage = false;
        }
        addMediaToMap(uris, "image");
        refreshMediaList();
    }

    /**
     * Uses only a RESULT_OK that carries at least one Uri. The first Uri becomes videoUri, and the
     * map is cleared before the list is added as video.
     */
    private void handleGalleryVideoResult(int resultCode, Intent data) {
        if (resultCode == -1) {
            List<Uri> uris = PickedImages.getUris(data);
            if (uris == null || uris.isEmpty()) {
                showToastResId(AppResources.string.error_loading_video);
                return;
            }
            videoUri = uris.get(0);
            mediaMap.clear();
            addMediaToMap(uris, "video");
            showVideoPreview();
        }
    }

    /**
     * Enters image-text mode before inspecting the pick. Exactly one path goes through annotation
     * under request 115, with cameraFile set to the picked file so the unedited fallback there is
     * the original; any other count is added directly.
     */
    private void handleGalleryPickResult(Intent data, String media) {
        if (data != null) {
            setImageTextMode();
            List<String> imagePaths = PickedImages.getPaths(data);
            if (imagePaths == null || imagePaths.size() != 1) {
                addPickedImages(data, media);
                return;
            }
            awaitingGalleryImage = true;
            Intent mediaEditIntent = new Intent(getContext(), ImageAnnotationActivity.class);
            mediaEditIntent.putExtra("image_path", imagePaths.get(0));
            cameraFile = new File(imagePaths.get(0));
            editedFile = FileHelper.getEditedFile(getContext(), "New Message");
            mediaEditIntent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
            getAppCompactActivity().startActivityForResult(mediaEditIntent, 115);
        }
    }

    /**
     * Adds images only while the total stays at ten or fewer; a larger batch is rejected whole
     * with the limit toast. For example, 7 stored plus 4 picked gives 11, so none are added.
     */
    private void addPickedImages(Intent data, String media) {
        List<Uri> uris = PickedImages.getUris(data);
        if (media.equalsIgnoreCase("image")) {
            if (mediaMap.size() + uris.size() >= 11) {
                showToast(getContext().getString(AppResources.string.can_select_10_images));
                return;
            }
            addMediaToMap(uris, media);
            refreshMediaList();
        }
    }

    /**
     * Switches to video-only mode and shows the player instead of the grid, with the remove button
     * labelled for a single item. Earlier playback is stopped, a new MediaController is attached,
     * and the first map value's Uri is loaded; the prepared listener then stops it near the start.
     */
    private void showVideoPreview() {
        if (mediaMap != null && !mediaMap.isEmpty()) {
            setVideoOnlyMode();
            attachmentsLayout.setVisibility(VISIBLE);
            removeAllButton.setText(AppResources.string.remove);
            mediaList.setVisibility(GONE);
            videoPlayerFrame.setVisibility(VISIBLE);
            if (videoPlayer != null) {
                videoPlayer.stopPlayback();
            }
            MediaController vidControl = new MediaController(getContext());
            videoPlayer.setMediaController(vidControl);
            vidControl.setMediaPlayer(videoPlayer);
            vidControl.show();
            videoPlayer.setVideoURI(((Media) new ArrayList(mediaMap.values()).get(0)).getUri());
            videoPlayer.requestFocus();
        }
    }

    /**
     * Handles a photo-picker video: the Uri replaces all attachments, and videoFromCamera is
     * cleared so the upload uses videoUri. A null Uri produces the video-load error toast.
     */
    private void handleVideoUri(Uri uri) {
        if (uri != null) {
            videoUri = uri;
            videoFromCamera = false;
            mediaMap.clear();
            List<Uri> uris = new ArrayList<>();
            uris.add(uri);
            addMediaToMap(uris, "video");
            showVideoPreview();
            return;
        }
        showToastResId(AppResources.string.error_loading_video);
    }

    @NonNull
    private String getNuggetName() {
        String nuggetName = titleInput.getText().toString();
        if (nuggetName.equals("")) {
            return "New Message @ " + TimeUtils.getCurrentTime();
        }
        return nuggetName;
    }

    /**
     * The photo-picker counterpart of addPickedImages, with the same all-or-nothing limit of ten
     * in total.
     */
    private void addMediaIfImage(ArrayList uris, String media) {
        if (!media.equalsIgnoreCase("image")) {
            return;
        }
        if (mediaMap.size() + uris.size() >= 11) {
            showToast(getContext().getString(AppResources.string.can_select_10_images));
            return;
        }
        addMediaToMap(uris, media);
        refreshMediaList();
    }

    /**
     * Entry point for photo-picker images. A single Uri goes to ImageAnnotationActivity under
     * request 116 as a Parcelable, with is_gallery_img set, and is kept in galleryImageUri for the
     * unedited case. An empty or multi-item list is added directly, and a null list is ignored.
     */
    private void handleGalleryImages(ArrayList<Uri> uriArrayList) {
        if (uriArrayList != null) {
            setImageTextMode();
            if (uriArrayList.isEmpty() || uriArrayList.size() != 1) {
                addMediaIfImage(uriArrayList, "image");
                return;
            }
            Intent mediaEditIntent = new Intent(getContext(), ImageAnnotationActivity.class);
            mediaEditIntent.putExtra("image_path", uriArrayList.get(0));
            mediaEditIntent.putExtra("image_uri", uriArrayList.get(0));
            mediaEditIntent.putExtra("is_gallery_img", true);
            galleryImageUri = uriArrayList.get(0);
            cameraFile = new File(uriArrayList.get(0).toString());
            editedFile = FileHelper.getEditedFile(getContext(), "New Issue");
            mediaEditIntent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
            getAppCompactActivity().startActivityForResult(mediaEditIntent, 116);
        }
    }

    /**
     * Turns each Uri into a Media of the given type, keyed by its path; an existing key is skipped
     * and does not use a slot. For example, with the limit at 10, adding three new images leaves
     * 7, and adding one of them again still leaves 7.
     */
    private void addMediaToMap(List<Uri> uris, String media) {
        for (Uri uri : uris) {
            Media mediaObj = new Media();
            mediaObj.setUri(uri);
            mediaObj.setMediaType(media);
            if (!mediaMap.containsKey(uri.getPath())) {
                mediaMap.put(uri.getPath(), mediaObj);
                if (media.equalsIgnoreCase("image")) {
                    imageSelectionLimit--;
                }
            }
        }
    }

    /**
     * Does nothing for an empty map. Otherwise it shows the grid in place of the video frame and
     * labels the button Remove all. It then either creates the adapter once, in grid layout with
     * the overlay and this view as listener, or gives the existing adapter a fresh list and
     * redraws it.
     */
    private void refreshMediaList() {
        if (mediaMap != null && !mediaMap.isEmpty()) {
            attachmentsLayout.setVisibility(VISIBLE);
            removeAllButton.setText(AppResources.string.remove_all);
            mediaList.setVisibility(VISIBLE);
            videoPlayerFrame.setVisibility(GONE);
            if (mediaAdapter == null) {
                mediaAdapter = new MediaListAdapter();
                mediaAdapter.setListener(this);
                mediaAdapter.setGridLayout(true);
                mediaAdapter.setShowOverlay(true);
                mediaAdapter.setMedia(new ArrayList(mediaMap.values()));
                mediaList.setAdapter(mediaAdapter);
                return;
            }
            mediaAdapter.setMedia(new ArrayList(mediaMap.values()));
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits on both comma and space, and runs of delimiters produce no empty tokens, so "a, b  c"
     * gives a, b and c. Tokens are appended to tags, which is not cleared here.
     */
    private void getTags() {
        StringTokenizer tokenizer = new StringTokenizer(tagsInput.getText().toString().trim(), ", ");
        while (tokenizer.hasMoreTokens()) {
            tags.add(tokenizer.nextToken());
        }
    }

    /**
     * A title that is empty or only whitespace fails and shows the title error dialog;
     * submitNugget then brings the send button back.
     */
    private boolean validateTitle() {
        if (titleInput.getText().toString().trim().equals("") || titleInput.getText().toString().trim().isEmpty()) {
            showErrorDialog(AppResources.string.ir_title_title, AppResources.string.nugget_title_message);
            return false;
        }
        return true;
    }

    private void closeActivity() {
        if (getAppCompactActivity() != null) {
            getAppCompactActivity().finish();
        }
    }

    /**
     * With null MIME types, the scanner infers the type from the file extension, and no completion
     * callback is used. A null file is only logged.
     */
    private void scanMediaFile(File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, null);
        } else {
            LogUtils.LOGE("NewMessageView", "scanFile() failed because file is null");
        }
    }

    /**
     * Shows a toast-style gamification alert for the created nugget, then a yes/no dialog. Yes
     * reports the id to the host when both listener and id are present, and sets finishOnBack so a
     * later back press skips the discard prompt. Both answers finish the activity, and exceptions
     * are swallowed.
     */
    private void showNuggetCreatedPopup() {
        try {
            Nugget nugget = new Nugget();
            nugget.setKey(nuggetId);
            nugget.setClassificationType("general");
            nugget.setType(nuggetType);
            GamificationPopupUtils.showGamificationAlert(getContext(), nugget, "toast", getContext().getString(AppResources.string.gam_content_create), "created", new GamificationPopupUtils.GamificationPopupListener() {
                @Override
                public void onOkClicked() {
                }
            });
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), AppResources.string.yes, AppResources.string.no, AppResources.string.nugget_create_alert_title, AppResources.string.nugget_create_alert_message, true, false, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        if (listener != null && nuggetId != null && !nuggetId.isEmpty()) {
                            finishOnBack = true;
                            listener.onNewMessageCreated(nuggetId);
                        }
                        closeActivity();
                    }

                    @Override
                    public void onCancelClicked() {
                        closeActivity();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hands the capture and edited files, the temporary video and the audio recording to
     * FileHelper.deleteLocalFiles. It runs only after the user confirms discarding.
     */
    private void cleanupLocalFiles() {
        FileHelper.deleteLocalFiles(getContext(), cameraFile, editedFile);
        if (videoTempPath != null && !videoTempPath.isEmpty()) {
            FileHelper.deleteLocalFiles(new File(videoTempPath));
        }
        if (AudioRecordDialog.outputPath != null && !AudioRecordDialog.outputPath.isEmpty()) {
            FileHelper.deleteLocalFiles(new File(AudioRecordDialog.outputPath));
        }
    }

    /**
     * Resolves the Uri to a path through FileHelper and reads that file's length. A null Uri, an
     * unresolved path or any exception gives 0, so 0 also stands for failure.
     */
    private long getFileSizeFromUri(Uri uri) {
        long fileSize = 0;
        if (uri == null) {
            return fileSize;
        }
        try {
            String absPath = FileHelper.getPathFromUri(getContext(), uri);
            if (absPath != null && !absPath.isEmpty()) {
                return new File(absPath).length();
            }
            return fileSize;
        } catch (Exception e) {
            return fileSize;
        }
    }

    /**
     * Pauses audio playback; the host has to call this, because View has no onPause callback.
     */
    public void onPause() {
        if (audioPlayerView != null) {
            audioPlayerView.pause();
        }
    }

    /**
     * Created in initMediaPickers; the launch methods do nothing while these are null.
     */
    private ActivityResultLauncher imagePickerLauncher;
    private ActivityResultLauncher videoPickerLauncher;

    /**
     * Implemented by the host activity, which receives the id of a created nugget.
     */
    public interface NewMessageListener {
        void onNewMessageCreated(String str);
    }

    /**
     * Creates the helper on first use and keeps it, so this never returns null.
     */
    private NewMessageViewHelper getNewMessageViewHelper() {
        if (helper == null) {
            helper = new NewMessageViewHelper();
        }
        return helper;
    }

    /**
     * The current upload status popup, shared with the timeout handler and onDestroy.
     */
    private PopupWindow uploadPopup;
    /**
     * True when the current video came from the camera under request 25; false after a picked
     * video.
     */
    private boolean videoFromCamera;
    /**
     * Public and static, so every instance and any outside code see the path most recently set in
     * bindViews.
     */
    public static String videoTempPath;
    /**
     * The content Uri from recordVideo or the picked video's Uri; read by handleRecordedVideo and
     * by the non-camera upload branch.
     */
    private Uri videoUri;


}
