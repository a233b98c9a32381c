/*
 * Shows a screen where the user enters a required remark and optionally one photo before closing
 * or, in reopen mode, reopening the issue or task described by the Nugget passed in the intent. A
 * photo comes either from the camera, which then goes through ImageAnnotationActivity, or from the
 * media picker; the last chosen one is held in imageUri and shown as a thumbnail. On submit, the
 * remark is written through an IssueFbHelper, or a TaskFBHelper for tasks. The photo is then read
 * on a background thread and uploaded from the UI thread, possibly after the screen has already
 * finished. File and URI state is saved and restored, so a camera or annotation round trip
 * survives activity recreation.
 */
package com.renrirel.knownuggetssdk.activities.issue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.mediaPicker.MediaPickerLauncher;
import com.renrirel.knownuggetssdk.modelClasses.IssueFbHelper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.views.tasknew.TaskFBHelper;

import imagepicker.PickedImages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class IssueCloseActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView remarkLabel;
    private EditText remarkInput;
    private TextView cancelButton;
    private TextView closeButton;
    private LinearLayout attachmentLayout;
    private RelativeLayout imageLayout;
    private ImageView deletePhotoButton;
    private SimpleDraweeView thumbnailView;
    /**
     * Required: if the extras hold no nugget, the activity finishes at once.
     */
    private Nugget nugget;
    /**
     * Created lazily by getIssueHelper and cleared in onDestroy.
     */
    private IssueFbHelper issueHelper;
    private ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher;

    /**
     * The two reopen flags switch the labels and the submit path; isFromTask or isReopenTask
     * selects TaskFBHelper.
     */
    private boolean isReopenIssue = false;
    private boolean isReopenTask = false;
    private boolean isFromTask = false;

    /**
     * cameraImageFile is the capture target and editedImageFile is the annotation output; imageUri
     * is the single image to upload, where null means no attachment.
     */
    private File cameraImageFile, editedImageFile;
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content is drawn behind the system bars; the insets listener below pads the root so the
        // content is not covered.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_issue_close);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                IssueCloseActivity::applySystemBarInsets);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            nugget = (Nugget) data.getSerializable("nugget");
            isReopenIssue = data.getBoolean("isReopenIssue", false);
            isReopenTask = data.getBoolean("isReopenTask", false);
            isFromTask = data.getBoolean("isFromTask", false);

            if (nugget != null) {
                initViews();
            } else {
                finish();
            }
        } else {
            finish();
        }

        // This runs even after finish() above, because finish() only schedules closing and does
        // not end onCreate.
        setupImagePicker();
    }

    /**
     * Pads the root view by the system bar insets and returns the insets unconsumed, so children
     * still receive them.
     */
    private static WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    private void initViews() {
        remarkLabel = findViewById(AppResources.id.tvRemarkLabel);
        remarkInput = findViewById(AppResources.id.etRemark);
        cancelButton = findViewById(AppResources.id.tvCancel);
        closeButton = findViewById(AppResources.id.tvCloseIssue);
        attachmentLayout = findViewById(AppResources.id.llAttachment);
        imageLayout = findViewById(AppResources.id.rlImage);
        deletePhotoButton = findViewById(AppResources.id.ivDeletePhoto);
        thumbnailView = findViewById(AppResources.id.ivThumbnail);

        if (isReopenIssue || isReopenTask) {
            remarkLabel.setText(AppResources.string.issue_reopen_title);
            remarkInput.setHint(getString(AppResources.string.issue_reopen_hint));
            closeButton.setText(getString(AppResources.string.issue_reopen));
        }

        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        attachmentLayout.setOnClickListener(this);
        deletePhotoButton.setOnClickListener(this);

        // This runs after the reopen labels, so when isFromTask is also set the button reads
        // "complete" while the remark label and hint keep the reopen text.
        if (isFromTask) {
            closeButton.setText(AppResources.string.complete);
        }

        // Submit starts disabled; the watcher enables it only while the remark has non-whitespace
        // text, so the button can be tapped only once there is a real remark.
        disableView(closeButton);
        attachRemarkWatcher();
    }

    private void attachRemarkWatcher() {
        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // For example, "   " disables the button and " ok " enables it.
                if (charSequence.toString().trim().isEmpty()) {
                    disableView(closeButton);
                } else {
                    enableView(closeButton);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    /**
     * Clearing both the clickable and enabled flags stops taps, and the 0.4 alpha shows the
     * disabled state.
     */
    private void disableView(View view) {
        view.setAlpha(0.4f);
        view.setClickable(false);
        view.setEnabled(false);
    }

    private void enableView(View view) {
        view.setAlpha(1f);
        view.setClickable(true);
        view.setEnabled(true);
    }

    /**
     * Builds a custom dialog with take-photo and gallery rows and hides its cancel row. If
     * anything throws while building it, a plain list dialog from photo_picker_choices is used
     * instead, where index 0 maps to the camera and index 1 to the gallery.
     */
    private void showImagePicker() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this).inflate(AppResources.layout.dialog_image_picker, null);

            LinearLayout llTakePhoto = dialogView.findViewById(AppResources.id.llTakePhoto);
            LinearLayout llPhotoFromGallery = dialogView.findViewById(AppResources.id.llPhotoFromGallery);
            LinearLayout llCancel = dialogView.findViewById(AppResources.id.llCancel);
            LinearLayout llRoot = dialogView.findViewById(AppResources.id.llRoot);
            llCancel.setVisibility(View.GONE);

            llRoot.setBackgroundResource(AppResources.drawable.rounded_dialog_bg_1);
            alertDialog.setView(dialogView);
            AlertDialog dialog = alertDialog.create();

            // Listeners are attached and the dialog is shown only when it has a window; otherwise
            // nothing appears.
            if (dialog != null && dialog.getWindow() != null) {
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                llTakePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Source 1 means camera; any other value, such as 2 here, goes to the
                        // gallery picker.
                        requestImageSource(1);
                        dialog.dismiss();
                    }
                });

                llPhotoFromGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestImageSource(2);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(getResources().getStringArray(AppResources.array.photo_picker_choices),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    requestImageSource(1);
                                    break;
                                case 1:
                                    requestImageSource(2);
                                    break;
                            }
                        }
                    });
            builder.show();
        }
    }

    private void requestImageSource(int source) {
        // Checks are ordered so that when both permissions are missing, a single combined prompt
        // is shown. Both permissions are required even for a gallery pick, and after a grant the
        // action is not retried, so the user has to tap again.
        if (!PermissionDialogHelper.checkCameraPermission(this) && !PermissionDialogHelper.checkStoragePermission(this)) {
            new PermissionDialogHelper.PermissionDialogBuilder(this)
                    .setCameraPermission(true)
                    .setStoragePermission(true)
                    .build().showPermissionAlertDialog(this, getString(AppResources.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(this)) {
            new PermissionDialogHelper.PermissionDialogBuilder(this)
                    .setCameraPermission(true)
                    .build().showPermissionAlertDialog(this, getString(AppResources.string.camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(this)) {
            new PermissionDialogHelper.PermissionDialogBuilder(this)
                    .setStoragePermission(true)
                    .build().showPermissionAlertDialog(this, getString(AppResources.string.nugget_creation_storage_perm_message));
        } else {
            if (source == 1) {
                takePhoto();
            } else {
                launchGalleryPicker();
            }
        }
    }

    private void takePhoto() {
        // The content URI comes from the app's "<package>.provider" FileProvider authority,
        // letting the camera app write into the file. This local imageUri shadows the field, so
        // the attachment is unchanged until annotation returns; result 501 leads on to
        // openImageAnnotation.
        cameraImageFile = FileHelper.getFile(getApplicationContext(), "Issue Progress");
        if (cameraImageFile != null) {
            Intent cameraImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", cameraImageFile);
            cameraImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraImageIntent, 501);
        } else {
            showToast(AppResources.string.cannot_create_file);
        }
    }

    private void setupImagePicker() {
        // Picked images arrive through launchImageAnnotation, which only shows the URI and stores
        // it as the attachment; gallery images skip annotation.
        imagePickerLauncher = MediaPickerLauncher.INSTANCE.createImageLauncher(
                this, 1L, new MediaPickerLauncher.MediaPickerResultInterface() {
                    @Override
                    public void uploadImageUris(ArrayList uri) {}

                    @Override
                    public void launchImageAnnotation(Uri uri) {
                        if (uri != null) {
                            showImage(uri);
                            imageUri = uri;
                        } else {
                            showToast(AppResources.string.error_loading_image);
                        }
                    }

                    @Override
                    public void noImageSelected() {}
                });
    }

    private void launchGalleryPicker() {
        if (imagePickerLauncher != null) {
            imagePickerLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }
    }

    /**
     * Resets everything to "no attachment", so a later submit uploads nothing.
     */
    private void clearImage() {
        imageLayout.setVisibility(View.GONE);
        imageUri = null;
        editedImageFile = null;
        cameraImageFile = null;
    }

    /**
     * Runs after the camera returns. It asks the media scanner to index the capture, then passes
     * the capture path and a fresh edited-file path to the annotation screen. editedImageFile is
     * stored here so handleAnnotationResult and onSaveInstanceState can find the edited copy.
     */
    private void openImageAnnotation() {
        if (cameraImageFile != null) {
            scanMedia(cameraImageFile);
            Intent imageAnnotationIntent = new Intent(this, ImageAnnotationActivity.class);
            Uri capturedImageUri = Uri.fromFile(cameraImageFile);
            imageAnnotationIntent.putExtra("image_path", capturedImageUri.getPath());

            editedImageFile = FileHelper.getEditedFile(this, "Issue Progress");
            Uri editedImageUri = Uri.fromFile(editedImageFile);
            imageAnnotationIntent.putExtra("edited_image_path", editedImageUri.getPath());
            startActivityForResult(imageAnnotationIntent, 504);
        } else {
            showToast(AppResources.string.error_loading_image);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.id.llAttachment) {
            showImagePicker();
        } else if (view.getId() == AppResources.id.tvCancel) {
            cancelIssueClose();
        } else if (view.getId() == AppResources.id.tvCloseIssue) {
            // The same button submits either path, chosen by the reopen flags.
            if (isReopenIssue || isReopenTask) {
                reopenIssue();
            } else {
                closeIssue();
            }
        } else if (view.getId() == AppResources.id.ivDeletePhoto) {
            imageLayout.setVisibility(View.GONE);
            clearImage();
        }
    }

    private void cancelIssueClose() {
        hideKeyboard(remarkInput);
        finish();
    }

    private void closeIssue() {
        hideKeyboard(remarkInput);
        String remark = "";

        if (nugget != null && nugget.getKey() != null && !nugget.getKey().isEmpty()) {
            remark = remarkInput.getText().toString().trim();
            IssueFbHelper fbHelper = getIssueHelper();
            // The remark is passed in two argument positions, along with the status "completed".
            fbHelper.batchUpdateOnCompletion(this, nugget.getKey(), remark, "completed", nugget, remark);
            uploadImage(imageUri, nugget.getKey(), true, false);
        }
        // This runs even when the nugget key is missing, so the screen still reports success and
        // finishes.
        completeIssue();
    }

    private void reopenIssue() {
        hideKeyboard(remarkInput);
        String remark = "";

        if (nugget != null && nugget.getKey() != null && !nugget.getKey().isEmpty()) {
            remark = remarkInput.getText().toString().trim();
            IssueFbHelper fbHelper = getIssueHelper();
            // The upload is started before finishing and completes in the background; if the key
            // is missing, nothing happens and the screen stays open.
            fbHelper.batchUpdateForReopen(this, nugget, remark, isReopenTask);
            uploadImage(imageUri, nugget.getKey(), false, true);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Back does nothing, so the user leaves only through cancel or submit.
     */
    @Override
    public void onBackPressed() {
        // Disable back press
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The file paths must outlive recreation during a camera or annotation round trip, or the
        // later result would have no file to read.
        outState.putParcelable("imageUri", imageUri);
        outState.putSerializable("editedImageFile", editedImageFile);
        outState.putSerializable("cameraImageFile", cameraImageFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageUri = savedInstanceState.getParcelable("imageUri");
        editedImageFile = (File) savedInstanceState.getSerializable("editedImageFile");
        cameraImageFile = (File) savedInstanceState.getSerializable("cameraImageFile");
        // The thumbnail is redrawn only when an image had already been chosen.
        if (imageUri != null) {
            showImage(imageUri);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending upload callback can still run after this and recreate the helper through
        // getIssueHelper.
        issueHelper = null;

        try {
            // Exit happens without a transition animation; any exception is ignored.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            // Nothing to do
        }
    }

    private void completeIssue() {
        // The type is filled in only when it is an empty string, while null is left as it is.
        // isFromTask is checked first, so tasks become "shared_task" and everything else becomes
        // "issue".
        if (nugget.getType() != null && nugget.getType().isEmpty() && isFromTask) {
            nugget.setType("shared_task");
        } else if (nugget.getType() != null && nugget.getType().isEmpty()) {
            nugget.setType("issue");
        }

        // The popup's OK does nothing, and the activity finishes right after showing it.
        GamificationPopupUtils.showGamificationAlert(this, nugget,
                "toast",
                getString(isFromTask ? AppResources.string.gam_task_complete : AppResources.string.gam_issue_resolve),
                isFromTask ? "completed" : "resolved",
                new GamificationPopupUtils.GamificationPopupListener() {
                    @Override
                    public void onOkClicked() {
                        // Nothing to do
                    }
                });

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The first denied permission triggers one explanation alert and stops the loop; an empty
        // result array shows nothing.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                PermissionDialogHelper.alertUserForPermission(this, requestCode);
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, which leaves any earlier attachment in place.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request 504 is annotation, 501 is the camera, and 503 is a picked-image result read
        // through PickedImages.
        if (requestCode == 504) {
            handleAnnotationResult(data);
            return;
        }

        if (requestCode == 501) {
            openImageAnnotation();
            return;
        }

        if (requestCode == 503) {
            handlePickedImage(data);
        }
    }

    private void handleAnnotationResult(Intent data) {
        if (data == null) {
            showToast(AppResources.string.error_loading_image);
            return;
        }

        // is_edited chooses between the edited copy and the original capture. If building the URI
        // throws, for example on a null file, imageUri is cleared so nothing uploads.
        boolean isImageEdited = data.getBooleanExtra("is_edited", false);
        if (isImageEdited) {
            try {
                scanMedia(editedImageFile);
                Uri imageUri = Uri.fromFile(editedImageFile);
                showImage(imageUri);
                this.imageUri = imageUri;
            } catch (Exception e) {
                this.imageUri = null;
            }
        } else {
            try {
                scanMedia(cameraImageFile);
                Uri imageUri = Uri.fromFile(cameraImageFile);
                showImage(imageUri);
                this.imageUri = imageUri;
            } catch (Exception e) {
                this.imageUri = null;
            }
        }
    }

    private void handlePickedImage(Intent data) {
        if (data == null) {
            showToast(AppResources.string.error_loading_image);
            return;
        }

        // Only the first picked image is used.
        List<Uri> pickedUris = PickedImages.getPickedImages(data);
        if (pickedUris != null && !pickedUris.isEmpty() && pickedUris.get(0) != null) {
            showImage(pickedUris.get(0));
            imageUri = pickedUris.get(0);
        } else {
            showToast(AppResources.string.error_loading_image);
        }
    }

    private void showImage(Uri uri) {
        // The frame is made visible before loading, so a failed load leaves it visible while the
        // error is only logged.
        imageLayout.setVisibility(View.VISIBLE);
        try {
            ImageLoaderUtils.setProgressiveImageFromLocalUri(uri, thumbnailView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scanMedia(File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        } else {
            LogUtils.LOGE("IssueCloseActivity", "scanFile() failed because file is null");
        }
    }

    /**
     * A null uri means no photo, so nothing is uploaded. The bytes are read on a background
     * thread, and the continuation runs on the UI thread. Only a non-empty array is uploaded,
     * wrapped in a one-element list; cancellation, failure and empty results are just logged.
     */
    private void uploadImage(Uri uri, String nuggetKey, boolean isCompleteIssue, boolean isReopenIssue) {
        if (uri == null) {
            LogUtils.LOGE("IssueCloseActivity", "Image uri is null");
            return;
        }

        Task.callInBackground(new Callable<byte[]>() {
            @Override
            public byte[] call() {
                return BitmapHelper.getImageByteArrayFromUri(IssueCloseActivity.this, uri, 50);
            }
        }).continueWith(new Continuation<byte[], Object>() {
            @Override
            public Object then(Task<byte[]> task) {
                if (task.isCancelled()) {
                    LogUtils.LOGE("IssueCloseActivity", "Task is cancelled");
                } else if (task.isFaulted()) {
                    LogUtils.LOGE("IssueCloseActivity", "Task is faulted " + task.getError().getMessage());
                } else if (task.getResult() != null && task.getResult().length > 0) {
                    ArrayList<byte[]> imageByteArray = new ArrayList<>();
                    imageByteArray.add(task.getResult());
                    // getIssueHelper rebuilds the helper if onDestroy has cleared it, so the
                    // upload still proceeds after the screen has finished.
                    getIssueHelper().uploadImage(IssueCloseActivity.this, nuggetKey, imageByteArray, isCompleteIssue, isReopenIssue);
                } else {
                    LogUtils.LOGE("IssueCloseActivity", "Byte array is null or length is zero");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The helper type is fixed at the first call; the flags it reads are set only in onCreate, and
     * TaskFBHelper is used wherever an IssueFbHelper is expected.
     */
    private IssueFbHelper getIssueHelper() {
        if (issueHelper == null) {
            if (isFromTask || isReopenTask) {
                issueHelper = new TaskFBHelper();
            } else {
                issueHelper = new IssueFbHelper();
            }
        }
        return issueHelper;
    }

    private void hideKeyboard(View view) {
        // Hides the keyboard before the screen finishes, so it does not stay open over the
        // previous screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showToast(int resId) {
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
