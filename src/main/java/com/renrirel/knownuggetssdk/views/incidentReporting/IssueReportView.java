/*
 * Builds the issue form inside its host activity and chooses create or edit mode from the intent
 * extras. Issue types and severities load asynchronously through Bolts tasks whose continuations
 * run on the UI thread. The picker dialogs and photo results fill the selection fields, and
 * submitIssue or saveEdit reads them to write the issue and finish the activity. The host must
 * forward onActivityResult, onBackPressed and onPause, and must call cleanUpIncidentReportView
 * when it is destroyed.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.dialog.ItemFilterDialog;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.customViews.DropDownTextView;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.IssueReportHelper;
import com.renrirel.knownuggetssdk.fragments.IncidentTypesDialog;
import com.renrirel.knownuggetssdk.fragments.IssueSeverityDialog;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;
import com.renrirel.knownuggetssdk.modelClasses.IssueFbHelper;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssuePrefetchData;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssueType;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * "Report an issue" form: title, type, severity, location, description, photos and "notify
 * location leaders". The issue is written through IssueReportHelper and then handed to the
 * listener for sharing. With the "isIssueEdit" extra and a "nugget", only title, description,
 * severity and the leaders flag are edited, and the changes go back to the caller as the result.
 * The context must be an AppCompatActivity implementing IncidentReportViewListener.
 */
public class IssueReportView extends RelativeLayout implements View.OnClickListener {

    /**
     * Request codes compared in onActivityResult, so the host must forward requestCode unchanged.
     */
    private static final int REQUEST_CAMERA = 24;
    private static final int REQUEST_GALLERY = 25;
    /**
     * Checked before the picker opens and again for each added photo, because one multi-select
     * gallery result can go past it.
     */
    private static final int MAX_PHOTOS = 10;

    private TextView viewNameLabel;
    private EditText titleInput;
    private EditText descriptionInput;
    private LinearLayout typeLayout;
    private DropDownTextView typeView;
    private LinearLayout severityLayout;
    private DropDownTextView severityView;
    private LinearLayout locationLayout;
    private TextView locationView;
    private LinearLayout addMediaLayout;
    private LinearLayout imagesLayout;
    private CheckBox notifyLeadersBox;
    private TextView submitView;

    /**
     * Stays null when the context does not implement the interface, and then a created issue is
     * not handed on for sharing.
     */
    private IncidentReportViewListener listener;
    /**
     * Null while loading, and an empty list after a failed load or when no usable types exist;
     * showTypePicker and submitIssue treat the two cases differently.
     */
    private ArrayList<IssueType> issueTypes;
    /**
     * Null until a load returns at least one severity, and then sorted by order.
     */
    private ArrayList<IssueSeverity> severities;
    /**
     * Rebuilt from scratch on each tap on the location row.
     */
    private final ArrayList<ConfigLocation> locations = new ArrayList<>();
    private IssueType selectedType;
    /**
     * Name and color always change together, through setSeverity or from the edited nugget.
     */
    private String severity;
    private String severityColor;
    /**
     * A non-null name is required to submit, while the id stays null for the fallback "General"
     * entry.
     */
    private String locationName;
    private String locationId;
    /** Picked photos in the order they were added. */
    private final ArrayList<Uri> imageUris = new ArrayList<>();
    /** Camera files created here, deleted in cleanUpIncidentReportView. */
    private final ArrayList<File> cameraFiles = new ArrayList<>();
    /**
     * Only the most recent camera file; each openCamera call replaces it, so a result adds
     * whichever file was created last.
     */
    private File cameraFile;
    /**
     * True only when the "isIssueEdit" extra is set and a "nugget" is present.
     */
    private boolean isEdit;
    private Nugget editNugget;
    /**
     * Set after a successful create or save so that back presses skip the discard prompt.
     */
    private boolean issueCreated = false;
    /**
     * Elapsed time of the last handled click, used for the one-second debounce.
     */
    private long lastClickTime = 0;

    public IssueReportView(Context context) {
        super(context);
        init();
    }

    public IssueReportView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (getContext() instanceof IncidentReportViewListener) {
            listener = (IncidentReportViewListener) getContext();
        }
        LayoutInflater.from(getContext()).inflate(AppResources.layout.view_issue_report, this, true);
        bindViews();

        // Casts the context to Activity, so this view cannot be inflated outside an activity.
        Bundle extras = ((Activity) getContext()).getIntent().getExtras();
        if (extras != null && extras.getBoolean("isIssueEdit", false)) {
            editNugget = (Nugget) extras.getSerializable("nugget");
        }
        isEdit = editNugget != null;
        if (isEdit) {
            showEditForm();
        } else {
            // Types are loaded only for new issues, since the type field is hidden in edit mode.
            loadIssueTypes();
        }
        // Severities are loaded in both modes: edit mode needs the list for the picker, but the
        // default is applied only to new issues.
        loadSeverities();
    }

    private void bindViews() {
        viewNameLabel = findViewById(AppResources.id.tvViewName);
        titleInput = findViewById(AppResources.id.etTitle);
        descriptionInput = findViewById(AppResources.id.etDescription);
        typeLayout = findViewById(AppResources.id.llIncidentType);
        typeView = findViewById(AppResources.id.ddtvIncidentType);
        severityLayout = findViewById(AppResources.id.llSeverity);
        severityView = findViewById(AppResources.id.ddtvSeverity);
        locationLayout = findViewById(AppResources.id.llLocation);
        locationView = findViewById(AppResources.id.tvLocation);
        addMediaLayout = findViewById(AppResources.id.llAddMedia);
        imagesLayout = findViewById(AppResources.id.llImages);
        notifyLeadersBox = findViewById(AppResources.id.cb_notify_ll);
        submitView = findViewById(AppResources.id.tvSubmitIssue);
        typeView.setOnClickListener(this);
        severityView.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        addMediaLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    /**
     * Type, location and photos belong to the issue's own screen once it exists, so only the
     * fields the edit helpers write are shown.
     */
    private void showEditForm() {
        viewNameLabel.setText(AppResources.string.edit);
        submitView.setText(AppResources.string.save);
        typeLayout.setVisibility(GONE);
        locationLayout.setVisibility(GONE);
        addMediaLayout.setVisibility(GONE);
        imagesLayout.setVisibility(GONE);
        titleInput.setText(editNugget.getName());
        descriptionInput.setText(editNugget.getNotes());
        severity = editNugget.getSeverity();
        severityColor = editNugget.getSeverityColor();
        if (severity != null && !severity.isEmpty()) {
            severityView.setText(severity);
        }
        // Leaders once notified cannot be un-notified.
        notifyLeadersBox.setChecked(editNugget.isNotifyLeaders());
        notifyLeadersBox.setEnabled(!editNugget.isNotifyLeaders());
    }

    @Override
    public void onClick(View v) {
        // Example: a handled tap at 5000 ms makes a tap at 5600 ms be ignored, while one at 6100
        // ms is handled; ignored taps do not move the window.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        dismissKeyboard();

        if (v.getId() == AppResources.id.ddtvIncidentType) {
            showTypePicker();
        } else if (v.getId() == AppResources.id.ddtvSeverity) {
            showSeverityPicker();
        } else if (v.getId() == AppResources.id.llLocation) {
            loadLocations();
        } else if (v.getId() == AppResources.id.llAddMedia) {
            onAddPhotoClicked();
        } else if (v.getId() == AppResources.id.tvSubmitIssue) {
            if (isEdit) {
                saveEdit();
            } else {
                submitIssue();
            }
        }
    }

    private void loadIssueTypes() {
        IssueReportHelper.getIssueTypes(getContext()).continueWith(new Continuation<ArrayList<IssueType>, Object>() {
            @Override
            public Object then(Task<ArrayList<IssueType>> task) {
                // Drops null, deleted and unnamed types. A cancelled or failed task also yields an
                // empty list rather than null.
                ArrayList<IssueType> types = new ArrayList<>();
                if (!task.isCancelled() && !task.isFaulted() && task.getResult() != null) {
                    for (IssueType type : task.getResult()) {
                        if (type != null && !type.isIsDeleted() && type.getName() != null) {
                            types.add(type);
                        }
                    }
                }
                // Assigned only when the task completes, so until then the type picker does
                // nothing.
                issueTypes = types;
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Preselects the organisation's default severity on a new issue. Without any severity config
     * the field is hidden and the issue is created without one.
     */
    private void loadSeverities() {
        IssueReportHelper.getSeverity(getContext()).continueWith(new Continuation<IssuePrefetchData, Object>() {
            @Override
            public Object then(Task<IssuePrefetchData> task) {
                // Cancelled and failed loads are handled exactly like a missing config.
                IssuePrefetchData data = task.isCancelled() || task.isFaulted() ? null : task.getResult();
                if (data == null || data.getSeverityArrayList() == null || data.getSeverityArrayList().isEmpty()) {
                    // In edit mode the field stays visible to show the issue's existing severity,
                    // but the picker will not open because severities stays null.
                    if (!isEdit) {
                        severityLayout.setVisibility(GONE);
                    }
                    return null;
                }
                severities = data.getSeverityArrayList();
                // Ascending by order, e.g. orders 3, 1, 2 are listed as 1, 2, 3.
                Collections.sort(severities, (s1, s2) -> Long.compare(s1.getOrder(), s2.getOrder()));
                // The null check keeps a severity the user picked before the load finished from
                // being replaced by the default.
                if (!isEdit && severity == null) {
                    setSeverity(data.getDefaultSeverity(), data.getDefaultSeverityColor());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Both the picker callback and the default go through here, so the name, the color and the
     * shown text stay in step.
     */
    private void setSeverity(String name, String color) {
        severity = name;
        severityColor = color;
        severityView.setText(name);
    }

    private void showTypePicker() {
        if (issueTypes == null) {
            // still loading
            return;
        }
        if (issueTypes.isEmpty()) {
            AlertDialogHelper.showTitleMessageDialog(getContext(), AppResources.string.no_issue_type_title, AppResources.string.no_issue_type_message, false, true, null);
            return;
        }
        IncidentTypesDialog dialog = new IncidentTypesDialog();
        dialog.setItems(issueTypes);
        dialog.setSearch(true);
        dialog.setTitle(getContext().getString(AppResources.string.incident_type_label));
        dialog.setListener(new IncidentTypesDialog.IncidentTypesDialogListener() {
            @Override
            public void onIncidentTypeSelected(IssueType type) {
                // Picking a type resets the leaders box to that type's setting, overriding what
                // the user ticked before.
                selectedType = type;
                typeView.setText(type.getName());
                notifyLeadersBox.setChecked(type.isNotifyLeaders());
            }

            @Override
            public void onClearSelectionClicked() {
                selectedType = null;
                typeView.setText(AppResources.string.select_issue_type);
                notifyLeadersBox.setChecked(false);
            }
        });
        dialog.show(getAppCompatActivity().getSupportFragmentManager(), "IncidentTypesDialog");
    }

    private void showSeverityPicker() {
        // Returns silently while severities are still loading or when none are configured.
        if (severities == null || severities.isEmpty()) {
            return;
        }
        IssueSeverityDialog dialog = new IssueSeverityDialog();
        dialog.setItems(severities);
        // Passes an empty string instead of null when nothing is selected yet.
        dialog.setSelectedItem(severity != null ? severity : "");
        dialog.setListener((severityName, position, color) -> setSeverity(severityName, color));
        dialog.show(getAppCompatActivity().getSupportFragmentManager(), "IssueSeverityDialog");
    }

    /**
     * Named, active config locations sorted by name; without a config a single "General" entry
     * without id is offered, as on the issue screen.
     */
    private void loadLocations() {
        Task<HashMap<String, Object>> configTask = ConfigsSyncHelper.getConfigLocations(getContext());
        // A null task means no picker opens at all.
        if (configTask == null) {
            return;
        }
        configTask.continueWith(new Continuation<HashMap<String, Object>, Object>() {
            @Override
            public Object then(Task<HashMap<String, Object>> task) {
                // Cleared first so that repeated taps do not pile up entries.
                locations.clear();
                if (task.getResult() != null) {
                    HashMap<String, Object> configLocations = task.getResult();
                    for (String key : configLocations.keySet()) {
                        // An entry is kept only if it is a map with a non-empty string name and
                        // with isActive equal to Boolean.TRUE; anything else is skipped.
                        if (configLocations.get(key) instanceof HashMap) {
                            HashMap location = (HashMap) configLocations.get(key);
                            if (location.get("name") instanceof String && !((String) location.get("name")).isEmpty()
                                    && Boolean.TRUE.equals(location.get("isActive"))) {
                                ConfigLocation configLocation = new ConfigLocation();
                                configLocation.setName((String) location.get("name"));
                                configLocation.setId(key);
                                if (!locations.contains(configLocation)) {
                                    locations.add(configLocation);
                                }
                            }
                        }
                    }
                    // String.compareTo is case-sensitive, so "Zone" sorts before "annex".
                    Collections.sort(locations, (l1, l2) -> l1.getName().compareTo(l2.getName()));
                } else {
                    // A null result is replaced by one "General" entry without id.
                    ConfigLocation generalLocation = new ConfigLocation();
                    generalLocation.setName("General");
                    locations.add(generalLocation);
                }
                showLocationPicker();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void showLocationPicker() {
        // The task can finish after the screen has started closing, so no dialog is shown then.
        if (((Activity) getContext()).isFinishing()) {
            return;
        }
        ItemFilterDialog dialog = new ItemFilterDialog();
        dialog.setFilterEnabled(true);
        // The dialog gets a copy, so the next loadLocations clearing the field does not change a
        // list that is already shown.
        dialog.setItems(new ArrayList(locations));
        dialog.setListener(new ItemFilterDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Object item) {
                if (item instanceof ConfigLocation) {
                    locationName = ((ConfigLocation) item).getName();
                    // The id is null for the "General" fallback, and submitIssue accepts that.
                    locationId = ((ConfigLocation) item).getId();
                    locationView.setText(locationName);
                }
            }

            @Override
            public void onClearSelectionClicked() {
                locationName = null;
                locationId = null;
                locationView.setText(AppResources.string.no_location_selected);
            }
        });
        dialog.show(getAppCompatActivity().getSupportFragmentManager(), "LocationDialog");
    }

    /**
     * Camera and storage permission are both needed before the picker opens.
     */
    private void onAddPhotoClicked() {
        // The limit is checked before any permission prompt, so a full set never asks for
        // permissions.
        if (imageUris.size() >= MAX_PHOTOS) {
            Toast.makeText(getContext(), AppResources.string.can_select_10_attachment, Toast.LENGTH_SHORT).show();
            return;
        }
        // When both permissions are missing, one combined prompt is shown; otherwise only the
        // missing one is asked for.
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.incident_camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.gallery_incident_permission_message));
        } else {
            showPhotoPicker();
        }
    }

    /**
     * Item 0 opens the camera, item 1 the gallery (several photos at once).
     */
    private void showPhotoPicker() {
        new AlertDialog.Builder(getContext())
                .setItems(getContext().getResources().getStringArray(AppResources.array.photo_picker_choices), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any choice other than item 0 opens the gallery.
                        if (which == 0) {
                            openCamera();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "Select Image"), REQUEST_GALLERY);
                        }
                    }
                }).show();
    }

    private void openCamera() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that can take pictures, the tap does nothing.
        if (pictureIntent.resolveActivity(getContext().getPackageManager()) == null) {
            return;
        }
        cameraFile = FileHelper.getFile(getContext(), "Issue");
        if (cameraFile == null) {
            Toast.makeText(getContext(), AppResources.string.cannot_create_file, Toast.LENGTH_SHORT).show();
            return;
        }
        // Recorded before capture, so the file is deleted at cleanup even if the capture is
        // cancelled.
        cameraFiles.add(cameraFile);
        // The authority is the app package name plus ".provider" and must match the FileProvider
        // the app declares; onActivityResult builds the same uri.
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cameraFile);
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write into the file behind the content uri.
        pictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ((Activity) getContext()).startActivityForResult(pictureIntent, REQUEST_CAMERA);
    }

    /**
     * The host activity forwards its results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and their camera files are still deleted later through
        // cameraFiles.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            addImage(FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cameraFile));
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            // Multi-select results arrive as ClipData and a single pick as getData. Example:
            // picking 4 photos with 8 already added adds 2 of them and shows the limit toast
            // twice.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    addImage(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                addImage(data.getData());
            }
        }
    }

    /**
     * Adds a thumbnail; tapping it removes the photo again. Photos beyond the limit are dropped.
     */
    private void addImage(final Uri uri) {
        // Null uris from a result are skipped.
        if (uri == null) {
            return;
        }
        if (imageUris.size() >= MAX_PHOTOS) {
            Toast.makeText(getContext(), AppResources.string.can_select_10_attachment, Toast.LENGTH_SHORT).show();
            return;
        }
        imageUris.add(uri);
        final ImageView thumbnail = new ImageView(getContext());
        // 72 dp in pixels; at density 2.0 that is 144 px with a 16 px end margin (144 / 9).
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMarginEnd(size / 9);
        thumbnail.setLayoutParams(params);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setImageURI(uri);
        // Tapping a thumbnail removes both the uri and the view, which frees a slot under the
        // limit.
        thumbnail.setOnClickListener(v -> {
            imageUris.remove(uri);
            imagesLayout.removeView(thumbnail);
        });
        imagesLayout.addView(thumbnail);
    }

    /**
     * Checks run in order: title, type (when the organisation has types), location.
     */
    private void submitIssue() {
        String title = titleInput.getText().toString().trim();
        if (title.isEmpty()) {
            showTitleMessageDialog(AppResources.string.ir_title_title, AppResources.string.ir_title_message);
            return;
        }
        // A type is required only once the types have loaded and at least one exists; while they
        // are still loading (null), the check passes.
        if (selectedType == null && issueTypes != null && !issueTypes.isEmpty()) {
            showTitleMessageDialog(AppResources.string.ir_type_title, AppResources.string.ir_type_message);
            return;
        }
        if (locationName == null) {
            showTitleMessageDialog(AppResources.string.ir_location_title, AppResources.string.ir_location_message);
            return;
        }
        // Disabled to block a second submit while the write runs, and re-enabled only on failure.
        submitView.setEnabled(false);
        // Without a type the helper gets the placeholder text and leaves incidentType out.
        String typeName = selectedType != null ? selectedType.getName() : getContext().getString(AppResources.string.select_issue_type);
        String typeKey = selectedType != null ? selectedType.getKey() : null;
        IssueReportHelper.createIncidentNuggetOffline(getContext(), title, descriptionInput.getText().toString().trim(), "",
                false, locationName, typeName, locationId, severity, severityColor, null, typeKey, notifyLeadersBox.isChecked())
                .continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) {
                        // A null key counts as a failure, just like a cancelled or faulted task.
                        if (task.isCancelled() || task.isFaulted() || task.getResult() == null) {
                            submitView.setEnabled(true);
                            Toast.makeText(getContext(), AppResources.string.failed_to_upload_incident, Toast.LENGTH_SHORT).show();
                        } else {
                            onIssueCreated(task.getResult());
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Photos are read now and uploaded in the background; the helper attaches them to the issue
     * as they arrive, also after this screen has closed.
     */
    private void onIssueCreated(final String nuggetKey) {
        // Set before the activity finishes so that a back press during the handover does not
        // prompt.
        issueCreated = true;
        if (!imageUris.isEmpty()) {
            // Keys "0", "1", ... in a LinkedHashMap keep the photos in the order they were picked.
            HashMap<String, Media> mediaMap = new LinkedHashMap<>();
            for (int i = 0; i < imageUris.size(); i++) {
                Media media = new Media();
                media.setUri(imageUris.get(i));
                media.setMediaType("image");
                mediaMap.put(String.valueOf(i), media);
            }
            // The continuation has no executor and may run off the UI thread, so the toast is
            // posted to the UI executor with the application context, since the activity has
            // finished by then.
            IssueReportHelper.getArrayOfBytes(getContext(), mediaMap).continueWith(new Continuation<ArrayList<byte[]>, Object>() {
                @Override
                public Object then(Task<ArrayList<byte[]>> task) {
                    if (task.getResult() != null && !task.getResult().isEmpty()) {
                        IssueReportHelper.uploadImages(getContext(), nuggetKey, task.getResult());
                    } else {
                        final Context appContext = getContext().getApplicationContext();
                        Task.UI_THREAD_EXECUTOR.execute(() -> Toast.makeText(appContext, AppResources.string.couldnot_upload_image, Toast.LENGTH_SHORT).show());
                    }
                    return null;
                }
            });
        }

        // The nugget is built locally from the form fields, not read back from storage.
        Nugget nugget = buildNugget(nuggetKey);
        GamificationPopupUtils.showGamificationAlert(getContext(), nugget, "toast", getContext().getString(AppResources.string.gam_issue_report), "created", new GamificationPopupUtils.GamificationPopupListener() {
            @Override
            public void onOkClicked() {
            }
        });
        if (listener != null) {
            // Auto-sharing depends on the selected type, so an issue without a type never
            // auto-shares.
            boolean isAutoShare = selectedType != null && selectedType.isIsAutoSharing();
            listener.onShareIncidentClicked(nuggetKey, Helper.getUserUid(getContext()), isAutoShare, getIssueViewBundle(nugget));
        }
        ((Activity) getContext()).finish();
    }

    private Nugget buildNugget(String nuggetKey) {
        // Assumes a stored user exists, because its name is read without a null check.
        User user = DataUtils.getUser(getContext());
        Nugget nugget = new Nugget();
        nugget.setKey(nuggetKey);
        nugget.setAuthor(Helper.getUserUid(getContext()));
        // Joins first and last name and trims the result; first "Ana" with a null last name gives
        // "Ana".
        nugget.setAuthorName(((user.getFirstName() != null ? user.getFirstName() : "") + " " + (user.getLastName() != null ? user.getLastName() : "")).trim());
        // The creation time is this device's clock at the time of the handover.
        nugget.setCreatedAt(new Date().getTime());
        nugget.setName(titleInput.getText().toString().trim());
        nugget.setNotes(descriptionInput.getText().toString().trim());
        nugget.setType("incident-text-only");
        nugget.setClassificationType("tasklist");
        nugget.setStatus("open");
        nugget.setIncidentLocation(locationName);
        if (selectedType != null) {
            nugget.setIncidentType(selectedType.getName());
            nugget.setIncidentID(selectedType.getKey());
        }
        nugget.setSeverity(severity);
        nugget.setSeverityColor(severityColor);
        nugget.setNotifyLeaders(notifyLeadersBox.isChecked());
        return nugget;
    }

    /**
     * What the issue screen reads once the share screen opens it.
     */
    private Bundle getIssueViewBundle(Nugget nugget) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", nugget);
        bundle.putSerializable("author", DataUtils.getUser(getContext()));
        bundle.putBoolean("isFromFeed", false);
        bundle.putString("classificationType", "tasklist");
        return bundle;
    }

    /**
     * Writes the changed fields and returns them to the issue screen (request 114).
     */
    private void saveEdit() {
        String title = titleInput.getText().toString().trim();
        if (title.isEmpty()) {
            showTitleMessageDialog(AppResources.string.ir_title_title, AppResources.string.ir_title_message);
            return;
        }
        String description = descriptionInput.getText().toString().trim();
        // True only when the box goes from unchecked to checked, because the box is disabled when
        // leaders were already notified.
        boolean notifyLeaders = notifyLeadersBox.isChecked() && !editNugget.isNotifyLeaders();
        Intent result = new Intent();

        // Each field is written and returned only if it changed; with no changes the result is an
        // empty intent that still reports RESULT_OK.
        if (!title.equals(editNugget.getName())) {
            editNugget.setName(title);
            IssueReportHelper.updateIssueTitleOnEdit(getContext(), editNugget);
            result.putExtra("title", title);
        }
        // Null notes count as empty, so leaving an empty description empty writes nothing.
        if (!description.equals(editNugget.getNotes() != null ? editNugget.getNotes() : "")) {
            editNugget.setNotes(description);
            IssueReportHelper.updateIssueDescriptionOnEdit(getContext(), editNugget);
            result.putExtra("description", description);
        }
        // A null severity never overwrites the stored one, and the color is written together with
        // the name.
        if (severity != null && !severity.equals(editNugget.getSeverity())) {
            editNugget.setSeverity(severity);
            editNugget.setSeverityColor(severityColor);
            IssueReportHelper.updateSeverityOnEdit(getContext(), editNugget);
            result.putExtra("severity", severity);
            result.putExtra("severityColor", severityColor);
        }
        if (notifyLeaders) {
            IssueFbHelper.updateLocationLeader(getContext(), editNugget.getKey());
            result.putExtra("notifyLeaders", true);
        }
        issueCreated = true;
        Toast.makeText(getContext(), AppResources.string.issue_update_msg, Toast.LENGTH_SHORT).show();
        ((Activity) getContext()).setResult(Activity.RESULT_OK, result);
        ((Activity) getContext()).finish();
    }

    /**
     * Asks before dropping a started report; an edit is simply left.
     */
    public void onBackPressed() {
        // The prompt appears only for a new, unsubmitted report that has some input.
        if (!isEdit && !issueCreated && hasUnsavedInput()) {
            AlertDialogHelper.showDiscardDialog(getContext(), AppResources.string.discard, AppResources.string.cancel, AppResources.string.discard_incident, AppResources.string.discard_incident_msg, true, true, new AlertDialogHelper.OkCancelListener() {
                @Override
                public void onOkClicked() {
                    ((Activity) getContext()).finish();
                }

                @Override
                public void onCancelClicked() {
                }
            });
        } else {
            ((Activity) getContext()).finish();
        }
    }

    private boolean hasUnsavedInput() {
        // Severity is not counted, since a default one is preselected without any user input.
        return !titleInput.getText().toString().trim().isEmpty()
                || !descriptionInput.getText().toString().trim().isEmpty()
                || selectedType != null || locationName != null || !imageUris.isEmpty();
    }

    public void onPause() {
        // Hides the keyboard when the host pauses.
        dismissKeyboard();
    }

    /**
     * Called by the host in onDestroy: deletes the photos taken with the camera here. Their bytes
     * have already been read if the issue was submitted.
     */
    public void cleanUpIncidentReportView() {
        // Deletes every camera file created in this screen, including those from cancelled
        // captures and photos removed from the form.
        for (File file : cameraFiles) {
            FileHelper.deleteLocalImageFile(getContext(), Uri.fromFile(file));
        }
        cameraFiles.clear();
    }

    private void showTitleMessageDialog(int title, int message) {
        // Dialogs are not shown while the activity is finishing.
        if (!((Activity) getContext()).isFinishing()) {
            AlertDialogHelper.showTitleMessageDialog(getContext(), title, message, false, true, null);
        }
    }

    private void dismissKeyboard() {
        Config.dismissKeyboard((Activity) getContext());
    }

    private AppCompatActivity getAppCompatActivity() {
        // Assumes the context is an AppCompatActivity, which the dialogs need for its support
        // fragment manager.
        return (AppCompatActivity) getContext();
    }

    public interface IncidentReportViewListener {
        /**
         * The new issue's key and author, whether its type shares automatically, and the bundle the
         * issue screen opens with after sharing.
         */
        void onShareIncidentClicked(String nuggetId, String userId, boolean isAutoShare, Bundle bundle);

        String getApiKey();
    }
}
