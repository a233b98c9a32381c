/*
 * Custom layout that collects a task's title, optional external id, description, planned start,
 * due date and one optional photo, then creates the task in Firebase and passes it on to a share
 * step. The host activity has to forward its activity results, back presses and destruction to
 * onActivityResult, onBackPressed and onDestroy, because the camera, gallery and annotation
 * screens are started on that activity. Planned start and due are kept twice: as
 * year/month/day/hour/minute fields and as millisecond values, which the refresh methods rebuild
 * from the fields and the time picker checks against each other. Submission runs createTaskNugget,
 * then addTaskAt, then either an image upload followed by createSharedTask or an offline remark,
 * and ends in launchShareActivity. The result handlers set the photo state (imageUri,
 * cameraImagePath, fromCamera), which is read when the image bytes are fetched for upload.
 */
package com.renrirel.knownuggetssdk.views.task;

import app.dialog.DatePickerFragment;

import callbacks.UploadCallback;

import mediaselection.PickedImages;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.task.TaskFbHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.modelClasses.CreateTaskObject;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for every tappable child; onClick dispatches by view id.
 */
public class NewTaskView extends RelativeLayout implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView viewNameLabel;
    private TextView dueDateLabel;
    private TextView plannedStartDateLabel;
    private TextView titleLabel;
    private TextView taskIdLabel;
    private TextView plannedStartDateView;
    private TextView dueDateView;
    private EditText taskIdInput;
    private TextView sendView;
    private EditText titleInput;
    private EditText descriptionInput;
    private LinearLayout attachmentLayout;
    private RelativeLayout thumbnailLayout;
    private SimpleDraweeView thumbnailView;
    private ImageView removeDateButton;
    private ImageView removePlannedStartButton;
    private AlertDialog progressDialog;
    private TextView progressMessageView;
    private TextView progressTitleView;
    private Button cancelButton;
    /**
     * Holds the single task built by submitTask; later steps index it by position, which is 0 in
     * every call here.
     */
    private List<CreateTaskObject> taskObjects = new ArrayList<>();
    /**
     * Elapsed-realtime stamp of the last accepted tap, used by onClick to drop rapid repeats.
     */
    private long lastClickTime = 0;
    /**
     * Uri picked from the gallery, kept apart from imageUri and saved with the view state.
     */
    private Uri selectedImageUri;
    /**
     * File the camera app writes into; the annotation and edited-image handlers read it
     * afterwards.
     */
    private File cameraImageFile;
    /**
     * Uri attached to the task on submit; null means the task is created without a photo.
     */
    private Uri imageUri;
    /**
     * Passed to getByteArrayFromUri to choose how the bytes are read: true after camera and
     * annotation results, false after gallery results.
     */
    private boolean fromCamera;
    /**
     * Path of the camera or annotated image, handed to the byte reader together with imageUri.
     */
    private String cameraImagePath;
    /**
     * Key returned when the task nugget is created; every later step (task entry, upload, share
     * bundle) uses it.
     */
    private String nuggetKey;
    /**
     * Non-null only when the hosting context implements OnTaskUploadListener; it then replaces the
     * ShareActivity launch.
     */
    private OnTaskUploadListener uploadListener;
    /**
     * Set to null in onDestroy; the upload callbacks check for null before using it.
     */
    private TaskFbHelper taskFbHelper = new TaskFbHelper();
    /**
     * Target file that the annotation screen writes the edited image into.
     */
    private File editedImageFile;
    private Activity activity;
    /**
     * Created just before createSharedTask runs, so that the cancel button can stop that call.
     */
    private CancellationTokenSource cancellationSource;
    //DatePicker
    private boolean plannedStartSelected = true;
    /**
     * Both selection flags start true because the constructor fills in default dates; the remove
     * buttons clear them, and submitTask refuses to continue while either one is false.
     */
    private boolean dueDateSelected = true;
    /**
     * Due date parts; selectedYear 0 marks a cleared due date.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Planned start date parts, filled from the current time by setDefaultPlannedStartTime.
     */
    private int plannedYear;
    private int plannedMonth;
    private int plannedDay;
    /**
     * Hour and minute of the due time, 24-hour, minute normally a multiple of 5.
     */
    private int dueHour;
    private int plannedHour;
    private int dueMinute;
    private int plannedMinute;
    /**
     * Epoch milliseconds; 0 until the constructor fills in the defaults.
     */
    private long plannedStartMillis = 0;
    private long dueMillis = 0;
    /**
     * Set once the task has been created, so onBackPressed no longer asks before discarding.
     */
    private boolean taskCreated = false;

    public NewTaskView(Context context) {
        super(context);
        this.activity = (Activity) context;
    }

    /**
     * Inflates the layout into this view, binds the widgets and then fills in the defaults;
     * planned start goes first because the default due date is derived from plannedStartMillis.
     */
    public NewTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity) context;
        if (context instanceof OnTaskUploadListener)
            uploadListener = (OnTaskUploadListener) context;
        LayoutInflater.from(getContext()).inflate(AppResources.layout.view_new_task, this, true);
        bindViews();
        setupToolbar();
        setDefaultPlannedStartTime();
        setDefaultPlannedStart();
        // Header labels arrive asynchronously from the organisation config; only a non-null list
        // relabels the fields.
        getTaskHeaders().continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(Task<ArrayList<String>> task) {
                if (task.getResult() != null) {
                    setCustomLable(task.getResult());
                }
                return null;
            }
        });
        ColorUtil.setToolbarTitleColor(getContext(), viewNameLabel);
        ColorUtil.setToolbarTitleColor(getContext(), sendView);
    }

    /**
     * Maps header entries by index: 0 task id, 1 title, 2 planned start, 3 due; entries past index
     * 3 are ignored and an empty list keeps the layout's labels. Example: ["Ref", "Name"] sets the
     * hint "Enter Ref (optional)" and relabels only the first two fields.
     */
    private void setCustomLable(ArrayList<String> result) {
        if (result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                if (i == 0) {
                    taskIdLabel.setText(result.get(i));
                    taskIdInput.setHint("Enter " + result.get(i) + " (optional)");
                } else if (i == 1) {
                    titleLabel.setText(result.get(i));
                    titleInput.setHint("Enter " + result.get(i) + " (optional)");
                } else if (i == 2) {
                    plannedStartDateLabel.setText(result.get(i));
                } else if (i == 3) {
                    dueDateLabel.setText(result.get(i));
                }
            }
        }
    }

    /**
     * Request codes match the screens started here: 24 is the camera capture from
     * openCameraIntent, 115 the annotation screen from handleAnnotationResult, 25 the gallery
     * chooser from showPhotoPicker. Unknown codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 23:
                handleMultiPickResult(data);
                break;
            case 25:
                fromCamera = false;
                handleGalleryResult(resultCode, data);
                break;
            case 112:
                fromCamera = false;
                handleImageCaptureResult(resultCode, data);
                break;
            // A successful camera capture does not show the photo yet; it continues to the
            // annotation screen first.
            case 24:
                fromCamera = true;
                handleAnnotationResult(resultCode, data);
                break;
            case 115:
                fromCamera = true;
                handleEditedImageResult(resultCode, data);
                break;
        }
    }

    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * Returns 0 when the due date was cleared (clearDueDate resets selectedYear), otherwise
     * dueMillis unchanged.
     */
    private long getEndDate() {
        if (selectedYear == 0) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dueMillis);
        return calendar.getTimeInMillis();
    }

    private long getPlannedStartDate() {
        if (selectedYear == 0) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(plannedStartMillis);
        return calendar.getTimeInMillis();
    }

    /**
     * Asks first only when a text field has content and no task has been created; otherwise the
     * host finishes at once. An exception while showing the dialog is swallowed and the screen
     * stays open.
     */
    public void onBackPressed() {
        if (hasUnsavedInput() && !taskCreated) {
            try {
                AlertDialogHelper.showDiscardDialog(getContext(), AppResources.string.discard, AppResources.string.cancel, AppResources.string.discard_task_creation, AppResources.string.discard_task_msg, true, true, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        getAppCompactActivity().finish();
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                });
            } catch (Exception ignored) {
            }
        } else {
            getAppCompactActivity().finish();
        }
    }


    @Override
    public void onClick(View v) {
        // Ignores taps within 1000 ms of the last accepted one: with lastClickTime at 5000, a tap
        // at 5600 is dropped and a tap at 6000 goes through.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        // Each date's label and value view open the same picker, so both ids are checked.
        if (v.getId() == AppResources.id.llAttachment) {
            onAttachmentClicked();
        } else if (v.getId() == AppResources.id.ivRemove) {
            clearThumbnail();
        } else if (v.getId() == AppResources.id.tvSend) {
            submitTask();
        } else if (v.getId() == AppResources.id.tvSelectDueDateLabel || v.getId() == AppResources.id.tvSelectDueDate) {
            showDueDatePicker();
        } else if (v.getId() == AppResources.id.tvSelectPlannedStartDateLabel || v.getId() == AppResources.id.tvSelectPlannedStartDate) {
            showPlannedStartDatePicker();
        } else if (v.getId() == AppResources.id.ivRemoveDate) {
            clearDueDate();
        } else if (v.getId() == AppResources.id.ivRemovePlannedStartDate) {
            clearPlannedStartDate();
        }
    }

    /**
     * The host has to call this. It deletes the temporary image files and detaches the upload
     * callback; after taskFbHelper is nulled, later upload and createSharedTask callbacks skip
     * their helper calls.
     */
    public void onDestroy() {
        deleteLocalFiles();
        if (taskFbHelper != null) {
            taskFbHelper.removeFileUploadListener();
            taskFbHelper = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            imageUri = bundle.getParcelable("imageUri");
            selectedImageUri = bundle.getParcelable("selectedImageUri");
            editedImageFile = (File) bundle.getSerializable("editedImageFile");
            cameraImageFile = (File) bundle.getSerializable("cameraImageFile");
            selectedYear = bundle.getInt("sYear");
            selectedMonth = bundle.getInt("sMonth");
            selectedDay = bundle.getInt("sDay");
            state = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        bundle.putParcelable("imageUri", imageUri);
        bundle.putParcelable("selectedImageUri", selectedImageUri);
        bundle.putSerializable("editedImageFile", editedImageFile);
        bundle.putSerializable("cameraImageFile", cameraImageFile);
        bundle.putInt("sYear", selectedYear);
        bundle.putInt("sMonth", selectedMonth);
        bundle.putInt("sDay", selectedDay);
        return bundle;
    }

    /**
     * Stores the picked date in the planned or due fields and then opens the time picker for the
     * same target, which decides whether the combined date and time is accepted. If the fragment
     * cannot be shown, a toast appears instead.
     */
    private void showDatePicker(final boolean plannedStart) {
        try {
            DatePickerFragment datePickerFragment = DatePickerFragment.newInstance();
            datePickerFragment.setListener(new DatePickerFragment.OnDatePickedListener() {
                @Override
                public void onDatePicked(DatePicker view, int year, int month, int day) {
                    if (plannedStart) {
                        plannedStartSelected = true;
                        plannedYear = year;
                        plannedMonth = month;
                        plannedDay = day;
                        showDueTimePicker(true);
                    } else {
                        dueDateSelected = true;
                        selectedYear = year;
                        selectedMonth = month;
                        selectedDay = day;
                        showDueTimePicker(false);
                    }
                }
            });
            datePickerFragment.show(getAppCompactActivity().getSupportFragmentManager(), "DatePickerFragment");
        } catch (Exception e) {
            showToast("Couldn't open date picker");
        }
    }

    /**
     * Opens a time picker for either planned start or due, and checks and rounds the picked time
     * before storing it.
     */
    private void showDueTimePicker(final boolean plannedStart) {
        try {
            Calendar c = Calendar.getInstance();
            if (plannedStart) {
                c.setTimeInMillis(System.currentTimeMillis());
            } else {
                // The due picker starts at planned start plus 5 minutes; Calendar is lenient, so
                // minute 55 plus 5 shows as the next hour at :00.
                c.set(plannedYear, plannedMonth, plannedDay, plannedHour, plannedMinute + 5);
            }
            TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    if (plannedStart) {
                        Calendar calendar = Calendar.getInstance();
                        Calendar currentCalendar = Calendar.getInstance();
                        // Combines the planned date with the picked time; seconds and milliseconds
                        // stay those of the current time.
                        calendar.set(plannedYear, plannedMonth, plannedDay);
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // Accepts only a time that is not before now; the check uses the minute
                        // before rounding, and rounding only moves the time later.
                        if (calendar.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
                            plannedHour = hourOfDay;
                            // Rounds the minute up to a multiple of 5: 7 becomes 10, 10 stays 10,
                            // 58 becomes 60, which Calendar rolls into the next hour.
                            plannedMinute = (int) (Math.ceil(minute / 5.0) * 5);
                            calendar.set(Calendar.MINUTE, plannedMinute);
                            plannedStartMillis = calendar.getTimeInMillis();
                            refreshPlannedStartLabel();
                            // If the due time no longer falls after planned start, the due date is
                            // reset to the day after planned start at 23:55.
                            if (dueMillis <= plannedStartMillis) {
                                setDefaultPlannedStart();
                            }
                        } else {
                            showToast(getContext().getString(AppResources.string.check_date));
                        }
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(selectedYear, selectedMonth, selectedDay);
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // The due time has to be strictly after plannedStartMillis: with planned
                        // start at 10:10, a due time of 10:10 on the same day is refused.
                        if (plannedStartMillis < calendar.getTimeInMillis()) {
                            dueHour = hourOfDay;
                            dueMinute = (int) (Math.ceil(minute / 5.0) * 5);
                            calendar.set(Calendar.MINUTE, dueMinute);
                            dueMillis = calendar.getTimeInMillis();
                            refreshDueDateLabel();
                        } else {
                            showToast(getContext().getString(AppResources.string.check_date));
                        }
                    }
                }
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
            timePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleImageCaptureResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isEdited = data.getBooleanExtra("is_edited", false);
                if (isEdited) {
                    setImageThumbnail(Uri.fromFile(editedImageFile));
                    imageUri = Uri.fromFile(editedImageFile);
                } else {
                    setImageThumbnail(selectedImageUri);
                    imageUri = Uri.fromFile(editedImageFile);
                }
            }
        } else {
            if (selectedImageUri != null) {
                setImageThumbnail(selectedImageUri);
                imageUri = Uri.fromFile(editedImageFile);
            }
        }
    }

    /**
     * Swaps the attachment button for the thumbnail; a null uri changes nothing. Loader failures
     * are printed and leave the thumbnail area visible but empty.
     */
    private void setImageThumbnail(Uri localImageUri) {
        if (localImageUri != null) {
            thumbnailLayout.setVisibility(VISIBLE);
            attachmentLayout.setVisibility(View.GONE);
            try {
                ImageLoaderUtils.setProgressiveTaskThumbnail(thumbnailView, localImageUri, 1024, 720);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        if (progressMessageView != null) {
            progressMessageView.setText(message);
        }
    }

    /**
     * The null check lets this run whether or not a progress dialog exists.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only the due date remove button starts hidden. This view handles clicks for every tappable
     * child, and the photo remove button is held only locally.
     */
    private void bindViews() {
        toolbar = findViewById(AppResources.id.toolbar);
        viewNameLabel = findViewById(AppResources.id.tvViewName);
        dueDateLabel = findViewById(AppResources.id.tvSelectDueDateLabel);
        plannedStartDateLabel = findViewById(AppResources.id.tvSelectPlannedStartDateLabel);
        titleLabel = findViewById(AppResources.id.tvTitleLabel);
        taskIdLabel = findViewById(AppResources.id.tvTaskId);
        plannedStartDateView = findViewById(AppResources.id.tvSelectPlannedStartDate);
        dueDateView = findViewById(AppResources.id.tvSelectDueDate);
        taskIdInput = findViewById(AppResources.id.etTaskId);
        sendView = findViewById(AppResources.id.tvSend);
        titleInput = findViewById(AppResources.id.etTitle);
        descriptionInput = findViewById(AppResources.id.etDescription);
        attachmentLayout = findViewById(AppResources.id.llAttachment);
        thumbnailLayout = findViewById(AppResources.id.rlThumbnail);
        thumbnailView = findViewById(AppResources.id.ivThumbnail);
        removeDateButton = findViewById(AppResources.id.ivRemoveDate);
        removePlannedStartButton = findViewById(AppResources.id.ivRemovePlannedStartDate);
        ImageView clearPhotoButton = findViewById(AppResources.id.ivRemove);
        removeDateButton.setVisibility(GONE);
        attachmentLayout.setOnClickListener(this);
        clearPhotoButton.setOnClickListener(this);
        dueDateLabel.setOnClickListener(this);
        dueDateView.setOnClickListener(this);
        plannedStartDateLabel.setOnClickListener(this);
        plannedStartDateView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        removeDateButton.setOnClickListener(this);
        removePlannedStartButton.setOnClickListener(this);
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Not cancelable, so the user has to tap OK, which only closes it.
     */
    private void showAlertDialog(String title, String message) {
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(AppResources.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * True when the title, task id or description has non-whitespace text; dates and the photo are
     * not counted, so a photo alone does not bring up the discard prompt.
     */
    private boolean hasUnsavedInput() {
        return !(titleInput.getText().toString().trim().isEmpty()
                && taskIdInput.getText().toString().trim().isEmpty()
                && descriptionInput.getText().toString().trim().isEmpty());
    }

    /**
     * Reads the org config path tasks/uploadTemplateHeaders once, because the listener removes
     * itself on its first data callback. A list value is returned as it is; null or any other type
     * gives an empty list.
     */
    private Task<ArrayList<String>> getTaskHeaders() {
        final TaskCompletionSource<ArrayList<String>> taskCompletionSource = new TaskCompletionSource<>();
        String orgId = DataUtils.getOrganization(getContext());
        final DatabaseReference headersRef = Helper.clientOrgRef(getContext())
                .child(orgId).child("config").child("tasks").child("uploadTemplateHeaders");
        // keepSynced keeps this path in Firebase's local cache so the read can be served from it.
        headersRef.keepSynced(true);
        headersRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                headersRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    if (dataSnapshot.getValue() instanceof ArrayList) {
                        taskCompletionSource.setResult((ArrayList<String>) dataSnapshot.getValue());
                    } else {
                        (taskCompletionSource).setResult(new ArrayList<String>());
                    }
                } else {
                    taskCompletionSource.setResult(new ArrayList<String>());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * The photo picker appears only when both camera and storage permission are granted; otherwise
     * one dialog asks for whatever is missing, both together when neither is granted.
     */
    private void onAttachmentClicked() {
        dismissKeyboard();
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.task_camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.task_storage_permission_message));
        } else {
            showPhotoPicker();
        }
    }

    /**
     * Zeroing selectedYear makes getEndDate return 0, and the cleared flag makes submitTask ask
     * for a due date.
     */
    private void clearDueDate() {
        dueDateSelected = false;
        removeDateButton.setVisibility(GONE);
        dueDateView.setText(AppResources.string.select_due_date);
        dueDateView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.et_hint_text_color));
        selectedYear = 0;
        selectedMonth = 0;
        selectedDay = 0;
    }

    /**
     * Resets the planned start to its prompt text; submitTask then refuses until a new planned
     * start is picked.
     */
    private void clearPlannedStartDate() {
        plannedStartSelected = false;
        removePlannedStartButton.setVisibility(GONE);
        plannedStartDateView.setText(AppResources.string.select_planned_start_date_required);
        plannedStartDateView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.et_hint_text_color));
        plannedYear = 0;
        plannedMonth = 0;
        plannedDay = 0;
    }

    /**
     * Checks in order: title, then planned start, then due; the first failure shows its dialog and
     * stops. The missing-field messages use the current labels, which may come from the org
     * headers.
     */
    private void submitTask() {
        if (titleInput.getText().toString().trim().equals("") || titleInput.getText().toString().trim().isEmpty()) {
            showTitleMessageDialog(AppResources.string.ir_title_title, AppResources.string.nugget_title_message);
            return;
        }
        if (!plannedStartSelected) {
            showAlertDialog("Field Required", "Please select " + plannedStartDateLabel.getText().toString());
            return;
        }
        if (!dueDateSelected) {
            showAlertDialog("Field Required", "Please select " + dueDateLabel.getText().toString());
            return;
        }
        CreateTaskObject taskObject = new CreateTaskObject();
        taskObject.setTaskDescription(descriptionInput.getText().toString().trim());
        taskObject.setUri(imageUri);
        taskObject.setCameraImagePath(cameraImagePath);
        // Clearing first keeps exactly one entry, so index 0 in later steps always refers to this
        // task.
        taskObjects.clear();
        taskObjects.add(taskObject);
        createTaskNugget();
    }

    private void showDueDatePicker() {
        showDatePicker(false);
    }

    private void showPlannedStartDatePicker() {
        showDatePicker(true);
    }

    /**
     * Removes the photo from the next submit; the files themselves stay until deleteLocalFiles
     * runs.
     */
    private void clearThumbnail() {
        attachmentLayout.setVisibility(View.VISIBLE);
        thumbnailLayout.setVisibility(GONE);
        imageUri = null;
        cameraImagePath = null;
    }

    private void showCreatedGamificationPopup() {
        showGamificationAlert();
    }

    /**
     * Does nothing when no app can handle image capture. The FileProvider authority is the package
     * name plus ".provider" and must match the app's declared provider; the camera writes into
     * cameraImageFile, and the result returns through the host as code 24.
     */
    private void openCameraIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            cameraImageFile = FileHelper.getFile(getContext(), "New Task");
            if (cameraImageFile != null) {
                cameraImagePath = cameraImageFile.getAbsolutePath();
                imageUri = FileProvider.getUriForFile(
                        getContext(),
                        getContext().getApplicationContext().getPackageName() + ".provider",
                        cameraImageFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                pictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(pictureIntent, 24);
            } else {
                showToast(getContext().getString(AppResources.string.cannot_create_file));
            }
        }
    }

    /**
     * Item 0 opens the camera and item 1 a gallery chooser that returns as code 25; any other item
     * does nothing.
     */
    private void showPhotoPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(getContext().getResources().getStringArray(AppResources.array.photo_picker_choices), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openCameraIntent();
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        activity.startActivityForResult(Intent.createChooser(intent, "Select Image"), 25);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Rebuilds dueMillis from the due fields instead of keeping the stored value; seconds and
     * milliseconds come from the current time. Calendar is lenient, so a minute of 60 becomes the
     * next hour, and the pattern hh:mm a shows hour 23, minute 55 as 11:55 PM.
     */
    private void refreshDueDateLabel() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth);
        calendar.set(Calendar.DATE, selectedDay);
        calendar.set(Calendar.HOUR_OF_DAY, dueHour);
        calendar.set(Calendar.MINUTE, dueMinute);
        dueMillis = calendar.getTimeInMillis();
        if (dueDateView != null) {
            String dateStr = "";
            try {
                dateStr = DateFormat.format("dd MMM yyyy, hh:mm a", calendar.getTimeInMillis()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dueDateView.setText(dateStr);
            dueDateView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.secondaryTextColor));
        }
    }

    /**
     * Same rebuild for planned start: plannedStartMillis is recomputed from the planned fields and
     * then formatted into the label.
     */
    private void refreshPlannedStartLabel() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, plannedYear);
        calendar.set(Calendar.MONTH, plannedMonth);
        calendar.set(Calendar.DATE, plannedDay);
        calendar.set(Calendar.HOUR_OF_DAY, plannedHour);
        calendar.set(Calendar.MINUTE, plannedMinute);
        plannedStartMillis = calendar.getTimeInMillis();
        if (plannedStartDateView != null) {
            String dateStr = "";
            try {
                dateStr = DateFormat.format("dd MMM yyyy, hh:mm a", calendar.getTimeInMillis()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            plannedStartDateView.setText(dateStr);
            plannedStartDateView.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.secondaryTextColor));
        }
    }

    /**
     * Sets the default due date to the day after plannedStartMillis at 23:55. Trace: minute 50
     * rounds to 50, plus 5 gives 55, and selectedDay is day plus 1, which the lenient Calendar
     * rolls into the next month at month end. refreshDueDateLabel then recomputes dueMillis from
     * these fields and replaces the value computed here.
     */
    private void setDefaultPlannedStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(plannedStartMillis);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedDay = selectedDay + 1;

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 50);

        selectedMonth = calendar.get(Calendar.MONTH);
        selectedYear = calendar.get(Calendar.YEAR);
        dueHour = calendar.get(Calendar.HOUR_OF_DAY);
        dueMinute = (int) (Math.ceil(calendar.get(Calendar.MINUTE) / 5.0) * 5);
        dueMinute = dueMinute + 5;
        calendar.set(Calendar.MINUTE, dueMinute);
        dueMillis = calendar.getTimeInMillis();
        refreshDueDateLabel();
    }

    /**
     * Defaults planned start to now with the minute rounded up to a multiple of 5, so 10:07
     * becomes 10:10. plannedStartMillis holds the exact current time only until
     * refreshPlannedStartLabel rebuilds it from the rounded fields.
     */
    private void setDefaultPlannedStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        plannedDay = calendar.get(Calendar.DAY_OF_MONTH);
        plannedMonth = calendar.get(Calendar.MONTH);
        plannedYear = calendar.get(Calendar.YEAR);
        plannedHour = calendar.get(Calendar.HOUR_OF_DAY);
        plannedMinute = (int) (Math.ceil(calendar.get(Calendar.MINUTE) / 5.0) * 5);
        plannedStartMillis = calendar.getTimeInMillis();
        refreshPlannedStartLabel();
    }

    /**
     * The navigation icon goes through onBackPressed so the discard prompt applies. Failures, for
     * example a host that is not an AppCompatActivity, are swallowed; SOFT_INPUT_STATE_HIDDEN
     * keeps the keyboard closed when the screen opens.
     */
    private void setupToolbar() {
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setHomeButtonEnabled(true);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            if (getAppCompactActivity().getWindow() != null) {
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Used on the path without a photo. It sets taskCreated before launchShareActivity so that the
     * onBackPressed call there finishes without asking.
     */
    private void showGamificationAlert() {
        Nugget nugget = new Nugget();
        nugget.setKey(nuggetKey);
        nugget.setClassificationType("tasklist");
        nugget.setType("tasklist_shared");
        GamificationPopupUtils.showGamificationAlert(getContext(), nugget, "toast", getContext().getString(AppResources.string.gam_task_create), "created", new GamificationPopupUtils.GamificationPopupListener() {
            @Override
            public void onOkClicked() {

            }
        });
        taskCreated = true;
        launchShareActivity();
    }

    /**
     * Shows the upload title and cancel button once an upload starts; either may be absent.
     */
    private void showUploadViews() {
        if (progressTitleView != null) {
            progressTitleView.setVisibility(View.VISIBLE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A host that listens (OnTaskUploadListener) opens its own share screen. Otherwise the current
     * screen is finished first; finish is asynchronous, so starting the share screen from this
     * context still works. ShareActivity reads these extra keys.
     */
    private void launchShareActivity() {
        if (uploadListener != null) {
            uploadListener.taskUploaded(nuggetKey, getTaskViewBundle());
            return;
        }
        // taskCreated is already true on both paths that reach here, so this finishes the host
        // without the discard dialog.
        onBackPressed();
        Intent intent = new Intent(getContext(), ShareActivity.class);
        intent.putExtra("nuggetId", nuggetKey);
        intent.putExtra("authorId", Helper.getUserUid());
        intent.putExtra("classificationType", "tasks");
        intent.putExtra("toolbar_title", "task");
        intent.putExtra("isFromTask", true);
        intent.putExtra("taskViewBundle", getTaskViewBundle());
        intent.putExtra("isIssueCreate", true);
        getContext().startActivity(intent);
    }

    /**
     * Uses the single result uri if there is one, otherwise the first clip item; if neither
     * exists, imageUri keeps its previous value and that is shown again.
     */
    private void handleGalleryResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                if (data.getData() != null) {
                    selectedImageUri = data.getData();
                    imageUri = selectedImageUri;
                } else if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                    selectedImageUri = data.getClipData().getItemAt(0).getUri();
                    imageUri = selectedImageUri;
                }
                setImageThumbnail(imageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the file with the media scanner so that gallery apps list it; a null file is only
     * logged.
     */
    private void scanMediaFile(File mediaFile) {
        if (mediaFile != null) {
            MediaScannerConnection.scanFile(getContext(), new String[]{mediaFile.getAbsolutePath()}, null, null);
        } else {
            LogUtils.LOGE("CreateTasksView", "scanFile() failed because file is null");
        }
    }

    /**
     * Skipped while the host is finishing; both buttons only close the dialog, and any exception
     * is swallowed.
     */
    private void showTitleMessageDialog(int title, int message) {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), AppResources.string.ok, AppResources.string.no, title, message, false, false, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                    }


                    @Override
                    public void onCancelClicked() {

                    }
                });
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * First step of submission: creates the task nugget with classification "tasks", an empty
     * list, the due and planned milliseconds and the trimmed task id, then adds the task entry at
     * position 0. If the call is cancelled or fails, an error is shown and the chain stops.
     */
    private void createTaskNugget() {
        TaskFbHelper.createTaskNuggetOffline(getContext(), titleInput.getText().toString().trim(), descriptionInput.getText().toString().trim(), "tasks", false, new ArrayList<>(), dueMillis, plannedStartMillis, taskIdInput.getText().toString().trim()).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    dismissProgress();
                    showAlertDialog(getContext().getString(AppResources.string.error), getContext().getString(AppResources.string.unable_to_create_task));
                } else {
                    nuggetKey = task.getResult();
                    addTaskAt(0);
                }
                return null;
            }
        });
    }

    /**
     * Adds the title as the task at position, then continues based on the photo. With a uri the
     * image is uploaded and the description goes out afterwards with createSharedTask. Without
     * one, the description, if any, is saved as an offline remark and the created popup is shown.
     * A false result stops without any message; a fault is rethrown so that the returned task
     * fails.
     */
    private void addTaskAt(final int position) {
        Nugget nugget = new Nugget();
        nugget.setKey(nuggetKey);
        TaskFbHelper.addTaskToNugget(getContext(), nuggetKey, titleInput.getText().toString().trim(), null, position).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if (task.isFaulted()) {
                    dismissProgress();
                    throw task.getError();
                } else if (task.getResult()) {
                    // The first and third branches both upload, and the other two both end in the
                    // remark and popup; addTaskRemarkOffline skips an empty description.
                    if (!taskObjects.get(position).getTaskDescription().isEmpty() && taskObjects.get(position).getUri() != null) {
                        uploadTaskImage(nugget, position);
                    } else if (!taskObjects.get(position).getTaskDescription().isEmpty() && taskObjects.get(position).getUri() == null) {
                        addTaskRemarkOffline(null, taskObjects.get(position).getTaskDescription(), nugget, position);
                        dismissProgress();
                        showCreatedGamificationPopup();
                    } else if (taskObjects.get(position).getTaskDescription().isEmpty() && taskObjects.get(position).getUri() != null) {
                        uploadTaskImage(nugget, position);
                    } else {
                        dismissProgress();
                        addTaskRemarkOffline(null, taskObjects.get(position).getTaskDescription(), nugget, position);
                        showCreatedGamificationPopup();
                    }
                }
                return null;
            }
        });

    }

    /**
     * Deletes up to three local images (the attached uri, the camera path and the edited file),
     * skipping each one that is null.
     */
    private void deleteLocalFiles() {
        if (imageUri != null) {
            FileHelper.deleteLocalImageFile(getContext(), imageUri);
        }
        if (cameraImagePath != null) {
            FileHelper.deleteLocalImageFile(getContext(), Uri.parse(cameraImagePath));
        }
        if (editedImageFile != null) {
            FileHelper.deleteLocalImageFile(getContext(), Uri.fromFile(editedImageFile));
        }
    }

    /**
     * After a successful capture, registers the photo and opens the annotation screen with the
     * source path and a fresh edited-file path; its result comes back as code 115. A cancelled
     * capture resets the thumbnail and drops the photo.
     */
    private void handleAnnotationResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (cameraImageFile != null) {
                scanMediaFile(cameraImageFile);

                Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
                intent.putExtra("image_path", Uri.fromFile(cameraImageFile).getPath());
                editedImageFile = FileHelper.getEditedFile(getContext(), "New Task");
                intent.putExtra("edited_image_path", Uri.fromFile(editedImageFile).getPath());
                activity.startActivityForResult(intent, 115);
            }
        } else {
            clearThumbnail();
        }
    }

    /**
     * Reads the image bytes, uploads them and, once the upload succeeds, creates the shared task
     * entry with the download URL and the description. A pause or failure ends with an alert, and
     * a failure also deletes the nugget created earlier.
     */
    private void uploadTaskImage(final Nugget nugget, final int position) {
        final UploadCallback uploadCallback = new UploadCallback() {
            @Override
            public void onProgress(double progress) {
                setProgressTextInDialog(progress);
            }

            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                dismissProgress();
                showAlertDialog(getContext().getString(AppResources.string.upload_cancelled), getContext().getString(AppResources.string.you_cancelled_photo_upload));
            }

            @Override
            public void onSucceed(String downloadUrl) {
                dismissProgress();
                if (taskFbHelper != null) {
                    // Each attempt gets a new token so the cancel button can stop
                    // createSharedTask.
                    cancellationSource = new CancellationTokenSource();
                    taskFbHelper.createSharedTask(getContext(), nugget, position, null, taskObjects.get(position).getTaskDescription(), downloadUrl, cancellationSource.getToken()).continueWith(new Continuation<DatabaseReference, Object>() {
                        @Override
                        public Object then(Task<DatabaseReference> task) {
                            // Cancelled: removes any partly written entry; failed: deletes the
                            // whole nugget; success: marks the task created and opens the share
                            // step. Local files are deleted in all three cases.
                            if (task.isCancelled()) {
                                if (taskFbHelper != null && task.getResult() != null) {
                                    taskFbHelper.deleteValue(task.getResult());
                                }
                                showAlertDialog(getContext().getString(AppResources.string.upload_cancelled), getContext().getString(AppResources.string.you_cancelled_photo_upload));
                            } else if (task.isFaulted()) {
                                dismissProgress();
                                if (taskFbHelper != null) {
                                    taskFbHelper.deleteNugget(getContext(), nugget.getKey());
                                }
                                showAlertDialog(getContext().getString(AppResources.string.error), getContext().getString(AppResources.string.unable_to_create_task));
                            } else {
                                dismissProgress();
                                taskCreated = true;
                                launchShareActivity();
                            }
                            deleteLocalFiles();
                            return null;
                        }
                    });
                }
            }

            @Override
            public void onFailed(Exception exception, UploadTask task) {
                dismissProgress();
                if (!NetworkUtils.isConnected(getContext())) {
                    dismissProgress();
                    showAlertDialog(getContext().getString(AppResources.string.upload_failed), getContext().getString(AppResources.string.unable_to_upload_task_photo) + getContext().getString(AppResources.string.please_connect_try_again));
                } else {
                    showAlertDialog(getContext().getString(AppResources.string.upload_cancelled), getContext().getString(AppResources.string.you_cancelled_photo_upload));
                }
                if (task != null) {
                    task.cancel();
                }
                if (taskFbHelper != null) {
                    taskFbHelper.deleteNugget(getContext(), nugget.getKey());
                }
            }

            public void onCancelled() {

            }
        };
        // Bytes come from the first entry, the only one; fromCamera and the camera path tell the
        // helper how to read the uri. A zero-length result starts no upload and shows nothing.
        if (taskObjects.get(0).getUri() != null) {
            TaskFbHelper.getByteArrayFromUri(getContext(), taskObjects.get(0).getUri(), fromCamera, taskObjects.get(0).getCameraImagePath()).continueWith(new Continuation<byte[], Object>() {
                @Override
                public Object then(Task<byte[]> task) {
                    if (task.isCancelled() || task.isFaulted()) {
                        dismissProgress();
                        showToast(getContext().getString(AppResources.string.error_occured));
                    } else if (task.getResult().length > 0) {
                        if (taskFbHelper != null) {
                            taskObjects.get(position).setTaskImage(task.getResult());
                            showUploadViews();
                            // Registers the callback, then starts the upload and keeps its handle
                            // for the cancel button.
                            taskFbHelper.setFileUploadListener(uploadCallback);
                            final UploadTask task1 = taskFbHelper.uploadSharedTaskImage(getContext(), nugget, taskObjects.get(position).getTaskImage());
                            if (cancelButton != null) {
                                // Cancel undoes what has started so far: it deletes the nugget,
                                // cancels createSharedTask if it has begun and stops the upload,
                                // then shows the message that fits the connection state.
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (taskFbHelper != null) {
                                            taskFbHelper.deleteNugget(getContext(), nugget.getKey());
                                        }
                                        if (cancellationSource != null) {
                                            cancellationSource.cancel();
                                        }
                                        if (task1 != null) {
                                            task1.cancel();
                                        }
                                        dismissProgress();
                                        if (!NetworkUtils.isConnected(getContext())) {
                                            dismissProgress();
                                            showAlertDialog(getContext().getString(AppResources.string.upload_failed), getContext().getString(AppResources.string.unable_to_upload_task_photo) + getContext().getString(AppResources.string.please_connect_try_again));
                                        } else {
                                            showAlertDialog(getContext().getString(AppResources.string.upload_cancelled), getContext().getString(AppResources.string.you_cancelled_photo_upload));
                                        }
                                    }
                                });
                            }
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Uses the annotated file when is_edited is true and the original capture otherwise; a non-OK
     * result also falls back to the original, and OK without data shows nothing. cameraImagePath
     * is what submitTask passes to the byte reader, while imageUri still holds the FileProvider
     * uri set when the camera opened.
     */
    private void handleEditedImageResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            boolean isEdited = data.getBooleanExtra("is_edited", false);
            if (isEdited) {
                scanMediaFile(editedImageFile);
                setImageThumbnail(Uri.fromFile(editedImageFile));
                cameraImagePath = editedImageFile.getPath();
            } else {
                scanMediaFile(cameraImageFile);
                setImageThumbnail(Uri.fromFile(cameraImageFile));
                cameraImagePath = cameraImageFile.getPath();
            }

        } else {
            scanMediaFile(cameraImageFile);
            setImageThumbnail(Uri.fromFile(cameraImageFile));
            cameraImagePath = cameraImageFile.getPath();
        }
    }

    /**
     * Only the first picked uri is shown and attached.
     */
    private void handleMultiPickResult(Intent data) {
        if (data != null) {
            try {
                List<Uri> imageUris = PickedImages.obtainUris(data);
                if (imageUris != null && !imageUris.isEmpty()) {
                    setImageThumbnail(imageUris.get(0));
                    imageUri = imageUris.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: progress 42.6 rounds to 43 and shows as the uploaded text followed by "43%...".
     */
    private void setProgressTextInDialog(double progress) {
        if (progressTitleView != null) {
            progressTitleView.setText(AppResources.string.uploading_photo);
        }
        if (progressMessageView != null) {
            progressMessageView.setText(String.format("%s %d%%...", getContext().getString(AppResources.string.uploaded), Math.round(progress)));
        }
    }

    /**
     * Blank remarks are skipped; task progress is updated only when a taskId is given.
     */
    private void addTaskRemarkOffline(final String taskId, String remark, final Nugget nugget, final int position) {
        if (!remark.trim().isEmpty()) {
            TaskFbHelper.addSharedTaskRemarkWithoutInternet(getContext(), nugget, position, taskId, remark);
            if (taskId != null) {
                updateTaskProgressOffline(taskId, nugget, position);
            }
        }
    }

    private void updateTaskProgressOffline(String taskId, Nugget nugget, int position) {
        TaskFbHelper.updateSharedTaskProgressWithoutInternet(getContext(), nugget, position, taskId);
    }

    /**
     * Snapshot of the form for the share step: the key, now as creation time, the title, both
     * dates, the task id as ext id, the description as notes and the user's full name. Receivers
     * read the nugget, author, isFromFeed and classificationType keys.
     */
    private Bundle getTaskViewBundle() {
        Bundle bundle = new Bundle();
        User user = DataUtils.getUser(getContext());
        Nugget nugget = new Nugget();
        nugget.setKey(nuggetKey);
        nugget.setCreatedAt(new Date().getTime());
        nugget.setName(titleInput.getText().toString().trim());
        nugget.setPlannedStartDate(plannedStartMillis);
        nugget.setClassificationType("tasks");
        nugget.setDeadline(dueMillis);
        nugget.setExtId(taskIdInput.getText().toString().trim());
        nugget.setNotes(descriptionInput.getText().toString().trim());
        nugget.setAuthorName(user.getFirstName() + " " + user.getLastName());
        bundle.putSerializable("nugget", nugget);
        bundle.putSerializable("author", DataUtils.getUser(getContext()));
        bundle.putBoolean("isFromFeed", false);
        bundle.putString("classificationType", "tasks");
        return bundle;
    }

    private void dismissKeyboard() {
        if (activity != null) {
            Config.dismissKeyboard(activity);
        }
    }

    // Package access for the listeners declared in separate files
    static OnTaskUploadListener getUploadListener(NewTaskView view) {
        return view.uploadListener;
    }

    /**
     * These setters store values without rounding or checks; callers refresh the matching label
     * afterwards so the millisecond values are rebuilt.
     */
    static void setPlannedHour(NewTaskView view, int hour) {
        view.plannedHour = hour;
    }

    static void setPlannedMinute(NewTaskView view, int minute) {
        view.plannedMinute = minute;
    }

    static void setDueHour(NewTaskView view, int hour) {
        view.dueHour = hour;
    }

    static void setDueMinute(NewTaskView view, int minute) {
        view.dueMinute = minute;
    }

    static void updatePlannedStartLabel(NewTaskView view) {
        view.refreshPlannedStartLabel();
    }

    static void updateDueDateLabel(NewTaskView view) {
        view.refreshDueDateLabel();
    }

    static void toast(NewTaskView view, String msg) {
        view.showToast(msg);
    }

    /**
     * Returned so a listener can show the remove button once a value has been set.
     */
    static ImageView getRemoveDateButton(NewTaskView view) {
        return view.removeDateButton;
    }

    static ImageView getRemovePlannedStartButton(NewTaskView view) {
        return view.removePlannedStartButton;
    }

    /**
     * Implemented by the host activity to receive the created key and the form snapshot in place
     * of ShareActivity; the constructor picks it up only when the context implements it.
     */
    public interface OnTaskUploadListener {
        void taskUploaded(String shareNuggetKey, Bundle taskViewBundle);
    }

}
