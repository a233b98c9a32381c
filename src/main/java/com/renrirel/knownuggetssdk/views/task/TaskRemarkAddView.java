/*
 * Hosts the form for adding a remark and percentage progress to one task of a Nugget, read from
 * the host Activity's "nugget" and "index" extras. The host must implement TaskRemarkAddListener
 * and forward onBackPressed and onActivityResult, because the gallery, camera and annotation
 * screens are started on the Activity and their results reach this view only through those calls.
 * For a "tasklist_shared" nugget, attached images are kept as compressed bytes in mediaMap, keyed
 * by Uri, and uploaded on save. Other nuggets pass through a chain of Helper tasks before saving
 * offline. Attachment state is carried across recreation in the saved-state Bundle.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import adapters.CapturedImageAdapter;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.bus.events.TaskRemarkAddEvent;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.task.TaskFbHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements RemovalListener so that a thumbnail removed in CapturedImageAdapter also drops its
 * bytes from mediaMap through onRemoved.
 */
public class TaskRemarkAddView extends RelativeLayout implements View.OnClickListener, CapturedImageAdapter.RemovalListener {

    private Toolbar toolbar;
    private TextView saveButton, percentText;
    private SeekBar percentSeekBar;
    private EditText remarkEdit;
    private FrameLayout progressLayout;
    private CapturedImageAdapter imageAdapter;
    private RecyclerView imagesRecycler;
    private LinearLayout attachmentLayout;
    private Nugget nugget;
    /**
     * Position of the task within the nugget, passed together with the nugget to every Helper and
     * TaskFbHelper call; getInt gives 0 if the extra is absent.
     */
    private int index;
    private TaskRemarkAddListener listener;
    /**
     * Set by fetchTaskProgress and fetchTaskRemark so the next continuation in the chain can read
     * them, and reset to null by addRemark once used.
     */
    private String progressValue, remarkValue;
    /**
     * Snap granularity for a tapped seek bar: a tap that lands on 37 becomes 35.
     */
    private int progressStep = 5;
    private File imageFile, editedImageFile;
    /**
     * cameraUris holds file Uris of images this view wrote, meaning captures and annotated copies.
     * galleryUris holds picked content Uris and edited copies from request 112. Both lists are
     * passed to deleteFiles on save and re-decoded after recreation.
     */
    private ArrayList cameraUris, galleryUris;
    /**
     * Image attached by addPendingImage when request 112 returns unedited; nothing is attached
     * while it is null.
     */
    private Uri pendingUri;
    /**
     * Maps each attached image Uri to its compressed bytes. A non-empty map selects the upload
     * path in saveRemark, and its values are what gets uploaded.
     */
    private HashMap mediaMap = new HashMap();

    public TaskRemarkAddView(Context context) {
        super(context);
        cameraUris = new ArrayList<>();
        galleryUris = new ArrayList<>();
        init(context, null);
    }

    public TaskRemarkAddView(Context context, AttributeSet set) {
        super(context, set);
        cameraUris = new ArrayList<>();
        galleryUris = new ArrayList<>();
        init(context, set);
    }

    public TaskRemarkAddView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cameraUris = new ArrayList<>();
        galleryUris = new ArrayList<>();
        init(context, attrs);
    }

    // Accessors used by TaskRemarkFetchContinuation
    static SeekBar getPercentSeekBar(TaskRemarkAddView view) {
        return view.percentSeekBar;
    }

    static EditText getRemarkEdit(TaskRemarkAddView view) {
        return view.remarkEdit;
    }

    static FrameLayout getProgressLayout(TaskRemarkAddView view) {
        return view.progressLayout;
    }

    /**
     * Throws ClassCastException unless the view's context is an AppCompatActivity.
     */
    private AppCompatActivity getAppCompatActivity() {
        return ((AppCompatActivity) getContext());
    }

    private void init(Context context, AttributeSet attrs) {
        // The listener check runs first, so a host that does not implement TaskRemarkAddListener
        // fails at construction rather than later on save.
        if (!(context instanceof TaskRemarkAddView.TaskRemarkAddListener)) {
            throw new RuntimeException(getContext().toString() + " must implement TaskRemarkAddListener");
        }
        listener = (TaskRemarkAddView.TaskRemarkAddListener) context;
        Activity activity = (Activity) context;
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras nothing is inflated and every view field stays null; onBackPressed then
        // lands in its catch block and only finishes the Activity.
        if (bundle == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(AppResources.layout.view_task_remark_add, this, true);
        bindViews(rootView);
        setupActionBar();
        // A missing "nugget" extra leaves nugget null, so the getType call below throws.
        nugget = (Nugget) bundle.getSerializable("nugget");
        index = bundle.getInt("index");
        setupSeekBar();
        // Attachments are offered only for shared task lists; saveRemark branches on the same type
        // check.
        if (nugget.getType().equals("tasklist_shared")) {
            imagesRecycler.setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.VISIBLE);
        } else {
            imagesRecycler.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.GONE);
        }
    }

    private void bindViews(View rootView) {
        toolbar = rootView.findViewById(AppResources.id.toolbar);
        saveButton = rootView.findViewById(AppResources.id.tvSave);
        percentText = rootView.findViewById(AppResources.id.tvPercent);
        percentSeekBar = rootView.findViewById(AppResources.id.sbPercent);
        remarkEdit = rootView.findViewById(AppResources.id.etRemark);
        progressLayout = rootView.findViewById(AppResources.id.flProgress);
        imagesRecycler = rootView.findViewById(AppResources.id.rvImages);
        attachmentLayout = rootView.findViewById(AppResources.id.llAttachment);
        // The placeholder keeps the leading space used by the " N%" labels that the seek bar
        // listener writes.
        percentText.setText(String.format(" %s", getContext().getString(AppResources.string.na)));
        saveButton.setOnClickListener(this);
        attachmentLayout.setOnClickListener(this);
    }

    private void setupSeekBar() {
        // One-element array so the anonymous listener can update the count of progress changes
        // within the current touch.
        final int[] changeCount = new int[]{0};
        percentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar2) {
                // A single change means a tap: snap to the nearest step
                if (changeCount[0] == 1) {
                    // With progressStep 5, a tap on 37 gives round(7.4) = 7, so progress becomes
                    // 35; a tap on 38 gives round(7.6) = 8, so progress becomes 40.
                    int progressRatioFloat = Math.round(seekBar2.getProgress() / (float) progressStep);
                    int progressRatio = progressRatioFloat * progressStep;
                    seekBar2.setProgress(progressRatio);
                    percentText.setText(" " + progressRatio + "%");
                    percentText.setVisibility(View.VISIBLE);
                } else {
                    // A drag keeps the exact value where the thumb stopped. Both branches make
                    // percentText VISIBLE, and saveRemark reads that as a progress having been
                    // chosen.
                    int progressRatioFloat = seekBar2.getProgress();
                    int progressRatio = progressRatioFloat;
                    seekBar2.setProgress(progressRatio);
                    percentText.setText(" " + progressRatio + "%");
                    percentText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Reset for each touch so the tap-or-drag decision in onStopTrackingTouch counts
                // only this gesture's changes.
                changeCount[0] = 0;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                changeCount[0]++;
                // The first change of a gesture does not update the label, so a tap's unsnapped
                // value is not shown; further changes during a drag update the label live.
                if (changeCount[0] > 1) {
                    seekBar.setProgress(progress);
                    percentText.setText(" " + progress + "%");
                    percentText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setupActionBar() {
        // Exceptions, including a ClassCastException from a context that is not an
        // AppCompatActivity, are printed and ignored, so the form still works without an action
        // bar.
        try {
            getAppCompatActivity().setSupportActionBar(toolbar);
            if (getAppCompatActivity().getSupportActionBar() != null) {
                getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompatActivity().getSupportActionBar().setHomeButtonEnabled(true);
            }
            if (getAppCompatActivity().getWindow() != null) {
                // SOFT_INPUT_ADJUST_PAN pans the window to keep the focused remark field above the
                // keyboard instead of resizing the layout.
                getAppCompatActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the host's back handling. A blank or whitespace-only remark closes without
     * asking.
     */
    public void onBackPressed() {
        try {
            if (!remarkEdit.getText().toString().trim().isEmpty()) {
                showDiscardDialog();
            } else {
                closeActivity();
            }
        } catch (Exception e) {
            closeActivity();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.id.tvSave) {
            hideKeyboard(remarkEdit.getWindowToken(), 0);
            saveRemark();
        } else if (id == AppResources.id.llAttachment) {
            hideKeyboard(remarkEdit.getWindowToken(), 0);
            openAttachmentPicker();
        }

    }

    /**
     * Offers three choices for an unsaved remark: leave without saving, save through saveRemark,
     * or dismiss the dialog and keep editing.
     */
    private void showDiscardDialog() {
        View dialogLayout;
        TextView submit, doNotSubmit, cancel;
        AlertDialog alertDialog;
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        dialogLayout = inflater.inflate(AppResources.layout.remark_submit_dialog, null);
        doNotSubmit = dialogLayout.findViewById(AppResources.id.tvDoNotSubmit);
        submit = dialogLayout.findViewById(AppResources.id.tvSubmit);
        cancel = dialogLayout.findViewById(AppResources.id.tvCancel);
        alert.setView(dialogLayout);
        alertDialog = alert.create();
        // The styling below needs the dialog's window, so without one nothing is shown.
        if (alertDialog == null || alertDialog.getWindow() == null) return;
        // Not cancelable, so only the three buttons close the dialog.
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature has to run before show adds the window's content; calling it afterwards
        // throws.
        alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
        final AlertDialog finalAlertDialog = alertDialog;
        doNotSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finalAlertDialog != null) {
                    finalAlertDialog.dismiss();
                }
                closeActivity();
            }
        });

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finalAlertDialog != null) {
                    finalAlertDialog.dismiss();
                }
                saveRemark();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finalAlertDialog != null) {
                    finalAlertDialog.dismiss();
                }

            }
        });

    }

    private void saveRemark() {
        // Progress is sent only when percentText is visible, that is, after the seek bar was
        // touched; otherwise mProgressValue stays null.
        String mProgressValue = null;
        if (percentText.getVisibility() == View.VISIBLE) {
            mProgressValue = String.valueOf(percentSeekBar.getProgress());
        }

        // This local shadows the remarkValue field, which only the non-shared fetch chain uses.
        String remarkValue = remarkEdit.getText().toString().trim();
        // Both branches reject a blank remark with a toast before any save work starts.
        if (!nugget.getType().equals("tasklist_shared")) {
            if (remarkValue.isEmpty()) {
                showToast(getContext().getString(AppResources.string.enter_remarks));
                return;
            }
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
            // The listener is told before the asynchronous check completes; updateRemarkOffline
            // notifies it again when the offline save finishes.
            if (listener != null) {
                listener.onSaveBtnClicked();
            }
            // mProgressValue is reassigned above, so it is not effectively final and must be
            // copied before the anonymous continuation can capture it.
            final String capturedProgress = mProgressValue;
            final String remark = remarkValue;
            // If history already exists, the form's values go straight to offline storage;
            // otherwise fetchTaskProgress and fetchTaskRemark first read what is stored.
            Task<Boolean> task = Helper.isRemarkHistoryAvailable(getContext(), nugget, index);
            task.continueWith(new Continuation<Boolean, Object>() {

                @Override
                public Object then(Task<Boolean> task) {
                    if (task.getResult()) {
                        addRemarkOffline(capturedProgress, remark);
                    } else {
                        fetchTaskProgress();
                    }
                    return null;
                }
            });
        } else {
            if (remarkValue.isEmpty()) {
                showToast(getContext().getString(AppResources.string.enter_remarks));
                return;
            }
            // With attachments, Helper uploads the bytes in the background and the Activity
            // finishes at once. Without attachments, the remark is saved offline through
            // TaskFbHelper while the progress overlay shows.
            if (mediaMap != null && !mediaMap.isEmpty()) {
                // Only the byte arrays are uploaded; the Uri keys are dropped here.
                List imageByteArrayList = new ArrayList(mediaMap.values());
                uploadRemarkImages(mProgressValue, remarkValue, imageByteArrayList);
                if (cameraUris != null && cameraUris.size() > 0) {
                    try {
                        // The camera files can be deleted right away because their bytes are
                        // already in imageByteArrayList.
                        deleteFiles(cameraUris);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                addSharedRemarkOffline(mProgressValue, remarkValue);
            }
        }
        // Runs after either branch. deleteFiles skips paths that no longer exist, so a second pass
        // over cameraUris finds nothing left to delete.
        if (cameraUris != null && !cameraUris.isEmpty()) {
            deleteFiles(cameraUris);
        }
        if (galleryUris != null && !galleryUris.isEmpty()) {
            deleteFiles(galleryUris);
        }
    }

    /**
     * First step of the chain for a task without remark history. It stores the saved progress,
     * which may be null, in progressValue and then reads the remark.
     */
    private void fetchTaskProgress() {
        Task<String> task = Helper.isTaskProgressAvailable(getContext(), nugget, index);
        task.continueWith(new Continuation<String, Object>() {

            @Override
            public Object then(Task<String> task) {
                progressValue = task.getResult();
                fetchTaskRemark();

                return null;
            }
        });

    }

    private void fetchTaskRemark() {
        Task<String> task = Helper.isTaskRemarkAvailable(getContext(), nugget, index);
        task.continueWith(new Continuation<String, Object>() {

            @Override
            public Object then(Task<String> task) {
                remarkValue = task.getResult();
                // If neither value is stored, the form's values are saved offline directly. Unlike
                // the history branch in saveRemark, the progress here is the seek bar value
                // whether or not percentText is visible, and the remark is not trimmed.
                if (progressValue == null && remarkValue == null) {
                    addRemarkOffline(String.valueOf(percentSeekBar.getProgress()), remarkEdit.getText().toString());
                } else {
                    // When a stored progress exists but the remark is null or empty, "No Remarks"
                    // is recorded with it, so addRemark receives a non-empty remark.
                    if (remarkValue == null || remarkValue.isEmpty()) {
                        remarkValue = "No Remarks";
                    }
                    // The previously stored values are written as their own remark first;
                    // addRemark then saves the form's values offline.
                    addRemark(progressValue, remarkValue);
                }
                return null;
            }
        });
    }

    private void addRemark(String progress, String remark) {
        Task<Boolean> task = Helper.addRemark(getContext(), nugget, index, progress, remark);
        task.continueWith(new Continuation<Boolean, Object>() {

            @Override
            public Object then(Task<Boolean> task) {
                // The toast appears only on success, but the form's values are saved offline
                // either way.
                if (task.getResult()) {
                    showToast(getContext().getString(AppResources.string.remark_added));
                }
                // Clearing the fetched values makes a later save start the chain from fresh reads.
                progressValue = null;
                remarkValue = null;
                addRemarkOffline(String.valueOf(percentSeekBar.getProgress()), remarkEdit.getText().toString());
                return null;
            }
        });
    }

    /**
     * An offline save is an add followed by an update with the same values for the same nugget and
     * index.
     */
    private void addRemarkOffline(String progress, String remark) {
        Helper.addRemarkWithoutInternet(getContext(), nugget, index, progress, remark);
        updateRemarkOffline(progress, remark);
    }

    private void updateRemarkOffline(String progress, String remark) {
        Helper.updateRemarkWithoutInternet(getContext(), nugget, index, progress, remark);
        // The listener is non-null for any view that got past the check in init, so
        // TaskRemarkAddEvent is posted on the default EventBus after each offline save.
        if (listener != null) {
            listener.onSaveBtnClicked();
            EventBus.getDefault().post(new TaskRemarkAddEvent());
        }
    }

    private void openAttachmentPicker() {
        // Each combination of missing permissions gets its own dialog and message; the image
        // picker opens only when both the camera and storage permissions are granted.
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder permissionDialogBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            PermissionDialogHelper permissionDialogHelper = permissionDialogBuilder.setCameraPermission(true)
                    .setStoragePermission(true)
                    .build();
            permissionDialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder permissionDialogBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            PermissionDialogHelper permissionDialogHelper = permissionDialogBuilder.setCameraPermission(true)
                    .build();
            permissionDialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.task_remark_camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder permissionDialogBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            PermissionDialogHelper permissionDialogHelper = permissionDialogBuilder.setStoragePermission(true)
                    .build();
            permissionDialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.task_remark_storage_permission_message));
        } else {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getAppCompatActivity());
            builderSingle.setItems(getContext().getResources().getStringArray(AppResources.array.photo_picker), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 opens any app that returns an image, under request code 10. Item 1
                    // captures into a new file, under request code 100. Other positions do
                    // nothing.
                    switch (which) {
                        case 0:
                            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            galleryIntent.setType("image/*");
                            getAppCompatActivity().startActivityForResult(Intent.createChooser(galleryIntent, getContext().getString(AppResources.string.select_image)), 10);
                            break;

                        case 1:
                            imageFile = FileHelper.getFile(getContext(), "Shared Task Progress");
                            // A null file means no capture target could be created, so the camera
                            // is not launched.
                            if (imageFile != null) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera app writes into imageFile through a FileProvider
                                // content Uri whose authority is the package name plus
                                // ".provider"; getUriForFile throws if no such provider is
                                // configured.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", imageFile));
                                getAppCompatActivity().startActivityForResult(intent, 100);
                            } else {
                                showToast(getContext().getString(AppResources.string.cannot_create_file));
                            }
                            break;
                    }


                }
            });
            builderSingle.show();

        }

    }

    /**
     * Handles request 100. On success the capture is indexed by the media scanner and handed to
     * ImageAnnotationActivity along with a fresh output path in editedImageFile. The image is
     * attached only when that screen returns under request 115. A cancelled capture attaches
     * nothing.
     */
    private void launchAnnotation(int resultCode, @Nullable Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (imageFile != null) {
                    scanMedia(imageFile);
                    cameraUris.add(Uri.fromFile(imageFile));
                    Intent annotationIntent = new Intent(getContext(), ImageAnnotationActivity.class);
                    annotationIntent.putExtra("image_path", Uri.fromFile(imageFile).getPath());
                    editedImageFile = FileHelper.getEditedFile(getContext(), "Shared Task Progress");
                    annotationIntent.putExtra("edited_image_path", Uri.fromFile(editedImageFile).getPath());
                    getAppCompatActivity().startActivityForResult(annotationIntent, 115);
                    cameraUris.remove(Uri.fromFile(imageFile));
                }
                break;
        }
    }

    /**
     * Handles request 115. An edited result attaches the annotated copy, while an unedited result
     * or any non-OK code attaches the original capture. RESULT_OK with null data attaches nothing.
     */
    private void onEditedImageResult(int resultCode, @Nullable Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data == null) {
                    return;
                }
                if (data.getBooleanExtra("is_edited", false)) {
                    scanMedia(editedImageFile);
                    Bitmap bitmap = BitmapHelper.getBitmap(editedImageFile.getPath(), 3);
                    if (mediaMap == null) {
                        mediaMap = new HashMap();
                    }
                    // The same Uri is both the adapter item and the mediaMap key, which is what
                    // lets onRemoved find these bytes.
                    mediaMap.put(Uri.fromFile(editedImageFile), BitmapHelper.toByteArray(bitmap, 60));
                    if (cameraUris == null) {
                        cameraUris = new ArrayList();
                    }
                    // Tracked in cameraUris so the annotated file is deleted on save and
                    // re-decoded by restoreCameraUris after recreation.
                    cameraUris.add(Uri.fromFile(editedImageFile));
                    setImageUriInAdapter(Uri.fromFile(editedImageFile));
                } else {
                    addCapturedImage();
                }
                break;

            default:
                addCapturedImage();
                break;


        }
    }

    /**
     * Attaches the original capture in imageFile. imageFile must be non-null here, because getPath
     * is called on it without a check.
     */
    private void addCapturedImage() {
        scanMedia(imageFile);
        Bitmap bitmap = BitmapHelper.getBitmap(imageFile.getPath(), 3);
        if (mediaMap == null) {
            mediaMap = new HashMap();
        }
        mediaMap.put(Uri.fromFile(imageFile), BitmapHelper.toByteArray(bitmap, 60));
        if (cameraUris == null) {
            cameraUris = new ArrayList();
        }
        cameraUris.add(Uri.fromFile(imageFile));
        setImageUriInAdapter(Uri.fromFile(imageFile));
    }

    /**
     * Handles request 112 like onEditedImageResult, except that the edited copy is read through
     * the ContentResolver and tracked in galleryUris. An unedited or non-OK result falls back to
     * pendingUri, and RESULT_OK with null data does nothing.
     */
    private void onCameraResult(int resultCode, @Nullable Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    if (data.getBooleanExtra("is_edited", false)) {
                        setImageUriInAdapter(Uri.fromFile(editedImageFile));
                        Bitmap bitmap = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        try {
                            bitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(Uri.fromFile(editedImageFile)));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            if (mediaMap == null) {
                                mediaMap = new HashMap();
                            }
                            mediaMap.put(Uri.fromFile(editedImageFile), BitmapHelper.toByteArray(bitmap, 60));
                        }
                        if (galleryUris == null) {
                            galleryUris = new ArrayList();
                        }
                        galleryUris.add(Uri.fromFile(editedImageFile));
                    } else {
                        addPendingImage();
                    }
                }

                break;

            default:
                addPendingImage();
                break;
        }
    }

    private void addPendingImage() {
        // Reads the image through the ContentResolver and records it in galleryUris, in the same
        // way onGalleryResult does for a picked image.
        if (pendingUri != null) {
            setImageUriInAdapter(pendingUri);
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                bitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(pendingUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                if (mediaMap == null) {
                    mediaMap = new HashMap();
                }
                mediaMap.put(pendingUri, BitmapHelper.toByteArray(bitmap, 60));
            }
            if (galleryUris == null) {
                galleryUris = new ArrayList();
            }
            galleryUris.add(pendingUri);
        }
    }

    /**
     * Handles request 10. It uses the single data Uri or, if that is absent, only the first
     * ClipData item, so each pick attaches one image. A cancelled pick or null data changes
     * nothing.
     */
    private void onGalleryResult(int resultCode, @Nullable Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data == null) return;
                if (data.getData() != null) {
                    Bitmap bitmap = null;
                    Uri selectedImageUri = data.getData();
                    // The thumbnail is added before decoding, so if decoding fails it still shows,
                    // but no bytes enter mediaMap and the image is not uploaded.
                    setImageUriInAdapter(selectedImageUri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // try-with-resources closes the stream after decoding, including when decoding
                    // throws.
                    try (InputStream inputStream = getContext().getContentResolver().openInputStream(selectedImageUri)) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        if (mediaMap == null) {
                            mediaMap = new HashMap();
                        }
                        mediaMap.put(selectedImageUri, BitmapHelper.toByteArray(bitmap, 60));
                    }
                    if (galleryUris == null) {
                        galleryUris = new ArrayList();
                    }
                    // Recorded both for deletion on save and for re-decoding after recreation.
                    galleryUris.add(selectedImageUri);
                } else if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                    Bitmap bitmap = null;
                    Uri selectedImageUri = data.getClipData().getItemAt(0).getUri();
                    setImageUriInAdapter(selectedImageUri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try (InputStream inputStream = getContext().getContentResolver().openInputStream(selectedImageUri)) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        if (mediaMap == null) {
                            mediaMap = new HashMap();
                        }
                        mediaMap.put(selectedImageUri, BitmapHelper.toByteArray(bitmap, 60));
                    }
                    if (galleryUris == null) {
                        galleryUris = new ArrayList();
                    }
                    galleryUris.add(selectedImageUri);
                }
                break;

            default:
                break;
        }
    }

    private void setImageUriInAdapter(Uri selectedImageUri) {
        // The adapter and its horizontal layout manager are created only for the first image. That
        // first Uri is added before setAdapter, so no change notification is needed; later Uris go
        // through addImageAndNotify.
        if (imageAdapter == null) {
            imageAdapter = new CapturedImageAdapter();
            imageAdapter.setRemovalListener(this);
            imageAdapter.addImage(selectedImageUri);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            imagesRecycler.setLayoutManager(horizontalLayoutManager);
            imagesRecycler.setAdapter(imageAdapter);
        } else {
            imageAdapter.addImageAndNotify(selectedImageUri);
        }
    }

    private void addSharedRemarkOffline(String progress, String remark) {
        TaskFbHelper.addSharedTaskRemarkWithoutInternet(getContext(), nugget, index, progress, remark);
        // A null progress, meaning the seek bar was never touched, saves only the remark;
        // otherwise the progress is also written before onRemarkSaved runs.
        if (progress == null) {
            onRemarkSaved();
        } else {
            saveSharedProgressOffline(progress);
        }
    }

    private void onRemarkSaved() {
        // Hides the overlay shown by saveRemark's shared branch.
        progressLayout.setVisibility(View.GONE);
        showToast(getContext().getString(AppResources.string.remark_added));
        if (listener != null) {
            listener.onSaveBtnClicked();
            // The EventBus event is skipped for "tasklist_shared" nuggets.
            if (!nugget.getType().equals("tasklist_shared"))
                EventBus.getDefault().post(new TaskRemarkAddEvent());
        }
    }

    private void saveSharedProgressOffline(String progress) {
        TaskFbHelper.updateSharedTaskProgressWithoutInternet(getContext(), nugget, index, progress);
        onRemarkSaved();
    }

    private void uploadRemarkImages(String mProgressValue, String remarkValue, List imageByteArrayList) {
        // The upload is started and not awaited: the user is told it continues in the background,
        // and the Activity finishes at once.
        showToast(getContext().getString(AppResources.string.remark_image_uploading_background));
        Helper.uploadSharedTaskRemarkImages(getContext(), nugget, index, mProgressValue, remarkValue, imageByteArrayList, null);
        closeActivity();
    }

    /**
     * Treats each Uri's path as a local file path and deletes only files that exist. Any exception
     * stops the loop and is printed, so the remaining files are kept.
     */
    private void deleteFiles(ArrayList files) {
        try {
            Iterator<Uri> iterator = files.iterator();
            while (iterator.hasNext()) {
                Uri uri = iterator.next();
                String path = uri.getPath();
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the media scanner to index the file so gallery apps can see it. No callback is passed,
     * so the scan finishes asynchronously and its result is ignored.
     */
    private void scanMedia(File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, null);
        } else {
            LogUtils.LOGE("TaskRemarkAddView", "scanFile() failed because file is null");
        }
    }

    /**
     * Returns null when the Uri cannot be opened or read, and BitmapFactory also returns null for
     * data it cannot decode; restoreGalleryUris skips such Uris.
     */
    private Bitmap decodeUri(Uri uri) {
        try (InputStream inputStream = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard(IBinder editTextToken, int flag) {
        // Failures, such as a context that is not an AppCompatActivity, are printed and ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getAppCompatActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editTextToken, flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    public Parcelable onSaveInstanceState() {
        // The parent state is nested under "super_state" so onRestoreInstanceState can unwrap it.
        // Android saves view state only for views that have an id.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        bundle.putSerializable("editedImageFile", editedImageFile);
        bundle.putSerializable("imageFile", imageFile);
        bundle.putSerializable("cameraUris", cameraUris);
        bundle.putSerializable("galleryUris", galleryUris);
        bundle.putSerializable("mediaMap", mediaMap);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Log.d("TaskRemarkView", "OnRestore");
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // imageFile is restored along with the attachment lists below.
            imageFile=(File) bundle.getSerializable("imageFile");
            editedImageFile = (File) bundle.getSerializable("editedImageFile");
            mediaMap = (HashMap) bundle.getSerializable("mediaMap");
            // restoreCameraUris clears mediaMap and rebuilds it, so it must run before
            // restoreGalleryUris, which only adds Uris not already present.
            restoreCameraUris(bundle);
            restoreGalleryUris(bundle);
            // The base View rejects a state that is not its own saved-state type, so only the
            // unwrapped parent state may reach super.
            state = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(state);
    }

    private void restoreGalleryUris(Bundle bundle) {
        if (galleryUris == null) {
            galleryUris = new ArrayList();
        }
        galleryUris.clear();
        // The cleared list is replaced by the saved one, which may be null; if it is, both loops
        // below are skipped.
        galleryUris = (ArrayList) bundle.getSerializable("galleryUris");

        if (mediaMap == null) {
            mediaMap = new HashMap();
        }
        if (galleryUris != null) {
            Iterator<Uri> iterator = galleryUris.iterator();
            while (iterator.hasNext()) {
                Uri uri = iterator.next();
                Bitmap bitmap = decodeUri(uri);
                // A Uri whose content can no longer be decoded gets no bytes here but still gets a
                // thumbnail below.
                if (bitmap != null && !mediaMap.containsKey(uri)) {
                    mediaMap.put(uri, BitmapHelper.toByteArray(bitmap, 60));
                }
            }
        }
        if (galleryUris != null) {
            Iterator<Uri> iterator = galleryUris.iterator();
            while (iterator.hasNext()) {
                Uri uri = iterator.next();
                setImageUriInAdapter(uri);
            }
        }
    }

    private void restoreCameraUris(Bundle bundle) {
        if (cameraUris == null) {
            cameraUris = new ArrayList();
        }
        cameraUris.clear();
        cameraUris = (ArrayList) bundle.getSerializable("cameraUris");

        if (mediaMap == null) {
            mediaMap = new HashMap();
        }
        // Clearing drops the map just restored from the Bundle, so camera bytes are rebuilt from
        // the files on disk.
        mediaMap.clear();
        if (cameraUris != null) {
            Iterator<Uri> iterator = cameraUris.iterator();
            while (iterator.hasNext()) {
                Uri uri = iterator.next();
                Bitmap bitmap = BitmapHelper.getBitmap(uri.getPath(), 3);
                if (!mediaMap.containsKey(uri)) {
                    mediaMap.put(uri, BitmapHelper.toByteArray(bitmap, 60));
                }
            }
        }
        if (cameraUris != null) {
            Iterator<Uri> iterator = cameraUris.iterator();
            while (iterator.hasNext()) {
                Uri uri = iterator.next();
                // Thumbnails are re-added one at a time; setImageUriInAdapter creates the adapter
                // if this view has none yet.
                setImageUriInAdapter(uri);
            }
        }
    }

    @Override
    public void onRemoved(Uri uri) {
        // Drops the removed image's bytes so it is not uploaded. The Uri stays in cameraUris or
        // galleryUris, so its file is still deleted on save and a later restore adds it again.
        if (!mediaMap.isEmpty()) {
            mediaMap.remove(uri);
        }
    }

    // Request codes: 10 gallery pick, 100 camera capture, 112 edited gallery image, 115 annotated camera image
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Unknown request codes are ignored, so the host can pass every result through.
        switch (requestCode) {
            case 10:
                onGalleryResult(resultCode, data);
                break;

            case 100:
                launchAnnotation(resultCode, data);
                break;

            case 112:
                onCameraResult(resultCode, data);
                break;

            case 115:
                onEditedImageResult(resultCode, data);
                break;
        }
    }

    private void closeActivity() {
        // Finishing the host Activity ends the form; it is used by the discard choice, by the
        // image upload path, and by back with a blank remark.
        if (getAppCompatActivity() != null) {
            getAppCompatActivity().finish();
        }
    }

    /**
     * Must be implemented by the hosting Activity, as init checks. onSaveBtnClicked fires when a
     * non-shared save starts and again when an offline save completes; the image upload path does
     * not call it.
     */
    public interface TaskRemarkAddListener {
        void onSaveBtnClicked();

        void onCancelBtnClicked();
    }
}
