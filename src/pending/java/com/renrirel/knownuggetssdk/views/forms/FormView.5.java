package com.renrirel.knownuggetssdk.views.forms;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.bus.events.FormShareEvent;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper.PermissionDialogBuilder;
import com.renrirel.knownuggetssdk.dialogs.RoundedBottomSheetDialog;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.matisse.Matisse;
import com.renrirel.knownuggetssdk.mediaPicker.MediaPickEmptyActivity;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the form WebView and starts camera, picker, scanner and PDF requests through the hosting
 * activity. Results therefore come back to that activity under the request codes below.
 */
public class FormView extends RelativeLayout implements View.OnClickListener {

    private String mContentResponseId;
    private String formKey;
    private String formName;
    private String userId;
    private WebView wvForm;
    private boolean isFromNotification;
    private File editedImageFile;
    private String recordedFilePath;
    private String editedFormResponse;
    private File cameraImageFile;
    private HashMap<String, String> videoResposeStrMap;
    private String imgResponseStr;
    private Boolean isShouldUpload;
    private long mImageLimit;
    private boolean mEditSelectedImage;
    private String signatureStr;
    private Handler formTemplateTimeoutHandler;
    private Handler initialTimeoutHandler;
    private Boolean isCaptureLocation;
    private String mFormResponseKey;
    private ActivityResultLauncher<PickVisualMediaRequest> pickerMediaVideo;
    private User selectedManger;
    FormShareEvent shareEvent;

    /**
     * Every request code must stay distinct, because results are told apart only by these values.
     */
    private static final int IMAGE_CAPTURE_REQUEST_CODE = 102;
    private static final int IMAGE_PICK_REQUEST_CODE = 105;
    private static final String TAG = "formview.txt";
    private static final int IMAGE_EDITOR_ACTIVITY = 103;
    private static final int QR_RESULT = 104;
    private static final int PDF_RESULT = 27;

    public interface FormResponseListener {
        void onFormResponse(String formResponse);
    }

    /**
     * Depends on cameraImageFile having been set by onTakePhotoClicked before the camera started.
     * A null file shows a toast instead of opening the editor. edited_image_path is only added
     * when getEditedFile returns a file.
     */
    private void onImageCapturedFromCamera() {
        if (cameraImageFile != null) {

            scanFileToAddInMediaStoreDb(cameraImageFile);
            logError(getContext(), "start annotation view");
            Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
            intent.putExtra("image_path", Uri.fromFile(cameraImageFile).getPath());
            editedImageFile = FileHelper.getEditedFile(getContext(), "Submit Form");
            if (editedImageFile != null && Uri.fromFile(editedImageFile) != null) {
                intent.putExtra("edited_image_path", Uri.fromFile(editedImageFile).getPath());
            }
            getAppCompactActivity().startActivityForResult(intent, IMAGE_EDITOR_ACTIVITY);

        } else {
            showToast(R.string.couldnot_upload_image);
        }
    }

    /**
     * 1 means take a photo and 2 means pick from the gallery. Any exception while building the
     * custom dialog falls back to a plain list. In that list, photo_picker_choices must keep
     * camera at index 0 and gallery at index 1.
     */
    private void onImageClicked() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.dialog_image_picker, null);
            final LinearLayout llTakePhoto = view.findViewById(R.id.llTakePhoto);
            final LinearLayout llPhotoFromGallery = view.findViewById(R.id.llPhotoFromGallery);
            LinearLayout llCancel = view.findViewById(R.id.llCancel);
            LinearLayout llRoot = view.findViewById(R.id.llRoot);

            // Cancel is hidden, but setCancelable(true) below still lets back or an outside tap
            // close the dialog.
            llCancel.setVisibility(View.GONE);
            llRoot.setBackgroundResource(R.drawable.rounded_dialog_bg_1);

            builder.setView(view);

            final AlertDialog dialog = builder.create();

            // If the dialog window is null, nothing is shown at all, and the fallback list in the
            // catch block is not used either.
            if (dialog != null && dialog.getWindow() != null) {
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                llTakePhoto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchOnImage(FormView.this, 1);
                        dialog.dismiss();
                    }
                });

                llPhotoFromGallery.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchOnImage(FormView.this, 2);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();

            AlertDialog.Builder builder = new AlertDialog.Builder(getAppCompactActivity());
            builder.setItems(getContext().getResources().getStringArray(R.array.photo_picker_choices), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            dispatchOnImage(FormView.this, 1);
                            break;
                        case 1:
                            dispatchOnImage(FormView.this, 2);
                            break;
                    }
                }
            });

            builder.show();
        }
    }

    private void onLocationRequested() {
        onLocationRequested(false);
    }

    /**
     * The chosen manager arrives as the "user" extra. If it is missing, the previous
     * selectedManger is kept and no response is set.
     */
    private void onMangerSelected(Intent data) {

        if (data != null) {
            User manager = null;
            if (data != null && data.getExtras() != null) {
                manager = (User) data.getExtras().get("user");
            }
            if (manager != null) {
                selectedManger = manager;
                setSelectedMangerResponse(selectedManger);
            }

        }
    }

    private void onMediaPickedCalled(Intent data) {
    }

    /**
     * A single pick opens the annotation editor, with the picked file standing in as
     * cameraImageFile and mEditSelectedImage set to true. Two or more picks are either uploaded at
     * once as "imageType" with ".jpg" or only saved, depending on isShouldUpload. That field must
     * be non-null before a multi-pick arrives, because unboxing a null Boolean throws. A single
     * pick with no path does nothing and shows no toast.
     */
    private void onMediaSelected(Intent data) {
        Log.d(TAG, "on media selected");
        if (data != null) {
            List<Uri> mSelectedContent = Matisse.obtainResult(data);
            ArrayList<Uri> listOfMultiImageUri = new ArrayList<Uri>(mSelectedContent);
            if (listOfMultiImageUri != null && !listOfMultiImageUri.isEmpty()) {
                if (listOfMultiImageUri.size() == 1) {
                    List<String> mSelectedContentPath = Matisse.obtainPathResult(data);
                    if (mSelectedContentPath != null && !mSelectedContentPath.isEmpty()) {

                        mEditSelectedImage = true;
                        Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
                        intent.putExtra("image_path", mSelectedContentPath.get(0));
                        cameraImageFile = new File(mSelectedContentPath.get(0));
                        editedImageFile = FileHelper.getEditedFile(getContext(), "Submit Form");
                        intent.putExtra("edited_image_path", Uri.fromFile(editedImageFile).getPath());
                        getAppCompactActivity().startActivityForResult(intent, IMAGE_EDITOR_ACTIVITY);
                    }
                } else {
                    if (isShouldUpload && listOfMultiImageUri.size() > 1) {
                        Log.d(TAG, "1 on media selected");
                        submitArrayOfResponse(listOfMultiImageUri, mContentResponseId, "imageType", ".jpg");
                    } else {
                        Log.d(TAG, "2 on media selected");
                        saveImageUri(listOfMultiImageUri);
                    }
                }
            } else {
                showToast(R.string.couldnot_upload_image);
            }
        }
    }

    /**
     * Without storage permission this shows the prompt and returns, so the user must tap again
     * after granting. EXTRA_MIME_TYPES limits the picker to PDF. Any launch failure, such as no
     * app handling ACTION_OPEN_DOCUMENT, is only printed.
     */
    private void onPDFAttachmentClicked() {

        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setStoragePermission(true)
                    .build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(R.string.storage_permission_message_pdf));
            return;
        }

        try {
            String[] mimeTypes = {"application/pdf"};

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType(mimeTypes[0]);

            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            getAppCompactActivity().startActivityForResult(intent, PDF_RESULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mImageLimit is passed through as "imageMaxSize" for the picker to enforce.
     */
    private void onPhotoFromGalleryClicked() {
        Intent intent = new Intent(getContext(), MediaPickEmptyActivity.class);
        intent.putExtra("imageMaxSize", mImageLimit);
        getAppCompactActivity().startActivityForResult(intent, IMAGE_PICK_REQUEST_CODE);
    }

    /**
     * The page's isValid() reports back through the page itself. The null callback means no return
     * value reaches this method.
     */
    private void onPreviewClicked() {
        if (wvForm != null) {
            LogUtils.LOGD("checkEvaluate", "1292");
            wvForm.evaluateJavascript("javascript:isValid()", null);
        }
    }

    /**
     * "qrDecodedValue" carries the decoded text. If the extra is missing, null is passed on to
     * saveQrResponse.
     */
    private void onQRresult(Intent data) {
        if (data != null) {
            String imagePath = data.getStringExtra("qrDecodedValue");
            saveQrResponse(imagePath);
            Log.d(TAG, "qr val: " + imagePath);
        }
    }

    /**
     * The combined check comes first so the user sees one dialog when both camera and storage are
     * missing, not two. Every branch returns, so the scanner opens only on a later tap once the
     * permissions are granted.
     */
    private void onQRselected() {

        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setCameraPermission(true).setStoragePermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.camera_storage_permission_message));
            return;
        }

        if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.camera_permission_message));
            return;
        }
        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setStoragePermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.nugget_creation_storage_perm_message));
            return;
        }

        Intent intent = new Intent(getContext(), BarCodeActivity.class);
        getAppCompactActivity().startActivityForResult(intent, QR_RESULT);
    }

    /**
     * isCaptureLocation must be non-null here, because unboxing a null Boolean throws. A missing
     * or empty formKey only logs and submits nothing.
     */
    private void onSentToNextClicked(FormUserResponse formUserResponse) {
        if (formKey == null || formKey.isEmpty()) {
            LogUtils.LOGE(TAG, "formKey null or empty");
        } else {
            dismissKeyBoard();
            if (isCaptureLocation) {
                onSentToNextLocationRequested(formUserResponse);
            } else {
                submitSentToNext(formUserResponse);
            }
        }
    }

    /**
     * Permission comes first, then showLocationAlert; if either fails the submission stops and the
     * user has to tap again. Progress is shown before the fetch. continueWith runs on success,
     * fault and cancel alike, so onLocationFetched has to check the task itself.
     */
    private void onSentToNextLocationRequested(FormUserResponse formUserResponse) {
        if (!PermissionDialogHelper.checkLocationPermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setLocationPermission(true)
                    .build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(R.string.location_permission_required));
            return;
        }

        if (!showLocationAlert(getContext())) return;

        showLocationFetchProgress();
        LocationHelper.getLocation(getContext()).continueWith(task -> onLocationFetched(formUserResponse, task));

    }

    /**
     * The form is submitted only when a result Intent came back. A null Intent leaves signatureStr
     * unchanged and submits nothing.
     */
    private void onSignatureAdded(Intent data) {
        if (data != null) {
            signatureStr = data.getStringExtra("sign_str");
            submitForm();
        }
    }

    private void onSubmitClicked() {
        onSubmitClicked(false);
    }


    /**
     * The target file is created and kept in cameraImageFile before the camera opens, because the
     * result only carries the request code and onImageCapturedFromCamera reads this field. The URI
     * authority is the package name plus ".provider" and must match the FileProvider authority the
     * app declares, or getUriForFile throws.
     */
    private void onTakePhotoClicked() {
        cameraImageFile = FileHelper.getFile(getContext(), "Submit Form");
        if (cameraImageFile != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cameraImageFile));
            getAppCompactActivity().startActivityForResult(cameraIntent, IMAGE_CAPTURE_REQUEST_CODE);
        } else {
            showToast(R.string.cannot_create_file);
        }
    }

    /**
     * Same shape as the photo picker. video_picker_choices must keep record at index 0 and gallery
     * at index 1 to match callOnVideo.
     */
    private void onUploadVideoClicked() {

        try {

            RoundedBottomSheetDialog mBottomSheetDialog = new RoundedBottomSheetDialog(getAppCompactActivity(), R.style.BottomSheetDialogTheme);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View sheetView = inflater.inflate(R.layout.dialog_video_picker, null);
            final LinearLayout llTakeVideo = sheetView.findViewById(R.id.llTakeVideo);
            final LinearLayout llVideoFromGallery = sheetView.findViewById(R.id.llVideoFromGallery);
            LinearLayout llCancel = sheetView.findViewById(R.id.llCancel);

            llTakeVideo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callOnVideo(FormView.this, 1);
                    mBottomSheetDialog.dismiss();
                }
            });

            llVideoFromGallery.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callOnVideo(FormView.this, 2);
                    mBottomSheetDialog.dismiss();
                }
            });

            llCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });


            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.show();

        } catch (Exception e) {
            e.printStackTrace();

            AlertDialog.Builder builder = new AlertDialog.Builder(getAppCompactActivity());
            builder.setItems(getContext().getResources().getStringArray(R.array.video_picker_choices), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            callOnVideo(FormView.this, 1);
                            break;
                        case 1:
                            callOnVideo(FormView.this, 2);
                            break;
                    }
                }
            });

            builder.show();
        }
    }

    // method 1 records a new video, any other value picks one from the gallery
    private void onVideo(int method) {
        // Permissions are checked in the same order as for QR scanning: both missing, then camera,
        // then storage.
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setCameraPermission(true).setStoragePermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.camera_storage_permission_message));
            return;
        }

        if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.nugget_creation_video_permission_message));
            return;
        }

        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setStoragePermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.video_storage_permission_message));
            return;
        }

        if (method == 1) {
            recordVideo();
        } else {
            onVideoFromGalleryClicked();
        }
    }

    /**
     * Uploads recordedFilePath, which has to be set when recording starts. The true flag marks a
     * camera recording. Any result other than RESULT_OK does nothing.
     */
    private void onVideoCapturedFromCamera(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            String mFileName = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + File.separator + "VID_TEMP_" + new Date().getTime() + "_" + ".mp4";
            Uri videoUri = Uri.fromFile(new File(mFileName));
            startServiceToUploadVideo(recordedFilePath, true, "");
        }
    }

    /**
     * The upload path is the first entry of "extra_result_selection_path". Any failure reading it
     * leaves videoPath empty, which uploads nothing and shows no toast. Only an empty selection
     * shows the error toast.
     */
    private void onVideoChosenFromGallery(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<Uri> mSelectedContent = Matisse.obtainResult(data);
            if (mSelectedContent != null && !mSelectedContent.isEmpty()) {
                Uri videoUri = mSelectedContent.get(0);
                String videoPath = "";

                try {
                    videoPath = ((ArrayList<String>) data.getExtras().get("extra_result_selection_path")).get(0);
                    Log.d("videoPath", "1 " + videoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("videoPath", "2 " + videoUri.getPath());
                if (!videoPath.isEmpty()) {
                    startServiceToUploadVideo(videoPath, false, "");
                }
            } else {
                showToast(R.string.error_loading_video);
            }
        }
    }

    /**
     * If the picker launcher was never registered, the tap does nothing.
     */
    private void onVideoFromGalleryClicked() {

        if (pickerMediaVideo != null) {

            pickerMediaVideo.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                    .build());
        }
    }

    /**
     * Reloads the saved response for formKey, userId and mFormResponseKey. Both branches remove
     * the initial timeout and hide progress before anything else, so a late reply is not followed
     * by the timeout firing. editedFormResponse is assigned before callShowDraftFormsWithSource,
     * so anything reading it from there sees the new value. Only the notification branch reports
     * failure, with an error toast; the listener branch has no failure path.
     */
    private void onrestored() {
        Log.d("formview", "init called onrestored");
        logError(getContext(), "init called onrestored");
        TaskCompletionSource<Boolean> responseSource = new TaskCompletionSource<>();
        Log.d("formview.txt", "b3");
        FileWriteUtils.writeToFile("restored", "formview.txt");
        if (!isFromNotification) {
            Log.d("ImageResponseCheck", "getFormResponse called");
            FormViewHelper.getFormResponses(getContext(), formKey, userId, mFormResponseKey, new FormResponseListener() {
                @Override
                public void onFormResponse(String formResponse) {
                    logError(getContext(), "on form response called");
                    Log.d("ImageResponseCheck", "on form response called");
                    Log.d("checkEvaluate", "468" + formResponse);
                    callRemoveInitialTimeout(FormView.this);
                    forwardHideProgress(FormView.this);
                    FileWriteUtils.writeToFile(getContext(), "restored: ", "FormViewHelper.txt");
                    callShowProgress(FormView.this);
                    editedFormResponse = formResponse;
                    Log.d("fResponse", "470 " + getEditedFormResponse2(FormView.this));
                    callShowDraftFormsWithSource(FormView.this, responseSource);
                    Log.d("formview.txt", "3");
                }
            });
        } else {

            FormViewHelper.getFormResponse(getContext(), formKey, userId, mFormResponseKey).continueWith(new Continuation<String, Object>() {
                @Override
                public Object then(@NonNull Task<String> task) throws Exception {
                    callRemoveInitialTimeout(FormView.this);
                    forwardHideProgress(FormView.this);
                    if (!task.isCancelled() && !task.isFaulted()) {
                        FileWriteUtils.writeToFile("restored: " + task.getResult(), "formview.txt");
                        callShowProgress(FormView.this);
                        editedFormResponse = task.getResult();
                        callShowDraftFormsWithSource(FormView.this, responseSource);
                        Log.d("formview.txt", "3");
                    } else {
                        showToast(getContext().getString(R.string.error_retrieving_data));
                    }
                    return null;
                }
            });
        }

    }

    /**
     * These static accessors give helpers in the same package access to private state without
     * widening field visibility.
     */
    static String getFormKey2(FormView form) {
        return form.formKey;
    }

    static HashMap getVideoResponseStrMap(FormView form) {
        return form.videoResposeStrMap;
    }

    static boolean isXiaomiDevice(FormView form) {
        return form.isXiaomi();
    }

    /**
     * The UI changes and the review(true) call are posted to the WebView's queue because
     * evaluateJavascript has to run on the UI thread. The loading layout is shown and the preview
     * button hidden before the page starts its review. Nothing happens if wvForm is null.
     */
    private void previewIfValid() {
        if (wvForm != null) {
            wvForm.post(new Runnable() {
                @Override
                public void run() {
                    if (getLoadingLayout(FormView.this) != null) {
                        getLoadingLayout(FormView.this).setVisibility(View.VISIBLE);
                    }

                    if (getTvPreview(FormView.this) != null) {
                        getTvPreview(FormView.this).setVisibility(GONE);
                    }
                    LogUtils.LOGD("checkEvaluate", "1320");
                    getFormWebView(FormView.this).evaluateJavascript("javascript:review(true)", null);
                }
            });
        }
    }

    static String getFormName(FormView form) {
        return form.formName;
    }

    static WebView getFormWebView(FormView formView) {
        return formView.wvForm;
    }

    static void startNewForm(FormView formView, Bundle bundle, UserForm userForm) {
        formView.loadNewForm(bundle, userForm);
    }

    static String getImgResponseStr(FormView form) {
        return form.imgResponseStr;
    }

    static void setEditedFormResponse(FormView form, String formResponse) {
        form.editedFormResponse = formResponse;
    }

    static String resolveLocalFileString(FormView form, String imgSrcPath) {
        return form.localFileString(imgSrcPath);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on this handler, not only the
     * timeout. If no handler was ever created, this does nothing.
     */
    private void removeFormTemplateTimeout() {
        if (formTemplateTimeoutHandler != null) {
            formTemplateTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void removeInitialTimeout() {
        if (initialTimeoutHandler != null) {
            initialTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }
}
