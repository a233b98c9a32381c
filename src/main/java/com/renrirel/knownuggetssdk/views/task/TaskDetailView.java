/*
 * Shows one task-list nugget as a screen of subtasks. The screen has start, pause and complete
 * buttons, a floating menu for adding images, remarks and labor, and a tabbed pager of remarks
 * plus either images or status. setTaskDetail loads the user and organization, builds taskObjects
 * from the nugget's tasks and applies stored statuses. It then fetches remarks and images and
 * builds the pager. Finished subtasks leave taskObjects, and once it is empty the list is recorded
 * as complete and the screen backs out. Camera, annotation and gallery results, forwarded by the
 * host through onActivityResult, end in an upload to the current subtask.
 */
package com.renrirel.knownuggetssdk.views.task;

import app.nugget.list.TaskPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import bolts.Continuation;
import bolts.Task;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.bus.events.TaskImageAddEvent;
import com.renrirel.knownuggetssdk.bus.events.TaskRemarkAddEvent;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Organization;
import com.renrirel.knownuggetssdk.modelClasses.SharedHistoryRemarkWrapper;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.modelClasses.TaskItem;
import com.renrirel.knownuggetssdk.modelClasses.TaskObject;
import com.renrirel.knownuggetssdk.modelClasses.TaskStatus;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Must be created with a Context that implements TaskDetailViewListener and is an
 * AppCompatActivity. initView enforces the first; the casts used for the toolbar and for finishing
 * assume the second.
 */
public class TaskDetailView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "TaskDetailView";

    /**
     * Taken from the Context in initView; it receives the add-remark and add-labor requests from
     * the floating menu.
     */
    private TaskDetailViewListener listener;
    /**
     * Set by setTaskDetail. Many click, status and pager paths dereference it without a null
     * check, so they rely on that call having happened first.
     */
    private Nugget nugget;

    private Toolbar toolbar;
    private TextView titleView, dueDateView, startDateView, authorNameView, createdAtView, readMoreView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button startButton, pauseButton, completeButton, completeActiveButton;
    private FloatingActionButton mainFab, addImageFab, addRemarkFab, addLaborFab;
    private LinearLayout fabContainer, addImageLayout, addLaborLayout;
    private CardView progressBar;
    private TextView addImageLabel, addRemarkLabel, addLaborLabel;
    private FrameLayout backgroundLayout;
    private LinearLayout buttonLayout;
    /**
     * Tracks whether the floating menu is open. Only animateFAB and the page-change listener flip
     * it, which keeps it in step with showFabMenu and hideFabMenu.
     */
    private boolean isFabExpanded;
    private Animation rotateForwardAnim, rotateBackwardAnim;
    private TaskPagerAdapter pagerAdapter;
    private AlertDialog.Builder alertBuilder;

    /**
     * Camera output file and annotation output file. They must outlive the camera and annotation
     * activities, so they are saved in the instance state and their results can still find them.
     */
    private File imageFile, editedFile;
    /**
     * Last compressed image sent for upload, kept in public fields after each pick or capture
     * along with its MIME type.
     */
    public byte[] imageBytes;
    public String mimeType;
    /**
     * Remarks and images handed to the pager; they stay null until the matching fetch returns
     * something.
     */
    private ArrayList historyRemarks, taskImages;

    private User user;
    private Organization organization;
    private boolean hasLabour = false;
    /**
     * Size of taskObjects right after it is rebuilt; removals in markCurrentTaskDone do not update
     * it.
     */
    public int taskCount;
    /**
     * Index into taskObjects of the subtask the buttons act on. Nothing in this class changes it,
     * so after a removal the next subtask slides into the same index.
     */
    public int currentTaskIndex;
    /**
     * Counts shown in the tab labels; the add events and uploads bump them without refetching.
     */
    private int imageCount, remarkCount;
    /**
     * Filled only from the payload's complex tasks. showCurrentTask checks whether it is empty to
     * decide whether the external-ID prefix belongs in the title.
     */
    private List<TaskItem> complexTasks = new ArrayList<>();
    /**
     * Working list of subtasks with their started, finished and uploaded flags. Done subtasks are
     * nulled or removed. Between a restore and the rebuild, index 0 holds the saved object.
     */
    public List<TaskObject> taskObjects = new ArrayList<>();
    private Activity activity;
    private boolean isSharedTask;
    private boolean isConsumptionMode;
    /**
     * -1 until a sharing check returns, then 1. onClick uses it to tell "still loading" from "not
     * assigned to you".
     */
    private int checkedState = -1;
    /**
     * Result of the sharing check; shared views block every click until it is true.
     */
    private boolean isAssigned;
    /**
     * Posts the ten-second timeouts that hide the progress bar; see TimeOutHandler.
     */
    private TimeOutHandler timeOutHandler = new TimeOutHandler(this);
    private String consumptionEventKey;
    private String sourceScreen = "";
    private boolean recordEvents = true;
    private boolean showReadOnly = false;
    private boolean fromPlaylist = false;
    /**
     * Static, so it is shared by every instance. bindViews sets it true, and the timeout handler
     * sets it false if the progress bar was still showing. While it is true, onClick skips the
     * connectivity check.
     */
    public static boolean isInitialLoad = true;

    /**
     * Each constructor defers to initView, which throws unless the Context is a
     * TaskDetailViewListener.
     */
    public TaskDetailView(Context context) {
        super(context);
        initView(context, null);
    }

    public TaskDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TaskDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Plain cast of the Context; throws ClassCastException when the host is not an
     * AppCompatActivity.
     */
    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * Last step of the plain-list load chain started by getRemarks; showCurrentTask also reruns
     * it. It fetches progress images for the subtask ID at taskObjects index 0, records their
     * count, reverses their order and rebuilds the whole pager. It expects a non-null result and a
     * non-empty taskObjects.
     */
    private void getImages() {
        Helper.getProgressImagesOfSubTask(getContext(), nugget.getKey(), taskObjects.get(0).getTaskID())
                .continueWith(new Continuation<ArrayList<TaskImage>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<TaskImage>> task) throws Exception {
                        // Loading ends here, so the progress bar goes before the pager is built.
                        hideProgressBar();
                        imageCount = task.getResult().size();
                        taskImages = task.getResult();
                        // reverse works in place on the fetched list, which is the same list the
                        // pager later receives.
                        Collections.reverse(taskImages);
                        setupViewPager();
                        return null;
                    }
                });
    }

    /**
     * Loads the plain list's remarks and then always chains into getImages, so the pager waits for
     * both fetches. A null or empty result leaves remarkCount and historyRemarks as they were.
     */
    private void getRemarks() {
        Helper.getRemarks(getContext(), nugget, 0)
                .continueWith(new Continuation<ArrayList<HistoryRemark>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<HistoryRemark>> task) throws Exception {
                        if (task.getResult() != null && task.getResult().size() > 0) {
                            remarkCount = task.getResult().size();
                            historyRemarks = task.getResult();
                        }

                        getImages();
                        return null;
                    }
                });
    }

    /**
     * Shared-list counterpart of getRemarks. When there is a result but no remarks, the progress
     * bar is hidden and the pager is built without remarks.
     */
    private void getSharedTaskRemarks() {
        Helper.getSharedHistoryRemarks(getContext(), nugget, 0)
                .continueWith(new Continuation<SharedHistoryRemarkWrapper, Object>() {
                    @Override
                    public Object then(Task<SharedHistoryRemarkWrapper> task) throws Exception {
                        if (task.getResult() != null) {
                            // A non-empty remark list goes through two user lookups before the
                            // pager is built; every other case builds it at once with no remarks.
                            if (task.getResult().getSharedHistoryRemarks().size() > 0) {
                                attachUsersToRemarks(task.getResult().getSharedHistoryRemarks(), task.getResult().getTaskImages(), task.getResult().getRemarkUserIds(), task.getResult().getUserIds());
                            } else {
                                hideProgressBar();
                                setupViewPager();
                            }
                        } else {
                            hideProgressBar();
                            setupViewPager();
                        }

                        return null;
                    }
                });
    }

    /**
     * The author name is only set when it is non-empty, so the layout's own text stays otherwise.
     * The relative time uses the feed timestamp when it is positive and falls back to the creation
     * time.
     */
    private void setDetailsInToolbar(Nugget nugget) {

        if (nugget != null) {
            if (nugget.getAuthorName() != null && !nugget.getAuthorName().isEmpty()) {
                authorNameView.setText(nugget.getAuthorName());
            }

            if (nugget.getFeedCreatedAt() > 0) {
                createdAtView.setText(TimeAgo.getTimeAgo(getContext(), nugget.getFeedCreatedAt()));
            } else {
                createdAtView.setText(TimeAgo.getTimeAgo(getContext(), nugget.getCreatedAt()));
            }
        }
    }

    /**
     * Second phase of setTaskDetail, run once the user and organization are loaded. In order, it
     * fills the date lines, marks the list seen, starts the sharing check and rebuilds
     * taskObjects. It then sets labor visibility, applies stored statuses and starts the remark
     * and image fetches. buttonsHidden decides whether done subtasks are pruned and whether the
     * screen may close itself.
     */
    private void setTaskDetailAfterGettingUser(boolean buttonsHidden) {

        // A deadline or start date of zero or less counts as none and prints NA after the label.
        if (nugget.getDeadline() > 0) {
            String dateStr = TimeUtils.getDateString(nugget.getDeadline());
            dueDateView.setText(String.format("%s %s", getContext().getString(AppResources.string.due_on), dateStr));
        } else {
            dueDateView.setText(String.format("%s %s", getContext().getString(AppResources.string.due_on), "NA"));
        }

        if (nugget.getPlannedStartDate() > 0) {
            String dateStr = TimeUtils.getDateString(nugget.getPlannedStartDate());
            startDateView.setText(String.format("%s %s", getContext().getString(AppResources.string.planned_start), dateStr));
        } else {
            startDateView.setText(String.format("%s %s", getContext().getString(AppResources.string.planned_start), "NA"));
        }

        //mark task as seen
        if (!nugget.getType().equals("tasklist_shared")) {
            if (nugget.getPayload().getTasks() != null)
                Helper.markTaskListAsSeen(getContext(), nugget);
        }
        // Only shared views check assignment; until a result arrives, checkedState stays -1 and
        // onClick blocks every action. A shared list uses the shared-list check, and any other
        // nugget uses the plain one.
        if (isSharedTask && nugget.getType().equals("tasklist_shared")) {
            Helper.checkSharedTaskIsShared(getContext(), nugget, 0)
                    .continueWith(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) throws Exception {
                            checkedState = 1;
                            isAssigned = task.getResult();
                            if (nugget.getLabourCategory() != null)
                                hasLabour = true;
                            return null;
                        }
                    });
            // Each of these extra timeouts, like the one from setTaskDetail, hides the progress
            // bar when it fires; onDetachedFromWindow drops any that are still pending.
            timeOutHandler.sendMessageDelayed(new Message(), 10000L);
        } else if (isSharedTask) {
            Helper.checkTaskIsShared(getContext(), nugget)
                    .continueWith(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) throws Exception {
                            // A null result hides the progress bar but leaves checkedState at -1,
                            // so clicks keep showing the loading toast.
                            if (task.getResult() == null) {
                                hideProgressBar();
                            } else {
                                checkedState = 1;
                                isAssigned = task.getResult();
                                if (nugget.getLabourCategory() != null)
                                    hasLabour = true;
                            }
                            return null;
                        }
                    });
            timeOutHandler.sendMessageDelayed(new Message(), 10000L);
        }

        // Posted for every list type, so a shared view gets two timeouts from this method.
        // Example: if the user loads 2 s after setTaskDetail, the timeouts fire at 10 s and at 12
        // s.
        timeOutHandler.sendMessageDelayed(new Message(), 10000L);

        // Takes back the object onRestoreInstanceState put at index 0, if any, and swaps it in for
        // the rebuilt entry with the same ID. Example: a saved subtask with ID 2 and four tasks
        // gives [new 0, new 1, restored 2, new 3], keeping the saved flags. Anything after index 0
        // stays ahead of the rebuilt entries, since the loops append.
        TaskObject restoredTask = taskObjects.isEmpty() ? null : taskObjects.remove(0);
        if (nugget.getPayload().getTasks() != null &&
                !nugget.getPayload().getTasks().isEmpty()) {
            // Subtask IDs are list positions 0 to n-1, and the status, upload and mark calls use
            // these IDs.
            for (int i = 0; i < nugget.getPayload().getTasks().size(); i++) {
                TaskObject taskObject = new TaskObject();
                taskObject.setTaskID(i);
                taskObject.setTask(nugget.getPayload().getTasks().get(i));
                taskObjects.add(restoredTask != null && restoredTask.getTaskID() == i ? restoredTask : taskObject);
            }

            taskCount = taskObjects.size();

            // Example: external ID "A-7" and task "Check wiring" give the title "A-7: Check
            // wiring".
            if (nugget != null && nugget.getExtId() != null && !nugget.getExtId().isEmpty()) {
                titleView.setText(nugget.getExtId() + ": " +
                        taskObjects.get(currentTaskIndex).getTask());
            } else {
                titleView.setText(taskObjects.get(currentTaskIndex).getTask());
            }
            // When the title measures wider than its lines, a read-more link appears. It opens the
            // full text of whichever subtask is current at click time, not at setup.
            if (isTextTruncated(titleView, taskObjects.get(currentTaskIndex).getTask())) {
                readMoreView.setVisibility(View.VISIBLE);
                readMoreView.setOnClickListener(
                        new OnClickListener() {
                            public void onClick(View v) {
                                if (taskObjects.get(currentTaskIndex) != null
                                        && taskObjects.get(currentTaskIndex).getTask() != null)
                                    showMessageDialog(
                                            taskObjects.get(currentTaskIndex).getTask());
                            }
                        });

            } else {
                readMoreView.setVisibility(View.INVISIBLE);
            }

        } else if (nugget.getPayload().getComplexTasks() != null) {

            // addAll appends, so this list grows if the method runs again on the same view.
            complexTasks.addAll(nugget.getPayload().getComplexTasks());

            for (int i = 0; i < complexTasks.size(); i++) {
                TaskObject taskObject = new TaskObject();
                taskObject.setTaskID(i);
                taskObject.setTask(complexTasks.get(i).getTitle());
                taskObject.set_taskItem(complexTasks.get(i));
                taskObjects.add(restoredTask != null && restoredTask.getTaskID() == i ? restoredTask : taskObject);
            }

            taskCount = taskObjects.size();

            // Complex tasks never get the external-ID prefix.
            titleView.setText(taskObjects.get(currentTaskIndex).getTask());

            if (isTextTruncated(titleView, taskObjects.get(currentTaskIndex).getTask())) {
                readMoreView.setVisibility(View.VISIBLE);
                readMoreView.setOnClickListener(
                        new OnClickListener() {
                            public void onClick(View v) {
                                showMessageDialog(
                                        taskObjects.get(currentTaskIndex).getTask());
                            }
                        });

            } else {
                readMoreView.setVisibility(View.INVISIBLE);
            }
        }

        // Labor is offered only to construction organizations whose nugget has a labour category.
        // An empty type hides it, and any other non-empty type leaves the layout's own visibility.
        if (organization != null) {
            if (organization.getOrganizationType() != null && !organization.getOrganizationType().isEmpty()) {
                if (organization.getOrganizationType().equalsIgnoreCase("Construction")) {
                    if (nugget.getLabourCategory() != null) {
                        addLaborLayout.setVisibility(View.VISIBLE);
                    } else {
                        addLaborLayout.setVisibility(View.GONE);
                    }

                }
            } else {
                addLaborLayout.setVisibility(View.GONE);
            }
        }
        if (!nugget.getType().equals("tasklist_shared")) {
            Helper.getTaskStatus(getContext(), nugget.getKey())
                    .continueWith(new Continuation<List<TaskStatus>, Object>() {
                        @Override
                        public Object then(Task<List<TaskStatus>> task) throws Exception {

                            // Status i is applied to taskObjects slot i, so the status list must
                            // follow subtask order and be no longer than taskObjects. A non-null
                            // result is expected.
                            List<TaskStatus> listStatus = task.getResult();

                            for (int i = 0; i < listStatus.size(); i++) {
                                switch (listStatus.get(i).getStatus()) {
                                    case "In Progress":
                                        taskObjects.get(i).setStarted(true);
                                        // The buttons switch to the started state when any subtask
                                        // is in progress, not only the current one.
                                        showStartedState();
                                        break;

                                    case "Done":
                                        taskObjects.get(i).setFinished(true);
                                        // With the controls showing, a done subtask is nulled
                                        // rather than removed, so the indexes stay aligned with
                                        // the status list for the rest of the loop.
                                        if (!buttonsHidden) {
                                            taskObjects.set(i, null);
                                            // Once every subtask is done while the controls
                                            // are showing, the screen closes.
                                            if (Collections.frequency(taskObjects, null) == taskObjects.size()) {
                                                activity.onBackPressed();
                                            }
                                        }
                                        // Example: statuses [Done, In Progress, Done] with the
                                        // buttons showing leave [null, obj, null]. Not every slot
                                        // is null, so the buttons stay, and after pruning obj sits
                                        // at index 0.
                                        if (buttonsHidden || Collections.frequency(taskObjects, null) == taskObjects.size()) {
                                            hideButtonLayouts();
                                        }
                                        break;

                                    // Completed hides the controls but leaves the subtask in the
                                    // list.
                                    case "Completed":
                                        hideButtonLayouts();
                                        break;

                                    default:
                                        break;
                                }
                            }

                            if (!buttonsHidden) {
                                // Done subtasks leave the list once every status is applied.
                                taskObjects.removeAll(Collections.singleton(null));
                                showCurrentTask();
                            }

                            return null;
                        }
                    });


            // Plain lists get the add-image entry and the remarks-then-images load chain.
            addImageLayout.setVisibility(VISIBLE);
            getRemarks();
        } else {
            Helper.getSharedTaskStatus(getContext(), nugget, 0)
                    .continueWith(new Continuation<List<TaskStatus>, Object>() {
                        @Override
                        public Object then(Task<List<TaskStatus>> task) throws Exception {

                            List<TaskStatus> listStatus = task.getResult();

                            // Shared status uses "Started" instead of "In Progress", and other
                            // values are ignored. Any Done hides the controls, and nulled slots
                            // are not pruned afterwards in this branch.
                            for (int i = 0; i < listStatus.size(); i++) {
                                switch (listStatus.get(i).getStatus()) {
                                    case "Started":
                                        taskObjects.get(i).setStarted(true);
                                        showStartedState();
                                        break;


                                    case "Done":
                                        taskObjects.get(i).setFinished(true);
                                        if (!buttonsHidden) {
                                            taskObjects.set(i, null);
                                        }
                                        hideButtonLayouts();
                                        break;
                                }
                            }

                            return null;
                        }
                    });


            // Shared lists offer no add-image entry and load remarks together with their users
            // before the pager is built.
            addImageLayout.setVisibility(GONE);
            getSharedTaskRemarks();
        }
    }

    protected void showToastWithGravity(String msg, int gravity) {
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Other code must go through this method or reset isFabExpanded itself, as onPageSelected
     * does; otherwise the next toggle runs the wrong half.
     */
    public void animateFAB() {

        // Expands or collapses the FAB menu.

        if (isFabExpanded) {
            hideFabMenu();
            isFabExpanded = false;
        } else {
            showFabMenu();
            isFabExpanded = true;
        }
    }

    /**
     * The host activity must forward its results here, because every launch in this class goes
     * through activity.startActivityForResult. Code 10 is a gallery pick, 100 a camera capture
     * that then opens annotation, and 115 the annotation result. Results other than RESULT_OK are
     * dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                //pick image from gallery
                handlePickedImage(data);
            } else if (requestCode == 100) {
                //launch annotation tool
                launchImageAnnotation(resultCode);
            } else if (requestCode == 115) {
                //handle the image annotation result
                handleImageResult(resultCode, data);
            }
        }
    }

    /**
     * Paired with unregister in onDetachedFromWindow. EventBus throws if the same subscriber is
     * registered twice, so the attach and detach pair must stay balanced.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {
        // After the initial load, an offline click opens a non-cancelable dialog whose only button
        // backs out of the activity. During the initial load the network is not checked.
        if (!isInitialLoad && !NetworkUtils.isConnected(getContext())) {
            showNoInternetDialog();
            return;
        }
        // Shared views must first confirm assignment. A checkedState of -1 means no answer yet;
        // otherwise the check came back with the task not assigned.
        if (isSharedTask && !isAssigned) {
            if (checkedState == -1) { //not checked the state yet
                showToast(getContext().getString(AppResources.string.loading_text));
            } else {
                showToast(getContext().getString(AppResources.string.task_not_assigned_to_you));
            }
            return;
        }
        onViewClick(view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Pending timeouts are dropped so that none fires against a detached view.
        if (timeOutHandler != null) {
            timeOutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Unpacks the Bundle built by onSaveInstanceState. The saved subtask goes to index 0 of
     * taskObjects, where setTaskDetailAfterGettingUser picks it up, and the camera and edited
     * files are restored for pending results.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            TaskObject taskObject = (TaskObject) bundle.getSerializable("task_object");
            if (taskObject != null) {
                taskObjects.add(0, taskObject);
            }
            bundle.getString("image_file_path");
            bundle.getString("nugget_key");
            imageFile = (File) bundle.getSerializable("imageFile");
            editedFile = (File) bundle.getSerializable("editedFile");
            bundle.getInt("task_id");
            // The base class rejects a state that is not its own saved-state type, so only the
            // nested super state is passed on.
            state = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Saves only the current subtask, not the whole list, since the list is rebuilt from the
     * nugget. The cast needs TaskObject to be Serializable, and currentTaskIndex must be inside
     * the list.
     */
    @Override
    @Nullable
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        if (!taskObjects.isEmpty()) {
            bundle.putSerializable("task_object", (Serializable) taskObjects.get(currentTaskIndex));
        }
        // File details are saved only once a camera capture has created a file; editedFile may
        // still be null at that point.
        if (imageFile != null) {
            bundle.putSerializable("imageFile", imageFile);
            bundle.putSerializable("editedFile", editedFile);
            bundle.putString("image_file_path", imageFile.getPath());
            bundle.putString("nugget_key", nugget.getKey());
            if (!taskObjects.isEmpty()) {
                bundle.putInt("task_id", taskObjects.get(currentTaskIndex).getTaskID());
            }
        }
        return bundle;
    }

    /**
     * Delivered on the main thread, so the pager and tab views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskImageAddEvent(TaskImageAddEvent event) {
        handleImageAdded(event);
    }

    /**
     * Returns the pager to the remarks page and adds one to remarkCount whatever the event holds.
     * It then relabels tab 0 and refreshes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskRemarkAddEvent(TaskRemarkAddEvent event) {
        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 1 || viewPager.getCurrentItem() == 2) {
                viewPager.setCurrentItem(0, true);
            }

            remarkCount++;

            updateTabView(0);
            if (pagerAdapter != null)
                pagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Entry point the host calls after creating the view. It stores the display flags, then
     * fetches the user, then the organization, and only then runs the second phase with
     * buttonsHidden. A missing user shows an error toast and gives no organization fetch.
     */
    public void setTaskDetail(Nugget detailNugget, boolean buttonsHidden, boolean isSharedTask, boolean fromPlaylist, boolean isConsumptionMode, boolean recordEvents, boolean showReadOnly, String eventKey, String sourceScreen, Activity activity) {
        this.nugget = detailNugget;
        this.activity = activity;
        this.isSharedTask = isSharedTask;
        this.fromPlaylist = fromPlaylist;
        this.isConsumptionMode = isConsumptionMode;
        this.consumptionEventKey = eventKey;
        this.recordEvents = recordEvents;
        this.showReadOnly = showReadOnly;
        this.sourceScreen = sourceScreen;
        setDetailsInToolbar(detailNugget);
        setButtonsVisibility(buttonsHidden, isSharedTask);
        showProgressBar();
        Helper.getUser(getContext(), Helper.getUserUid(getContext()))
                .continueWithTask(new Continuation<User, Task<Organization>>() {
                    @Override
                    public Task<Organization> then(Task<User> task) throws Exception {
                        if (task.isCompleted()) {
                            if (task.getResult() == null) {
                                showToast(getContext().getString(AppResources.string.error_retrieving_data));
                                return null;
                            } else {
                                user = task.getResult();
                                task.getResult().getOrganization();
                                return Helper.getOrganization(getContext());
                            }
                        }
                        return null;
                    }
                })
                .onSuccess(new Continuation<Organization, Object>() {
                    @Override
                    public Object then(Task<Organization> task) throws Exception {
                        organization = task.getResult();

                        setTaskDetailAfterGettingUser(buttonsHidden);

                        return null;
                    }
                });

        // First timeout: it hides the progress bar after ten seconds even if loading has stalled.
        timeOutHandler.sendMessageDelayed(new Message(), 10000L);
    }

    /**
     * Targets the current subtask by ID. Only a successful upload shows the completion toast, sets
     * the uploaded flag and bumps the count.
     */
    public void uploadImageToSubTask(byte[] bytes, String mimeTypeVal) {
        showToastWithGravity(getContext().getString(AppResources.string.image_uploading_continue_taking_images), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The subtask ID is read when the upload starts, but the success branch reads
        // currentTaskIndex again when the upload finishes.
        Helper.uploadImageToSubTask(getContext(), nugget.getKey(), bytes, taskObjects.get(currentTaskIndex).getTaskID(), mimeTypeVal)
                .continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) throws Exception {
                        if (task.isFaulted() || task.isCancelled()) {
                            showToastWithGravity(getContext().getString(AppResources.string.something_went_wrong), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            return null;
                        }
                        showToastWithGravity(getContext().getString(AppResources.string.image_upload_completed), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        // Marks the current subtask uploaded and adds one to imageCount through
                        // handleImageAdded with no event.
                        taskObjects.get(currentTaskIndex).setUploaded(true);
                        handleImageAdded(null);
                        return null;
                    }
                });
    }

    /**
     * Variant that takes the nugget key and subtask position from the caller instead of the
     * current subtask. The completion toast and the count bump follow whenever the upload task
     * finishes, whatever its outcome, and no uploaded flag is set.
     */
    public void uploadImageToSubTaskV1(byte[] bytes, String mimeTypeVal, final String nuggetKey, final int taskPosition) {
        showToastWithGravity(getContext().getString(AppResources.string.image_uploading_continue_taking_images), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        Helper.uploadImageToSubTask(getContext(), nuggetKey, bytes, taskPosition, mimeTypeVal)
                .continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) throws Exception {
                        showToastWithGravity(getContext().getString(AppResources.string.image_upload_completed), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        handleImageAdded(null);
                        return null;
                    }
                });
    }

    /**
     * Throws a RuntimeException before any inflation when the Context is not a
     * TaskDetailViewListener. The layout is inflated into this view, so bindViews finds the
     * children directly.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (context instanceof TaskDetailViewListener) {
            listener = (TaskDetailViewListener) context;
        } else {
            throw new RuntimeException(getContext().toString() +
                    " must implement TaskDetailViewListener");
        }
        LayoutInflater.from(getContext()).inflate(AppResources.layout.view_task_detail, this, true);
        bindViews();
    }

    /**
     * Used after a shared subtask is done, and does nothing while taskObjects is non-empty. When
     * the list is empty, it records a consumption event in consumption mode with a non-empty key
     * (only if recordEvents), or a completion event otherwise. It then deletes the list from the
     * user's feed, adds it to the completed list and backs out.
     */
    private void exitIfNoSubtasks() {

        if (taskObjects.isEmpty()) {
            if (isConsumptionMode && consumptionEventKey != null && !consumptionEventKey.isEmpty()) {
                if (recordEvents)
                    Helper.recordConsumptionEvent(getContext(), nugget, consumptionEventKey);
            } else {
                Helper.recordTaskCompletionEvent(getContext(), nugget.getKey());
            }

            String org = DataUtils.getOrganization(getContext());
            // The removed path is organization, userFeed, current user ID, tasklist, nugget key;
            // the removal is not awaited.
            Helper.clientOrgRef(getContext()).child(org).child("userFeed").child(Helper.getUserUid(getContext()))
                    .child("tasklist").child(nugget.getKey()).removeValue();
            Helper.addTaskToCompletedList(getContext(), nugget);

            activity.onBackPressed();
        }
    }

    /**
     * Bolds the tab and rewrites its label and active icon. For plain lists, index 0 shows the
     * remark count and index 1 the image count; shared lists relabel only index 0. Any other index
     * only gets the bold font.
     */
    private void updateTabView(int tabIndex) {
        if (tabLayout != null) {
            final TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            if (tab != null && tab.getCustomView() != null) {
                TextView tabName = tab.getCustomView().findViewById(AppResources.id.tvTabName);
                tabName.setTypeface(CustomFonts.getInstance().getBoldTypeFace(getContext()));
                ImageView tabImage = tab.getCustomView().findViewById(AppResources.id.ivTabImage);
                if (nugget.getType().equalsIgnoreCase("tasklist")) {
                    if (tabIndex == 1) {
                        tabName.setText(String.format("%s %s%s%s", getContext().getString(AppResources.string.images),
                                getContext().getString(AppResources.string.open_paranthesis), String.valueOf(imageCount), getContext().getString(AppResources.string.close_paranthesis)));
                        tabImage.setImageResource(AppResources.drawable.images_active);
                    } else if (tabIndex == 0) {
                        tabName.setText(String.format("%s %s%s%s", getContext().getString(AppResources.string.remarks),
                                getContext().getString(AppResources.string.open_paranthesis), String.valueOf(remarkCount), getContext().getString(AppResources.string.close_paranthesis)));
                        tabImage.setImageResource(AppResources.drawable.remark_active);
                    }
                } else if (nugget.getType().equalsIgnoreCase("tasklist_shared")) {
                    if (tabIndex == 0) {
                        tabName.setText(String.format("%s %s%s%s", getContext().getString(AppResources.string.remarks),
                                getContext().getString(AppResources.string.open_paranthesis), String.valueOf(remarkCount), getContext().getString(AppResources.string.close_paranthesis)));
                        tabImage.setImageResource(AppResources.drawable.remark_active);
                    }
                }
            }
        }
    }

    /**
     * The server call is not awaited: the subtask is flagged finished and removed from taskObjects
     * at once. The next subtask then slides into currentTaskIndex; with three subtasks at index 0,
     * the former second one becomes current. When the list empties, the exit helper backs out and
     * showCurrentTask returns early, since 0 is not below a size of 0.
     */
    private void markCurrentTaskDone() {

        if (!nugget.getType().equals("tasklist_shared")) {
            Helper.markTaskAsDone(getContext(), nugget, taskObjects.get(currentTaskIndex).getTaskID())
                    .continueWith(new Continuation<DatabaseReference, Object>() {
                        @Override
                        public Object then(Task<DatabaseReference> task) throws Exception {
                            return null;
                        }
                    });
            taskObjects.get(currentTaskIndex).setFinished(true);
            taskObjects.remove(currentTaskIndex);
            // Plain lists use the tracked exit, which can also record a consumption event.
            exitIfNoSubtasksTracked();
            showCurrentTask();
            showIdleState();
        } else {
            Helper.markSharedTaskAsDone(getContext(), nugget, taskObjects.get(currentTaskIndex).getTaskID())
                    .continueWith(new Continuation<DatabaseReference, Object>() {
                        @Override
                        public Object then(Task<DatabaseReference> task) throws Exception {
                            return null;
                        }
                    });
            taskObjects.get(currentTaskIndex).setFinished(true);
            taskObjects.remove(currentTaskIndex);
            exitIfNoSubtasks();
            showCurrentTask();
            showIdleState();
        }

    }

    private void hideButtonLayouts() {
        buttonLayout.setVisibility(GONE);
        fabContainer.setVisibility(GONE);
    }

    /**
     * Returns early, leaving the title as it was, when the index is past the end or the slot was
     * nulled by status handling. The external-ID prefix appears only for plain tasks.
     */
    private void showCurrentTask() {
        if (currentTaskIndex >= taskObjects.size() || taskObjects.get(currentTaskIndex) == null) {
            return;
        }
        TaskObject current = taskObjects.get(currentTaskIndex);
        if (complexTasks.isEmpty() && nugget.getExtId() != null && !nugget.getExtId().isEmpty()) {
            titleView.setText(nugget.getExtId() + ": " + current.getTask());
        } else {
            titleView.setText(current.getTask());
        }
        // The images page and its count belong to the subtask, so they are fetched again for it.
        if (pagerAdapter != null && !nugget.getType().equals("tasklist_shared")) {
            getImages();
        }
    }

    private void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Runs once per instance from initView. Every button, floating entry and the background route
     * through onClick, so the network and assignment checks apply to all of them. It also resets
     * the shared isInitialLoad flag to true for the new screen.
     */
    private void bindViews() {
        toolbar = findViewById(AppResources.id.toolbar);
        titleView = findViewById(AppResources.id.tvTaskTitle);
        readMoreView = findViewById(AppResources.id.tv_read_more);
        dueDateView = findViewById(AppResources.id.timestamp);
        startDateView = findViewById(AppResources.id.tvStartDate);

        tabLayout = findViewById(AppResources.id.tlTasks);
        viewPager = findViewById(AppResources.id.vpTasks);

        startButton = findViewById(AppResources.id.bStart);
        pauseButton = findViewById(AppResources.id.bPause);
        completeButton = findViewById(AppResources.id.bComplete);
        completeActiveButton = findViewById(AppResources.id.bCompleteActive);

        mainFab = findViewById(AppResources.id.fabMain);
        addImageLayout = findViewById(AppResources.id.llFabAddImage);
        addLaborLayout = findViewById(AppResources.id.llFabAddLabor);
        addImageFab = findViewById(AppResources.id.fabAddImage);
        addRemarkFab = findViewById(AppResources.id.fabAddRemark);
        addLaborFab = findViewById(AppResources.id.fabAddLabor);
        addImageLabel = findViewById(AppResources.id.tvAddImageLabel);
        addRemarkLabel = findViewById(AppResources.id.tvAddRemarkLabel);
        addLaborLabel = findViewById(AppResources.id.tvAddLaborLabel);

        buttonLayout = findViewById(AppResources.id.llBtn);
        fabContainer = findViewById(AppResources.id.llFab);

        backgroundLayout = findViewById(AppResources.id.flBackground);
        progressBar = findViewById(AppResources.id.progressBar);

        authorNameView = findViewById(AppResources.id.tvAuthorName);
        createdAtView = findViewById(AppResources.id.tvCreatedAt);

        rotateForwardAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forward);
        rotateBackwardAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_backward);

        backgroundLayout.setOnClickListener(this);
        mainFab.setOnClickListener(this);
        addImageFab.setOnClickListener(this);
        addImageLabel.setOnClickListener(this);
        addRemarkFab.setOnClickListener(this);
        addRemarkLabel.setOnClickListener(this);
        addLaborFab.setOnClickListener(this);
        addLaborLabel.setOnClickListener(this);
        startButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        completeActiveButton.setOnClickListener(this);
        // Kept for showMessageDialog, which reuses it for every read-more dialog.
        alertBuilder = new AlertDialog.Builder(getContext());
        isInitialLoad = true;

        setupToolbar();
    }

    /**
     * Opens the chooser only when both camera and storage permission are granted. When both are
     * missing, one dialog asks for both; otherwise a single dialog asks for the one that is
     * missing.
     */
    private void showImageSourceDialog() {
        if (!PermissionDialogHelper.checkCameraPermission(getContext())
                && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper permissionDialog = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .setStoragePermission(true)
                    .build();

            permissionDialog.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_storage_permission_message));
            return;
        }

        if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            PermissionDialogHelper permissionDialog = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .build();
            permissionDialog.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.task_remark_camera_permission_message));
            return;
        }

        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper permissionDialog = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setStoragePermission(true)
                    .build();
            permissionDialog.showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.task_remark_storage_permission_message));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AppResources.string.choose_image_from);
        builder.setItems(getContext().getResources().getStringArray(AppResources.array.photo_picker_choices),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                //take photo from camera
                                imageFile = FileHelper.getFile(getContext(), "Task Progress");
                                // imageFile keeps the capture target for the result with code 100
                                // and is saved in the instance state. If no file can be created,
                                // the camera is not launched.
                                if (imageFile != null) {
                                    Intent intent;
                                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                    // The URI authority is the app's package name plus
                                    // ".provider", which must match a FileProvider declared by the
                                    // app.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                            getContext(),
                                            getContext().getApplicationContext().getPackageName() + ".provider",
                                            imageFile));
                                    activity.startActivityForResult(intent, 100);
                                } else {
                                    showToast(getContext().getString(AppResources.string.cannot_create_file));
                                }
                                break;

                            case 1:
                                //choose from gallery
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                // Returns through request code 10 to handlePickedImage.
                                activity.startActivityForResult(Intent.createChooser(intent, getContext().getString(AppResources.string.select_image)), 10);
                                break;
                        }
                    }
                });

        // A failure to show the chooser is printed rather than propagated.
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refuses when taskObjects is empty. Otherwise it hands the nugget to the host with a null
     * user, an empty path and MIME type, and task ID 0.
     */
    private void openAddLabor() {
        if (listener != null) {
            if (taskObjects != null && taskObjects.size() == 0) {
                showToast(getContext().getString(AppResources.string.something_went_wrong));
                return;
            }

            listener.onAddLaborClicked(null, nugget, "", "", 0);
        }
    }

    /**
     * Same guard and arguments as openAddLabor, sent to the remark callback.
     */
    private void openAddRemark() {
        if (listener != null) {
            if (taskObjects != null && taskObjects.size() == 0) {
                showToast(getContext().getString(AppResources.string.something_went_wrong));
                return;
            }

            listener.onAddRemarkClicked(null, nugget, "", "", 0);
        }
    }

    /**
     * From a playlist or in consumption mode, the static playlist instance is finished too when it
     * exists, then the host activity. Any exception, such as a failed cast, is swallowed.
     */
    private void finishActivity() {
        try {
            if (fromPlaylist || isConsumptionMode) {
                if (PlaylistActivity.instance != null) {
                    PlaylistActivity.instance.finish();
                }
                getAppCompactActivity().finish();
            } else {
                getAppCompactActivity().finish();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Refuses on an empty list. On confirmation the chain is completeTask, then
     * showCompletionGamification, then markCurrentTaskDone. The message joins two string
     * resources.
     */
    private void showCompleteConfirm() {
        if (taskObjects != null && taskObjects.size() == 0) {
            showToast(getContext().getString(AppResources.string.something_went_wrong));
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(AppResources.string.are_you_sure)
                .setMessage(getContext().getString(AppResources.string.mark_task_as_done) + getContext().getString(AppResources.string.cannot_upload_image_submit))
                .setPositiveButton(AppResources.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        completeTask();
                    }
                })
                .setNegativeButton(AppResources.string.no, null)
                .show();
    }

    private void toggleFabMenu() {
        animateFAB();
    }

    /**
     * The server write is not awaited and the buttons go idle at once; the subtask's started flag
     * stays set. Shared lists also jump to the status page.
     */
    private void pauseTask() {
        if (taskObjects != null && taskObjects.size() == 0) {
            showToast(getContext().getString(AppResources.string.something_went_wrong));
            return;
        }

        if (!nugget.getType().equals("tasklist_shared")) {
            Helper.markTaskAsPaused(getContext(), nugget, taskObjects.get(currentTaskIndex).getTaskID())
                    .continueWith(new Continuation<DatabaseReference, Object>() {
                        @Override
                        public Object then(Task<DatabaseReference> task) throws Exception {
                            return null;
                        }
                    });
            showIdleState();
        } else {
            Helper.markSharedTaskAsPaused(getContext(), nugget, taskObjects.get(currentTaskIndex).getTaskID())
                    .continueWith(new Continuation<DatabaseReference, Object>() {
                        @Override
                        public Object then(Task<DatabaseReference> task) throws Exception {
                            return null;
                        }
                    });

            showIdleState();
            showStatusTab();
        }
    }

    /**
     * As in pauseTask, the server write is fire-and-forget, and the started flag and buttons
     * change immediately.
     */
    private void startTask() {
        if (!nugget.getType().equals("tasklist_shared")) {
            if (taskObjects != null && taskObjects.size() == 0) {
                showToast(getContext().getString(AppResources.string.something_went_wrong));
                return;
            }

            Helper.markTaskAsStarted(getContext(), nugget, taskObjects.get(currentTaskIndex).getTaskID())
                    .continueWith(new Continuation<DatabaseReference, Object>() {
                        @Override
                        public Object then(Task<DatabaseReference> task) throws Exception {
                            return null;
                        }
                    });
            taskObjects.get(currentTaskIndex).setStarted(true);
            showStartedState();
        } else {
            if (taskObjects != null && taskObjects.size() == 0) {
                showToast(getContext().getString(AppResources.string.something_went_wrong));
                return;
            }

            Helper.markSharedTaskAsStarted(getContext(), nugget, taskObjects.get(currentTaskIndex).getTaskID())
                    .continueWith(new Continuation<DatabaseReference, Object>() {
                        @Override
                        public Object then(Task<DatabaseReference> task) throws Exception {
                            return null;
                        }
                    });

            taskObjects.get(currentTaskIndex).setStarted(true);
            showStartedState();
            showStatusTab();
        }
    }

    /**
     * Completion always goes through the gamification step, which decides whether a popup appears
     * before the subtask is marked done.
     */
    private void completeTask() {
        showCompletionGamification();
    }

    /**
     * Rotates the main button, shows the background that closes the menu when tapped, and reveals
     * and enables the image and remark entries. Labor entries appear only for construction
     * organizations.
     */
    private void showFabMenu() {
        mainFab.startAnimation(rotateForwardAnim);
        backgroundLayout.setVisibility(View.VISIBLE);
        addImageFab.setVisibility(VISIBLE);
        addImageFab.setClickable(true);
        addImageLabel.setVisibility(VISIBLE);
        addRemarkFab.setVisibility(VISIBLE);
        addRemarkFab.setClickable(true);
        addRemarkLabel.setVisibility(VISIBLE);
        if (organization != null) {
            if (organization.getOrganizationType() != null && !organization.getOrganizationType().isEmpty()) {
                if (organization.getOrganizationType().equalsIgnoreCase("Construction")) {
                    addLaborFab.setVisibility(VISIBLE);
                    addLaborFab.setClickable(true);
                    addLaborLabel.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Moves to pager page 2 with animation, relabels tab 2 and refreshes the adapter.
     */
    private void showStatusTab() {
        if (viewPager != null) {
            if (viewPager.getCurrentItem() != 2) {
                viewPager.setCurrentItem(2, true);
            }
            updateTabView(2);
            if (pagerAdapter != null)
                pagerAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Builds a fresh adapter on each call, and the title list decides the pages: shared lists get
     * remarks and status, plain lists get remarks and images. The adapter receives taskObjects
     * index 0, so the list must be non-empty. Each call also adds another page-change listener.
     */
    private void setupViewPager() {

        ArrayList titles = new ArrayList<>();
        if (nugget.getType().equals("tasklist_shared")) {
            titles.add(0, getContext().getString(AppResources.string.remarks));
            titles.add(1, getContext().getString(AppResources.string.status));
        } else {
            titles.add(0, getContext().getString(AppResources.string.remarks));
            titles.add(1, getContext().getString(AppResources.string.images));
        }

        pagerAdapter = new TaskPagerAdapter();
        pagerAdapter.setTitles(titles);
        pagerAdapter.setNugget(nugget);
        pagerAdapter.setUser(user);
        pagerAdapter.setTaskObject(taskObjects.get(0));
        pagerAdapter.setRemarks(historyRemarks);
        pagerAdapter.setImages(taskImages);

        viewPager.setAdapter(pagerAdapter);

        if (nugget.getType().equals("tasklist_shared")) {
            // Shared lists keep two neighbouring pages alive, plain lists one.
            viewPager.setOffscreenPageLimit(2);
        } else {
            viewPager.setOffscreenPageLimit(1);
        }
        // With autoRefresh false, TabLayout does not rebuild its tabs when the adapter's data
        // changes, so the custom tab views from setupTabs survive the notifyDataSetChanged calls.
        tabLayout.setupWithViewPager(viewPager, false);
        setupTabs();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping closes an open floating menu and keeps isFabExpanded in step.
                if (isFabExpanded) {
                    hideFabMenu();
                    isFabExpanded = false;
                }

                updateTabLabels(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Matches each page title against the string resources to pick the label, count and icon. The
     * remarks tab starts bold and active because page 0 is selected first; the images and status
     * tabs start regular and inactive. Example: remarkCount 4 gives the remarks label, a space,
     * the open resource, 4 and the close resource.
     */
    private void setupTabs() {

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            LinearLayout tabView = (LinearLayout) LayoutInflater.from(getContext()).inflate(AppResources.layout.task_tab, null);
            TextView tabName = tabView.findViewById(AppResources.id.tvTabName);
            ImageView tabIcon = tabView.findViewById(AppResources.id.ivTabImage);
            tabName.setTypeface(Typefaces.get(getContext(), Config.FONT_REGULAR));

            if (pagerAdapter.getPageTitle(i).toString().equalsIgnoreCase(getContext().getString(AppResources.string.remarks))) {
                tabName.setText(String.format("%s %s%s%s", pagerAdapter.getPageTitle(i),
                        getContext().getString(AppResources.string.open_paranthesis), String.valueOf(remarkCount), getContext().getString(AppResources.string.close_paranthesis)));
                tabName.setTypeface(CustomFonts.getInstance().getBoldTypeFace(getContext()));
                tabIcon.setImageResource(AppResources.drawable.remark_active);
            } else if (pagerAdapter.getPageTitle(i).toString().equalsIgnoreCase(getContext().getString(AppResources.string.images))) {
                tabName.setText(String.format("%s %s%s%s", pagerAdapter.getPageTitle(i),
                        getContext().getString(AppResources.string.open_paranthesis), String.valueOf(imageCount), getContext().getString(AppResources.string.close_paranthesis)));
                tabName.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                tabIcon.setImageResource(AppResources.drawable.images_inactive);
            } else if (pagerAdapter.getPageTitle(i).toString().equalsIgnoreCase(getContext().getString(AppResources.string.status))) {
                tabName.setText(getContext().getString(AppResources.string.status));
                tabName.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                tabIcon.setImageResource(AppResources.drawable.ic_task_status_inactive);
            }

            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabView);
            }
        }
    }


    /**
     * Makes the toolbar the action bar, with a back arrow that calls finishActivity, and keeps the
     * soft keyboard hidden. Failures, such as a host that is not an AppCompatActivity, are
     * swallowed.
     */
    private void setupToolbar() {
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setHomeButtonEnabled(true);
                toolbar.setNavigationIcon(AppResources.drawable.ic_arrow_back);
                toolbar.setNavigationOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishActivity();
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
     * A popup shows for every source except "SentTaskView" and a null source. markCurrentTaskDone
     * runs immediately in both cases and does not wait for the popup's OK, whose handler is empty.
     */
    private void showCompletionGamification() {
        if (sourceScreen != null && !sourceScreen.equalsIgnoreCase("SentTaskView")) {
            GamificationPopupUtils.showGamificationAlert(getContext(), nugget, "toast", getContext().getString(AppResources.string.gam_task_complete), "completed", new GamificationPopupUtils.GamificationPopupListener() {
                @Override
                public void onOkClicked() {
                }
            });
            markCurrentTaskDone();
        } else {
            markCurrentTaskDone();
        }
    }

    /**
     * Cannot be cancelled; OK calls onBackPressed on the Context cast to an Activity.
     */
    private void showNoInternetDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(AppResources.string.no_internet_connection)
                .setMessage(AppResources.string.please_connect_try_again)
                .setNeutralButton(AppResources.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) getContext()).onBackPressed();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The started state shows pause and the active complete button, and the idle state shows start
     * and the plain complete button. Both complete buttons lead to the same confirmation.
     */
    private void showStartedState() {
        completeButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        startButton.setVisibility(GONE);
        completeActiveButton.setVisibility(VISIBLE);
    }

    private void showProgressBar() {
        progressBar.setVisibility(VISIBLE);
    }

    private void showIdleState() {
        startButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
        completeActiveButton.setVisibility(GONE);
        completeButton.setVisibility(VISIBLE);
    }

    /**
     * Assumes two tabs: position 0 makes remarks active, and any other position makes the second
     * tab active. The status tab gets -1 so that it shows no count.
     */
    private void updateTabLabels(int position) {
        if (nugget.getType().equalsIgnoreCase("tasklist_shared")) {
            if (position == 0) {
                updateTabLabel(tabLayout.getTabAt(position), true, remarkCount, AppResources.string.remarks, AppResources.drawable.remark_active);
                updateTabLabel(tabLayout.getTabAt(position + 1), false, -1, AppResources.string.status, AppResources.drawable.ic_task_status_inactive);
            } else {
                updateTabLabel(tabLayout.getTabAt(position - 1), false, remarkCount, AppResources.string.remarks, AppResources.drawable.remark_inactive);
                updateTabLabel(tabLayout.getTabAt(position), true, -1, AppResources.string.status, AppResources.drawable.ic_task_status_active);
            }
        } else {
            if (position == 0) {
                updateTabLabel(tabLayout.getTabAt(position), true, remarkCount, AppResources.string.remarks, AppResources.drawable.remark_active);
                updateTabLabel(tabLayout.getTabAt(position + 1), false, imageCount, AppResources.string.images, AppResources.drawable.images_inactive);
            } else {
                updateTabLabel(tabLayout.getTabAt(position - 1), false, remarkCount, AppResources.string.remarks, AppResources.drawable.remark_inactive);
                updateTabLabel(tabLayout.getTabAt(position), true, imageCount, AppResources.string.images, AppResources.drawable.images_active);
            }
        }
    }

    /**
     * Runs after a capture with code 100. The photo is scanned into the media store, a new
     * edited-file path is created, and both paths go to the annotation activity, whose result
     * comes back with code 115. With no imageFile, nothing happens.
     */
    private void launchImageAnnotation(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            if (imageFile != null) {
                scanFile(imageFile);
                Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
                intent.putExtra("image_path", Uri.fromFile(imageFile).getPath());
                editedFile = FileHelper.getEditedFile(getContext(), "Task Progress");
                intent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
                activity.startActivityForResult(
                        intent,
                        115);
            }
        }
    }

    /**
     * A count of -1 means label only; any other count, including 0, is shown. A tab without a
     * custom view is skipped.
     */
    private void updateTabLabel(TabLayout.Tab tab, boolean isActive, int count, int labelResId, int iconResId) {
        if (tab != null && tab.getCustomView() != null) {
            TextView tabName = tab.getCustomView().findViewById(AppResources.id.tvTabName);
            ImageView tabImage = tab.getCustomView().findViewById(AppResources.id.ivTabImage);
            if (isActive) {
                tabName.setTypeface(CustomFonts.getInstance().getBoldTypeFace(getContext()));
            } else {
                tabName.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
            }
            if (count != -1) {
                tabName.setText(String.format("%s %s%s%s", getContext().getString(labelResId),
                        getContext().getString(AppResources.string.open_paranthesis), String.valueOf(count), getContext().getString(AppResources.string.close_paranthesis)));
            } else {
                tabName.setText(getContext().getString(labelResId));
            }
            tabImage.setImageResource(iconResId);
        }
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as exitIfNoSubtasks and used for plain lists. The difference is that outside
     * consumption mode it also records a consumption event after the completion event, unless the
     * source screen is "SentTaskView".
     */
    private void exitIfNoSubtasksTracked() {
        if (taskObjects.isEmpty()) {
            if (isConsumptionMode && consumptionEventKey != null && !consumptionEventKey.isEmpty()) {
                if (recordEvents)
                    Helper.recordConsumptionEvent(getContext(), nugget, consumptionEventKey);
            } else {
                Helper.recordTaskCompletionEvent(getContext(), nugget.getKey());
                if (!((nugget == null) || ("SentTaskView".equals(sourceScreen)))) {
                    Helper.recordConsumptionEvent(getContext(), nugget);
                }
            }

            String org = DataUtils.getOrganization(getContext());
            Helper.clientOrgRef(getContext()).child(org).child("userFeed").child(Helper.getUserUid(getContext()))
                    .child("tasklist").child(nugget.getKey()).removeValue();
            Helper.addTaskToCompletedList(getContext(), nugget);

            activity.onBackPressed();
        }
    }

    /**
     * Uses INVISIBLE, which keeps the entries' layout space, and disables their clicks. Labor
     * entries are only touched for construction organizations, matching showFabMenu.
     */
    private void hideFabMenu() {
        mainFab.startAnimation(rotateBackwardAnim);
        backgroundLayout.setVisibility(View.GONE);
        addImageFab.setVisibility(INVISIBLE);
        addImageFab.setClickable(false);
        addImageLabel.setVisibility(INVISIBLE);
        addRemarkFab.setVisibility(INVISIBLE);
        addRemarkFab.setClickable(false);
        addRemarkLabel.setVisibility(INVISIBLE);
        if (organization != null) {
            if (organization.getOrganizationType() != null && !organization.getOrganizationType().isEmpty()) {
                if (organization.getOrganizationType().equalsIgnoreCase("Construction")) {
                    addLaborFab.setVisibility(INVISIBLE);
                    addLaborFab.setClickable(false);
                    addLaborLabel.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * hide removes both the button row and the floating menu from the layout; false shows both
     * again.
     */
    private void setButtonsVisibility(boolean hide, boolean isSharedTask) {
        if (hide) {
            buttonLayout.setVisibility(GONE);
            fabContainer.setVisibility(GONE);
        } else {
            buttonLayout.setVisibility(VISIBLE);
            fabContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Reuses the builder made in bindViews and sets a new message each time; the OK button only
     * dismisses.
     */
    private void showMessageDialog(String message) {

        alertBuilder.setMessage(message);
        alertBuilder.setNeutralButton(
                AppResources.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.setTitle(getContext().getString(AppResources.string.task_title));
        alert.show();

    }

    /**
     * Treats the text as cut off when its single-line width reaches the width of all lines
     * together. Example: in a 300 px wide view with two lines, text measuring 600 px or more
     * counts as truncated.
     */
    private boolean isTextTruncated(TextView textView, String text) {
        TextPaint textPaint = textView.getPaint();
        float textWidth = textPaint.measureText(text);
        return (textWidth >= textView.getLineCount() * textView.getMeasuredWidth());
    }

    /**
     * Looks up the users for the remark user IDs and assigns user i to remark i, so the lookup
     * must return one user per remark in the same order. If it fails, onSuccess skips the body,
     * the pager is not built here, and only a timeout hides the progress bar.
     */
    private void attachUsersToRemarks(final ArrayList remarks, final ArrayList images, final ArrayList remarkUserIds, final ArrayList userIds) {
        Helper.getUsers(getContext(), remarkUserIds)
                .onSuccess(new Continuation<List<User>, Void>() {
                    @Override
                    public Void then(Task<List<User>> task) throws Exception {
                        for (int i = 0; i < remarks.size(); i++) {
                            ((HistoryRemark) remarks.get(i)).setUser(task.getResult().get(i));
                        }
                        remarkCount = remarks.size();
                        historyRemarks = remarks;
                        attachUsersToImages(images, userIds);

                        return null;
                    }
                });
    }

    /**
     * Pairs users with images by index in the same way, then finishes the shared load. imageCount
     * becomes the number of users returned, which equals the image count only when the lookup
     * returns one user per image.
     */
    private void attachUsersToImages(final ArrayList taskImages, final ArrayList userIds) {
        Helper.getUsers(getContext(), userIds)
                .onSuccess(new Continuation<List<User>, Void>() {
                    @Override
                    public Void then(Task<List<User>> task) throws Exception {
                        for (int i = 0; i < taskImages.size(); i++) {
                            ((TaskImage) taskImages.get(i)).setUser(task.getResult().get(i));
                        }
                        hideProgressBar();
                        imageCount = task.getResult().size();
                        TaskDetailView.this.taskImages = taskImages;
                        Collections.reverse(TaskDetailView.this.taskImages);
                        setupViewPager();

                        return null;
                    }
                });
    }

    /**
     * Dispatches after onClick's checks. On shared lists the main button opens a remark directly
     * instead of the menu, and a nugget without a type ignores it. Menu entries run their action
     * and then toggle the menu closed.
     */
    private void onViewClick(View view) {
        int viewId = view.getId();
        if (viewId == AppResources.id.fabMain) {
            if (nugget == null
                    || nugget.getType() == null
                    || nugget.getType().isEmpty()) return;

            if (nugget.getType().equalsIgnoreCase("tasklist_shared")) {
                openAddRemark();
                return;
            }

            toggleFabMenu();
        } else if (viewId == AppResources.id.fabAddImage || viewId == AppResources.id.tvAddImageLabel) {
            showImageSourceDialog();
            toggleFabMenu();
        } else if (viewId == AppResources.id.fabAddRemark || viewId == AppResources.id.tvAddRemarkLabel) {
            openAddRemark();
            toggleFabMenu();
        } else if (viewId == AppResources.id.fabAddLabor || viewId == AppResources.id.tvAddLaborLabel) {
            openAddLabor();
            toggleFabMenu();
        } else if (viewId == AppResources.id.bStart) {
            startTask();
        } else if (viewId == AppResources.id.bPause) {
            pauseTask();
        } else if (viewId == AppResources.id.bComplete) {
            showCompleteConfirm();
        } else if (viewId == AppResources.id.bCompleteActive) {
            showCompleteConfirm();
        } else if (viewId == AppResources.id.flBackground) {
            toggleFabMenu();
        }
    }

    /**
     * Moves to the images page, index 1, and grows imageCount. An event with a positive count adds
     * that count, and no event adds one. Example: imageCount 4 and an event with count 3 give 7,
     * while an event with count 0 leaves 4.
     */
    private void handleImageAdded(TaskImageAddEvent event) {
        if (viewPager != null) {

            if (nugget.getType().equalsIgnoreCase("tasklist_shared")) {
                if (viewPager.getCurrentItem() == 2) {
                    viewPager.setCurrentItem(1, true);
                }
            } else {
                if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 2) {
                    viewPager.setCurrentItem(1, true);
                }
            }

            if (event != null) {
                if (event.getCount() > 0) {
                    imageCount += event.getCount();
                }
            } else {
                imageCount++;
            }
            if (!nugget.getType().equalsIgnoreCase("tasklist_shared"))
                updateTabView(1);
            if (pagerAdapter != null)
                pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles code 115. The is_edited extra picks the annotated file over the original. Either
     * file is scanned, decoded and compressed by BitmapHelper, deleted from disk and then uploaded
     * as JPEG. A null bitmap keeps the file and uploads nothing.
     */
    private void handleImageResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.getBooleanExtra("is_edited", false)) {
                    //image was edited in the annotation tool
                    scanFile(editedFile);
                    Bitmap bitmap = BitmapHelper.getBitmap(editedFile.getPath(), 3);
                    if (bitmap != null) {
                        imageBytes = BitmapHelper.toByteArray(bitmap, 50);
                        // The bytes are already in memory, so the file can go before the upload
                        // starts.
                        deleteFile(Uri.fromFile(editedFile));
                        uploadImageToSubTask(imageBytes, "image/jpeg");
                    }
                } else {
                    //original captured image
                    if (imageFile != null) {
                        scanFile(imageFile);
                        Bitmap bitmap = BitmapHelper.getBitmap(Uri.fromFile(imageFile).getPath(), 3);
                        if (bitmap != null) {
                            imageBytes = BitmapHelper.toByteArray(bitmap, 50);
                            deleteFile(Uri.fromFile(imageFile));
                            uploadImageToSubTask(imageBytes, "image/jpeg");
                        }
                    }
                }
            }
        }
    }

    /**
     * A missing file is ignored, and the result of the delete is only logged.
     */
    private void deleteFile(Uri imageFile) {
        //delete the file from storage
        File file = new File(imageFile.getPath());
        if (file.exists()) {
            if (file.delete()) {
                Log.d(TAG, "deleted successfully");
            } else {
                Log.d(TAG, "failed");
            }
        }
    }

    /**
     * Handles code 10. A single URI in getData wins; otherwise only the first clip item is used.
     * The stream is decoded into a full bitmap, and an IOException leaves it null, so nothing is
     * uploaded.
     */
    private void handlePickedImage(Intent data) {
        if (data != null) {
            final Uri imageUri;
            if (data.getData() != null) {
                imageUri = data.getData();
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // try-with-resources closes the stream even when decoding fails.
                try (InputStream inputStream = getContext().getContentResolver().openInputStream(imageUri)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    // The MIME type comes from the picked URI rather than being fixed to JPEG as
                    // for camera images.
                    mimeType = FileHelper.getMimeType(getContext(), imageUri);
                    imageBytes = BitmapHelper.toByteArray(bitmap, 50);
                    uploadImageToSubTask(imageBytes, mimeType);
                }
            } else if (data.getClipData() != null) {
                if (data.getClipData().getItemCount() > 0) {
                    imageUri = data.getClipData().getItemAt(0).getUri();
                    Bitmap bitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try (InputStream inputStream = getContext().getContentResolver().openInputStream(imageUri)) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        mimeType = FileHelper.getMimeType(getContext(), imageUri);
                        imageBytes = BitmapHelper.toByteArray(bitmap, 50);
                        uploadImageToSubTask(imageBytes, mimeType);
                    }
                }
            }
        }
    }


    /**
     * Passes null MIME types and no callback, so the scanner infers the type from the file
     * extension and the call returns at once.
     */
    private void scanFile(File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(
                    getContext(),
                    new String[]{file.getAbsolutePath()}, null,
                    null);
        } else {
            LogUtils.LOGE(TAG, "scanFile() failed because file is null");
        }
    }

    /**
     * Implemented by the host Context. Both callbacks take a user, nugget, file path, MIME type
     * and task ID; this view always sends a null user, empty strings and 0.
     */
    public interface TaskDetailViewListener {
        void onAddRemarkClicked(User user, Nugget nugget, String filePath, String mimeType, int taskId);

        void onAddLaborClicked(User user, Nugget nugget, String filePath, String mimeType, int taskId);
    }

    /**
     * Created during view construction with the no-argument Handler constructor, so it uses that
     * thread's Looper. It holds the view weakly so a delayed message does not keep a closed view
     * alive, and a cleared reference just drops the message.
     */
    static class TimeOutHandler extends Handler {
        private WeakReference viewRef;

        public TimeOutHandler(TaskDetailView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            TaskDetailView taskDetailView = (TaskDetailView) viewRef.get();

            if (taskDetailView == null) {
                return;
            } else {
                // Example: loading finishes at 3 s and hides the bar, so the 10 s message finds it
                // GONE and leaves isInitialLoad true. A bar still showing during the initial load
                // ends that phase, so later clicks check the network.
                if (taskDetailView.progressBar.getVisibility() != GONE
                        && taskDetailView.progressBar.getVisibility() != INVISIBLE
                        && isInitialLoad) {
                    isInitialLoad = false;
                }
                taskDetailView.progressBar.setVisibility(INVISIBLE);
            }
        }
    }
}
