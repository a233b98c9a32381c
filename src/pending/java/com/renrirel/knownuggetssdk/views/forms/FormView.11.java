package com.renrirel.knownuggetssdk.views.forms;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.bus.events.FormShareEvent;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.mediaUploadService.OtherFileUploadService;
import com.renrirel.knownuggetssdk.mediaUploadService.VideoUploadService;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.forms.FormsUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;
import java.io.File;
import java.util.ArrayList;

public class FormView extends RelativeLayout implements View.OnClickListener {

    private  File editedImageFile;
    private  File cameraImageFile;
    private  Uri cameraImageUri;
    private  Bitmap notEditedImageBitMap;
    private Boolean canShare;
    private Boolean isShouldUpload;
    private boolean mEditSelectedImage;
    private String mContentResponseId;

    private boolean isVideoUploadCancelled;

    private boolean isOtherFileUploadCancelled;
    private CardView progressBar;
    private Boolean isCaptureLocation;

    private boolean isEditingSubmittedForm;
    private String formKey;
    private String mAliasId;
    private AlertDialog mDialog;
    private ProgressBar mProgressBar;
    private Uri videoFileUri;
    private WebView wvForm;
    FormShareEvent shareEvent;

    /**
     * Close prompt for forms opened with an alias id. Only "Do not submit" and "Back" are visible.
     * The Yes view is hidden, so its listener cannot be reached from the screen.
     */
    public void promptConfirmCloseDialog() {
        try {
            // Dialogs are skipped while the activity is finishing, because a dialog cannot attach
            // to a window that is being torn down.
            if (!getAppCompactActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.save_form_draft_dialog, null);
                TextView message = (TextView) dialogLayout.findViewById(R.id.tvMessage);
                message.setText("You have not submitted this form");
                TextView tvNo = (TextView) dialogLayout.findViewById(R.id.tvNo);
                tvNo.setText("Do not submit");
                TextView tvYes = (TextView) dialogLayout.findViewById(R.id.tvYes);
                tvYes.setVisibility(View.GONE);
                TextView tvCancel = (TextView) dialogLayout.findViewById(R.id.tvCancel);
                tvCancel.setText("Back");
                builder.setView(dialogLayout);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    // Only the dialog's own buttons can dismiss it.
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // requestFeature has to run before the dialog is shown, which is why it comes
                    // here and not after show().
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    tvYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LogUtils.LOGE("FormView", pageOpenedTime + "");
                            dialog.dismiss();
                            getAppCompactActivity().setResult(Activity.RESULT_OK);
                            getAppCompactActivity().finish();

                        }
                    });
                    tvNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            FormsUtils.removeEditedForms(getContext(), formKey, mContentResponseId, mAliasId, mIssueCategory, true);
                            if (formKey != null && !formKey.isEmpty()) {
                                getFormViewHelper().removeFormResponses(getContext(), formKey, pageOpenedTime, mContentResponseId, userId);
                            } else {
                                LogUtils.LOGE("formview.txt", "formKey null or empty");
                            }

                            // When the form was opened from a notification, the forms list is
                            // shown through the listener if one is set. Every other path finishes
                            // the activity.
                            if (fromNotification) {
                                if (listener != null) {
                                    listener.openFormsListPage();
                                } else {
                                    getAppCompactActivity().finish();
                                }
                            } else {
                                getAppCompactActivity().finish();
                            }

                        }
                    });

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // show() can still throw if the activity's window token has become invalid
                    // since the isFinishing check.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * A form with a non-empty alias id goes to promptConfirmCloseDialog. Otherwise the user
     * chooses save and leave, discard and leave, or cancel. shouldOpenFormsList decides between
     * opening the forms list and finishing with RESULT_OK.
     */
    public void promptDialogAndFinish(final boolean shouldOpenFormsList) {
        // prompt user to confirm action
        if (mAliasId != null && !mAliasId.isEmpty())
            promptConfirmCloseDialog();
        else {
            try {
                if (!getAppCompactActivity().isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.save_form_draft_dialog, null);
                    TextView tvYes = (TextView) dialogLayout.findViewById(R.id.tvYes);
                    TextView tvNo = (TextView) dialogLayout.findViewById(R.id.tvNo);
                    TextView tvCancel = (TextView) dialogLayout.findViewById(R.id.tvCancel);
                    builder.setView(dialogLayout);
                    final AlertDialog dialog = builder.create();
                    if (dialog != null && dialog.getWindow() != null) {
                        dialog.setCancelable(false);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        tvYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Java's && binds tighter than ||, so this reads isNew || isEdit
                                // || (receivedForm && workflowEnabled). A received form saves its
                                // last field only when workflow is enabled.
                                if (isNew || isEdit || receivedForm && workflowEnabled) {
                                    // Runs before the dialog is dismissed and the activity
                                    // finishes, so the page can still push the value of the field
                                    // being edited.
                                    submitLastInputFieldResponse();
                                }
                                LogUtils.LOGE("FormView", pageOpenedTime + "");

                                dialog.dismiss();
                                if (shouldOpenFormsList) {
                                    if (listener != null)
                                        listener.openFormsListPage();
                                    else {
                                        getAppCompactActivity().setResult(Activity.RESULT_OK);
                                        getAppCompactActivity().finish();
                                    }
                                } else {
                                    getAppCompactActivity().setResult(Activity.RESULT_OK);
                                    getAppCompactActivity().finish();
                                }
                            }
                        });
                        tvNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Same cleanup as the alias dialog, except the final argument is
                                // false here and true there.
                                FormsUtils.removeEditedForms(getContext(), formKey, mContentResponseId, mAliasId, mIssueCategory, false);
                                // Stored responses are removed only when there is a form key.
                                // Without one, the close still goes ahead and only an error is
                                // logged.
                                if (formKey != null && !formKey.isEmpty()) {
                                    getFormViewHelper().removeFormResponses(getContext(), formKey, pageOpenedTime, mContentResponseId, userId);
                                } else {
                                    LogUtils.LOGE("formview.txt", "formKey null or empty");
                                }
                                if (shouldOpenFormsList) {

                                    if (listener != null)
                                        listener.openFormsListPage();
                                    else
                                        getAppCompactActivity().finish();
                                } else {
                                    getAppCompactActivity().finish();
                                }
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Shows a confirmation dialog while editing a submitted form.
     * Only shows if isEditingSubmittedForm flag is true, otherwise performs normal back.
     */
    public void promptEditSubmittedFormDialog() {
        // When no submitted form is being edited, this acts as a plain back press and no dialog is
        // shown.
        if (!isEditingSubmittedForm) {
            onBackPressed();
            return;
        }

        try {
            if (!getAppCompactActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.discard_submitted_edit_form_dialog, null);
                TextView tvContinueEditing = (TextView) dialogLayout.findViewById(R.id.tvContinueEditing);
                TextView tvKeepChangesExit = (TextView) dialogLayout.findViewById(R.id.tvKeepChangesExit);
                TextView tvDiscardExit = (TextView) dialogLayout.findViewById(R.id.tvDiscardExit);
                builder.setView(dialogLayout);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    // Continue Editing - dismiss dialog
                    tvContinueEditing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Keep Changes & Exit
                    tvKeepChangesExit.setOnClickListener(v -> onKeepChangesExitClicked(dialog, v));

                    // Discard & Exit
                    tvDiscardExit.setOnClickListener(v -> onDiscardExitClicked(dialog, v));

                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    public void promptIssueDialog() {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialogHelper.showDiscardDialog(getContext(),
                                R.string.discard,
                                R.string.cancel,
                                R.string.form_issue_warning,
                                R.string.issue_form_discard_message,
                        true,
                        true,
                                new AlertDialogHelper.OkCancelListener() {
                                    @Override
                                    public void onCancelClicked() {
                                    }

                                    @Override
                                    public void onOkClicked() {
                                        // Stored responses are cleared only when an open or close
                                        // form map exists. The activity finishes either way.
                                        if (openFormMap != null || closeFormMap != null) {
                                            getFormViewHelper().removeFormResponses(getContext(), formKey, pageOpenedTime, mContentResponseId, userId);
                                        }
                                        getAppCompactActivity().finish();
                                    }
                                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Without location permission, this shows the one-time permission dialog and stops. The user
     * has to trigger it again after granting. With permission, the location alert is shown at most
     * once, because the preference is set before the alert is shown.
     */
    public void raiseLatLong() {
        if (!PermissionDialogHelper.checkLocationPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setLocationPermission(true)
                    .setOneTimeRequest(true)
                    .build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(R.string.location_permission_required));
            return;
        } else {
            if (!PermissionDialogHelper.getOnetimeLocationPref(getContext())) {
                PermissionDialogHelper.setOnetimeLocationPref(getContext());
                showLocationAlert(getContext());
            }
        }

        // With location services off nothing is fetched, and the progress indicator is never
        // shown.
        if (!isLocationEnabled(getContext())) return;
        showLocationFetchProgress();
        // Progress is shown first so it stays visible while the asynchronous fetch runs.
        // onLocationFetched receives the finished task, whether it succeeded or failed.
        LocationHelper.getLocation(getContext()).continueWith(task -> onLocationFetched(task));
    }

    public void recordVideo() {
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The output uri is kept in a field because the capture result does not return it. The
        // code that handles request code 25 reads it from here.
        videoFileUri = getOutputMediaFileUri();
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoFileUri);
        captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); //reduce video quality
        // The result arrives in the activity's onActivityResult with request code 25, which must
        // match the handler there.
        getAppCompactActivity().startActivityForResult(captureIntent, 25);
    }

    /**
     * When canShare is set, this shows the PDF, share, OK and location-leader variant. Otherwise
     * it shows the OK and share variant. callShowPopup is passed only to the second variant.
     */
    public void showFormSubmitDialog(final boolean callShowPopup) {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                if (canShare) {
                    AlertDialogHelper.showTitleMessageDialogForm(getContext(),
                            R.string.make_pdf, R.string.share, R.string.ok,
                            R.string.success,
                            R.string.form_submitted_successfully,
                            true, false,true,
                            new AlertDialogHelper.OKCancelThirdBtnListenerLocationLeader() {
                                @Override
                                public void onFirstBtnClicked() {
                                    onSaveAndSharePdfClicked();
                                }

                                @Override
                                public void onSecondBtnClicked() {
                                    if (listener != null) {
                                        listener.onShareClicked();
                                    }
                                }

                                @Override
                                public void onThirdBtnClicked() {
                                    // With no listener, the OK button does nothing and the
                                    // gamification popup is not shown.
                                    if (listener != null) {
                                        onBackPressed();
                                        callShowGamificationPopup();

                                    }
                                }

                                @Override
                                public void onLocationBtnClicked() {
                                    notifyLocationLeaders();
                                }
                            });
                } else {
                    AlertDialogHelper.showTitleMessageDialogForm(getContext(), R.string.ok, R.string.share,
                            R.string.success, R.string.form_submitted_successfully, callShowPopup, false,
                            new AlertDialogHelper.OkCancelListener() {
                                @Override
                                public void onCancelClicked() {
                                    if (listener != null) {
                                        listener.onShareClicked();
                                    }
                                }

                                @Override
                                public void onOkClicked() {
                                    // Leaves the form before the gamification toast is shown.
                                    onBackPressed();
                                    callShowGamificationToast();

                                }

                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Called repeatedly as an upload reports progress. mProgressBar doubles as the "dialog is
     * open" marker: while it is set, calls only move the bar, and a successful 100 dismisses the
     * dialog and clears it so the next upload builds a fresh one. Once either cancel flag is set,
     * every later update is ignored.
     */
    public void showProgressDialog(int progress, String title, boolean isFailed, boolean isVideoUpload) {
        if(isVideoUploadCancelled){
            return;
        }
        if(isOtherFileUploadCancelled){
            return;
        }

        if (mProgressBar != null) {
            updateProgress(progress);
            if (progress == 100 && !isFailed) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mProgressBar = null;
                }
            }
            return;
        }
        // No dialog is open here. A successful 100 only closes any leftover dialog and never
        // creates a new one, so a late final update does not flash an empty dialog.
        if (progress == 100 && !isFailed) {
            if (mDialog != null) {
                mDialog.dismiss();
            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_progress_percentage, null);
            TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.progress_title);
           Button tvCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);
            if (title != null && !title.isEmpty()) {
                tvTitle.setText(title);
            }
            // A failed upload reuses the same layout with the title and button relabelled. The
            // button still runs the cancel handler below, so tapping OK also stops the service and
            // sets a cancel flag.
            if (isFailed) {
                tvTitle.setText(R.string.failed);
                tvCancel.setText(R.string.ok);
            }
            if (tvCancel != null) {
                tvCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is set before stopService so that progress updates still
                        // arriving from the stopping service are dropped by the checks at the top.
                        if (isVideoUpload) {
                            isVideoUploadCancelled = true;
                            Intent cancelVideoUploadService = new Intent(getContext(), VideoUploadService.class);
                            getContext().stopService(cancelVideoUploadService);
                            Log.d("cancelservice","video");
                        }else{
                            isOtherFileUploadCancelled = true;
                            Intent cancelVideoUploadService = new Intent(getContext(), OtherFileUploadService.class);
                            getContext().stopService(cancelVideoUploadService);
                            Log.d("cancelservice","pdf");
                        }

                        showToast(getContext().getString(R.string.cancelling));

                        // dismiss progress dialog after delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar = null;
                                if(mDialog != null)
                                    mDialog.dismiss();
                            }
                        }, 1000);
                    }
                });
            }
            mProgressBar = (ProgressBar) dialogLayout.findViewById(R.id.progressBar);
            mProgressBar.setProgress(progress);
            builder.setView(dialogLayout);
            mDialog = builder.create();
            // The dialog can close only through its button or a successful 100, never by back
            // press or an outside tap.
            mDialog.setCancelable(false);
            if (mDialog != null && mDialog.getWindow() != null) {
                try {
                    mDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * This asks the form page to send the response for the field still being edited. It is skipped
     * while editing a submitted form, and the JavaScript result is discarded.
     */
    public void submitLastInputFieldResponse() {
        if (!isEditingSubmittedForm) {
            Log.d("formOnbackpressed", "onbackpressed");
            if (wvForm != null) {
                LogUtils.LOGD("checkEvaluate","1966");
                wvForm.evaluateJavascript("javascript:getLastResponseEdit()", null);
            }
        }
    }

    private void onLocationRequested(final boolean submitAfter) {

        if (!PermissionDialogHelper.checkLocationPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setLocationPermission(true)
                    .build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(R.string.location_permission_required));
            return;
        }
        // Unlike raiseLatLong, this path uses the result of showLocationAlert and stops when it
        // returns false.
        if (!showLocationAlert(getContext())) return;
        showLocationFetchProgress();
        // submitAfter is passed through so that any submission waits until the location has been
        // fetched.
        LocationHelper.getLocation(getContext()).continueWith(task -> onLocationFetchedForRequest(submitAfter, task));

    }

    /**
     * A single picked image goes to the annotation editor with request code 106. The original uri,
     * the bitmap and the target edited file are kept in fields for when that result comes back.
     * Two or more images are uploaded or saved directly. A null or empty list does nothing.
     */
    private void onMediaPickedCalled(ArrayList<Uri> mMedia, ArrayList<Bitmap> bitmapArrayList) {
        if (mMedia != null && mMedia.size() == 1) {
            Uri imageFile = mMedia.get(0);
            mEditSelectedImage = true;
            Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
            intent.putExtra("image_uri", imageFile);
            intent.putExtra("is_gallery_img", true);
            cameraImageFile = new File(imageFile.toString());
            cameraImageUri = imageFile;
            // Assumes bitmapArrayList has at least as many entries as mMedia.
            notEditedImageBitMap = bitmapArrayList.get(0);
            editedImageFile = FileHelper.getEditedFile(getContext(), "Submit Form");
            Uri destinationUri = Uri.fromFile(editedImageFile);
            String path = destinationUri.getPath();
            intent.putExtra("edited_image_path", path);
            getAppCompactActivity().startActivityForResult(intent, 106);
        } else {
            if (mMedia != null && mMedia.size() > 0) {
                // isShouldUpload selects between uploading now and only saving the bitmaps.
                if (isShouldUpload) {
                    Log.d("formview.txt", "1 on media selected");
                    // The uris are copied into a new list before being handed to the submit call.
                    submitArrayOfResponseBitMaps(new ArrayList<>(mMedia), bitmapArrayList, mContentResponseId, "imageType", ".jpg");
                } else {
                    Log.d("formview.txt", "2 on media selected");
                    saveImageBitmaps(bitmapArrayList);
                }
            }
        }
    }

    /**
     * Submitting needs a non-empty form key. Without one, the call is logged and ignored.
     */
    private void onSubmitClicked(final boolean submitAfter) {
        if (formKey == null || formKey.isEmpty()) {
            LogUtils.LOGE("formview.txt", "formKey null or empty");
            return;
        }
        // The keyboard is closed first so it does not stay over any permission, location or
        // progress dialog that follows.
        dismissKeyBoard();
        // When location capture is required, submission goes through the location request and
        // waits for the fetch to finish.
        if (isCaptureLocation) {
            onLocationRequested(submitAfter);
        } else {
            submitForm(submitAfter);
        }
   }

}
